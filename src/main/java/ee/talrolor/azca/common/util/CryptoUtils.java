package ee.talrolor.azca.common.util;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.HexFormat;

/**
 * Base64, hex and certificate helpers.
 */
public class CryptoUtils {

  /*
   * DER DigestInfo prefixes of SHA-1, SHA-256, SHA-384 and SHA-512 (PKCS#1 v1.5).
   */
  private static final byte[] SHA1_PREFIX = decodeHex("3021300906052b0e03021a05000414");
  private static final byte[] SHA256_PREFIX = decodeHex("3031300d060960864801650304020105000420");
  private static final byte[] SHA384_PREFIX = decodeHex("3041300d060960864801650304020205000430");
  private static final byte[] SHA512_PREFIX = decodeHex("3051300d060960864801650304020305000440");

  /**
   * Reads a certificate from its Base64 DER form. Invalid Base64 gives IllegalArgumentException.
   */
  public static X509Certificate readCertificate(String base64Der) throws CertificateException {
    CertificateFactory cf = CertificateFactory.getInstance("X.509");
    return (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(decodeBase64(base64Der)));
  }

  public static String encodeBase64(byte[] data) {
    return Base64.getEncoder().encodeToString(data);
  }

  /**
   * Malformed input gives IllegalArgumentException.
   */
  public static byte[] decodeBase64(String base64) {
    return Base64.getDecoder().decode(base64);
  }

  public static String encodeHex(byte[] data) {
    return HexFormat.of().formatHex(data);
  }

  public static byte[] decodeHex(String hex) {
    return HexFormat.of().parseHex(hex);
  }

  /**
   * Wraps a SHA-1/256/384/512 digest (chosen by its length) in a DigestInfo, ready for a raw RSA
   * (NONEwithRSA) signature.
   */
  public static byte[] hashToPkcs1(byte[] hash) {
    byte[] prefix;
    switch (hash.length) {
      case 20:
        prefix = SHA1_PREFIX;
        break;
      case 32:
        prefix = SHA256_PREFIX;
        break;
      case 48:
        prefix = SHA384_PREFIX;
        break;
      case 64:
        prefix = SHA512_PREFIX;
        break;
      default:
        throw new IllegalArgumentException("Invalid length of hash: " + hash.length);
    }
    byte[] result = new byte[prefix.length + hash.length];
    System.arraycopy(prefix, 0, result, 0, prefix.length);
    System.arraycopy(hash, 0, result, prefix.length, hash.length);
    return result;
  }
}
