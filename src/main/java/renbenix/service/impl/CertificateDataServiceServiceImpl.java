package renbenix.service.impl;

import renbenix.response.BusinessCertificateData;
import renbenix.response.PersonalCertificateData;
import renbenix.service.CertificateDataService;

import ee.talrolor.asanimza.toolkit.MisServiceException;
import ee.talrolor.asanimza.toolkit.MisServices;
import ee.talrolor.azca.common.enums.CertType;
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
    @Override
    public PersonalCertificateData getPersonalCertificateData(String accessTokenBase64, String phoneNumber, String timeout, String password, X509Certificate personalSigningCert) {
        String personCN ;
        String personCode ;
        String startDate ;
        String endDate ;
        String name;
        String surname;

        /*
        the below block of code is needed to get user data
         */

        CertType certCode;
        PersonalCertificateData personalCertificateData = new PersonalCertificateData();
        try{
            if (personalSigningCert != null){
                certCode = MisServices.getCertType(personalSigningCert);
                personalCertificateData.setCertCode(certCode.getCode());
                name = MisServices.getFirstName(personalSigningCert);
                personalCertificateData.setName(name);
                surname = MisServices.getSurname(personalSigningCert);
                personalCertificateData.setSurname(surname);
                personCN = MisServices.getCN(personalSigningCert);
                personalCertificateData.setPersonCN(personCN);
                personCode = MisServices.getPersonalCode(personalSigningCert);
                personalCertificateData.setPersonCode(personCode);
                DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                startDate = dateFormat.format(personalSigningCert.getNotBefore());
                endDate = dateFormat.format(personalSigningCert.getNotAfter());
                personalCertificateData.setStartDate(startDate);
                personalCertificateData.setEndDate(endDate);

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

    @Override
    public List<BusinessCertificateData> getBusinessCertificates(String accessTokenBase64, String phoneNumber, String timeout, String password, List<X509Certificate> businessSignCertificates) throws Exception {
        /*
        the below block of code is needed to get enterprise data
         */

        List<BusinessCertificateData> businessCertificateDataList = new ArrayList<>();
        BusinessCertificateData businessCertificateData;
        try {
            for ( X509Certificate crt : businessSignCertificates){
                businessCertificateData = new BusinessCertificateData();
                if (crt == null){
                    String businessCertValue = "NO_BUSINESS_SIGN_CERTIFICATE";
                    businessCertificateData.setBusinessCertValue(businessCertValue);
                    businessCertificateDataList.add(businessCertificateData);
                    continue;
                }


                assert crt != null;
                if (new Date().after(crt.getNotAfter())){
                    String businessCertValue = "CERTIFICATE_EXPIRED";
                    businessCertificateData.setBusinessCertValue(businessCertValue);
                } else {
                    String businessCertValue = MisServices.getOrganizationCode(crt) + " " + MisServices.getOrganizationName(crt);
                    businessCertificateData.setBusinessCertValue(businessCertValue);
                }

                businessCertificateData.setGetOrganizationCode(MisServices.getOrganizationCode(crt));
                businessCertificateData.setOrganizationName(MisServices.getOrganizationName(crt));
                DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                String startDate = dateFormat.format(crt.getNotBefore());
                String endDate = dateFormat.format(crt.getNotAfter());
                businessCertificateData.setStartDate(startDate);
                businessCertificateData.setEndDate(endDate);
                businessCertificateData.setCertCode(MisServices.getCertType(crt).getCode());

                businessCertificateDataList.add(businessCertificateData);
            }
        } catch (MisServiceException e) {
            e.printStackTrace();
            Logger.getLogger(CertificateDataServiceServiceImpl.class.getName()).error(e.getMessage());
        }

        return businessCertificateDataList;
    }

    @Override
    public X509Certificate getAccessToken(Preferences userPreferences, String accessTokenBase64) {
        X509Certificate cert =  null;
        // Loads the user certificate from the PKCS12 access token.
        try{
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
