package renbenix.response;

/**
 * Reply of changeUserId: the status of the change.
 */
public class ChangingUserIdResponse {

    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        private String status;

        public String getStatus() {
            return status;
        }
    }
}
