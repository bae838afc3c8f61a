/*
 * Switches the main menu between two views by toggling which of two buttons is disabled and
 * highlighted and which panes sit in front. The signature action hides and detaches the body pane
 * and brings the common pane forward if present, otherwise the load pane. It then gives the other
 * button hover handlers that also swap a warning icon when the stored end date falls in the next
 * month. The static action reverses this: it shows the body pane in front and gives the signature
 * button its own hover styling.
 */
package renbenix.util;

import java.util.prefs.Preferences;

import javafx.scene.control.Button;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;

public class MainMenuDesignUtil {

	public void getSignatureBtnAction(AnchorPane anchorPaneapp,FlowPane asanImzaBodyFlowPane,Button signatureBtn,Button myAsanImzaBtn,SVGImage openImage,ImageView myAsanImzaImage,ImageView exclamationMarkImage) {
		
		Preferences userPreferences = SingleObject.getUserPreferences();
		// Both branches below move this pane, so a node with id loadFlowPane must exist in the
		// tree.
		FlowPane loadFlowPane = (FlowPane) anchorPaneapp.lookup("#loadFlowPane");
		asanImzaBodyFlowPane.setVisible(false);
		// Removes only the first child, then detaches the body pane from the root.
		if(asanImzaBodyFlowPane != null && asanImzaBodyFlowPane.getChildren() != null
				&& asanImzaBodyFlowPane.getChildren().size() > 0) {
			asanImzaBodyFlowPane.getChildren().remove(0);
		}
		anchorPaneapp.getChildren().remove(asanImzaBodyFlowPane);
		FlowPane commonFlowPane = (FlowPane) anchorPaneapp.lookup("#commonFlowPane");
		// With a common pane present, it goes on top and the load pane goes behind; without one,
		// the load pane is brought forward.
		if(commonFlowPane != null) {
			commonFlowPane.toFront();
			loadFlowPane.toBack();
		} else {
			loadFlowPane.toFront();
		}
		signatureBtn.setDisable(true);
		myAsanImzaBtn.setDisable(false);
		myAsanImzaBtn.setStyle(null);
		signatureBtn.setStyle(" -fx-background-color: #ffff; -fx-cursor: hand; -fx-effect: dropshadow(three-pass-box, rgba(0, 0, 0, 0.2), 10, 0, 0, 0); -fx-text-fill: #025365; -fx-opacity: 1");
		openImage.addSvgImage(myAsanImzaImage, "/images/MyAsanIDwhite@2x.png",38,60);

		myAsanImzaBtn.setOnMouseEntered(
				(event) -> {openImage.addSvgImage(myAsanImzaImage, "/images/My Asan ID dark@2x.png",38,60);
				// The warning icon changes only when an access token and an end date are stored
				// and the end date is in the next calendar month; otherwise the current image
				// stays.
				if(!userPreferences.get("accessToken","").equals("") && !userPreferences.get("endDate","").equals("")){
				if(ExpireDate.checkExpiryDate(userPreferences)){exclamationMarkImage.setImage(new Image("images/exclamation_mark@2x.jpg"));}}});
		myAsanImzaBtn.setOnMouseExited(
				(event) -> {openImage.addSvgImage(myAsanImzaImage, "/images/MyAsanIDwhite@2x.png",38,60);
				if(!userPreferences.get("accessToken","").equals("") && !userPreferences.get("endDate","").equals("")){
				if(ExpireDate.checkExpiryDate(userPreferences)){exclamationMarkImage.setImage(new Image("images/exclamation-white-png.png"));}}});

		// Clears hover handlers so the disabled, highlighted button keeps its style.
		signatureBtn.setOnMouseEntered(null);
		signatureBtn.setOnMouseExited(null);
	}
	
	public static void getMyAsanImzaBtnAction(AnchorPane anchorPaneapp,FlowPane asanImzaBodyFlowPane,Button signatureBtn,Button myAsanImzaBtn,SVGImage openImage,ImageView myAsanImzaImage,ImageView signatureImage) {
		
		signatureBtn.setDisable(false);
		// This reset is replaced at once by the font-size style, which is itself replaced by the
		// transparent style below.
		signatureBtn.setStyle(null);
		signatureBtn.setStyle("-fx-font-size: 14px;");
		myAsanImzaBtn
				.setStyle("-fx-background-color: #ffff; -fx-cursor: hand; -fx-effect: dropshadow(three-pass-box, rgba(0, 0, 0, 0.2), 10, 0, 0, 0); -fx-text-fill: #025365; -fx-opacity: 1");
		asanImzaBodyFlowPane.setVisible(true);

		FlowPane commonFlowPane = (FlowPane) anchorPaneapp.lookup("#commonFlowPane");
		if (commonFlowPane != null) {
			commonFlowPane.toBack();
		}
		FlowPane loadFlowPane = (FlowPane) anchorPaneapp.lookup("#loadFlowPane");
		loadFlowPane.toBack();

		asanImzaBodyFlowPane.toFront();
		openImage.addSvgImage(myAsanImzaImage, "/images/My Asan ID dark@2x.png",38,60);
		myAsanImzaBtn.setDisable(true);
		myAsanImzaBtn.setOnMouseEntered(null);
		myAsanImzaBtn.setOnMouseExited(null);

		openImage.addSvgImage(signatureImage,  "/images/signature_white.jpg",50,60);
		signatureBtn.setStyle("-fx-background-color: transparent; -fx-text-fill: white");
		signatureBtn.setOnMouseEntered(
				(event) -> {openImage.addSvgImage(signatureImage,  "/images/signature_2.jpg",50,60);
				signatureBtn.setStyle("-fx-background-color: white; -fx-text-fill: #025365");});
		signatureBtn.setOnMouseExited(
				(event) -> {openImage.addSvgImage(signatureImage, "/images/signature_white.jpg",50,60);
				signatureBtn.setStyle("-fx-background-color: transparent; -fx-text-fill: white");
				});
	}

}
