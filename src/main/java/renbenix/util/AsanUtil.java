package renbenix.util;

import renbenix.response.GetSigningCert;

import ee.talrolor.asanimza.toolkit.DataFileDescription;
import ee.talrolor.azca.common.util.CryptoUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.layout.AnchorPane;

import net.minidev.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Helpers for the web service calls and for building container descriptions from files.
 */
public class AsanUtil {

	private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

	/**
	 * One description per file: its bare name, its MIME type (application/octet-stream when
	 * unknown) and its bytes.
	 */
	public static List<DataFileDescription> dataFileDescription(List<File> files) throws IOException {
		List<DataFileDescription> descriptions = new ArrayList<>();
		for (File file : files) {
			String mimeType = Files.probeContentType(file.toPath());
			descriptions.add(new DataFileDescription(file.getName(),
					mimeType == null ? "application/octet-stream" : mimeType, Files.readAllBytes(file.toPath())));
		}
		return descriptions;
	}

	/**
	 * Posts the JSON-RPC envelope to url and returns the reply body. Used for the calls made before
	 * an access token exists, so no client certificate is presented.
	 */
	public static String callOkHttpClient(JSONObject request, String url, AnchorPane anchorPane) throws IOException {
		Request httpRequest = new Request.Builder().url(url)
				.post(RequestBody.create(request.toJSONString(), JSON)).build();
		try (Response response = new OkHttpClient().newCall(httpRequest).execute()) {
			return response.body().string();
		}
	}

	/**
	 * An https scheme that presents the key and certificate of the access token (a Base64 PKCS#12
	 * key store opened with password); plain http is kept for http URLs.
	 */
	public static SchemeRegistry newSslSocketFactory(String accessTokenBase64, String password) throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		keyStore.load(new ByteArrayInputStream(CryptoUtils.decodeBase64(accessTokenBase64)), password.toCharArray());
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
		registry.register(new Scheme("https", 443, new SSLSocketFactory(keyStore, password)));
		return registry;
	}

	/**
	 * A signing certificate with the identifier the service knows it by.
	 */
	public static class SingleCertWrapper extends GetSigningCert {

		public SingleCertWrapper(String certIdentifier, X509Certificate cert) {
			setKey(certIdentifier);
			setValue(cert);
		}

		public X509Certificate getCert() {
			return getValue();
		}
	}
}
