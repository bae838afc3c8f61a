/*
 * Polls the service until a started user-ID change leaves the outstanding state or two minutes
 * pass, then turns the final status into a result code and a localized message. A start response
 * that carries an error returns at once with that error's message and no code set. Each poll sends
 * the start response's id and transaction id with the new user ID. Only a changed status gives
 * code 0; every other status gives -1.
 */
package renbenix.util;

import renbenix.response.ChangeUserIdResult;
import renbenix.response.ChangingUserIdResponse;
import renbenix.response.StartChangingUserIdResponse;
import renbenix.service.MisLiveAsanImzaService;
import renbenix.service.impl.MisLiveAsanImzaServiceImpl;

import javafx.beans.property.SimpleStringProperty;
import javafx.scene.layout.AnchorPane;
import javafx.scene.text.Text;

public class ChangeUserIdVerification {

	@SuppressWarnings({ "restriction", "static-access" })
	public static ChangeUserIdResult changeUserIdVerification(StartChangingUserIdResponse startChangingUserIdResponse,
			String accessToken, String password, String phoneNumber, String oldUserId, String newUserId,
			AnchorPane anchorPaneapp) throws Exception {

		// Message texts are resolved through the LocalizedBinding held by SingleObject, so they
		// follow its current locale.
		LocalizedBinding localizedBinding = SingleObject.getLocalizedBinding();

		ChangeUserIdResult changeUserIdResult = new ChangeUserIdResult();
		MisLiveAsanImzaService changeUserIdService = new MisLiveAsanImzaServiceImpl();

		if (startChangingUserIdResponse.getError() != null) {
			changeUserIdResult.setMessage(startChangingUserIdResponse.getError().getMessage());
			return changeUserIdResult;
		}
		// The elapsed time is checked only before each poll, so a slow last call can end past the
		// 120000 ms limit.
		long time = System.currentTimeMillis();
		long timeout = 120000;

		// Seeded with the outstanding status so the loop body runs at least once.
		String changeUserIdStatus = "OUTSTANDING_TRANSACTION";
		while (changeUserIdStatus.equals("OUTSTANDING_TRANSACTION") && ((System.currentTimeMillis() - time) <= timeout)) {
			// Poll the service until the transaction is no longer outstanding or the timeout passes
			ChangingUserIdResponse changingUserIdResponse = changeUserIdService.changeUserId(accessToken,
					password, startChangingUserIdResponse.getId(), startChangingUserIdResponse.getResult().getTransactionId(),
					newUserId, anchorPaneapp);

			changeUserIdStatus = changingUserIdResponse.getResult().getStatus();
			// Sleeps 2 s only after an outstanding reply, so a 120 s limit allows about 60 polls,
			// fewer if calls are slow; an interrupt is swallowed and polling goes on.
			if (changeUserIdStatus.equals("OUTSTANDING_TRANSACTION")) {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException ex) {
				}
			}
		}

		SimpleStringProperty userIdChange;
		// Each message is read once from a property bound to the localized string for its key, so
		// the result holds plain text that does not follow later locale changes.
		switch (changeUserIdStatus) {
		case "USER_ID_CHANGED":
			changeUserIdResult.setCode(0);
			userIdChange = new SimpleStringProperty();
			userIdChange.bind(localizedBinding.createStringBinding("changed_user_id"));
			changeUserIdResult.setMessage(userIdChange.getValue());
			break;
		case "EXPIRED_TRANSACTION":
		// A status still outstanding here means the time ran out, so it reports the same message
		// as an expired transaction.
		case "OUTSTANDING_TRANSACTION":
			changeUserIdResult.setCode(-1);
			SimpleStringProperty property = new SimpleStringProperty();
			property.bind(localizedBinding.createStringBinding("EXPIRED_TRANSACTION"));	
			changeUserIdResult.setMessage(property.getValue());
			break;
			
		case "INTERNAL_ERROR":	
			changeUserIdResult.setCode(-1);
			Text internalErrorText = new Text();
			internalErrorText.textProperty().bind(localizedBinding.createStringBinding("INTERNAL_ERROR"));
			changeUserIdResult.setMessage(internalErrorText.getText());
			break;
			
		case "NOT_VALID":	
			changeUserIdResult.setCode(-1);
			Text notValidText = new Text();
			notValidText.textProperty().bind(localizedBinding.createStringBinding("NOT_VALID"));
			changeUserIdResult.setMessage(notValidText.getText());
			break;
			
		case "USER_CANCEL":	
			changeUserIdResult.setCode(-1);
			Text userCanceltext = new Text();
			userCanceltext.textProperty().bind(localizedBinding.createStringBinding("USER_CANCEL"));
			changeUserIdResult.setMessage(userCanceltext.getText());
			break;
		// The only status that stores its literal key as the message instead of a localized text.
		case "MID_NOT_READY":
			changeUserIdResult.setCode(-1);
			changeUserIdResult.setMessage("MID_NOT_READY");
			break;
			
		case "SENDING_ERROR":
			changeUserIdResult.setCode(-1);
			Text sendingErrorText = new Text();
			sendingErrorText.textProperty().bind(localizedBinding.createStringBinding("SENDING_ERROR"));
			changeUserIdResult.setMessage(sendingErrorText.getText());
			break;
		case "SIM_ERROR":
			changeUserIdResult.setCode(-1);
			Text simText = new Text();
			simText.textProperty().bind(localizedBinding.createStringBinding("SIM_ERROR"));
			changeUserIdResult.setMessage(simText.getText());
			break;
			
		// Any status not listed above falls back to the internal-error message.
		default:
			changeUserIdResult.setCode(-1);
			Text defaultText = new Text();
			defaultText.textProperty().bind(localizedBinding.createStringBinding("INTERNAL_ERROR"));
			changeUserIdResult.setMessage(defaultText.getText());
			break;
		}
		return changeUserIdResult;
	}
}
