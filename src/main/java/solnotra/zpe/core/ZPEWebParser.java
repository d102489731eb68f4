package solnotra.zpe.core;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the ZPE code held in a web page between <?zpe and ?>.
 */
class ZPEWebParser {

    /**
     * Prints the page with each block of code replaced by what it prints.
     */
    static void Parse(String page) {
        Matcher m = Pattern.compile("<\\?zpe(.*?)\\?>", Pattern.DOTALL).matcher(page);
        StringBuilder result = new StringBuilder();
        while (m.find()) {
            m.appendReplacement(result, Matcher.quoteReplacement(Output(new ZenithEngine(), m.group(1))));
        }
        m.appendTail(result);
        System.out.print(result);
    }

    /**
     * Runs the code as the body of a main function in the engine and returns what it prints,
     * without the last line break.
     */
    static synchronized String Output(ZenithEngine e, String code) {
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        PrintStream p = new PrintStream(b, true, StandardCharsets.UTF_8);
        System.setOut(p);
        System.setErr(p);
        try {
            e.startup_add_all_plugins();
            e.interpreter_run_main_function(code);
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return b.toString(StandardCharsets.UTF_8).replaceFirst("\\R\\z", "");
    }
}
