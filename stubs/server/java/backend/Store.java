// Stand-in for the app's backend (see BackendServer): part of its small working replacement.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The backend's data, in memory: the tables of the seed file (rows as JSON objects), the issued
 * tokens and the verification codes. Seeded times are offsets from the start ("-3d", "-2h",
 * "-40m", "+5d") and become epoch milliseconds.
 */
public class Store {

    private static final String[] TIME_FIELDS = { "createtime", "screatetime", "commenttime", "msgtime",
            "mesdeliverytme" };

    private final Map<String, List<JsonObject>> tables = new HashMap<String, List<JsonObject>>();
    private final JsonObject conditions;
    private final Map<String, Integer> tokens = new HashMap<String, Integer>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final SecureRandom random = new SecureRandom();
    private final byte[] picture;

    Store() throws IOException {
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(resource("emianbao-seed.json"), "UTF-8"))
                .getAsJsonObject();
        long now = System.currentTimeMillis();
        for (Map.Entry<String, JsonElement> table : seed.entrySet()) {
            if (!table.getValue().isJsonArray()) {
                continue;
            }
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonElement row : table.getValue().getAsJsonArray()) {
                rows.add(times(row.getAsJsonObject(), now));
            }
            tables.put(table.getKey(), rows);
        }
        conditions = seed.getAsJsonObject("conditions");
        picture = readAll(resource("emianbao-picture.png"));
    }

    private static InputStream resource(String name) {
        return Store.class.getClassLoader().getResourceAsStream(name);
    }

    private static JsonObject times(JsonObject row, long now) {
        for (String field : TIME_FIELDS) {
            if (row.has(field) && row.get(field).isJsonPrimitive()) {
                String offset = row.get(field).getAsString();
                long unit = offset.endsWith("d") ? 86400000L : offset.endsWith("h") ? 3600000L : 60000L;
                row.addProperty(field, now + Long.parseLong(offset.substring(0, offset.length() - 1)) * unit);
            }
        }
        for (Map.Entry<String, JsonElement> e : row.entrySet()) {
            if (e.getValue().isJsonArray()) {
                for (JsonElement child : e.getValue().getAsJsonArray()) {
                    if (child.isJsonObject()) {
                        times(child.getAsJsonObject(), now);
                    }
                }
            }
        }
        return row;
    }

    /** The rows of a table, which the endpoints change in place. */
    public List<JsonObject> table(String name) {
        List<JsonObject> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<JsonObject>();
            tables.put(name, rows);
        }
        return rows;
    }

    /** The row whose field has this value, or null. */
    public JsonObject find(String table, String field, String value) {
        for (JsonObject row : table(table)) {
            if (row.has(field) && !row.get(field).isJsonNull() && row.get(field).getAsString().equals(value)) {
                return row;
            }
        }
        return null;
    }

    int nextId(String table, String field) {
        int max = 0;
        for (JsonObject row : table(table)) {
            max = Math.max(max, row.get(field).getAsInt());
        }
        return max + 1;
    }

    public JsonObject conditions() {
        return conditions;
    }

    byte[] picture() {
        return picture;
    }

    /** A new token for the user. */
    public String login(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.get("uid").getAsInt());
        return token;
    }

    void logoutAll(JsonObject user) {
        tokens.values().removeIf(uid -> uid == user.get("uid").getAsInt());
    }

    /** The user the token was issued to, or null. */
    public JsonObject userByToken(String token) {
        Integer uid = tokens.get(token);
        return uid == null ? null : find("users", "uid", String.valueOf(uid));
    }

    /** A new code for the phone and purpose (1 register, 2 new password); it is printed, not texted. */
    String newCode(String phone, String forwhat) {
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(phone + "/" + forwhat, code);
        System.out.println("backend: code " + code + " for " + phone + " (" + forwhat + ")");
        return code;
    }

    /** The code last made for the phone and purpose, or null. */
    public String code(String phone, String forwhat) {
        return codes.get(phone + "/" + forwhat);
    }

    /** Metres between two points, or null when the first is unknown. */
    static Integer distance(JsonElement lat, JsonElement lng, double lat2, double lng2) {
        if (lat == null || lng == null || lat.isJsonNull() || lng.isJsonNull()) {
            return null;
        }
        try {
            double lat1 = lat.getAsDouble();
            double lng1 = lng.getAsDouble();
            double dLat = Math.toRadians(lat2 - lat1);
            double dLng = Math.toRadians(lng2 - lng1);
            double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1))
                    * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
            return (int) Math.round(6371000 * 2 * Math.asin(Math.sqrt(a)));
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String text(JsonObject row, String field) {
        JsonElement value = row.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    static JsonArray array(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        for (JsonObject row : rows) {
            array.add(row);
        }
        return array;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1;) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
