/*
 * Builds the signing screen's body from the files a user chose or dropped. A single .adoc or
 * .asice file is loaded as a signed container on the FX thread later, screened for unsafe
 * data-file names, and handed to either the unsigned-container or the signed-container view. A
 * single .app file is rejected with an error dialog. Any other input is filtered, given a target
 * .adoc path, confirmed through a save dialog if that path already exists, and laid out with a
 * file list and a footer. The controls travel between helpers in dynamicBodyCreatMap, and
 * CommonUtil.closeAppType is set to 2 on both the container branch and the list branch.
 */
package renbenix.controller;

import renbenix.util.CommonUtil;
import renbenix.util.FileExtension;
import renbenix.util.LocalizedBinding;
import renbenix.util.SingleObject;
import renbenix.view.createDesign.ChooseOrDragFile;
import renbenix.view.createDesign.CloseVerification;
import renbenix.view.createDesign.FileExtensionError;
import renbenix.view.createDesign.ScreenLoader;
import renbenix.view.method.SignedContainerMethods;
import renbenix.view.method.SingletonMethods;
import renbenix.view.method.WithoutSignedContainerMethods;

import com.google.common.io.Files;

import ee.talrolor.asanimza.toolkit.DataFile;
import ee.talrolor.asanimza.toolkit.MisServiceException;
import ee.talrolor.asanimza.toolkit.SignedContainer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.SplitPane;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import org.apache.log4j.Logger;

public class ChooseOrDragFileController {

    /**
     * It is responsible to create the dynamic body with list of signed and unsigned files
     * which user select or drag on drop-zone
     *
     * @param allFileList
     * @param selectedFiles
     * @param anchorPane
     * @return
     */
    public HashMap<String, Object> createDynamicBody(List<File> allFileList, List<File> selectedFiles, AnchorPane anchorPane) {
        // This map bundles the shared controls and settings handed to the helper views. Its "type"
        // entry is false when an existing container is opened and true when a new one is being
        // built, and "absolutePath" holds the path in use.
        HashMap<String, Object> dynamicBodyCreatMap = new HashMap<>();
        LocalizedBinding localizedBinding = SingleObject.getLocalizedBinding();
        Preferences userPreferences = SingleObject.getUserPreferences();
        // anchorPane must contain a FlowPane with id loadFlowPane. Otherwise this lookup returns
        // null and the size bindings below throw a NullPointerException.
        FlowPane dynamicBodyPane = (FlowPane) anchorPane.lookup("#loadFlowPane");
        System.out.println("allFileList in choose: " + allFileList);
        System.out.println("selectedFiles in choose: " + selectedFiles);

        // This map is what the method returns. It is filled only in the new-container branch or by
        // the unsigned-container view it is passed to. In the other outcomes it comes back empty,
        // and in the container branch it is returned before the container has even been loaded.
        HashMap<String, Object> map = new HashMap<>();
        ChooseOrDragFile chooseOrDragFile = new ChooseOrDragFile();
        SignatureFooterController footerController = new SignatureFooterController();
        Button signatureValidBtn = new Button();
        signatureValidBtn.textProperty().bind(localizedBinding.createStringBinding("signature_valid"));
        Button addMoreFiles = new Button("+ ");
        addMoreFiles.textProperty().bind(localizedBinding.createStringBinding("add_more_files"));
        SplitPane splitPane = new SplitPane();
        VBox vBox = new VBox();
        vBox.setId("fileListVBox");
        ListView listView = new ListView<>();
        VBox vBoxForBodyFlowPane = new VBox();
        //Plane to load body
        StackPane stackPane = new StackPane();
        stackPane.setId("stackPane");
        // The stack pane's preferred size tracks the body pane's size, so the body resizes with
        // the window.
        stackPane.prefHeightProperty().bind(dynamicBodyPane.heightProperty());
        stackPane.prefWidthProperty().bind(dynamicBodyPane.widthProperty());
        stackPane.setAlignment(Pos.BOTTOM_RIGHT);

        // For choose file
        FlowPane commonFlowPane = new FlowPane();
        commonFlowPane.setId("commonFlowPane");
        // These anchors only take effect if commonFlowPane is later placed directly in an
        // AnchorPane. They leave an 80-pixel top offset and a 120-pixel left offset.
        AnchorPane.setTopAnchor(commonFlowPane, 80.0);
        AnchorPane.setBottomAnchor(commonFlowPane, 0.0);
        AnchorPane.setRightAnchor(commonFlowPane, 0.0);
        AnchorPane.setLeftAnchor(commonFlowPane, 120.0);
        commonFlowPane.setPrefSize(917.0, 536.0);
        // The branch is chosen from the extension of the first selected file only, so
        // selectedFiles must not be empty. For "report.ADOC", Guava returns "ADOC", which the
        // case-insensitive check below accepts. A name with no dot yields "".
        String fileExt = Files.getFileExtension(selectedFiles.get(0).getAbsolutePath());
        dynamicBodyCreatMap.put("stackPane", stackPane);
        dynamicBodyCreatMap.put("vBox", vBox);
        dynamicBodyCreatMap.put("commonFlowPane", commonFlowPane);
        dynamicBodyCreatMap.put("splitPane", splitPane);
        dynamicBodyCreatMap.put("addMoreFiles", addMoreFiles);
        dynamicBodyCreatMap.put("vBoxForBodyFlowPane", vBoxForBodyFlowPane);
        dynamicBodyCreatMap.put("anchorPane", anchorPane);
        dynamicBodyCreatMap.put("listView", listView);
        dynamicBodyCreatMap.put("absolutePath", selectedFiles.get(0).getAbsolutePath());
        // The default "type" of false describes opening an existing container. Both new-container
        // paths replace it with true.
        dynamicBodyCreatMap.put("type", false);

        //If user select Adoc file load on space-flow-pane /////////////////////////////////////////////////////////////////////////////////////
        if (allFileList.size() == 1 && (fileExt.equalsIgnoreCase("adoc") || fileExt.equalsIgnoreCase("asice"))) {
            System.err.println("Adoc is here!!!!!!!!!");
            // closeAppType is static state read elsewhere. It is set to 2 both here and in the
            // list branch.
            CommonUtil.closeAppType = 2;
            ScreenLoader screenLoader = new ScreenLoader();
            // Screen type 1 shows the loading overlay. The code at the end of the runLater block
            // finds it again by the id gifFLowPane and removes it.
            screenLoader.getScreenLoader(anchorPane, 1);
            // The container is loaded in a later pulse on the JavaFX application thread, after
            // this method has already returned. Its UI calls therefore run on the correct thread,
            // but they also block that thread while the file is read.
            Platform.runLater(() -> {
                long startTimer = System.currentTimeMillis();
                SignedContainer signedContainer = null;
                // decodedBytes starts as an empty array, so the signed-container view is never
                // given null bytes.
                byte[] decodedBytes = new byte[0];
                try {
                    long startTimer2 = System.currentTimeMillis();
                    decodedBytes = java.nio.file.Files.readAllBytes(Paths.get(allFileList.get(0).getAbsolutePath()));
                    System.err.println("File decoding took: " + (System.currentTimeMillis() - startTimer2) + " ms.");

                    startTimer2 = System.currentTimeMillis();

                    // Opening already-signed container
                    signedContainer = SignedContainer.loadFromBytesArray(decodedBytes);

                    System.err.println("File reading took: " + (System.currentTimeMillis() - startTimer2) + " ms.");

                } catch (IOException | MisServiceException e) {
                    e.printStackTrace();
                    Logger.getLogger(ChooseOrDragFileController.class.getName()).error(e.getMessage());
                    // The error dialog appears only when the exception carries a message. When the
                    // message is null, signedContainer stays null and nothing happens except
                    // removing the overlay below.
                    if (e.getMessage() != null) {
                        Text errorText = new Text();
                        errorText.textProperty().bind(localizedBinding.createStringBinding("error_open_container"));
                        CloseVerification closeVerification = new CloseVerification();
                        closeVerification.openCloseVerification(anchorPane, errorText);
                        FlowPane gifFLowPane = (FlowPane) anchorPane.lookup("#gifFLowPane");
                        anchorPane.getChildren().remove(gifFLowPane);
                        // Clearing allFileList empties the caller's own list as well, because the
                        // same list object is passed in.
                        allFileList.clear();
                    }
                }
                if (signedContainer != null) {
                    for (DataFile dataFile : signedContainer.getDataFiles()) {
                        System.out.println("dataFile.getFileName(): " + dataFile.getFileName());
                        System.out.println("dataFile.getMimeType(): " + dataFile.getMimeType());
                    }
                    // A container is refused if any data-file name, after
                    // FileExtension.getFileName, contains "..", "/" or "\". For example, a name
                    // such as "../notes.txt" causes the same error dialog as a file that cannot be
                    // read.
                    if (signedContainer.getDataFiles() != null && signedContainer.getDataFiles().stream().anyMatch(dataFile1 ->
                            FileExtension.getFileName(dataFile1.getFileName()).contains("..") || FileExtension.getFileName(dataFile1.getFileName()).contains("/") || FileExtension.getFileName(dataFile1.getFileName()).contains("\\"))) {
                        Text errorText = new Text();
                        errorText.textProperty().bind(localizedBinding.createStringBinding("error_open_container"));
                        CloseVerification closeVerification = new CloseVerification();
                        closeVerification.openCloseVerification(anchorPane, errorText);
                        allFileList.clear();
                    }
                    // If the file contains no Signatures - unsigned container
                    else if (signedContainer.getSignatures().size() == 0) {
                        WithoutSignedContainerMethods withoutSignedContainer = new WithoutSignedContainerMethods();
                        // Only the unsigned view receives the returned map, so any entries it adds
                        // become visible to whoever holds that map.
                        withoutSignedContainer.openWithoutSignedContainer(signedContainer, allFileList, selectedFiles, dynamicBodyCreatMap, signatureValidBtn, map);
                    } else {
                        // If there are Signatures in the container
                        SignedContainerMethods signedContainerMethods = SingletonMethods.getSignedContainerMethods();
                        // The signed view comes from SingletonMethods and is the one path given
                        // the raw container bytes along with the parsed container.
                        signedContainerMethods.openSignedContainer(signedContainer, allFileList, selectedFiles, decodedBytes, dynamicBodyCreatMap, signatureValidBtn);
                    }
                }
                // This cleanup runs for every outcome of the deferred load, so the overlay is
                // removed even after a rejected or unreadable container.
                FlowPane gifFLowPane = (FlowPane) anchorPane.lookup("#gifFLowPane");
                anchorPane.getChildren().remove(gifFLowPane);
                System.err.println("Global took: " + (System.currentTimeMillis() - startTimer) + " ms.");
            });
        }
        // If the dropped file has app extension an error message will be shown
        else if (allFileList.size() == 1 && fileExt.equals("app")) {
            FileExtensionError extensionError = new FileExtensionError();
            SimpleStringProperty stringProperty = new SimpleStringProperty();
            stringProperty.bind(localizedBinding.createStringBinding("wrong_extension"));
            extensionError.getFileExtensionError(anchorPane, stringProperty);
            allFileList.clear();
        } else { //If a user select more than one file in this case  these file will attached on list view

            FileExtension fileExtension = new FileExtension();
            //Keep only the files whose extension is not app, not empty and contains no !
            List<File> fileList = allFileList.stream().filter(file -> !fileExtension.getExtension(file.getName()).equals("app") && !fileExtension.getExtension(file.getName()).equals("") && !fileExtension.getExtension(file.getName()).contains("!")).collect(Collectors.toList());
            allFileList.clear();

            // From this point the original allFileList is empty, and only fileList carries the
            // accepted files forward.
            CommonUtil.closeAppType = 2;
            File file;
            //If user choose docDirectory path from settings than use this directory if not than use selected directory
            if (userPreferences.get("docDirectoryPath", "").equals("")) {
                //Get path plus fileName
                file = new File(selectedFiles.get(0).getAbsoluteFile().getParentFile(), Files.getNameWithoutExtension(selectedFiles.get(0).getName()) + ".adoc");
            } else {
                //Get file name
                Path filePath = Paths.get(selectedFiles.get(0).getAbsolutePath());
                Path fileName = filePath.getFileName();
                //Than create file with default directory path
                file = new File(userPreferences.get("docDirectoryPath", "").concat(File.separator + fileName.toString().split("\\.")[0].concat(".adoc")));
            }
            //If name with adoc exist
            if (file.exists()) {
                FileChooser fileChooser = new FileChooser();
                //Set the initial dir
                String currentDir = file.getParent();
                fileChooser.setInitialDirectory(new File(currentDir));
                //Set the initial file name with the new suggested file name
                fileChooser.setInitialFileName(file.getName());
                //Set the extension filter
                fileChooser.getExtensionFilters().addAll(new FileChooser.ExtensionFilter("Adoc File", "*.adoc"));
                //Open the file save dialog
                Stage stage = (Stage) anchorPane.getScene().getWindow();
                // The dialog is modal on the current window and returns null if the user cancels.
                File selectedFile = fileChooser.showSaveDialog(stage);
                // If the user selected a file to save in
                if (selectedFile != null) {
                    //Delete file
                    selectedFile.delete();
                    // "type" becomes true and "absolutePath" points at the file that will be
                    // written. ChooseOrDragFile receives both through dynamicBodyCreatMap.
                    dynamicBodyCreatMap.replace("type", true);
                    dynamicBodyCreatMap.replace("unSignedFileList", null);
                    dynamicBodyCreatMap.replace("absolutePath", selectedFile.getAbsolutePath());
                    // The helper returns a map whose "renbeNixPath" label and "changeFile" button
                    // are needed for building the footer.
                    HashMap<String, Object> chooseOrDragMap = chooseOrDragFile.createDynamicBody(dynamicBodyCreatMap, fileList, null, selectedFiles, null);
                    Label renbeNixPath = (Label) chooseOrDragMap.get("renbeNixPath");
                    Button changeFile = (Button) chooseOrDragMap.get("changeFile");
                    splitPane.getItems().add(vBox);
                    stackPane.getChildren().add(vBox);
                    // The footer is built in mode 2 from the same shared map and filtered list.
                    // Its HBox gets the id footerHBox, which lets other code find it by lookup.
                    HBox hBox = footerController.openSignatureFooter(dynamicBodyCreatMap, fileList, null, signatureValidBtn, renbeNixPath, changeFile, 2);
                    hBox.setId("footerHBox");
                    stackPane.getChildren().add(hBox);
                    // Only this branch and the one below fill the returned map, exposing the
                    // controls that the caller may need to rewire.
                    map.put("addMoreFiles", addMoreFiles);
                    map.put("signatureValidBtn", signatureValidBtn);
                    map.put("listView", listView);
                    map.put("vBox", vBox);
                } else {
                    // On cancel, the filtered list is emptied as well. Since allFileList was
                    // already cleared, no files remain and an empty map is returned.
                    fileList.clear();
                }
            } else {
                // When the derived path does not exist yet, the same body is built straight away
                // without any dialog, using that derived path as the target.
                dynamicBodyCreatMap.replace("type", true);
                dynamicBodyCreatMap.replace("unSignedFileList", null);
                dynamicBodyCreatMap.replace("absolutePath", file.getAbsolutePath());
                HashMap<String, Object> chooseOrDragMap = chooseOrDragFile.createDynamicBody(dynamicBodyCreatMap, fileList, null, selectedFiles, null);
                Label renbeNixPath = (Label) chooseOrDragMap.get("renbeNixPath");
                Button changeFile = (Button) chooseOrDragMap.get("changeFile");
                splitPane.getItems().add(vBox);
                stackPane.getChildren().add(vBox);
                HBox hBox = footerController.openSignatureFooter(dynamicBodyCreatMap, fileList, null, signatureValidBtn, renbeNixPath, changeFile, 2);
                hBox.setId("footerHBox");
                stackPane.getChildren().add(hBox);
                map.put("addMoreFiles", addMoreFiles);
                map.put("signatureValidBtn", signatureValidBtn);
                map.put("listView", listView);
                map.put("vBox", vBox);
            }
        }

        // The returned map may be empty; callers cannot rely on its keys being present.
        return map;
    }
}
