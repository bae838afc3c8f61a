package renbenix;

import renbenix.controller.Main;
import renbenix.util.SingleObject;

import ee.talrolor.asanimza.toolkit.MisServices;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.prefs.Preferences;

import javafx.stage.Stage;
import javafx.stage.Window;

import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;
import org.testfx.util.WaitForAsyncUtils;

import standin.StandInService;

/**
 * Starts the program as Main does, on preferences kept under target/prefs, and closes its windows
 * after each test.
 */
public class ProgramFixture extends FxRobot {

    private static StandInService standIn;

    static {
        MisServices.initConf("jar://misservices.cfg.prod");
    }

    /** The stand-in service on 127.0.0.1:8083, where the program's configuration points. */
    public static synchronized void startStandIn() throws Exception {
        if (standIn == null) {
            standIn = new StandInService(Paths.get("stubs/data"), Paths.get("target/feedback"), 1000, 365);
            standIn.start(8083);
        }
    }

    /** A container of the files, signed with the personal certificate at the stand-in. */
    public static ee.talrolor.asanimza.toolkit.SignedContainer signedAtTheStandIn(java.util.List<ee.talrolor.asanimza.toolkit.DataFileDescription> files) throws Exception {
        ee.talrolor.asanimza.toolkit.MisClient client = new example.ToolkitExample.HttpMisClient("http://127.0.0.1:8083/mis");
        client.start();
        java.util.Map.Entry<String, java.security.cert.X509Certificate> cert = MisServices
                .getSigningCertificates("+994501234567", "A1B2C3", client).entrySet().iterator().next();
        ee.talrolor.asanimza.toolkit.SignFileResponse sign = MisServices.signFiles(files, "+994501234567", "A1B2C3",
                "eng", "Test", null, cert.getValue(), cert.getKey(), client);
        ee.talrolor.asanimza.toolkit.SignFileStatusResponse status;
        do {
            Thread.sleep(300);
            status = MisServices.getSignFileStatus(sign, cert.getValue(), client);
        } while ("OUTSTANDING_TRANSACTION".equals(status.getStatus()));
        return status.getSignedContainer();
    }

    /** A new user on the main screen in English. */
    public static void newUser() throws Exception {
        clearPrefs();
        prefs().put("startFxml", "signature_drag_file");
        prefs().put("lang", "en");
    }

    /** Opens the log-in form as Settings/Services/Install does. */
    public void openLogInFromSettings() throws Exception {
        clickOn("Settings");
        clickOn("Services");
        clickOn("Install");
        waitUntil(() -> lookup(".login-btn").tryQuery().isPresent());
    }

    /** Fills the log-in form and sends it. */
    public void logIn(String phone, String userId) {
        interact(() -> {
            lookup(".login-elements-text-field").nth(0).queryAs(javafx.scene.control.TextField.class).setText(phone);
            lookup(".login-elements-text-field").nth(1).queryAs(javafx.scene.control.TextField.class).setText(userId);
        });
        clickOn(".login-btn");
    }

    /** Waits up to 30 s for the condition, letting the FX thread run. */
    public static void waitUntil(BooleanSupplier condition) throws Exception {
        WaitForAsyncUtils.waitFor(30, java.util.concurrent.TimeUnit.SECONDS, () -> {
            WaitForAsyncUtils.waitForFxEvents();
            return condition.getAsBoolean();
        });
        WaitForAsyncUtils.waitForFxEvents();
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
