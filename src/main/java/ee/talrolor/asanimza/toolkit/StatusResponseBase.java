/*
 * Base for status responses that carry one status string, with the known status values kept as
 * constants. supportedStatus checks a string against those values.
 */
package ee.talrolor.asanimza.toolkit;

public abstract class StatusResponseBase {

    public static final String OUTSTANDING_TRANSACTION = "OUTSTANDING_TRANSACTION";
    public static final String NOT_VALID = "NOT_VALID";
    public static final String EXPIRED_TRANSACTION = "EXPIRED_TRANSACTION";
    public static final String USER_CANCEL = "USER_CANCEL";
    public static final String MID_NOT_READY = "MID_NOT_READY";
    public static final String SENDING_ERROR = "SENDING_ERROR";
    public static final String SIM_ERROR  = "SIM_ERROR";
    public static final String INTERNAL_ERROR = "INTERNAL_ERROR";

    protected final String status;

    /**
     * The status is stored as given, without checking it against supportedStatus.
     */
    StatusResponseBase(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    static boolean supportedStatus(String status) {
        // Each check calls equals on the constant, so a null status gives false rather than
        // throwing. Matching is exact and case-sensitive.
        return OUTSTANDING_TRANSACTION.equals(status)
                || NOT_VALID.equals(status)
                || EXPIRED_TRANSACTION.equals(status)
                || USER_CANCEL.equals(status)
                || MID_NOT_READY.equals(status)
                || SENDING_ERROR.equals(status)
                || SIM_ERROR.equals(status)
                || INTERNAL_ERROR.equals(status);
    }
}
