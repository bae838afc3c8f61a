/*
 * Polls the access-token status of a started login until it leaves OUTSTANDING_TRANSACTION, two
 * minutes pass, or Config.cancelTransaction is set. The final status is then mapped to an
 * AuthResult with code 0 for success and -1 otherwise, mostly with localized messages. On success
 * it stores the token and password in Preferences, sets Config.signing and brings the header and
 * main menu forward; on a user cancel it removes the login back pane. Scene changes go through
 * Platform.runLater because JavaFX requires them on its application thread.
 */
package renbenix.service.impl;

import renbenix.dto.AuthResult;
import renbenix.response.AccessTokenResponse;
import renbenix.response.AccessTokenStatusResponse;
import renbenix.service.CheckStatusService;
import renbenix.service.MisLiveAsanImzaService;
import renbenix.util.Config;
import renbenix.util.LocalizedBinding;
import renbenix.util.SingleObject;

import java.util.prefs.Preferences;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

public class CheckStatusServiceImpl implements CheckStatusService {

    /**
     * Returns null, not an AuthResult, when a cancel is seen during polling.
     */
    @Override
    public AuthResult completeAuth(AccessTokenResponse accessTokenResponse, Preferences userPreferences, AnchorPane anchorPane) {
        LocalizedBinding localizedBinding = SingleObject.getLocalizedBinding();
        AuthResult authResult = new AuthResult();
        String accessToken = null;
        String password = null;
        long begin = System.currentTimeMillis(), now;
        long timeout = 1000L * 120;
        String status = "OUTSTANDING_TRANSACTION";
        // Cleared before polling so that a cancel left over from an earlier attempt does not end
        // this wait at once.
        Config.cancelTransaction = false;
        while ("OUTSTANDING_TRANSACTION".equals(status)) {
            System.out.println("Config.cancelTransaction: " + Config.cancelTransaction);
            if (Config.cancelTransaction){
                System.out.println("Transaction here!");
                return null;
            }
            now = System.currentTimeMillis();
            // The limit is 120000 ms; with a 2000 ms pause after each outstanding reply, that
            // allows roughly sixty polls, fewer when requests are slow. Breaking out leaves status
            // at OUTSTANDING_TRANSACTION, which the switch reports as an expired transaction.
            if (now - begin > timeout) {
                break;
            }
            // A new service object is made for each poll. Token and password are overwritten on
            // every reply, so only the values from the final reply are kept.
            MisLiveAsanImzaService misLiveAsanImzaService = new MisLiveAsanImzaServiceImpl();
            AccessTokenStatusResponse atStatusResponse = misLiveAsanImzaService.getAsanImzaAccessTokenStatusService(accessTokenResponse.getResult().getTransactionId(),
                    accessTokenResponse.getId(), anchorPane);
            status = atStatusResponse.getResult().getStatus();
            accessToken = atStatusResponse.getResult().getToken();
            password = atStatusResponse.getResult().getPassword();
            System.out.println("status: " + status);
            if ("OUTSTANDING_TRANSACTION".equals(status)) {
                try {
                    // Interruption is swallowed, so polling continues until a final status, a
                    // cancel or the timeout.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                }
            }
        }
        switch (status) {
            case "SENDING_ERROR":
                authResult.setCode(-1);

                // Binding a Text and reading its text once captures the localized string for the
                // current language; later language changes do not update the stored message.
                Text sendingError = new Text();
                sendingError.textProperty().bind(localizedBinding.createStringBinding("SENDING_ERROR"));

                authResult.setMessage(sendingError.getText());
                break;
            case "USER_CANCEL":
                authResult.setCode(-1);

                Text userCancel = new Text();
                userCancel.textProperty().bind(localizedBinding.createStringBinding("USER_CANCEL"));

                authResult.setMessage(userCancel.getText());
                Config.cancelTransaction = false;

                // Removes the login back pane, and brings the body, header and main menu forward
                // only when the main body pane exists and no settings stack is present.
                Platform.runLater(() -> {
                    FlowPane loginBackPane = (FlowPane) anchorPane.lookup("#loginBackPane");
                    anchorPane.getChildren().remove(loginBackPane);

                    FlowPane asanImzaBodyFlowPane = (FlowPane) anchorPane.lookup("#asanImzaBodyFlowPane");
                    StackPane settingsStack = (StackPane) anchorPane.lookup("#settingsStack");

                    if (asanImzaBodyFlowPane != null && settingsStack == null){
                        asanImzaBodyFlowPane.toFront();

                        HBox headerHBox = (HBox) anchorPane.lookup("#headerBox");
                        VBox mainMenuVBox = (VBox) anchorPane.lookup("#mainMenuVBox");

                        headerHBox.toFront();
                        mainMenuVBox.toFront();
                    }
                });
                break;
            case "INTERNAL_ERROR":
            // Any status not listed, including INTERNAL_ERROR, gets the internal-error message;
            // Java allows default among the other cases without changing which cases match.
            default:
                authResult.setCode(-1);

                Text internalError = new Text();
                internalError.textProperty().bind(localizedBinding.createStringBinding("INTERNAL_ERROR"));

                authResult.setMessage(internalError.getText());
                break;
            case "NOT_VALID":
                authResult.setCode(-1);

                Text notValid = new Text();
                notValid.textProperty().bind(localizedBinding.createStringBinding("NOT_VALID"));

                authResult.setMessage(notValid.getText());
                break;
            case "SIM_ERROR":
                authResult.setCode(-1);
                SimpleStringProperty simError = new SimpleStringProperty();
                simError.bind(localizedBinding.createStringBinding("SIM_ERROR"));
                authResult.setMessage(simError.getValue());

                break;
            case "ACCESS_TOKEN_CREATED":
                // bring the header and main menu to the front
                authResult.setCode(0);
                authResult.setMessage("USER_AUTHENTICATED");
                System.out.println("Successfully authenticated");

                // The "password" entry is the one CertificateDataServiceServiceImpl.getAccessToken
                // uses to open the PKCS12 token.
                userPreferences.put("accessToken", accessToken);
                userPreferences.put("password", password);
                Config.signing = true;

                Platform.runLater(() -> {
                    HBox headerHBox = (HBox) anchorPane.lookup("#headerBox");
                    VBox mainMenuVBox = (VBox) anchorPane.lookup("#mainMenuVBox");

                    headerHBox.toFront();
                    mainMenuVBox.toFront();
                });
                break;
            case "MID_NOT_READY":
                authResult.setCode(-1);
                // This status gets its key as the raw message rather than a localized text.
                authResult.setMessage("MID_NOT_READY");
                break;
            case "OUTSTANDING_TRANSACTION":
            case "EXPIRED_TRANSACTION":
                authResult.setCode(-1);
                SimpleStringProperty expiredTransaction = new SimpleStringProperty();
                expiredTransaction.bind(localizedBinding.createStringBinding("EXPIRED_TRANSACTION"));

                authResult.setMessage(expiredTransaction.getValue());
                break;
        }
        return authResult;
    }
}
