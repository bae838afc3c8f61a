/*
 * Declares the operations that turn signing certificates into display records for a person and for
 * organizations, and that load the user certificate from a stored access token.
 */
package renbenix.service;

import renbenix.response.BusinessCertificateData;
import renbenix.response.PersonalCertificateData;

import java.security.cert.X509Certificate;
import java.util.List;
import java.util.prefs.Preferences;

public interface CertificateDataService {
    PersonalCertificateData getPersonalCertificateData(String accessTokenBase64, String password, String phoneNumber, String userId, X509Certificate personalSigningCert);
    List<BusinessCertificateData> getBusinessCertificates(String accessTokenBase64, String password, String phoneNumber, String userId, List<X509Certificate> businessSignCertificates) throws Exception;
    X509Certificate getAccessToken(Preferences userPreferences, String accessTokenBase64);
}
