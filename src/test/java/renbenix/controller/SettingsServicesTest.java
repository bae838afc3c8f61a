/*
 * Checks the Services, Proxy and Info parts of Settings for a user logged in against the local
 * service: writing and removing the token's certificate, storing and applying the proxy fields,
 * and the info text and feedback form. The log-in in each setup closes Settings, so the setup
 * waits for the stored FIN and for the settings stack to disappear before opening Settings again.
 */
package renbenix.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import renbenix.ProgramFixture;
import renbenix.util.ConnectProxyServer;

import ee.talrolor.asanimza.toolkit.MisServices;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SettingsServicesTest extends ProgramFixture {

    @BeforeAll
    static void service() throws Exception {
        startStandIn();
    }

    @BeforeEach
    void loggedInUserInSettings() throws Exception {
        newUser();
        startProgram();
        openLogInFromSettings();
        logIn("+994501234567", "A1B2C3");
        waitUntil(() -> !prefs().get("userFin", "").isEmpty() && lookup("#settingsStack").tryQuery().isEmpty());
        clickOn("Settings");
    }

    @AfterEach
    void close() throws Exception {
        // Proxy values applied in a test become JVM system properties that outlive the windows, so
        // each test ends by handing connectProxy empty values.
        new ConnectProxyServer().connectProxy("", "", "", "");
        closeWindows();
    }

    @Test
    void showCertificateWritesTheTokensCertificateAndRemoveForgetsTheToken() throws Exception {
        // The certificate is written to the temp folder under the user's FIN; deleting it first
        // keeps an older copy from satisfying the wait.
        File cer = new File(System.getProperty("java.io.tmpdir"), "5ABCD12.cer");
        cer.delete();
        clickOn("Services");
        clickOn("Show certificate");
        waitUntil(cer::exists);
        try (FileInputStream in = new FileInputStream(cer)) {
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
            // The file must parse as X.509 and carry the logged-in user's personal code.
            assertEquals("5ABCD12", MisServices.getPersonalCode(cert));
        }

        clickOn(lookup("Remove").queryButton());
        clickOn(lookup(".remove-cancel-btn").queryButton());
        waitUntil(() -> lookup("#fullNameAndFin").queryAs(Label.class).getText().isEmpty());
        // Remove leaves only startFxml in the preferences and deletes the certificate file that
        // was written.
        assertEquals(List.of("startFxml"), List.of(prefs().keys()));
        assertTrue(!cer.exists());
    }

    @Test
    void proxyFieldsAreStoredAndAppliedOnClose() {
        clickOn("Proxy");
        // The connection check runs while the proxy fields are still empty.
        clickOn("Check connection");
        assertTrue(lookup("Network settings are correct, certificate status service is accessible!").tryQuery().isPresent());
        interact(() -> {
            List<TextField> fields = lookup(".proxy-text-field").queryAllAs(TextField.class).stream().collect(Collectors.toList());
            fields.get(0).setText("proxy.example");
            fields.get(1).setText("3128");
            fields.get(2).setText("user");
            fields.get(3).setText("secret");
        });
        // Nothing is stored until Close; then the fields go into the preferences, and the host and
        // port also go into system properties for both https and http.
        clickOn("Close");
        assertEquals("proxy.example", prefs().get("host", ""));
        assertEquals("3128", prefs().get("port", ""));
        assertEquals("user", prefs().get("proxyUsername", ""));
        assertEquals("proxy.example", System.getProperty("https.proxyHost"));
        assertEquals("3128", System.getProperty("http.proxyPort"));
    }

    @Test
    void infoShowsItsTextAndFeedbackIsCheckedAndSent() throws Exception {
        clickOn("Info");
        assertTrue(lookup(".info-text-area").queryAs(TextArea.class).getText().startsWith("This application signs"));

        clickOn("Your feedback");
        // The editable text area is the message field, which sets it apart from the read-only
        // ones.
        TextArea message = lookup(".text-area").match(n -> ((TextArea) n).isEditable()).queryAs(TextArea.class);
        interact(() -> message.setText("too short"));
        clickOn("Send feedback");
        // At nine characters, the message is below the ten-character minimum.
        assertTrue(lookup("The message must be at least 10 characters long.").tryQuery().isPresent());
        clickOn(lookup(".remove-ok-btn").queryButton());

        interact(() -> message.setText("The signing went well, thank you."));
        clickOn("Send feedback");
        waitUntil(() -> lookup("Thank you! Your feedback has been sent.").tryQuery().isPresent());
        Path newest;
        try (Stream<Path> files = Files.list(Paths.get("target/feedback"))) {
            // The service writes each message as a file under target/feedback, and the newest one
            // by modification time is taken to be this message.
            newest = files.max(Comparator.comparingLong(p -> p.toFile().lastModified())).get();
        }
        String stored = Files.readString(newest);
        assertTrue(stored.contains("The signing went well, thank you.") && stored.contains("5ABCD12"));

        // A message the service cannot store is refused, and the form keeps it.
        clickOn(lookup(".remove-ok-btn").queryButton());
        Path feedback = Paths.get("target/feedback");
        Path kept = Paths.get("target/feedback-kept");
        // A plain file with the folder's name makes the service's write fail; the finally block
        // restores the folder so that later tests still get their feedback stored.
        Files.move(feedback, kept);
        Files.writeString(feedback, "not a folder");
        try {
            interact(() -> message.setText("A message the service cannot store."));
            clickOn("Send feedback");
            waitUntil(() -> lookup("An internal error occurred. Please try again later.").tryQuery().isPresent());
            // A failed send keeps the typed message in the form.
            assertEquals("A message the service cannot store.", message.getText());
        } finally {
            Files.delete(feedback);
            Files.move(kept, feedback);
        }
    }
}
