/*
 * Checks the log-in form reached from Settings against the local service: a successful log-in, the
 * form's own field checks, the service's error answers and a cancel on the phone. The service is
 * started once for the class, and each test gets new-user preferences and a fresh program with the
 * form already open.
 */
package renbenix.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import renbenix.ProgramFixture;

import javafx.scene.control.Label;
import javafx.scene.control.TextArea;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LoginTest extends ProgramFixture {

    @BeforeAll
    static void service() throws Exception {
        startStandIn();
    }

    @BeforeEach
    void openTheLogInFromSettings() throws Exception {
        newUser();
        startProgram();
        openLogInFromSettings();
    }

    @AfterEach
    void close() throws Exception {
        closeWindows();
    }

    private String notice() {
        return lookup("#not-text-area").queryAs(TextArea.class).getText();
    }

    @Test
    void logInStoresTheTokenAndShowsTheUserInTheHeader() throws Exception {
        // A local number without country code is accepted, and both the header and the stored
        // phoneNumber show it in the +994 form.
        logIn("0501234567", "A1B2C3");
        waitUntil(() -> lookup(".verification-code").tryQuery().isPresent());
        // The header is filled in after the verification code is shown, so a second wait covers
        // the name.
        waitUntil(() -> !lookup("#fullNameAndFin").queryAs(Label.class).getText().isEmpty());
        assertEquals("Mammadova Aysel", lookup("#fullNameAndFin").queryAs(Label.class).getText());
        assertEquals("( 5ABCD12 )", lookup("#finLabel").queryAs(Label.class).getText());
        assertEquals("+994501234567", lookup("#headerPhoneNumber").queryAs(Label.class).getText());
        assertEquals("+994501234567", prefs().get("phoneNumber", ""));
        assertEquals("5ABCD12", prefs().get("userFin", ""));
        assertTrue(!prefs().get("accessToken", "").isEmpty() && !prefs().get("password", "").isEmpty());
    }

    @Test
    void theFormChecksItsFieldsAndShowsTheServiceErrors() throws Exception {
        logIn("", "");
        assertEquals("Please enter your phone number and user ID.", notice());
        logIn("50123", "A1B2C3");
        assertEquals("The phone number is in a wrong format.", notice());
        logIn("+994509999999", "A1B2C3");
        waitUntil(() -> "Unknown phone number.".equals(notice()));
        // A number without the plus sign passes the format check and reaches the service, which
        // gives the same unknown-number answer.
        logIn("994501234567", "ZZZZZZ");
        waitUntil(() -> "Unknown phone number.".equals(notice()));
        // A phone number already stored does not let a malformed entry through.
        prefs().put("phoneNumber", "+994501234567");
        logIn("50123", "A1B2C3");
        assertEquals("The phone number is in a wrong format.", notice());
    }

    @Test
    void aCancelOnThePhoneIsShownAndNothingIsStored() throws Exception {
        logIn("551112233", "777777");
        waitUntil(() -> lookup("The operation was cancelled on the phone.").tryQuery().isPresent());
        // The empty default shows that no token was written.
        assertEquals("", prefs().get("accessToken", ""));
    }
}
