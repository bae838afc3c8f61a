/*
 * A user of the stand-in service of stubs/ (the real service keeps its users itself), read from
 * stubs/data/users.json, with the keys and certificates the stand-in issues to them at start.
 * "answer" is what the user does on the phone for every transaction: confirm (the default),
 * USER_CANCEL, SIM_ERROR or another status of the service.
 */
package standin;

import ee.talrolor.azca.common.CommonConstants;

import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class User {

    public static class Organization {
        String code, name, type, position;
    }

    /** A key and its certificate. */
    public static class Credential {
        final KeyPair keys;
        final X509Certificate cert;

        Credential(KeyPair keys, X509Certificate cert) {
            this.keys = keys;
            this.cert = cert;
        }
    }

    final String phoneNumber, name, surname, fin, answer;
    volatile String userId;
    final List<Organization> organizations = new ArrayList<>();
    /** Signing credentials by certificate identifier. */
    final Map<String, Credential> signing = new LinkedHashMap<>();
    Credential authentication, accessToken;

    User(JSONObject json) {
        phoneNumber = (String) json.get("phoneNumber");
        userId = (String) json.get("userId");
        name = (String) json.get("name");
        surname = (String) json.get("surname");
        fin = (String) json.get("fin");
        answer = (String) json.getOrDefault("answer", "confirm");
        for (Object o : (JSONArray) json.get("organizations")) {
            JSONObject org = (JSONObject) o;
            Organization organization = new Organization();
            organization.code = (String) org.get("code");
            organization.name = (String) org.get("name");
            organization.type = (String) org.get("type");
            organization.position = (String) org.get("position");
            organizations.add(organization);
        }
    }

    /**
     * Issues the authentication, access and signing certificates: one personal, and one business
     * or governmental per organisation.
     */
    void issueCertificates(TestCa ca, int validDays) throws Exception {
        authentication = credential(ca, CommonConstants.DN_TYPE_AUTHENTICATION, null, false, validDays);
        accessToken = credential(ca, CommonConstants.DN_TYPE_AUTHENTICATION, null, false, validDays);
        signing.put(fin + "-personal", credential(ca, CommonConstants.DN_TYPE_PERSONAL_SIGNATURE, null, true, validDays));
        for (Organization org : organizations) {
            boolean business = "business".equals(org.type);
            signing.put(fin + "-" + org.type + "-" + org.code, credential(ca, business
                    ? CommonConstants.DN_TYPE_BUSINESS_SIGNATURE : CommonConstants.DN_TYPE_GOVERNMENTAL_SIGNATURE, org, true, validDays));
        }
    }

    private Credential credential(TestCa ca, String dnType, Organization org, boolean signing, int validDays) throws Exception {
        KeyPair keys = TestCa.newKeyPair();
        return new Credential(keys, ca.issue(TestCa.subject(this, dnType, org), keys, signing, validDays));
    }
}
