package renbenix.dto;

/**
 * The organisation code picked in the certificate chooser.
 */
public class OrganizationCode {

    private String organizationCode;

    public String getOrganizationCode() {
        return organizationCode;
    }

    public void setOrganizationCode(String organizationCode) {
        this.organizationCode = organizationCode;
    }
}
