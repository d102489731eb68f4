package solnotra.zpe.core;

/**
 * Placeholder until its issue is done: compiles, does nothing yet.
 */
public class UI extends javax.swing.JFrame {
    public UI() {
        throw new UnsupportedOperationException("not yet written");
    }

    public Object createObject(String name) {
        throw new UnsupportedOperationException("not yet written");
    }
}
