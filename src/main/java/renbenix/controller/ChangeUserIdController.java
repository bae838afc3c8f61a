/*
 * Builds the change-user-ID form and validates its three fields when the change button is pressed.
 * Once the checks pass, it starts the change through MisLiveAsanImzaService and swaps the form
 * inside anchorPane for the verification pane returned by VerificationService. Every outcome is
 * reported by binding the form's notification text area to a localized message key. The stored
 * "userId" user preference is the reference that the current ID is checked against.
 */
package renbenix.controller;

import renbenix.response.StartChangingUserIdResponse;
import renbenix.service.MisLiveAsanImzaService;
import renbenix.service.VerificationService;
import renbenix.service.impl.MisLiveAsanImzaServiceImpl;
import renbenix.service.impl.VerificationServiceImpl;
import renbenix.util.CommonUtil;
import renbenix.util.LocalizedBinding;
import renbenix.util.SingleObject;
import renbenix.view.createDesign.ChangeUserIdPage;
import renbenix.view.method.CloseApplication;

import java.util.prefs.Preferences;

import javafx.scene.control.Button;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;

import org.apache.log4j.Logger;

public class ChangeUserIdController {

    /**
     * One page builder is shared by every call to openChangeUserIdPage on this controller
     * instance.
     */
    private final ChangeUserIdPage changeUserIdPage = new ChangeUserIdPage();

    /**
     * Initialize the view and pass data when opening change userID page
     *
     * @param anchorPane
     * @param accessToken
     * @param password
     * @param phoneNumber
     * @return flowPane
     */
    public FlowPane openChangeUserIdPage(AnchorPane anchorPane, String accessToken, String password, String phoneNumber) {
        Preferences userPreferences = SingleObject.getUserPreferences();
        // CommonUtil.pagePosition is static state shared with other screens, and opening this page
        // sets it to 1.
        CommonUtil.pagePosition = 1;
        LocalizedBinding localizedBinding = SingleObject.getLocalizedBinding();
        VerificationService verificationService = new VerificationServiceImpl();
        //Service to start changing the userId
        MisLiveAsanImzaService misLiveAsanImzaService = new MisLiveAsanImzaServiceImpl();
        Button changeUserIdBtn = new Button();
        changeUserIdBtn.textProperty().bind(localizedBinding.createStringBinding("change"));
        TextField currentUserIdText = new TextField();
        TextField newUserIdText = new TextField();
        TextField newUserVerifyText = new TextField();
        //Change Userıd page is opening with the User ID body
        FlowPane flowPane = changeUserIdPage.openChangeUserIdPage(anchorPane, changeUserIdBtn, currentUserIdText, newUserIdText, newUserVerifyText);
        //Text area which provide notification to the user
        TextArea notificationTextArea = (TextArea) flowPane.getChildren().get(0).lookup("#not-text-area");
        // UtilController.getTextProperty is given 6 for each of the three fields. The submit check
        // below separately requires exactly six letters or digits.
        UtilController utilController = new UtilController();
        utilController.getTextProperty(currentUserIdText, 6);
        utilController.getTextProperty(newUserIdText, 6);
        utilController.getTextProperty(newUserVerifyText, 6);
        // This key is not used on this page. It is only handed on to openUserIdVerification.
        String asanImzaPin = "asan_imza_pin_1";
        // The checks run in order, and the first failing one decides the message. For example,
        // with stored ID "abc123", current "abc123" and a new ID of "xyz789" typed twice, every
        // check passes and the change starts. With "xy-789" typed twice, the flow reaches the
        // format branch and shows wrong_user_id_format.
        changeUserIdBtn.setOnAction(event -> {
            try {
                //Check if the old userID is not empty
                if (!currentUserIdText.getText().equals("")) {
                    //Check if the new userID is empty
                    if (newUserIdText.getText().equals("")) {
                        // Each message is shown by rebinding the text area. A later bind replaces
                        // the earlier one, so only the latest message is displayed.
                        notificationTextArea.textProperty().bind(localizedBinding.createStringBinding("userId_empty"));
                    }
                    //Check if the repeated new userID is empty
                    else if (!newUserIdText.getText().equals("") && newUserVerifyText.getText().equals("")) {
                        // Because the previous branch has already handled an empty new ID, this
                        // branch is reached only when the new ID is filled in and its repetition
                        // is empty.
                        notificationTextArea.textProperty().bind(localizedBinding.createStringBinding("repeat_UserId"));
                    }
                    //Check if the new userID and its repetition match
                    else if (!newUserIdText.getText().equals(newUserVerifyText.getText())) {
                        notificationTextArea.textProperty().bind(localizedBinding.createStringBinding("match_userId"));
                    }
                    //Check if newUserID matches old userID
                    else if (currentUserIdText.getText().equals(newUserIdText.getText())) {
                        // The two new-ID fields are already known to be equal here, so this
                        // rejects a new ID that is identical to the current one.
                        notificationTextArea.textProperty().bind(localizedBinding.createStringBinding("dont_match_userId"));
                    }
                    //Check if all matches
                    else if (currentUserIdText.getText().equals(userPreferences.get("userId", "")) && newUserVerifyText.getText().matches("[0-9a-zA-Z]{6}")) {
                        // The current time in milliseconds is used as the transaction ID for
                        // starting the change. Two presses within the same millisecond would
                        // produce the same ID.
                        long generateTransactionId = System.currentTimeMillis();

                        // The service is sent the stored preference value rather than the typed
                        // text, although the two are known to be equal at this point.
                        StartChangingUserIdResponse startChangingUserIdResponse = misLiveAsanImzaService.startChangingUserId(accessToken, password, generateTransactionId, phoneNumber, userPreferences.get("userId", ""), anchorPane);
                        //Supply the data in verification page and open it
                        FlowPane verificationFlowPane = verificationService.openUserIdVerification(anchorPane, flowPane, startChangingUserIdResponse, accessToken, password, currentUserIdText, newUserIdText, newUserVerifyText,asanImzaPin);
                        // The form pane is removed and the verification pane is added in its
                        // place. The form pane is also passed to openUserIdVerification, so the
                        // verification step still holds a reference to it.
                        anchorPane.getChildren().remove(flowPane);
                        anchorPane.getChildren().add(verificationFlowPane);
                    } else if (currentUserIdText.getText().equals(userPreferences.get("userId", "")) && !newUserVerifyText.getText().matches("[0-9a-zA-Z]{6}")) {
                        notificationTextArea.textProperty().bind(localizedBinding.createStringBinding("wrong_user_id_format"));
                    }
                    //If old userID doesn't match
                    else {
                        // This branch also covers the case where no "userId" preference is stored.
                        // The default is "", and a non-empty current ID can never equal it.
                        notificationTextArea.textProperty().bind(localizedBinding.createStringBinding("not_your_userId"));
                    }
                } else {
                    // An empty current ID is reported with the same key as an empty new ID.
                    notificationTextArea.textProperty().bind(localizedBinding.createStringBinding("userId_empty"));
                }
            } catch (Exception e) {
                // Any exception thrown by the service calls or the page swap is logged and shown
                // as INTERNAL_ERROR. The form stays in place when this happens.
                Logger.getLogger(ChangeUserIdController.class.getName()).error(e.getMessage());
                e.printStackTrace();
                notificationTextArea.textProperty().bind(localizedBinding.createStringBinding("INTERNAL_ERROR"));
            }
        });
        CloseApplication closeApplication = new CloseApplication();
        //Set up closing of the renbeNix client
        closeApplication.closeApplication(anchorPane, null, null, null, null);
        // The form pane is returned to the caller. The anchorPane.getChildren().remove(flowPane)
        // call in the change handler assumes the pane ends up as a direct child of anchorPane.
        return flowPane;
    }
}
