/*
 * Runs ZPE scripts with -i s.zpe, the way a user runs a file, and compares the whole standard
 * output. The tests cover functions and includes, control flow, values and operators, structures,
 * error messages with their exit codes, and two configuration properties. Those properties are set
 * with -p -k -v and persist in Main's configuration file between runs. That file's bytes are saved
 * first and written back in a finally block.
 */
package solnotra.zpe.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solnotra.zpe.Zpe;

/**
 * The constructs of the language, one script per family, run with -i as a user runs a file.
 */
class LanguageTest {

    /**
     * Holds the scripts, the compiled .zex files and included files for one test method.
     */
    @TempDir
    Path dir;

    /**
     * No input and no extra options are given, so scripts run at the default permission level and
     * any std_in call finds nothing to read.
     */
    private Zpe.Result run(String code) throws Exception {
        Files.writeString(dir.resolve("s.zpe"), code);
        return Zpe.run(dir, null, "-i", "s.zpe");
    }

    /**
     * Checks declaring, calling, capturing, nesting, including, importing and threading functions.
     */
    @Test
    void functions() throws Exception {
        // #TOP is not defined in inc.zpe. under(2) gives 2 < 3, which is true, only because the
        // including script defines #TOP = 3.
        Files.writeString(dir.resolve("inc.zpe"), "#INC = \"c\"\nfunction helper($x)\n  return \"helped \" & $x\nend function\n"
                + "function under($n)\n  return $n < #TOP\nend function\n");
        // The included file is compiled first, so the script can later import the compiled inc.zex
        // as well as including the source.
        Zpe.run(dir, null, "-c", "inc.zpe", "-o", "inc.zex", "--silent");
        // Traced values: add(5) uses the default 10, giving 15. bump passes by reference, so $z
        // becomes 2. total(10) adds 5 and then doubles, giving 30. outer(3) gives 3 + 2 + 1 + 30 =
        // 36. tally changes the top-level $count, giving 1. The threaded worker waits 300 ms, so
        // "[1, 2]" prints first, and the final wait(500) keeps main alive until the thread prints.
        assertEquals("""
                3 15
                120
                2
                hi!none
                [1, 2]
                30 36
                9 55
                helped 2ctrue
                pq1truefalse
                t ran
                [1, 2]
                worker ran
                """, run("""
                #TOP = 3
                includes "inc.zpe"

                @doc "Adds two numbers"
                function add($a, $b = 10)
                  return $a + $b
                end function

                fn fact($n)
                  if ($n <= 1)
                    return 1
                  end if
                  return $n * fact($n - 1)
                end fn

                function bump(&$v)
                  $v = $v + 1
                end function

                function say aliases print

                $count = 0
                function tally()
                  $count = $count + 1
                end function

                function gone($p)
                  return unset($p) & is_set($p)
                end function

                threaded function worker()
                  wait(300)
                  print("worker ran")
                end function

                private function hidden()
                  return "p"
                end function

                public function shown()
                  return "q"
                end function

                function total($t)
                  $f = function($n) $t = $t + $n end function
                  $f(5)
                  $g = function() $h = function() $t = $t * 2 end function $h() end function
                  $g()
                  return $t
                end function

                function outer($n)
                  function rec($k)
                    if ($k <= 0)
                      return b()
                    end if
                    return $k + rec($k - 1)
                  end function
                  function b()
                    return 30
                  end function
                  return rec($n)
                end function

                function main()
                  print(add(1, 2) & " " & add(5))
                  print(fact(5))
                  $z = 1
                  bump($z)
                  print($z)
                  function local($q)
                    return $q & "!"
                  end function
                  function nothing()
                    return "none"
                  end function
                  print(local("hi") & nothing())
                  $list = [1, 2]
                  print($list)
                  print(total(10) & " " & outer(3))
                  $f = function($x, $y = 3) return $x * $y end function
                  $fib = function($n)
                    if ($n < 2)
                      return $n
                    end if
                    return $fib($n - 1) + $fib($n - 2)
                  end function
                  print($f(3) & " " & $fib(10))
                  say(helper(2) & #INC & under(2))
                  import("inc.zex")
                  tally()
                  print(hidden() & shown() & $count & gone(3))
                  $t = threaded function() print("t ran") end function
                  $t()
                  wait(200)
                  worker()
                  wait(100)
                  print($list)
                  wait(500)
                end function
                """).out());
    }

    /**
     * Checks if, when, switch, every loop form, break, try/catch and a script with no main
     * function.
     */
    @Test
    void controlFlow() throws Exception {
        // Traced values: more() increments the shared $k, so each loop form prints m1 b m2 b m3
        // and then stops. $k is reset to 0 before the next form. The while(true) loop leaves $i at
        // 3, so the do loop prints d3 d2. The for-to loop includes both ends. for each over a map
        // gives its key, p. After the break, $v stays 6. Nothing sets $e, so is_set gives false.
        assertEquals("mid five default k5 w1 w2 m1 b m2 b m3 m1 b m2 b m3 m1 b m2 b m3 d3 d2 u3 b3 s0 s2 s4 c3 c2 p0 p1 t1 t2 e4 e5 v6 p f5 f10 caught bad false5 ",
                run("""
                $k = 0
                #FIVE = 5
                function risky()
                  throw_error("bad")
                end function
                function more()
                  $k++
                  print("m" & $k)
                  return $k < 3
                end function
                function main()
                  $x = 5
                  if ($x < 3)
                    print("small")
                  elseif ($x < 9)
                    print("mid")
                  else
                    print("big")
                  end if
                  if (true)
                  elseif (true)
                    print("no")
                  end if
                  if (false)
                  elseif (true)
                  else
                    print("no")
                  end if
                  when ($x)
                    is 4
                      print("four")
                    is 5
                      print("five")
                    otherwise
                      print("other")
                  end when
                  when ($x)
                    is 5
                    otherwise
                      print("no")
                  end when
                  switch ($x)
                    case 1:
                      print("one")
                    default:
                      print("default")
                      break
                  end switch
                  switch ($x)
                    case #FIVE:
                      print("k5")
                  end switch
                  $i = 0
                  while (true)
                    $i++
                    if ($i > 2)
                      break
                    end if
                    print("w" & $i)
                  end while
                  while (more())
                    print("b")
                  end while
                  $k = 0
                  loop until (!(more()))
                    print("b")
                  end loop
                  $k = 0
                  for ($j = 0, more(), $j++)
                    print("b")
                  end for
                  do
                    print("d" & $i)
                    $i--
                  loop while ($i > 1)
                  loop until ($i == 3)
                    $i++
                  end loop
                  print("u" & $i)
                  do { print("b" & $i) $i-- } while ($i > 2)
                  for ($j = 0, $j < 6, 2)
                    print("s" & $j)
                  end for
                  for ($j = 3, $j > 1, $j--)
                    print("c" & $j)
                  end for
                  for ($j = 0, $j < 2, $++j)
                    print("p" & $j)
                  end for
                  for ($j = 1 to 2)
                    print("t" & $j)
                  end for
                  $l = [4, 5, 6]
                  $v = 0
                  for each ($l as $v)
                    if ($v == 6)
                      break
                    end if
                    print("e" & $v)
                  end for
                  print("v" & $v)
                  for each (["p" => 1] as $q) { print($q) }
                  for each (function($n) return [$n, $n * 2] end function(5) as $v)
                    print("f" & $v)
                  end for
                  try
                    risky()
                    print("not here")
                  catch ($e)
                    print("caught " & $e)
                  end try
                  print(is_set($e) & $x)
                end function
                """).out().replace('\n', ' '));
        // Top-level code with no main function runs as well. Only the first input line is read, so
        // the output ends with Alice.
        Files.writeString(dir.resolve("s.zpe"), "$n = std_in(\"?\")\nprint(\"got \" & $n)\n");
        assertTrue(Zpe.run(dir, "Alice\nBob\n", "-i", "s.zpe").out().endsWith("got Alice\n"));
    }

    /**
     * Checks literals, concatenation, indexing, objects, compound assignment, precedence,
     * comments, quoting and method-style calls.
     */
    @Test
    void valuesAndOperators() throws Exception {
        // Traced values: 017 reads as octal 15. $i goes 5, 6, 7, 6, 16, 13. !(3) + 10 gives 7. 8 /
        // 4 / 2 groups from the left, giving 1. + binds tighter than &, so #LIMIT + #LOW prints 5
        // and "sum" follows 3. $i == "13" is true. A compound assignment gives its new value: 3.5,
        // then 3.25. After += 6 and -= 5, $i is 14.
        assertEquals("""
                255 15 2.5
                ab3true
                abc b
                x
                null
                20 [1, 20, 3]
                5
                right -> null
                false
                x8
                13
                yes
                true
                false
                false
                false
                [true, true, false, true]
                [false, 7, true]
                [14, 20, 5, 1, 3, -3]
                [-12, -26, -1]
                [007, 3]
                3.141592653589793
                10 5
                jackabc3
                http://x.org
                "hi"4"
                [4, 7]
                [true, true, 5]
                [10, true]
                [true, true, true]
                [true, false]
                [true, true, true]
                [true, false, true, 1]
                [f, ab, 26]
                [4, 14]
                3 sum 25!
                14
                [3.5, 3.25]
                """, run("""
                /** Says * hello */
                function main()
                  print(0xFF & " " & 017 & " " & 2.5)
                  print("a" & "b" & 3 & true)
                  print(("a" & "b") & "c " & (1 > 2 ? "a" : "b"))
                  echo "x"
                  $n = null
                  print($n)
                  $l = [1, 2, 3]
                  $l[1] = 20
                  print($l[1] & " " & $l)
                  $m = ["a" => 1, "b" => 2]
                  $m["c"] = 3
                  print($m["b"] + $m["c"])
                  print("right -> " & $m["z"])
                  print($m["z"] == "x")
                  $o = {name: "x", size: 3}
                  $o->size = 8
                  print($o->name & $o->size)
                  $i = 5
                  $i++
                  $i++
                  $i--
                  $i += 10
                  $i -= 3
                  print($i)
                  print($i > 10 ? "yes" : "no")
                  print(($i > 1) and ($i < 100))
                  print($i > 1 && $i > 100)
                  print($i > 100 or $i == 12)
                  print($i > 100 || $i < 0)
                  print([$i != 12, $i >= 12, $i <= 11, "x" == "x"])
                  print([!(true), !(3) + 10, !(true) || true])
                  print([2 + 3 * 4, (2 + 3) * 4, 10 - 2 - 3, 8 / 4 / 2, 7 % 4, -5 + 2])
                  print([-$i + 1, 2 * -$i, -(2 + 3) + 4])
                  print(["007", string_get_length("007")])
                  print(#PI)
                  #LIMIT = 10
                  #LOW = -5
                  print(#LIMIT & " " & #LIMIT + #LOW)
                  print("jack" & 'abc' & string_get_length('abc')) // a comment
                  print("http://x.org") /* a * b */
                  print("\\"hi\\"" & string_get_length('"hi"') & "\\"")
                  print(string_find_occurences("say \\"hi\\"", "\\""))
                  $w = string_split("ab 4", " ")
                  $m["d"] = "dd"
                  print([$w[0] == "ab", $m["d"] == "dd", $w[1] + 1])
                  $sq = function($x) return $x * $x end function
                  print([$sq(3) + 1, $sq(2) == 4])
                  $e = [0.00001, 2]
                  print([$sq(0.001) < 1, get_minimum($e) < 1, $e[0] < 1])
                  print([1 < 2 and 2 < 3 and $i == 13, true and true and false])
                  print([2 * 3 + 4 == 10, 10 - 2 - 3 == 5, $i * 2 - 1 > 24])
                  print([$i == "13", $i == "14", list_contains($w, 4), list_get_index_of($w, 4)])
                  print([0 ? "t" : "f", true ? $w[0] : 0, $i < 2 ? 1 : $i * 2])
                  print([16.sqrt(), $i\t+ 1])
                  print(1 + 2 & " sum " & $i * 2 - 1 & "!")
                  $i += 2 * 3
                  $i -= 2 + 3
                  print($i)
                  $r = 1.5
                  print([$r += 2, $r -= 0.25 * 1])
                end function
                """).out());
    }

    /**
     * Checks structure fields, constructors with defaults, methods, nested objects, field defaults
     * for each new instance, and copyof.
     */
    @Test
    void structuresAndObjects() throws Exception {
        // Traced values: Point(1, 2) starts with x 1 and sum 3. move(5) and then move() bring x to
        // 7. The inner Point(3, 4) prints 3 and 7, and joining them gives 37. The second value in
        // the list is 3 * 14 - 1 = 41. A fresh Box still has [1, 2] and n 1 after the first Box
        // was changed. Its origin Point(2) uses the default y, so copyof Point(5) sums 5 + 5 = 10.
        assertEquals("1 3 7 10 7 30 3 7 37 [9, 41] [9, 2] i9 i2 [1, 2]1 26 10 Object: Point ", run("""
                structure Point
                  $x = 0
                  $y = 0
                  function _construct($a, $b = 5)
                    this->$x = $a
                    $y = $b
                  end function
                  function sum()
                    return $x + this->$y
                  end function
                  function move($d = 1)
                    $x = $x + $d
                  end function
                end structure

                struct Box {
                  $items = [1, 2]
                  $inner = null
                  $meta = {n: 1}
                  $origin = new Point(2)
                  $twice = twice(3)
                  function get_inner() return $inner end function
                }

                function twice($v)
                  return $v * 2
                end function

                function main()
                  $p = new Point(1, 2)
                  $q = new Point(10, 20)
                  print($p->$x)
                  print($p->sum())
                  $p->move(5)
                  $p->move()
                  print($p->$x)
                  print($q->$x)
                  $p->$y = 7
                  print($p->$y)
                  print($q->sum())
                  $b = new Box()
                  $b->$inner = new Point(3, 4)
                  print($b->$inner->$x)
                  print($b->$inner->sum())
                  print($b->get_inner()->$x & $b->get_inner()->sum())
                  print([$p->$x + 2, $b->$inner->$x * $p->sum() - 1])
                  $b->$items[0] = 9
                  print($b->$items)
                  for each ($b->$items as $i)
                    print("i" & $i)
                  end for
                  $b->$meta->n = 2
                  $d = new Box()
                  print($d->$items & $d->$meta->n)
                  print($d->$origin->$x & $d->$twice)
                  $c = copyof Point(5)
                  print($c->sum())
                  print($p)
                end function
                """).out().replace('\n', ' '));
    }

    /**
     * Checks where each kind of error message goes and which exit code it sets.
     */
    @Test
    void errorsGiveTheEngineMessages() throws Exception {
        // Zpe.script is used for this run instead of the run helper. With it, the uncaught arity
        // error goes to standard error, and "not here" never prints.
        Zpe.Result r = Zpe.script(dir, "function main()\n print(string_get_length())\n print(\"not here\")\nend function\n");
        assertEquals("The function string_get_length expected 1 arguments.\n", r.err());
        assertEquals(1, r.code());
        // Calling a user function with too many arguments prints its message to standard output
        // and exits with code 2, unlike the built-in arity error's code 1.
        r = run("function two($a, $b)\n return $a\nend function\nfunction main()\n print(two(1, 2, 3))\nend function\n");
        assertEquals("Too many parameters for this function.\n", r.out());
        assertEquals(2, r.code());
        // A refused permission prints a warning and returns !error. An unknown function prints a
        // warning and returns !undefined. In both cases the script carries on.
        assertEquals("""
                ZPE WARNING : The command file_delete cannot be executed as it requires permission level 4.
                !error
                ZPE WARNING : The function call to `nothing_here` lead to an undefined path.
                !undefined
                """, run("function main()\n print(file_delete(\"f\"))\n print(nothing_here(1))\nend function\n").out());
        // The missing closing bracket makes compiling fail before anything runs, with the message
        // on standard error.
        r = run("function main()\n print(\"x\"\nend function\n");
        assertTrue(r.err().startsWith("Compile error at GET_PARAMETERS\n"), r.err());
        assertEquals(1, r.code());
    }

    /**
     * Checks strong typing and case-insensitive compiling. Both are turned on through persistent
     * configuration properties.
     */
    @Test
    void strongTypingAndCaseInsensitiveCompile() throws Exception {
        // Runs once with -v before the configuration file is read.
        Zpe.run(dir, null, "-v");
        // The configuration path is global rather than inside the temp folder, so the property
        // changes below would outlast this test without the restore.
        Path config = Paths.get(Main.CONFIGURATION_PATH);
        byte[] saved = Files.readAllBytes(config);
        try {
            // From this point on, later runs in this test read strong_typed as true.
            Zpe.run(dir, null, "-p", "-k", "strong_typed", "-v", "true");
            // The typed declarations name their variables without $, and the lambda is still
            // called as $f.
            assertEquals("4 x [1] 7\n", run("""
                    function main()
                      int i = 0
                      i = 4
                      str s = "x"
                      bool b = true
                      list l = [1]
                      map m = [1 => 2]
                      lambda f = function($x) return $x end function
                      obj o = {a: 1}
                      print(i & " " & s & " " & l & " " & $f(7))
                    end function
                    """).out());
            // Giving an int a string fails with a type error on standard error.
            Zpe.Result r = run("function main()\n int i = \"x\"\nend function\n");
            assertTrue(r.err().startsWith("TYPE ERROR: There was a type mismatch"), r.err());
            // Strong typing is switched off again before case-insensitive compiling is switched
            // on.
            Zpe.run(dir, null, "-p", "-k", "strong_typed", "-v", "false");
            Zpe.run(dir, null, "-p", "-k", "case_insensitive_compile", "-v", "true");
            // The alias and the method are called with the same case they were declared in. The
            // call below uses a different case.
            assertEquals("a\n1\n", run("function Say aliases print\nSay(\"a\")\nstructure P { $x = 1 function Get() return $x end function }\n"
                    + "$p = new P()\nprint($p->Get())\n").out());
            // get finds the method declared as Get, and the method still reads the field $Name.
            assertEquals("n1\n", run("structure Q { $Name = \"n1\" function Get() return $Name end function }\n$q = new Q()\nprint($q->get())\n").out());
            // Uppercase keywords and an uppercase PRINT also compile with this setting. This
            // script stays in s.zpe for the compile step below.
            assertEquals("ci 2\n", run("FUNCTION Main()\n $X = 2\n PRINT(\"ci \" & $X)\nEND FUNCTION\n").out());
            // The uppercase script is compiled to s.zex while the setting is on.
            Zpe.run(dir, null, "-c", "s.zpe", "-o", "s.zex", "--silent");
            // A .zex file given as the plain argument runs without -i.
            assertTrue(Zpe.run(dir, null, "s.zex", "--silent").out().endsWith("ci 2\n"));
            Zpe.run(dir, null, "-p", "-k", "case_insensitive_compile", "-v", "false");
            // With the setting off again, the compiled file still runs and prints the same line.
            assertTrue(Zpe.run(dir, null, "s.zex", "--silent").out().endsWith("ci 2\n"));
        } finally {
            // The saved bytes are written back even when an assertion fails, so both properties
            // return to their earlier values.
            Files.write(config, saved);
        }
    }
}
