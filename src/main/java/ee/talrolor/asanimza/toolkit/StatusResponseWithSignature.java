/*
 * Adds a signature byte array to a status response and shows it in toString.
 */
package ee.talrolor.asanimza.toolkit;

import ee.talrolor.azca.common.util.CryptoUtils;

public abstract class StatusResponseWithSignature extends StatusResponseBase {
    protected final byte[] signature;

    StatusResponseWithSignature(String status, byte[] signature) {
        super(status);
        this.signature = signature;
    }

    public byte[] getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        // An empty signature prints only the status; otherwise the signature bytes are appended in
        // Base64.
        return "status = " + status
                + (signature.length > 0 ? (", signature = " + CryptoUtils.encodeBase64(signature)) : "");
    }
}
