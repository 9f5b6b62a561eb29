/* Part of the replacement web service (see StubServer): one request, its body and its caller. */
package webservice;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Call {

    public final StubServer server;
    /** The terminal (bu_code) whose service prefix the request came through, "" for the common one. */
    public final String bu;
    public final String path;
    public final JsonObject body;
    public final String token;

    Call(StubServer server, String bu, String path, JsonObject body, String token) {
        this.server = server;
        this.bu = bu;
        this.path = path;
        this.body = body;
        this.token = token;
    }

    /** A body field as text, "" when absent or null. */
    public String str(String name) {
        JsonElement value = body.get(name);
        return value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    /** A body field that the request can't do without. */
    public String required(String name, String message) throws ApiError {
        String value = str(name).trim();
        if (value.isEmpty()) {
            throw new ApiError(message).field(name, message);
        }
        return value;
    }

    /** The user that the request speaks for: its user_id, or else the one its token was issued to. */
    public JsonObject user() throws ApiError {
        JsonObject user = server.store.user(str("user_id"));
        if (user == null) {
            user = server.store.userByToken(token);
        }
        if (user == null) {
            throw new ApiError("Unknown user");
        }
        return user;
    }
}
