/*
 * FXML controller with an empty initialize, so the view shows only what its FXML declares.
 */
package renbenix.controller;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.Initializable;

public class HowToEncryptController implements Initializable {

    @Override
    public void initialize(URL url, ResourceBundle rb) {

    }
}
