/*
 * Builds the footer below a document's body and wires its buttons to cancel, save, email and sign.
 * openSignatureFooter takes the body's panes out of dynamicBodyCreatMap, gets the footer HBox from
 * SignatureFooter, and sets the buttons by footerType: 1 gives "add signature", 3 gives signing
 * with a cancel that may ask for confirmation, and any other value also offers
 * save-without-signing. That save rebuilds the body, calls openSignatureFooter again with type 3
 * and writes a container to the path shown in the label. Signing opens the login page in login or
 * sign mode, depending on whether an access token is stored. The handlers share static state in
 * CommonUtil (closeAppType, footerPosition).
 */
package renbenix.controller;

import renbenix.util.AsanUtil;
import renbenix.util.CommonUtil;
import renbenix.util.HandleException;
import renbenix.util.LocalizedBinding;
import renbenix.util.SingleObject;
import renbenix.view.createDesign.ChooseOrDragFile;
import renbenix.view.createDesign.CloseVerification;
import renbenix.view.createDesign.RemoveVerificationPage;
import renbenix.view.createDesign.ScreenLoader;
import renbenix.view.createDesign.SignatureFooter;
import renbenix.view.method.CloseApplication;
import renbenix.view.style.ChooseOrDragFileStyle;

import ee.talrolor.asanimza.toolkit.DataFileDescription;
import ee.talrolor.asanimza.toolkit.MisServiceException;
import ee.talrolor.asanimza.toolkit.SignedContainer;

import java.awt.Desktop;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.prefs.Preferences;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class SignatureFooterController {

    /**
     * These controls are fields, so the nested call made by save-without-signing rebinds and
     * rewires these same buttons on this instance.
     */
    private final Button signButton = new Button();
    private final Button cancelBtn = new Button();
    /**
     * The number typed here is read when signing starts and passed to the login page together with
     * userIdText.
     */
    private final TextField mobileNumberText = new TextField();
    private final TextField userIdText = new TextField();
    private final Button saveWithoutSigningBtn = new Button();

    public HBox openSignatureFooter(HashMap<String, Object> dynamicBodyCreatMap,
                                    List<File> selectedFiles,
                                    List<DataFileDescription> descriptionList,
                                    Button signatureValidBtn,
                                    Label path,
                                    Button changeFile,
                                    int footerType) {

        Preferences userPreferences = SingleObject.getUserPreferences();
        // Captured once, when the footer is built, with the prefix stripped; for example
        // "Container: C:\docs\a.asice" gives "C:\docs\a.asice".
        String currentPath = path.getText().replace("Container: ", "");
        // Handed to the login page only in sign mode, when an access token exists.
        HashMap<String, String> changeFileCurrentPathMap = new HashMap<>();
        changeFileCurrentPathMap.put("changeFileCurrentPath", currentPath);
        // The map must hold these keys with these types: a wrong type throws ClassCastException,
        // and a missing key gives null.
        StackPane stackPane = (StackPane) dynamicBodyCreatMap.get("stackPane");
        AnchorPane anchorPane = (AnchorPane) dynamicBodyCreatMap.get("anchorPane");
        FlowPane commonFlowPane = (FlowPane) dynamicBodyCreatMap.get("commonFlowPane");
        VBox vBoxForBodyFlowPane = (VBox) dynamicBodyCreatMap.get("vBoxForBodyFlowPane");
        ListView listView = (ListView) dynamicBodyCreatMap.get("listView");
        VBox vBox = (VBox) dynamicBodyCreatMap.get("vBox");
        SplitPane splitPane = (SplitPane) dynamicBodyCreatMap.get("splitPane");
        Button addMoreFiles = (Button) dynamicBodyCreatMap.get("addMoreFiles");

        // Gains every selected file on each save-without-signing and is stored in the map under
        // "unSignedFileList".
        List<File> unSignedFileList = new ArrayList<>();
        // A copy, so later clear() calls on selectedFiles leave the set of files to sign intact
        // for the login page.
        List<File> forSignFileList = new ArrayList<>(selectedFiles);

        ChooseOrDragFile chooseOrDragFile = new ChooseOrDragFile();

        ChooseOrDragFileStyle chooseOrDragFileStyle = new ChooseOrDragFileStyle();

        HashMap<String, String> paths = new HashMap<>();

        // Clicking the path label opens the folder that holds the shown file.
        path.setOnMouseClicked(event -> {

            String pathText = path.getText();
            // Off the JavaFX thread: on Linux a Desktop call made there never returns.
            new Thread(() -> {
                try {

                    String fileFullPath = null;
                    if (pathText != null) {
                        fileFullPath = pathText.contains("Container") ? pathText.replace("Container: ", "") : pathText;
                    }
                    File file = new File(fileFullPath);
                    // The folder is the file's parent. For example, "C:\docs\a.asice" gives
                    // "C:\docs".
                    String folderPath = file.getAbsoluteFile().getParent();
                    Desktop.getDesktop().open(new File(folderPath));

                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.getLogger(SignatureFooterController.class.getName()).error(e.getMessage());
                }
            }).start();
        });

        // The cancel handlers treat the body as signed only when this label's text equals the
        // current localized "signed" string; it starts empty and goes to the login page.
        final Label isSign = new Label();
        LocalizedBinding localizedBinding = SingleObject.getLocalizedBinding();

        cancelBtn.textProperty().bind(localizedBinding.createStringBinding("cancel_btn"));

        LoginPageController loginPageController = new LoginPageController();

        Button sendEmailBtn = new Button();
        sendEmailBtn.textProperty().bind(localizedBinding.createStringBinding("send_with_email_btn"));
        sendEmailBtn.getStyleClass().add("save-without-signing");
        sendEmailBtn.setId("sendMailBtn");
        final Button saveAsBtn = new Button();
        saveAsBtn.textProperty().bind(localizedBinding.createStringBinding("save_as_btn"));
        saveAsBtn.getStyleClass().add("save-without-signing");

        SignatureFooter footer = new SignatureFooter();
        // The footer is built with all its buttons; footerElementHBox is found by id, and the
        // remove calls below need it to exist.
        HBox hBoxFooter = footer.signatureFooter(stackPane, signButton, cancelBtn, saveWithoutSigningBtn, saveAsBtn, sendEmailBtn);
        hBoxFooter.toFront();
        HBox footerElementHBox = (HBox) hBoxFooter.lookup("#footerElementHBox");

        if (footerType == 1) {

            signButton.textProperty().bind(localizedBinding.createStringBinding("add_signature"));

            cancelBtn.setOnAction(event -> {

                FlowPane gifFLowPane = (FlowPane) anchorPane.lookup("#gifFLowPane");
                anchorPane.getChildren().removeAll(commonFlowPane, gifFLowPane);
                selectedFiles.clear();
                // Each cancel handler ends by setting closeAppType to 3, while a successful save
                // or sign sets it to 2.
                CommonUtil.closeAppType = 3;
            });
            // Types 1 and 3 have no save-without-signing button.
            footerElementHBox.getChildren().remove(saveWithoutSigningBtn);

        } else if (footerType == 3) {


            signButton.textProperty().bind(localizedBinding.createStringBinding("sign_with_asan_imza"));
            cancelBtn.setOnAction(cancelEvent -> {

                if (isSign.getText().equals(localizedBinding.createStringBinding("signed").get())) {

                    anchorPane.getChildren().remove(commonFlowPane);
                    selectedFiles.clear();
                } else {

                    // With footerPosition 1, the user must confirm in a dialog (mode 5,
                    // "change_container"); otherwise the body and the node with id gifFLowPane are
                    // removed directly. Save-without-signing sets footerPosition to 0 before it
                    // builds a type-3 footer, so that footer takes the direct path.
                    if (CommonUtil.footerPosition == 1) {


                        RemoveVerificationPage removeVerificationPage = new RemoveVerificationPage();

                        Text text = new Text();
                        text.textProperty().bind(localizedBinding.createStringBinding("change_container"));

                        removeVerificationPage.openRemoveVerification(selectedFiles, descriptionList, currentPath,
                                anchorPane, text, commonFlowPane, null, null,
                                5, null, null, null, null, false);

                    } else {
                        FlowPane gifFLowPane = (FlowPane) anchorPane.lookup("#gifFLowPane");
                        anchorPane.getChildren().removeAll(commonFlowPane, gifFLowPane);
                        selectedFiles.clear();
                    }

                }

                CommonUtil.closeAppType = 3;
            });
            footerElementHBox.getChildren().remove(saveWithoutSigningBtn);

        } else {

            signButton.textProperty().bind(localizedBinding.createStringBinding("sign_with_asan_imza"));
            // In the default type, "save as" and email stay hidden until a save without signing
            // succeeds.
            saveAsBtn.setVisible(false);
            sendEmailBtn.setVisible(false);

            cancelBtn.setOnAction(cancelEvent -> {

                if (isSign.getText().equals(localizedBinding.createStringBinding("signed").get())) {

                    anchorPane.getChildren().remove(commonFlowPane);
                    selectedFiles.clear();
                } else {


                    RemoveVerificationPage removeVerificationPage = new RemoveVerificationPage();

                    Text text = new Text();
                    text.textProperty().bind(localizedBinding.createStringBinding("files_add_container_but_not_signed"));

                    // An unsigned body always goes through the confirmation dialog, in mode 1,
                    // before it is dropped.
                    removeVerificationPage.openRemoveVerification(selectedFiles, descriptionList, currentPath,
                            anchorPane, text, commonFlowPane, null, null,
                            1, null, null, null, null, false);
                }

                CommonUtil.closeAppType = 3;
            });

            saveWithoutSigningBtn.setOnAction(event -> {

                // unSignedFileList is never cleared here, so repeated saves append the same files
                // again.
                unSignedFileList.addAll(selectedFiles);
                CommonUtil.footerPosition = 0;
                ScreenLoader screenLoader = new ScreenLoader();
                // The loading screen goes up first; the deferred task below ends by removing the
                // node with id gifFLowPane.
                screenLoader.getScreenLoader(anchorPane, 1);

                saveAsBtn.setVisible(false);
                sendEmailBtn.setVisible(false);

                // Takes the old body apart from inner node to outer one before it is recreated
                // below.
                vBoxForBodyFlowPane.getChildren().remove(stackPane);
                commonFlowPane.getChildren().remove(vBoxForBodyFlowPane);
                anchorPane.getChildren().remove(commonFlowPane);
                listView.getItems().clear();
                vBox.getChildren().remove(listView);

                VBox fileListVBox = (VBox) stackPane.lookup("#fileListVBox");
                HBox footerHBox = (HBox) stackPane.lookup("#footerHBox");
                stackPane.getChildren().removeAll(fileListVBox, footerHBox);
                // Drops the first split item; vBox and a new right pane are added back later, so
                // the split ends with two items.
                splitPane.getItems().remove(0);

                // Deferred so the loading screen can draw before the body is rebuilt and the
                // container is written.
                Platform.runLater(() -> {

                    if (selectedFiles != null) {

                        dynamicBodyCreatMap.replace("descriptionList", null);
                        dynamicBodyCreatMap.replace("unSignedFileList", unSignedFileList);
                        dynamicBodyCreatMap.replace("type", false);
                        dynamicBodyCreatMap.replace("absolutePath", path.getText().replace("Container: ", ""));

                        chooseOrDragFile.createDynamicBody(dynamicBodyCreatMap, selectedFiles, null,
                                selectedFiles, unSignedFileList);

                        VBox rightVBox = new VBox();
                        rightVBox.setStyle("-fx-background-color: white");

                        Label containerSignature = new Label();
                        containerSignature.textProperty().bind(localizedBinding.createStringBinding("container_signature_missing"));
                        containerSignature.setStyle("-fx-text-fill: #025365; -fx-font-family: 'Segoe UI'; -fx-font-size: 20px; -fx-text-alignment: center ");
                        containerSignature.setPadding(new Insets(25, 0, 0, 0));
                        FlowPane contSignFlowPane = new FlowPane();
                        chooseOrDragFileStyle.styleFlowPaneForVBoxSecondLineWithoutHeight(contSignFlowPane, containerSignature);

                        rightVBox.getChildren().add(contSignFlowPane);

                        splitPane.getItems().addAll(vBox, rightVBox);
                        stackPane.getChildren().add(splitPane);

                        // The map's "allFileList" becomes the same list instance as selectedFiles,
                        // so the clear() after writing empties it as well.
                        dynamicBodyCreatMap.replace("allFileList", selectedFiles);

                        // Recursion with type 3 gives the new body a sign-and-cancel footer
                        // instead of this one.
                        HBox hBox = openSignatureFooter(dynamicBodyCreatMap, selectedFiles, descriptionList, signatureValidBtn,
                                path, changeFile, 3);
                        hBox.setId("footerHBox");
                        stackPane.getChildren().add(hBox);

                        List<DataFileDescription> allDataFileDescriptions = new ArrayList<>();

                        try {

                            List<File> sFile = new ArrayList<>();

                            for (File file : selectedFiles) {

                                // Only files on disk (absolute paths, such as "C:\a.pdf" or
                                // "/home/a.pdf") go into the container, not entry names.
                                if (file.isAbsolute()) {

                                    sFile.add(file);
                                }
                            }

                            // Descriptions are made only for the disk files; earlier descriptions
                            // (descriptionList) come first in the container, followed by the new
                            // ones.
                            List<DataFileDescription> dataFileDescriptions = AsanUtil.dataFileDescription(sFile);

                            if (descriptionList != null) {

                                allDataFileDescriptions.addAll(descriptionList);
                            }
                            allDataFileDescriptions.addAll(dataFileDescriptions);

                            // The new container holds all the descriptions and is written out as
                            // bytes in memory.
                            final SignedContainer container = new SignedContainer(allDataFileDescriptions);

                            final ByteArrayOutputStream os = new ByteArrayOutputStream();
                            container.writeToStream(os);
                            // The container's bytes overwrite the file named in the label.
                            FileUtils.writeByteArrayToFile(new File(path.getText().replace("Container: ", "")), os.toByteArray());
                            // Cleared only after a successful write, and that success is what
                            // shows "save as" and email.
                            selectedFiles.clear();

                            saveAsBtn.setVisible(true);
                            sendEmailBtn.setVisible(true);
                            CommonUtil.closeAppType = 2;

                        } catch (MisServiceException | IOException e) {
                            Logger.getLogger(SignatureFooterController.class.getName()).error(e.getMessage());
                            e.printStackTrace();
                            Text errorText = new Text();
                            errorText.textProperty().bind(localizedBinding.createStringBinding("INTERNAL_ERROR"));
                            new CloseVerification().openCloseVerification(anchorPane, errorText);

                        } catch (OutOfMemoryError error) {

                            Logger.getLogger(SignatureFooterController.class.getName()).error(error.getMessage());

                            HandleException handleException = SingleObject.handleException();
                            handleException.getException(anchorPane,localizedBinding,error);
                        }

                        // Reached after either caught failure too, so the loading overlay goes
                        // away in those cases as well.
                        FlowPane gifFLowPane = (FlowPane) anchorPane.lookup("#gifFLowPane");
                        anchorPane.getChildren().remove(gifFLowPane);
                    }

                });


            });
        }

        // Starts an email with empty recipient, subject and body, attaching the container path
        // shown in the label.
        sendEmailBtn.setOnAction(event -> {

            String pathText = path.getText();
            // Off the JavaFX thread: on Linux a Desktop call made there never returns.
            new Thread(() -> {
                try {
                    UtilController.composeEmail("", "", "",
                            pathText.replace("Container: ", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
        });

        // Records the label text under "oldPath", shows the loading screen, then opens the login
        // page in a later pulse.
        signButton.setOnAction(event -> {

            paths.put("oldPath", path.getText());
            ScreenLoader screenLoader = new ScreenLoader();
            screenLoader.getScreenLoader(anchorPane, 1);

            Platform.runLater(() -> {

                String validPhoneNumber = mobileNumberText.getText();
                // The token comes from user Preferences, with "" when absent; empty means the user
                // must log in first ("login_btn", no path map), otherwise the page opens in sign
                // mode and closeAppType becomes 2.
                String accessToken = userPreferences.get("accessToken", "");

                if (accessToken.equals("")) {

                    HashMap<String, Object> loginMap = loginPageController.openLogin(anchorPane, mobileNumberText, userIdText,
                            false, "login_btn", stackPane, vBox,
                            hBoxFooter, selectedFiles, descriptionList, saveWithoutSigningBtn, saveAsBtn, sendEmailBtn, signatureValidBtn,
                            validPhoneNumber, isSign,
                            path, currentPath, forSignFileList, null);

                    // The returned map must hold "loginBackPane"; it is bound to anchorPane's size
                    // so it covers the whole screen.
                    FlowPane loginFlow = (FlowPane) loginMap.get("loginBackPane");
                    loginFlow.prefWidthProperty().bind(anchorPane.widthProperty());
                    loginFlow.prefHeightProperty().bind(anchorPane.heightProperty());
                    anchorPane.getChildren().add(loginFlow);
                } else {

                    HashMap<String, Object> loginMap = loginPageController.openLogin(anchorPane, mobileNumberText, userIdText,
                            false, "sign_btn",
                            stackPane, vBox,
                            hBoxFooter, selectedFiles, descriptionList, saveWithoutSigningBtn, saveAsBtn, sendEmailBtn, signatureValidBtn,
                            validPhoneNumber, isSign,
                            path, currentPath, forSignFileList, changeFileCurrentPathMap);

                    FlowPane loginFlow = (FlowPane) loginMap.get("loginBackPane");
                    loginFlow.prefWidthProperty().bind(anchorPane.widthProperty());
                    loginFlow.prefHeightProperty().bind(anchorPane.heightProperty());
                    anchorPane.getChildren().add(loginFlow);
                    CommonUtil.closeAppType = 2;
                }

                FlowPane gifFLowPane = (FlowPane) anchorPane.lookup("#gifFLowPane");
                anchorPane.getChildren().remove(gifFLowPane);
            });

        });

        CloseApplication closeApplication = new CloseApplication();
        // The close-application handling is registered again each time a footer is built, with
        // this footer's files, descriptions and path.
        closeApplication.closeApplication(anchorPane, selectedFiles, descriptionList, currentPath, commonFlowPane);

        // The caller places the footer; the nested call above adds it to stackPane with id
        // "footerHBox", the id that save-without-signing looks up to remove it.
        return hBoxFooter;

    }
}
