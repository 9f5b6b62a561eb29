/*
 * Part of the replacement web service (see StubServer): the user's access to the login-protected
 * services (TAS, COPINO, gate-in slip, EIR, vessel operations, VGM, truck manifest, QR code,
 * "More") and the applications for it.
 * Status: "0" not logged in, "1" granted, "2" to apply for, "3" waiting for approval, "4" rejected.
 */
package webservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class AccessApi {

    static void register(StubServer server) {
        String[][] services = {
                {"/api/tas_access", "tas"}, {"/api/copino_access", "copino"}, {"/api/eir_access", "eir"},
                {"/api/slip_access", "slip"}, {"/api/vesselproductivity_access", "vessel"},
                {"/api/haulier_collections_vgm_access", "vgm"}, {"/api/haulier_deliveries_vgm_access", "vgm"},
                {"/api/truck_manifest_access", "truck_manifest"}, {"/api/qr_code_access", "qr_code"},
                {"/api/more_feature_access", "more"}};
        for (String[] service : services) {
            server.on(service[0], call -> status(call, service[1], null));
        }
        server.on("/api/tas_approve", call -> {
            String type = call.str("type");
            if ("1".equals(type)) {
                throw new ApiError("Choose whether you apply as a driver or as an agent.");
            }
            boolean known = "2".equals(type) ? isDriver(call, call.required("driver_id", "Enter your driver ID."))
                    : isCompany(call, call.required("company_email", "Enter your company e-mail address."));
            return status(call, "tas", known ? "1" : "3");
        });
        String[][] driverServices = {{"/api/copino_approve", "copino"}, {"/api/eir_approve", "eir"},
                {"/api/slip_approve", "slip"}, {"/api/truck_manifest_approve", "truck_manifest"}};
        for (String[] service : driverServices) {
            server.on(service[0], call -> status(call, service[1], driverStatus(call, call.str("driver_id"))));
        }
        server.on("/api/vesselproductivity_approve", call -> {
            String line = call.required("line_code", "Enter your shipping line code.");
            return status(call, "vessel", call.server.store.find("shipping_lines", "line_code", line) != null ? "1" : "4");
        });
        server.on("/api/haulier_collections_vgm_approve", call -> status(call, "vgm", "3"));
        server.on("/api/haulier_deliveries_vgm_approve", call -> status(call, "vgm", "3"));
    }

    /**
     * The user's status for a service; with newStatus, the answer to an application, which is
     * kept. QR code and "More" need only a login.
     */
    static JsonObject status(Call call, String service, String newStatus) throws ApiError {
        JsonObject account = AccountApi.account(call.server.store, call.user());
        JsonObject data = new JsonObject();
        String status;
        if (account == null) {
            status = "0";
        } else {
            if (!account.has("access")) {
                account.add("access", new JsonObject());
            }
            JsonObject access = account.getAsJsonObject("access");
            if (newStatus != null) {
                access.addProperty(service, newStatus);
            }
            boolean loginOnly = service.equals("qr_code") || service.equals("more");
            status = loginOnly ? "1" : access.has(service) ? access.get(service).getAsString() : "2";
            data.addProperty("message", newStatus == null ? "" : newStatus.equals("1") ? "Your access is granted."
                    : newStatus.equals("3") ? "Your application is waiting for approval." : "Your application is rejected.");
            if (service.equals("tas")) {
                // What HPH_Apply offers: applying as a driver (driver ID) or as an agent (company e-mail).
                data.addProperty("tas_driver", "1");
                data.addProperty("tas_agent", "1");
                data.addProperty("driver_id_input", "1");
                data.addProperty("company_email_input", "1");
            }
        }
        data.addProperty("status", status);
        return data;
    }

    /**
     * The answer to an application by driver ID (the one typed, else the account's own): "1" for
     * a driver on the terminal's list, "3" for another ID (the terminal reviews it), "4" without
     * any ID (HPH_Apply then asks for one).
     */
    static String driverStatus(Call call, String driverId) throws ApiError {
        JsonObject account = AccountApi.account(call.server.store, call.user());
        if (driverId.isEmpty() && account != null && account.has("driver_id")) {
            driverId = account.get("driver_id").getAsString();
        }
        return driverId.isEmpty() ? "4" : isDriver(call, driverId) ? "1" : "3";
    }

    /** A driver ID on the terminal's list of drivers. */
    static boolean isDriver(Call call, String driverId) {
        return ofTerminal(call, call.server.store.findAll("drivers", "driver_id", driverId));
    }

    /** An e-mail address of a company that the terminal knows. */
    static boolean isCompany(Call call, String email) {
        return email.contains("@") && ofTerminal(call, call.server.store.findAll("companies", "domain", email.substring(email.indexOf('@') + 1)));
    }

    private static boolean ofTerminal(Call call, JsonArray rows) {
        for (JsonElement row : rows) {
            if (row.getAsJsonObject().get("bu_code").getAsString().equalsIgnoreCase(call.bu)) {
                return true;
            }
        }
        return false;
    }
}
