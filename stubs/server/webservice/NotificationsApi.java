/*
 * Part of the replacement web service (see StubServer): what a user follows (containers, voyages,
 * rail services, port updates) and the notifications counted on them.
 */
package webservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class NotificationsApi {

    static final String[] CATEGORIES = {"haulier", "shipping", "rail", "port"};

    static void register(StubServer server) {
        server.on("/notifications/list", call -> list(call.server.store, call.user()));
    }

    /** The reply of the notification list: the user's follows per category and their new counts. */
    static JsonObject list(Store store, JsonObject user) {
        JsonObject notifications = new JsonObject();
        JsonObject data = new JsonObject();
        for (String category : CATEGORIES) {
            JsonArray items = new JsonArray();
            int count = 0;
            for (JsonElement row : store.findAll("follows", "user_id", user.get("user_id").getAsString())) {
                JsonObject follow = row.getAsJsonObject();
                if (follow.get("category").getAsString().equals(category)) {
                    items.add(follow);
                    count += follow.get("notification_count").getAsInt();
                }
            }
            notifications.add(category, items);
            data.addProperty((category.equals("rail") ? "rail_schedule" : category) + "_notifications_new_count", count);
        }
        data.add("notifications", notifications);
        return data;
    }
}
