/*
 * Holds the status constant ACCESS_TOKEN_CREATED, whose value equals its name.
 */
package renbenix.dto;

public class AccessTokenStatus {

    public static final String ACCESS_TOKEN_CREATED = "ACCESS_TOKEN_CREATED";
}
