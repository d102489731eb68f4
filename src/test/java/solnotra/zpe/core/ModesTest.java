/*
 * Drives Main's shells, compiler, compiled .zex files, code views, help and properties by running
 * Zpe.run with command-line flags and, for the shells, input lines. In the shell tests, prompts
 * are printed without a newline, so expected strings show one "zpe > " per line read, with program
 * output following them. Compiled files are produced with -c in one call and run or imported in
 * later calls, so a later call depends on the files an earlier one wrote. Two tests write into
 * folders and a configuration file named by Main outside the temp folder, and restore them in
 * finally blocks.
 */
package solnotra.zpe.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solnotra.zpe.Mapping;
import solnotra.zpe.Zpe;

/**
 * The shells, the compiler and compiled files, the code views, help and properties, as Main runs them.
 */
class ModesTest {

    /**
     * The library source mixes a global, an anonymous function, a documented public function, an
     * unmarked function, a private function and aliases. Compiled, its main prints $sq(3) = 9,
     * "Hello app" through the say alias, and plus(2) = 4 followed by #PI.
     */
    private static final String LIB = """
            $greeting = "Hello "
            $sq = function($x) return $x * $x end function
            @doc "Doubles a number."
            public function twice($x)
              return $x * 2
            end function
            public function greet($n)
              return $greeting & $n
            end function
            function helper($x)
              return $x
            end function
            private function secret($x)
              return $x * 100
            end function
            public function api($x)
              return secret($x) + helper($x)
            end function
            function plus aliases twice
            function say aliases print
            function main()
              print($sq(3))
              say(greet("app"))
              print(plus(2) & " " & #PI)
            end function
            """;

    @TempDir
    Path dir;

    @Test
    void shellsRunLinesBlocksAndPrograms() throws Exception {
        // In single-line mode each line runs as soon as it is read. After exit nothing more runs,
        // so 99 never appears; the tail shows three prompts, then 9, then the prompt that read
        // exit.
        String single = Zpe.run(dir, "function sq($x) return $x * $x end function\n$a = 3\nprint(sq($a))\nexit\nprint(99)\n",
                "-r", "--silent").out();
        assertTrue(single.endsWith("zpe > zpe > zpe > 9\nzpe > "), single);
        // In multi mode lines are held until a blank line and then run together, so 10 appears
        // only after the blank line has been read.
        String multi = Zpe.run(dir, "$b = 2\nprint($b * 5)\n\nprint(\"next\")\n\n", "-r", "-m", "multi", "--silent").out();
        assertTrue(multi.endsWith("zpe > zpe > zpe > 10\nzpe > zpe > next\nzpe > "), multi);
        // In program mode each blank line runs every stored line again, so "one" is printed twice.
        // -clear empties the store, after which "three" is printed alone.
        String program = Zpe.run(dir, "print(\"one\")\n\nprint(\"two\")\n\n-clear\nprint(\"three\")\n\n",
                "-r", "-m", "program", "--silent").out();
        assertTrue(program.contains("one\nzpe > zpe > one\ntwo\n"), program);
        assertTrue(program.contains("Program lines cleared\n") && program.endsWith("\nzpe > zpe > three\nzpe > "), program);
        // A trailing // comment is ignored both in a script file and in the shell.
        assertTrue(Zpe.script(dir, "print(1)\nprint(2) // the end").out().endsWith("\n1\n2\n"));
        assertTrue(Zpe.run(dir, "print(3) // say three\n", "-r", "--silent").out().endsWith("zpe > 3\nzpe > "));
        // Running the stored program a second time assigns #K again without an error, printing 5
        // and then 6.
        program = Zpe.run(dir, "#K = 5\nprint(#K)\n\nprint(#K + 1)\n\n", "-r", "-m", "program", "--silent").out();
        assertTrue(program.endsWith("zpe > 5\nzpe > zpe > 5\n6\nzpe > "), program);
        // A structure is declared on one line; both its method and its field are reached with ->,
        // in multi and in program mode.
        String block = "structure P { $x = 1 function get() return $x end function }\n$p = new P()\nprint($p->get())\nprint($p->$x)\n\n";
        assertTrue(Zpe.run(dir, block, "-r", "-m", "multi", "--silent").out().endsWith("zpe > 1\n1\nzpe > "));
        assertTrue(Zpe.run(dir, block, "-r", "-m", "program", "--silent").out().endsWith("zpe > 1\n1\nzpe > "));
        // Aliases work in the shell, including one declared on the same line just after the
        // function it names.
        single = Zpe.run(dir, "function say aliases print\nsay(\"hi\")\nfunction f($x) return $x end function function g aliases f\nprint(g(3))\n",
                "-r", "--silent").out();
        assertTrue(single.endsWith("zpe > zpe > hi\nzpe > zpe > 3\nzpe > "), single);
        // A runtime error goes to standard error and the single-line shell keeps reading, so
        // "after" is still printed; multi mode behaves the same way.
        Zpe.Result r = Zpe.run(dir, "$l = [1]\nprint($l[3])\nprint(\"after\")\n", "-r", "--silent");
        assertTrue(r.out().endsWith("zpe > zpe > zpe > after\nzpe > ") && r.err().contains("Index 3 out of bounds"), r.out() + r.err());
        multi = Zpe.run(dir, "$l = [1]\nprint($l[3])\n\nprint(\"after\")\n\n", "-r", "-m", "multi", "--silent").out();
        assertTrue(multi.endsWith("zpe > zpe > after\nzpe > "), multi);
    }

    @Test
    void compiledFilesRunBackAndServeAsLibraryAndImport() throws Exception {
        Files.writeString(dir.resolve("lib.zpe"), LIB);
        // The compiler's listing names only public functions, so helper is absent.
        String out = Zpe.run(dir, null, "-c", "lib.zpe", "-o", "app.zex", "--silent").out();
        assertTrue(out.contains("Function  : twice\n") && out.contains("Function  : greet\n") && !out.contains("helper"), out);
        assertTrue(Zpe.run(dir, null, "app.zex").out().endsWith("\n9\nHello app\n4 3.141592653589793\n"));
        // Running a compiled file that fails at run time gives exactly this message on standard
        // error and exit code 1.
        Files.writeString(dir.resolve("err.zpe"), "function main()\n print(\"start\")\n $x = 5\n print($x->y)\nend function\n");
        Zpe.run(dir, null, "-c", "err.zpe", "-o", "err.zex", "--silent");
        Zpe.Result r = Zpe.run(dir, null, "err.zex");
        assertEquals("Type not structure or Object type found in accessor evaluation.\n", r.err());
        assertEquals(1, r.code());
        // A global whose value comes from a built-in call keeps that value (length 4) in the
        // compiled file.
        Files.writeString(dir.resolve("g.zpe"), "$g = string_get_length(\"abcd\")\nfunction main()\n print($g)\nend function\n");
        Zpe.run(dir, null, "-c", "g.zpe", "-o", "g.zex", "--silent");
        assertTrue(Zpe.run(dir, null, "g.zex").out().endsWith("\n4\n"));
        // Top-level statements without main are also run from a compiled file.
        Files.writeString(dir.resolve("top.zpe"), "print(\"top\")\n$x = 4\nprint($x * 2)\n");
        Zpe.run(dir, null, "-c", "top.zpe", "-o", "top.zex", "--silent");
        assertTrue(Zpe.run(dir, null, "top.zex").out().endsWith("\ntop\n8\n"));
        // Compiled as a named library, the file has no main to run, so running it reports that no
        // entry point was found.
        Zpe.run(dir, null, "-c", "lib.zpe", "-o", "Lib.zex", "-n", "Lib", "-library", "--silent");
        assertTrue(Zpe.run(dir, null, "Lib.zex").out().contains("Could not find an entry point"));
        // The documentation view of a compiled library lists public functions only; -s shows one
        // function's @doc text.
        out = Zpe.run(dir, null, "-h", "doc", "-f", "Lib.zex", "--silent").out();
        assertTrue(out.contains("  - greet\n") && out.contains("  - twice\n") && !out.contains("helper"), out);
        assertTrue(Zpe.run(dir, null, "-h", "doc", "-f", "Lib.zex", "-s", "twice", "--silent").out().endsWith("Doubles a number.\n"));
        // Importing the source file prints -1. After importing the .zex with true, the say alias
        // and twice are callable, and api(2) = 200 + 2 = 202, while a direct call to the private
        // secret prints the text after 202.
        assertTrue(Zpe.script(dir, "function main() print(import(\"lib.zpe\")) import(\"Lib.zex\", true) say(twice(5)) print(api(2) & secret(2)) end function").out()
                .endsWith("\n-1\n10\n202!undefined\n"));
        // A plain import leaves the local twice in place (1) but adds greet. Importing with true
        // replaces it, so twice(5) then gives 10.
        out = Zpe.script(dir, "function twice($x) return 1 end function function main() import(\"Lib.zex\") print(twice(5) & greet(\"x\")) "
                + "import(\"Lib.zex\", true) print(twice(5)) end function").out();
        assertTrue(out.endsWith("\n1Hello x\n10\n"), out);

        // These folders belong to Main and live outside the temp folder, so finally removes the
        // copies. While the copies are there, Lib is reachable as $Lib, and its functions work
        // without an import and appear in --man and -h commands.
        Path libs = Paths.get(Main.LIBRARY_IMPORT_DIRECTORY, "Lib.zex");
        Path imports = Paths.get(Main.ZPE_IMPORT_COMMAND_DIRECTORY, "Lib.zex");
        try {
            Files.copy(dir.resolve("Lib.zex"), libs);
            Files.copy(dir.resolve("Lib.zex"), imports);
            out = Zpe.script(dir, "function main() print($Lib->greet(\"lib\")) print(twice(6)) end function").out();
            assertTrue(out.endsWith("\nHello lib\n12\n"), out);
            out = Zpe.run(dir, null, "--man", "twice", "--silent").out();
            assertEquals("twice ($x)\nDoubles a number.\n", out);
            out = Zpe.run(dir, null, "-h", "commands", "--silent").out();
            assertTrue(out.contains("\n  $Lib\n") && out.contains("\n     twice\n"), out);
        } finally {
            Files.deleteIfExists(libs);
            Files.deleteIfExists(imports);
        }
    }

    @Test
    void compiledFileWithAForeignClassIsNotRun() throws Exception {
        Files.writeString(dir.resolve("lib.zpe"), LIB);
        Zpe.run(dir, null, "-c", "lib.zpe", "-o", "app.zex", "--silent");
        File f = dir.resolve("app.zex").toFile();
        ZenEx k;
        // The compiled file is read back with Java serialization, given one more variable whose
        // value is a java.io.File, and written again; running it must then not reach main's
        // output.
        try (ObjectInputStream in = new ObjectInputStream(Files.newInputStream(f.toPath()))) {
            k = (ZenEx) in.readObject();
        }
        // Grows the array by one slot; the new last slot receives the added mapping.
        k.variables = Arrays.copyOf(k.variables, k.variables.length + 1);
        k.variables[k.variables.length - 1] = new Mapping("$f", f);
        try (ObjectOutputStream o = new ObjectOutputStream(Files.newOutputStream(f.toPath()))) {
            o.writeObject(k);
        }
        assertFalse(Zpe.run(dir, null, "app.zex").out().contains("Hello app"));
    }

    @Test
    void analyseDebugAndCodeViews() throws Exception {
        Files.writeString(dir.resolve("ok.zpe"), "function main()\n  print(1 + 2)\nend function\n");
        Files.writeString(dir.resolve("bad.zpe"), "$x = 1 +\n");
        // An unclosed string literal also counts as invalid code for -a.
        Files.writeString(dir.resolve("odd.zpe"), "\"open\n");
        assertTrue(Zpe.run(dir, null, "-a", "ok.zpe", "--silent").out().contains("is valid code"));
        assertTrue(Zpe.run(dir, null, "-a", "bad.zpe", "--silent").out().contains("has errors and is not valid code"));
        assertTrue(Zpe.run(dir, null, "-a", "odd.zpe", "--silent").out().contains("has errors and is not valid code"));
        // Each source leaves a block open, and both -a and -i start their error output with the
        // same BLOCK compile error.
        for (String open : new String[] {"function main()\n  print(2)\n", "print(1)\nif (true)\n  print(2)\n", "function main()\n  while (false)\n    print(2)\n"}) {
            Files.writeString(dir.resolve("open.zpe"), open);
            assertTrue(Zpe.run(dir, null, "-a", "open.zpe", "--silent").err().startsWith("Compile error at BLOCK\n"), open);
            assertTrue(Zpe.run(dir, null, "-i", "open.zpe").err().startsWith("Compile error at BLOCK\n"), open);
        }
        // -d runs the file and prints only 1 + 2 = 3.
        assertEquals("3\n", Zpe.run(dir, null, "-d", "ok.zpe", "--silent").out());
        // With -b and -v, each token is shown as its number followed by its name in brackets.
        assertTrue(Zpe.run(dir, null, "-b", "ok.zpe", "-v", "--silent").out().startsWith("15 (FUNCTION) 3 (NAME) 18 (LBRACKET) "));
        // -s prints one token name per token, each followed by a space; "end function" becomes END
        // FUNCTION.
        assertEquals("FUNCTION NAME LBRACKET RBRACKET NAME LBRACKET INT PLUS INT RBRACKET END FUNCTION ",
                Zpe.run(dir, null, "-s", "ok.zpe", "--silent").out());
        // -t prints the parse tree, with each level indented by two spaces.
        assertTrue(Zpe.run(dir, null, "-t", "ok.zpe", "--silent").out().contains("FUNCTION{ID:main}\n  NAME{ID:print}\n"));
        // This source adds a typed declaration, hexadecimal and octal literals, a ternary,
        // try/catch and switch, so that the tree view and the token view each cover these forms.
        Files.writeString(dir.resolve("more.zpe"), "function main()\n  if (true)\n    try\n      int $h = 0x1F > 1 ? 017 : \"small\"\n    catch ($e)\n    end try\n"
                + "  end if\n  switch ($h)\n    case 1:\n      break\n    default:\n  end switch\nend function\n");
        assertTrue(Zpe.run(dir, null, "-t", "more.zpe", "--silent").out().contains("FUNCTION{ID:main}\n  IF\n    TRY\n      INTEGER_TYPE\n"));
        assertEquals("FUNCTION NAME LBRACKET RBRACKET IF LBRACKET BOOL RBRACKET TRY INTEGER_TYPE VAR NAME ASSIGN HEXADECIMAL GT INT QUESTION OCTAL COLON STRING "
                + "CATCH LBRACKET VAR NAME RBRACKET END TRY END IF SWITCH LBRACKET VAR NAME RBRACKET CASE INT COLON BREAK DEFAULT COLON END SWITCH END FUNCTION ",
                Zpe.run(dir, null, "-s", "more.zpe", "--silent").out());
    }

    @Test
    void helpAndManual() throws Exception {
        // Each -h topic prints its own text: info, commands (aliases and core functions) and
        // config.
        assertTrue(Zpe.run(dir, null, "-h", "info", "--silent").out().startsWith("The Zenith Parsing Engine (ZPE) is"));
        String out = Zpe.run(dir, null, "-h", "commands", "--silent").out();
        assertTrue(out.contains("  sqrt => square_root;\n") && out.contains("  Core functions\n\n    is_set [0];\n"), out);
        assertTrue(Zpe.run(dir, null, "-h", "config", "--silent").out().contains("default_permission_level : "));
        // --man on an alias first names the function it stands for and then shows that function's
        // entry; an unknown name gives a fixed reply.
        out = Zpe.run(dir, null, "--man", "sqrt", "--silent").out();
        assertTrue(out.startsWith("sqrt is an internal alias for square_root: \nsquare_root (real value) -> real\n"), out);
        assertEquals("No manual entry found.\n", Zpe.run(dir, null, "--man", "no_such_thing", "--silent").out());
    }

    @Test
    void propertiesAreWrittenAndTakeEffect() throws Exception {
        // Running -v first has Main create its settings, so the configuration file exists before
        // it is read.
        Zpe.run(dir, null, "-v");
        Path config = Paths.get(Main.CONFIGURATION_PATH);
        // The file's bytes are saved and written back in finally, because the property changes
        // below modify a file outside the temp folder.
        byte[] saved = Files.readAllBytes(config);
        try {
            assertEquals("The value for the property \"strong_typed\" is \"false\"\n",
                    Zpe.run(dir, null, "-p", "-k", "strong_typed", "--silent").out());
            // Together with -p, -v gives the value to set rather than asking for the version.
            assertEquals("Value for permission_level is set to 1\n",
                    Zpe.run(dir, null, "-p", "-k", "permission_level", "-v", "1", "--silent").out());
            // Once permission_level is set in the file, -level 3 is refused with the locked
            // message and the level stays at 1.
            Zpe.Result r = Zpe.run(dir, "exit\n", "-r", "-level", "3", "--silent");
            assertTrue(r.err().contains("The permission level is locked.") && r.out().contains("Permission level 1\n"), r.out());
            // -p with no key exits with code 1.
            assertEquals(1, Zpe.run(dir, null, "-p", "--silent").code());
            // The property is given the value "-" and the reply echoes it.
            assertEquals("Value for permission_level is set to -\n",
                    Zpe.run(dir, null, "-p", "-k", "permission_level", "-v", "-", "--silent").out());
        } finally {
            Files.write(config, saved);
        }
    }
}
