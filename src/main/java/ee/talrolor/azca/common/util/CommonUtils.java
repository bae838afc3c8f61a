/*
 * Provides static helpers for building byte arrays and for computing end-of-day dates a whole
 * number of years ahead.
 */
package ee.talrolor.azca.common.util;

import java.util.Date;

import org.joda.time.DateTime;

public class CommonUtils {
  /**
   * Each int keeps only its low eight bits, so 0x9F becomes the byte -97 and 0x1FF becomes -1.
   */
  public static byte[] vector(int... bytes) {
    byte[] result = new byte[bytes.length];
    for (int i = 0; i < result.length; i++) {
      result[i] = (byte) bytes[i];
    }
    return result;
  }

  /**
   * The first pass sums the lengths and the second copies each array at a running offset, so
   * inputs of 2 and 3 bytes give a 5-byte result with the second array starting at index 2.
   */
  public static byte[] concat(byte[]... vectors) {
    int count = 0;

    for (byte[] vector : vectors) {
      count += vector.length;
    }

    byte[] result = new byte[count];
    count = 0;

    for (byte[] vector : vectors) {
      System.arraycopy(vector, 0, result, count, vector.length);
      count += vector.length;
    }

    return result;
  }

  public static Date addYearsToCurrent(int years) {
    return addYears(years, new Date());
  }

  public static Date addYears(int years, Date from) {
    // Joda keeps the day of month unless that day does not exist in the target year, so 29
    // February plus one year gives 28 February. The time is then set to 23:59:59.000 in the
    // default zone.
    return new DateTime(from).plusYears(years).withTime(23, 59, 59, 0).toDate();
  }

}
