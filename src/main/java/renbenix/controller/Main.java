/*
 * Starts the desktop client. main prepares bundle decoding, the service configuration and an
 * optional file path before launching JavaFX. start configures logging, chooses the UI locale from
 * stored preferences, and opens either the welcome screen or the signing screen in the primary
 * stage.
 */
package renbenix.controller;

import renbenix.util.Config;
import renbenix.util.LocalizedBinding;
import renbenix.util.SingleObject;

import ee.talrolor.asanimza.toolkit.MisServices;

import java.util.Locale;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javafx.application.Application;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class Main extends Application {

    private static Logger logger = Logger.getLogger(Main.class);


    public static void main(String[] args) throws Exception {
        // The bundles are read as ISO-8859-1; LocalizedBinding turns their UTF-8 bytes into text.
        System.setProperty("java.util.PropertyResourceBundle.encoding", "ISO-8859-1");
        String misConfFile = "misservices.cfg.prod";
        // The service configuration is loaded before launch, so it is in place before any screen
        // starts.
        MisServices.initConf("jar://" + misConfFile);

        // The first command-line argument, if any, is kept as the path of a file to open. Extra
        // arguments are not used here.
        if (args.length > 0) {
            Config.openFilePath = args[0];
        }
        launch(args);
    }

    @Override
    public void start(Stage primaryStage) throws Exception {

        PropertyConfigurator.configure(getClass().getResource("/log4j.properties"));
        LocalizedBinding localizedBinding = SingleObject.getLocalizedBinding();
        Preferences userPreferences = Preferences.userRoot().node(".");
        ObjectProperty<Locale> locale = new SimpleObjectProperty<>();
        // Only a stored "en" selects English. A missing value or any other value falls back to
        // Azerbaijani.
        if (userPreferences.get("lang", "").equals("en")) {
            locale.set(Locale.ENGLISH);
        } else {
            locale.set(new Locale("az", "AZ"));
        }
        localizedBinding.localeProperty().bind(locale);

        logger.error("error configuration is successful !!");
        String startScene;
        StageStyle stageStyle;
        // An empty "startFxml" preference opens the welcome screen at a fixed size. Any stored
        // value opens the resizable signing screen instead.
        if (userPreferences.get("startFxml", "").equals("")) {
            startScene = "welcome.fxml";
            stageStyle = StageStyle.DECORATED;
            primaryStage.setResizable(false);
        } else {
            startScene = "signature_drag_file.fxml";
            stageStyle = StageStyle.DECORATED;
            primaryStage.setResizable(true);
        }
        primaryStage.getIcons().add(new Image("images/renbenix_main.jpg"));
        // The FXML always gets the Azerbaijani bundle, while the captions bound through
        // LocalizedBinding follow the locale chosen above.
        ResourceBundle resourceBundle = ResourceBundle.getBundle("language", new Locale("az"));
        System.out.println("resourceBundle: " + resourceBundle.getString("refresh"));
        Parent root = FXMLLoader.load(getClass().getResource("/fxml/" + startScene), resourceBundle);
        // initStyle must run before the stage is first shown, which JavaFX enforces.
        primaryStage.initStyle(stageStyle);
        primaryStage.setTitle("RenbeNix Client");
        primaryStage.setScene(new Scene(root));
        primaryStage.setMinHeight(674);
        primaryStage.setMinWidth(1114);
        primaryStage.show();
    }
}
