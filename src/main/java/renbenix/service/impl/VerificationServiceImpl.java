/*
 * Runs the three verification flows behind the signing, login and user-id-change screens: signing
 * a container, completing a login, and changing the user id. Each method builds a verification
 * pane that shows the code and PIN, and gives that pane a cancel button. The button removes the
 * pane and sets the static Config.cancelTransaction flag. Each method then starts a worker thread
 * that makes a blocking status call and posts every scene change back through Platform.runLater.
 * The pane is returned at once, before the outcome is known. The flows share state only through
 * the anchor pane's children, the user Preferences and that static flag.
 */
package renbenix.service.impl;

import renbenix.controller.SignFiles;
import renbenix.dto.AuthResult;
import renbenix.response.AccessTokenResponse;
import renbenix.response.ChangeUserIdResult;
import renbenix.response.CheckSignStatusResponse;
import renbenix.response.GetSigningCertificatesResponse;
import renbenix.response.PersonalCertificateData;
import renbenix.response.SignedContainerDataResponse;
import renbenix.response.StartChangingUserIdResponse;
import renbenix.service.CertificateDataService;
import renbenix.service.CertificateService;
import renbenix.service.CheckStatusService;
import renbenix.service.MisLiveAsanImzaService;
import renbenix.service.SignedContainerDataService;
import renbenix.service.VerificationService;
import renbenix.util.ChangeUserIdVerification;
import renbenix.util.Config;
import renbenix.util.ExpireDate;
import renbenix.util.LocalizedBinding;
import renbenix.util.SingleObject;
import renbenix.view.createDesign.MyAsanImza;
import renbenix.view.createDesign.SignatureFilesView;
import renbenix.view.createDesign.VerificationModal;
import renbenix.view.createDesign.VerificationPage;
import renbenix.view.method.SigningMethods;

import ee.talrolor.asanimza.toolkit.DataFileDescription;
import ee.talrolor.asanimza.toolkit.SignedContainer;

import java.io.File;
import java.io.FileOutputStream;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.prefs.Preferences;

import javafx.animation.PauseTransition;
import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

import org.apache.log4j.Logger;

/**
 * Holds no fields. Every call creates its own services, buttons and thread, so separate calls
 * share nothing through the instance itself.
 */
public class VerificationServiceImpl implements VerificationService {

    /**
     * Gets the signing status through SignFiles.checkSignStatus. When the status is
     * SIGNATURE_CREATED, it writes the container to disk, parses the signed bytes and replaces the
     * file view with a signed-files split pane. A non-null status of any other value is shown as a
     * modal. A null status, or any exception, ends in an internal-error modal instead.
     */
    @Override
    public FlowPane openSignVerification(Button signButton, Button saveWithoutSigningBtn, Button sendEmailBtn,
                                         AnchorPane anchorPane, StackPane stackPane, VBox vBox, HBox hBoxFooter,
                                         String verificationCode, String transactionId,
                                         String path, Button signatureValidBtn, Preferences userPreferences,
                                         String accessTokenBase64, String password, long id,
                                         List<File> selectedFiles, SignedContainer signedContainer,
                                         boolean selected, String phoneNumber, Label isSign,
                                         HashMap<String, String> changeFileCurrentPathMap, String asanImzaPin) {

        // The localized binding supplies the cancel text and the INTERNAL_ERROR message used
        // later, so both follow the same language source.
        LocalizedBinding localizedBinding = SingleObject.getLocalizedBinding();
        Button cancelBtn = new Button();
        cancelBtn.textProperty().bind(localizedBinding.createStringBinding("cancel_btn"));
        // The cancel button is placed inside the pane here and reused by every modal shown later,
        // so its handler stays the same throughout the flow.
        FlowPane verificationPane = VerificationPage.createVerificationPane(anchorPane, verificationCode, cancelBtn, asanImzaPin);

        // Cancel does not stop the worker thread. It only detaches the pane and raises the shared
        // flag, and the thread keeps running until its status call returns.
        cancelBtn.setOnAction(event -> {
            anchorPane.getChildren().remove(verificationPane);
            Config.cancelTransaction = true;
        });

        // The blocking status check runs off the JavaFX application thread. Every node change
        // below is posted with Platform.runLater, because scene-graph nodes may only be changed on
        // the FX thread.
        Thread thread = new Thread(() -> {

            CheckSignStatusResponse checkSignStatusResponse = null;
            SignedContainerDataService signedContainerDataService = new SignedContainerDataServiceImpl();

            try {
                // The controls are passed along with the credentials. If this returns null, the
                // getStatus call below throws, and the outer catch shows the internal-error modal.
                checkSignStatusResponse = SignFiles.checkSignStatus(stackPane, signButton, saveWithoutSigningBtn, sendEmailBtn, accessTokenBase64, password, id, transactionId, selectedFiles, signedContainer, isSign, anchorPane);

                if (checkSignStatusResponse.getStatus() != null) {
                    if (checkSignStatusResponse.getStatus().equals("SIGNATURE_CREATED")) {

                        try {
                            // Malformed Base64 throws IllegalArgumentException. The inner catch
                            // handles it before any file is written.
                            byte[] decodedBytes = Base64.getDecoder().decode(checkSignStatusResponse.getSignedFile());
                            // Strips the label prefix to get a file path, so "Container:
                            // out.asice" becomes "out.asice". String.replace removes every
                            // occurrence of the prefix, not only a leading one.
                            File file = new File(path.replace("Container: ", ""));
                            // Try-with-resources closes the stream even when writeToStream throws,
                            // and that exception reaches the inner catch. An existing file at the
                            // path is overwritten.
                            try (FileOutputStream stream = new FileOutputStream(file)) {
                                signedContainer.writeToStream(stream);
                            }

                            // Parsing happens on the worker thread, before runLater, so the FX
                            // thread only builds nodes from data that is already prepared.
                            SignedContainerDataResponse signedContainerData = signedContainerDataService.getSignedContainerData(decodedBytes, phoneNumber);

                            // Everything inside touches live nodes, so it is queued to the FX
                            // thread.
                            Platform.runLater(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        VBox signedNotificationBox = new VBox();
                                        // With left anchor 120 and right anchor 0, the banner
                                        // spans the anchor pane's width minus 120 px on the left,
                                        // pinned to the top.
                                        AnchorPane.setLeftAnchor(signedNotificationBox, 120.0);
                                        AnchorPane.setRightAnchor(signedNotificationBox, 0.0);
                                        AnchorPane.setTopAnchor(signedNotificationBox, 0.0);
                                        signedNotificationBox.setPrefHeight(68);
                                        signedNotificationBox.setAlignment(Pos.TOP_RIGHT);
                                        signedNotificationBox.setStyle("-fx-background-color: #ABD17A; -fx-opacity: 0.9");

                                        Button closeSignNotification = new Button("x");
                                        closeSignNotification.setPadding(new Insets(10,10,0,0));
                                        closeSignNotification.setStyle("-fx-background-color: transparent; -fx-cursor: hand; -fx-text-fill: white; -fx-font-weight: bold; -fx-font-size: 16px");

                                        FlowPane signNotTextPane = new FlowPane();
                                        // Binding the text pane to the banner's size keeps the
                                        // centred label centred when the window is resized.
                                        signNotTextPane.prefHeightProperty().bind(signedNotificationBox.heightProperty());
                                        signNotTextPane.prefWidthProperty().bind(signedNotificationBox.widthProperty());
                                        signNotTextPane.setAlignment(Pos.TOP_CENTER);
                                        Label signNotText = new Label();

                                        signNotText.setStyle("-fx-font-family: 'Segoe UI Semibold'; -fx-font-size: 20; -fx-text-fill: white");
                                        signNotText.textProperty().bind(localizedBinding.createStringBinding("successfully_signed"));
                                        signNotTextPane.getChildren().add(signNotText);
                                        signedNotificationBox.getChildren().addAll(closeSignNotification, signNotTextPane);

                                        anchorPane.getChildren().add(signedNotificationBox);
                                        // Closing early is harmless: the timer's later remove
                                        // finds nothing and List.remove just returns false.
                                        closeSignNotification.setOnAction(event -> anchorPane.getChildren().remove(signedNotificationBox));

                                        SignatureFilesView splitPaneFileView = new SignatureFilesView();
                                        // Passes the range 0 to the number of signed file names,
                                        // so the pane covers every file in the container data.
                                        SplitPane splitPane = splitPaneFileView.createSignPane(stackPane, anchorPane, signedContainerData, signatureValidBtn, 0, signedContainerData.getSignedFilesData().getFileNameList().size());

                                        // The verification pane is removed only after the split
                                        // pane has been built. If building throws, the pane stays
                                        // visible.
                                        anchorPane.getChildren().remove(verificationPane);

                                        // The footer is removed and then added again after the
                                        // split pane. In a StackPane later children are drawn on
                                        // top, so this keeps the footer above the new view.
                                        stackPane.getChildren().removeAll(vBox, hBoxFooter);
                                        stackPane.getChildren().addAll(splitPane, hBoxFooter);

                                        // The preference is written only when the caller passed
                                        // selected as true. Otherwise the stored startFxml value
                                        // is left unchanged.
                                        if (selected) {
                                            userPreferences.put("startFxml", "signature_drag_file");
                                        }

                                        System.out.println("Path after sign: " + path);
                                        // Hide the success notification after a few seconds
                                        PauseTransition wait = new PauseTransition(Duration.seconds(5));
                                        wait.setOnFinished((e) -> {
                                            anchorPane.getChildren().remove(signedNotificationBox);
                                        });
                                        wait.play();
                                    }
                                    catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            // If decoding or writing fails, the pane shows the internal error.
                            e.printStackTrace();
                            // Only the exception message is logged. The stack trace is printed
                            // just above.
                            Logger.getLogger(VerificationServiceImpl.class.getName()).error(e.getMessage());
                            Platform.runLater(() -> {
                                // Replaces the pane's first child with the error modal. This
                                // relies on the pane holding at least one child, the content built
                                // by createVerificationPane.
                                verificationPane.getChildren().remove(0);
                                verificationPane.getChildren().add(VerificationModal.openVirtualModal(cancelBtn, localizedBinding.createStringBinding("INTERNAL_ERROR").get()));
                            });
                        }
                    } else {
                        // checkSignStatusResponse is assigned twice, first to null and then from
                        // the call, so it is not effectively final. An anonymous class can only
                        // capture an effectively final copy.
                        CheckSignStatusResponse finalCheckSignStatusResponse = checkSignStatusResponse;
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                verificationPane.getChildren().remove(0);

                                // The raw status string itself becomes the modal text. It is not
                                // looked up as a localization key.
                                VBox modalVBox = VerificationModal.openVirtualModal(cancelBtn, finalCheckSignStatusResponse.getStatus());

                                verificationPane.getChildren().add(modalVBox);
                            }
                        });
                    }
                } else {
                    CheckSignStatusResponse finalCheckSignStatusResponse = checkSignStatusResponse;
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            verificationPane.getChildren().remove(0);

                            // A null status shows this fixed literal, not the localized
                            // INTERNAL_ERROR text used by the catch blocks.
                            VBox modalVBox = VerificationModal.openVirtualModal(cancelBtn, "Daxili xəta!");

                            verificationPane.getChildren().add(modalVBox);
                        }
                    });
                }
            }

            catch (Exception e) {
                // This catches failures from checkSignStatus, including a null response, and
                // anything thrown outside the inner try.
                Logger.getLogger(VerificationServiceImpl.class.getName()).error(e.getMessage());
                Platform.runLater(() -> {
                    verificationPane.getChildren().remove(0);
                    verificationPane.getChildren().add(VerificationModal.openVirtualModal(cancelBtn, localizedBinding.createStringBinding("INTERNAL_ERROR").get()));
                });
            }

        });

        // When called from the FX thread, runLater work cannot run until the caller's handler
        // finishes. The caller can therefore place the returned pane before any result replaces
        // its content.
        thread.start();

        return verificationPane;
    }

    /**
     * Login flow. completeAuth runs on a worker thread. A non-zero code shows the result message
     * in a modal. Code 0 loads the personal certificate data, fills the header and saves the user
     * to preferences. It then either rebuilds the account body (type true) or continues into
     * signing with the values stored in signingHashMap (type false).
     */
    @Override
    public FlowPane openVerification(AnchorPane anchorPane, FlowPane layout, String verificationCode,
                                     AccessTokenResponse accessTokenResponse, HashMap<String, Object> hashMap,
                                     TextField phoneNumberText, TextField userIdText, String phoneNumber,
                                     boolean type, List<File> selectedFiles,
                                     List<DataFileDescription> descriptionList, Button saveWithoutSigningBtn,
                                     Button saveAsBtn, Button sendEmailBtn,
                                     Button signatureValidBtn, String validPhoneNumber,
                                     Label isSign, StackPane stackPane, VBox vBox, HBox hBoxFooter,
                                     CheckBox dataCheck,
                                     HashMap<Object, Object> signingHashMap, TextArea textArea, String asanImzaPin) {
        SigningMethods signingMethods = new SigningMethods();
        MisLiveAsanImzaService misLiveAsanImzaService = new MisLiveAsanImzaServiceImpl();
        CertificateService certificateService = new CertificateServiceImpl();
        CertificateDataService certificateDataService = new CertificateDataServiceServiceImpl();

        // A null-safe copy: a null selection gives an empty list rather than a
        // NullPointerException.
        List<File> forSignFileList = new ArrayList<>();

        if (selectedFiles != null) {
            forSignFileList.addAll(selectedFiles);
        }

        LocalizedBinding localizedBinding = SingleObject.getLocalizedBinding();
        Preferences userPreferences = SingleObject.getUserPreferences();
        CheckStatusService checkStatusService = new CheckStatusServiceImpl();

        Button cancelBtn = new Button();
        cancelBtn.textProperty().bind(localizedBinding.createStringBinding("cancel_btn"));
        FlowPane verificationPane = VerificationPage.createVerificationPane(anchorPane, verificationCode, cancelBtn, asanImzaPin);

        // Besides detaching the pane and raising the cancel flag, cancel clears both input fields.
        // This handler keeps running when the button is later relabelled "ok".
        cancelBtn.setOnAction(event -> {
            anchorPane.getChildren().remove(verificationPane);
            phoneNumberText.clear();
            userIdText.clear();

            Config.cancelTransaction = true;

            // The layout changes are deferred to a later FX pulse. All nodes are found by CSS id
            // through lookup, which returns null when no node has that id.
            Platform.runLater(() -> {
                FlowPane loginBackPane = (FlowPane) anchorPane.lookup("#loginBackPane");

                anchorPane.getChildren().remove(loginBackPane);

                FlowPane asanImzaBodyFlowPane = (FlowPane) anchorPane.lookup("#asanImzaBodyFlowPane");
                StackPane settingsStack = (StackPane) anchorPane.lookup("#settingsStack");

                // The body, header and menu are brought forward only when the body exists and no
                // settings stack is present. The header and menu lookups are assumed to succeed.
                if (asanImzaBodyFlowPane != null && settingsStack == null) {
                    asanImzaBodyFlowPane.toFront();

                    HBox headerHBox = (HBox) anchorPane.lookup("#headerBox");
                    VBox mainMenuVBox = (VBox) anchorPane.lookup("#mainMenuVBox");

                    headerHBox.toFront();
                    mainMenuVBox.toFront();
                }
            });
        });

        Thread thread = new Thread(() -> {
            // Blocks until authentication finishes. If it returns null, neither branch below runs
            // and the pane keeps showing the code until cancel is pressed.
            AuthResult result = checkStatusService.completeAuth(accessTokenResponse, userPreferences, anchorPane);

            if (result != null && result.getCode() != 0) {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        // The content is swapped and the pane is re-added as the last child. A
                        // later child is drawn above earlier siblings, so the message ends up on
                        // top.
                        verificationPane.getChildren().remove(0);

                        anchorPane.getChildren().remove(verificationPane);

                        // bind replaces the earlier cancel_btn binding. Only the label changes;
                        // the handler stays the same.
                        cancelBtn.textProperty().bind(localizedBinding.createStringBinding("ok_btn"));
                        VBox modalVBox = VerificationModal.openVirtualModal(cancelBtn, result.getMessage());
                        verificationPane.getChildren().add(modalVBox);

                        anchorPane.getChildren().add(verificationPane);

                        System.err.print("message: " + result.getMessage());
                    }
                });


            } else {
                if (result != null && result.getCode() == 0) {

                    // The certificate calls below run inside runLater, so they execute on the FX
                    // thread.
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            X509Certificate personalSigningCert = null;
                            PersonalCertificateData personalCertificateData = null;

                            // Both values default to an empty string when the preference key is
                            // absent.
                            String accessToken = userPreferences.get("accessToken", "");
                            String password = userPreferences.get("password", "");

                            String userId = userIdText.getText();

                            // Each call feeds the next: the certificate list response, then the
                            // personal signing certificate, then the personal data. Any exception
                            // leaves personalCertificateData null.
                            try {
                                GetSigningCertificatesResponse response = misLiveAsanImzaService.getSigningCertificates(accessToken, password, phoneNumber, userId, anchorPane);
                                personalSigningCert = certificateService.getPersonalSigningCert(accessToken, password, phoneNumber, userId, response);
                                personalCertificateData = certificateDataService.getPersonalCertificateData(accessToken, password, phoneNumber, userId, personalSigningCert);
                            }
                            catch (Exception e) {
                                Logger.getLogger(VerificationServiceImpl.class.getName()).error(e.getMessage());
                                e.printStackTrace();
                            }

                            // These chained lookups expect the header's nested ids to exist. A
                            // missing node makes the next lookup or cast throw.
                            VBox headerVBox = (VBox) anchorPane.lookup("#headerBox").lookup("#userDataVBox");

                            Label fullNameLabel = (Label) headerVBox.lookup("#fullNameAndFinHBox").lookup("#fullNameAndFin");
                            Label finLabel = (Label) headerVBox.lookup("#fullNameAndFinHBox").lookup("#finLabel");
                            ImageView asanImzaLogo = (ImageView) headerVBox.lookup("#asanLogoAndPhoneNumberHBox").lookup("#asanImzaLogo");
                            Label phoneNumberLabel = (Label) headerVBox.lookup("#asanLogoAndPhoneNumberHBox").lookup("#headerPhoneNumber");
                            Separator headerSeparator = (Separator) anchorPane.lookup("#headerBox").lookup("#headerSeparator");

                            // With no certificate data, nothing below runs. The header is not
                            // filled and the verification pane stays in place.
                            if (personalCertificateData != null){
                                // Shows the surname first. For example, surname "S" and name "N"
                                // produce "S N". The same order is saved as userFullName below.
                                fullNameLabel.setText(personalCertificateData.getSurname() + " " + personalCertificateData.getName());
                                phoneNumberLabel.setText(phoneNumber);
                                // The person code is wrapped in spaced brackets, so "X1" is shown
                                // as "( X1 )".
                                finLabel.setText("( " + personalCertificateData.getPersonCode() + " )");

                                asanImzaLogo.setImage(new Image("/images/renbenix-color.png"));
                                asanImzaLogo.setFitHeight(15);
                                asanImzaLogo.setPreserveRatio(true);

                                // ".line" selects the Separator's inner line node, which exists
                                // only once its skin has been created.
                                Node line = headerSeparator.lookup(".line");
                                line.setStyle("-fx-border-style: solid;  -fx-border-width: 1 0 1 1; -fx-border-color: #025365;");

                                anchorPane.getChildren().remove(verificationPane);
                                layout.toBack();

                                // The transaction id is stored twice: as a string in preferences,
                                // and as an autoboxed Long in the caller's map, so the caller can
                                // read it after this runs.
                                long transactionId = accessTokenResponse.getResult().getTransactionId();
                                userPreferences.put("transactionId", String.valueOf(transactionId));

                                userPreferences.put("phoneNumber", phoneNumber);
                                userPreferences.put("userId", userIdText.getText());
                                userPreferences.put("id", accessTokenResponse.getId());
                                userPreferences.put("userFullName", personalCertificateData.getSurname() + " " + personalCertificateData.getName());
                                userPreferences.put("userFin", personalCertificateData.getPersonCode());
                                userPreferences.put("name", personalCertificateData.getName());
                                userPreferences.put("surname", personalCertificateData.getSurname());

                                hashMap.put("transactionId", transactionId);

                                // type chooses between refreshing the logged-in body and resuming
                                // the sign request captured in signingHashMap.
                                if (type) {
                                    StackPane settingsStack = (StackPane) anchorPane.lookup("#settingsStack");

                                    FlowPane asanImzaBodyFlowPane = (FlowPane) anchorPane.lookup("#asanImzaBodyFlowPane");

                                    // Clears the first child of the old body before the body
                                    // itself is detached and rebuilt.
                                    if (asanImzaBodyFlowPane != null && asanImzaBodyFlowPane.getChildren() != null)
                                        asanImzaBodyFlowPane.getChildren().remove(0);

                                    anchorPane.getChildren().remove(asanImzaBodyFlowPane);

                                    MyAsanImza myAsanImza = new MyAsanImza();
                                    try {
                                        // The new body is built from the preference values saved
                                        // just above, so it shows this login's phone number and
                                        // user id.
                                        FlowPane flowPane = myAsanImza.createAsanImzaBody(anchorPane, asanImzaBodyFlowPane, new Button(), userPreferences.get("phoneNumber", ""), userPreferences.get("userId", ""), userPreferences.get("accessToken", ""), userPreferences.get("password", ""));

                                        Button signBtn = (Button) anchorPane.lookup("#mainMenuVBox").lookup("#signatureBtn");

                                        // Compares the first background fill of the signature
                                        // button with the opaque-white string that Color.toString
                                        // produces. On a match, both the new body and the settings
                                        // stack are removed; otherwise only the settings stack is
                                        // removed.
                                        if (signBtn.getBackground().getFills().get(0).getFill().toString().equals("0xffffffff")) {
                                            anchorPane.getChildren().remove(flowPane);
                                            anchorPane.getChildren().remove(settingsStack);
                                        } else {
                                            anchorPane.getChildren().remove(settingsStack);
                                        }

                                        // The warning icon is set only when an endDate is stored
                                        // and ExpireDate.checkExpiryDate returns true for the
                                        // preferences.
                                        if (!userPreferences.get("endDate", "").equals("")) {
                                            if (ExpireDate.checkExpiryDate(userPreferences)) {
                                                ImageView warningImg = (ImageView) anchorPane.lookup("#mainMenuVBox").lookup("#myAsanImzaStack").lookup("#warningImg");
                                                warningImg.setImage(new Image("images/exclamation_mark@2x.jpg"));
                                            }
                                        }
                                    } catch (Exception ioException) {
                                        // An exception here is logged after the header and
                                        // preferences have already been updated, so those changes
                                        // remain.
                                        Logger.getLogger(VerificationServiceImpl.class.getName()).error(ioException.getMessage());
                                        ioException.printStackTrace();
                                    }
                                } else {
                                    // Values are pulled from the map by key and cast without
                                    // checks. A missing key passes null, and a value of the wrong
                                    // type throws ClassCastException on the FX thread.
                                    signingMethods.getSigning((String) signingHashMap.get("mobilPhoneNumber"),
                                            (String) signingHashMap.get("userId"), anchorPane,
                                            (FlowPane) signingHashMap.get("loginFlowPane"),
                                            (Label) signingHashMap.get("path"), (String) signingHashMap.get("currentPath"),
                                            (List<File>) signingHashMap.get("selectedFiles"),
                                            (List<File>) signingHashMap.get("forSignFileList"),
                                            (List<DataFileDescription>) signingHashMap.get("descriptionList"),
                                            (Button) signingHashMap.get("signatureValidBtn"),
                                            (VBox) signingHashMap.get("vBox"),
                                            (String) signingHashMap.get("validPhoneNumber"),
                                            (Label) signingHashMap.get("isSign"),
                                            (HashMap<String, String>) signingHashMap.get("changeFileCurrentPathMap"),
                                            textArea);
                                }
                            }
                        }
                    });
                }
            }
        });

        thread.start();

        return verificationPane;
    }

    /**
     * User-id change flow. The code comes from the start response. ChangeUserIdVerification runs
     * on a worker thread and reports a code and a message, and the modal shows that message for
     * both success and failure.
     */
    @Override
    public FlowPane openUserIdVerification(AnchorPane anchorPane, FlowPane flowPane,
                                           StartChangingUserIdResponse startChangingUserIdResponse, String accessToken,
                                           String password, TextField oldUserIdText, TextField newUserIdText,
                                           TextField newUserIdVerifyText, String asanImzaPin) {

        LocalizedBinding localizedBinding = SingleObject.getLocalizedBinding();
        Preferences userPreferences = SingleObject.getUserPreferences();

        Button cancelBtn = new Button();
        cancelBtn.textProperty().bind(localizedBinding.createStringBinding("cancel_btn"));
        FlowPane verificationPane = VerificationPage.createVerificationPane(anchorPane, startChangingUserIdResponse.getResult().getVerificationCode(), cancelBtn, asanImzaPin);

        cancelBtn.setOnAction(event -> {
            anchorPane.getChildren().remove(verificationPane);
            Config.cancelTransaction = true;
        });

        Thread thread = new Thread(() -> {
            ChangeUserIdResult result = null;

            try {
                // The three text fields are read once, when the thread calls this, so the values
                // sent are those present at that moment.
                result = ChangeUserIdVerification.changeUserIdVerification(startChangingUserIdResponse, accessToken, password, oldUserIdText.getText(), newUserIdText.getText(), newUserIdVerifyText.getText(), anchorPane);
            }
            catch (Exception e) {
                Logger.getLogger(VerificationServiceImpl.class.getName()).error(e.getMessage());
                e.printStackTrace();
            }

            if (result != null && result.getCode() != 0) {
                ChangeUserIdResult finalResult = result;
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        // A failure swaps in the message modal and re-adds the pane as the last
                        // child, so it appears on top.
                        verificationPane.getChildren().remove(0);

                        anchorPane.getChildren().remove(verificationPane);
                        VBox modalVBox = VerificationModal.openVirtualModal(cancelBtn, finalResult.getMessage());
                        verificationPane.getChildren().add(modalVBox);

                        anchorPane.getChildren().add(verificationPane);

                        System.err.print("message: " + finalResult.getMessage());
                    }
                });


            } else {
                if (result != null && result.getCode() == 0) {
                    ChangeUserIdResult finalResult1 = result;
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            // The new id stored is the field's text at success time, which may
                            // differ from the value sent if the field was edited meanwhile.
                            userPreferences.remove("userId");
                            userPreferences.put("userId", newUserIdText.getText());
                            anchorPane.getChildren().remove(verificationPane);
                            // The form is sent behind its siblings, then the pane is re-added with
                            // the success message. The cancel button dismisses it and also sets
                            // the cancel flag.
                            flowPane.toBack();
                            verificationPane.getChildren().remove(0);

                            anchorPane.getChildren().remove(verificationPane);
                            VBox modalVBox = VerificationModal.openVirtualModal(cancelBtn, finalResult1.getMessage());
                            verificationPane.getChildren().add(modalVBox);

                            anchorPane.getChildren().add(verificationPane);
                        }
                    });
                }
            }
        });

        // As in the other flows, the pane is returned while the thread may still be waiting for
        // the verification result.
        thread.start();

        return verificationPane;
    }
}
