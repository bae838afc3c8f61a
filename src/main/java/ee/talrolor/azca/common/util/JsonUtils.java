/*
 * Provides helpers for a JSON-RPC 2.0 service built on the jsonrpc2 library, turning each
 * validation failure into a JSONRPC2Error, mostly with the INVALID_PARAMS code. A transaction ID
 * travels as a one-letter channel prefix followed by a non-negative number. The get*TransactionId
 * methods build these IDs, checkTransactionId checks their shape, and getRawTransactionId recovers
 * the number. Other helpers validate phone numbers and user IDs, map request values to CertType
 * and LanguageId, format smart card serial numbers, decode optional base64 parameters and issue
 * IDs for outgoing requests.
 */
package ee.talrolor.azca.common.util;

import com.thetransactioncompany.jsonrpc2.JSONRPC2Error;
import com.thetransactioncompany.jsonrpc2.util.NamedParamsRetriever;

import ee.talrolor.azca.common.ErrorCodes;
import ee.talrolor.azca.common.enums.CertType;
import ee.talrolor.azca.common.enums.LanguageId;

import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonUtils {

  private static final Logger LOG = LoggerFactory.getLogger(JsonUtils.class);

  public static final String JSON_CONTENT_TYPE = "application/json";
  public static final String JSON_CONTENT_TYPE_WITH_CHARSET = "application/json; charset=UTF-8";

  /**
   * The prefix is fixed when the class loads, so IDs from separate runs differ unless both runs
   * load the class in the same millisecond.
   */
  private static final String SEQUENCE_PREFIX = "" + System.currentTimeMillis() + "_";
  private static final AtomicLong sequence = new AtomicLong();

  private static final String MOBILE_ID_PREFIX = "m";
  private static final String SMART_CARD_PREFIX = "s";
  private static final String HSM_PREFIX = "h";

  private static final String SC_SERIAL_PREFIX = "A";
  private static final int SC_SERIAL_LEN = 8;

  public static final String PARAM_CERT_TYPE = "certType";
  public static final String PARAM_LANGUAGE = "language";

  private static final Pattern phoneNumberPattern = Pattern.compile("\\+\\d+");
  /**
   * Both patterns are applied with matches(), so the whole string must fit. For example, "+12345"
   * passes, while "12345" and "+123 45" fail.
   */
  private static final Pattern userIdPattern = Pattern.compile("\\d{6}");

  /**
   * Because generics are erased, the unchecked cast only checks that result is a Map. A non-Map
   * becomes an INVALID_PARAMS error, while null passes the cast and is then reported as missing.
   */
  public static Map<String, Object> resultToNamedParams(Object result, String paramName) throws JSONRPC2Error {
    Map<String, Object> namedParams = null;
    try {
      @SuppressWarnings("unchecked")
      Map<String, Object> map = (Map<String, Object>) result;
      namedParams = map;
    } catch (ClassCastException e) {
      throw new JSONRPC2Error(
          JSONRPC2Error.INVALID_PARAMS.getCode(),
          "Invalid parameters: \"" + paramName + "\" must be array of objects"
      );
    }
    if (namedParams == null) {
      throw new JSONRPC2Error(JSONRPC2Error.INVALID_PARAMS.getCode(), "No mandatory named parameters");
    }
    return namedParams;
  }

  /**
   * The shared shape check runs first, so a malformed ID throws instead of returning false.
   */
  public static boolean isMobileIdTransaction(String transactionId) throws JSONRPC2Error {
    checkTransactionId(transactionId);
    return transactionId.startsWith(MOBILE_ID_PREFIX);
  }

  public static boolean isSmartCardTransaction(String transactionId) throws JSONRPC2Error {
    checkTransactionId(transactionId);
    return transactionId.startsWith(SMART_CARD_PREFIX);
  }

  /**
   * Negative numbers are refused, matching the rule that getRawTransactionId enforces, and 42
   * gives "m42".
   */
  public static String getMobileIdTransactionId(long transactionId) throws JSONRPC2Error {
    if (transactionId < 0) {
      throw new JSONRPC2Error(JSONRPC2Error.INTERNAL_ERROR.getCode(),
          "Invalid transaction ID: '" + transactionId + "'");
    }
    return MOBILE_ID_PREFIX + transactionId;
  }

  public static String getSmartCardTransactionId(long transactionId) throws JSONRPC2Error {
    if (transactionId < 0) {
      throw new JSONRPC2Error(JSONRPC2Error.INTERNAL_ERROR.getCode(),
          "Invalid transaction ID: '" + transactionId + "'");
    }
    return SMART_CARD_PREFIX + transactionId;
  }

  public static String getHsmTransactionId(long transactionId) throws JSONRPC2Error {
    if (transactionId < 0) {
      throw new JSONRPC2Error(JSONRPC2Error.INTERNAL_ERROR.getCode(),
          "Invalid transaction ID: '" + transactionId + "'");
    }
    return HSM_PREFIX + transactionId;
  }

  /**
   * Drops the first character and parses the rest as an int. "s42" gives 42, and "h-5" parses but
   * is rejected as negative. A number above Integer.MAX_VALUE, or any text that is not a number,
   * fails with INVALID_PARAMS.
   */
  public static long getRawTransactionId(String transactionId) throws JSONRPC2Error {
    checkTransactionId(transactionId);
    long rawTransactionId = 0;
    try {
      rawTransactionId = Integer.valueOf(transactionId.substring(1));
    } catch (NumberFormatException e) {
      throw new JSONRPC2Error(JSONRPC2Error.INVALID_PARAMS.getCode(),
          "Invalid transaction ID: '" + transactionId + "'");
    }
    
    if (rawTransactionId < 0) {
      throw new JSONRPC2Error(JSONRPC2Error.INVALID_PARAMS.getCode(),
          "Invalid transaction ID: '" + transactionId + "'");
    }
    return rawTransactionId;
  }

  /**
   * Requires at least one character after one of the three prefixes, so null, a bare "m" and an
   * unknown prefix all fail.
   */
  private static void checkTransactionId(String transactionId) throws JSONRPC2Error {
    if (transactionId == null || transactionId.length() < 2 ||
        !(transactionId.startsWith(MOBILE_ID_PREFIX) || transactionId.startsWith(SMART_CARD_PREFIX) ||
            transactionId.startsWith(HSM_PREFIX))) {
      throw new JSONRPC2Error(JSONRPC2Error.INVALID_PARAMS.getCode(),
          "Invalid transaction ID: '" + transactionId + "'");
    }
  }

  /**
   * The atomic counter gives concurrent callers distinct values, such as the load time followed by
   * "_1", then "_2".
   */
  public static String getNextJsonId() {
    return SEQUENCE_PREFIX + sequence.incrementAndGet();
  }

  public static void checkPhoneNumber(String phoneNumber, String paramName) throws JSONRPC2Error {
    Matcher m = phoneNumberPattern.matcher(phoneNumber);
    if (!m.matches()) {
      throw new JSONRPC2Error(
          JSONRPC2Error.INVALID_PARAMS.getCode(),
          JSONRPC2Error.INVALID_PARAMS.getMessage() + ": Invalid phone number format of parameter: '" + paramName +
              "': " + phoneNumber);
    }
  }

  /**
   * Requires exactly six digits, and a failure is passed to ErrorCodes.throwJSONRPC2Error with the
   * INVALID_PARAMS code.
   */
  public static void checkUserId(String newUserId) throws JSONRPC2Error {
    Matcher m = userIdPattern.matcher(newUserId);
    if (!m.matches()) {
      ErrorCodes.throwJSONRPC2Error(
          JSONRPC2Error.INVALID_PARAMS.getCode(),
          "Invalid user ID format, it must consist of 6 digits: " + newUserId);
    }
  }

  /**
   * Turns the enum's IllegalArgumentException into an INVALID_PARAMS error naming the certType
   * parameter, and getLanguageId does the same for language.
   */
  public static CertType getCertType(int certType) throws JSONRPC2Error {
    try {
      return CertType.getInstanceFromCode(certType);
    } catch (IllegalArgumentException e) {
      throw new JSONRPC2Error(JSONRPC2Error.INVALID_PARAMS.getCode(),
          JSONRPC2Error.INVALID_PARAMS.getMessage() + ": " + PARAM_CERT_TYPE +
              " value invalid: '" + certType + "'");
    }
  }

  public static LanguageId getLanguageId(String language) throws JSONRPC2Error {
    try {
      return LanguageId.getInstanceFromString(language);
    } catch (IllegalArgumentException e) {
      throw new JSONRPC2Error(JSONRPC2Error.INVALID_PARAMS.getCode(),
          JSONRPC2Error.INVALID_PARAMS.getMessage() + ": Unsupported value of parameter '" + PARAM_LANGUAGE +
              "': " + language);
    }
  }

  /**
   * Zero-pads the number to at least eight digits after "A", so 1234 gives "A00001234", while
   * 123456789 keeps all nine digits.
   */
  public static String fromRawCardSerialNum(long serialNum) {
    return SC_SERIAL_PREFIX + String.format("%08d", serialNum);
  }

  /**
   * An absent parameter returns defaultValue. A parameter that is present but null or empty is an
   * error, as is any exception from CryptoUtils.decodeBase64. With a NotEmptyJsonParamsRetriever,
   * that class's getString rejects an empty value first, with the same message.
   */
  public static byte[] getOptBase64Bytes(NamedParamsRetriever npr, String param, byte[] defaultValue)
      throws JSONRPC2Error {
    if (npr.hasParam(param)) {
      String str = npr.getString(param);
      if (str != null && !str.isEmpty()) {
        try {
          return CryptoUtils.decodeBase64(str);
        } catch (Exception e) {
          throw new JSONRPC2Error(JSONRPC2Error.INVALID_PARAMS.getCode(),
              JSONRPC2Error.INVALID_PARAMS.getMessage() + ": Invalid base64 value of parameter: '" + param + "'");
        }
      } else {
        throw new JSONRPC2Error(JSONRPC2Error.INVALID_PARAMS.getCode(), "\"" + param + "\" cannot be empty");
      }
    } else {
      return defaultValue;
    }
  }
}
