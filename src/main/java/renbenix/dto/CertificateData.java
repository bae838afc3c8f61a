package renbenix.dto;

/**
 * One row of the certificate table: certificate text, start and expiry date. The prolong column
 * shows a button of its own, so prolongCertificates stays empty.
 */
public class CertificateData {

    private String certificate;
    private String startDate;
    private String expiryDate;
    private String prolongCertificates;

    public CertificateData(String certificate, String startDate, String expiryDate) {
        this.certificate = certificate;
        this.startDate = startDate;
        this.expiryDate = expiryDate;
    }

    public String getCertificate() {
        return certificate;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public String getProlongCertificates() {
        return prolongCertificates;
    }
}
