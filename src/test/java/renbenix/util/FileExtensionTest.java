/*
 * Expects getExtension to give the text after the last dot, or "" without a dot, and getFileName
 * to give a path back unchanged, folders included, and "" for null.
 */
package renbenix.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class FileExtensionTest {

    @Test
    void extensionIsTheTextAfterTheLastDotAndNamesKeepTheirFolders() {
        FileExtension fileExtension = new FileExtension();
        assertEquals("adoc", fileExtension.getExtension("report.pdf.adoc"));
        assertEquals("app", fileExtension.getExtension("Tool.app"));
        assertEquals("", fileExtension.getExtension("README"));
        assertEquals("../x.txt", FileExtension.getFileName("../x.txt"));
        assertEquals("", FileExtension.getFileName(null));
    }
}
