/*
 * Runs a small always-on-top Swing window where a typed line is handed to a ZenithEngine and the
 * output appears in a text area below. Pressing Enter expands the window and sends the text,
 * wrapped in a generated main function, to the engine. Releasing any other key collapses the
 * window back to the command field. The constructor computes both sizes' screen positions once
 * from the centred position, hands the text area to HelperFunctions.RedirectSystemOutput, and adds
 * a tray icon whose menu exits the program.
 */
package solnotra.zpe.gui;

import solnotra.zpe.HelperFunctions;
import solnotra.zpe.core.ZenithEngine;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Represents the Java command line window.
 */
public class CommandWindow extends JFrame {

	private static final long serialVersionUID = 1L;

	/**
	 * Collapsed size, with only the command field row visible.
	 */
	private static final Dimension defaultDimension = new Dimension(500, 94);

	/**
	 * Expanded size after Enter, tall enough to show the output area.
	 */
	private static final Dimension resizeDimension = new Dimension(500, 400);

	/**
	 * Static, so each new window overwrites the positions computed by the previous one.
	 */
	private static Point defaultLocation;

	private static Point resizeLocation;

	private JTextField txtCommand;

	private JTextArea outputConsole;

	final JFrame me = this;

	/**
	 * One engine instance serves every command entered in this window.
	 */
	ZenithEngine z = new ZenithEngine(true);

	/**
	 * Create the application.
	 */
	public CommandWindow() {

		// Closing the window ends the whole JVM, not just this frame.
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setAlwaysOnTop(true);
		setSize(defaultDimension);
		setTitle("ZPE Command Window");

		getContentPane().setForeground(Color.WHITE);
		getContentPane().setBackground(Color.DARK_GRAY);

		JPanel panel = new JPanel();
		panel.setBackground(Color.DARK_GRAY);
		getContentPane().add(panel, BorderLayout.NORTH);
		panel.setLayout(new BorderLayout(0, 0));

		txtCommand = new JTextField();
		txtCommand.setForeground(Color.LIGHT_GRAY);
		txtCommand.setBackground(Color.DARK_GRAY);
		txtCommand.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Any key release other than Enter collapses the window, so the output hides as
				// soon as the user types again.
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					// enter
					collect();
				} else {
					hideContent();
				}

			}
		});
		// Must come before the location is read for defaultLocation, because that position is
		// derived from this centred one.
		this.setLocationRelativeTo(null);

		panel.add(txtCommand);
		txtCommand.setToolTipText("Insert a command in here.");
		txtCommand.setFont(new Font("Lucida Grande", Font.PLAIN, 61));
		txtCommand.setColumns(10);
		txtCommand.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.white));

		outputConsole = new JTextArea();
		outputConsole.setForeground(Color.LIGHT_GRAY);
		outputConsole.setBackground(Color.DARK_GRAY);
		outputConsole.setFont(new Font("Lucida Grande", Font.PLAIN, 22));
		outputConsole.setEditable(false);
		outputConsole.setMargin(new Insets(25, 25, 25, 25));
		getContentPane().add(outputConsole, BorderLayout.CENTER);

		setBackground(Color.DARK_GRAY);
		setForeground(Color.WHITE);
		setResizable(false);

		// The collapsed window sits 100 pixels above centre; a centred y of 400 gives 300.
		Point loc = new Point(getLocation().x, getLocation().y - 100);
		defaultLocation = loc;
		this.setLocation(defaultLocation);

		// The expanded window starts 152 pixels higher, so growing from 94 to 400 tall extends
		// both upward and downward; y 300 becomes 148, and the bottom moves from 394 to 548.
		resizeLocation = new Point(loc.x, loc.y - 152);

		genTray();
		
		// Called last, after outputConsole has been created and added.
		HelperFunctions.RedirectSystemOutput(outputConsole);

	}

	private void collect() {
		showContent();
		String currentLine = txtCommand.getText();

		// The typed line runs as the argument of run_command inside a generated main function, and
		// the result is printed into outputConsole through the redirect set up in the constructor.
		// Each double quote gets a preceding backslash, so the line reaches run_command intact.
		String code = "function main()\n" + "print(run_command(\"" + currentLine.replace("\"", "\\\"") + "\"))\n" + "end function";

		// The generated main takes no arguments, so an empty array is passed.
		z.Interpret(code, new Object[] {});

	}

	/**
	 * Set when the window expands and cleared when it collapses.
	 */
	boolean toShow = false;

	private void showContent() {
		this.setLocation(resizeLocation);
		this.setSize(resizeDimension);
		toShow = true;
	}

	private void hideContent() {
		if (toShow) {
			toShow = false;
		}

		// Location and size are reset on every call, even when the window is already collapsed.
		this.setLocation(defaultLocation);
		this.setSize(defaultDimension);
	}

	private void genTray() {

		//Check the SystemTray is supported
		if (!SystemTray.isSupported()) {
			System.out.println("SystemTray is not supported");
			return;
		}
		final PopupMenu popup = new PopupMenu();
		// The tray image is loaded from the classpath root.
		ImageIcon i = new ImageIcon(getClass().getResource("/images/tray.gif"));
		final TrayIcon trayIcon = new TrayIcon(i.getImage());

		final SystemTray tray = SystemTray.getSystemTray();
		// Create a pop-up menu components
		MenuItem exitItem = new MenuItem("Exit");
		exitItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The Exit menu item terminates the JVM immediately.
				System.exit(0);
			}
		});

		popup.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

			}
		});

		popup.add(exitItem);

		trayIcon.setPopupMenu(popup);

		try {
			tray.add(trayIcon);
		} catch (AWTException e) {
			// A failed tray add is only reported, and the window keeps running.
			System.out.println("TrayIcon could not be added.");
		}
	}

}
