/*
 * Installs the window's close-request handler, which reads CommonUtil.closeAppType each time the
 * user tries to close. Type 1 asks a yes/no question and lets the window close unless the answer
 * is NO. Type 0 with a file list or description list cancels the close and opens the verification
 * page in mode 5. Every other case closes the stage.
 */
package renbenix.view.method;

import renbenix.util.CommonUtil;
import renbenix.util.LocalizedBinding;
import renbenix.util.SingleObject;
import renbenix.view.createDesign.RemoveVerificationPage;

import ee.talrolor.asanimza.toolkit.DataFileDescription;

import java.io.File;
import java.util.List;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.image.Image;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class CloseApplication {
    public void closeApplication(AnchorPane anchorPane, List<File> selectedFiles, List<DataFileDescription> descriptionList, String docPath, FlowPane commonFlowPane){
        LocalizedBinding localizedBinding= SingleObject.getLocalizedBinding();
        Stage stage = (Stage)anchorPane.getScene().getWindow();
        stage.setOnCloseRequest(event->{
            if(CommonUtil.closeAppType==1){
                Text closeAppText=new Text();
                closeAppText.textProperty().bind(localizedBinding.createStringBinding("close_application"));
                // The alert text is the binding's current value, so it is taken once, in the
                // active language.
                Alert alert = new Alert(Alert.AlertType.NONE, closeAppText.getText(), ButtonType.YES, ButtonType.NO);
                alert.initModality(Modality.APPLICATION_MODAL);
                alert.initStyle(StageStyle.DECORATED);
                alert.setHeaderText(null);
                Stage alertStage = (Stage) alert.getDialogPane().getScene().getWindow();
                alertStage.getIcons().add(new Image("images/renbenix-color.png"));
                // Closing the alert without pressing a button counts as NO, so the window stays
                // open.
                ButtonType result = alert.showAndWait().orElse(ButtonType.NO);

                if (ButtonType.NO.equals(result)) {
                    event.consume();
                }
            }else if(CommonUtil.closeAppType==0 && (selectedFiles!=null || descriptionList!=null)){
                // The close is cancelled here, and the verification page handles what happens
                // next.
                event.consume();
                RemoveVerificationPage removeVerificationPage=new RemoveVerificationPage();
                Text text=new Text();
                text.textProperty().bind(localizedBinding.createStringBinding("change_container"));
                removeVerificationPage.openRemoveVerification(selectedFiles, descriptionList, docPath, anchorPane, text, commonFlowPane, null, null, 5,null,null, null, null,true);
            }else{
                stage.close();
            }
        });
    }
}
