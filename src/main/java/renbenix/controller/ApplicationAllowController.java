/*
 * Backs an FXML introduction screen. initialize binds every label, text area and button caption to
 * a localized string through the shared LocalizedBinding and attaches mouse-click handlers to the
 * three description text areas. The FXML action handlers then open other FXML screens through one
 * Controller instance.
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
import javafx.stage.StageStyle;

public class ApplicationAllowController implements Initializable {

    /**
     * One Controller instance serves every action handler below. Each handler asks it to open a
     * new decorated stage titled "RenbeNix Client" from an FXML resource path.
     */
    private Controller controller = new Controller();

    @FXML
    Label allow;

    @FXML
    Label signDoc;

    @FXML
    TextArea signDocText;

    @FXML
    Label encrptyDoc;

    @FXML
    TextArea encrptyDocText;

    @FXML
    Label manageAsanImza;

    @FXML
    TextArea manageAsanImzaText;

    @FXML
    Label comingSoon;

    @FXML
    Button skipIntroductionId;

    @FXML
    Button signDocumentId;

    @FXML
    Button yourAsanId;

    @FXML
    Button cryptoBtnId;

    /**
     * Method to open the page explaining how to sign a document
     *
     * @param event - Action Event
     */
    @FXML
    void signDocumentAction(ActionEvent event) {
        // Passes false as the boolean argument to openStage, the same as yourAsanIdAction.
        // skipIntroductionAction is the one handler that passes true.
        controller.openStage("/fxml/how_to_sign_document.fxml", StageStyle.DECORATED, "RenbeNix Client", false, event);
    }

    /**
     * Method to open your asan ID page
     *
     * @param event - Action Event
     */
    @FXML
    void yourAsanIdAction(ActionEvent event) {
        controller.openStage("/fxml/my_asan_id.fxml", StageStyle.DECORATED, "RenbeNix Client", false, event);
    }

    /**
     * Method to skip the introduction and go to the signature drag file page
     *
     * @param event - Action Event
     */
    @FXML
    void skipIntroductionAction(ActionEvent event) {
        // Unlike the two help-page handlers, this one passes true to openStage and leads straight
        // to the drag-file screen.
        controller.openStage("/fxml/signature_drag_file.fxml", StageStyle.DECORATED, "RenbeNix Client", true, event);
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // The @FXML fields are injected before initialize runs, so every control bound below must
        // exist in the FXML under the matching fx:id. Otherwise the bind call fails with a
        // NullPointerException.
        LocalizedBinding localizedBinding = SingleObject.getLocalizedBinding();
        // Each control's text is bound to the binding created for its key rather than set once, so
        // the text follows that binding's value for as long as the screen lives.
        allow.textProperty().bind(localizedBinding.createStringBinding("allow_title"));

        signDoc.textProperty().bind(localizedBinding.createStringBinding("sign_documents"));
        signDocText.textProperty().bind(localizedBinding.createStringBinding("sign_documents_text"));

        encrptyDoc.textProperty().bind(localizedBinding.createStringBinding("encrypt_document"));
        encrptyDocText.textProperty().bind(localizedBinding.createStringBinding("encrypt_document_text"));

        manageAsanImza.textProperty().bind(localizedBinding.createStringBinding("manage_asan_imza"));
        manageAsanImzaText.textProperty().bind(localizedBinding.createStringBinding("manage_asan_imza_text"));

        comingSoon.textProperty().bind(localizedBinding.createStringBinding("coming_soon"));

        // The three "more information" buttons share a single key, so all of them always show the
        // same caption.
        signDocumentId.textProperty().bind(localizedBinding.createStringBinding("more_information"));
        yourAsanId.textProperty().bind(localizedBinding.createStringBinding("more_information"));
        cryptoBtnId.textProperty().bind(localizedBinding.createStringBinding("more_information"));

        skipIntroductionId.textProperty().bind(localizedBinding.createStringBinding("skip_intro"));

        signDocText.setOnMouseClicked(event -> {
            encrptyDocText.clear();
            manageAsanImzaText.clear();
        });

        encrptyDocText.setOnMouseClicked(event -> {
            signDocText.clear();
            manageAsanImzaText.clear();
        });

        manageAsanImzaText.setOnMouseClicked(event -> {
            encrptyDocText.clear();
            signDocText.clear();
        });
    }
}
