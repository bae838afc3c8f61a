/*
 * Shows a modal confirmation dialog over the given AnchorPane and wires its two buttons according
 * to notificationType. Types 1 and 5 save or drop the current file selection, type 2 cancels or
 * deletes a container file, type 3 removes the stored access certificate and resets the header and
 * menus, and any other value clears preferences and reopens the welcome screen. A semi-transparent
 * backdrop pane and a transparent pane holding the white dialog body are both added last and
 * brought to the front. Most handlers close the dialog by removing those two panes, usually along
 * with commonFlowPane. The handlers also change the shared selectedFiles list, user preferences
 * and the caller's buttons and labels.
 */
package renbenix.view.createDesign;

import renbenix.controller.Controller;
import renbenix.util.AsanUtil;
import renbenix.util.CommonUtil;
import renbenix.util.LocalizedBinding;
import renbenix.util.SingleObject;

import ee.talrolor.asanimza.toolkit.DataFileDescription;
import ee.talrolor.asanimza.toolkit.MisServiceException;
import ee.talrolor.asanimza.toolkit.SignedContainer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javafx.application.Platform;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.TextArea;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.StageStyle;

import org.apache.commons.io.FileUtils;

public class RemoveVerificationPage {
    public void openRemoveVerification(List<File> selectedFiles, List<DataFileDescription> descriptionList, String path, AnchorPane anchorPane,
                                       Text verificationText, FlowPane commonFlowPane, FlowPane flowPane, Pane pane, int notificationType,
                                       Button install, Button showCertificate, Button remove, VBox servicesBodyVBox, boolean stage ){

        // remove verification page

        CommonUtil.pagePosition=1;
        // The localized bindings keep button labels in step with the current language instead of
        // fixing the text once.
        LocalizedBinding localizedBinding = SingleObject.getLocalizedBinding();

        //create background flow pane
        Preferences userPreferences = SingleObject.getUserPreferences();
        // The backdrop fills the whole AnchorPane because its size is bound to it, and its 0.8
        // opacity dims the content underneath.
        FlowPane verificationBackPane = new FlowPane();
        verificationBackPane.prefWidthProperty().bind(anchorPane.widthProperty());
        verificationBackPane.prefHeightProperty().bind(anchorPane.heightProperty());
        verificationBackPane.setAlignment(Pos.CENTER);
        verificationBackPane.setStyle("-fx-background-color: #025365; -fx-opacity: 0.8");

        // This second full-size pane is transparent and only centres the dialog body, so the body
        // keeps full opacity while the backdrop stays dimmed.
        FlowPane verificationPane = new FlowPane();
        verificationPane.prefWidthProperty().bind(anchorPane.widthProperty());
        verificationPane.prefHeightProperty().bind(anchorPane.heightProperty());
        verificationPane.setAlignment(Pos.CENTER);
        verificationPane.setStyle("-fx-background-color: transparent;");

        VBox verificationBody = new VBox();
        verificationBody.setSpacing(10);
        verificationBody.setAlignment(Pos.CENTER);
        verificationBody.setStyle("-fx-background-color: white");
        verificationBody.setPrefSize(600,150);

        TextArea bodyText=new TextArea();
        bodyText.setWrapText(true);
        bodyText.setPrefSize(350,50);
        bodyText.setMaxWidth(550);
        // The text is copied once, so a later change to verificationText does not update the open
        // dialog.
        bodyText.setText(verificationText.getText());
        bodyText.getStyleClass().add("remove-text-area");


        HBox verificationBtnBox=new HBox();
        verificationBtnBox.setAlignment(Pos.CENTER);
        verificationBtnBox.setSpacing(15);


        Button okBtn=new Button();
        okBtn.getStyleClass().add("remove-ok-btn");
        okBtn.setPrefSize(200,40);

        Button removeBtn = new Button();
        removeBtn.getStyleClass().add("remove-cancel-btn");
        removeBtn.setPrefSize(200,40);

        // Types 1 and 5 share both handlers and differ only in their labels, keep/remove for 1 and
        // save/don't-save for 5.
        if(notificationType==1 || notificationType==5) {
            if (notificationType ==1) {
                removeBtn.textProperty().bind(localizedBinding.createStringBinding("remove_btn"));
                okBtn.textProperty().bind(localizedBinding.createStringBinding("keep_btn"));
            }else {
                removeBtn.textProperty().bind(localizedBinding.createStringBinding("dont_save_btn"));
                okBtn.textProperty().bind(localizedBinding.createStringBinding("save_btn"));
            }
            // The dialog is removed before the save runs, so on failure the error dialog opens
            // over the bare page.
            okBtn.setOnAction(event -> {
                anchorPane.getChildren().removeAll(verificationPane,verificationBackPane,commonFlowPane);

                if (selectedFiles != null){
                    List<DataFileDescription> allDataFileDescriptions  = new ArrayList<>();
                try {
                    List<File> sFile = new ArrayList<>();
                    for(File file : selectedFiles){
                        // Only files on disk (absolute paths) are written to the container, and
                        // any other selected file is silently left out.
                        if(file.isAbsolute()){
                            sFile.add(file);
                        }
                    }
                    // Descriptions from descriptionList come first and the newly selected files
                    // follow, so the container keeps earlier entries ahead of new ones.
                    List<DataFileDescription> dataFileDescriptions = AsanUtil.dataFileDescription(sFile);
                    if (descriptionList!=null){
                        allDataFileDescriptions.addAll(descriptionList);
                    }
                    allDataFileDescriptions.addAll(dataFileDescriptions);

                    SignedContainer container = new SignedContainer(allDataFileDescriptions);
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    container.writeToStream(os);
                    // The target path is the passed label with its "Container: " prefix removed,
                    // so "Container: /tmp/a" is written to "/tmp/a", replacing any existing file.
                    FileUtils.writeByteArrayToFile(new File(path.replace("Container: ", "")), os.toByteArray());


                    // The selection is cleared only after a successful write. On
                    // MisServiceException or IOException it is kept, the error is shown and the
                    // app stays open.
                    selectedFiles.clear();
                } catch (MisServiceException | IOException e) {
                    e.printStackTrace();
                    Text errorText = new Text();
                    errorText.textProperty().bind(localizedBinding.createStringBinding("INTERNAL_ERROR"));
                    new CloseVerification().openCloseVerification(anchorPane, errorText);
                    return;
                }
                }

                // When stage is true the app exits after either choice, once a save above has
                // succeeded.
                if(stage){
                    Platform.exit();
                }

            });
            removeBtn.setOnAction(event -> {
                anchorPane.getChildren().removeAll(verificationPane,verificationBackPane,commonFlowPane);
                // Discarding clears the selection straight away, with no write and no error path.
                selectedFiles.clear();
                if(stage){
                    Platform.exit();
                }

            });
            CommonUtil.footerPosition =0;
        }else if(notificationType==2) {
            removeBtn.textProperty().bind(localizedBinding.createStringBinding("remove_btn"));
            okBtn.textProperty().bind(localizedBinding.createStringBinding("cancel_btn"));
            // Cancel keeps a selection of exactly one file and clears any other size, so one file
            // stays selected while three files or none leave it empty.
            okBtn.setOnAction((event )-> {
                anchorPane.getChildren().removeAll(verificationPane,verificationBackPane, commonFlowPane);
                if(selectedFiles.size()!=1) {
                    selectedFiles.clear();
                }
            });

            removeBtn.setOnAction(event -> {
                // The common pane is found again by its id at click time rather than taken from
                // the parameter, so whatever pane carries that id then is removed.
                FlowPane currentCommonFlowPane = (FlowPane) anchorPane.lookup("#commonFlowPane");
                anchorPane.getChildren().removeAll(verificationPane,verificationBackPane, currentCommonFlowPane);
                // The first child of flowPane is swapped for the supplied pane, which is then
                // centred.
                flowPane.getChildren().remove(0);
                flowPane.getChildren().add(pane);
                flowPane.setAlignment(Pos.CENTER);
                selectedFiles.clear();
                System.out.println("path in remove container: " + path);
                // The same "Container: " prefix is stripped to get the file that is deleted from
                // disk.
                File file = new File(path.replace("Container: ", ""));

                if (file.exists()) {
                    file.delete();
                }
            });
            CommonUtil.footerPosition =0;
        }else if(notificationType==3) {  // remove access certificate

            removeBtn.textProperty().bind(localizedBinding.createStringBinding("remove_btn"));
            okBtn.textProperty().bind(localizedBinding.createStringBinding("close_btn"));
            okBtn.setOnAction(event -> {
                anchorPane.getChildren().removeAll(verificationPane,verificationBackPane,commonFlowPane);

            });

            // A missing accessToken reads as the empty default, so Remove stays disabled until a
            // token has been stored.
            if(userPreferences.get("accessToken", "").equals("")) {
                removeBtn.setDisable(true);
            } else {

                removeBtn.setDisable(false);
                removeBtn.setOnAction(event -> {
                    File tempDirectory = null;
                    try {
                        File fileWithAbsolutePath = null;
                        try {
                            tempDirectory = new File(System.getProperty("java.io.tmpdir"));
                            // The certificate file is looked up in the JVM temp directory under
                            // the userFin preference plus ".cer", for example <tmpdir>/123.cer
                            // when userFin is 123.
                            fileWithAbsolutePath = new File(tempDirectory.getAbsolutePath() + "/" + userPreferences.get("userFin", "") + ".cer");

                            if (fileWithAbsolutePath.exists()) {
                                fileWithAbsolutePath.delete();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        MyAsanImza myAsanImza = new MyAsanImza();
                        // Clearing wipes every stored preference, and only startFxml is written
                        // back.
                        userPreferences.clear();
                        userPreferences.put("startFxml", "signature_drag_file");
                        FlowPane asanImzaBodyFlowPane = (FlowPane) anchorPane.lookup("#asanImzaBodyFlowPane");
                        if(asanImzaBodyFlowPane!=null){
                            if(asanImzaBodyFlowPane.getChildren()!=null){
                                asanImzaBodyFlowPane.getChildren().remove(0);
                            }
                        }
                        anchorPane.getChildren().remove(asanImzaBodyFlowPane);
                        FlowPane asanImzaBody = null;
                        try {
                            // The preferences were just cleared, so these reads return the empty
                            // defaults passed as the second argument.
                            asanImzaBody = myAsanImza.createAsanImzaBody(anchorPane, asanImzaBodyFlowPane,
                                    new Button(), userPreferences.get("phoneNumber", ""), userPreferences.get("userId", ""),
                                    userPreferences.get("accessToken", ""), userPreferences.get("password", ""));


                            // Each header and menu node is looked up by its id. Any missing node
                            // or failed cast throws, and the catch below then skips the rest of
                            // the reset.
                            HBox headerHBox = (HBox) anchorPane.lookup("#headerBox");
                            VBox mainMenuVBox = (VBox) anchorPane.lookup("#mainMenuVBox");
                            headerHBox.toFront();
                            mainMenuVBox.toFront();

                            VBox headerVBox = (VBox) anchorPane.lookup("#headerBox").lookup("#userDataVBox");

                            Label fullNameLabel = (Label) headerVBox.lookup("#fullNameAndFinHBox").lookup("#fullNameAndFin");
                            Label finLabel = (Label) headerVBox.lookup("#fullNameAndFinHBox").lookup("#finLabel");
                            ImageView asanImzaLogo = (ImageView) headerVBox.lookup("#asanLogoAndPhoneNumberHBox").lookup("#asanImzaLogo");
                            Label   phoneNumberLabel = (Label) headerVBox.lookup("#asanLogoAndPhoneNumberHBox").lookup("#headerPhoneNumber");

                            Separator headerSeparator = (Separator) anchorPane.lookup("#headerBox").lookup("#headerSeparator");
                            headerSeparator.getStyleClass().add("header-separator-before");
                            Node line = headerSeparator.lookup(".line");
                            line.setStyle("-fx-border-style: solid;  -fx-border-width: 1 0 1 1; -fx-border-color: white;");

                            // The user's name, FIN, phone number and logo in the header are
                            // blanked to match the removed certificate.
                            fullNameLabel.setText("");
                            phoneNumberLabel.setText("");
                            finLabel.setText("");
                            asanImzaLogo.setImage(null);


                            Button signBtn = (Button) anchorPane.lookup("#mainMenuVBox").lookup("#signatureBtn");
                            StackPane stackPane = (StackPane) anchorPane.lookup("#mainMenuVBox").lookup("#myAsanImzaStack");
                            if(stackPane!=null) {
                                ImageView warningImg = (ImageView) stackPane.lookup("#warningImg");
                                warningImg.setImage(null);
                            }

                            StackPane settingsStack = (StackPane) anchorPane.lookup("#settingsStack");
                            // The new body is removed again when the sign button's first
                            // background fill prints as 0xffffffff, so in that case it is not left
                            // on screen.
                            if (signBtn.getBackground().getFills().get(0).getFill().toString().equals("0xffffffff")) {
                                anchorPane.getChildren().remove(asanImzaBody);
                            }
                            settingsStack.toFront();
                            VBox settingsMenuVBox = (VBox) settingsStack.lookup("#settingsMainVBoxId").lookup("#settingsSplitPaneId").lookup("#settingsMenuVBoxId");
                            // This removes the settings menu entry at index 6, so it depends on
                            // the menu's child order.
                            settingsMenuVBox.getChildren().remove(6);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The backdrop is raised above the newly added body so that it and the
                        // dialog still cover the page until they are removed just below.
                        verificationBackPane.toFront();


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // This cleanup runs even when a step above failed, so the dialog always closes
                    // and the buttons always switch to the no-certificate state.
                    anchorPane.getChildren().removeAll(verificationPane,verificationBackPane);
                    install.setDisable(false);
                    showCertificate.setDisable(true);
                    remove.setDisable(true);
                    Label serverAccessCertificate = (Label) servicesBodyVBox.lookup("#serverAccessCertificate");
                    Label settingsAccessToken = (Label) servicesBodyVBox.lookup("#settingsAccessToken");
                    Label validTo = (Label) servicesBodyVBox.lookup("#validTo");
                    // These ids are the ones ServicesBody gives to its certificate labels, so the
                    // certificate details disappear from the services panel.
                    servicesBodyVBox.getChildren().removeAll(serverAccessCertificate, settingsAccessToken, validTo);
                });
            }
            CommonUtil.footerPosition =0;
        } else {  // if remove settings file

            removeBtn.textProperty().bind(localizedBinding.createStringBinding("first_run"));
            okBtn.textProperty().bind(localizedBinding.createStringBinding("cancel_btn"));
            okBtn.setOnAction(event -> {
                anchorPane.getChildren().removeAll(verificationPane,verificationBackPane,commonFlowPane);
            });
            removeBtn.setOnAction(event -> {
                try {
                    // All preferences are cleared before the welcome screen opens. If the backing
                    // store fails, the error is printed and the welcome screen is not opened.
                    userPreferences.clear();
                    Controller controller =  new Controller();
                    controller.openStage("/fxml/welcome.fxml", StageStyle.DECORATED, "RenbeNix Client", false, event);
                } catch (BackingStoreException e) {
                    e.printStackTrace();
                }
            });
            CommonUtil.footerPosition =0;
        }

        // Remove goes on the left and the confirm or cancel button on the right in every mode.
        verificationBtnBox.getChildren().addAll(removeBtn,okBtn);
        verificationBody.getChildren().addAll(bodyText,verificationBtnBox);
        verificationPane.getChildren().add(verificationBody);
        // The backdrop is added before the dialog pane and both are raised, so the dialog ends up
        // above the backdrop and both above all other children.
        anchorPane.getChildren().addAll(verificationBackPane,verificationPane);
        verificationBackPane.toFront();
        verificationPane.toFront();
    }
}
