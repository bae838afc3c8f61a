/*
 * Builds a fresh SoftHSM2 token with command-line tools, exports its public key, then checks
 * Pkcs11Utils login, key lookup by ID or label, raw signing and session closing. The setup needs
 * SOFTHSM2_CONF, softhsm2-util, pkcs11-tool and the library at LIBRARY, and it must finish before
 * the test opens the module.
 */
package ee.talrolor.azca.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import iaik.pkcs.pkcs11.Module;
import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.objects.RSAPrivateKey;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs on a SoftHSM2 token (standing in for the device) made here under target/softhsm, with one
 * RSA key of ID "key" and label "signing key".
 */
class Pkcs11UtilsTest {

    /**
     * The SoftHSM2 PKCS#11 library used by both the tools and the tests.
     */
    private static final String LIBRARY = "/usr/lib/softhsm/libsofthsm2.so";
    private static PublicKey publicKey;

    /**
     * Output is appended to target/softhsm/setup.log, and a non-zero exit fails the setup with the
     * command line as the message.
     */
    private static void run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(new java.io.File("target/softhsm/setup.log"))).start();
        assertEquals(0, process.waitFor(), String.join(" ", command));
    }

    @BeforeAll
    static void token() throws Exception {
        // The tokens directory sits next to the configuration file named by SOFTHSM2_CONF.
        Path conf = Paths.get(System.getenv("SOFTHSM2_CONF"));
        Path tokens = conf.resolveSibling("tokens");
        if (Files.exists(tokens)) {
            try (java.util.stream.Stream<Path> old = Files.walk(tokens)) {
                // Reverse order deletes files before the directories that hold them, which clears
                // tokens left by an earlier run.
                old.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
        Files.createDirectories(tokens);
        // The configuration is rewritten to point SoftHSM2 at the fresh tokens directory.
        Files.writeString(conf, "directories.tokendir = " + tokens.toAbsolutePath() + "\n");
        // The token goes into a free slot, with separate user and security-officer PINs.
        run("softhsm2-util", "--init-token", "--free", "--label", "renbenix-test", "--pin", "1234", "--so-pin", "5678");
        // Both pkcs11-tool runs use the same --id, so the exported public key belongs to the
        // generated pair.
        run("pkcs11-tool", "--module", LIBRARY, "--token-label", "renbenix-test", "--login", "--pin", "1234",
                "--keypairgen", "--key-type", "rsa:2048", "--id", "6b6579", "--label", "signing key", "--usage-sign", "--usage-decrypt");
        Path der = conf.resolveSibling("public.der");
        run("pkcs11-tool", "--module", LIBRARY, "--token-label", "renbenix-test", "--read-object", "--type", "pubkey",
                "--id", "6b6579", "--output-file", der.toString());
        // The exported object is read as an X.509 SubjectPublicKeyInfo encoding.
        publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Files.readAllBytes(der)));
    }

    @Test
    void aWrongPinFailsAndTheRightOneSignsWithTheKeyFoundByIdOrLabel() throws Exception {
        Module module = Module.getInstance(LIBRARY);
        module.initialize(null);
        // SoftHSM2 also lists an empty token, on which no session opens.
        assertThrows(Exception.class, () -> Pkcs11Utils.getSession(module, "0000"));
        // A null PIN fails as well.
        assertThrows(Exception.class, () -> Pkcs11Utils.getSession(module, null));

        Session session = Pkcs11Utils.getSession(module, "1234");
        // Lookup succeeds by ID here and by label next, and returns null when neither matches.
        assertNotNull(Pkcs11Utils.findPrivateKeyByIdOrLabel(session, "key"));
        RSAPrivateKey key = Pkcs11Utils.findPrivateKeyByIdOrLabel(session, "signing key");
        assertNotNull(key);
        assertNull(Pkcs11Utils.findPrivateKeyByIdOrLabel(session, "other"));

        byte[] data = "document".getBytes(StandardCharsets.UTF_8);
        // The token signs the DigestInfo as given, so verifying with SHA256withRSA and the
        // exported public key shows the token added standard PKCS#1 padding.
        byte[] signature = Pkcs11Utils.sign(session, CryptoUtils.hashToPkcs1(MessageDigest.getInstance("SHA-256").digest(data)), key);
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(publicKey);
        verifier.update(data);
        assertTrue(verifier.verify(signature));
        // The session is closed only after the signature has been checked.
        Pkcs11Utils.closeSession(session);
    }
}
