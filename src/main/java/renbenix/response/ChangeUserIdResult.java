package renbenix.response;

import renbenix.dto.AuthResult;

/**
 * Outcome of a user ID change: code 0 for success, -1 for failure, and a message, as for log-in.
 */
public class ChangeUserIdResult extends AuthResult {
}
