/*
 * Builds a two-column panel of signature and certificate details. The left column holds captions,
 * bound to localized strings through the shared LocalizedBinding. The right column holds the
 * matching values read once from SignedUsersData. Each caption lines up with its value only
 * because both columns use the same spacing and list their labels in the same order. Each column
 * opens with a header row in a semibold font. The value labels get plain text when they are built,
 * so later changes to the DTO are not shown.
 */
package renbenix.view.createDesign;

import renbenix.dto.SignedUsersData;
import renbenix.util.LocalizedBinding;
import renbenix.util.SingleObject;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class ValidityInformation {
    /**
     * this method create a validity information view of document
     */
    static HBox getValidityHBox(SignedUsersData signedUsersData) {
        LocalizedBinding localizedBinding = SingleObject.getLocalizedBinding();
        HBox signatureInfoHBox = new HBox();
        signatureInfoHBox.setAlignment(Pos.TOP_LEFT);
        // Insets run top, right, bottom, left, so the panel starts 20px below and 25px right of
        // its container's edge.
        signatureInfoHBox.setPadding(new Insets(20, 0, 0, 25));
        // This is the 10px gap between the caption column and the value column.
        signatureInfoHBox.setSpacing(10);

        VBox signAttributeVBox = new VBox();
        signAttributeVBox.setAlignment(Pos.TOP_LEFT);
        // This spacing must stay equal to the value column's spacing, or the rows drift apart.
        signAttributeVBox.setSpacing(12);

        Label attribute = new Label();
        // Each caption's text comes from the binding made for its key, so it is never set by hand.
        attribute.textProperty().bind(localizedBinding.createStringBinding("attribute"));
        attribute.getStyleClass().add("sign-value");
        // The inline style sets the font family on this label only, on top of the shared
        // sign-value class, which marks it as the column header.
        attribute.setStyle("-fx-font-family: 'Segoe UI Semibold'");
        Label signingTime = new Label();
        signingTime.getStyleClass().add("sign-value");
        signingTime.textProperty().bind(localizedBinding.createStringBinding("signing_time"));
        Label signingMethod = new Label();
        signingMethod.getStyleClass().add("sign-value");
        signingMethod.textProperty().bind(localizedBinding.createStringBinding("signature_method"));
        Label signingFormat = new Label();
        signingFormat.textProperty().bind(localizedBinding.createStringBinding("signature_format"));
        signingFormat.getStyleClass().add("sign-value");
        Label signingFileCount = new Label();
        signingFileCount.textProperty().bind(localizedBinding.createStringBinding("signed_file_count"));
        signingFileCount.getStyleClass().add("sign-value");
        Label certSerialNumber = new Label();
        certSerialNumber.textProperty().bind(localizedBinding.createStringBinding("certificate_serial_number"));
        certSerialNumber.getStyleClass().add("sign-value");
        Label certValidFrom = new Label();
        certValidFrom.textProperty().bind(localizedBinding.createStringBinding("certificate_valid_from"));
        certValidFrom.getStyleClass().add("sign-value");
        // The constructor text is replaced at once by the binding on the next line, so this
        // literal is never shown.
        Label certValidTo= new Label("Certificate valid to");
        certValidTo.textProperty().bind(localizedBinding.createStringBinding("certificate_valid_to"));
        certValidTo.getStyleClass().add("sign-value");
        Label certIssuer = new Label("Certificate issuer");
        certIssuer.textProperty().bind(localizedBinding.createStringBinding("certificate_issuer"));
        certIssuer.getStyleClass().add("sign-value");

        // This order sets the row order and must match the value column's addAll.
        signAttributeVBox.getChildren().addAll(attribute,signingTime,
                signingMethod,signingFormat,signingFileCount,certSerialNumber,
                certValidFrom,certValidTo,certIssuer);

        VBox signAttributeValueVBox = new VBox();
        signAttributeValueVBox.setAlignment(Pos.TOP_LEFT);
        signAttributeValueVBox.setSpacing(12);

        // The value header is localized like the captions, but every row below it shows raw DTO
        // text.
        Label attributeValue = new Label();
        attributeValue.textProperty().bind(localizedBinding.createStringBinding("value"));
        attributeValue.getStyleClass().add("sign-value");
        attributeValue.setStyle("-fx-font-family: 'Segoe UI Semibold'");
        // The Label(String) constructor sets the text once; unlike the captions, nothing keeps it
        // in step with the DTO.
        Label signingTimeValue = new Label(signedUsersData.getSignedDate());
        signingTimeValue.getStyleClass().add("sign-value");
        Label signingMethodValue = new Label(signedUsersData.getSignatureMethod());
        signingMethodValue.getStyleClass().add("sign-value");
        Label signingFormatValue = new Label(signedUsersData.getSignatureFormat());
        signingFormatValue.getStyleClass().add("sign-value");
        // Concatenating with an empty string turns the count into text, for example 3 becomes "3".
        Label signingFileCountValue = new Label(signedUsersData.getSignedFileCount() + "");
        signingFileCountValue.getStyleClass().add("sign-value");
        Label certSerialNumberValue = new Label(signedUsersData.getCertificateSerialNumber());
        certSerialNumberValue.getStyleClass().add("sign-value");
        Label certValidFromValue = new Label(signedUsersData.getCertValidFrom());
        certValidFromValue.getStyleClass().add("sign-value");
        Label certValidToValue= new Label(signedUsersData.getCertValidTo());
        certValidToValue.getStyleClass().add("sign-value");
        Label certIssuerValue = new Label(signedUsersData.getCertificateIssuer());
        certIssuerValue.getStyleClass().add("sign-value");

        // Each value sits at the same index as its caption, for example index 1 is the signing
        // time in both columns.
        signAttributeValueVBox.getChildren().addAll(attributeValue,signingTimeValue,
                signingMethodValue,signingFormatValue,signingFileCountValue,certSerialNumberValue,
                certValidFromValue,certValidToValue,certIssuerValue);

        // Captions go first so they sit on the left.
        signatureInfoHBox.getChildren().addAll(signAttributeVBox,signAttributeValueVBox);
        return signatureInfoHBox;
    }
}
