package renbenix.response;

/**
 * Reply of sign: the transaction to poll and the code the user compares.
 */
public class SignFilesResponse {

    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        private String transactionId;
        private String verificationCode;

        public String getTransactionId() {
            return transactionId;
        }

        public String getVerificationCode() {
            return verificationCode;
        }
    }
}
