/*
 * Checks the CryptoUtils encoders and certificate reader, and shows that the DigestInfo built by
 * hashToPkcs1, signed raw with NONEwithRSA, verifies as a standard SHA-xwithRSA signature from the
 * JDK for all four hash lengths.
 */
package ee.talrolor.azca.common.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.KeyPair;
import java.util.Arrays;
import java.util.Base64;

import org.junit.jupiter.api.Test;

class CryptoUtilsTest {

    @Test
    void hexAndBase64RoundTripAndRejectMalformedInput() {
        byte[] data = {0, 1, (byte) 0xAB, (byte) 0xFF};
        // encodeHex writes lower-case digits, and decodeHex also accepts upper case.
        assertEquals("0001abff", CryptoUtils.encodeHex(data));
        assertArrayEquals(data, CryptoUtils.decodeHex("0001ABFF"));
        assertArrayEquals(data, CryptoUtils.decodeBase64(CryptoUtils.encodeBase64(data)));
        // "g" is not a hex digit.
        assertThrows(IllegalArgumentException.class, () -> CryptoUtils.decodeHex("0g"));
        assertThrows(IllegalArgumentException.class, () -> CryptoUtils.decodeBase64("@@@@"));
    }

    @Test
    void digestInfoMatchesWhatTheJdkSignsForEachHashLength() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        byte[] data = "signed data".getBytes(StandardCharsets.UTF_8);
        for (String algorithm : new String[] {"SHA-1", "SHA-256", "SHA-384", "SHA-512"}) {
            // The lengths are 20, 32, 48 and 64 bytes, and hashToPkcs1 chooses the algorithm from
            // that length.
            byte[] hash = MessageDigest.getInstance(algorithm).digest(data);
            // NONEwithRSA only pads and signs the bytes given, so the signature verifies only if
            // hashToPkcs1 built exactly the DigestInfo the JDK builds.
            Signature raw = Signature.getInstance("NONEwithRSA");
            raw.initSign(keys.getPrivate());
            raw.update(CryptoUtils.hashToPkcs1(hash));
            // "SHA-256" becomes "SHA256withRSA".
            Signature jdk = Signature.getInstance(algorithm.replace("-", "") + "withRSA");
            jdk.initVerify(keys.getPublic());
            jdk.update(data);
            assertEquals(true, jdk.verify(raw.sign()), algorithm);
        }
        // 16 bytes match none of the four lengths, so no algorithm can be chosen.
        assertThrows(IllegalArgumentException.class, () -> CryptoUtils.hashToPkcs1(new byte[16]));
    }

    @Test
    void readCertificateRejectsBadBase64AndBadDer() {
        assertThrows(IllegalArgumentException.class, () -> CryptoUtils.readCertificate("not base64!"));
        // Valid Base64 of an 8-byte array that starts with 0x30 and is zero-filled is not a
        // certificate, so the failure comes from certificate parsing, not from Base64 decoding.
        assertThrows(java.security.cert.CertificateException.class,
                () -> CryptoUtils.readCertificate(Base64.getEncoder().encodeToString(Arrays.copyOf(new byte[] {0x30}, 8))));
    }
}
