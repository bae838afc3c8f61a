/*
 * Drives MisServices end to end against a service that ProgramFixture starts, reached over HTTP
 * JSON-RPC by one client that every test shares, and against in-process MisClient objects whose
 * canned answers test how responses are checked. The authentication and signing tests start a
 * transaction, then poll its status every 300 ms while it is OUTSTANDING_TRANSACTION and assert
 * the final status. The container tests share one two-file container that is signed on first use
 * and cached in a static field. The other tests cover arguments rejected locally, mismatched or
 * unknown answers, service errors, the digital stamp, business certificates and the PIN.
 */
package ee.talrolor.asanimza.toolkit;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import renbenix.ProgramFixture;

import com.thetransactioncompany.jsonrpc2.JSONRPC2Response;

import ee.talrolor.azca.common.enums.CertType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import example.ToolkitExample;

class MisServicesTest {

    /**
     * Identity used by every test that reaches the service; the unknown-number test swaps in
     * another number to get the service's error.
     */
    private static final String PHONE = "+994501234567", USER = "A1B2C3";
    /**
     * Created and started once for the whole class, then shared by every test method.
     */
    private static MisClient client;
    /**
     * Null until twoFilesSigned first runs; because it is static, whichever test runs first pays
     * for the signing.
     */
    private static SignedContainer twoFiles;

    @BeforeAll
    static void service() throws Exception {
        // The fixture service has to be running before the client is created and started against
        // its address.
        ProgramFixture.startStandIn();
        client = new ToolkitExample.HttpMisClient("http://127.0.0.1:8083/mis");
        client.start();
    }

    /**
     * Builds a client that never touches the network: every request gets the given result, and
     * when sameId is false the response carries the ID "other" instead of the request's ID, which
     * makes the ID check fail.
     */
    private static MisClient answering(Map<String, Object> result, boolean sameId) {
        return new MisClient() {
            public void start() {
            }

            public void stop() {
            }

            public JSONRPC2Response sendRequest(com.thetransactioncompany.jsonrpc2.JSONRPC2Request request) {
                // With sameId true the request's own ID is echoed, so only the result content
                // decides the outcome.
                return new JSONRPC2Response(result, sameId ? request.getID() : "other");
            }
        };
    }

    @Test
    void authenticationVerifiesTheUsersSignatureOverTheChallenge() throws Exception {
        // The personal code is already in the authentication response, before any status poll.
        AuthenticateResponse auth = MisServices.authenticate(PHONE, USER, MisServices.AZE_LANGUAGE, "Test", "Log in", client);
        assertEquals("5ABCD12", auth.getPersonalCode());
        AuthenticateStatusResponse status;
        // The loop has no upper bound; it ends only when the service reports a status other than
        // OUTSTANDING_TRANSACTION.
        do {
            Thread.sleep(300);
            status = MisServices.getAuthenticateStatus(auth, client);
        } while ("OUTSTANDING_TRANSACTION".equals(status.getStatus()));
        assertEquals("USER_AUTHENTICATED", status.getStatus());
        assertEquals(PHONE, status.getPhoneNumber());
        // The first name is read from the certificate carried in the authentication response, not
        // from the status response.
        assertEquals("Aysel", MisServices.getFirstName(auth.getCertificate()));
    }

    @Test
    void signingFilesGivesAFinalisedContainerThatVerifies() throws Exception {
        // The map is keyed by an ID string that signFiles takes next to the certificate.
        Map<String, X509Certificate> certs = MisServices.getSigningCertificates(PHONE, USER, client);
        Map.Entry<String, X509Certificate> business = null;
        // The loop keeps the last BUSINESS_SIGN entry; if there is none, business stays null and
        // the next assertion throws NullPointerException.
        for (Map.Entry<String, X509Certificate> e : certs.entrySet()) {
            if (MisServices.getCertType(e.getValue()) == CertType.BUSINESS_SIGN) {
                business = e;
            }
        }
        assertEquals("1401234561", MisServices.getOrganizationCode(business.getValue()));
        // One small text file is signed with the business certificate and its key ID.
        SignFileResponse sign = MisServices.signFiles(List.of(new DataFileDescription("a.txt", "text/plain",
                "a".getBytes(StandardCharsets.UTF_8))), PHONE, USER, MisServices.ENG_LANGUAGE, "Test", null,
                business.getValue(), business.getKey(), client);
        SignFileStatusResponse status;
        do {
            Thread.sleep(300);
            // The status poll also gets the signing certificate, which later turns up as the
            // signer in the finalised container.
            status = MisServices.getSignFileStatus(sign, business.getValue(), client);
        } while ("OUTSTANDING_TRANSACTION".equals(status.getStatus()));
        assertEquals("SIGNATURE_CREATED", status.getStatus());
        // The container is written to bytes and loaded again so that verification runs on the
        // serialised form rather than on the in-memory object.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        status.getSignedContainer().writeToStream(out);
        SignedContainer read = SignedContainer.loadFromBytesArray(out.toByteArray());
        // An empty result from verifyContainer is what the test takes as a valid container.
        assertTrue(read.verifyContainer().isEmpty());
        assertEquals(business.getValue(), read.getSignatures().get(0).getSignersCertificate());
        assertNotNull(read.getSignatures().get(0).getRespondersCertificate());
    }

    /** Two files signed once with the personal certificate, as getSignFileStatus finalises them. */
    private static SignedContainer twoFilesSigned() throws Exception {
        // Built at most once per run of this class; both container tests get the same object.
        if (twoFiles == null) {
            twoFiles = ProgramFixture.signedAtTheStandIn(List.of(
                    new DataFileDescription("a.txt", "text/plain", "first".getBytes(StandardCharsets.UTF_8)),
                    new DataFileDescription("b.txt", "text/plain", "second".getBytes(StandardCharsets.UTF_8))));
        }
        return twoFiles;
    }

    @Test
    void theFilesBodiesComeFromTheSignedContainerAndFromItsFileReadBack(@TempDir Path dir) throws Exception {
        File file = dir.resolve("signed.adoc").toFile();
        twoFilesSigned().writeToFile(file);
        // The same body checks run on the in-memory container and on the one read back from disk,
        // so both paths must keep the file order a.txt, b.txt.
        for (SignedContainer container : List.of(twoFilesSigned(), SignedContainer.loadFromFile(file.getPath()))) {
            assertArrayEquals("first".getBytes(StandardCharsets.UTF_8), container.getDataFiles().get(0).getBody());
            assertArrayEquals("second".getBytes(StandardCharsets.UTF_8), container.getDataFiles().get(1).getBody());
        }
    }

    @Test
    void aContainerReadBackGivesTheCaCertificatesOfTheSignerAndOfTheResponder() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        twoFilesSigned().writeToStream(out);
        FileSignature signature = SignedContainer.loadFromBytesArray(out.toByteArray()).getSignatures().get(0);
        // The expected CA is loaded from the /trust/ca.crt classpath resource; X509Certificate
        // equality compares encoded forms, so the certificates read back must match it byte for
        // byte.
        X509Certificate ca = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(getClass().getResourceAsStream("/trust/ca.crt"));
        assertEquals(ca, signature.getCaCertificate());
        assertEquals(ca, signature.getRespondersCACertificate());
    }

    @Test
    void aSignatureByAnotherKeyIsNotValid() throws Exception {
        Map<String, X509Certificate> certs = MisServices.getSigningCertificates(PHONE, USER, client);
        // Copying the keys keeps the map's iteration order, so ids.get(0) and ids.get(1) are two
        // different certificates, provided the service returns at least two.
        List<String> ids = List.copyOf(certs.keySet());
        // The hash is signed with the key of the first ID, while the status poll checks it against
        // the second certificate, so the service reports NOT_VALID and returns no signature.
        SignResponse sign = MisServices.sign(PHONE, USER, "eng", "Test", null, new byte[32], ids.get(0), client);
        SignStatusResponse status;
        do {
            Thread.sleep(300);
            status = MisServices.getSignStatus(sign, certs.get(ids.get(1)), client);
        } while ("OUTSTANDING_TRANSACTION".equals(status.getStatus()));
        assertEquals("NOT_VALID", status.getStatus());
        assertNull(status.getSignature());
    }

    @Test
    void requestsAreCheckedBeforeTheyAreSent() {
        // Each call must throw IllegalArgumentException: the upper-case language "ENG", a fourth
        // argument of 21 characters, a fifth argument of 41 characters, and a 31-byte hash where
        // signing in the other tests uses 32 bytes.
        assertThrows(IllegalArgumentException.class, () -> MisServices.authenticate(PHONE, USER, "ENG", "Test", null, client));
        assertThrows(IllegalArgumentException.class, () -> MisServices.authenticate(PHONE, USER, "eng", "123456789012345678901", null, client));
        assertThrows(IllegalArgumentException.class, () -> MisServices.authenticate(PHONE, USER, "eng", "Test", "x".repeat(41), client));
        assertThrows(IllegalArgumentException.class, () -> MisServices.sign(PHONE, USER, "eng", "Test", null, new byte[31], "id", client));
    }

    @Test
    void answersWithAnotherIdOrAnUnknownStatusAreRejected() {
        // An empty certificates map with the wrong response ID must fail on the ID, before the
        // content is used.
        MisServiceException otherId = assertThrows(MisServiceException.class,
                () -> MisServices.getSigningCertificates(PHONE, USER, answering(Map.of("certificates", Map.of()), false)));
        assertTrue(otherId.getMessage().contains("Response ID does not match"));
        // The SignResponse is built by hand, and the answer carries the status "DONE", which no
        // status class accepts, so the call fails with "Unsupported status value".
        MisServiceException unknown = assertThrows(MisServiceException.class, () -> MisServices.getSignStatus(
                new SignResponse(1, "0000", new byte[32]), null, answering(Map.of("status", "DONE", "signature", ""), true)));
        assertTrue(unknown.getMessage().contains("Unsupported status value"));
    }

    @Test
    void anUnknownPhoneNumberComesBackAsTheServiceError() {
        MisServiceException e = assertThrows(MisServiceException.class,
                () -> MisServices.getSigningCertificates("+994000000000", USER, client));
        // The service's error text reaches the caller as the start of the exception message.
        assertTrue(e.getMessage().startsWith("Unknown phone number"));
    }

    @Test
    void digitalStampBusinessCertificateAndPin() throws Exception {
        // The stamp call takes only the files and the client, with no phone number or user ID, and
        // yields a container that verifies with a DIGITAL_STAMP signer.
        SignedContainer stamped = MisServices.createDigitalStamp(List.of(new DataFileDescription("a.txt", "text/plain",
                "a".getBytes(StandardCharsets.UTF_8))), client);
        assertTrue(stamped.verifyContainer().isEmpty());
        assertEquals(CertType.DIGITAL_STAMP, MisServices.getCertType(stamped.getSignatures().get(0).getSignersCertificate()));

        X509Certificate business = MisServices.getBusinessSigningCertificate("1401234561", PHONE, "5ABCD12", client);
        assertEquals("Kapital Trade MMC", MisServices.getOrganizationName(business));
        // The role comes back as two parts joined by "||".
        assertEquals("Direktor||Director", MisServices.getRole(business));
        // Counting suspended certificates as well, this user has three.
        assertEquals(3, MisServices.getSigningCertificatesIgnoreSuspend(PHONE, USER, client).size());

        MisServices.setPin(client, "12345");
        // A PIN with letters is refused with MisServiceException, not with the
        // IllegalArgumentException that local checks throw.
        assertThrows(MisServiceException.class, () -> MisServices.setPin(client, "12ab"));
    }
}
