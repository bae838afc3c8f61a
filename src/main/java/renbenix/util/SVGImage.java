/*
 * Loads an image from a path and fits the view to the given height and width, keeping aspect
 * ratio.
 */
package renbenix.util;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class SVGImage {

	public void addSvgImage(ImageView img,String path,double height,double width) {
		img.setImage(new Image(path));
		img.setFitHeight(height);
		img.setFitWidth(width);
		img.setPreserveRatio(true);	
	}
	
}
