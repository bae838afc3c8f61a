/*
 * Result of one authentication status poll. It adds the phone number to the status and signature
 * kept by StatusResponseWithSignature, and its supportedStatus accepts one status more than the
 * base check.
 */
package ee.talrolor.asanimza.toolkit;

public class AuthenticateStatusResponse extends StatusResponseWithSignature {

    public static final String USER_AUTHENTICATED = "USER_AUTHENTICATED";

    private final String phoneNumber;

    AuthenticateStatusResponse(String status, byte[] signature, String phoneNumber) {
        super(status, signature);
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * The base statuses and USER_AUTHENTICATED.
     */
    static boolean supportedStatus(String status) {
        // Calling equals on the constant means a null status does not throw here and is passed on
        // to the base check.
        return USER_AUTHENTICATED.equals(status) || StatusResponseBase.supportedStatus(status);
    }
}
