// Stand-in for the app's backend (see BackendServer): part of its small working replacement.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

/** One call of an endpoint: its form parameters, the user its token names, and the answer's shapes. */
class Request {

    static final int TOKEN_INVALID = 401;

    final String name;
    private final Map<String, String> params;
    private final Store store;

    Request(String name, Map<String, String> params, Store store) {
        this.name = name;
        this.params = params;
        this.store = store;
    }

    /** The parameter, trimmed; "" when absent. */
    String str(String key) {
        String value = params.get(key);
        return value == null ? "" : value.trim();
    }

    boolean has(String key) {
        return !str(key).isEmpty();
    }

    int integer(String key, int otherwise) {
        try {
            return Integer.parseInt(str(key));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    Double decimal(String key) {
        try {
            return Double.valueOf(str(key));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The user of the token parameter, or null. */
    JsonObject user() {
        return store.userByToken(str("token"));
    }

    /** The rows of the page that currentPage and pageSize ask for (page 1 of 10 by default). */
    JsonArray page(List<JsonObject> rows) {
        int size = Math.max(1, integer("pageSize", 10));
        int from = (Math.max(1, integer("currentPage", 1)) - 1) * size;
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(rows.size(), from + size); i++) {
            page.add(rows.get(i));
        }
        return page;
    }

    static JsonObject ok(String message, JsonElement data) {
        JsonObject answer = fail(1, message);
        answer.add("data", data);
        return answer;
    }

    /** The answer to a call whose token the backend no longer accepts. */
    static JsonObject expired() {
        return fail(TOKEN_INVALID, "登录已失效，请重新登录");
    }

    static JsonObject fail(int status, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("message", message);
        return answer;
    }
}
