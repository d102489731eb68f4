package solnotra.zpe.standin;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Stands in for the web servers the program contacts: the extension repository (--zule list,
 * --zule install and --configure), the author's feedback form (feedback) and the encyclopaedia's
 * API (get_wikipedia_references). Serves on 127.0.0.1 from a folder, telling the requests apart
 * by their query: command=list answers the folder's file names as a JSON array;
 * command=install&amp;vector=NAME answers the bytes of the file NAME; sending_by_get appends the
 * email and message to feedback.txt in the folder and answers 1; titles=TITLE answers the API's
 * JSON with the extract read from TITLE.txt, or the API's missing page when there is no such file.
 * Start: java -cp target/zpe-1.0.jar solnotra.zpe.standin.WebStandIn PORT FOLDER (PORT 0 takes a free one).
 */
public class WebStandIn {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static void main(String[] args) throws IOException {
        Path folder = Path.of(args[1]);
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", ex -> {
            try {
                answer(ex, folder);
            } catch (IOException e) {
                reply(ex, 500, e.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        System.out.println("Serving " + folder.toAbsolutePath() + " on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    private static void answer(HttpExchange ex, Path folder) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        if ("list".equals(q.get("command"))) {
            reply(ex, 200, MAPPER.writeValueAsBytes(names(folder)));
        } else if ("install".equals(q.get("command"))) {
            Path f = folder.resolve(Path.of(q.getOrDefault("vector", "")).getFileName());
            if (Files.isRegularFile(f)) {
                reply(ex, 200, Files.readAllBytes(f));
            } else {
                reply(ex, 404, new byte[0]);
            }
        } else if (q.containsKey("sending_by_get")) {
            Files.writeString(folder.resolve("feedback.txt"),
                    q.get("email") + ": " + q.get("message") + "\n", StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            reply(ex, 200, "1".getBytes(StandardCharsets.UTF_8));
        } else if (q.containsKey("titles")) {
            String title = q.get("titles");
            // The page's id is its file's place among the folder's names; 0 means there is none.
            int id = names(folder).indexOf(title + ".txt") + 1;
            ObjectNode root = MAPPER.createObjectNode().put("batchcomplete", "");
            ObjectNode page = root.putObject("query").putObject("pages").putObject(id == 0 ? "-1" : "" + id);
            if (id == 0) {
                page.put("ns", 0).put("title", title).put("missing", "");
            } else {
                page.put("pageid", id).put("ns", 0).put("title", title)
                        .put("extract", Files.readString(folder.resolve(title + ".txt")).strip());
            }
            reply(ex, 200, MAPPER.writeValueAsBytes(root));
        } else {
            reply(ex, 400, new byte[0]);
        }
    }

    private static List<String> names(Path folder) throws IOException {
        try (Stream<Path> s = Files.list(folder)) {
            return s.map(p -> p.getFileName().toString()).sorted().toList();
        }
    }

    private static void reply(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
