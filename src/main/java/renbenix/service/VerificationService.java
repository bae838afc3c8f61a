package renbenix.service;

import renbenix.response.AccessTokenResponse;
import renbenix.response.StartChangingUserIdResponse;

import ee.talrolor.asanimza.toolkit.DataFileDescription;
import ee.talrolor.asanimza.toolkit.SignedContainer;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.prefs.Preferences;

import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public interface VerificationService {

    FlowPane openSignVerification(Button signButton, Button delegateButton,
                                  Button removeButton, AnchorPane anchorPane,
                                  StackPane asanImzaBodyStackPane, VBox headerMainVBox,
                                  HBox headerMenuHBox, String fileTextPath, String buttonText,
                                  String radioButtonText, Button fileButton, Preferences userPreferences,
                                  String accessToken, String timeout, long factor, List<File> fileList,
                                  SignedContainer container, boolean isSelected, String anchorPaneId,
                                  Label subtitle, HashMap<String, String> taskMap, String fin);

    FlowPane openVerification(AnchorPane anchorPane, FlowPane asanImzaBodyFlowPane,
                              String accessToken, AccessTokenResponse accessTokenResponse, HashMap<String, Object> result,
                              TextField lineSeparator, TextField maxWidth,
                              String platform, boolean isSigned, List<File> files, List<DataFileDescription> dataFileDescriptions,
                              Button userButton, Button closeButton, Button previousButton, Button fileButton,
                              String anchorPaneId, Label statusLbl, StackPane stackPane,
                              VBox headerMainVBox, HBox headerMenuHBox, CheckBox fontCheck,
                              HashMap<Object, Object> callbackHashmap, TextArea textArea, String fin);

    FlowPane openUserIdVerification(AnchorPane anchorPane, FlowPane asanImzaBodyFlowPane,
                                    StartChangingUserIdResponse startChangingUserIdResponse, String timeout, String accessToken,
                                    TextField factor, TextField fileList, TextField container,
                                    String fileObject);

}
