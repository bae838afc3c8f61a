/*
 * Turns the signer entries of a signed-container response into rows of a JavaFX list. For each
 * signer it builds a name line with a validity button, optional organisation and position lines,
 * and a localized signed-on date. It then appends the row to the list it was given and hands the
 * same list back. Clicking the validity button opens a SignatureValid view for that signer on the
 * supplied anchor pane.
 */
package renbenix.view.createDesign;

import renbenix.dto.SignedUsersData;
import renbenix.response.SignedContainerDataResponse;
import renbenix.util.LocalizedBinding;
import renbenix.util.SingleObject;

import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

public class SignatureData {

    /***
     * Add signature to signature list
     *
     * @param anchorPane main anchor pane
     * @param response SignedContainerDataResponse
     * @param signatureValidBtn signVal button
     * @param errorCode error code for change signature button name
     * @param listView ListView
     * @return ListView
     */
	public static ListView addSignature (AnchorPane anchorPane,SignedContainerDataResponse response,
                                          Button signatureValidBtn, int errorCode, ListView listView){

		// Bindings created from this object tie the button and label texts to their localized
		// keys.
		LocalizedBinding localizedBinding = SingleObject.getLocalizedBinding();

		// Builds one row per signer, appended in list order; an empty signer list leaves the list
		// unchanged.
		for (SignedUsersData signedUsersData : response.getSignedUserDataList()){
			HBox signValidHBox = new HBox();
			signValidHBox.getStyleClass().add("list-view-hbox");
			signValidHBox.setAlignment(Pos.CENTER_LEFT);

			VBox signValidVBox = new VBox();
			Label signatureName = new Label();
			signatureName.getStyleClass().add("signature-name-label");

			signatureName.setDisable(false);
			signatureName.setText(signedUsersData.getFileSignedFullName());

			Button signValidBtn = new Button();
			signValidBtn.setUnderline(true);
			// The same errorCode styles every row: any nonzero value gives red fixed text, and
			// zero gives green text bound to the signature_valid key.
			if (errorCode != 0) {
				signValidBtn.setStyle("-fx-background-color: transparent; -fx-text-fill: #dc0200; -fx-cursor: hand");
				signValidBtn.setText("Signature not valid!");
			} else {
				signValidBtn.setStyle("-fx-background-color: transparent; -fx-text-fill: #29AF1A; -fx-cursor: hand");
				signValidBtn.textProperty().bind(localizedBinding.createStringBinding("signature_valid"));
			}

			// The handler captures this iteration's signer, so each row opens details for its own
			// entry, with a new SignatureValid created per click.
			signValidBtn.setOnAction(e -> {
				SignatureValid signatureValid = new SignatureValid();
				signatureValid.signatureValid(anchorPane, signedUsersData);
			});

			HBox signValidAndNameHBox = new HBox();
			signValidAndNameHBox.setAlignment(Pos.CENTER_LEFT);
			signValidAndNameHBox.getChildren().addAll(signatureName, signValidBtn);

			Label businessData = new Label();
			businessData.getStyleClass().add("signature-date-label");
			businessData.setText(signedUsersData.getOrgCode() + " " + signedUsersData.getOrgName());

			Text position = new Text();
			position.getStyleClass().add("signature-date-label");

			Text signatureDate = new Text();
			signatureDate.getStyleClass().add("signature-date-label");
			signatureDate.textProperty().bind(localizedBinding.createStringBinding("signed_on_txt"));

			Text signedOnText = new Text();
			signedOnText.setText(" " +signedUsersData.getSignedDate());

			HBox signatureDateHBox = new HBox();
			signatureDateHBox.getChildren().addAll(signatureDate, signedOnText);

            // Organisation and position lines appear only when the text is longer than nine
            // characters; with both organisation fields null the text is "null null", exactly
            // nine, so only the name and date lines are shown.
            if (businessData.getText().length() > 9) {
               	System.out.println("businessData.getText().length() : " + businessData.getText().length());
               	System.out.println("businessData.getText() : " + businessData.getText());

               	System.out.println("signedFilesData.getPosition(): " + signedUsersData.getPosition());
                Text positionText = new Text();
                // With "||" in the position, the text after the first "||" is shown, e.g. "a||b"
                // gives "b". Otherwise the third "|"-separated part is used, e.g. "a|b|c" gives
                // "c". With fewer parts the last one is shown, and a missing position shows "".
                String positionValue = signedUsersData.getPosition() == null ? "" : signedUsersData.getPosition();
                String[] positionParts = positionValue.contains("||") ? positionValue.split("\\|\\|", -1) : positionValue.split("\\|", -1);
                int positionPart = positionValue.contains("||") ? 1 : 2;
                positionText.setText(": " + positionParts[Math.min(positionPart, positionParts.length - 1)]);
                // The position label comes from the position_txt key, while the value after it
                // comes from the split above.
                position.textProperty().bind(localizedBinding.createStringBinding("position_txt"));

                HBox positionHBox = new HBox();
                positionHBox.getChildren().addAll(position, positionText);

                signValidVBox.getChildren().addAll(signValidAndNameHBox, businessData, positionHBox, signatureDateHBox);
            } else {
                signValidVBox.getChildren().addAll(signValidAndNameHBox, signatureDateHBox);
            }

			listView.prefWidthProperty().bind(signValidVBox.heightProperty());

			Region signValidRegion = new Region();
			HBox.setHgrow(signValidRegion, Priority.ALWAYS);

			// The growing region fills the rest of the row, so the text block stays at the left.
			signValidHBox.getChildren().addAll(signValidVBox, signValidRegion);

			// Rows go after whatever the caller already placed in the list, such as a header.
			listView.getItems().add(signValidHBox);
            }
		// The list passed in is returned, now holding the new rows.
		return listView;
	}
}
