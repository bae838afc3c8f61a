/*
 * An ImageView that shows a loader image with aspect ratio kept and, once rotateRight is called,
 * turns it 90 degrees every 200 ms at a steady rate, repeating without end.
 */
package renbenix.util;

import javafx.animation.Interpolator;
import javafx.animation.RotateTransition;
import javafx.animation.Transition;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.util.Duration;

public class ImageGallery extends ImageView {

	private RotateTransition rt;

	public ImageGallery() {
		super();
		setImage(new Image("images/loader2.jpg"));
		setPreserveRatio(true);
		rt = new RotateTransition(Duration.millis(200), this);
		rt.setCycleCount(Transition.INDEFINITE);
        rt.setInterpolator(Interpolator.LINEAR);
        rt.setByAngle(90);
		
	}
	
	public void rotateRight() {
		rt.play();
	}
	
}
