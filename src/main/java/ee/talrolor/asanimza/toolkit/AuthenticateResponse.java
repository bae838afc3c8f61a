/*
 * Holds, unchanged after construction, the answer of an authentication request: the transaction
 * ID, the code shown to the user, the user's certificate, the personal code, the challenge and the
 * phone number. Only code in the toolkit package can create one, because the constructor is
 * package-private.
 */
package ee.talrolor.asanimza.toolkit;

import java.security.cert.X509Certificate;

/**
 * Answer of the authenticate call; getAuthenticateStatus polls with it.
 */
public class AuthenticateResponse {

    private final long transactionId;
    private final String verificationCode;
    private final X509Certificate certificate;
    private final String personalCode;
    private final byte[] challenge;
    private final String phoneNumber;

    AuthenticateResponse(long transactionId, String verificationCode, X509Certificate certificate,
            String personalCode, byte[] challenge, String phoneNumber) {
        this.transactionId = transactionId;
        this.verificationCode = verificationCode;
        this.certificate = certificate;
        this.personalCode = personalCode;
        this.challenge = challenge;
        this.phoneNumber = phoneNumber;
    }

    public long getTransactionId() {
        return transactionId;
    }

    public String getVerificationCode() {
        return verificationCode;
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    public String getPersonalCode() {
        return personalCode;
    }

    /**
     * Returns the stored array itself, so any change a caller makes to it also shows in this
     * object.
     */
    public byte[] getChallenge() {
        return challenge;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
