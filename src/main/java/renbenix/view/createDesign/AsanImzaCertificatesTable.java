/*
 * Builds a certificate summary as a row of side-by-side column boxes rather than a table control:
 * a certificate column, start-date and expiry-date columns, and an optional prolong column. Each
 * column is a VBox whose first child is a localized header. After it comes one 30-pixel read-only
 * text area per certificate: the personal certificate first, then each business certificate in
 * list order. Rows therefore line up across columns only by position. Whether the prolong column
 * is added depends on the stored endDate preference and ExpireDate, and every prolong button ends
 * up opening the tax login page in the system browser from a background thread.
 */
package renbenix.view.createDesign;

import renbenix.response.BusinessCertificateData;
import renbenix.response.PersonalCertificateData;
import renbenix.util.ExpireDate;
import renbenix.util.LocalizedBinding;
import renbenix.util.SingleObject;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;
import java.util.prefs.Preferences;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.TextArea;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

public class AsanImzaCertificatesTable {

    /**
     * Returns a new HBox on each call. The personal data must be non-null because its getters are
     * called without a check, while an empty business list gives just the header and personal
     * rows.
     */
    public HBox getCertificateTableVBox(PersonalCertificateData personalCertificateData, List<BusinessCertificateData> businessCertificateDataList, Preferences userPreferences) {
        LocalizedBinding localizedBinding = SingleObject.getLocalizedBinding();
        HBox certificateTableHBox = new HBox();
        VBox certVBox = new VBox();
        // The three right-hand columns are pinned by equal min and max widths of 120, 100 and 170,
        // so only the spacer placed after the certificate column changes size when the row is
        // resized.
        certVBox.setAlignment(Pos.CENTER_LEFT);
        VBox startDateVBox = new VBox();
        startDateVBox.setAlignment(Pos.CENTER_RIGHT);
        startDateVBox.setMinWidth(120);
        startDateVBox.setMaxWidth(120);
        VBox expiryDateVBox = new VBox();
        expiryDateVBox.setAlignment(Pos.CENTER_RIGHT);
        expiryDateVBox.setMinWidth(100);
        expiryDateVBox.setMaxWidth(100);
        VBox prolongCertificateVBox = new VBox();
        prolongCertificateVBox.setAlignment(Pos.CENTER);
        prolongCertificateVBox.setMinWidth(170);
        prolongCertificateVBox.setMaxWidth(170);
        prolongCertificateVBox.setSpacing(5d);

        // Each cell is a TextArea with equal min and max height of 30 and editing turned off.
        // Every row in every column therefore has the same height and lines up, while the text can
        // still be selected and copied.
        TextArea certHeader = new TextArea();
        certHeader.setEditable(false);
        certHeader.setMinHeight(30);
        certHeader.setMaxHeight(30);
        certHeader.wrapTextProperty().set(true);
        certHeader.getStyleClass().add("cert-header-style");
        // Header text is bound, not set, so it follows language changes made through the shared
        // LocalizedBinding.
        certHeader.textProperty().bind(localizedBinding.createStringBinding("certificate"));
        certHeader.deselect();
        TextArea startDateHeader = new TextArea();
        startDateHeader.setEditable(false);
        startDateHeader.setMinHeight(30);
        startDateHeader.setMaxHeight(30);
        startDateHeader.wrapTextProperty().set(true);
        startDateHeader.getStyleClass().add("cert-header-style");
        startDateHeader.textProperty().bind(localizedBinding.createStringBinding("start_date"));
        startDateHeader.deselect();
        TextArea expiryDateHeader = new TextArea();
        expiryDateHeader.setEditable(false);
        expiryDateHeader.setMinHeight(30);
        expiryDateHeader.setMaxHeight(30);
        expiryDateHeader.wrapTextProperty().set(true);
        expiryDateHeader.getStyleClass().add("cert-header-style");
        expiryDateHeader.textProperty().bind(localizedBinding.createStringBinding("expiry_date"));
        expiryDateHeader.deselect();

        TextArea certPersonalValue = new TextArea();
        certPersonalValue.setEditable(false);
        certPersonalValue.setMinHeight(30);
        certPersonalValue.setMaxHeight(30);
        certPersonalValue.wrapTextProperty().set(true);
        certPersonalValue.getStyleClass().add("cert-value-style");
        // The personal row is always numbered 1; its text joins name, surname and person code in
        // brackets and ends with a fixed suffix.
        certPersonalValue.setText("1. " + personalCertificateData.getName() + " " + personalCertificateData.getSurname() + " (" + personalCertificateData.getPersonCode() + ")- ŞƏXSİ İSTİFADƏ İLƏ BAĞLI");
        certPersonalValue.deselect();
        TextArea startDatePersonalValue = new TextArea();
        startDatePersonalValue.setEditable(false);
        startDatePersonalValue.setMinHeight(30);
        startDatePersonalValue.setMaxHeight(30);
        startDatePersonalValue.wrapTextProperty().set(true);
        startDatePersonalValue.getStyleClass().add("cert-value-style");
        // Dates are shown exactly as the strings the data object returns, with no parsing or
        // formatting here.
        startDatePersonalValue.setText(personalCertificateData.getStartDate());
        startDatePersonalValue.deselect();
        TextArea expiryDatePersonalValue = new TextArea();
        expiryDatePersonalValue.setEditable(false);
        expiryDatePersonalValue.setMinHeight(30);
        expiryDatePersonalValue.setMaxHeight(30);
        expiryDatePersonalValue.wrapTextProperty().set(true);
        expiryDatePersonalValue.getStyleClass().add("cert-value-style");
        expiryDatePersonalValue.setText(personalCertificateData.getEndDate());
        expiryDatePersonalValue.deselect();

        // The prolong header has its own style class, and the personal Prolong button below it
        // gets no id, unlike the business buttons.
        TextArea prolongCertHeader = new TextArea();
        prolongCertHeader.setEditable(false);
        prolongCertHeader.setMinHeight(30);
        prolongCertHeader.setMaxHeight(30);
        prolongCertHeader.wrapTextProperty().set(true);
        prolongCertHeader.getStyleClass().add("prolong-header-style");
        prolongCertHeader.textProperty().bind(localizedBinding.createStringBinding("prolong_certificate"));
        prolongCertHeader.deselect();
        Button prolongCertificateBtn = new Button();
        prolongCertificateBtn.textProperty().bind(localizedBinding.createStringBinding("prolong"));
        prolongCertificateBtn.getStyleClass().add("prolong-certificate-btn");
        // Each prolong button has a preferred width of 90 inside the 170-pixel column, which is
        // centre-aligned.
        prolongCertificateBtn.setPrefWidth(90);

        // The header goes first in each column, so child index 1 is the personal row and child
        // index n is certificate row n.
        certVBox.getChildren().addAll(certHeader, certPersonalValue);
        startDateVBox.getChildren().addAll(startDateHeader, startDatePersonalValue);
        expiryDateVBox.getChildren().addAll(expiryDateHeader, expiryDatePersonalValue);
        prolongCertificateVBox.getChildren().addAll(prolongCertHeader, prolongCertificateBtn);

        // rowNumber starts at 1 for the personal row and is increased before each business row is
        // built, so business rows are numbered from 2. For example, with two business certificates
        // the rows read 1, 2 and 3, and the ids end in -2 and -3.
        int rowNumber = 1;
        for(BusinessCertificateData businessCertificateData: businessCertificateDataList) {
            rowNumber++;
            TextArea certBusinessValue = new TextArea();
            certBusinessValue.setEditable(false);
            certBusinessValue.setMinHeight(30);
            certBusinessValue.setMaxHeight(30);
            certBusinessValue.wrapTextProperty().set(true);
            // Business cells get ids built from the row number, so each is distinct within this
            // table; the personal cells have none.
            certBusinessValue.setId("cert-business-value-" + rowNumber);
            certBusinessValue.getStyleClass().add("cert-value-style");
            certBusinessValue.setText(rowNumber + ". " + businessCertificateData.getOrganizationName() + "″ (" + businessCertificateData.getGetOrganizationCode() + ")");
            certBusinessValue.deselect();
            TextArea startDateBusinessValue = new TextArea();
            startDateBusinessValue.setEditable(false);
            startDateBusinessValue.setMinHeight(30);
            startDateBusinessValue.setMaxHeight(30);
            startDateBusinessValue.wrapTextProperty().set(true);
            startDateBusinessValue.setId("start-date-business-value-" + rowNumber);
            startDateBusinessValue.getStyleClass().add("cert-value-style");
            startDateBusinessValue.setText(businessCertificateData.getStartDate());
            startDateBusinessValue.deselect();
            TextArea expiryDateBusinessValue = new TextArea();
            expiryDateBusinessValue.setEditable(false);
            expiryDateBusinessValue.setMinHeight(30);
            expiryDateBusinessValue.setMaxHeight(30);
            expiryDateBusinessValue.wrapTextProperty().set(true);
            expiryDateBusinessValue.setId("expiry-date-business-value-" + rowNumber);
            expiryDateBusinessValue.getStyleClass().add("cert-value-style");
            expiryDateBusinessValue.setText(businessCertificateData.getEndDate());
            expiryDateBusinessValue.deselect();
            Button prolongBusinessCertificateBtn = new Button();
            prolongBusinessCertificateBtn.textProperty().bind(localizedBinding.createStringBinding("prolong"));
            prolongBusinessCertificateBtn.getStyleClass().add("prolong-certificate-btn");
            prolongBusinessCertificateBtn.setPrefWidth(90);
            prolongBusinessCertificateBtn.setId("prolong-business-cert-" + rowNumber);
            // Does what the personal row's Prolong does.
            prolongBusinessCertificateBtn.setOnAction(event -> prolongCertificateBtn.fire());

            // Each business cell is appended to its column in the same pass, which keeps all
            // columns the same length.
            certVBox.getChildren().add(certBusinessValue);
            startDateVBox.getChildren().add(startDateBusinessValue);
            expiryDateVBox.getChildren().add(expiryDateBusinessValue);
            prolongCertificateVBox.getChildren().add(prolongBusinessCertificateBtn);
        }
        // Placed between the certificate column and the date columns, this always-growing region
        // takes up extra width and pushes the fixed columns to the right edge.
        Region tableColumnRegion = new Region();
        HBox.setHgrow(tableColumnRegion, Priority.ALWAYS);
        // The prolong column is shown only when a stored end date is close to expiry
        if(!userPreferences.get("endDate", "").equals("")) {
            if(ExpireDate.checkExpiryDate(userPreferences)) {
                certificateTableHBox.getChildren().addAll(certVBox, tableColumnRegion, startDateVBox, expiryDateVBox, prolongCertificateVBox);
            } else {
                certificateTableHBox.getChildren().addAll(certVBox, tableColumnRegion, startDateVBox, expiryDateVBox);
            }
        } else {
            certificateTableHBox.getChildren().addAll(certVBox, tableColumnRegion, startDateVBox, expiryDateVBox);
        }

        // Each of the six click handlers below clears the selection in the other five header and
        // personal-row areas, so the clicked area is the only one of those six left with a
        // selection; business-row areas are not touched.
        certHeader.setOnMouseClicked(event -> {
            startDateHeader.deselect();
            expiryDateHeader.deselect();
            certPersonalValue.deselect();
            startDatePersonalValue.deselect();
            expiryDatePersonalValue.deselect();
        });

        startDateHeader.setOnMouseClicked(event -> {
            certHeader.deselect();
            expiryDateHeader.deselect();
            certPersonalValue.deselect();
            startDatePersonalValue.deselect();
            expiryDatePersonalValue.deselect();
        });

        expiryDateHeader.setOnMouseClicked(event -> {
            certHeader.deselect();
            startDateHeader.deselect();
            certPersonalValue.deselect();
            startDatePersonalValue.deselect();
            expiryDatePersonalValue.deselect();
        });

        certPersonalValue.setOnMouseClicked(event -> {
            certHeader.deselect();
            startDateHeader.deselect();
            expiryDateHeader.deselect();
            startDatePersonalValue.deselect();
            expiryDatePersonalValue.deselect();
        });

        startDatePersonalValue.setOnMouseClicked(event -> {
            certHeader.deselect();
            startDateHeader.deselect();
            expiryDateHeader.deselect();
            certPersonalValue.deselect();
            expiryDatePersonalValue.deselect();
        });

        expiryDatePersonalValue.setOnMouseClicked(event -> {
            certHeader.deselect();
            startDateHeader.deselect();
            expiryDateHeader.deselect();
            startDatePersonalValue.deselect();
            certPersonalValue.deselect();
        });
        // The personal Prolong handler is the one place in this table that opens the browser; each
        // business button reaches it through fire.
        prolongCertificateBtn.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Off the JavaFX thread: on Linux a Desktop call made there never returns.
                new Thread(() -> {
                    try {
                        // browse passes the fixed login URL to the desktop's default browser;
                        // converting the URL to a URI is the step that can throw
                        // URISyntaxException.
                        Desktop.getDesktop().browse(new URL("https://login.e-taxes.gov.az/login/").toURI());
                    } catch (IOException | URISyntaxException e) {
                        // Failures are only printed; the user sees no message and the button stays
                        // usable.
                        e.printStackTrace();
                    }
                }).start();
            }
        });

        // The returned box holds only the columns; the click and action handlers stay attached to
        // the nodes inside it.
        return certificateTableHBox;
    }
}
