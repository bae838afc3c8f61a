/*
 * Contract for a JSON-RPC 2.0 client with start and stop hooks; sendRequest returns one response
 * per request.
 */
package ee.talrolor.asanimza.toolkit;

import com.thetransactioncompany.jsonrpc2.JSONRPC2Request;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Response;

public interface MisClient {
    void start() throws Exception;
    void stop() throws Exception;
    JSONRPC2Response sendRequest(JSONRPC2Request rpcRequest) throws MisServiceException;
}
