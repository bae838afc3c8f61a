/*
 * Builds an info panel: a logo image centred above a read-only, wrapping text area whose text is
 * bound to the localized "info_text" string, so it changes with the language.
 */
package renbenix.view.createDesign;

import renbenix.util.LocalizedBinding;
import renbenix.util.SingleObject;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.TextArea;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;

public class InfoBody {

    VBox getInfoBody(){
        LocalizedBinding localizedBinding = SingleObject.getLocalizedBinding();
        VBox vBox = new VBox();
        vBox.setSpacing(20);
        vBox.setPadding(new Insets(20.0, 50.0, 0.0, 50.0));
        vBox.setAlignment(Pos.TOP_CENTER);
        ImageView imageView = new ImageView();
        // With no URL scheme, JavaFX resolves this path as a classpath resource.
        imageView.setImage(new Image("images/logo_asan_doc.png"));
        TextArea textArea = new TextArea();
        textArea.setMinHeight(400.0);
        textArea.getStyleClass().add("info-text-area");
        // Added to the text area itself, so these styles reach only this control.
        textArea.getStylesheets().add("css/text-area.css");
        textArea.setWrapText(true);
        textArea.setEditable(false);
        textArea.textProperty().bind(localizedBinding.createStringBinding("info_text"));
        vBox.getChildren().addAll(imageView, textArea);

        return vBox;
    }
}
