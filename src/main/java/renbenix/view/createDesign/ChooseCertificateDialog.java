/*
 * Shows an undecorated, application-modal window that holds two caller-supplied nodes above OK and
 * cancel buttons, while a semi-transparent pane dims the owner's anchor pane. The constructor
 * builds the window but does not show it. openDialog adds the dimming pane and shows the window.
 * closeDialog, which cancel calls, removes the pane and closes the window. The OK button starts
 * disabled and is exposed through its getter, so the caller must enable it, handle it and close
 * the dialog itself.
 */
package renbenix.view.createDesign;

import renbenix.util.LocalizedBinding;
import renbenix.util.SingleObject;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

//A custom dialog to choose a certificate
public class ChooseCertificateDialog extends Stage
{
    /**
     * Created with a fixed "OK" caption, unlike the cancel button, whose text comes from the
     * localized binding.
     */
    private Button okBtn = new Button("OK");

    public Button getOkBtn()
    {
        return okBtn;
    }

    /**
     * anchorPane must already be in a scene with a window, because the owner and position are read
     * from it. nodes must hold at least two entries; only the first two are shown, and fewer
     * throws ArrayIndexOutOfBoundsException.
     */
    public ChooseCertificateDialog(AnchorPane anchorPane , FlowPane rootBackground , Node... nodes)
    {
        LocalizedBinding localizedBinding = SingleObject.getLocalizedBinding();

        initOwner(anchorPane.getScene().getWindow());
        FlowPane root = new FlowPane();
        root.getStylesheets().add(this.getClass().getResource("/css/dialog.css").toExternalForm());
        root.getStyleClass().add("dialog-root");

        root.setPrefSize(850 , 450);
        // Style and modality must be set before the stage is first shown, which is why they are
        // set in the constructor.
        initStyle(StageStyle.UNDECORATED);
        initModality(Modality.APPLICATION_MODAL);

        root.setAlignment(Pos.BOTTOM_CENTER);

        setAlwaysOnTop(false);
        centerOnScreen();
        // position the dialog relative to the stage that owns it
        Stage primaryStage = (Stage) anchorPane.getScene().getWindow();
        // These calls override centerOnScreen and place the dialog a fifth of the way into the
        // owner: an owner at x 100 that is 1000 wide puts the dialog at x 300.
        setX(primaryStage.getX() + (primaryStage.getWidth() / 5));
        setY(primaryStage.getY() + (primaryStage.getHeight() / 5));

        VBox vBox = new VBox();
        vBox.setPadding(new Insets(10 , 10 , 0 , 10));
        vBox.prefHeightProperty().bind(root.heightProperty());
        vBox.prefWidthProperty().bind(root.widthProperty());
        vBox.setAlignment(Pos.BOTTOM_CENTER);

        //************************okBtn Style****************************************************
        FlowPane dialogFooter = new FlowPane();
        dialogFooter.prefHeightProperty().bind(vBox.heightProperty());
        dialogFooter.prefWidthProperty().bind(vBox.widthProperty());
        dialogFooter.setAlignment(Pos.CENTER_RIGHT);

        okBtn.setId("ok-dialog-btn");
        okBtn.setPrefSize(90 , 35);
        okBtn.getStyleClass().add("ok-dialog");
        okBtn.setDisable(true );

        //************************cancelBtn Style and events****************************************************
        Button closeDialog = new Button();
        closeDialog.textProperty().bind(localizedBinding.createStringBinding("cancel_btn"));
        closeDialog.setPrefSize(90 , 35);
        closeDialog.getStyleClass().add("cancel-dialog");
        // Cancel removes the dimming pane and closes the window; nothing in this class closes the
        // window when OK is pressed.
        closeDialog.setOnAction(event -> closeDialog(anchorPane , rootBackground));

        //************************************************************************************************************************
        HBox hBox = new HBox();
        hBox.setPadding(new Insets(0 , 20 , 0 , 0));
        hBox.prefWidthProperty().bind(vBox.widthProperty());
        hBox.prefHeightProperty().bind(vBox.heightProperty());
        hBox.getChildren().addAll(okBtn , closeDialog);
        hBox.setAlignment(Pos.CENTER_RIGHT);
        hBox.setSpacing(10);
        hBox.getStyleClass().add("dialog-hBox");

        Region region = new Region();
        region.setMinHeight(50);
        VBox.setVgrow(region , Priority.ALWAYS);

        vBox.getChildren().addAll(nodes[0] , nodes[1] , region , hBox);

        root.getChildren().add(vBox);
        Scene scene = new Scene(root);
        scene.getStylesheets().add("/css/dialog.css");
        setScene(scene);
    }

    public void openDialog(AnchorPane anchorPane , FlowPane rootBackground)
    {
        rootBackground.prefHeightProperty().bind(anchorPane.heightProperty());
        rootBackground.prefWidthProperty().bind(anchorPane.widthProperty());
        rootBackground.setStyle("-fx-background-color: #025365; -fx-opacity: 0.6");
        rootBackground.setAlignment(Pos.CENTER);

        // Adding this pane again while it is still a child throws IllegalArgumentException for
        // duplicate children, so each open needs a matching closeDialog.
        anchorPane.getChildren().add(rootBackground);

        // show returns at once instead of waiting; the application modality blocks input to the
        // application's other windows until close is called.
        show();
    }

    public void closeDialog(AnchorPane anchorPane , FlowPane rootBackground)
    {
        // for disappearing root background
        anchorPane.getChildren().remove(rootBackground);

        close();
    }
}
