/*
 * Drives the app end to end through AppDriver to check haulier information and container inquiry.
 * AppDriver registers the device with a named terminal and runs a test server whose store the
 * tests both read and edit. The haulier tests cover look-ups, follows, per-tab history and VGM
 * access; the inquiry tests search by container, bill of lading and shipping bill. setUp creates a
 * fresh driver for each test and tearDown closes it. lookUp and search type text, tap the screen's
 * button and then advance the main looper so replies arrive before assertions, while follow()
 * reads back what the server stored.
 */
package com.seltevex.hphstacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.model.HPH_ExpandableItem;
import com.seltevex.hphstacks.model.HPH_RadioButton;
import com.seltevex.hphstacks.model.HPH_TextInputBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Haulier information (collections, deliveries, follows, history, details, VGM access) and container inquiry. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class HaulierInquiryTest {
    /**
     * Created anew for each test and closed after it.
     */
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void haulierInformationJob() {
        Activity home = app.register("Harbour Container Terminal", 3);
        app.click(home, R.id.drawer_button_haulier_info);
        EditText box = home.findViewById(R.id.et_haulier);
        app.click(box);
        box.setText("AQLU");
        app.settle();
        ViewGroup suggestions = home.findViewById(R.id.lv_search_results);
        // settle lets the suggestion list fill from the typed prefix before it is read; both
        // suggestions share that prefix.
        assertEquals(List.of("AQLU2000033", "AQLU2000044"), rowTexts(suggestions, R.id.tv_search));
        app.click(suggestions.getChildAt(0));
        // Picking a suggestion runs the look-up, and the result panel shows status, vessel,
        // terminal and yard block.
        assertTrue(texts(home).containsAll(List.of("AQLU2000033", "In Terminal", "Harbour Star", "Harbour Container Terminal", "B04", "Follow this Container")));

        app.click(home, R.id.btn_follow_this_container);
        // The server stores the follow under the container's internal id, not its number.
        // Collections follows carry type 0 here, while the deliveries test below sees 1.
        JsonObject follow = follow();
        assertEquals("C5003", follow.get("container_id").getAsString());
        assertEquals("0", follow.get("notification_type").getAsString());
        assertTrue(texts(home).contains("Unfollow this Container"));

        app.click(home, R.id.btn_view_container_detail_collections);
        // The container detail opens as a new activity, which next returns.
        Activity detail = app.next(home);
        assertEquals(HPH_HaulierInformationContainerDetail.class, detail.getClass());
        assertTrue(texts(detail).containsAll(List.of("HCT-BL-77120", "Yard B04-12-3", "In terminal")));
        // Each section is expanded by tapping its row header, because visibleTexts only sees
        // fields that are on screen.
        app.click(((ViewGroup) detail.findViewById(R.id.expand_voyage_info)).findViewById(R.id.rl_row));
        app.click(((ViewGroup) detail.findViewById(R.id.expand_wsc)).findViewById(R.id.rl_row));
        assertTrue(texts(detail).containsAll(List.of("Harbour Star / HS112E", "ATA", "2026-12-16 14:20", "25010 kg", "Released")));
    }

    @Test
    public void collectionsShowTheStageAndReportUnknownContainers() {
        Activity home = app.register("Harbour Container Terminal", 3);
        app.click(home, R.id.drawer_button_haulier_info);
        // An empty number runs no look-up and leaves the default instruction text in place.
        lookUp(home, "");
        assertEquals(home.getString(R.string.instruction), ((TextView) home.findViewById(R.id.tv_instruction)).getText().toString());

        // Lower-case input is shown upper-cased in the result.
        lookUp(home, "hctu1000011");
        assertTrue(texts(home).containsAll(List.of("HCTU1000011", "Vessel Arriving", "Nordic Tern", "14:00", "2026-12-18")));
        // The bar's content description names the stage reached and the terminal's stage count:
        // stage 1 of 4 here, and 4 of 4 for the collected box below.
        assertEquals("iv_stage;1;4", home.findViewById(R.id.im_collections_bar).getContentDescription());
        // After each result the tests tap tv_current_progress before the next look-up; the history
        // checks further down read the list only after this tap.
        app.click(home, R.id.tv_current_progress);
        lookUp(home, "HCTU1000022");
        assertTrue(texts(home).containsAll(List.of("Vessel Arrived", "Harbour Star", "06:00", "2026-12-16")));
        app.click(home, R.id.tv_current_progress);
        lookUp(home, "AQLU2000044");
        assertTrue(texts(home).containsAll(List.of("Collected", "Celtic Breeze", "09:45", "2026-12-15")));
        assertEquals("iv_stage;4;4", home.findViewById(R.id.im_collections_bar).getContentDescription());
        app.click(home, R.id.tv_current_progress);

        lookUp(home, "ABCU9999999");
        assertEquals("Container ABCU9999999 is not found in collections.", ((TextView) home.findViewById(R.id.tv_instruction)).getText().toString());
        // An export box that deliveries knows is still reported as not found in collections, and
        // the result panel stays hidden.
        lookUp(home, "CMXU3000055");
        assertEquals("an export box is not collected", "Container CMXU3000055 is not found in collections.",
                ((TextView) home.findViewById(R.id.tv_instruction)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.tab_collections).getVisibility());
    }

    @Test
    public void fiveStageTerminalsShowReadyForCollectionFirst() {
        Activity home = app.register("Harbour Port Terminal", 3);
        app.click(home, R.id.drawer_button_haulier_info);
        lookUp(home, "GSLU4000011");
        assertTrue(texts(home).containsAll(List.of("Ready for Collection", "Lotus Bay", "08:00", "2026-12-17")));
        assertEquals("iv_stage;4;5", home.findViewById(R.id.im_collections_bar).getContentDescription());
        app.click(home, R.id.tv_current_progress);
        // Editing the server store between two look-ups changes the answer, so each look-up asks
        // the server again. Once the box has a gate-out time it moves to stage 5 of 5 and that
        // time is shown.
        app.server.store.find("containers", "container_id", "C7001").addProperty("gate_out_time", "2026-12-17 10:30");
        lookUp(home, "GSLU4000011");
        assertTrue(texts(home).containsAll(List.of("Collected", "10:30")));
        assertEquals("iv_stage;5;5", home.findViewById(R.id.im_collections_bar).getContentDescription());
    }

    @Test
    public void deliveriesFollowPerTabAndHidePreEntryFollows() {
        Activity home = app.register("Harbour Container Terminal", 3);
        app.click(home, R.id.drawer_button_haulier_info);
        // tv_reliveries switches to the deliveries tab, so the look-ups below go to deliveries.
        app.click(home, R.id.tv_reliveries);
        lookUp(home, "CMXU3000055");
        View panel = home.findViewById(R.id.tab_deliveries);
        assertTrue(texts(home).containsAll(List.of("CMXU3000055", "Approved", "Open", "14:00", "In terminal", "No")));
        // Following from the deliveries panel stores type 1. A second tap deletes the server row
        // and resets the button label.
        app.click(panel.findViewById(R.id.btn_deliveries));
        assertEquals("1", follow().get("notification_type").getAsString());
        assertEquals("Unfollow this Container", ((TextView) panel.findViewById(R.id.btn_deliveries)).getText().toString());
        app.click(panel.findViewById(R.id.btn_deliveries));
        assertEquals(null, follow());
        assertEquals("Follow this Container", ((TextView) panel.findViewById(R.id.btn_deliveries)).getText().toString());

        app.click(panel.findViewById(R.id.tv_current_progress));
        lookUp(home, "CMXU3000066");
        assertTrue(texts(home).containsAll(List.of("Pre-entry", "21:30")));
        // A pre-entry box gets no follow button at all.
        assertEquals("a box not yet at the terminal can't be followed", View.GONE, panel.findViewById(R.id.btn_deliveries).getVisibility());

        app.click(panel.findViewById(R.id.tv_current_progress));
        // The deliveries history lists the newest look-up first. Collections keeps its own list,
        // which is empty because both look-ups here ran on the deliveries tab.
        assertEquals(List.of("CMXU3000066", "CMXU3000055"), rowTexts(home.findViewById(R.id.lv_recently_viewed), R.id.tv_recently));
        app.click(home, R.id.tv_collections);
        assertEquals(List.of(), rowTexts(home.findViewById(R.id.lv_recently_viewed), R.id.tv_recently));
    }

    @Test
    public void aCollectionsPushOnTheDeliveriesTabLooksUpCollections() {
        Activity home = app.register("Harbour Container Terminal", 3);
        app.click(home, R.id.drawer_button_haulier_info);
        app.click(home, R.id.tv_reliveries);
        ((HPH_Home) home).onNewIntent(new Intent(home, HPH_Home.class).putExtra("controller", "1")
                .putExtra("controller_id", "HCTU1000011").putExtra("terminal_port", "HCT"));
        // The push above carries controller 1, so it switches back to collections and looks up
        // controller_id even though the deliveries tab was open. The idle lets that request
        // finish.
        idle(1000);
        assertTrue(texts(home).toString(), texts(home).containsAll(List.of("HCTU1000011", "Vessel Arriving", "Nordic Tern")));
    }

    @Test
    public void historyKeepsTheTenLatestLookUps() {
        Activity home = app.register("Harbour Container Terminal", 3);
        // History lives one entry per key: the BU key, an underscore, the collections history key
        // and a slot index from 0 to 9, with slot 0 the newest.
        String key = HPH_Appconfig.getSp(home).getString(HPH_Appconfig.bu_key, "") + "_" + HPH_Appconfig.recently_collections_key;
        SharedPreferences.Editor editor = HPH_Appconfig.getSp(home).edit();
        for (int i = 0; i < 10; i++) {
            // Slot 4 holds a real container, so a later look-up of it can be checked for moving up
            // rather than being duplicated.
            editor.putString(key + i, i == 4 ? "HCTU1000011" : "TSTU000000" + i);
        }
        editor.commit();
        app.click(home, R.id.drawer_button_haulier_info);
        ViewGroup history = home.findViewById(R.id.lv_recently_viewed);
        assertEquals(10, history.getChildCount());

        // A new look-up goes to the top and pushes out the oldest entry, slot 9, so the list stays
        // at ten.
        lookUp(home, "AQLU2000044");
        app.click(home, R.id.tv_current_progress);
        List<String> rows = rowTexts(history, R.id.tv_recently);
        assertEquals(10, rows.size());
        assertEquals("AQLU2000044", rows.get(0));
        assertFalse("the oldest is dropped", rows.contains("TSTU0000009"));

        lookUp(home, "HCTU1000011");
        app.click(home, R.id.tv_current_progress);
        rows = rowTexts(history, R.id.tv_recently);
        // Looking up the box from slot 4 lifts it to the top and shifts the entries above it down
        // one place, giving HCTU1000011, AQLU2000044 and then TSTU0000000.
        assertEquals(List.of("HCTU1000011", "AQLU2000044", "TSTU0000000"), rows.subList(0, 3));
        assertEquals("moved to the top, not repeated", 10, rows.size());

        // im_left on row 1 deletes AQLU2000044. The remaining entries close up into slots 0 to 8,
        // leaving nine rows and slot 9 empty in preferences.
        app.click(history.getChildAt(1).findViewById(R.id.im_left));
        assertEquals(List.of("HCTU1000011", "TSTU0000000"), rowTexts(history, R.id.tv_recently).subList(0, 2));
        assertEquals(9, history.getChildCount());
        assertEquals("", HPH_Appconfig.getSp(home).getString(key + "9", ""));
    }

    @Test
    public void vgmIsBehindItsAccessCheck() {
        Activity home = app.register("Harbour Container Terminal", 3);
        app.click(home, R.id.drawer_button_haulier_info);
        lookUp(home, "AQLU2000033");
        app.click(home, R.id.btn_view_vgm_collections);
        TabHost tabs = home.findViewById(android.R.id.tabhost);
        // Without a login, the VGM button sends the user to the login tab instead of opening VGM.
        assertEquals("not logged in: to the login", 17, tabs.getCurrentTab());

        app.logIn(home, "sam.carter@quayhaulage.example", "Harbour#2026");
        app.click(home, R.id.drawer_button_haulier_info);
        // Reopening haulier information after the login closes the panel that was left open.
        assertEquals("the panel left for the login is closed", View.GONE, home.findViewById(R.id.tab_collections).getVisibility());
        // Row 0 of the history is the last look-up, AQLU2000033, so tapping it repeats that
        // look-up.
        app.click(((ViewGroup) home.findViewById(R.id.lv_recently_viewed)).getChildAt(0));
        idle(1000);
        app.click(home, R.id.btn_view_vgm_collections);
        // VGM opens as a separate activity carrying the number, the internal id and type 0, the
        // same value a collections follow stores.
        Intent vgm = shadowOf(home).getNextStartedActivity();
        assertEquals(HPH_VGM.class.getName(), vgm.getComponent().getClassName());
        assertEquals("AQLU2000033", vgm.getStringExtra("container_no"));
        assertEquals("C5003", vgm.getStringExtra("container_id"));
        assertEquals("0", vgm.getStringExtra("type"));
    }

    @Test
    public void containerInquiryJob() {
        Activity home = app.register("Harbour Container Terminal", 3);
        app.click(home, R.id.drawer_button_container_inquiry);
        search(home, "AQLU2000033");
        ListView visits = home.findViewById(R.id.list_containers);
        assertEquals(2, visits.getCount());
        assertTrue(texts(home).containsAll(List.of("Container Visit History", "Container Status: Import - In terminal", "Container Status: Export - Loaded")));
        // Expanding the first visit shows its time. Its trigger button then opens haulier
        // information for that container within the home screen.
        app.click(visits.getChildAt(0).findViewById(R.id.rl_row));
        assertTrue(texts(home).contains("2026-12-16 14:20"));
        app.click(visits.getChildAt(0).findViewById(R.id.btn_trigger));
        idle(500);
        assertTrue(texts(home).containsAll(List.of("Haulier Information", "AQLU2000033", "In Terminal", "B04", "Follow this Container")));
    }

    @Test
    public void inquiryByBillsOfLadingAndShippingBillsAndItsErrors() {
        Activity home = app.register("Harbour Container Terminal", 3);
        app.click(home, R.id.drawer_button_container_inquiry);
        search(home, "");
        // Empty criteria show the search error, and an unknown number gets its own message.
        assertTrue(texts(home).contains(home.getString(R.string.ci_search_cntr_no_error)));
        search(home, "ZZZU0000000");
        assertTrue(texts(home).contains("Container ZZZU0000000 has no visit on record."));

        app.click(home, R.id.rl_tab_bl_or_sb);
        HPH_TextInputBox criteria = home.findViewById(R.id.input_search_criteria);
        criteria.setText("HCT-BL-77120");
        app.click(((HPH_RadioButton) home.findViewById(R.id.radio_bol)).getCheckboxView());
        // Tapping the radio that is already checked leaves the typed criteria untouched.
        assertEquals("the radio already checked keeps the typed bill", "HCT-BL-77120", criteria.getText());
        search(home, "HCT-BL-77120");
        ListView list = home.findViewById(R.id.list_containers);
        // The list has the bill row first and then one row per container.
        assertEquals("the bill and its three boxes", 4, list.getCount());
        assertTrue(texts(home).containsAll(List.of("HCT-BL-77120", "Harbour Star HS112E", "Lakeside Ceramics Ltd", "AQLU2000033")));
        app.click(list.getChildAt(1).findViewById(R.id.rl_row));
        // Row 1's trigger replaces the list with that container's visit history, two visits, and
        // Back returns to the list.
        app.click(list.getChildAt(1).findViewById(R.id.btn_trigger));
        idle(500);
        assertEquals(2, ((ListView) home.findViewById(R.id.list_containers)).getCount());
        assertTrue(texts(home).contains("Container Visit History"));
        home.onBackPressed();
        idle(500);
        // Rows keep the expanded state they had before the trip in both directions: row 1 stays
        // open here, then stays closed once collapsed, while row 2 stays open.
        assertTrue("rows opened stay open", expanded(list, 1));
        app.click(list.getChildAt(1).findViewById(R.id.rl_row));
        app.click(list.getChildAt(2).findViewById(R.id.rl_row));
        app.click(list.getChildAt(2).findViewById(R.id.btn_trigger));
        idle(500);
        home.onBackPressed();
        idle(500);
        assertFalse("rows closed stay closed", expanded(list, 1));
        assertTrue(expanded(list, 2));

        // Back from the bill list returns to the search form, where the shipping bill radio is
        // chosen.
        home.onBackPressed();
        idle(500);
        app.click(home, R.id.rl_tab_bl_or_sb);
        app.click(((HPH_RadioButton) home.findViewById(R.id.radio_ship_bill)).getCheckboxView());
        search(home, "SB-2026-0000");
        // An unknown shipping bill gets its own message. The lower-case number below still matches
        // and lists three rows carrying both statuses.
        assertTrue(texts(home).contains("Shipping bill SB-2026-0000 is not found."));
        search(home, "sb-2026-4410");
        assertEquals(3, ((ListView) home.findViewById(R.id.list_containers)).getCount());
        assertTrue(texts(home).containsAll(List.of("Harbourside Foods plc", "Container Status: In terminal", "Container Status: Pre-entry")));
    }

    @Test
    public void containerInquiryHaulierShowsAPassedReplyWithItsFollowState() throws Exception {
        Activity home = app.register("Harbour Container Terminal", 3);
        app.click(home, R.id.drawer_button_haulier_info);
        app.click(home, R.id.tv_reliveries);
        lookUp(home, "CMXU3000055");
        // The container is followed first, so the inquiry screen has an existing follow to
        // reflect.
        app.click(home.findViewById(R.id.tab_deliveries).findViewById(R.id.btn_deliveries));

        // What the inquiry's "Haulier information" gets back for an export visit.
        String reply = post("/bu/HCT/api/haulier_deliveries", "{\"container_id\":\"C6001\",\"container_no\":\"CMXU3000055\"}");
        // The screen takes the raw reply as jsonStr and the deliveries id. It shows Unfollow
        // because the follow made above is on the server.
        Activity screen = app.start(new Intent(home, HPH_ContainerInquiryHaulier.class)
                .putExtra("id", HPH_Appconfig.id_haulier_deliveries).putExtra("jsonStr", reply));
        assertTrue(texts(screen).containsAll(List.of("Haulier Information", "CMXU3000055", "In terminal", "Unfollow this Container")));
        // Tapping the button deletes the follow on the server, and btn_back finishes the screen.
        app.click(screen.findViewById(R.id.btn_deliveries));
        assertEquals(null, follow());
        app.click(screen, R.id.btn_back);
        assertTrue(screen.isFinishing());
    }

    /** Types a container number into the box and taps Go. */
    private void lookUp(Activity home, String number) {
        ((EditText) home.findViewById(R.id.et_haulier)).setText(number);
        // The 1000 ms idle lets the reply and any timed UI work land before the caller asserts.
        app.click(home, R.id.btn_hi_go);
        idle(1000);
    }

    /**
     * Inquiry counterpart of lookUp: it sets the criteria, taps blue_button and idles 500 ms.
     */
    private void search(Activity home, String criteria) {
        ((HPH_TextInputBox) home.findViewById(R.id.input_search_criteria)).setText(criteria);
        app.click(home, R.id.blue_button);
        idle(500);
    }

    private static boolean expanded(ListView list, int row) {
        // A row counts as expanded when its HPH_ExpandableItem shows its child container.
        return ((HPH_ExpandableItem) list.getChildAt(row).findViewById(R.id.expandable_item)).getExpandItemsParentView().getVisibility() == View.VISIBLE;
    }

    private JsonObject follow() {
        // Scans every follows row and keeps the last one in the haulier category. It returns null
        // when there is none, which the unfollow checks rely on.
        JsonObject found = null;
        for (JsonElement row : app.server.store.table("follows")) {
            found = row.getAsJsonObject().get("category").getAsString().equals("haulier") ? row.getAsJsonObject() : found;
        }
        return found;
    }

    private static List<String> rowTexts(ViewGroup rows, int textId) {
        // Reads the given text view from each child currently in the group, so a ListView yields
        // only its laid-out rows.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            texts.add(((TextView) rows.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private static List<String> texts(Activity screen) {
        return AppDriver.visibleTexts(screen);
    }

    private void idle(long ms) {
        // Advances the main looper by the given time, then lets AppDriver settle any pending work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        app.settle();
    }

    private String post(String path, String body) throws Exception {
        // Sends a plain POST to the test server and reads the body as UTF-8; an error status makes
        // getInputStream throw.
        HttpURLConnection connection = (HttpURLConnection) new URL(app.server.baseUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
