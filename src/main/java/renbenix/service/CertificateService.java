/*
 * Declares how signing certificates are picked out of a certificate listing. Some methods filter a
 * GetSigningCertificatesResponse the caller already holds; others fetch the listing for a phone
 * number and user id, returning every certificate with its key or just the personal one.
 */
package renbenix.service;

import renbenix.response.GetSigningCert;
import renbenix.response.GetSigningCertificatesResponse;
import renbenix.util.AsanUtil;

import java.security.cert.X509Certificate;
import java.util.List;

import javafx.scene.layout.AnchorPane;

public interface CertificateService {
    X509Certificate getPersonalSigningCert(String accessTokenBase64, String password, String phoneNumber, String userId, GetSigningCertificatesResponse getSigningCertificatesResponse) throws Exception;
    /**
     * isBusiness chooses the wanted type: true selects business signing certificates, false
     * selects governmental ones.
     */
    List<X509Certificate> getBusinessSigningCert(String accessTokenBase64, String password, String phoneNumber, String userId, GetSigningCertificatesResponse getSigningCertificatesResponse, boolean isBusiness) throws Exception;
    List<GetSigningCert> getSigningCerts(String accessToken, String password, 
                                         String phoneNumber, String userId, AnchorPane anchorPane);
    AsanUtil.SingleCertWrapper getPersonalSignCert(String accessToken, String password, 
                                          String phoneNumber, String userId, AnchorPane anchorPane);
}
