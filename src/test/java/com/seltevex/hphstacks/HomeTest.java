/*
 * Checks HPH_Home against the test server: the start tab, the order and flags of the drawer
 * entries, the notification badge, push routing, Back and the night mode switch. The static
 * helpers tab, drawer and follow are also used by other tests. follow writes a row into the
 * server's follows table so the badge has something to count. Each test registers the device with
 * a terminal first, and edits to that terminal's profile change the drawer the app shows.
 */
package com.seltevex.hphstacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.seltevex.hphstacks.manager.HPH_Appconfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** HPH_Home: drawer, start tab, notification badge, push routing, Back and the day/night switch. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.close();
    }

    /**
     * Tabs are compared by their TabHost index, and the tests pin those indices.
     */
    static int tab(Activity home) {
        return ((TabHost) home.findViewById(android.R.id.tabhost)).getCurrentTab();
    }

    /** The drawer entries a user sees, top to bottom. */
    static List<Integer> drawer(Activity home) {
        // Only VISIBLE children are collected, so hidden entries drop out while the rest keep the
        // order of ll_visible.
        List<Integer> ids = new ArrayList<>();
        ViewGroup visible = home.findViewById(R.id.ll_visible);
        for (int i = 0; i < visible.getChildCount(); i++) {
            if (visible.getChildAt(i).getVisibility() == View.VISIBLE) {
                ids.add(visible.getChildAt(i).getId());
            }
        }
        return ids;
    }

    /** A followed item of the device's user, as the follow services keep it. */
    static void follow(AppDriver app, Activity home, String category, String idField, String id, String description) {
        JsonObject row = new JsonObject();
        row.addProperty("user_id", HPH_Appconfig.getuserid(home));
        row.addProperty("category", category);
        // Each row gets a fresh id from the store, with push notification on and email off.
        row.addProperty("notification_id", app.server.store.newId());
        row.addProperty(idField, id);
        row.addProperty("description", description);
        row.addProperty("notification_type", "0");
        row.addProperty("push_notification", "1");
        row.addProperty("email_notification", "0");
        row.addProperty("email_notification_email", "");
        app.server.store.table("follows").add(row);
    }

    @Test
    public void homeShowsDrawerBadgeAndAsksBeforeLeaving() {
        Activity home = app.register("Harbour Container Terminal", 3);
        // With no home screen chosen, this terminal starts at tab 11.
        assertEquals(11, tab(home));
        assertEquals(Arrays.asList(R.id.drawer_button_login, R.id.drawer_button_shipping_info, R.id.drawer_button_haulier_info,
                R.id.drawer_button_rail_schedule, R.id.drawer_button_tas, R.id.drawer_button_copino, R.id.drawer_button_cms,
                R.id.drawer_button_eir, R.id.drawer_button_vessel_productivity, R.id.drawer_button_truck_manifest,
                R.id.drawer_button_qr_code, R.id.drawer_button_container_inquiry, R.id.drawer_button_nbis_exchange_rate,
                R.id.drawer_button_nbis_draft_invoice, R.id.drawer_button_nbis_invoice_verification,
                R.id.drawer_button_terminal_updates, R.id.drawer_button_about, R.id.drawer_button_my_profile,
                R.id.drawer_button_app_information, R.id.drawer_button_more), drawer(home));
        TextView badge = home.findViewById(R.id.notification_count);
        assertEquals("0", badge.getText().toString());

        follow(app, home, "port", "port_id", "announcement", "Terminal announcements");
        // The badge is read again after a drawer tap, and it now shows 1 for the follow just
        // added.
        app.click(home, R.id.drawer_button_about);
        assertEquals("1", badge.getText().toString());
        // Tapping the badge opens tab 12, the notification settings screen.
        app.click(badge);
        assertEquals(12, tab(home));
        assertEquals("Activate Notifications", ((TextView) home.findViewById(R.id.tv_header)).getText().toString());

        // Back asks for confirmation first: the negative button keeps the activity and the
        // positive button finishes it.
        home.onBackPressed();
        assertTrue(AppDriver.visibleTexts(home).contains("Do you want to exit the app?"));
        app.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(home.isFinishing());
        home.onBackPressed();
        app.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
    }

    @Test
    public void dayNightSwitchIsKept() {
        Activity home = app.register("Harbour Container Terminal", 3);
        app.click(home, R.id.daynight);
        // The switch is both stored in preferences and applied as the default AppCompat night
        // mode.
        assertTrue(HPH_Appconfig.isNightMode(home));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void drawerFollowsTheMenuOrderAndFlags() {
        // The terminal profile is edited before registering, so the app reads this menu order.
        JsonObject profile = app.server.store.find("bus", "bu_code", "HCT").getAsJsonObject("profile");
        JsonArray order = new JsonArray();
        for (String key : new String[]{"about", "tas", "haulier_information", "weather", "qr_code"}) {
            order.add(key);
        }
        profile.add("menus_order", order);
        profile.addProperty("tas", "0");
        Activity home = app.register("Harbour Container Terminal", 3);
        // tas is set to 0, so its entry is hidden even though the order lists it; weather yields
        // no entry, and login stays first.
        assertEquals(Arrays.asList(R.id.drawer_button_login, R.id.drawer_button_about, R.id.drawer_button_haulier_info,
                R.id.drawer_button_qr_code), drawer(home));

        app.click(home, R.id.drawer_button_qr_code);
        // Before login the QR code entry leads to tab 17, the login tab used elsewhere.
        assertEquals(17, tab(home));

        app.logIn(home, "sam.carter@quayhaulage.example", "Harbour#2026");
        // After login, logout replaces login at the top and the QR entry opens tab 31 instead.
        assertEquals(Arrays.asList(R.id.drawer_button_logout, R.id.drawer_button_about, R.id.drawer_button_haulier_info,
                R.id.drawer_button_qr_code), drawer(home));
        app.click(home, R.id.drawer_button_qr_code);
        assertEquals(31, tab(home));
    }

    @Test
    public void loginIsTheStartTabWhereTheTerminalSetsItUnlessAHomeScreenIsChosen() {
        Activity home = app.register("Lakeside Container Terminal", 3);
        // This terminal starts on the login tab.
        assertEquals(17, tab(home));
        app.click(home, R.id.drawer_button_app_information);
        app.click(home, R.id.ll_set_my_home_screen);
        Activity choice = app.next(home);
        app.click(choice, R.id.rb_haulier_information);
        // Back saves the choice, so a relaunch starts on haulier information at tab 0 instead of
        // the login tab.
        choice.onBackPressed();
        assertEquals(0, tab(app.follow(app.launch())));
    }

    @Test
    public void pushExtrasOpenTheirTab() {
        Activity registered = app.register("Harbour Container Terminal", 3);
        // A push that starts the app goes through the launcher to the routing of HPH_Home.
        Activity home = app.follow(app.start(new Intent(registered, HPH_AppLaunchScreen.class).putExtra("controller", "10")));
        assertEquals(HPH_Home.class, home.getClass());
        // The launcher forwards the push to HPH_Home, where controller 10 opens tab 8.
        assertEquals(8, tab(home));

        // Each pair is a push controller value and the tab it should open for terminal HCT; await
        // polls until the tab switches.
        int[][] routes = {{4, 1}, {7, 2}, {11, 8}, {1, 0}, {13, 0}, {14, 3}, {9, 17}};
        for (int[] route : routes) {
            ((HPH_Home) home).onNewIntent(new Intent(home, HPH_Home.class).putExtra("controller", route[0] + "")
                    .putExtra("terminal_port", "HCT"));
            app.await(() -> tab(home) == route[1]);
        }
        ((HPH_Home) home).onNewIntent(new Intent(home, HPH_Home.class).putExtra("controller", "4").putExtra("terminal_port", "LCT"));
        // A push for LCT while HCT is current is not followed: the tab stays at 17 from the last
        // route, and a message names the other terminal.
        app.settle();
        assertEquals(17, tab(home));
        assertTrue(AppDriver.visibleTexts(home).contains(
                "This notification is for the terminal LCT. Please switch to that terminal to view it."));
    }
}
