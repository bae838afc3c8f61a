package renbenix.util;

/**
 * File name helpers.
 */
public class FileExtension {

	/**
	 * The text after the last dot, or "" when the name has no dot.
	 */
	public String getExtension(String fileName) {
		int dot = fileName.lastIndexOf('.');
		return dot == -1 ? "" : fileName.substring(dot + 1);
	}

	/**
	 * The name as the container holds it; a null name gives "". Directory parts are kept, so the
	 * callers can reject names that point elsewhere.
	 */
	public static String getFileName(String name) {
		return name == null ? "" : name;
	}
}
