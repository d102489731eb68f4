package solnotra.zpe;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Runs the program's Main in a child JVM on the built classes, as a user runs the jar.
 */
public final class Zpe {

    public record Result(int code, String out, String err) {
    }

    private Zpe() {
    }

    /**
     * Runs Main with the arguments in the folder, feeding the input on standard input.
     */
    public static Result run(Path dir, String input, String... args) throws Exception {
        List<String> cmd = command(args);
        Process p = new ProcessBuilder(cmd).directory(dir.toFile()).start();
        FutureTask<String> out = read(p.getInputStream());
        FutureTask<String> err = read(p.getErrorStream());
        try (OutputStream in = p.getOutputStream()) {
            if (input != null) {
                in.write(input.getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException closedEarly) {
            // The program ended before reading all of its input.
        }
        if (!p.waitFor(90, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            throw new AssertionError("timed out: " + cmd);
        }
        return new Result(p.exitValue(), out.get(), err.get());
    }

    /**
     * Writes the script into the folder as FILE.zpe and runs it as "FILE.zpe ARGS".
     */
    public static Result script(Path dir, String code, String... args) throws Exception {
        Path f = dir.resolve("script.zpe");
        Files.writeString(f, code);
        String[] all = new String[args.length + 1];
        all[0] = f.toString();
        System.arraycopy(args, 0, all, 1, args.length);
        return run(dir, null, all);
    }

    /**
     * Starts Main in the background in the folder, its output and errors going to the log file.
     */
    public static Process start(Path dir, Path log, String... args) throws IOException {
        return new ProcessBuilder(command(args)).directory(dir.toFile()).redirectErrorStream(true)
                .redirectOutput(log.toFile()).start();
    }

    private static List<String> command(String... args) {
        List<String> cmd = new ArrayList<>(List.of(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), "solnotra.zpe.core.Main"));
        cmd.addAll(List.of(args));
        return cmd;
    }

    private static FutureTask<String> read(InputStream s) {
        FutureTask<String> task = new FutureTask<>(() -> new String(s.readAllBytes(), StandardCharsets.UTF_8));
        new Thread(task).start();
        return task;
    }
}
