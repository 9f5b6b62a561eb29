/*
 * Robolectric tests that drive the app through an AppDriver: register a terminal, log in, open
 * vessel productivity from the drawer, click list rows and read back the texts on screen. The
 * server's data sits in app.server.store as JSON rows, and tests edit those rows between steps so
 * that a refresh, a rebuilt screen or a later open shows the change. Rows are clicked by child
 * index, and ListView.getChildAt reaches only rows already laid out, which the tall screen
 * qualifier leaves room for. Each screen a click opens is fetched with app.next on the screen that
 * opened it.
 */
package com.seltevex.hphstacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.seltevex.hphstacks.entity.tas.TasShippingCode;
import com.seltevex.hphstacks.manager.HPH_Appconfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Vessel operations after login: shipping lines, a line's vessel calls, quay crane productivity, and the line picker. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class VesselOperationsTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        // A new driver is built for each test here and closed in tearDown.
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void vesselOperationsJob() throws Exception {
        Activity home = app.register("Harbour Container Terminal", 3);
        app.logIn(home, "sam.carter@quayhaulage.example", "Harbour#2026");
        app.click(home, R.id.drawer_button_vessel_productivity);
        ListView lines = home.findViewById(R.id.vp_listview);
        assertEquals(5, lines.getCount());
        assertTrue(texts(home).containsAll(List.of("AQL", "Aqualine Shipping", "BWS", "Bluewater Shipping")));

        // Row 1 is Bluewater Shipping, as the line code on the opened screen confirms.
        app.click(lines.getChildAt(1));
        Activity detail = app.next(home);
        assertEquals("BWS", detail.getIntent().getStringExtra("line_code"));
        assertTrue(texts(detail).containsAll(List.of("2026-12-17", "05:40", "Not Yet Started", "Pacific Lantern", "On Schedule",
                "Harbour Star", "26 hrs", "Behind schedule by 3.0 hrs", "Coral Dawn", "Departed", "Seabright")));
        ListView calls = detail.findViewById(R.id.vp_listview);
        // Each call row is clicked open before its crane button is pressed; row 1 is the Harbour
        // Star call, voyage HS112E, with two cranes.
        app.click(calls.getChildAt(1).findViewById(R.id.vp_vessel_row));
        app.click(calls.getChildAt(1).findViewById(R.id.btn_view_qc_productivity));
        Activity cranes = app.next(detail);
        assertEquals(HPH_MOLCelebration.class, cranes.getClass());
        assertTrue(texts(cranes).containsAll(List.of("Harbour Star", "Voyage Code: HS112E", "2 quay cranes working on Harbour Star",
                "#QC05", "620", "410", "210", "20.5", "10h 15m")));
        // Clicking the second crane entry brings its own figures into view: #QC06 with 370 and
        // 250.
        app.click(((ViewGroup) cranes.findViewById(R.id.ll_qc_list)).getChildAt(1));
        assertTrue(texts(cranes).containsAll(List.of("#QC06", "370", "250")));

        // The crane has moved on since: a pull on the screen shows it.
        craneOf("VO-11", 0).addProperty("load_done", "200");
        // The store edit on VO-11's first crane shows only after the pull: the same screen then
        // reads 470 and 120 where it read 410 and 210.
        refresh(cranes);
        assertTrue(texts(cranes).containsAll(List.of("#QC05", "470", "120")));
    }

    @Test
    public void sectionsFollowTheCallsAndTheirCranes() {
        Activity home = app.register("Harbour Container Terminal", 3);
        app.click(home, R.id.drawer_button_vessel_productivity);
        // Before login the drawer entry switches the tab host to tab 17, the login tab, instead of
        // showing the line list.
        assertEquals("not logged in: to the login", 17, ((TabHost) home.findViewById(android.R.id.tabhost)).getCurrentTab());
        app.logIn(home, "sam.carter@quayhaulage.example", "Harbour#2026");
        app.click(home, R.id.drawer_button_vessel_productivity);

        // Aqualine Shipping has no vessel calls in the store, so its screen has an empty list and
        // the no-vessel string.
        Activity none = open(home, "AQL");
        assertEquals(0, ((ListView) none.findViewById(R.id.vp_listview)).getCount());
        assertTrue(texts(none).contains(none.getString(R.string.vessel_productivity_no_vessel)));

        Activity detail = open(home, "BWS");
        ListView calls = detail.findViewById(R.id.vp_listview);
        // Row 0 is a call with no cranes: even once opened, its crane button stays GONE.
        app.click(calls.getChildAt(0).findViewById(R.id.vp_vessel_row));
        assertEquals("no cranes yet", View.GONE, calls.getChildAt(0).findViewById(R.id.btn_view_qc_productivity).getVisibility());
        // Row 3 is a departed call; opening it shows its actual completion and departure times.
        app.click(calls.getChildAt(3).findViewById(R.id.vp_vessel_row));
        assertTrue(texts(detail).containsAll(List.of("Actual Completion", "2026-12-15 20:40", "Actual Departure", "2026-12-15 23:10")));

        // VO-11 holds two cranes, so removing element 0 twice leaves its crane array empty for the
        // crane screen opened next.
        app.server.store.find("vessel_operations", "vessel_productivity_id", "VO-11").getAsJsonArray("cranes").remove(0);
        app.server.store.find("vessel_operations", "vessel_productivity_id", "VO-11").getAsJsonArray("cranes").remove(0);
        app.click(calls.getChildAt(1).findViewById(R.id.vp_vessel_row));
        app.click(calls.getChildAt(1).findViewById(R.id.btn_view_qc_productivity));
        Activity cranes = app.next(detail);
        assertTrue(texts(cranes).contains("No quay crane is working on Harbour Star yet."));
    }

    @Test
    public void aLoginEndedOnTheServerIsReportedOnTheRebuiltScreen() {
        Activity home = app.register("Harbour Container Terminal", 3);
        app.logIn(home, "sam.carter@quayhaulage.example", "Harbour#2026");
        app.click(home, R.id.drawer_button_vessel_productivity);
        // The device's login has ended on the server when the screen is built again (the phone is turned).
        app.server.store.user(HPH_Appconfig.getuserid(home)).addProperty("user_hash", "");
        // recreate returns the rebuilt activity, so home is reassigned; settle lets that screen's
        // requests answer before the text check.
        home = app.lifecycle(home).recreate().get();
        app.settle();
        assertTrue(texts(home).contains("Log in to see vessel operations."));
        // The ended login is reported on the screen itself, which is not closed.
        assertFalse(home.isFinishing());
    }

    @Test
    public void shippingLinePickerReturnsTheLineCode() {
        Activity home = app.register("Harbour Container Terminal", 3);
        // The appointment screen opens itself as the picker with the lines of its own reply.
        ArrayList<TasShippingCode> codes = new Gson().fromJson(app.server.store.findAll("shipping_lines", "bu_code", "HCT").toString(),
                new TypeToken<ArrayList<TasShippingCode>>() { }.getType());
        // Gson turns the store's HCT shipping_lines rows into TasShippingCode objects, passed as
        // "shipping_codes" along with the boolean select extra.
        Activity picker = app.start(new Intent(home, HPH_TAS_New_Appt_Search_Cntr.class)
                .putExtra(HPH_Appconfig.tas_new_appointment_select_shipping_code, true).putExtra("shipping_codes", codes));
        List<String> texts = texts(picker);
        assertTrue(texts.containsAll(List.of("Owner / Shipping Line", "CMX", "Coral Marine Express")));
        assertFalse(texts.contains(picker.getString(R.string.connection_error)));
        // Row 2 is CMX; picking it finishes the screen with RESULT_OK and the code under
        // "lineCode".
        app.click(((ListView) picker.findViewById(R.id.vp_listview)).getChildAt(2));
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("CMX", shadowOf(picker).getResultIntent().getStringExtra("lineCode"));
    }

    /** Opens a shipping line from the list on the vessel operations tab. */
    private Activity open(Activity home, String lineCode) {
        ListView lines = home.findViewById(R.id.vp_listview);
        // Row descriptions start "vessel;<code>;", and the trailing semicolon keeps a code from
        // matching a longer code it is a prefix of; every matching row is clicked before the
        // opened screen is fetched.
        for (int i = 0; i < lines.getChildCount(); i++) {
            if (lines.getChildAt(i).getContentDescription().toString().startsWith("vessel;" + lineCode + ";")) {
                app.click(lines.getChildAt(i));
            }
        }
        return app.next(home);
    }

    /**
     * Returns the row held in the store, so properties added to it change what the server answers
     * next.
     */
    private JsonObject craneOf(String call, int index) {
        return app.server.store.find("vessel_operations", "vessel_productivity_id", call).getAsJsonArray("cranes").get(index).getAsJsonObject();
    }

    /** Pulls the screen down, as a user refreshes it. */
    private void refresh(Activity screen) throws Exception {
        // Reads SwipeRefreshLayout's private mListener by reflection and calls its onRefresh, the
        // handler a pull gesture runs; getDeclaredField throws NoSuchFieldException if the library
        // has no field by that name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(screen.findViewById(R.id.swipe_container))).onRefresh();
        // settle lets the reload's replies land before the caller reads texts.
        app.settle();
    }

    private static List<String> texts(Activity screen) {
        return AppDriver.visibleTexts(screen);
    }
}
