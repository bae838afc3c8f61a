package ee.talrolor.asanimza.toolkit;

import ee.sk.digidoc.DigiDocException;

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

    public byte[] getBody() throws MisServiceException {
        try {
            return df.getBodyAsData();
        } catch (DigiDocException e) {
            throw new MisServiceException(MisServiceException.INTERNAL_ERROR,
                    "Exception from underlying library", e);
        }
    }
}
