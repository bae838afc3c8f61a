/*
 * Turns X509 signing certificates into PersonalCertificateData and BusinessCertificateData records
 * by reading name, code, organization and type through MisServices and formatting validity dates.
 * It also opens the PKCS12 access token to get the user's certificate. The methods share no state,
 * but getAccessToken depends on the "password" and "userFin" preference entries, the first of
 * which CheckStatusServiceImpl stores on a successful login. Errors are logged and mostly
 * swallowed, so callers get empty or partly filled results.
 */
package renbenix.service.impl;

import renbenix.response.BusinessCertificateData;
import renbenix.response.PersonalCertificateData;
import renbenix.service.CertificateDataService;

import ee.talrolor.asanimza.toolkit.MisServiceException;
import ee.talrolor.asanimza.toolkit.MisServices;
import ee.talrolor.azca.common.util.CryptoUtils;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.prefs.Preferences;

import org.apache.log4j.Logger;

public class CertificateDataServiceServiceImpl implements CertificateDataService {
    /**
     * Fills the record only when the certificate is non-null; otherwise, or after any exception,
     * an empty or partly filled record is returned, never null. The token, password, phone and
     * user id parameters are not read.
     */
    @Override
    public PersonalCertificateData getPersonalCertificateData(String accessTokenBase64, String password, String phoneNumber, String userId, X509Certificate personalSigningCert) {
        /*
        the below block of code is needed to get user data
         */

        PersonalCertificateData personalCertificateData = new PersonalCertificateData();
        try{
            if (personalSigningCert != null){
                personalCertificateData.setCertCode(MisServices.getCertType(personalSigningCert).getCode());
                personalCertificateData.setName(MisServices.getFirstName(personalSigningCert));
                personalCertificateData.setSurname(MisServices.getSurname(personalSigningCert));
                personalCertificateData.setPersonCN(MisServices.getCN(personalSigningCert));
                personalCertificateData.setPersonCode(MisServices.getPersonalCode(personalSigningCert));
                // Dates are written as two-digit day, two-digit month and four-digit year joined
                // by hyphens, in the default time zone.
                DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                personalCertificateData.setStartDate(dateFormat.format(personalSigningCert.getNotBefore()));
                personalCertificateData.setEndDate(dateFormat.format(personalSigningCert.getNotAfter()));

            }
        } catch (MisServiceException e) {
            e.printStackTrace();
            Logger.getLogger(CertificateDataServiceServiceImpl.class.getName()).error(e.getMessage());
        } catch (Exception e){
            e.printStackTrace();
            Logger.getLogger(CertificateDataServiceServiceImpl.class.getName()).error(e.getMessage());
        }
        return personalCertificateData;
    }

    /**
     * Produces one record per list entry, in list order. Only MisServiceException is caught,
     * returning the records built so far; any other exception, such as from a null list, goes to
     * the caller.
     */
    @Override
    public List<BusinessCertificateData> getBusinessCertificates(String accessTokenBase64, String password, String phoneNumber, String userId, List<X509Certificate> businessSignCertificates) throws Exception {
        /*
        the below block of code is needed to get enterprise data
         */

        List<BusinessCertificateData> businessCertificateDataList = new ArrayList<>();
        BusinessCertificateData businessCertificateData;
        try {
            for ( X509Certificate crt : businessSignCertificates){
                businessCertificateData = new BusinessCertificateData();
                // A null entry still yields a record, carrying only the
                // NO_BUSINESS_SIGN_CERTIFICATE marker, so the output keeps one record per input
                // position.
                if (crt == null){
                    businessCertificateData.setBusinessCertValue("NO_BUSINESS_SIGN_CERTIFICATE");
                    businessCertificateDataList.add(businessCertificateData);
                    continue;
                }

                // An expired certificate gets the CERTIFICATE_EXPIRED marker, but its
                // organization, dates and type are still filled below; a valid one with
                // organization code C and name N gets the value "C N".
                if (new Date().after(crt.getNotAfter())){
                    businessCertificateData.setBusinessCertValue("CERTIFICATE_EXPIRED");
                } else {
                    businessCertificateData.setBusinessCertValue(MisServices.getOrganizationCode(crt) + " " + MisServices.getOrganizationName(crt));
                }

                businessCertificateData.setGetOrganizationCode(MisServices.getOrganizationCode(crt));
                businessCertificateData.setOrganizationName(MisServices.getOrganizationName(crt));
                DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                businessCertificateData.setStartDate(dateFormat.format(crt.getNotBefore()));
                businessCertificateData.setEndDate(dateFormat.format(crt.getNotAfter()));
                businessCertificateData.setCertCode(MisServices.getCertType(crt).getCode());

                businessCertificateDataList.add(businessCertificateData);
            }
        } catch (MisServiceException e) {
            e.printStackTrace();
            Logger.getLogger(CertificateDataServiceServiceImpl.class.getName()).error(e.getMessage());
        }

        return businessCertificateDataList;
    }

    /**
     * Returns null when decoding, loading or the lookup fails, because the exception is logged and
     * cert stays null.
     */
    @Override
    public X509Certificate getAccessToken(Preferences userPreferences, String accessTokenBase64) {
        X509Certificate cert =  null;
        // Loads the user certificate from the PKCS12 access token.
        try{
            // Reads the token as a PKCS12 store through the BouncyCastle provider; the store
            // password comes from the "password" preference, and the certificate is looked up
            // under the alias held in "userFin".
            KeyStore ks = KeyStore.getInstance("PKCS12", "BC");
            ByteArrayInputStream userCertBytes = new ByteArrayInputStream(CryptoUtils.decodeBase64(accessTokenBase64));
            ks.load(userCertBytes, userPreferences.get("password", "").toCharArray());
            cert = (X509Certificate) ks.getCertificate(userPreferences.get("userFin", ""));
        } catch (Exception e){
            e.printStackTrace();
            Logger.getLogger(CertificateDataServiceServiceImpl.class.getName()).error(e.getMessage());
        }
        return cert;
    }
}
