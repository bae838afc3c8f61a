/*
 * Shows a message as an overlay on a given AnchorPane: a dimmed backing pane, plus a transparent
 * pane holding a white box with the text and a close button.
 */
package renbenix.view.createDesign;

import renbenix.util.LocalizedBinding;
import renbenix.util.SingleObject;

import javafx.beans.property.SimpleStringProperty;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.TextArea;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.VBox;

public class FileExtensionError {
    /**
     * The text is copied from msg once, when the method is called, so rebinding msg later does not
     * change an open dialog. Each call adds a new pair of panes, so repeated calls stack overlays,
     * each removed only by its own close button.
     */
    public void getFileExtensionError(AnchorPane container, SimpleStringProperty msg){
        LocalizedBinding localizedBinding = SingleObject.getLocalizedBinding();
        FlowPane backPane = new FlowPane();
        // Both panes follow the container's size through bindings, so the overlay keeps covering
        // it after resizes.
        backPane.prefWidthProperty().bind(container.widthProperty());
        backPane.prefHeightProperty().bind(container.heightProperty());
        backPane.setAlignment(Pos.CENTER);
        backPane.setStyle("-fx-background-color: #025365; -fx-opacity: 0.8");
        FlowPane flowPane = new FlowPane();
        flowPane.prefWidthProperty().bind(container.widthProperty());
        flowPane.prefHeightProperty().bind(container.heightProperty());
        flowPane.setAlignment(Pos.CENTER);
        flowPane.setStyle("-fx-background-color: transparent;");
        VBox modalBody = new VBox();
        modalBody.setSpacing(10);
        modalBody.setAlignment(Pos.CENTER);
        modalBody.setStyle("-fx-background-color: white");
        modalBody.setPrefSize(600, 150);
        TextArea errorTxt = new TextArea();
        errorTxt.setWrapText(true);
        errorTxt.setPrefSize(350, 50);
        errorTxt.setMaxWidth(550);
        errorTxt.setText(msg.getValue());
        errorTxt.getStyleClass().add("remove-text-area");
        Button removeOkBtn = new Button();
        removeOkBtn.getStyleClass().add("remove-ok-btn");
        removeOkBtn.setPrefSize(200, 40);
        removeOkBtn.textProperty().bind(localizedBinding.createStringBinding("close_btn"));
        modalBody.getChildren().addAll(errorTxt, removeOkBtn);
        flowPane.getChildren().add(modalBody);
        container.getChildren().addAll(backPane, flowPane);
        // backPane is brought forward first and flowPane second, which leaves the message box
        // above the dim layer.
        backPane.toFront();
        flowPane.toFront();
        removeOkBtn.setOnAction(event -> {
            container.getChildren().removeAll(backPane, flowPane);
        });
    }
}
