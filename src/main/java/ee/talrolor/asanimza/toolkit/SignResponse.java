package ee.talrolor.asanimza.toolkit;

/**
 * Answer of the sign call; the hash is kept to verify the signature the status call returns.
 */
public class SignResponse {

    private final long transactionId;
    private final String verificationCode;
    private final byte[] hash;

    SignResponse(long transactionId, String verificationCode, byte[] hash) {
        this.transactionId = transactionId;
        this.verificationCode = verificationCode;
        this.hash = hash;
    }

    public long getTransactionId() {
        return transactionId;
    }

    public String getVerificationCode() {
        return verificationCode;
    }

    public byte[] getHash() {
        return hash;
    }
}
