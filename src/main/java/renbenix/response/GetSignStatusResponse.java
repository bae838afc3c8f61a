package renbenix.response;

/**
 * Reply of getSignStatus: the status and, once created, the Base64 signature.
 */
public class GetSignStatusResponse {

    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        private String status;
        private String signature;

        public String getStatus() {
            return status;
        }

        public String getSignature() {
            return signature;
        }
    }
}
