package ee.talrolor.asanimza.toolkit;

import ee.talrolor.azca.common.util.CryptoUtils;
import ee.sk.digidoc.DigiDocException;
import ee.sk.digidoc.Signature;
import ee.sk.digidoc.SignedDoc;
import ee.sk.digidoc.factory.DigiDocFactory;
import ee.sk.utils.ConfigManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A class that represents a container with a signature.
 */
public class SignedContainer {

    private static final long serialVersionUID = -6173234728101730394L;

    private SignedDoc jSignedDoc;

    /**
     * Wraps an already read document. Only the load methods use this constructor.
     */
    private SignedContainer(SignedDoc jSignedDoc) {
        this.jSignedDoc = jSignedDoc;
    }

    SignedContainer(String fileName, String mimeType) throws MisServiceException {
        this(fileName, mimeType, null);
    }

    /**
     * Single-file shortcut. A null body means the library reads the file from disk by its name.
     */
    SignedContainer(String fileName, String mimeType, byte[] body) throws MisServiceException {
        this(Arrays.asList(new DataFileDescription(fileName, mimeType, body)));
    }

    /**
     * C-tor
     * @param dataFiles description of paths to files to be added to a signed file
     * @throws MisServiceException
     */
    public SignedContainer(List<DataFileDescription> dataFiles) throws MisServiceException {
        try {
            // New containers are always BDOC 2.1 with the TM profile.
            jSignedDoc = new SignedDoc("BDOC", SignedDoc.BDOC_VERSION_2_1);
            jSignedDoc.setProfile("TM");
            addDataFiles(dataFiles);
        } catch (DigiDocException e) {
            throw new MisServiceException(MisServiceException.INTERNAL_ERROR,
                    "Exception from underlying library", e);
        }
    }

    /**
     * Calculates a digest of a signature info and pads it according to PKCS#1 standard. Such a padded digest
     * can be signed directly.
     * @param cert signers certificate
     * @return padded digest
     * @throws MisServiceException
     */
    public byte[] getDigestToSign(X509Certificate cert) throws MisServiceException {
        // setSignatureAndFinalize later completes whichever signature is last in the container. No
        // other signature may be prepared between that call and this one.
        FileSignature sig = prepareSignature(cert);
        // The digest is wrapped as PKCS#1 so the caller can sign it directly with a raw RSA
        // operation.
        return CryptoUtils.hashToPkcs1(sig.calculateSignedInfoDigest());
    }

    /**
     * Calculates digest of a signature info (isn't padded with PKCS#1)
     * @param cert signers certificate
     * @return raw hash value
     * @throws MisServiceException
     */
    public byte[] getRawDigestToSign(X509Certificate cert) throws MisServiceException {
        return prepareSignature(cert).calculateSignedInfoDigest();
    }

    /**
     * Order matters. The value must be set before finalizing, and finalizeSig embeds the CA
     * certificate before the confirmation is fetched.
     */
    public void setSignatureAndFinalize(byte[] signature) throws MisServiceException {
        FileSignature sig = getLastSignature();
        sig.setSignatureValue(signature);
        sig.finalizeSig();
        sig.getConfirmation();
    }

    void addDataFiles(List<DataFileDescription> dataFiles) throws MisServiceException {
        for (DataFileDescription desc : dataFiles) {
            try {
                ee.sk.digidoc.DataFile df = null;
                // With a body, the data file is built in memory, its SHA-512 digest is computed
                // here and addDataFile adds its manifest entry. Without a body, the library reads
                // the named file from disk.
                if (desc.getBody() != null) {
                    df = new ee.sk.digidoc.DataFile(jSignedDoc.getNewDataFileId(),
                            "BINARY", desc.getFileName(),
                            desc.getMimeType(), jSignedDoc);
                    df.setBody(desc.getBody(), "UTF-8");
                    MessageDigest md = null;
                    try {
                        md = MessageDigest.getInstance("SHA-512");
                    } catch (NoSuchAlgorithmException e1) {
                        e1.printStackTrace();
                        return;
                    }
                    // The digest covers the body bytes as given. The result is always 64 bytes,
                    // whatever the body size.
                    md.update(desc.getBody());
                    byte[] hash = md.digest();
                    df.setDigest(hash);
                    jSignedDoc.addDataFile(df);
                } else {
                    df = jSignedDoc.addDataFile(new File(desc.getFileName()), desc.getMimeType(), "BINARY");
                }
            } catch (DigiDocException e) {
                // A library error stops the loop, and files added before it stay in the container.
                throw new MisServiceException(MisServiceException.INTERNAL_ERROR,
                        "Exception from underlying library", e);
            }
        }
    }

    FileSignature prepareSignature(X509Certificate signCert) throws MisServiceException {
        Signature sig = null;
        try {
            sig = jSignedDoc.prepareSignature(signCert, null, null);
        } catch (DigiDocException e) {
            throw new MisServiceException(MisServiceException.INTERNAL_ERROR,
                    "Exception from underlying library", e);
        }
        return new FileSignature(sig, jSignedDoc);
    }

    public void writeToStream(OutputStream stream) throws MisServiceException {
        try {
            jSignedDoc.writeToStream(stream);
        } catch (DigiDocException e) {
            throw new MisServiceException(MisServiceException.INTERNAL_ERROR,
                    "Exception from underlying library", e);
        }
    }

    public void writeToFile(File file) throws MisServiceException {
        try {
            jSignedDoc.writeToFile(file);
        } catch (DigiDocException e) {
            throw new MisServiceException(MisServiceException.INTERNAL_ERROR,
                    "Exception from underlying library", e);
        }
    }

    /**
     * @return signatures of the container
     */
    public List<FileSignature> getSignatures() {
        List<FileSignature> list = new ArrayList<>();
        // A container without signatures yields an empty list.
        ArrayList<Signature> rawSignatures = jSignedDoc.getSignatures();
        if (rawSignatures != null) {
            for (Signature rawSignature : rawSignatures) {
                list.add(new FileSignature(rawSignature, jSignedDoc));
            }
        }
        return list;
    }

    /**
     * The reader takes a path, so the bytes go through a temporary .adoc file that is deleted
     * after reading, whether or not reading succeeds.
     */
    public static SignedContainer loadFromBytesArray(byte[] bytes) throws MisServiceException {
        try {
            DigiDocFactory fac = getFactory();
            File tmp = File.createTempFile("signedcontainer", ".adoc");
            try {
                try (FileOutputStream fos = new FileOutputStream(tmp)) {
                    fos.write(bytes);
                }
                return new SignedContainer(fac.readSignedDocOfType(tmp.getAbsolutePath(), true));
            } finally {
                tmp.delete();
            }
        } catch (Exception e) {
            throw new MisServiceException(MisServiceException.INTERNAL_ERROR,
                    "Exception from underlying library", e);
        }
    }

    public static SignedContainer loadFromFile(String fileName) throws MisServiceException {
        try {
            DigiDocFactory fac = getFactory();
            // Unlike loadFromBytesArray, this uses readSignedDoc and wraps only library errors.
            return new SignedContainer(fac.readSignedDoc(fileName));
        } catch (DigiDocException e) {
            throw new MisServiceException(MisServiceException.INTERNAL_ERROR,
                    "Exception from underlying library", e);
        }
    }

    /**
     * @return data files from a container
     */
    public List<DataFile> getDataFiles() {
        List<DataFile> dataFiles = new ArrayList<>();
        ArrayList<ee.sk.digidoc.DataFile> rawDataFiles = jSignedDoc.getDataFiles();
        for (ee.sk.digidoc.DataFile rawDataFile : rawDataFiles) {
            dataFiles.add(new DataFile(rawDataFile));
        }
        return dataFiles;
    }

    public long getSize() {
        return jSignedDoc.getSize();
    }

    /**
     * Verifies whole container.
     *
     * @return list of verification errors or an empty list if no errors.
     */
    public List<VerificationException> verifyContainer() {
        ArrayList<DigiDocException> exceptions = jSignedDoc.verify(true, true);
        List<VerificationException> ret = new ArrayList<>();
        for (DigiDocException exception : exceptions) {
            ret.add(new VerificationException(exception));
        }
        return ret;
    }

    /**
     * Fails with INTERNAL_ERROR when the configuration provides no factory.
     */
    private static DigiDocFactory getFactory() throws MisServiceException, DigiDocException {
        DigiDocFactory fac = ConfigManager.instance().getDigiDocFactory();
        if (fac == null) {
            throw new MisServiceException(MisServiceException.INTERNAL_ERROR,
                    "DIGIDOC_FACTORY_IMPL field not set in configuration");
        }
        return fac;
    }

    /**
     * Throws instead of returning null when the container has no signatures.
     */
    public FileSignature getLastSignature() throws MisServiceException {
        Signature sig = jSignedDoc.getLastSignature();
        if (sig == null) {
            throw new MisServiceException(MisServiceException.INTERNAL_ERROR,
                    "Signature not found");
        }
        return new FileSignature(sig, jSignedDoc);
    }

    /**
     * Finalizes the last signature only. It does not set a value or fetch a confirmation.
     */
    void finalizeContainer() throws MisServiceException {
        getLastSignature().finalizeSig();
    }
}
