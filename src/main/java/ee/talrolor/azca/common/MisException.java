/*
 * Exception that carries an integer code and an optional JSON-RPC error;
 * ErrorCodes.translateException returns a non-null remoteError as it is. The message-only
 * constructor leaves code at 0 and remoteError at null.
 */
package ee.talrolor.azca.common;

import com.thetransactioncompany.jsonrpc2.JSONRPC2Error;

public class MisException extends Exception {
  private static final long serialVersionUID = -1379297779614875503L;
  protected int code;
  protected JSONRPC2Error remoteError;

  public MisException(int code, String message) {
    super(message);
    this.code = code;
    this.remoteError = null;
  }

  public MisException(int code, String message, Exception cause) {
    super(message, cause);
    this.code = code;
    this.remoteError = null;
  }

  public MisException(String message) {
    super(message);
  }

  public int getCode() {
    return code;
  }

  public JSONRPC2Error getRemoteError() {
    return remoteError;
  }
}
