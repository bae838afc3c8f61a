/*
 * Result of polling a file-signing transaction: the status kept by StatusResponseBase, plus the
 * container that callers test for null before using it.
 */
package ee.talrolor.asanimza.toolkit;

public class SignFileStatusResponse extends StatusResponseBase {

    private final SignedContainer signedContainer;

    SignFileStatusResponse(String status, SignedContainer signedContainer) {
        super(status);
        this.signedContainer = signedContainer;
    }

    /**
     * The finalised container for SIGNATURE_CREATED, null otherwise.
     */
    public SignedContainer getSignedContainer() {
        return signedContainer;
    }
}
