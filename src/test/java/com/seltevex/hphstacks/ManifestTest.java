/*
 * Drives the truck manifest feature of the app end to end under Robolectric, against the fake web
 * server that AppDriver runs, whose JSON tables each test reads and edits directly through
 * app.server.store. Each test gets a fresh AppDriver and opens the manifest through openManifest,
 * which also sets the home field that post and the assertions use. The screens are walked in the
 * order the app starts them: each app.open takes the screen that started the next one. Taps go
 * through tap or option, which first check that the view is visible and enabled. The last test
 * calls the web service directly with the app's own request builders.
 */
package com.seltevex.hphstacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.seltevex.hphstacks.entity.truckManifest.ChassisContainerPosition;
import com.seltevex.hphstacks.entity.truckManifest.HPH_TMEnum;
import com.seltevex.hphstacks.entity.truckManifest.HPH_TruckManifestForm;
import com.seltevex.hphstacks.entity.truckManifest.HPH_TruckManifestObject;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_TMConfigImage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Truck manifest: the manifest, creating and amending it step by step, deleting it, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ManifestTest {
    /**
     * The seed driver account that openManifest logs in with, also looked up in the users table by
     * this email.
     */
    private static final String EMAIL = "sam.carter@quayhaulage.example";
    /**
     * Pattern of dates as the screens show them. It is always used with Locale.ENGLISH so the
     * weekday and month names do not depend on the device locale.
     */
    private static final String SHOWN = "EEE dd MMM yyyy";

    /**
     * Built anew for each test in setUp and closed in tearDown, so server tables edited by one
     * test do not carry over to the next.
     */
    private AppDriver app;
    /**
     * The screen holding the drawer and the manifest fragment. It is set only by openManifest, so
     * post and assertShows(home, …) need openManifest to run first.
     */
    private Activity home;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void showsTheManifestWithItsChassisAndOpensAContainersAppointment() {
        HPH_TruckManifest tm = openManifest();
        // The expected day is three days from today, formatted the same way the screen formats it.
        String day = LocalDate.now().plusDays(3).format(DateTimeFormatter.ofPattern(SHOWN, Locale.ENGLISH));
        assertShows(home, day, "14:00", "QH24 KLM", "B-Double", "Amend or Delete Truck Manifest");
        HPH_TMConfigImage in = tm.getView().findViewById(R.id.tm_img_gate_in);
        // Each entry is "place;state;door" with the content-description prefix removed, so two
        // placed containers show here on the way in.
        assertEquals("[1;placed;after, 3;placed;fore]", places(in));
        assertEquals("[1;placed;after]", places(tm.getView().findViewById(R.id.tm_img_gate_out)));

        // This uses app.click rather than tap, so it does not check that the view is shown and
        // enabled first.
        app.click(container(in, R.id.second_chassis_front));
        View detail = tm.getView().findViewById(R.id.tm_gate_in_detail);
        assertTrue(detail.isShown());
        // Tapping a placed container opens its detail panel, which shows the container number.
        assertShows(home, "BMOU8901236");
        app.click(detail.findViewById(R.id.rl_damage_conditions));
        assertShows(home, "Left side:", "Dent");
        // Tapping the panel itself starts the appointment detail screen, which app.next picks up
        // from home.
        app.click(detail);
        Activity appointment = app.next(home);
        assertEquals(HPH_TAS_Detail.class, appointment.getClass());
        assertShows(appointment, "BMOU8901236", "14:00", "BK5004");

        // This edits the server's stored manifest in place. The app sees the change only on its
        // next request, which the refresh below makes.
        app.server.store.find("truck_manifests", "manifest_id", "700").addProperty("truck_license_plate", "QH25 ABC");
        refresh((SwipeRefreshLayout) tm.getView().findViewById(R.id.swipe_refresh));
        assertShows(home, "QH25 ABC");
        // After the refresh the detail panel that was open is hidden again.
        assertFalse(detail.isShown());
    }


    @Test
    public void createsAManifestStepByStep() {
        // Removes the first row of the manifests table so that the driver starts with no manifest.
        app.server.store.table("truck_manifests").remove(0);
        HPH_TruckManifest tm = openManifest();
        assertShows(home, "No truck manifest yet");
        tap(tm.getView().findViewById(R.id.blue_button));
        Activity info = app.open(home);
        // The plate is typed in lower case, and the confirmation later shows "QH24 KLM", so the
        // app upper-cases it somewhere on the way.
        type(info.findViewById(R.id.cv_et_truck_license_plate), "qh24 klm");
        tap(info.findViewById(R.id.cv_dropdown_truck_chassis).findViewById(R.id.ll_dropdown_trigger));
        // Picks the third chassis item, which the confirmation later shows as B-Double.
        tap(((ViewGroup) info.findViewById(R.id.cv_dropdown_truck_chassis).findViewById(R.id.ll_items)).getChildAt(2));
        tap(info.findViewById(R.id.cb_special_handling_yes));
        tap(info.findViewById(R.id.blue_button));

        Activity coc = app.open(info);
        HPH_TMConfigImage in = coc.findViewById(R.id.tm_coc_gate_in);
        HPH_TMConfigImage out = coc.findViewById(R.id.tm_coc_gate_out);
        // On a fresh manifest both places of this chassis type show as empty add slots, with no
        // door.
        assertEquals("[1;empty;, 3;empty;]", places(in));
        // The rear chassis (40 ft) takes the grounding of BMOU8901236, with a dent on its door end.
        tap(container(in, R.id.second_chassis_front));
        Activity list = app.open(coc);
        assertEquals("[BMOU8901236]", rows(list));
        // List rows come from adapter.getView and are not attached to a window. tap would fail its
        // isShown check on them, so app.click is used.
        app.click(row(list, 0));
        tap(list.findViewById(R.id.blue_button));
        Activity condition = app.open(list);
        tap(condition.findViewById(R.id.btn_with_damages));
        Activity damage = app.open(condition);
        // pick matches items by the code at the end of their content description, not by their
        // visible text.
        pick(damage, R.id.dropdown_damage_pos, "D");
        pick(damage, R.id.dropdown_damage_type, "DT");
        tap(damage.findViewById(R.id.blue_button));
        assertShows(damage, "The container has been added.");
        option(0);
        // The back calls are nested, each result feeding the next. This returns from the damage
        // screen through the condition and list screens to the chassis screen.
        app.back(app.back(app.back(damage)));
        // Only place 3 changes; the empty front place stays shown as an add slot.
        assertEquals("[1;empty;, 3;placed;after]", places(in));
        // The pick-up of EGHU7890125 goes on the same chassis on the way out, doors either way.
        tap(container(out, R.id.second_chassis_front));
        list = app.open(coc);
        assertEquals("[EGHU7890125]", rows(list));
        app.click(row(list, 0));
        tap(list.findViewById(R.id.blue_button));
        option(0);
        app.back(list);
        tap(container(out, R.id.second_chassis_front));
        // The switch icon on the placed container changes its door direction; the result reads
        // "any" below.
        tap(out.findViewById(R.id.second_chassis_front).findViewById(R.id.img_switch));
        assertEquals("[1;empty;, 3;placed;any]", places(out));

        tap(coc.findViewById(R.id.blue_button));
        Activity date = app.open(coc);
        LocalDate day = LocalDate.now().plusDays(3);
        app.pickDay(date, day);
        tap(date.findViewById(R.id.blue_button));
        Activity time = app.open(date);
        app.pickHour(time, 14);
        tap(time.findViewById(R.id.blue_button));
        Activity confirmation = app.open(time);
        assertShows(confirmation, "14:00", "QH24 KLM", "B-Double", "Yes", "BMOU8901236", "EGHU7890125");
        tap(confirmation.findViewById(R.id.blue_button));
        assertShows(confirmation, "The truck manifest has been created.");
        option(0);
        // Five nested backs return from the confirmation through time, date, chassis and info to
        // home.
        app.back(app.back(app.back(app.back(app.back(confirmation)))));

        assertShows(home, day.format(DateTimeFormatter.ofPattern(SHOWN, Locale.ENGLISH)), "14:00", "QH24 KLM", "Amend or Delete Truck Manifest");
        assertEquals("[3;placed;after]", places(tm.getView().findViewById(R.id.tm_img_gate_in)));
        JsonObject moved = app.server.store.find("appointments", "appointment_id", "900");
        // The moved appointment stores its date as yyyyMMdd and its hour as a bare number, so the
        // expected string is that date, a space, and "14".
        assertEquals(day.format(DateTimeFormatter.BASIC_ISO_DATE) + " 14", moved.get("appointment_date").getAsString() + " " + moved.get("appointment_time").getAsString());
        JsonObject kept = app.server.store.find("truck_manifests", "user_id", "501");
        assertEquals("1", kept.get("special_handling").getAsString());
        // A door direction of "any" on screen is stored as an empty door_direction.
        assertEquals("", kept.getAsJsonArray("gate_out_appts").get(0).getAsJsonObject().get("door_direction").getAsString());
    }

    @Test
    public void amendsTheManifestSwappingATransitContainer() {
        HPH_TruckManifest tm = openManifest();
        tap(tm.getView().findViewById(R.id.blue_button));
        // The manifest's blue button opens a dialog whose first button amends and whose second
        // deletes, as deletesTheManifestAfterItsConfirmDialog shows.
        option(0);
        Activity info = app.open(home);
        assertShows(info, "Amend Truck Manifest", "QH24 KLM", "B-Double");
        // When amending, the chassis dropdown has no click listener, so the chassis type cannot be
        // changed.
        assertFalse(info.findViewById(R.id.cv_dropdown_truck_chassis).findViewById(R.id.ll_dropdown_trigger).hasOnClickListeners());
        type(info.findViewById(R.id.cv_et_truck_license_plate), "QH25 ABC");
        tap(info.findViewById(R.id.blue_button));

        // The transit container on the front chassis leaves the truck, in and out.
        Activity coc = app.open(info);
        HPH_TMConfigImage in = coc.findViewById(R.id.tm_coc_gate_in);
        HPH_TMConfigImage out = coc.findViewById(R.id.tm_coc_gate_out);
        tap(container(in, R.id.first_chassis_front));
        assertShows(coc, "TRIU4410027");
        tap(coc.findViewById(R.id.tm_coc_gate_in_detail).findViewById(R.id.iv_modify));
        // The first option opens the modify actions and picks the second one, delete. The next
        // option confirms it, and the last dismisses the message.
        option(1);
        option(0);
        assertShows(coc, "The container has been deleted.");
        option(0);
        // Deleting the transit container empties its place both on the way in and on the way out,
        // while the rear container stays.
        assertEquals("[1;empty;, 3;placed;fore]", places(in));
        assertEquals("[1;empty;, 3;empty;]", places(out));

        // No pick-up fits the front chassis (20 ft): another transit container goes there instead.
        tap(container(out, R.id.first_chassis_front));
        Activity list = app.open(coc);
        // No appointment is offered for the front place, so the list is empty and only the add-new
        // button leads on.
        assertEquals("[]", rows(list));
        tap(list.findViewById(R.id.btn_add_new_appointment));
        app.back(list);
        Activity added = app.open(coc);
        tap(added.findViewById(R.id.btn_new_transit));
        Activity transit = app.open(added);
        type(transit.findViewById(R.id.cv_et_container_number), "GESU5120364");
        View size = transit.findViewById(R.id.cv_dropdown_container_size);
        tap(size.findViewById(R.id.ll_dropdown_trigger));
        // Only one size is offered, for the 20 ft front chassis.
        assertEquals(1, ((ViewGroup) size.findViewById(R.id.ll_items)).getChildCount());
        tap(((ViewGroup) size.findViewById(R.id.ll_items)).getChildAt(0));
        tap(transit.findViewById(R.id.blue_button));
        assertShows(transit, "The transit container has been added.");
        option(0);
        app.back(app.back(transit));
        assertEquals("[1;placed;after, 3;placed;fore]", places(in));
        assertEquals("[1;placed;after, 3;empty;]", places(out));

        tap(coc.findViewById(R.id.blue_button));
        Activity date = app.open(coc);
        // The date and time screens are passed through unchanged, so the manifest keeps its 14:00
        // gate-in.
        tap(date.findViewById(R.id.blue_button));
        Activity time = app.open(date);
        tap(time.findViewById(R.id.blue_button));
        Activity confirmation = app.open(time);
        assertShows(confirmation, "QH25 ABC", "GESU5120364", "BMOU8901236");
        tap(confirmation.findViewById(R.id.blue_button));
        assertShows(confirmation, "The truck manifest has been amended.");
        option(0);
        app.back(app.back(app.back(app.back(app.back(confirmation)))));
        assertShows(home, "QH25 ABC", "14:00");
        app.click(container(tm.getView().findViewById(R.id.tm_img_gate_out), R.id.first_chassis_front));
        assertShows(home, "GESU5120364");
        // The new transit container is stored second in the gate-in list of the same manifest, id
        // 700.
        assertEquals("GESU5120364", app.server.store.find("truck_manifests", "manifest_id", "700")
                .getAsJsonArray("gate_in_appts").get(1).getAsJsonObject().get("container_id").getAsString());
    }

    @Test
    public void aPanelsModifyButtonActsOnThatPanelsContainer() {
        Activity coc = amendToChassis();
        HPH_TMConfigImage in = coc.findViewById(R.id.tm_coc_gate_in);
        HPH_TMConfigImage out = coc.findViewById(R.id.tm_coc_gate_out);
        // BMOU8901236 is chosen on the way in, then the transit container on the way out.
        tap(container(in, R.id.second_chassis_front));
        tap(container(out, R.id.first_chassis_front));
        // Both panels have a container chosen. Tapping the gate-in panel's modify must act on
        // BMOU8901236, not on the container chosen last.
        tap(coc.findViewById(R.id.tm_coc_gate_in_detail).findViewById(R.id.iv_modify));
        // The gate-in panel's modify deletes its container (Delete is the last action).
        ViewGroup actions = ShadowDialog.getLatestDialog().findViewById(R.id.ll_buttons);
        // Delete is found by position as the last child, so adding actions before it keeps this
        // test valid.
        tap(actions.getChildAt(actions.getChildCount() - 1));
        option(0);
        assertShows(coc, "The container has been deleted.");
        option(0);
        // Gate-in loses only its rear container. Gate-out still shows the transit container at
        // place 1, so the other panel's container is untouched.
        assertEquals("[1;placed;after, 3;empty;]", places(in));
        assertEquals("[1;placed;after, 3;empty;]", places(out));
    }

    @Test
    public void booksANewAppointmentThroughTheAppointmentScreensAndPlacesIt() {
        JsonObject account = app.server.store.find("users", "email", EMAIL);
        HPH_TruckManifest tm = openManifest();
        // The server's user record loses its driver_id and its email changes after login, while
        // the app's session goes on.
        account.remove("driver_id");
        account.addProperty("email", "sam.carter@example.org");
        tap(tm.getView().findViewById(R.id.blue_button));
        option(0);
        Activity info = app.open(home);
        tap(info.findViewById(R.id.blue_button));
        Activity coc = app.open(info);
        HPH_TMConfigImage out = coc.findViewById(R.id.tm_coc_gate_out);
        tap(container(out, R.id.second_chassis_front));
        Activity list = app.open(coc);
        assertEquals("[EGHU7890125]", rows(list));
        tap(list.findViewById(R.id.btn_add_new_appointment));
        app.back(list);
        Activity added = app.open(coc);
        tap(added.findViewById(R.id.btn_new_tas));

        Activity search = app.open(added);
        ((TextView) search.findViewById(R.id.hph_tas_view_search_cntr).findViewById(R.id.et_cntr_num)).setText("TGHU2345670");
        // The container-check button is pressed before a day is picked and before moving on.
        tap(search.findViewById(R.id.fl_check_cntr).findViewById(R.id.rl_custom_btn));
        app.pickDay(search, LocalDate.now().plusDays(1));
        tap(search.findViewById(R.id.fl_next).findViewById(R.id.rl_custom_btn));
        Activity time = app.open(search);
        app.pickHour(time, 13);
        tap(time.findViewById(R.id.fl_next).findViewById(R.id.rl_custom_btn));
        Activity summary = app.open(time);
        tap(summary.findViewById(R.id.fl_next).findViewById(R.id.rl_custom_btn));
        // Confirms the booking in the dialog that the summary screen's next button opens.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.fl_btn1));
        // Four nested backs leave summary, time, search and the added screen, and return to the
        // chassis screen.
        app.back(app.back(app.back(app.back(summary))));

        // Back on the chassis the list comes again, with the new appointment; a 20 ft container
        // on the 40 ft rear chassis can go to its front, middle or back.
        list = app.open(coc);
        // The newly booked container is listed first, ahead of the existing pick-up.
        assertEquals("[TGHU2345670, EGHU7890125]", rows(list));
        app.click(row(list, 0));
        tap(list.findViewById(R.id.blue_button));
        Activity position = app.open(list);
        // The position screen appears only after the row is chosen. Picking the back position
        // places the container at place 4 with door after.
        tap(position.findViewById(R.id.container_position_back));
        tap(position.findViewById(R.id.blue_button));
        assertShows(position, "The container has been added.");
        option(0);
        app.back(app.back(position));
        // Place 3 stays as an empty slot beside the new place 4, and the transit container at
        // place 1 is unchanged.
        assertEquals("[1;placed;after, 3;empty;, 4;placed;after]", places(out));
    }

    @Test
    public void deletesTheManifestAfterItsConfirmDialog() {
        HPH_TruckManifest tm = openManifest();
        tap(tm.getView().findViewById(R.id.blue_button));
        // The second button asks for deletion, and a confirm dialog follows before anything is
        // sent.
        option(1);
        assertShows(home, "Are you sure you want to delete this truck manifest?");
        option(0);
        assertShows(home, "The truck manifest has been deleted.");
        option(0);
        assertShows(home, "No truck manifest yet", "Create Truck Manifest");
        // The server's manifests table no longer holds manifest 700.
        assertNull(app.server.store.find("truck_manifests", "manifest_id", "700"));
    }

    @Test
    public void serverFieldErrorsShowOnTheInfoFields() {
        app.server.store.table("truck_manifests").remove(0);
        HPH_TruckManifest tm = openManifest();
        tap(tm.getView().findViewById(R.id.blue_button));
        Activity info = app.open(home);
        // "QH-24" is rejected only for the plate. The chassis was picked, so its error stays
        // hidden.
        type(info.findViewById(R.id.cv_et_truck_license_plate), "QH-24");
        tap(info.findViewById(R.id.cv_dropdown_truck_chassis).findViewById(R.id.ll_dropdown_trigger));
        tap(((ViewGroup) info.findViewById(R.id.cv_dropdown_truck_chassis).findViewById(R.id.ll_items)).getChildAt(2));
        tap(info.findViewById(R.id.blue_button));
        assertShows(info, "Please enter a valid license plate.");
        assertFalse(info.findViewById(R.id.cv_error_truck_chassis).isShown());
        // No next activity is queued, so the invalid form does not move on.
        assertNull(shadowOf(info).peekNextStartedActivity());

        // The terminal stops taking B-doubles while the form is open.
        app.server.store.find("tm_settings", "bu_code", "HCT").getAsJsonArray("truck_chassis_types").remove(2);
        type(info.findViewById(R.id.cv_et_truck_license_plate), "QH24 KLM");
        // Retyping a good plate hides the plate error before any tap.
        assertFalse(info.findViewById(R.id.cv_error_truck_license_plate).isShown());
        tap(info.findViewById(R.id.blue_button));
        // The chassis picked earlier is now rejected at submit, so the choice is checked against
        // the server's current settings.
        assertTrue(info.findViewById(R.id.cv_error_truck_chassis).isShown());
        assertShows(info, "Please make a selection.");
        assertNull(shadowOf(info).peekNextStartedActivity());
    }

    @Test
    public void anInvalidTransitContainerShowsOnItsFields() {
        Activity coc = amendToChassis();
        tap(container(coc.findViewById(R.id.tm_coc_gate_out), R.id.second_chassis_front));
        Activity list = app.open(coc);
        tap(list.findViewById(R.id.btn_add_new_appointment));
        app.back(list);
        Activity added = app.open(coc);
        tap(added.findViewById(R.id.btn_new_transit));
        Activity transit = app.open(added);
        type(transit.findViewById(R.id.cv_et_container_number), "ABCU1234567");
        View size = transit.findViewById(R.id.cv_dropdown_container_size);
        tap(size.findViewById(R.id.ll_dropdown_trigger));
        // For a 40 ft rear place three sizes are offered, and the 45 ft item says it takes a 40 ft
        // place.
        assertEquals("20 ft, 40 ft, 45 ft (on a 40 ft place)", texts((ViewGroup) size.findViewById(R.id.ll_items)));
        tap(((ViewGroup) size.findViewById(R.id.ll_items)).getChildAt(2));
        tap(transit.findViewById(R.id.blue_button));
        assertTrue(transit.findViewById(R.id.cv_error_container_number).isShown());
        // The two numbers differ only in their last character, and only the second one below
        // passes.
        assertShows(transit, "Please enter a valid container number.");

        // A good number, but the terminal no longer takes 45 ft containers.
        app.server.store.find("tm_settings", "bu_code", "HCT").getAsJsonArray("container_sizes").remove(2);
        type(transit.findViewById(R.id.cv_et_container_number), "ABCU1234560");
        tap(transit.findViewById(R.id.blue_button));
        assertFalse(transit.findViewById(R.id.cv_error_container_number).isShown());
        // With a valid number, the size error comes from the server removing 45 ft from its
        // settings.
        assertTrue(transit.findViewById(R.id.cv_error_container_size).isShown());
        // The transit screen stays open on the error.
        assertFalse(transit.isFinishing());
    }

    @Test
    public void aFullHourCanNeitherBeChosenNorConfirmed() {
        Activity coc = amendToChassis();
        LocalDate day = LocalDate.now().plusDays(3);
        // Three other users' bookings at 13 are enough to make that hour show as full.
        for (int i = 0; i < 3; i++) {
            booking(day, 13);
        }
        tap(coc.findViewById(R.id.blue_button));
        Activity date = app.open(coc);
        tap(date.findViewById(R.id.blue_button));
        Activity time = app.open(date);
        // The manifest's own hour, 14, starts selected, and 13 is marked full.
        assertEquals("[13 full, 14 selected]", cells(time, 13, 14));
        app.pickHour(time, 13);
        // Picking a full hour changes nothing: 14 stays selected.
        assertEquals("[13 full, 14 selected]", cells(time, 13, 14));
        app.pickHour(time, 12);
        tap(time.findViewById(R.id.blue_button));
        Activity confirmation = app.open(time);
        assertShows(confirmation, "12:00");

        // Two more bookings at 12, made after the hour was chosen, make 12 full by the time the
        // confirmation is sent.
        booking(day, 12);
        booking(day, 12);
        tap(confirmation.findViewById(R.id.blue_button));
        assertShows(confirmation, "12:00 on " + day.format(DateTimeFormatter.ofPattern(SHOWN, Locale.ENGLISH)) + " is full. Choose another time.");
        option(0);
        // The failed confirmation leaves the screen open so another time can be chosen.
        assertFalse(confirmation.isFinishing());
        // Neither the manifest nor its appointment 901 changed hour on the server; both stay at
        // 14.
        assertEquals("14", app.server.store.find("truck_manifests", "manifest_id", "700").get("gate_in_time").getAsString());
        assertEquals("14", app.server.store.find("appointments", "appointment_id", "901").get("appointment_time").getAsString());
    }

    @Test
    public void webServiceKeepsWhatFitsOnEachChassisType() throws Exception {
        openManifest();
        // "%s" as the place keeps a format slot in the template, which each String.format below
        // fills with a place.
        String transit20 = transit("GESU5120364", "20", "%s");
        String transit40 = transit("CAIU7301456", "40", "%s");
        assertEquals("A 20' chassis has no second chassis.", error(update("1", String.format(transit20, "3"))));
        assertEquals("The containers are too long for the front chassis of a B-double.", error(update("3", String.format(transit40, "1"))));
        assertEquals("The containers are too long for the rear chassis of a road train double.",
                error(update("5", String.format(transit40, "1") + "," + String.format(transit40.replace("CAIU7301456", "TCKU9066226"), "3"))));
        String twenty = String.format(transit20, "1") + "," + String.format(transit20.replace("GESU5120364", "TRIU4410027"), "2");
        // Two 20 ft transit containers at places 1 and 2 are accepted for this chassis type.
        assertTrue(update("2", twenty).has("data"));
        assertEquals("Each place on the chassis takes one container, and one in the middle takes the chassis.",
                error(update("2", twenty + "," + String.format(transit20.replace("GESU5120364", "ABCU1234560"), "A"))));
        // For bad values the server answers with a message key rather than a sentence.
        assertEquals("truck.manifest.invalid.transit.container.id", error(update("2", String.format(transit20.replace("GESU5120364", "GESU5120365"), "1"))));
        // The replace changes only container_size to 40, so the size no longer matches the 20 ft
        // actual size and the request is refused.
        assertEquals("truck.manifest.invalid.transit.container.size", error(update("2", String.format(transit20.replace("\"20\",\"container_actual", "\"40\",\"container_actual"), "1"))));

        // The appointments offered for a place are those that fit there.
        assertEquals("[]", offered("3", "GR", "1"));
        assertEquals("[BMOU8901236]", offered("3", "GR", "3"));
        assertEquals("[EGHU7890125]", offered("4", "PI", "3"));

        // An empty container list passes through update. The request below differs only by the
        // builder's true flag, and the server refuses it.
        assertTrue(update("2", "").has("data"));
        assertEquals("Put at least one container on the chassis.", error(post("/api/truck_manifest_update",
                HPH_WebserviceManager.getJSONObject_truckManifestUpdate(manifest("2", ""), true))));

        // A manifest whose gate-in is within the cut-off stays.
        JsonObject kept = app.server.store.find("truck_manifests", "manifest_id", "700");
        // Gate-in is set to today at the current hour, so it falls within the cut-off and deletion
        // is refused.
        kept.addProperty("gate_in_date", LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE));
        kept.addProperty("gate_in_time", String.valueOf(LocalTime.now().getHour()));
        assertEquals("This truck manifest can no longer be deleted.",
                error(post("/api/truck_manifest_delete", HPH_WebserviceManager.getJSONObject_truckManifestDelete("700"))));
    }

    // ---------------------------------------------------------------------------------------------

    /** Registers, logs in with the seed driver account and opens the truck manifest from the drawer. */
    private HPH_TruckManifest openManifest() {
        // Sets the home field that post, assertShows(home, …) and the other helpers rely on.
        home = app.register("Harbour Container Terminal", 3);
        app.logIn(home, EMAIL, "Harbour#2026");
        app.click(home, R.id.drawer_button_truck_manifest);
        // The fragment is added asynchronously after the drawer click, so this waits until the tag
        // lookup finds it.
        app.await(() -> ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag(HPH_Home.tab_id_truck_manifest) != null);
        // Lets pending work finish so the fragment's view holds the server's data before any
        // assertion.
        app.settle();
        return (HPH_TruckManifest) ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag(HPH_Home.tab_id_truck_manifest);
    }

    /** Opens the seed manifest for amending and goes on to its containers on the chassis. */
    private Activity amendToChassis() {
        HPH_TruckManifest tm = openManifest();
        // The blue button offers amend or delete, and option(0) takes amend. The info screen is
        // passed through unchanged.
        tap(tm.getView().findViewById(R.id.blue_button));
        option(0);
        Activity info = app.open(home);
        tap(info.findViewById(R.id.blue_button));
        return app.open(info);
    }

    /** Another user's appointment in an hour of the terminal. */
    private void booking(LocalDate day, int hour) {
        // Copies the seed appointment 900 and changes its id, user, day and hour. With deepCopy,
        // changing the copy leaves 900 itself unchanged.
        JsonObject appointment = app.server.store.find("appointments", "appointment_id", "900").deepCopy();
        // A fresh id from the store keeps repeated bookings of the same hour apart.
        appointment.addProperty("appointment_id", app.server.store.newId());
        appointment.addProperty("user_id", "999");
        // The day is stored as yyyyMMdd and the hour as a bare number, for example "13", matching
        // the seed appointment's fields.
        appointment.addProperty("appointment_date", day.format(DateTimeFormatter.BASIC_ISO_DATE));
        appointment.addProperty("appointment_time", String.valueOf(hour));
        app.server.store.table("appointments").add(appointment);
    }

    /** How hours of the time grid look: "full" (no places shown), "selected". */
    private static String cells(Activity time, int... hours) {
        GridView grid = time.findViewById(R.id.time_grid);
        List<String> cells = new ArrayList<>();
        for (int hour : hours) {
            // The hour is used as the adapter position, so the grid must hold one cell per hour
            // starting at hour 0. The cell is built fresh from the adapter, not taken from the
            // screen.
            View cell = grid.getAdapter().getView(hour, null, grid);
            // A hidden quota reads as full, and a visible check mark adds "selected". For example,
            // 13 with both hidden gives "13 full", and 14 with both visible gives "14 selected".
            cells.add(hour + (cell.findViewById(R.id.tv_quota).getVisibility() == View.VISIBLE ? "" : " full")
                    + (cell.findViewById(R.id.iv_selected).getVisibility() == View.VISIBLE ? " selected" : ""));
        }
        return cells.toString();
    }

    private static String texts(ViewGroup items) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            // Each dropdown item's label comes from its tv_item text, joined with ", " in list
            // order.
            texts.add(((TextView) items.getChildAt(i).findViewById(R.id.tv_item)).getText().toString());
        }
        return String.join(", ", texts);
    }

    /** A transit container at a place (a format argument), as the app adds one to both lists. */
    private static String transit(String number, String size, String place) {
        // number and size go in unescaped. Tests change one field later with String.replace on
        // this text, for example the container id.
        return "{\"container_id\":\"" + number + "\",\"container_mode\":\"GR\",\"container_size\":\"" + size
                + "\",\"container_actual_size\":\"" + size + "\",\"is_transit\":\"1\",\"container_position\":\"" + place + "\"}";
    }

    /** A new manifest of a chassis type with containers, as the app's form holds it. */
    private static HPH_TruckManifestObject manifest(String chassis, String containers) {
        // The same containers go into both the gate-in and the gate-out list. With an empty
        // containers string both become [].
        return new Gson().fromJson("{\"truck_license_plate\":\"QH24 KLM\",\"truck_chassis_type\":\"" + chassis
                + "\",\"gate_in_appts\":[" + containers + "],\"gate_out_appts\":[" + containers + "]}", HPH_TruckManifestObject.class);
    }

    private JsonObject update(String chassis, String containers) throws Exception {
        return post("/api/truck_manifest_update", HPH_WebserviceManager.getJSONObject_truckManifestUpdate(manifest(chassis, containers)));
    }

    /** The containers the appointments list offers for a place of a manifest without containers. */
    private String offered(String chassis, String mode, String place) throws Exception {
        // HPH_TruckManifestForm.getInstance returns the form that the request builder reads.
        // Setting the manifest and the chosen place here decides what the request asks for.
        HPH_TruckManifestForm form = HPH_TruckManifestForm.getInstance();
        form.setActiveTruckManifestObject(manifest(chassis, ""));
        form.setTempSelectedChassisContainerPosition(new ChassisContainerPosition(HPH_TMEnum.ContainerMode.fromString(mode),
                HPH_TMEnum.ContainerPosition.fromString(place)));
        List<String> ids = new ArrayList<>();
        // The ids are read from data.appointments of the reply, in server order.
        for (JsonElement row : post("/api/truck_manifest_appointments_list", HPH_WebserviceManager.getJSONObject_truckManifestAppointmentsList(form))
                .getAsJsonObject("data").getAsJsonArray("appointments")) {
            ids.add(row.getAsJsonObject().get("container_id").getAsString());
        }
        return ids.toString();
    }

    /** The web service's answer to a request the app's builder makes, for the logged-in device. */
    private JsonObject post(String path, JSONObject body) throws Exception {
        // Adds the logged-in user's id from the app config, so openManifest must have run.
        body.put("user_id", HPH_Appconfig.getuserid(home));
        // The server base URL is followed by the business unit HCT, then the API path.
        HttpURLConnection connection = (HttpURLConnection) new URL(app.server.baseUrl() + "/bu/HCT" + path).openConnection();
        // Asking for output makes HttpURLConnection send a POST with the body below.
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        // HttpURLConnection throws on an error status here, so error replies are read only when
        // they come with a success status.
        return JsonParser.parseReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static String error(JsonObject reply) {
        // Without an error object the whole reply goes into the returned text, so a failing
        // assertEquals shows what the server sent.
        return reply.has("error") ? reply.getAsJsonObject("error").get("message").getAsString() : "no error: " + reply;
    }

    /** The places of a chassis picture that show a container or an add slot: "place;placed|empty;door". */
    private static String places(HPH_TMConfigImage image) {
        List<String> shown = new ArrayList<>();
        // Buttons are read in this fixed order: front, middle and back of the first chassis, then
        // of the second. The list order follows it, not the place numbers.
        for (int id : new int[]{R.id.first_chassis_front, R.id.first_chassis_middle, R.id.first_chassis_back,
                R.id.second_chassis_front, R.id.second_chassis_middle, R.id.second_chassis_back}) {
            View button = image.findViewById(id);
            if (button.getVisibility() == View.VISIBLE) {
                // A description "container_position;3;placed;after" becomes "3;placed;after". An
                // empty slot becomes, for example, "1;empty;".
                shown.add(container(image, id).getContentDescription().toString().replace("container_position;", ""));
            }
        }
        return shown.toString();
    }

    private static View container(HPH_TMConfigImage image, int place) {
        // Each place button holds its own container image, so lookups must be done within that
        // place.
        return image.findViewById(place).findViewById(R.id.img_container);
    }

    /** Taps a view that the user sees and can use. */
    private void tap(View view) {
        // The check fails the test if the user could not see or use the view, before the click
        // happens.
        assertTrue("not shown: " + view, view.isShown());
        assertTrue("not enabled: " + view, view.isEnabled());
        app.click(view);
    }

    /** Taps a button of the dialog on the screen. */
    private void option(int index) {
        // Only the latest dialog is used, so the option index refers to the dialog opened last.
        ViewGroup buttons = ShadowDialog.getLatestDialog().findViewById(R.id.ll_buttons);
        tap(buttons.getChildAt(index));
    }

    /** Types into the text field of a form row. */
    private static void type(View row, String text) {
        ((TextView) row.findViewById(R.id.et_content)).setText(text);
    }

    /** Opens a dropdown of a damage row and picks the item with a code. */
    private void pick(Activity screen, int dropdown, String code) {
        // The dropdown is opened through its trigger first, so its items are present.
        View view = screen.findViewById(dropdown);
        tap(view.findViewById(R.id.ll_dropdown_trigger));
        ViewGroup items = view.findViewById(R.id.ll_items);
        for (int i = 0; i < items.getChildCount(); i++) {
            // String.valueOf turns a missing description into "null", which matches no code, so
            // the search goes on instead of failing.
            if (String.valueOf(items.getChildAt(i).getContentDescription()).endsWith(";" + code)) {
                tap(items.getChildAt(i));
                return;
            }
        }
        // Fails the test when no item ends with the code.
        throw new AssertionError("no item " + code);
    }

    /** The container numbers of the appointments list. */
    private static String rows(Activity list) {
        ListView view = list.findViewById(R.id.lv_tas_list);
        List<String> rows = new ArrayList<>();
        // Rows are built through row() from the adapter and counted by its getCount, not by the
        // children on screen.
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            rows.add(((TextView) row(list, i).findViewById(R.id.tv_cntr_id)).getText().toString());
        }
        return rows.toString();
    }

    /**
     * getView with a null convertView builds a new, unattached row each call.
     */
    private static View row(Activity list, int i) {
        ListView view = list.findViewById(R.id.lv_tas_list);
        return view.getAdapter().getView(i, null, view);
    }

    private static void assertShows(Activity screen, String... texts) {
        // containsAll compares whole strings, so each expected text must equal one visible text
        // exactly, not just be part of one.
        List<String> shown = AppDriver.visibleTexts(screen);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList(texts)));
    }

    /** Pulls the screen down to refresh it. */
    private void refresh(SwipeRefreshLayout srl) {
        // Reads SwipeRefreshLayout's private mListener and calls onRefresh directly, as a
        // pull-down gesture would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(srl, "mListener").onRefresh();
        // Waits for the reload that onRefresh starts before the caller checks the screen.
        app.settle();
    }
}
