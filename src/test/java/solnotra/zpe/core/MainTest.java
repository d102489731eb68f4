/*
 * Runs the program's start modes in a fresh temporary folder through the Zpe test helper and
 * checks standard output, error text and exit code. Most checks match only the tail of the output,
 * with a leading newline, so anything printed before the script's own lines is ignored. One test
 * also starts a separate JVM to find out where the settings folder is created.
 */
package solnotra.zpe.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solnotra.zpe.Zpe;

/**
 * The program's start: a script file, the -i, -m, -r and -v modes and the list of modes.
 */
class MainTest {

    /**
     * JUnit gives each test its own new, empty folder, so files written by one test are never seen
     * by another.
     */
    @TempDir
    Path dir;

    @Test
    void runsAScriptFile() throws Exception {
        // When the script defines main, that function is run; the expected tail holds each printed
        // line in order.
        Zpe.Result r = Zpe.script(dir, """
                function main()
                  print("Hello")
                  $s = "hello"
                  print($s & " world")
                  $l = [1, 2, 3]
                  for each ($l as $v)
                    print("item " & $v)
                  end for
                end function
                """);
        assertTrue(r.out().endsWith("Hello\nhello world\nitem 1\nitem 2\nitem 3\n"), r.out());
        assertEquals(0, r.code());
        // A script with no main runs its top-level lines instead; #K is assigned and read back as
        // 5.
        r = Zpe.script(dir, "#K = 5\nprint(#K)\n");
        assertTrue(r.out().endsWith("\n5\n") && r.code() == 0, r.out() + r.err());
        // The helper file is written into the same folder as the script, so the relative includes
        // path finds it and helper(21) gives 42.
        Files.writeString(dir.resolve("h.zpe"), "function helper($x)\n return $x * 2\nend function\n");
        r = Zpe.script(dir, "includes \"h.zpe\"\nprint(helper(21))\n");
        assertTrue(r.out().endsWith("\n42\n"), r.out());
    }

    @Test
    void interpreterModePassesArguments() throws Exception {
        Files.writeString(dir.resolve("a.zpe"), "function main()\n print($args)\nend function\n");
        // Every argument after the script name reaches $args, "-2" included even though it looks
        // like an option; the surrounding quotes are removed from "x y".
        Zpe.Result r = Zpe.run(dir, null, "-i", "a.zpe", "-2", "a", "b", "2", "\"x y\"");
        assertTrue(r.out().endsWith("[-2, a, b, 2, x y]\n"), r.out());
    }

    @Test
    void expressionModePrintsTheValue() throws Exception {
        // With -m one expression is evaluated and its value printed: 3 * (2 + 4) = 18, & joins
        // strings, the ternary picks "yes", and -3 + 1 = -2.
        assertTrue(Zpe.run(dir, null, "-m", "3 * (2 + 4)").out().endsWith("\n18\n"));
        assertTrue(Zpe.run(dir, null, "-m", "\"a\" & \"b\"").out().endsWith("\nab\n"));
        assertTrue(Zpe.run(dir, null, "-m", "5 > 3 ? \"yes\" : \"no\"").out().endsWith("\nyes\n"));
        assertTrue(Zpe.run(dir, null, "-m", "-3 + 1").out().endsWith("\n-2\n"));
    }

    @Test
    void readModeRunsOneLine() throws Exception {
        assertTrue(Zpe.run(dir, null, "-r", "print(\"hi\")").out().endsWith("hi\n"));
    }

    @Test
    void versionAndModeList() throws Exception {
        assertTrue(Zpe.run(dir, null, "-v").out().contains("Zenith Parsing Engine version 1.6.1.0"));
        Zpe.Result r = Zpe.run(dir, null);
        assertTrue(r.out().contains("-r : Read mode."), r.out());
        assertEquals(0, r.code());
        // The settings folder is made beside the classes, also in a folder with an accented name.
        Path classes = Path.of(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        Path copy = Files.createDirectory(dir.resolve("é")).resolve("classes");
        // Files.walk lists a directory before anything inside it, so each folder is created by
        // Files.copy before its files are copied into it.
        try (Stream<Path> files = Files.walk(classes)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Files.copy(f, copy.resolve(classes.relativize(f).toString()));
            }
        }
        // The copy comes first on the classpath, so the child JVM loads Main from the accented
        // folder; waitFor makes sure the child has finished before the folder is checked.
        new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java", "-cp",
                copy + File.pathSeparator + System.getProperty("java.class.path"), "solnotra.zpe.core.Main", "-v")
                .directory(dir.toFile()).start().waitFor();
        // The expected .zpe folder sits beside the classes folder, in the parent folder named é.
        assertTrue(Files.isDirectory(dir.resolve("é").resolve(".zpe")));
    }

    @Test
    void missingFileIsReported() throws Exception {
        // A script name that does not exist produces the error text and exit code 255.
        Zpe.Result r = Zpe.run(dir, null, "nothing.zpe");
        assertTrue(r.err().contains("File could not be found"));
        assertEquals(255, r.code());
    }
}
