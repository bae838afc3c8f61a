/*
 * Builds an unsigned container from one file held in memory and one read from disk, writes it to
 * bytes, loads it back and checks the count, order, names and bodies of its files. Configuration
 * is loaded once, before any test, since creating a container may depend on it.
 */
package ee.talrolor.asanimza.toolkit;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SignedContainerTest {

    @BeforeAll
    static void configure() {
        MisServices.initConf("jar://misservices.cfg.prod");
    }

    @Test
    void containerOfAFileInMemoryAndOneOnDiskIsWrittenAndReadBack(@TempDir Path dir) throws Exception {
        byte[] memory = "in memory".getBytes(StandardCharsets.UTF_8);
        File onDisk = dir.resolve("disk.txt").toFile();
        Files.writeString(onDisk.toPath(), "on disk");

        // A null body makes the second description stand for the file at its path, whose content
        // is read into the container.
        SignedContainer container = MisServices.createContainer(List.of(
                new DataFileDescription("memory.txt", "text/plain", memory),
                new DataFileDescription(onDisk.getPath(), "text/plain", null)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        container.writeToStream(out);

        SignedContainer read = SignedContainer.loadFromBytesArray(out.toByteArray());
        List<DataFile> files = read.getDataFiles();
        assertEquals(2, files.size());
        assertEquals("memory.txt", files.get(0).getFileName());
        assertArrayEquals(memory, files.get(0).getBody());
        // Only the last path component survives as the file name, so the temp directory does not
        // leak into the container.
        assertEquals("disk.txt", files.get(1).getFileName());
        assertArrayEquals("on disk".getBytes(StandardCharsets.UTF_8), files.get(1).getBody());
        // No signing step ran, so the container read back has no signatures.
        assertTrue(read.getSignatures().isEmpty());
    }
}
