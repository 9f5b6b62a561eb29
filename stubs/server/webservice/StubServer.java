/*
 * Stand-in for the terminal operator's web service, which can't be had here: a small working
 * replacement that serves the paths of HPH_Appconfig.url_* on 127.0.0.1, answers in the envelope
 * the app reads ({"data":{...}} or {"error":{"message":...}}, HTTP 200 for both) and computes every
 * reply from the request and its in-memory Store, seeded from the files in stubs/data.
 * Run on its own: java -cp <test class path> webservice.StubServer [port]; tests call start(0).
 */
package webservice;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class StubServer {

    /** One endpoint: computes the "data" object of a reply, or throws ApiError for an "error" reply. */
    public interface Endpoint {
        JsonObject handle(Call call) throws ApiError;
    }

    private final HttpServer http;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Set<String> rawPaths = new HashSet<>();
    private final AtomicInteger inFlight = new AtomicInteger();
    public final Store store;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        store = new Store(baseUrl());
        AccountApi.register(this);
        AccessApi.register(this);
        RegistrationApi.register(this);
        NotificationsApi.register(this);
        ProfileApi.register(this);
        InfoApi.register(this);
        TasApi.register(this);
        ManifestApi.register(this);
        SlipApi.register(this);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free one. */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.http.start();
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** True while a request is being answered. */
    public boolean busy() {
        return inFlight.get() > 0;
    }

    void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /** An endpoint whose object is the reply itself, without the envelope (the HPT document services). */
    void onRaw(String path, Endpoint endpoint) {
        on(path, endpoint);
        rawPaths.add(path);
    }

    private void serve(HttpExchange exchange) throws IOException {
        inFlight.incrementAndGet();
        try {
            answer(exchange);
        } finally {
            inFlight.decrementAndGet();
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/images/")) {
            serveImage(exchange, path);
            return;
        }
        if (path.startsWith("/privacy/")) {
            servePrivacyPage(exchange, path.substring("/privacy/".length()));
            return;
        }
        // Each terminal's service lives under its own prefix, /bu/<bu_code>, its bu_service_prefix.
        String bu = "";
        if (path.startsWith("/bu/") && path.indexOf('/', 4) > 0) {
            bu = path.substring(4, path.indexOf('/', 4));
            path = path.substring(path.indexOf('/', 4));
        }
        JsonObject reply = new JsonObject();
        int status = 200;
        Endpoint endpoint = endpoints.get(path);
        if (endpoint == null) {
            status = 404;
            reply.add("error", ApiError.message("No such service: " + path));
        } else {
            try {
                String text = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
                JsonObject body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
                // A link opened in a browser (e.g. from an e-mail) carries its fields in the query.
                String query = exchange.getRequestURI().getQuery();
                for (String pair : query == null ? new String[0] : query.split("&")) {
                    String[] field = pair.split("=", 2);
                    if (!body.has(field[0])) {
                        body.addProperty(field[0], field.length > 1 ? field[1] : "");
                    }
                }
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : "";
                JsonObject data;
                synchronized (store) {
                    data = endpoint.handle(new Call(this, bu, path, body, token));
                }
                if (rawPaths.contains(path)) {
                    reply = data;
                } else {
                    reply.add("data", data);
                }
            } catch (ApiError e) {
                reply.add("error", e.error);
            } catch (RuntimeException e) {
                reply.add("error", ApiError.message("Bad request: " + e.getMessage()));
            }
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** A terminal's privacy policy page (its bu privacy_policy_url), made from its privacy notice. */
    private void servePrivacyPage(HttpExchange exchange, String buCode) throws IOException {
        JsonObject bu;
        synchronized (store) {
            bu = store.find("bus", "bu_code", buCode);
        }
        String notice = bu == null ? "<p>No such terminal.</p>" : bu.has("gdpr")
                ? bu.getAsJsonObject("gdpr").get("content").getAsString() : "<p>This terminal keeps no personal data.</p>";
        String title = bu == null ? "Privacy policy" : bu.get("bu_name").getAsString() + ": privacy policy";
        byte[] page = ("<html><body><h2>" + title + "</h2>" + notice + "</body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(bu == null ? 404 : 200, page.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(page);
        }
    }

    /** A plain placeholder picture, one solid colour (the hex colour named by the file, e.g. /images/1565C0.png). */
    private void serveImage(HttpExchange exchange, String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1).replace(".png", "");
        BufferedImage image = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
        int rgb = name.matches("[0-9A-Fa-f]{6}") ? Integer.parseInt(name, 16) : 0x607D8B;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // Sent as plain bytes: a desktop JVM's URL.getContent() turns image types into AWT image
        // sources, where Android's gives the stream that the app decodes.
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream os = exchange.getResponseBody()) {
            png.writeTo(os);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Replacement web service on " + server.baseUrl());
    }
}
