/*
 * Builds the view for a container that has no signature. It reads every data file of the container
 * into memory as a description and also keeps a File made from each entry name. That data is
 * handed to the shared file-list body builder and then to the signature footer. The method uses
 * the layout nodes stored in dynamicBodyCreatMap, adds the split pane and then the footer to the
 * stack pane, and returns the created controls to the caller through map. A failure while reading
 * the files stops the method before any of the layout is touched.
 */
package renbenix.view.method;

import renbenix.controller.SignatureFooterController;
import renbenix.util.CommonUtil;
import renbenix.util.LocalizedBinding;
import renbenix.util.SingleObject;
import renbenix.view.createDesign.ChooseOrDragFile;
import renbenix.view.style.ChooseOrDragFileStyle;

import ee.talrolor.asanimza.toolkit.DataFile;
import ee.talrolor.asanimza.toolkit.DataFileDescription;
import ee.talrolor.asanimza.toolkit.MisServiceException;
import ee.talrolor.asanimza.toolkit.SignedContainer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.SplitPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import org.apache.log4j.Logger;

public class WithoutSignedContainerMethods {

    /**
     * Shows a container that holds no signature: its files, listed by name from the container's
     * descriptions, next to the missing-signature pane, above the footer that signs a saved
     * container. allFileList is refilled with the entry names.
     */
    public void openWithoutSignedContainer(SignedContainer signedContainer, List<File> allFileList, List<File> selectedFiles, HashMap<String, Object> dynamicBodyCreatMap, Button signatureValidBtn, HashMap<String, Object> map) {
        LocalizedBinding localizedBinding = SingleObject.getLocalizedBinding();
        ChooseOrDragFileStyle chooseOrDragFileStyle = new ChooseOrDragFileStyle();
        // The map must already hold the stackPane, splitPane and vBox entries: a missing key gives
        // null and a later NullPointerException, and a value of another type gives a
        // ClassCastException.
        StackPane stackPane = (StackPane) dynamicBodyCreatMap.get("stackPane");
        SplitPane splitPane = (SplitPane) dynamicBodyCreatMap.get("splitPane");
        VBox vBox = (VBox) dynamicBodyCreatMap.get("vBox");

        List<DataFileDescription> descriptionList = new ArrayList<>();
        // The list is emptied before reading, so if reading fails partway it keeps only the
        // entries read so far.
        allFileList.clear();
        try {
            for (DataFile dataFile : signedContainer.getDataFiles()) {
                // getBody reads each file's whole content into memory, so a large container costs
                // its full size in memory here.
                descriptionList.add(new DataFileDescription(dataFile.getFileName(), dataFile.getMimeType(), dataFile.getBody()));
                // Each File is built from the entry name alone, resolved against the working
                // directory; nothing is written to disk at that path.
                allFileList.add(new File(dataFile.getFileName()));
            }
        } catch (MisServiceException e) {
            Logger.getLogger(WithoutSignedContainerMethods.class.getName()).error(e.getMessage());
            e.printStackTrace();
            // On failure the error is logged and printed, and the method returns before any of the
            // layout is built or the map is filled.
            return;
        }
        // Resets the shared static footer position before the body and the footer are built.
        CommonUtil.footerPosition = 0;

        // The returned map supplies the path label and the change-file button that the footer
        // below needs.
        HashMap<String, Object> chooseOrDragMap = new ChooseOrDragFile().createDynamicBody(dynamicBodyCreatMap, allFileList,
                descriptionList, selectedFiles, null);
        Label renbeNixPath = (Label) chooseOrDragMap.get("renbeNixPath");
        Button changeFile = (Button) chooseOrDragMap.get("changeFile");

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
        // The split pane goes into the stack pane first, so the footer added after it is drawn on
        // top of it.
        stackPane.getChildren().add(splitPane);

        // The footer gets the same allFileList and descriptionList that were filled from the
        // container above.
        HBox hBox = new SignatureFooterController().openSignatureFooter(dynamicBodyCreatMap, allFileList, descriptionList,
                signatureValidBtn, renbeNixPath, changeFile, 3);
        hBox.setId("footerHBox");
        stackPane.getChildren().add(hBox);

        // Passes the created controls back to the caller through map.
        map.put("addMoreFiles", dynamicBodyCreatMap.get("addMoreFiles"));
        map.put("signatureValidBtn", signatureValidBtn);
        map.put("listView", dynamicBodyCreatMap.get("listView"));
        map.put("vBox", vBox);
    }
}
