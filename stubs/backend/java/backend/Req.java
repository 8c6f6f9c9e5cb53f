// Part of the stand-in for the app's server: one request's params (query, form or multipart).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Req {
    public final String path, base;
    private final Map<String, String> params = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Store store;

    Req(HttpExchange ex, Store store) throws IOException {
        this.store = store;
        path = ex.getRequestURI().getPath();
        base = "http://" + ex.getRequestHeaders().getFirst("Host");
        parseForm(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/")) parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        else parseForm(new String(body, StandardCharsets.UTF_8));
    }

    public String param(String name) {
        return param(name, "");
    }

    public String param(String name, String def) {
        String v = params.get(name);
        return v == null ? def : v;
    }

    public int intParam(String name, int def) {
        try {
            return Integer.parseInt(param(name).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** A data file's relative image path made absolute on this server (the app hands URLs to its image loader). */
    public String abs(String p) {
        return p.isEmpty() || p.startsWith("http") ? p : base + "/" + p;
    }

    /** One page of rows by the cursor params start ("" = 0) and step ("" = 20): {"items":[...],"last_start":"next"}. */
    public JsonObject page(List<JsonObject> rows) {
        int start = Math.max(0, intParam("start", 0)), end = Math.min(rows.size(), start + Math.max(1, intParam("step", 20)));
        JsonArray items = new JsonArray();
        for (int i = start; i < end; i++) items.add(rows.get(i));
        JsonObject o = new JsonObject();
        o.add("items", items);
        o.addProperty("last_start", String.valueOf(Math.max(start, end)));
        return o;
    }

    public Store.User user() {
        return store.session(param("sid"));
    }

    public Store.User requireUser() {
        Store.User u = user();
        if (u == null) throw new ApiError("请先登录");
        return u;
    }

    public byte[] file(String field) {
        return files.get(field);
    }

    private void parseForm(String s) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) params.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
        }
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private void parseMultipart(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1); // 1 char per byte
        String sep = "--" + boundary;
        for (String part : text.split(java.util.regex.Pattern.quote(sep))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!m.find()) continue;
            String data = part.substring(head + 4, Math.max(head + 4, part.length() - 2)); // drop trailing CRLF
            byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=")) files.put(m.group(1), bytes);
            else params.put(m.group(1), new String(bytes, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
