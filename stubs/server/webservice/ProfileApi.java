/*
 * Part of the replacement web service (see StubServer): the user's profile (business unit, language, business type, home screen,
 * e-mail and phone) and the terminal's own pages (about, FAQs, terms, port updates, "More").
 */
package webservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Random;
import java.util.UUID;

import static webservice.Store.str;

class ProfileApi {

    /** The port items that can be followed (port_id) and their descriptions. */
    private static final String[][] PORT_ITEMS = {{"announcement", "Terminal announcements"},
            {"operational_status", "Terminal operational status"}, {"updates", "Terminal updates"}};

    static void register(StubServer server) {
        Store store = server.store;
        server.on("/user/read", call -> {
            JsonObject data = new JsonObject();
            data.add("user", userOf(store, call.user()));
            return data;
        });
        server.on("/api/user_update", ProfileApi::update);

        // The terminal's pages.
        server.on("/cms/about", call -> {
            JsonObject about = store.find("about", "bu_code", AccountApi.terminal(call).get("bu_code").getAsString()).deepCopy();
            about.remove("bu_code");
            JsonObject data = new JsonObject();
            data.add("about", about);
            return data;
        });
        for (String page : new String[]{"faqs", "termsofuse"}) {
            server.on("/cms/" + page, call -> {
                JsonObject content = new JsonObject();
                content.add("content", store.find("terminal_pages", "bu_code", AccountApi.terminal(call).get("bu_code").getAsString()).get(page));
                JsonObject data = new JsonObject();
                data.add(page, content);
                return data;
            });
        }

        // Port updates: the list (new = not read by the user yet), one update, the current
        // announcement and operational status, their follows and the pop-up of new notices.
        server.on("/api/port_update_list", call -> {
            JsonObject user = call.user();
            JsonArray list = new JsonArray();
            JsonArray updates = store.findAll("port_updates", "bu_code", str(user, "bu_code"));
            for (int i = updates.size() - 1; i >= 0; i--) {
                JsonObject item = updates.get(i).getAsJsonObject().deepCopy();
                item.remove("bu_code");
                item.remove("content");
                item.addProperty("port_update_new_update", marks(user, "port_updates_read").contains(item.get("port_update_id")) ? "0" : "1");
                list.add(item);
            }
            JsonObject data = new JsonObject();
            data.addProperty("message", list.size() + " updates");
            data.add("port_updates", list);
            return data;
        });
        server.on("/api/port_update_read", call -> {
            JsonObject user = call.user();
            String id = call.required("port_update_id", "Choose an update.");
            JsonObject update = store.find("port_updates", "port_update_id", id);
            if (update == null || !str(update, "bu_code").equalsIgnoreCase(str(user, "bu_code"))) {
                throw new ApiError("This update is not available.");
            }
            if (!marks(user, "port_updates_read").contains(update.get("port_update_id"))) {
                marks(user, "port_updates_read").add(update.get("port_update_id"));
            }
            JsonObject content = new JsonObject();
            content.add("content", update.get("content"));
            JsonObject data = new JsonObject();
            data.add("port_update", content);
            return data;
        });
        server.on("/api/port_announcement", call -> {
            // HPH_PortUpdates loads this content as base64 (the pop-up's copy from port_check is plain).
            JsonObject data = notices(store, call.user(), false);
            JsonObject notice = data.getAsJsonObject("port_announcement");
            notice.addProperty("content", Base64.getEncoder().encodeToString(str(notice, "content").getBytes(StandardCharsets.UTF_8)));
            return data;
        });
        server.on("/api/port_operationalstatus", call -> notices(store, call.user(), false));
        server.on("/api/port_check", call -> notices(store, call.user(), true));
        String[] followPaths = {"/api/port_announcement_follow", "/api/port_operationalstatus_follow", "/api/port_update_follow"};
        for (int i = 0; i < followPaths.length; i++) {
            String[] item = PORT_ITEMS[i];
            server.on(followPaths[i], call -> NotificationsApi.toggleFollow(store, call.user(), "port", "port_id", item[0], item[1], item[0]));
        }

        // "More": the HPT document platform (its own replies, without the envelope), LCT and EIT.
        for (String uat : new String[]{"", "/esuat"}) {
            server.onRaw("/hptpcs" + uat + "/api/dp/documents/token/v1", call -> hptdpToken(call));
            server.onRaw("/hptpcs" + uat + "/api/dp/documents/eGatePassService/v1", call -> eGatePass(call));
        }
        server.on("/api/lct_profile_read", call -> moreUser(call));
        server.on("/api/eit_profile_read", call -> moreUser(call));
        server.on("/api/lct_list_eir", call -> {
            JsonArray eirs = new JsonArray();
            for (JsonElement row : store.findAll("lct_eirs", "driver_id", driverOf(call))) {
                eirs.add(row);
            }
            JsonObject data = new JsonObject();
            data.add("eirs", eirs);
            return data;
        });
        server.on("/api/lct_eir_read", call -> {
            JsonObject eir = store.find("lct_eirs", "visit_id", call.required("visit_id", "Enter the visit ID."));
            if (eir == null || !str(eir, "driver_id").equals(driverOf(call))) {
                throw new ApiError("No EIR for this visit.");
            }
            JsonObject data = new JsonObject();
            data.add("eir", eir);
            return data;
        });
    }

    /**
     * The user as the profile shows it: the device's registration (business type, language) and,
     * when logged in, the account's e-mail, phone and driver ID with what may be added or removed.
     */
    static JsonObject userOf(Store store, JsonObject device) {
        JsonObject account = AccountApi.account(store, device);
        JsonObject user = new JsonObject();
        user.add("user_id", device.get("user_id"));
        user.addProperty("type_of_business", str(device, "type_of_business"));
        user.addProperty("language", str(device, "language"));
        for (String key : new String[]{"email", "first_name", "last_name", "company_name", "country_code", "calling_code", "phone_number", "driver_id"}) {
            user.addProperty(key, str(account, key));
        }
        boolean email = !str(account, "email").isEmpty(), phone = !str(account, "phone_number").isEmpty();
        user.addProperty("can_add_email", account != null && !email ? "1" : "0");
        user.addProperty("can_add_phone", account != null && !phone ? "1" : "0");
        user.addProperty("can_remove_phone", email && phone ? "1" : "0");
        return user;
    }

    /**
     * The profile update (HPH_MyProfile, HPH_Registration): business type and language of the
     * device's registration; for a logged-in account an e-mail or phone number to add or change,
     * kept as a verification until its code comes back, or the phone to remove.
     */
    private static JsonObject update(Call call) throws ApiError {
        Store store = call.server.store;
        JsonObject device = call.user();
        String type = call.required("type_of_business", "Choose your business type.");
        if (!type.matches("[1-9]\\d*")) {
            throw new ApiError("Choose your business type.").field("type_of_business", "Choose your business type.");
        }
        JsonObject account = AccountApi.account(store, device);
        String email = call.str("email").trim(), phone = call.str("phone_number").trim();
        boolean removePhone = "1".equals(call.str("remove_phone"));
        if (account == null && (!email.isEmpty() || !phone.isEmpty() || removePhone)) {
            throw new ApiError("Log in to change your e-mail address or phone number.");
        }
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new ApiError("Enter a valid e-mail address.").field("email", "Enter a valid e-mail address.");
        }
        if (removePhone && str(account, "email").isEmpty()) {
            throw new ApiError("Add an e-mail address before you remove your phone number.");
        }
        device.addProperty("type_of_business", type);
        if (!call.str("language").isEmpty()) {
            device.addProperty("language", call.str("language"));
        }
        JsonObject data = new JsonObject();
        data.addProperty("message", "Your profile is updated.");
        if (removePhone) {
            account.addProperty("phone_number", "");
            account.addProperty("country_code", "");
            account.addProperty("calling_code", "");
        } else if (!phone.isEmpty()) {
            String country = call.required("country_code", "Choose your country.");
            JsonObject verification = verification(store, device, "phone_number", phone);
            verification.addProperty("country_code", country);
            verification.addProperty("sms_verify_type", "phone");
            data.addProperty("message", "We sent a verification code to your new phone number.");
            data.addProperty("verification_method", "phone");
            data.add("register_user_id", device.get("user_id"));
            data.addProperty("verification_resend", "60");
            data.addProperty("verification_message_pattern", "Your verification code is (\\d{6})");
            data.addProperty("sms_verify_type", "phone");
            data.addProperty("phone_number", phone);
        } else if (!email.isEmpty()) {
            verification(store, device, "email", email).addProperty("sms_verify_type", "email");
            data.addProperty("message", "We sent a verification e-mail to " + email + ".");
            data.addProperty("verification_method", "email");
        }
        data.addProperty("token", store.issueToken(device));
        return data;
    }

    /** A new verification for a contact to add, replacing an open one of the user for the same purpose. */
    private static JsonObject verification(Store store, JsonObject device, String field, String value) {
        for (JsonElement row : store.findAll("verifications", "register_user_id", str(device, "user_id"))) {
            if (field.replace("_number", "").equals(str(row.getAsJsonObject(), "purpose"))) {
                store.remove("verifications", row.getAsJsonObject());
            }
        }
        JsonObject verification = new JsonObject();
        verification.add("register_user_id", device.get("user_id"));
        verification.addProperty("verification_code", String.format("%06d", new Random().nextInt(1000000)));
        verification.addProperty("purpose", field.replace("_number", ""));
        verification.addProperty(field, value);
        store.table("verifications").add(verification);
        return verification;
    }

    /** The user's marks (read updates, notices shown), kept on the device's registration. */
    private static JsonArray marks(JsonObject user, String name) {
        if (!user.has(name)) {
            user.add(name, new JsonArray());
        }
        return user.getAsJsonArray(name);
    }

    /**
     * The terminal's current announcement and operational status (the latest notice of each
     * kind); for the pop-up (onlyNew) only those not shown to the user before, "" otherwise.
     */
    private static JsonObject notices(Store store, JsonObject user, boolean onlyNew) {
        JsonObject data = new JsonObject();
        for (String kind : new String[]{"announcement", "operational_status"}) {
            JsonObject current = null;
            for (JsonElement row : store.findAll("port_notices", "bu_code", str(user, "bu_code"))) {
                if (kind.equals(str(row.getAsJsonObject(), "kind"))) {
                    current = row.getAsJsonObject();
                }
            }
            String content = current == null ? "" : str(current, "content");
            if (onlyNew && current != null) {
                if (marks(user, "port_notices_shown").contains(current.get("notice_id"))) {
                    content = "";
                } else {
                    marks(user, "port_notices_shown").add(current.get("notice_id"));
                }
            }
            JsonObject notice = new JsonObject();
            notice.addProperty("content", content);
            data.add("port_" + kind, notice);
        }
        return data;
    }

    /** The logged-in account's driver ID, for the terminal pages of "More". */
    private static String driverOf(Call call) throws ApiError {
        JsonObject account = AccountApi.account(call.server.store, call.user());
        if (account == null) {
            throw new ApiError("Log in first.");
        }
        return str(account, "driver_id");
    }

    private static JsonObject moreUser(Call call) throws ApiError {
        driverOf(call);
        JsonObject data = new JsonObject();
        data.add("user", userOf(call.server.store, call.user()));
        return data;
    }

    /** A token of the HPT document platform for a driver of the terminal HPT. */
    private static JsonObject hptdpToken(Call call) {
        JsonObject reply = new JsonObject();
        String driver = call.str("user_id");
        boolean known = false;
        for (JsonElement row : call.server.store.findAll("drivers", "driver_id", driver)) {
            known |= "HPT".equalsIgnoreCase(str(row.getAsJsonObject(), "bu_code"));
        }
        if (!"HPTDP".equals(call.str("system_id")) || driver.isEmpty() || !known) {
            reply.addProperty("error_code", "401");
            reply.addProperty("error_msg", "Driver " + driver + " is not registered for e-gate passes.");
            return reply;
        }
        JsonObject token = new JsonObject();
        token.addProperty("token", UUID.randomUUID().toString());
        token.addProperty("driver_id", driver);
        call.server.store.table("hptdp_tokens").add(token);
        reply.addProperty("error_code", "200");
        reply.addProperty("error_msg", "");
        reply.add("access_token", token.get("token"));
        return reply;
    }

    /**
     * The e-gate pass service, by service_name: queryBookBl (the driver's bookings and bills of
     * lading, RESERVE_STATUS "Y" when one of its gate passes is reserved for the driver),
     * queryGatePass (a booking's gate passes, text_search as a LIKE pattern on the ticket or
     * container number) and reserveGatePass (reserve_status "Y" reserves a free pass for the
     * driver, "N" releases the driver's own; answers the booking's gate passes).
     */
    private static JsonObject eGatePass(Call call) {
        Store store = call.server.store;
        JsonObject reply = new JsonObject();
        JsonObject token = store.find("hptdp_tokens", "token", call.str("token"));
        String driver = call.str("driver_id");
        if (token == null || !str(token, "driver_id").equals(driver)) {
            reply.addProperty("error_code", "401");
            reply.addProperty("error_msg", "Your e-gate pass session has ended. Open More again.");
            return reply;
        }
        String service = call.str("service_name");
        reply.addProperty("error_code", "200");
        reply.addProperty("error_msg", "");
        if (service.equals("queryBookBl")) {
            JsonArray list = new JsonArray();
            for (JsonElement row : store.findAll("hpt_bookings", "driver_id", driver)) {
                JsonObject booking = row.getAsJsonObject().deepCopy();
                booking.remove("driver_id");
                String reserved = "N";
                for (JsonObject pass : gatePasses(store, booking, "%")) {
                    reserved = driver.equals(str(pass, "RESERVE_DRIVER_ID")) ? "Y" : reserved;
                }
                booking.addProperty("RESERVE_STATUS", reserved);
                list.add(booking);
            }
            reply.add("bookbl_list", list);
            return reply;
        }
        JsonObject booking = new JsonObject();
        for (String key : new String[]{"FLEET_JOB_ORDER_ID", "COMP_JOB_ORDER_ID", "TRAN_GKEY"}) {
            booking.addProperty(key, call.str(key.toLowerCase()));
        }
        if (service.equals("reserveGatePass")) {
            JsonObject pass = null;
            for (JsonObject row : gatePasses(store, booking, "%")) {
                pass = str(row, "TICKET_NO").equals(call.str("ticket_no")) ? row : pass;
            }
            String holder = str(pass, "RESERVE_DRIVER_ID");
            boolean reserve = "Y".equals(call.str("reserve_status"));
            if (pass == null || (reserve ? !holder.isEmpty() && !holder.equals(driver) : !holder.equals(driver))) {
                reply.addProperty("error_code", "409");
                reply.addProperty("error_msg", pass == null ? "No such gate pass."
                        : reserve ? "This gate pass is reserved by another driver." : "This gate pass is not reserved for you.");
                return reply;
            }
            pass.addProperty("RESERVE_DRIVER_ID", reserve ? driver : "");
            reply.addProperty("error_msg", reserve ? "Gate pass " + str(pass, "TICKET_NO") + " is reserved for you."
                    : "Gate pass " + str(pass, "TICKET_NO") + " is released.");
        } else if (!service.equals("queryGatePass")) {
            reply.addProperty("error_code", "400");
            reply.addProperty("error_msg", "Unknown service " + service + ".");
            return reply;
        }
        JsonArray list = new JsonArray();
        for (JsonObject pass : gatePasses(store, booking, call.body.has("text_search") ? call.str("text_search") : "%")) {
            list.add(pass);
        }
        reply.add("gatepass_list", list);
        return reply;
    }

    /** The gate passes of a booking whose ticket or container number matches a LIKE pattern ("%" any text). */
    private static java.util.List<JsonObject> gatePasses(Store store, JsonObject booking, String textSearch) {
        String regex = "(?i).*" + java.util.regex.Pattern.quote(textSearch).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q") + ".*";
        java.util.List<JsonObject> passes = new java.util.ArrayList<>();
        for (JsonElement row : store.findAll("hpt_gatepasses", "TRAN_GKEY", str(booking, "TRAN_GKEY"))) {
            JsonObject pass = row.getAsJsonObject();
            if (str(pass, "FLEET_JOB_ORDER_ID").equals(str(booking, "FLEET_JOB_ORDER_ID"))
                    && str(pass, "COMP_JOB_ORDER_ID").equals(str(booking, "COMP_JOB_ORDER_ID"))
                    && (str(pass, "TICKET_NO").matches(regex) || str(pass, "CONTAINER_NO").matches(regex))) {
                passes.add(pass);
            }
        }
        return passes;
    }
}
