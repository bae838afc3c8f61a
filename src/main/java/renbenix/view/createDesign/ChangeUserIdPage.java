/*
 * Builds an overlay form for changing a user id and returns it without showing it. The caller
 * passes in the action button and the three text fields, and keeps them to read the input and
 * handle the click; this method only styles them and lays them out. The caller must add the
 * returned pane to the same anchor pane, because the close button removes it from there. The
 * backdrop is bound to the anchor pane's size, and a centred box stacks a title, three
 * label-and-field rows, the close and change buttons, and a read-only notification area.
 */
package renbenix.view.createDesign;

import renbenix.util.LocalizedBinding;
import renbenix.util.SingleObject;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

/**
 * This page is used to change the user id, with fields for:
 * current user id
 * new user id
 * verify new user id
 */
public class ChangeUserIdPage
{
    public FlowPane openChangeUserIdPage(AnchorPane anchorPane , Button changeUserBtn , TextField currentUserIdText , TextField newUserIdText , TextField newUserIdVerifyText)
    {
        LocalizedBinding localizedBinding = SingleObject.getLocalizedBinding();

        FlowPane changeUserIdBackPane = new FlowPane();
        changeUserIdBackPane.setAlignment(Pos.CENTER);
        changeUserIdBackPane.setStyle("-fx-background-color: rgba(2,83,101,0.8)");
        // These bindings keep the backdrop the size of the anchor pane, so it goes on covering all
        // of it as the window is resized.
        changeUserIdBackPane.prefWidthProperty().bind(anchorPane.widthProperty());
        changeUserIdBackPane.prefHeightProperty().bind(anchorPane.heightProperty());

        VBox changeUserIdVBox = new VBox();
        changeUserIdVBox.setPadding(new Insets(15 , 50 , 15 , 50));
        changeUserIdVBox.setAlignment(Pos.CENTER_LEFT);
        changeUserIdVBox.setSpacing(8);
        changeUserIdVBox.getStyleClass().add("login-vbox");
        changeUserIdVBox.getStylesheets().add("css/style.css");
        changeUserIdVBox.setPrefSize(500 , 350);

        Button closeLoginBtn = new Button();
        closeLoginBtn.textProperty().bind(localizedBinding.createStringBinding("close_btn"));
        // This button and the change button are both bound to half the box width, so they stay the
        // same width as the box resizes.
        closeLoginBtn.prefWidthProperty().bind(changeUserIdVBox.widthProperty().divide(2));
        closeLoginBtn.getStyleClass().add("close-login-btn");

        // when the close button is clicked we remove the page from the anchor pane
        closeLoginBtn.setOnAction(event -> anchorPane.getChildren().remove(changeUserIdBackPane));

        Label changeUserId = new Label();
        changeUserId.textProperty().bind(localizedBinding.createStringBinding("change_asan_user_id"));
        changeUserId.getStyleClass().add("login-page-label");

        Region region = new Region();
        region.prefHeight(20);
        // Vgrow ALWAYS lets this spacer take extra height, but the maximum of 20 caps it, so the
        // rest of the spare height goes to the spacer above the buttons.
        region.setMaxHeight(20);
        VBox.setVgrow(region , Priority.ALWAYS);

        //****************************** current user id ***************************************
        Label currentUserId = new Label();
        currentUserId.textProperty().bind(localizedBinding.createStringBinding("current_user_id"));
        currentUserId.getStyleClass().add("login-elements-label");
        // Each row uses the same 180 pixel label width and 20 pixel spacing, so the three text
        // fields line up in one column.
        currentUserId.setPrefWidth(180);

        currentUserIdText.getStyleClass().add("login-elements-text-field");
        // The fields come from the caller, so any text they already hold is kept; only their
        // style, size and editability are set here.
        currentUserIdText.setEditable(true);
        currentUserIdText.setMinWidth(250);
        currentUserIdText.setPrefWidth(250);

        HBox currentUserIdHBox = new HBox();
        currentUserIdHBox.setSpacing(20);
        currentUserIdHBox.prefWidthProperty().bind(changeUserIdVBox.widthProperty());
        currentUserIdHBox.setAlignment(Pos.CENTER_LEFT);
        currentUserIdHBox.getChildren().addAll(currentUserId , currentUserIdText);

        //****************************** new user id ***************************************
        Label newUserId = new Label();
        newUserId.textProperty().bind(localizedBinding.createStringBinding("new_user_id"));
        newUserId.getStyleClass().add("login-elements-label");
        newUserId.setPrefWidth(180);

        newUserIdText.getStyleClass().add("login-elements-text-field");
        newUserIdText.setEditable(true);
        newUserIdText.setMinWidth(250);
        newUserIdText.setPrefWidth(250);

        HBox newUserIdHBox = new HBox();
        newUserIdHBox.setSpacing(20);
        newUserIdHBox.prefWidthProperty().bind(changeUserIdVBox.widthProperty());
        newUserIdHBox.setAlignment(Pos.CENTER_LEFT);
        newUserIdHBox.getChildren().addAll(newUserId , newUserIdText);

        //****************************** new user id verify ***************************************
        Label newUserIdVerify = new Label();
        newUserIdVerify.textProperty().bind(localizedBinding.createStringBinding("verify_new_user_id"));
        newUserIdVerify.getStyleClass().add("login-elements-label");
        // Only this label also gets a minimum width, so this row's label cannot shrink below 180
        // pixels on a narrow row, while the other two labels can.
        newUserIdVerify.setMinWidth(180);
        newUserIdVerify.setPrefWidth(180);

        newUserIdVerifyText.getStyleClass().add("login-elements-text-field");
        newUserIdVerifyText.setEditable(true);
        newUserIdVerifyText.setMinWidth(250);
        newUserIdVerifyText.setPrefWidth(250);

        HBox newUserIdVerifyHBox = new HBox();
        newUserIdVerifyHBox.setSpacing(20);
        newUserIdVerifyHBox.prefWidthProperty().bind(changeUserIdVBox.widthProperty());
        newUserIdVerifyHBox.setAlignment(Pos.CENTER_LEFT);
        newUserIdVerifyHBox.getChildren().addAll(newUserIdVerify  , newUserIdVerifyText);

        // No action is set on the change button here; the caller attaches it and reads the three
        // fields it passed in.
        changeUserBtn.getStyleClass().add("login-btn");
        changeUserBtn.prefWidthProperty().bind(changeUserIdVBox.widthProperty().divide(2));

        HBox hBoxForLoginAndCancel = new HBox();
        hBoxForLoginAndCancel.getStyleClass().add("hbox-login-cancel");
        hBoxForLoginAndCancel.prefWidthProperty().bind(changeUserIdVBox.widthProperty());
        hBoxForLoginAndCancel.setSpacing(5);
        hBoxForLoginAndCancel.setAlignment(Pos.CENTER_LEFT);
        hBoxForLoginAndCancel.getChildren().addAll(closeLoginBtn , changeUserBtn);

        // This area is not returned, so other code can reach it only through the scene graph, for
        // example with a lookup of "#not-text-area".
        TextArea notTextArea = new TextArea();
        notTextArea.prefWidthProperty().bind(hBoxForLoginAndCancel.widthProperty());
        notTextArea.setWrapText(true);
        notTextArea.setEditable(false);
        notTextArea.setId("not-text-area");
        notTextArea.getStyleClass().add("notification-text-area");

        FlowPane flowPane = new FlowPane();
        flowPane.setMinHeight(40);
        flowPane.setAlignment(Pos.CENTER_LEFT);
        flowPane.getChildren().add(notTextArea);
        // The text area's height follows the flow pane, whose minimum height is 40.
        notTextArea.prefHeightProperty().bind(flowPane.heightProperty());

        Region buttonRegion = new Region();
        // This spacer has no maximum height, so it takes the remaining height and pushes the
        // buttons and the notification area to the bottom of the 350 pixel box.
        VBox.setVgrow(buttonRegion , Priority.ALWAYS);

        // The order of the children here is their top-to-bottom order on screen.
        changeUserIdVBox.getChildren().addAll(changeUserId  , region, currentUserIdHBox , newUserIdHBox, newUserIdVerifyHBox , buttonRegion , hBoxForLoginAndCancel ,flowPane);
        changeUserIdBackPane.getChildren().add(changeUserIdVBox);

        return changeUserIdBackPane;
    }
}
