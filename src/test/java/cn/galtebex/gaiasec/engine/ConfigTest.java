/*
 * Checks Config's JSON reading and writing against files in a JUnit temporary folder. Reading
 * keeps list order, gives an empty list for an absent key and ignores unknown keys. Writing
 * produces output that reads back the same. A missing file must raise a RuntimeException with a
 * fixed message.
 */
package cn.galtebex.gaiasec.engine;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class ConfigTest {
    @TempDir
    Path dir;

    @Test
    void readsListsIgnoringUnknownKeys() throws IOException {
        Path file = Files.writeString(dir.resolve("in.json"), "{\"classPaths\": [\"a\", \"b\"], \"packages\": [\"p\"], \"x\": 1}");
        Config config = Config.readFromFile(file.toString());
        // appClassPaths is absent from the input, so an empty list, not null, is expected, and key
        // x must not cause an error.
        assertEquals(List.of(List.of("a", "b"), List.of(), List.of("p")), List.of(config.classPaths, config.appClassPaths, config.packages));
    }

    @Test
    void writesPrettyJsonThatReadsBack() throws IOException {
        Config config = new Config();
        config.classPaths.add("a");
        config.appClassPaths.add("b");
        config.packages.add("p");
        String file = dir.resolve("out.json").toString();
        config.writeToFile(file);
        Config back = Config.readFromFile(file);
        assertEquals(List.of(List.of("a"), List.of("b"), List.of("p")), List.of(back.classPaths, back.appClassPaths, back.packages));
        // More than one line shows the output is indented, not a single line.
        assertTrue(Files.readAllLines(Path.of(file)).size() > 1);
    }

    @Test
    void missingFileThrows() {
        RuntimeException e = assertThrows(RuntimeException.class, () -> Config.readFromFile(dir + "/none.json"));
        assertEquals("Configuration file does not exist", e.getMessage());
    }
}
