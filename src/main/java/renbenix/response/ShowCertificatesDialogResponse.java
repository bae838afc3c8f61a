/*
 * Carries the built parts of a certificates dialog: the FlowPane, three raw ListViews for
 * personal, business and government certificates, and the certificate type codes. The personal
 * code is a single int, while business and government codes are lists. Fields are set and read
 * through plain accessors with no checks.
 */
package renbenix.response;

import java.util.List;

import javafx.scene.control.ListView;
import javafx.scene.layout.FlowPane;

public class ShowCertificatesDialogResponse {
    private FlowPane flowPane;
    /**
     * The ListViews are raw-typed, so their item type is not checked by the compiler; callers must
     * cast items themselves.
     */
    @SuppressWarnings("rawtypes")
    private ListView listViewPersonalCert;
    @SuppressWarnings("rawtypes")
    private ListView listViewBusinessCerts;
    @SuppressWarnings("rawtypes")
    private ListView listViewGovernmentCerts;
    /**
     * A primitive int that reads 0 when never set, unlike the list fields, which stay null.
     */
    private int personalCertTypeCode;
    private List<Integer> businessCertTypeCode;
    private List<Integer> governmentCertTypeCode;

    public FlowPane getFlowPane() {
        return flowPane;
    }

    public void setFlowPane(FlowPane flowPane) {
        this.flowPane = flowPane;
    }

    @SuppressWarnings("rawtypes")
    public ListView getListViewPersonalCert() {
        return listViewPersonalCert;
    }

    @SuppressWarnings("rawtypes")
    public void setListViewPersonalCert(ListView listViewPersonalCert) {
        this.listViewPersonalCert = listViewPersonalCert;
    }

    @SuppressWarnings("rawtypes")
    public ListView getListViewBusinessCerts() {
        return listViewBusinessCerts;
    }

    @SuppressWarnings("rawtypes")
    public void setListViewBusinessCerts(ListView listViewBusinessCerts) {
        this.listViewBusinessCerts = listViewBusinessCerts;
    }

    public int getPersonalCertTypeCode() {
        return personalCertTypeCode;
    }

    public void setPersonalCertTypeCode(int personalCertTypeCode) {
        this.personalCertTypeCode = personalCertTypeCode;
    }

    public List<Integer> getBusinessCertTypeCode() {
        return businessCertTypeCode;
    }

    public void setBusinessCertTypeCode(List<Integer> businessCertTypeCode) {
        this.businessCertTypeCode = businessCertTypeCode;
    }

    public void setGovernmentCertTypeCode(List<Integer> governmentCertTypeCode) {
        this.governmentCertTypeCode = governmentCertTypeCode;
    }

    public ListView getListViewGovernmentCerts() {
        return listViewGovernmentCerts;
    }

    public void setListViewGovernmentCerts(ListView listViewGovernmentCerts) {
        this.listViewGovernmentCerts = listViewGovernmentCerts;
    }
}
