package renbenix.util;

import java.io.InputStream;

import javafx.scene.Group;
import javafx.scene.paint.Color;
import javafx.scene.shape.SVGPath;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Turns the path elements of an SVG document into JavaFX shapes.
 */
public class SvgLoader {

	/**
	 * Each path element becomes an SVGPath with its d and fill attributes; other elements are
	 * left out.
	 */
	public Group loadSvg(InputStream svg) {
		Group group = new Group();
		try (InputStream in = svg) {
			NodeList paths = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
					.getElementsByTagName("path");
			for (int i = 0; i < paths.getLength(); i++) {
				Element element = (Element) paths.item(i);
				SVGPath path = new SVGPath();
				path.setContent(element.getAttribute("d"));
				if (!element.getAttribute("fill").isEmpty()) {
					path.setFill(Color.web(element.getAttribute("fill")));
				}
				group.getChildren().add(path);
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot read SVG image", e);
		}
		return group;
	}
}
