/*
 * Runs the interpreter as separate processes to check four things: its socket server, the client
 * that talks to it, a request to a port where nothing listens, and the web page mode that replaces
 * embedded script blocks with what they print. freePort picks the ports. server launches a process
 * and polls until its port accepts. Each test then drives Zpe.run or Zpe.script against those
 * processes. The command server starts while the configuration file is temporarily rewritten, and
 * the saved bytes go back before anything else runs.
 */
package solnotra.zpe.core;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solnotra.zpe.Zpe;

/**
 * The -n server with its two clients, a request to a closed port, and the -w web page parser.
 */
class NetworkTest {

    @TempDir
    Path dir;

    /**
     * Binding port 0 lets the system choose an unused port; the socket closes before returning, so
     * the number is only likely to stay free until a server binds it.
     */
    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /**
     * Starts a server on the port and waits (at most a minute) until it accepts connections.
     */
    private Process server(int port, String log, String... args) throws Exception {
        Process p = Zpe.start(dir, dir.resolve(log), args);
        // Retries every 200 ms. A successful connect proves the server listens, so the probe
        // socket is closed at once and the process is returned.
        for (long end = System.currentTimeMillis() + 60000; ; Thread.sleep(200)) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return p;
            } catch (IOException notYet) {
                // Gives up once the process has died or 60 s have passed, killing it and putting
                // its log into the failure message.
                if (!p.isAlive() || System.currentTimeMillis() > end) {
                    p.destroyForcibly();
                    throw new AssertionError("server did not start: " + Files.readString(dir.resolve(log)));
                }
            }
        }
    }

    @Test
    void serverAnswersBothClientsInBothModes() throws Exception {
        int cmd = freePort();
        // Makes sure the configuration file exists, so it can be read and saved before it is
        // overwritten.
        Main.startup_make_configuration_directories();
        Path config = Path.of(Main.CONFIGURATION_PATH);
        byte[] saved = Files.readAllBytes(config);
        // The command server starts with permission_level=1 in the file and -level 5 on the
        // command line; the client run below expects file_exists to be refused as needing level 4.
        Files.writeString(config, "permission_level=1\n");
        Process commands;
        try {
            commands = server(cmd, "cmd.log", "-n", "" + cmd, "--executable", "-level", "5");
        } finally {
            Files.write(config, saved);
        }
        int msg = freePort();
        // Without --executable this server answers with an acknowledgement and logs the sender's
        // text, as the final assertion reads back.
        Process messages = server(msg, "msg.log", "-n", "" + msg);
        try {
            // Three script lines over --client: the assignment and two prints give 3 and 6,
            // file_exists is refused, and exit ends the session.
            Zpe.Result r = Zpe.run(dir, "$x = 3 print($x) print($x * 2)\nprint(file_exists(\"x\"))\nexit\n", "-n", "" + cmd, "--client");
            assertTrue(r.out().contains("\n3\n6\n") && r.out().contains("requires permission level 4"), r.out());
            // send_zpe_server_request returns the reply text: 5 from the command server evaluating
            // print(2 + 3), and the acknowledgement from the message server.
            r = Zpe.script(dir, "function main()\n print(send_zpe_server_request(\"127.0.0.1\", " + cmd
                    + ", \"print(2 + 3)\"))\n print(send_zpe_server_request(\"127.0.0.1\", " + msg
                    + ", \"hello server\"))\nend function\n");
            assertTrue(r.out().endsWith("\n5\nMessage received.\n"), r.out());
        } finally {
            // Waiting after the forced kill ensures both processes are gone before msg.log is
            // read.
            commands.destroyForcibly().waitFor();
            messages.destroyForcibly().waitFor();
        }
        assertTrue(Files.readString(dir.resolve("msg.log")).contains("Message from 127.0.0.1: hello server"));
    }

    @Test
    void requestToAClosedPortIsFalse() throws Exception {
        Zpe.Result r = Zpe.script(dir, "function main()\n print(send_zpe_server_request(\"127.0.0.1\", "
                + freePort() + ", \"x\"))\nend function\n");
        assertTrue(r.out().endsWith("\nfalse\n"), r.out());
    }

    @Test
    void webPageBlocksAreReplacedByWhatTheyPrint() throws Exception {
        // Two blocks: an inline one printing Title, and a loop printing one list item per value, 1
        // * 10 and 2 * 10.
        Files.writeString(dir.resolve("page.html"), "<h1><?zpe print(\"Title\") ?></h1>\n<ul>\n<?zpe\n $l = [1, 2]\n"
                + " for each ($l as $v)\n  print(\"<li>\" & ($v * 10) & \"</li>\")\n end for\n?>\n</ul>\n");
        Zpe.Result r = Zpe.run(dir, null, "-w", "page.html");
        // The surrounding HTML passes through unchanged and each block is replaced by its printed
        // lines.
        assertTrue(r.out().endsWith("\n<h1>Title</h1>\n<ul>\n<li>10</li>\n<li>20</li>\n</ul>\n"), r.out());
    }
}
