/*
 * Declares the JavaFX screens shown while a verification code is pending: one during file signing,
 * one during authentication, and one while the user id is being changed. Each method receives the
 * widgets and layout containers it works with plus the session values it needs, and returns a
 * FlowPane.
 */
package renbenix.service;

import renbenix.response.AccessTokenResponse;
import renbenix.response.StartChangingUserIdResponse;

import ee.talrolor.asanimza.toolkit.DataFileDescription;
import ee.talrolor.asanimza.toolkit.SignedContainer;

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

public interface VerificationService {

    /**
     * Takes the sign, save-without-signing, send-email and signature-valid buttons, the selected
     * files and SignedContainer, the verification code and transaction id of the pending signing,
     * and the access token with its password.
     */
    FlowPane openSignVerification(Button signButton, Button saveWithoutSigningBtn, Button sendEmailBtn,
                                  AnchorPane anchorPane, StackPane stackPane, VBox vBox, HBox hBoxFooter,
                                  String verificationCode, String transactionId,
                                  String path, Button signatureValidBtn, Preferences userPreferences,
                                  String accessTokenBase64, String password, long id,
                                  List<File> selectedFiles, SignedContainer signedContainer,
                                  boolean selected, String phoneNumber, Label isSign,
                                  HashMap<String, String> changeFileCurrentPathMap, String asanImzaPin);

    /**
     * Takes the AccessTokenResponse of a login in progress with its verification code, the phone
     * number and user id fields, and the file list, data file descriptions and file-related
     * buttons.
     */
    FlowPane openVerification(AnchorPane anchorPane, FlowPane layout, String verificationCode,
                              AccessTokenResponse accessTokenResponse, HashMap<String, Object> hashMap,
                              TextField phoneNumberText, TextField userIdText, String phoneNumber,
                              boolean type, List<File> selectedFiles,
                              List<DataFileDescription> descriptionList, Button saveWithoutSigningBtn,
                              Button saveAsBtn, Button sendEmailBtn,
                              Button signatureValidBtn, String validPhoneNumber,
                              Label isSign, StackPane stackPane, VBox vBox, HBox hBoxFooter,
                              CheckBox dataCheck,
                              HashMap<Object, Object> signingHashMap, TextArea textArea, String asanImzaPin);

    /**
     * Takes the StartChangingUserIdResponse of a started change plus the old, new and repeated new
     * user id fields; the access token and password are the same pair that changeUserId receives.
     */
    FlowPane openUserIdVerification(AnchorPane anchorPane, FlowPane flowPane,
                                    StartChangingUserIdResponse startChangingUserIdResponse, String accessToken,
                                    String password, TextField oldUserIdText, TextField newUserIdText,
                                    TextField newUserIdVerifyText, String asanImzaPin);

}
