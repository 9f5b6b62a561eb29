/*
 * Part of the replacement web service (see StubServer): shipping, rail and haulier information, container inquiry and vessel
 * operations.
 * Tables: voyages, rail_services, containers (one row per visit of a container: "I" import = collections, "E" export =
 * deliveries), bills (bills of lading and shipping bills), shipping_lines and vessel_operations (with their quay cranes).
 */
package webservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.function.Predicate;

import static webservice.Store.str;

class InfoApi {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    static void register(StubServer server) {
        // Shipping: arrivals (vessels not gone yet), departures (every call), closing (vessels still taking export boxes).
        server.on("/api/shipping_arrivals", call -> voyageList(call, "arrival", v -> !str(v, "status").equals("DEPARTURED")));
        server.on("/api/shipping_departures", call -> voyageList(call, "departure", v -> true));
        server.on("/api/shipping_closing", call -> voyageList(call, "closing", v -> str(v, "status").equals("WAITING")));
        for (String list : new String[]{"arrivals", "departures", "closing"}) {
            server.on("/api/shipping_" + list + "_voyage", call -> {
                JsonObject voyage = voyage(call).deepCopy();
                voyage.remove("bu_code");
                voyage.add("shipping_status", voyage.remove("status"));
                voyage.addProperty("in_port", String.valueOf(str(voyage, "shipping_status").equals("BERTHED")));
                JsonObject data = new JsonObject();
                data.add("voyage", voyage);
                return data;
            });
        }
        server.on("/api/shipping_voyage_follow", call -> {
            JsonObject voyage = voyage(call);
            return NotificationsApi.toggleFollow(call.server.store, call.user(), "shipping", "voyage_id", str(voyage, "voyage_id"),
                    str(voyage, "vessel_name") + " " + str(voyage, "voyage_code"), "1");
        });

        // Rail
        for (String direction : new String[]{"inbound", "outbound"}) {
            String place = direction.equals("inbound") ? "origin" : "destination";
            server.on("/api/rail_" + direction, call -> {
                JsonArray rail = new JsonArray();
                for (JsonObject service : sorted(rows(call, "rail_services"), r -> str(r, "direction").equals(direction), r -> str(r, "date") + str(r, "time"))) {
                    JsonObject item = new JsonObject();
                    item.addProperty("rail_schedule_id", str(service, "rail_schedule_id"));
                    item.addProperty("rail_schedule_date", str(service, "date"));
                    item.addProperty("rail_schedule_time", str(service, "time"));
                    item.addProperty("rail_schedule_service_code", str(service, "service_code"));
                    item.addProperty("rail_schedule_" + place, str(service, place));
                    rail.add(item);
                }
                JsonObject data = new JsonObject();
                data.add("rail", rail);
                return data;
            });
            server.on("/api/rail_" + direction + "_detail", call -> {
                JsonObject service = railService(call);
                if (!str(service, "direction").equals(direction)) {
                    throw new ApiError("This train is not on the " + direction + " schedule.");
                }
                String when = direction.equals("inbound") ? "arrival" : "departure";
                JsonObject rail = new JsonObject();
                rail.addProperty("rail_schedule_service_code", str(service, "service_code"));
                rail.addProperty("rail_schedule_service_operator", str(service, "operator"));
                rail.addProperty("rail_schedule_" + when + "_time", str(service, "time"));
                rail.addProperty("rail_schedule_" + when + "_date", str(service, "date"));
                rail.addProperty("rail_schedule_terminal", str(service, "terminal"));
                rail.addProperty("rail_schedule_" + place, str(service, place));
                JsonObject data = new JsonObject();
                data.add("rail", rail);
                return data;
            });
        }
        server.on("/api/rail_follow", call -> {
            JsonObject service = railService(call);
            return NotificationsApi.toggleFollow(call.server.store, call.user(), "rail", "rail_schedule_id", str(service, "rail_schedule_id"),
                    str(service, "service_code") + " " + str(service, "origin") + " - " + str(service, "destination"), "2");
        });

        // Haulier information: collections are import visits ("I"), deliveries export visits ("E").
        registerHaulier(server, "collections", "I", "/api/haulier_container_follow", "0");
        registerHaulier(server, "deliveries", "E", "/api/haulier_deliveries_follow", "1");

        // Container inquiry
        server.on("/api/container_inquiry_cntr_no_search", call -> {
            String number = call.required("container_no", "Enter a container number.").toUpperCase(Locale.ROOT);
            JsonArray histories = new JsonArray();
            List<JsonObject> visits = sorted(rows(call, "containers"), c -> str(c, "container_no").equalsIgnoreCase(number), InfoApi::visitStart);
            Collections.reverse(visits);
            for (JsonObject visit : visits) {
                JsonObject item = new JsonObject();
                for (String key : new String[]{"container_id", "container_no", "gate_in_time", "gate_out_time", "discharge_time"}) {
                    item.addProperty(key, str(visit, key));
                }
                item.addProperty("loading_time", str(visit, "load_time"));
                item.addProperty("container_status", str(visit, "direction"));
                item.addProperty("container_status_display", (isImport(visit) ? "Import - " : "Export - ") + statusText(call, visit));
                histories.add(item);
            }
            if (histories.size() == 0) {
                throw new ApiError("Container " + number + " has no visit on record.");
            }
            JsonObject data = new JsonObject();
            data.add("histories", histories);
            return data;
        });
        server.on("/api/container_inquiry_bol_search", call -> bill(call, "bol", "bol_number", "Bill of lading"));
        server.on("/api/container_inquiry_ship_bill_search", call -> bill(call, "ship_bill", "ship_bill_number", "Shipping bill"));

        // Vessel operations (after login) and the shipping lines, which the appointment screens also offer.
        server.on("/api/vesselproductivity_code_list", call -> {
            if (AccountApi.account(call.server.store, call.user()) == null) {
                throw new ApiError("Log in to see vessel operations.");
            }
            JsonArray codes = new JsonArray();
            for (JsonObject line : sorted(rows(call, "shipping_lines"), l -> true, l -> str(l, "line_code"))) {
                JsonObject item = new JsonObject();
                item.addProperty("line_code", str(line, "line_code"));
                item.addProperty("line_name", str(line, "line_name"));
                codes.add(item);
            }
            JsonObject data = new JsonObject();
            data.add("shipping_codes", codes);
            return data;
        });
        server.on("/api/vesselproductivity_check", call -> vesselOperations(call, call.required("line_code", "Choose a shipping line.")));
        server.on("/api/vesselproductivity_qc_productivity", call -> craneProductivity(call));
    }

    private static void registerHaulier(StubServer server, String tab, String direction, String followPath, String type) {
        server.on("/api/haulier_" + tab, call -> {
            JsonObject data = new JsonObject();
            data.add("haulier", direction.equals("I") ? importInfo(call, container(call, direction, tab)) : exportInfo(call, container(call, direction, tab)));
            return data;
        });
        server.on("/api/haulier_" + tab + "_search", call -> {
            String text = call.str("container_no").trim().toUpperCase(Locale.ROOT);
            JsonArray results = new JsonArray();
            for (JsonObject c : sorted(rows(call, "containers"), c -> !text.isEmpty() && str(c, "direction").equals(direction)
                    && str(c, "container_no").contains(text), c -> str(c, "container_no"))) {
                if (results.size() < 10 && !results.contains(c.get("container_no"))) {
                    results.add(str(c, "container_no"));
                }
            }
            JsonObject data = new JsonObject();
            data.add("container_results", results);
            return data;
        });
        server.on(followPath, call -> {
            JsonObject c = byId(call, call.required("container_id", "Look a container up first."));
            return NotificationsApi.toggleFollow(call.server.store, call.user(), "haulier", "container_id", str(c, "container_id"),
                    str(c, "container_no"), type);
        });
        server.on("/api/haulier_" + tab + "_detail", call -> containerDetail(call, byId(call, call.required("container_id", "Look a container up first."))));
    }

    // ---------------------------------------------------------------------------------------------
    // Shipping and rail
    // ---------------------------------------------------------------------------------------------

    private static JsonObject voyageList(Call call, String kind, Predicate<JsonObject> filter) {
        JsonArray voyages = new JsonArray();
        for (JsonObject v : sorted(rows(call, "voyages"), filter, v -> str(v, "voyage_" + kind + "_date") + str(v, "voyage_" + kind + "_time"))) {
            JsonObject item = new JsonObject();
            for (String key : new String[]{"voyage_id", "vessel_name", "voyage_code", "voyage_" + kind + "_date", "voyage_" + kind + "_time"}) {
                item.addProperty(key, str(v, key));
            }
            item.addProperty("in_port", String.valueOf(str(v, "status").equals("BERTHED")));
            voyages.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("voyages", voyages);
        return data;
    }

    private static JsonObject voyage(Call call) throws ApiError {
        JsonObject voyage = voyage(call, call.required("voyage_id", "Choose a voyage."));
        if (voyage == null) {
            throw new ApiError("This voyage is no longer on the schedule.");
        }
        return voyage;
    }

    private static JsonObject voyage(Call call, String id) {
        return first(rows(call, "voyages"), v -> str(v, "voyage_id").equals(id));
    }

    private static JsonObject railService(Call call) throws ApiError {
        String id = call.required("rail_schedule_id", "Choose a train.");
        JsonObject service = first(rows(call, "rail_services"), r -> str(r, "rail_schedule_id").equals(id));
        if (service == null) {
            throw new ApiError("This train is no longer on the schedule.");
        }
        return service;
    }

    // ---------------------------------------------------------------------------------------------
    // Haulier information and container inquiry
    // ---------------------------------------------------------------------------------------------

    /** The visit asked for: by its container_id (from the inquiry), or the latest visit of the container number. */
    private static JsonObject container(Call call, String direction, String tab) throws ApiError {
        JsonObject found;
        String number;
        if (!call.str("container_id").isEmpty()) {
            found = byId(call, call.str("container_id"));
            number = str(found, "container_no");
        } else {
            number = call.required("container_no", "Enter a container number.").toUpperCase(Locale.ROOT);
            found = null;
            for (JsonObject c : sorted(rows(call, "containers"), c -> str(c, "container_no").equals(number), InfoApi::visitStart)) {
                found = c;
            }
        }
        if (found == null || !str(found, "direction").equals(direction)) {
            throw new ApiError("Container " + number + " is not found in " + tab + ".");
        }
        return found;
    }

    private static JsonObject byId(Call call, String containerId) throws ApiError {
        JsonObject c = first(rows(call, "containers"), r -> str(r, "container_id").equals(containerId));
        if (c == null) {
            throw new ApiError("This container visit is not known.");
        }
        return c;
    }

    private static boolean isImport(JsonObject c) {
        return str(c, "direction").equals("I");
    }

    /** Where an import box is: 1 on a vessel on its way, 2 on the berthed vessel, 3 in the yard (4 released, on five-stage terminals), then collected. */
    private static int stage(Call call, JsonObject c) {
        boolean fiveStages = profile(call, "haulier_import_stage").equals("5");
        if (!str(c, "gate_out_time").isEmpty()) {
            return fiveStages ? 5 : 4;
        }
        if (!str(c, "discharge_time").isEmpty()) {
            return fiveStages && !str(c, "release_time").isEmpty() ? 4 : 3;
        }
        JsonObject voyage = voyage(call, str(c, "voyage_id"));
        return voyage == null || str(voyage, "status").equals("WAITING") ? 1 : 2;
    }

    private static String statusText(Call call, JsonObject c) {
        if (isImport(c)) {
            int stage = stage(call, c);
            boolean fiveStages = profile(call, "haulier_import_stage").equals("5");
            return new String[]{"", "Vessel arriving", "Vessel arrived", "In terminal", fiveStages ? "Ready for collection" : "Collected", "Collected"}[stage];
        }
        return !str(c, "load_time").isEmpty() ? "Loaded" : !str(c, "gate_in_time").isEmpty() ? "In terminal" : "Pre-entry";
    }

    private static String location(Call call, JsonObject c) {
        JsonObject voyage = voyage(call, str(c, "voyage_id"));
        String vessel = voyage == null ? "" : str(voyage, "vessel_name");
        if (!str(c, "gate_out_time").isEmpty()) {
            return "Left the terminal " + str(c, "gate_out_time");
        }
        if (!str(c, "load_time").isEmpty()) {
            return "On board " + vessel;
        }
        if (!str(c, "discharge_time").isEmpty() || !str(c, "gate_in_time").isEmpty()) {
            return "Yard " + str(c, "yard_position");
        }
        return isImport(c) ? "On board " + vessel : "Not at the terminal yet";
    }

    private static JsonObject importInfo(Call call, JsonObject c) {
        JsonObject voyage = voyage(call, str(c, "voyage_id"));
        int stage = stage(call, c);
        JsonObject haulier = new JsonObject();
        haulier.addProperty("stage", String.valueOf(stage));
        haulier.addProperty("container_id", str(c, "container_id"));
        haulier.addProperty("container_no", str(c, "container_no"));
        haulier.addProperty("vessel_name", voyage == null ? "" : str(voyage, "vessel_name"));
        haulier.addProperty("vessel_arrival_time", voyage == null ? "" : str(voyage, "voyage_arrival_time"));
        haulier.addProperty("vessel_arrival_date", voyage == null ? "" : str(voyage, "voyage_arrival_date"));
        haulier.addProperty("terminal", terminalName(call));
        haulier.addProperty("zone", str(c, "yard_zone"));
        String collection = stage == 4 && str(c, "gate_out_time").isEmpty() ? str(c, "release_time") : str(c, "gate_out_time");
        haulier.addProperty("container_collection_date", datePart(collection));
        haulier.addProperty("container_collection_time", timePart(collection));
        haulier.addProperty("vgm_status", c.has("vgm_weight") ? "1" : "0");
        haulier.addProperty("detail_status", c.has("owner") ? "1" : "0");
        return haulier;
    }

    private static JsonObject exportInfo(Call call, JsonObject c) {
        JsonObject voyage = voyage(call, str(c, "voyage_id"));
        JsonObject haulier = new JsonObject();
        haulier.addProperty("container_id", str(c, "container_id"));
        haulier.addProperty("container_no", str(c, "container_no"));
        haulier.addProperty("pre_entry_status", str(c, "pre_entry_status"));
        haulier.addProperty("vessel_open", voyage != null && str(voyage, "status").equals("WAITING") ? "Open" : "Closed");
        haulier.addProperty("is_pre_entry_cntr", str(c, "gate_in_time").isEmpty() ? "1" : "0");
        haulier.addProperty("vessel_arrive_time", voyage == null ? "" : str(voyage, "voyage_arrival_time"));
        haulier.addProperty("vessel_arrive_date", voyage == null ? "" : str(voyage, "voyage_arrival_date"));
        haulier.addProperty("terminal", terminalName(call));
        haulier.addProperty("container_status", statusText(call, c));
        haulier.addProperty("hazardous_items", str(c, "hazardous"));
        haulier.addProperty("vgm_status", c.has("vgm_weight") ? "1" : "0");
        haulier.addProperty("detail_status", c.has("owner") ? "1" : "0");
        return haulier;
    }

    private static JsonObject containerDetail(Call call, JsonObject c) {
        JsonObject voyage = voyage(call, str(c, "voyage_id"));
        JsonObject v = voyage == null ? new JsonObject() : voyage;
        JsonObject info = new JsonObject();
        for (String key : new String[]{"owner", "bol_ship_bill_no", "container_no", "container_size", "custom_seal_no", "line_seal_no"}) {
            info.addProperty(key, str(c, key));
        }
        info.addProperty("current_position", location(call, c));
        info.addProperty("category", (isImport(c) ? "Import" : "Export") + ("Yes".equals(str(c, "hazardous")) ? ", hazardous" : ""));
        info.addProperty("status", statusText(call, c));
        JsonObject voyageInfo = new JsonObject();
        voyageInfo.addProperty("vessel_voyage", voyage == null ? "" : str(v, "vessel_name") + " / " + str(v, "voyage_code"));
        voyageInfo.addProperty("vir_no", str(v, "vir_no"));
        voyageInfo.addProperty("eta", (str(v, "voyage_arrival_date") + " " + str(v, "voyage_arrival_time")).trim());
        voyageInfo.addProperty("etd", (str(v, "voyage_departure_date") + " " + str(v, "voyage_departure_time")).trim());
        voyageInfo.addProperty("discharge_time", str(c, "discharge_time"));
        voyageInfo.addProperty("load_time", str(c, "load_time"));
        voyageInfo.addProperty("origin", str(c, "origin"));
        voyageInfo.addProperty("destination", str(c, "destination"));
        voyageInfo.addProperty("gate_in_time", str(c, "gate_in_time"));
        voyageInfo.addProperty("gate_out_time", str(c, "gate_out_time"));
        voyageInfo.addProperty("arrival_show_status", str(v, "arrival_or_berthing"));
        voyageInfo.addProperty("vessel_status", str(v, "status"));
        JsonObject weightment = new JsonObject();
        weightment.addProperty("customs_status", str(c, "customs_status"));
        weightment.addProperty("commodity", str(c, "commodity"));
        weightment.addProperty("weight", str(c, "gross_weight"));
        weightment.addProperty("weightment", str(c, "weighbridge_weight"));
        weightment.addProperty("scanning", str(c, "scanning"));
        weightment.addProperty("present_holds", str(c, "present_holds"));
        JsonObject data = new JsonObject();
        data.add("container_info", info);
        data.add("voyage_info", voyageInfo);
        data.add("weightment", weightment);
        return data;
    }

    /** A bill of lading ("bol") or shipping bill ("ship_bill") with the containers on it. */
    private static JsonObject bill(Call call, String type, String numberKey, String name) throws ApiError {
        String number = call.required(type, "Enter the " + name.toLowerCase(Locale.ROOT) + " number.");
        JsonObject bill = first(rows(call, "bills"), b -> str(b, "bill_type").equals(type) && str(b, "bill_no").equalsIgnoreCase(number));
        if (bill == null) {
            throw new ApiError(name + " " + number + " is not found.");
        }
        JsonObject voyage = voyage(call, str(bill, "voyage_id"));
        JsonArray containers = new JsonArray();
        for (JsonObject c : sorted(rows(call, "containers"), c -> str(c, "bol_ship_bill_no").equals(str(bill, "bill_no")), c -> str(c, "container_no"))) {
            JsonObject item = new JsonObject();
            item.addProperty("container_no", str(c, "container_no"));
            item.addProperty("container_status_display", statusText(call, c));
            item.addProperty("commodity", str(c, "commodity"));
            item.addProperty("gross_weight", str(c, "gross_weight"));
            item.addProperty("custom_status", str(c, "customs_status"));
            item.addProperty("current_location", location(call, c));
            containers.add(item);
        }
        JsonObject data = new JsonObject();
        data.addProperty(numberKey, str(bill, "bill_no"));
        data.addProperty("vessel_name", voyage == null ? "" : str(voyage, "vessel_name") + " " + str(voyage, "voyage_code"));
        data.addProperty("shipper", str(bill, "shipper"));
        data.add("containers", containers);
        return data;
    }

    private static String visitStart(JsonObject c) {
        return str(c, "discharge_time").isEmpty() ? str(c, "gate_in_time") : str(c, "discharge_time");
    }

    // ---------------------------------------------------------------------------------------------
    // Vessel operations
    // ---------------------------------------------------------------------------------------------

    /** A line's vessel calls in four sections: not yet started, on schedule, behind schedule, departed. */
    private static JsonObject vesselOperations(Call call, String lineCode) throws ApiError {
        if (first(rows(call, "shipping_lines"), l -> str(l, "line_code").equalsIgnoreCase(lineCode)) == null) {
            throw new ApiError("Shipping line " + lineCode + " is not known at this terminal.");
        }
        String[] sections = {"not_yet_started", "on_schedule", "behind_schedule", "departed"};
        JsonObject operations = new JsonObject();
        for (String section : sections) {
            operations.add(section, new JsonArray());
        }
        String updated = "";
        for (JsonObject op : sorted(rows(call, "vessel_operations"), o -> str(o, "line_code").equalsIgnoreCase(lineCode), o -> str(o, "etd"))) {
            JsonObject item = new JsonObject();
            for (String key : new String[]{"vessel_productivity_id", "vessel_code", "vessel_name", "voyage_code", "company_code", "vessel_type",
                    "service_code", "berth_no", "atb", "commencement_time", "projected_completion_time", "etd",
                    "total_movements_assigned", "remaining_operations_hours"}) {
                item.addProperty(key, str(op, key));
            }
            String section;
            long late = minutesBetween(str(op, "planned_completion_time"), str(op, "projected_completion_time"));
            if (!str(op, "atd").isEmpty()) {
                section = "departed";
                item.addProperty("etd", str(op, "atd"));
            } else if (str(op, "commencement_time").isEmpty()) {
                section = "not_yet_started";
            } else if (late > 0) {
                section = "behind_schedule";
                item.addProperty("behind_schedule_hours", String.format(Locale.US, "Behind schedule by %.1f hrs", late / 60.0));
            } else {
                section = "on_schedule";
            }
            operations.getAsJsonArray(section).add(item);
            updated = str(op, "updated_at").compareTo(updated) > 0 ? str(op, "updated_at") : updated;
        }
        JsonArray flat = new JsonArray();
        for (String section : sections) {
            flat.addAll(operations.getAsJsonArray(section));
        }
        JsonObject data = new JsonObject();
        data.add("vessel_productivity", flat);
        data.add("vessel_operations", operations);
        data.addProperty("vessel_productivity_date", datePart(updated));
        data.addProperty("vessel_productivity_time", timePart(updated));
        data.addProperty("qc_productivity_status", "1");
        data.addProperty("qc_productivity_access_status", AccessApi.status(call, "vessel", null).get("status").getAsString().equals("1") ? "1" : "0");
        return data;
    }

    /** The quay cranes working a vessel call, with their moves, rates and the time still needed. */
    private static JsonObject craneProductivity(Call call) throws ApiError {
        JsonObject op = first(rows(call, "vessel_operations"), o -> str(o, "vessel_code").equals(call.str("vessel_code"))
                && str(o, "voyage_code").equals(call.str("voyage_code")));
        if (op == null) {
            throw new ApiError("This vessel call is not known.");
        }
        JsonArray cranes = new JsonArray();
        int vesselDone = 0;
        int longest = 0;
        for (JsonElement element : op.getAsJsonArray("cranes")) {
            JsonObject qc = element.getAsJsonObject();
            int loadTotal = n(qc, "load_total"), loadDone = n(qc, "load_done");
            int dischargeTotal = n(qc, "discharge_total"), dischargeDone = n(qc, "discharge_done");
            int minutes = n(qc, "operating_mins");
            int done = loadDone + dischargeDone;
            int outstanding = loadTotal + dischargeTotal - done;
            double gmph = minutes == 0 ? 0 : done * 60.0 / minutes;
            long remaining = gmph == 0 ? 0 : Math.round(outstanding * 60 / gmph);
            JsonObject item = new JsonObject();
            item.addProperty("qc_no", str(qc, "qc_no"));
            item.addProperty("total_moves", String.valueOf(loadTotal + dischargeTotal));
            item.addProperty("completed_moves", String.valueOf(done));
            item.addProperty("outstanding_moves", String.valueOf(outstanding));
            item.addProperty("total_loaded", String.valueOf(loadDone));
            item.addProperty("remaining_loading", String.valueOf(loadTotal - loadDone));
            item.addProperty("total_discharged", String.valueOf(dischargeDone));
            item.addProperty("remaining_discharge", String.valueOf(dischargeTotal - dischargeDone));
            item.addProperty("qc_gmph", String.format(Locale.US, "%.1f", gmph));
            item.addProperty("commence_time", str(qc, "commence_time"));
            item.addProperty("projected_completion_time",
                    LocalDateTime.parse(str(qc, "commence_time"), TIME).plusMinutes(minutes + remaining).format(TIME));
            item.addProperty("operating_mins", String.valueOf(minutes));
            item.addProperty("remaining_time", String.format(Locale.US, "%dh %02dm", remaining / 60, remaining % 60));
            cranes.add(item);
            vesselDone += done;
            longest = Math.max(longest, minutes);
        }
        if (cranes.size() == 0) {
            throw new ApiError("No quay crane is working on " + str(op, "vessel_name") + " yet.");
        }
        JsonObject data = new JsonObject();
        data.addProperty("vessel_name", str(op, "vessel_name"));
        data.addProperty("voyage_code", str(op, "voyage_code"));
        data.addProperty("vsl_gmph", String.format(Locale.US, "%.1f", longest == 0 ? 0 : vesselDone * 60.0 / longest));
        data.addProperty("commence_time", str(op, "commencement_time"));
        data.addProperty("total_cranes", String.valueOf(cranes.size()));
        data.add("cranes", cranes);
        return data;
    }

    private static long minutesBetween(String from, String to) {
        if (from.isEmpty() || to.isEmpty()) {
            return 0;
        }
        return Duration.between(LocalDateTime.parse(from, TIME), LocalDateTime.parse(to, TIME)).toMinutes();
    }

    // ---------------------------------------------------------------------------------------------
    // Rows
    // ---------------------------------------------------------------------------------------------

    /** The rows of a table that belong to the terminal the request came through. */
    private static List<JsonObject> rows(Call call, String table) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement row : call.server.store.findAll(table, "bu_code", call.bu)) {
            rows.add(row.getAsJsonObject());
        }
        return rows;
    }

    private static List<JsonObject> sorted(List<JsonObject> rows, Predicate<JsonObject> filter, Function<JsonObject, String> key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : rows) {
            if (filter.test(row)) {
                out.add(row);
            }
        }
        out.sort(Comparator.comparing(key));
        return out;
    }

    private static JsonObject first(List<JsonObject> rows, Predicate<JsonObject> filter) {
        for (JsonObject row : rows) {
            if (filter.test(row)) {
                return row;
            }
        }
        return null;
    }

    /** A profile flag of the terminal: its own value in bus.json, else the default of profile.json. */
    private static String profile(Call call, String key) {
        JsonObject bu = call.server.store.find("bus", "bu_code", call.bu);
        if (bu != null && bu.getAsJsonObject("profile").has(key)) {
            return bu.getAsJsonObject("profile").get(key).getAsString();
        }
        return str(call.server.store.table("profile").get(0).getAsJsonObject(), key);
    }

    private static String terminalName(Call call) {
        JsonObject bu = call.server.store.find("bus", "bu_code", call.bu);
        return bu == null ? "" : str(bu, "bu_name");
    }

    private static int n(JsonObject row, String key) {
        return str(row, key).isEmpty() ? 0 : Integer.parseInt(str(row, key));
    }

    private static String datePart(String dateTime) {
        return dateTime.contains(" ") ? dateTime.substring(0, dateTime.indexOf(' ')) : dateTime;
    }

    private static String timePart(String dateTime) {
        return dateTime.contains(" ") ? dateTime.substring(dateTime.indexOf(' ') + 1) : "";
    }
}
