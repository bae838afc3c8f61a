/*
 * Declares the calls behind the mobile-signature flow: requesting an access token and polling its
 * status, listing signing certificates, signing a hash and polling the sign status,
 * authenticating, and changing the user id in two steps, a start followed by a change that carries
 * the transaction id.
 */
package renbenix.service;

import renbenix.response.AccessTokenResponse;
import renbenix.response.AccessTokenStatusResponse;
import renbenix.response.ChangingUserIdResponse;
import renbenix.response.GetSignStatusResponse;
import renbenix.response.GetSigningCertificatesResponse;
import renbenix.response.SignFilesResponse;
import renbenix.response.StartChangingUserIdResponse;

import java.io.IOException;

import javafx.scene.layout.AnchorPane;

public interface MisLiveAsanImzaService {
    AccessTokenResponse getAsanImzaAccessTokenService(String phoneNumber, String userId, long id, AnchorPane anchorPane);
    /**
     * CheckStatusServiceImpl.completeAuth calls this repeatedly with the transaction id and id of
     * the AccessTokenResponse until the status is no longer OUTSTANDING_TRANSACTION.
     */
    AccessTokenStatusResponse getAsanImzaAccessTokenStatusService(long transactionId, String id, AnchorPane anchorPane);
    /**
     * CertificateServiceImpl reads the "certificates" map from this response's result, taking each
     * value as a certificate string and each key as its identifier.
     */
    GetSigningCertificatesResponse getSigningCertificates(String accessTokenBase64, String password, String phoneNumber, String userId, AnchorPane anchorPane);
    SignFilesResponse signFiles(String accessTokenBase64, String password, String phoneNumber, String userId, String lang, String serviceName, String messageToDisplay, String hash, String certIdentifier, long id, AnchorPane anchorPane);
    GetSignStatusResponse getSignFileStatus(String accessTokenBase64, String password, long id, String transactionId, AnchorPane anchorPane);

    String authenticate(String accessTokenBase64, String password) throws IOException;

    String getAuthenticateStatus(String accessTokenBase64, String password) throws IOException;

    StartChangingUserIdResponse startChangingUserId(String accessTokenBase64, String password, long id, String phoneNumber, String oldUserId, AnchorPane anchorPane);
    ChangingUserIdResponse changeUserId(String accessTokenBase64, String password, String id, String transactionId, String newUserId, AnchorPane anchorPane);
}
