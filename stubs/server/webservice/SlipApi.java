/*
 * Part of the replacement web service (see StubServer): the gate-in slip, EIRs, COPINOs, VGM and the invoice helpers (NBis).
 * Data: slips, eirs, copinos, vgm, nbis_rates, nbis_tariffs, nbis_cargo, nbis_invoices (stubs/data); e-mails the
 * service sends are kept in the table "mails".
 */
package webservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Registers handlers on the stub server for the gate-in slip, EIR, COPINO, VGM and invoice routes.
 * The handlers read request values through Call, filter rows of the server's Store by the driver's
 * id and by the request's terminal code (compared without case), and answer with a JsonObject or
 * end with an ApiError that carries the message for the app. The helpers driver and visit do the
 * shared access checks, so the EIR routes return only visits whose terminal and driver match the
 * logged-in account. Registering an e-mail address changes the account row itself by setting
 * email_verified to "0", and it appends rows to the verifications and mails tables, so eir_email
 * refuses that address until the flag is "1" again. Timestamps kept as "yyyy-MM-dd HH:mm:ss" text
 * are ordered by comparing the strings, yyyyMMdd dates are parsed by date, and replies are
 * formatted in US style through display and money.
 */
class SlipApi {

    /** Fields of a slip's container that the app reads as they are kept. */
    private static final String[] CONTAINER_FIELDS = {"container_id", "iso_code", "seal", "position", "copino", "coparn",
            "coreor", "owner", "location", "container_size"};
    /** The crane's (RTGC) own fields, sent only to an app that tracks the crane. */
    private static final String[] CRANE_FIELDS = {"rtgc_location", "runway_indicator", "rtgc_moving_action",
            "rtgc_moving_mode", "rtgc_from_location", "rtgc_to_location", "container_on_tractor_position"};
    private static final String[] EIR_CONTAINER_FIELDS = {"container_id", "iso_code", "seal", "load", "position", "copino",
            "coparn", "coreor", "damage_remark", "damage_codes", "booking_no", "bill_lading_no", "location"};

    static void register(StubServer server) {
        Store store = server.store;

        // The driver's active gate-in slip at this terminal; "cms" is empty when there is none.
        server.on("/api/slip_check", call -> {
            JsonObject data = new JsonObject();
            // Always a "data" reply with a message: the app asks again at once for any other.
            JsonObject user = store.user(call.str("user_id")) != null ? store.user(call.str("user_id")) : store.userByToken(call.token);
            JsonObject account = user == null ? null : AccountApi.account(store, user);
            JsonObject slip = account == null ? null : activeSlip(call, account);
            data.addProperty("message", account == null ? "Log in to see your gate-in slip."
                    : slip == null ? "You have no active gate-in slip." : "");
            data.add("cms", slip == null ? new JsonObject() : slipReply(store, slip, "1".equals(call.str("is_rtgc"))));
            return data;
        });

        server.on("/api/eir_check", call -> {
            JsonObject account = driver(call);
            List<JsonObject> visits = new ArrayList<>();
            for (JsonElement row : store.findAll("eirs", "driver_id", account.get("driver_id").getAsString())) {
                if (row.getAsJsonObject().get("bu_code").getAsString().equalsIgnoreCase(call.bu)) {
                    visits.add(row.getAsJsonObject());
                }
            }
            // Newest visit first: the list's header shows the last one.
            visits.sort((a, b) -> b.get("gate_in_time").getAsString().compareTo(a.get("gate_in_time").getAsString()));
            JsonArray eirs = new JsonArray();
            for (JsonObject visit : visits) {
                String gateIn = visit.get("gate_in_time").getAsString();
                JsonObject item = new JsonObject();
                item.add("visit_id", visit.get("visit_id"));
                item.addProperty("visit_date", gateIn.substring(0, 10));
                item.addProperty("visit_time", gateIn.substring(11, 16));
                item.add("tractor_no", visit.get("tractor_no"));
                item.addProperty("visit_display_name", display(gateIn) + " " + visit.get("tractor_no").getAsString());
                eirs.add(item);
            }
            JsonObject data = new JsonObject();
            data.addProperty("message", "");
            data.add("eirs", eirs);
            return data;
        });

        server.on("/api/eir_read", call -> {
            JsonObject visit = visit(call, driver(call));
            JsonObject eir = new JsonObject();
            eir.add("visit_id", visit.get("visit_id"));
            eir.addProperty("gate_in_time", display(visit.get("gate_in_time").getAsString()));
            eir.addProperty("gate_exit_time", visit.get("gate_exit_time").getAsString().isEmpty() ? ""
                    : display(visit.get("gate_exit_time").getAsString()));
            eir.add("tractor_no", visit.get("tractor_no"));
            eir.addProperty("driver", driverName(store, visit));
            eir.add("company", visit.get("company"));
            eir.add("terminal_code", store.find("bus", "bu_code", call.bu).get("bu_short_name"));
            eir.add("remarks", visit.get("remarks"));
            eir.add("dc", eirContainers(visit.getAsJsonArray("dc")));
            eir.add("pc", eirContainers(visit.getAsJsonArray("pc")));
            JsonObject data = new JsonObject();
            data.addProperty("message", "");
            data.add("eir", eir);
            return data;
        });

        // Sends the visit's EIR to the account's registered e-mail address.
        server.on("/api/eir_email", call -> {
            JsonObject account = driver(call);
            JsonObject visit = visit(call, account);
            String email = account.has("email") ? account.get("email").getAsString() : "";
            if (email.isEmpty()) {
                // "email": "0" tells the app that no address is registered yet.
                throw new ApiError("Register an e-mail address to receive EIRs.").field("email", "0");
            }
            if (!"1".equals(account.has("email_verified") ? account.get("email_verified").getAsString() : "1")) {
                throw new ApiError("Open the link that was sent to " + email + " to verify your address first.");
            }
            mail(store, email, "EIR " + visit.get("visit_id").getAsString(),
                    "Equipment interchange receipt of visit " + visit.get("visit_id").getAsString() + ", tractor "
                            + visit.get("tractor_no").getAsString() + ", gate-in " + display(visit.get("gate_in_time").getAsString()) + ".");
            JsonObject data = new JsonObject();
            data.addProperty("message", "The EIR of visit " + visit.get("visit_id").getAsString() + " was sent to " + email + ".");
            return data;
        });

        // Registers an e-mail address for the logged-in account and sends a link to verify it.
        server.on("/api/user_add_reg_email", call -> {
            JsonObject account = AccountApi.account(store, call.user());
            if (account == null) {
                throw new ApiError("Log in to register an e-mail address.");
            }
            String email = call.required("email", "Enter your e-mail address.").toLowerCase(Locale.US);
            if (!email.matches("[a-z0-9._%+-]+@[a-z0-9.-]+\\.[a-z]{2,}")) {
                throw new ApiError("Enter a valid e-mail address.").field("email", "Enter a valid e-mail address.");
            }
            JsonObject owner = store.find("users", "email", email);
            if (owner != null && owner != account) {
                throw new ApiError("This e-mail address belongs to another account.").field("email", "This e-mail address belongs to another account.");
            }
            account.addProperty("email", email);
            account.addProperty("email_verified", "0");
            JsonObject verification = new JsonObject();
            verification.add("register_user_id", account.get("user_id"));
            verification.addProperty("verification_code", String.format(Locale.US, "%06d", new java.util.Random().nextInt(1000000)));
            verification.addProperty("purpose", "email");
            verification.addProperty("email", email);
            store.table("verifications").add(verification);
            mail(store, email, "Verify your e-mail address", "Your verification code is " + verification.get("verification_code").getAsString() + ".");
            JsonObject data = new JsonObject();
            data.addProperty("message", "A link to verify " + email + " was sent to it.");
            return data;
        });

        // Pre-notifications of the driver's containers at this terminal that are not used yet.
        server.on("/api/copino_check", call -> {
            JsonObject account = driver(call);
            JsonArray copinos = new JsonArray();
            for (JsonElement row : store.findAll("copinos", "driver_id", account.get("driver_id").getAsString())) {
                JsonObject copino = row.getAsJsonObject();
                if (copino.get("bu_code").getAsString().equalsIgnoreCase(call.bu) && !"used".equals(copino.get("status").getAsString())) {
                    JsonObject item = new JsonObject();
                    for (String key : new String[]{"copino_id", "container_id", "movement_type", "container_length", "pin_code"}) {
                        item.add(key, copino.get(key));
                    }
                    copinos.add(item);
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("message", "");
            data.add("copinos", copinos);
            return data;
        });

        server.on("/api/haulier_collections_vgm", call -> vgm(call, "collection"));
        server.on("/api/haulier_deliveries_vgm", call -> vgm(call, "delivery"));

        // The terminal's exchange rate in force now (the latest one that has taken effect).
        server.on("/api/nbis_exchange_rate_read", call -> {
            call.user();
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            JsonObject rate = null;
            for (JsonElement row : store.findAll("nbis_rates", "bu_code", call.bu)) {
                String at = row.getAsJsonObject().get("effective_at").getAsString();
                if (at.compareTo(now) <= 0 && (rate == null || at.compareTo(rate.get("effective_at").getAsString()) > 0)) {
                    rate = row.getAsJsonObject();
                }
            }
            if (rate == null) {
                throw new ApiError("No exchange rate is in force.");
            }
            JsonObject data = new JsonObject();
            data.addProperty("exchange_rate", "1 " + rate.get("currency_from").getAsString() + " = "
                    + rate.get("rate").getAsString() + " " + rate.get("currency_to").getAsString());
            data.addProperty("exchange_rate_datetime", display(rate.get("effective_at").getAsString()));
            return data;
        });

        // Handling plus storage past the free days, up to the paid-through date, for every container of the query.
        server.on("/api/nbis_draft_invoice_check", call -> {
            String field = call.str("field_name");
            String[][] labels = {{"cntr_no", "container number"}, {"bol", "bill of lading number"}, {"ship_bill", "shipping bill number"}};
            String label = null;
            for (String[] l : labels) {
                label = l[0].equals(field) ? l[1] : label;
            }
            if (label == null) {
                throw new ApiError("Choose a container number, bill of lading or shipping bill.");
            }
            String value = call.required(field, "Enter the " + label + ".");
            LocalDate paidThrough = date(call.required("paid_through", "Choose the paid-through date."));
            String currency = "";
            double amount = 0;
            int found = 0;
            for (JsonElement row : store.findAll("nbis_cargo", field, value)) {
                JsonObject cargo = row.getAsJsonObject();
                if (!cargo.get("bu_code").getAsString().equalsIgnoreCase(call.bu)) {
                    continue;
                }
                LocalDate arrived = date(cargo.get("arrived_on").getAsString());
                if (paidThrough.isBefore(arrived)) {
                    throw new ApiError("Container " + cargo.get("cntr_no").getAsString() + " arrived on "
                            + arrived.format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.US)) + ", after the paid-through date.");
                }
                JsonObject tariff = null;
                for (JsonElement t : store.findAll("nbis_tariffs", "bu_code", call.bu)) {
                    tariff = t.getAsJsonObject().get("size").getAsString().equals(cargo.get("size").getAsString()) ? t.getAsJsonObject() : tariff;
                }
                long days = ChronoUnit.DAYS.between(arrived, paidThrough) + 1;
                long chargeable = Math.max(0, days - tariff.get("free_days").getAsLong());
                amount += tariff.get("handling").getAsDouble() + chargeable * tariff.get("storage_per_day").getAsDouble();
                currency = tariff.get("currency").getAsString();
                found++;
            }
            if (found == 0) {
                throw new ApiError("No container is found for " + label + " " + value + ".");
            }
            JsonObject data = new JsonObject();
            data.addProperty("invoice_amount", money(currency, amount));
            return data;
        });

        // A final invoice's amount: its lines plus tax.
        server.on("/api/nbis_invoice_verification_check", call -> {
            String number = call.required("invoice_no", "Enter the invoice number.");
            JsonObject invoice = null;
            for (JsonElement row : store.findAll("nbis_invoices", "invoice_no", number)) {
                invoice = row.getAsJsonObject().get("bu_code").getAsString().equalsIgnoreCase(call.bu) ? row.getAsJsonObject() : invoice;
            }
            if (invoice == null) {
                throw new ApiError("No invoice " + number + " is found.");
            }
            double net = 0;
            for (JsonElement line : invoice.getAsJsonArray("lines")) {
                net += line.getAsJsonObject().get("quantity").getAsDouble() * line.getAsJsonObject().get("rate").getAsDouble();
            }
            JsonObject data = new JsonObject();
            data.addProperty("invoice_amount", money(invoice.get("currency").getAsString(),
                    net * (100 + invoice.get("tax_percent").getAsDouble()) / 100));
            return data;
        });
    }

    /** The driver's newest active slip at the request's terminal, or null. */
    private static JsonObject activeSlip(Call call, JsonObject account) {
        JsonObject slip = null;
        String driverId = account.has("driver_id") ? account.get("driver_id").getAsString() : "";
        for (JsonElement row : call.server.store.findAll("slips", "driver_id", driverId)) {
            JsonObject s = row.getAsJsonObject();
            if (s.get("bu_code").getAsString().equalsIgnoreCase(call.bu) && "active".equals(s.get("status").getAsString())
                    && (slip == null || s.get("send_datetime").getAsString().compareTo(slip.get("send_datetime").getAsString()) > 0)) {
                slip = s;
            }
        }
        return slip;
    }

    /**
     * A slip as the app reads it. With crane tracking each container also has its crane state:
     * its job is completed ("1") once done, the first one not done is the crane's current job
     * ("0"), the rest wait (""); the crane's mode is "1" automated, "2" remote manual, "" manual.
     */
    private static JsonObject slipReply(Store store, JsonObject slip, boolean rtgc) {
        JsonObject cms = new JsonObject();
        cms.addProperty("driver", driverName(store, slip));
        for (String key : new String[]{"company", "license_plate", "proceed_location", "pin", "instruction", "send_datetime"}) {
            cms.add(key, slip.get(key));
        }
        JsonArray dc = new JsonArray(), pc = new JsonArray();
        boolean currentFound = false;
        for (JsonElement row : slip.getAsJsonArray("containers")) {
            JsonObject container = row.getAsJsonObject();
            JsonObject item = new JsonObject();
            for (String key : CONTAINER_FIELDS) {
                item.add(key, container.get(key));
            }
            if (rtgc) {
                for (String key : CRANE_FIELDS) {
                    item.add(key, container.get(key));
                }
                boolean done = container.get("done").getAsBoolean();
                item.addProperty("rtgc_job_complete", done ? "1" : currentFound ? "" : "0");
                currentFound |= !done;
                String mode = container.get("crane_mode").getAsString();
                item.addProperty("rtgc_mode", mode.equals("automated") ? "1" : mode.equals("remote manual") ? "2" : "");
            }
            ("dc".equals(container.get("mode").getAsString()) ? dc : pc).add(item);
        }
        cms.add("dc", dc);
        cms.add("pc", pc);
        return cms;
    }

    /** The logged-in account of a driver; the driver services need one. */
    private static JsonObject driver(Call call) throws ApiError {
        JsonObject account = AccountApi.account(call.server.store, call.user());
        if (account == null || !account.has("driver_id")) {
            throw new ApiError("Log in with a driver's account to use this service.");
        }
        return account;
    }

    /** One of the driver's visits at this terminal, by the request's visit_id. */
    private static JsonObject visit(Call call, JsonObject account) throws ApiError {
        String visitId = call.required("visit_id", "Choose a visit.");
        JsonObject visit = call.server.store.find("eirs", "visit_id", visitId);
        if (visit == null || !visit.get("bu_code").getAsString().equalsIgnoreCase(call.bu)
                || !visit.get("driver_id").getAsString().equals(account.get("driver_id").getAsString())) {
            throw new ApiError("No EIR of visit " + visitId + " is found.");
        }
        return visit;
    }

    private static JsonArray eirContainers(JsonArray containers) {
        JsonArray list = new JsonArray();
        for (JsonElement row : containers) {
            JsonObject container = row.getAsJsonObject();
            JsonObject item = new JsonObject();
            for (String key : EIR_CONTAINER_FIELDS) {
                if (container.has(key)) {
                    item.add(key, container.get(key));
                }
            }
            item.addProperty("gross_weight", String.format(Locale.US, "%,d KG", container.get("gross_weight_kg").getAsLong()));
            boolean booking = !container.get("booking_no").getAsString().isEmpty();
            boolean bol = !container.get("bill_lading_no").getAsString().isEmpty();
            item.addProperty("booking_bol_flag", booking && bol ? "booking_bol" : booking ? "booking" : "bol");
            list.add(item);
        }
        return list;
    }

    /** The verified gross mass of a container to collect or deliver: weighed as a whole, or its cargo plus tare. */
    private static JsonObject vgm(Call call, String direction) throws ApiError {
        if (AccountApi.account(call.server.store, call.user()) == null) {
            throw new ApiError("Log in to see the VGM.");
        }
        String containerNo = call.required("container_no", "Enter the container number.").toUpperCase(Locale.US);
        String containerId = call.str("container_id");
        JsonObject vgm = null;
        for (JsonElement row : call.server.store.findAll("vgm", "container_no", containerNo)) {
            JsonObject v = row.getAsJsonObject();
            if (v.get("bu_code").getAsString().equalsIgnoreCase(call.bu) && v.get("direction").getAsString().equals(direction)
                    && (containerId.isEmpty() || containerId.equals(v.get("container_id").getAsString()))) {
                vgm = v;
            }
        }
        if (vgm == null) {
            throw new ApiError("No VGM is declared for container " + containerNo + ".");
        }
        boolean weighed = vgm.has("weighed_kg");
        long mass = weighed ? vgm.get("weighed_kg").getAsLong() : vgm.get("cargo_kg").getAsLong() + vgm.get("tare_kg").getAsLong();
        String at = vgm.get("weighed_at").getAsString();
        JsonObject data = new JsonObject();
        data.addProperty("container_no", containerNo);
        data.add("voyage_code", vgm.get("voyage_code"));
        data.addProperty("gross_weight", String.format(Locale.US, "%,d KG", mass));
        data.add("vgm_type", vgm.get("vgm_type"));
        data.addProperty("weighing_method", weighed ? "Method 1: packed container weighed" : "Method 2: cargo and tare added");
        data.addProperty("weighing_time", at.substring(11, 16));
        data.addProperty("weighing_date", display(at).substring(0, 11));
        data.add("remarks", vgm.get("remarks"));
        return data;
    }

    private static String driverName(Store store, JsonObject row) {
        JsonObject driver = store.find("drivers", "driver_id", row.get("driver_id").getAsString());
        return driver == null ? row.get("driver_id").getAsString() : driver.get("name").getAsString();
    }

    /** Keeps an e-mail that the service sends. */
    private static void mail(Store store, String to, String subject, String body) {
        JsonObject mail = new JsonObject();
        mail.addProperty("to", to);
        mail.addProperty("subject", subject);
        mail.addProperty("body", body);
        store.table("mails").add(mail);
    }

    /** "2026-03-12 07:41:00" as "12 Mar 2026 07:41". */
    private static String display(String datetime) {
        try {
            return new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.US).format(
                    new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(datetime));
        } catch (ParseException e) {
            return datetime;
        }
    }

    /** A yyyyMMdd date, as the app sends and the data keeps it. */
    private static LocalDate date(String yyyymmdd) throws ApiError {
        try {
            return LocalDate.parse(yyyymmdd, DateTimeFormatter.BASIC_ISO_DATE);
        } catch (DateTimeParseException e) {
            throw new ApiError("Not a date: " + yyyymmdd);
        }
    }

    private static String money(String currency, double amount) {
        return String.format(Locale.US, "%s %,.2f", currency, amount);
    }
}
