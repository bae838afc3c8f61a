/*
 * Reads a signed container from raw bytes and builds one response from it. For each signature it
 * collects the signer's certificate details into a list, and it also collects the names of the
 * signed data files. The same bytes are parsed three times: once for signatures, once for data
 * files and once for the container stored in the response. If the first load fails, the response
 * still comes back, with an empty signer list, null data files and no container set.
 */
package renbenix.service.impl;

import renbenix.dto.SignedFilesData;
import renbenix.dto.SignedUsersData;
import renbenix.response.SignedContainerDataResponse;
import renbenix.service.SignedContainerDataService;

import ee.talrolor.asanimza.toolkit.DataFile;
import ee.talrolor.asanimza.toolkit.FileSignature;
import ee.talrolor.asanimza.toolkit.MisServiceException;
import ee.talrolor.asanimza.toolkit.MisServices;
import ee.talrolor.asanimza.toolkit.SignedContainer;

import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class SignedContainerDataServiceImpl implements SignedContainerDataService {

    /**
     * IT IS SERVICE FOR GET SIGNED DOCUMENT DATA AND USER PHONE NUMBER WHEN THE FILES SIGNED WITH ASAN DOC AUTH METHOD
     **/
    @Override
    public SignedContainerDataResponse getSignedContainerData(final byte[] decodedBytes, final String phoneNumber) {
        final SignedContainerDataResponse response = new SignedContainerDataResponse();
        List<DataFile> dataFiles = null;
        // These are filled from inside the forEach lambdas, so they are final collections changed
        // in place rather than reassigned.
        final List<SignedUsersData> dataList = new ArrayList<>();
        final List<String> fileNameList = new ArrayList<>();
        final SignedFilesData signedFilesData = new SignedFilesData();
        try {
            final SignedContainer signedContainer =  SignedContainer.loadFromBytesArray(decodedBytes);
            final List<FileSignature> fileSignatures = signedContainer.getSignatures();
            // signed data
            fileSignatures.forEach(fileSignature -> {
                try {
                    final SignedUsersData data = new SignedUsersData();
                    final X509Certificate signersCert = fileSignature.getSignersCertificate();
                    System.out.println("MisServices.getRole(signersCert): " + MisServices.getRole(signersCert));
                    X509Certificate ocspCert = null;
                    // A responder certificate that cannot be read is tolerated: the entry is still
                    // built, with a null OCSP certificate.
                    try {
                        ocspCert = fileSignature.getRespondersCertificate();
                    } catch (MisServiceException e1) {
                        e1.printStackTrace();
                    }
                    // Minute precision with no seconds or time zone; the same formatter is reused
                    // for the certificate validity bounds.
                    final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    final String strDate = dateFormat.format(fileSignature.getSignatureDate().getTime());
                    // The full name joins the certificate's first name and surname with one space.
                    final String fullName = MisServices.getFirstName(signersCert) + " " + MisServices.getSurname(signersCert);
                    data.setSignedDate(strDate);
                    data.setFileSignedFullName(fullName);
                    data.setPosition(MisServices.getRole(signersCert));
                    data.setOrgCode(MisServices.getOrganizationCode(signersCert));
                    data.setOrgName(MisServices.getOrganizationName(signersCert));
                    data.setSignatureMethod(signersCert.getSigAlgName());
                    data.setSignatureFormat(signersCert.getSigAlgOID());
                    data.setCertificateSerialNumber(signersCert.getSerialNumber().toString());
                    data.setCertValidTo(dateFormat.format(signersCert.getNotAfter()));
                    data.setCertValidFrom(dateFormat.format(signersCert.getNotBefore()));
                    data.setCertificateIssuer(String.valueOf(signersCert.getIssuerDN()));
                    data.setPhoneNumber(phoneNumber);
                    data.setCertificate(signersCert);
                    data.setOCSPCertificate(ocspCert);
                    // Every entry records the container's total data file count, so all signers
                    // show the same number.
                    data.setSignedFileCount(signedContainer.getDataFiles().size());
                    dataList.add(data);
                } catch (MisServiceException e1) {
                    e1.printStackTrace();
                }
            });
            // file data
            dataFiles = SignedContainer.loadFromBytesArray(decodedBytes).getDataFiles();
            dataFiles.forEach(dataFile -> {
                fileNameList.add(dataFile.getFileName());
                // Sets the same list object again on each iteration; with no data files it is
                // never called, and signedFilesData keeps the list it had when it was created.
                signedFilesData.setFileNameList(fileNameList);
             });
            response.setSignedContainer(SignedContainer.loadFromBytesArray(decodedBytes));
        } catch (MisServiceException e) {
            Logger.getLogger(SignedContainerDataServiceImpl.class.getName()).error(e.getMessage());
            e.printStackTrace();
        }
        // These setters follow the catch, so they run whether or not loading succeeded.
        response.setSignedUserDataList(dataList);
        response.setSignedFilesData(signedFilesData);
        response.setDataFiles(dataFiles);
        return response;
    }
}
