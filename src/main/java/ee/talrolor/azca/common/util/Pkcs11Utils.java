package ee.talrolor.azca.common.util;

import iaik.pkcs.pkcs11.Mechanism;
import iaik.pkcs.pkcs11.Module;
import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.Slot;
import iaik.pkcs.pkcs11.Token;
import iaik.pkcs.pkcs11.TokenException;
import iaik.pkcs.pkcs11.objects.RSAPrivateKey;
import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;
import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helpers for working with RSA private keys on a PKCS#11 token through the IAIK wrapper.
 */
public class Pkcs11Utils {

    private static final Logger LOG = LoggerFactory.getLogger(Pkcs11Utils.class);

    /**
     * Creates a session for a token in a particular module using a PIN.
     * 
     * @param module
     *            - HSM module containing the tokens
     * @param pin
     *            - PIN code to log in to the HSM
     * @return A session that can be used later to find some key or signing
     * @throws Exception
     *             - Exception of various types
     */
    public static Session getSession(Module module, String pin) throws Exception {
        if (pin == null) {
            throw new Exception("Cannot create HSM session, pin code is not set");
        }
        Session session = null;
        // Only slots with a token present are listed; with none, the loop never runs and null is
        // returned.
        Slot[] slots = module.getSlotList(true);

        for (int i = 0; i < slots.length; i++) {
            Token token = slots[i].getToken();
            // Opens a serial, read-only session on each token until the PIN is accepted on one.
            session = token.openSession(true, false, null, null);
            try {
                // Logs in as the normal user, not the security officer.
                session.login(true, pin.toCharArray());
                break;
            } catch (PKCS11Exception e) {
                LOG.warn("PIN code didn't match the token " + token.getTokenInfo().getLabel());

                // if we have checked all the tokens, but pin code didn't
                // match some token, then throw exception
                if ((slots.length == 1) || (i == (slots.length - 1))) {
                    LOG.error("Exception: ", e);
                    closeSession(session);
                    throw new Exception("Wrong PIN code");
                }
                // Only this token's session is closed; the module stays open for the next token.
                session.closeSession();
            }
        }
        return session;
    }

    /**
     * Searches for the private key by ID first and then by label
     * 
     * @param session
     *            to use for finding the key
     * @param id
     *            ID or label to search
     * @return the first private RSA key with this ID or label or null
     * @throws Exception
     *             in the case of error
     */
    public static RSAPrivateKey findPrivateKeyByIdOrLabel(Session session, String id) throws Exception {
        RSAPrivateKey ret = findPrivateKeyById(session, id);
        if (ret == null) {
            ret = findPrivateKeyByLabel(session, id);
        }
        return ret;
    }

    /**
     * Searches for the private key using ID
     * 
     * @param session
     *            to use for finding the key
     * @param id
     *            ID to search
     * @return the first private RSA key with this ID or null
     * @throws Exception
     *             in the case of error
     */
    public static RSAPrivateKey findPrivateKeyById(Session session, String id) throws Exception {
        return findPrivateKey(session, false, id);
    }

    /**
     * Searches for the private key using label
     * 
     * @param session
     *            to use for finding the key
     * @param label
     *            to search
     * @return the first private RSA key with this label or null
     * @throws Exception
     *             in the case of error
     */
    public static RSAPrivateKey findPrivateKeyByLabel(Session session, String label) throws Exception {
        return findPrivateKey(session, true, label);
    }

    private static RSAPrivateKey findPrivateKey(Session session, boolean byLabel, String label) throws Exception {
        if (label == null) {
            throw new Exception("Empty key label");
        }
        RSAPrivateKey privateKey = null;
        RSAPrivateKey searchTemplate = new RSAPrivateKey();
        if (byLabel) {
            searchTemplate.getLabel().setCharArrayValue(label.toCharArray());
        } else {
            // The ID is matched against the string's bytes in the platform default charset.
            searchTemplate.getId().setByteArrayValue(label.getBytes());
        }
        // Only keys with the decrypt attribute set match, so a key without it is not found under
        // its ID or label.
        searchTemplate.getDecrypt().setBooleanValue(Boolean.TRUE);
        session.findObjectsInit(searchTemplate);
        Object[] pk = session.findObjects(1);
        if (pk.length > 0) {
            privateKey = (RSAPrivateKey) pk[0];
        }
        // Ends the search so the session can start another find operation.
        session.findObjectsFinal();
        return privateKey;
    }

    /**
     * Closes a session to the HSM
     * 
     * @param session
     *            session to close, may be null
     */
    public static void closeSession(Session session) {
        if (session != null) {
            try {
                session.logout();
                if (session.getModule() != null) {
                    // This also finalizes the whole module, so call it only when no other session
                    // on the module is still needed.
                    session.getModule().finalize(null);
                }
            } catch (TokenException e) {
                LOG.warn("Exception: ", e);
            }
        }
    }

    public static byte[] sign(Session session, byte[] data, RSAPrivateKey privateKey) throws Exception {
        if (session != null) {
            // signing using the private key
            session.signInit(Mechanism.get(PKCS11Constants.CKM_RSA_PKCS), privateKey);
            return session.sign(data);

        } else {
            throw new Exception("Session not started");
        }
    }
}
