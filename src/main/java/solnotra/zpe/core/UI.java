package solnotra.zpe.core;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * The form of the create_ui, create_ui_object and show_ui commands.
 */
public class UI extends JFrame {

    private static final long serialVersionUID = 1L;

    public UI() {
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new FlowLayout());
    }

    /**
     * Creates the object the name asks for ("button", "checkbox", "textfield", "textarea", any
     * other name a label showing it) and puts it on the form.
     */
    public Object createObject(String name) {
        JComponent c;
        switch (name.toLowerCase()) {
            case "button":
                c = new JButton(name);
                break;
            case "checkbox":
                c = new JCheckBox(name);
                break;
            case "textfield":
                c = new JTextField(10);
                break;
            case "textarea":
                c = new JTextArea(4, 10);
                break;
            default:
                c = new JLabel(name);
        }
        c.setName(name);
        getContentPane().add(c);
        validate();
        return c;
    }
}
