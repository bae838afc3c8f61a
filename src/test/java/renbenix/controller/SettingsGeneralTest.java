/*
 * Checks the General part of Settings: switching the language, storing a typed default folder, the
 * first-run reset and the question asked when the window is closed while Settings is open. Each
 * test starts as a new user, with the program's stage kept in a field and Settings already open.
 */
package renbenix.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import renbenix.ProgramFixture;

import javafx.application.Platform;
import javafx.scene.Group;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.testfx.util.WaitForAsyncUtils;

class SettingsGeneralTest extends ProgramFixture {

    private Stage stage;

    @BeforeEach
    void startOnTheMainScreen() throws Exception {
        newUser();
        stage = startProgram();
        clickOn("Settings");
    }

    @AfterEach
    void close() throws Exception {
        closeWindows();
    }

    @Test
    void languageSwitchRelabelsEveryTextAndTheLogo() {
        clickOn("Azərbaycan");
        assertEquals("az", prefs().get("lang", ""));
        // The main screen's button is relabelled as well, not only the Settings view.
        assertEquals("Faylları seç", lookup("#chooseFIleId").queryAs(Button.class).getText());
        assertEquals("Parametrlər", lookup(".setting-main-label").queryAs(Label.class).getText());
        clickOn("English");
        assertEquals("en", prefs().get("lang", ""));
        assertEquals("Choose files", lookup("#chooseFIleId").queryAs(Button.class).getText());
        assertInstanceOf(Group.class, lookup("#renbeNixLogo").queryAs(Button.class).getGraphic());
    }

    @Test
    void aDefaultDirectoryTypedIntoItsFieldIsStored() {
        clickOn("Select the default folder");
        // The path is stored as it is typed, with no separate confirm step.
        clickOn(".path-field").write("/tmp/docs");
        assertEquals("/tmp/docs", prefs().get("docDirectoryPath", ""));
    }

    @Test
    void firstRunClearsThePreferencesAndOpensTheWelcomeScreen() throws Exception {
        // A key that newUser does not write shows that first run clears everything, not only what
        // newUser put there.
        prefs().put("userId", "A1B2C3");
        clickOn("First run");
        // The dialog's confirming button carries the remove-cancel-btn class.
        clickOn(lookup(".remove-cancel-btn").queryButton());
        WaitForAsyncUtils.waitForFxEvents();
        assertEquals(0, prefs().keys().length);
        assertNotNull(lookup("#welcomeText").query());
    }

    @Test
    void closingWithTheSettingsOpenAsksFirst() {
        // The close request is fired on the FX thread through runLater, as the window system would
        // deliver it, and the wait lets the question appear before the answer is clicked.
        Platform.runLater(() -> stage.fireEvent(new WindowEvent(stage, WindowEvent.WINDOW_CLOSE_REQUEST)));
        WaitForAsyncUtils.waitForFxEvents();
        clickOn("No");
        assertTrue(stage.isShowing());
        Platform.runLater(() -> stage.fireEvent(new WindowEvent(stage, WindowEvent.WINDOW_CLOSE_REQUEST)));
        WaitForAsyncUtils.waitForFxEvents();
        clickOn("Yes");
        WaitForAsyncUtils.waitForFxEvents();
        assertFalse(stage.isShowing());
    }
}
