/*
 * Checks that each status class's supportedStatus accepts its own success status and shared ones
 * such as OUTSTANDING_TRANSACTION and USER_CANCEL, but rejects another class's success status and
 * null.
 */
package ee.talrolor.asanimza.toolkit;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StatusResponseTest {

    @Test
    void eachStatusClassAcceptsItsOwnSuccessAndTheCommonStatuses() {
        assertTrue(AuthenticateStatusResponse.supportedStatus("USER_AUTHENTICATED"));
        assertTrue(AuthenticateStatusResponse.supportedStatus("OUTSTANDING_TRANSACTION"));
        assertFalse(AuthenticateStatusResponse.supportedStatus("SIGNATURE_CREATED"));
        assertTrue(SignStatusResponse.supportedStatus("SIGNATURE_CREATED"));
        assertTrue(SignStatusResponse.supportedStatus("USER_CANCEL"));
        assertFalse(SignStatusResponse.supportedStatus("USER_AUTHENTICATED"));
        // A null status gives false rather than an exception.
        assertFalse(SignStatusResponse.supportedStatus(null));
    }
}
