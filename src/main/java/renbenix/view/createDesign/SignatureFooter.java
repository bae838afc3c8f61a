/*
 * Assembles the footer bar for the signing screen from buttons created by the caller, setting
 * their styles, sizes and localized text. A grey strip holds cancel at the left and email and
 * save-without-signing at the right, with the sign button beside it. The strip's width is the
 * footer width minus the sign button's width.
 */
package renbenix.view.createDesign;

import renbenix.util.LocalizedBinding;
import renbenix.util.SVGImage;
import renbenix.util.SingleObject;


import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;

public class SignatureFooter {

    /***
     * Create signature footer
     *
     * @param stackPane main stack pane
     * @param signButton sign button
     * @param cancelBtn cancel button
     * @param saveWithoutSigningBtn save without signing button
     * @param saveAsBtn save as button
     * @param sendEmailBtn send email button
     * @return footer HBox
     */
    public HBox signatureFooter(StackPane stackPane, Button signButton, Button cancelBtn, Button saveWithoutSigningBtn,
                                Button saveAsBtn, Button sendEmailBtn){
        LocalizedBinding localizedBinding = SingleObject.getLocalizedBinding();
        SVGImage svgImage = new SVGImage();

        HBox footer = new HBox();
        footer.setId("footerHBox");
        // stackPane must not be null; the footer width follows its width.
        footer.prefWidthProperty().bind(stackPane.widthProperty());
        footer.setPrefHeight(80);
        // With USE_PREF_SIZE the max size follows the preferred size.
        footer.setMaxHeight(Region.USE_PREF_SIZE);
        footer.setMaxWidth(Region.USE_PREF_SIZE);
        footer.setAlignment(Pos.BOTTOM_CENTER);

        signButton.setAlignment(Pos.BASELINE_CENTER);
        signButton.getStyleClass().add("signature-btn");
        signButton.setWrapText(true);
        signButton.setContentDisplay(ContentDisplay.CENTER);
        signButton.setId("signBtn");
        signButton.setPrefWidth(220);
        signButton.setPrefHeight(90);
        // Minimum equals preferred size, so the sign button stays at least 220 by 90 when space
        // runs short.
        signButton.setMinHeight(90);
        signButton.setMinWidth(220);

        HBox elementsHBox = new HBox();
        elementsHBox.setId("footerElementHBox");
        elementsHBox.setAlignment(Pos.CENTER_LEFT);
        elementsHBox.setStyle("-fx-background-color: #e7e7e7");
        elementsHBox.setPrefHeight(55);
        // For example, a 1000 pixel footer with a 220 pixel sign button leaves 780 for the strip.
        elementsHBox.prefWidthProperty().bind(footer.widthProperty().subtract(signButton.widthProperty()));
        elementsHBox.setMaxHeight(Region.USE_PREF_SIZE);
        elementsHBox.setMaxWidth(Region.USE_PREF_SIZE);
        // The 80 pixel spacing applies between each pair of children, including around the growing
        // region.
        elementsHBox.setSpacing(80);
        elementsHBox.setPadding(new Insets(0, 10, 0, 10));

        ImageView cancelImgView = new ImageView();
        svgImage.addSvgImage(cancelImgView, "/images/Backward arrow@2x.png", 18, 20);
        cancelBtn.getStyleClass().add("footer-cancel-btn");
        cancelBtn.setGraphic(cancelImgView);
        cancelBtn.setContentDisplay(ContentDisplay.LEFT);
        cancelBtn.setMinWidth(80);

        saveWithoutSigningBtn.setId("save-without-sign");
        saveWithoutSigningBtn.textProperty().bind(localizedBinding.createStringBinding("save_without_signing_btn"));
        saveWithoutSigningBtn.getStyleClass().add("save-without-signing");
        saveWithoutSigningBtn.setStyle("");
        // Reads the text the binding holds at build time; text containing lower-case "save" gets a
        // 140 minimum width and any other text gets 200, and a later language change does not redo
        // this choice.
        if (saveWithoutSigningBtn.getText().contains("save")) {
            saveWithoutSigningBtn.setMinWidth(140);
        } else {
            saveWithoutSigningBtn.setMinWidth(200);
        }

        Region region = new Region();
        // The growing region pushes email and save-without-signing to the right, leaving cancel at
        // the left.
        HBox.setHgrow(region, Priority.ALWAYS);

        elementsHBox.getChildren().addAll(cancelBtn, region, sendEmailBtn, saveWithoutSigningBtn);
        footer.getChildren().addAll(elementsHBox, signButton);


        return footer;
    }
}
