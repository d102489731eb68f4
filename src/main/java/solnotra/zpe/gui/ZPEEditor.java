package solnotra.zpe.gui;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import solnotra.zpe.HelperFunctions;
import solnotra.zpe.core.ZenithEngine;

/**
 * The script editor of the -g mode: a code area, a Run button that runs the code with the
 * editor's own engine, and an area showing what the run prints.
 */
public class ZPEEditor extends JFrame {

    private static final long serialVersionUID = 1L;

    private final JTextArea code = new JTextArea(24, 80);

    private final ZenithEngine z = new ZenithEngine(true);

    public ZPEEditor() {
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        JTextArea output = new JTextArea(8, 80);
        output.setEditable(false);
        JButton run = new JButton("Run");
        run.addActionListener(e -> {
            output.setText("");
            z.Interpret(code.getText(), new Object[]{});
        });
        add(run, BorderLayout.NORTH);
        add(new JScrollPane(code), BorderLayout.CENTER);
        add(new JScrollPane(output), BorderLayout.SOUTH);
        HelperFunctions.RedirectSystemOutput(output);
        pack();
        setVisible(true);
    }

    public void SetEditorText(String s) {
        code.setText(s);
    }
}
