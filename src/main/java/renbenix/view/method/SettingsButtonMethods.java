/*
 * Styles a group of settings buttons so one stands out, and clears leading children from a footer.
 */
package renbenix.view.method;

import javafx.scene.Node;
import javafx.scene.layout.HBox;

public class SettingsButtonMethods {
    public void createSettingsButton(Node selectedButton, Node button2, Node button3, Node button4, Node button5, Node button6) {
        // The selected node is highlighted and disabled; setStyle(null) returns the other five to
        // stylesheet styling, and they are enabled.
        selectedButton.setStyle("-fx-background-color: #00B3DC; -fx-text-fill: white; -fx-opacity: 1");
        button2.setStyle(null);
        button3.setStyle(null);
        button4.setStyle(null);
        button5.setStyle(null);
        button6.setStyle(null);

        selectedButton.setDisable(true);
        button2.setDisable(false);
        button3.setDisable(false);
        button4.setDisable(false);
        button5.setDisable(false);
        button6.setDisable(false);
    }

    public void createSettingsFooter(HBox footer) {
        // remove(from, to) excludes to, so exactly four children are all removed; any other count
        // loses its first three, and five keep the last two.
        if (footer.getChildren().size() == 4) {
            footer.getChildren().remove(0, 4);
        } else {
            footer.getChildren().remove(0, 3);
        }
    }
}
