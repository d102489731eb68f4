package solnotra.zpe.core;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solnotra.zpe.Zpe;

/**
 * parse_json and object_to_json from a script.
 */
class ParsersTest {

    @TempDir
    Path dir;

    @Test
    void parsesAndWritesData() throws Exception {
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
                end function
                """);
        assertTrue(r.out().endsWith("Ann\n32\ntrue\na\n1.5\ntrue\n{\"a\":[1,2.5]}\nnull\n"), r.out());
    }
}
