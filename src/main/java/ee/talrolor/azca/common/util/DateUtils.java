/*
 * Converts between Date and text in several fixed patterns. Each method builds a new
 * SimpleDateFormat, because that class is not thread-safe. Every method except dateToStr uses the
 * fixed GMT+4 zone, whatever the JVM setting.
 */
package ee.talrolor.azca.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {

  public static final String DB_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
  private static final String DB_DATE_WITHOUT_SECONDS_FORMAT = "yyyy-MM-dd HH:mm";
  private static final String AZ_DATE_FORMAT = "dd.MM.yyyy";
  private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ssZ";

  /**
   * The output is GMT+4 wall time, so an instant at 20:00:00 UTC prints as 00:00:00 of the next
   * day.
   */
  public static String toUTCDate(Date date) {
    SimpleDateFormat format = new SimpleDateFormat(DB_DATE_FORMAT);
    format.setTimeZone(TimeZone.getTimeZone("GMT+4"));
    return format.format(date);
  }

  public static String toAZDateFormat(Date date) {
    SimpleDateFormat format = new SimpleDateFormat(AZ_DATE_FORMAT);
    format.setTimeZone(TimeZone.getTimeZone("GMT+4"));
    return format.format(date);
  }

  /**
   * Parsing is lenient by default, so an out-of-range day such as 32 rolls over into the next
   * month instead of failing.
   */
  public static Date fromAzDateFormat(String date) throws ParseException {
    SimpleDateFormat format = new SimpleDateFormat(AZ_DATE_FORMAT);
    format.setTimeZone(TimeZone.getTimeZone("GMT+4"));
    return format.parse(date);
  }

  public static String toUTCDateWithoutSeconds(Date date) {
    SimpleDateFormat format = new SimpleDateFormat(DB_DATE_WITHOUT_SECONDS_FORMAT);
    format.setTimeZone(TimeZone.getTimeZone("GMT+4"));
    return format.format(date);
  }

  /**
   * Null or empty input returns null, and any other text that does not fit the pattern throws
   * ParseException.
   */
  public static Date fromUTCDate(String date) throws ParseException {
    if (date == null || date.isEmpty()) {
      return null;
    }
    SimpleDateFormat format = new SimpleDateFormat(DB_DATE_FORMAT);
    format.setTimeZone(TimeZone.getTimeZone("GMT+4"));
    return format.parse(date);
  }

  /**
   * Uses the JVM default zone and appends its numeric offset, such as +0400.
   */
  public static String dateToStr(Date date) {
    return new SimpleDateFormat(DATE_FORMAT).format(date);
  }

}
