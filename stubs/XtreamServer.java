// Stand-in for an Xtream IPTV server: answers the player_api.php calls that the app makes and
// serves its live, movie and episode streams as WAV tones, from the catalogue and accounts in
// xtream-data.txt. It binds 127.0.0.1 only.
//
//   java stubs/XtreamServer.java [PORT] [DATA_FILE]     (defaults: 8080, stubs/xtream-data.txt)
//
// The tests start it in-process with XtreamServer.start(0, data).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public final class XtreamServer {

    private static final int SAMPLE_RATE = 8000;

    private final List<String[]> records = new ArrayList<>();

    public static HttpServer start(int port, Path data) throws IOException {
        XtreamServer stub = new XtreamServer();
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                stub.records.add(line.split("\\|", -1));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", stub::handle);
        // Streams are long responses: each request gets its own thread.
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task);
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Path.of(args.length > 1 ? args[1] : "stubs/xtream-data.txt");
        HttpServer server = start(port, data);
        System.out.println("Xtream stand-in at http://127.0.0.1:" + server.getAddress().getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/player_api.php")) {
                api(exchange, query(exchange.getRequestURI().getRawQuery()));
            } else {
                stream(exchange, path.split("/"));
            }
        } catch (IOException e) {
            // The player closed the connection before the whole stream was sent.
        } finally {
            exchange.close();
        }
    }

    private void api(HttpExchange exchange, Map<String, String> query) throws IOException {
        String[] account = account(query.get("username"), query.get("password"));
        String action = query.get("action");
        if (action == null) {
            // A real Xtream server answers this login call with a server_info object beside
            // user_info; this stub sends only user_info, with just the username, auth flag and
            // status.
            send(exchange, 200, "application/json", account == null
                    ? "{\"user_info\":{\"auth\":0}}"
                    : "{\"user_info\":{\"username\":" + text(account[1]) + ",\"auth\":1,\"status\":" + text(account[3]) + "}}");
            return;
        }
        if (!active(account)) {
            send(exchange, 401, "text/plain", "Unauthorized");
            return;
        }
        String category = query.get("category_id");
        String body;
        switch (action) {
            case "get_live_categories":
            case "get_vod_categories":
            case "get_series_categories":
                String kind = action.substring(4, action.indexOf("_categories"));
                body = array(select("category", r -> r[1].equals(kind)), r -> object(
                        "category_id", text(r[2]), "category_name", text(r[3])));
                break;
            case "get_live_streams":
                body = array(inCategory("live", category), r -> object(
                        "stream_id", r[1], "name", text(r[3]), "stream_icon", "\"\"", "category_id", text(r[2])));
                break;
            case "get_vod_streams":
                body = array(inCategory("movie", category), r -> object(
                        "stream_id", r[1], "name", text(r[3]), "stream_icon", "\"\"", "rating", text(r[4]),
                        "category_id", text(r[2]), "container_extension", text(r[5])));
                break;
            case "get_series":
                body = array(inCategory("series", category), r -> object(
                        "series_id", r[1], "name", text(r[3]), "cover", "\"\"", "rating", text(r[4]),
                        "category_id", text(r[2])));
                break;
            case "get_vod_info":
                body = movieInfo(find("movie", query.get("vod_id")));
                break;
            case "get_series_info":
                body = seriesInfo(find("series", query.get("series_id")));
                break;
            default:
                body = null;
        }
        if (body == null) {
            send(exchange, 404, "text/plain", "Not found");
        } else {
            send(exchange, 200, "application/json", body);
        }
    }

    private String movieInfo(String[] movie) {
        if (movie == null) return null;
        return object(
                "info", object("movie_image", "\"\"", "backdrop_path", "[]", "plot", text(movie[10]),
                        "genre", text(movie[7]), "rating", text(movie[4]), "releasedate", text(movie[6]),
                        "duration", text(movie[8])),
                "movie_data", object("stream_id", movie[1], "name", text(movie[3]),
                        "container_extension", text(movie[5])));
    }

    private String seriesInfo(String[] series) {
        if (series == null) return null;
        Map<String, List<String[]>> seasons = new LinkedHashMap<>();
        for (String[] episode : select("episode", r -> r[2].equals(series[1]))) {
            seasons.computeIfAbsent(episode[3], season -> new ArrayList<>()).add(episode);
        }
        String episodes = seasons.entrySet().stream()
                .map(season -> text(season.getKey()) + ":" + array(season.getValue(), r -> object(
                        "id", text(r[1]), "episode_num", r[4], "title", text(r[5]), "container_extension", text(r[6]),
                        "info", object("duration", text(r[7]), "movie_image", "\"\""))))
                .collect(Collectors.joining(",", "{", "}"));
        return object(
                "info", object("name", text(series[3]), "cover", "\"\"", "backdrop_path", "[]", "plot", text(series[7]),
                        "genre", text(series[6]), "rating", text(series[4]), "releaseDate", text(series[5])),
                "episodes", episodes);
    }

    /** /live/U/P/ID.ts, /movie/U/P/ID.EXT and /series/U/P/ID.EXT. */
    private void stream(HttpExchange exchange, String[] parts) throws IOException {
        Map<String, String> kinds = Map.of("live", "live", "movie", "movie", "series", "episode");
        if (parts.length != 5 || !kinds.containsKey(parts[1]) || parts[4].indexOf('.') < 0) {
            send(exchange, 404, "text/plain", "Not found");
            return;
        }
        if (!active(account(parts[2], parts[3]))) {
            send(exchange, 401, "text/plain", "Unauthorized");
            return;
        }
        String kind = kinds.get(parts[1]);
        String[] item = find(kind, parts[4].substring(0, parts[4].lastIndexOf('.')));
        if (item == null) {
            send(exchange, 404, "text/plain", "Not found");
            return;
        }
        // A live channel here ends once its record's length in seconds has been sent, whereas a
        // real live stream keeps running until the player disconnects.
        int seconds = Integer.parseInt(item[kind.equals("live") ? 4 : kind.equals("movie") ? 9 : 8]);
        tone(exchange, seconds);
    }

    /** A 440 Hz tone as 8-bit mono WAV, the item's length long. */
    private static void tone(HttpExchange exchange, int seconds) throws IOException {
        int size = SAMPLE_RATE * seconds;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + size)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE)
                .putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(size);
        byte[] second = new byte[SAMPLE_RATE];
        for (int i = 0; i < SAMPLE_RATE; i++) {
            second[i] = (byte) (128 + 40 * Math.sin(2 * Math.PI * 440 * i / SAMPLE_RATE));
        }
        exchange.getResponseHeaders().set("Content-Type", "audio/wav");
        exchange.sendResponseHeaders(200, 44L + size);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(header.array());
            for (int i = 0; i < seconds; i++) {
                out.write(second);
            }
        }
    }

    private String[] account(String username, String password) {
        return records.stream()
                .filter(r -> r[0].equals("account") && r[1].equals(username) && r[2].equals(password))
                .findFirst().orElse(null);
    }

    private static boolean active(String[] account) {
        return account != null && account[3].equals("Active");
    }

    private List<String[]> select(String kind, Predicate<String[]> filter) {
        return records.stream().filter(r -> r[0].equals(kind) && filter.test(r)).collect(Collectors.toList());
    }

    /** All items of a kind, or only those of one category when it is given. */
    private List<String[]> inCategory(String kind, String category) {
        return select(kind, r -> category == null || r[2].equals(category));
    }

    private String[] find(String kind, String id) {
        List<String[]> found = select(kind, r -> r[1].equals(id));
        return found.isEmpty() ? null : found.get(0);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private static String array(List<String[]> items, Function<String[], String> item) {
        return items.stream().map(item).collect(Collectors.joining(",", "[", "]"));
    }

    /** Keys and values in turn; values are JSON already. */
    private static String object(String... pairs) {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            json.append(i == 0 ? "" : ",").append(text(pairs[i])).append(':').append(pairs[i + 1]);
        }
        return json.append('}').toString();
    }

    private static String text(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
