/*
 * Defines two sale kinds with integer codes, plus a lookup from a code back to its constant.
 */
package ee.talrolor.azca.common.enums;

public enum SaleType {
  NORMAL(0),
  REPLACEMENT(1);

  private int code;

  SaleType(int code) {
    this.code = code;
  }

  public int getCode() {
    return code;
  }

  /**
   * Code 1 gives REPLACEMENT, and a code with no constant throws.
   */
  public static SaleType getInstanceFromCode(int code) {
    for (SaleType type : SaleType.values()) {
      if (type.code == code) {
        return type;
      }
    }

    throw new IllegalArgumentException("Illegal sale type code");
  }
}
