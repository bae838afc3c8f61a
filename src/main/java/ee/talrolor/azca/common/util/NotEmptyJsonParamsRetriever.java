/*
 * Reads JSON-RPC named parameters and treats an empty string like a missing one, so callers need
 * no separate emptiness checks.
 */
package ee.talrolor.azca.common.util;

import com.thetransactioncompany.jsonrpc2.JSONRPC2Error;
import com.thetransactioncompany.jsonrpc2.util.NamedParamsRetriever;

import java.util.Map;

public class NotEmptyJsonParamsRetriever extends NamedParamsRetriever {

  public NotEmptyJsonParamsRetriever(Map<String, Object> params) {
    super(params);
  }

  @Override
  public String getString(String key) throws JSONRPC2Error {
    String str = super.getString(key);
    if (str != null && !str.isEmpty()) {
      return str;
    } else {
      throw new JSONRPC2Error(JSONRPC2Error.INVALID_PARAMS.getCode(), "\"" + key + "\" cannot be empty");
    }
  }

  /**
   * Any failure is replaced by a message tying the parameter to the condition, so ("phone",
   * "mobile ID") gives "phone must be set in case of mobile ID".
   */
  public String getOptParamAsMandatory(String paramName, String inCaseOf) throws JSONRPC2Error {
    try {
      return getString(paramName);
    } catch (JSONRPC2Error e) {
      throw new JSONRPC2Error(
          JSONRPC2Error.INVALID_PARAMS.getCode(),
          paramName + " must be set in case of " + inCaseOf);
    }
  }
}
