/*
 * Declares the step that waits for an access-token request to finish and reports the outcome as an
 * AuthResult.
 */
package renbenix.service;

import renbenix.dto.AuthResult;
import renbenix.response.AccessTokenResponse;

import java.util.prefs.Preferences;

import javafx.scene.layout.AnchorPane;

public interface CheckStatusService {
    AuthResult completeAuth(AccessTokenResponse accessTokenResponse, Preferences userPreferences, AnchorPane mainAnchorPane);
}
