package renbenix;

import renbenix.controller.Main;
import renbenix.util.SingleObject;

import ee.talrolor.asanimza.toolkit.MisServices;

import java.util.prefs.Preferences;

import javafx.stage.Stage;
import javafx.stage.Window;

import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;
import org.testfx.util.WaitForAsyncUtils;

/**
 * Starts the program as Main does, on preferences kept under target/prefs, and closes its windows
 * after each test.
 */
public class ProgramFixture extends FxRobot {

    static {
        MisServices.initConf("jar://misservices.cfg.prod");
    }

    public static Preferences prefs() {
        return SingleObject.getUserPreferences();
    }

    public static void clearPrefs() throws Exception {
        prefs().clear();
    }

    /** Main.start on a new stage, with whatever the preferences hold. */
    public Stage startProgram() throws Exception {
        FxToolkit.registerPrimaryStage();
        return FxToolkit.setupFixture(() -> {
            Stage stage = new Stage();
            new Main().start(stage);
            return stage;
        });
    }

    public static void closeWindows() throws Exception {
        FxToolkit.setupFixture(() -> {
            for (Window window : Window.getWindows().toArray(new Window[0])) {
                if (window instanceof Stage && window != FxToolkit.toolkitContext().getRegisteredStage()) {
                    ((Stage) window).close();
                }
            }
        });
        WaitForAsyncUtils.waitForFxEvents();
    }
}
