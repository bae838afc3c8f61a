package renbenix.view.style;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

/**
 * Styles of the container body: the path row, the list headers, the file lists and their box.
 */
public class ChooseOrDragFileStyle {

    /**
     * The first line of the body: the row holding the container path.
     */
    public void styleHBoxForVBoxFirstLine(HBox hBox) {
        hBox.setAlignment(Pos.CENTER_LEFT);
        hBox.setMinHeight(40);
        hBox.setPadding(new Insets(0, 10, 0, 10));
        hBox.setStyle("-fx-background-color: #F5F5F5");
    }

    /**
     * The path label fills the row it will be added to; the caller adds it.
     */
    public void styleLabelForRenbeNixFilePath(Label label, HBox hBox) {
        label.setMaxWidth(Double.MAX_VALUE);
        label.prefHeightProperty().bind(hBox.heightProperty());
    }

    public void styleButtonForChangePathADocOrAddNewAdocFileName(Button button) {
        button.setStyle("-fx-background-color: transparent; -fx-text-fill: #0079DC; -fx-cursor: hand");
    }

    /**
     * A list header such as "Container files".
     */
    public void styleLabelForVBoxSecondLine(Label label) {
        label.setStyle("-fx-text-fill: #025365; -fx-font-family: 'Segoe UI'; -fx-font-size: 20px");
        label.setMinHeight(45);
    }

    /**
     * Centres the header label in the pane and adds it.
     */
    public void styleFlowPaneForVBoxSecondLine(FlowPane flowPane, Label label) {
        flowPane.setAlignment(Pos.CENTER);
        flowPane.setMinHeight(60);
        flowPane.getChildren().add(label);
    }

    /**
     * As styleFlowPaneForVBoxSecondLine, with the height left to the content.
     */
    public void styleFlowPaneForVBoxSecondLineWithoutHeight(FlowPane flowPane, Label label) {
        flowPane.setAlignment(Pos.CENTER);
        flowPane.getChildren().add(label);
    }

    @SuppressWarnings("rawtypes")
    public void styleListViewForVBoxThirdLine(ListView listView) {
        listView.setStyle("-fx-background-color: white; -fx-background-insets: 0");
    }

    /**
     * The box of the file list takes the size of the body pane.
     */
    public void styleVBoxForChooseFile(VBox vBox, FlowPane flowPane) {
        vBox.setStyle("-fx-background-color: white");
        vBox.prefWidthProperty().bind(flowPane.widthProperty());
        vBox.prefHeightProperty().bind(flowPane.heightProperty());
    }
}
