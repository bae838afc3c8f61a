/*
 * Maps certificate kinds to fixed integer codes and to distinguished-name type values from
 * CommonConstants, in both directions. A lookup that finds no match throws
 * IllegalArgumentException, which JsonUtils.getCertType turns into a JSON-RPC parameter error.
 */
package ee.talrolor.azca.common.enums;

import ee.talrolor.azca.common.CommonConstants;

public enum CertType {
  CITIZEN_AUTH(0),
  PERSONAL_SIGN(1),
  BUSINESS_SIGN(2),
  GOVERNMENTAL_SIGN(3),
  YOUTH_PERSONAL_SIGN(4),
  YOUTH_AUTH(5),
  DIGITAL_STAMP(6);

  private int code;

  CertType(int code) {
    this.code = code;
  }

  public int getCode() {
    return code;
  }

  /**
   * Scans values() in order, so code 3 returns GOVERNMENTAL_SIGN and code 7 throws.
   */
  public static CertType getInstanceFromCode(int code) {
    for (CertType type : CertType.values()) {
      if (type.code == code) {
        return type;
      }
    }

    throw new IllegalArgumentException("Illegal certificate type code");
  }

  /**
   * Only six of the seven kinds have a DN type here, so no branch returns YOUTH_AUTH, and a value
   * that matches none of the constants throws.
   */
  public static CertType getInstanceFromDnq(String dnq) {
    if (CommonConstants.DN_TYPE_DIGITAL_STAMP.equals(dnq)) {
      return DIGITAL_STAMP;
    } else if (CommonConstants.DN_TYPE_AUTHENTICATION.equals(dnq)) {
      return CITIZEN_AUTH;
    } else if (CommonConstants.DN_TYPE_BUSINESS_SIGNATURE.equals(dnq)) {
      return BUSINESS_SIGN;
    } else if (CommonConstants.DN_TYPE_GOVERNMENTAL_SIGNATURE.equals(dnq)) {
      return GOVERNMENTAL_SIGN;
    } else if (CommonConstants.DN_TYPE_PERSONAL_SIGNATURE.equals(dnq)) {
      return PERSONAL_SIGN;
    } else if (CommonConstants.DN_TYPE_YOUTH_SIGNATURE.equals(dnq)) {
      return YOUTH_PERSONAL_SIGN;
    } else {
      throw new IllegalArgumentException("Illegal certificate type code");
    }
  }
}
