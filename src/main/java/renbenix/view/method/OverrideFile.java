/*
 * Writes a file to disk from one of three sources (a container data file, a data file description
 * or a local file) and asks before replacing an existing target. Each writer picks the target from
 * dowType: true means the path is already the target file, false means it is a folder joined with
 * the source's file name. If the target exists, a modal Yes/No alert with localized text decides
 * whether it is overwritten. Failures are logged and swallowed, so callers get no signal.
 * addMoreFileAlert puts the same question when newly chosen files share names with a file list.
 */
package renbenix.view.method;

import renbenix.util.LocalizedBinding;
import renbenix.util.SingleObject;

import ee.talrolor.asanimza.toolkit.DataFile;
import ee.talrolor.asanimza.toolkit.DataFileDescription;
import ee.talrolor.asanimza.toolkit.MisServiceException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javafx.beans.property.SimpleStringProperty;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.image.Image;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.apache.log4j.Logger;

public class OverrideFile {

    /**
     * Supplies the localized text for the overwrite question and is fetched once per instance from
     * the shared holder.
     */
    private final LocalizedBinding localizedBinding= SingleObject.getLocalizedBinding();

    /**
     * Joins folder and name, then throws an IOException when the canonical result lies outside the
     * folder's canonical form or is the folder itself. Path.startsWith compares whole name
     * elements, so for folder /data/out the name ../x resolves to /data/x and fails, ../outer/x
     * fails too although its text starts with /data/out, and . resolves to the folder and fails.
     * The joined, non-canonical file is what is returned.
     */
    private static File resolveInFolder(String folder, String fileName) throws IOException {
        File file = new File(folder + "/" + fileName);
        File base = new File(folder + "/").getCanonicalFile();
        File target = file.getCanonicalFile();
        if (!target.toPath().startsWith(base.toPath()) || target.equals(base)) {
            throw new IOException("Invalid file name: " + fileName);
        }
        return file;
    }

    //save downloaded file, asking before overwriting an existing one
    public void getAlert(String path, DataFile dataFile, boolean dowType) {
        SimpleStringProperty alertText = new SimpleStringProperty();
        // The binding keeps the text in the current language, and getValue reads it when the alert
        // is built.
        alertText.bind(localizedBinding.createStringBinding("override_file"));

        try {
            // With dowType true the path names the target itself; otherwise resolveInFolder
            // appends the data file's name, and its IOException lands in the catch below, so
            // nothing is written.
            File file;

            //if  no any fie selected that time will download all the files
            file = dowType ? new File(path) : resolveInFolder(path, dataFile.getFileName());

            if (file.exists()) {
                // open alert
                Alert filesAlert = new Alert(Alert.AlertType.NONE,file.getName() + " " + alertText.getValue(),
                        ButtonType.YES, ButtonType.NO);
                // Application-modal, so the rest of the app takes no input until the user answers,
                // and showAndWait blocks until the alert closes.
                filesAlert.initModality(Modality.APPLICATION_MODAL);
                filesAlert.initStyle(StageStyle.DECORATED);
                // The dialog's window is a Stage, which lets the app icon from the classpath image
                // be set on it.
                Stage stage = (Stage) filesAlert.getDialogPane().getScene().getWindow();
                stage.getIcons().add(new Image("images/renbenix-color.png"));
                Optional<ButtonType> result = filesAlert.showAndWait();
                // Any answer other than Yes leaves the existing file unchanged.
                if (result.get() == ButtonType.YES) {
                    // FileOutputStream truncates the existing file, so the bytes are fetched
                    // first and a failed fetch leaves the file as it was.
                    byte[] downloadFileBytes = dataFile.getBody();
                    try (OutputStream out = new FileOutputStream(file)) {
                        out.write(downloadFileBytes);
                    }
                }
            } else {
                //download files
                byte[] downloadFileBytes = dataFile.getBody();
                try (OutputStream out = new FileOutputStream(file)) {
                    out.write(downloadFileBytes);
                }
            }

        } catch (IOException | MisServiceException e) {
            // The method returns normally after logging and printing the trace, so the caller
            // cannot tell that nothing was written.
            Logger.getLogger(OverrideFile.class.getName()).error(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Copies a local file to the target with the same dowType rule and overwrite question as
     * getAlert. In the folder case the source's name is appended by plain string joining. Any
     * Exception is caught and logged.
     */
    public void getAlertFileDescription(String path, File fileDescription, boolean dowType) {
        SimpleStringProperty alertText = new SimpleStringProperty();
        alertText.bind(localizedBinding.createStringBinding("override_file"));

        try {
            File file;

            //if  no any fie selected that time will download all the files
            file = new File(dowType ? path : path + "/" + fileDescription.getName());

            if (file.exists()) {
                // open alert
                Alert filesAlert = new Alert(Alert.AlertType.NONE,file.getName() + " " + alertText.getValue(),
                        ButtonType.YES, ButtonType.NO);
                filesAlert.initModality(Modality.APPLICATION_MODAL);
                filesAlert.initStyle(StageStyle.DECORATED);
                Stage stage = (Stage) filesAlert.getDialogPane().getScene().getWindow();
                stage.getIcons().add(new Image("images/renbenix-color.png"));
                Optional<ButtonType> result = filesAlert.showAndWait();
                if (result.get() == ButtonType.YES) {
                    // The bytes are read before the file is opened, so a failed read leaves it as
                    // it was.
                    // The whole source file is read into memory before writing.
                    byte[] downloadFileBytes = Files.readAllBytes(fileDescription.toPath());
                    try (OutputStream out = new FileOutputStream(file)) {
                        out.write(downloadFileBytes);
                    }
                }
            } else {
                //download files
                byte[] downloadFileBytes = Files.readAllBytes(fileDescription.toPath());
                try (OutputStream out = new FileOutputStream(file)) {
                    out.write(downloadFileBytes);
                }
            }
        } catch (Exception e) {
            Logger.getLogger(OverrideFile.class.getName()).error(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Package-private counterpart of getAlert for a DataFileDescription. It builds the target
     * through resolveInFolder and asks the same question.
     */
    void getAlertDescription(String path, DataFileDescription dataFileDescription, boolean dowType) {
        SimpleStringProperty alertText = new SimpleStringProperty();
        alertText.bind(localizedBinding.createStringBinding("override_file"));

        try {
            File file;

            //if  no any fie selected that time will download all the files
            file = dowType ? new File(path) : resolveInFolder(path, dataFileDescription.getFileName());
            if (file.exists()) {
                // open alert
                Alert filesAlert = new Alert(Alert.AlertType.NONE,file.getName() + " " + alertText.getValue(),
                        ButtonType.YES, ButtonType.NO);
                filesAlert.initModality(Modality.APPLICATION_MODAL);
                filesAlert.initStyle(StageStyle.DECORATED);
                Stage stage = (Stage) filesAlert.getDialogPane().getScene().getWindow();
                stage.getIcons().add(new Image("images/renbenix-color.png"));
                Optional<ButtonType> result = filesAlert.showAndWait();
                if (result.get() == ButtonType.YES) {
                    // The bytes are read before the file is opened, so a failed read leaves it as
                    // it was.
                    byte[] downloadFileBytes = dataFileDescription.getBody();
                    try (OutputStream out = new FileOutputStream(file)) {
                        out.write(downloadFileBytes);
                    }
                }
            } else {
                //download files
                byte[] downloadFileBytes = dataFileDescription.getBody();
                try (OutputStream out = new FileOutputStream(file)) {
                    out.write(downloadFileBytes);
                }
            }
        } catch (Exception e) {
            Logger.getLogger(OverrideFile.class.getName()).error(e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Matches entries by file name only, not by full path, and mutates both lists, which must be
     * modifiable. When no names are shared, neither list is changed and the adding is left to the
     * caller.
     */
    public void addMoreFileAlert(List<File> selectFileList, List<File> allFileList) {
        SimpleStringProperty alertText=new SimpleStringProperty();
        alertText.bind(localizedBinding.createStringBinding("override_file"));

        // Collects the entries of allFileList whose names occur among the selected files. The
        // alert lists these in List.toString form.
        List<File> sameFileList = allFileList.stream().filter(file -> selectFileList.stream().anyMatch(selectFile -> selectFile.getName().equals(file.getName()))).collect(Collectors.toList());
        if (sameFileList.size() > 0) {
            // open alert
            Alert filesAlert = new Alert(Alert.AlertType.NONE,sameFileList + " " + alertText.getValue(),
                    ButtonType.YES, ButtonType.NO);
            filesAlert.initModality(Modality.APPLICATION_MODAL);
            filesAlert.initStyle(StageStyle.DECORATED);
            Stage stage = (Stage)filesAlert.getDialogPane().getScene().getWindow();
            stage.getIcons().add(new Image("images/renbenix-color.png"));
            Optional<ButtonType> result = filesAlert.showAndWait();
            if (result.get() == ButtonType.YES) {
                System.out.println("allFileList: " + allFileList);
                System.out.println("selectFileList: " + selectFileList);
                System.out.println("sameFileList: " + sameFileList);
                // Yes replaces the clashing entries. For example, all [/a/x.pdf, /a/y.pdf] and
                // selected [/b/x.pdf, /b/z.pdf] give same [/a/x.pdf], and all then becomes
                // [/a/y.pdf, /b/x.pdf, /b/z.pdf].
                allFileList.removeIf(file->sameFileList.stream().anyMatch(selectFile->selectFile.getName().equals(file.getName())));
                allFileList.addAll(selectFileList);
            }else{
                // No keeps the old entries and drops the clashing names from the selection
                // instead: in the same example, selected becomes [/b/z.pdf] and all is unchanged.
                selectFileList.removeIf(file->sameFileList.stream().anyMatch(selectFile->selectFile.getName().equals(file.getName())));
            }
        }
    }
}
