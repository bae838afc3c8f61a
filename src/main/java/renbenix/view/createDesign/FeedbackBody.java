/*
 * Builds a feedback form for a signed-in user and posts its contents as JSON to a local HTTP
 * endpoint. getFeedbackBody lays out fields prefilled from stored preferences, then wires two
 * handlers. The file button reads a chosen file into the base64 field. The send button reads that
 * field when it builds the request and clears it after a success status. Both handlers report
 * outcomes by rebinding one shared message property to a localized key and passing it to
 * FileExtensionError, which shows it as an overlay on the given container.
 */
package renbenix.view.createDesign;

import renbenix.util.LocalizedBinding;
import renbenix.util.SingleObject;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.prefs.Preferences;

import javafx.beans.property.SimpleStringProperty;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import net.minidev.json.JSONObject;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The pending attachment lives on the instance, so two forms built from the same FeedbackBody
 * share one base64 field.
 */
public class FeedbackBody {

    /**
     * Base64 content of the attached file, if any
     */
    private String base64 = null;

    /**
     * builds the feedback form; it is filled only when the user is signed in
     * @param container pane that hosts the message dialogs
     * @param prefs stored user data
     * @return the feedback form
     */
    public VBox getFeedbackBody(AnchorPane container, Preferences prefs){
        // Labels and button texts are bound to string bindings created from this object by key,
        // rather than set once as plain text.
        LocalizedBinding localizedBinding = SingleObject.getLocalizedBinding();
        VBox feedbackBody = new VBox();
        feedbackBody.setPrefWidth(505);
        feedbackBody.setMaxWidth(505);
        feedbackBody.setAlignment(Pos.TOP_LEFT);
        feedbackBody.setSpacing(40);
        feedbackBody.setPadding(new Insets(20,0,0,20));
        // Without a stored accessToken the method returns the VBox with only its size, spacing and
        // padding set and no children, and no handlers are wired.
        if (!prefs.get("accessToken", "").equals("")) {
            HBox fieldsHBox = new HBox();
            fieldsHBox.setAlignment(Pos.CENTER_LEFT);
            fieldsHBox.setSpacing(20);
            VBox nameVbox = new VBox();
            Label nameTxt = new Label();
            nameTxt.getStyleClass().add("my-asan-imza-user-value");
            nameTxt.textProperty().bind(localizedBinding.createStringBinding("name_txt"));
            TextField name = new TextField();
            // Each field starts from its own preference key (name, surname, userFin, phoneNumber)
            // and shows empty text when that key is absent.
            name.setText(prefs.get("name", ""));
            name.getStyleClass().add("feed-back-text-field");
            // Only the name is read-only. Surname, FIN and phone can be edited, and the request
            // takes them from these fields.
            name.setEditable(false);
            nameVbox.getChildren().addAll(nameTxt, name);
            VBox surnameVbox = new VBox();
            Label surnameTxt = new Label();
            surnameTxt.getStyleClass().add("my-asan-imza-user-value");
            surnameTxt.textProperty().bind(localizedBinding.createStringBinding("surname_txt"));
            TextField surname = new TextField();
            surname.setText(prefs.get("surname", ""));
            surname.getStyleClass().add("feed-back-text-field");
            surnameVbox.getChildren().addAll(surnameTxt, surname);
            VBox finVbox = new VBox();
            Label finTxt = new Label();
            finTxt.getStyleClass().add("my-asan-imza-user-value");
            finTxt.textProperty().bind(localizedBinding.createStringBinding("fin_txt"));
            TextField fin = new TextField();
            fin.setText(prefs.get("userFin", ""));
            fin.getStyleClass().add("feed-back-text-field");
            finVbox.getChildren().addAll(finTxt, fin);
            fieldsHBox.getChildren().addAll(nameVbox,surnameVbox,finVbox);

            HBox messageHBox = new HBox();
            messageHBox.setAlignment(Pos.CENTER_LEFT);
            messageHBox.setSpacing(20);
            VBox mobileNumberVbox = new VBox();
            Label mobileNumberTxt = new Label();
            mobileNumberTxt.getStyleClass().add("my-asan-imza-user-value");
            mobileNumberTxt.textProperty().bind(localizedBinding.createStringBinding("mobile_number_data"));
            TextField mobileNumberField = new TextField();
            mobileNumberField.setText(prefs.get("phoneNumber", ""));
            mobileNumberField.getStyleClass().add("feed-back-text-field");
            mobileNumberVbox.getChildren().addAll(mobileNumberTxt, mobileNumberField);
            VBox messageVBox = new VBox();
            Label messageTxt = new Label();
            messageTxt.getStyleClass().add("my-asan-imza-user-value");
            messageTxt.textProperty().bind(localizedBinding.createStringBinding("message"));
            TextArea messageTextArea = new TextArea();
            messageTextArea.setWrapText(true);
            messageTextArea.setMaxHeight(80);
            messageVBox.getChildren().addAll(messageTxt, messageTextArea);
            VBox chooseFileVBox = new VBox();
            Label fileChooseLabel = new Label();
            fileChooseLabel.getStyleClass().add("my-asan-imza-user-value");
            ImageView uploadImgView = new ImageView ();
            uploadImgView.setFitHeight(20);
            uploadImgView.setPreserveRatio (true);
            uploadImgView.setImage(new Image("images/upload.png"));
            Button fileChooserButton = new Button();
            fileChooserButton.setGraphic(uploadImgView);
            fileChooserButton.setAlignment(Pos.CENTER);
            fileChooserButton.setContentDisplay(ContentDisplay.RIGHT);
            fileChooserButton.setMinWidth(145);
            fileChooserButton.getStyleClass().add("choose-file-feedback");
            fileChooserButton.textProperty().bind(localizedBinding.createStringBinding("choose_file"));
            HBox sendHBox = new HBox();
            sendHBox.setAlignment(Pos.CENTER_RIGHT);
            // Binding the row width to the form width lets CENTER_RIGHT place the send button at
            // the form's right edge.
            sendHBox.prefWidthProperty().bind(feedbackBody.widthProperty());
            Button okBtn = new Button();
            okBtn.setStyle("-fx-background-color: #0079BC;  -fx-text-fill: white;  -fx-cursor: hand;  -fx-font-weight: bold;-fx-font-size: 14px;");
            okBtn.textProperty().bind(localizedBinding.createStringBinding("send_feedback"));
            sendHBox.getChildren().add(okBtn);
            chooseFileVBox.getChildren().addAll(fileChooseLabel, fileChooserButton);
            messageHBox.getChildren().addAll(mobileNumberVbox, chooseFileVBox);
            // Rows run top to bottom: identity fields, then phone and file picker, then the
            // message area, then the send button. fileChooseLabel starts empty and later shows the
            // chosen path.
            feedbackBody.getChildren().addAll(fieldsHBox, messageHBox, messageVBox, sendHBox);
            // One dialog helper and one message property serve both handlers. Each outcome rebinds
            // errorMsg to its key before the dialog reads the value.
            FileExtensionError fileExtensionError = new FileExtensionError();
            SimpleStringProperty errorMsg = new SimpleStringProperty();
            fileChooserButton.setOnAction(event -> {
                try {
                    FileChooser fileChooser = new FileChooser();
                    File selectedFile = fileChooser.showOpenDialog(new Stage());
                    // A cancelled dialog leaves the attachment as it was.
                    if (selectedFile == null) {
                        return;
                    }
                    // attachments are limited to 1 MB
                    if (selectedFile.length() > 1024*1024) {
                        errorMsg.unbind();
                        errorMsg.bind(localizedBinding.createStringBinding("file_size"));
                        fileExtensionError.getFileExtensionError(container, errorMsg);
                    } else {
                        fileChooseLabel.setText(selectedFile.getAbsolutePath());
                        // The whole file is read into memory and encoded. Base64 text is about
                        // four thirds of the input, so a 1,048,576-byte file becomes about
                        // 1,398,104 characters in the request.
                        byte [] fileContent = Files.readAllBytes(selectedFile.toPath());
                        String fileContentString = Base64.getEncoder().encodeToString(fileContent);
                        this.base64 = fileContentString;
                    }
                } catch (Exception e) {
                    // Read failures are printed to standard error, and no dialog is shown.
                    e.printStackTrace();
                }
            });
            okBtn.setOnAction(event -> {
                try {
                    // Messages shorter than 10 characters, including empty ones, skip the request
                    // and go to the text_length dialog. For example, 9 characters fail and 10
                    // pass.
                    if (!messageTextArea.getText().equals("") && messageTextArea.getText().length() >= 10) {
                        HttpClient httpClient = new DefaultHttpClient();
                        HttpPost method = new HttpPost("http://localhost:8083/saveContactData/saveData");
                        JSONObject jsonObject = new JSONObject();
                        // The name comes from preferences, not from the name field. Surname, FIN
                        // and phone are sent as currently edited.
                        jsonObject.put("name", prefs.get("name", ""));
                        jsonObject.put("surname", surname.getText());
                        jsonObject.put("fin", fin.getText());
                        jsonObject.put("phoneNumber", mobileNumberField.getText());
                        jsonObject.put("message", messageTextArea.getText());
                        // With no attachment an empty string is sent, so the attach key is present
                        // in every request body.
                        jsonObject.put("attach", this.base64 != null ? this.base64 : "");
                        method.addHeader("Content-Type", "application/json");
                        method.setEntity(new StringEntity(jsonObject.toString(),
                                ContentType.APPLICATION_JSON));
                        // The call runs inside the button handler on the JavaFX event thread, so
                        // the form does not respond until the server answers or the connection
                        // fails.
                        HttpResponse httpResponse = httpClient.execute(method);
                        InputStream inputStream = httpResponse.getEntity().getContent();
                        // The response body is only printed. The form resets and shows
                        // feedback_message on a success status; any other status keeps the form.
                        String responseBody = IOUtils.toString(inputStream, StandardCharsets.UTF_8);
                        System.out.println("httpResponse: " + responseBody);
                        // Integer division groups codes by hundreds. For example, 200 or 201 give
                        // 2 and count as success, while 404 gives 4 and 500 gives 5, which select
                        // INTERNAL_ERROR.
                        if (httpResponse.getStatusLine().getStatusCode() / 100 != 2) {
                            errorMsg.unbind();
                            errorMsg.bind(localizedBinding.createStringBinding("INTERNAL_ERROR"));
                        } else {
                            messageTextArea.clear();
                            // The label and the base64 field are cleared together, so the next
                            // message goes without the earlier attachment. The identity and phone
                            // fields keep their values.
                            fileChooseLabel.setText(null);
                            this.base64 = null;
                            errorMsg.unbind();
                            errorMsg.bind(localizedBinding.createStringBinding("feedback_message"));
                        }
                    } else {
                        errorMsg.unbind();
                        errorMsg.bind(localizedBinding.createStringBinding("text_length"));
                    }
                    // Every path through the try that does not throw ends here, so each such click
                    // opens one dialog with the key chosen above.
                    fileExtensionError.getFileExtensionError(container, errorMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                    // After an exception a dialog appears only when the message contains both
                    // "Connection to" and "refused". Any other failure, such as an unreadable
                    // response, is only printed.
                    if (e.getMessage() != null && e.getMessage().contains("Connection to") && e.getMessage().contains("refused")) {
                        errorMsg.unbind();
                        errorMsg.bind(localizedBinding.createStringBinding("check_internet_connection"));
                        fileExtensionError.getFileExtensionError(container, errorMsg);
                    }
                }
            });
        }
        // The caller places the returned VBox, while dialogs are added to the container passed in.
        return feedbackBody;
    }
}
