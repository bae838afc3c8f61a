/*
 * Mutable pair of a String key and an X509Certificate value, each with a plain getter and setter.
 */
package renbenix.response;

import java.security.cert.X509Certificate;

public class GetSigningCert {

    private String key;
    private X509Certificate value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public X509Certificate getValue() {
        return value;
    }

    public void setValue(X509Certificate value) {
        this.value = value;
    }
}
