package solnotra.zpe.core;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * The ZPE Client: sends requests to a ZPE Server and reads its replies.
 */
class ZPEClient {

    private final String host;
    private final int port;
    private BufferedReader in;
    private PrintWriter out;

    /**
     * An empty host means this machine.
     */
    ZPEClient(String host, int port, ZenithEngine z) {
        this.host = host.equals("") ? null : host;
        this.port = port;
    }

    /**
     * The interactive client: sends each line typed and prints the reply, until "exit" or the end
     * of the input.
     */
    void Open() {
        try (Socket s = connect()) {
            System.out.println("Connected to the ZPE Server at " + s.getInetAddress().getHostAddress() + ":" + port + ". Type 'exit' to leave.");
            BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
            String line;
            while ((line = console.readLine()) != null && !line.equals("exit")) {
                System.out.println(send(line));
            }
        } catch (IOException e) {
            System.err.println("Could not reach the ZPE Server: " + e.getMessage());
        }
    }

    /**
     * Sends one request and returns the reply, or false when the server cannot be reached.
     */
    Object SendRequest(String request) {
        try (Socket s = connect()) {
            return send(request);
        } catch (IOException e) {
            return false;
        }
    }

    private Socket connect() throws IOException {
        Socket s = new Socket(host, port);
        in = ZPEServer.reader(s);
        out = ZPEServer.writer(s);
        return s;
    }

    private String send(String request) throws IOException {
        ZPEServer.write(out, request);
        String reply = ZPEServer.read(in);
        if (reply == null) {
            throw new EOFException("the server closed the connection");
        }
        return reply;
    }
}
