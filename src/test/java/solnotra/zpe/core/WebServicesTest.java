/*
 * Checks the package installer, the configure step, feedback sending and the reference lookup
 * against an HTTP server run as a separate process, and the errors each one gives when nothing
 * answers. start writes the files to be served into a temporary folder and launches the server in
 * a new JVM on a port it picks. It then reads the address from the server's first output line,
 * saves the configuration file, and points its three URL properties at that address. All tests
 * share that one server and file, so stop must kill the server and write the saved bytes back. The
 * closed-port test restores the URLs in finally so later tests still reach the server.
 */
package solnotra.zpe.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import solnotra.zpe.Zpe;

/**
 * --zule list and install, --configure, feedback and get_wikipedia_references against the web
 * stand-in on loopback, the properties pointing at it; and the error of a stopped server.
 */
@Timeout(value = 5, unit = TimeUnit.MINUTES)
class WebServicesTest {

    static final Path PROPERTIES = Path.of(Main.CONFIGURATION_PATH);
    /**
     * folder is the served directory, base is the server's address, and saved holds the
     * configuration file as it was before the tests.
     */
    static Path folder;
    static Process server;
    static String base;
    static byte[] saved;

    @TempDir
    Path dir;

    @BeforeAll
    static void start(@TempDir Path f) throws Exception {
        folder = f;
        Files.writeString(folder.resolve("hello.zpe"), "function main() print(\"hi\") end function\n");
        // The configure script writes ran.txt into folder, so the test can see that the install
        // script actually ran.
        Files.writeString(folder.resolve("zpe_install_configure.txt"), "echo configured > " + folder.resolve("ran.txt") + "\n");
        Files.writeString(folder.resolve("zpe_install_manual.txt"), "The manual\n");
        Files.writeString(folder.resolve("Alan Turing.txt"), "Alan Turing was a mathematician.\n");
        // Port 0 lets the server pick a free port; this JVM's java binary and class path are used
        // so the server class can be found.
        server = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), "solnotra.zpe.standin.WebStandIn", "0", folder.toString())
                .redirectErrorStream(true).start();
        // The address is the last space-separated word of the first output line; with stderr
        // merged into stdout, that line must be the server's announcement.
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        base = line.substring(line.lastIndexOf(" ") + 1);
        Main.startup_make_configuration_directories();
        saved = Files.readAllBytes(PROPERTIES);
        pointAt(base);
    }

    @AfterAll
    static void stop() throws Exception {
        server.destroy();
        Files.write(PROPERTIES, saved);
        // Removes the files --configure installs into the install folder, which lies outside the
        // temporary folders.
        Files.deleteIfExists(Path.of(Main.INSTALL_PATH, "configure.sh"));
        Files.deleteIfExists(Path.of(Main.INSTALL_PATH, "manual.txt"));
    }

    /**
     * Writes the saved properties with the three base URLs set to the address.
     */
    static void pointAt(String url) throws Exception {
        // Starts from the saved bytes every time, so repeated calls carry no earlier change
        // forward; only the three URL keys differ from the saved file.
        Properties p = new Properties();
        p.load(new ByteArrayInputStream(saved));
        for (String k : List.of("repository_url", "feedback_url", "wikipedia_url")) {
            p.setProperty(k, url);
        }
        try (OutputStream out = Files.newOutputStream(PROPERTIES)) {
            p.store(out, null);
        }
    }

    @Test
    void zuleListsAndInstallsTheRepositoryFiles() throws Exception {
        Zpe.Result r = Zpe.run(dir, null, "--zule", "list");
        // Each served file is expected to appear as an indented "[+]" line, with the manual file
        // listed last.
        assertTrue(r.out().contains("\n  [+] hello.zpe\n") && r.out().endsWith("  [+] zpe_install_manual.txt\n"),
                r.out() + r.err());
        r = Zpe.run(dir, null, "--zule", "install", "hello.zpe");
        assertTrue(r.out().endsWith("Written file to hello.zpe\n"), r.out() + r.err());
        assertEquals(Files.readString(folder.resolve("hello.zpe")), Files.readString(dir.resolve("hello.zpe")));
        Path plugin = Path.of(Main.PLUGIN_DIRECTORY, "hello.zpe");
        // With -d plugin the file goes to the plug-in folder; deleteIfExists inside the assertion
        // both checks that the file exists and removes it.
        r = Zpe.run(dir, null, "--zule", "install", "hello.zpe", "-d", "plugin");
        assertTrue(r.out().endsWith("Written file to " + Main.PLUGIN_DIRECTORY + "hello.zpe\n") && Files.deleteIfExists(plugin), r.out() + r.err());
    }

    @Test
    void configureFetchesAndRunsTheInstallScript() throws Exception {
        Zpe.Result r = Zpe.run(dir, null, "--configure");
        assertTrue(r.out().endsWith("Done.\n"), r.out() + r.err());
        assertEquals("The manual\n", Files.readString(Path.of(Main.INSTALL_PATH, "manual.txt")));
        Path ran = folder.resolve("ran.txt");
        // Polls for up to 30 s for the file the configure script writes, checking every 100 ms.
        for (long end = System.currentTimeMillis() + 30000; !Files.exists(ran) && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
        }
        assertEquals("configured\n", Files.readString(ran));
    }

    @Test
    void feedbackIsSentAndLandsInTheFolder() throws Exception {
        // The "&" in the message is checked below to arrive unchanged in the server's feedback
        // file.
        Zpe.Result r = Zpe.script(dir, "function main()\n print(feedback(\"Nice & quick\", \"me@example.org\"))\nend function\n");
        assertTrue(r.out().endsWith("\ntrue\n"), r.out() + r.err());
        assertTrue(Files.readString(folder.resolve("feedback.txt")).contains("me@example.org: Nice & quick\n"));
    }

    @Test
    void wikipediaReferencesGiveTheTitlesText() throws Exception {
        Zpe.Result r = Zpe.script(dir, "function main()\n $r = get_wikipedia_references(\"Alan Turing\")\n"
                + " print($r[\"query\"])\nend function\n");
        // The lookup returns nested arrays, and the query part printed here is expected to hold
        // the served text under extract.
        assertTrue(r.out().contains("\"extract\"=>\"Alan Turing was a mathematician.\""), r.out() + r.err());
    }

    @Test
    void stoppedServerGivesTheCodesErrors() throws Exception {
        // Binding and releasing a port gives an address where nothing listens, so every request is
        // refused.
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        pointAt("http://127.0.0.1:" + closed + "/");
        try {
            Files.writeString(dir.resolve("w.zpe"), "function main()\n print(get_wikipedia_references(\"Alan Turing\"))\nend function\n");
            // A missing server shows up as a runtime error for the lookup, and as an error message
            // with exit code 1 for install and configure.
            assertTrue(Zpe.run(dir, null, "-i", "w.zpe").err().contains("RuntimeException: URL not found"));
            Zpe.Result r = Zpe.run(dir, null, "--zule", "install", "hello.zpe");
            assertTrue(r.err().contains("Error with JGET on vector hello.zpe"), r.out() + r.err());
            assertEquals(1, r.code());
            r = Zpe.run(dir, null, "--configure");
            assertTrue(r.err().contains("Could not configure ZPE.") && r.code() == 1, r.code() + r.out() + r.err());
        } finally {
            pointAt(base);
        }
    }
}
