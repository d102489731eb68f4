package solnotra.zpe.guifx;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javafx.application.Application;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TextArea;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;
import solnotra.zpe.HelperFunctions;
import solnotra.zpe.core.ZenithEngine;

/**
 * The JavaFX script editor of the --gfx mode: a code area (holding the file named after --gfx, if
 * any), a Run button that runs the code with the editor's own engine, and an area showing what
 * the run prints.
 */
public class FXGUIMain extends Application {

    private final ZenithEngine z = new ZenithEngine(true);

    @Override
    public void start(Stage stage) throws Exception {
        TextArea code = new TextArea();
        TextArea output = new TextArea();
        output.setEditable(false);
        List<String> argv = getParameters().getRaw();
        if (argv.size() > 1) {
            code.setText(HelperFunctions.ReadFileAsString(argv.get(1), "utf-8"));
        }
        Button run = new Button("Run");
        run.setOnAction(e -> {
            PrintStream out = System.out;
            ByteArrayOutputStream printed = new ByteArrayOutputStream();
            System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
            try {
                z.Interpret(code.getText(), new Object[]{});
            } finally {
                System.setOut(out);
                output.setText(printed.toString(StandardCharsets.UTF_8));
            }
        });
        stage.setTitle("Zenith Parsing Engine Script Editor");
        stage.setScene(new Scene(new BorderPane(code, run, null, output, null), 800, 600));
        stage.show();
    }
}
