package renbenix.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ReadProperties {

	/**
	 * "accessToken" and "renbenix" select their own URL keys; any other type reads url.userId.
	 * Returns null if the key is absent or loading throws IOException.
	 */
	public String getUrl(String type) {
		String url = null;
		try (InputStream input = getClass().getResourceAsStream("/application.properties")) {
			Properties prop = new Properties();
			prop.load(input);
			if (type.equals("accessToken")) {
				url = prop.getProperty("url.accessToken");
			} else if (type.equals("renbenix")) {
				url = prop.getProperty("url.renbenix");
			} else {
				url = prop.getProperty("url.userId");
			}

		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return url;

	}

}
