package ee.talrolor.azca.common;

/**
 * A certification failure with the error code that is sent to the client.
 */
public class CertificationException extends Exception {
  private static final long serialVersionUID = 2851375603917316071L;
  private final int errorCode;

  public CertificationException(int errorCode, String message) {
    super(message);
    this.errorCode = errorCode;
  }

  public int getErrorCode() {
    return errorCode;
  }
}
