/*
 * Covers part of an AnchorPane with a white overlay and a spinning loader image that stays until
 * the overlay is removed. The type picks the inset used for the overlay's anchors. Types 1 to 3
 * set fixed offsets, and any other value sets no anchors. Removing the overlay from its parent
 * stops the rotation.
 */
package renbenix.view.createDesign;

import javafx.animation.Animation;
import javafx.animation.Interpolator;
import javafx.animation.RotateTransition;
import javafx.geometry.Pos;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.util.Duration;

public class ScreenLoader {
    public void getScreenLoader(AnchorPane anchorPane, int type){
        FlowPane gifFLowPane = new FlowPane();
        // The id lets the overlay be found again by lookup to take it down.
        gifFLowPane.setId("gifFLowPane");
        gifFLowPane.setStyle("-fx-background-color: white; ");
        // Type 1 leaves 120 on the left and 80 at the top, type 2 uses margins of 15, 280, 65 and
        // 15 on the right, left, bottom and top, and type 3 leaves 15 on every side.
        if(type==1) {
            AnchorPane.setRightAnchor(gifFLowPane, 0.0);
            AnchorPane.setLeftAnchor(gifFLowPane, 120.0);
            AnchorPane.setBottomAnchor(gifFLowPane, 0.0);
            AnchorPane.setTopAnchor(gifFLowPane, 80.0);
        } else if(type==2){
            AnchorPane.setRightAnchor(gifFLowPane, 15.0);
            AnchorPane.setLeftAnchor(gifFLowPane, 280.0);
            AnchorPane.setBottomAnchor(gifFLowPane, 65.0);
            AnchorPane.setTopAnchor(gifFLowPane, 15.0);
        } else if(type==3) {
            AnchorPane.setRightAnchor(gifFLowPane, 15.0);
            AnchorPane.setLeftAnchor(gifFLowPane, 15.0);
            AnchorPane.setBottomAnchor(gifFLowPane, 15.0);
            AnchorPane.setTopAnchor(gifFLowPane, 15.0);
        }
        gifFLowPane.setAlignment(Pos.CENTER);

        ImageView imageView = new ImageView();
        imageView.setFitHeight(150);
        imageView.setFitWidth(150);
        imageView.setImage(new Image("images/loader2.jpg"));
        gifFLowPane.getChildren().add(imageView);
        anchorPane.getChildren().add(gifFLowPane);
        gifFLowPane.toFront();

        // Turns 90 degrees every 400 ms, so one full turn takes 1.6 s. It never stops on its own
        // and ends when the pane is removed.
        RotateTransition rt = new RotateTransition(Duration.millis(400), imageView);
        rt.setByAngle(90);
        rt.setCycleCount(Animation.INDEFINITE);
        rt.setInterpolator(Interpolator.LINEAR);
        // The listener stops the endless animation once the overlay has no parent, so it does not
        // keep running after removal.
        gifFLowPane.parentProperty().addListener((observable, oldParent, parent) -> {
            if (parent == null) {
                rt.stop();
            }
        });
        rt.play();
    }
}
