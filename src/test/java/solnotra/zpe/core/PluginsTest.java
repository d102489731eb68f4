/*
 * Builds plug-in jars at test time with the system Java compiler and places them in the engine's
 * plug-in, converter and keyword folders, then runs the interpreter to check that each kind is
 * picked up. jar compiles the given sources against the test class path and packs the named
 * classes. It also records each jar, so removeJars deletes it after every test and no plug-in
 * leaks into the next. The tests cover three kinds of plug-in: a single function and a library of
 * three functions at different permission levels, a converter serving export, and a custom keyword
 * that must work both interpreted and compiled to a file.
 */
package solnotra.zpe.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solnotra.zpe.Zpe;

/**
 * Users' plug-in jars: commands, converters and compiler keywords, built here and put in the .zpe folder.
 */
class PluginsTest {

    /**
     * One function source serves as several commands, since name and level come from the
     * constructor. MainMethod returns "<name> says <first argument>", which the tests look for in
     * the output.
     */
    private static final String FUNCTION = """
            public class Fn implements solnotra.zpe.interfaces.ZenithFunction {
              String name; int level;
              public Fn(String name, int level) { this.name = name; this.level = level; }
              public int RequiredPermissionLevel() { return level; }
              public String ManualHeader() { return name + " (string s)"; }
              public String ManualEntry() { return "Says s."; }
              public String CommandString() { return name; }
              public String ParameterString() { return "string s"; }
              public Object MainMethod(Object[] p, solnotra.zpe.core.ZenithEngine e) { return name + " says " + p[0]; }
              public byte ReturnType() { return 8; }
              public int MinimumParameters() { return 1; }
              public String ImportLines(String l) { return ""; }
              public String ConvertToLanguage(String c, String l) { return c; }
              public boolean Chained() { return false; }
            }
            """;

    @TempDir
    Path dir;

    private final List<Path> jars = new ArrayList<>();

    @AfterEach
    void removeJars() throws Exception {
        for (Path j : jars) {
            Files.deleteIfExists(j);
        }
    }

    /**
     * Compiles the classes into the jar NAME placed in the given .zpe subfolder.
     */
    private void jar(String folder, String name, Map<String, String> sources) throws Exception {
        Path src = Files.createDirectories(dir.resolve(name));
        // Compiling against this JVM's class path lets the sources implement the engine's
        // interfaces.
        List<String> args = new ArrayList<>(List.of("-cp", System.getProperty("java.class.path"), "-d", src.toString()));
        for (Map.Entry<String, String> e : sources.entrySet()) {
            // Each source is saved as <class name>.java, the file name javac requires for a public
            // class.
            args.add(Files.writeString(src.resolve(e.getKey() + ".java"), e.getValue()).toString());
        }
        // The compiler returns 0 on success; any other result fails the test before a jar is
        // written.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
        // The folder is created if missing, and the jar is recorded before writing so removeJars
        // deletes it even if writing fails.
        Path jar = Files.createDirectories(Paths.get(folder)).resolve(name + ".jar");
        jars.add(jar);
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
            // Packs one root entry per source key, named after the class, so each source must
            // compile to a single top-level class of that name.
            for (String c : sources.keySet()) {
                out.putNextEntry(new JarEntry(c + ".class"));
                out.write(Files.readAllBytes(src.resolve(c + ".class")));
            }
        }
    }

    @Test
    void pluginsAddCommandsWithinThePermissionLevel() throws Exception {
        // Both jars define Fn and Plugin. In the first, Plugin is itself a function named shout at
        // level 0. In the second, it is a library giving low at 0, high at 9 and mid at 2.
        jar(Main.PLUGIN_DIRECTORY, "test-function", Map.of("Fn", FUNCTION,
                "Plugin", "public class Plugin extends Fn { public Plugin() { super(\"shout\", 0); } }"));
        jar(Main.PLUGIN_DIRECTORY, "test-library", Map.of("Fn", FUNCTION, "Plugin", """
                public class Plugin implements solnotra.zpe.interfaces.ZenithLibrary {
                  public String name() { return "pair"; }
                  public solnotra.zpe.interfaces.ZenithFunction[] functions() {
                    return new solnotra.zpe.interfaces.ZenithFunction[]{new Fn("low", 0), new Fn("high", 9), new Fn("mid", 2)};
                  }
                }
                """));
        // At the default level shout and low run, while high is refused and its message goes to
        // standard error.
        Zpe.Result r = Zpe.script(dir, "function main() print(shout(\"a\")) print(low(\"b\")) print(high(\"c\")) end function");
        assertTrue(r.out().contains("\nshout says a\nlow says b\n") && !r.out().contains("high says"), r.out());
        assertTrue(r.err().contains("The function high requires permission level 9 which is higher than the current level"));
        Files.writeString(dir.resolve("sub.zpe"), "function main() return mid(\"d\") end function");
        Files.writeString(dir.resolve("top.zpe"), "function main() print(mid(\"e\")) print(run_script(\"sub.zpe\")) end function");
        // At -level 1, mid (level 2) is expected to be refused, and no "mid says" line may appear
        // from either the top script or the one it starts with run_script.
        r = Zpe.run(dir, null, "-i", "top.zpe", "-level", "1");
        assertTrue(!r.out().contains("mid says") && r.err().contains("The function mid requires permission level 2"), r.out());
        // The manual entry is expected to start with ManualHeader, then " -> " and a type name,
        // then ManualEntry on the next line.
        assertTrue(Zpe.run(dir, null, "--man", "shout", "--silent").out().startsWith("shout (string s) -> string\nSays s.\n"));
    }

    @Test
    void converterServesExport() throws Exception {
        // The converter names itself listing and writes "class", the class name, and each
        // function's name/scope.
        jar(Main.CONVERTER_IMPORT_DIRECTORY, "test-converter", Map.of("Converter", """
                public class Converter implements solnotra.zpe.interfaces.ZenithConverter {
                  public String LanguageName() { return "listing"; }
                  public String Convert(solnotra.zpe.core.ZenithEngine.CovertibleFunction[] fs, String cls) {
                    String s = "class " + cls;
                    for (solnotra.zpe.core.ZenithEngine.CovertibleFunction f : fs) s += " " + f.name + "/" + f.scope;
                    return s;
                  }
                }
                """));
        Files.writeString(dir.resolve("a.zpe"), "public function go() print(1) end function\n");
        // -t picks the converter by its LanguageName, -n gives the class name and -o the file
        // written. The expected text shows the .java suffix dropped from the class name and go's
        // scope passed as 1.
        Zpe.run(dir, null, "-e", "a.zpe", "-t", "listing", "-n", "Out.java", "-o", "out.txt", "--silent");
        assertEquals("class Out go/1", Files.readString(dir.resolve("out.txt")));
    }

    @Test
    void keywordIsCompiledAndRunByItsModule() throws Exception {
        // CompileToAST stores the word everyone in the node's id, and Traverse prints "Hello "
        // plus that id when the node is run.
        jar(Main.KEYWORD_IMPORT_DIRECTORY, "test-keyword", Map.of("ZenithCustomModule", """
                import solnotra.zpe.core.AST;
                import solnotra.zpe.core.ZenithEngine;
                public class ZenithCustomModule implements solnotra.zpe.interfaces.ZenithCustomModule {
                  public String GetName() { return "greet_all"; }
                  public AST CompileToAST(ZenithEngine e) { AST a = new AST(); a.id = "everyone"; return a; }
                  public void Traverse(ZenithEngine e, AST a) { e.RunInternalFunction("print", new Object[]{"Hello " + a.id}); }
                }
                """));
        Files.writeString(dir.resolve("k.zpe"), "function main()\n greet_all\n print(\"done\")\nend function\n");
        assertTrue(Zpe.run(dir, null, "-i", "k.zpe").out().endsWith("Hello everyone\ndone\n"));
        // Compiling to k.zex and running that file checks that the keyword's node keeps its id
        // through being written out and read back.
        Zpe.run(dir, null, "-c", "k.zpe", "-o", "k.zex", "--silent");
        assertTrue(Zpe.run(dir, null, "k.zex").out().endsWith("\nHello everyone\ndone\n"));
    }
}
