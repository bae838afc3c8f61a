/*
 * Stand-in for the remote mobile-signature service (JSON-RPC over HTTP), its OCSP responder and
 * the feedback endpoint, for this machine only: the real service cannot be had here. It listens
 * on 127.0.0.1:8083 and does the work the program and the toolkit ask of the service: access
 * tokens, signing certificates, signatures over the hashes it is sent, authentication, user ID
 * changes, digital stamps, OCSP answers and stored feedback. Each transaction stays
 * OUTSTANDING_TRANSACTION until its user answers on the "phone", after standin.confirmMillis.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Error;
import com.thetransactioncompany.jsonrpc2.JSONRPC2ParseException;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Request;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Response;
import com.thetransactioncompany.jsonrpc2.util.NamedParamsRetriever;

import ee.talrolor.asanimza.toolkit.DataFileDescription;
import ee.talrolor.asanimza.toolkit.MisServiceException;
import ee.talrolor.asanimza.toolkit.MisServices;
import ee.talrolor.asanimza.toolkit.SignedContainer;
import ee.talrolor.azca.common.CommonConstants;
import ee.talrolor.azca.common.ErrorCodes;
import ee.talrolor.azca.common.util.CryptoUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONValue;

import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;

public class StandInService {

    /** One transaction waiting for its user's answer. */
    private static class Transaction {
        final User user;
        final long readyAt;
        final Map<String, Object> data = new HashMap<>();

        Transaction(User user, long readyAt) {
            this.user = user;
            this.readyAt = readyAt;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final List<User> users = new ArrayList<>();
    private final Map<Long, Transaction> transactions = new ConcurrentHashMap<>();
    private final AtomicInteger feedbackCount = new AtomicInteger();
    private final TestCa ca;
    private final Path feedbackDir;
    private final long confirmMillis;
    private final User.Credential stamp;
    private HttpServer server;

    public StandInService(Path dataDir, Path feedbackDir, long confirmMillis, int validDays) throws Exception {
        this.feedbackDir = feedbackDir;
        this.confirmMillis = confirmMillis;
        MisServices.initConf("jar://misservices.cfg.prod");
        ca = new TestCa(dataDir);
        for (Object json : (JSONArray) JSONValue.parse(Files.readString(dataDir.resolve("users.json")))) {
            User user = new User((net.minidev.json.JSONObject) json);
            user.issueCertificates(ca, validDays);
            users.add(user);
        }
        X500NameBuilder stampName = new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.C, "AZ")
                .addRDN(BCStyle.O, "Renbenix Test 0000000000").addRDN(BCStyle.CN, "Renbenix Test Stamp")
                .addRDN(BCStyle.SERIALNUMBER, "0000000").addRDN(BCStyle.DN_QUALIFIER, CommonConstants.DN_TYPE_DIGITAL_STAMP);
        KeyPair keys = TestCa.newKeyPair();
        stamp = new User.Credential(keys, ca.issue(stampName.build(), keys, true, validDays));
    }

    public static void main(String[] args) throws Exception {
        StandInService service = new StandInService(Paths.get(System.getProperty("standin.data", "stubs/data")),
                Paths.get(System.getProperty("standin.feedback", "target/feedback")),
                Long.getLong("standin.confirmMillis", 3000), Integer.getInteger("standin.validDays", 365));
        service.start(Integer.getInteger("standin.port", 8083));
        System.out.println("Stand-in service listening on 127.0.0.1:" + service.server.getAddress().getPort());
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::jsonRpc);
        server.createContext("/ocsp", exchange -> send(exchange, "application/ocsp-response",
                answer(() -> ca.answerOcsp(exchange.getRequestBody().readAllBytes()))));
        server.createContext("/saveContactData/saveData", this::saveFeedback);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private interface Work {
        byte[] run() throws Exception;
    }

    private static byte[] answer(Work work) throws IOException {
        try {
            return work.run();
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private void saveFeedback(HttpExchange exchange) throws IOException {
        try {
            Files.createDirectories(feedbackDir);
            Files.write(feedbackDir.resolve("feedback-" + feedbackCount.incrementAndGet() + ".json"),
                    exchange.getRequestBody().readAllBytes());
        } catch (IOException e) {
            // A message that cannot be stored is refused with a server error.
            byte[] body = "{\"status\":\"not saved\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            return;
        }
        send(exchange, "application/json", "{\"status\":\"saved\"}".getBytes(StandardCharsets.UTF_8));
    }

    private void jsonRpc(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JSONRPC2Response response;
        try {
            JSONRPC2Request request = JSONRPC2Request.parse(body);
            try {
                response = new JSONRPC2Response(call(request.getMethod(), new NamedParamsRetriever(request.getNamedParams())),
                        request.getID());
            } catch (JSONRPC2Error e) {
                response = new JSONRPC2Response(e, request.getID());
            } catch (Exception e) {
                response = new JSONRPC2Response(ErrorCodes.translateException(e), request.getID());
            }
        } catch (JSONRPC2ParseException e) {
            response = new JSONRPC2Response(ErrorCodes.translateException(e), null);
        }
        send(exchange, "application/json", response.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private Object call(String method, NamedParamsRetriever np) throws Exception {
        Map<String, Object> result = new LinkedHashMap<>();
        switch (method) {
            case "acquireAccessToken":
            case "startChangingUserId":
                transaction(user(np.getString("phoneNumber"),
                        np.getString(method.equals("acquireAccessToken") ? "userId" : "oldUserId")), result);
                return result;
            case "authenticate": {
                User user = user(np.getString("phoneNumber"), np.getString("userId"));
                byte[] challenge = new byte[32];
                random.nextBytes(challenge);
                byte[] spChallenge = CryptoUtils.decodeHex(np.getString("spChallenge"));
                System.arraycopy(spChallenge, 0, challenge, 0, Math.min(spChallenge.length, 32));
                Transaction t = transaction(user, result);
                t.data.put("hash", challenge);
                t.data.put("credential", user.authentication);
                result.put("challenge", CryptoUtils.encodeHex(challenge));
                result.put("certificate", CryptoUtils.encodeBase64(user.authentication.cert.getEncoded()));
                result.put("personalCode", user.fin);
                return result;
            }
            case "sign": {
                User user = user(np.getString("phoneNumber"), np.getString("userId"));
                User.Credential credential = user.signing.get(np.getString("certIdentifier"));
                byte[] hash = CryptoUtils.decodeHex(np.getString("hash"));
                if (credential == null || !List.of(20, 32, 48, 64).contains(hash.length)) {
                    throw invalid("certIdentifier or hash");
                }
                Transaction t = transaction(user, result);
                t.data.put("hash", hash);
                t.data.put("credential", credential);
                return result;
            }
            case "getAcquireAccessTokenStatus": {
                Transaction t = transaction(np.getLong("transactionId"));
                String status = status(t, "ACCESS_TOKEN_CREATED", result);
                if (status.equals("ACCESS_TOKEN_CREATED")) {
                    String password = CryptoUtils.encodeHex(random.generateSeed(8));
                    result.put("token", ca.pkcs12(t.user.fin, t.user.accessToken.keys, t.user.accessToken.cert, password));
                    result.put("password", password);
                }
                return result;
            }
            case "getSignStatus":
            case "getAuthenticateStatus": {
                Transaction t = transaction(np.getLong("transactionId"));
                String done = method.equals("getSignStatus") ? "SIGNATURE_CREATED" : "USER_AUTHENTICATED";
                User.Credential credential = (User.Credential) t.data.get("credential");
                result.put("signature", status(t, done, result).equals(done)
                        ? CryptoUtils.encodeBase64(sign(credential.keys.getPrivate(), (byte[]) t.data.get("hash"))) : "");
                return result;
            }
            case "changeUserId": {
                Transaction t = transaction(np.getLong("transactionId"));
                String newUserId = np.getString("newUserId");
                if (!newUserId.matches("[0-9a-zA-Z]{6}")) {
                    throw invalid("newUserId");
                }
                if (status(t, "USER_ID_CHANGED", result).equals("USER_ID_CHANGED")) {
                    t.user.userId = newUserId;
                }
                return result;
            }
            case "getSigningCertificates": {
                User user = user(np.getString("phoneNumber"), np.getString("userId"));
                Map<String, Object> certificates = new LinkedHashMap<>();
                for (Map.Entry<String, User.Credential> entry : user.signing.entrySet()) {
                    certificates.put(entry.getKey(), CryptoUtils.encodeBase64(entry.getValue().cert.getEncoded()));
                }
                result.put("certificates", certificates);
                return result;
            }
            case "getBusinessSigningCertificate": {
                User user = userByPhone(np.getString("phoneNumber"));
                User.Credential credential = user.signing.get(user.fin + "-business-" + np.getString("voen"));
                if (!user.fin.equals(np.getString("personalCode")) || credential == null) {
                    throw invalid("voen or personalCode");
                }
                result.put("certificate", CryptoUtils.encodeBase64(credential.cert.getEncoded()));
                return result;
            }
            case "setPin":
                if (!np.getString("pin").matches("[0-9]{4,8}")) {
                    throw invalid("pin");
                }
                return result;
            case "createDigitalStamp":
                result.put("container", CryptoUtils.encodeBase64(stamp(np.getList("dataFiles"))));
                return result;
            default:
                throw JSONRPC2Error.METHOD_NOT_FOUND;
        }
    }

    private Transaction transaction(User user, Map<String, Object> result) {
        long id = random.nextLong() & Long.MAX_VALUE;
        Transaction t = new Transaction(user, System.currentTimeMillis() + confirmMillis);
        transactions.put(id, t);
        result.put("transactionId", id);
        result.put("verificationCode", String.format("%04d", random.nextInt(10000)));
        return t;
    }

    private Transaction transaction(long id) throws JSONRPC2Error {
        Transaction t = transactions.get(id);
        if (t == null) {
            throw invalid("transactionId");
        }
        return t;
    }

    /**
     * OUTSTANDING_TRANSACTION until the user answers; then done if the user confirms, or the
     * user's own answer.
     */
    private static String status(Transaction t, String done, Map<String, Object> result) {
        String status = System.currentTimeMillis() < t.readyAt ? "OUTSTANDING_TRANSACTION"
                : "confirm".equals(t.user.answer) ? done : t.user.answer;
        result.put("status", status);
        return status;
    }

    private User userByPhone(String phoneNumber) throws JSONRPC2Error {
        return users.stream().filter(u -> u.phoneNumber.equals(phoneNumber)).findFirst()
                .orElseThrow(() -> new JSONRPC2Error(MisServiceException.UNKNOWN_PHONE_NUMBER_ERROR,
                        "Unknown phone number: " + phoneNumber));
    }

    private User user(String phoneNumber, String userId) throws JSONRPC2Error {
        User user = userByPhone(phoneNumber);
        if (!user.userId.equals(userId)) {
            throw invalid("userId");
        }
        return user;
    }

    private static JSONRPC2Error invalid(String what) {
        return new JSONRPC2Error(JSONRPC2Error.INVALID_PARAMS.getCode(), "Invalid parameters: " + what);
    }

    /** RSA PKCS#1 v1.5 over DigestInfo(hash), as a signing device does. */
    private static byte[] sign(PrivateKey key, byte[] hash) throws Exception {
        Signature signature = Signature.getInstance("NONEwithRSA");
        signature.initSign(key);
        signature.update(CryptoUtils.hashToPkcs1(hash));
        return signature.sign();
    }

    /** A container of the given files, signed with the stand-in's digital stamp and confirmed. */
    private byte[] stamp(List<Object> dataFiles) throws Exception {
        List<DataFileDescription> descriptions = new ArrayList<>();
        for (Object o : dataFiles) {
            Map<?, ?> file = (Map<?, ?>) o;
            descriptions.add(new DataFileDescription((String) file.get("fileName"), (String) file.get("mimeType"),
                    CryptoUtils.decodeBase64((String) file.get("content"))));
        }
        SignedContainer container = MisServices.createContainer(descriptions);
        X509Certificate cert = stamp.cert;
        byte[] digest = MisServices.getRawDigestToSign(container, cert);
        MisServices.setSignatureAndFinalize(container, sign(stamp.keys.getPrivate(), digest));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        container.writeToStream(out);
        return out.toByteArray();
    }
}
