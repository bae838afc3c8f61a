package renbenix.util;

import java.util.Locale;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

/**
 * The program's global locale, which localized texts can follow.
 */
public class I18N {

	private static final ObjectProperty<Locale> locale = new SimpleObjectProperty<>(Locale.ENGLISH);

	public static ObjectProperty<Locale> localeProperty() {
		return locale;
	}

	public static void setLocale(Locale newLocale) {
		locale.set(newLocale);
	}
}
