package ee.talrolor.asanimza.toolkit;

/**
 * Description of one file to put in a container. A null body means the file named fileName is
 * read from disk.
 */
public class DataFileDescription {

    private final String fileName;
    private final String mimeType;
    private final byte[] body;

    public DataFileDescription(String fileName, String mimeType, byte[] body) {
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.body = body;
    }

    public String getFileName() {
        return fileName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public byte[] getBody() {
        return body;
    }
}
