/*
 * Wraps a DigiDoc SDK exception and replaces its numeric code with one from this class's own
 * table, so callers see a code in the 3000s rather than the SDK's. The constructor keeps the SDK
 * exception as the cause and copies its message. It then calls translateCode to pick the public
 * code. For seven SDK codes, translateCode reads the message text to choose a finer-grained code;
 * for every other SDK code it adds FIRST_CODE. The code and message are fixed at construction and
 * read back through getCode and getMessage.
 */
package ee.talrolor.asanimza.toolkit;

import ee.sk.digidoc.DigiDocException;

/**
 * Used to translate and hide DDS SDK's error codes from API client.
 *
 */
public class VerificationException extends Exception {
  /**
   * Base offset for translated SDK codes: a public code is FIRST_CODE plus the SDK code, so SDK
   * code 81 becomes 3181, which is ERR_VERIFY.
   */
  private static final int FIRST_CODE = 3100;
  /**
   * Returned whenever the SDK exception has no message, whatever its SDK code; it equals the
   * offset code for SDK code 0.
   */
  public static final int ERR_UNKNOWN_ERROR = FIRST_CODE + 0;
  public static final int ERR_NOT_SIGNED = FIRST_CODE + 98;
  public static final int WARN_WEAK_DIGEST = FIRST_CODE + 129;
  public static final int ERR_DIGEST_ALGORITHM = FIRST_CODE + 20;
  public static final int ERR_DATA_FILE_DIGEST_VALUE = FIRST_CODE + 33;
  public static final int ERR_DATA_FILE_SIZE = FIRST_CODE + 31;
  public static final int ERR_READ_FILE = FIRST_CODE + 10;
  public static final int ERR_DIGEST_COMPARE = FIRST_CODE + 79;
  public static final int ERR_DATA_FILE_NOT_SIGNED = FIRST_CODE + 78;
  public static final int ERR_VERIFY = FIRST_CODE + 81;
  public static final int ERR_SIG_PROP_NOT_SIGNED = FIRST_CODE + 80;
  public static final int ERR_XML_CONVERT = FIRST_CODE + 89;
  public static final int ERR_SIGNATURE_VALUE_VALUE = FIRST_CODE + 38;
  public static final int ERR_CERT_EXPIRED = FIRST_CODE + 82;
  public static final int ERR_SIGNERS_CERT = FIRST_CODE + 39;
  public static final int ERR_UNKNOWN_CA_CERT = FIRST_CODE + 94;
  public static final int ERR_SIGNERS_CERT_NONREPUD = FIRST_CODE + 162;
  public static final int ERR_RESPONDERS_CERT = FIRST_CODE + 53;
  public static final int ERR_OCSP_VERIFY = FIRST_CODE + 70;
  public static final int ERR_NOTARY_DIGEST = FIRST_CODE + 83;
  public static final int ERR_OCSP_UNSUCCESSFULL = FIRST_CODE + 69;
  public static final int ERR_OCSP_NONCE = FIRST_CODE + 71;
  public static final int ERR_CERT_UNKNOWN = FIRST_CODE + 92;
  public static final int ERR_CERT_REVOKED = FIRST_CODE + 91;
  public static final int ERR_OCSP_RESP_STATUS = FIRST_CODE + 88;
  public static final int ERR_OCSP_PARSE = FIRST_CODE + 72;
  public static final int ERR_NO_CONFIRMATION = FIRST_CODE + 90;

  // Verification error codes:
  public static final int ERR_VERIFY_INVALID_SIGNERS_CERT = 3001;
  /**
   * The finer-grained codes run from 3001 to 3025, below FIRST_CODE, so they cannot collide with
   * the offset code of any SDK code of zero or more; this group refines SDK code 81.
   */
  public static final int ERR_VERIFY_MISSING_REFERENCE = 3002;
  public static final int ERR_VERIFY_INVALID_SIGNATURE_METHOD = 3003;
  public static final int ERR_VERIFY_SIGNATURE_METHOD_NOT_PROVIDED = 3004;
  public static final int ERR_VERIFY_SIGNATURE_MISMATCH = 3005;
  public static final int ERR_VERIFY_ASN1_PREFIX_MISMATCH = 3006;
  public static final int ERR_VERIFY_INVALID_SIGNATURE_VALUE = 3007;

  /**
   * Codes chosen from the message of SDK codes 53, 70, 83 and 71; ERR_OCSP_NONCE_MISMATCH can be
   * reached from both 70 and 71.
   */
  public static final int ERR_OCSP_NO_NOTARY_CERT = 3008;
  public static final int ERR_OCSP_WRONG_NOTARY_CERT = 3009;
  public static final int ERR_OCSP_DIGEST_MISMATCH = 3010;
  public static final int ERR_OCSP_CALCULATE_DIGEST = 3011;
  public static final int ERR_OCSP_MULTIPLE_OCSP_UNSUPPORTED = 3012;
  public static final int ERR_OCSP_OCSPREF_MISMATCH = 3013;
  public static final int ERR_OCSP_NOTARY_CERT_NOT_FOUND = 3014;
  public static final int ERR_OCSP_SIGNATURE_VERIFICATION_FAILED = 3015;
  public static final int ERR_OCSP_NONCE_MISMATCH = 3016;
  public static final int ERR_OCSP_VALUE_EMPTY = 3017;
  public static final int ERR_OCSP_NO_OCSPREF = 3018;
  public static final int ERR_OCSP_NOTARY_DIGEST_MISMATCH = 3019;
  public static final int ERR_OCSP_INVALID_NONCE = 3020;

  /**
   * 3021 to 3023 refine SDK code 92, and 3024 and 3025 refine SDK code 88.
   */
  public static final int ERR_CERT_NO_CERT = 3021;
  public static final int ERR_CERT_UNKNOWN_CA_CERT = 3022;
  public static final int ERR_CERT_STATUS_UNKNOWN = 3023;
  public static final int ERR_OCSP_BAD_STATUS = 3024;
  public static final int ERR_OCSP_ERROR_CHECKING_STATUS = 3025;

  private static final long serialVersionUID = -6058213331390612503L;
  /**
   * Translated public code, set once in the constructor.
   */
  private int code;
  /**
   * Copy of the SDK message, which getMessage returns; without it, the Throwable(cause)
   * constructor would make getMessage return the cause's toString text instead of the SDK message.
   */
  private String message;

  public VerificationException(DigiDocException e) {
    // Passing e as the cause keeps the SDK stack trace and the original SDK code reachable through
    // getCause.
    super(e);
    this.code = translateCode(e);
    this.message = e.getMessage();
  }

  public int getCode() {
    return code;
  }

  @Override
  public String getMessage() {
    return message;
  }

  /**
   * A two-level lookup: the SDK code picks a branch, then case-sensitive substring checks on the
   * message pick a specific code, and the first check that matches wins. Each branch's fallback
   * equals FIRST_CODE plus that SDK code, so an unrecognised message gives the same result as the
   * generic path. For example, SDK code 53 with an unmatched message gives 3153.
   */
  private int translateCode(DigiDocException e) {
    String message = e.getMessage();
    int code = e.getCode();

    // This check must come first because every branch calls contains on the message, which would
    // throw on null.
    if (message == null) {
      return ERR_UNKNOWN_ERROR;
    }

    // The compared codes are the SDK's own codes, i.e. without the FIRST_CODE offset
    if (code == 81) {
      if (message.contains("Invalid or missing signers cert")) {
        return ERR_VERIFY_INVALID_SIGNERS_CERT;
      } else if (message.contains("Missing reference for file")) {
        return ERR_VERIFY_MISSING_REFERENCE;
      } else if (message.contains("Invalid signature method")) {
        return ERR_VERIFY_INVALID_SIGNATURE_METHOD;
      } else if (message.contains("Signature method") && message.contains("not provided")) {
        return ERR_VERIFY_SIGNATURE_METHOD_NOT_PROVIDED;
      } else if (message.contains("Signers cert and signature value don't match")) {
        return ERR_VERIFY_SIGNATURE_MISMATCH;
      } else if (message.contains("Signature asn.1 prefix")) {
        return ERR_VERIFY_ASN1_PREFIX_MISMATCH;
      } else if (message.contains("Invalid signature value!")) {
        return ERR_VERIFY_INVALID_SIGNATURE_VALUE;
      } else {
        return ERR_VERIFY;
      }
    } else if (code == 53) {
      if (message.contains("No notarys certificate")) {
        return ERR_OCSP_NO_NOTARY_CERT;
      } else if (message.contains("Wrong notarys certificate")) {
        return ERR_OCSP_WRONG_NOTARY_CERT;
      } else if (message.contains("Notary certificates digest doesn't match")) {
        return ERR_OCSP_DIGEST_MISMATCH;
      } else if (message.contains("Error calculating notary certificate digest")) {
        return ERR_OCSP_CALCULATE_DIGEST;
      } else {
        return ERR_RESPONDERS_CERT;
      }
    } else if (code == 70) {
      if (message.contains("Currently supports only one OCSP")) {
        return ERR_OCSP_MULTIPLE_OCSP_UNSUPPORTED;
      } else if (message.contains("does not match OcpsRef-s producedAt")) {
        return ERR_OCSP_OCSPREF_MISMATCH;
      } else if (message.contains("Notary cert not found for")) {
        return ERR_OCSP_NOTARY_CERT_NOT_FOUND;
      } else if (message.contains("OCSP Signature verification error")) {
        return ERR_OCSP_SIGNATURE_VERIFICATION_FAILED;
      } else if (message.contains("OCSP response's nonce doesn't match the requests nonce")) {
        return ERR_OCSP_NONCE_MISMATCH;
      } else {
        return ERR_OCSP_VERIFY;
      }
    } else if (code == 83) {
      if (message.contains("OCSP value is empty")) {
        return ERR_OCSP_VALUE_EMPTY;
      } else if (message.contains("No OCSP ref for uri")) {
        return ERR_OCSP_NO_OCSPREF;
      } else if (message.contains("Notarys digest doesn't match")) {
        return ERR_OCSP_NOTARY_DIGEST_MISMATCH;
      } else {
        return ERR_NOTARY_DIGEST;
      }
    } else if (code == 71) {
      if (message.contains("Invalid nonce")) {
        return ERR_OCSP_INVALID_NONCE;
      } else if (message.contains("OCSP response's nonce doesn't match the requests nonce")) {
        return ERR_OCSP_NONCE_MISMATCH;
      } else {
        return ERR_OCSP_NONCE;
      }
    } else if (code == 92) {
      if (message.contains("No certificate to check")) {
        return ERR_CERT_NO_CERT;
      } else if (message.contains("Unknown CA cert")) {
        return ERR_CERT_UNKNOWN_CA_CERT;
      } else if (message.contains("Certificate status is unknown")) {
        return ERR_CERT_STATUS_UNKNOWN;
      } else {
        return ERR_CERT_UNKNOWN;
      }
    } else if (code == 88) {
      if (message.contains("Bad OCSP response status")) {
        return ERR_OCSP_BAD_STATUS;
      } else if (message.contains("Error checking OCSP response status")) {
        return ERR_OCSP_ERROR_CHECKING_STATUS;
      } else {
        return ERR_OCSP_RESP_STATUS;
      }
    } else {
      // Generic path for all other SDK codes; for example, SDK code 10 gives 3110, which is
      // ERR_READ_FILE.
      return FIRST_CODE + code;
    }
  }
}
