package ee.talrolor.asanimza.toolkit;

import com.thetransactioncompany.jsonrpc2.JSONRPC2Error;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Request;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Response;
import com.thetransactioncompany.jsonrpc2.util.NamedParamsRetriever;

import ee.talrolor.azca.common.enums.CertType;
import ee.talrolor.azca.common.util.CryptoUtils;
import ee.sk.utils.ConfigManager;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;

public class MisServices {
	
	/**
	 * The JSON-RPC method names sent to the server.
	 */
	private static final String METHOD_AUTHENTICATE = "authenticate";
	private static final String METHOD_GET_AUTHENTICATE_STATUS = "getAuthenticateStatus";
	private static final String METHOD_GET_SIGNING_CERTIFICATES = "getSigningCertificates";
	private static final String METHOD_SIGN = "sign";
	private static final String METHOD_GET_SIGN_STATUS = "getSignStatus";
	private static final String METHOD_SET_PIN = "setPin";
	private static final String METHOD_CREATE_DIGITAL_STAMP = "createDigitalStamp";
	private static final String METHOD_GET_BUSINESS_SIGNING_CERTIFICATE = "getBusinessSigningCertificate";

	/**
	 * The parameter and result field names used in requests and responses.
	 */
	private static final String PARAM_CERT_IDENTIFIER = "certIdentifier";
	private static final String PARAM_CERTIFICATE = "certificate";
	private static final String PARAM_CERTIFICATES = "certificates";
	private static final String PARAM_CHALLENGE = "challenge";
	private static final String PARAM_HASH = "hash";
	private static final String PARAM_LANGUAGE = "language";
	private static final String PARAM_MESSAGE_TO_DISPLAY = "messageToDisplay";
	private static final String PARAM_PHONE_NUMBER = "phoneNumber";
	private static final String PARAM_USER_ID = "userId";
	private static final String PARAM_IGNORE_SUSPEND = "ignoreSuspend";
	private static final String PARAM_SERVICE_NAME = "serviceName";
	private static final String PARAM_SIGNATURE = "signature";
	private static final String PARAM_SP_CHALLENGE = "spChallenge";
	private static final String PARAM_STATUS = "status";
	private static final String PARAM_TRANSACTION_ID = "transactionId";
	private static final String PARAM_VERIFICATION_CODE = "verificationCode";
	private static final String PARAM_PERSONAL_CODE = "personalCode";
	private static final String PARAM_PIN = "pin";
	private static final String PARAM_CONTENT = "content";
	private static final String PARAM_FILE_NAME = "fileName";
	private static final String PARAM_MIME_TYPE = "mimeType";
	private static final String PARAM_DATA_FILES = "dataFiles";
	private static final String PARAM_CONTAINER = "container";
	private static final String PARAM_VOEN = "voen";

	/** Azeri language  */
	public static final String AZE_LANGUAGE = "aze";

	/** Russian language */
	public static final String RUS_LANGUAGE = "rus";

	/** English language  */
	public static final String ENG_LANGUAGE = "eng";

	/**
	 * Shared by all threads. The atomic increment keeps IDs distinct under concurrent calls.
	 */
	private static final AtomicLong sequence = new AtomicLong();

	/**
	 * Fixed when the class is loaded and prepended to every request ID.
	 */
	private static final String SEQUENCE_PREFIX = System.currentTimeMillis() + "_";

	/**
	 * Allows to get a business certificate
	 * 
	 * @param voen
	 *            Voi'n I	kod nomresi
	 * @param phoneNumber
	 *            mobil qebul vasitesi nomresi merc edic
	 * @param personalCode
	 *            merc edenin personal identifikatoru
	 * @param client
	 *            a JSON RPC client
	 * @return certificate if available
	 * @throws MisServiceException
	 *             if no certificate is available or the request to the MIS server is unsuccessful
	 */
	public static X509Certificate getBusinessSigningCertificate(final String voen, final String phoneNumber, final String personalCode,
			final MisClient client) throws MisServiceException {

		JSONRPC2Request request = createGetBusinessSigningCertificateRequest(voen, phoneNumber, personalCode);
		JSONRPC2Response response = client.sendRequest(request);
		if (!response.indicatesSuccess()) {
			throw new MisServiceException(response.getError());
		}

		// The ID is checked only after the success check, so error responses are reported without
		// matching IDs.
		checkId(request.getID(), response.getID());

		NamedParamsRetriever np = responseToNamedParams(response);

		try {
			return CryptoUtils.readCertificate(np.getString(PARAM_CERTIFICATE));
		} catch (JSONRPC2Error e) {
			// A missing or non-string certificate field is reported with the library's message.
			throw new MisServiceException(MisServiceException.INTERNAL_ERROR, e.getMessage());
		} catch (CertificateException e) {
			throw new MisServiceException(MisServiceException.INTERNAL_ERROR, "Invalid response from server: " + e.getMessage());
		}
	}

	private static JSONRPC2Request createGetBusinessSigningCertificateRequest(String voen, String phoneNumber, String personalCode) {
		Map<String, Object> params = new HashMap<>();
		params.put(PARAM_PHONE_NUMBER, phoneNumber);
		params.put(PARAM_PERSONAL_CODE, personalCode);
		params.put(PARAM_VOEN, voen);

		return new JSONRPC2Request(METHOD_GET_BUSINESS_SIGNING_CERTIFICATE, params, getNextJsonId());
	}

	/**
	 * Creates SignedContainer based on files to sign. Use returned class instance for further signing operation.
	 * 
	 * @param dataFiles
	 *            files to sign
	 * @return an instance of {@link SignedContainer}
	 * @throws MisServiceException
	 *             if failed to process input parameters
	 */
	public static SignedContainer createContainer(final List<DataFileDescription> dataFiles) throws MisServiceException {

		return new SignedContainer(dataFiles);
	}

	/**
	 * Get digest to sign. For further signing operation get digest via this method and sign it separately. After that return the signature to the container via setSignatureAndFinalize() method.
	 * 
	 * @param container
	 *            that needs signature
	 * @param cert
	 *            signers X509 certificate
	 * @return digest for signing
	 * @throws MisServiceException
	 */
	public static byte[] getDigestToSign(SignedContainer container, X509Certificate cert) throws MisServiceException {

		// Part of the two-step flow: sign this digest outside the class, then pass the signature
		// to setSignatureAndFinalize.
		return container.getDigestToSign(cert);
	}

	/**
	 * Get raw digest to sign. For further signing operation get raw digest via this method and sign it separately. After that return the signature to the container via setSignatureAndFinalize() method.
	 * 
	 * @param container
	 *            that needs signature
	 * @param cert
	 *            signers X509 certificate
	 * @return digest for signing
	 * @throws MisServiceException
	 */
	public static byte[] getRawDigestToSign(SignedContainer container, X509Certificate cert) throws MisServiceException {

		return container.getRawDigestToSign(cert);
	}

	/**
	 * Assign signature to the container and finalize it.
	 * 
	 * @param container
	 *            that needs signature
	 * @param signature
	 *            value
	 * @return finalized container with this signature value
	 * @throws MisServiceException
	 */

	public static SignedContainer setSignatureAndFinalize(SignedContainer container, final byte[] signature) throws MisServiceException {

		// The same container instance is updated and returned.
		container.setSignatureAndFinalize(signature);

		return container;
	}

	/**
	 * Initialize PIN on signature creation unit.
	 * 
	 * @param client
	 * @param pin
	 *            newly initialized PIN
	 * @throws MisServiceException
	 */
	public static void setPin(MisClient client, String pin) throws MisServiceException {
		Map<String, Object> params = new HashMap<>();
		params.put(PARAM_PIN, pin);

		// Only the success flag is checked. The response ID and result are not read.
		JSONRPC2Request request = new JSONRPC2Request(METHOD_SET_PIN, params, getNextJsonId());
		JSONRPC2Response response = client.sendRequest(request);
		if (!response.indicatesSuccess()) {
			throw new MisServiceException(response.getError());
		}
	}

	/**
	 * Allows to create a signed container with digital stamp
	 * 
	 * @param fileDescriptions
	 *            contains
	 *            mime/type, fileName and a byte representation of content
	 * @param client
	 *            a JSON RPC client
	 * @return SignedContainer containing files.
	 * @throws MisServiceException
	 *             if no digital stamp package is available or the request to the MIS server is unsuccessful
	 */
	public static SignedContainer createDigitalStamp(final List<DataFileDescription> fileDescriptions, final MisClient client)
			throws MisServiceException {
		Map<String, Object> params = new HashMap<>();
		List<Map<String, String>> list = new ArrayList<>();
		for (DataFileDescription desc : fileDescriptions) {
			Map<String, String> map = new HashMap<>();
			// File content is sent as base64, alongside the name and MIME type of each file.
			map.put(PARAM_CONTENT, CryptoUtils.encodeBase64(desc.getBody()));
			map.put(PARAM_FILE_NAME, desc.getFileName());
			map.put(PARAM_MIME_TYPE, desc.getMimeType());
			list.add(map);
		}
		params.put(PARAM_DATA_FILES, list);

		JSONRPC2Request request = new JSONRPC2Request(METHOD_CREATE_DIGITAL_STAMP, params, getNextJsonId());
		JSONRPC2Response response = client.sendRequest(request);
		if (!response.indicatesSuccess()) {
			throw new MisServiceException(response.getError());
		}

		checkId(request.getID(), response.getID());

		NamedParamsRetriever np = responseToNamedParams(response);

		byte[] container = null;
		try {
			// The server returns the whole stamped container as base64; it is decoded and loaded
			// as a SignedContainer.
			container = CryptoUtils.decodeBase64(np.getString(PARAM_CONTAINER));
		} catch (JSONRPC2Error e) {
			throw new MisServiceException(MisServiceException.INTERNAL_ERROR, "Invalid response from server: " +
					e.getMessage());
		}

		return SignedContainer.loadFromBytesArray(container);
	}

	/**
	 * Makes authenticate call to the server
	 *
	 * @param phoneNumber
	 *            mobil qebul vasitesi nomresi merc edic
	 * @param userId
	 *            merc edenin pasport Id'si
	 * @param language
	 *            interfeys dilinin kodu: aze, rus, eng
	 * @param serviceName
	 *            xidmetin adi, mobil qebul vasitesindeki markali menyu xetti ile muvafiq olmalidir, uzunluq meksimum 20 simvol (static)
	 * @param messageToDisplay
	 *            k podpisyvae in generic halde soobwenie text, uzunluq meksimum 40 simvol (default)
	 * @param client
	 *            a JSON RPC client
	 * @return AuthenticateResponse
	 * @throws MisServiceException
	 *             if any kind of failure occurs in communication or request validation process
	 */
	public static AuthenticateResponse authenticate(final String phoneNumber, final String userId, final String language, 
			final String serviceName, final String messageToDisplay, final MisClient client)
			throws MisServiceException {
		
		// These checks run before any request, so invalid input throws IllegalArgumentException
		// without contacting the server.
		checkLanguage(language);
		checkServiceName(serviceName);
		checkMessageToDisplay(messageToDisplay);

		// 10 random bytes become 20 hex characters in the request. The raw bytes are kept for
		// verifyChallenge.
		byte[] spChallenge = new byte[10];

		new SecureRandom().nextBytes(spChallenge);
		String spChallengeHex = CryptoUtils.encodeHex(spChallenge);

		JSONRPC2Request request = createAuthenticateRequest(phoneNumber, userId, language, serviceName, messageToDisplay, spChallengeHex);
		JSONRPC2Response response = client.sendRequest(request);
		if (!response.indicatesSuccess()) {
			throw new MisServiceException(response.getError());
		}

		checkId(request.getID(), response.getID());

		NamedParamsRetriever np = responseToNamedParams(response);

		byte[] challengeBytes;
		try {
			// Malformed hex reaches this code as IllegalArgumentException and is reported as a
			// server response error.
			challengeBytes = CryptoUtils.decodeHex(np.getString(PARAM_CHALLENGE));
		} catch (IllegalArgumentException e) {
			throw new MisServiceException(MisServiceException.INTERNAL_ERROR, "Invalid response from server: challenge is in wrong format");
		} catch (JSONRPC2Error e) {
			throw new MisServiceException(MisServiceException.INTERNAL_ERROR, "Invalid response from server: " +
					e.getMessage());
		}

		if (!verifyChallenge(spChallenge, challengeBytes)) {
			throw new MisServiceException(MisServiceException.INTERNAL_ERROR, "Invalid response from server: cannot verify challenge");
		}

		// A certificate that is not valid base64 reaches this code as IllegalArgumentException; a
		// body that cannot be parsed raises CertificateException.
		X509Certificate certificate;
		try {
			certificate = CryptoUtils.readCertificate(np.getString(PARAM_CERTIFICATE));
		} catch (IllegalArgumentException e) {
			throw new MisServiceException(MisServiceException.INTERNAL_ERROR, "Invalid response from server: Invalid certificate base64 format");
		} catch (CertificateException e) {
			throw new MisServiceException(MisServiceException.INTERNAL_ERROR, "Invalid response from server: " + e.getMessage());
		} catch (JSONRPC2Error e) {
			throw new MisServiceException(MisServiceException.INTERNAL_ERROR, "Invalid response from server: " + e.getMessage());
		}

		try {
			// The transaction ID, the challenge and the phone number are kept so that
			// getAuthenticateStatus can poll the status and verify the returned signature.
			return new AuthenticateResponse(np.getLong(PARAM_TRANSACTION_ID), np.getString(PARAM_VERIFICATION_CODE), certificate, np.getString(PARAM_PERSONAL_CODE), challengeBytes,
					phoneNumber);
		} catch (JSONRPC2Error e) {
			throw new MisServiceException(MisServiceException.INTERNAL_ERROR, "Invalid response from server: " + e.getMessage());
		}
	}

	/**
	 * Fetches authenticate status from the server
	 * 
	 * @param authResponse
	 *            the initial response of authenticate call
	 * @param client
	 *            a JSON RPC client
	 * @return AuthenticateStatusResponse
	 * @throws MisServiceException
	 *             if any kind of failure occurs in communication or request validation process
	 */
	public static AuthenticateStatusResponse getAuthenticateStatus(final AuthenticateResponse authResponse, final MisClient client)
			throws MisServiceException {

		JSONRPC2Request request = createGetAuthenticateStatusRequest(authResponse.getTransactionId());
		JSONRPC2Response response = client.sendRequest(request);
		if (!response.indicatesSuccess()) {
			throw new MisServiceException(response.getError());
		}

		checkId(request.getID(), response.getID());

		NamedParamsRetriever np = responseToNamedParams(response);
		
		String status;
		String signature;
		// Both fields are read before the status is known, so the result must contain a signature
		// string even for statuses that ignore it.
		try {
			status = np.getString(PARAM_STATUS);
			signature = np.getString(PARAM_SIGNATURE);
		} catch (JSONRPC2Error e) {
			throw new MisServiceException(MisServiceException.INTERNAL_ERROR, e.getMessage());
		}
		
		byte[] signatureBytes = null;

		// Unknown statuses are rejected before any signature decoding.
		if (!AuthenticateStatusResponse.supportedStatus(status)) {
			throw new MisServiceException(MisServiceException.INTERNAL_ERROR, "Invalid response from server: unsupported status value: " + status);
		}

		if ("USER_AUTHENTICATED".equals(status)) {
			try {
				signatureBytes = CryptoUtils.decodeBase64(signature);
			} catch (IllegalArgumentException e) {
				throw new MisServiceException(MisServiceException.INTERNAL_ERROR, "Invalid response from server: Invalid signature base64 format");
			}
			
			try {
				// Any failure while verifying, such as a certificate without an RSA key, becomes
				// NOT_VALID instead of an exception. In that case neither the signature bytes nor
				// the phone number are handed to the caller.
				if (!verifySignature(signatureBytes, authResponse.getCertificate(), authResponse.getChallenge())) {
					return new AuthenticateStatusResponse("NOT_VALID", null, null);
				}
			} catch (Exception e) {
				return new AuthenticateStatusResponse("NOT_VALID", null, null);
			}
		}

		// Reached with USER_AUTHENTICATED only when verification above succeeded. Every other
		// supported status is returned without a signature or phone number.
		if ("USER_AUTHENTICATED".equals(status)) {
			return new AuthenticateStatusResponse(status, signatureBytes, authResponse.getPhoneNumber());
		}
		return new AuthenticateStatusResponse(status, null, null);
	}

	/**
	 * Checks that the server's challenge begins with the 10 random bytes sent as spChallenge, so a
	 * reply cannot be replayed from another authentication. The server's challenge may be longer:
	 * with a 10-byte spChallenge and a 32-byte challenge, only bytes 0 to 9 are compared and bytes
	 * 10 to 31 may be anything. A challenge shorter than spChallenge fails at once, which also
	 * keeps the loop inside both arrays.
	 */
	private static boolean verifyChallenge(final byte[] spChallenge, final byte[] challenge) {
		if (spChallenge.length > challenge.length) {
			return false;
		}
		for (int i = 0; i < spChallenge.length; i++) {
			if (spChallenge[i] != challenge[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * NONEwithRSA does no hashing of its own, so the bytes given to update are exactly what the
	 * decrypted signature is compared with. That is why the hash or challenge is first wrapped by
	 * CryptoUtils.hashToPkcs1. Passing the bare hash here would make every valid signature fail.
	 */
	private static boolean verifySignature(final byte[] signature, final X509Certificate certificate, final byte[] hashOrChallenge) throws Exception {
		// Verifying raw RSA signature over the PKCS1-encoded hash
		byte[] data = CryptoUtils.hashToPkcs1(hashOrChallenge);
		
		Signature sign;
		try {
			sign = Signature.getInstance("NONEwithRSA");
		} catch (NoSuchAlgorithmException e) {
			throw new MisServiceException(MisServiceException.INTERNAL_ERROR, "Cannot verify signature: " + e.getMessage());
		}
		sign.initVerify(certificate.getPublicKey());
		sign.update(data);
		return sign.verify(signature);
	}

	/**
	 * Allows to fetch signing certificates
	 * 
	 * @param phoneNumber
	 *            mobil qebul vasitesi nomresi merc edic
	 * @param userId
	 *            merc edenin pasport Id'si
	 * @param client
	 *            a JSON RPC client
	 * @return certificates by their identifiers
	 * @throws MisServiceException
	 *             if no certificate is available or the request to the MIS server is unsuccessful
	 */
	public static Map<String, X509Certificate> getSigningCertificates(final String phoneNumber, final String userId, final MisClient client)
			throws MisServiceException {
		return getSigningCertificatesInternal(phoneNumber, userId, false, client);
	}

	/**
	 * Allows to fetch signing certificates, ignoring suspension
	 * 
	 * @param phoneNumber
	 *            mobil qebul vasitesi nomresi merc edic
	 * @param userId
	 *            merc edenin pasport Id'si
	 * @param client
	 *            a JSON RPC client
	 * @return certificates by their identifiers
	 * @throws MisServiceException
	 *             if no certificate is available or the request to the MIS server is unsuccessful
	 */
	public static Map<String, X509Certificate> getSigningCertificatesIgnoreSuspend(final String phoneNumber, final String userId,
			final MisClient client) throws MisServiceException {
		return getSigningCertificatesInternal(phoneNumber, userId, true, client);
	}

	private static Map<String, X509Certificate> getSigningCertificatesInternal(final String phoneNumber, final String userId, final boolean ignoreSuspend,
			final MisClient client) throws MisServiceException {
		JSONRPC2Request request = createGetSigningCertificatesRequest(phoneNumber, userId, ignoreSuspend);
		JSONRPC2Response response = client.sendRequest(request);
		if (!response.indicatesSuccess()) {
			throw new MisServiceException(response.getError());
		}

		checkId(request.getID(), response.getID());

		NamedParamsRetriever np = responseToNamedParams(response);

		Map<String, Object> certificates;
		try {
			certificates = np.getMap(PARAM_CERTIFICATES);
		} catch (JSONRPC2Error e) {
			throw new MisServiceException(MisServiceException.INTERNAL_ERROR, e.getMessage());
		}

		Map<String, X509Certificate> result = new HashMap<>();

		try {
			// Keys are the certificate identifiers that sign and addSignature take as
			// certIdentifier. Each value must be a base64 certificate string. An empty map yields
			// an empty result without an exception.
			for (Map.Entry<String, Object> entry : certificates.entrySet()) {

				// A value that is not a String fails this cast and is reported as a malformed
				// response.
				X509Certificate certificate = CryptoUtils.readCertificate((String) entry.getValue());
				result.put(entry.getKey(), certificate);
			}
		} catch (ClassCastException e) {
			throw new MisServiceException(MisServiceException.INTERNAL_ERROR,
					"Invalid response from server: \"certificates\" field must be array of strings");
		} catch (IllegalArgumentException e) {
			throw new MisServiceException(MisServiceException.INTERNAL_ERROR, "Invalid response from server: Invalid certificate base64 format");
		} catch (CertificateException e) {
			throw new MisServiceException(MisServiceException.INTERNAL_ERROR, "Invalid response from server: Invalid certificate");
		}

		return result;
	}

	/**
	 * Allows initiation of the signing
	 * 
	 * @param phoneNumber
	 *            mobil qebul vasitesi nomresi merc edic
	 * @param userId
	 *            merc edenin pasport Id'si
	 * @param language
	 * *            interfeys dilinin kodu: aze, rus, eng
	 * @param serviceName
	 *            xidmetin adi, mobil qebul vasitesindeki markali menyu xetti ile muvafiq olmalidir, uzunluq meksimum 20 simvol (static)
	 * @param messageToDisplay
	 *            do podpisyvae in generic halde soobwenie text, uzunluq meksimum 40 simvol (default)
	 * @param hash
	 *            SHA hash of content to be signed
	 * @param certIdentifier
	 *            certificate id returned from getSigningCertificates method
	 * @param client
	 *            a JSON RPC client
	 * @return SignResponse
	 * @throws MisServiceException
	 *             if any kind of failure occurs in communication or request validation process
	 */
	public static SignResponse sign(final String phoneNumber, final String userId, final String language, final String serviceName,
			final String messageToDisplay, final byte[] hash, final String certIdentifier, final MisClient client) throws MisServiceException {

		NamedParamsRetriever np = signImpl(phoneNumber, userId, language, serviceName, messageToDisplay, hash, certIdentifier, client);

		try {
			return new SignResponse(np.getLong(PARAM_TRANSACTION_ID), np.getString(PARAM_VERIFICATION_CODE), hash);
		} catch (JSONRPC2Error e) {
			throw new MisServiceException(MisServiceException.INTERNAL_ERROR, e.getMessage());
		}
	}

	private static NamedParamsRetriever signImpl(final String phoneNumber, final String userId, final String language, final String serviceName,
			final String messageToDisplay, final byte[] hash, final String certIdentifier, final MisClient client) throws MisServiceException {

		// Same validation as authenticate, plus checkHash. Every sign path, including
		// addSignature, goes through here.
		checkLanguage(language);
		checkServiceName(serviceName);
		checkMessageToDisplay(messageToDisplay);
		checkHash(hash);		

		// The hash is sent hex-encoded but kept as raw bytes by the callers for verification.
		String hashHex = CryptoUtils.encodeHex(hash);

		JSONRPC2Request request = createSignRequest(phoneNumber, userId, language, serviceName, messageToDisplay, hashHex, certIdentifier);
		JSONRPC2Response response = client.sendRequest(request);
		if (!response.indicatesSuccess()) {
			throw new MisServiceException(response.getError());
		}

		checkId(request.getID(), response.getID());

		return responseToNamedParams(response);
	}

	/**
	 * Fetches sign status from the server
	 * 
	 * @param signResponse
	 *            the initial response of sign call
	 * @param signCert
	 *            signer's X509 certificate
	 * @param client
	 *            a JSON RPC client
	 * @return SignStatusResponse
	 * @throws MisServiceException
	 *             if any kind of failure occurs in communication or response validation process
	 */
	public static SignStatusResponse getSignStatus(final SignResponse signResponse, final X509Certificate signCert, final MisClient client)
			throws MisServiceException {

		JSONRPC2Request request = createGetSignStatusRequest(signResponse.getTransactionId());
		JSONRPC2Response response = client.sendRequest(request);
		if (!response.indicatesSuccess()) {
			throw new MisServiceException(response.getError());
		}

		checkId(request.getID(), response.getID());

		NamedParamsRetriever np = responseToNamedParams(response);

		String signature;
		String status;
		
		try {
			// As in getAuthenticateStatus, a signature string must be present whatever the status.
			signature = np.getString(PARAM_SIGNATURE);
			status = np.getString(PARAM_STATUS);
		} catch (JSONRPC2Error e) {
			throw new MisServiceException(MisServiceException.INTERNAL_ERROR, e.getMessage());
		}

		byte[] signatureBytes = null;

		if (!SignStatusResponse.supportedStatus(status)) {
			throw new MisServiceException(MisServiceException.INTERNAL_ERROR, "Invalid response from server: Unsupported status value");
		}

		if ("SIGNATURE_CREATED".equals(status)) {

			try {
				signatureBytes = CryptoUtils.decodeBase64(signature);
			} catch (IllegalArgumentException e) {
				throw new MisServiceException(MisServiceException.INTERNAL_ERROR, "Invalid response from server: Invalid signature base64 format");
			}
			
			try {
				// Verifies against the hash stored in the SignResponse by sign. For file signing
				// this is the signed-info digest that addSignature stored.
				if (!verifySignature(signatureBytes, signCert, signResponse.getHash())) {
					return new SignStatusResponse("NOT_VALID", null);
				}
			} catch (Exception e) {
				return new SignStatusResponse("NOT_VALID", null);
			}			
		}

		// Reached with SIGNATURE_CREATED only when the signature verified against signCert. A
		// NOT_VALID result is returned earlier, and callers such as getSignFileStatus then skip
		// assembling the container.
		if ("SIGNATURE_CREATED".equals(status)) {
			return new SignStatusResponse(status, signatureBytes);
		}
		return new SignStatusResponse(status, null);
	}
	
	/**
	 * Fetches file sign status from the server
	 * 
	 * @param signFileResponse
	 *            the initial response of file signing call
	 * @param signCert
	 *            signer's X509 certificate
	 * @param client
	 *            a JSON RPC client
	 * @return SignFileStatusResponse
	 * @throws MisServiceException
	 *             if any kind of failure occurs in communication or response validation process
	 */
	public static SignFileStatusResponse getSignFileStatus(final SignFileResponse signFileResponse, final X509Certificate signCert, final MisClient client)
			throws MisServiceException {

		// A SignFileResponse is passed where a SignResponse is expected. Its transaction ID and
		// stored digest drive the status request and the signature check.
		SignStatusResponse resp = getSignStatus(signFileResponse, signCert, client);
		
		// Only a verified SIGNATURE_CREATED status gets a finished container. Every other status,
		// including NOT_VALID, returns null.
		if ("SIGNATURE_CREATED".equals(resp.getStatus())) {
			// for files there is also a complete container available,
			// it is assembled here and returned
			
			SignedContainer sdoc = signFileResponse.getUnsignedContainer();
			// The verified signature value goes into the last signature of the container, which is
			// the one prepareSignature added in addSignature. It is set before finalizeSig is
			// called on it.
			sdoc.getLastSignature().setSignatureValue(resp.getSignature());
			sdoc.getLastSignature().finalizeSig();
			sdoc.getLastSignature().getConfirmation();
			
			return new SignFileStatusResponse(resp.getStatus(), sdoc);
		}
		
		return new SignFileStatusResponse(resp.getStatus(), null);	
	}	
	
	/**
	 * Initiates file signing
	 * 
	 * @param fileName - path to file to be signed
	 * @param mimeType - mime type of that file
	 * @param phoneNumber mobil qebul vasitesi nomresi merc edic
	 * @param userId merc edenin pasport Id'si
	 * @param language interfeys dilinin kodu: aze, rus, eng 
	 * @param serviceName xidmetin adi, mobil qebul vasitesindeki markali menyu xetti ile muvafiq olmalidir, uzunluq meksimum 20 simvol (static)
	 * @param messageToDisplay k podpisyvae in generic halde soobwenie text, uzunluq meksimum 40 simvol (default)
	 * @param signCert signer's X509 certificate
	 * @param certIdentifier certificate id returned from getSigningCertificates method
	 * @param client a JSON RPC client
	 *           
	 * @return SignFileResponse
	 * @throws MisServiceException
	 */
	public static SignFileResponse signFile(final String fileName, final String mimeType, final String phoneNumber, final String userId,
			final String language, final String serviceName, final String messageToDisplay,final X509Certificate signCert,
			final String certIdentifier, final MisClient client) throws MisServiceException {
		
		SignedContainer sdoc = new SignedContainer(fileName, mimeType);
							
		return addSignature(phoneNumber, userId, language, serviceName, messageToDisplay, signCert, certIdentifier, client, sdoc);	
	}
	
	/**
	 * Initiates multiple file signing
	 * 
	 * @param fileDescriptions - file descriptions plus content
	 * @param phoneNumber mobil qebul vasitesi nomresi merc edic
	 * @param userId merc edenin pasport Id'si
	 * @param language interfeys dilinin kodu: aze, rus, eng
	 * @param serviceName xidmetin adi, mobil qebul vasitesindeki markali menyu xetti ile muvafiq olmalidir, uzunluq meksimum 20 simvol (static)
	 * @param messageToDisplay k podpisyvae in generic halde soobwenie text, uzunluq meksimum 40 simvol (default)
	 * @param signCert signer's X509 certificate
	 * @param certIdentifier certificate id returned from getSigningCertificates method
	 * @param client a JSON RPC client
	 *           
	 * @return SignFileResponse
	 * @throws MisServiceException
	 */
	public static SignFileResponse signFiles(final List<DataFileDescription> fileDescriptions, final String phoneNumber, final String userId,
			final String language, final String serviceName, final String messageToDisplay, final X509Certificate signCert,
			final String certIdentifier, final MisClient client) throws MisServiceException {
		
		SignedContainer sdoc = new SignedContainer(fileDescriptions);

		return addSignature(phoneNumber, userId, language, serviceName, messageToDisplay, signCert, certIdentifier, client, sdoc);	
	}
	
	/**
	 * Adds a signature to the document
	 * 
	 * @param phoneNumber mobil qebul vasitesi nomresi merc edic
	 * @param userId merc edenin pasport Id'si
	 * @param language interfeys dilinin kodu: aze, rus, eng
	 * @param serviceName xidmetin adi, mobil qebul vasitesindeki markali menyu xetti ile muvafiq olmalidir, uzunluq meksimum 20 simvol (static)
	 * @param messageToDisplay k podpisyvae in generic halde soobwenie text, uzunluq meksimum 40 simvol (default)
	 * @param signCert signer's X509 certificate
	 * @param certIdentifier certificate id returned from getSigningCertificates method
	 * @param client a JSON RPC client
	 * @param sdoc container that holds the unsigned files
	 * @return SignFileResponse
	 * @throws MisServiceException
	 */
	public static SignFileResponse addSignature(final String phoneNumber, final String userId, final String language,
			final String serviceName, final String messageToDisplay, final X509Certificate signCert,
			final String certIdentifier, final MisClient client, final SignedContainer sdoc) throws MisServiceException {
		
		// Checked before prepareSignature so that no signature is added to the container for a
		// request that cannot be sent.
		if (signCert == null || certIdentifier == null) {
			throw new MisServiceException(MisServiceException.INVALID_PARAMS_ERROR, "null certificate or certIdentifier");
		}
		checkLanguage(language);
		checkServiceName(serviceName);
		checkMessageToDisplay(messageToDisplay);
						
		// The digest of the prepared signature's signed info is what the user signs; it is sent as
		// the hash. It is kept in the response so the returned signature can later be verified
		// against it.
		FileSignature sig = sdoc.prepareSignature(signCert);
		byte[] sigDigest = sig.calculateSignedInfoDigest();
	
		NamedParamsRetriever np = signImpl(phoneNumber, userId, language, serviceName, messageToDisplay, sigDigest, certIdentifier, client);
	
		try {
			return new SignFileResponse(np.getLong(PARAM_TRANSACTION_ID), np.getString(PARAM_VERIFICATION_CODE), sdoc, sigDigest);
		} catch (JSONRPC2Error e) {
			throw new MisServiceException(MisServiceException.INTERNAL_ERROR, e.getMessage());
		}
	}
	
	/**
	 * Configuration initialization
	 * 
	 * @param confFileName
	 */
	public static void initConf(final String confFileName) {
		
		// The configuration is loaded before addProvider is called.
		ConfigManager.init(confFileName);
		ConfigManager.addProvider();
	}
	
	/**
	 * Extracts given name from certificate
	 * 
	 * @param cert
	 * @return string if certificate contains the needed attribute
	 * @throws MisServiceException
	 */
	public static String getFirstName(X509Certificate cert) throws MisServiceException {
		
		String ret =  getRdnValue(cert, BCStyle.GIVENNAME);
		if (ret == null) {
			throw new MisServiceException(MisServiceException.INVALID_PARAMS_ERROR, "Certificate is incorrectly encoded");
		}
		
		return ret;
	}
	
	/**
	 * Extracts surname from certificate
	 * 
	 * @param cert
	 * @return string if certificate contains the needed attribute, otherwise null
	 * @throws MisServiceException
	 */
	public static String getSurname(X509Certificate cert) throws MisServiceException {
		
		return getRdnValue(cert, BCStyle.SURNAME);
	}
	
	/**
	 * Extracts common name from certificate
	 * 
	 * @param cert
	 * @return string if certificate contains the needed attribute
	 * @throws MisServiceException
	 */
	public static String getCN(X509Certificate cert) throws MisServiceException {
		
		String ret =  getRdnValue(cert, BCStyle.CN);
		if (ret == null) {
			throw new MisServiceException(MisServiceException.INVALID_PARAMS_ERROR, "Certificate is incorrectly encoded");
		}
		
		return ret;
	}
	
	/**
	 * Extracts organization from certificate
	 * 
	 * @param cert
	 * @return string if certificate contains the needed attribute, otherwise null
	 * @throws MisServiceException
	 */
	public static String getOrganization(X509Certificate cert) throws MisServiceException {
		
		return getRdnValue(cert, BCStyle.O);
	}
	
	/**
	 * Extracts organizational unit from certificate
	 * 
	 * @param cert
	 * @return string if certificate contains the needed attribute, otherwise null
	 * @throws MisServiceException
	 */
	public static String getInformationSystemName(X509Certificate cert) throws MisServiceException {
		
		return getRdnValue(cert, BCStyle.OU);
	}
	
	/**
	 * Extracts certificate type from certificate
	 * 
	 * @param cert
	 * @return certificate type if certificate contains the needed attribute
	 * @throws MisServiceException
	 */
	public static CertType getCertType(X509Certificate cert) throws MisServiceException {
		
		String dnq = getRdnValue(cert, BCStyle.DN_QUALIFIER);
		if (dnq == null) {
			throw new MisServiceException(MisServiceException.INVALID_PARAMS_ERROR, "Certificate is incorrectly encoded");
		}
		// The certificate type is read only from the DN qualifier attribute.
		return CertType.getInstanceFromDnq(dnq);		
	}
	
	/**
	 * Extracts organization code from certificate
	 * 
	 * @param cert
	 * @return string if certificate contains the needed attribute, otherwise null
	 * @throws MisServiceException
	 */
	public static String getOrganizationCode(X509Certificate cert) throws MisServiceException {
		
		String org = getRdnValue(cert, BCStyle.O);
		// The organization attribute is split at its last space. For "Acme Trade 1234567" the code
		// is "1234567", and getOrganizationName gives "Acme Trade". With no space, both return
		// null. A trailing space gives an empty code.
		if (org != null && org.lastIndexOf(" ") != -1) {
			return org.substring(org.lastIndexOf(" ") + 1);
		}
		return null;
	}
	
	/**
	 * Extracts organization name from certificate
	 * 
	 * @param cert
	 * @return string if certificate contains the needed attribute, otherwise null
	 * @throws MisServiceException
	 */
	public static String getOrganizationName(X509Certificate cert) throws MisServiceException {
		
		String org = getRdnValue(cert, BCStyle.O);
		if (org != null && org.lastIndexOf(" ") != -1) {
			return org.substring(0, org.lastIndexOf(" "));
		}
		return null;
	}
	
	/**
	 * Extracts role from certificate
	 * 
	 * @param cert
	 * @return string if certificate contains the needed attribute, otherwise null
	 * @throws MisServiceException
	 */
	public static String getRole(X509Certificate cert) throws MisServiceException {
		
		return getRdnValue(cert, BCStyle.T);
	}
	
	/**
	 * Extracts person code from certificate
	 * 
	 * @param cert
	 * @return string if certificate contains the needed attribute
	 * @throws MisServiceException
	 */
	public static String getPersonalCode(X509Certificate cert) throws MisServiceException {
		
		String ret =  getRdnValue(cert, BCStyle.SERIALNUMBER);
		if (ret == null) {
			throw new MisServiceException(MisServiceException.INVALID_PARAMS_ERROR, "Certificate is incorrectly encoded");
		}
		
		return ret;
	}
	
	private static String getRdnValue(final X509Certificate cert, final ASN1ObjectIdentifier oid) throws MisServiceException {

		try {
			X500Name x500name = new JcaX509CertificateHolder(cert).getSubject();
			
			if (x500name == null) {
				return null;
			}
					
			RDN[] rdns = x500name.getRDNs(oid);
			// An absent attribute yields null. getFirstName, getCN, getCertType and
			// getPersonalCode turn that null into error 1106, while the other getters return it.
			if (rdns.length <= 0) {
				return null;
			}
			
			// Only the first attribute of the first matching RDN is used. Further values of the
			// same type are ignored.
			return IETFUtils.valueToString(rdns[0].getFirst().getValue());
			
		} catch (CertificateEncodingException e) {
			throw new MisServiceException(MisServiceException.INVALID_PARAMS_ERROR, "Certificate is incorrectly encoded", e);
		}
	}
	
	private static JSONRPC2Request createAuthenticateRequest(final String phoneNumber, final String userId, final String language, 
			final String serviceName, final String messageToDisplay, final String spChallenge) {
		
		Map<String, Object> params = new HashMap<>();
		params.put(PARAM_PHONE_NUMBER, phoneNumber);
		params.put(PARAM_USER_ID, userId);
		params.put(PARAM_LANGUAGE, language);
		params.put(PARAM_SERVICE_NAME, serviceName);
		// A null message is left out of the request entirely rather than sent as a JSON null.
		if ( messageToDisplay != null) {
			params.put(PARAM_MESSAGE_TO_DISPLAY, messageToDisplay);
		}
		params.put(PARAM_SP_CHALLENGE, spChallenge);

		return new JSONRPC2Request(METHOD_AUTHENTICATE, params, getNextJsonId());
	}

	private static JSONRPC2Request createGetAuthenticateStatusRequest(final long transactionId) {
		Map<String, Object> params = new HashMap<>();
		params.put(PARAM_TRANSACTION_ID, transactionId);

		return new JSONRPC2Request(METHOD_GET_AUTHENTICATE_STATUS, params, getNextJsonId());
	}

	private static JSONRPC2Request createGetSigningCertificatesRequest(final String phoneNumber, final String userId, final boolean ignoreSuspend) {
		Map<String, Object> params = new HashMap<>();
		params.put(PARAM_PHONE_NUMBER, phoneNumber);
		params.put(PARAM_USER_ID, userId);
		// Always sent, as false for getSigningCertificates and true for
		// getSigningCertificatesIgnoreSuspend.
		params.put(PARAM_IGNORE_SUSPEND, ignoreSuspend);

		return new JSONRPC2Request(METHOD_GET_SIGNING_CERTIFICATES, params, getNextJsonId());
	}

	private static JSONRPC2Request createSignRequest(final String phoneNumber, final String userId, final String language, final String serviceName,
			final String messageToDisplay, final String hash, final String certIdentifier) {

		Map<String, Object> params = new HashMap<>();
		params.put(PARAM_PHONE_NUMBER, phoneNumber);
		params.put(PARAM_USER_ID, userId);
		params.put(PARAM_LANGUAGE, language);
		params.put(PARAM_SERVICE_NAME, serviceName);
		// Same rule as in createAuthenticateRequest: a null message is omitted.
		if ( messageToDisplay != null) {
			params.put(PARAM_MESSAGE_TO_DISPLAY, messageToDisplay);
		}
		params.put(PARAM_HASH, hash);
		params.put(PARAM_CERT_IDENTIFIER, certIdentifier);

		return new JSONRPC2Request(METHOD_SIGN, params, getNextJsonId());
	}

	private static JSONRPC2Request createGetSignStatusRequest(final long transactionId) {
		Map<String, Object> params = new HashMap<>();
		params.put(PARAM_TRANSACTION_ID, transactionId);

		return new JSONRPC2Request(METHOD_GET_SIGN_STATUS, params, getNextJsonId());
	}

	private static NamedParamsRetriever responseToNamedParams(final JSONRPC2Response response) throws MisServiceException {

		Map<String, Object> namedParams = resultToNamedParams(response.getResult());

		return new NamedParamsRetriever(namedParams);
	}

	private static Map<String, Object> resultToNamedParams(final Object result) throws MisServiceException {

		Map<String, Object> namedParams;
		try {
			// Because of erasure this cast only checks that the result is a Map. Keys and values
			// are not checked here. A null result passes the cast and is rejected just below.
			namedParams = (Map<String, Object>) result;
		} catch (ClassCastException e) {
			throw new MisServiceException(MisServiceException.INTERNAL_ERROR, "Invalid response from server: " + e.getMessage());
		}
		if (namedParams == null) {
			throw new MisServiceException(MisServiceException.INTERNAL_ERROR, "Invalid response from server");
		}
		return namedParams;
	}

	/**
	 * Only the exact lowercase codes "aze", "rus" and "eng" pass; null fails as well.
	 */
	private static void checkLanguage(final String language) {
		if (!(AZE_LANGUAGE.equals(language) || RUS_LANGUAGE.equals(language) || ENG_LANGUAGE.equals(language))) {
			throw new IllegalArgumentException("Unsupported language");
		}
	}
	
	private static void checkHash(final byte[] hash) {
		if (hash == null) {
			throw new IllegalArgumentException("hash is null");
		}
				
		// Accepts only the digest sizes of SHA-1, SHA-256, SHA-384 and SHA-512 (20, 32, 48 and 64
		// bytes). addSignature sends its signed-info digest through this check too, so that digest
		// must also have one of these lengths.
		if ((hash.length != 20) && (hash.length != 32) && (hash.length != 48) && (hash.length != 64)) {
			throw new IllegalArgumentException("Invalid length of hash:" + hash.length);
		}
	}
	
	private static void checkServiceName(final String serviceName) {
		if (serviceName == null) {
			throw new IllegalArgumentException("serviceName is null");
		}
		
		// The limit counts Java chars (UTF-16 units), not bytes. 20 for serviceName matches the
		// limit given in the parameter docs.
		if (serviceName.length() > 20) {
			throw new IllegalArgumentException("serviceName too long");
		}
	}
	
	private static void checkMessageToDisplay(final String messageToDisplay) {
		// A null message is allowed and skips the length check. It is then omitted from the
		// request.
		if (messageToDisplay == null) {
			return;
		}
		
		// The limit of 40 chars matches the parameter docs.
		if (messageToDisplay.length() > 40) {
			throw new IllegalArgumentException("messageToDisplay too long");
		}
	}
	
	/**
	 * The request ID always comes from getNextJsonId and is never null. A missing (null) response
	 * ID therefore counts as a mismatch.
	 */
	private static void checkId(final Object requestId, final Object responseId) throws MisServiceException {
		if (!requestId.equals(responseId)) {
			throw new MisServiceException(MisServiceException.INTERNAL_ERROR, "Invalid response from server: Response ID does not match with request ID");
		}
	}

	/**
	 * IDs combine the class-load time in milliseconds with a counter shared by all threads. If the
	 * class loaded at millisecond 1000, the first two IDs are "1000_1" and "1000_2". Each ID is
	 * unique within one JVM, and runs loaded at different milliseconds also get different IDs.
	 */
	private static String getNextJsonId() {
		return SEQUENCE_PREFIX + sequence.incrementAndGet();
	}
}
