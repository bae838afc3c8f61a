package renbenix.response;

/**
 * Outcome of polling a signing transaction: its status and the signed container in Base64.
 */
public class CheckSignStatusResponse {

    private String status;
    private String signedFile;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSignedFile() {
        return signedFile;
    }

    public void setSignedFile(String signedFile) {
        this.signedFile = signedFile;
    }
}
