package solnotra.zpe.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import javax.swing.JFrame;
import javax.swing.JLabel;
import solnotra.zpe.HelperFunctions;

/**
 * The ZPE Server. Speaks the protocol shared with ZPEClient: one UTF-8 line per message, with the
 * line breaks inside a message sent as the record separator character.
 */
class ZPEServer {

    private final boolean showGUI;
    private final ZenithEngine z;
    private int permissionLevel;
    private boolean commandMode;

    ZPEServer(boolean showGUI, ZenithEngine z) {
        this.showGUI = showGUI;
        this.z = z;
    }

    /**
     * Serves clients on the port until the program is stopped. In Command Mode each request is
     * run as code at the permission level and what it prints is sent back; in Message Mode each
     * message is printed and acknowledged.
     */
    void start(int port, int permissionLevel, boolean commandMode, String passcode) {
        this.permissionLevel = permissionLevel;
        this.commandMode = commandMode;
        try (ServerSocket server = new ServerSocket(port)) {
            if (showGUI) {
                JFrame f = new JFrame("ZPE Server");
                f.add(new JLabel(" ZPE Server on port " + port + (commandMode ? " in Command Mode " : " in Message Mode ")));
                f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                f.pack();
                f.setVisible(true);
            }
            if (!z.server_executable_file.equals("")) {
                z.Interpret(HelperFunctions.ReadFileAsString(z.server_executable_file, "utf-8"), new Object[]{});
            }
            while (true) {
                Socket client = server.accept();
                new Thread(() -> serve(client)).start();
            }
        } catch (IOException e) {
            System.err.println("The ZPE Server could not run on port " + port + ": " + e.getMessage());
        }
    }

    private void serve(Socket client) {
        try (client; BufferedReader in = reader(client); PrintWriter out = writer(client)) {
            String request;
            while ((request = read(in)) != null) {
                if (commandMode) {
                    write(out, ZPEWebParser.Output(new ZenithEngine(permissionLevel), request));
                } else {
                    System.out.println("Message from " + client.getInetAddress().getHostAddress() + ": " + request);
                    write(out, "Message received.");
                }
            }
        } catch (IOException e) {
            // The client has gone.
        }
    }

    static BufferedReader reader(Socket s) throws IOException {
        return new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
    }

    static PrintWriter writer(Socket s) throws IOException {
        return new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
    }

    /**
     * Reads one message, or null at the end of the connection.
     */
    static String read(BufferedReader in) throws IOException {
        String line = in.readLine();
        return line == null ? null : line.replace('\u001E', '\n');
    }

    static void write(PrintWriter out, String message) {
        out.println(message.replaceAll("\\R", "\u001E"));
    }
}
