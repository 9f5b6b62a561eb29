/*
 * Part of the replacement web service (see StubServer): what a user follows (containers, voyages,
 * rail services, port updates), the notifications counted on them and the user's notification
 * switches. A followed item's notifications are the rows of table notification_logs with its
 * category and id and, for the port items, the terminal's announcements, operational status notices
 * and port updates; those the user has not viewed yet are counted as new.
 */
package webservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Random;

import static webservice.Store.str;

class NotificationsApi {

    static final String[] CATEGORIES = {"haulier", "shipping", "rail", "port"};
    static final String[] ID_FIELDS = {"container_id", "voyage_id", "rail_schedule_id", "port_id"};
    /** The switches by the codes of /notifications/active: 0-3 the categories, 4 TAS in the app, 5 TAS by e-mail. */
    static final String[] SWITCHES = {"haulier_notifications_status", "shipping_notifications_status",
            "rail_schedule_notifications_status", "port_notifications_status",
            "tas_app_notification_status", "tas_email_notification_status"};

    static void register(StubServer server) {
        Store store = server.store;
        server.on("/notifications/list", call -> list(store, call.user()));
        server.on("/notifications/active", call -> {
            JsonObject user = call.user();
            int code = Integer.parseInt(call.required("category", "Choose a category."));
            if (code < 0 || code >= SWITCHES.length) {
                throw new ApiError("Unknown category.");
            }
            String status = status(store, user, code);
            if (!status.equals("0") && !status.equals("1")) {
                throw new ApiError(code == 4 ? "Log in with TAS access first." : "Add an e-mail address in My Profile first.");
            }
            settings(user).addProperty(SWITCHES[code], status.equals("1") ? "0" : "1");
            return list(store, user);
        });
        server.on("/notifications/view_follow", call -> viewFollow(store, call.user(),
                Integer.parseInt(call.required("category", "Choose a category."))));
        server.on("/notifications/unfollow", call -> {
            JsonObject user = call.user();
            int removed = 0;
            for (JsonElement id : call.body.has("notification_ids") ? call.body.getAsJsonArray("notification_ids") : new JsonArray()) {
                JsonObject follow = follow(store, user, id.getAsString());
                if (follow != null) {
                    store.remove("follows", follow);
                    removed++;
                }
            }
            if (removed == 0) {
                throw new ApiError("Choose what to unfollow.");
            }
            JsonObject data = list(store, user);
            data.addProperty("message", "Unfollow Success");
            return data;
        });
        server.on("/api/notifications_push", call -> {
            JsonObject user = call.user();
            JsonObject follow = followOf(call, user);
            follow.addProperty("push_notification", "1".equals(str(follow, "push_notification")) ? "0" : "1");
            return list(store, user);
        });
        server.on("/api/notifications_email", call -> emailSwitch(call));
    }

    /** The reply of the notification list: the user's follows per category, their new counts and the switches. */
    static JsonObject list(Store store, JsonObject user) {
        JsonObject notifications = new JsonObject();
        JsonObject data = new JsonObject();
        for (int c = 0; c < CATEGORIES.length; c++) {
            JsonArray items = new JsonArray();
            int count = 0;
            for (JsonObject follow : follows(store, user, c)) {
                JsonObject item = follow.deepCopy();
                item.remove("seen");
                int unseen = 0;
                for (JsonElement log : logs(store, user, c, str(follow, ID_FIELDS[c]))) {
                    unseen += seen(follow, log.getAsJsonObject()) ? 0 : 1;
                }
                item.addProperty("notification_count", unseen);
                items.add(item);
                count += unseen;
            }
            notifications.add(CATEGORIES[c], items);
            data.addProperty((c == 2 ? "rail_schedule" : CATEGORIES[c]) + "_notifications_new_count", String.valueOf(count));
        }
        data.add("notifications", notifications);
        for (int code = 0; code < SWITCHES.length; code++) {
            data.addProperty(SWITCHES[code], status(store, user, code));
        }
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
            store.table("follows").add(follow);
        }
        JsonObject data = list(store, user);
        data.addProperty("message", followed == null ? "Follow Success" : "Unfollow Success");
        return data;
    }

    /** The notifications of a category's followed items, which now count as viewed. */
    private static JsonObject viewFollow(Store store, JsonObject user, int c) throws ApiError {
        if (c < 0 || c >= CATEGORIES.length) {
            throw new ApiError("Unknown category.");
        }
        JsonArray follows = new JsonArray();
        int count = 0;
        for (JsonObject follow : follows(store, user, c)) {
            JsonObject item = new JsonObject();
            item.add("description", follow.get("description"));
            item.add("notification_id", follow.get("notification_id"));
            JsonArray logs = logs(store, user, c, str(follow, ID_FIELDS[c]));
            if (logs.size() > 0) {
                JsonArray shown = new JsonArray();
                for (JsonElement log : logs) {
                    JsonObject row = log.getAsJsonObject();
                    JsonObject n = new JsonObject();
                    for (String key : new String[]{"notification_log_date", "notification_log_time", "notification_log_message"}) {
                        n.add(key, row.get(key));
                    }
                    shown.add(n);
                    if (!seen(follow, row)) {
                        follow.getAsJsonArray("seen").add(row.get("log_id"));
                    }
                }
                item.add("notifications", shown);
                count += logs.size();
            }
            follows.add(item);
        }
        JsonObject data = new JsonObject();
        data.addProperty("notifications_count", count);
        data.add("follows", follows);
        return data;
    }

    /**
     * Turns the e-mail notifications of a followed item on or off. They go to the account's
     * e-mail address, which must be activated once with a code sent to it (answer verify "2"; the
     * code comes back as verification_code); verify "0" asks to log in first, "1" is done.
     */
    private static JsonObject emailSwitch(Call call) throws ApiError {
        Store store = call.server.store;
        JsonObject user = call.user();
        JsonObject follow = followOf(call, user);
        JsonObject account = AccountApi.account(store, user);
        JsonObject data;
        if (account == null) {
            data = list(store, user);
            data.addProperty("verify", "0");
            return data;
        }
        String email = str(account, "email");
        if (email.isEmpty()) {
            throw new ApiError("Add an e-mail address in My Profile first.");
        }
        if (!"1".equals(str(account, "notification_email_active"))) {
            String code = call.str("verification_code");
            JsonObject sent = null;
            for (JsonElement row : store.findAll("verifications", "register_user_id", str(user, "user_id"))) {
                if ("notification_email".equals(str(row.getAsJsonObject(), "purpose"))) {
                    sent = row.getAsJsonObject();
                }
            }
            if (code.isEmpty() || sent == null) {
                if (sent == null) {
                    sent = new JsonObject();
                    sent.add("register_user_id", user.get("user_id"));
                    sent.addProperty("verification_code", String.format("%06d", new Random().nextInt(1000000)));
                    sent.addProperty("sms_verify_type", "email");
                    sent.addProperty("purpose", "notification_email");
                    sent.addProperty("email", email);
                    store.table("verifications").add(sent);
                }
                data = list(store, user);
                data.addProperty("verify", "2");
                data.addProperty("email", email);
                return data;
            }
            if (!code.equals(str(sent, "verification_code"))) {
                throw new ApiError("The code is not correct.").field("verification_code", "The code is not correct.");
            }
            store.remove("verifications", sent);
            account.addProperty("notification_email_active", "1");
        }
        boolean on = !"1".equals(str(follow, "email_notification"));
        follow.addProperty("email_notification", on ? "1" : "0");
        follow.addProperty("email_notification_email", on ? email : "");
        data = list(store, user);
        data.addProperty("verify", "1");
        data.addProperty("email", email);
        return data;
    }

    /**
     * A switch's state: "1" on, "0" off; for the TAS switches "2" while they can't be set (TAS in
     * the app needs a login with TAS access, TAS by e-mail an account with an e-mail address).
     */
    private static String status(Store store, JsonObject user, int code) {
        if (code >= 4) {
            JsonObject account = AccountApi.account(store, user);
            boolean can = account != null && (code == 4
                    ? account.has("access") && "1".equals(str(account.getAsJsonObject("access"), "tas"))
                    : !str(account, "email").isEmpty());
            if (!can) {
                return "2";
            }
        }
        JsonObject settings = settings(user);
        return settings.has(SWITCHES[code]) ? settings.get(SWITCHES[code]).getAsString() : code == 5 ? "0" : "1";
    }

    private static JsonObject settings(JsonObject user) {
        if (!user.has("notification_settings")) {
            user.add("notification_settings", new JsonObject());
        }
        return user.getAsJsonObject("notification_settings");
    }

    private static java.util.List<JsonObject> follows(Store store, JsonObject user, int c) {
        java.util.List<JsonObject> rows = new java.util.ArrayList<>();
        for (JsonElement row : store.findAll("follows", "user_id", str(user, "user_id"))) {
            JsonObject follow = row.getAsJsonObject();
            if (CATEGORIES[c].equals(str(follow, "category"))) {
                if (!follow.has("seen")) {
                    follow.add("seen", new JsonArray());
                }
                rows.add(follow);
            }
        }
        return rows;
    }

    /** The user's follow with that notification_id, or null. */
    private static JsonObject follow(Store store, JsonObject user, String notificationId) {
        for (JsonElement row : store.findAll("follows", "user_id", str(user, "user_id"))) {
            if (notificationId.equals(str(row.getAsJsonObject(), "notification_id"))) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject followOf(Call call, JsonObject user) throws ApiError {
        JsonObject follow = follow(call.server.store, user, call.required("notification_id", "Choose a followed item."));
        if (follow == null) {
            throw new ApiError("You don't follow this item.");
        }
        return follow;
    }

    /**
     * The notifications of one followed item, each with a log_id: the rows of notification_logs
     * for it and, for a port item, the terminal's notices of that kind or its port updates.
     */
    static JsonArray logs(Store store, JsonObject user, int c, String id) {
        JsonArray logs = new JsonArray();
        for (JsonElement row : store.findAll("notification_logs", "category", CATEGORIES[c])) {
            if (id.equals(str(row.getAsJsonObject(), "id"))) {
                logs.add(row);
            }
        }
        if (c == 3) {
            String bu = str(user, "bu_code");
            boolean updates = id.equals("updates");
            for (JsonElement row : store.findAll(updates ? "port_updates" : "port_notices", "bu_code", bu)) {
                JsonObject item = row.getAsJsonObject();
                if (updates || id.equals(str(item, "kind"))) {
                    JsonObject log = new JsonObject();
                    log.addProperty("log_id", updates ? str(item, "port_update_id") : str(item, "notice_id"));
                    log.addProperty("notification_log_date", str(item, updates ? "port_update_date" : "date"));
                    log.addProperty("notification_log_time", "");
                    log.addProperty("notification_log_message", updates ? str(item, "port_update_title")
                            : str(item, "content").replaceAll("<[^>]*>", " ").trim());
                    logs.add(log);
                }
            }
        }
        return logs;
    }

    private static boolean seen(JsonObject follow, JsonObject log) {
        return follow.getAsJsonArray("seen").contains(log.get("log_id"));
    }
}
