/*
 * Declares reading signed-container data from decoded bytes for a phone number.
 */
package renbenix.service;

import renbenix.response.SignedContainerDataResponse;

public interface SignedContainerDataService {
    SignedContainerDataResponse getSignedContainerData(byte[] decodedBytes, String phoneNumber);
}
