/*
 * Builds the body that lists a container's files inside a host AnchorPane and wires how files are
 * added to it. createDynamicBody takes nodes the caller prepared through a string-keyed map, lays
 * them out with size bindings, shows the container path in a clickable label and fills the
 * ListView through ChooseOrDragFileMethods.createHBoxForListView. The add-more button and drops
 * onto the VBox both merge new files into the caller's lists, then clear and rebuild the whole
 * list. New files go into unSignedFileList when it is non-null, otherwise into allFileList. The
 * three setOnDrag methods hand their work entirely to the same helper.
 */
package renbenix.view.createDesign;

import renbenix.controller.ChooseOrDragFileController;
import renbenix.util.CommonUtil;
import renbenix.util.FileExtension;
import renbenix.util.LocalizedBinding;
import renbenix.util.SingleObject;
import renbenix.view.method.ChooseOrDragFileMethods;
import renbenix.view.method.OverrideFile;
import renbenix.view.style.ChooseOrDragFileStyle;

import ee.talrolor.asanimza.toolkit.DataFileDescription;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.SplitPane;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

/**
 * Represents the Choose or drag file interface.
 */

public class ChooseOrDragFile {
    /**
     * Style helper that sets the look and size of the nodes built here.
     */
    private final ChooseOrDragFileStyle chooseOrDragFileStyle;
    /**
     * Helper that builds the list rows and the handlers used by the setOnDrag methods.
     */
    private final ChooseOrDragFileMethods chooseOrDragFileMethods;

    public ChooseOrDragFile() {
        this.chooseOrDragFileStyle = new ChooseOrDragFileStyle();
        this.chooseOrDragFileMethods = new ChooseOrDragFileMethods();
    }

    /**
     * Builds the body that lists the container's files and wires the add-more, open-folder and
     * drag-and-drop handlers. The input map must hold every key read below with the matching node
     * type, or the casts fail. It returns the created nodes under the keys "stackPane",
     * "renbeNixPath", "changeFile", "vBox" and "listView".
     */
    @SuppressWarnings("unchecked")
    public HashMap<String, Object> createDynamicBody(HashMap<String, Object> dynamicBodyCreatMap,
                                                     List<File> allFileList, List<DataFileDescription> descriptionList,
                                                     List<File> selectedFiles, List<File> unSignedFileList) {

        // Fetched once and captured by the click and drop handlers below to build their error
        // text.
        LocalizedBinding localizedBinding = SingleObject.getLocalizedBinding();
        AnchorPane anchorPane = (AnchorPane) dynamicBodyCreatMap.get("anchorPane");
        StackPane stackPane = (StackPane) dynamicBodyCreatMap.get("stackPane");
        VBox vBoxForBodyFlowPane = (VBox) dynamicBodyCreatMap.get("vBoxForBodyFlowPane");
        ListView listView = (ListView) dynamicBodyCreatMap.get("listView");
        VBox vBox = (VBox) dynamicBodyCreatMap.get("vBox");
        FlowPane commonFlowPane = (FlowPane) dynamicBodyCreatMap.get("commonFlowPane");
        // "type" is passed unchanged to every createHBoxForListView call. "absolutePath" is null
        // when no container path was given, which selects the fallback name further down.
        Boolean type = (Boolean) dynamicBodyCreatMap.get("type");
        String selectedFilePath = (String) dynamicBodyCreatMap.get("absolutePath");

        // Found by CSS id within the anchorPane; lookup returns null when no node has that id, and
        // the bindings below would then throw.
        FlowPane dynamicBodyPane = (FlowPane) anchorPane.lookup("#loadFlowPane");
        Pane pane = (Pane) anchorPane.lookup("#contentPane");

        // Collects the nodes handed back to the caller.
        HashMap<String, Object> map = new HashMap<>();
        ((SplitPane) dynamicBodyCreatMap.get("splitPane")).prefWidthProperty().bind(stackPane.widthProperty());

        // Header row that holds the path label and a spacer.
        HBox docPathAndChangeLocationFile = new HBox();
        docPathAndChangeLocationFile.setId("docPathAndChangeLocationFile");
        chooseOrDragFileStyle.styleHBoxForVBoxFirstLine(docPathAndChangeLocationFile);

        Label renbeNixPath = new Label();
        renbeNixPath.setStyle("-fx-font-family: 'Segoe UI'; -fx-font-size: 14; -fx-text-fill: #444444; -fx-cursor: hand");
        renbeNixPath.setId("renbeNix-path");
        chooseOrDragFileStyle.styleLabelForRenbeNixFilePath(renbeNixPath, docPathAndChangeLocationFile);

        Button addMoreFiles = (Button) dynamicBodyCreatMap.get("addMoreFiles");
        addMoreFiles.setId("addMoreFiles");
        addMoreFiles.setStyle("-fx-background-color: transparent; -fx-text-fill:#0079DC;  -fx-pref-height: 28px; -fx-pref-width: 200px; ");
        addMoreFiles.setPadding(new Insets(10,10,10,10));
        // Hovering swaps only the fill and text color and keeps the same size, so the button does
        // not jump.
        addMoreFiles.setOnMouseEntered(value -> addMoreFiles.setStyle("-fx-background-color: #0079DC; -fx-text-fill: white; -fx-cursor: hand; -fx-pref-height: 28px; -fx-pref-width: 200px; "));
        addMoreFiles.setOnMouseExited(value -> addMoreFiles.setStyle("-fx-background-color: transparent; -fx-text-fill:#0079DC;  -fx-pref-height: 28px; -fx-pref-width: 200px; "));

        // Same ids as dynamicBodyPane and pane; these references are the ones the add-more and
        // drop handlers pass on when rebuilding the list.
        FlowPane loadFlowPane = (FlowPane) anchorPane.lookup("#loadFlowPane");
        Pane contentPane = (Pane) anchorPane.lookup("#contentPane");

        listView.setId("listView");
        chooseOrDragFileStyle.styleListViewForVBoxThirdLine(listView);

        chooseOrDragFileStyle.styleVBoxForChooseFile(vBox,  dynamicBodyPane);
        Button changeFile = new Button();

        chooseOrDragFileStyle.styleButtonForChangePathADocOrAddNewAdocFileName(changeFile);

        // Spacer that grows to take any width the label leaves in the header row.
        Region region = new Region();
        HBox.setHgrow(region, Priority.ALWAYS);

        vBoxForBodyFlowPane.setId("vBoxForBodyFlowPane");
        vBoxForBodyFlowPane.setStyle("-fx-background-color: rgba(255,0,0,0.42)");
        vBoxForBodyFlowPane.prefHeightProperty().bind(dynamicBodyPane.heightProperty());
        vBoxForBodyFlowPane.prefWidthProperty().bind(dynamicBodyPane.widthProperty());

        // The header row is added only when the VBox is empty. If it already has children, only
        // the stackPane is appended and the new header row is not shown.
        if(vBoxForBodyFlowPane.getChildren().size() == 0) {
            vBoxForBodyFlowPane.getChildren().addAll(docPathAndChangeLocationFile, stackPane);
        }
        else vBoxForBodyFlowPane.getChildren().add(stackPane);

        // commonFlowPane is added to the anchorPane on each call, which places it above the
        // earlier children.
        commonFlowPane.getChildren().add(vBoxForBodyFlowPane);
        anchorPane.getChildren().add(commonFlowPane);

        // The label gets the row width minus 200. For example, an 800-wide row gives a 600-wide
        // label.
        renbeNixPath.prefWidthProperty().bind(docPathAndChangeLocationFile.widthProperty().subtract(200));
        // The list gets the VBox height minus 50. For example, a 500-high VBox gives a 450-high
        // list.
        listView.prefHeightProperty().bind(vBox.heightProperty().subtract(50));
        listView.prefWidthProperty().bind(vBox.widthProperty());
        docPathAndChangeLocationFile.getChildren().addAll(renbeNixPath, region);

        // Without a given path, the name is derived from the first selected file plus ".adoc", so
        // "/docs/report.pdf" becomes "/docs/report.pdf.adoc". selectedFiles must then be
        // non-empty, or get(0) throws.
        if(selectedFilePath !=  null) {
            renbeNixPath.setText("Container: " + selectedFilePath);
        }
        else {
            renbeNixPath.setText("Container: " + selectedFiles.get(0).getAbsolutePath().concat(".adoc"));
        }

        // The container path is taken back from the label by stripping the "Container: " prefix.
        // The handlers below do the same, so the label text is where they read the path from.
        chooseOrDragFileMethods.createHBoxForListView(allFileList, descriptionList, unSignedFileList, listView,
                addMoreFiles, dynamicBodyPane, pane, anchorPane, type, renbeNixPath.getText().replace("Container: ", ""));

        VBox.setVgrow(docPathAndChangeLocationFile, Priority.ALWAYS);
        vBox.getChildren().addAll(listView);

        // Brings the header and main menu back above commonFlowPane, which was just added on top.
        // Both ids must exist in the anchorPane.
        HBox headerHBox = (HBox) anchorPane.lookup("#headerBox");
        VBox mainMenuVBox = (VBox) anchorPane.lookup("#mainMenuVBox");
        headerHBox.toFront();
        mainMenuVBox.toFront();

        map.put("stackPane", stackPane);
        map.put("renbeNixPath", renbeNixPath);
        map.put("changeFile", changeFile);
        map.put("vBox", vBox);
        map.put("listView", listView);

        // Lets the user pick more files to merge into the list.
        addMoreFiles.setOnMouseClicked(value ->{
            Stage stage = (Stage) anchorPane.getScene().getWindow();
            FileExtension fileExtension = new FileExtension();
            try {
                FileChooser fileChooser = new FileChooser();
                fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("Files", "*.*"));

                // The result is null when the dialog is cancelled, and then nothing changes.
                List<File> fileList = fileChooser.showOpenMultipleDialog(stage);
                if (fileList != null) {
                    // Choosing the container file itself is refused with a localized message that
                    // ends with its path, and none of the chosen files is added.
                    if(fileList.stream().anyMatch(fileToCompare -> fileToCompare.getPath()
                            .equals(renbeNixPath.getText().replace("Container: ", "")))) {
                        FileExtensionError extensionError = new FileExtensionError();
                        SimpleStringProperty stringProperty = new SimpleStringProperty();
                        stringProperty.bind(localizedBinding.createStringBinding("cannot_add_container")
                                .concat(renbeNixPath.getText().replace("Container: ", "")));
                        extensionError.getFileExtensionError(anchorPane, stringProperty);
                    } else {
                        // Files whose extension is "app" are left out.
                        List<File> filteredFiles = fileList.stream()
                                .filter((File file) -> !fileExtension.getExtension(file.getName()).equals("app"))
                                .collect(Collectors.toList());

                        OverrideFile overrideFile = new OverrideFile();
                        // addMoreFileAlert is called before the merge, so it sees the list as it
                        // was. Only files not already present (File.equals) are added. For
                        // example, list [a, b] and picks [b, c] add only c.
                        if (unSignedFileList != null) {
                            overrideFile.addMoreFileAlert(filteredFiles, unSignedFileList);
                            List<File> filteringUnsignedFileList = filteredFiles.stream()
                                    .filter(file -> !unSignedFileList.contains(file)).collect(Collectors.toList());
                            unSignedFileList.addAll(filteringUnsignedFileList);

                        } else {
                            overrideFile.addMoreFileAlert(filteredFiles, allFileList);
                            List<File> filteringFileList = filteredFiles.stream()
                                    .filter(file -> !allFileList.contains(file)).collect(Collectors.toList());
                            allFileList.addAll(filteringFileList);
                        }

                        // The rows are rebuilt from the full allFileList, not only the new files.
                        listView.getItems().clear();
                        System.out.println("allFileList in add more: " + allFileList);
                        chooseOrDragFileMethods.createHBoxForListView(allFileList, descriptionList, unSignedFileList,
                                listView, addMoreFiles, loadFlowPane, contentPane, anchorPane, type, renbeNixPath.getText().replace("Container: ", ""));
                        // Shared static flag, set after each change to the list.
                        CommonUtil.footerPosition = 1;
                    }
                }
            } catch (Exception e) {
                // Any failure is only printed; the lists may already hold some of the new files.
                e.printStackTrace();
            }
        });

        // Opens the folder that holds the container
        renbeNixPath.setOnMouseClicked(value -> {
            // The text is read on the JavaFX thread before the worker thread starts.
            String pathText = renbeNixPath.getText();
            // Off the JavaFX thread: on Linux a Desktop call made there never returns.
            new Thread(() -> {
                try {
                    // The folder is the file's parent. For example, "/docs/a.adoc" gives "/docs".
                    String fileFullPath = pathText.replace("Container: ", "");
                    File file = new File(fileFullPath);
                    // getAbsoluteFile lets a relative path still yield a parent folder.
                    String folderPath =  file.getAbsoluteFile().getParent();
                    Desktop.getDesktop().open(new File(folderPath));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }).start();
        });

        // Overlay shown while files are dragged over the list.
        Pane layerPane = (Pane) anchorPane.lookup("#layerPane");

        // The overlay is shown on any drag over the VBox. A transfer is accepted only when the
        // drag does not come from loadFlowPane and carries files.
        vBox.setOnDragOver(value ->{
            layerPane.setStyle("-fx-background-color: #025365; -fx-opacity: 0.9");
            layerPane.toFront();
            if (value.getGestureSource() != loadFlowPane && value.getDragboard().hasFiles()) {
                value.acceptTransferModes(TransferMode.COPY_OR_MOVE);
            }
            value.consume();
        });
        // Leaving the VBox hides the overlay again.
        vBox.setOnDragExited(value ->{
            layerPane.setStyle("-fx-background-color: transparent");
            layerPane.toBack();
        });

        // Merges dropped files the same way as the add-more button, with the differences noted
        // below.
        vBox.setOnDragDropped(dragEvent -> {
            System.out.println("Drag here-->>");
            FileExtension fileExtension = new FileExtension();
            Dragboard db = dragEvent.getDragboard();
            List<File> fileList = db.getFiles();
            boolean success = false;
            if (db.hasFiles()) {
                try {
                    // Dropping the container file itself is refused with the same message as the
                    // add-more button.
                    if(fileList.stream().anyMatch(fileToCompare -> fileToCompare.getPath()
                            .equals(renbeNixPath.getText().replace("Container: ", "")))) {
                        FileExtensionError extensionError = new FileExtensionError();
                        SimpleStringProperty stringProperty = new SimpleStringProperty();
                        stringProperty.bind(localizedBinding.createStringBinding("cannot_add_container").
                                concat(renbeNixPath.getText().replace("Container: ", "")));
                        extensionError.getFileExtensionError(anchorPane, stringProperty);
                    }
                     else if (fileList != null) {
                        List<File> selectedDropFiles = fileList.stream()
                            .filter((File file) -> !fileExtension.getExtension(file.getName()).equals("app"))
                            .collect(Collectors.toList());
                        // The filtered copy is already taken, so clearing fileList does not affect
                        // selectedDropFiles.
                        fileList.clear();

                        OverrideFile overrideFile = new OverrideFile();
                        System.out.println("unSignedFileList: " + unSignedFileList);
                        // With unSignedFileList, a file counts as present by File.equals. With
                        // allFileList, a file counts as present by name only, so dropping
                        // "/b/x.pdf" while "/a/x.pdf" is listed adds nothing. The alert appears
                        // only when nothing new was added and runs later on the JavaFX thread,
                        // after this drop event is done.
                        if (unSignedFileList != null) {
                            List<File> filteringUnsignedFileList = selectedDropFiles.stream()
                                    .filter(file -> !unSignedFileList.contains(file)).collect(Collectors.toList());
                            unSignedFileList.addAll(filteringUnsignedFileList);
                            if(filteringUnsignedFileList.size() == 0) {
                                Platform.runLater(()-> overrideFile.addMoreFileAlert(selectedDropFiles, unSignedFileList));
                            }
                        } else {
                            System.out.println("selectedDropFiles: " + selectedDropFiles);
                            System.out.println("allFileList: " + allFileList);
                            List<File> filteringFileList = selectedDropFiles.stream()
                                    .filter(file -> allFileList.stream().noneMatch(otherFile -> otherFile.getName().equals(file.getName())))
                                    .collect(Collectors.toList());
                            allFileList.addAll(filteringFileList);
                            if(filteringFileList.size() == 0) {
                                Platform.runLater(()-> overrideFile.addMoreFileAlert(selectedDropFiles, allFileList));
                            }
                        }
                        // The rows are rebuilt from the full list, as in the add-more handler.
                        listView.getItems().clear();
                        chooseOrDragFileMethods.createHBoxForListView(allFileList, descriptionList, unSignedFileList,
                                listView, addMoreFiles, loadFlowPane, contentPane, anchorPane, type, renbeNixPath.getText().replace("Container: ", ""));
                        CommonUtil.footerPosition = 1;
                        success = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // success is true only when the files were merged; a refused drop or an exception
            // reports failure to the drag source.
            dragEvent.setDropCompleted(success);
            dragEvent.consume();
            // Set even when the drop failed.
            CommonUtil.footerPosition = 1;
        });
        return map;
    }

    /**
     * Dragging file and this implements the drag over mouse event and gives styling to the background when file is
     * dragged.
     * */
    public void setOnDragOver(FlowPane loadFlowPane, Pane layerPane) {
        // Uses the helper's handler; this class adds nothing to it.
        chooseOrDragFileMethods.setOnDragOver(loadFlowPane, layerPane);
    }

    /**
     * Dragging file and this implements the drag exited mouse event bring the layer to back.
     * */
    public void setOnDragExited(FlowPane loadFlowPane, Pane layerPane) {
        // Uses the helper's handler; this class adds nothing to it.
        chooseOrDragFileMethods.setOnDragExited(loadFlowPane, layerPane);
    }

    /**
     * Dragging file and this implements the drag drop mouse event and gives styling to the background when file is
     * dropped.
     * */
    public void setOnDragDropped(List<File> allFileList, ChooseOrDragFileController chooseOrDragFileController, AnchorPane anchorPane) {
        // Uses the helper's handler; this class adds nothing to it.
        chooseOrDragFileMethods.setOnDragDropped(allFileList, chooseOrDragFileController, anchorPane);
    }
}
