/*
 * Mutable bean that the caller fills one setter at a time. Until a value is set, certCode stays 0
 * and every text field stays null. The class does no checking or conversion of any value,
 * including the two dates.
 */
package renbenix.response;

/**
 * Data for the personal certificate: type code, owner and validity period (dd-MM-yyyy).
 */
public class PersonalCertificateData {

    /**
     * Defaults to 0 when setCertCode is never called.
     */
    private int certCode;
    private String name;
    private String surname;
    private String personCN;
    private String personCode;
    /**
     * Both dates are plain text: nothing here parses them or checks that they follow the
     * dd-MM-yyyy form.
     */
    private String startDate, endDate;

    public int getCertCode() {
        return certCode;
    }

    public void setCertCode(int certCode) {
        this.certCode = certCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getPersonCN() {
        return personCN;
    }

    public void setPersonCN(String personCN) {
        this.personCN = personCN;
    }

    public String getPersonCode() {
        return personCode;
    }

    public void setPersonCode(String personCode) {
        this.personCode = personCode;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
