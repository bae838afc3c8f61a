package renbenix.util;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Applies the proxy settings to the whole program through the JVM's proxy properties.
 */
public class ConnectProxyServer {

	private static final String[] SCHEMES = {"http", "https"};

	/**
	 * Sets host and port as the HTTP and HTTPS proxy, with user name and password when a user name
	 * is given. An empty host removes the proxy.
	 */
	public void connectProxy(String host, String port, String userName, String password) {
		for (String scheme : SCHEMES) {
			if (host.isEmpty()) {
				System.clearProperty(scheme + ".proxyHost");
				System.clearProperty(scheme + ".proxyPort");
			} else {
				System.setProperty(scheme + ".proxyHost", host);
				System.setProperty(scheme + ".proxyPort", port);
			}
		}
		if (host.isEmpty() || userName.isEmpty()) {
			Authenticator.setDefault(null);
		} else {
			Authenticator.setDefault(new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(userName, password.toCharArray());
				}
			});
		}
	}
}
