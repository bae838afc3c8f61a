/*
 * Builds the header bar with localized settings and help buttons and wires their actions.
 * getHeader binds the button labels and hands the buttons and a shared ImageView to
 * Header.createHeader. It then makes the settings button open the settings view with that same
 * anchor pane and image. The help button opens a language-specific help page in the system browser
 * on a background thread.
 */
package renbenix.controller;

import renbenix.util.LocalizedBinding;
import renbenix.util.SingleObject;
import renbenix.view.createDesign.Header;
import renbenix.view.createDesign.Settings;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;

import javafx.scene.control.Button;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;

import org.apache.log4j.Logger;

class HeaderController {
    private final Header header = new Header();
    /**
     * The buttons are created once per controller, so calling getHeader again rebinds and rewires
     * the same button instances.
     */
    private final Button settingBtn = new Button();
    private final Button helpBtn = new Button();
    private final Settings settings = new Settings();

    HBox getHeader(AnchorPane anchorPane) {
        LocalizedBinding localizedBinding = SingleObject.getLocalizedBinding();
        settingBtn.textProperty().bind(localizedBinding.createStringBinding("settings_btn"));
        helpBtn.textProperty().bind(localizedBinding.createStringBinding("help_btn"));

        helpBtn.setOnAction(event1 -> {
            // The language follows the current label: a label containing "Help" gives "en", and
            // any other label text gives "az".
            String lang = helpBtn.getText().contains("Help") ? "en" : "az";
            // Off the JavaFX thread: on Linux a Desktop call made there never returns.
            new Thread(() -> {
                try {
                    Desktop.getDesktop().browse(new URL("https://help.example/category/doc-" + lang).toURI());
                } catch (IOException | URISyntaxException e) {
                    e.printStackTrace();
                    Logger.getLogger(HeaderController.class.getName()).error(e.getMessage());
                }
            }).start();
        });
        ImageView image = new ImageView();
        HBox head = header.createHeader(anchorPane, settingBtn, helpBtn, image);
        settingBtn.setOnAction(event -> settings.openSettings(anchorPane, image));
        return head;
    }
}
