// Stand-in for the SSP ad server the SDK talks to (config info, bid, banner, action log, event
// log and Facebook bidding, plus the creatives, preloads and trackers its ads point at). It is the
// JDK's com.sun.net.httpserver.HttpServer on a free loopback port, answering from JSON files in a
// data folder it is handed (see stubs/ssp-data/README.md), and it keeps every request it gets so a
// caller can read what the SDK sent.
package ssp;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.talvirio.sdk.ads.adapters.facebook.Constant;
import com.talvirio.sdk.setting.remote.RemoteSettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SspServer {
    public static final String CONFIG_PATH = "/ssp/ws/sdk/ad/config/info";
    public static final String BID_PATH = "/ssp/ws/sdk/ad/bid";
    public static final String BANNER_PATH = "/ssp/ws/sdk/ad/banner";
    public static final String ACTION_LOG_PATH = "/ssp/ws/sdk/mediation/action/log/v1_3";
    public static final String EVENT_LOG_PATH = "/ssp/ws/sdk/bidding/event";
    public static final String FACEBOOK_BIDDING_PATH = "/ssp/ws/sdk/bidding/facebook";
    /** Text files served from the data folder have this replaced by the server's base url. */
    public static final String BASE_PLACEHOLDER = "${SSP_BASE}";

    /** One request the server got. */
    public static final class Received {
        public final String method;
        public final String path;
        public final String query;
        public final String body;

        Received(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query) + (body.isEmpty() ? "" : " " + body);
        }
    }

    private final File dataDir;
    private final HttpServer server;
    private final ExecutorService executor;
    private final List<Received> received = new CopyOnWriteArrayList<>();

    public SspServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "ssp-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    public SspServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** e.g. http://127.0.0.1:41234 */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Points the SDK's SSP urls at this server. */
    public void pointRemoteSettings() {
        RemoteSettings.configInfoUrl = "POST:" + baseUrl() + CONFIG_PATH;
        RemoteSettings.actionLogUrl = "POST:" + baseUrl() + ACTION_LOG_PATH;
        RemoteSettings.BID_URL = "POST:" + baseUrl() + BID_PATH;
        RemoteSettings.BANNER_URL = "POST:" + baseUrl() + BANNER_PATH;
        RemoteSettings.EVENT_LOG_URL = "POST:" + baseUrl() + EVENT_LOG_PATH;
        RemoteSettings.PROBE_URL = baseUrl() + "/dsp/ws/test";
        Constant.URL_REQUEST_AD = baseUrl() + FACEBOOK_BIDDING_PATH;
    }

    /** Every request so far, oldest first. */
    public List<Received> getReceived() {
        return new ArrayList<>(received);
    }

    /** The requests so far to one path. */
    public List<Received> getReceived(String path) {
        List<Received> list = new ArrayList<>();
        for (Received r : received) {
            if (r.path.equals(path)) {
                list.add(r);
            }
        }
        return list;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            received.add(new Received(method, path, query, body));

            switch (path) {
                case CONFIG_PATH:
                    answerFile(exchange, "config/" + placementIdOf(body) + ".json", 404);
                    return;
                case BID_PATH:
                    answerFile(exchange, "bid/" + placementIdOf(body) + ".json", 204);
                    return;
                case BANNER_PATH:
                    answerFile(exchange, "banner/" + placementIdOf(body) + ".json", 204);
                    return;
                case FACEBOOK_BIDDING_PATH:
                    answerFile(exchange, "bidding/facebook.json", 204);
                    return;
                case ACTION_LOG_PATH:
                case EVENT_LOG_PATH:
                    answer(exchange, 200, "application/json", "{\"code\":0,\"msg\":\"ok\"}".getBytes(StandardCharsets.UTF_8));
                    return;
                default:
                    if ("GET".equals(method)) {
                        // creatives, preloads and trackers; a tracker with no file gets an empty 200
                        answerFile(exchange, path.substring(1), 200);
                    } else {
                        answer(exchange, 404, "text/plain", new byte[0]);
                    }
            }
        } finally {
            exchange.close();
        }
    }

    private static String placementIdOf(String body) {
        try {
            JsonElement json = JsonParser.parseString(body);
            if (json.isJsonObject()) {
                JsonObject object = json.getAsJsonObject();
                if (object.has("placementId") && !object.get("placementId").isJsonNull()) {
                    return object.get("placementId").getAsString();
                }
            }
        } catch (RuntimeException e) {
            // not JSON
        }
        return "";
    }

    /** Answers with the data folder's file rel, or an empty reply with missingStatus. */
    private void answerFile(HttpExchange exchange, String rel, int missingStatus) throws IOException {
        File file = new File(dataDir, rel).getCanonicalFile();
        boolean inside = file.getPath().startsWith(dataDir.getCanonicalPath() + File.separator);
        if (rel.isEmpty() || !inside || !file.isFile()) {
            answer(exchange, missingStatus, "text/plain", new byte[0]);
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        String type = contentType(file.getName());
        if (type.startsWith("text/") || type.endsWith("json") || type.endsWith("javascript") || type.endsWith("xml")) {
            bytes = new String(bytes, StandardCharsets.UTF_8).replace(BASE_PLACEHOLDER, baseUrl())
                    .getBytes(StandardCharsets.UTF_8);
        }
        answer(exchange, 200, type, bytes);
    }

    private static void answer(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean noBody = status == 204 || bytes.length == 0;
        exchange.sendResponseHeaders(status, noBody ? -1 : bytes.length);
        if (!noBody) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".json")) {
            return "application/json";
        } else if (lower.endsWith(".html")) {
            return "text/html";
        } else if (lower.endsWith(".js")) {
            return "application/javascript";
        } else if (lower.endsWith(".xml")) {
            return "application/xml";
        } else if (lower.endsWith(".png")) {
            return "image/png";
        } else if (lower.endsWith(".mp4")) {
            return "video/mp4";
        }
        return "application/octet-stream";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
