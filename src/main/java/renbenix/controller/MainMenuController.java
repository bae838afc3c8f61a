/*
 * Builds the main menu's column of two buttons, "signature" and "my asan imza", and wires their
 * click and hover behaviour. getMainMenu binds localized labels, passes the buttons, their icons,
 * a warning image and the user preferences to MainMenu.createMainMenu, and then registers handlers
 * on the same buttons. Every handler reads the preferences when the event fires. Each one swaps
 * the warning image when an access token and an end date are stored and ExpireDate.checkExpiryDate
 * returns true. After a click switches the body, the returned VBox and the caller's HBox are
 * raised to the front.
 */
package renbenix.controller;

import renbenix.util.ExpireDate;
import renbenix.util.LocalizedBinding;
import renbenix.util.MainMenuDesignUtil;
import renbenix.util.SVGImage;
import renbenix.util.SingleObject;
import renbenix.view.createDesign.CloseVerification;
import renbenix.view.createDesign.MainMenu;
import renbenix.view.createDesign.ScreenLoader;

import java.util.prefs.Preferences;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import org.apache.log4j.Logger;

/**
 * Holds the buttons and image views as fields because every handler registered in getMainMenu, and
 * the MainMenuDesignUtil calls inside them, restyle the same nodes.
 */
class MainMenuController {

    private final MainMenu mainMenu = new MainMenu();

    private final SVGImage svgImage = new SVGImage();

    /**
     * Calling getMainMenu again on the same instance rebinds these buttons and replaces their
     * handlers, because setOnAction and the mouse setters keep only one handler each.
     */
    private final Button signatureBtn = new Button();
    private final Button myAsanImzaBtn = new Button();

    private final ImageView signatureImg = new ImageView();
    private final ImageView myAsanImzaImg = new ImageView();

    /**
     * Returns the VBox built by createMainMenu. The handlers capture that VBox together with hBox
     * and the two panes, so they act on the layout that was current when this method ran.
     */
    VBox getMainMenu(AnchorPane anchorPane, FlowPane asanImzaBodyFlowPane, MyAsanImzaController asanImzaController, HBox hBox) {

        LocalizedBinding binding = SingleObject.getLocalizedBinding();
        // Fetched once, but the handlers query it on every event, so a token or end date stored
        // after setup is still seen.
        final Preferences preferences = SingleObject.getUserPreferences();

        //bind operation
        signatureBtn.textProperty().bind(binding.createStringBinding("signature_btn"));
        myAsanImzaBtn.textProperty().bind(binding.createStringBinding("my_asan_imza"));
        myAsanImzaBtn.setWrapText(true);

        // Created here and shared with createMainMenu and every handler. The handlers only replace
        // its image and never remove it.
        ImageView warningImg = new ImageView();
        warningImg.setId("warningImg");

        final VBox vBox = mainMenu.createMainMenu(anchorPane, signatureBtn, myAsanImzaBtn,
                signatureImg, myAsanImzaImg, warningImg, preferences);

        //Imza pencere Imzala butonu on action
        signatureBtn.getStyleClass().add("signature-btn-first");

        // Sets the icon before any hover happens. The hover handlers repeat this call with the
        // same 50 by 60 size.
        svgImage.addSvgImage(signatureImg, "/images/signature_2.jpg", 50, 60);

        signatureBtn.setOnAction(event -> {
            // A missing key reads as "", so a user with no stored token or no end date skips the
            // expiry check entirely. Only when both values are present is checkExpiryDate
            // consulted.
            if (!preferences.get("accessToken", "").equals("") && !preferences.get("endDate", "").equals("")) {
                if (ExpireDate.checkExpiryDate(preferences)) {
                    // On click the white exclamation image is used, while hovering this button
                    // sets the @2x variant.
                    warningImg.setImage(new Image("images/exclamation-white-png.png"));
                }
            }

            // A new helper is built on each click. Its instance method rearranges the body and
            // restyles both buttons.
            MainMenuDesignUtil designUtil = new MainMenuDesignUtil();
            designUtil.getSignatureBtnAction(anchorPane, asanImzaBodyFlowPane, signatureBtn,
                    myAsanImzaBtn, svgImage, myAsanImzaImg, warningImg);

            // Raising vBox and then hBox after the body changes keeps both of them above the newly
            // shown content.
            vBox.toFront();
            hBox.toFront();
        });

        //Main Menu ' da "Imzala" butonu on mouse entered
        signatureBtn.setOnMouseEntered(event -> {

            svgImage.addSvgImage(signatureImg, "/images/signature_2.jpg", 50, 60);

            if (!preferences.get("accessToken", "").equals("") && !preferences.get("endDate", "").equals("")) {
                if (ExpireDate.checkExpiryDate(preferences)) {
                    warningImg.setImage(new Image("images/exclamation_mark@2x.jpg"));
                }
            }

        });

        //Main Menu ' da "Imzala" butonu on mouse exited
        signatureBtn.setOnMouseExited(event -> {

            svgImage.addSvgImage(signatureImg, "/images/signature_2.jpg", 50, 60);

            if (!preferences.get("accessToken", "").equals("") && !preferences.get("endDate", "").equals("")) {
                if (ExpireDate.checkExpiryDate(preferences)) {
                    warningImg.setImage(new Image("images/exclamation_mark@2x.jpg"));
                }
            }

        });

        //Main Menu ' da "My Asan Imza" butonu on action
        myAsanImzaBtn.setOnAction(event -> {

            // The loader is added synchronously, before the page build that runLater defers below.
            ScreenLoader screenLoader = new ScreenLoader();
            screenLoader.getScreenLoader(anchorPane, 1);

            if (!preferences.get("accessToken", "").equals("") && !preferences.get("endDate", "").equals("")) {
                if (ExpireDate.checkExpiryDate(preferences)) {
                    warningImg.setImage(new Image("images/exclamation_mark@2x.jpg"));
                }
            }

            // The page build runs on a later FX pulse, after the loader has been added in this
            // handler.
            Platform.runLater(() -> {
                // Credentials are read at this moment. Missing keys become "" and are passed on as
                // they are.
                String userAccessToken = preferences.get("accessToken", "");
                String accessTokenPassword = preferences.get("password", "");
                String phoneNumber = preferences.get("phoneNumber", "");
                String userId = preferences.get("userId", "");

                // If opening the page throws, the error is logged and shown. The menu is still
                // switched and the gif pane still removed below.
                FlowPane myAsanImzaFlowPane = null;
                try {
                    myAsanImzaFlowPane = asanImzaController.openMyAsanImzaPage(anchorPane, asanImzaBodyFlowPane,
                            phoneNumber, userId, userAccessToken, accessTokenPassword);

                    // The returned page is hidden straight after creation. If creation throws, the
                    // pane stays null and this line is skipped.
                    myAsanImzaFlowPane.setVisible(false);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.getLogger(MainMenuController.class.getName()).error(e.getMessage());
                    Text errorText = new Text();
                    errorText.textProperty().bind(binding.createStringBinding("INTERNAL_ERROR"));
                    new CloseVerification().openCloseVerification(anchorPane, errorText);
                }
                // Expects a node with id loadFlowPane inside anchorPane. If it is absent, lookup
                // returns null and toFront throws.
                FlowPane loadFlowPane = (FlowPane) anchorPane.lookup("#loadFlowPane");
                loadFlowPane.toFront();
                // The static helper switches the menu state even when the page failed to open,
                // because the catch above does not return.
                MainMenuDesignUtil.getMyAsanImzaBtnAction(anchorPane, asanImzaBodyFlowPane, signatureBtn,
                        myAsanImzaBtn, svgImage, myAsanImzaImg, signatureImg);

                vBox.toFront();
                hBox.toFront();
                // The loader gif pane is found by id and removed once the switch is done.
                FlowPane gifFLowPane = (FlowPane) anchorPane.lookup("#gifFLowPane");
                anchorPane.getChildren().remove(gifFLowPane);

            });

        });

        //Main Menu ' da "My Asan Imza" butonu on mouse entered
        myAsanImzaBtn.setOnMouseEntered(event -> {

            // On hover the dark icon is shown at 38 by 60. On exit the white one is restored at
            // the same size.
            svgImage.addSvgImage(myAsanImzaImg, "/images/My Asan ID dark@2x.png", 38, 60);

            if (!preferences.get("accessToken", "").equals("") && !preferences.get("endDate", "").equals("")) {
                if (ExpireDate.checkExpiryDate(preferences)) {
                    warningImg.setImage(new Image("images/exclamation_mark@2x.jpg"));
                }
            }

        });

        //Main Menu ' da "My Asan Imza" butonu on mouse exited
        myAsanImzaBtn.setOnMouseExited(event -> {

            svgImage.addSvgImage(myAsanImzaImg, "/images/MyAsanIDwhite@2x.png", 38, 60);

            if (!preferences.get("accessToken", "").equals("") && !preferences.get("endDate", "").equals("")) {
                if (ExpireDate.checkExpiryDate(preferences)) {
                    warningImg.setImage(new Image("images/exclamation-white-png.png"));
                }
            }

        });

        return vBox;

    }

}
