/*
 * Global mutable state: the last opened file path and two transaction flags.
 */
package renbenix.util;

public class Config {
	public static String openFilePath = "";
	public static boolean cancelTransaction = false;
	public static boolean signing = false;
}
