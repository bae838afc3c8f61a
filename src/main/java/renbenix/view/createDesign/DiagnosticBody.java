/*
 * Builds a panel of diagnostic rows, each an HBox pairing a key label with a value label, followed
 * by a spacer and a browser list, and wires the given save button to write the same rows to a text
 * file. Keys are localized bindings apart from the fixed locale key; values are fixed text except
 * the operating system name, read from the os.name system property. The save handler reads the
 * labels' text at click time, so the file follows whichever language is active then.
 */
package renbenix.view.createDesign;

import renbenix.util.LocalizedBinding;
import renbenix.util.SingleObject;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

class DiagnosticBody {

    /**
     * The handler set on saveDiagnostic closes over the labels created in this call; calling this
     * again with the same button replaces that handler with one bound to the newer labels.
     */
    VBox getDiagnosticBody(Button saveDiagnostic) {

        final LocalizedBinding localizedBinding = SingleObject.getLocalizedBinding();

        final VBox diagnosticBody = new VBox();
        // Padding of 15 px on top and left only.
        diagnosticBody.setPadding(new Insets(15, 0, 0, 15));

        // Locale
        final HBox localeHBox = new HBox();
        final Label locale = new Label();
        locale.setText("Locale:");
        locale.getStyleClass().add("diagnostic-label-key");
        final Label localeValue = new Label();
        localeValue.setText("English / 1252 (ANSI - Latin I)");
        localeValue.getStyleClass().add("diagnostic-label-value");
        localeHBox.setSpacing(5);
        localeHBox.getChildren().addAll(locale, localeValue);
        // end locale

        // User right
        final HBox userRightHBox = new HBox();
        final Label userRight = new Label();
        userRight.textProperty().bind(localizedBinding.createStringBinding("user_rights"));
        userRight.getStyleClass().add("diagnostic-label-key");
        final Label userRightValue = new Label();
        userRightValue.setText("Administrator");
        userRightValue.getStyleClass().add("diagnostic-label-value");
        userRightHBox.setSpacing(5);
        userRightHBox.getChildren().addAll(userRight, userRightValue);
        // end user right

        // Base version
        final HBox baseVersionHBox = new HBox();
        final Label baseVersion = new Label();
        baseVersion.textProperty().bind(localizedBinding.createStringBinding("base_version"));
        baseVersion.getStyleClass().add("diagnostic-label-key");
        final Label baseVersionValue = new Label();
        baseVersionValue.setText("3.4");
        baseVersionValue.getStyleClass().add("diagnostic-label-value");
        baseVersionHBox.setSpacing(5);
        baseVersionHBox.getChildren().addAll(baseVersion, baseVersionValue);
        // end base version

        // App version
        final HBox appVersionHBox = new HBox();
        final Label appVersion = new Label();
        appVersion.textProperty().bind(localizedBinding.createStringBinding("app_version"));
        appVersion.getStyleClass().add("diagnostic-label-key");
        final Label appVersionValue = new Label();
        appVersionValue.setText("3.4_Beta");
        appVersionValue.getStyleClass().add("diagnostic-label-value");
        appVersionHBox.setSpacing(5);
        appVersionHBox.getChildren().addAll(appVersion, appVersionValue);
        // end app version

        // OS
        final HBox osHBox = new HBox();
        final Label os = new Label();
        os.textProperty().bind(localizedBinding.createStringBinding("operation_system"));
        os.getStyleClass().add("diagnostic-label-key");
        final Label osValue = new Label();
        // Read from the running JVM's system properties, unlike the fixed values in the other
        // rows.
        osValue.setText(System.getProperty("os.name"));
        osValue.getStyleClass().add("diagnostic-label-value");
        osHBox.setSpacing(5);
        osHBox.getChildren().addAll(os, osValue);
        // end os

        final Region region = new Region();
        region.setPrefHeight(30);

        final Label browsers = new Label();
        browsers.getStyleClass().add("diagnostic-label-key");
        browsers.textProperty().bind(localizedBinding.createStringBinding("browsers"));

        final Label chrome = new Label();
        chrome.setText("Google Chrome (90.0.4430.212)");
        chrome.getStyleClass().add("diagnostic-label-value");

        final Label edge = new Label();
        edge.setText("Microsoft Edge (91.0.864.37)");
        edge.getStyleClass().add("diagnostic-label-value");

        final Label explorer = new Label();
        explorer.setText("Internet Explorer (11.1198.18362.0)");
        explorer.getStyleClass().add("diagnostic-label-value");

        // This order is the on-screen order, and the save handler writes its rows in the same
        // order.
        diagnosticBody.getChildren().addAll(localeHBox, userRightHBox, baseVersionHBox, appVersionHBox, osHBox, region, browsers, chrome, edge, explorer);

        saveDiagnostic.setOnAction(event -> {
            try {
                final FileChooser fileChooser = new FileChooser();
                // The extension filter only narrows what the dialog lists; the chosen path is used
                // unchanged, and the code adds no extension itself.
                fileChooser.setInitialFileName("renbenix_client_1_5_1.txt");
                final FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("Text Files", "*.txt");
                fileChooser.getExtensionFilters().add(extFilter);
                // Blocks until the user picks a file or cancels; the owner is a new, never-shown
                // stage rather than the window holding the button.
                final File selectDir = fileChooser.showSaveDialog(new Stage());
                // The save dialog was cancelled
                if (selectDir == null) {
                    return;
                }
                final File file = new File(selectDir.getPath());
                // Opening the stream creates the file or truncates an existing one; the writer has
                // no charset given, so it uses the platform default.
                final FileOutputStream fos = new FileOutputStream(file);
                try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos))) {
                    // Each key/value row is the key text, one space, then the value text on its
                    // own line; the browser heading and the three browser rows are written alone.
                    bw.write(locale.getText() + " " + localeValue.getText());
                    bw.newLine();
                    bw.write(userRight.getText() + " " + userRightValue.getText());
                    bw.newLine();
                    bw.write(baseVersion.getText() + " " + baseVersionValue.getText());
                    bw.newLine();
                    bw.write(appVersion.getText() + " " + appVersionValue.getText());
                    bw.newLine();
                    bw.write(os.getText() + " " + osValue.getText());
                    bw.newLine();
                    bw.write(browsers.getText());
                    bw.newLine();
                    bw.write(chrome.getText());
                    bw.newLine();
                    bw.write(edge.getText());
                    bw.newLine();
                    bw.write(explorer.getText());
                    // Closing at the end of the block flushes the buffered rows into the file, also
                    // when a write fails. No line break follows the last row.
                }
            } catch (Exception e) {
                // Any failure, such as an unwritable path, is printed, and the click has no
                // further visible effect.
                e.printStackTrace();
            }
        });

        return diagnosticBody;
    }
}
