/*
 * Mutable bean for one business certificate entry: an integer code, a string certificate value,
 * organization name and code, and start and end dates. Each field has a plain getter and setter
 * with no checks.
 */
package renbenix.response;

public class BusinessCertificateData {

    private int certCode;
    private String businessCertValue;
    private String organizationName;
    /**
     * Its accessors are getGetOrganizationCode and setGetOrganizationCode, so JavaBeans-based
     * tools see the property as getOrganizationCode.
     */
    private String getOrganizationCode;
    /**
     * Both dates are plain strings; no parsing or ordering between them is enforced.
     */
    private String startDate, endDate;

    public int getCertCode() {
        return certCode;
    }

    public void setCertCode(int certCode) {
        this.certCode = certCode;
    }

    public String getBusinessCertValue() {
        return businessCertValue;
    }

    public void setBusinessCertValue(String businessCertValue) {
        this.businessCertValue = businessCertValue;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public String getGetOrganizationCode() {
        return getOrganizationCode;
    }

    public void setGetOrganizationCode(String getOrganizationCode) {
        this.getOrganizationCode = getOrganizationCode;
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
