/*
 * Fills the main window for an opened signed container. The container is verified first. When it
 * passes, or only lacks a signature, the container data is fetched through the service, and a
 * split view of its files, a path bar and a signature footer are stacked into panes taken from a
 * shared map. Otherwise the first verification error is shown through CloseVerification. As side
 * effects it sets the static page position and clears the caller's file list.
 */
package renbenix.view.method;

import renbenix.controller.SignatureFooterController;
import renbenix.response.SignedContainerDataResponse;
import renbenix.service.SignedContainerDataService;
import renbenix.service.impl.SignedContainerDataServiceImpl;
import renbenix.util.CommonUtil;
import renbenix.view.createDesign.AdocFilePath;
import renbenix.view.createDesign.CloseVerification;
import renbenix.view.createDesign.SignatureFilesView;

import ee.talrolor.asanimza.toolkit.SignedContainer;
import ee.talrolor.asanimza.toolkit.VerificationException;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.SplitPane;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import org.apache.log4j.Logger;

public class SignedContainerMethods {

    /**
     * dynamicBodyCreatMap must hold an AnchorPane, a StackPane and a FlowPane under the keys read
     * below. selectedFiles must have at least one entry, because its first path fills the path
     * bar.
     */
    public void openSignedContainer(SignedContainer signedContainer, List<File> allFileList, List<File> selectedFiles, byte[] decodedBytes, HashMap<String, Object> dynamicBodyCreatMap, Button signatureValidBtn) {
        SignatureFooterController footerController = new SignatureFooterController();
        AnchorPane anchorPane = (AnchorPane) dynamicBodyCreatMap.get("anchorPane");
        StackPane stackPane = (StackPane) dynamicBodyCreatMap.get("stackPane");
        FlowPane commonFlowPane = (FlowPane) dynamicBodyCreatMap.get("commonFlowPane");
        // Set on shared static state before any view is built.
        CommonUtil.pagePosition = 1;
        // clear all list
        allFileList.clear();

        // Only the first error decides: with no errors, or a first error "not signed", the
        // container view is built and errorCode is set to ERR_NOT_SIGNED or 0 for it. Any other
        // first error shows its message instead, regardless of later errors.
        List<VerificationException> errors = signedContainer.verifyContainer();
        // no errors, or only the "not signed" error
        if (errors.size() == 0 || errors.get(0).getCode() == VerificationException.ERR_NOT_SIGNED) {
            // call signature validation response web service
            int errorCode = errors.size() != 0 ? VerificationException.ERR_NOT_SIGNED : 0;
            SignedContainerDataService signedContainerDataService = new SignedContainerDataServiceImpl();

            SignedContainerDataResponse response = signedContainerDataService.getSignedContainerData(decodedBytes, null);

            // split pane
            SignatureFilesView signatureFilesView = new SignatureFilesView();
            // createSignPane receives the fetched response, the errorCode (ERR_NOT_SIGNED or 0)
            // and the number of data files in the container.
            SplitPane splitPaneFileView = signatureFilesView.createSignPane(stackPane, anchorPane, response, signatureValidBtn, errorCode,signedContainer.getDataFiles().size());
            splitPaneFileView.setId("splitPaneFileView");
            splitPaneFileView.setStyle("-fx-background-color: white");

            HBox footerHBox = null;

            //ADOC path Layout
            AdocFilePath adocFilePath = new AdocFilePath();
            System.out.println("selectedFiles.get(0): " + selectedFiles);
            // Only the first selected file's path is shown; an empty selectedFiles makes get(0)
            // throw.
            HBox adocFilePathHBox = adocFilePath.getAdocFilePath(selectedFiles.get(0).toPath().toString());

            // The path label and the change button are found by id inside the new bar and handed
            // to the footer controller.
            Label renbeNixPath = (Label) adocFilePathHBox.lookup("#renbeNixPath");
            Button changeDocPath = (Button) adocFilePathHBox.lookup("#changeDocPath");

            try {

                // Receives the allFileList that was just cleared. If this throws, the error is
                // only logged and footerHBox stays null.
                footerHBox = footerController.openSignatureFooter(dynamicBodyCreatMap, allFileList, null, signatureValidBtn, renbeNixPath, changeDocPath, 1);

            } catch (Exception e) {
                Logger.getLogger(SignedContainerMethods.class.getName()).error(e.getMessage());
                e.printStackTrace();
            }

            // The column's preferred size is bound to the flow pane's, so it resizes whenever
            // commonFlowPane does.
            VBox commonVBox = new VBox();
            commonVBox.prefWidthProperty().bind(commonFlowPane.widthProperty());
            commonVBox.prefHeightProperty().bind(commonFlowPane.heightProperty());


            // A StackPane paints later children on top, so the footer lies over the split view.
            stackPane.getChildren().addAll(splitPaneFileView, footerHBox);

            commonVBox.getChildren().addAll(adocFilePathHBox, stackPane);
            commonFlowPane.getChildren().add(commonVBox);

            anchorPane.getChildren().add(commonFlowPane);

            // header
            HBox headerHBox = (HBox) anchorPane.lookup("#headerBox");
            VBox mainMenuVBox = (VBox) anchorPane.lookup("#mainMenuVBox");
            // commonFlowPane was just added after the header and menu, so it sits above them; they
            // are raised again to stay visible.
            headerHBox.toFront();
            mainMenuVBox.toFront();

        }
        // verification error
        else {
            // For any other first error, only its message is shown, through CloseVerification on
            // anchorPane, and no container view is built.
            Text errorText = new Text();
            errorText.setText(errors.get(0).getMessage());
            CloseVerification closeVerification = new CloseVerification();
            closeVerification.openCloseVerification(anchorPane, errorText);
        }
    }

}
