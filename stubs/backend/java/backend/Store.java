// Part of the stand-in for the app's server: its one in-memory state, seeded from the data files
// backend/<name>.json. Route files of other areas use: stamps() / stamp(id) (the shared catalogue, see stamps.json),
// price(id) (a stamp's current market price), data(file) (any seed file, loaded once, mutable), and user.state(key)
// for their own per-user state. A stamp's market series is its "closes"
// (the 6 days before today) plus today's price; StampRoutes.row/series/money give the shared list row, series and
// price text, and StampRoutes.items/msg/number the shared answer payloads and lenient number parsing.
// forecasts.json holds the forecasts and recommendations that the home feed also lists.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class Store {
    public static class User {
        public final String id, phone;
        public String password = "", token = "", nick, head = "", accid = "";
        public final JsonObject state = new JsonObject();

        User(String id, String phone) {
            this.id = id;
            this.phone = phone;
            nick = "用户" + phone.substring(Math.max(0, phone.length() - 4));
        }

        /** This user's sub-object of state named key, created empty on first use. */
        public JsonObject state(String key) {
            if (!state.has(key)) state.add(key, new JsonObject());
            return state.getAsJsonObject(key);
        }
    }

    public final Map<String, User> users = new LinkedHashMap<>(); // by phone
    private final Map<String, User> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, JsonObject> files = new HashMap<>();
    public final Map<String, byte[]> uploads = new HashMap<>(); // uploaded files by the path that serves them
    private final Random random = new Random();

    public JsonObject data(String file) {
        return files.computeIfAbsent(file, f -> {
            InputStream in = Store.class.getResourceAsStream("/backend/" + f + ".json");
            if (in == null) throw new IllegalStateException("no data file backend/" + f + ".json");
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        });
    }

    public JsonArray stamps() {
        return data("stamps").getAsJsonArray("stamps");
    }

    public JsonObject stamp(String id) {
        for (JsonElement e : stamps()) if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        return null;
    }

    public double price(String id) {
        JsonObject s = stamp(id);
        return s == null ? 0 : s.get("price").getAsDouble();
    }

    public User user(String phone) {
        return users.get(phone);
    }

    public User addUser(String phone) {
        User u = new User(String.valueOf(10001 + users.size()), phone);
        users.put(phone, u);
        return u;
    }

    public User session(String sid) {
        return sid == null ? null : sessions.get(sid);
    }

    public String newSession(User u) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, u);
        return sid;
    }

    public void endSession(String sid) {
        sessions.remove(sid);
    }

    public String sendCode(String phone) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(phone, code);
        return code;
    }

    public String lastCode(String phone) {
        return codes.get(phone);
    }
}
