/*
 * Stand-in for the app's video feed server, which can't be had here: a small HTTP server on this
 * machine using only the JDK. Run it from the project root with `java stubs/feed/FeedServer.java PORT`.
 *
 * POST /feed/Video/videolist (form cat_id, start, limit): {"data":[...]} with at most limit videos
 *      of that category from start, in the data file's order.
 * POST /feed/Video/bycatid (form cat_id): {"data":[...]} with all videos of that category.
 * GET /upload/NAME: that file from stubs/feed/upload, 404 when absent.
 *
 * The videos come from stubs/feed/videos.tsv: a header line naming each key, then one video a line.
 */
package feed;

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
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedServer {

    private final HttpServer server;
    private final Path uploads;
    private final String[] keys;
    private final List<String[]> videos = new ArrayList<>();

    public FeedServer(int port, Path dir) throws IOException {
        List<String> lines = Files.readAllLines(dir.resolve("videos.tsv"), StandardCharsets.UTF_8);
        keys = lines.get(0).split("\t");
        for (String line : lines.subList(1, lines.size())) {
            if (!line.isEmpty()) {
                videos.add(line.split("\t"));
            }
        }
        uploads = dir.resolve("upload");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/feed/Video/videolist", exchange -> list(exchange, true));
        server.createContext("/feed/Video/bycatid", exchange -> list(exchange, false));
        server.createContext("/upload/", this::upload);
        server.start();
    }

    /** The address the app's Other.Main is pointed at. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void list(HttpExchange exchange, boolean paged) throws IOException {
        Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        List<String[]> category = new ArrayList<>();
        for (String[] video : videos) {
            if (video[1].equals(form.get("cat_id"))) {
                category.add(video);
            }
        }
        if (paged) {
            int start = Math.min(Integer.parseInt(form.get("start")), category.size());
            int end = Math.min(start + Integer.parseInt(form.get("limit")), category.size());
            category = category.subList(start, end);
        }
        StringBuilder json = new StringBuilder("{\"data\":[");
        for (String[] video : category) {
            json.append(json.charAt(json.length() - 1) == '[' ? "{" : ",{");
            for (int i = 0; i < keys.length; i++) {
                json.append(i == 0 ? "\"" : ",\"").append(keys[i]).append("\":\"")
                        .append(video[i].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
            }
            json.append('}');
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, 200, json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private void upload(HttpExchange exchange) throws IOException {
        Path file = uploads.resolve(exchange.getRequestURI().getPath().substring("/upload/".length()));
        if (Files.isRegularFile(file)) {
            send(exchange, 200, Files.readAllBytes(file));
        } else {
            send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        FeedServer server = new FeedServer(Integer.parseInt(args[0]), Paths.get("stubs", "feed"));
        System.out.println("Feed stand-in serving " + server.videos.size() + " videos at " + server.url());
    }
}
