/*
 * Shows the phone-number and user-ID login pane and handles its submit button. openLogin prefills
 * the fields from stored preferences and builds the view through LoginPage. It then registers a
 * click handler that normalises the phone number to the +994 form. The handler either goes
 * straight to signing, reports an empty or malformed field, or requests an access token and swaps
 * the login pane for a verification pane built from the response. openLogin returns a map holding
 * the login pane under "loginBackPane", and the same map object is also handed to the verification
 * service.
 */
package renbenix.controller;

import renbenix.response.AccessTokenResponse;
import renbenix.service.MisLiveAsanImzaService;
import renbenix.service.VerificationService;
import renbenix.service.impl.MisLiveAsanImzaServiceImpl;
import renbenix.service.impl.VerificationServiceImpl;
import renbenix.util.CommonUtil;
import renbenix.util.LocalizedBinding;
import renbenix.util.SingleObject;
import renbenix.view.createDesign.LoginPage;
import renbenix.view.method.CloseApplication;
import renbenix.view.method.SigningMethods;

import ee.talrolor.asanimza.toolkit.DataFileDescription;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.prefs.Preferences;

import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import org.apache.log4j.Logger;

public class LoginPageController {

    public HashMap<String, Object> openLogin(AnchorPane anchorPane, TextField mobileNumberText, TextField userIdText, boolean type,
                                             String btnKey, StackPane stackPane, VBox vBox, HBox hBoxFooter, List<File> selectedFiles,
                                             List<DataFileDescription> descriptionList, Button saveWithoutSigningBtn, Button saveAsBtn,
                                             Button sendEmailBtn, Button signatureValidBtn, String validPhoneNumber, Label isSign,
                                             Label path, String currentPath, List<File> forSignFileList,
                                             HashMap<String, String> changeFileCurrentPathMap) {

        // Prefill happens only when a number is stored and the field is still empty, so text the
        // user has already typed is kept. The "+994" prefix is stripped so the field holds only
        // the local part.
        Preferences prefs = SingleObject.getUserPreferences();

        if (!prefs.get("phoneNumber", "").equals("") && mobileNumberText.getText().equals("")) {
            System.out.println("---------------Login Page Controller------------------");
            mobileNumberText.setText(prefs.get("phoneNumber", "").replace("+994", ""));
            userIdText.setText(prefs.get("userId", ""));
        }

        // Sets the shared static page position to 1 before building this view.
        CommonUtil.pagePosition = 1;
        // globalTimer and timer only measure elapsed milliseconds for the console messages below.
        long globalTimer = System.currentTimeMillis();

        LocalizedBinding localizedBinding = SingleObject.getLocalizedBinding();
        LoginPage view = new LoginPage();
        Button button = new Button();
        // The caller chooses the caption key, so the same pane can serve different submit labels.
        button.textProperty().bind(localizedBinding.createStringBinding(btnKey));
        HashMap<String, Object> backButtons = new HashMap<>();
        System.out.println("Common took: " + (System.currentTimeMillis() - globalTimer) + " ms.");

        long timer = System.currentTimeMillis();
        CheckBox checkBox = new CheckBox();
        FlowPane flowPane = view.openLoginPage(anchorPane, button, mobileNumberText, userIdText, checkBox);
        System.out.println("Login view took: " + (System.currentTimeMillis() - timer) + " ms.");
        UtilController utilController = new UtilController();
        // 13 equals the length of the longest accepted phone form, "+994" followed by nine digits.
        utilController.getTextProperty(mobileNumberText, 13);
        utilController.getTextProperty(userIdText, 6);

        checkBox.setOnAction((event) -> {
            if (checkBox.isSelected()) {
                checkBox.setSelected(true);
            } else {
                checkBox.setSelected(false);
            }
        });

        button.setOnAction(e -> {
            // The message area is looked up by id inside the pane's first child, so the LoginPage
            // layout must keep a node with id not-text-area there. lookup returns null if no such
            // node exists.
            TextArea text = (TextArea) flowPane.getChildren().get(0).lookup("#not-text-area");
            System.out.println("phone number: " + prefs.get("phoneNumber", ""));
            String newPhoneNumber = mobileNumberText.getText();
            String userId = userIdText.getText();
            String asanImzaPin = "asan_imza_pin_1";

            // normalise the entered number to the +994 form
            if (mobileNumberText.getText().startsWith("+994") && mobileNumberText.getText().length() == 13) {
                newPhoneNumber = mobileNumberText.getText();
            } else if (mobileNumberText.getText().startsWith("994") && mobileNumberText.getText().length() == 12) {
                newPhoneNumber = "+" + mobileNumberText.getText();
            } else if (mobileNumberText.getText().startsWith("0") && mobileNumberText.getText().length() == 10) {
                // Example: "0123456789" has ten characters and starts with 0, so substring(1, 10)
                // drops the 0 and yields "+994123456789", thirteen characters. Any other shape
                // leaves newPhoneNumber as typed.
                newPhoneNumber = "+994" + mobileNumberText.getText().substring(1, 10);
            } else if (mobileNumberText.getText().length() == 9) {
                // Nine characters are taken as the local part with no prefix check, so "123456789"
                // becomes "+994123456789".
                newPhoneNumber = "+994" + mobileNumberText.getText();
            }

            // This shortcut is taken only when a phone number is already stored and the entered one
            // normalised to the +994 form. Login then goes straight to signing, with no new access
            // token requested here.
            if (newPhoneNumber.startsWith("+994") && newPhoneNumber.length() == 13 && !userId.equals("") &&
                    !prefs.get("phoneNumber", "").equals("")) {
                // The stored number is only checked for presence. SigningMethods receives the
                // normalised entered number and the entered user ID.
                SigningMethods methods = new SigningMethods();
                methods.getSigning(newPhoneNumber, userId, anchorPane, flowPane,
                        path, currentPath, selectedFiles, forSignFileList, descriptionList, signatureValidBtn, vBox,
                        validPhoneNumber, isSign, changeFileCurrentPathMap, text);
            } else if (mobileNumberText.getText().equals("") && !userIdText.getText().equals("")) {
                // These empty-field checks run only after the shortcut fails. Each one binds a
                // different message key, so the user sees which field is missing.
                text.textProperty().bind(localizedBinding.createStringBinding("number_empty"));
            } else if (!mobileNumberText.getText().equals("") && userIdText.getText().equals("")) {
                text.textProperty().bind(localizedBinding.createStringBinding("userId_empty"));
            } else if (mobileNumberText.getText().equals("") && userIdText.getText().equals("")) {
                text.textProperty().bind(localizedBinding.createStringBinding("login_data_empty"));
            } else if (!(mobileNumberText.getText().length() == 9 || mobileNumberText.getText().length() == 10 || mobileNumberText.getText().length() == 12 ||
                    mobileNumberText.getText().length() == 13)) {
                // Lengths other than 9, 10, 12 or 13 are rejected before any network call. For
                // example, an 11-character entry gets "wrong_format".
                text.textProperty().bind(localizedBinding.createStringBinding("wrong_format"));
            } else {
                try {
                    // The normalisation is repeated here so that an entry of the right length but
                    // the wrong prefix is reported as unknown before any request is made. An
                    // example is 13 characters not starting with "+994".
                    String numberFromField = mobileNumberText.getText();

                    if (mobileNumberText.getText().startsWith("+994") && mobileNumberText.getText().length() == 13) {
                        numberFromField = mobileNumberText.getText();
                    } else if (mobileNumberText.getText().startsWith("994") && mobileNumberText.getText().length() == 12) {
                        numberFromField = "+" + mobileNumberText.getText();
                    } else if (mobileNumberText.getText().startsWith("0") && mobileNumberText.getText().length() == 10) {
                        numberFromField = "+994" + mobileNumberText.getText().substring(1, 10);
                    } else if (mobileNumberText.getText().length() == 9) {
                        numberFromField = "+994" + mobileNumberText.getText();
                    } else {
                        text.textProperty().bind(localizedBinding.createStringBinding("unknown"));
                        return;
                    }

                    VerificationService verificationService = new VerificationServiceImpl();
                    MisLiveAsanImzaService service = new MisLiveAsanImzaServiceImpl();

                    long requestId = 123467;
                    // The handler waits for this response on the JavaFX event thread before it
                    // updates the pane.
                    AccessTokenResponse response = service.getAsanImzaAccessTokenService(numberFromField, userIdText.getText(), requestId, anchorPane);

                    // A null error means success, and only then is getResult read for the
                    // verification code.
                    if (response.getError() == null) {

                        // data carries the login state and UI nodes for the verification step,
                        // keyed by name. newPhoneNumber here equals numberFromField, since both
                        // were normalised from the same text by the same rules.
                        HashMap<Object, Object> data = new HashMap<>();
                        data.put("mobilPhoneNumber", newPhoneNumber);
                        data.put("userId", userId);
                        data.put("loginFlowPane", flowPane);
                        data.put("path", path);
                        data.put("currentPath", currentPath);
                        data.put("selectedFiles", selectedFiles);
                        data.put("forSignFileList", forSignFileList);
                        data.put("descriptionList", descriptionList);
                        data.put("signatureValidBtn", signatureValidBtn);
                        data.put("vBox", vBox);
                        data.put("validPhoneNumber", validPhoneNumber);
                        data.put("isSign", isSign);
                        data.put("changeFileCurrentPathMap", changeFileCurrentPathMap);

                        FlowPane panel = verificationService.openVerification(anchorPane, flowPane,
                                response.getResult().getVerificationCode(), response, backButtons,
                                mobileNumberText, userIdText, numberFromField, type, selectedFiles,
                                descriptionList, saveWithoutSigningBtn, saveAsBtn, sendEmailBtn, signatureValidBtn,
                                validPhoneNumber, isSign, stackPane, vBox, hBoxFooter, checkBox, data, text, asanImzaPin);
                        // The pane is given the id verificationFlowPane. It then replaces the
                        // login pane in the anchor pane rather than being layered over it.
                        panel.setId("verificationFlowPane");
                        panel.toFront();
                        anchorPane.getChildren().remove(flowPane);
                        anchorPane.getChildren().add(panel);
                    } else if (response.getError().getMessage().startsWith("Unknown phone number")) {
                        text.textProperty().unbind();
                        text.textProperty().bind(localizedBinding.createStringBinding("unknown"));
                    } else {
                        // Unbinding first is required because JavaFX refuses setText on a bound
                        // text property. The fallback branch below uses setText to show the raw
                        // service message.
                        text.textProperty().unbind();
                        if (response.getError().getMessage().contains("Invalid parameters:")) {
                            text.textProperty().bind(localizedBinding.createStringBinding("unknown"));
                        } else if (response.getError().getMessage().contains("Service suspended for SIM")) {
                            text.textProperty().bind(localizedBinding.createStringBinding("suspend"));
                        } else {
                            text.setText(response.getError().getMessage());
                        }
                    }

                } catch (Exception ex) {
                    // Exceptions are logged and shown as an internal error.
                    ex.printStackTrace();
                    Logger.getLogger(LoginPageController.class.getName()).error(ex.getMessage());
                    text.textProperty().unbind();
                    text.textProperty().bind(localizedBinding.createStringBinding("INTERNAL_ERROR"));
                }
            }
        });

        // This line runs when openLogin is called, before any click. The map therefore already
        // holds the login pane when the handler passes it to openVerification.
        backButtons.put("loginBackPane", flowPane);
        // The settings stack, if present, is raised first and the login pane after it, which
        // leaves the login pane topmost.
        StackPane settingsStack = (StackPane) anchorPane.lookup("#settingsStack");
        if (settingsStack != null) {
            settingsStack.toFront();
        }
        flowPane.toFront();
        CloseApplication closeApplication = new CloseApplication();
        closeApplication.closeApplication(anchorPane, null, null,
                null, null);
        return backButtons;
    }

}
