/*
 * Runs certificate choice and the signing request for the current files. getSigning reads stored
 * credentials from user preferences and asks SigningView for the user's certificates. When the
 * first personal certificate label has text, it swaps the login pane for a certificate dialog.
 * Clicks on certificate labels record a certificate type and, for business or government ones, an
 * organization code. The dialog's OK button then reads the container at currentPath if present,
 * calls SignFiles.createOrAddSignature and replaces the dialog with the verification view it gets
 * back. Errors before the dialog opens go to the notification area; errors after OK are logged.
 */
package renbenix.view.method;

import renbenix.controller.SignFiles;
import renbenix.dto.CertType;
import renbenix.dto.OrganizationCode;
import renbenix.response.CreateOrAddSignatureResponse;
import renbenix.response.ShowCertificatesDialogResponse;
import renbenix.service.VerificationService;
import renbenix.service.impl.VerificationServiceImpl;
import renbenix.util.LocalizedBinding;
import renbenix.util.SingleObject;
import renbenix.view.createDesign.ChooseCertificateDialog;
import renbenix.view.createDesign.SigningView;

import ee.talrolor.asanimza.toolkit.DataFileDescription;
import ee.talrolor.asanimza.toolkit.SignedContainer;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.prefs.Preferences;

import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import org.apache.log4j.Logger;

public class SigningMethods {

    /**
     * Holds the current dialog's OK button. The click handlers below read this field when they
     * fire, not when they are registered.
     */
    private Button okBtn=new Button();

    public void getSigning(String mobilPhoneNumber, String userId, AnchorPane anchorPane,
                           FlowPane loginFlowPane, Label path, String currentPath, List<File> selectedFiles,
                           List<File> forSignFileList, List<DataFileDescription> descriptionList, Button signatureValidBtn,
                           VBox vBox, String validPhoneNumber, Label isSign, HashMap<String, String> changeFileCurrentPathMap,TextArea notificationTextArea) {
        // Credentials come from the user preferences node "."; the stored id is later parsed as a
        // long for each request.
        Preferences userPreferences = Preferences.userRoot().node(".");
        String accessToken = userPreferences.get("accessToken", "");
        String accessTokenPwd = userPreferences.get("password", "");
        String tokenId = userPreferences.get("id", "");
        String asanImzaPin = "asan_imza_pin_2";
        // The footer and its buttons are found by CSS id under anchorPane and are handed to the
        // verification view after signing.
        StackPane stackPane = (StackPane) anchorPane.lookup("#stackPane");
        HBox hBoxFooter = (HBox) stackPane.lookup("#footerHBox");
        Button signButton =(Button)hBoxFooter.lookup("#signBtn");
        Button saveWithoutSigningBtn =(Button)hBoxFooter.lookup("#save-without-sign");
        Button sendEmailBtn =(Button)hBoxFooter.lookup("#sendMailBtn");
        LocalizedBinding localizedBinding= SingleObject.getLocalizedBinding();


        try {
        // Everything up to handler registration runs inside this try. A failure here, such as an
        // empty personal certificate list making get(0) throw, ends up as text in
        // notificationTextArea.
        ShowCertificatesDialogResponse showCertificatesDialogResponse = SigningView.openSigningView(accessToken,
                accessTokenPwd, mobilPhoneNumber, userId, anchorPane);
            Label item = (Label) showCertificatesDialogResponse.getListViewPersonalCert().getItems().get(0);
            FlowPane flowPaneForAccordion = showCertificatesDialogResponse.getFlowPane();
            System.out.println("item.getText(): " + item.getText());
            // A first label with null text means no dialog opens and the login pane stays in
            // place.
            if(item.getText()!=null) {
                anchorPane.getChildren().remove(loginFlowPane);

                //certificates label
                Label certificatesLabel =new Label();
                certificatesLabel.textProperty().bind(localizedBinding.createStringBinding("user_certificates"));
                certificatesLabel.getStyleClass().add("dialog-certificate-label");
                //dialog
                FlowPane rootBackground = new FlowPane();
                // The dialog is drawn on a fresh rootBackground inside anchorPane. The same pair
                // is passed to closeDialog on both success and failure.
                ChooseCertificateDialog dialog = new ChooseCertificateDialog(anchorPane,rootBackground,certificatesLabel,flowPaneForAccordion);
                dialog.openDialog(anchorPane,rootBackground);
                //ok button of the dialog
                okBtn = dialog.getOkBtn();
                //selected certificate type and organization
                CertType certCode = new CertType();
                // certCode and organizationCode are mutable holders because the anonymous handlers
                // can capture only effectively final references. The click handlers write to them,
                // and the OK action reads them.
                OrganizationCode organizationCode = new OrganizationCode();
                // For a personal certificate, the type code comes from the response.
                showCertificatesDialogResponse.getListViewPersonalCert().setOnMouseClicked(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent mouseEvent) {
                        okBtn.setDisable(false);
                        certCode.setCertTypeCode(showCertificatesDialogResponse.getPersonalCertTypeCode());
                    }
                });
                // For business certificates, when the list exists, only labels with text get a
                // handler. A click sets type 2 and uses the label's first ten characters as the
                // organization code: "1234567890 X" yields "1234567890". A label shorter than ten
                // characters makes substring throw on click.
                if (showCertificatesDialogResponse.getListViewBusinessCerts() != null) {
                    showCertificatesDialogResponse.getListViewBusinessCerts().getItems().forEach(i -> {
                    Label businessCertLabel = (Label) i;
                    if (businessCertLabel.getText() != null) {
                        businessCertLabel.setOnMouseClicked(new EventHandler<MouseEvent>() {
                            @Override
                            public void handle(MouseEvent event) {
                                okBtn.setDisable(false);
                                certCode.setCertTypeCode(2);
                                organizationCode.setOrganizationCode(businessCertLabel.getText().substring(0, 10));
                            }
                        });
                    }
                });
                }
                // Government certificates follow the same rule with type 3.
                if (showCertificatesDialogResponse.getListViewGovernmentCerts() != null) {
                    showCertificatesDialogResponse.getListViewGovernmentCerts().getItems().forEach(i -> {
                    Label governmentCertLabel = (Label) i;
                    if (governmentCertLabel.getText() != null) {
                        governmentCertLabel.setOnMouseClicked(new EventHandler<MouseEvent>() {
                            @Override
                            public void handle(MouseEvent event) {
                                okBtn.setDisable(false);
                                certCode.setCertTypeCode(3);
                                organizationCode.setOrganizationCode(governmentCertLabel.getText().substring(0, 10));
                            }
                        });
                    }
                });
                }

                // OK is disabled first and is not re-enabled in either outcome; the dialog closes
                // in both.
                okBtn.setOnAction(event->{
                    okBtn.setDisable(true);
                    try {
                        System.out.println("currentPath: " + currentPath);
                        System.out.println("path.getText(): " + path.getText());
                            File currentFile = new File(currentPath);
                            String adoc;
                            // If the container at currentPath exists, it is sent base64-encoded so
                            // the signature is added to it; otherwise adoc stays null.
                            if (currentFile.exists()) {
                                byte[] fileByte = Files.readAllBytes(currentFile.toPath());
                                adoc = Base64.getEncoder().encodeToString(fileByte);
                                // When nothing is selected but forSignFileList holds files, those
                                // are signed instead: selected [] and forSign [a.pdf] give
                                // selected [a.pdf]. This happens only when the container exists.
                                if (forSignFileList != null && selectedFiles.size() == 0 && forSignFileList.size() != 0) {
                                    selectedFiles.addAll(forSignFileList);
                                }
                            } else {
                                adoc = null;
                            }
                            // Long.parseLong(tokenId) throws NumberFormatException when no numeric
                            // id is stored. That, and any failure of the request, is caught below,
                            // where the dialog is closed and the error logged.
                            CreateOrAddSignatureResponse createOrAddSignatureResponse = SignFiles.createOrAddSignature(selectedFiles, descriptionList, mobilPhoneNumber,
                                    userId, adoc, accessToken, accessTokenPwd, Long.parseLong(tokenId), certCode.getCertTypeCode(), anchorPane, organizationCode.getOrganizationCode());
                            // The verification code and transaction id from the signing result
                            // drive the verification view built next.
                            String verificationCode = createOrAddSignatureResponse.getSignFilesResponse().getResult().getVerificationCode();
                            String signFileTransactionId = createOrAddSignatureResponse.getSignFilesResponse().getResult().getTransactionId();
                            SignedContainer signedContainer = createOrAddSignatureResponse.getSignedContainer();
                            VerificationService verificationService = new VerificationServiceImpl();
                            // Receives the footer buttons, the credentials, the signed container
                            // and the path map; its FlowPane is added only after the dialog
                            // closes.
                            FlowPane flowPane = verificationService.openSignVerification(signButton,
                                    saveWithoutSigningBtn,sendEmailBtn,anchorPane,stackPane,vBox,
                                    hBoxFooter,verificationCode, signFileTransactionId,path.getText(),signatureValidBtn,
                                    userPreferences,accessToken,accessTokenPwd,Long.parseLong(tokenId),
                                    selectedFiles,signedContainer,true,validPhoneNumber,
                                    isSign,changeFileCurrentPathMap,asanImzaPin);
                            dialog.closeDialog(anchorPane,rootBackground);
                            anchorPane.getChildren().add(flowPane);
                            // The fallback list is emptied only after a successful request, so
                            // after a failure it still holds its files.
                            if (forSignFileList != null)
                                forSignFileList.clear();
                    } catch ( Exception e){
                        dialog.closeDialog(anchorPane,rootBackground);
                        e.printStackTrace();
                        Logger.getLogger(SigningMethods.class.getName()).error(e.getMessage());
                    }
                });
            }
        } catch (Exception e){
            // Only the exception message is shown. The handlers registered above run later, so
            // their exceptions never reach this catch.
            notificationTextArea.setText(e.getMessage());
        }
    }
}
