package renbenix.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * Names of the data files of a container.
 */
public class SignedFilesData {

    private List<String> fileNameList = new ArrayList<>();

    public List<String> getFileNameList() {
        return fileNameList;
    }

    public void setFileNameList(List<String> fileNameList) {
        this.fileNameList = fileNameList;
    }
}
