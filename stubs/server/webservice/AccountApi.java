/*
 * Part of the replacement web service (see StubServer): the terminals, the app's start and the
 * user's account (simple registration, session, version check, profile, GDPR, promotion).
 */
package webservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

class AccountApi {

    static void register(StubServer server) {
        Store store = server.store;
        server.on("/api/profile_get", call -> {
            JsonArray bus = new JsonArray();
            for (JsonElement row : store.table("bus")) {
                JsonObject bu = row.getAsJsonObject();
                JsonObject item = new JsonObject();
                for (String key : new String[]{"bu_name", "bu_code", "bu_service_prefix", "bu_support_languages", "bu_gdpr"}) {
                    item.add(key, bu.get(key));
                }
                bus.add(item);
            }
            JsonObject data = new JsonObject();
            data.add("bus", bus);
            return data;
        });
        server.on("/api/cms_gdpr", call -> {
            JsonObject bu = terminal(call);
            if (!bu.has("gdpr")) {
                throw new ApiError("This terminal has no privacy terms.");
            }
            JsonObject data = new JsonObject();
            data.add("privacy_policy_url", bu.get("privacy_policy_url"));
            data.add("gdpr", bu.get("gdpr"));
            return data;
        });
        server.on("/api/registration", call -> {
            JsonObject bu = terminal(call);
            String type = call.required("type_of_business", "Choose your business type.");
            JsonObject user = new JsonObject();
            user.addProperty("user_id", store.newId());
            user.addProperty("bu_code", bu.get("bu_code").getAsString());
            user.addProperty("type_of_business", type);
            user.addProperty("language", call.str("language"));
            user.addProperty("user_hash", "");
            store.table("users").add(user);
            JsonObject data = new JsonObject();
            data.addProperty("message", "You are registered with " + bu.get("bu_name").getAsString() + ".");
            data.add("user_id", user.get("user_id"));
            data.addProperty("token", store.issueToken(user));
            return data;
        });
        server.on("/user/login", call -> {
            JsonObject user = call.user();
            JsonObject data = new JsonObject();
            data.addProperty("message", "Welcome back.");
            data.addProperty("token", store.issueToken(user));
            data.add("user_hash", user.get("user_hash"));
            return data;
        });
        server.on("/api/user_auth", call -> {
            JsonObject account = "phone".equals(call.str("auth_channel"))
                    ? phoneAccount(store, call.required("phone_number", "Enter your phone number."), call.str("country_code"))
                    : store.find("users", "email", call.required("email", "Enter your e-mail address."));
            String password = call.required("password", "Enter your password.");
            if (account == null || !account.has("password") || !account.get("password").getAsString().equals(password)) {
                throw new ApiError("The e-mail address, phone number or password is not correct.");
            }
            if (!"1".equals(account.has("verified") ? account.get("verified").getAsString() : "1")) {
                throw new ApiError("Your account is not verified yet.");
            }
            // The device's own registration now speaks for the account.
            JsonObject device = store.userByToken(call.token);
            JsonObject user = device != null ? device : account;
            user.addProperty("account_id", account.get("user_id").getAsString());
            user.addProperty("user_hash", java.util.UUID.randomUUID().toString().replace("-", ""));
            JsonObject data = new JsonObject();
            data.addProperty("message", "You are logged in.");
            data.add("user_hash", user.get("user_hash"));
            data.addProperty("token", store.issueToken(user));
            return data;
        });
        server.on("/api/user_logout", call -> {
            JsonObject user = call.user();
            if (account(store, user) == null || !user.get("user_hash").getAsString().equals(call.str("user_hash"))) {
                throw new ApiError("You are not logged in.");
            }
            user.addProperty("user_hash", "");
            user.remove("account_id");
            JsonObject data = new JsonObject();
            data.addProperty("message", "You are logged out.");
            return data;
        });
        server.on("/api/user_countries_list", call -> {
            JsonObject user = store.user(call.str("user_id")) != null ? store.user(call.str("user_id")) : store.userByToken(call.token);
            JsonObject account = user == null ? null : account(store, user);
            JsonObject data = new JsonObject();
            data.add("countries", store.table("countries"));
            data.addProperty("default_country_code", account != null && account.has("country_code")
                    ? account.get("country_code").getAsString() : "");
            return data;
        });
        server.on("/api/version_check", call -> {
            JsonObject rule = store.find("app_versions", "os", call.str("os").isEmpty() ? "android" : call.str("os"));
            String version = call.str("version");
            JsonObject data = new JsonObject();
            data.addProperty("force_update", compareVersions(version, rule.get("min_version").getAsString()) < 0 ? "1" : "0");
            data.addProperty("recommend_update", compareVersions(version, rule.get("latest_version").getAsString()) < 0 ? "1" : "0");
            data.add("store_url", rule.get("store_url"));
            return data;
        });
        server.on("/api/profile_read", call -> {
            JsonObject bu = call.str("bu_code").isEmpty() ? terminal(call) : store.find("bus", "bu_code", call.str("bu_code"));
            if (bu == null) {
                throw new ApiError("Unknown terminal.");
            }
            JsonObject data = store.table("profile").get(0).getAsJsonObject().deepCopy();
            for (Map.Entry<String, JsonElement> own : bu.getAsJsonObject("profile").entrySet()) {
                data.add(own.getKey(), own.getValue());
            }
            for (String key : new String[]{"bu_code", "bu_name", "bu_short_name", "bu_support_languages", "home_screen_selections"}) {
                data.add(key, bu.get(key));
            }
            return data;
        });
        server.on("/api/promotion", call -> {
            JsonObject promotion = store.find("promotions", "bu_code", call.bu);
            if (promotion == null) {
                throw new ApiError("No promotion.");
            }
            JsonObject item = new JsonObject();
            item.add("url", promotion.get("url"));
            item.add("image_id", promotion.get("image_id"));
            item.addProperty("image", store.baseUrl + "/images/" + promotion.get("color").getAsString().substring(1) + ".png");
            JsonObject data = new JsonObject();
            data.add("promotion", item);
            return data;
        });
        server.on("/promotion/ad_log", call -> {
            JsonObject promotion = store.find("promotions", "image_id", call.required("image_id", "No promotion."));
            if (promotion == null) {
                throw new ApiError("No promotion.");
            }
            promotion.addProperty("clicks", (promotion.has("clicks") ? promotion.get("clicks").getAsInt() : 0) + 1);
            JsonObject data = new JsonObject();
            data.addProperty("message", "Logged.");
            return data;
        });
    }

    /** The terminal whose service prefix the request came through. */
    static JsonObject terminal(Call call) throws ApiError {
        JsonObject bu = call.server.store.find("bus", "bu_code", call.bu);
        if (bu == null) {
            throw new ApiError("Choose your terminal.");
        }
        return bu;
    }

    /** The account registered with a phone number (and, when given, its country). */
    static JsonObject phoneAccount(Store store, String phone, String countryCode) {
        for (JsonElement row : store.findAll("users", "phone_number", phone)) {
            JsonObject account = row.getAsJsonObject();
            if (countryCode.isEmpty() || countryCode.equalsIgnoreCase(account.get("country_code").getAsString())) {
                return account;
            }
        }
        return null;
    }

    /** The account a user (a device's registration) is logged in to, or null when logged out. */
    static JsonObject account(Store store, JsonObject user) {
        if (!user.has("user_hash") || user.get("user_hash").getAsString().isEmpty() || !user.has("account_id")) {
            return null;
        }
        return store.user(user.get("account_id").getAsString());
    }

    /** The logged-in account with access to a service ("tas", "truck_manifest"), named in errors as what. */
    static JsonObject account(Call call, String service, String what) throws ApiError {
        JsonObject account = account(call.server.store, call.user());
        if (account == null) {
            throw new ApiError("Log in to use " + what + ".");
        }
        JsonObject access = account.getAsJsonObject("access");
        if (access == null || !"1".equals(TasApi.str(access, service))) {
            throw new ApiError("You have no access to " + what + ".");
        }
        return account;
    }

    /** Compares dotted version numbers part by part ("2.10" is after "2.9"). */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }
}
