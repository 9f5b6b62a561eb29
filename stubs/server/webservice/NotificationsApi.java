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

    /**
     * Follows an item for the user, or stops following it when it is followed already; answers
     * "Follow Success" or "Unfollow Success" with the user's notification list.
     * category: haulier, shipping, rail or port; idField: container_id, voyage_id,
     * rail_schedule_id or port_id; type: the notification_type the app compares (e.g. the haulier tab).
     */
    static JsonObject toggleFollow(Store store, JsonObject user, String category, String idField, String id,
                                   String description, String type) {
        String userId = user.get("user_id").getAsString();
        JsonObject followed = null;
        for (JsonElement row : store.findAll("follows", "user_id", userId)) {
            JsonObject follow = row.getAsJsonObject();
            if (follow.get("category").getAsString().equals(category) && follow.get(idField).getAsString().equals(id)) {
                followed = follow;
            }
        }
        if (followed != null) {
            store.remove("follows", followed);
        } else {
            JsonObject follow = new JsonObject();
            follow.addProperty("user_id", userId);
            follow.addProperty("category", category);
            follow.addProperty("notification_id", store.newId());
            follow.addProperty(idField, id);
            follow.addProperty("description", description);
            follow.addProperty("notification_type", type);
            follow.addProperty("push_notification", "1");
            follow.addProperty("email_notification", "0");
            follow.addProperty("email_notification_email", "");
            follow.addProperty("notification_count", 0);
            store.table("follows").add(follow);
        }
        JsonObject data = list(store, user);
        data.addProperty("message", followed == null ? "Follow Success" : "Unfollow Success");
        return data;
    }
}
