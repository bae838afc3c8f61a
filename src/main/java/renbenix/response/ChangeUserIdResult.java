package renbenix.response;

/**
 * Outcome of a user ID change: code 0 for success, -1 for failure, and a message.
 */
public class ChangeUserIdResult {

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
