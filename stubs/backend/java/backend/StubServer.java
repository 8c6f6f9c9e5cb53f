// Stand-in for the app's server: a small HTTP server on loopback that answers the paths the app
// calls, from the state in Store (seeded from stubs/backend/data). Answers are flat: {"code":0,"msg":"", payload...}.
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class StubServer {
    public Store store = new Store();
    private final Map<String, Handler> routes = new HashMap<>();
    private final HttpServer http;
    private byte[] png;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        registerAll();
    }

    private void registerAll() {
        AccountRoutes.register(this, store);
        HomeRoutes.register(this, store);
        StampRoutes.register(this, store);
        SouvenirRoutes.register(this, store);
        AttentionRoutes.register(this, store);
        SimulateRoutes.register(this, store);
        MarketRoutes.register(this, store);
        ForecastRoutes.register(this, store);
        ProductRoutes.register(this, store);
        OrderRoutes.register(this, store);
    }

    public static StubServer start(int port) {
        try {
            StubServer s = new StubServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Back to the seed data (tests start each case from it). */
    public synchronized void reset() {
        store = new Store();
        routes.clear();
        registerAll();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Paths match case-insensitively (the app calls both /simulate/... and /Simulate/...). */
    public void route(String path, Handler h) {
        routes.put(path.toLowerCase(), h);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Handler h = routes.get(path.toLowerCase());
        byte[] upload = store.uploads.get(path);
        if (upload != null) {
            send(ex, 200, "image/png", upload);
            return;
        }
        if (h == null && path.matches("(?i).*\\.(png|jpe?g|gif)")) {
            send(ex, 200, "image/png", placeholder());
            return;
        }
        JsonObject out = new JsonObject();
        int status = 200;
        synchronized (store) {
            try {
                if (h == null) {
                    status = 404;
                    throw new ApiError("no such path: " + path);
                }
                JsonObject payload = h.handle(new Req(ex, store));
                out.addProperty("code", 0);
                out.addProperty("msg", "");
                if (payload != null) for (String k : payload.keySet()) out.add(k, payload.get(k));
            } catch (ApiError e) {
                out.addProperty("code", 1);
                out.addProperty("msg", e.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                out.addProperty("code", 1);
                out.addProperty("msg", String.valueOf(e));
            }
        }
        send(ex, status, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
    }

    private synchronized byte[] placeholder() throws IOException {
        if (png == null) {
            BufferedImage img = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(0xB0BEC5));
            g.fillRect(0, 0, 240, 160);
            g.dispose();
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "png", b);
            png = b.toByteArray();
        }
        return png;
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend stand-in at " + s.url());
    }
}
