/*
 * Holds the status constant USER_ID_CHANGED, whose value equals its name.
 */
package renbenix.dto;

public class ChangeUserIdStatus {

    public static final String USER_ID_CHANGED = "USER_ID_CHANGED";

}
