/*
 * Drives the running program through its file-to-container screen and checks what it lists, names,
 * saves and reopens. Each test starts from newUser preferences and writes its own files under a
 * JUnit temporary directory. Files reach the screen in one of two ways: through choose, which
 * calls createDynamicBody directly, or through Config.openFilePath, which Main reads when
 * startProgram runs. The helpers listed and containerPath read the labels back, and the saved
 * containers are loaded again with SignedContainer.loadFromFile to compare bytes and names on
 * disk.
 */
package renbenix.controller;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import renbenix.ProgramFixture;
import renbenix.util.Config;

import ee.talrolor.asanimza.toolkit.DataFile;
import ee.talrolor.asanimza.toolkit.DataFileDescription;
import ee.talrolor.asanimza.toolkit.MisServices;
import ee.talrolor.asanimza.toolkit.SignedContainer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ContainerTest extends ProgramFixture {

    /**
     * JUnit gives each test a new folder, so container files written next to the chosen files do
     * not carry into other tests.
     */
    @TempDir
    Path dir;
    private File first, second;

    @BeforeEach
    void filesAndMainScreen() throws Exception {
        // Only the preferences and files are prepared here; the program is not started, so each
        // test decides whether to start it plain or with openFilePath set.
        newUser();
        first = dir.resolve("report.pdf").toFile();
        second = dir.resolve("notes.txt").toFile();
        Files.writeString(first.toPath(), "first file");
        Files.writeString(second.toPath(), "second file");
    }

    @AfterEach
    void close() throws Exception {
        closeWindows();
        // openFilePath is static state in Config; if it were left set, the next startProgram would
        // reopen this test's file.
        Config.openFilePath = "";
    }

    /** What the choose and drop handlers do with the files the user picked. */
    private void choose(File... files) {
        AnchorPane anchorPane = lookup("#anchorPane").queryAs(AnchorPane.class);
        // Both lists get the same files, each in its own ArrayList, and the call runs inside
        // interact so the scene is built on the FX thread.
        interact(() -> new ChooseOrDragFileController().createDynamicBody(new ArrayList<>(List.of(files)),
                new ArrayList<>(List.of(files)), anchorPane));
    }

    private List<String> listed() {
        // The names are sorted so the assertions do not depend on the order in which the rows were
        // added.
        return lookup(".file-text-label").queryAllAs(Label.class).stream().map(Label::getText).sorted().collect(Collectors.toList());
    }

    private String containerPath() {
        // Returns the first label text that starts with the container prefix, or an empty string
        // when none is shown, so a missing label fails the assertion instead of throwing.
        return lookup(".label").queryAllAs(Label.class).stream().map(Label::getText)
                .filter(t -> t != null && t.startsWith("Container: ")).findFirst().orElse("");
    }

    private void openAtStart(File file) throws Exception {
        Config.openFilePath = file.getPath();
        startProgram();
    }

    @Test
    void chosenFilesAreSavedWithoutSigningAndReopenedWithTheirBytes() throws Exception {
        startProgram();
        choose(first, second);
        assertEquals(List.of("notes.txt", "report.pdf"), listed());
        File adoc = dir.resolve("report.adoc").toFile();
        // The container takes the first chosen file's folder and base name: report.pdf in dir
        // gives dir/report.adoc, even though notes.txt sorts first in the list.
        assertEquals("Container: " + adoc.getPath(), containerPath());

        clickOn("Save without signing");
        // The file appears only after the click has been handled, so the test polls for it for up
        // to 30 seconds.
        waitUntil(adoc::exists);
        assertEquals("Container: " + adoc.getPath(), containerPath());
        assertTrue(lookup("Send by e-mail").queryButton().isVisible());
        List<DataFile> saved = SignedContainer.loadFromFile(adoc.getPath()).getDataFiles();
        assertEquals(2, saved.size());
        // Entry 0 holds report.pdf's bytes, so the container keeps the files in the order they
        // were chosen.
        assertArrayEquals("first file".getBytes(StandardCharsets.UTF_8), saved.get(0).getBody());

        closeWindows();
        // Reopening through openFilePath exercises the start-up path rather than the choose
        // handler.
        openAtStart(adoc);
        waitUntil(() -> listed().size() == 2);
        assertEquals(List.of("notes.txt", "report.pdf"), listed());
        assertEquals("The container has no signatures", lookup("The container has no signatures").queryLabeled().getText());
    }

    @Test
    void aFileGivenAtStartOpensInANewContainerBody() throws Exception {
        openAtStart(first);
        // A plain file given at start gets the same unsaved body as chosen files, which the Save
        // without signing button shows.
        waitUntil(() -> lookup("Save without signing").tryQuery().isPresent());
        assertEquals(List.of("report.pdf"), listed());
    }

    @Test
    void theDefaultDirectoryFromSettingsNamesTheContainer() throws Exception {
        Path docs = Files.createDirectory(dir.resolve("docs"));
        // docDirectoryPath replaces the chosen file's folder but keeps its base name.
        prefs().put("docDirectoryPath", docs.toString());
        startProgram();
        choose(first);
        assertEquals("Container: " + docs.resolve("report.adoc"), containerPath());
    }

    @Test
    void appAndExtensionlessFilesAreLeftOutAndALoneAppFileIsRefused() throws Exception {
        File app = dir.resolve("Tool.app").toFile();
        File plain = dir.resolve("README").toFile();
        Files.writeString(app.toPath(), "x");
        Files.writeString(plain.toPath(), "x");
        startProgram();
        // A lone .app file leaves nothing to list, so the program refuses it with a message; mixed
        // with other files, both the .app file and the extensionless README are dropped and only
        // report.pdf stays.
        choose(app);
        assertTrue(lookup("Files of this type cannot be opened.").tryQuery().isPresent());
        closeWindows();
        startProgram();
        choose(first, app, plain);
        assertEquals(List.of("report.pdf"), listed());
    }

    @Test
    void removingAFileAsksOnlyForTheLastOne() throws Exception {
        startProgram();
        choose(first, second);
        // While another file remains, the first row's button removes its file without asking.
        clickOn(lookup(".list-view-hbox").lookup(".button").nth(0).queryButton());
        assertEquals(1, listed().size());
        clickOn(lookup(".list-view-hbox").lookup(".button").nth(0).queryButton());
        // Only when one file is left does removal ask for confirmation, since the container would
        // go with it.
        assertTrue(lookup("Removing the last file removes the container. Continue?").tryQuery().isPresent());
    }

    @Test
    void containersWithUnsafeNamesOrUnreadableBytesAreRefused() throws Exception {
        File unsafe = dir.resolve("unsafe.adoc").toFile();
        // The entry name climbs out of its folder with ..\, and the program is expected to refuse
        // the whole container and list nothing.
        MisServices.createContainer(List.of(new DataFileDescription("..\\x.txt", "text/plain",
                "x".getBytes(StandardCharsets.UTF_8)))).writeToFile(unsafe);
        openAtStart(unsafe);
        waitUntil(() -> lookup("The container cannot be opened.").tryQuery().isPresent());
        assertTrue(listed().isEmpty());

        closeWindows();
        File broken = dir.resolve("broken.adoc").toFile();
        // Plain text in an .adoc file meets the same refusal as an unsafe entry name.
        Files.writeString(broken.toPath(), "not a container");
        openAtStart(broken);
        waitUntil(() -> lookup("The container cannot be opened.").tryQuery().isPresent());
    }

    @Test
    void aSignedContainerIsVerifiedAndShowsItsSigner() throws Exception {
        // Signing the container here needs the local service on port 8083.
        startStandIn();
        File signed = dir.resolve("signed.adoc").toFile();
        signedAtTheStandIn(List.of(new DataFileDescription("a.txt", "text/plain",
                "a".getBytes(StandardCharsets.UTF_8)))).writeToFile(signed);
        openAtStart(signed);
        // The signer's details appear only after opening has finished, so the test waits for the
        // signer label before reading it.
        waitUntil(() -> lookup(".signature-name-label").tryQuery().isPresent());
        assertEquals("Aysel Mammadova", lookup(".signature-name-label").queryAs(Label.class).getText());
        assertEquals("Signature is valid", lookup("Signature is valid").queryAs(Button.class).getText());
    }

    @Test
    void theContainerIsNamedAfterTheFirstFileWithoutItsExtension() throws Exception {
        // Only the last extension is dropped and spaces are kept: pdf report.pdf becomes pdf
        // report.adoc.
        File named = dir.resolve("pdf report.pdf").toFile();
        File plain = dir.resolve("README").toFile();
        Files.writeString(named.toPath(), "x");
        Files.writeString(plain.toPath(), "x");
        startProgram();
        choose(named);
        assertEquals("Container: " + dir.resolve("pdf report.adoc"), containerPath());
        closeWindows();
        startProgram();
        // An extensionless file chosen first still gives the name, and the extension is simply
        // appended: README becomes README.adoc.
        choose(plain, first);
        assertEquals("Container: " + dir.resolve("README.adoc"), containerPath());
    }

    @Test
    void removingAFileKeepsTheFilesWhoseNamesItsNameContains() throws Exception {
        File old = dir.resolve("old notes.txt").toFile();
        Files.writeString(old.toPath(), "old");
        startProgram();
        choose(first, second, old);
        // Clicks the remove button in the row whose first label reads old notes.txt. The saved
        // container must still hold notes.txt, whose name is part of the removed one, so removal
        // has to match whole names.
        clickOn(from(lookup(".list-view-hbox").match(n -> ((Label) ((HBox) n).getChildren().get(0)).getText().equals("old notes.txt")))
                .lookup(".button").queryButton());
        clickOn("Save without signing");
        File adoc = dir.resolve("report.adoc").toFile();
        waitUntil(adoc::exists);
        assertEquals(List.of("notes.txt", "report.pdf"), SignedContainer.loadFromFile(adoc.getPath()).getDataFiles().stream()
                .map(DataFile::getFileName).sorted().collect(Collectors.toList()));
    }

    private static String content(File file) {
        try {
            return Files.readString(file.toPath());
        } catch (java.io.IOException e) {
            return "";
        }
    }

    @Test
    void aFileOfAContainerOpensWithItsOwnBodyWhereAnotherOfThatNameWasOpenedBefore() throws Exception {
        // The opened entry is written under the system temp folder with its own name; deleting it
        // first keeps a file left by an earlier run from passing the first wait.
        File extracted = new File(System.getProperty("java.io.tmpdir"), "renbenix-opened.txt");
        extracted.delete();
        // The two containers hold an entry of the same name with different bodies, and each round
        // checks that the temp file now holds the current body instead of the one from the round
        // before.
        for (String body : List.of("first", "second")) {
            File adoc = dir.resolve(body + ".adoc").toFile();
            MisServices.createContainer(List.of(new DataFileDescription(extracted.getName(), "text/plain",
                    body.getBytes(StandardCharsets.UTF_8)))).writeToFile(adoc);
            openAtStart(adoc);
            waitUntil(() -> listed().size() == 1);
            clickOn(extracted.getName());
            waitUntil(() -> body.equals(content(extracted)));
            closeWindows();
        }
    }

    @Test
    void aContainerThatCannotBeWrittenIsReported() throws Exception {
        startProgram();
        choose(first);
        // A directory at the container's path makes the write fail, and the failure must show up
        // as the generic internal-error message.
        Files.createDirectory(dir.resolve("report.adoc"));
        clickOn("Save without signing");
        waitUntil(() -> lookup("An internal error occurred. Please try again later.").tryQuery().isPresent());
    }
}
