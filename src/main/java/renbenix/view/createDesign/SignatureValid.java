/*
 * Shows a signature detail panel as an overlay filling an AnchorPane: a header with two tab-like
 * buttons, a content area that swaps between two boxes, and a footer built by
 * SignatureValidFooter. The signature button shows the box returned by
 * ValidityInformation.getValidityHBox, held in signInfoHBox. The validityInformation button shows
 * the caption/value table from SignatureInfo, held in validityHBox. The footer's close button
 * removes mainStack from the AnchorPane again.
 */
package renbenix.view.createDesign;

import renbenix.dto.SignedUsersData;
import renbenix.util.SVGImage;

import java.util.HashMap;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class SignatureValid {

    public HashMap<String, Object> signatureValid(AnchorPane anchorPane, SignedUsersData signedUsersData) {

        SVGImage svgImage = new SVGImage();
        HashMap<String, Object> map = new HashMap<String, Object>();

        StackPane mainStack = new StackPane();
        mainStack.setAlignment(Pos.TOP_CENTER);
        // Binding to the anchor pane's size makes the overlay cover it fully and resize with it.
        mainStack.prefWidthProperty().bind(anchorPane.widthProperty());
        mainStack.prefHeightProperty().bind(anchorPane.heightProperty());
        mainStack.setStyle("-fx-background-color: #025365");

        VBox signDetailVBox = new VBox();
        signDetailVBox.setAlignment(Pos.TOP_LEFT);
        signDetailVBox.setStyle("-fx-background-color: white");
        signDetailVBox.prefWidthProperty().bind(mainStack.widthProperty());

        Button signature = new Button();
        Button validityInformation = new Button();

        HBox signDetailHeaderHBox = SignatureHeader.getSignatureHeader(mainStack, signature, validityInformation);

        FlowPane signatureInfoSplitPane = new FlowPane();
        // The content area gets whatever height the white card has left after the header.
        signatureInfoSplitPane.prefHeightProperty().bind(signDetailVBox.heightProperty().subtract(signDetailHeaderHBox.heightProperty()));
        HBox validityHBox = SignatureInfo.getSignatureHBox(signedUsersData);
        HBox signInfoHBox = ValidityInformation.getValidityHBox(signedUsersData);

        Pane pane = new Pane();

        // The box chosen by the signature button is shown first, and the grey style set on that
        // button below marks it as selected.
        signatureInfoSplitPane.getChildren().addAll(signInfoHBox, pane);

        signature.setStyle("-fx-background-color: #bfbfbf");
        // The empty pane always follows the visible box and takes signInfoHBox's width.
        pane.prefWidthProperty().bind(signInfoHBox.widthProperty());

        signature.setOnAction(event -> {

            signature.setStyle("-fx-background-color: #bfbfbf; -fx-text-fill: #025365; -fx-opacity: 1");
            validityInformation.setStyle(null);
            // Both nodes are removed before being re-added, which keeps the order "box, then empty
            // pane". Adding a node the FlowPane already holds would be a duplicate child, which
            // JavaFX rejects with an exception. Disabling the chosen button blocks a repeat click,
            // and opacity 1 in its style keeps it from looking faded while disabled.
            signatureInfoSplitPane.getChildren().removeAll(validityHBox, pane);
            signatureInfoSplitPane.getChildren().addAll(signInfoHBox, pane);
            signature.setDisable(true);
            validityInformation.setDisable(false);

        });

        validityInformation.setOnAction(event -> {
            signature.setStyle(null);
            validityInformation.setStyle("-fx-background-color: #bfbfbf; -fx-text-fill: #025365; -fx-opacity: 1");
            signatureInfoSplitPane.getChildren().removeAll(signInfoHBox, pane);
            signatureInfoSplitPane.getChildren().addAll(validityHBox, pane);
            validityInformation.setDisable(true);
            signature.setDisable(false);

        });

        HBox signInfoFooterHBox =
                SignatureValidFooter.getSignatureValidFooter(signedUsersData, svgImage, anchorPane, mainStack, signature);

        signDetailVBox.getChildren().addAll(signDetailHeaderHBox, signatureInfoSplitPane, signInfoFooterHBox);

        // The 20-pixel padding leaves a dark frame of the stack's background around the white
        // card.
        mainStack.setPadding(new Insets(20, 20, 20, 20));
        mainStack.getChildren().add(signDetailVBox);

        anchorPane.getChildren().add(mainStack);

        return  map;
    }

}
