package renbenix.response;

/**
 * Reply of startChangingUserId: the transaction to poll and the code the user compares, as in the
 * sign reply, or an error as in the access token reply.
 */
public class StartChangingUserIdResponse {

    private String id;
    private SignFilesResponse.Result result;
    private AccessTokenResponse.Error error;

    public String getId() {
        return id;
    }

    public SignFilesResponse.Result getResult() {
        return result;
    }

    public AccessTokenResponse.Error getError() {
        return error;
    }
}
