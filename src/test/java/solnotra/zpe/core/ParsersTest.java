/*
 * Runs one script that reads JSON, XML and CSV text and writes JSON back, then checks every
 * printed line, in order, at the end of the output.
 */
package solnotra.zpe.core;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solnotra.zpe.Zpe;

/**
 * parse_json, object_to_json, parse_xml and parse_csv from a script.
 */
class ParsersTest {

    @TempDir
    Path dir;

    @Test
    void parsesAndWritesData() throws Exception {
        // In this text block \\\" becomes \" in the script, whose string escape yields a plain
        // quote, so parse_json receives ordinary JSON. Expected results: age 31 comes back as a
        // number, so adding 1 prints 32. The malformed "{bad" and "<a><b></a>" give a null type.
        // The key "7" is found both through the loop variable and as "7", and it is written back
        // as "7".
        Zpe.Result r = Zpe.script(dir, """
                function main()
                  $j = parse_json("{\\"n\\": \\"Ann\\", \\"age\\": 31, \\"ok\\": true, \\"t\\": [\\"a\\", {\\"x\\": 1.5}]}")
                  $t = $j["t"]
                  $o = $t[1]
                  print($j["n"])
                  print($j["age"] + 1)
                  print($j["ok"])
                  print($t[0])
                  print($o["x"])
                  $s = object_to_json($j)
                  print(object_to_json(parse_json($s)) == $s)
                  print(object_to_json(["a" => [1, 2.5]]))
                  print(get_type(parse_json("{bad")))
                  $p = parse_json("{\\"7\\": \\"seven\\"}")
                  for each ($p as $k)
                    print($k & $p[$k] & $p["7"])
                  end for
                  print(object_to_json($p))
                  $x = parse_xml("<lib><book>A</book><book id=\\"2\\"><t>B</t></book></lib>")
                  $l = $x["lib"]
                  $b = $l["book"]
                  $b2 = $b[1]
                  print($b[0])
                  print($b2["@id"])
                  print($b2["t"])
                  print(get_type(parse_xml("<a><b></a>")))
                  $n = std_new_line()
                  print(parse_csv("a,b" & $n & "1,\\"x, y\\""))
                  $f = function($c, $r, $k) return $c & "/" & $r & $k end function
                  print(parse_csv("a,b" & $n & "c,d", $f))
                  print(parse_csv("a,\\"b" & $n & "c"))
                end function
                """);
        // For the CSV lines, the quoted "x, y" stays one cell. The callback gets each cell with
        // its row and column, so b in row 0, column 1 becomes b/01. An unclosed quote runs to the
        // end, taking the line break into the cell.
        assertTrue(r.out().endsWith("Ann\n32\ntrue\na\n1.5\ntrue\n{\"a\":[1,2.5]}\nnull\n7sevenseven\n{\"7\":\"seven\"}\nA\n2\nB\nnull\n"
                + "[[a, b], [1, x, y]]\n[[a/00, b/01], [c/10, d/11]]\n[[a, b\nc]]\n"), r.out());
    }
}
