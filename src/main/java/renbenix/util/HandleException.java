/*
 * Maps a thrown error to a localized message key and shows it in a close-verification dialog on
 * the given pane. Unknown-host and out-of-memory errors are matched by type. Other errors are
 * matched by the text before the first colon of their message. Anything else, including a null
 * message, shows nothing.
 */
package renbenix.util;

import renbenix.view.createDesign.CloseVerification;

import java.net.UnknownHostException;

import javafx.scene.layout.AnchorPane;
import javafx.scene.text.Text;

public class HandleException {
	
	public void getException(AnchorPane anchorPane,LocalizedBinding localizedBinding,Throwable ex) {
		Text message=new Text();
		if (ex instanceof UnknownHostException) {
			message.textProperty().bind(localizedBinding.createStringBinding("check_internet_connection"));
			CloseVerification closeVerification=new CloseVerification();
			closeVerification.openCloseVerification(anchorPane, message);
		}else if(ex instanceof OutOfMemoryError){
			message.textProperty().bind(localizedBinding.createStringBinding("memory_error"));
			CloseVerification closeVerification=new CloseVerification();
			closeVerification.openCloseVerification(anchorPane, message);
        }else if(ex.getMessage() != null){
        	// At least one colon is needed: "Unknown phone number: x" splits so its first part
        	// matches, but a message with no colon is ignored even if its whole text is a known
        	// prefix.
        	String[] cutMessage=ex.getMessage().split(":");
    		if (cutMessage.length > 1) {
    			if(cutMessage[0].equals("Service suspended for SIM")){
    				message.textProperty().bind(localizedBinding.createStringBinding("service_suspended_for_sim"));
    				CloseVerification closeVerification=new CloseVerification();
    				closeVerification.openCloseVerification(anchorPane, message);
    			}else if(cutMessage[0].equals("Unknown phone number")){
    				message.textProperty().bind(localizedBinding.createStringBinding("unknown"));
    				CloseVerification closeVerification=new CloseVerification();
    				closeVerification.openCloseVerification(anchorPane, message);
    			}
    		}

        }
	}
	
}
