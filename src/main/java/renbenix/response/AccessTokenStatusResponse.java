package renbenix.response;

/**
 * Reply of getAcquireAccessTokenStatus: the status and, once created, the token and its password.
 */
public class AccessTokenStatusResponse {

    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        private String status;
        private String token;
        private String password;

        public String getStatus() {
            return status;
        }

        public String getToken() {
            return token;
        }

        public String getPassword() {
            return password;
        }
    }
}
