/*
 * Shared constants: a three-year cap on certificate validity and six distinguished-name type
 * strings, each pairing a leading digit from 0 to 5 with a description of the certificate's use.
 */
package ee.talrolor.azca.common;

public class CommonConstants {

  public static final int MAX_CERT_VALIDITY_PERIOD_IN_YEARS = 3;
  public static final String DN_TYPE_GOVERNMENTAL_SIGNATURE = "3 governmental digital signature";
  public static final String DN_TYPE_BUSINESS_SIGNATURE = "2 business digital signature";
  public static final String DN_TYPE_PERSONAL_SIGNATURE = "1 personal digital signature";
  public static final String DN_TYPE_AUTHENTICATION = "0 authentication";
  public static final String DN_TYPE_YOUTH_SIGNATURE = "4 youth digital signature";
  public static final String DN_TYPE_DIGITAL_STAMP = "5 digital stamp";
}
