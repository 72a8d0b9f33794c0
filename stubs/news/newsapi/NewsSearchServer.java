// Stand-in for the news-search web service, which can't be had here: a small HTTP server on
// 127.0.0.1 that answers GET /v1/search/news.json by searching an article file for real.
// The article file has one article a line, "yyyy-MM-dd HH:mm Z | link | title | description";
// blank lines and lines starting with # are skipped.
package newsapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NewsSearchServer {
    private static final DateTimeFormatter FILE_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm Z");
    private static final DateTimeFormatter PUB_DATE =
            DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);

    private final List<String[]> articles = new ArrayList<>();
    private final HttpServer server;

    /** Starts serving the articles of the file on 127.0.0.1; port 0 takes a free one. */
    public NewsSearchServer(Path articleFile, int port) throws IOException {
        for (String line : Files.readAllLines(articleFile, StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                articles.add(line.split("\\s*\\|\\s*", 4));
            }
        }
        articles.sort(Comparator.comparing((String[] a) -> date(a).toInstant()).reversed());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v1/search/news.json", this::search);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static OffsetDateTime date(String[] article) {
        return OffsetDateTime.parse(article[0], FILE_DATE);
    }

    private void search(HttpExchange exchange) throws IOException {
        try {
            String id = exchange.getRequestHeaders().getFirst("X-Naver-Client-Id");
            String secret = exchange.getRequestHeaders().getFirst("X-Naver-Client-Secret");
            // Any non-empty id and secret pass in this stub, whereas the real service also rejects
            // credentials it does not know.
            if (id == null || id.isEmpty() || secret == null || secret.isEmpty()) {
                reply(exchange, 401, new JSONObject().put("errorMessage", "Client id and secret are required."));
                return;
            }
            Map<String, String> params = new HashMap<>();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            String query = params.get("query");
            // display is honoured up to 100, but start and sort are ignored: this stub always
            // answers from the first match, newest first, while the real service pages with start
            // and ranks by similarity unless sort=date is given.
            String displayParam = params.getOrDefault("display", "10");
            if (query == null || query.isEmpty() || !displayParam.matches("\\d{1,9}")) {
                reply(exchange, 400, new JSONObject().put("errorMessage", "Incorrect query request."));
                return;
            }
            int display = Math.min(100, Integer.parseInt(displayParam));
            JSONArray items = new JSONArray();
            int total = 0;
            for (String[] a : articles) {
                if (!a[2].contains(query) && !a[3].contains(query)) {
                    continue;
                }
                total++;
                if (items.length() < display) {
                    items.put(new JSONObject()
                            .put("title", highlight(a[2], query))
                            .put("originallink", a[1])
                            .put("link", a[1])
                            .put("description", highlight(a[3], query))
                            .put("pubDate", PUB_DATE.format(date(a))));
                }
            }
            reply(exchange, 200, new JSONObject().put("total", total).put("start", 1)
                    .put("display", items.length()).put("items", items));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** Escapes the text as the service does and puts bold tags around each match of the query. */
    private static String highlight(String text, String query) {
        return escape(text).replace(escape(query), "<b>" + escape(query) + "</b>");
    }

    private static String escape(String text) {
        return text.replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void reply(HttpExchange exchange, int status, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
