package renbenix.controller;

import renbenix.view.createDesign.MyAsanImza;

import javafx.scene.control.Button;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;

public class MyAsanImzaController {

	/**
	 * This method loads MyAsanImza page
	 *
	 * @param anchorPane            anchorPane
	 * @param asanImzaBodyFlowPane  asanImzaBodyFlowPane
	 * @param phoneNumber           phoneNumber
	 * @param userId                userId
	 * @param accessToken           accessToken
	 * @param password              password
	 * @return FlowPane
	 * @throws Exception Exception
	 */
	public FlowPane openMyAsanImzaPage(AnchorPane anchorPane, FlowPane asanImzaBodyFlowPane,
			String phoneNumber, String userId,
			String accessToken, String password) throws Exception {

		// A new MyAsanImza and a new user ID button are made on every call, so no page state is
		// shared between openings. Exceptions from building the body reach the caller.
		MyAsanImza asanImza = new MyAsanImza();
		Button userIdBtn = new Button();

        return asanImza.createAsanImzaBody(anchorPane, asanImzaBodyFlowPane, userIdBtn, phoneNumber,
                userId, accessToken, password);
    }

}
