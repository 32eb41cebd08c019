// Replacement for the app's backend (a server that can't be had): serves the API endpoints and the
// files (handouts, videos) from a data file it is given, on a local port. Tests and the start
// command run it and point the app at it.
//
// The data file (JSON): {"successCode": n, "failureCode": n, "tokens": [...],
//   "api": {"<path>": {"<liveId>" or "*": <data>}}, "files": "<folder beside the data file>"}
// An API path answers {"code": successCode, "data": <data>} for the request's liveId (else "*");
// a request whose "token" header the tokens don't hold gets {"code": failureCode, "msg": ...}.
// An API request without cookies is given a session cookie.
// "${baseUrl}" in the data stands for the server's own base URL (for the files it serves).
// GET /files/<name> serves that file of the folder; a missing one is a 404.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class BackendServer {
    private final JsonObject data;
    private final File filesDir;
    private final HttpServer server;
    private String baseUrl;
    /** Each request as "GET path?query token=... cookie=..." in the order it came. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public BackendServer(File dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        filesDir = new File(dataFile.getAbsoluteFile().getParentFile(), data.has("files") ? data.get("files").getAsString() : "files");
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", this::handle);
    }

    /** Starts on a free port and returns the base URL, e.g. http://localhost:40123/ */
    public String start() {
        server.start();
        baseUrl = "http://localhost:" + server.getAddress().getPort() + "/";
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String token = exchange.getRequestHeaders().getFirst("token");
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        requests.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query) + " token=" + token + " cookie=" + cookie);
        try {
            if (path.startsWith("/files/")) {
                File file = new File(filesDir, path.substring("/files/".length()));
                if (!file.isFile() || !file.getCanonicalPath().startsWith(filesDir.getCanonicalPath())) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
                }
                return;
            }
            JsonObject api = data.getAsJsonObject("api");
            if (!api.has(path)) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (cookie == null) {
                exchange.getResponseHeaders().add("Set-Cookie", "SESSION=" + UUID.randomUUID() + "; Path=/; Max-Age=86400");
            }
            JsonObject answer = new JsonObject();
            if (!knownToken(token)) {
                answer.add("code", data.get("failureCode"));
                answer.addProperty("msg", "登录已失效，请重新登录");
            } else {
                JsonObject byLive = api.getAsJsonObject(path);
                String liveId = parseQuery(query).get("liveId");
                JsonElement value = liveId != null && byLive.has(liveId) ? byLive.get(liveId) : byLive.get("*");
                if (value == null) {
                    answer.add("code", data.get("failureCode"));
                    answer.addProperty("msg", "直播不存在");
                } else {
                    answer.add("code", data.get("successCode"));
                    answer.add("data", value);
                }
            }
            send(exchange, 200, "application/json;charset=utf-8", answer.toString().replace("${baseUrl}", baseUrl).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private boolean knownToken(String token) {
        if (!data.has("tokens")) return true;
        for (JsonElement known : data.getAsJsonArray("tokens")) {
            if (known.getAsString().equals(token)) return true;
        }
        return false;
    }

    private static Map<String, String> parseQuery(String query) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        if (query == null) return params;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
