/*
 * Picks signing certificates out of the "certificates" map in a signing-certificates result,
 * parsing each string value with CryptoUtils.readCertificate and classifying it with
 * MisServices.getCertType. Two methods filter a response the caller already holds; the other two
 * fetch the listing themselves through a new MisLiveAsanImzaServiceImpl per call. Results follow
 * the map's iteration order, so "first match" means first in that order.
 */
package renbenix.service.impl;

import renbenix.response.GetSigningCert;
import renbenix.response.GetSigningCertificatesResponse;
import renbenix.service.CertificateService;
import renbenix.service.MisLiveAsanImzaService;
import renbenix.util.AsanUtil;

import ee.talrolor.asanimza.toolkit.MisServiceException;
import ee.talrolor.asanimza.toolkit.MisServices;
import ee.talrolor.azca.common.enums.CertType;
import ee.talrolor.azca.common.util.CryptoUtils;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javafx.scene.layout.AnchorPane;

import org.apache.log4j.Logger;

public class CertificateServiceImpl implements CertificateService {
    /**
     * Returns the first PERSONAL_SIGN certificate, or null when the result is null or holds none.
     * The token, password, phone and user id are not read, and parse errors propagate to the
     * caller.
     */
    @Override
    public X509Certificate getPersonalSigningCert(String accessTokenBase64, String password, String phoneNumber, String userId, GetSigningCertificatesResponse getSigningCertificatesResponse) throws Exception {
        X509Certificate x509Certificate = null;
        Map<String, Object> res = getSigningCertificatesResponse.getResult();
        if (res != null){
            Map<String, Object> certificates = (Map<String, Object>) res.get("certificates");
            Iterator it1 = certificates.entrySet().iterator();
            while (it1.hasNext()) {
                Map.Entry entry = (Map.Entry) it1.next();
                String certVal = (String)entry.getValue();
                // Every entry is parsed before its type is checked, so one unparsable value ends
                // the search with an exception even if a personal certificate follows it.
                X509Certificate parsedCert = CryptoUtils.readCertificate(certVal);
                if (MisServices.getCertType(parsedCert) == CertType.PERSONAL_SIGN){
                    x509Certificate = parsedCert;
                    break;
                }
            }
        }
        return x509Certificate;
    }

    /**
     * Collects every certificate of the selected type; the list is empty, never null, when the
     * result is null or nothing matches. For example, isBusiness=false with two governmental and
     * one personal certificate returns the two governmental ones.
     */
    @Override
    public List<X509Certificate> getBusinessSigningCert(String accessTokenBase64, String password, String phoneNumber, String userId, GetSigningCertificatesResponse getSigningCertificatesResponse, boolean isBusiness) throws Exception {
        List<X509Certificate> x509CertificateList = new ArrayList<>();
        Map<String, Object> res = getSigningCertificatesResponse.getResult();
        if (res != null){
            Map<String, Object> certificates = (Map<String, Object>) res.get("certificates");
            Iterator it1 = certificates.entrySet().iterator();
            while (it1.hasNext()) {
                Map.Entry entry = (Map.Entry) it1.next();
                String certVal = (String)entry.getValue();
                X509Certificate parsedCert = CryptoUtils.readCertificate(certVal);
                if (MisServices.getCertType(parsedCert) == (isBusiness ? CertType.BUSINESS_SIGN : CertType.GOVERNMENTAL_SIGN)){
                    x509CertificateList.add(parsedCert);
                }
            }
        }
        return x509CertificateList;
    }

    /**
     * Wraps every certificate with its map key, whatever its type. Any exception during the fetch
     * or parsing is logged and the list built so far is returned, so a failure on the third entry
     * still yields the first two.
     */
    @Override
    public List<GetSigningCert> getSigningCerts(String accessToken, String password, String phoneNumber,
                                                String userId, AnchorPane anchorPane) {
        List<GetSigningCert>  getSigningCerts= new ArrayList<>();
        try {
            MisLiveAsanImzaService misLiveAsanImzaService = new MisLiveAsanImzaServiceImpl();
            GetSigningCertificatesResponse getSigningCertificatesResponse = misLiveAsanImzaService.getSigningCertificates(accessToken, password, phoneNumber, userId, anchorPane);
            // A null result makes the next lookup throw, and the catch then returns an empty list.
            Map<String, Object> res = getSigningCertificatesResponse.getResult();
            Map<String, Object> certificates = (Map<String, Object>) res.get("certificates");
            Iterator it1 = certificates.entrySet().iterator();
            while (it1.hasNext()) {
                Map.Entry entry = (Map.Entry) it1.next();
                String certVal = (String) entry.getValue();
                X509Certificate x509Certificate = CryptoUtils.readCertificate(certVal);
                GetSigningCert getSigningCert = new GetSigningCert();
                getSigningCert.setKey((String) entry.getKey());
                getSigningCert.setValue(x509Certificate);
                getSigningCerts.add(getSigningCert);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.getLogger(CertificateServiceImpl.class.getName()).error(e.getMessage());
        }
        return getSigningCerts;
    }

    /**
     * Returns the first PERSONAL_SIGN certificate together with its map key, or null for every
     * kind of failure.
     */
    @Override
    public AsanUtil.SingleCertWrapper getPersonalSignCert(String accessToken, String password, String phoneNumber,
                                                 String userId, AnchorPane anchorPane) {
        try {
            MisLiveAsanImzaService misLiveAsanImzaService = new MisLiveAsanImzaServiceImpl();
            GetSigningCertificatesResponse signingCertificatesResponse = misLiveAsanImzaService
                    .getSigningCertificates(accessToken, password, phoneNumber, userId, anchorPane);
            Map<String, Object> res = signingCertificatesResponse.getResult();
            Map<String, Object> certificates = (Map<String, Object>) res.get("certificates");
            for (Map.Entry entry : certificates.entrySet()) {
                String certVal = (String) entry.getValue();
                X509Certificate x509Certificate = CryptoUtils.readCertificate(certVal);
                if (MisServices.getCertType(x509Certificate) == CertType.PERSONAL_SIGN) {
                    return new AsanUtil.SingleCertWrapper((String) entry.getKey(), x509Certificate);
                }
            }
            // Reaching this line means no personal certificate was found; the handler below
            // catches and logs it, so the method returns null just as for a failed fetch.
            throw new MisServiceException(MisServiceException.NO_SIGN_CERT_ERROR, "No personal sign cert"); //to catch later

        } catch (Exception e) {
            e.printStackTrace();
            Logger.getLogger(CertificateServiceImpl.class.getName()).error(e.getMessage());
        }
        return null;
    }
}
