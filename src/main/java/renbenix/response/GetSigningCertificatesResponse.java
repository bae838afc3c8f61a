package renbenix.response;

import java.util.Map;

/**
 * Reply of getSigningCertificates: result.certificates maps each certificate identifier to a
 * Base64 DER certificate.
 */
public class GetSigningCertificatesResponse {

    private String id;
    private Map<String, Object> result;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Map<String, Object> getResult() {
        return result;
    }
}
