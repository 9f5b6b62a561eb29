/*
 * Robolectric tests that drive the app through an AppDriver backed by an in-memory server store:
 * each test registers a user, opens drawer screens and acts on list rows with synthesized touch
 * events. Results are checked three ways: visible screen text, the class of the activity each tap
 * opens, and rows in the store's tables such as follows, users and port_notices. The helpers build
 * on one another: swipe and tap both go through drag, and idle advances the main looper before
 * letting the driver settle. Tests that relaunch the app first remove the first promotions row and
 * may edit store tables between launches.
 */
package com.seltevex.hphstacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.seltevex.hphstacks.manager.HPH_Appconfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

/** Shipping information, rail schedule and the port updates they pop up, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class ShippingRailTest {
    /**
     * Driver for the app under test, made fresh in setUp and closed in tearDown, so each test
     * edits its own server store.
     */
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        // Closes the driver after every test, whether the test passed or failed.
        app.close();
    }

    @Test
    public void shippingInformationJob() {
        // The returned activity is the home screen reached after registration; later lookups on it
        // find the drawer and list views.
        Activity home = app.register("Harbour Container Terminal", 3);
        app.click(home, R.id.drawer_button_shipping_info);
        ListView list = home.findViewById(R.id.lv_shipping);
        // With the default profile the list has four rows; with shipping_arrivals set to "0" it
        // shows six instead.
        assertEquals(4, list.getCount());
        assertTrue(texts(home).containsAll(List.of("Harbour Star", "Nordic Tern", "Pacific Lantern", "Amber Coast")));

        // A half-width swipe on row 0 adds a follows row in category shipping for voyage V1001.
        swipe(list, 0);
        assertEquals("V1001", follow("shipping").get("voyage_id").getAsString());

        // A tap is a drag with zero offset, so it opens the row's detail instead of following;
        // app.next returns the activity that the tap started.
        tap(list, 0);
        Activity detail = app.next(home);
        assertEquals(HPH_ShippingInformationArrivalsDetail.class, detail.getClass());
        assertTrue(texts(detail).containsAll(List.of("Harbour Star", "HS112E", "Actual Time of Arrival", "Unfollow this Vessel")));
        // The vessel is already followed, so the button removes the follow row and its label flips
        // back to the follow text.
        app.click(detail, R.id.btn_follow_this_vessel);
        assertNull(follow("shipping"));
        assertEquals("Follow this Vessel", ((TextView) detail.findViewById(R.id.btn_follow_this_vessel)).getText().toString());
    }

    @Test
    public void displayPreferencesPickTheTabsAndEachTabOpensItsDetail() {
        // The profile is edited before registering so that the preference applies from the first
        // screen on: arrivals are hidden and the list shows every call.
        app.server.store.find("bus", "bu_code", "HCT").getAsJsonObject("profile").addProperty("shipping_arrivals", "0");
        Activity home = app.register("Harbour Container Terminal", 3);
        app.click(home, R.id.drawer_button_shipping_info);
        assertEquals(View.GONE, home.findViewById(R.id.tv_arrivals).getVisibility());
        ListView list = home.findViewById(R.id.lv_shipping);
        assertEquals("every call, by departure", 6, list.getCount());
        tap(list, 1);
        Activity departed = app.next(home);
        assertEquals(HPH_ShippingInformationDeparturesDetail.class, departed.getClass());
        assertTrue(texts(departed).containsAll(List.of("Celtic Breeze", "Actual Time of Departure", "Follow this Vessel")));

        // The list is looked up again after the tab switch rather than reusing the earlier
        // reference.
        app.click(home, R.id.tv_closing);
        list = home.findViewById(R.id.lv_shipping);
        assertEquals("vessels still taking boxes", 3, list.getCount());
        tap(list, 0);
        Activity closing = app.next(home);
        assertEquals(HPH_ShippingInformationClosingDetail.class, closing.getClass());
        assertTrue(texts(closing).containsAll(List.of("Pacific Lantern", "PL210E")));
    }

    @Test
    public void pushedVoyageOpensItsTabAndDetail() {
        Activity start = app.register("Harbour Container Terminal", 3);
        app.server.store.table("promotions").remove(0);
        // The push intent carries a controller extra and the voyage id V1002, as a notification
        // tap would deliver to the launch screen.
        Intent push = new Intent(start, HPH_AppLaunchScreen.class).putExtra("controller", "4").putExtra("controller_id", "V1002");
        // app.follow resolves the launch screen to the home activity it leads to.
        Activity home = app.follow(app.start(push));
        // Two seconds of looper time let the delayed work from the push run before the tab, date
        // and detail are checked.
        idle(2000);
        assertEquals(1, ((TabHost) home.findViewById(android.R.id.tabhost)).getCurrentTab());
        assertEquals("departures", "2026-10-05", ((TextView) home.findViewById(R.id.tv_date)).getText().toString());
        Activity detail = app.next(home);
        assertEquals(HPH_ShippingInformationDeparturesDetail.class, detail.getClass());
        assertTrue(texts(detail).containsAll(List.of("Nordic Tern", "NT045W")));
    }

    @Test
    public void firstNotificationReplyPopsUpNewPortUpdatesOnce() {
        Activity home = app.register("Harbour Container Terminal", 3);
        app.click(home, R.id.drawer_button_rail_schedule);
        DialogFragment announcement = (DialogFragment) home.getFragmentManager().findFragmentByTag("portupdate");
        assertTrue(texts(home).contains("Terminal Announcement"));
        assertTrue(announcement.getArguments().getString("content").contains("Holiday gate hours"));
        JsonObject user = app.server.store.user(HPH_Appconfig.getuserid(home));
        // Showing the dialog records N2 in the user's port_notices_shown list in the store.
        assertTrue(user.getAsJsonArray("port_notices_shown").toString().contains("N2"));

        // The next start checks again: nothing new, no pop-up; a new announcement pops up.
        app.server.store.table("promotions").remove(0);
        // The relaunch finds no notice that has not already been shown, so the haulier screen gets
        // no portupdate dialog.
        home = app.follow(app.launch());
        app.click(home, R.id.drawer_button_haulier_info);
        assertNull(home.getFragmentManager().findFragmentByTag("portupdate"));
        // deepCopy leaves N1 in the table unchanged while the copy becomes the new notice N4.
        JsonObject notice = app.server.store.find("port_notices", "notice_id", "N1").deepCopy();
        notice.addProperty("notice_id", "N4");
        notice.addProperty("content", "<p>Gate 3 is open again.</p>");
        app.server.store.table("port_notices").add(notice);
        home = app.follow(app.launch());
        app.click(home, R.id.drawer_button_haulier_info);
        announcement = (DialogFragment) home.getFragmentManager().findFragmentByTag("portupdate");
        assertEquals("<p>Gate 3 is open again.</p>", announcement.getArguments().getString("content"));
    }

    @Test
    public void aRegisteredStartOnShippingPopsUpANewNoticeFromTheLaunchersList() {
        // Registering with 1 instead of 3 makes the later relaunch open on tab 1, which the
        // assertion below checks.
        app.register("Harbour Container Terminal", 1);
        app.server.store.table("promotions").remove(0);
        JsonObject notice = app.server.store.find("port_notices", "notice_id", "N1").deepCopy();
        notice.addProperty("notice_id", "N4");
        notice.addProperty("content", "<p>Gate 3 is open again.</p>");
        app.server.store.table("port_notices").add(notice);
        Activity home = app.follow(app.launch());
        assertEquals(1, ((TabHost) home.findViewById(android.R.id.tabhost)).getCurrentTab());
        DialogFragment announcement = (DialogFragment) home.getFragmentManager().findFragmentByTag("portupdate");
        assertEquals("<p>Gate 3 is open again.</p>", announcement.getArguments().getString("content"));
    }

    @Test
    public void voyagesGoneFromTheScheduleAreReported() {
        Activity home = app.register("Harbour Container Terminal", 3);
        app.click(home, R.id.drawer_button_shipping_info);
        ListView list = home.findViewById(R.id.lv_shipping);
        // The voyage is removed after the list is built, so row 0 still shows V1001 while the
        // store no longer has it.
        app.server.store.remove("voyages", app.server.store.find("voyages", "voyage_id", "V1001"));
        // The swipe then reports the missing voyage and creates no follow row.
        swipe(list, 0);
        assertTrue(texts(home).contains("This voyage is no longer on the schedule."));
        assertNull(follow("shipping"));
        // Tapping the same stale row opens a screen that shows the same message.
        tap(list, 0);
        assertTrue(texts(app.next(home)).contains("This voyage is no longer on the schedule."));
    }

    @Test
    public void railScheduleJob() {
        Activity home = app.register("Harbour Container Terminal", 3);
        app.click(home, R.id.drawer_button_rail_schedule);
        // 600 ms covers the 500 ms delay before the rail list loads.
        idle(600);
        ListView list = home.findViewById(R.id.lv_rail);
        assertEquals(3, list.getCount());
        assertTrue(texts(home).containsAll(List.of("FL4M21", "Leeds", "GB6E02")));
        // Swiping row 1 follows rail schedule R302.
        swipe(list, 1);
        assertEquals("R302", follow("rail").get("rail_schedule_id").getAsString());
        tap(list, 1);
        Activity inbound = app.next(home);
        assertEquals(HPH_RailScheduleInbound.class, inbound.getClass());
        assertTrue(texts(inbound).containsAll(List.of("FL4M35", "Northern Freight Rail", "Manchester", "13:15", "Unfollow this Train")));

        // Switching to the outbound tab schedules another delayed load, hence the second idle.
        app.click(home, R.id.tv_outbound);
        idle(600);
        list = home.findViewById(R.id.lv_rail);
        assertEquals(2, list.getCount());
        tap(list, 1);
        Activity outbound = app.next(home);
        assertEquals(HPH_RailScheduleOutbound.class, outbound.getClass());
        assertTrue(texts(outbound).containsAll(List.of("GB6E05", "Birmingham", "16:45", "Follow this Train")));
        app.click(outbound, R.id.btn_follow_this_train);
        // follow returns the last matching row, so R402 is reported even though R302 is also
        // followed.
        assertEquals("R402", follow("rail").get("rail_schedule_id").getAsString());
        assertEquals("Unfollow this Train", ((TextView) outbound.findViewById(R.id.btn_follow_this_train)).getText().toString());
    }

    @Test
    public void aPushWithoutControllerLeavesTheRailScheduleWorking() {
        Activity start = app.register("Harbour Container Terminal", 3);
        app.server.store.table("promotions").remove(0);
        // This push has a title and terminal_port but no controller extra.
        Intent push = new Intent(start, HPH_AppLaunchScreen.class).putExtra("title", "Gate 3 is open again.").putExtra("terminal_port", "HCT");
        Activity home = app.follow(app.start(push));
        app.click(home, R.id.drawer_button_rail_schedule);
        idle(600);
        // The rail list still loads its three inbound rows after such a push.
        assertEquals(3, ((ListView) home.findViewById(R.id.lv_rail)).getCount());
    }

    /** The user's follow of a category, or null. */
    private JsonObject follow(String category) {
        // The loop keeps overwriting found, so the last follows row in the category wins; with no
        // match or an empty table the result is null.
        JsonObject found = null;
        for (com.google.gson.JsonElement row : app.server.store.table("follows")) {
            if (row.getAsJsonObject().get("category").getAsString().equals(category)) {
                found = row.getAsJsonObject();
            }
        }
        return found;
    }

    private static List<String> texts(Activity screen) {
        return AppDriver.visibleTexts(screen);
    }

    /** Lets the app's delayed work run (the rail list loads 500 ms after a tab is chosen). */
    private void idle(long ms) {
        // idleFor advances the looper clock and runs every task due by then; settle then lets the
        // driver finish any follow-up work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        app.settle();
    }

    /** Drags a row sideways by half the list's width, as a user follows a voyage or a train. */
    private void swipe(ListView list, int position) {
        // For a 400 px wide list, dx is 200 px; the one-second idle lets the follow request
        // complete before the store is checked.
        drag(list, position, list.getWidth() / 2f);
        idle(1000);
    }

    private void tap(ListView list, int position) {
        // With dx 0, the down, move and up events land on the same point, so the list sees a tap.
        drag(list, position, 0);
    }

    private void drag(ListView list, int position, float dx) {
        // Child views are indexed from the first visible row, so only a row currently on screen
        // can be dragged; an off-screen position yields a null child and a NullPointerException on
        // the next line.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // The touch starts a quarter of the way across the row, at its vertical middle, in the
        // list's coordinates.
        float x = row.getWidth() / 4f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            // Five moves 10 ms apart each add a fifth of dx; for dx 200 the x offsets are 40, 80,
            // 120, 160 and 200.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 5, y, 0));
        }
        // The up event at t plus 60 ms ends the gesture at the full offset, then the driver
        // settles.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + dx, y, 0));
        app.settle();
    }
}
