/*
 * Holds a reply split into an id, a result and an error, each kept as its own member. No member
 * has a setter, so they can only be filled by code that writes the fields directly.
 */
package renbenix.response;

/**
 * Reply of acquireAccessToken: the transaction to poll and the code the user compares.
 */
public class AccessTokenResponse {

    private String id;
    private Result result;
    private Error error;

    public String getId() {
        return id;
    }

    public Result getResult() {
        return result;
    }

    public Error getError() {
        return error;
    }

    /**
     * transactionId is a long here, while SignFilesResponse.Result keeps its transaction ID as a
     * String.
     */
    public static class Result {
        private long transactionId;
        private String verificationCode;

        public long getTransactionId() {
            return transactionId;
        }

        public String getVerificationCode() {
            return verificationCode;
        }
    }

    /**
     * Holds a numeric code and a message text, both read through getters only.
     */
    public static class Error {
        private int code;
        private String message;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
