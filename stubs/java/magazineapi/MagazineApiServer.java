// Stand-in for the magazine API server, which can't be had here: a small working replacement.
package magazineapi;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Serves GET /api/magazines/&lt;id&gt; from &lt;data&gt;/magazine-&lt;id&gt;.json (404 for an unknown id) and
 * the PDFs and images the feeds name from &lt;data&gt;/files/. "{server}" in a feed stands for this
 * server's own address. Answers with "M-API-VERSION: 2.0" unless told to leave it out.
 */
public class MagazineApiServer {
    private final File data;
    private final HttpServer server;
    private volatile boolean apiVersionHeader = true;
    private final List<Headers> feedRequests = new CopyOnWriteArrayList<>();

    public MagazineApiServer(File data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL the app's API setting takes, ending in "/api/magazines/". */
    public String apiUrl() {
        return address() + "/api/magazines/";
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Without the header, the app takes the feed for the older API. */
    public void setApiVersionHeader(boolean send) {
        apiVersionHeader = send;
    }

    /** The request headers of each feed asked for, in order. */
    public List<Headers> feedRequests() {
        return feedRequests;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        String type = "application/octet-stream";
        if (path.matches("/api/magazines/\\d+")) {
            feedRequests.add(exchange.getRequestHeaders());
            File feed = new File(data, "magazine-" + path.substring(path.lastIndexOf('/') + 1) + ".json");
            if (feed.isFile()) {
                body = Files.readString(feed.toPath()).replace("{server}", address()).getBytes(StandardCharsets.UTF_8);
                type = "application/json";
                if (apiVersionHeader) {
                    exchange.getResponseHeaders().set("M-API-VERSION", "2.0");
                }
            }
        } else if (path.startsWith("/files/") && !path.contains("..")) {
            File file = new File(data, path.substring(1));
            if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
                type = path.endsWith(".pdf") ? "application/pdf" : "image/png";
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
