package ee.talrolor.asanimza.toolkit;

import com.thetransactioncompany.jsonrpc2.JSONRPC2Error;

import ee.talrolor.azca.common.MisException;

/**
 * These codes are the toolkit's own. The remote constructor maps JSON-RPC error codes onto them.
 */
public class MisServiceException extends MisException {

    /**
     * Internal error. Several remote error codes map to this code.
     */
    public static final int INTERNAL_ERROR = 1000;
    /**
     * Service is overloaded.
     */
    public static final int SERVICE_OVERLOADED_ERROR = 1002;
    /**
     * Invalid or not relevant phone number.
     */
    public static final int UNKNOWN_PHONE_NUMBER_ERROR = 2004;
    /**
     * If a customer has no valid auth. certificate available.
     */
    public static final int NO_AUTH_CERT_ERROR = 2013;
    /**
     * Phone number and personal code are not related.
     */
    public static final int PHONE_NUMBER_AND_PERSONAL_CODE_NOT_RELATED_ERROR = 2017;
    /**
     * Users certificate is not valid.
     */
    public static final int AUTH_CERT_IS_NOT_VALID_ERROR = 2018;
    /**
     * There is no active certificates on SIM card for signing.
     */
    public static final int NO_SIGN_CERT_ERROR = 2020;
    /**
     * The certificate on users SIM card for signing is not valid.
     */
    public static final int SIGN_CERT_IS_NOT_VALID_ERROR = 2021;
    /**
     * Invalid request parameters.
     */
    public static final int INVALID_PARAMS_ERROR = 1106;
    /**
     * The service is not allowed to execute the transaction.
     */
    public static final int FORBIDDEN_SERVICE_NAME_ERROR = 2022;
    /**
     * Service is suspended.
     */
    public static final int SERVICE_SUSPENDED_ERROR = 2031;
    /**
     * The client has requested signing by using the code that is blocked.
     */
    public static final int CODE_USER_BLOCKED = 2046;
    /**
     * The client has requested signing by using the code that is blocked on the portal.
     */
    public static final int CODE_USER_BLOCKED_PORTAL = 2048;

    /**
     * Maps a remote JSON-RPC error to a local code. The standard JSON-RPC codes -32600, -32601,
     * -32603 and -32700, plus remote 1000, 1001 and 2019, all collapse to INTERNAL_ERROR. Invalid
     * params (-32602) becomes 1106, and the other listed codes keep their value.
     */
    public MisServiceException(JSONRPC2Error remoteError) {
        // The message always comes from the remote error, whatever local code is chosen.
        super(remoteError.getMessage());

        switch (remoteError.getCode()) {
            case -32600:
            case -32601:
            case -32603:
            case -32700:
            case 1000:
            case 1001:
            case 2019:
                this.code = INTERNAL_ERROR;
                break;

            case 1002:
                this.code = SERVICE_OVERLOADED_ERROR;
                break;

            case 2004:
                this.code = UNKNOWN_PHONE_NUMBER_ERROR;
                break;

            case 2013:
                this.code = NO_AUTH_CERT_ERROR;
                break;

            case 2017:
                this.code = PHONE_NUMBER_AND_PERSONAL_CODE_NOT_RELATED_ERROR;
                break;

            case 2018:
                this.code = AUTH_CERT_IS_NOT_VALID_ERROR;
                break;

            case 2020:
                this.code = NO_SIGN_CERT_ERROR;
                break;

            case 2021:
                this.code = SIGN_CERT_IS_NOT_VALID_ERROR;
                break;

            case -32602:
                this.code = INVALID_PARAMS_ERROR;
                break;

            case 2022:
                this.code = FORBIDDEN_SERVICE_NAME_ERROR;
                break;

            case 2031:
                this.code = SERVICE_SUSPENDED_ERROR;
                break;

            case 2046:
                this.code = CODE_USER_BLOCKED;
                break;

            case 2048:
                this.code = CODE_USER_BLOCKED_PORTAL;
                break;

            // Unlisted remote codes, including new ones, are reported as INTERNAL_ERROR. A remote
            // code needs its own case to reach callers distinctly.
            default:
                code = INTERNAL_ERROR;
        }
        // Kept so callers can still inspect the original remote code and message through
        // getRemoteError.
        this.remoteError = remoteError;
    }

    public MisServiceException(int code, String message) {
        super(code, message);
    }

    public MisServiceException(int code, String message, Exception cause) {
        super(code, message, cause);
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public JSONRPC2Error getRemoteError() {
        return remoteError;
    }
}
