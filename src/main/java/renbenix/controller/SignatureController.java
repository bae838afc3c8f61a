/*
 * Builds the file-loading screen and passes the chosen files to
 * ChooseOrDragFileController.createDynamicBody, which draws the body for them. initialize adds the
 * header and main menu to anchorPane, hooks the drag handlers to loadFlowPane and layerPane, binds
 * the localized texts and, when Config.openFilePath is set, opens that file at once. chooseFIle
 * and the drop handler share allFileList, so files build up across choices and drops. chooseFIle
 * relies on initialize having run first, because the filter list is filled there.
 */
package renbenix.controller;

import renbenix.util.Config;
import renbenix.util.LocalizedBinding;
import renbenix.util.SingleObject;
import renbenix.view.createDesign.ChooseOrDragFile;
import renbenix.view.createDesign.CloseVerification;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import org.apache.log4j.Logger;

public class SignatureController implements  Initializable {

    @FXML
    AnchorPane anchorPane;

    @FXML
    FlowPane loadFlowPane;

    @FXML
    Pane contentPane;

    @FXML
    Pane layerPane;

    @FXML
    Button chooseFIleId;
    @FXML
    Label dragFile, signedFile;

    /**
     * Filter patterns for the file chooser; this stays null until initialize fills it.
     */
    private List<String> fileList;
    /**
     * Every file picked or dropped builds up here; the same list instance goes to the drop handler
     * in initialize, so both paths see one collection.
     */
    private final List<File> allFileList = new ArrayList<>();

    @FXML
    void chooseFIle(ActionEvent event) {

        System.out.println("loadFlowPane in constructor: " + loadFlowPane);

        ChooseOrDragFileController chooseOrDragFileController = new ChooseOrDragFileController();

        FileChooser fileChooser = new FileChooser();
        // The only pattern is "*.*", added in initialize, so any file can be picked.
        fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("Files", fileList));

        // The owner window comes from anchorPane's scene, so this only works once the screen is
        // shown.
        Stage stage = (Stage) anchorPane.getScene().getWindow();
         // The dialog returns null when the user picks nothing, and then nothing changes.
         List<File> selectedFiles = fileChooser.showOpenMultipleDialog(stage);
        if (selectedFiles != null) {

            allFileList.addAll(selectedFiles);
            HashMap<String, Object> map = null;
            try {

                // Passes the whole list so far and, separately, just this batch, so the body can
                // tell the new files from the old ones.
                map = chooseOrDragFileController.createDynamicBody(allFileList, selectedFiles, anchorPane);

            } catch (Exception e) {
                Logger.getLogger(SignatureController.class.getName()).error(e.getMessage());
                e.printStackTrace();
                // The batch that was not shown leaves the list, and the user is told.
                allFileList.removeAll(selectedFiles);
                Text errorText = new Text();
                errorText.textProperty().bind(SingleObject.getLocalizedBinding().createStringBinding("INTERNAL_ERROR"));
                new CloseVerification().openCloseVerification(anchorPane, errorText);
            }
        }

    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {

        LocalizedBinding localizedBinding = SingleObject.getLocalizedBinding();
        System.out.println("localizedBinding.getLocale() in initialize: " + localizedBinding.getLocale());
        fileList = new ArrayList<>();
        fileList.add("*.*");

        FlowPane asanImzaBodyFlowPane = new FlowPane();
        asanImzaBodyFlowPane.setId("asanImzaBodyFlowPane");
        HeaderController headerController = new HeaderController();
        HBox hBox = headerController.getHeader(anchorPane);

        MainMenuController menuController = new MainMenuController();
        MyAsanImzaController asanImzaController = new MyAsanImzaController();
        VBox vBox = menuController.getMainMenu(anchorPane, asanImzaBodyFlowPane, asanImzaController, hBox);
        vBox.setId("mainMenuVBox");

        anchorPane.getChildren().addAll(hBox, vBox);

        // layerPane starts at the back; the drag-over and drag-exit handlers below receive it
        // together with loadFlowPane.
        layerPane.toBack();

        ChooseOrDragFile chooseOrDragFile = new ChooseOrDragFile();
        ChooseOrDragFileController chooseOrDragFileController = new ChooseOrDragFileController();

        chooseOrDragFile.setOnDragOver(loadFlowPane, layerPane);
        chooseOrDragFile.setOnDragExited(loadFlowPane, layerPane);
        chooseOrDragFile.setOnDragDropped(allFileList, chooseOrDragFileController, anchorPane);

        chooseFIleId.textProperty().bind(localizedBinding.createStringBinding("load_file"));
        dragFile.textProperty().bind(localizedBinding.createStringBinding("drag_file"));
        signedFile.textProperty().bind(localizedBinding.createStringBinding("signed_file"));

        // An empty path means the program was started without a file to open.
        boolean isInstantOpen = !Config.openFilePath.equals("");

        List<File> argFileList = new ArrayList<>();
        List<File> argSelectedFileList = new ArrayList<>();
        // The File objects are built even when the path is empty, but only the instant-open branch
        // uses them.
        argFileList.add(new File(Config.openFilePath));
        argSelectedFileList.add(new File(Config.openFilePath));

        if (isInstantOpen) {

            // Deferred until the screen is in its window, which the body's footer needs.
            Platform.runLater(() -> {
            HashMap<String, Object> map = null;
            try {

                System.out.println("argFileList: " + argFileList);
                map = chooseOrDragFileController.createDynamicBody(argFileList, argSelectedFileList, anchorPane);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.getLogger(SignatureController.class.getName()).error(e.getMessage());
            }
            });

            // Cleared right away, before the deferred task runs; the task works on the File
            // objects built above, so it still opens the file, while a later load of this screen
            // won't reopen it.
            Config.openFilePath = "";
        }
    }
}
