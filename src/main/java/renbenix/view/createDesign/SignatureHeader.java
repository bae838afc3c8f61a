/*
 * Builds the header row above the signature details: two caller-supplied buttons with localized
 * text sit side by side under a bottom border, and the row is as wide as the main stack.
 */
package renbenix.view.createDesign;

import renbenix.util.LocalizedBinding;
import renbenix.util.SingleObject;

import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;

public class SignatureHeader {

    /**
     * mainStack must not be null; both buttons are modified in place and added to the returned
     * row.
     */
    static HBox getSignatureHeader(StackPane mainStack, Button signature, Button validityInformation){
        LocalizedBinding localizedBinding = SingleObject.getLocalizedBinding();

        HBox signDetailHeaderHBox = new HBox ();
        signDetailHeaderHBox.setAlignment(Pos.CENTER_LEFT);

        signDetailHeaderHBox.prefWidthProperty().bind(mainStack.widthProperty());

        signDetailHeaderHBox.setSpacing(2);
        // Only the bottom border is drawn.
        signDetailHeaderHBox.setStyle("-fx-border-color: #cacaca;"
                + " -fx-border-style: hidden hidden solid hidden;"
                + " -fx-text-fill: #025365");
        signature.getStyleClass().add("sign-valid-btn");
        signature.textProperty().bind(localizedBinding.createStringBinding("signature"));

        // Takes a quarter of the row, at least 250 pixels: a 1200 pixel row gives 300.
        signature.prefWidthProperty().bind(signDetailHeaderHBox.widthProperty().divide(4));
        signature.setMinWidth(250);

        validityInformation.getStyleClass().add("sign-valid-btn");
        validityInformation.textProperty().bind(localizedBinding.createStringBinding("validity_info"));
        // Follows the signature button's actual width, with 300 pixels as its minimum.
        validityInformation.prefWidthProperty().bind(signature.widthProperty());
        validityInformation.setMinWidth(300);

        signDetailHeaderHBox.getChildren().addAll(signature, validityInformation);

        return signDetailHeaderHBox;
    }
}
