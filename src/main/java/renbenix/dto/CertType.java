/*
 * Mutable holder for one integer certificate type code, 0 until set.
 */
package renbenix.dto;

public class CertType {

    private int certTypeCode;
    public int getCertTypeCode() {
        return certTypeCode;
    }

    public void setCertTypeCode(int certTypeCode) {
        this.certTypeCode = certTypeCode;
    }
}
