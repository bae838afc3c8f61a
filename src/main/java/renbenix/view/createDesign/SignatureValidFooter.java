/*
 * Builds the footer bar of the signature detail panel: the signer's name and a localized validity
 * label on the left, then buttons to open the signer or OCSP certificate and to close the panel.
 * Opening a certificate writes its encoded bytes to a file in java.io.tmpdir named after the
 * signer certificate's serial number, with a _signer.cer or _ocsp.cer suffix. The file is then
 * handed to the desktop's default application, and closing deletes both files. Each open click
 * shows a loading overlay through ScreenLoader and later removes the node with id gifFLowPane, so
 * both must use that id.
 */
package renbenix.view.createDesign;

import renbenix.dto.SignedUsersData;
import renbenix.util.LocalizedBinding;
import renbenix.util.SVGImage;
import renbenix.util.SingleObject;

import java.awt.Desktop;
import java.io.File;
import java.io.FileOutputStream;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;

public class SignatureValidFooter {

    /**
     * anchorPane receives the loading overlay and any error dialog, and mainStack is the panel
     * that the close button takes away.
     */
    static HBox getSignatureValidFooter(SignedUsersData signedUsersData, SVGImage svgImage, AnchorPane anchorPane,
                                        StackPane mainStack, Button signature) {

        LocalizedBinding localizedBinding = SingleObject.getLocalizedBinding();

        HBox signInfoFooterHBox = new HBox();
        signInfoFooterHBox.setAlignment(Pos.CENTER_RIGHT);
        signInfoFooterHBox.setPadding(new Insets(0, 20, 0, 20));
        signInfoFooterHBox.setSpacing(20);
        signInfoFooterHBox.setMinHeight(45);
        signInfoFooterHBox.setStyle("-fx-background-color: #d3d3d3");

        Label signUserName = new Label();
        // The trailing " |" separates the name from the validity label that follows it.
        signUserName.setText(signedUsersData.getFileSignedFullName() + " |");
        signUserName.setStyle("*-fx-font-family:'Segoe UI'; -fx-font-weight: bold; -fx-font-size: 14px");
        signUserName.setMinWidth(120);

        Label signIsValid = new Label();
        signIsValid.textProperty().bind(localizedBinding.createStringBinding("signature_valid"));
        signIsValid.setStyle("-fx-text-fill: #29AF1A; -fx-font-family: 'Segoe UI Semibold'; -fx-font-size: 14px");
        // The minimum widths stop the labels from shrinking into ellipses when the buttons crowd
        // the bar.
        signIsValid.setMinWidth(100);

        Button closeBtn = new Button();
        closeBtn.textProperty().bind(localizedBinding.createStringBinding("close_btn"));
        closeBtn.setStyle("-fx-background-color: #0079BC; -fx-text-fill: white; -fx-cursor: hand");
        closeBtn.setPrefSize(70, 28);
        closeBtn.setMinWidth(70);
        // Closing removes the temporary certificate files written for viewing
        closeBtn.setOnAction(event -> {
            // The panel is removed first, so it closes even if building the file names below
            // throws.
            anchorPane.getChildren().remove(mainStack);
            File tempDirectory = null;
            File signCer = null;
            File ocspCer = null;
            try {
                tempDirectory = new File(System.getProperty("java.io.tmpdir"));
                // Example: a serial number whose string form is 4711 gives tmpdir/4711_signer.cer.
                // These names must match the ones the open handlers write, or the files are not
                // deleted.
                signCer = new File(tempDirectory.getAbsolutePath() + "/" +
                        signedUsersData.getCertificate().getSerialNumber() + "_signer.cer");
                ocspCer = new File(tempDirectory.getAbsolutePath() + "/" +
                        signedUsersData.getCertificate().getSerialNumber() + "_ocsp.cer");

                // Either file may not exist if its button was never used, hence the existence
                // checks.
                if (signCer.exists()){
                    signCer.delete();
                }
                if (ocspCer.exists()){
                    ocspCer.delete();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        Button signerCertificate = new Button();
        signerCertificate.getStyleClass().add("setting-footer-btn");
        signerCertificate.textProperty().bind(localizedBinding.createStringBinding("show_signer_cert"));
        signerCertificate.setMinWidth(70);
        signerCertificate.prefWidth(70);

        signerCertificate.setOnAction(event -> {
            ScreenLoader screenLoader = new ScreenLoader();
            // Shows a loading overlay. runLater defers the file write and open so the overlay can
            // be drawn first.
            screenLoader.getScreenLoader(anchorPane, 3);
            Platform.runLater(() -> {
                // Off the JavaFX thread: on Linux a Desktop call made there never returns.
                new Thread(() -> {
                    FileOutputStream fos = null;
                    File tempDirectory = null;
                    File fileWithAbsolutePath = null;
                    try {

                        tempDirectory = new File(System.getProperty("java.io.tmpdir"));
                        fileWithAbsolutePath = new File(tempDirectory.getAbsolutePath() + "/" +
                                signedUsersData.getCertificate().getSerialNumber() + "_signer.cer");

                        // A file left by an earlier click is reused as it is and only reopened, so
                        // its bytes are not written again.
                        if (!fileWithAbsolutePath.exists()){
                            fos = new FileOutputStream(fileWithAbsolutePath.getPath(), true);
                            byte[] b = signedUsersData.getCertificate().getEncoded();
                            fos.write(b);
                            fos.close();
                        }

                        // Desktop.open throws when no application is associated with the file
                        // type; the catch only prints the stack trace.
                        Desktop.getDesktop().open(fileWithAbsolutePath);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }).start();
                // Runs once the write and open have started, so the node with id gifFLowPane is
                // removed whether or not they fail.
                FlowPane gifFLowPane = (FlowPane) anchorPane.lookup("#gifFLowPane");
                anchorPane.getChildren().remove(gifFLowPane);
            });

        });

        Button ocspCertificate = new Button();
        ocspCertificate.getStyleClass().add("setting-footer-btn");
        ocspCertificate.textProperty().bind(localizedBinding.createStringBinding("show_ocsp_cert"));
        ocspCertificate.setMinWidth(70);
        ocspCertificate.prefWidth(70);
        ocspCertificate.setOnAction(event -> {
            ScreenLoader screenLoader = new ScreenLoader();
            screenLoader.getScreenLoader(anchorPane, 3);

            Platform.runLater(() -> {
                // When the OCSP certificate is missing, a CloseVerification dialog with the
                // ocsp_cert_not_found text is shown instead of a file.
                if (signedUsersData.getOCSPCertificate() != null) {
                    // Off the JavaFX thread: on Linux a Desktop call made there never returns.
                    new Thread(() -> {
                        FileOutputStream fos = null;
                        File tempDirectory = null;
                        File fileWithAbsolutePath = null;
                        try {

                            tempDirectory = new File(System.getProperty("java.io.tmpdir"));
                            fileWithAbsolutePath = new File(tempDirectory.getAbsolutePath() + "/" +
                                    signedUsersData.getCertificate().getSerialNumber() + "_ocsp.cer");

                            if (!fileWithAbsolutePath.exists()){
                                fos = new FileOutputStream(fileWithAbsolutePath.getPath(), true);
                                byte[] b = signedUsersData.getOCSPCertificate().getEncoded();
                                fos.write(b);
                                fos.close();
                            }

                            Desktop.getDesktop().open(fileWithAbsolutePath);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }).start();
                } else {
                    Text  verificationText = new Text();
                    verificationText.textProperty().bind(localizedBinding.createStringBinding("ocsp_cert_not_found"));
                    CloseVerification verification = new CloseVerification();
                    verification.openCloseVerification(anchorPane, verificationText);
                }
                // Reached on both branches, so the loading overlay goes away whether a file was
                // opened or the not-found dialog was shown.
                FlowPane gifFLowPane = (FlowPane) anchorPane.lookup("#gifFLowPane");
                anchorPane.getChildren().remove(gifFLowPane);
            });

        });

        Region signInfoFooterHBoxRegion = new Region();
        // The growing region takes all spare width and pushes the three buttons to the right edge.
        HBox.setHgrow(signInfoFooterHBoxRegion, Priority.ALWAYS);
        signInfoFooterHBox.getChildren().addAll(signUserName, signIsValid, signInfoFooterHBoxRegion,
                signerCertificate, ocspCertificate, closeBtn);

        return signInfoFooterHBox;
    }

}
