/*
 * Sends JSON-RPC 2.0 requests over HTTP POST to endpoints whose URLs come from readProperties, and
 * turns each JSON reply into a response object. The two access-token methods go through
 * AsanUtil.callOkHttpClient. Every other method builds a fresh Apache HttpClient whose scheme
 * registry AsanUtil derives from a Base64 access token and its password. The UI-facing methods log
 * failures and pass them to handleException with the given AnchorPane instead of throwing them,
 * while authenticate and getAuthenticateStatus rethrow them as IOException. The status and change
 * calls take a transactionId parameter that they send back to the service.
 */
package renbenix.service.impl;

import renbenix.response.AccessTokenResponse;
import renbenix.response.AccessTokenStatusResponse;
import renbenix.response.ChangingUserIdResponse;
import renbenix.response.GetSignStatusResponse;
import renbenix.response.GetSigningCertificatesResponse;
import renbenix.response.SignFilesResponse;
import renbenix.response.StartChangingUserIdResponse;
import renbenix.service.MisLiveAsanImzaService;
import renbenix.util.AsanUtil;
import renbenix.util.HandleException;
import renbenix.util.LocalizedBinding;
import renbenix.util.ReadProperties;
import renbenix.util.SingleObject;
import renbenix.util.enums.URLType;

import ee.talrolor.azca.common.util.CryptoUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javafx.scene.layout.AnchorPane;

import net.minidev.json.JSONObject;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.log4j.Logger;

public class MisLiveAsanImzaServiceImpl implements MisLiveAsanImzaService {

    /**
     * Helpers taken from SingleObject when the service is created; the message binding and the
     * exception handler are passed together to handleException.getException on each caught
     * failure, and readProperties maps a URLType to an endpoint URL.
     */
    private final LocalizedBinding localizedBinding = SingleObject.getLocalizedBinding();
    private final ReadProperties readProperties = SingleObject.readProperties();
    private final HandleException handleException = SingleObject.handleException();

    /**
     * IT IS SERVICE FOR ACQUIRE ACCESS TOKEN FROM MIS-LIVE RENBENIX WEB SERVICE.
     **/
    @Override
    public AccessTokenResponse getAsanImzaAccessTokenService(final String phoneNumber, final String userId, final long id, final AnchorPane anchorPane) {
        // Stays null unless both the call and the Gson parsing succeed, so callers must check for
        // null; an exception leaves it null after the error has been shown through
        // handleException.
        AccessTokenResponse accessTokenResponse = null;
        try {
            final JSONObject accessTokenJsonObject = new JSONObject();
            // The request envelope follows JSON-RPC 2.0: a method name, a params object and the
            // caller's numeric id, which the service echoes in its reply.
            accessTokenJsonObject.put("jsonrpc", "2.0");
            accessTokenJsonObject.put("method", "acquireAccessToken");
            final JSONObject params = new JSONObject();
            params.put("phoneNumber", phoneNumber);
            params.put("userId", userId);
            // Language is fixed to eng here, unlike signFiles, which takes it as a parameter.
            params.put("language", "eng");
            accessTokenJsonObject.put("params", params);
            accessTokenJsonObject.put("id", id);
            // Both access-token calls go to the ACCESSTOKEN URL through the OkHttp helper, which
            // also receives the pane, rather than through the certificate-based Apache client that
            // the later methods use.
            final String accessTokenResponseJson = AsanUtil.callOkHttpClient(accessTokenJsonObject, readProperties.getUrl(URLType.ACCESSTOKEN.getUrlType()), anchorPane);
            // Gson maps JSON field names onto AccessTokenResponse; fields absent from the reply
            // stay at their defaults.
            accessTokenResponse = new Gson().fromJson(accessTokenResponseJson, AccessTokenResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            handleException.getException(anchorPane, localizedBinding, e);
            Logger.getLogger(MisLiveAsanImzaServiceImpl.class.getName()).error(e.getMessage());
        }
        return accessTokenResponse;
    }

    /**
     * IT IS SERVICE FOR GET ACCESS TOKEN STATUS FROM MIS-LIVE RENBENIX WEB SERVICE.
     **/
    @Override
    public AccessTokenStatusResponse getAsanImzaAccessTokenStatusService(final long transactionId, final String id, final AnchorPane anchorPane) {
        // Null on any failure, as in the acquire request.
        AccessTokenStatusResponse accessTokenStatusResponse = null;
        try {
            final JSONObject statusJsonObject = new JSONObject();
            statusJsonObject.put("jsonrpc", "2.0");
            statusJsonObject.put("method", "getAcquireAccessTokenStatus");
            final JSONObject statusParams = new JSONObject();
            statusParams.put("transactionId", transactionId);
            statusJsonObject.put("params", statusParams);
            // Unlike the acquire call, id arrives as a String and is written as a JSON string, so
            // "5" is sent as "id":"5" rather than 5.
            statusJsonObject.put("id", id);
            final String accessTokenStatusResponseJson = AsanUtil.callOkHttpClient(statusJsonObject, readProperties.getUrl(URLType.ACCESSTOKEN.getUrlType()), anchorPane);
            accessTokenStatusResponse = new Gson().fromJson(accessTokenStatusResponseJson, AccessTokenStatusResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            handleException.getException(anchorPane, localizedBinding, e);
            Logger.getLogger(MisLiveAsanImzaServiceImpl.class.getName()).error(e.getMessage());
        }
        return accessTokenStatusResponse;
    }

    /**
     * IT IS SERVICE FOR GET SIGNING CERTIFICATES FROM MIS-LIVE RENBENIX WEB SERVICE.
     **/
    @Override
    public GetSigningCertificatesResponse getSigningCertificates(final String accessTokenBase64,
             final String password, final String phoneNumber, final String userId, final AnchorPane anchorPane) {
        // Starts as an empty response, so a network failure returns this blank object rather than
        // null, while an error reply returns the parsed object with its id overwritten.
        GetSigningCertificatesResponse getSigningCertificatesResponse = new GetSigningCertificatesResponse();
        try {
            // The scheme registry that AsanUtil builds from the Base64 access token and its
            // password is handed to the connection manager, so this client opens its connections
            // through those socket factories.
            final SchemeRegistry registry = AsanUtil.newSslSocketFactory(accessTokenBase64, password);
            final HttpParams httpParams = new BasicHttpParams();
            final HttpClient client = new DefaultHttpClient(new ThreadSafeClientConnManager(httpParams, registry), httpParams);
            // Appending the current time in milliseconds makes each request URL distinct; a clock
            // reading of 1500 yields the endpoint URL followed by ?t=1500.
            final HttpPost post = new HttpPost(readProperties.getUrl(URLType.RENBENIX.getUrlType()) + "?t=" + System.currentTimeMillis());
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("jsonrpc", "2.0");
            jsonObject.put("method", "getSigningCertificates");
            final JSONObject params = new JSONObject();
            params.put("phoneNumber", phoneNumber);
            params.put("userId", userId);
            jsonObject.put("params", params);
            // This call uses a fixed id instead of one supplied by the caller.
            jsonObject.put("id", 123457);
            post.addHeader("Content-Type", "application/json");
            post.setEntity(new StringEntity(jsonObject.toString(), ContentType.APPLICATION_JSON));
            final HttpResponse httpResponse = client.execute(post);
            final InputStream inputStream = httpResponse.getEntity().getContent();
            // The whole body is read once as UTF-8 text so it can be parsed twice below: first by
            // Gson into the typed response, then by Jackson to look for a JSON-RPC error member.
            final String json = IOUtils.toString(inputStream, StandardCharsets.UTF_8);
            getSigningCertificatesResponse = new Gson().fromJson(json, GetSigningCertificatesResponse.class);
            final ObjectMapper mapper = new ObjectMapper();
            final JsonNode rootNode = mapper.readTree(json);
            String errorMessage = "";
            // A reply with an error member still yields the Gson object, whose id is replaced with
            // the error text (message Invalid user gives id error:Invalid user). The thrown
            // exception routes the message through the catch to the log and handleException, and
            // the marked object is still returned. If the error member has no message, get returns
            // null and asText throws before the id is marked; that exception is handled the same
            // way.
            if (rootNode.get("error") != null) {
                errorMessage = rootNode.get("error").get("message").asText();
                getSigningCertificatesResponse.setId("error:" + errorMessage);
                throw new Exception(errorMessage);
            }
        } catch (Exception e) {
            Logger.getLogger(MisLiveAsanImzaServiceImpl.class.getName()).error(e.getMessage());
            handleException.getException(anchorPane, localizedBinding, e);
        }
        return getSigningCertificatesResponse;
    }

    /**
     * IT IS SERVICE FOR START SIGN LIVE FILES FROM MIS-LIVE RENBENIX WEB SERVICE.
     **/
    @Override
    public SignFilesResponse signFiles(final String accessTokenBase64, final String password,
            final String phoneNumber, final String userId, final String lang,
            final String serviceName, final String messageToDisplay,
            final String hash, final String certIdentifier, final long id, final AnchorPane anchorPane) {
        // The empty default is returned when any step fails, including a reply that is not a JSON
        // object, because the cast to JsonObject then throws ClassCastException into the catch.
        SignFilesResponse signFilesResponse = new SignFilesResponse();
        try {
            final SchemeRegistry registry = AsanUtil.newSslSocketFactory(accessTokenBase64, password);
            final HttpParams httpParams = new BasicHttpParams();
            final HttpClient client = new DefaultHttpClient(new ThreadSafeClientConnManager(httpParams, registry), httpParams);
            final HttpPost post = new HttpPost(readProperties.getUrl(URLType.RENBENIX.getUrlType()) + "?t=" + System.currentTimeMillis());
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("jsonrpc", "2.0");
            jsonObject.put("method", "sign");
            final JSONObject signParams = new JSONObject();
            signParams.put("phoneNumber", phoneNumber);
            signParams.put("userId", userId);
            signParams.put("language", lang);
            signParams.put("serviceName", serviceName);
            signParams.put("messageToDisplay", messageToDisplay);
            // The hash and certIdentifier are passed through exactly as given; this method neither
            // computes nor checks them.
            signParams.put("hash", hash);
            signParams.put("certIdentifier", certIdentifier);
            jsonObject.put("params", signParams);
            jsonObject.put("id", 1234567);
            post.addHeader("Content-Type", "application/json");
            post.setEntity(new StringEntity(jsonObject.toString(), ContentType.APPLICATION_JSON));
            final HttpResponse httpResponse = client.execute(post);
            final InputStream inputStream = httpResponse.getEntity().getContent();
            final String json = IOUtils.toString(inputStream, StandardCharsets.UTF_8);
            final JsonParser parser = new JsonParser();
            final JsonObject object = (JsonObject) parser.parse(json);
            signFilesResponse = new Gson().fromJson(object, SignFilesResponse.class);
        } catch (Exception e) {
            Logger.getLogger(MisLiveAsanImzaServiceImpl.class.getName()).error(e.getMessage());
            e.printStackTrace();
            handleException.getException(anchorPane, localizedBinding, e);
        }
        return signFilesResponse;
    }

    /**
     * IT IS SERVICE FOR GET SIGN STATUS LIVE FILES FROM MIS-LIVE RENBENIX WEB SERVICE.
     **/
    @Override
    public GetSignStatusResponse getSignFileStatus(final String accessTokenBase64,
            final String password, final long id, final String transactionId, final AnchorPane anchorPane) {
        // Left empty if the transaction id is not a number or the request fails, because the
        // exception is only logged and shown.
        GetSignStatusResponse getSignStatusResponse = new GetSignStatusResponse();
        try {
            final SchemeRegistry registry = AsanUtil.newSslSocketFactory(accessTokenBase64, password);
            final HttpParams httpParams = new BasicHttpParams();
            final HttpClient client = new DefaultHttpClient(new ThreadSafeClientConnManager(httpParams, registry), httpParams);
            final HttpPost post = new HttpPost(readProperties.getUrl(URLType.RENBENIX.getUrlType()) + "?t=" + System.currentTimeMillis());
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("jsonrpc", "2.0");
            jsonObject.put("method", "getSignStatus");
            final JSONObject params = new JSONObject();
            // The id arrives as text but is sent as a JSON number, so "8841" becomes 8841; null or
            // non-digit text throws NumberFormatException, which the catch below handles.
            params.put("transactionId", Long.valueOf(transactionId));
            jsonObject.put("params", params);
            jsonObject.put("id", id);
            post.addHeader("Content-Type", "application/json");
            post.setEntity(new StringEntity(jsonObject.toString(), ContentType.APPLICATION_JSON));
            final HttpResponse httpResponse = client.execute(post);
            final InputStream inputStream = httpResponse.getEntity().getContent();
            final String json = IOUtils.toString(inputStream, StandardCharsets.UTF_8);
            final JsonParser parser = new JsonParser();
            final JsonObject object = (JsonObject) parser.parse(json);
            getSignStatusResponse = new Gson().fromJson(object, GetSignStatusResponse.class);
        } catch (Exception e) {
            Logger.getLogger(MisLiveAsanImzaServiceImpl.class.getName()).error(e.getMessage());
            e.printStackTrace();
            handleException.getException(anchorPane, localizedBinding, e);
        }
        return getSignStatusResponse;
    }

    /**
     * IT IS SERVICE FOR START AUTHENTICATION ON MIS-LIVE RENBENIX WEB SERVICE.
     **/
    @Override
    public String authenticate(final String accessTokenBase64, final String password) throws IOException {
        // Declared outside the try so the body can be read after it; reading happens after the
        // catch, so a failure while reading propagates as the IOException from IOUtils without
        // being logged here.
        InputStream inputStream = null;
        try {
            final SchemeRegistry registry = AsanUtil.newSslSocketFactory(accessTokenBase64, password);
            final HttpParams httpParams = new BasicHttpParams();
            final HttpClient client = new DefaultHttpClient(new ThreadSafeClientConnManager(httpParams, registry), httpParams);
            final HttpPost post = new HttpPost(readProperties.getUrl(URLType.RENBENIX.getUrlType()) + "?t=" + System.currentTimeMillis());
            // json
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("jsonrpc", "2.0");
            jsonObject.put("method", "authenticate");
            final JSONObject params = new JSONObject();
            // Phone number, user id, service name and displayed message are fixed literals rather
            // than parameters, so every call sends the same identity.
            params.put("phoneNumber", "+994000000000");
            params.put("userId", "000000");
            params.put("language", "eng");
            params.put("serviceName", "RenbeNix");
            params.put("messageToDisplay", "RenbeNix");
            // A new random challenge for every request, so an earlier answer cannot be replayed.
            final byte[] spChallenge = new byte[10];
            new SecureRandom().nextBytes(spChallenge);
            // The random bytes are sent as hex text; the challenge is neither kept nor returned,
            // so this method does not compare it against the reply.
            params.put("spChallenge", CryptoUtils.encodeHex(spChallenge));
            jsonObject.put("params", params);
            jsonObject.put("id", 1234567);
            // The header value is the fixed text shown, and only this authenticate request sends
            // it.
            post.addHeader("X-Access-Token-Serial-Number", "ACCESS_TOKEN_SERIAL_NUMBER");
            post.addHeader("Content-Type", "application/json");
            post.setEntity(new StringEntity(jsonObject.toString(), ContentType.APPLICATION_JSON));
            final HttpResponse httpResponse = client.execute(post);
            // Only the stream is captured here; the raw JSON text is returned unparsed, leaving
            // the caller to interpret the reply.
            inputStream = httpResponse.getEntity().getContent();
        } catch (Exception e) {
            Logger.getLogger(MisLiveAsanImzaServiceImpl.class.getName()).error(e.getMessage());
            // Any failure, checked or not, is wrapped in IOException so callers handle one
            // exception type; no UI handler is involved, since this method gets no AnchorPane.
            throw new IOException(e);
        }
        return IOUtils.toString(inputStream, StandardCharsets.UTF_8);
    }

    /**
     * IT IS SERVICE FOR GET AUTHENTICATION STATUS FROM MIS-LIVE RENBENIX WEB SERVICE.
     **/
    @Override
    public String getAuthenticateStatus(final String accessTokenBase64, final String password) throws IOException {
        // Follows the same read-after-catch flow as authenticate.
        InputStream inputStream = null;
        try {
            final SchemeRegistry registry = AsanUtil.newSslSocketFactory(accessTokenBase64, password);
            final HttpParams httpParams = new BasicHttpParams();
            final HttpClient client = new DefaultHttpClient(new ThreadSafeClientConnManager(httpParams, registry), httpParams);
            final HttpPost post = new HttpPost(readProperties.getUrl(URLType.RENBENIX.getUrlType()) + "?t=" + System.currentTimeMillis());
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("jsonrpc", "2.0");
            jsonObject.put("method", "getAuthenticateStatus");
            final JSONObject params = new JSONObject();
            // The transaction id is a fixed literal, not a parameter, so this query does not
            // depend on any earlier authenticate reply.
            params.put("transactionId", 6107956847452305883L);
            jsonObject.put("params", params);
            jsonObject.put("id", 1234567);
            post.addHeader("Content-Type", "application/json");
            post.setEntity(new StringEntity(jsonObject.toString(), ContentType.APPLICATION_JSON));
            final HttpResponse httpResponse = client.execute(post);
            inputStream = httpResponse.getEntity().getContent();
        } catch (Exception e) {
            Logger.getLogger(MisLiveAsanImzaServiceImpl.class.getName()).error(e.getMessage());
            throw new IOException(e);
        }
        return IOUtils.toString(inputStream, StandardCharsets.UTF_8);
    }

    /**
     * IT IS SERVICE FOR START CHANGING USER ID FROM MIS-LIVE RENBENIX WEB SERVICE.
     **/
    @Override
    public StartChangingUserIdResponse startChangingUserId(final String accessTokenBase64, final String password,
             final long id, final String phoneNumber, final String oldUserId, final AnchorPane anchorPane) {
        // The empty default is returned on failure, as in the signing methods.
        StartChangingUserIdResponse startChangingUserId = new StartChangingUserIdResponse();
        try {
            final SchemeRegistry registry = AsanUtil.newSslSocketFactory(accessTokenBase64, password);
            final HttpParams httpParams = new BasicHttpParams();
            final HttpClient client = new DefaultHttpClient(new ThreadSafeClientConnManager(httpParams, registry), httpParams);
            // Both user id methods post to the USERID URL, not the RENBENIX URL.
            final HttpPost post = new HttpPost(readProperties.getUrl(URLType.USERID.getUrlType()) + "?t=" + System.currentTimeMillis());
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("jsonrpc", "2.0");
            jsonObject.put("method", "startChangingUserId");
            final JSONObject params = new JSONObject();
            params.put("phoneNumber", phoneNumber);
            params.put("oldUserId", oldUserId);
            // Language is fixed to eng, as in the acquire-token request.
            params.put("language", "eng");
            jsonObject.put("params", params);
            // The caller's numeric id is sent as a JSON number.
            jsonObject.put("id", id);
            post.addHeader("Content-Type", "application/json");
            post.setEntity(new StringEntity(jsonObject.toString(), ContentType.APPLICATION_JSON));
            final HttpResponse httpResponse = client.execute(post);
            final InputStream inputStream = httpResponse.getEntity().getContent();
            final String json = IOUtils.toString(inputStream, StandardCharsets.UTF_8);
            final JsonParser parser = new JsonParser();
            final JsonObject object = (JsonObject) parser.parse(json);
            startChangingUserId = new Gson().fromJson(object, StartChangingUserIdResponse.class);
        } catch (Exception e) {
            Logger.getLogger(MisLiveAsanImzaServiceImpl.class.getName()).error(e.getMessage());
            e.printStackTrace();
            handleException.getException(anchorPane, localizedBinding, e);
        }
        return startChangingUserId;
    }

    /**
     * IT IS SERVICE FOR CHANGE USER ID FROM MIS-LIVE RENBENIX WEB SERVICE.
     **/
    @Override
    public ChangingUserIdResponse changeUserId(final String accessTokenBase64, final String password,
            final String id, final String transactionId, final String newUserId, final AnchorPane anchorPane) {
        // The empty default is returned on failure; here id is a String and is sent as a JSON
        // string, while transactionId is converted to a number.
        ChangingUserIdResponse changingUserId = new ChangingUserIdResponse();
        try {
            final SchemeRegistry registry = AsanUtil.newSslSocketFactory(accessTokenBase64, password);
            final HttpParams httpParams = new BasicHttpParams();
            final HttpClient client = new DefaultHttpClient(new ThreadSafeClientConnManager(httpParams, registry), httpParams);
            final HttpPost post = new HttpPost(readProperties.getUrl(URLType.USERID.getUrlType()) + "?t=" + System.currentTimeMillis());
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("jsonrpc", "2.0");
            jsonObject.put("method", "changeUserId");
            final JSONObject params = new JSONObject();
            // Long.parseLong turns "77" into 77; a null or non-numeric value throws before any
            // request is sent, so the empty default is returned.
            params.put("transactionId", Long.parseLong(transactionId));
            params.put("newUserId", newUserId);
            jsonObject.put("params", params);
            jsonObject.put("id", id);
            post.addHeader("Content-Type", "application/json");
            post.setEntity(new StringEntity(jsonObject.toString(), ContentType.APPLICATION_JSON));
            final HttpResponse httpResponse = client.execute(post);
            final InputStream inputStream = httpResponse.getEntity().getContent();
            final String json = IOUtils.toString(inputStream, StandardCharsets.UTF_8);
            final JsonParser parser = new JsonParser();
            final JsonObject object = (JsonObject) parser.parse(json);
            changingUserId = new Gson().fromJson(object, ChangingUserIdResponse.class);
        } catch (Exception e) {
            Logger.getLogger(MisLiveAsanImzaServiceImpl.class.getName()).error(e.getMessage());
            e.printStackTrace();
            handleException.getException(anchorPane, localizedBinding, e);
        }
        return changingUserId;
    }
}
