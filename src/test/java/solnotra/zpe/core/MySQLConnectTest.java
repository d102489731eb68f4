package solnotra.zpe.core;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solnotra.zpe.Zpe;

/**
 * mysql_connect against the local MariaDB server that .ci/run (or the README, by hand) sets up:
 * database zpetest, user zpetest with password zpetest, on 127.0.0.1.
 */
class MySQLConnectTest {

    @TempDir
    Path dir;

    private String connect(String password) throws Exception {
        return Zpe.script(dir, "function main()\n print(mysql_connect(\"127.0.0.1\", \"zpetest\", \""
                + password + "\", \"zpetest\"))\nend function\n").out();
    }

    @Test
    void goodLoginGivesAConnection() throws Exception {
        String out = connect("zpetest");
        assertTrue(out.matches("(?s).*\ncom\\.mysql\\.cj\\.jdbc\\.ConnectionImpl@\\p{XDigit}+\n"), out);
    }

    @Test
    void wrongPasswordGivesFalse() throws Exception {
        String out = connect("wrong");
        assertTrue(out.endsWith("\nfalse\n"), out);
    }
}
