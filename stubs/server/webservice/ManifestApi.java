/*
 * Part of the replacement web service (see StubServer): the truck manifest, over the same appointments as TasApi.
 *
 * A truck manifest tells the terminal which truck comes when and what it carries: its licence
 * plate, chassis type, side loader and special handling, the gate-in date and hour, and the
 * containers on the chassis when it comes in (gate_in_appts: its grounding appointments) and when
 * it leaves (gate_out_appts: its pick-up appointments); a transit container (no appointment) is in
 * both lists. Each container has a place on the chassis ("1", "A", "2": front, middle, back of the
 * first chassis; "3", "C", "4" of the second) and what fits follows the chassis type (tm_settings,
 * TM_CAPACITY).
 * Tables: tm_settings (per terminal: chassis types, container sizes with the place they take,
 * damage codes) and truck_manifests: one confirmed manifest per account and terminal,
 *   {manifest_id, user_id, bu_code, gate_in_date (yyyyMMdd), gate_in_time (hour), truck_license_plate,
 *    tractor_company_code, truck_chassis_type, side_loader, special_handling,
 *    gate_in_appts / gate_out_appts: [{appointment_id, container_id, container_position,
 *    door_direction, is_transit, damage_codes [{damage_position, damage_type}], and for a transit
 *    container container_mode, container_size, container_actual_size}]}.
 * Everything else of a container is read from its appointment each time. The steps of the app
 * send the whole manifest; the service checks it and answers it back with its shown texts, and
 * keeps it only on confirmation, when the manifest's appointments move to its gate-in hour (their
 * places counted as TasApi counts them). Seed rows give "day" (days from today) for gate_in_date.
 */
package webservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

class ManifestApi {

    static final String INVALID_TRANSIT_ID = "truck.manifest.invalid.transit.container.id";
    static final String INVALID_TRANSIT_SIZE = "truck.manifest.invalid.transit.container.size";
    /** Length (ft) each chassis type takes on its first and second chassis; 0: no such chassis. */
    static final int[][] TM_CAPACITY = {{20, 0}, {40, 0}, {20, 40}, {40, 40}, {40, 20}};
    static final String[] CHASSIS_NAMES = {"20' chassis", "40' chassis", "B-double", "super B-double", "road train double"};
    static final String POSITIONS = "1A23C4";
    static final String[] LISTS = {"gate_in_appts", "gate_out_appts"};

    static void register(StubServer server) {
        Store store = server.store;
        for (JsonElement row : store.table("truck_manifests")) {
            JsonObject manifest = row.getAsJsonObject();
            if (manifest.has("day")) {
                manifest.addProperty("gate_in_date", LocalDate.now().plusDays(manifest.remove("day").getAsLong()).format(TasApi.DAY));
            }
        }
        server.on("/api/truck_manifest_get", call -> {
            JsonObject account = account(call);
            JsonObject settings = settings(call);
            JsonObject stored = stored(call, account);
            JsonObject data = new JsonObject();
            data.addProperty("message", "");
            data.addProperty("truck_manifest_status", stored == null ? "0" : "1");
            data.add("truck_chassis_types", settings.get("truck_chassis_types"));
            data.add("container_sizes", settings.get("container_sizes"));
            data.addProperty("appointment_period", TasApi.settings(call).get("appointment_period").getAsString());
            data.add("damage_code_positions", settings.get("damage_code_positions"));
            data.add("damage_code_types", settings.get("damage_code_types"));
            if (stored != null) {
                data.add("truck_manifest", manifest(call, account, stored));
            }
            return data;
        });
        server.on("/api/truck_manifest_update", call -> {
            JsonObject account = account(call);
            JsonObject manifest = manifest(call, account, sent(call));
            String message = "";
            if (call.str("confirmation").equals("1")) {
                message = confirm(call, account, manifest);
                manifest = manifest(call, account, stored(call, account));
            }
            JsonObject data = new JsonObject();
            data.addProperty("message", message);
            data.add("truck_manifest", manifest);
            return data;
        });
        server.on("/api/truck_manifest_check_availability", call -> {
            JsonObject account = account(call);
            JsonObject manifest = manifest(call, account, sent(call));
            if (containers(manifest) == 0) {
                throw new ApiError("Put at least one container on the chassis.");
            }
            LocalDate day = TasApi.bookableDay(call, call.str("date"));
            JsonArray slots = new JsonArray();
            boolean free = false;
            for (int hour = 0; hour < 24; hour++) {
                int left = left(call, manifest, day, hour);
                boolean available = left >= needed(call, manifest) && day.atTime(hour, 0).isAfter(TasApi.now(call));
                JsonObject slot = new JsonObject();
                slot.addProperty("available", available ? "1" : "0");
                slot.addProperty("quota", String.valueOf(Math.max(left, 0)));
                slots.add(slot);
                free |= available;
            }
            if (!free) {
                throw new ApiError("There is no free time on " + day.format(TasApi.SHOWN_DAY) + ". Choose another day.");
            }
            JsonObject data = new JsonObject();
            data.addProperty("message", "");
            data.addProperty("appointment_date", day.format(TasApi.DAY));
            data.addProperty("appointment_timezone", call.str("timezone"));
            data.add("available_timeslots", slots);
            return data;
        });
        server.on("/api/truck_manifest_appointments_list", call -> {
            JsonObject account = account(call);
            JsonObject manifest = manifest(call, account, sent(call));
            String mode = call.str("container_mode");
            String position = call.str("container_position");
            int room = room(manifest, mode.equals("GR") ? "gate_in_appts" : "gate_out_appts", position);
            Set<String> placed = new HashSet<>();
            for (String list : LISTS) {
                for (JsonElement a : manifest.getAsJsonArray(list)) {
                    placed.add(a.getAsJsonObject().get("container_id").getAsString());
                }
            }
            JsonArray rows = new JsonArray();
            for (JsonObject appointment : TasApi.appointments(call, account)) {
                if (!TasApi.flag(call, appointment, "update")) {
                    continue;
                }
                for (JsonElement c : appointment.getAsJsonArray("containers")) {
                    JsonObject container = c.getAsJsonObject();
                    JsonObject row = appointment(call, appointment, container);
                    if (container.get("mode").getAsString().equals(mode) && !container.get("status").getAsString().equals("2")
                            && !placed.contains(row.get("container_id").getAsString()) && row.get("container_size").getAsInt() <= room) {
                        rows.add(row);
                    }
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("message", "");
            data.add("appointments", rows);
            return data;
        });
        server.on("/api/truck_manifest_delete", call -> {
            JsonObject account = account(call);
            JsonObject stored = stored(call, account);
            if (stored == null || !stored.get("manifest_id").getAsString().equals(call.str("manifest_id"))) {
                throw new ApiError("The truck manifest is not found.");
            }
            LocalDate day = TasApi.day(stored.get("gate_in_date").getAsString());
            int cutOff = TasApi.settings(call).get("cutoff_minutes").getAsInt();
            if (!TasApi.now(call).isBefore(day.atTime(stored.get("gate_in_time").getAsInt(), 0).minusMinutes(cutOff))) {
                throw new ApiError("This truck manifest can no longer be deleted.");
            }
            store.remove("truck_manifests", stored);
            JsonObject data = new JsonObject();
            data.addProperty("message", "Your truck manifest is deleted.");
            return data;
        });
    }

    /** The logged-in account with access to the truck manifest. */
    static JsonObject account(Call call) throws ApiError {
        return AccountApi.account(call, "truck_manifest", "the truck manifest");
    }

    static JsonObject settings(Call call) throws ApiError {
        JsonObject settings = call.server.store.find("tm_settings", "bu_code", call.bu);
        if (settings == null) {
            throw new ApiError("This terminal takes no truck manifests.");
        }
        return settings;
    }

    /** The account's manifest at this terminal, or null. */
    static JsonObject stored(Call call, JsonObject account) {
        for (JsonElement row : call.server.store.findAll("truck_manifests", "user_id", account.get("user_id").getAsString())) {
            if (row.getAsJsonObject().get("bu_code").getAsString().equals(call.bu)) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject sent(Call call) throws ApiError {
        JsonElement manifest = call.body.get("manifest");
        if (manifest == null || !manifest.isJsonObject()) {
            throw new ApiError("Send the truck manifest.");
        }
        return manifest.getAsJsonObject();
    }

    /**
     * A manifest as the app reads it, from one that was sent or kept: the truck checked, each
     * appointment's container read from its appointment (those no longer booked leave it), each
     * transit container checked, and every chassis holding what fits on it.
     */
    static JsonObject manifest(Call call, JsonObject account, JsonObject in) throws ApiError {
        JsonObject settings = settings(call);
        JsonObject stored = stored(call, account);
        String id = TasApi.str(in, "manifest_id");
        if (!id.isEmpty() && (stored == null || !stored.get("manifest_id").getAsString().equals(id))) {
            throw new ApiError("The truck manifest is not found.");
        }
        JsonObject out = new JsonObject();
        out.addProperty("manifest_id", id);
        for (String key : new String[]{"manifest_pin", "manifest_type", "reference_no", "tractor_company_code"}) {
            out.addProperty(key, TasApi.str(in, key));
        }
        String plate = TasApi.str(in, "truck_license_plate").toUpperCase(Locale.ROOT).replaceAll("\\s+", " ");
        String letters = plate.replace(" ", "");
        if (!letters.matches("[A-Z0-9]{2,8}") || !letters.matches(".*\\d.*")) {
            String message = "Enter the truck's licence plate: 2 to 8 letters and digits.";
            throw new ApiError(message).field("truck_license_plate", message);
        }
        String chassis = TasApi.str(in, "truck_chassis_type");
        boolean offered = false;
        for (JsonElement type : settings.getAsJsonArray("truck_chassis_types")) {
            offered |= type.getAsString().equals(chassis);
        }
        if (!offered) {
            String message = "Choose a chassis type that this terminal takes.";
            throw new ApiError(message).field("truck_chassis_type", message);
        }
        out.addProperty("truck_license_plate", plate);
        out.addProperty("truck_chassis_type", chassis);
        for (String flag : new String[]{"side_loader", "special_handling"}) {
            out.addProperty(flag, TasApi.str(in, flag).equals("1") ? "1" : "0");
        }
        String date = TasApi.str(in, "gate_in_date");
        String hour = TasApi.str(in, "gate_in_time");
        out.addProperty("gate_in_date", date);
        out.addProperty("gate_in_time", hour);
        boolean dated = date.matches("\\d{8}") && hour.matches("\\d{1,2}");
        out.addProperty("gate_in_date_display", dated ? TasApi.day(date).format(TasApi.SHOWN_DAY) : "");
        out.addProperty("gate_in_time_display", dated ? String.format("%02d:00", Integer.parseInt(hour)) : "");
        for (String list : LISTS) {
            String mode = list.equals("gate_in_appts") ? "GR" : "PI";
            JsonArray appointments = new JsonArray();
            JsonElement sent = in.get(list);
            for (JsonElement e : sent != null && sent.isJsonArray() ? sent.getAsJsonArray() : new JsonArray()) {
                JsonObject a = e.getAsJsonObject();
                JsonObject row = TasApi.str(a, "is_transit").equals("1") ? transit(settings, a) : booked(call, account, a, mode);
                if (row == null) {
                    continue;
                }
                String position = TasApi.str(a, "container_position");
                if (position.length() != 1 || POSITIONS.indexOf(position) < 0) {
                    throw new ApiError("Choose the place of container " + row.get("container_id").getAsString() + " on the chassis.");
                }
                row.addProperty("container_position", position);
                String door = TasApi.str(a, "door_direction");
                row.addProperty("door_direction", door.equals("F") || door.equals("B") || door.isEmpty() && mode.equals("PI") ? door : "B");
                row.add("damage_codes", damage(settings, a, mode.equals("GR") && !TasApi.str(a, "is_transit").equals("1")));
                for (JsonElement other : appointments) {
                    if (other.getAsJsonObject().get("container_id").getAsString().equals(row.get("container_id").getAsString())) {
                        throw new ApiError("Container " + row.get("container_id").getAsString() + " is on the chassis twice.");
                    }
                }
                appointments.add(row);
            }
            fits(chassis, appointments);
            out.add(list, appointments);
        }
        return out;
    }

    /** An appointment's container as the manifest shows it: the place on the chassis is not yet chosen. */
    static JsonObject appointment(Call call, JsonObject appointment, JsonObject container) throws ApiError {
        JsonObject settings = settings(call);
        JsonObject row = new JsonObject();
        row.add("appointment_id", appointment.get("appointment_id"));
        row.add("appointment_date", appointment.get("appointment_date"));
        row.add("appointment_time", appointment.get("appointment_time"));
        row.addProperty("appointment_date_display", TasApi.day(appointment.get("appointment_date").getAsString()).format(TasApi.SHOWN_DAY));
        row.addProperty("appointment_time_display", TasApi.shownTime(appointment));
        row.add("container_id", container.get("container_id"));
        row.add("container_mode", container.get("mode"));
        String actual = TasApi.str(container, "container_size");
        row.addProperty("container_size", place(settings, actual));
        row.addProperty("container_actual_size", actual);
        row.addProperty("container_type", TasApi.str(container, "container_type"));
        row.addProperty("container_position", "");
        row.addProperty("eido_pin", TasApi.str(container, "eido_pin"));
        row.addProperty("door_direction", "B");
        row.addProperty("is_transit", "0");
        row.add("damage_codes", new JsonArray());
        return row;
    }

    /** A container of one of the account's appointments, still booked; null when it is not (any more). */
    static JsonObject booked(Call call, JsonObject account, JsonObject a, String mode) throws ApiError {
        JsonObject appointment = call.server.store.find("appointments", "appointment_id", TasApi.str(a, "appointment_id"));
        if (appointment == null || !appointment.get("user_id").getAsString().equals(account.get("user_id").getAsString())
                || !appointment.get("bu_code").getAsString().equals(call.bu)) {
            return null;
        }
        for (JsonElement c : appointment.getAsJsonArray("containers")) {
            JsonObject container = c.getAsJsonObject();
            if (container.get("container_id").getAsString().equalsIgnoreCase(TasApi.str(a, "container_id"))
                    && !container.get("status").getAsString().equals("2")) {
                if (!container.get("mode").getAsString().equals(mode)) {
                    throw new ApiError("Container " + container.get("container_id").getAsString()
                            + (mode.equals("GR") ? " is not to be grounded." : " is not to be picked up."));
                }
                return appointment(call, appointment, container);
            }
        }
        return null;
    }

    /** A transit container: a container number (ISO 6346, with its check digit) and one of the terminal's sizes. */
    static JsonObject transit(JsonObject settings, JsonObject a) throws ApiError {
        String number = TasApi.str(a, "container_id").toUpperCase(Locale.ROOT);
        if (!number.matches("[A-Z]{3}[UJZ]\\d{7}") || checkDigit(number) != number.charAt(10) - '0') {
            throw new ApiError(INVALID_TRANSIT_ID).field("container_id", "Not a container number.");
        }
        String actual = TasApi.str(a, "container_actual_size");
        JsonObject size = null;
        for (JsonElement s : settings.getAsJsonArray("container_sizes")) {
            if (s.getAsJsonObject().get("size_actual_value").getAsString().equals(actual)) {
                size = s.getAsJsonObject();
            }
        }
        if (size == null || !size.get("size_value").getAsString().equals(TasApi.str(a, "container_size"))) {
            throw new ApiError(INVALID_TRANSIT_SIZE).field("container_size", "Not a container size of this terminal.");
        }
        String mode = TasApi.str(a, "container_mode");
        JsonObject row = new JsonObject();
        for (String key : new String[]{"appointment_id", "appointment_date", "appointment_time", "appointment_date_display",
                "appointment_time_display", "container_type", "eido_pin"}) {
            row.addProperty(key, "");
        }
        row.addProperty("container_id", number);
        row.addProperty("container_mode", mode.equals("PI") ? "PI" : "GR");
        row.add("container_size", size.get("size_value"));
        row.addProperty("container_actual_size", actual);
        row.addProperty("is_transit", "1");
        return row;
    }

    /** ISO 6346: letters count from 10 (A) up, skipping multiples of 11; each character times 2^place, modulo 11, 10 as 0. */
    static int checkDigit(String number) {
        int sum = 0;
        for (int i = 0; i < 10; i++) {
            char c = number.charAt(i);
            int value = c - '0';
            if (Character.isLetter(c)) {
                value = 10;
                for (char letter = 'A'; letter < c; letter++) {
                    value += value % 11 == 10 ? 2 : 1;
                }
            }
            sum += value << i;
        }
        return sum % 11 % 10;
    }

    /** The damage of a container to be grounded: codes of the terminal, each pair once, at most five. */
    static JsonArray damage(JsonObject settings, JsonObject a, boolean allowed) throws ApiError {
        JsonArray out = new JsonArray();
        JsonElement sent = a.get("damage_codes");
        if (!allowed || sent == null || !sent.isJsonArray()) {
            return out;
        }
        Set<String> seen = new HashSet<>();
        for (JsonElement e : sent.getAsJsonArray()) {
            JsonObject code = e.getAsJsonObject();
            String position = describe(settings, "damage_code_position", TasApi.str(code, "damage_position"));
            String type = describe(settings, "damage_code_type", TasApi.str(code, "damage_type"));
            if (position == null || type == null) {
                throw new ApiError("Choose the position and type of each damage.");
            }
            if (!seen.add(TasApi.str(code, "damage_position") + "/" + TasApi.str(code, "damage_type"))) {
                throw new ApiError("Each damage can be given once.");
            }
            JsonObject row = new JsonObject();
            row.addProperty("damage_position", TasApi.str(code, "damage_position"));
            row.addProperty("damage_type", TasApi.str(code, "damage_type"));
            row.addProperty("damage_position_display", position);
            row.addProperty("damage_type_display", type);
            out.add(row);
        }
        if (out.size() > 5) {
            throw new ApiError("Give at most 5 damages.");
        }
        return out;
    }

    /** The description of a damage code of the terminal, or null when it has no such code. */
    static String describe(JsonObject settings, String kind, String code) {
        for (JsonElement e : settings.getAsJsonArray(kind + "s")) {
            if (e.getAsJsonObject().get(kind).getAsString().equals(code) && !code.isEmpty()) {
                return e.getAsJsonObject().get(kind + "_description").getAsString();
            }
        }
        return null;
    }

    /** The length (ft) a container of this size takes on a chassis. */
    static String place(JsonObject settings, String actual) {
        for (JsonElement s : settings.getAsJsonArray("container_sizes")) {
            if (s.getAsJsonObject().get("size_actual_value").getAsString().equals(actual)) {
                return s.getAsJsonObject().get("size_value").getAsString();
            }
        }
        return actual;
    }

    /** Length (ft) a chassis of the type takes at a place ("1".."4", "A", "C"); 0 when it has no such chassis. */
    static int capacity(String chassisType, String position) {
        int type = Integer.parseInt(chassisType) - 1;
        return TM_CAPACITY[type][POSITIONS.indexOf(position) / 3];
    }

    /**
     * Each chassis holds one container in its middle, or containers at its front and back, as
     * long as their lengths add up to no more than the chassis's.
     */
    static void fits(String chassisType, JsonArray appointments) throws ApiError {
        String name = CHASSIS_NAMES[Integer.parseInt(chassisType) - 1];
        for (int chassis = 0; chassis < 2; chassis++) {
            List<String> taken = new ArrayList<>();
            int length = 0;
            for (JsonElement e : appointments) {
                String position = e.getAsJsonObject().get("container_position").getAsString();
                if (POSITIONS.indexOf(position) / 3 == chassis) {
                    if (capacity(chassisType, position) == 0) {
                        throw new ApiError("A " + name + " has no second chassis.");
                    }
                    if (taken.contains(position) || taken.contains(POSITIONS.substring(chassis * 3 + 1, chassis * 3 + 2))
                            || !taken.isEmpty() && POSITIONS.indexOf(position) % 3 == 1) {
                        throw new ApiError("Each place on the chassis takes one container, and one in the middle takes the chassis.");
                    }
                    taken.add(position);
                    length += e.getAsJsonObject().get("container_size").getAsInt();
                }
            }
            if (!taken.isEmpty() && length > capacity(chassisType, taken.get(0))) {
                throw new ApiError("The containers are too long for the " + (chassis == 0 ? "front" : "rear") + " chassis of a " + name + ".");
            }
        }
    }

    /** Length (ft) left for a container at a place of one list, not counting the one there now. */
    static int room(JsonObject manifest, String list, String position) {
        if (position.length() != 1 || POSITIONS.indexOf(position) < 0) {
            return 0;
        }
        int chassis = POSITIONS.indexOf(position) / 3;
        int room = capacity(manifest.get("truck_chassis_type").getAsString(), position);
        int ends = 0;
        for (JsonElement e : manifest.getAsJsonArray(list)) {
            String at = e.getAsJsonObject().get("container_position").getAsString();
            if (POSITIONS.indexOf(at) / 3 == chassis && !at.equals(position)) {
                room = POSITIONS.indexOf(at) % 3 == 1 || ++ends == 2 ? 0 : room - e.getAsJsonObject().get("container_size").getAsInt();
            }
        }
        return Math.max(room, 0);
    }

    /** The appointments (rows) the manifest's containers belong to. */
    static List<JsonObject> appointments(Call call, JsonObject manifest) {
        List<JsonObject> rows = new ArrayList<>();
        for (String list : LISTS) {
            for (JsonElement e : manifest.getAsJsonArray(list)) {
                JsonObject row = call.server.store.find("appointments", "appointment_id", e.getAsJsonObject().get("appointment_id").getAsString());
                if (row != null && !rows.contains(row)) {
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    static int containers(JsonObject manifest) {
        int containers = 0;
        for (String list : LISTS) {
            containers += manifest.getAsJsonArray(list).size();
        }
        return containers;
    }

    /** Places the truck's visit takes in an hour: one per appointment, at least one. */
    static int needed(Call call, JsonObject manifest) {
        return Math.max(1, appointments(call, manifest).size());
    }

    /** Places left in an hour of the terminal when the manifest's own appointments are taken out of it. */
    static int left(Call call, JsonObject manifest, LocalDate day, int hour) throws ApiError {
        int used = TasApi.used(call, day, hour, null);
        for (JsonObject appointment : appointments(call, manifest)) {
            if (appointment.get("appointment_date").getAsString().equals(day.format(TasApi.DAY))
                    && appointment.get("appointment_time").getAsInt() == hour && !TasApi.rejected(appointment)) {
                used--;
            }
        }
        return TasApi.settings(call).getAsJsonArray("hourly_quota").get(hour).getAsInt() - used;
    }

    /**
     * Keeps the manifest for its gate-in date and hour, which must have room for its appointments;
     * they move to that hour. Returns the message of the reply.
     */
    static String confirm(Call call, JsonObject account, JsonObject manifest) throws ApiError {
        if (containers(manifest) == 0) {
            throw new ApiError("Put at least one container on the chassis.");
        }
        JsonObject stored = stored(call, account);
        if (stored != null && manifest.get("manifest_id").getAsString().isEmpty()) {
            throw new ApiError("You have a truck manifest already. Amend it instead.");
        }
        LocalDate day = TasApi.bookableDay(call, manifest.get("gate_in_date").getAsString());
        int hour = TasApi.hour(manifest.get("gate_in_time").getAsString());
        String when = String.format("%02d:00 on %s", hour, day.format(TasApi.SHOWN_DAY));
        if (!day.atTime(hour, 0).isAfter(TasApi.now(call))) {
            throw new ApiError(when + " has passed. Choose a later time.");
        }
        if (left(call, manifest, day, hour) < needed(call, manifest)) {
            throw new ApiError(when + " is full. Choose another time.");
        }
        List<JsonObject> appointments = appointments(call, manifest);
        for (JsonObject appointment : appointments) {
            boolean moved = !appointment.get("appointment_date").getAsString().equals(day.format(TasApi.DAY))
                    || appointment.get("appointment_time").getAsInt() != hour;
            if (moved && !TasApi.flag(call, appointment, "update")) {
                throw new ApiError("The appointment of " + appointment.getAsJsonArray("containers").get(0).getAsJsonObject()
                        .get("container_id").getAsString() + " can no longer be changed.");
            }
        }
        for (JsonObject appointment : appointments) {
            appointment.addProperty("appointment_date", day.format(TasApi.DAY));
            appointment.addProperty("appointment_time", String.valueOf(hour));
        }
        if (stored == null) {
            stored = new JsonObject();
            manifest.addProperty("manifest_id", call.server.store.newId());
            call.server.store.table("truck_manifests").add(stored);
        }
        for (String key : manifest.keySet()) {
            stored.add(key, manifest.get(key).deepCopy());
        }
        stored.add("user_id", account.get("user_id"));
        stored.addProperty("bu_code", call.bu);
        return "Your truck manifest is confirmed for " + when + ".";
    }
}
