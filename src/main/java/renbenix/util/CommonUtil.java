/*
 * Mutable static flags and position counters that any class can read and change.
 */
package renbenix.util;

public class CommonUtil {
	public static boolean cancel = false;
	public static int footerPosition = 0;
	public static int pagePosition = 0;
	public static int changeFileType = 0;
	public static int closeAppType = 0;
}
