/*
 * Builds the top bar laid across the anchor pane: a logo button, a flexible spacer, a block of
 * user details read from preferences, a separator, and the help and settings buttons the caller
 * passes in. The logo graphic is bound to one of two SVG groups loaded in advance, picked by
 * whether the shared locale contains "az"; GeneralBody later unbinds it and sets the graphic
 * directly. Whether the user details and the "after" separator style show depends on a non-empty
 * "accessToken" in the preferences. The ids set here are how other code finds these nodes by
 * lookup.
 */
package renbenix.view.createDesign;

import renbenix.util.LocalizedBinding;
import renbenix.util.SVGImage;
import renbenix.util.SingleObject;
import renbenix.util.SvgLoader;

import java.awt.Desktop;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Group;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

public class Header {
    /**
     * One loader used for both the help and the settings icons.
     */
    private final SVGImage chooseSvgImg = new SVGImage();

    public HBox createHeader(AnchorPane anchorPane, Button settingBtn, Button helpBtn, ImageView renbeNixLogo) {
        LocalizedBinding localizedBinding = SingleObject.getLocalizedBinding();
        Preferences userPreferences = SingleObject.getUserPreferences();
        HBox headerHBox = new HBox();
        // Tracks the pane's width; with the left anchor at 120 and the right at 0, the bar fills
        // the space to the right of that strip.
        headerHBox.prefWidthProperty().bind(anchorPane.widthProperty());
        headerHBox.setPrefHeight(80.0);
        headerHBox.setAlignment(Pos.CENTER);

        // GeneralBody finds the header by this id, and the logo button by "renbeNixLogo". Renaming
        // either breaks the language switch.
        headerHBox.setId("headerBox");
        headerHBox.getStyleClass().add("header-box");
        headerHBox.setPadding(new Insets(0.0, 15.0, 0.0, 15.0));

        AnchorPane.setLeftAnchor(headerHBox, 120.0);
        AnchorPane.setRightAnchor(headerHBox, 0.0);
        AnchorPane.setTopAnchor(headerHBox, 0.0);


        renbeNixLogo.setSmooth(true);
        renbeNixLogo.setPreserveRatio(true);
        renbeNixLogo.getStyleClass().add("asan-doc-logo");

        Button renbeNixLogoBtn = new Button();
        renbeNixLogoBtn.setId("renbeNixLogo");
        renbeNixLogoBtn.setStyle("-fx-background-color: transparent;");

        // Both logos are parsed once here; the list order fixes the indexes the binding uses.
        List<Group> groupList = Arrays.asList(new Group(new SvgLoader().loadSvg(getClass().getResourceAsStream("/images/taxes_logo.svg"))),
                new Group(new SvgLoader().loadSvg(getClass().getResourceAsStream("/images/taxes_logo_az.svg"))));

        // The binding's only declared dependency; it recomputes when this property changes, and it
        // reads the locale inside the lambda.
        SimpleIntegerProperty property = new SimpleIntegerProperty();

        // Index 1 is the Azerbaijani logo, index 0 the English one
        renbeNixLogoBtn.graphicProperty().bind(
                Bindings.createObjectBinding(() ->
                                groupList.get(localizedBinding.getLocale().toString().contains("az") ? 1 : 0),
                        property));

        // The language in the page address is "en" only when the button text contains "STATE", and
        // "az" otherwise.
        renbeNixLogoBtn.setOnAction(event -> {
            String lang = renbeNixLogoBtn.getText().contains("STATE") ? "en" : "az";
            // Off the JavaFX thread: on Linux a Desktop call made there never returns.
            new Thread(() -> {
                try {
                    Desktop.getDesktop().browse(new URL("https://www.taxes.gov.az/" + lang + "/page/dovlet-vergi-xidmetinin-aparati").toURI());
                } catch (Exception e) {
                    // A failure to open the browser is only printed; the header stays as it is.
                    e.printStackTrace();
                }
            }).start();
        });
        // Takes all spare width, pushing the user block and the buttons to the right edge.
        Region headerHBoxRegion = new Region();
        HBox.setHgrow(headerHBoxRegion, Priority.ALWAYS);

        VBox userDataVBox = new VBox();
        userDataVBox.setPadding(new Insets(0.0, 10.0, 0.0, 0.0));
        userDataVBox.setAlignment(Pos.CENTER_RIGHT);
        userDataVBox.setId("userDataVBox");

        HBox fullNameAndFinHBox = new HBox();
        fullNameAndFinHBox.setId("fullNameAndFinHBox");
        Label fullNameAndFin = new Label();
        fullNameAndFin.setId("fullNameAndFin");
        fullNameAndFin.setStyle("-fx-font-family: 'Segoe UI Semibold'; -fx-font-size: 14px; -fx-text-fill: #025365;");

        // Empty when no name has been stored.
        fullNameAndFin.setText(userPreferences.get("userFullName", ""));

        Label finLabel = new Label();
        finLabel.setStyle("-fx-font-family: 'Segoe UI'; -fx-font-size: 14px; -fx-text-fill: #8A8A8A");
        finLabel.setId("finLabel");

        fullNameAndFinHBox.getChildren().addAll(fullNameAndFin, finLabel);

        HBox asanLogoAndPhoneNumberHBox = new HBox();
        asanLogoAndPhoneNumberHBox.setAlignment(Pos.CENTER_RIGHT);
        asanLogoAndPhoneNumberHBox.setId("asanLogoAndPhoneNumberHBox");
        asanLogoAndPhoneNumberHBox.setSpacing(5.0);

        ImageView asanLogo = new ImageView();
        asanLogo.setId("asanImzaLogo");
        Label phoneNumber = new Label();
        phoneNumber.setId("headerPhoneNumber");
        phoneNumber.setStyle("-fx-font-family: 'Segoe UI'; -fx-font-size: 14px; -fx-text-fill: #8A8A8A");
        asanLogoAndPhoneNumberHBox.getChildren().addAll(asanLogo, phoneNumber);

        Separator separator = new Separator();
        separator.setId("headerSeparator");
        separator.setOrientation(Orientation.VERTICAL);
        separator.setMaxHeight(40.0);
        // A non-empty access token counts as signed in. Only then are the image, the userFin value
        // in parentheses such as "( X1 )", and the phone number filled in; otherwise those fields
        // stay blank.
        if (!userPreferences.get("accessToken", "").isEmpty()) {
            asanLogo.setImage(new Image("/images/renbenix-color.png"));
            asanLogo.setPreserveRatio(true);
            asanLogo.setFitHeight(15.0);
            finLabel.setText("( " + userPreferences.get("userFin", "") + " )");
            phoneNumber.setText(userPreferences.get("phoneNumber", ""));
            separator.getStyleClass().add("header-separator-after");
        } else {
            separator.getStyleClass().add("header-separator-before");
        }

        userDataVBox.getChildren().addAll(fullNameAndFinHBox, asanLogoAndPhoneNumberHBox);

        helpBtn.getStyleClass().add("header-btn");
        helpBtn.prefWidth(50.0);
        helpBtn.prefHeight(48.0);
        ImageView helpImgView = new ImageView();
        // Both icons are drawn at 23 by 22.
        chooseSvgImg.addSvgImage(helpImgView, "/images/help@2x.png", 23.0, 22.0);
        helpBtn.setGraphic(helpImgView);

        settingBtn.getStyleClass().add("header-btn");

        ImageView settingImgView = new ImageView();
        chooseSvgImg.addSvgImage(settingImgView, "/images/settings@2x.png", 23.0, 22.0);
        settingBtn.setGraphic(settingImgView);

        // Order of the bar from left to right.
        headerHBox.getChildren().addAll(renbeNixLogoBtn, headerHBoxRegion, userDataVBox, separator, helpBtn, settingBtn);
        return headerHBox;
    }
}
