/*
 * FXML controller for a screen that explains user ids and certificates before signing. initialize
 * runs after the FXML fields are injected. It binds the labels, the text areas and the next button
 * to localized strings, and it picks image files by locale. nextSignatureAction opens the
 * drag-file signing screen in a new window and hides the current one. previuesHowToSignDocCircle
 * goes back through Controller.openStage.
 */
package renbenix.controller;

import renbenix.util.LocalizedBinding;
import renbenix.util.SingleObject;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.apache.log4j.Logger;

public class MyAsanIdController implements Initializable {

    /**
     * Used only for the back navigation to the how-to screen.
     */
    private final Controller controller = new Controller();
    @FXML
    Label myAsanImza;
    @FXML
    Label changeUserId;
    @FXML
    TextArea changeUserIdText;
    @FXML
    Label myCert;
    @FXML
    TextArea myCertText;
    @FXML
    Button nextSignatureId;

    @FXML
    ImageView changeUserIdImg;
    @FXML
    ImageView myCertificatesImg;

    /**
     * Builds a new decorated, resizable window with a stylesheet, an icon, a title and a minimum
     * size of 1114 by 674.
     */
    @FXML
    void nextSignatureAction(ActionEvent event) {

        Parent root;
        try {
            // The leading slash resolves the FXML from the classpath root.
            root = FXMLLoader.load(getClass().getResource("/fxml/signature_drag_file.fxml"));
            Scene scene = new Scene(root);
            scene.getStylesheets().add("css/fx-listView.css");
            Stage stage = new Stage();
            stage.initStyle(StageStyle.DECORATED);
            stage.getIcons().add(new Image("images/renbenix_main.jpg"));
            stage.setTitle("RenbeNix Client");
            stage.setScene(scene);
            stage.setMinHeight(674);
            stage.setMinWidth(1114);
            stage.setResizable(true);
            // The new window is shown first. The current window is hidden only if every step above
            // succeeded, so an IOException from load leaves the user on this screen.
            stage.show();

            ((Node) (event.getSource())).getScene().getWindow().hide();
        } catch (IOException e) {
            // The failure is printed and logged, and no new window appears.
            e.printStackTrace();
            //Logging
            Logger.getLogger(MyAsanIdController.class.getName()).error(e.getMessage());
        }

    }

    @FXML
    void previuesHowToSignDocCircle(MouseEvent event) {
        controller.openStage("/fxml/how_to_sign_document.fxml", StageStyle.DECORATED, "RenbeNix Client", false, event);
    }

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {

        changeUserIdText.setOnMouseClicked(event -> myCertText.clear());
        myCertText.setOnMouseClicked(event -> changeUserIdText.clear());

        LocalizedBinding binding = SingleObject.getLocalizedBinding();
        //My Asan Imza binding
        myAsanImza.textProperty().bind(binding.createStringBinding("asan_imza_header"));
        myAsanImza.setWrapText(true);
        changeUserId.textProperty().bind(binding.createStringBinding("change_user_id"));
        // The colour is fixed and does not follow the locale.
        changeUserId.setStyle("-fx-text-fill: #025365");
        // The text area contents are bound to localized strings, so they follow locale changes
        // instead of holding typed text.
        changeUserIdText.textProperty().bind(binding.createStringBinding("change_user_id_text"));
        myCert.textProperty().bind(binding.createStringBinding("my_certificates"));
        myCertText.textProperty().bind(binding.createStringBinding("my_certificates_text"));
        nextSignatureId.textProperty().bind(binding.createStringBinding("btn_next"));

        //Image binding
        if (binding.getLocale().toString().contains("en")) {
            myCertificatesImg.setImage(new Image("images/en_my_certificates.png"));
            changeUserIdImg.setImage(new Image("images/en_change_user_id.png"));
        } else {
            myCertificatesImg.setImage(new Image("images/az_my_certificates.png"));
            changeUserIdImg.setImage(new Image("images/az_change_user_id.png"));
        }

    }
}
