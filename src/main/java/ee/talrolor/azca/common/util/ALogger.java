/*
 * Wraps an SLF4J logger so that every info, warn and error call carries the AUDIT_LOG marker,
 * which lets a logging backend filter or route these entries by that marker. The format constants
 * are message prefixes with {} placeholders for the client IP and request identifiers. Callers
 * append their own text and pass one argument for each placeholder, in order. Each method forwards
 * to the matching marker-taking method of the wrapped logger, so level checks and message
 * formatting stay with SLF4J.
 */
package ee.talrolor.azca.common.util;

import org.slf4j.Logger;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

public class ALogger {

  public static final String IP_FORMAT = "IP : {}, ";
  public static final String IP_SERIAL_NUMBER_FORMAT = "IP : {}, SERIAL_NUMBER : {}, ";
  public static final String IP_TRANSACTION_SERIAL_NUMBER_FORMAT = "IP : {}, TRANSACTION : {}, SERIAL_NUMBER : {}, ";
  public static final String IP_ICCID_FORMAT = "IP : {}, ICCID : {}, ";
  public static final String IP_ICCID_SERIAL_NUMBER_FORMAT = "IP : {}, ICCID : {}, SERIAL_NUMBER : {}, ";
  public static final String IP_TRANSACTION_ICCID_PIN_FORMAT = "IP : {}, TRANSACTION : {}, ICCID : {}, PIN : {}, ";
  public static final String IP_TRANSACTION_CARD_SERIAL_FORMAT = "IP : {}, TRANSACTION : {}, CARD_SERIAL : {}, ";
  public static final String IP_TRANSACTION_FORMAT = "IP : {}, TRANSACTION : {}, ";
  public static final String IP_REQUEST_RESPONSE_FORMAT = "IP : {}, REQUEST : {}, RESPONSE : {}, ";
  public static final String IP_ICCID_PHONE_FORMAT = "IP : {}, ICCID : {}, PHONE : {}, ";
  public static final String IP_ICCID_PHONE_NEWPHONE_FORMAT = "IP : {}, ICCID : {}, PHONE : {}, NEW_PHONE : {} ";
  public static final String IP_ICCID_PIN_FORMAT = "IP : {}, ICCID: {}, PIN : {}, ";
  public static final String IP_CARD_SERIAL_PIN_FORMAT = "IP : {}, CARD_SERIAL: {}, PIN : {}, ";
  public static final String IP_PHONE_FORMAT = "IP : {}, PHONE: {}, ";
  public static final String IP_PIN_PHONE_TRANSACTION_FORMAT = "IP : {}, PIN : {}, PHONE : {}, ";
  public static final String IP_TRANSACTION_PIN_FORMAT = "IP : {}, TRANSACTION : {}, PIN : {}, ";
  public static final String IP_BATCH_NR_FORMAT = "IP : {}, BATCH_NR : {}, ";
  public static final String IP_PIN_FORMAT = "IP : {}, PIN : {}, ";

  private final Logger logger;
  /**
   * MarkerFactory returns the same marker for the same name, so every instance tags its entries
   * identically.
   */
  private final Marker marker = MarkerFactory.getMarker("AUDIT_LOG");
  
  public ALogger(Logger logger) {
    this.logger = logger;
  }
  
  public void info(String msg) {
    logger.info(marker, msg);
  }
  
  /**
   * A call with exactly one argument binds to this overload rather than the varargs form, and both
   * use SLF4J {} substitution.
   */
  public void info(String format, Object arg) {
    logger.info(marker, format, arg);
  }

  /**
   * As usual in SLF4J, a Throwable passed as the last argument with no placeholder left for it is
   * logged as the exception, with its stack trace.
   */
  public void info(String format, Object... arguments) {
    logger.info(marker, format, arguments);
  }

  public void warn(String msg) {
    logger.warn(marker, msg);
  }
  
  public void warn(String format, Object arg) {
    logger.warn(marker, format, arg);
  }

  public void warn(String format, Object... arguments) {
    logger.warn(marker, format, arguments);
  }

  public void error(String msg) {
    logger.error(marker, msg);
  }
  
  public void error(String format, Object arg) {
    logger.error(marker, format, arg);
  }

  public void error(String format, Object... arguments) {
    logger.error(marker, format, arguments);
  }
}
