/*
 * Part of the replacement web service (see StubServer): truck appointments (TAS): terminals, containers, hourly slots with quotas,
 * the users' appointments.
 *
 * Tables: tas_settings (per terminal: booking period in days, page size of the past list, cut-off
 * in minutes before a slot for changes and cancellations, 24 hourly quotas, container sizes),
 * tas_terminals (where ground containers go), tas_containers (what can be picked up "PI" or
 * dropped off "GR", with booking / COREOR / line / size / type), tas_alerts (per terminal and
 * language) and appointments: one row per booked visit
 *   {appointment_id, user_id (the account), bu_code, terminal_id, appointment_date (yyyyMMdd),
 *    appointment_time (the hour, "0".."23"), driver_id, user_type ("1" normal, "2" driver,
 *    "3" agent), country_code, phone_number,
 *    containers: [{container_id, container_no, mode "PI"/"GR", status "0" processing /
 *                  "1" confirmed / "2" rejected, message, job_type, full_empty_indr, booking_no,
 *                  coreor_number, container_size, container_type, container_owner,
 *                  voy_company_code, voy_vessel_code, voy_voyage_code, tractor_company_code,
 *                  eido_pin}]}.
 * A slot (terminal, day, hour) holds as many appointments as its quota; rejected ones hold none.
 * Seed rows give "day" (days from the server's today) instead of appointment_date.
 */
package webservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

class TasApi {

    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    static final DateTimeFormatter SHOWN_DAY = DateTimeFormatter.ofPattern("EEE dd MMM yyyy", Locale.ENGLISH);
    static final String[] CONTAINER_KEYS = {"full_empty_indr", "booking_no", "coreor_number", "container_size",
            "container_type", "container_owner", "voy_company_code", "voy_vessel_code", "voy_voyage_code",
            "tractor_company_code", "eido_pin"};

    static void register(StubServer server) {
        Store store = server.store;
        for (JsonElement row : store.table("appointments")) {
            JsonObject appointment = row.getAsJsonObject();
            if (appointment.has("day")) {
                appointment.addProperty("appointment_date", LocalDate.now().plusDays(appointment.remove("day").getAsLong()).format(DAY));
            }
        }
        server.on("/api/tas_appointment_new", call -> {
            JsonObject account = account(call);
            JsonObject settings = settings(call);
            JsonObject data = new JsonObject();
            data.addProperty("message", "");
            data.add("terminals", terminals(call));
            JsonArray lines = new JsonArray();
            for (JsonElement row : store.table("shipping_lines")) {
                JsonObject line = new JsonObject();
                line.add("line_code", row.getAsJsonObject().get("line_code"));
                line.add("line_name", row.getAsJsonObject().get("line_name"));
                lines.add(line);
            }
            data.add("shipping_codes", lines);
            data.add("container_sizes", settings.get("container_sizes"));
            String type = userType(call, account);
            data.addProperty("user_type", type);
            data.addProperty("driver_id", type.equals("2") ? account.get("driver_id").getAsString() : "");
            data.add("appointment_period", settings.get("appointment_period"));
            return data;
        });
        server.on("/api/tas_upcominglist", call -> list(call, true));
        server.on("/api/tas_pastlist", call -> list(call, false));
        server.on("/api/tas_appointment_search", call -> {
            JsonObject account = account(call);
            LocalDateTime from = dateTime(call.str("start_date_time"));
            LocalDateTime to = dateTime(call.str("end_date_time"));
            if (from == null || to == null) {
                throw new ApiError("Choose the dates and times to search between.");
            }
            if (!to.isAfter(from)) {
                throw new ApiError("The end of the search must be after its start.");
            }
            String number = call.str("container_no").trim();
            String mode = call.str("operation_mode");
            String status = call.str("status");
            JsonArray rows = new JsonArray();
            for (JsonObject appointment : appointments(call, account)) {
                LocalDateTime start = start(appointment);
                if (start.isBefore(from) || start.isAfter(to)) {
                    continue;
                }
                boolean match = false;
                for (JsonElement c : appointment.getAsJsonArray("containers")) {
                    JsonObject container = c.getAsJsonObject();
                    match |= (number.isEmpty() || container.get("container_id").getAsString().equalsIgnoreCase(number))
                            && (mode.isEmpty() || container.get("mode").getAsString().equals(mode))
                            && (status.isEmpty() || container.get("status").getAsString().equals(status));
                }
                if (match) {
                    rows.add(row(call, appointment));
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("message", rows.size() + " appointments found.");
            data.add("appointments", rows);
            return data;
        });
        server.on("/api/tas_appointment_detail", call -> {
            JsonObject account = account(call);
            JsonObject appointment = own(call, account);
            JsonObject container = container(appointment, call.str("container_id"));
            JsonObject data = new JsonObject();
            data.addProperty("message", "");
            data.addProperty("appointment_date", LocalDate.parse(appointment.get("appointment_date").getAsString(), DAY).format(SHOWN_DAY));
            data.addProperty("appointment_time", shownTime(appointment));
            data.add("appointment_status", container.get("status"));
            data.addProperty("appointment_message", container.has("message") ? container.get("message").getAsString() : "");
            data.add("job_type", container.get("job_type"));
            data.add("container_id", container.get("container_id"));
            data.add("container_mode", container.get("mode"));
            for (String key : CONTAINER_KEYS) {
                data.add(key, container.get(key));
            }
            data.add("driver_id", appointment.get("driver_id"));
            data.add("user_id", account.get("user_id"));
            data.addProperty("user_name", (str(account, "first_name") + " " + str(account, "last_name")).trim());
            JsonArray phones = new JsonArray();
            if (!str(appointment, "phone_number").isEmpty()) {
                phones.add(fullPhone(store, str(appointment, "country_code"), str(appointment, "phone_number")));
            }
            data.add("appointment_phone_number", phones);
            data.add("user_email", account.get("email"));
            return data;
        });
        server.on("/api/tas_searchCntr", call -> {
            JsonObject account = account(call);
            String type = userType(call, account);
            if (call.str("job_type").matches("[134]")) {
                need(call.str("line_code").trim(), "line_code", "Choose the owner or shipping line.");
                need(call.str("container_size").trim(), "container_size", "Enter the container size.");
                need(call.str("container_type").trim(), "container_type", "Enter the container type.");
            }
            JsonObject container = findContainer(call, call.str("job_type"), call.str("container_no").trim(), call.str("booking_no").trim(),
                    call.str("coreor_number").trim(), call.str("line_code").trim(), call.str("container_size").trim(), call.str("container_type").trim());
            booked(call, container.get("container_no").getAsString());
            if (!call.str("driver_id").isEmpty()) {
                driver(call, call.str("driver_id"));
            }
            JsonObject data = new JsonObject();
            data.addProperty("message", "Container found.");
            data.add("container_id", container.get("container_no"));
            data.add("container_mode", container.get("container_mode"));
            for (String key : CONTAINER_KEYS) {
                data.add(key, container.get(key));
            }
            data.addProperty("show_driver_id_btn", type.equals("1") ? "0" : "1");
            data.addProperty("driver_id", type.equals("2") ? account.get("driver_id").getAsString() : "");
            return data;
        });
        server.on("/api/tas_check_availability", call -> {
            JsonObject account = account(call);
            LocalDate day = bookableDay(call, call.str("appointment_date"));
            List<JsonObject> containers = containers(call);
            if (containers.isEmpty()) {
                throw new ApiError("Add the container of the appointment.");
            }
            phone(call);
            if (!call.str("driver_id").isEmpty()) {
                driver(call, call.str("driver_id"));
            }
            JsonArray slots = slots(call, day, null);
            boolean free = false;
            for (JsonElement slot : slots) {
                free |= slot.getAsJsonObject().get("available").getAsString().equals("1");
            }
            if (!free) {
                throw new ApiError("There is no free time on " + day.format(SHOWN_DAY) + ". Choose another day.");
            }
            JsonObject data = new JsonObject();
            data.addProperty("message", "");
            data.add("available_timeslots", slots);
            data.addProperty("appointment_date", day.format(DAY));
            data.add("pickup", ids(containers, "PI"));
            data.add("dropoff", ids(containers, "GR"));
            data.addProperty("country_code", call.str("phone_number").isEmpty() ? "" : call.str("country_code"));
            data.addProperty("phone_number", call.str("phone_number"));
            data.addProperty("full_phone_number", call.str("phone_number").isEmpty() ? ""
                    : fullPhone(store, call.str("country_code"), call.str("phone_number")));
            return data;
        });
        server.on("/api/tas_appointment_create", call -> {
            JsonObject account = account(call);
            String type = userType(call, account);
            LocalDate day = bookableDay(call, call.str("appointment_date"));
            int hour = hour(call.str("appointment_time"));
            List<JsonObject> containers = containers(call);
            if (containers.isEmpty()) {
                throw new ApiError("Add the container of the appointment.");
            }
            for (JsonObject container : containers) {
                booked(call, container.get("container_no").getAsString());
            }
            phone(call);
            String driverId = call.str("driver_id").isEmpty() && type.equals("2") ? account.get("driver_id").getAsString() : call.str("driver_id");
            if (!driverId.isEmpty()) {
                driver(call, driverId);
            }
            take(call, day, hour, null);
            JsonObject appointment = new JsonObject();
            appointment.addProperty("appointment_id", store.newId());
            appointment.add("user_id", account.get("user_id"));
            appointment.addProperty("bu_code", call.bu);
            appointment.addProperty("terminal_id", terminalId(call, containers));
            appointment.addProperty("appointment_date", day.format(DAY));
            appointment.addProperty("appointment_time", String.valueOf(hour));
            appointment.addProperty("driver_id", driverId);
            appointment.addProperty("user_type", type);
            appointment.addProperty("country_code", call.str("phone_number").isEmpty() ? "" : call.str("country_code"));
            appointment.addProperty("phone_number", call.str("phone_number"));
            JsonArray rows = new JsonArray();
            for (JsonObject container : containers) {
                rows.add(booking(container));
            }
            appointment.add("containers", rows);
            store.table("appointments").add(appointment);
            JsonObject data = new JsonObject();
            data.addProperty("message", "Your appointment is booked for " + day.format(SHOWN_DAY) + " at " + shownTime(appointment) + ".");
            data.add("appointment_id", appointment.get("appointment_id"));
            return data;
        });
        server.on("/api/tas_appointment_read", call -> {
            JsonObject account = account(call);
            JsonObject appointment = own(call, account);
            JsonObject data = new JsonObject();
            data.addProperty("message", "");
            data.add("appointment_id", appointment.get("appointment_id"));
            data.add("terminal_id", appointment.get("terminal_id"));
            data.add("terminals", terminals(call));
            JsonArray records = new JsonArray();
            List<JsonObject> containers = new ArrayList<>();
            for (JsonElement c : appointment.getAsJsonArray("containers")) {
                JsonObject container = c.getAsJsonObject();
                containers.add(container);
                JsonObject record = new JsonObject();
                record.add("job_type", container.get("job_type"));
                record.add("container_id", container.get("container_id"));
                record.add("container_mode", container.get("mode"));
                for (String key : CONTAINER_KEYS) {
                    record.add(key, container.get(key));
                }
                records.add(record);
            }
            data.add("pickup", ids(containers, "PI"));
            data.add("dropoff", ids(containers, "GR"));
            data.add("containers", records);
            data.add("driver_id", appointment.get("driver_id"));
            data.add("user_type", appointment.get("user_type"));
            data.add("appointment_date", appointment.get("appointment_date"));
            data.add("appointment_time", appointment.get("appointment_time"));
            data.add("appointment_period", settings(call).get("appointment_period"));
            data.add("country_code", appointment.get("country_code"));
            data.add("phone_number", appointment.get("phone_number"));
            data.addProperty("full_phone_number", appointment.get("phone_number").getAsString().isEmpty() ? ""
                    : fullPhone(store, appointment.get("country_code").getAsString(), appointment.get("phone_number").getAsString()));
            data.add("available_timeslots", slots(call, LocalDate.parse(appointment.get("appointment_date").getAsString(), DAY), appointment));
            return data;
        });
        server.on("/api/tas_appointment_update", call -> {
            JsonObject account = account(call);
            JsonObject appointment = own(call, account);
            LocalDate day = day(call.str("appointment_date"));
            int hour = hour(call.str("appointment_time"));
            boolean moved = !day.format(DAY).equals(appointment.get("appointment_date").getAsString())
                    || hour != appointment.get("appointment_time").getAsInt();
            if (!(flag(call, appointment, "update") || !moved && flag(call, appointment, "update_driver"))) {
                throw new ApiError("This appointment can no longer be changed.");
            }
            if (moved) {
                bookableDay(call, call.str("appointment_date"));
                take(call, day, hour, appointment);
            }
            String driverId = call.str("driver_id").trim().toUpperCase(Locale.ROOT);
            if (!driverId.isEmpty() && !appointment.get("user_type").getAsString().equals("1")) {
                driver(call, driverId);
                appointment.addProperty("driver_id", driverId);
            }
            if (!call.str("phone_number").isEmpty()) {
                phone(call);
                appointment.addProperty("country_code", call.str("country_code"));
                appointment.addProperty("phone_number", call.str("phone_number"));
            }
            appointment.addProperty("appointment_date", day.format(DAY));
            appointment.addProperty("appointment_time", String.valueOf(hour));
            JsonObject data = new JsonObject();
            data.addProperty("message", "Your appointment is now on " + day.format(SHOWN_DAY) + " at " + shownTime(appointment) + ".");
            return data;
        });
        server.on("/api/tas_appointment_delete", call -> {
            JsonObject account = account(call);
            JsonObject appointment = own(call, account);
            if (!flag(call, appointment, "delete")) {
                throw new ApiError("This appointment can no longer be cancelled.");
            }
            store.remove("appointments", appointment);
            JsonObject data = new JsonObject();
            data.addProperty("message", "Your appointment is cancelled.");
            return data;
        });
        server.on("/api/tas_appointment_alert", call -> {
            JsonObject alert = null;
            for (JsonElement row : store.findAll("tas_alerts", "bu_code", call.bu)) {
                if (row.getAsJsonObject().get("language").getAsString().equals(call.str("language"))
                        || alert == null && row.getAsJsonObject().get("language").getAsString().equals("en")) {
                    alert = row.getAsJsonObject();
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("message", alert == null ? "" : alert.get("message").getAsString());
            return data;
        });
    }

    /** The logged-in account with access to TAS. */
    static JsonObject account(Call call) throws ApiError {
        return AccountApi.account(call, "tas", "truck appointments");
    }

    static JsonObject settings(Call call) throws ApiError {
        JsonObject settings = call.server.store.find("tas_settings", "bu_code", call.bu);
        if (settings == null) {
            throw new ApiError("This terminal takes no truck appointments.");
        }
        return settings;
    }

    /** "2" for a driver of the terminal, "3" for an agent (a company the terminal knows), else "1". */
    static String userType(Call call, JsonObject account) {
        if (account.has("driver_id") && AccessApi.isDriver(call, account.get("driver_id").getAsString())) {
            return "2";
        }
        return account.has("email") && AccessApi.isCompany(call, account.get("email").getAsString()) ? "3" : "1";
    }

    static JsonArray terminals(Call call) {
        JsonArray terminals = new JsonArray();
        for (JsonElement row : call.server.store.findAll("tas_terminals", "bu_code", call.bu)) {
            JsonObject terminal = new JsonObject();
            terminal.add("terminal_id", row.getAsJsonObject().get("terminal_id"));
            terminal.add("terminal_name", row.getAsJsonObject().get("terminal_name"));
            terminals.add(terminal);
        }
        return terminals;
    }

    /** Now where the user is: the request's UTC offset in hours ("8.0", "5.5"), else the server's zone. */
    static LocalDateTime now(Call call) {
        try {
            return LocalDateTime.now(ZoneOffset.ofTotalSeconds((int) Math.round(Double.parseDouble(call.str("timezone")) * 3600)));
        } catch (RuntimeException e) {
            return LocalDateTime.now(ZoneId.systemDefault());
        }
    }

    static LocalDateTime start(JsonObject appointment) {
        return LocalDate.parse(appointment.get("appointment_date").getAsString(), DAY).atTime(appointment.get("appointment_time").getAsInt(), 0);
    }

    static String shownTime(JsonObject appointment) {
        return String.format("%02d:00", appointment.get("appointment_time").getAsInt());
    }

    /** A date that starts with yyyyMMdd (the app adds HHmmss), or null. */
    static LocalDate day(String text) throws ApiError {
        try {
            return LocalDate.parse(text.substring(0, 8), DAY);
        } catch (RuntimeException e) {
            throw new ApiError("Choose the day of the appointment.");
        }
    }

    static LocalDateTime dateTime(String text) {
        try {
            return LocalDateTime.parse(text, DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The hour of a slot: "9", or the "9:00" that the older screens send. */
    static int hour(String text) throws ApiError {
        try {
            int hour = Integer.parseInt(text.split(":")[0].trim());
            if (hour >= 0 && hour < 24) {
                return hour;
            }
        } catch (RuntimeException e) {
            // below
        }
        throw new ApiError("Choose the time of the appointment.");
    }

    /** A day from today to the end of the booking period. */
    static LocalDate bookableDay(Call call, String text) throws ApiError {
        LocalDate day = day(text);
        LocalDate today = now(call).toLocalDate();
        int period = settings(call).get("appointment_period").getAsInt();
        if (day.isBefore(today)) {
            throw new ApiError("That day has passed. Choose a day from today on.");
        }
        if (day.isAfter(today.plusDays(period - 1))) {
            throw new ApiError("Appointments can be made up to " + period + " days ahead.");
        }
        return day;
    }

    /** The 24 hours of a day: free when the hour is still ahead and its quota has room (except counts). */
    static JsonArray slots(Call call, LocalDate day, JsonObject except) throws ApiError {
        JsonArray quota = settings(call).getAsJsonArray("hourly_quota");
        LocalDateTime now = now(call);
        JsonArray slots = new JsonArray();
        for (int hour = 0; hour < 24; hour++) {
            int left = quota.get(hour).getAsInt() - used(call, day, hour, except);
            JsonObject slot = new JsonObject();
            slot.addProperty("available", left > 0 && day.atTime(hour, 0).isAfter(now) ? "1" : "0");
            slot.addProperty("quota", String.valueOf(Math.max(left, 0)));
            slots.add(slot);
        }
        return slots;
    }

    static int used(Call call, LocalDate day, int hour, JsonObject except) {
        int used = 0;
        for (JsonElement row : call.server.store.findAll("appointments", "bu_code", call.bu)) {
            JsonObject appointment = row.getAsJsonObject();
            if (appointment != except && appointment.get("appointment_date").getAsString().equals(day.format(DAY))
                    && appointment.get("appointment_time").getAsInt() == hour && !rejected(appointment)) {
                used++;
            }
        }
        return used;
    }

    /** Books the slot for an appointment (moving it there when it is given). */
    static void take(Call call, LocalDate day, int hour, JsonObject appointment) throws ApiError {
        JsonObject slot = slots(call, day, appointment).get(hour).getAsJsonObject();
        String when = String.format("%02d:00 on %s", hour, day.format(SHOWN_DAY));
        if (!day.atTime(hour, 0).isAfter(now(call))) {
            throw new ApiError(when + " has passed. Choose a later time.");
        }
        if (slot.get("available").getAsString().equals("0")) {
            throw new ApiError(when + " is full. Choose another time.");
        }
    }

    static boolean rejected(JsonObject appointment) {
        for (JsonElement c : appointment.getAsJsonArray("containers")) {
            if (!c.getAsJsonObject().get("status").getAsString().equals("2")) {
                return false;
            }
        }
        return true;
    }

    /**
     * What a row allows: "update" (date and time) and "delete" until the cut-off before the slot,
     * "update_driver" (drivers' and agents' bookings) until the slot starts; none once rejected,
     * except cancelling.
     */
    static boolean flag(Call call, JsonObject appointment, String action) throws ApiError {
        LocalDateTime start = start(appointment);
        LocalDateTime now = now(call);
        LocalDateTime cutOff = start.minusMinutes(settings(call).get("cutoff_minutes").getAsInt());
        switch (action) {
            case "delete":
                return now.isBefore(cutOff);
            case "update":
                return now.isBefore(cutOff) && !rejected(appointment);
            default:
                return now.isBefore(start) && !rejected(appointment) && !appointment.get("user_type").getAsString().equals("1");
        }
    }

    /** The account's appointments at this terminal, in time order. */
    static List<JsonObject> appointments(Call call, JsonObject account) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement row : call.server.store.findAll("appointments", "user_id", account.get("user_id").getAsString())) {
            if (row.getAsJsonObject().get("bu_code").getAsString().equals(call.bu)) {
                list.add(row.getAsJsonObject());
            }
        }
        list.sort(Comparator.comparing(TasApi::start));
        return list;
    }

    /** Upcoming (the slot has not ended) in time order, or past ones latest first, a page at a time. */
    static JsonObject list(Call call, boolean upcoming) throws ApiError {
        JsonObject account = account(call);
        LocalDateTime now = now(call);
        List<JsonObject> chosen = new ArrayList<>();
        for (JsonObject appointment : appointments(call, account)) {
            if (start(appointment).plusHours(1).isAfter(now) == upcoming) {
                chosen.add(upcoming ? chosen.size() : 0, appointment);
            }
        }
        JsonArray rows = new JsonArray();
        int size = upcoming ? chosen.size() : settings(call).get("page_size").getAsInt();
        int page = call.str("page_no").matches("\\d+") ? Integer.parseInt(call.str("page_no")) : 1;
        for (int i = (page - 1) * size; i >= 0 && i < Math.min(chosen.size(), page * size); i++) {
            rows.add(row(call, chosen.get(i)));
        }
        JsonObject data = new JsonObject();
        data.addProperty("message", "");
        data.add("appointments", rows);
        return data;
    }

    /** A row of the lists and of the search. */
    static JsonObject row(Call call, JsonObject appointment) throws ApiError {
        JsonObject row = new JsonObject();
        row.add("appointment_id", appointment.get("appointment_id"));
        LocalDate day = LocalDate.parse(appointment.get("appointment_date").getAsString(), DAY);
        row.addProperty("appointment_date", day.format(SHOWN_DAY));
        row.add("appointment_date_number", appointment.get("appointment_date"));
        row.addProperty("appointment_time", shownTime(appointment));
        JsonArray containers = new JsonArray();
        for (JsonElement c : appointment.getAsJsonArray("containers")) {
            JsonObject item = new JsonObject();
            item.add("container_id", c.getAsJsonObject().get("container_id"));
            item.add("container_mode", c.getAsJsonObject().get("mode"));
            item.add("appointment_status", c.getAsJsonObject().get("status"));
            containers.add(item);
        }
        row.add("containers", containers);
        row.add("driver_id", appointment.get("driver_id"));
        row.addProperty("appointment_update_display", flag(call, appointment, "update") ? "1" : "0");
        row.addProperty("appointment_delete_display", flag(call, appointment, "delete") ? "1" : "0");
        row.addProperty("appointment_update_driver_display", flag(call, appointment, "update_driver") ? "1" : "0");
        return row;
    }

    /** The account's appointment named by the request. */
    static JsonObject own(Call call, JsonObject account) throws ApiError {
        JsonObject appointment = call.server.store.find("appointments", "appointment_id", call.str("appointment_id"));
        if (appointment == null || !appointment.get("user_id").getAsString().equals(account.get("user_id").getAsString())) {
            throw new ApiError("The appointment is not found.");
        }
        return appointment;
    }

    static JsonObject container(JsonObject appointment, String containerId) {
        JsonArray containers = appointment.getAsJsonArray("containers");
        for (JsonElement c : containers) {
            if (c.getAsJsonObject().get("container_id").getAsString().equalsIgnoreCase(containerId)) {
                return c.getAsJsonObject();
            }
        }
        return containers.get(0).getAsJsonObject();
    }

    /**
     * The terminal's container for a search: by number alone (job type ""), or for a job type
     * ("1" full grounding, "2" full pick-up, "3" empty grounding, "4" empty pick-up) with the
     * fields that job asks for, which must match the booking.
     */
    static JsonObject findContainer(Call call, String jobType, String number, String booking, String coreor,
                                    String line, String size, String type) throws ApiError {
        boolean byNumber = jobType.isEmpty() || jobType.equals("0");
        String mode = jobType.equals("1") || jobType.equals("3") ? "GR" : "PI";
        String fullEmpty = jobType.equals("1") || jobType.equals("2") ? "F" : "E";
        if (!jobType.equals("4")) {
            need(number, "container_no", "Enter the container number.");
        }
        if (jobType.equals("1") || jobType.equals("4")) {
            need(booking, "booking_no", "Enter the booking reference.");
        }
        if (jobType.equals("2")) {
            need(coreor, "coreor_number", "Enter the COREOR number.");
        }
        for (JsonElement row : call.server.store.findAll("tas_containers", "bu_code", call.bu)) {
            JsonObject c = row.getAsJsonObject();
            if (byNumber ? c.get("container_no").getAsString().equalsIgnoreCase(number)
                    : c.get("container_mode").getAsString().equals(mode) && c.get("full_empty_indr").getAsString().equals(fullEmpty)
                    && (number.isEmpty() || c.get("container_no").getAsString().equalsIgnoreCase(number))
                    && (booking.isEmpty() || c.get("booking_no").getAsString().equalsIgnoreCase(booking))
                    && (coreor.isEmpty() || c.get("coreor_number").getAsString().equalsIgnoreCase(coreor))) {
                if (!line.isEmpty() && !(c.get("container_owner").getAsString().equalsIgnoreCase(line)
                        && c.get("container_size").getAsString().equalsIgnoreCase(size)
                        && c.get("container_type").getAsString().equalsIgnoreCase(type))) {
                    throw new ApiError("The owner, size or type does not match the booking.");
                }
                if (jobType.equals("4") && number.isEmpty()) {
                    c = c.deepCopy();
                    c.addProperty("container_no", "");
                }
                return c;
            }
        }
        if (byNumber) {
            throw new ApiError("Container " + number.toUpperCase(Locale.ROOT) + " is not known at this terminal.").field("container_no", "Unknown container.");
        }
        throw new ApiError("No container at this terminal matches these details.");
    }

    static void need(String value, String field, String message) throws ApiError {
        if (value.isEmpty()) {
            throw new ApiError(message).field(field, message);
        }
    }

    /** The containers of an availability check or a booking: the records of a job-type search, or the pick-up and drop-off numbers. */
    static List<JsonObject> containers(Call call) throws ApiError {
        List<JsonObject> list = new ArrayList<>();
        JsonElement records = call.body.get("containers");
        if (records != null && records.isJsonArray()) {
            for (JsonElement r : records.getAsJsonArray()) {
                JsonObject record = r.getAsJsonObject();
                String number = str(record, "container_id");
                JsonObject c = findContainer(call, str(record, "job_type"), number, str(record, "booking_no"), str(record, "coreor_number"), "", "", "");
                c = c.deepCopy();
                c.addProperty("job_type", str(record, "job_type"));
                list.add(c);
            }
        }
        for (String mode : new String[]{"PI", "GR"}) {
            JsonElement ids = call.body.get(mode.equals("PI") ? "pickup" : "dropoff");
            if (ids != null && ids.isJsonArray()) {
                for (JsonElement id : ids.getAsJsonArray()) {
                    JsonObject c = findContainer(call, "", id.getAsString().trim(), "", "", "", "", "");
                    if (!c.get("container_mode").getAsString().equals(mode)) {
                        throw new ApiError("Container " + c.get("container_no").getAsString()
                                + (mode.equals("PI") ? " is not ready to be picked up." : " is not due to be grounded."));
                    }
                    c = c.deepCopy();
                    c.addProperty("job_type", "0");
                    list.add(c);
                }
            }
        }
        for (JsonObject c : list) {
            if (c.get("container_mode").getAsString().equals("GR") && terminalId(call, list).isEmpty()) {
                throw new ApiError("Choose the terminal for the container to be grounded.");
            }
        }
        return list;
    }

    /** The terminal named by the request, or the terminal's first one. */
    static String terminalId(Call call, List<JsonObject> containers) throws ApiError {
        String id = call.str("terminal_id");
        for (JsonElement terminal : terminals(call)) {
            if (id.isEmpty() || terminal.getAsJsonObject().get("terminal_id").getAsString().equals(id)) {
                return terminal.getAsJsonObject().get("terminal_id").getAsString();
            }
        }
        throw new ApiError("Choose the terminal for the container to be grounded.");
    }

    static String str(JsonObject object, String key) {
        return Store.str(object, key).trim();
    }

    static JsonArray ids(List<JsonObject> containers, String mode) {
        JsonArray ids = new JsonArray();
        for (JsonObject c : containers) {
            if (str(c, "container_mode").equals(mode) || str(c, "mode").equals(mode)) {
                ids.add(c.has("container_no") ? c.get("container_no") : c.get("container_id"));
            }
        }
        return ids;
    }

    /** A container may have one appointment that is still ahead and not rejected. */
    static void booked(Call call, String number) throws ApiError {
        if (number.isEmpty()) {
            return;
        }
        LocalDateTime now = now(call);
        for (JsonElement row : call.server.store.findAll("appointments", "bu_code", call.bu)) {
            JsonObject appointment = row.getAsJsonObject();
            for (JsonElement c : appointment.getAsJsonArray("containers")) {
                JsonObject container = c.getAsJsonObject();
                if (container.get("container_no").getAsString().equalsIgnoreCase(number)
                        && !container.get("status").getAsString().equals("2") && start(appointment).plusHours(1).isAfter(now)) {
                    throw new ApiError("Container " + number + " already has an appointment on "
                            + LocalDate.parse(appointment.get("appointment_date").getAsString(), DAY).format(SHOWN_DAY) + " at " + shownTime(appointment) + ".");
                }
            }
        }
    }

    static void driver(Call call, String driverId) throws ApiError {
        if (!AccessApi.isDriver(call, driverId.trim())) {
            throw new ApiError("Driver ID " + driverId + " is not registered at this terminal.").field("driver_id", "Unknown driver ID.");
        }
    }

    /** A contact phone, when given: 6 to 15 digits with the country it belongs to. */
    static void phone(Call call) throws ApiError {
        String phone = call.str("phone_number").trim();
        if (phone.isEmpty()) {
            return;
        }
        if (call.str("country_code").isEmpty()) {
            throw new ApiError("Choose the country code of the phone number.").field("phone_number", "Choose the country code.");
        }
        if (!phone.matches("\\d{6,15}")) {
            throw new ApiError("Enter a phone number of 6 to 15 digits.").field("phone_number", "Enter a phone number of 6 to 15 digits.");
        }
    }

    /** "+<calling code> <number>" when the country is in the countries list, else "<country> <number>". */
    static String fullPhone(Store store, String countryCode, String phone) {
        JsonObject country = store.find("countries", "country_code", countryCode);
        return (country != null && country.has("calling_code") ? "+" + country.get("calling_code").getAsString() : countryCode) + " " + phone;
    }

    /** The appointment's row of a container. */
    static JsonObject booking(JsonObject container) {
        JsonObject row = new JsonObject();
        row.add("container_id", container.get("container_no"));
        row.add("container_no", container.get("container_no"));
        row.add("mode", container.get("container_mode"));
        row.addProperty("status", "1");
        row.addProperty("message", "");
        row.add("job_type", container.get("job_type"));
        for (String key : CONTAINER_KEYS) {
            row.add(key, container.get(key));
        }
        return row;
    }
}
