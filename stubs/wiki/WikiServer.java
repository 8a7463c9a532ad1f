/*
 * Stand-in for the German Wiktionary's server, which this machine can't reach: a small HTTP server on
 * 127.0.0.1 that answers GET /w/index.php?title=WORD&action=raw with the raw wikitext of page WORD,
 * read from the file stubs/pages/WORD, and 404 for a page it doesn't hold.
 */
package wiki;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class WikiServer {

    static final Path PAGES = Paths.get("stubs", "pages");

    /** Starts the server on a free local port and points the app's setting urlWikiLinkStart at it. */
    public static HttpServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/w/index.php", exchange -> {
            Map<String, String> query = new HashMap<>();
            for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
            }
            Path page = PAGES.resolve(query.getOrDefault("title", ""));
            boolean found = "raw".equals(query.get("action")) && Files.isRegularFile(page);
            byte[] body = found ? Files.readAllBytes(page) : "404 Not Found".getBytes();
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("urlWikiLinkStart",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/w/index.php?title=");
        return server;
    }
}
