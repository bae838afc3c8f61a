/*
 * Drives the welcome screen. initialize fills a language combo with az and en, binds the shared
 * LocalizedBinding's locale to the combo's value, and binds every label and the next button to
 * keyed string bindings from that object, so the texts re-translate whenever the selection
 * changes. The next button writes a start screen and a language code to user preferences and opens
 * the application_allow stage. The tax logo button opens a tax site page in the system browser on
 * a background thread. Its graphic is rebound to one of two SVG logos each time a combo cell
 * updates.
 */
package renbenix.controller;

import renbenix.util.LocalizedBinding;
import renbenix.util.SingleObject;
import renbenix.util.SvgLoader;

import java.awt.Desktop;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Group;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.stage.StageStyle;

import org.apache.log4j.Logger;

public class WelcomeController implements Initializable {

    private final Controller controller = new Controller();

    @FXML
    private ComboBox combo;

    @FXML
    private Label title, welcomeText, selectLang;

    @FXML
    private Button button, taxLogoId;

    /**
     * The shared instance from SingleObject; once initialize binds its locale to the combo, the
     * cell factory and buttonAction read the selected language from it.
     */
    private final LocalizedBinding localizedBinding = SingleObject.getLocalizedBinding();


    @FXML
    void buttonAction(ActionEvent actionEvent) {
        // Values written to this user-root node persist across application runs.
        Preferences preferences = Preferences.userRoot().node(".");
        preferences.put("startFxml", "signature_drag_file");
        controller.openStage("/fxml/application_allow.fxml", StageStyle.DECORATED, "RenbeNix Client", false, actionEvent);
        LocalizedBinding localizedBinding = SingleObject.getLocalizedBinding();

        // English stores "en"; every other locale, az included, stores "az".
        if (localizedBinding.getLocale().getLanguage().equals("en")) {
            preferences.put("lang", "en");
        } else {
            preferences.put("lang", "az");
        }
    }

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
        // Only these two locales are offered, so the lang preference and the logo choice only ever
        // meet az or en.
        combo.getItems().addAll(new Locale("az"), new Locale("en"));
        // The dropdown cells and the button cell share one factory, so the closed combo and its
        // list show the same language names.
        combo.setCellFactory(lv -> createListCell());
        combo.setButtonCell(createListCell());
        // With az preselected, the screen starts in Azerbaijani until the user picks en.
        combo.getSelectionModel().select(new Locale("az"));
        // While bound, the locale follows the combo and cannot be set directly; JavaFX throws on
        // set of a bound property.
        localizedBinding.localeProperty().bind(combo.valueProperty());

        // Each binding resolves its key against the current locale and recomputes when the combo
        // changes.
        title.textProperty().bind(localizedBinding.createStringBinding("welcome_title"));
        welcomeText.textProperty().bind(localizedBinding.createStringBinding("welcome_text"));
        selectLang.textProperty().bind(localizedBinding.createStringBinding("select_lang"));
        button.textProperty().bind(localizedBinding.createStringBinding("btn_next"));


        //Open tax site on button
        taxLogoId.setOnAction(event -> {
            // The site language comes from the button text: text containing "STATE" gives en,
            // anything else (including empty text) gives az.
            String lang = taxLogoId.getText().contains("STATE") ? "en" : "az";
            // Off the JavaFX thread: on Linux a Desktop call made there never returns.
            new Thread(() -> {
                try {
                    Desktop.getDesktop().browse(new URL("https://www.taxes.gov.az/" + lang + "/page/dovlet-vergi-xidmetinin-aparati").toURI());

                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.getLogger(WelcomeController.class.getName()).error(e.getMessage());
                }
            }).start();

        });

    }

    /**
     * Renders each Locale by its name in that same language, for example "English" for en. Every
     * update also rebinds the tax logo graphic.
     */
    private  ListCell<Locale> createListCell() {
        return new ListCell<Locale>() {
            @Override
            public void updateItem(Locale locale, boolean empty) {
                super.updateItem(locale, empty);
                // Reused cells that become empty are cleared so they don't keep a stale language
                // name.
                if (empty) {
                    setText("");
                } else {
                    setText(locale.getDisplayLanguage(locale));
                }

                // The binding's only dependency is this local property, which nothing sets. The
                // logo is therefore picked from the locale at first evaluation and changes only
                // when updateItem runs again and rebinds.
                final SimpleIntegerProperty integerProperty = new SimpleIntegerProperty();
                // Both SVGs are reloaded on every updateItem call. Index 0 is taxes_logo.svg and
                // index 1 is taxes_logo_az.svg.
                List<Group> groupList = Arrays.asList(
                        new Group(new SvgLoader().loadSvg(this.getClass().getResourceAsStream("/images/taxes_logo.svg"))),
                        new Group(new SvgLoader().loadSvg(this.getClass().getResourceAsStream("/images/taxes_logo_az.svg")))
                        );

                //Change tax img
                taxLogoId.graphicProperty().bind(Bindings.createObjectBinding(()->{
                    // A locale string containing "az" picks index 1, the az logo. Any other
                    // locale, for example "en", picks index 0.
                    return groupList.get((localizedBinding.getLocale().toString().contains("az") ? 1 : 0));
                }, integerProperty));
            }
        };

    }
}
