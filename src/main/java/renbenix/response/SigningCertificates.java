/*
 * Holds a private String key and X509Certificate value.
 */
package renbenix.response;

import java.security.cert.X509Certificate;

public class SigningCertificates {

    private String key;
    private X509Certificate value;

}
