package renbenix.util;

import ee.talrolor.asanimza.toolkit.DataFileDescription;
import ee.talrolor.asanimza.toolkit.MisServiceException;
import ee.talrolor.asanimza.toolkit.VerificationException;
import ee.sk.digidoc.DataFile;
import ee.sk.digidoc.DigiDocException;
import ee.sk.digidoc.SignedDoc;
import ee.sk.digidoc.factory.DigiDocFactory;
import ee.sk.utils.ConfigManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Wraps one SignedDoc; every DigiDocException from the library is rethrown as MisServiceException
 * with code INTERNAL_ERROR, so callers handle only that type.
 */
public class SignedContainer
{

  private static final long serialVersionUID = -6173234728101730394L;
  private SignedDoc jSignedDoc;

  public SignedContainer(SignedDoc jSignedUserDoc)
  {
    this.jSignedDoc = jSignedUserDoc;
  }

  SignedContainer(String fileName,
                         String mimeType) throws MisServiceException
  {
    this(fileName, mimeType, null);
  }

  /**
   * Takes the document to be signed either as file on filesystem or as byte array.
   * 
   * @param fileName
   * @param mimeType
   * @param body
   * @throws MisServiceException
   */
  SignedContainer(String fileName, String mimeType, byte[] body) throws MisServiceException
  {
    // Single-file convenience: a null body means fileName is read from the filesystem instead of
    // from memory.
    this(Arrays.asList(new DataFileDescription[] {new DataFileDescription(
      fileName, mimeType, body)}));
  }

  /**
   * Creates a BDOC container with the TM profile holding the given data files.
   * 
   * @param dataFiles files to be signed.
   * @throws MisServiceException service exception.
   */
  public SignedContainer(List<DataFileDescription> dataFiles)
    throws MisServiceException
  {
    try
    {
      // The profile is set before any data file is added, so every file goes into a BDOC 2.1
      // container with the TM profile.
      jSignedDoc = new SignedDoc("BDOC", SignedDoc.BDOC_VERSION_2_1);
      jSignedDoc.setProfile("TM");
      addDataFiles(dataFiles);
    }
    catch (DigiDocException e)
    {
      throw new MisServiceException(MisServiceException.INTERNAL_ERROR, "Exception from underlying library",
        e);
    }
  }

  /**
   * Reads a container from bytes by way of a temporary file.
   */
  public static SignedContainer loadFromBytesArray(byte[] bytes)
    throws MisServiceException
  {
    try
    {
      DigiDocFactory fac = getFactory();
      // The factory reads from a path, so the bytes are first written to a temporary file, which
      // is deleted once parsing returns or fails.
      File tmp = File.createTempFile("signedcontainer", ".adoc");
      try
      {
        try (FileOutputStream fos = new FileOutputStream(tmp))
        {
          fos.write(bytes);
        }
        return new SignedContainer(fac.readSignedDocOfType(tmp.getAbsolutePath(), true));
      }
      finally
      {
        tmp.delete();
      }
    }
    catch (Exception e)
    {
      throw new MisServiceException(MisServiceException.INTERNAL_ERROR, "Exception from underlying library",
        e);
    }
  }

  void addDataFiles(List<DataFileDescription> dataFiles)
    throws MisServiceException
  {
    // Files are added in list order; if one fails, the ones before it stay in the container.
    for (DataFileDescription desc : dataFiles)
    {
      try
      {
        DataFile df = null;
        // An in-memory body is stored as BINARY with its SHA-512 digest computed here from the raw
        // bytes; addDataFile also gives it a manifest entry with the same name and MIME type.
        if (desc.getBody() != null)
        {
          df = new DataFile(jSignedDoc.getNewDataFileId(),
            "BINARY", desc.getFileName(), desc.getMimeType(),
            jSignedDoc);
          df.setBody(desc.getBody(), "UTF-8");
          MessageDigest md;
          try
          {
            md = MessageDigest.getInstance("SHA-512");
          }
          catch (NoSuchAlgorithmException e1)
          {
            e1.printStackTrace();
            return;
          }
          md.update(desc.getBody());
          byte[] hash = md.digest();
          df.setDigest(hash);
          jSignedDoc.addDataFile(df);
        }
        else
        {
          // Without a body, the library loads the content from the path given as the file name.
          df = jSignedDoc.addDataFile(new File(desc.getFileName()),
            desc.getMimeType(), "BINARY");
        }
      }
      catch (DigiDocException e)
      {
        throw new MisServiceException(MisServiceException.INTERNAL_ERROR, 
          "Exception from underlying library", e);
      }
    }
  }

  public void writeToStream(OutputStream stream)
    throws MisServiceException
  {
    try
    {
      jSignedDoc.writeToStream(stream);
    }
    catch (DigiDocException e)
    {
      throw new MisServiceException(MisServiceException.INTERNAL_ERROR, 
        "Exception from underlying library", e);
    }
  }

  public void writeToFile(File destFile) 
    throws MisServiceException
  {
    try
    {
      jSignedDoc.writeToFile(destFile);
    }
    catch (DigiDocException e)
    {
      throw new MisServiceException(MisServiceException.INTERNAL_ERROR, 
        "Exception from underlying library", e);
    }
  }

  public long getSize()
  {
    return jSignedDoc.getSize();
  }

  public List<VerificationException> verifyContainer()
  {
    // Each reported problem becomes one VerificationException; an empty list means verify reported
    // nothing.
    ArrayList<DigiDocException> exceptions = jSignedDoc.verify(true, true);
    List<VerificationException> ret = new ArrayList<VerificationException>();
    for (DigiDocException exception : exceptions)
    {
      ret.add(new VerificationException(exception));
    }
    return ret;
  }
  
  private static DigiDocFactory getFactory() 
    throws MisServiceException, DigiDocException
  {
    // A null factory means the configuration names no factory implementation.
    DigiDocFactory fac = ConfigManager.instance().getDigiDocFactory();
    if (fac == null)
    {
      throw new MisServiceException(MisServiceException.INTERNAL_ERROR, "DIGIDOC_FACTORY_IMPL field not set in configuration");
    }
    return fac;
  }
  
}
