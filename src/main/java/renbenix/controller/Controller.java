/*
 * Opens new application windows from FXML layouts. openStage replaces the window that raised an
 * event with a freshly loaded stage, while openCancelStage opens a small modal dialog on top of
 * the current one. Both load the layout from a classpath path, build a Stage and Scene around it
 * and show it. An IOException while reading the layout is caught, so the calling window stays as
 * it was.
 */
package renbenix.controller;

import java.io.IOException;
import java.net.URL;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.apache.log4j.Logger;

public class Controller implements Initializable {
    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }
    /**
     * Open all stages
     */
    public void openStage(String src, StageStyle stageStyle, String name, boolean setResizable, Event event) {
        try {
            // The layout here always gets the bundle for this fixed English locale, whatever
            // locale the rest of the UI uses.
            Locale l = new Locale("en", "EN");
            ResourceBundle resourceBundle = ResourceBundle.getBundle("language", l);
            Parent root = FXMLLoader.load(getClass().getResource(src), resourceBundle);
            Stage s = new Stage();
            s.getIcons().add(new Image("images/renbenix_main.jpg"));
            s.setTitle(name);
            s.setScene(new Scene(root));
            s.setMinHeight(674);
            s.setMinWidth(1114);
            s.setResizable(setResizable);
            // The new stage is shown before the old window is hidden. In the reverse order no
            // window would be showing for a moment, and under JavaFX's default implicit exit the
            // application would end. The event source must be a Node for the cast below to
            // succeed.
            s.show();
            // hide the current window
            ((Node) (event.getSource())).getScene().getWindow().hide();
        } catch (IOException e) {
            e.printStackTrace();
            Logger.getLogger(Controller.class.getName()).error(e.getMessage());
        }
    }
    /**
     * open close application stage
     */
    public void openCancelStage(String place, StageStyle stageStyle, String main, ActionEvent event) {
        try {
            Parent root = FXMLLoader.load(getClass().getResource(place));
            Stage stage = new Stage();
            // Application-modal blocks input to every other window of the application until this
            // dialog closes. initModality and initStyle must run before show, which JavaFX
            // enforces.
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.initStyle(StageStyle.DECORATED);
            stage.setTitle(main);
            stage.setScene(new Scene(root));
            stage.setMinHeight(100);
            stage.setMinWidth(300);
            stage.show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
