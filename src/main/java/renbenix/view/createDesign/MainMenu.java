/*
 * Builds the left navigation column: a logo, the signature button, a dimmed crypto button labelled
 * as coming soon, and an account button with a warning badge in its corner. The caller supplies
 * the buttons and image views and keeps them, so it can attach actions and change icons later;
 * this code gives them ids, icons, sizes and graphics. The column id mainMenuVBox is the id the
 * login overlay's close handler looks up to raise the menu. The badge is decided once, at build
 * time, from the endDate preference through ExpireDate.
 */
package renbenix.view.createDesign;

import renbenix.util.ExpireDate;
import renbenix.util.SVGImage;
import renbenix.util.SingleObject;

import java.util.prefs.Preferences;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class MainMenu {

    public VBox createMainMenu(AnchorPane anchorPane, Button signatureBtn, Button myAsanImzaBtn,
                               ImageView signatureImg, ImageView myAsanImzaImg, ImageView warningImg,
                               Preferences userPreferences){

        var localizedBinding = SingleObject.getLocalizedBinding();

        SVGImage svgImage = new SVGImage();

        VBox mainMenuVBox = new VBox();
        mainMenuVBox.getStylesheets().add("css/style.css");
        mainMenuVBox.setPrefWidth(120);
        // Height follows anchorPane, so the column spans the window while its width stays at 120.
        mainMenuVBox.prefHeightProperty().bind(anchorPane.heightProperty());
        mainMenuVBox.getStyleClass().add("main-menu-vbox");
        mainMenuVBox.setId("mainMenuVBox");

        FlowPane mainLogo = new FlowPane();
        mainLogo.setPrefHeight(80);
        mainLogo.setAlignment(Pos.CENTER);
        ImageView mainLogoImg = new ImageView();
        mainLogoImg.setImage(new Image("images/renbenix_logo_transparent.jpg"));
        mainLogoImg.setPreserveRatio(true);
        mainLogo.getChildren().add(mainLogoImg);

        signatureImg.setId("signatureImgView");
        svgImage.addSvgImage(signatureImg,"/images/signature_2.jpg",41,47);
        signatureBtn.getStyleClass().add("main-menu-button");
        signatureBtn.setId("signatureBtn");
        signatureBtn.setContentDisplay(ContentDisplay.TOP);
        signatureBtn.setGraphic(signatureImg);
        // Each menu button is bound to the column width, so all of them fill the 120 px column.
        signatureBtn.prefWidthProperty().bind(mainMenuVBox.widthProperty());
        signatureBtn.setPrefHeight(120);

        ImageView cryptoImg = new ImageView();
        svgImage.addSvgImage(cryptoImg,"/images/crypto white@2x.jpg",50,45);
        Button cryptoBtn = new Button();
        cryptoBtn.textProperty().bind(localizedBinding.createStringBinding("crypto_btn"));
        cryptoBtn.setId("cryptoBtn");
        cryptoBtn.setContentDisplay(ContentDisplay.TOP);
        cryptoBtn.setGraphic(cryptoImg);
        cryptoBtn.prefWidthProperty().bind(mainMenuVBox.widthProperty());
        cryptoBtn.setPrefHeight(120);
        // The inline opacity of 0.6 dims this button. The coming_soon label is stacked over it at
        // top centre, and both have 5 px top padding, so the label sits across the button's upper
        // edge.
        cryptoBtn.setStyle("-fx-font-family: Segoe UI; -fx-font-size: 14px; -fx-opacity: 0.6");
        cryptoBtn.setPadding(new Insets(5,0,0,0));
        Label comingSoon = new Label();
        comingSoon.setPadding(new Insets(5,0,0,0));
        comingSoon.textProperty().bind(localizedBinding.createStringBinding("coming_soon"));
        comingSoon.setStyle("-fx-font-family: 'Segoe UI Semibold'; -fx-font-size: 12px; -fx-text-fill: white");
        StackPane stackPane = new StackPane();
        stackPane.setPrefHeight(120);
        stackPane.setAlignment(Pos.TOP_CENTER);
        stackPane.getChildren().addAll(cryptoBtn,comingSoon);

        myAsanImzaImg.setId("myAsanImzaImgView");
        svgImage.addSvgImage(myAsanImzaImg,"/images/MyAsanIDwhite@2x.png",38,60);
        myAsanImzaBtn.getStyleClass().add("main-menu-button");
        myAsanImzaBtn.setId("myAsanImzaBtn");
        myAsanImzaBtn.setContentDisplay(ContentDisplay.TOP);
        myAsanImzaBtn.setGraphic(myAsanImzaImg);
        myAsanImzaBtn.prefWidthProperty().bind(mainMenuVBox.widthProperty());
        myAsanImzaBtn.setPrefHeight(120);
        StackPane myAsanImzaBtnStack = new StackPane();
        myAsanImzaBtnStack.prefWidthProperty().bind(myAsanImzaBtn.widthProperty());
        myAsanImzaBtnStack.setPrefHeight(120);
        // Top-right alignment plus a 5 px top and right margin places warningImg as a corner
        // badge. The stack's width follows the button, so the badge stays at the button's corner.
        myAsanImzaBtnStack.setAlignment(Pos.TOP_RIGHT);
        StackPane.setMargin(warningImg, new Insets(5,5,0,0));
        myAsanImzaBtnStack.getChildren().addAll(myAsanImzaBtn,warningImg);
        myAsanImzaBtnStack.setId("myAsanImzaStack");

        // If endDate is absent, the default "" is returned and the badge is cleared. Otherwise
        // checkExpiryDate decides: true shows the exclamation image and false clears it. Both
        // clearing branches matter because warningImg belongs to the caller and may still hold an
        // image from an earlier build.
        if(!userPreferences.get("endDate", "").equals("")){
            boolean isDateExpired = ExpireDate.checkExpiryDate(userPreferences);
            if(isDateExpired){
                warningImg.setImage(new Image("images/exclamation-white-png.png"));
            }else{
                warningImg.setImage(null);
            }
        }else{
            warningImg.setImage(null);
        }

        // The order of this list is the top-to-bottom order of the menu.
        mainMenuVBox.getChildren().addAll(mainLogo,signatureBtn,
                stackPane,myAsanImzaBtnStack);

        return mainMenuVBox;
    }


}
