/*
 * Builds and wires the file list for the container view, along with the drag-and-drop area that
 * feeds it. createHBoxForListView fills a ListView with a header row, one row per file and a final
 * row holding the add-more button. Its handlers open, save, delete or bulk-export files, reading
 * bytes either from disk or from the DataFileDescription bodies of a signed container. The
 * handlers keep allFileList, descriptionList and unSignedFileList in step with the rows, and the
 * header count and delete rules depend on that header, rows, trailer layout. The drag methods
 * toggle an overlay pane and append dropped files to the shared list before asking the controller
 * to rebuild the body.
 */
package renbenix.view.method;

import renbenix.controller.ChooseOrDragFileController;
import renbenix.controller.UtilController;
import renbenix.util.CommonUtil;
import renbenix.util.FileExtension;
import renbenix.util.LocalizedBinding;
import renbenix.util.SingleObject;
import renbenix.view.createDesign.RemoveVerificationPage;
import renbenix.view.style.ChooseOrDragFileStyle;

import ee.talrolor.asanimza.toolkit.DataFile;
import ee.talrolor.asanimza.toolkit.DataFileDescription;
import ee.talrolor.asanimza.toolkit.MisServiceException;
import ee.talrolor.asanimza.toolkit.SignedContainer;

import java.awt.Desktop;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.effect.ColorAdjust;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.text.Text;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import org.apache.log4j.Logger;

/*
 * Class have all methods related to ChooseOrDragFile view
 */
public class ChooseOrDragFileMethods {

    /**
     * When type is true, the header is only the centred caption and each row has just a delete
     * button. When type is false, the header adds a live file count and a download-all button, and
     * each row adds a download button. path is the container label text, with a "Container: "
     * prefix that later code strips.
     */
    public void createHBoxForListView(List<File> allFileList, List<DataFileDescription> descriptionList, List<File> unSignedFileList, ListView listView, Button addMoreFiles, FlowPane flowPane, Pane pane, AnchorPane anchorPane, boolean type, String path) {
        System.out.println("Path: " + path);
        LocalizedBinding localizedBinding = SingleObject.getLocalizedBinding();
        ChooseOrDragFileStyle chooseOrDragFileStyle = new ChooseOrDragFileStyle();
        Button downloadsAll = new Button();
        ImageView downloadsAllImg = new ImageView();
        downloadsAllImg.setImage(new Image("/images/download@2x.png"));
        downloadsAll.setGraphic(downloadsAllImg);
        downloadsAll.getStyleClass().add("downloads-all");
        Label containerFiles = new Label();
        containerFiles.textProperty().bind(localizedBinding.createStringBinding("container_files"));
        chooseOrDragFileStyle.styleLabelForVBoxSecondLine(containerFiles);
        containerFiles.setAlignment(Pos.CENTER);

        if (type) {
            FlowPane flowPaneHeader = new FlowPane();
            flowPaneHeader.setAlignment(Pos.CENTER);
            flowPaneHeader.getChildren().add(containerFiles);
            listView.getItems().add(flowPaneHeader);
        } else {
            Label fileCount = new Label();
            // The count is the item count minus two, for the header and the add-more row: a
            // header, three file rows and the add-more row give 5 - 2 = 3. While rows are still
            // being added the binding reads lower, and it settles once the trailing row is in.
            fileCount.textProperty().bind(Bindings.size(listView.getItems()).subtract(2).asString());
            fileCount.getStyleClass().add("file-count-label");

            HBox dowBtnAndCount = new HBox();
            Region region = new Region();
            HBox.setHgrow(region, Priority.ALWAYS);
            Region countRegion = new Region();
            HBox.setHgrow(countRegion, Priority.ALWAYS);

            // The two growing regions on either side of the caption keep it centred while the
            // count and download-all button sit at the right edge.
            dowBtnAndCount.getChildren().addAll(region, containerFiles, countRegion, fileCount, downloadsAll);
            HBox.setMargin(downloadsAll, new Insets(0,-7,0,0));

            dowBtnAndCount.setAlignment(Pos.CENTER_RIGHT);
            listView.getItems().add(dowBtnAndCount);
        }

        // When an unsigned list is given it is the source of the rows: allFileList is emptied and
        // refilled from it, so the rows below mirror unSignedFileList.
        if (unSignedFileList != null) {
            allFileList.clear();
            allFileList.addAll(unSignedFileList);
        }

        for (File selectedFile : allFileList) {
            // This spacer grows (its hgrow is set below) to push the delete and download buttons
            // to the right end of the row.
            Region region = new Region();

            Label label = new Label();
            label.setText(selectedFile.getName());
            label.getStyleClass().add("file-text-label");
            label.setMinHeight(45);
            label.setMaxHeight(45);

            label.setOnMouseEntered(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    label.setUnderline(true);
                }
            });

            label.setOnMouseExited(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    label.setUnderline(false);
                }
            });

            label.setOnMouseClicked(new EventHandler<MouseEvent>() {

                @Override
                public void handle(MouseEvent event) {
                    // Off the JavaFX thread: on Linux a Desktop call made there never returns.
                    new Thread(() -> {
                        try {
                            System.out.println("selected file: " + selectedFile);
                            System.out.println("allFileList: " + allFileList);
                            System.out.println("descriptionList: " + descriptionList);
                            // A file that exists on disk opens directly. Otherwise it is looked up
                            // by name in descriptionList, where the first match wins; if no
                            // description matches, nothing happens.
                            if (selectedFile.exists()) {
                                Desktop.getDesktop().open(selectedFile.getAbsoluteFile());
                            } else {
                                DataFileDescription description = descriptionList.stream()
                                        .filter(dataFileDescription -> dataFileDescription.getFileName().equals(selectedFile.getName()))
                                        .findFirst().orElse(null);

                                if (description != null) {
                                    FileOutputStream fos = null;
                                    File tempDirectory = null;
                                    File fileWithAbsolutePath = null;

                                    try {
                                        tempDirectory = new File(System.getProperty("java.io.tmpdir"));
                                        // The body is extracted into the system temp directory
                                        // under its stored file name, so a description named
                                        // "a.pdf" becomes tmpdir/a.pdf.
                                        fileWithAbsolutePath = new File(tempDirectory.getAbsolutePath() + "/" + description.getFileName());
                                        // Canonical paths guard the extraction. A stored name such
                                        // as "../x" resolves outside the temp directory, and a
                                        // name such as "." resolves to the directory itself; both
                                        // raise IOException, which the catch below logs, so
                                        // nothing is written or opened.
                                        if (!fileWithAbsolutePath.getCanonicalFile().toPath().startsWith(tempDirectory.getCanonicalFile().toPath())
                                                || fileWithAbsolutePath.getCanonicalFile().equals(tempDirectory.getCanonicalFile())) {
                                            throw new IOException("Invalid file name: " + description.getFileName());
                                        }
                                        // The body is written every time, replacing an earlier
                                        // extraction with the same name.
                                        fos = new FileOutputStream(fileWithAbsolutePath.getPath());
                                        fos.write(description.getBody());
                                        fos.close();
                                        Desktop.getDesktop().open(fileWithAbsolutePath);
                                    } catch (Exception ex) {
                                        Logger.getLogger(ChooseOrDragFileMethods.class.getName()).error(ex.getMessage());
                                        ex.printStackTrace();
                                    }

                                }
                            }
                        } catch (IOException ex) {
                            Logger.getLogger(ChooseOrDragFileMethods.class.getName()).error(ex.getMessage());
                            ex.printStackTrace();
                        }
                    }).start();
                }
            });

            ImageView imageView = new ImageView();
            imageView.setImage(new Image("images/cancel_circle@2x.png"));
            Button deleteBtn = new Button();
            deleteBtn.setStyle("-fx-background-color: white; -fx-cursor: hand;");
            deleteBtn.setGraphic(imageView);

            HBox hBox = new HBox();
            hBox.getStyleClass().add("list-view-hbox");
            HBox.setHgrow(region, Priority.ALWAYS);
            hBox.setAlignment(Pos.CENTER_LEFT);
            hBox.setPadding(new Insets(0, 10, 0, 10));

            if (!type) {
                ImageView dowImageView = new ImageView();
                dowImageView.setImage(new Image("images/download@2x.png"));
                dowImageView.setFitWidth(16);
                dowImageView.setFitHeight(16);

                Button downloadBtn = new Button();
                downloadBtn.setStyle("-fx-background-color: transparent; -fx-cursor: hand;");
                downloadBtn.setOnMouseEntered(event -> {
                    downloadBtn.setEffect(new ColorAdjust(0.1, 1.0, 0.002, 1));
                });
                downloadBtn.setOnMouseExited(event -> downloadBtn.setEffect(null));

                downloadBtn.setGraphic(dowImageView);
                downloadBtn.setPadding(new Insets(0, 0, 0, 5));
                // Saving has three paths. With descriptionList present and a matching description,
                // the container body is written. With descriptionList present but no match, the
                // file is copied from disk. With no descriptionList, the UtilController download
                // routine gets the unsigned list and the file.
                downloadBtn.setOnAction(event -> {
                    UtilController utilController=new UtilController();
                    System.out.println("descriptionList: " + descriptionList);
                    System.out.println("selectedFile: " + selectedFile);
                    if (descriptionList != null) { // Only for signed file

                        DataFileDescription description = descriptionList.stream()
                                .filter(d -> selectedFile.getName().equals(d.getFileName()))
                                .findFirst().orElse(null);
                        System.out.println("description: " + description);
                        if (description != null) {
                            FileChooser fileChooser = new FileChooser();
                            fileChooser.setTitle("Save");
                            fileChooser.setInitialFileName(selectedFile.getName());
                            fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("All Files", "*.*"));
                            // The save dialog's result is the target file written below.
                            File selectDir = fileChooser.showSaveDialog(new Stage());

                            System.out.println("event: " + event);
                            Button button = (Button) event.getSource();

                            try {
                                // getTypeSelector returns the simple class name, so the write
                                // happens for a plain Button source, which this handler's own
                                // button is.
                                if (button.getTypeSelector().equals("Button")) {
                                    OutputStream out = new FileOutputStream(selectDir);
                                    byte[] downloadFileBytes = description.getBody();
                                    out.write(downloadFileBytes);
                                    out.close();
                                }
                            } catch (Exception ex) {
                                Logger.getLogger(ChooseOrDragFileMethods.class.getName()).error(ex.getMessage());
                                ex.printStackTrace();
                            }
                        } else { // Only for un-signed file
                            FileChooser fileChooser = new FileChooser();
                            fileChooser.setTitle("Save");
                            fileChooser.setInitialFileName(selectedFile.getName());
                            fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("All Files", "*.*"));
                            File selectDir = fileChooser.showSaveDialog(new Stage());

                            Button button = (Button) event.getSource();

                            try {
                                if (button.getTypeSelector().equals("Button")) {
                                    OutputStream out = new FileOutputStream(selectDir);
                                    // Bytes are read from disk at click time, so the saved copy
                                    // reflects the file's current contents.
                                    byte[] downloadFileBytes = Files.readAllBytes(selectedFile.toPath());
                                    out.write(downloadFileBytes);
                                    out.close();
                                }
                            } catch (Exception ex) {
                                Logger.getLogger(ChooseOrDragFileMethods.class.getName()).error(ex.getMessage());
                                ex.printStackTrace();
                            }
                        }
                    } else {
                        utilController.downloadFiles(unSignedFileList, selectedFile);
                    }
                });

                hBox.getChildren().addAll(label, region, deleteBtn, downloadBtn);
                // The label width follows the list width minus 100 pixels, leaving room for the
                // delete and download buttons.
                label.prefWidthProperty().bind(listView.widthProperty().subtract(100));
            } else {
                hBox.getChildren().addAll(label, region, deleteBtn);
            }
            listView.getItems().add(hBox);

            // Delete decisions count all items, including the header and add-more rows; the
            // add-more row is already in the list by the time any click occurs.
            deleteBtn.setOnAction(event -> {
                // More than three items means at least two file rows remain: a header, two files
                // and the add-more row give 4, so the row is simply removed. Exactly three means
                // this is the last file, and instead of removing it the verification page is
                // opened in mode 2 with the current list and container path.
                if (listView.getItems().size() > 3) {
                    listView.getItems().remove(hBox);
                    // The file name is read back from the row's first child, which is always the
                    // label added above.
                    Label fileName = (Label) hBox.getChildren().get(0);
                    // With no descriptions, the file is dropped by name from unSignedFileList,
                    // which is then copied into allFileList again, or from allFileList directly
                    // when there is no unsigned list. With descriptions, both the matching
                    // description and the File object are removed, so later lookups by name no
                    // longer find it.
                    if (descriptionList == null) {
                        if (unSignedFileList != null) {
                            unSignedFileList.removeIf(file -> fileName.getText().equals(file.getName()));
                            allFileList.clear();
                            allFileList.addAll(unSignedFileList);
                        } else {
                            allFileList.removeIf(file -> fileName.getText().equals(file.getName()));
                        }
                    } else {
                        descriptionList.removeIf(j -> selectedFile.getName().equals(j.getFileName()));
                        allFileList.remove(selectedFile);
                    }
                } else if (listView.getItems().size() == 3) {
                    Text contentText = new Text();
                    contentText.textProperty().bind(localizedBinding.createStringBinding("delete_file_container"));
                    RemoveVerificationPage removeVerificationPage = new RemoveVerificationPage();
                    removeVerificationPage.openRemoveVerification(allFileList, null, path, anchorPane, contentText, null, flowPane, pane, 2,null,null, null, null,false);
                }
                // This flag is set after every delete click, whichever branch ran.
                CommonUtil.footerPosition = 1;
            });
        }

        // List view Last Hbox

        HBox listViewLastHBox = (HBox) listView.getItems().get(listView.getItems().size() - 1);
        // This runs before the add-more row is appended, so it styles the last item added so far,
        // normally the final file row.
        listViewLastHBox.setMinHeight(45);
        listViewLastHBox.getStyleClass().add("list-view-last-hbox");

        // Exports every file into a folder the user chooses; cancelling the chooser ends the
        // handler with nothing written.
        downloadsAll.setOnAction(event -> {
            Stage stage = (Stage) anchorPane.getScene().getWindow();
            DirectoryChooser dirChooser = new DirectoryChooser();
            dirChooser.setTitle("Select a folder");
            File selectedDir = dirChooser.showDialog(stage);
            if (selectedDir == null) {
                return;
            }

            try {
                System.out.println("path: " + path);
                // Stripping the label prefix gives the container file path.
                File adocFile=new File(path.replace("Container: ",""));
                // If the container file exists, its data files are written out through
                // OverrideFile, and only list entries that are files on disk are passed on as
                // well. Otherwise every listed file is copied from disk into the folder under its
                // own name.
                if(adocFile.exists()){
                    byte[] bytes=Files.readAllBytes(adocFile.toPath());
                    // The whole container is read into memory and loaded; an unreadable or invalid
                    // container ends in the IOException or MisServiceException catch below.
                    SignedContainer container = SignedContainer.loadFromBytesArray(bytes);
                    for (DataFile dataFile : container.getDataFiles()) {
                        OverrideFile overrideFile=new OverrideFile();
                        overrideFile.getAlert(selectedDir.getPath(),dataFile,false);
                    }
                    for(File selectFile:allFileList){
                        if(selectFile.isAbsolute()){
                            OverrideFile overrideFile=new OverrideFile();
                            overrideFile.getAlertFileDescription(selectedDir.getPath(),selectFile,false);
                        }
                    }
                }else{
                    for (File dataFile : allFileList) {
                        byte[] downloadFileBytes = Files.readAllBytes(dataFile.toPath());
                        // Each copy is written as selectedDir/name, so an existing file with that
                        // name in the folder is overwritten, and two listed files with the same
                        // name leave only the later one.
                        OutputStream out = new FileOutputStream(new File(selectedDir, dataFile.getName()));
                        out.write(downloadFileBytes);
                        out.close();
                    }
                }
            } catch (IOException | MisServiceException ex) {
                Logger.getLogger(ChooseOrDragFileMethods.class.getName()).error(ex.getMessage());
                ex.printStackTrace();
            }
        });

        // Create a new FlowPane
        FlowPane fourthPane = new FlowPane();
        // The trailing row is as wide as the add-more button and centres it. It has to stay the
        // last item because the count binding and the delete checks count it.
        fourthPane.prefWidthProperty().bind(addMoreFiles.widthProperty());
        fourthPane.getChildren().add(addMoreFiles);
        fourthPane.setAlignment(Pos.CENTER);
        fourthPane.getStylesheets().add(getClass().getResource("/css/addMoreFile.css").toExternalForm());
        listView.getItems().add(fourthPane);

    }

    // Change container file path
    public void changeAdocFilePath(Button changeFile, Label renbeNixPath) {
        // The label holds "Container: " followed by an absolute path. The prefix is stripped to
        // seed the dialog's folder and file name, and a chosen file is written back with the
        // prefix. Cancelling leaves the label unchanged.
        changeFile.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                FileChooser fileChooser = new FileChooser();
                File directoryFile = new File(renbeNixPath.getText().replace("Container: ", ""));
                fileChooser.setInitialDirectory(new File(directoryFile.getParent()));
                fileChooser.setInitialFileName(renbeNixPath.getText().replace("Container: ", ""));
                // Only .adoc files are offered by the filter.
                fileChooser.getExtensionFilters().addAll(new FileChooser.ExtensionFilter("Adoc File", "*.adoc"));
                File selectedFile = fileChooser.showSaveDialog(null);
                if (selectedFile != null) {
                    renbeNixPath.setText("Container: " + selectedFile.getAbsolutePath());
                }
            }
        });
    }

    // Drag Over Area
    public void setOnDragOver(FlowPane loadFlowPane, Pane layerPane) {
        // Each drag-over shows the dark overlay and brings it to the front. The transfer is
        // accepted only for file drags whose source is not the pane itself, so other drags still
        // show the overlay but cannot drop.
        loadFlowPane.setOnDragOver(new EventHandler<DragEvent>() {
            @Override
            public void handle(DragEvent event) {
                System.out.println("event: " + event);
                layerPane.setStyle("-fx-background-color: #025365; -fx-opacity: 0.9");
                layerPane.toFront();
                if (event.getGestureSource() != loadFlowPane && event.getDragboard().hasFiles()) {
                    event.acceptTransferModes(TransferMode.COPY_OR_MOVE);
                }
                event.consume();
            }
        });
    }

    // Drag Exited Area
    public void setOnDragExited(FlowPane loadFlowPane, Pane layerPane) {
        // Hides the overlay by making it transparent and sending it behind the content; nothing
        // else is reset.
        loadFlowPane.setOnDragExited(new EventHandler<DragEvent>() {
            @Override
            public void handle(DragEvent event) {
                layerPane.setStyle("-fx-background-color: transparent");
                layerPane.toBack();
            }
        });

    }

    //Drag Dropped Area
    public void setOnDragDropped(List<File> allFileList, ChooseOrDragFileController chooseOrDragFileController, AnchorPane anchorPane) {
        // The drop target is looked up by the id "loadFlowPane" in the given AnchorPane.
        FlowPane loadFlowPane = (FlowPane) anchorPane.lookup("#loadFlowPane");

        System.out.println("Dropped here-----------------------");
        loadFlowPane.setOnDragDropped(new EventHandler<DragEvent>() {

            @Override
            public void handle(DragEvent event) {
                Dragboard db = event.getDragboard();
                List<File> fileList = db.getFiles();
                FileExtension fileExtension = new FileExtension();
                // Files whose extension, as FileExtension reports it, is "app" are left out;
                // everything else is kept.
                List<File> selectedFiles = fileList.stream().filter(file -> !fileExtension.getExtension(file.getName()).equals("app")).collect(Collectors.toList());
                fileList.clear();
                boolean success = false;

                if (db.hasFiles()) {
                    try {
                        // Dropped files are appended to the shared list. The controller then gets
                        // both the full list and just the new files to rebuild the body.
                        allFileList.addAll(selectedFiles);
                        chooseOrDragFileController.createDynamicBody(allFileList, selectedFiles, anchorPane);
                    } catch (Exception ex) {
                        Logger.getLogger(ChooseOrDragFileMethods.class.getName()).error(ex.getMessage());
                        ex.printStackTrace();

                    }
                    // The drop is reported as completed whenever the dragboard carries files,
                    // including when building the body threw and was logged.
                    success = true;
                }
                event.setDropCompleted(success);
                event.consume();
            }
        });
    }
}
