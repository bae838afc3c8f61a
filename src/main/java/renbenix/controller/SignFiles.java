/*
 * Two static steps of a remote signing round. createOrAddSignature finds the certificate id for
 * the wanted type, builds or loads a signed container, and hex-encodes its digest for the chosen
 * certificate. It sends that digest to the signing service and returns the container and the
 * service reply together. checkSignStatus polls the transaction until its status changes, a
 * 120-second limit passes, or Config.cancelTransaction is set. On SIGNATURE_CREATED it finalizes
 * the given container and returns it as Base64, so that container must be the one whose digest was
 * sent. The only shared state is Config.cancelTransaction.
 */
package renbenix.controller;

import renbenix.response.CheckSignStatusResponse;
import renbenix.response.CreateOrAddSignatureResponse;
import renbenix.response.GetSignStatusResponse;
import renbenix.response.GetSigningCert;
import renbenix.response.GetSigningCertificatesResponse;
import renbenix.response.SignFilesResponse;
import renbenix.service.CertificateService;
import renbenix.service.MisLiveAsanImzaService;
import renbenix.service.impl.CertificateServiceImpl;
import renbenix.service.impl.MisLiveAsanImzaServiceImpl;
import renbenix.util.AsanUtil;
import renbenix.util.Config;
import renbenix.util.HandleException;
import renbenix.util.LocalizedBinding;
import renbenix.util.SingleObject;

import ee.talrolor.asanimza.toolkit.DataFileDescription;
import ee.talrolor.asanimza.toolkit.MisServices;
import ee.talrolor.asanimza.toolkit.SignedContainer;
import ee.talrolor.azca.common.util.CryptoUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;

import org.apache.log4j.Logger;

public class SignFiles {

    /**
     * Any exception inside the try is logged and handed to handleException and is not rethrown.
     * The returned response then carries only the parts that were set before the failure, possibly
     * none.
     */
    public static CreateOrAddSignatureResponse createOrAddSignature(List<File> selectedFiles,
                                                                    List<DataFileDescription> descriptionList,
                                                                    String phoneNumber, String userId, String adoc, String accessTokenBase64,
                                                                    String password, long id, int certTypeCode, AnchorPane anchorPane, String organizationCode) throws Exception {

        HandleException handleException = SingleObject.handleException();
        LocalizedBinding binding = SingleObject.getLocalizedBinding();

        CreateOrAddSignatureResponse createOrAddSignatureResponse = new CreateOrAddSignatureResponse();

        MisLiveAsanImzaService misLiveAsanImzaService = new MisLiveAsanImzaServiceImpl();
        CertificateService certificateService = new CertificateServiceImpl();

        // Stays null when no signing certificate has the wanted type code, and null is then passed
        // to signFiles.
        String cerId = null;

        try {

            AsanUtil.SingleCertWrapper personalCertWrapper = certificateService.getPersonalSignCert(accessTokenBase64, password,
                    phoneNumber, userId, anchorPane);

            List<GetSigningCert> certWrapperList = certificateService.getSigningCerts(accessTokenBase64, password,
                    phoneNumber, userId, anchorPane);

            // Every match overwrites the previous one, so the last certificate of the wanted type
            // wins. For two certificates of code 2, the later one's key is used.
            for (GetSigningCert certWrapper : certWrapperList) {
                if (MisServices.getCertType(certWrapper.getValue()).getCode() == certTypeCode) {
                    cerId = certWrapper.getKey();
                }
            }

            List<DataFileDescription> dataFileDescriptions;
            // With no list given, descriptions are built from all selected files. Otherwise the
            // caller's list object itself is extended with the descriptions of the selected files
            // that exist on disk.
            if (descriptionList == null) {
                dataFileDescriptions = AsanUtil.dataFileDescription(selectedFiles);
            } else {

                dataFileDescriptions = descriptionList;

                List<File> collectList = selectedFiles.stream().filter(File::exists).collect(Collectors.toList());

                // Skipped when no selected file exists, which leaves the given list unchanged.
                if (collectList.size() != 0) {
                    List<DataFileDescription> selectedDataFileList = AsanUtil.dataFileDescription(collectList);
                    dataFileDescriptions.addAll(selectedDataFileList);
                }

            }

            // Set only for codes 2 and 3. Code 1 signs with the personal certificate instead.
            X509Certificate x509Certificate = null;

            // Codes 2 and 3 differ only in the flag given to getBusinessSigningCert, true for 2
            // and false for 3. The last certificate whose organization code equals
            // organizationCode is kept, and it stays null if none matches.
            if (certTypeCode == 2) {
                GetSigningCertificatesResponse certificatesResponse = misLiveAsanImzaService.getSigningCertificates
                        (accessTokenBase64, password, phoneNumber, userId, anchorPane);

                List<X509Certificate> businessCertList = certificateService.getBusinessSigningCert(
                        accessTokenBase64, password, phoneNumber, userId, certificatesResponse, true);

                for (X509Certificate certificate : businessCertList) {
                    if (MisServices.getOrganizationCode(certificate).equals(organizationCode)) {
                        x509Certificate = certificate;
                    }
                }
            } else if (certTypeCode == 3) {

                GetSigningCertificatesResponse certificatesResponse = misLiveAsanImzaService.getSigningCertificates
                        (accessTokenBase64, password, phoneNumber, userId, anchorPane);

                List<X509Certificate> governmentCertList = certificateService.getBusinessSigningCert(
                        accessTokenBase64, password, phoneNumber, userId, certificatesResponse, false);

                for (X509Certificate certificate : governmentCertList) {
                    if (MisServices.getOrganizationCode(certificate).equals(organizationCode)) {
                        x509Certificate = certificate;
                    }
                }
            }

            String hash;
            // There are three cases. With no adoc, a new container is built from the descriptions.
            // With an adoc that has zero signatures, the decoded container is set aside and a new
            // one is built from the descriptions. With an adoc that already has signatures, the
            // digest is taken from the loaded container, so the new signature is added to it.
            if (adoc == null) {

                SignedContainer signedContainer = new SignedContainer(dataFileDescriptions);

                byte[] rawDigestToSign;

                if (certTypeCode == 1) {
                    rawDigestToSign = signedContainer.getRawDigestToSign(personalCertWrapper.getCert());
                } else {
                    rawDigestToSign = signedContainer.getRawDigestToSign(x509Certificate);
                }
                // The hex form of the raw digest is what the service is asked to sign.
                hash = CryptoUtils.encodeHex(rawDigestToSign);
                // The unsigned container is stored so that checkSignStatus can later attach the
                // returned signature to it.
                createOrAddSignatureResponse.setSignedContainer(signedContainer);
            } else {

                SignedContainer signedContainerAdoc = SignedContainer.loadFromBytesArray
                        (Base64.getDecoder().decode(adoc));

                if (signedContainerAdoc.getSignatures().size() == 0) {

                    SignedContainer signedContainer = new SignedContainer(dataFileDescriptions);
                    byte[] rawDigestToSign;
                    if (certTypeCode == 1) {
                        rawDigestToSign = signedContainer.getRawDigestToSign(personalCertWrapper.getCert());
                    } else {
                        rawDigestToSign = signedContainer.getRawDigestToSign(x509Certificate);
                    }
                    hash = CryptoUtils.encodeHex(rawDigestToSign);
                    createOrAddSignatureResponse.setSignedContainer(signedContainer);

                } else {

                    byte[] rawDigestToSign;
                    if (certTypeCode == 1) {
                        rawDigestToSign = signedContainerAdoc.getRawDigestToSign(personalCertWrapper.getCert());
                    } else {
                        rawDigestToSign = signedContainerAdoc.getRawDigestToSign(x509Certificate);
                    }
                    hash = CryptoUtils.encodeHex(rawDigestToSign);
                    createOrAddSignatureResponse.setSignedContainer(signedContainerAdoc);
                }

            }

            // Fixed language, display name and message strings go with the digest, the certificate
            // id and id.
            SignFilesResponse signFilesResponse = misLiveAsanImzaService.signFiles(
                    accessTokenBase64, password, phoneNumber, userId,
                    "eng", "RenbeNix",
                    "Sign Request", hash, cerId, id, anchorPane);

            createOrAddSignatureResponse.setSignFilesResponse(signFilesResponse);

        } catch (Exception e) {
            Logger.getLogger(SignFiles.class.getName()).error(e.getMessage());
            handleException.getException(anchorPane, binding, e);
        }

        return createOrAddSignatureResponse;

    }

    /**
     * Blocks the calling thread with sleeps between polls. It returns null only when cancelled;
     * otherwise it returns a response whose status is SIGNATURE_CREATED or a message. Exceptions
     * from the status call itself propagate.
     */
    public static CheckSignStatusResponse checkSignStatus(StackPane stackPane, Button signButton, Button saveWithoutSigningBtn, Button sendEmailBtn,
                                                          String accessTokenBase64, String password, long id, String transactionId,
                                                          List<File> selectedFiles, SignedContainer container, Label isSign, AnchorPane anchorPane) throws Exception {

        CheckSignStatusResponse signedResponse = new CheckSignStatusResponse();
        MisLiveAsanImzaService misLiveAsanImzaService = new MisLiveAsanImzaServiceImpl();
        LocalizedBinding binding = SingleObject.getLocalizedBinding();

        GetSignStatusResponse response = null;
        // Seeding the loop with this status forces at least one status request, unless a
        // cancellation arrives first.
        String status = "OUTSTANDING_TRANSACTION";
        final long start = System.currentTimeMillis();
        // 120000 ms is two minutes, checked before each request. With 2 s sleeps and requests of
        // about 1 s, that is roughly 40 polls.
        final long timeout = 120000;
        // Reset at the start so that an earlier cancellation does not stop this poll. If another
        // thread sets it during polling, the next loop pass returns null.
        Config.cancelTransaction = false;

        while ("OUTSTANDING_TRANSACTION".equals(status)) {
            if (Config.cancelTransaction) return null;

            // On timeout the status is still OUTSTANDING_TRANSACTION, which the checks below map
            // to the EXPIRED_TRANSACTION message.
            if (System.currentTimeMillis() - start > timeout) {
                break;
            }

            response = misLiveAsanImzaService.getSignFileStatus(accessTokenBase64, password, id, transactionId, anchorPane);
            status = response.getResult().getStatus();

            if ("OUTSTANDING_TRANSACTION".equals(status)) {
                try {
                    // An interrupt is swallowed and polling continues without the 2 s pause for
                    // that round.
                    Thread.sleep(2000);
                } catch (InterruptedException ignored) {
                }
            }
        }

        if ("SIGNATURE_CREATED".equals(status)) {
            try {
                // isSign is bound to this label's localized "signed" text, and only when a label
                // was passed.
                Label sign = new Label();
                sign.textProperty().bind(binding.createStringBinding("signed"));
                if (isSign != null) {
                    isSign.textProperty().bind(sign.textProperty());
                }
                // The signature is decoded from Base64, attached to the container and finalized,
                // then the container is written to memory and Base64-encoded for the response.
                byte[] signatureBytes = CryptoUtils.decodeBase64(response.getResult().getSignature());
                SignedContainer signedContainer = MisServices.setSignatureAndFinalize(container, signatureBytes);
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                signedContainer.writeToStream(os);
                signedResponse.setSignedFile(Base64.getEncoder().encodeToString(os.toByteArray()));
                // The success status is set only after encoding succeeds. Otherwise the catch
                // below stores the cause's message, or the exception's own message when it has no
                // cause.
                signedResponse.setStatus("SIGNATURE_CREATED");
                // This poll runs off the FX thread, so the buttons change on it.
                Platform.runLater(() -> {
                    // The sign button's label changes to the localized "add_signature" text.
                    signButton.textProperty().unbind();
                    signButton.textProperty().bind(binding.createStringBinding("add_signature"));
                    if (saveWithoutSigningBtn != null) {
                        saveWithoutSigningBtn.setVisible(false);
                        // Expects footerHBox in stackPane and footerElementHBox inside it, and
                        // both are looked up only when the save button was passed.
                        HBox footerHBox = (HBox) stackPane.lookup("#footerHBox");
                        HBox footerElementHBox = (HBox) footerHBox.lookup("#footerElementHBox");
                        footerElementHBox.getChildren().remove(saveWithoutSigningBtn);
                    }
                    if (sendEmailBtn != null) {
                        sendEmailBtn.setVisible(true);
                    }
                });

            } catch (Exception e) {
                Logger.getLogger(SignFiles.class.getName()).error(e.getMessage());
                signedResponse.setStatus(e.getCause() != null ? e.getCause().getMessage() : e.getMessage());
            } catch (OutOfMemoryError e) {
                Platform.runLater(() -> {
                    Logger.getLogger(SignFiles.class.getName()).error(e.getMessage());

                    HandleException handleException = SingleObject.handleException();
                    handleException.getException(anchorPane, binding, e);

                });
            }
        } else if ("OUTSTANDING_TRANSACTION".equals(status)) {
            SimpleStringProperty simpleStringProperty = new SimpleStringProperty();
            // Binding and then reading getValue takes the localized text for the current locale
            // once. A timeout gives the same message as a server-side expiry.
            simpleStringProperty.bind(binding.createStringBinding("EXPIRED_TRANSACTION"));
            signedResponse.setStatus(simpleStringProperty.getValue());
        } else if ("USER_CANCEL".equals(status)) {
            SimpleStringProperty simpleStringProperty = new SimpleStringProperty();
            simpleStringProperty.bind(binding.createStringBinding("USER_CANCEL"));
            signedResponse.setStatus(simpleStringProperty.getValue());
        } else if ("EXPIRED_TRANSACTION".equals(status)) {
            SimpleStringProperty simpleStringProperty = new SimpleStringProperty();
            simpleStringProperty.bind(binding.createStringBinding("EXPIRED_TRANSACTION"));
            signedResponse.setStatus(simpleStringProperty.getValue());
        } else if ("SIM_ERROR".equals(status)) {
            SimpleStringProperty simpleStringProperty = new SimpleStringProperty();
            simpleStringProperty.bind(binding.createStringBinding("SIM_ERROR"));
            signedResponse.setStatus(simpleStringProperty.getValue());
        } else {
            // Any other status is passed through unchanged. Here response is non-null because the
            // status can differ from its initial value only after a poll.
            signedResponse.setStatus(response.getResult().getStatus());
            System.out.println(response.getResult().getStatus());
        }
        return signedResponse;
    }

}
