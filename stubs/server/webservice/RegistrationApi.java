/*
 * Part of the replacement web service (see StubServer): full registration, SMS and e-mail verification, forgotten password,
 * push registration.
 * Codes are random digits kept in the "verifications" table {register_user_id, verification_code, sms_verify_type,
 * purpose ("register", "reset_password", "phone", "email"; "notification_email" belongs to NotificationsApi),
 * phone_number / email}; what would go out by SMS or e-mail
 * is kept in the "outbox" table {channel ("sms" or "email"), to, subject, text, link}, where a test reads it as the
 * user would. The links in e-mails point at this service (GET with the request fields as query parameters).
 */
package webservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.UUID;

import static webservice.Store.str;

/**
 * Wires stub handlers onto a StubServer for registration, code checks, resending, forgotten
 * passwords, password reset and push registration, all sharing the Store tables "users",
 * "verifications" and "outbox". fullRegister gathers every field error into one ApiError before it
 * adds an unverified user with an access map, then hands off to sendCode. sendCode drops any
 * pending row for the same purpose, makes a six-digit code, records the message in the outbox and
 * adds a new verification row. verify matches a code to a row, then applies it or, for a password
 * reset, swaps the code for a hash. resetPassword only works with such a hash, which comes from
 * verify or from the reset e-mail's link, and it deletes the row once used.
 */
class RegistrationApi {

    /** Seconds the app waits before it offers to send a code again. */
    static final int RESEND_SECONDS = 60;
    /** Finds the code in the SMS texts below (group 1), for the app's SMS auto-fill. */
    static final String SMS_PATTERN = "code: (\\d{6})";
    private static final SecureRandom RANDOM = new SecureRandom();
    /** Services of the registration form and the access (AccessApi) each one asks for. */
    private static final String[][] SERVICES = {{"tas", "tas"}, {"tas_driver", "tas"}, {"tas_agent", "tas"},
            {"gate_in_slip", "slip"}, {"copino", "copino"}, {"eir", "eir"}, {"vessel_operations", "vessel"},
            {"vgm", "vgm"}, {"truck_manifest", "truck_manifest"}};
    /** Services whose applications are decided by the driver ID. */
    private static final String[] DRIVER_SERVICES = {"gate_in_slip", "copino", "eir", "truck_manifest", "tas_driver"};

    static void register(StubServer server) {
        Store store = server.store;
        server.on("/api/user_fullregister", RegistrationApi::fullRegister);
        server.on("/api/user_verify_sms", RegistrationApi::verify);
        server.on("/user/verify_email", RegistrationApi::verify);
        server.on("/api/user_resend_verify_sms", call -> {
            String id = call.required("register_user_id", "Ask for a new code first.");
            JsonObject pending = pending(store, id, call.str("sms_verify_type"));
            JsonObject account = store.user(id);
            if (pending == null || account == null) {
                throw new ApiError("There is no code to send again. Please start again.");
            }
            JsonObject data = sendCode(call, account, pending.get("purpose").getAsString(), "phone",
                    "We have sent you a new code.", pending);
            data.addProperty("verification_resend", String.valueOf(RESEND_SECONDS));
            return data;
        });
        server.on("/api/user_forgetpassword", call -> {
            JsonObject account = account(call);
            String method = call.str("verification_method");
            return sendCode(call, account, "reset_password", method, "phone".equals(method)
                    ? "We have sent a code to your phone." : "We have sent you an e-mail to reset your password.", null);
        });
        server.on("/api/user_reset_reg_pwd", RegistrationApi::resetPassword);
        server.on("/user/reset_password", RegistrationApi::resetPassword);
        server.on("/api/user_resendverify", call -> {
            JsonObject account = account(call);
            if (!"0".equals(str(account, "verified"))) {
                throw new ApiError("This account is verified already. You can log in.");
            }
            String method = call.str("verification_method");
            return sendCode(call, account, "register", method, "phone".equals(method)
                    ? "We have sent a code to your phone." : "We have sent you the verification e-mail again.", null);
        });
        server.on("/user/register_push", call -> {
            JsonObject user = call.user();
            user.addProperty("device_token", call.required("device_token", "No device token."));
            JsonObject data = new JsonObject();
            data.addProperty("message", "This device receives notifications.");
            return data;
        });
    }

    /** A new account of the terminal, not verified until its code comes back; the services asked for become applications. */
    static JsonObject fullRegister(Call call) throws ApiError {
        Store store = call.server.store;
        JsonObject bu = AccountApi.terminal(call);
        JsonObject profile = bu.getAsJsonObject("profile");
        boolean byPhone = "phone".equals(call.str("verification_method"));
        ApiError error = new ApiError("Please correct the fields marked.");
        int errors = 0;
        for (String[] field : new String[][]{{"first_name", "Enter your first name."}, {"last_name", "Enter your last name."},
                {"company_name", "Enter your company name."}, {"position", "Enter your position."}}) {
            if (call.str(field[0]).trim().isEmpty()) {
                error.field(field[0], field[1]);
                errors++;
            }
        }
        for (String[] field : new String[][]{{"residence_id", "app_registration_residence_id", "Enter your residence ID."},
                {"bayan_code", "app_registration_bayan_code", "Enter your bayan code."}}) {
            String enabled = profile.has(field[1]) ? str(profile, field[1]) : str(store.table("profile").get(0).getAsJsonObject(), field[1]);
            if ("1".equals(enabled) && call.str(field[0]).trim().isEmpty()) {
                error.field(field[0], field[2]);
                errors++;
            }
        }
        JsonObject country = null;
        if (byPhone) {
            String phone = call.str("phone_number").trim();
            country = store.find("countries", "country_code", call.str("country_code"));
            String problem = !phone.matches("\\d{6,15}") ? "Enter your phone number (digits only)."
                    : country == null ? "Choose the country of your phone number."
                    : AccountApi.phoneAccount(store, phone, call.str("country_code")) != null ? "This phone number is registered already." : null;
            if (problem != null) {
                error.field("phone_number", problem);
                errors++;
            }
        } else {
            String email = call.str("email").trim();
            String problem = !isEmail(email) ? "Enter a valid e-mail address."
                    : store.find("users", "email", email) != null ? "This e-mail address is registered already." : null;
            if (problem != null) {
                error.field("email", problem);
                errors++;
            }
        }
        String password = call.str("password");
        if (!isPassword(password)) {
            error.field("password", "Use at least 8 characters with letters and numbers.");
            errors++;
        }
        boolean driverService = false;
        for (String service : DRIVER_SERVICES) {
            driverService |= "1".equals(call.str(service));
        }
        if (driverService && call.str("driver_id").trim().isEmpty()) {
            error.field("driver_id", "Enter your driver ID for the services you chose.");
            errors++;
        }
        boolean companyService = "1".equals(call.str("vessel_operations")) || "1".equals(call.str("tas_agent"));
        if (companyService && !isEmail(call.str("company_email").trim())) {
            error.field("company_email", "Enter your company e-mail address for the services you chose.");
            errors++;
        }
        if (errors > 0) {
            throw error;
        }

        JsonObject account = new JsonObject();
        account.addProperty("user_id", store.newId());
        account.addProperty("account", "1");
        account.addProperty("bu_code", bu.get("bu_code").getAsString());
        for (String field : new String[]{"first_name", "last_name", "residence_id", "bayan_code", "company_name", "position", "driver_id"}) {
            account.addProperty(field, call.str(field).trim());
        }
        account.addProperty("company_email", call.str("company_email").trim().toLowerCase());
        account.addProperty("email", byPhone ? "" : call.str("email").trim().toLowerCase());
        account.addProperty("password", password);
        account.addProperty("country_code", byPhone ? country.get("country_code").getAsString() : "");
        account.addProperty("calling_code", byPhone ? country.get("calling_code").getAsString() : "");
        account.addProperty("phone_number", byPhone ? call.str("phone_number").trim() : "");
        account.addProperty("verified", "0");
        account.addProperty("user_hash", "");
        JsonObject access = new JsonObject();
        for (String[] service : SERVICES) {
            if ("1".equals(call.str(service[0]))) {
                boolean known = service[0].equals("tas_agent") || service[0].equals("vessel_operations")
                        ? AccessApi.isCompany(call, account.get("company_email").getAsString())
                        : !service[0].equals("vgm") && AccessApi.isDriver(call, account.get("driver_id").getAsString());
                if (!"1".equals(str(access, service[1]))) {
                    access.addProperty(service[1], known ? "1" : "3");
                }
            }
        }
        account.add("access", access);
        store.table("users").add(account);
        return sendCode(call, account, "register", byPhone ? "phone" : "email", byPhone
                ? "Thank you for registering. We have sent a code to your phone."
                : "Thank you for registering. Please open the e-mail we have sent you to verify your address.", null);
    }

    /**
     * Checks a code that was sent to an account, and does what it was sent for: a registration is verified, a new
     * phone number or e-mail address is taken, a password may be reset (answers reset_password_hash).
     */
    static JsonObject verify(Call call) throws ApiError {
        Store store = call.server.store;
        String id = call.required("register_user_id", "Ask for a code first.");
        String code = call.required("verification_code", "Enter the code we have sent you.");
        JsonArray rows = store.findAll("verifications", "register_user_id", id);
        if (rows.size() == 0) {
            throw new ApiError("There is no code waiting for this account. Please ask for a new one.");
        }
        JsonObject row = null;
        for (JsonElement r : rows) {
            if (!str(r.getAsJsonObject(), "purpose").equals("notification_email")
                    && r.getAsJsonObject().get("verification_code").getAsString().equals(code)) {
                row = r.getAsJsonObject();
            }
        }
        if (row == null) {
            throw new ApiError("The code is not correct.").field("verification_code", "The code is not correct.");
        }
        JsonObject target = store.user(id);
        JsonObject account = target == null ? null : target.has("account_id") ? AccountApi.account(store, target) : target;
        if (account == null) {
            throw new ApiError("This account does not exist any more.");
        }
        String purpose = row.get("purpose").getAsString();
        JsonObject data = new JsonObject();
        if (purpose.equals("reset_password")) {
            String hash = UUID.randomUUID().toString().replace("-", "");
            row.addProperty("reset_password_hash", hash);
            row.addProperty("verification_code", "");
            data.addProperty("reset_password_hash", hash);
            data.addProperty("message", "Your code is correct. Please choose a new password.");
            return data;
        }
        store.remove("verifications", row);
        if (purpose.equals("phone") || purpose.equals("email")) {
            for (String field : new String[]{"country_code", "calling_code", "phone_number", "email"}) {
                if (row.has(field)) {
                    account.add(field, row.get(field));
                }
            }
        }
        account.addProperty("verified", "1");
        data.addProperty("message", purpose.equals("register") ? "Your account is verified. You can log in now."
                : purpose.equals("phone") ? "Your phone number is verified." : "Your e-mail address is verified.");
        return data;
    }

    /** Sets the new password of the account whose code was verified for a password reset (once). */
    static JsonObject resetPassword(Call call) throws ApiError {
        Store store = call.server.store;
        JsonObject row = store.find("verifications", "reset_password_hash", call.required("reset_password_hash", "Please start again."));
        JsonObject account = row == null ? null : store.user(row.get("register_user_id").getAsString());
        if (account == null) {
            throw new ApiError("This password reset has expired. Please start again.");
        }
        String password = call.str("password");
        if (!isPassword(password)) {
            throw new ApiError("Use at least 8 characters with letters and numbers.").field("password", "Use at least 8 characters with letters and numbers.");
        }
        account.addProperty("password", password);
        store.remove("verifications", row);
        JsonObject data = new JsonObject();
        data.addProperty("message", "Your password is changed. You can log in with it now.");
        return data;
    }

    /** The account that a forgotten password or a resend asks for, by e-mail address or by phone number. */
    private static JsonObject account(Call call) throws ApiError {
        Store store = call.server.store;
        JsonObject account;
        if ("phone".equals(call.str("verification_method"))) {
            account = AccountApi.phoneAccount(store, call.required("phone_number", "Enter your phone number."), call.str("country_code"));
            if (account == null) {
                throw new ApiError("There is no account with this phone number.").field("phone_number", "There is no account with this phone number.");
            }
        } else {
            account = store.find("users", "email", call.required("email", "Enter your e-mail address."));
            if (account == null || !account.has("password")) {
                throw new ApiError("There is no account with this e-mail address.").field("email", "There is no account with this e-mail address.");
            }
        }
        return account;
    }

    /** The code waiting for an account of a kind (sms_verify_type), or null. */
    private static JsonObject pending(Store store, String id, String type) {
        for (JsonElement row : store.findAll("verifications", "register_user_id", id)) {
            if (str(row.getAsJsonObject(), "sms_verify_type").equals(type)) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Makes a new code for what it is for (replacing one sent before) and sends it by SMS to the account's phone
     * ("phone") or by e-mail; the answer tells the app how the code was sent and, for an SMS, what it needs to ask
     * for it. Earlier codes for the same thing stop working.
     */
    private static JsonObject sendCode(Call call, JsonObject account, String purpose, String method, String message,
                                       JsonObject previous) throws ApiError {
        Store store = call.server.store;
        boolean byPhone = "phone".equals(method);
        String id = account.get("user_id").getAsString();
        JsonObject old = previous != null ? previous : pending(store, id, purpose);
        // A new phone number or e-mail address (My Profile) is sent to where its row says.
        JsonObject contact = old != null && (purpose.equals("phone") || purpose.equals("email")) ? old : account;
        if (byPhone && str(contact, "phone_number").isEmpty() || !byPhone && str(contact, "email").isEmpty()) {
            throw new ApiError(byPhone ? "This account has no phone number." : "This account has no e-mail address.");
        }
        if (old != null) {
            store.remove("verifications", old);
        }
        JsonObject row = new JsonObject();
        row.addProperty("register_user_id", id);
        row.addProperty("verification_code", newCode());
        row.addProperty("sms_verify_type", purpose);
        row.addProperty("purpose", purpose);
        String code = row.get("verification_code").getAsString();
        JsonObject bu = store.find("bus", "bu_code", str(account, "bu_code"));
        String terminal = bu == null ? "Terminal" : bu.get("bu_short_name").getAsString();
        String what = purpose.equals("reset_password") ? "password reset" : "verification";
        JsonObject data = new JsonObject();
        data.addProperty("message", message);
        data.addProperty("verification_method", byPhone ? "phone" : "email");
        if (byPhone) {
            row.addProperty("phone_number", str(contact, "phone_number"));
            row.addProperty("country_code", str(contact, "country_code"));
            row.addProperty("calling_code", str(contact, "calling_code"));
            String phone = "+" + str(contact, "calling_code") + " " + str(contact, "phone_number");
            send(store, "sms", phone, "", terminal + " " + what + " code: " + code, "");
            data.addProperty("register_user_id", id);
            data.addProperty("verification_resend", String.valueOf(RESEND_SECONDS));
            data.addProperty("verification_message_pattern", SMS_PATTERN);
            data.addProperty("sms_verify_type", purpose);
            data.addProperty("phone_number", phone);
        } else {
            row.addProperty("email", str(contact, "email"));
            String link;
            if (purpose.equals("reset_password")) {
                // The e-mail's link stands for the web page where a new password is chosen.
                String hash = UUID.randomUUID().toString().replace("-", "");
                row.addProperty("reset_password_hash", hash);
                row.addProperty("verification_code", "");
                link = store.baseUrl + "/user/reset_password?reset_password_hash=" + hash;
            } else {
                link = store.baseUrl + "/user/verify_email?register_user_id=" + id + "&verification_code=" + code;
            }
            send(store, "email", str(contact, "email"), terminal + " " + what,
                    purpose.equals("reset_password") ? "Open the link to choose a new password: " + link
                            : "Your " + what + " code: " + code + ". Open the link to verify your e-mail address: " + link, link);
        }
        store.table("verifications").add(row);
        return data;
    }

    /** Keeps what would be sent by SMS or e-mail. */
    private static void send(Store store, String channel, String to, String subject, String text, String link) {
        JsonObject message = new JsonObject();
        message.addProperty("channel", channel);
        message.addProperty("to", to);
        message.addProperty("subject", subject);
        message.addProperty("text", text);
        message.addProperty("link", link);
        store.table("outbox").add(message);
    }

    private static String newCode() {
        return String.format("%06d", RANDOM.nextInt(1000000));
    }

    static boolean isEmail(String email) {
        return email.matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
    }

    /** At least 8 characters, with letters and digits. */
    static boolean isPassword(String password) {
        return password.length() >= 8 && password.matches(".*[A-Za-z].*") && password.matches(".*\\d.*");
    }
}
