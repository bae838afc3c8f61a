/*
 * Result of polling a sign transaction, with its status and signature kept by
 * StatusResponseWithSignature; supportedStatus accepts SIGNATURE_CREATED besides whatever statuses
 * the base check accepts.
 */
package ee.talrolor.asanimza.toolkit;

public class SignStatusResponse extends StatusResponseWithSignature {

    public static final String SIGNATURE_CREATED = "SIGNATURE_CREATED";

    SignStatusResponse(String status, byte[] signature) {
        super(status, signature);
    }

    /**
     * The base statuses and SIGNATURE_CREATED.
     */
    static boolean supportedStatus(String status) {
        return SIGNATURE_CREATED.equals(status) || StatusResponseBase.supportedStatus(status);
    }
}
