/*
 * Part of the replacement web service (see StubServer): its in-memory data. Each file
 * stubs/data/<table>.json seeds one table (a JSON array of objects); requests read and change the
 * tables, so every reply follows from the seed and from what was asked before.
 */
package webservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Store {

    private final Map<String, JsonArray> tables = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private int nextId = 1000;
    public final String baseUrl;

    Store(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /** A table, loaded from its seed file the first time it is asked for (empty without one). */
    public JsonArray table(String name) {
        JsonArray table = tables.get(name);
        if (table == null) {
            table = new JsonArray();
            InputStream in = Store.class.getResourceAsStream("data/" + name + ".json");
            if (in != null) {
                String text = new java.util.Scanner(new InputStreamReader(in, StandardCharsets.UTF_8)).useDelimiter("\\A").next();
                table = JsonParser.parseString(text.replace("${base_url}", baseUrl)).getAsJsonArray();
            }
            tables.put(name, table);
        }
        return table;
    }

    /** A field of a row as text: "" where the row, the field or its value is missing or null. */
    static String str(JsonObject row, String key) {
        JsonElement value = row == null ? null : row.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** The first row of a table whose field equals value, or null. */
    public JsonObject find(String table, String field, String value) {
        for (JsonElement row : table(table)) {
            JsonElement v = row.getAsJsonObject().get(field);
            if (v != null && !v.isJsonNull() && v.getAsString().equalsIgnoreCase(value)) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    public JsonArray findAll(String table, String field, String value) {
        JsonArray rows = new JsonArray();
        for (JsonElement row : table(table)) {
            JsonElement v = row.getAsJsonObject().get(field);
            if (v != null && !v.isJsonNull() && v.getAsString().equalsIgnoreCase(value)) {
                rows.add(row);
            }
        }
        return rows;
    }

    public void remove(String table, JsonObject row) {
        table(table).remove(row);
    }

    public String newId() {
        return String.valueOf(nextId++);
    }

    public JsonObject user(String userId) {
        return userId == null || userId.isEmpty() ? null : find("users", "user_id", userId);
    }

    public JsonObject userByToken(String token) {
        return token == null || token.isEmpty() ? null : user(tokens.get(token));
    }

    /** Issues a new session token for a user. */
    public String issueToken(JsonObject user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.get("user_id").getAsString());
        return token;
    }
}
