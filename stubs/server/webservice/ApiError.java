/* Part of the replacement web service (see StubServer): a business error, answered as {"error":{...}}. */
package webservice;

import com.google.gson.JsonObject;

public class ApiError extends Exception {

    final JsonObject error;

    public ApiError(String message) {
        super(message);
        error = message(message);
    }

    /** Adds a message for one request field, as the forms show it under that field. */
    public ApiError field(String name, String message) {
        error.addProperty(name, message);
        return this;
    }

    static JsonObject message(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        return error;
    }
}
