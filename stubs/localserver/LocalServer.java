/*
 * Stand-in for the app's own servers (cloud drive, feedback, upgrade check), which can't be had here:
 * one small HTTP server on 127.0.0.1 at a free port, keeping what it is sent in a folder it is given.
 * Started only by the start option -Dcloud.server=local (Launcher) or a test's own call; LocalHosts then
 * points the app's *.example hosts at it. Each part of the servers' API is an Api registered below.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocalServer {

    /** One part of the servers' API: answers the requests it knows and returns true, else false. */
    public interface Api {
        boolean handle(Call call) throws IOException, JSONException;

        /** Lets go of what it holds beside the server (its server stopped). */
        default void stop() {
        }
    }

    private static final List<LocalServer> started = new ArrayList<>();
    private final HttpServer http;
    private final File folder;
    private final List<Api> apis = new ArrayList<>();

    public LocalServer(File folder) throws IOException {
        this.folder = folder;
        folder.mkdirs();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/", this::dispatch);
    }

    public LocalServer add(Api api) {
        apis.add(api);
        return this;
    }

    public LocalServer start() {
        http.start();
        synchronized (started) {
            started.add(this);
        }
        return this;
    }

    public void stop() {
        http.stop(0);
        ((ExecutorService) http.getExecutor()).shutdownNow();
        for (Api api : apis) api.stop();
    }

    /** Stops every server started so far (the tests' end). */
    public static void stopAll() {
        synchronized (started) {
            for (LocalServer server : started) server.stop();
            started.clear();
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String base() {
        return "http://127.0.0.1:" + port();
    }

    public File folder() {
        return folder;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Call call = new Call(exchange);
        try {
            for (Api api : apis) {
                if (api.handle(call)) return;
            }
            call.send(404, "text/plain", ("no such path: " + call.path).getBytes(StandardCharsets.UTF_8));
        } catch (JSONException | RuntimeException e) {
            call.send(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** One request and its answer. */
    public static class Call {
        public final HttpExchange exchange;
        public final String method;
        public final String path;
        public final Map<String, String> query = new HashMap<>();
        private byte[] body;

        Call(HttpExchange exchange) {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = eq < 0 ? pair : pair.substring(0, eq);
                    String value = eq < 0 ? "" : pair.substring(eq + 1);
                    query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
                }
            }
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public byte[] body() throws IOException {
            if (body == null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (InputStream in = exchange.getRequestBody()) {
                    in.transferTo(out);
                }
                body = out.toByteArray();
            }
            return body;
        }

        /** The body as a JSON object ({} when empty). */
        public JSONObject json() throws IOException, JSONException {
            String text = new String(body(), StandardCharsets.UTF_8).trim();
            return text.isEmpty() ? new JSONObject() : new JSONObject(text);
        }

        public void send(int status, String type, byte[] data) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
            if (data.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(data);
                }
            }
        }

        public void sendJson(JSONObject json) throws IOException {
            send(200, "application/json;charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }
    }
}
