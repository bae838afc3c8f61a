package renbenix.dto;

/**
 * Outcome of the log-in polling: code 0 when the token was created, -1 on failure.
 */
public class AuthResult {

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
