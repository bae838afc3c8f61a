package ee.talrolor.asanimza.toolkit;

import ee.sk.digidoc.CertID;
import ee.sk.digidoc.CertValue;
import ee.sk.digidoc.DigiDocException;
import ee.sk.digidoc.Signature;
import ee.sk.digidoc.SignedDoc;
import ee.sk.digidoc.factory.DigiDocGenFactory;
import ee.sk.digidoc.factory.TrustServiceFactory;
import ee.sk.utils.ConfigManager;
import ee.sk.utils.ConvertUtils;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class that represents a signature in a signed document.
 */
public class FileSignature {

    private static final Logger LOG = LoggerFactory.getLogger(FileSignature.class);
    private static final long serialVersionUID = 4931826530785949994L;

    private Signature sig;
    private SignedDoc jSignedDoc;

    /**
     * Wraps one library signature together with the container it belongs to, because verify and
     * finalizeSig need the container as well as the signature.
     */
    FileSignature(Signature sig, SignedDoc jSignedDoc) {
        this.sig = sig;
        this.jSignedDoc = jSignedDoc;
    }

    /**
     * Computes the digest of the signed info, which is the value the signer's key signs. Library
     * errors are reported as INTERNAL_ERROR.
     */
    byte[] calculateSignedInfoDigest() throws MisServiceException {
        try {
            return sig.calculateSignedInfoDigest();
        } catch (DigiDocException e) {
            throw new MisServiceException(MisServiceException.INTERNAL_ERROR,
                    "Exception from underlying library", e);
        }
    }

    void setSignatureValue(byte[] signature) throws MisServiceException {
        try {
            sig.setSignatureValue(signature);
        } catch (DigiDocException e) {
            throw new MisServiceException(MisServiceException.INTERNAL_ERROR,
                    "Exception from underlying library", e);
        }
    }

    /**
     * Fetches the confirmation for this signature. setSignatureAndFinalize calls this only after
     * the signature value is set and finalizeSig has completed. finalizeSig leaves the profile at
     * C-L, which would ask a time-stamp service; TM gets the OCSP time-mark.
     */
    void getConfirmation() throws MisServiceException{
        try {
            sig.setProfile("TM");
            sig.getConfirmation();
        } catch (DigiDocException e) {
            throw new MisServiceException(MisServiceException.INTERNAL_ERROR,
                    "Exception from underlying library", e);
        }
    }

    /**
     * @return all certificates that are found in a signature
     */
    public List<X509Certificate> getAllCertificates() {
        // Null entries and entries without a certificate are skipped. The list can therefore be
        // shorter than countCertValues, and it is empty, never null, when there are none.
        List<X509Certificate> certs = new ArrayList<>();
        int c = sig.countCertValues();
        for (int i = 0; i < c; i++) {
            CertValue value = sig.getCertValue(i);
            if (value != null) {
                X509Certificate cert = value.getCert();
                if (cert != null) {
                    certs.add(cert);
                }
            }
        }
        return certs;
    }

    /**
     * @return signer's certificate if  exists
     * @throws MisServiceException if signer's cert is not found
     */
    public X509Certificate getSignersCertificate() throws MisServiceException {
        X509Certificate cert = getCertOfType(CertValue.CERTVAL_TYPE_SIGNER);
        if (cert == null) {
            throw new MisServiceException(MisServiceException.INTERNAL_ERROR, "Signer's certificate not found");
        }
        return cert;
    }

    /**
     * @return CA certificate if exists
     * @throws MisServiceException if CA cert is not found
     */
    public X509Certificate getCaCertificate() throws MisServiceException {
        X509Certificate cert = getCertOfType(CertValue.CERTVAL_TYPE_CA);
        if (cert == null) {
            throw new MisServiceException(MisServiceException.INTERNAL_ERROR, "CA certificate not found");
        }
        return cert;
    }

    /**
     * @return OCSP responder's certificate if exists
     * @throws MisServiceException if responder's cert is not found
     */
    public X509Certificate getRespondersCertificate() throws MisServiceException {
        X509Certificate cert = getCertOfType(CertValue.CERTVAL_TYPE_RESPONDER);
        if (cert == null) {
            throw new MisServiceException(MisServiceException.INTERNAL_ERROR, "OSCP responder's certificate not found");
        }
        return cert;
    }

    /**
     * @return CA certificate for OCSP responder's certificate if exists
     * @throws MisServiceException if cert is not found
     */
    public X509Certificate getRespondersCACertificate() throws MisServiceException {
        X509Certificate cert = getCertOfType(CertValue.CERTVAL_TYPE_RESPONDER_CA);
        if (cert == null) {
            throw new MisServiceException(MisServiceException.INTERNAL_ERROR, "OSCP responder's CA certificate not found");
        }
        return cert;
    }

    /**
     * @return signature value
     */
    public byte[] getSignatureValue() {
        // Returns null when no signature value is present, for example before setSignatureValue
        // has been called.
        if (sig.getSignatureValue() == null) {
            return null;
        }
        return sig.getSignatureValue().getValue();
    }

    /**
     * @return signature (signing) date.
     */
    public Date getSignatureDate() {
        // Returns null when the signature has no signed properties.
        return sig.getSignedProperties() != null ? sig.getSignedProperties().getSigningTime() : null;
    }

    /**
     * Verifies the signature.
     * @return list of verification errors or an empty list if no erros.
     */
    public List<VerificationException> verify() {
        // Each library error becomes one VerificationException, in the order the library reports
        // them. An empty list means no errors were reported.
        ArrayList<DigiDocException> exceptions = sig.verify(jSignedDoc, true, true);
        List<VerificationException> ret = new ArrayList<>();
        for (DigiDocException exception : exceptions) {
            ret.add(new VerificationException(exception));
        }
        return ret;
    }

    /**
     * Type numbers are the same ones used by the getters above. Returns null when no value of that
     * type exists or the value holds no certificate.
     */
    private X509Certificate getCertOfType(int type) {
        CertValue certValue = sig.getCertValueOfType(type);
        if (certValue == null && (type == CertValue.CERTVAL_TYPE_CA || type == CertValue.CERTVAL_TYPE_RESPONDER_CA)) {
            // A container read back gives its CA certificates type 0: the CA (4) is the issuer of
            // the signer's certificate (1), the responder's CA (5) that of the responder's (2).
            X509Certificate issued = getCertOfType(type - 3);
            for (int i = 0; issued != null && i < sig.countCertValues(); i++) {
                CertValue value = sig.getCertValue(i);
                if (value.getType() == CertValue.CERTVAL_TYPE_UNKNOWN
                        && value.getCert().getSubjectX500Principal().equals(issued.getIssuerX500Principal())) {
                    return value.getCert();
                }
            }
        }
        return certValue == null ? null : certValue.getCert();
    }

    /**
     * Completes the signature to XAdES-C through the library, then makes sure a type 4 cert value
     * (the one getCaCertificate reads) is embedded. Any library failure, or a CA that cannot be
     * found, becomes INTERNAL_ERROR.
     */
    void finalizeSig() throws MisServiceException {
        try {
            DigiDocGenFactory.finalizeXadesC(jSignedDoc, sig);
        } catch (DigiDocException e1) {
            throw new MisServiceException(MisServiceException.INTERNAL_ERROR,
                    "Exception from underlying library", e1);
        }
        // The trust service factory is fetched before the type 4 check. A configuration error
        // therefore fails here even when the CA is already present.
        TrustServiceFactory tslFac = null;
        try {
            tslFac = ConfigManager.instance().getTslFactory();
        } catch (DigiDocException e) {
            throw new MisServiceException(MisServiceException.INTERNAL_ERROR,
                    "Exception from underlying library", e);
        }

        // add the signer's CA certificate to the signature if it is missing
        if (getCertOfType(CertValue.CERTVAL_TYPE_CA) == null) {
            X509Certificate cert = sig.getKeyInfo().getSignersCertificate();
            LOG.debug("cert = " + cert.getSubjectDN());
            // The CA is looked up from the signer's certificate held in the key info.
            X509Certificate ca = tslFac.findCaForCert(cert, true);
            if (ca == null) {
                throw new MisServiceException(MisServiceException.INTERNAL_ERROR,
                        "CA certificate is not found for that certificate");
            }
            // The id is the signature id plus the CA common name, with spaces turned into
            // underscores. For example, "S0" and "Test CA" give "S0-Test_CA".
            String sid = sig.getId() + "-" + ConvertUtils.getCommonName(ca.getSubjectDN().getName());
            if (sid != null)
              sid = sid.replace(" ", "_");
            // The cert value must exist before the CertID, because the CertID URI below points at
            // this value's id.
            CertValue cval = new CertValue(sid, ca, CertValue.CERTVAL_TYPE_CA, sig);
            sig.addCertValue(cval);
            CertID cid = null;
            try {
                cid = new CertID(sig, ca, CertID.CERTID_TYPE_CA);
            } catch (DigiDocException e) {
                throw new MisServiceException(MisServiceException.INTERNAL_ERROR,
                        "Exception from underlying library", e);
            }
            sig.addCertID(cid);
            // Links the cert ID to the embedded CA cert value by fragment reference, for example
            // "#S0-Test_CA".
            cid.setUri("#" + cval.getId());
        }
    }
}
