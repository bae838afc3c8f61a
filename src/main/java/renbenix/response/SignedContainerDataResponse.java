/*
 * Groups what is read from a signed container: a list of per-signer SignedUsersData, a
 * SignedFilesData, the container's DataFile list and the SignedContainer itself. All fields are
 * plain get/set and stay null until set.
 */
package renbenix.response;

import renbenix.dto.SignedFilesData;
import renbenix.dto.SignedUsersData;

import ee.talrolor.asanimza.toolkit.DataFile;
import ee.talrolor.asanimza.toolkit.SignedContainer;

import java.util.List;

public class SignedContainerDataResponse {
    /**
     * Holds one SignedUsersData entry per signer, stored as the given list reference.
     */
    private List<SignedUsersData> signedUserDataList;
    private SignedFilesData signedFilesData;
    private List<DataFile> dataFiles;
    private SignedContainer signedContainer;

    public List<SignedUsersData> getSignedUserDataList() {
        return signedUserDataList;
    }

    public void setSignedUserDataList(List<SignedUsersData> signedUserDataList) {
        this.signedUserDataList = signedUserDataList;
    }

    public SignedFilesData getSignedFilesData() {
        return signedFilesData;
    }

    public void setSignedFilesData(SignedFilesData signedFilesData) {
        this.signedFilesData = signedFilesData;
    }

    public List<DataFile> getDataFiles() {
        return dataFiles;
    }

    public void setDataFiles(List<DataFile> dataFiles) {
        this.dataFiles = dataFiles;
    }

    public SignedContainer getSignedContainer() {
        return signedContainer;
    }

    public void setSignedContainer(SignedContainer signedContainer) {
        this.signedContainer = signedContainer;
    }
}
