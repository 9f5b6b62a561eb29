/*
 * Robolectric tests of the notification tab. Follows are seeded through HomeTest.follow and
 * notification log rows are written straight into the store; the tests then read counters, section
 * lists and switches from the views and check the store after each click. loggedIn registers on
 * one terminal and logs in the seed account. switchesAndPerItemTogglesPersist opens the tab before
 * logging in so it can see the locked state first. Every section repeats the same child ids, so
 * lookups start from a section view rather than from the activity, which would find the first
 * match only.
 */
package com.seltevex.hphstacks;

import static com.seltevex.hphstacks.HomeTest.follow;
import static com.seltevex.hphstacks.HomeTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.seltevex.hphstacks.manager.HPH_Appconfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The notification page: followed items with their counts and notifications, unfollowing, the switches. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.close();
    }

    private Activity loggedIn() {
        Activity home = app.register("Harbour Container Terminal", 3);
        app.logIn(home, "sam.carter@quayhaulage.example", "Harbour#2026");
        return home;
    }

    /**
     * Adds one log row for the followed item with this category and id. log_id keeps the rows
     * apart, and the date and time are fixed, so only the message differs between rows.
     */
    private void log(String category, String id, String logId, String message) {
        JsonObject row = new JsonObject();
        row.addProperty("category", category);
        row.addProperty("id", id);
        row.addProperty("log_id", logId);
        row.addProperty("notification_log_date", "2026-03-10");
        row.addProperty("notification_log_time", "09:30");
        row.addProperty("notification_log_message", message);
        app.server.store.table("notification_logs").add(row);
    }

    private static String text(View section, int id) {
        return ((TextView) section.findViewById(id)).getText().toString();
    }

    /**
     * The follow row with this description; the tests expect null once the item is unfollowed.
     */
    private JsonObject followed(String description) {
        return app.server.store.find("follows", "description", description);
    }

    @Test
    public void notificationPageShowsFollowsAndUnfollowsOneOrAll() {
        Activity home = loggedIn();
        follow(app, home, "haulier", "container_id", "C1", "MSCU1234567");
        follow(app, home, "haulier", "container_id", "C2", "TGHU7654321");
        follow(app, home, "shipping", "voyage_id", "V1", "OCEAN STAR 041E");
        follow(app, home, "rail", "rail_schedule_id", "R1", "RS0930 Harbour - Inland");
        // Both log rows belong to container C1. The haulier section therefore counts two follows
        // and two notifications, while shipping counts one follow and none.
        log("haulier", "C1", "L1", "Discharged from OCEAN STAR");
        log("haulier", "C1", "L2", "Available for pick-up");
        app.click(home, R.id.drawer_button_about);
        app.click(home, R.id.notification_count);
        assertEquals(12, tab(home));
        View haulier = home.findViewById(R.id.ll_tab2), shipping = home.findViewById(R.id.ll_tab1);
        // Counters are zero padded to two digits, so two reads 02 and one reads 01.
        assertEquals("02 02", text(haulier, R.id.tv_follow_num) + " " + text(haulier, R.id.tv_follow_num2));
        assertEquals("01 00", text(shipping, R.id.tv_follow_num) + " " + text(shipping, R.id.tv_follow_num2));
        assertEquals("01", text(home.findViewById(R.id.ll_tab3), R.id.tv_follow_num));
        // The badge counts notifications, not follows, so the two log rows make it 2 although four
        // items are followed.
        assertEquals("2", ((TextView) home.findViewById(R.id.notification_count)).getText().toString());

        // rl_btn expands the section, and its list then holds one row per follow.
        app.click(haulier.findViewById(R.id.rl_btn));
        ViewGroup rows = haulier.findViewById(R.id.ll_list);
        assertEquals(2, rows.getChildCount());
        assertTrue(AppDriver.visibleTexts(home).toString(), AppDriver.visibleTexts(home).contains("Discharged from OCEAN STAR"));
        // Only the ticked second row is removed when unfollow is pressed; C1 keeps its follow.
        app.click(rows.getChildAt(1).findViewById(R.id.cb_name));
        app.click(haulier.findViewById(R.id.rl_unfollow_btn));
        assertNull(followed("TGHU7654321"));
        assertEquals("C1", followed("MSCU1234567").get("container_id").getAsString());

        app.click(shipping.findViewById(R.id.rl_btn));
        // With no row ticked, unfollow still removes the shipping section's only follow, and its
        // counter drops to 00.
        app.click(shipping.findViewById(R.id.rl_unfollow_btn));
        assertNull(followed("OCEAN STAR 041E"));
        assertEquals("00", text(shipping, R.id.tv_follow_num));
        // The badge is read again from the about tab and must now be 0, not the 2 shown before.
        app.click(home, R.id.drawer_button_about);
        assertEquals("0", ((TextView) home.findViewById(R.id.notification_count)).getText().toString());
    }

    @Test
    public void switchesAndPerItemTogglesPersist() {
        Activity home = app.register("Harbour Container Terminal", 3);
        app.click(home, R.id.notification_count);
        // The test keeps this Switch reference and checks it again after login, so it expects the
        // section view to stay the same object.
        Switch tasApp = home.findViewById(R.id.ll_tab5).findViewById(R.id.switch_btn);
        assertFalse(tasApp.isEnabled());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_tab5).findViewById(R.id.ll_hint).getVisibility());

        app.logIn(home, "sam.carter@quayhaulage.example", "Harbour#2026");
        follow(app, home, "haulier", "container_id", "C1", "MSCU1234567");
        app.click(home, R.id.notification_count);
        // notification_settings of the device's user row; the asserts below read it after each
        // click and expect the store to be updated in place.
        JsonObject settings = app.server.store.user(HPH_Appconfig.getuserid(home)).getAsJsonObject("notification_settings");
        View haulier = home.findViewById(R.id.ll_tab2);
        Switch haulierSwitch = haulier.findViewById(R.id.switch_btn);
        assertTrue(haulierSwitch.isChecked() && haulierSwitch.isEnabled());
        // A checked switch is turned off by the click, and the store records that as the string 0,
        // not as a boolean.
        app.click(haulierSwitch);
        assertEquals("0", settings.get("haulier_notifications_status").getAsString());
        assertTrue(tasApp.isEnabled() && tasApp.isChecked());
        app.click(tasApp);
        assertEquals("0", settings.get("tas_app_notification_status").getAsString());
        Switch tasEmail = home.findViewById(R.id.ll_tab6).findViewById(R.id.switch_btn);
        // The TAS e-mail switch starts off, so one click stores 1.
        assertFalse(tasEmail.isChecked());
        app.click(tasEmail);
        assertEquals("1", settings.get("tas_email_notification_status").getAsString());

        app.click(haulier.findViewById(R.id.rl_btn));
        View row = ((ViewGroup) haulier.findViewById(R.id.ll_list)).getChildAt(0);
        // im_push changes only this follow's push_notification. The row is fetched again before
        // the e-mail toggle is clicked.
        app.click(row.findViewById(R.id.im_push));
        assertEquals("0", followed("MSCU1234567").get("push_notification").getAsString());
        // Turning on e-mail for one follow opens an activation dialog that shows the account's
        // address, and a verification row with purpose notification_email appears in the store.
        app.click(((ViewGroup) haulier.findViewById(R.id.ll_list)).getChildAt(0).findViewById(R.id.im_email));
        assertTrue(AppDriver.visibleTexts(home).toString(), AppDriver.visibleTexts(home).contains("sam.carter@quayhaulage.example"));
        String code = app.server.store.find("verifications", "purpose", "notification_email").get("verification_code").getAsString();
        // The dialog is a child fragment of the fragment tagged "12", so it is found through that
        // fragment's child fragment manager.
        HPH_Dialog_ActivateEmail dialog = (HPH_Dialog_ActivateEmail) ((HPH_Home) home).getSupportFragmentManager()
                .findFragmentByTag(String.valueOf(12)).getChildFragmentManager().findFragmentByTag("HPH_Dialog_ActivateEmail");
        ((TextView) dialog.getView().findViewById(R.id.et_code)).setText(code);
        // Submitting the server's code sets email_notification to 1 together with the address the
        // code was sent to.
        app.click(dialog.getView().findViewById(R.id.email_btn));
        assertEquals("1", followed("MSCU1234567").get("email_notification").getAsString());
        assertEquals("sam.carter@quayhaulage.example", followed("MSCU1234567").get("email_notification_email").getAsString());
    }
}
