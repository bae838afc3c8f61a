/*
 * TestFX tests of two UI helpers. The ScreenLoader's spinning image must stop turning once its
 * pane is removed. A confirmed overwrite in OverrideFile whose source does not exist must leave
 * the target file unchanged. The primary stage is registered once for the class, and every window
 * is closed after each test.
 */
package renbenix.view;

import static org.junit.jupiter.api.Assertions.assertEquals;

import renbenix.ProgramFixture;
import renbenix.view.createDesign.ScreenLoader;
import renbenix.view.method.OverrideFile;

import java.nio.file.Files;
import java.nio.file.Path;

import javafx.application.Platform;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;
import org.testfx.util.WaitForAsyncUtils;


class LoaderAndOverwriteTest extends FxRobot {

    @BeforeAll
    static void toolkit() throws Exception {
        FxToolkit.registerPrimaryStage();
    }

    @AfterEach
    void close() throws Exception {
        ProgramFixture.closeWindows();
    }

    @Test
    void theLoaderStopsTurningOnceItIsRemoved() throws Exception {
        AnchorPane pane = new AnchorPane();
        // getScreenLoader runs on the FX thread; the test expects it to add a FlowPane with id
        // gifFLowPane whose first child is the turning ImageView.
        interact(() -> new ScreenLoader().getScreenLoader(pane, 1));
        FlowPane loader = (FlowPane) pane.lookup("#gifFLowPane");
        ImageView image = (ImageView) loader.getChildren().get(0);
        interact(() -> pane.getChildren().remove(loader));
        // The angle is read after removal, then 500 ms pass and FX events are flushed; an
        // unchanged angle shows no rotation was applied after the loader left the scene.
        double angle = image.getRotate();
        Thread.sleep(500);
        WaitForAsyncUtils.waitForFxEvents();
        assertEquals(angle, image.getRotate());
    }

    @Test
    void aConfirmedOverwriteWhoseSourceCannotBeReadLeavesTheFileAsItWas(@TempDir Path dir) throws Exception {
        // The target already exists with content "kept", so the dialog is asked about a real
        // overwrite.
        Path target = Files.writeString(dir.resolve("a.txt"), "kept");
        // runLater returns at once, so the test thread is free to click the dialog; the source
        // "gone/a.txt" has the target's name but lies in a folder that does not exist, so it
        // cannot be read.
        Platform.runLater(() -> new OverrideFile().getAlertFileDescription(dir.toString(), dir.resolve("gone/a.txt").toFile(), false));
        WaitForAsyncUtils.waitForFxEvents();
        // "Yes" confirms the overwrite, which then fails to read the source.
        clickOn("Yes");
        WaitForAsyncUtils.waitForFxEvents();
        assertEquals("kept", Files.readString(target));
    }
}
