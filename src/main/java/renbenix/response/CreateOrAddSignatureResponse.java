/*
 * Pairs a SignFilesResponse with the SignedContainer from the toolkit, so one method can return
 * both results together. Both fields are plain get/set with no checks and stay null until set.
 */
package renbenix.response;

import ee.talrolor.asanimza.toolkit.SignedContainer;

public class CreateOrAddSignatureResponse {
    private SignFilesResponse signFilesResponse;
    private SignedContainer signedContainer;

    public SignFilesResponse getSignFilesResponse() {
        return signFilesResponse;
    }

    public void setSignFilesResponse(SignFilesResponse signFilesResponse) {
        this.signFilesResponse = signFilesResponse;
    }

    public SignedContainer getSignedContainer() {
        return signedContainer;
    }

    public void setSignedContainer(SignedContainer signedContainer) {
        this.signedContainer = signedContainer;
    }
}
