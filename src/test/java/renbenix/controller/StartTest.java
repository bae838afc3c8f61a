/*
 * UI tests that drive the whole program through the fixture's TestFX helpers, each starting from
 * cleared preferences and ending with all windows closed. The first run shows the welcome screen
 * in the machine language. Choosing a language there and pressing the button stores the start
 * screen and language in the preferences, then walks through the introduction to the main menu. A
 * later run with those two preferences already stored goes straight to the main screen in the
 * stored language.
 */
package renbenix.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import renbenix.ProgramFixture;

import java.util.Locale;

import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.testfx.util.WaitForAsyncUtils;

class StartTest extends ProgramFixture {

    @BeforeEach
    void clean() throws Exception {
        // Stored startFxml and lang values from an earlier test would skip the welcome screen, as
        // the second test shows, so they are wiped before each test.
        clearPrefs();
    }

    @AfterEach
    void close() throws Exception {
        closeWindows();
    }

    @Test
    @SuppressWarnings("unchecked")
    void firstStartLeadsFromWelcomeThroughTheIntroductionToTheMainScreen() throws Exception {
        // The machine locale is kept and "az" forced so the first title is Azerbaijani on any
        // machine; the finally block restores it even when an assertion fails, so other tests keep
        // the machine's locale.
        Locale machine = Locale.getDefault();
        Locale.setDefault(new Locale("az"));
        try {
            startProgram();
            assertEquals("Xoş gəlmisiniz", lookup("#title").queryAs(Label.class).getText());
            ComboBox<Locale> combo = lookup("#combo").queryComboBox();
            // Index 1 of the combo is expected to be English, which the next assertion checks;
            // interact runs the selection on the FX thread.
            interact(() -> combo.getSelectionModel().select(1));
            assertEquals("Welcome", lookup("#title").queryAs(Label.class).getText());

            clickOn("#button");
        } finally {
            Locale.setDefault(machine);
        }
        // These are the values the second test seeds to simulate a later start, here with the
        // language just chosen.
        assertEquals("signature_drag_file", prefs().get("startFxml", ""));
        assertEquals("en", prefs().get("lang", ""));
        assertEquals("What you can do with the application", lookup("#allow").queryAs(Label.class).getText());

        clickOn("#signDocumentId");
        assertEquals("How to sign a document", lookup("#howToSign").queryAs(Label.class).getText());
        clickOn("#nextAsanId");
        assertEquals("Change user ID", lookup("#changeUserId").queryAs(Label.class).getText());
        clickOn("#howToSignCircle");
        clickOn("#myAsanImzaCircle");
        clickOn("#nextSignatureId");
        // The main menu's button is still in English, so the choice made on the welcome screen
        // carries through the introduction.
        assertNotNull(lookup("#mainMenuVBox").query());
        assertEquals("Choose files", lookup("#chooseFIleId").queryButton().getText());
    }

    @Test
    void laterStartOpensTheMainScreenInTheStoredLanguage() throws Exception {
        // Same keys the first test writes, but with "az", so the program is expected to open the
        // main screen in Azerbaijani without the welcome screen.
        prefs().put("startFxml", "signature_drag_file");
        prefs().put("lang", "az");
        startProgram();
        // Pending FX events are let through before the lookups, so the screen is built when it is
        // queried.
        WaitForAsyncUtils.waitForFxEvents();
        assertNotNull(lookup("#headerBox").query());
        assertEquals("Faylları seç", lookup("#chooseFIleId").queryAs(Button.class).getText());
    }
}
