/*
 * Example caller of the signing toolkit: its MisClient posts JSON-RPC to the service (by default
 * the stand-in of stubs/ on 127.0.0.1:8083), authenticates a user, signs two files and writes the
 * finalised container, which is read back and verified.
 *
 *   mvn -q exec:java -Dexec.mainClass=example.ToolkitExample -Dexec.args="+994501234567 A1B2C3 target/example.adoc"
 */
package example;

import com.thetransactioncompany.jsonrpc2.JSONRPC2ParseException;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Request;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Response;

import ee.talrolor.asanimza.toolkit.AuthenticateResponse;
import ee.talrolor.asanimza.toolkit.AuthenticateStatusResponse;
import ee.talrolor.asanimza.toolkit.DataFileDescription;
import ee.talrolor.asanimza.toolkit.MisClient;
import ee.talrolor.asanimza.toolkit.MisServiceException;
import ee.talrolor.asanimza.toolkit.MisServices;
import ee.talrolor.asanimza.toolkit.SignFileResponse;
import ee.talrolor.asanimza.toolkit.SignFileStatusResponse;
import ee.talrolor.asanimza.toolkit.SignedContainer;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;

/**
 * Runs one authentication and one signing of two in-memory files against the service, polling each
 * once a second, then writes and re-verifies the container.
 */
public class ToolkitExample {

    /** A MisClient that posts each request to one URL. */
    public static class HttpMisClient implements MisClient {
        private final String url;
        /**
         * Null until start() and again after stop(), so sendRequest only works between those two
         * calls.
         */
        private HttpClient http;

        public HttpMisClient(String url) {
            this.url = url;
        }

        @Override
        public void start() {
            http = HttpClient.newHttpClient();
        }

        @Override
        public void stop() {
            http = null;
        }

        @Override
        public JSONRPC2Response sendRequest(JSONRPC2Request rpcRequest) throws MisServiceException {
            try {
                // Each call posts the request's JSON text with a JSON content type and reads the
                // whole reply body as a string; the HTTP status code is not looked at, so any body
                // goes to the parser.
                HttpResponse<String> response = http.send(HttpRequest.newBuilder(URI.create(url))
                        .header("Content-Type", "application/json")
                        .POST(HttpRequest.BodyPublishers.ofString(rpcRequest.toJSONString())).build(),
                        HttpResponse.BodyHandlers.ofString());
                return JSONRPC2Response.parse(response.body());
            } catch (IOException | InterruptedException | JSONRPC2ParseException e) {
                // I/O, interruption and parse failures all become one INTERNAL_ERROR
                // MisServiceException that keeps the original exception as its cause.
                throw new MisServiceException(MisServiceException.INTERNAL_ERROR, e.getMessage(), e);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        // args[0] is the phone number and args[1] the user ID; args[2] is only read once a signed
        // container comes back.
        String phone = args[0], userId = args[1];
        // Loads the configuration before any MisServices call is made with the client.
        MisServices.initConf("jar://misservices.cfg.prod");
        // The mis.url system property overrides the default local endpoint.
        MisClient client = new HttpMisClient(System.getProperty("mis.url", "http://127.0.0.1:8083/mis"));
        client.start();

        AuthenticateResponse auth = MisServices.authenticate(phone, userId, MisServices.ENG_LANGUAGE, "Example", null, client);
        System.out.println("Verification code: " + auth.getVerificationCode());
        AuthenticateStatusResponse authStatus;
        // Sleeps before every status request and stops at the first status other than
        // OUTSTANDING_TRANSACTION, with no limit on the number of rounds.
        do {
            Thread.sleep(1000);
            authStatus = MisServices.getAuthenticateStatus(auth, client);
        } while ("OUTSTANDING_TRANSACTION".equals(authStatus.getStatus()));
        // The status is printed whatever its value, while the name and personal code come from the
        // certificate of the authenticate answer.
        System.out.println(authStatus.getStatus() + ": " + MisServices.getFirstName(auth.getCertificate()) + " "
                + MisServices.getSurname(auth.getCertificate()) + " (" + MisServices.getPersonalCode(auth.getCertificate()) + ")");

        // Takes the first entry in the map's iteration order as identifier and certificate; an
        // empty map throws NoSuchElementException.
        Map.Entry<String, X509Certificate> cert = MisServices.getSigningCertificates(phone, userId, client).entrySet().iterator().next();
        // Both descriptions carry their bytes, so nothing is read from disk under the names a.txt
        // and b.txt.
        SignFileResponse sign = MisServices.signFiles(List.of(
                new DataFileDescription("a.txt", "text/plain", "first file".getBytes(StandardCharsets.UTF_8)),
                new DataFileDescription("b.txt", "text/plain", "second file".getBytes(StandardCharsets.UTF_8))),
                phone, userId, MisServices.ENG_LANGUAGE, "Example", "Sign two files", cert.getValue(), cert.getKey(), client);
        System.out.println("Verification code: " + sign.getVerificationCode());
        SignFileStatusResponse signStatus;
        do {
            Thread.sleep(1000);
            // Each poll passes the same certificate that was used to start the signing.
            signStatus = MisServices.getSignFileStatus(sign, cert.getValue(), client);
        } while ("OUTSTANDING_TRANSACTION".equals(signStatus.getStatus()));
        System.out.println(signStatus.getStatus());
        // The container is null for any status other than SIGNATURE_CREATED, so nothing is written
        // then.
        if (signStatus.getSignedContainer() != null) {
            File file = new File(args[2]);
            signStatus.getSignedContainer().writeToFile(file);
            // Loads the written file back from disk and prints whatever verifyContainer reports
            // for it.
            System.out.println(file + " written, verification errors: "
                    + SignedContainer.loadFromFile(file.getPath()).verifyContainer());
        }
        client.stop();
    }
}
