/*
 * Builds one header row that shows a container path in a label, styled by ChooseOrDragFileStyle
 * and given change-path behaviour by ChooseOrDragFileMethods. The label text is "Container: "
 * followed by the given path. A region that always grows follows the label, so the rest of the
 * row's width is filled with empty space. Each call creates new style and method helpers and new
 * nodes, so calls share nothing.
 */
package renbenix.view.createDesign;

import renbenix.view.method.ChooseOrDragFileMethods;
import renbenix.view.style.ChooseOrDragFileStyle;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;

public class AdocFilePath {

    public HBox getAdocFilePath(String path) {
        ChooseOrDragFileStyle chooseOrDragFileStyle = new ChooseOrDragFileStyle();
        ChooseOrDragFileMethods chooseOrDragFileMethods = new ChooseOrDragFileMethods();
        HBox docPathAndChangeLocationFile = new HBox();
        chooseOrDragFileStyle.styleHBoxForVBoxFirstLine(docPathAndChangeLocationFile);
        Label renbeNixPath = new Label("Container: " + path);
        renbeNixPath.setStyle("-fx-font-family: 'Segoe UI'; -fx-font-size: 14; -fx-text-fill: #444444");
        renbeNixPath.setId("renbeNixPath");
        Button changeFile = new Button();
        changeFile.setId("changeDocPath");
        chooseOrDragFileStyle.styleButtonForChangePathADocOrAddNewAdocFileName(changeFile);
        Region region = new Region();
        HBox.setHgrow(region, Priority.ALWAYS);
        chooseOrDragFileStyle.styleLabelForRenbeNixFilePath(renbeNixPath, docPathAndChangeLocationFile);
        chooseOrDragFileMethods.changeAdocFilePath(changeFile, renbeNixPath);
        docPathAndChangeLocationFile.getChildren().addAll(renbeNixPath, region);
        return docPathAndChangeLocationFile;
    }
}
