/*
 * Tests of the certificate and authentication services, using signing certificates issued by the
 * test CA in stubs/data. The helper business builds a subject marked as a business signature by
 * its DN qualifier and has the CA sign it. The tests check that the personal lookup rejects such a
 * certificate and that the business listing labels each entry. They also check that a failed
 * authentication call surfaces as an IOException.
 */
package renbenix.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import renbenix.response.BusinessCertificateData;
import renbenix.response.GetSigningCertificatesResponse;
import renbenix.service.impl.CertificateDataServiceServiceImpl;
import renbenix.service.impl.CertificateServiceImpl;
import renbenix.service.impl.MisLiveAsanImzaServiceImpl;

import ee.talrolor.azca.common.CommonConstants;
import ee.talrolor.azca.common.util.CryptoUtils;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.file.Paths;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.junit.jupiter.api.Test;

import standin.TestCa;

class CertificateServicesTest {

    /** A business signing certificate of the test CA, valid for validDays from yesterday. */
    private static X509Certificate business(int validDays) throws Exception {
        X500NameBuilder subject = new X500NameBuilder(BCStyle.INSTANCE);
        // O holds the organisation name followed by its code; the third test expects the service
        // to give this back as "1401234561 Kapital Trade MMC", code first.
        subject.addRDN(BCStyle.O, "Kapital Trade MMC 1401234561");
        subject.addRDN(BCStyle.CN, "Mammadova Aysel 5ABCD12");
        subject.addRDN(BCStyle.SERIALNUMBER, "5ABCD12");
        subject.addRDN(BCStyle.DN_QUALIFIER, CommonConstants.DN_TYPE_BUSINESS_SIGNATURE);
        // The CA starts validity one day back and ends it validDays later, so business(0) ends a
        // day before now and is already expired, while business(30) is valid for 29 more days.
        return new TestCa(Paths.get("stubs/data")).issue(subject.build(), TestCa.newKeyPair(), true, validDays);
    }

    @Test
    void aBusinessCertificateIsNeverTakenForThePersonalOne() throws Exception {
        // The JSON copies the response shape result.certificates with one entry, key "b", holding
        // the Base64 DER of a business certificate; with no personal certificate among them the
        // lookup must give null.
        GetSigningCertificatesResponse response = new Gson().fromJson("{\"result\":{\"certificates\":{\"b\":\""
                + CryptoUtils.encodeBase64(business(30).getEncoded()) + "\"}}}", GetSigningCertificatesResponse.class);
        assertNull(new CertificateServiceImpl().getPersonalSigningCert("", "", "", "", response));
    }

    @Test
    void anExpiredOrMissingBusinessCertificateIsMarkedAndAValidOneNamesItsOrganisation() throws Exception {
        // Entries are expired, missing (null) and valid, and the results are read back index for
        // index, so the order of this list matters.
        List<BusinessCertificateData> data = new CertificateDataServiceServiceImpl().getBusinessCertificates("", "", "", "",
                Arrays.asList(business(0), null, business(30)));
        assertEquals("CERTIFICATE_EXPIRED", data.get(0).getBusinessCertValue());
        assertEquals("NO_BUSINESS_SIGN_CERTIFICATE", data.get(1).getBusinessCertValue());
        assertEquals("1401234561 Kapital Trade MMC", data.get(2).getBusinessCertValue());
    }

    @Test
    void aFailedAuthenticationRequestRaisesAnIOException() {
        // Both the start call and the status poll are expected to raise IOException for a failed
        // request rather than return a response object.
        assertThrows(IOException.class, () -> new MisLiveAsanImzaServiceImpl().authenticate("not a token", ""));
        assertThrows(IOException.class, () -> new MisLiveAsanImzaServiceImpl().getAuthenticateStatus("not a token", ""));
    }
}
