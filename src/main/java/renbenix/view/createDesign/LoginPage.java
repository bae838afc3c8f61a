/*
 * Builds a login overlay: a dimmed backdrop holding a fixed-size card with mobile number and user
 * ID fields, a close button, the caller's login button and a read-only notification area. The
 * caller supplies the fields and login button and keeps them, so it reads the entered values and
 * attaches the login action itself; this code only styles and places them. The close handler works
 * on the shared AnchorPane and finds sibling panes by CSS ids that other builders assign, such as
 * mainMenuVBox, so those ids must stay in step.
 */
package renbenix.view.createDesign;

import renbenix.util.SingleObject;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class LoginPage {


    /**
     * Returns the backdrop without attaching it; the caller must add it to anchorPane, because the
     * close button removes it from anchorPane and from no other parent.
     */
    public FlowPane openLoginPage(AnchorPane anchorPane, Button loginBtn, TextField mobileNumberText,
                                  TextField userIdText, CheckBox dataCheck){

        // Each visible label binds to a key in this shared binding, so its text follows language
        // changes without rebuilding the page.
        var localizedBinding = SingleObject.getLocalizedBinding();

        FlowPane loginBackPane = new FlowPane();
        loginBackPane.setId("loginBackPane");
        loginBackPane.setAlignment(Pos.CENTER);
        // An alpha of 0.8 leaves the screen underneath visible but dimmed behind the card.
        loginBackPane.setStyle("-fx-background-color: rgba(2,83,101,0.8)");

        VBox loginVBox = new VBox();
        loginVBox.setPadding(new Insets(15,50,15,50));
        loginVBox.setAlignment(Pos.CENTER_LEFT);
        loginVBox.setSpacing(5);
        loginVBox.getStyleClass().add("login-vbox");
        // The stylesheet is attached to the card itself, so the login-* style classes below
        // resolve from it.
        loginVBox.getStylesheets().add("css/style.css");
        loginVBox.setPrefSize(500,400);

        //close button
        Button closeLoginBtn = new Button();
        closeLoginBtn.textProperty().bind(localizedBinding.createStringBinding("close_btn"));
        // The close and login buttons are each bound to half the card width, so together they
        // split the bottom row.
        closeLoginBtn.prefWidthProperty().bind(loginVBox.widthProperty().divide(2));
        closeLoginBtn.getStyleClass().add("close-login-btn");
        closeLoginBtn.setOnAction(e -> {
            // Removing the backdrop is all that closing needs; the lookups below only restore
            // stacking order.
            anchorPane.getChildren().remove(loginBackPane);
            FlowPane asanImzaBodyFlowPane = (FlowPane) anchorPane.lookup("#asanImzaBodyFlowPane");
            StackPane settingsStack = (StackPane) anchorPane.lookup("#settingsStack");
            // The body is raised only if it exists and no settings stack is open. Header and main
            // menu are raised after it, so they end up above the body; with settings open, nothing
            // is reordered.
            if(asanImzaBodyFlowPane != null && settingsStack == null){
                asanImzaBodyFlowPane.toFront();
                HBox headerHBox = (HBox) anchorPane.lookup("#headerBox");
                VBox mainMenuVBox = (VBox) anchorPane.lookup("#mainMenuVBox");
                headerHBox.toFront();
                mainMenuVBox.toFront();
            }
        });

        Label loginPage = new Label();
        loginPage.textProperty().bind(localizedBinding.createStringBinding("login_page"));
        loginPage.getStyleClass().add("login-page-label");
        Region titleRegion = new Region();
        titleRegion.prefHeight(15);
        titleRegion.setMaxHeight(15);
        VBox.setVgrow(titleRegion, Priority.ALWAYS);
        Region numberRegion = new Region();
        numberRegion.prefHeight(3);
        numberRegion.setMaxHeight(3);
        VBox.setVgrow(numberRegion, Priority.ALWAYS);
        Label mobilNumber = new Label();
        mobilNumber.textProperty().bind(localizedBinding.createStringBinding("mobile_number"));
        mobilNumber.getStyleClass().add("login-elements-label");
        mobileNumberText.getStyleClass().add("login-elements-text-field");
        // The prompt text only hints at the expected input shape; nothing here validates the
        // entries.
        mobileNumberText.setPromptText("XX 1234567");
        mobileNumberText.setEditable(true);
        Label userId = new Label();
        userId.textProperty().bind(localizedBinding.createStringBinding("user_id"));
        userId.getStyleClass().add("login-elements-label");
        userIdText.getStyleClass().add("login-elements-text-field");
        userIdText.setPromptText("123456");
        userIdText.setEditable(true);
        loginBtn.getStyleClass().add("login-btn");
        loginBtn.prefWidthProperty().bind(loginVBox.widthProperty().divide(2));
        HBox hBoxForLoginAndCancel = new HBox();
        hBoxForLoginAndCancel.getStyleClass().add("hbox-login-cancel");
        hBoxForLoginAndCancel.prefHeightProperty().bind(loginBtn.heightProperty());
        hBoxForLoginAndCancel.prefWidthProperty().bind(loginVBox.widthProperty());
        hBoxForLoginAndCancel.setSpacing(5);
        hBoxForLoginAndCancel.setAlignment(Pos.CENTER);
        hBoxForLoginAndCancel.getChildren().addAll(closeLoginBtn,loginBtn);

        TextArea notTextArea = new TextArea();
        // The notification area takes the width of the mobile number field and the height of its
        // wrapper pane, so it fills whatever height the card gives that row, never less than 45
        // px.
        notTextArea.prefWidthProperty().bind(mobileNumberText.widthProperty());
        notTextArea.setWrapText(true);
        notTextArea.setEditable(false);
        notTextArea.setId("not-text-area");
        notTextArea.getStyleClass().add("notification-text-area");
        // This empty pane only reserves a row of at least 45 px between the user ID field and the
        // buttons.
        FlowPane keepSigningData = new FlowPane();
        keepSigningData.setMinHeight(45);
        keepSigningData.setAlignment(Pos.CENTER_LEFT);
        FlowPane flowPane = new FlowPane();
        flowPane.setMinHeight(45);
        flowPane.setAlignment(Pos.CENTER);
        flowPane.getChildren().add(notTextArea);
        notTextArea.prefHeightProperty().bind(flowPane.heightProperty());
        // The order of this list is the top-to-bottom order of the card.
        loginVBox.getChildren().addAll(loginPage,titleRegion,
                mobilNumber,mobileNumberText,numberRegion,userId,userIdText,
                keepSigningData,hBoxForLoginAndCancel,flowPane);

        loginBackPane.getChildren().add(loginVBox);

        return loginBackPane;
    }


}
