/*
 * Shows a message box over an AnchorPane: a dimming layer plus a centered white box with the
 * message and a localized Close button. Close removes both layers again.
 */
package renbenix.view.createDesign;

import renbenix.util.LocalizedBinding;
import renbenix.util.SingleObject;

import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.TextArea;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

public class CloseVerification {

    /**
     * The message is copied from verificationText once, so later changes to that Text are not
     * shown. Both layers are bound to the anchorPane size, so they still cover it after a resize.
     */
    public void openCloseVerification(AnchorPane anchorPane, Text verificationText) {

        LocalizedBinding localizedBinding = SingleObject.getLocalizedBinding();

        /*
        * Semi-transparent back pane that dims the parent behind the dialog box
        * */
        FlowPane verificationBackPane = new FlowPane();
        verificationBackPane.prefWidthProperty().bind(anchorPane.widthProperty());
        verificationBackPane.prefHeightProperty().bind(anchorPane.heightProperty());
        verificationBackPane.setAlignment(Pos.CENTER);
        verificationBackPane.setStyle("-fx-background-color: #025365; -fx-opacity: 0.8");

        // A separate transparent full-size pane centers the box. This keeps the box out of the
        // back pane, whose 0.8 opacity would otherwise apply to the box too.
        FlowPane verificationPane = new FlowPane();
        verificationPane.prefWidthProperty().bind(anchorPane.widthProperty());
        verificationPane.prefHeightProperty().bind(anchorPane.heightProperty());
        verificationPane.setAlignment(Pos.CENTER);
        verificationPane.setStyle("-fx-background-color: transparent;");

        VBox verificationBody = new VBox();
        verificationBody.setSpacing(10);
        verificationBody.setAlignment(Pos.CENTER);
        verificationBody.setStyle("-fx-background-color: white");
        verificationBody.setPrefSize(600, 150);

        TextArea bodyText = new TextArea();
        bodyText.setWrapText(true);
        bodyText.setPrefSize(350, 50);
        bodyText.setMaxWidth(550);
        bodyText.setText(verificationText.getText());
        bodyText.getStyleClass().add("remove-text-area");

        Button closeBtn = new Button();
        closeBtn.getStyleClass().add("remove-ok-btn");
        closeBtn.textProperty().bind(localizedBinding.createStringBinding("close_btn"));
        closeBtn.setPrefSize(200,40);

        verificationBody.getChildren().addAll(bodyText,closeBtn);
        verificationPane.getChildren().add(verificationBody);
        anchorPane.getChildren().addAll(verificationBackPane, verificationPane);

        // The back layer goes to the front first and the box after it, so the box sits on top.
        verificationBackPane.toFront();
        verificationPane.toFront();

        // Removes both layers, which leaves the anchorPane's children as they were before.
        closeBtn.setOnAction(value -> {
            anchorPane.getChildren().removeAll(verificationBackPane, verificationPane);
        });
    }
}
