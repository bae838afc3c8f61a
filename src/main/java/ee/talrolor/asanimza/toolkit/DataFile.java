package ee.talrolor.asanimza.toolkit;

import ee.sk.digidoc.DigiDocException;

import java.io.IOException;
import java.io.InputStream;

/**
 * A data file of a container.
 */
public class DataFile {

    private final ee.sk.digidoc.DataFile df;

    DataFile(ee.sk.digidoc.DataFile df) {
        this.df = df;
    }

    public String getFileName() {
        return df.getFileName();
    }

    public String getMimeType() {
        return df.getMimeType();
    }

    /**
     * The stream gives the bytes wherever the library keeps them: in memory, in the cache file of a
     * loaded container or in the file on disk.
     */
    public byte[] getBody() throws MisServiceException {
        try (InputStream body = df.getBodyAsStream()) {
            return body == null ? null : body.readAllBytes();
        } catch (DigiDocException | IOException e) {
            throw new MisServiceException(MisServiceException.INTERNAL_ERROR,
                    "Exception from underlying library", e);
        }
    }
}
