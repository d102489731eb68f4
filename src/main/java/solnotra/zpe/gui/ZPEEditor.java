package solnotra.zpe.gui;

/**
 * Placeholder until its issue is done: compiles, does nothing yet.
 */
public class ZPEEditor extends javax.swing.JFrame {
    public ZPEEditor() {
        throw new UnsupportedOperationException("not yet written");
    }

    public void SetEditorText(String s) {
        throw new UnsupportedOperationException("not yet written");
    }
}
