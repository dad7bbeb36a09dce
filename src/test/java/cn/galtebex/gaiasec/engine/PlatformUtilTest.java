/*
 * Tests the SARIF upload against a local report server that is started once, with environment
 * variables and standard output swapped per test by System Stubs. Each test starts with no stored
 * reports, a fresh file and a full set of server, project, agent and token variables. It then
 * changes one thing. A normal upload must arrive with all four form fields. An unset or empty
 * project or agent ID must skip the upload with a message. A wrong token must bring the server's
 * 401 reply to standard output.
 */
package cn.galtebex.gaiasec.engine;

import org.junit.jupiter.api.*;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;
import stubs.ReportServer;
import uk.org.webcompere.systemstubs.environment.EnvironmentVariables;
import uk.org.webcompere.systemstubs.jupiter.*;
import uk.org.webcompere.systemstubs.stream.SystemOut;

import java.io.IOException;
import java.nio.file.*;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

@ExtendWith(SystemStubsExtension.class)
class PlatformUtilTest {
    static int port;
    @SystemStub
    EnvironmentVariables env;
    @SystemStub
    SystemOut out;
    Path file;

    @BeforeAll
    static void startServer() throws IOException {
        // Port 0 lets the system pick a free port, and the port it picked is read back so setUp
        // can build the server URL.
        port = ReportServer.start(0, "secret").getAddress().getPort();
    }

    @BeforeEach
    void setUp(@TempDir Path dir) throws IOException {
        // reports is static and shared by all tests, so it is emptied first, or uploads from
        // earlier tests would stay in it.
        ReportServer.reports.clear();
        // The trailing CRLF means the equality check in uploadsReport only passes if line endings
        // in the file are kept.
        file = Files.writeString(dir.resolve("r.sarif"), "{}\r\n");
        env.set("GAIASEC_SERVER", "http://localhost:" + port)
                .set("GAIASEC_PROJECT_ID", "p1").set("GAIASEC_AGENT_ID", "a1").set("GAIASEC_TOKEN", "secret");
    }

    @Test
    void uploadsReport() throws IOException {
        PlatformUtil.uploadSarif("scanner", file.toFile());
        assertEquals(Map.of("file", Files.readString(file), "projectId", "p1", "agentId", "a1", "tool", "scanner"),
                ReportServer.reports.get(0));
        assertTrue(out.getText().contains("SARIF file uploaded successfully"));
    }

    @Test
    void skipsWithoutProjectOrAgent() throws IOException {
        env.remove("GAIASEC_PROJECT_ID");
        PlatformUtil.uploadSarif("scanner", file.toFile());
        env.set("GAIASEC_PROJECT_ID", "p1").set("GAIASEC_AGENT_ID", "");
        PlatformUtil.uploadSarif("scanner", file.toFile());
        assertTrue(out.getText().contains("Project ID not set, skipping upload"));
        assertTrue(out.getText().contains("Agent ID not set, skipping upload"));
        assertTrue(ReportServer.reports.isEmpty());
    }

    @Test
    void printsRefusal() throws IOException {
        env.set("GAIASEC_TOKEN", "wrong");
        PlatformUtil.uploadSarif("scanner", file.toFile());
        assertTrue(out.getText().contains("status code: 401"));
        assertTrue(out.getText().contains("Missing or wrong token"));
    }
}
