/*
 * Stand-in for the certificate authority and OCSP responder of the mobile-signature service
 * (part of the stand-in service of stubs/, which the real service replaces). It issues the users'
 * certificates from the test CA kept in stubs/data and answers OCSP requests for them.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.Req;
import org.bouncycastle.cert.ocsp.RespID;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

public class TestCa {

    private static final long DAY = 24L * 60 * 60 * 1000;
    private final AtomicLong serials = new AtomicLong(System.currentTimeMillis());
    private final X509Certificate caCert;
    private final PrivateKey caKey;
    private final X509Certificate ocspCert;
    private final PrivateKey ocspKey;

    public TestCa(Path dir) throws Exception {
        caCert = readCertificate(dir.resolve("ca.crt"));
        caKey = readKey(dir.resolve("ca.key"));
        ocspCert = readCertificate(dir.resolve("ocsp.crt"));
        ocspKey = readKey(dir.resolve("ocsp.key"));
    }

    public X509Certificate getCaCert() {
        return caCert;
    }

    public static KeyPair newKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    /**
     * A subject with the attributes the program reads: given name, surname, CN, serial number
     * (FIN), DN qualifier (certificate type) and, for an organisation, O ("name code") and T.
     */
    public static X500Name subject(User user, String dnType, User.Organization org) {
        X500NameBuilder builder = new X500NameBuilder(BCStyle.INSTANCE);
        builder.addRDN(BCStyle.C, "AZ");
        if (org != null) {
            builder.addRDN(BCStyle.O, org.name + " " + org.code);
            builder.addRDN(BCStyle.T, org.position);
        }
        builder.addRDN(BCStyle.CN, user.surname + " " + user.name + " " + user.fin);
        builder.addRDN(BCStyle.SURNAME, user.surname);
        builder.addRDN(BCStyle.GIVENNAME, user.name);
        builder.addRDN(BCStyle.SERIALNUMBER, user.fin);
        builder.addRDN(BCStyle.DN_QUALIFIER, dnType);
        return builder.build();
    }

    /**
     * A certificate for the key, valid from yesterday for validDays; signing certificates carry
     * nonRepudiation, the others digitalSignature.
     */
    public X509Certificate issue(X500Name subject, KeyPair keys, boolean signing, int validDays) throws Exception {
        Date from = new Date(System.currentTimeMillis() - DAY);
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(
                new JcaX509CertificateHolder(caCert).getSubject(), BigInteger.valueOf(serials.incrementAndGet()),
                from, new Date(from.getTime() + validDays * DAY), subject, keys.getPublic());
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
        builder.addExtension(Extension.keyUsage, true,
                new KeyUsage(signing ? KeyUsage.nonRepudiation : KeyUsage.digitalSignature | KeyUsage.keyEncipherment));
        X509CertificateHolder holder = builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKey));
        return new JcaX509CertificateConverter().getCertificate(holder);
    }

    /**
     * A PKCS#12 key store, Base64 encoded, holding the key and its certificate chain under alias.
     */
    public String pkcs12(String alias, KeyPair keys, X509Certificate cert, String password) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12", "BC");
        store.load(null, null);
        store.setKeyEntry(alias, keys.getPrivate(), password.toCharArray(), new X509Certificate[] {cert, caCert});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        store.store(out, password.toCharArray());
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /**
     * Answers an OCSP request: status good for every certificate of this CA, unknown for others,
     * the request's nonce copied, signed by the responder and named by its subject.
     */
    public byte[] answerOcsp(byte[] request) throws Exception {
        OCSPReq req = new OCSPReq(request);
        X509CertificateHolder caHolder = new JcaX509CertificateHolder(caCert);
        BasicOCSPRespBuilder builder = new BasicOCSPRespBuilder(new RespID(new JcaX509CertificateHolder(ocspCert).getSubject()));
        for (Req one : req.getRequestList()) {
            boolean ours = one.getCertID().matchesIssuer(caHolder, new JcaDigestCalculatorProviderBuilder().build());
            // The status depends only on whether the request's issuer hashes match this CA, and
            // the serial number is never looked up, so no certificate is ever reported revoked. An
            // OCSP responder under RFC 6960 answers from the issuer's revocation records and can
            // return revoked.
            builder.addResponse(one.getCertID(), ours ? CertificateStatus.GOOD
                    : new org.bouncycastle.cert.ocsp.UnknownStatus());
        }
        Extension nonce = req.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce);
        if (nonce != null) {
            builder.setResponseExtensions(new Extensions(
                    new Extension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce, false, nonce.getExtnValue())));
        }
        BasicOCSPResp basic = builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(ocspKey),
                new X509CertificateHolder[] {new JcaX509CertificateHolder(ocspCert)}, new Date());
        OCSPResp response = new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL, basic);
        return response.getEncoded();
    }

    private static X509Certificate readCertificate(Path file) throws Exception {
        try (var in = Files.newInputStream(file)) {
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
    }

    private static PrivateKey readKey(Path file) throws Exception {
        String pem = Files.readString(file).replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem)));
    }
}
