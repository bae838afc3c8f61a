/*
 * Builds a white 500 by 350 modal that shows a status message in a read-only text area above a
 * button the caller supplies. The caller's button is relabelled with the localized "ok_btn" text
 * and restyled, and no action handler is set here, so the caller's click handling stays in place.
 */
package renbenix.view.createDesign;

import renbenix.util.LocalizedBinding;
import renbenix.util.SingleObject;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.TextArea;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

public class VerificationModal {
    public static VBox openVirtualModal(Button cancelBtn,String status){
        LocalizedBinding localizedBinding = SingleObject.getLocalizedBinding();

        VBox modalVBox = new VBox();
        modalVBox.setPadding(new Insets(15, 50, 15, 50));
        modalVBox.setAlignment(Pos.CENTER);
        modalVBox.setSpacing(20);
        modalVBox.getStyleClass().add("login-vbox");
        modalVBox.setPrefSize(500, 350);
        modalVBox.setBackground(new Background(new BackgroundFill(Color.WHITE,null,null)));

        TextArea verificationCode = new TextArea(status);
        verificationCode.setEditable(false);
        verificationCode.getStyleClass().add("verification-text");

        // Each call writes the status to standard output.
        System.out.println("status: "+status);

        // This drops whatever caption binding the button arrived with before the OK text is bound.
        cancelBtn.textProperty().unbind();
        cancelBtn.textProperty().bind(localizedBinding.createStringBinding("ok_btn"));
        // Each call appends the class again to the same button's style list.
        cancelBtn.getStyleClass().add("verification-cancel-btn");

        // In JavaFX, adding the button here takes it out of any parent it had before.
        modalVBox.getChildren().addAll(verificationCode,cancelBtn);
        return modalVBox;
    }
}
