/*
 * Builds a verification overlay: a translucent backdrop that tracks the size of the given
 * AnchorPane, with a centered box holding localized instructions, the verification code, a
 * localized caption, a small spacer and the caller's button. The method does not attach the
 * returned pane; the caller places it.
 */
package renbenix.view.createDesign;

import renbenix.util.LocalizedBinding;
import renbenix.util.SingleObject;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

public class VerificationPage {

    public static FlowPane createVerificationPane(AnchorPane anchorPane,
                                                  String code, Button cancelBtn,String asanImzaPin){

        LocalizedBinding localizedBinding = SingleObject.getLocalizedBinding();
        FlowPane verificationBackPane = new FlowPane();
        verificationBackPane.setAlignment(Pos.CENTER);
        // An alpha of 0.8 lets 20% of the content underneath show through.
        verificationBackPane.setStyle("-fx-background-color: rgba(2,83,101,0.8);");
        // Both size bindings make the backdrop follow the anchor pane as it resizes, and the
        // CENTER alignment keeps the box in its middle.
        verificationBackPane.prefWidthProperty().bind(anchorPane.widthProperty());
        verificationBackPane.prefHeightProperty().bind(anchorPane.heightProperty());

        VBox loginVBox = new VBox();
        loginVBox.setPadding(new Insets(10, 50, 25, 50));
        loginVBox.setAlignment(Pos.CENTER);
        loginVBox.setSpacing(8);
        loginVBox.getStyleClass().add("login-vbox");
        loginVBox.setPrefSize(500, 400);

        TextArea verificationText = new TextArea();
        verificationText.textProperty().bind(localizedBinding.createStringBinding("verification_text"));
        verificationText.setWrapText(true);
        // The instruction text takes its width from the box, and wrapping keeps long localized
        // text inside it.
        verificationText.prefWidthProperty().bind(loginVBox.widthProperty());
        verificationText.getStyleClass().add("verification-text");

        Label asanImza = new Label();
        // The asanImzaPin argument is used as a localization key, not shown directly; the label
        // shows whatever text the binding gives for that key.
        asanImza.textProperty().bind(localizedBinding.createStringBinding(asanImzaPin));
        asanImza.getStyleClass().add("verification-code");
        asanImza.setPrefSize(260, 25);
        asanImza.setAlignment(Pos.CENTER);

        // The code is shown exactly as passed, without localization, in a 60px-wide centered
        // label.
        Label verificationCode = new Label(code);
        verificationCode.getStyleClass().add("verification-code");
        verificationCode.setPrefSize(60, 25);
        verificationCode.setAlignment(Pos.CENTER);

        // Only a style class is added here; the button keeps its existing text and bindings,
        // unlike in VerificationModal.
        cancelBtn.getStyleClass().add("verification-cancel-btn");

        Region region = new Region();
        region.setPrefHeight(3);
        // The 3px max height caps the spacer even though Vgrow is ALWAYS, so the gap above the
        // button never exceeds 3px.
        region.setMaxHeight(3);
        VBox.setVgrow(region, Priority.ALWAYS);

        // Top to bottom, the box shows the instructions, the code, the localized caption, the
        // spacer and the button.
        loginVBox.getChildren().addAll(verificationText,verificationCode,asanImza,region,cancelBtn);

        verificationBackPane.getChildren().add(loginVBox);
        return verificationBackPane;
    }
}
