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
    AccessTokenResponse getAsanImzaAccessTokenService(String FIN, String VoenNumber, long amount, AnchorPane anchorPane);
    AccessTokenStatusResponse getAsanImzaAccessTokenStatusService(long transactionId, String id, AnchorPane anchorPane);
    GetSigningCertificatesResponse getSigningCertificates(String accessToken, String FIN, String password, String VoenNumber, AnchorPane anchorPane);
    SignFilesResponse signFiles(String accessToken, String FIN, String password, String VoenNumber, String agreementText, String digest, String digestAlgorithm, String selectedSigningCert, String fileName, long id, AnchorPane anchorPane);
    GetSignStatusResponse getSignFileStatus(String accessToken, String id, long transactionId, String FIN, AnchorPane anchorPane);

    String authenticate(String phone_number, String citizen_number) throws IOException;

    String getAuthenticateStatus(String phone_number, String citizen_number) throws IOException;

    StartChangingUserIdResponse startChangingUserId(String accessToken, String FIN, long timeout, String password, String VoenNumber, AnchorPane anchorPane);
    ChangingUserIdResponse changeUserId(String accessToken, String FIN, String password, String VoenNumber, String newFIN, AnchorPane anchorPane);
}
