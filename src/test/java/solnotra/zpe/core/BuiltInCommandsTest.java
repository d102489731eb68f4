/*
 * Runs ZPE scripts through the Zpe harness in a JUnit temporary folder and checks each run's
 * standard output, standard error and exit code against exact text. Each test writes one script
 * for one family of built-in commands: console and core, running other code, mathematics, hashes,
 * strings, files, collections, dates, and serialised objects. The run helper writes s.zpe and
 * starts it with -i plus any extra options, such as a permission level. Most scripts end by
 * calling a command with the wrong number of arguments inside try/catch, so the last expected line
 * is the engine's arity message. The console test also sets the static Main.lastemailsend
 * directly, and it starts a separate process whose output goes to a log file.
 */
package solnotra.zpe.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solnotra.zpe.Zpe;

/**
 * The built-in commands called from scripts, one script per family, each with an error path.
 */
class BuiltInCommandsTest {

    /**
     * JUnit gives each test method a fresh folder, so the scripts, data files and outputs of one
     * test never show up in another.
     */
    @TempDir
    Path dir;

    /**
     * Runs the script as "-i s.zpe OPTIONS" in the temporary folder.
     */
    private Zpe.Result run(String script, String input, String... options) throws Exception {
        // Every call overwrites s.zpe, so a later run in the same test replaces the script, while
        // any files written by earlier scripts stay in the folder.
        Files.writeString(dir.resolve("s.zpe"), script);
        // The argument array always starts with -i s.zpe and then the options in order; run(code,
        // null, "-level", "5") gives [-i, s.zpe, -level, 5]. Tests pass null as input when the
        // script reads nothing.
        return Zpe.run(dir, input, Stream.concat(Stream.of("-i", "s.zpe"), Stream.of(options)).toArray(String[]::new));
    }

    /**
     * Console input and output, variables and scope, lists, errors and exit, and the feedback
     * command's refusal path are all checked.
     */
    @Test
    void consoleAndCore() throws Exception {
        // The input lines are used in script order. Alice goes to std_in and 42 to get_input. For
        // get_yes_no, maybe is skipped and YES gives true. Bob goes to the prompted std_in, and
        // the last std_in finds no input left, so it yields an empty string. The run uses level 5
        // because the script calls shell.
        Zpe.Result r = run("""
                function main()
                  $r = std_out("a", "b", 5)
                  print($r)
                  echo("echo")
                  std_err("to ", "stderr ", 2)
                  $n = std_in("Name?")
                  print("got " & $n)
                  print("age " & get_input("Age?"))
                  print(get_yes_no("Sure", 1, "?"))
                  print("then " & std_in("Name", 2, "?"))
                  print("none " & std_in("Name?"))
                  print(shell("seq 2"))
                  print(length(std_new_line()))
                  print_warning("careful ", 3)
                  print(sprintf("%s has %d items", "list", 3))
                  print([sprintf("%b %b", true, false), sprintf("%b", list_contains([1], 5))])
                  print(get_type([32, 44]) == get_type([]))
                  print(to_string(5))
                  $x = 5
                  print(is_set($x))
                  print([unset($x), unset($x)])
                  print(is_set($x))
                  $y = 7
                  global($y)
                  show()
                  promote(1)
                  promote(2)
                  print($v)
                  print(!(true))
                  print(!(5))
                  print(wait(1))
                  print([get_nanoseconds() > 0, get_time() != "", get_os_name() != "", get_max_memory() > 0])
                  print([supports("std_out"), supports("no_such"), permission_level_of("shell")])
                  print([supports("print"), permission_level_of("fopen")])
                  print([length(list_local_variables()), list_global_variables()])
                  print([get_zpe_property("default_permission_level") != false, get_zpe_property("no_such_key")])
                  $o = {name: "bob"}
                  print(get_object_definition($o))
                  print(handle_of("helper"))
                  $l = [1, 2, 3]
                  print([length($l), get($l, 1), get($l, 9), get("hello", 1), length(123)])
                  print([get("", 0), params_of(1)])
                  print(put($l, 4))
                  print(remove($l, 2))
                  print(remove_at($l, 0))
                  print(generate_alphabet("x"))
                  print(counter(["a", "b", "a"]))
                  try
                    throw_error("boom")
                  catch ($e)
                    print($e)
                  end try
                  exit("bye")
                  print("not reached")
                end function
                function show()
                  print($y)
                end function
                function helper()
                  return 42
                end function
                function params aliases list_parameters
                function params_of($p)
                  return params()
                end function
                function promote($v)
                  global($v)
                end function
                """, "Alice\n42\nmaybe\nYES\nBob\n", "-level", "5");
        // Some values are worth tracing. std_out joins its arguments with no separator and returns
        // the same text, so ab5 appears twice. A prompt is printed on its own line and "> " comes
        // before the next output. The \s keeps the trailing space after "none". The first unset
        // gives true and the second gives false. promote(2) runs last, so the global $v is 2. !(5)
        // gives -5. get("hello", 1) gives e, and length(123) gives 3.
        assertEquals("""
                ab5
                ab5
                echo
                Name?
                > got Alice
                Age?
                > age 42
                Sure1?
                true
                Name2?
                > then Bob
                Name?
                > none\s
                1
                2
                1
                ZPE WARNING : careful 3
                list has 3 items
                [true false, false]
                true
                5
                true
                [true, false]
                false
                7
                2
                false
                -5
                false
                [true, true, true, true]
                [true, false, 5]
                [true, 4]
                [3, [$v, $y]]
                [true, false]
                Anonymous object
                42
                [3, 2, false, e, 3]
                [false, [$p]]
                [1, 2, 3, 4]
                [1, 3, 4]
                [3, 4]
                [[X, Y, Z], [x, y, z]]
                ["a"=>"2", "b"=>"1"]
                boom
                bye
                """, r.out());
        // std_err writes to standard error, not standard output, and joins its arguments the same
        // way std_out does, giving "to stderr 2".
        assertTrue(r.err().contains("to stderr 2"), r.err());
        // exit("bye") prints its message and ends the script with code 0, so "not reached" never
        // appears.
        assertEquals(0, r.code());

        // The static send time is set to one minute ago before the feedback command is called
        // directly, not from a script.
        Main.lastemailsend = System.currentTimeMillis() - 60000; // a refused feedback keeps the last-send time
        long sent = Main.lastemailsend;
        // The command is reached through a new BuiltInMethods built on a ZenithEngine, and its
        // MainMethod is given one argument. The expected result is false.
        assertEquals(false, new BuiltInMethods(new ZenithEngine(true)).new feedback_Command().MainMethod(new Object[]{"hi"}));
        // A refused call must leave Main.lastemailsend exactly as it was set.
        assertEquals(sent, Main.lastemailsend);

        // A second script, run as its own process, checks get_yes_no while standard input stays
        // open, plus counter's arity error.
        Files.writeString(dir.resolve("y.zpe"), """
                function main()
                  print(get_yes_no("Sure?"))
                  try
                    counter()
                  catch ($e)
                    print($e)
                  end try
                end function
                """);
        // The process output goes to y.log, which is read back only after the process has ended.
        Process p = Zpe.start(dir, dir.resolve("y.log"), "-i", "y.zpe");
        // The two answers are sent at once. maybe is not a yes or no answer, so YES decides the
        // prompt.
        p.getOutputStream().write("maybe\nYES\n".getBytes());
        p.getOutputStream().flush(); // left open: the answer alone must end the wait
        // ended stays false if the process is still waiting for input after 60 seconds.
        boolean ended = p.waitFor(60, TimeUnit.SECONDS);
        // The forced kill comes before the assertions, so a process that hangs is still stopped
        // when the test fails.
        p.destroyForcibly();
        assertTrue(ended);
        // Here the prompt appears without the "> " marker, and counter() with no arguments gives
        // the one-argument arity message.
        assertEquals("Sure?\ntrue\nThe function counter expected 1 arguments.\n", Files.readString(dir.resolve("y.log")));
    }

    /**
     * Checks running other scripts, expressions and shell commands, unit conversion, and the
     * permission refusals at the default level.
     */
    @Test
    void runningCode() throws Exception {
        // run_script returns the main function's return value (7) after the script's own output. A
        // missing script gives -1.
        Files.writeString(dir.resolve("other.zpe"), "function main()\n print(\"in other\")\n return 7\nend function\n");
        // The script writes 70000 bytes to standard error and then "done" to standard output. The
        // expected length, 70004, is those 70000 bytes plus the four letters of done.
        Files.writeString(dir.resolve("noisy.sh"), "yes e | head -c 70000 >&2\necho done\n");
        // Level 5 and --experimental are passed together. For the conversions, km to m on 2 gives
        // 2000, and cm to mi on 160934 gives 1. convert with only two arguments fails with the
        // three-argument message.
        Zpe.Result r = run("""
                function main()
                  print(run_script("other.zpe"))
                  print(run_script("missing.zpe"))
                  print(run_command("5 * 3"))
                  print(shell("echo hi"))
                  print(length(shell("sh noisy.sh")))
                  print([convert("km", "m", 2), convert("mi", "km", 1), convert("m", "cm", 1), convert("cm", "m", 250)])
                  print([convert("m", "um", 1), convert("m", "nm", 1), convert("km", "yd", 1), convert("kilometres", "metres", 3)])
                  print([convert("um", "m", 1000000), convert("nm", "m", 1000000000), convert("cm", "mi", 160934)])
                  print([convert("um", "mi", 1609340000), convert("nm", "mi", 1609340000000), convert("cm", "yd", 91.44), convert("nm", "yd", 914400000)])
                  print([convert("m", "yd", 1), convert("mi", "yd", 1)])
                  try
                    convert("km", "m")
                  catch ($e)
                    print($e)
                  end try
                end function
                """, null, "-level", "5", "--experimental");
        // Number formatting varies between results. m to nm prints 1.0E9, while km to m prints the
        // whole number 2000. One metre in yards prints as 1.0936132983377078, but one kilometre
        // prints as 1093.6132983377079.
        assertEquals("in other\n7\n-1\n15\nhi\n70004\n[2000, 1.60934, 100, 2.5]\n[1000000, 1.0E9, 1093.6132983377079, 3000]\n[1, 1, 1]\n[1, 1, 1, 1]\n[1.0936132983377078, 1760]\nThe function convert expected 3 arguments.\n", r.out());
        // This run has no -level option, so it uses the default level, where both shell and
        // serialise are refused.
        r = run("function main()\n print(shell(\"echo hi\"))\n print(serialise({name: \"bob\"}, \"o.ser\"))\nend function\n", null);
        // A refused command prints a warning naming the level it needs and returns !error. The
        // script keeps going, which is why the second refusal also appears.
        assertEquals("ZPE WARNING : The command shell cannot be executed as it requires permission level 5.\n!error\n"
                + "ZPE WARNING : The command serialise cannot be executed as it requires permission level 4.\n!error\n", r.out());
        // The refused serialise must not have created its output file.
        assertEquals(false, Files.exists(dir.resolve("o.ser")));
    }

    /**
     * Checks arithmetic, rounding, clamping, ranges, base conversion and logical comparisons
     * across many arguments.
     */
    @Test
    void mathematicsAndLogic() throws Exception {
        // factorial(21) gives a floating value, and factorial(40) gives -1. round(2.5) gives 3,
        // and significant_figures(1234.5, 2) gives 1200. random_number(5, 3) takes its bounds in
        // reverse order and still stays within 3 to 5. range(3) includes both ends (0 to 3). A
        // step of 0 or a negative step gives an empty list. value("abc") gives 0.
        Zpe.Result r = run("""
                function main()
                  print([power(2, 10), square(3), cube(2), sine(0), cosine(0), tangent(0)])
                  print([absolute_value(-5), square_root(16), cube_root(27), factorial(5), factorial(21), factorial(40)])
                  print([floor(2.7), ceiling(12.5), round(2.5), significant_figures(1234.5, 2)])
                  print([limit_real(15, 0, 10), limit_real(-3, 0, 10), limit_real(5, 0, 10), limit_real(2.7, 0.5, 2.5), limit_real(0.2, 0.5, 2.5)])
                  $r = random_number(5, 3)
                  print($r >= 3 && $r <= 5)
                  print([value("44"), value("abc"), remove_exponent("1.25E3"), remove_exponent("1.0E+3")])
                  print(range(3))
                  print(range(2, 4, 0.5))
                  print([range(1, 3, 0), range(1, 3, -1)])
                  print([to_binary(5), to_octal(8), to_hexadecimal(255)])
                  print([greater_than_all(5, 1, 2), greater_than_all(5, 1, 7), greater_than_any(5, 7, 2)])
                  print([less_than_all(1, 2, 3), less_than_all(2, 1, 3), less_than_any(5, 7, 9), less_than_any(9, 5)])
                  print([equals_any(2, 1, 2.0), equals_any("a", "b", "c"), all_true(true, true), all_true(true, false)])
                  print([all_false(false, false), any_true(false, true), any_false(true, true), xor(true, false), xor(true, true)])
                  try
                    power(2)
                  catch ($e)
                    print($e)
                  end try
                end function
                """, null);
        // limit_real clamps to the bounds, so 15 becomes 10 and 0.2 becomes 0.5.
        // greater_than_all(5, 1, 7) is false because 7 is larger. equals_any(2, 1, 2.0) is true
        // because 2 equals 2.0.
        assertEquals("""
                [1024, 9, 8, 0, 1, 0]
                [5, 4, 3, 120, 5.109094217170944E19, -1]
                [2, 13, 3, 1200]
                [10, 0, 5, 2.5, 0.5]
                true
                [44, 0, 1250, 1000]
                [0, 1, 2, 3]
                [2, 2.5, 3, 3.5, 4]
                [[], []]
                [101, 10, ff]
                [true, false, true]
                [true, false, true, false]
                [true, false, true, false]
                [true, true, false, true, false]
                The function power expected 2 arguments.
                """, r.out());
    }

    /**
     * Checks digests and an AES round trip.
     */
    @Test
    void hashesAndCiphers() throws Exception {
        // No key is given to either AES call, so the only checks are that the encrypted text
        // differs from the input and that decryption gives the input back.
        Zpe.Result r = run("""
                function main()
                  print(sha1("abc"))
                  print(sha256("abc"))
                  print(md5("abc"))
                  $e = aes_encrypt("secret text")
                  print($e != "secret text")
                  print(aes_decrypt($e))
                  try
                    md5()
                  catch ($e)
                    print($e)
                  end try
                end function
                """, null);
        // The expected lowercase hex digests of "abc" for SHA-1, SHA-256 and MD5, in that order.
        assertEquals("""
                a9993e364706816aba3e25717850c26c9cd0d89d
                ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad
                900150983cd24fb0d6963f7d28e17f72
                true
                secret text
                The function md5 expected 1 arguments.
                """, r.out());
    }

    /**
     * Checks the string commands, including clamped indexes, splitting and dividing, trimming,
     * cutting and format handling.
     */
    @Test
    void strings() throws Exception {
        // A few results are worth tracing. string_get_character_at("abc", 7) gives c.
        // string_divide by 0 returns the whole string in a one-item list.
        // string_find_occurences("aaaa", "aa") gives [0, 2], with no overlaps. string_cut removes
        // characters from both ends, so ("abcdef", 1) gives bcde. string_trim("abxab", "ab") gives
        // x. string_cut("abc", 2) would remove 4 of 3 characters and throws.
        Zpe.Result r = run("""
                function main()
                  print([integer_to_character(65), character_to_integer("A"), string_get_character_at("abc", 1), string_get_character_at("abc", 7)])
                  print([string_get_length("hello"), string_contains("hello world", "hello", "world"), string_contains("hello", "he", "moon")])
                  print(string_split("a b c"))
                  print(string_split("a,b", ","))
                  print(string_splice("abcdef", [2, 4]))
                  print([sprintf("%d items", 3000000000), sprintf("%.2f EUR", 3), sprintf("%d", 5)])
                  print([remove_exponent(0.00015), remove_exponent(12345678.9)])
                  print(string_divide("abcdefg", 3))
                  print(string_divide("abc", 0))
                  print(length(string_get_character_at("", 0)))
                  print(string_find_occurences("aaaa", "aa"))
                  print([string_get_substring("hello", 1, 3), string_to_lowercase("HeLLo"), string_to_uppercase("HeLLo")])
                  print([string_replace("a.b.c", "[.]", "-"), string_starts_with("hello", "he"), string_ends_with("hello", "he")])
                  print([string_cut("abcdef", 1), string_cut("abcdef", 1, 2), string_trim("  hi  "), string_trim("abxab", "ab")])
                  print([string_trim_start("xxhixx", "x"), string_trim_end("xxhixx", "x"), string_trim_end("hiab", "ab")])
                  print([string_matches("abc123", "[a-c]+[0-9]+"), string_is_numeric("12.5"), string_is_numeric("abc")])
                  print([string_is_lowercase("abc"), string_is_lowercase("aBc"), string_is_uppercase("ABC"), str_is_ucase("aBC")])
                  print(string_concatenate("a", 1, "b", 2.5))
                  print(str_concatenate("x", "y"))
                  $zip = "90210"
                  print([string_replace("hello world", "o", "0"), string_contains("x10y", "10"), string_starts_with($zip, "902"), string_ends_with("file1", "1")])
                  print([string_split("a1b1c", "1"), string_find_occurences("a1a1", "1"), string_matches("123", "[0-9]+"), string_get_length("12345")])
                  print([string_cut("123456", 1), string_divide("123456", 2)])
                  try
                    string_cut("abc", 2)
                  catch ($e)
                    print($e)
                  end try
                  try
                    str_concatenate("x")
                  catch ($e)
                    print($e)
                  end try
                end function
                """, null);
        // sprintf prints 3000000000 in full, and remove_exponent on these number arguments still
        // prints exponent forms (1.5E-4, 1.23456789E7).
        assertEquals("""
                [A, 65, b, c]
                [5, true, false]
                [a, b, c]
                [a, b]
                [ab, cd, ef]
                [3000000000 items, 3.00 EUR, 5]
                [1.5E-4, 1.23456789E7]
                [abc, def, g]
                [abc]
                0
                [0, 2]
                [el, hello, HELLO]
                [a-b-c, true, false]
                [bcde, bcd, hi, x]
                [hixx, xxhi, hi]
                [true, true, false]
                [true, false, true, false]
                a1b2.5
                xy
                [hell0 w0rld, true, true, true]
                [[a, b, c], [1, 3], true, 5]
                [2345, [12, 34, 56]]
                Too many characters have attempted to be cut!
                The function str_concatenate expected 2 arguments.
                """, r.out());
    }

    /**
     * Checks creating, writing, reading, copying, listing and deleting files and folders at level
     * 4, including the missing-path results.
     */
    @Test
    void filesAndFolders() throws Exception {
        // The file ends up 13 bytes long, "hello world!?", so the two later file_write calls with
        // a true third argument, given as text or as a boolean, add to the file. Deleting the
        // non-empty folder d returns false. Reading a missing file gives an empty result, and its
        // size is -1. With true as the third argument, file_open returns the text with backslashes
        // before the quotes.
        Zpe.Result r = run("""
                function main()
                  print([directory_create("d"), directory_create("d"), is_directory("d"), directory_exists("d")])
                  print(file_write("d/a.txt", "hello ", "world"))
                  file_write("d/a.txt", "!", "true")
                  file_write("d/a.txt", "?", 2 > 1)
                  print(file_open("d/a.txt"))
                  print([get(file_open("d/a.txt", "bytes"), 0), length(file_open("d/a.txt", "bytes"))])
                  print([file_exists("d/a.txt"), is_file("d/a.txt"), file_get_size("d/a.txt"), file_get_name("d/a.txt")])
                  print([file_copy("d/a.txt", "d/b.txt"), file_open("d/b.txt")])
                  print(length(directory_list_files("d")))
                  print(file_get_name(get(directory_list_files("d", "b.txt"), 0)))
                  print(file_get_name(get(directory_list_files("", "s.zpe"), 0)))
                  print([file_delete("d/b.txt"), file_exists("d/b.txt"), file_delete("d"), directory_exists("d")])
                  print([file_delete("d/b.txt"), file_copy("d/none", "d/c.txt"), file_get_size("d/none"), is_file("d/none"), file_write("nodir/x.txt", "lost")])
                  print(length(file_open("d/none")))
                  file_write("q.txt", "say \\"hi\\" it's")
                  print(file_open("q.txt", "utf-8", true))
                  file_write("n.txt", "count ", 3)
                  print(file_open("n.txt"))
                end function
                """, null, "-level", "4");
        // The byte list starts with 104, the code for h. Listing the empty path finds s.zpe, so
        // that path is the run folder.
        assertEquals("""
                [true, false, true, true]
                true
                hello world!?
                [104, 13]
                [true, true, 13, a.txt]
                [true, hello world!?]
                2
                b.txt
                s.zpe
                [true, false, false, true]
                [false, false, -1, 0, false]
                0
                say \\"hi\\" it\\'s
                count 3
                """, r.out());
    }

    /**
     * Checks lists, sets, associative arrays, counters and the statistics commands, together with
     * out-of-range and arity errors.
     */
    @Test
    void listsSetsMapsAndStatistics() throws Exception {
        // list_add_element and list_remove_element return new lists, and $l stays [3, 1, 2]
        // throughout. list_pop gives [rest, first item], and list_dequeue gives [rest, last item],
        // or [[], null] for an empty list. get_range(4, 9, 1) gives 9 - 1 = 8. get_median of the
        // split strings 3, 25, 4 gives 4, so the values are ordered as numbers.
        Zpe.Result r = run("""
                function main()
                  $l = [3, 1, 2]
                  print(list_add_element($l, 5))
                  print([list_contains(list_add_element([], 2), 2), list_get_index_of(list_add_element([1], 2), 2)])
                  $w = list_add([], "hello")
                  print([$w[0], string_get_length($w[0]), list_contains($w, "hello"), list_get_index_of($w, "hello")])
                  print(list_remove_element($l, 0))
                  print([list_get_at_index($l, 1), list_get_length($l), list_contains($l, 2), list_get_index_of($l, 2)])
                  print([list_contains($l, list_get_at_random_index($l)), list_contains($l, 7), list_get_index_of($l, 7)])
                  print(list_pop([1, 2, 3]))
                  print([list_dequeue([1, 2, 3]), list_dequeue([])])
                  print(list_insert_at_index([1, 2], 1, 9))
                  print(list_set_at_index([1, 2, 3], 1, 9))
                  print(list_reverse($l))
                  print(list_sort([10, 9, 2], true))
                  print(list_sort(["b", "c", "a"]))
                  print(list_swap_elements($l, 0, 2))
                  print(list_join([1, 2], [3]))
                  print([list_is_a_set($l), list_is_a_set([1, 2, 1])])
                  print(set_from_list([1, 2, 1, 3]))
                  print(set_intersection([1, 2, 2, 3], [2, 3, 4]))
                  print(set_union([1, 2, 2], [2, 3]))
                  print(set_difference([1, 1, 2], [2]))
                  print(set_cartesian_product([1, 2], [3, 4]))
                  $m = ["a" => 1, "b" => 2]
                  print([associative_array_get($m, "a"), associative_array_get($m, "z")])
                  print(associative_array_put($m, "c", 3))
                  print([associative_array_contains($m, "a"), associative_array_contains($m, "z")])
                  print(associative_array_get_keys($m))
                  print(associative_array_flip($m))
                  $zip = ["10001" => "NYC"]
                  print([$zip["10001"], associative_array_get($zip, "10001"), associative_array_contains($zip, "10001")])
                  $c = counter(string_split("1 2 1"))
                  print([$c[1], associative_array_get($c, 2), counter(list_join([1, 2], string_split("1")))])
                  print([get([], "any"), get(parse_json("{}"), "any")])
                  print([get_minimum(4, 2, 7), get_minimum([4, 2, 7]), get_maximum(4, 2, 7), get_maximum([4, 2, 7])])
                  print([get_range(4, 9, 1), get_range([4, 9, 1]), get_mean(2, 4, 9), get_mean([2, 4, 9])])
                  print([get_mode(2, 3, 3, 2, 3), get_mode([1, 5, 5]), get_median(5, 1, 3), get_median([5, 1, 3, 4]), get_median(string_split("3 25 4", " "))])
                  try
                    list_get_at_index($l, 9)
                  catch ($e)
                    print($e)
                  end try
                  try
                    $l.get()
                  catch ($e)
                    print($e)
                  end try
                end function
                """, null);
        // associative_array_put and counter show their values quoted as text ("1", "2"). The
        // median of four values [5, 1, 3, 4] is the mean of 3 and 4, which is 3.5. get on an empty
        // list or an empty parsed object gives false.
        assertEquals("""
                [3, 1, 2, 5]
                [true, 1]
                [hello, 5, true, 0]
                [1, 2]
                [1, 3, true, 2]
                [true, false, -1]
                [[2, 3], 1]
                [[[1, 2], 3], [[], null]]
                [1, 9, 2]
                [1, 9, 3]
                [2, 1, 3]
                [2, 9, 10]
                [a, b, c]
                [2, 1, 3]
                [1, 2, 3]
                [true, false]
                [1, 2, 3]
                [2, 3]
                [1, 2, 3]
                [1]
                [[1, 3], [1, 4], [2, 3], [2, 4]]
                [1, null]
                ["a"=>"1", "b"=>"2", "c"=>"3"]
                [true, false]
                [a, b]
                ["1"=>"a", "2"=>"b"]
                [NYC, NYC, true]
                [2, 1, ["1"=>"2", "2"=>"1"]]
                [false, false]
                [2, 2, 7, 7]
                [8, 8, 5, 5]
                [3, 5, 3, 3.5, 4]
                Out of range exception
                The function get expected 2 arguments.
                """, r.out());
    }

    /**
     * Checks parsing, comparing and subtracting dates, and the two error messages.
     */
    @Test
    void dates() throws Exception {
        // hh and HH both read 14:00:24 as the same time, so the comparison gives 0. From $c to $a
        // is 90 minutes and 24 seconds, which gives 90. From $a to $b is 36 hours, so the default
        // unit gives 1, minutes give 2160, and seconds in reverse order give -129600.
        Zpe.Result r = run("""
                function main()
                  $a = string_to_date("05-06-2015 14:00:24", "dd-MM-yyyy hh:mm:ss")
                  $b = string_to_date("07-06-2015 02:00:24", "dd-MM-yyyy hh:mm:ss")
                  print([compare_dates($a, $b), compare_dates($b, $a), compare_dates($a, $a)])
                  $c = string_to_date("05-06-2015 12:30:00", "dd-MM-yyyy hh:mm:ss")
                  print([compare_dates($a, string_to_date("05-06-2015 14:00:24", "dd-MM-yyyy HH:mm:ss")), difference_between_dates($a, $c, "minutes")])
                  print([difference_between_dates($b, $a), difference_between_dates($b, $a, "hours")])
                  print([difference_between_dates($b, $a, "minutes"), difference_between_dates($a, $b, "seconds")])
                  try
                    string_to_date("2015", "dd-MM")
                  catch ($e)
                    print($e)
                  end try
                  try
                    compare_dates($a, "x")
                  catch ($e)
                    print($e)
                  end try
                end function
                """, null);
        // A date and format of different lengths fail with a message that names the command. A
        // non-date argument fails with a type message.
        assertEquals("""
                [-1, 1, 0]
                [0, 90]
                [1, 36]
                [2160, -129600]
                string_to_date: Date and format must be of the same length.
                Both parameter 1 and parameter 2 must be of type Date.
                """, r.out());
    }

    /**
     * Checks that a structure instance written with serialise comes back with its type name, field
     * values and methods.
     */
    @Test
    void objectsOnDisk() throws Exception {
        // The saved instance has $x set to 10, so after reading it back, move(5) gives 10 + 5 =
        // 15. The nested map's value comes back printed as the text "[1, 2]". Reading a missing
        // file throws the deserialising message.
        Zpe.Result r = run("""
                structure Point
                  $x = 3
                  $name = "pt"
                  $tags = ["a" => [1, 2]]
                  function move($d)
                    return this->$x + $d
                  end function
                end structure

                function main()
                  $p = new Point()
                  $p->$x = 10
                  print(serialise($p, "p.ser"))
                  $q = deserialise("p.ser")
                  print(get_object_definition($q))
                  print([$q->$x, $q->$name])
                  print($q->$tags)
                  print($q->move(5))
                  try
                    deserialise("missing.ser")
                  catch ($e)
                    print($e)
                  end try
                end function
                """, null, "-level", "4");
        // get_object_definition names the structure, Point, for the object read back, while for
        // the inline object in the console test it gives "Anonymous object".
        assertEquals("""
                true
                Point
                [10, pt]
                ["a"=>"[1, 2]"]
                15
                Problem deserialising object.
                """, r.out());
    }
}
