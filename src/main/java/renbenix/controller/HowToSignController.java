/*
 * Drives the how-to-sign introduction screen. initialize binds every label, text area and button
 * caption to localized strings and picks step images matching the current locale. The FXML action
 * handlers move on by replacing this window through Controller.openStage. The next button and a
 * click on the circle open the same non-resizable identity screen, while skipping opens the
 * resizable file-drop signing screen.
 */
package renbenix.controller;

import renbenix.util.LocalizedBinding;
import renbenix.util.SingleObject;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.stage.StageStyle;

public class HowToSignController implements Initializable {

    /**
     * Controller has no fields, so this instance serves only as a helper for opening stages.
     */
    private Controller controller = new Controller();

    @FXML
    Label howToSign;
    @FXML
    Label selectFile;
    @FXML
    TextArea selectFileText;
    @FXML
    Label chooseSign;
    @FXML
    TextArea chooseSignText;
    @FXML
    Label viewFile;
    @FXML
    TextArea viewFileText;
    @FXML
    Button nextAsanId;
    @FXML
    Button skipIntroductionId;
    @FXML
    ImageView selectFileImg;
    @FXML
    ImageView chooseSignMethodImg;
    @FXML
    ImageView viewTheFileImg;

    @FXML
    void nextAsanIdAction(ActionEvent event) {
        // Passing false keeps the identity screen at a fixed size. The window of the source button
        // is hidden after the new one is shown.
        controller.openStage("/fxml/my_asan_id.fxml", StageStyle.DECORATED, "RenbeNix Client", false, event);
    }

    @FXML
    void skipIntroductionAction(ActionEvent event) {
        // Skipping passes true so the signing screen can be resized, matching how Main starts that
        // same screen.
        controller.openStage("/fxml/signature_drag_file.fxml", StageStyle.DECORATED, "RenbeNix Client", true, event);
    }

    @FXML
    void nextMyAsanImzaCircle(MouseEvent event) {
        // Same target as nextAsanIdAction, but reached by a mouse click. This is why openStage
        // accepts any Event whose source is a Node.
        controller.openStage("/fxml/my_asan_id.fxml", StageStyle.DECORATED, "RenbeNix Client", false, event);
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The captions are bound rather than set, so each follows whatever the shared
        // LocalizedBinding produces for its key.
        LocalizedBinding localizedBinding = SingleObject.getLocalizedBinding();
        howToSign.textProperty().bind(localizedBinding.createStringBinding("how_to_sign_doc"));
        selectFile.textProperty().bind(localizedBinding.createStringBinding("select_file"));
        selectFileText.textProperty().bind(localizedBinding.createStringBinding("select_file_text"));
        chooseSign.textProperty().bind(localizedBinding.createStringBinding("sign_the_file"));
        // The inline style colours only the middle step heading, which sets it apart from the
        // other two.
        chooseSign.setStyle("-fx-text-fill:#025365");
        chooseSignText.textProperty().bind(localizedBinding.createStringBinding("sign_the_file_text"));
        viewFile.textProperty().bind(localizedBinding.createStringBinding("view_the_signed_files"));
        viewFileText.textProperty().bind(localizedBinding.createStringBinding("view_the_signed_files_text"));
        nextAsanId.textProperty().bind(localizedBinding.createStringBinding("btn_next"));
        skipIntroductionId.textProperty().bind(localizedBinding.createStringBinding("skip_intro"));

        selectFileText.setOnMouseClicked(event -> {
            chooseSignText.clear();
            viewFileText.clear();
        });
        chooseSignText.setOnMouseClicked(event -> {
            selectFileText.clear();
            viewFileText.clear();
        });
        viewFileText.setOnMouseClicked(event -> {
            chooseSignText.clear();
            selectFileText.clear();
        });

        // The locale string is matched by substring, so both "az" and "az_AZ" pick the Azerbaijani
        // images. Every other locale, English included, falls back to the English set.
        if (localizedBinding.getLocale().toString().contains("az")) {
            selectFileImg.setImage(new Image("images/az_select_the_file.png"));
            chooseSignMethodImg.setImage(new Image("images/az_choose_the_signing_method.png"));
            viewTheFileImg.setImage(new Image("images/az_view_the_file.png"));
        } else {
            selectFileImg.setImage(new Image("images/en_select_the_file.png"));
            chooseSignMethodImg.setImage(new Image("images/en_choose_the_signing_method.png"));
            viewTheFileImg.setImage(new Image("images/en_view_the_file.png"));
        }

    }
}
