/*
 * Builds the access-certificate section of the settings screen as a VBox and hands it back to the
 * caller. A header row always appears, followed by the three caller-supplied buttons in a row.
 * When a stored accessToken exists, the certificate label, issued-to label and expiry label go
 * between them. The three labels get the ids that RemoveVerificationPage looks up to remove them
 * after the certificate is deleted.
 */
package renbenix.view.createDesign;

import renbenix.util.LocalizedBinding;
import renbenix.util.SingleObject;

import java.util.prefs.Preferences;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class ServicesBody {
    /**
     * Only the passed buttons are styled and sized here. Their actions and enabled states come
     * from the caller.
     */
    VBox getServicesBody(Button showCertificate, Button install, Button remove, Preferences preferences){
        String endDate = preferences.get("validTo", "");
        LocalizedBinding localizedBinding = SingleObject.getLocalizedBinding();
        // main div
        VBox servicesVBox = new VBox();
        servicesVBox.setId("servicesVBox");
        servicesVBox.setPadding(new Insets(0, 0, 0, 25));
        servicesVBox.setSpacing(15);

        //certificate header
        FlowPane headerPane = new FlowPane();
        headerPane.setAlignment(Pos.CENTER_LEFT);
        // The header's width follows the section, and its minimum height of 80 holds the title
        // even in a narrow window.
        headerPane.prefWidthProperty().bind(servicesVBox.widthProperty());
        headerPane.setMinHeight(80);
        Label certificateHeader = new Label(); // certificate header
        certificateHeader.textProperty().bind(localizedBinding.createStringBinding("confirmation_service"));
        certificateHeader.getStyleClass().add("setting-main-label");
        headerPane.getChildren().add(certificateHeader);


        Label serverAccessCertificate = new Label(); // label access certificate on server
        serverAccessCertificate.textProperty().bind(localizedBinding.createStringBinding("access_certificate"));
        serverAccessCertificate.getStyleClass().add("lang-name");
        // This id, together with settingsAccessToken and validTo below, is how the
        // certificate-removal handler finds these labels to remove them.
        serverAccessCertificate.setId("serverAccessCertificate");

        Label issuedTo = new Label();  // label issued to
        issuedTo.textProperty().bind(localizedBinding.createStringBinding("issued_to"));
        issuedTo.getStyleClass().add("lang-name");
        issuedTo.setId("settingsAccessToken");


        // The expiry date is read once from the validTo preference and is not localized. It shows
        // as "Valid to: " with nothing after it when the preference is unset.
        Label validTo = new Label("Valid to: " + endDate);
        validTo.getStyleClass().add("lang-name");
        validTo.setId("validTo");



        // certificate buttons
        HBox certHBox = new HBox();
        certHBox.setId("accessTokenHBox");
        certHBox.setAlignment(Pos.CENTER_LEFT);
        certHBox.setSpacing(5);

        showCertificate.getStyleClass().add("setting-footer-close-btn");
        showCertificate.setPrefSize(160, 30);
        install.getStyleClass().add("setting-footer-close-btn");
        install.setPrefSize(160, 30);
        remove.getStyleClass().add("setting-footer-close-btn");
        remove.setPrefSize(160, 30);
        certHBox.getChildren().addAll(showCertificate, install, remove);


        // A missing or empty accessToken counts as no certificate, so only the header and buttons
        // are shown.
        if(!(preferences.get("accessToken", "").equals(""))) {
            servicesVBox.getChildren().addAll(headerPane, serverAccessCertificate, issuedTo, validTo, certHBox);
        }else {
            servicesVBox.getChildren().addAll(headerPane, certHBox);
        }

        return servicesVBox;
    }
}
