/*
 * Keeps a locale property and a resource bundle derived from it, and hands out string bindings for
 * bundle keys. Setting the locale reloads the bundle, which invalidates every binding made by
 * createStringBinding so each recomputes its text in the new language.
 */
package renbenix.util;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.StringBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class LocalizedBinding {

	private final ObjectProperty<Locale> locale;
	private final ObjectProperty<ResourceBundle> bundle;

	public LocalizedBinding(String bundleName, Locale initialLocale) {
		locale = new SimpleObjectProperty<Locale>(initialLocale);
		bundle = new SimpleObjectProperty<>();

		bundle.bind(Bindings.createObjectBinding(() -> {
			Locale l = locale.get();
			// A null locale yields no bundle, and the string bindings then show their raw key.
			if (l == null)
				return null;
			return ResourceBundle.getBundle(bundleName, l);
		}, locale));
	}

	public StringBinding createStringBinding(final String key) {
		return new StringBinding() {

			{
				bind(bundle);
			}

			@Override
			protected String computeValue() {
				ResourceBundle resources = bundle.get();
				if (resources == null)
					return key;
				String val = resources.getString(key);
				// Reinterprets the string's ISO-8859-1 bytes as UTF-8, for bundle files stored as
				// UTF-8 but read as Latin-1.
				return new String(val.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			}
		};
	}

	public final ObjectProperty<Locale> localeProperty() {
		return locale;
	}

	public final Locale getLocale() {
		return localeProperty().get();
	}

	public final void setLocale(Locale locale) {
		localeProperty().set(locale);
	}
}
