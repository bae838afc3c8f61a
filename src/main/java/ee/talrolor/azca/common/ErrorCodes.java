/*
 * Builds JSON-RPC 2.0 error objects for the web services. The four MIS codes in the 1000 range get
 * fixed texts from str. The create and throw helpers use that text as the message, optionally
 * followed by ": " and a detail. translateException maps any Throwable to a JSONRPC2Error, passing
 * existing ones through.
 */
package ee.talrolor.azca.common;

import com.thetransactioncompany.jsonrpc2.JSONRPC2Error;
import com.thetransactioncompany.jsonrpc2.JSONRPC2ParseException;

import java.util.concurrent.ExecutionException;

import org.apache.commons.configuration.ConfigurationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Error codes used in web services.
 *
 */
public class ErrorCodes {
  private static final Logger LOG = LoggerFactory.getLogger(ErrorCodes.class);

  /*
   * MIS errors
   */
  public static final int CODE_INVALID_HTTP_METHOD = 1000;
  public static final int CODE_INVALID_CONTENT_TYPE = 1001;
  public static final int CODE_SERVICE_OVERLOADED = 1002;
  public static final int CODE_UNIMPLEMENTED_FUNCTIONALITY = 1003;

  /**
   * Any code without a case, including every non-MIS code, falls out of the switch to "Unknown
   * error"; for example, createJSONRPC2Error(5, "x") gives the message "Unknown error: x".
   */
  private static String str(int errorCode) {
    switch (errorCode) {
      case CODE_INVALID_HTTP_METHOD:
        return "Invalid HTTP method";
      case CODE_INVALID_CONTENT_TYPE:
        return "Invalid content type";
      case CODE_SERVICE_OVERLOADED:
        return "Service overloaded";
      case CODE_UNIMPLEMENTED_FUNCTIONALITY:
        return "Unimplemented functionality";
    }
    return "Unknown error";
  }

  public static JSONRPC2Error createJSONRPC2Error(int code) {
    return new JSONRPC2Error(code, str(code));
  }

  public static JSONRPC2Error createJSONRPC2Error(int code, String detail) {
    return new JSONRPC2Error(code, str(code) + ": " + detail);
  }

  /**
   * JSONRPC2Error is itself an exception, so the built object is thrown directly and this method
   * never returns normally.
   */
  public static void throwJSONRPC2Error(int code) throws JSONRPC2Error {
    throw createJSONRPC2Error(code);
  }

  public static void throwJSONRPC2Error(int code, String detail) throws JSONRPC2Error {
    throw createJSONRPC2Error(code, detail);
  }

  /**
   * Translates an exception to JSON RPC2 error.
   *
   * @param e exception
   * @return JSON RPC2 error
   */
  public static JSONRPC2Error translateException(Throwable e) {
    // The checks run in order and the first matching type wins; anything unmatched becomes
    // INTERNAL_ERROR with the exception's message appended.
    if (e instanceof JSONRPC2Error) {
      return (JSONRPC2Error) e;
    } else if (e instanceof JSONRPC2ParseException) {
      JSONRPC2ParseException pe = (JSONRPC2ParseException) e;
      // Malformed JSON maps to the standard parse error code, -32700; any other parse failure maps
      // to invalid request, -32600.
      return new JSONRPC2Error((pe.getCauseType() == JSONRPC2ParseException.JSON
          ? JSONRPC2Error.PARSE_ERROR.getCode()
          : JSONRPC2Error.INVALID_REQUEST.getCode()), pe.getMessage());
    } else if (e instanceof ConfigurationException) {
      return new JSONRPC2Error(JSONRPC2Error.INTERNAL_ERROR.getCode(),
          JSONRPC2Error.INTERNAL_ERROR.getMessage() + ": Server is wrongly configured");
    } else if (e instanceof MisException) {
      // A MisException that carries a remote error returns that stored error unchanged instead of
      // wrapping its own message.
      if (((MisException) e).getRemoteError() != null) {
        return ((MisException) e).getRemoteError();
      } else {
        return new JSONRPC2Error(JSONRPC2Error.INTERNAL_ERROR.getCode(), e.getMessage());
      }
    } else if (e instanceof ExecutionException
        && e.getCause() instanceof CertificationException) {
      return new JSONRPC2Error(((CertificationException) e.getCause()).getErrorCode(),
          ((CertificationException) e.getCause()).getMessage());
    } else {
      return new JSONRPC2Error(JSONRPC2Error.INTERNAL_ERROR.getCode(),
          JSONRPC2Error.INTERNAL_ERROR.getMessage() + ": " + e.getMessage());
    }
  }
}
