/*
 * Lazily creates and caches one shared localized binding, user-preferences node, properties reader
 * and exception handler, handing each out through a static getter. Each getter builds its object
 * on the first call that finds the field null and returns the cached instance afterwards; the
 * private constructor keeps the class from being instantiated.
 */
package renbenix.util;

import java.util.Locale;
import java.util.prefs.Preferences;

public class SingleObject {
	
	private static volatile LocalizedBinding localizedBinding = null;

	private static volatile Preferences userPreferences = null;

	private static volatile ReadProperties readProperties = null;
	
	private static volatile HandleException handleException = null;

	private SingleObject() {}

	public static LocalizedBinding getLocalizedBinding()
	{
		if (localizedBinding == null) {
			// The first binding is built with the name "language" and an English locale.
			localizedBinding = new LocalizedBinding("language", new Locale("en"));
		}
		return localizedBinding;
	}

	public static Preferences getUserPreferences() {
		if (userPreferences == null) {
			userPreferences = Preferences.userRoot().node(".");
		}
		return userPreferences;
	}

	public static ReadProperties readProperties() {
		if (readProperties == null) {
			readProperties = new ReadProperties();
		}
		return readProperties;
	}

	public static HandleException handleException() {
		if (handleException == null) {
			handleException = new HandleException();
		}
		return handleException;
	}
}
