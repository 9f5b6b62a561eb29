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

import com.google.gson.JsonObject;
import com.seltevex.hphstacks.model.HPH_TMConfigImage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Truck manifest: the manifest, creating and amending it step by step, deleting it, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ManifestTest {
    private static final String EMAIL = "sam.carter@quayhaulage.example";
    private static final String SHOWN = "EEE dd MMM yyyy";

    private AppDriver app;
    private Activity home;
    private final Map<Activity, Object[]> callers = new HashMap<>();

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
        String day = LocalDate.now().plusDays(3).format(DateTimeFormatter.ofPattern(SHOWN, Locale.ENGLISH));
        assertShows(home, day, "14:00", "QH24 KLM", "B-Double", "Amend or Delete Truck Manifest");
        HPH_TMConfigImage in = tm.getView().findViewById(R.id.tm_img_gate_in);
        assertEquals("[1;placed;after, 3;placed;fore]", places(in));
        assertEquals("[1;placed;after]", places(tm.getView().findViewById(R.id.tm_img_gate_out)));

        app.click(container(in, R.id.second_chassis_front));
        View detail = tm.getView().findViewById(R.id.tm_gate_in_detail);
        assertTrue(detail.isShown());
        assertShows(home, "BMOU8901236");
        app.click(detail.findViewById(R.id.rl_damage_conditions));
        assertShows(home, "Left side:", "Dent");
        app.click(detail);
        Activity appointment = app.next(home);
        assertEquals(HPH_TAS_Detail.class, appointment.getClass());
        assertShows(appointment, "BMOU8901236", "14:00", "BK5004");

        app.server.store.find("truck_manifests", "manifest_id", "700").addProperty("truck_license_plate", "QH25 ABC");
        refresh((SwipeRefreshLayout) tm.getView().findViewById(R.id.swipe_refresh));
        assertShows(home, "QH25 ABC");
        assertFalse(detail.isShown());
    }


    @Test
    public void createsAManifestStepByStep() {
        app.server.store.table("truck_manifests").remove(0);
        HPH_TruckManifest tm = openManifest();
        assertShows(home, "No truck manifest yet");
        tap(tm.getView().findViewById(R.id.blue_button));
        Activity info = open(home);
        type(info.findViewById(R.id.cv_et_truck_license_plate), "qh24 klm");
        tap(info.findViewById(R.id.cv_dropdown_truck_chassis).findViewById(R.id.ll_dropdown_trigger));
        tap(((ViewGroup) info.findViewById(R.id.cv_dropdown_truck_chassis).findViewById(R.id.ll_items)).getChildAt(2));
        tap(info.findViewById(R.id.cb_special_handling_yes));
        tap(info.findViewById(R.id.blue_button));

        Activity coc = open(info);
        HPH_TMConfigImage in = coc.findViewById(R.id.tm_coc_gate_in);
        HPH_TMConfigImage out = coc.findViewById(R.id.tm_coc_gate_out);
        assertEquals("[1;empty;, 3;empty;]", places(in));
        // The rear chassis (40 ft) takes the grounding of BMOU8901236, with a dent on its door end.
        tap(container(in, R.id.second_chassis_front));
        Activity list = open(coc);
        assertEquals("[BMOU8901236]", rows(list));
        app.click(row(list, 0));
        tap(list.findViewById(R.id.blue_button));
        Activity condition = open(list);
        tap(condition.findViewById(R.id.btn_with_damages));
        Activity damage = open(condition);
        pick(damage, R.id.dropdown_damage_pos, "D");
        pick(damage, R.id.dropdown_damage_type, "DT");
        tap(damage.findViewById(R.id.blue_button));
        assertShows(damage, "The container has been added.");
        option(0);
        back(back(back(damage)));
        assertEquals("[1;empty;, 3;placed;after]", places(in));
        // The pick-up of EGHU7890125 goes on the same chassis on the way out, doors either way.
        tap(container(out, R.id.second_chassis_front));
        list = open(coc);
        assertEquals("[EGHU7890125]", rows(list));
        app.click(row(list, 0));
        tap(list.findViewById(R.id.blue_button));
        option(0);
        back(list);
        tap(container(out, R.id.second_chassis_front));
        tap(out.findViewById(R.id.second_chassis_front).findViewById(R.id.img_switch));
        assertEquals("[1;empty;, 3;placed;any]", places(out));

        tap(coc.findViewById(R.id.blue_button));
        Activity date = open(coc);
        LocalDate day = LocalDate.now().plusDays(3);
        pickDay(date, day);
        tap(date.findViewById(R.id.blue_button));
        Activity time = open(date);
        pickHour(time, 14);
        tap(time.findViewById(R.id.blue_button));
        Activity confirmation = open(time);
        assertShows(confirmation, "14:00", "QH24 KLM", "B-Double", "Yes", "BMOU8901236", "EGHU7890125");
        tap(confirmation.findViewById(R.id.blue_button));
        assertShows(confirmation, "The truck manifest has been created.");
        option(0);
        back(back(back(back(back(confirmation)))));

        assertShows(home, day.format(DateTimeFormatter.ofPattern(SHOWN, Locale.ENGLISH)), "14:00", "QH24 KLM", "Amend or Delete Truck Manifest");
        assertEquals("[3;placed;after]", places(tm.getView().findViewById(R.id.tm_img_gate_in)));
        JsonObject moved = app.server.store.find("appointments", "appointment_id", "900");
        assertEquals(day.format(DateTimeFormatter.BASIC_ISO_DATE) + " 14", moved.get("appointment_date").getAsString() + " " + moved.get("appointment_time").getAsString());
        JsonObject kept = app.server.store.find("truck_manifests", "user_id", "501");
        assertEquals("1", kept.get("special_handling").getAsString());
        assertEquals("", kept.getAsJsonArray("gate_out_appts").get(0).getAsJsonObject().get("door_direction").getAsString());
    }

    @Test
    public void amendsTheManifestSwappingATransitContainer() {
        HPH_TruckManifest tm = openManifest();
        tap(tm.getView().findViewById(R.id.blue_button));
        option(0);
        Activity info = open(home);
        assertShows(info, "Amend Truck Manifest", "QH24 KLM", "B-Double");
        assertFalse(info.findViewById(R.id.cv_dropdown_truck_chassis).findViewById(R.id.ll_dropdown_trigger).hasOnClickListeners());
        type(info.findViewById(R.id.cv_et_truck_license_plate), "QH25 ABC");
        tap(info.findViewById(R.id.blue_button));

        // The transit container on the front chassis leaves the truck, in and out.
        Activity coc = open(info);
        HPH_TMConfigImage in = coc.findViewById(R.id.tm_coc_gate_in);
        HPH_TMConfigImage out = coc.findViewById(R.id.tm_coc_gate_out);
        tap(container(in, R.id.first_chassis_front));
        assertShows(coc, "TRIU4410027");
        tap(coc.findViewById(R.id.tm_coc_gate_in_detail).findViewById(R.id.iv_modify));
        option(1);
        option(0);
        assertShows(coc, "The container has been deleted.");
        option(0);
        assertEquals("[1;empty;, 3;placed;fore]", places(in));
        assertEquals("[1;empty;, 3;empty;]", places(out));

        // No pick-up fits the front chassis (20 ft): another transit container goes there instead.
        tap(container(out, R.id.first_chassis_front));
        Activity list = open(coc);
        assertEquals("[]", rows(list));
        tap(list.findViewById(R.id.btn_add_new_appointment));
        back(list);
        Activity added = open(coc);
        tap(added.findViewById(R.id.btn_new_transit));
        Activity transit = open(added);
        type(transit.findViewById(R.id.cv_et_container_number), "GESU5120364");
        View size = transit.findViewById(R.id.cv_dropdown_container_size);
        tap(size.findViewById(R.id.ll_dropdown_trigger));
        assertEquals(1, ((ViewGroup) size.findViewById(R.id.ll_items)).getChildCount());
        tap(((ViewGroup) size.findViewById(R.id.ll_items)).getChildAt(0));
        tap(transit.findViewById(R.id.blue_button));
        assertShows(transit, "The transit container has been added.");
        option(0);
        back(back(transit));
        assertEquals("[1;placed;after, 3;placed;fore]", places(in));
        assertEquals("[1;placed;after, 3;empty;]", places(out));

        tap(coc.findViewById(R.id.blue_button));
        Activity date = open(coc);
        tap(date.findViewById(R.id.blue_button));
        Activity time = open(date);
        tap(time.findViewById(R.id.blue_button));
        Activity confirmation = open(time);
        assertShows(confirmation, "QH25 ABC", "GESU5120364", "BMOU8901236");
        tap(confirmation.findViewById(R.id.blue_button));
        assertShows(confirmation, "The truck manifest has been amended.");
        option(0);
        back(back(back(back(back(confirmation)))));
        assertShows(home, "QH25 ABC", "14:00");
        app.click(container(tm.getView().findViewById(R.id.tm_img_gate_out), R.id.first_chassis_front));
        assertShows(home, "GESU5120364");
        assertEquals("GESU5120364", app.server.store.find("truck_manifests", "manifest_id", "700")
                .getAsJsonArray("gate_in_appts").get(1).getAsJsonObject().get("container_id").getAsString());
    }

    @Test
    public void booksANewAppointmentThroughTheAppointmentScreensAndPlacesIt() {
        JsonObject account = app.server.store.find("users", "email", EMAIL);
        HPH_TruckManifest tm = openManifest();
        account.remove("driver_id");
        account.addProperty("email", "sam.carter@example.org");
        tap(tm.getView().findViewById(R.id.blue_button));
        option(0);
        Activity info = open(home);
        tap(info.findViewById(R.id.blue_button));
        Activity coc = open(info);
        HPH_TMConfigImage out = coc.findViewById(R.id.tm_coc_gate_out);
        tap(container(out, R.id.second_chassis_front));
        Activity list = open(coc);
        assertEquals("[EGHU7890125]", rows(list));
        tap(list.findViewById(R.id.btn_add_new_appointment));
        back(list);
        Activity added = open(coc);
        tap(added.findViewById(R.id.btn_new_tas));

        Activity search = open(added);
        ((TextView) search.findViewById(R.id.hph_tas_view_search_cntr).findViewById(R.id.et_cntr_num)).setText("TGHU2345670");
        tap(search.findViewById(R.id.fl_check_cntr).findViewById(R.id.rl_custom_btn));
        pickDay(search, LocalDate.now().plusDays(1));
        tap(search.findViewById(R.id.fl_next).findViewById(R.id.rl_custom_btn));
        Activity time = open(search);
        pickHour(time, 13);
        tap(time.findViewById(R.id.fl_next).findViewById(R.id.rl_custom_btn));
        Activity summary = open(time);
        tap(summary.findViewById(R.id.fl_next).findViewById(R.id.rl_custom_btn));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.fl_btn1));
        back(back(back(back(summary))));

        // Back on the chassis the list comes again, with the new appointment; a 20 ft container
        // on the 40 ft rear chassis can go to its front, middle or back.
        list = open(coc);
        assertEquals("[TGHU2345670, EGHU7890125]", rows(list));
        app.click(row(list, 0));
        tap(list.findViewById(R.id.blue_button));
        Activity position = open(list);
        tap(position.findViewById(R.id.container_position_back));
        tap(position.findViewById(R.id.blue_button));
        assertShows(position, "The container has been added.");
        option(0);
        back(back(position));
        assertEquals("[1;placed;after, 3;empty;, 4;placed;after]", places(out));
    }

    @Test
    public void deletesTheManifestAfterItsConfirmDialog() {
        HPH_TruckManifest tm = openManifest();
        tap(tm.getView().findViewById(R.id.blue_button));
        option(1);
        assertShows(home, "Are you sure you want to delete this truck manifest?");
        option(0);
        assertShows(home, "The truck manifest has been deleted.");
        option(0);
        assertShows(home, "No truck manifest yet", "Create Truck Manifest");
        assertNull(app.server.store.find("truck_manifests", "manifest_id", "700"));
    }

    // ---------------------------------------------------------------------------------------------

    /** Registers, logs in with the seed driver account and opens the truck manifest from the drawer. */
    private HPH_TruckManifest openManifest() {
        home = app.register("Harbour Container Terminal", 3);
        app.logIn(home, EMAIL, "Harbour#2026");
        app.click(home, R.id.drawer_button_truck_manifest);
        app.await(() -> ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag(HPH_Home.tab_id_truck_manifest) != null);
        app.settle();
        return (HPH_TruckManifest) ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag(HPH_Home.tab_id_truck_manifest);
    }

    /** The screen that {@code from} started for a result, started in turn. */
    private <T extends Activity> T open(Activity from) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).getNextStartedActivity();
        T screen = app.start(started.intent);
        callers.put(screen, new Object[]{from, started.requestCode});
        return screen;
    }

    /** Hands a finished screen's result to the screen that started it, which comes to the front again. */
    private Activity back(Activity screen) {
        assertTrue("still open: " + screen, screen.isFinishing());
        Activity caller = (Activity) callers.get(screen)[0];
        shadowOf(caller).callOnActivityResult((int) callers.get(screen)[1], shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        ReflectionHelpers.callInstanceMethod(Activity.class, caller, "performPause");
        ReflectionHelpers.callInstanceMethod(Activity.class, caller, "performResume",
                ReflectionHelpers.ClassParameter.from(boolean.class, false), ReflectionHelpers.ClassParameter.from(String.class, "back"));
        app.settle();
        return caller;
    }

    /** The places of a chassis picture that show a container or an add slot: "place;placed|empty;door". */
    private static String places(HPH_TMConfigImage image) {
        List<String> shown = new ArrayList<>();
        for (int id : new int[]{R.id.first_chassis_front, R.id.first_chassis_middle, R.id.first_chassis_back,
                R.id.second_chassis_front, R.id.second_chassis_middle, R.id.second_chassis_back}) {
            View button = image.findViewById(id);
            if (button.getVisibility() == View.VISIBLE) {
                shown.add(container(image, id).getContentDescription().toString().replace("container_position;", ""));
            }
        }
        return shown.toString();
    }

    private static View container(HPH_TMConfigImage image, int place) {
        return image.findViewById(place).findViewById(R.id.img_container);
    }

    /** Taps a view that the user sees and can use. */
    private void tap(View view) {
        assertTrue("not shown: " + view, view.isShown());
        assertTrue("not enabled: " + view, view.isEnabled());
        app.click(view);
    }

    /** Taps a button of the dialog on the screen. */
    private void option(int index) {
        ViewGroup buttons = ShadowDialog.getLatestDialog().findViewById(R.id.ll_buttons);
        tap(buttons.getChildAt(index));
    }

    /** Types into the text field of a form row. */
    private static void type(View row, String text) {
        ((TextView) row.findViewById(R.id.et_content)).setText(text);
    }

    /** Opens a dropdown of a damage row and picks the item with a code. */
    private void pick(Activity screen, int dropdown, String code) {
        View view = screen.findViewById(dropdown);
        tap(view.findViewById(R.id.ll_dropdown_trigger));
        ViewGroup items = view.findViewById(R.id.ll_items);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (String.valueOf(items.getChildAt(i).getContentDescription()).endsWith(";" + code)) {
                tap(items.getChildAt(i));
                return;
            }
        }
        throw new AssertionError("no item " + code);
    }

    /** The container numbers of the appointments list. */
    private static String rows(Activity list) {
        ListView view = list.findViewById(R.id.lv_tas_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            rows.add(((TextView) row(list, i).findViewById(R.id.tv_cntr_id)).getText().toString());
        }
        return rows.toString();
    }

    private static View row(Activity list, int i) {
        ListView view = list.findViewById(R.id.lv_tas_list);
        return view.getAdapter().getView(i, null, view);
    }

    /** Taps a day of the screen's calendar, turning to its month first. */
    private void pickDay(Activity screen, LocalDate day) {
        View calendar = screen.findViewById(R.id.calendar_view);
        GridView grid = calendar.findViewById(R.id.calendar_grid);
        for (int month = 0; month < 3; month++) {
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                View cell = grid.getAdapter().getView(i, null, grid);
                if (((Date) grid.getAdapter().getItem(i)).toInstant().atZone(ZoneId.systemDefault()).toLocalDate().equals(day)
                        && cell.findViewById(R.id.tv_day).getVisibility() == View.VISIBLE) {
                    grid.performItemClick(cell, i, 0);
                    app.settle();
                    return;
                }
            }
            app.click(calendar.findViewById(R.id.calendar_next_button));
        }
        throw new AssertionError("no day " + day);
    }

    /** Taps an hour of the screen's time grid. */
    private void pickHour(Activity screen, int hour) {
        GridView grid = screen.findViewById(R.id.time_grid);
        grid.performItemClick(grid.getAdapter().getView(hour, null, grid), hour, 0);
        app.settle();
    }

    private static void assertShows(Activity screen, String... texts) {
        List<String> shown = AppDriver.visibleTexts(screen);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList(texts)));
    }

    /** Pulls the screen down to refresh it. */
    private void refresh(SwipeRefreshLayout srl) {
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(srl, "mListener").onRefresh();
        app.settle();
    }
}
