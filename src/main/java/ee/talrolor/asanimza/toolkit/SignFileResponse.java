package ee.talrolor.asanimza.toolkit;

/**
 * Answer of a file signing call, holding the container whose last signature waits for its value.
 */
public class SignFileResponse extends SignResponse {

    private final SignedContainer unsignedContainer;

    SignFileResponse(long transactionId, String verificationCode, SignedContainer unsignedContainer, byte[] hash) {
        super(transactionId, verificationCode, hash);
        this.unsignedContainer = unsignedContainer;
    }

    public SignedContainer getUnsignedContainer() {
        return unsignedContainer;
    }
}
