/*
 * Opens the program's Swing and JavaFX windows inside the test JVM and drives them through their
 * components, checking what they show and print. all walks a container tree to collect components
 * of one type. frame finds the open frame of a class, and hello writes the sample script into the
 * temporary folder. Components are found by position: the first text area holds the script, the
 * second the output, and the first button runs it. System.out is restored after each test because
 * the UI-command test redirects it.
 */
package solnotra.zpe.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.TextArea;
import javafx.scene.layout.BorderPane;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import solnotra.zpe.gui.CommandWindow;
import solnotra.zpe.gui.ZPEEditor;

/**
 * The windows, in this JVM under the display (run the tests under xvfb-run): the -g and --gfx
 * editors, the -q quickfire window and the UI commands. Windows are disposed, never closed,
 * as closing some of them ends the process.
 */
@Timeout(60)
class WindowsTest {

    /**
     * The script prints "Hello " joined with 6 * 7, so every run expects Hello 42.
     */
    static final String HELLO = "function main()\n print(\"Hello \" & 6 * 7)\nend function\n";

    final PrintStream out = System.out;

    @TempDir
    Path dir;

    @AfterEach
    void restoreOutput() {
        System.setOut(out);
    }

    /**
     * Depth-first, in component order. A match that is also a container is still searched, so its
     * nested matches follow it in the list.
     */
    static <T> List<T> all(Container c, Class<T> k) {
        List<T> l = new ArrayList<>();
        for (Component x : c.getComponents()) {
            if (k.isInstance(x)) {
                l.add(k.cast(x));
            }
            if (x instanceof Container) {
                l.addAll(all((Container) x, k));
            }
        }
        return l;
    }

    static JFrame frame(Class<? extends JFrame> k) {
        // Takes the first frame of the class among the JVM's frames, throwing
        // NoSuchElementException if there is none.
        return (JFrame) Arrays.stream(Frame.getFrames()).filter(k::isInstance).findFirst().orElseThrow();
    }

    String hello() throws Exception {
        Path f = dir.resolve("hello.zpe");
        Files.writeString(f, HELLO);
        return f.toString();
    }

    @Test
    void editorShowsTheFileAndWhatARunPrints() throws Exception {
        Main.main(new String[]{"-g", hello()});
        JFrame e = frame(ZPEEditor.class);
        List<JTextArea> areas = all(e, JTextArea.class);
        assertEquals("Zenith Parsing Engine Script Editor", e.getTitle());
        assertEquals(HELLO, areas.get(0).getText());
        // The click and the dispose run in order on the event thread; the output area is expected
        // to hold the run's text once both have finished.
        SwingUtilities.invokeAndWait(() -> all(e, JButton.class).get(0).doClick());
        SwingUtilities.invokeAndWait(e::dispose);
        assertEquals("Hello 42\n", areas.get(1).getText());
    }

    @Test
    void fxEditorShowsTheFileAndWhatARunPrints() throws Exception {
        String f = hello();
        // Main.main for --gfx stays inside the JavaFX application, so it runs on its own thread,
        // which is joined after Platform.exit.
        Thread app = new Thread(() -> {
            try {
                Main.main(new String[]{"--gfx", f});
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        app.start();
        String printed = null;
        // Polls every 200 ms: runLater throws IllegalStateException until the toolkit has started,
        // and the task returns null while no window exists yet.
        while (printed == null) {
            Thread.sleep(200);
            FutureTask<String> run = new FutureTask<>(() -> {
                for (Window w : Window.getWindows()) {
                    // The window's layout is read by position: the script in the centre, the run
                    // button at the top, the output at the bottom.
                    BorderPane p = (BorderPane) w.getScene().getRoot();
                    assertEquals(HELLO, ((TextArea) p.getCenter()).getText());
                    ((Button) p.getTop()).fire();
                    String first = ((TextArea) p.getBottom()).getText();
                    ((TextArea) p.getCenter()).setText("print(\"before\")\nstring_to_uppercase()\n");
                    try {
                        ((Button) p.getTop()).fire();
                    } catch (RuntimeException scriptError) {
                        // The script's error ends the run; what it printed before stays shown.
                    }
                    return first + ((TextArea) p.getBottom()).getText();
                }
                return null;
            });
            try {
                Platform.runLater(run);
            } catch (IllegalStateException notStarted) {
                continue;
            }
            printed = run.get();
        }
        // Ending the JavaFX application lets the --gfx thread return, so join does not hang.
        Platform.exit();
        app.join();
        assertEquals("Hello 42\nbefore\n", printed);
    }

    @Test
    void quickfireWindowShowsTheResult() throws Exception {
        Main.main(new String[]{"-q"});
        JFrame q = frame(CommandWindow.class);
        SwingUtilities.invokeAndWait(() -> {
            JTextField line = all(q, JTextField.class).get(0);
            line.setText("3 + 4");
            // Each Enter key release evaluates the field's text. The second line checks that
            // escaped quotes and a backslash in a string literal come out as written.
            line.dispatchEvent(new KeyEvent(line, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_ENTER, '\n'));
            line.setText("\"say \\\"hi\\\" in C:\\temp\"");
            line.dispatchEvent(new KeyEvent(line, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_ENTER, '\n'));
        });
        SwingUtilities.invokeAndWait(q::dispose);
        assertEquals("7\nsay \"hi\" in C:\\temp\n", all(q, JTextArea.class).get(0).getText());
    }

    @Test
    void uiCommandsShowAFormWithTheObjects() throws Exception {
        ZenithEngine z = new ZenithEngine(true);
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Standard output is captured to check that building and showing the form prints nothing;
        // restoreOutput puts it back.
        System.setOut(new PrintStream(printed));
        UI u = (UI) z.Interpret("function main()\n $u = create_ui()\n create_ui_object($u, \"button\")\n"
                + " create_ui_object($u, \"textfield\")\n create_ui_object($u, \"Hello\")\n show_ui($u)\n return $u\nend function\n",
                new Object[]{});
        assertEquals("", printed.toString());
        assertTrue(u.isVisible());
        // windowsOpen is expected to count the one window show_ui opened.
        assertEquals(1, z.windowsOpen);
        // Components appear in creation order, and the kind "Hello" is expected to give a JLabel.
        assertEquals("[JButton, JTextField, JLabel]", Arrays.toString(Arrays.stream(u.getContentPane().getComponents())
                .map(c -> c.getClass().getSimpleName()).toArray()));
        SwingUtilities.invokeAndWait(u::dispose);
    }
}
