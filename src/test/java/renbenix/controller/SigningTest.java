/*
 * Checks signing end to end against the local service: a new container signed by a new user who
 * logs in along the way, a second signature added to a saved container, a business certificate,
 * and the phone answers that end a signing. signNewContainerAsNewUser puts two files on screen and
 * starts signing. pick then chooses a certificate by the start of its label, waits for success and
 * loads contract.adoc from disk. Config.openFilePath is cleared after each test so that a later
 * start does not reopen the container.
 */
package renbenix.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import renbenix.ProgramFixture;
import renbenix.util.Config;

import ee.talrolor.asanimza.toolkit.FileSignature;
import ee.talrolor.asanimza.toolkit.MisServices;
import ee.talrolor.asanimza.toolkit.SignedContainer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import renbenix.response.CheckSignStatusResponse;
import renbenix.response.CreateOrAddSignatureResponse;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SigningTest extends ProgramFixture {

    @TempDir
    Path dir;
    private File first, second, adoc;

    @BeforeAll
    static void service() throws Exception {
        startStandIn();
    }

    @BeforeEach
    void newUserWithTwoFiles() throws Exception {
        newUser();
        first = dir.resolve("contract.pdf").toFile();
        second = dir.resolve("annex.txt").toFile();
        Files.writeString(first.toPath(), "contract");
        Files.writeString(second.toPath(), "annex");
        // The container path follows the first file's base name, and pick loads the result from
        // there.
        adoc = dir.resolve("contract.adoc").toFile();
    }

    @AfterEach
    void close() throws Exception {
        closeWindows();
        Config.openFilePath = "";
    }

    /** Chooses both files and asks to sign them, logging in first as a new user. */
    private void signNewContainerAsNewUser() throws Exception {
        startProgram();
        AnchorPane anchorPane = lookup("#anchorPane").queryAs(AnchorPane.class);
        // Both lists get their own ArrayList of the same two files, and the call runs on the FX
        // thread through interact.
        interact(() -> new ChooseOrDragFileController().createDynamicBody(new ArrayList<>(List.of(first, second)),
                new ArrayList<>(List.of(first, second)), anchorPane));
        clickOn("Sign with Asan Imza");
        waitUntil(() -> lookup(".login-btn").tryQuery().isPresent());
        logIn("+994501234567", "A1B2C3");
    }

    /** Picks a certificate in the chooser and confirms, then waits for the signed container. */
    private SignedContainer pick(String pane, String certificateStartingWith, int signatures) throws Exception {
        waitUntil(() -> lookup("#ok-dialog-btn").tryQuery().isPresent());
        clickOn(pane);
        // The chooser fills in after it opens, so the certificate label is awaited before it is
        // clicked.
        waitUntil(() -> lookup(".accordion-tab-pane-input").match(n -> ((Label) n).getText().startsWith(certificateStartingWith)).tryQuery().isPresent());
        clickOn((Label) lookup(".accordion-tab-pane-input").match(n -> ((Label) n).getText().startsWith(certificateStartingWith)).query());
        clickOn("#ok-dialog-btn");
        waitUntil(() -> lookup("The files were signed successfully.").tryQuery().isPresent());
        SignedContainer container = SignedContainer.loadFromFile(adoc.getPath());
        assertEquals(signatures, container.getSignatures().size());
        // An empty list from verifyContainer means it reported no verification problems for the
        // container.
        assertTrue(container.verifyContainer().isEmpty());
        return container;
    }

    @Test
    void personalSignatureThenAGovernmentalOneAddedToTheSignedContainer() throws Exception {
        signNewContainerAsNewUser();
        SignedContainer signed = pick("Personal", "Mammadova Aysel", 1);
        FileSignature signature = signed.getSignatures().get(0);
        assertEquals("Mammadova Aysel 5ABCD12", MisServices.getCN(signature.getSignersCertificate()));
        // The signature carries the responder's certificate as well as the signer's.
        assertNotNull(signature.getRespondersCertificate());
        assertEquals(2, signed.getDataFiles().size());
        assertTrue(lookup(".signature-name-label").tryQuery().isPresent());

        closeWindows();
        Config.openFilePath = adoc.getPath();
        startProgram();
        waitUntil(() -> lookup("Add signature").tryQuery().isPresent());
        clickOn("Add signature");
        waitUntil(() -> lookup(".login-btn").tryQuery().isPresent());
        // The form is sent without being filled in, so the add-signature log-in has to work from
        // what the first log-in stored.
        clickOn(".login-btn");
        // Adding keeps the first signature: the container now holds two, with the new one second.
        SignedContainer twice = pick("Governmental", "2009876541", 2);
        assertEquals("2009876541", MisServices.getOrganizationCode(twice.getSignatures().get(1).getSignersCertificate()));
    }

    @Test
    void businessCertificateChosenByItsOrganisationCode() throws Exception {
        signNewContainerAsNewUser();
        SignedContainer signed = pick("Business", "1401234561", 1);
        assertEquals("Kapital Trade MMC", MisServices.getOrganizationName(signed.getSignatures().get(0).getSignersCertificate()));
    }

    @Test
    void whatTheSignerAnswersOnThePhoneIsShownInItsOwnWords() throws Exception {
        startProgram();
        openLogInFromSettings();
        logIn("+994501234567", "A1B2C3");
        // The token and password are read only after the log-in has stored them.
        waitUntil(() -> !prefs().get("userFin", "").isEmpty());
        AnchorPane anchorPane = lookup("#anchorPane").queryAs(AnchorPane.class);
        String token = prefs().get("accessToken", ""), password = prefs().get("password", "");
        String[][] signers = {
            {"+994551112233", "777777", "The operation was cancelled on the phone."},
            {"+994702223344", "SIM001", "SIM card error."},
        };
        for (String[] signer : signers) {
            // SignFiles is called directly, without the screen, for each signer's phone and ID;
            // checkSignStatus is then asked about the transaction id that the sign request
            // returned.
            CreateOrAddSignatureResponse sign = SignFiles.createOrAddSignature(new ArrayList<>(List.of(first)), null,
                    signer[0], signer[1], null, token, password, 123467, 1, anchorPane, null);
            CheckSignStatusResponse status = SignFiles.checkSignStatus(null, new Button(), null, null, token, password, 123467,
                    sign.getSignFilesResponse().getResult().getTransactionId(), List.of(first), sign.getSignedContainer(), null, anchorPane);
            // The status must be the program's own text for that signer's answer on the phone.
            assertEquals(signer[2], status.getStatus());
        }
    }
}
