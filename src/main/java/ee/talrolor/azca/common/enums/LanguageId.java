/*
 * Parses a language name into one of three languages, each with an integer code.
 */
package ee.talrolor.azca.common.enums;

public enum LanguageId {
  AZE(0),
  RUS(1),
  ENG(2);
  
  private int code;

  LanguageId(int code) {
    this.code = code;
  }

  public int getCode() {
    return code;
  }

  /**
   * The comparison ignores case, so "ENG" and "eng" both give ENG, and any other value, null
   * included, throws IllegalArgumentException.
   */
  public static LanguageId getInstanceFromString(String language) {
    if ("aze".equalsIgnoreCase(language)) {
      return LanguageId.AZE;
    } else if ("rus".equalsIgnoreCase(language)) {
      return LanguageId.RUS;
    } else if ("eng".equalsIgnoreCase(language)) {
      return LanguageId.ENG;
    }

    throw new IllegalArgumentException("Illegal language");
  }
}
