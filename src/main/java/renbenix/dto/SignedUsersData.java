/*
 * Mutable bean for one signer entry. It holds the signer's name, signing date and phone number,
 * the signature method and format, the signing certificate both as an X509Certificate and as
 * string fields, an OCSP certificate, a signed-file count and organization name, code and
 * position. Each field is a plain get/set pair with no validation or conversion, so values keep
 * whatever form the code filling them uses.
 */
package renbenix.dto;

import java.security.cert.X509Certificate;

public class SignedUsersData {

    private String fileSignedFullName;
    /**
     * Kept as a String, not a date type, so its format is whatever the setter's caller supplies.
     */
    private String signedDate;
    private String phoneNumber;
    private String signatureMethod;
    private String signatureFormat;
    /**
     * The serial, validity and issuer strings are stored independently of the certificate field,
     * and setting one does not update the others.
     */
    private String certificateSerialNumber;
    private String certValidFrom;
    private String certValidTo;
    private String certificateIssuer;
    private X509Certificate certificate;
    /**
     * The field starts with capitals, so its accessors are getOCSPCertificate and
     * setOCSPCertificate.
     */
    private X509Certificate OCSPCertificate;
    /**
     * A primitive int, so it reads 0 until set rather than null.
     */
    private int signedFileCount;
    private String orgName;
    private String orgCode;
    private String position;

    public String getFileSignedFullName() {
        return fileSignedFullName;
    }

    public void setFileSignedFullName(String fileSignedFullName) {
        this.fileSignedFullName = fileSignedFullName;
    }

    public String getSignedDate() {
        return signedDate;
    }

    public void setSignedDate(String signedDate) {
        this.signedDate = signedDate;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getSignatureMethod() {
        return signatureMethod;
    }

    public void setSignatureMethod(String signatureMethod) {
        this.signatureMethod = signatureMethod;
    }

    public String getSignatureFormat() {
        return signatureFormat;
    }

    public void setSignatureFormat(String signatureFormat) {
        this.signatureFormat = signatureFormat;
    }

    public String getCertificateSerialNumber() {
        return certificateSerialNumber;
    }

    public void setCertificateSerialNumber(String certificateSerialNumber) {
        this.certificateSerialNumber = certificateSerialNumber;
    }

    public String getCertValidFrom() {
        return certValidFrom;
    }

    public void setCertValidFrom(String certValidFrom) {
        this.certValidFrom = certValidFrom;
    }

    public String getCertValidTo() {
        return certValidTo;
    }

    public void setCertValidTo(String certValidTo) {
        this.certValidTo = certValidTo;
    }

    public String getCertificateIssuer() {
        return certificateIssuer;
    }

    public void setCertificateIssuer(String certificateIssuer) {
        this.certificateIssuer = certificateIssuer;
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    public void setCertificate(X509Certificate certificate) {
        this.certificate = certificate;
    }

    public X509Certificate getOCSPCertificate() {
        return OCSPCertificate;
    }

    public void setOCSPCertificate(X509Certificate OCSPCertificate) {
        this.OCSPCertificate = OCSPCertificate;
    }

    public int getSignedFileCount() {
        return signedFileCount;
    }

    public void setSignedFileCount(int signedFileCount) {
        this.signedFileCount = signedFileCount;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }
}
