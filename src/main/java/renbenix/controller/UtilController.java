package renbenix.controller;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import javafx.scene.control.TextField;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import org.apache.log4j.Logger;

/**
 * Helpers shared by the controllers: input length, saving a file and the mail client.
 */
public class UtilController {

    /**
     * Keeps the field's text at most maxLength characters long.
     */
    public void getTextProperty(TextField field, int maxLength) {
        field.textProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null && newValue.length() > maxLength) {
                field.setText(newValue.substring(0, maxLength));
            }
        });
    }

    /**
     * Saves a copy of selectedFile where the user chooses.
     */
    public void downloadFiles(List<File> unSignedFileList, File selectedFile) {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Save");
        fileChooser.setInitialFileName(selectedFile.getName());
        fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("All Files", "*.*"));
        File target = fileChooser.showSaveDialog(new Stage());
        if (target == null) {
            return;
        }
        try {
            Files.copy(selectedFile.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            Logger.getLogger(UtilController.class.getName()).error(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Opens the mail client with a new message carrying the file at attachmentPath.
     */
    public static void composeEmail(String to, String subject, String body, String attachmentPath) throws Exception {
        String mailto = "mailto:" + to + "?subject=" + encode(subject) + "&body=" + encode(body)
                + "&attachment=" + encode(attachmentPath);
        Desktop.getDesktop().mail(new URI(mailto));
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
