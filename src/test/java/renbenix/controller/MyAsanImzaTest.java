/*
 * Checks the certificate page reached through the My Asan Imza button: what a log-in shows and
 * caches in preferences, how Refresh replaces the cached view with a table from the service,
 * prolonging certificates, and the form for changing the user ID. The local service is started
 * once for the class, and each test begins as a new user on the page's log-in form. shown finds a
 * certificate text area by the start of its text, which is how the cached view is read, while the
 * refreshed view is read from its TableView.
 */
package renbenix.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import renbenix.ProgramFixture;
import renbenix.dto.CertificateData;

import java.awt.HeadlessException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MyAsanImzaTest extends ProgramFixture {

    @BeforeAll
    static void service() throws Exception {
        startStandIn();
    }

    @BeforeEach
    void newUserOnMyAsanImza() throws Exception {
        newUser();
        startProgram();
        clickOn("#myAsanImzaBtn");
        clickOn("Log in to see your data");
        waitUntil(() -> lookup(".login-btn").tryQuery().isPresent());
    }

    @AfterEach
    void close() throws Exception {
        closeWindows();
    }

    private boolean shown(String textStart) {
        return lookup(".cert-value-style").match(n -> ((TextArea) n).getText().startsWith(textStart)).tryQuery().isPresent();
    }

    @Test
    void afterLogInThePageShowsTheUserAndEveryCertificateAndCachesThem() throws Exception {
        logIn("+994501234567", "A1B2C3");
        waitUntil(() -> shown("1. Aysel Mammadova (5ABCD12)"));
        assertTrue(shown("2. Kapital Trade MMC″ (1401234561)"));
        assertTrue(shown("3. Vergi Xidmeti″ (2009876541)"));
        assertEquals(Color.WHITE, lookup(".asan-imza-body-pane").queryAs(Region.class).getBackground().getFills().get(0).getFill());
        // The certificates key stores a marker equal to its own name, businessCertList holds the
        // organisation codes, and endDate holds a date in dd-MM-yyyy form.
        assertEquals("certificates", prefs().get("certificates", ""));
        assertTrue(prefs().get("businessCertList", "").contains("1401234561"));
        assertTrue(prefs().get("endDate", "").matches("\\d\\d-\\d\\d-\\d{4}"));
    }

    @Test
    void refreshPutsATableOfTheServicesAnswerInPlaceOfTheCachedOne() throws Exception {
        logIn("+994501234567", "A1B2C3");
        waitUntil(() -> shown("3. Vergi Xidmeti″ (2009876541)"));
        // After businessCertList is emptied, leaving and re-entering the page shows only the
        // personal entry, so the page is drawn from the cache.
        prefs().put("businessCertList", "[]");
        clickOn("#signatureBtn");
        clickOn("#myAsanImzaBtn");
        waitUntil(() -> shown("1. Aysel Mammadova (5ABCD12)"));
        assertFalse(shown("2. "));

        clickOn("Refresh");
        // Refresh does not use the emptied cache: the table lists all three certificates from the
        // service, the personal one with a usage suffix, and the text areas are gone.
        waitUntil(() -> lookup(".table-view").tryQuery().isPresent());
        TableView<CertificateData> table = lookup(".table-view").queryTableView();
        assertEquals(List.of("1. Aysel Mammadova (5ABCD12)- ŞƏXSİ İSTİFADƏ İLƏ BAĞLI", "2. Kapital Trade MMC″ (1401234561)",
                "3. Vergi Xidmeti″ (2009876541)"), table.getItems().stream().map(CertificateData::getCertificate).toList());
        assertFalse(shown("1. Aysel"));
    }

    @Test
    void refreshOfAUserWithoutOrganisationsKeepsTheProlongColumnAndItsButton() throws Exception {
        logIn("+994503334455", "K4M5N6");
        waitUntil(() -> shown("1. Kamran Guliyev (9KLM789)"));
        // An end date one month ahead, stored in dd-MM-yyyy form, is what brings up the prolong
        // button in this test.
        prefs().put("endDate", LocalDate.now().plusMonths(1).format(DateTimeFormatter.ofPattern("dd-MM-yyyy")));
        clickOn("Refresh");
        waitUntil(() -> lookup(".prolong-certificate-btn").tryQuery().isPresent());
        TableView<CertificateData> table = lookup(".table-view").queryTableView();
        // The reorder reads get(3), so the refreshed table must have a fourth column even for a
        // user without organisations; the size check then confirms that setAll kept all four.
        interact(() -> table.getColumns().setAll(List.of(table.getColumns().get(3), table.getColumns().get(0),
                table.getColumns().get(1), table.getColumns().get(2))));
        assertEquals(4, table.getColumns().size());
    }

    @Test
    void prolongOfABusinessCertificateGoesToTheDesktopLikeThePersonalOne() throws Exception {
        logIn("+994501234567", "A1B2C3");
        waitUntil(() -> shown("3. Vergi Xidmeti″ (2009876541)"));
        prefs().put("endDate", LocalDate.now().plusMonths(1).format(DateTimeFormatter.ofPattern("dd-MM-yyyy")));
        clickOn("#signatureBtn");
        clickOn("#myAsanImzaBtn");
        waitUntil(() -> lookup("#prolong-business-cert-3").tryQuery().isPresent());
        // Headless, the desktop refuses each call: that refusal shows the call was made.
        List<Throwable> refused = new CopyOnWriteArrayList<>();
        // The handler is the default one for the whole JVM, so the finally block puts the old one
        // back even when the wait times out.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> refused.add(e));
        try {
            // Clicks the buttons of the second and third certificates; two refusals are awaited,
            // one per click.
            clickOn("#prolong-business-cert-2");
            clickOn("#prolong-business-cert-3");
            waitUntil(() -> refused.size() == 2);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertTrue(refused.stream().allMatch(e -> e instanceof HeadlessException));
    }

    @Test
    void changeUserIdChecksTheFormThenChangesTheIdAtTheService() throws Exception {
        logIn("+994503334455", "K4M5N6");
        waitUntil(() -> lookup("Change Asan User ID").tryQuery().isPresent());
        clickOn(lookup("Change Asan User ID").queryButton());
        waitUntil(() -> lookup(".login-btn").tryQuery().isPresent());
        // Each row gives the current ID, the new ID and its repetition, followed by the message
        // expected, and each row trips a single check: empty fields, missing repetition, mismatch,
        // an unchanged ID, a bad format or a wrong current ID.
        String[][] cases = {
            {"", "", "", "Please enter your user ID."},
            {"K4M5N6", "NEW123", "", "Please repeat the new user ID."},
            {"K4M5N6", "NEW123", "NEW124", "The new user ID and its repetition must match."},
            {"K4M5N6", "K4M5N6", "K4M5N6", "The new user ID must differ from the current one."},
            {"K4M5N6", "NEW-12", "NEW-12", "The user ID must be six letters or digits."},
            {"AAAAAA", "NEW123", "NEW123", "This is not your current user ID."},
        };
        for (String[] c : cases) {
            fill(c[0], c[1], c[2]);
            assertEquals(c[3], lookup("#not-text-area").queryAs(TextArea.class).getText());
        }
        fill("K4M5N6", "NEW123", "NEW123");
        // A valid change is confirmed by the stored userId taking the new value.
        waitUntil(() -> "NEW123".equals(prefs().get("userId", "")));
        assertTrue(lookup("Your user ID has been changed.").tryQuery().isPresent());
    }

    private void fill(String current, String newId, String repeat) {
        interact(() -> {
            lookup(".login-elements-text-field").nth(0).queryAs(TextField.class).setText(current);
            lookup(".login-elements-text-field").nth(1).queryAs(TextField.class).setText(newId);
            lookup(".login-elements-text-field").nth(2).queryAs(TextField.class).setText(repeat);
        });
        clickOn(".login-btn");
    }
}
