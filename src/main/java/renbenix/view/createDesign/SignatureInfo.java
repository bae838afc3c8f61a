/*
 * Builds a two-column, read-only table of signature details for one signer. The left column holds
 * localized captions and the right column holds the matching values from SignedUsersData. Rows
 * pair up only by position: both columns are VBoxes with the same 12-pixel spacing and the same
 * style class, so a caption and its value must sit at the same index.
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

public class SignatureInfo {

    /**
     * SignatureValid calls this and shows the returned box when its validityInformation button is
     * pressed. The box is built new on each call and shares no state with other boxes.
     */
    static HBox getSignatureHBox(SignedUsersData signedUsersData) {

        LocalizedBinding localizedBinding = SingleObject.getLocalizedBinding();

        HBox signatureInfoHBox = new HBox();
        signatureInfoHBox.setAlignment(Pos.TOP_LEFT);
        // The top padding of 20 and left padding of 25 inset the table from the edge of the
        // content area.
        signatureInfoHBox.setPadding(new Insets(20, 0, 0, 25));

        VBox signAttributeVBox = new VBox();
        signAttributeVBox.setAlignment(Pos.TOP_LEFT);
        signAttributeVBox.setSpacing(12);

        Label attribute = new Label();
        // The caption text is bound rather than set, so it follows whatever the localized binding
        // yields, including after a language change. Bold marks this pair as the header row.
        attribute.textProperty().bind(localizedBinding.createStringBinding("attribute"));
        attribute.getStyleClass().add("sign-value");
        attribute.setStyle("-fx-font-weight: bold");

        Label certIssuer = new Label();
        certIssuer.textProperty().bind(localizedBinding.createStringBinding("certificate_issuer"));
        certIssuer.getStyleClass().add("sign-value");

        Label certSerialNumber = new Label();
        certSerialNumber.textProperty().bind(localizedBinding.createStringBinding("certificate_serial_number"));
        certSerialNumber.getStyleClass().add("sign-value");

        Label signingTime = new Label();
        signingTime.textProperty().bind(localizedBinding.createStringBinding("signing_time"));
        signingTime.getStyleClass().add("sign-value");

        Label hashValue = new Label();
        hashValue.textProperty().bind(localizedBinding.createStringBinding("hash_value_of_validity"));
        hashValue.getStyleClass().add("sign-value");


        Label nonceValue = new Label();
        nonceValue.textProperty().bind(localizedBinding.createStringBinding("nonce_value"));
        nonceValue.getStyleClass().add("sign-value");


        // The order here sets the row order, and the value column below must list its labels in
        // the same order.
        signAttributeVBox.getChildren().addAll(attribute, certIssuer, certSerialNumber, signingTime, hashValue,
                nonceValue);


        VBox signAttributeValueVBox = new VBox();
        signAttributeValueVBox.setAlignment(Pos.TOP_LEFT);
        signAttributeValueVBox.setSpacing(12);

        // Header cell of the value column, bolded like its caption counterpart.
        Label attributeValue = new Label();
        attributeValue.textProperty().bind(localizedBinding.createStringBinding("value"));
        attributeValue.getStyleClass().add("sign-value");
        attributeValue.setStyle("-fx-font-weight: bold");

        // Values are plain strings copied when the table is built, so unlike the captions they do
        // not change with the language.
        Label certIssuerValue = new Label(signedUsersData.getCertificateIssuer());
        certIssuerValue.getStyleClass().add("sign-value");

        Label certSerialNumberValue = new Label(signedUsersData.getCertificateSerialNumber());
        certSerialNumberValue.getStyleClass().add("sign-value");

        Label signingTimeValue = new Label(signedUsersData.getSignedDate());
        signingTimeValue.getStyleClass().add("sign-value");

        // These two labels get no text, so their rows show only the caption while both columns
        // keep six entries each.
        Label hashValueValue = new Label();
        hashValueValue.getStyleClass().add("sign-value");

        Label nonceValueValue = new Label();
        nonceValueValue.getStyleClass().add("sign-value");

        signAttributeValueVBox.getChildren().addAll(attributeValue, certIssuerValue, certSerialNumberValue,
                signingTimeValue, hashValueValue, nonceValueValue);

        signatureInfoHBox.getChildren().addAll(signAttributeVBox, signAttributeValueVBox);

        return signatureInfoHBox;

    }

}
