/*
 * Robolectric tests of the My Profile tab. They pick rows in its custom drop-downs, save, confirm
 * the dialog and follow the activity started afterwards, then check that activity's tab, locale
 * and night mode along with the user and verification rows in the store. loggedInProfile fixes the
 * order of steps: register, log in, optionally blank the e-mail, open the profile. save then
 * expects the message, presses the positive button and follows the next activity. device reads the
 * store's user row for the user id kept on the device.
 */
package com.seltevex.hphstacks;

import static com.seltevex.hphstacks.HomeTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.seltevex.hphstacks.manager.HPH_Appconfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My Profile: reading and saving the profile, the e-mail and phone, switching to another terminal. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private static final String EMAIL = "sam.carter@quayhaulage.example";
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.close();
    }

    /** My Profile of the seed account; without an e-mail address when the account has none. */
    private Activity loggedInProfile(boolean withEmail) {
        Activity home = app.register("Harbour Container Terminal", 3);
        app.logIn(home, EMAIL, "Harbour#2026");
        if (!withEmail) {
            // Blanking the e-mail on user 501 after login makes the profile offer the add-email
            // row, which the first test uses.
            app.server.store.user("501").addProperty("email", "");
        }
        app.click(home, R.id.drawer_button_my_profile);
        return home;
    }

    /** Opens a drop-down of the profile and picks the row with that text. */
    private void pick(Activity screen, int dropDown, int items, String text) {
        // Rows are matched on their tv_item text, so the label must match exactly, accents
        // included. The loop stops at the first match, and a missing label fails the test.
        app.click(screen, dropDown);
        ViewGroup rows = screen.findViewById(items);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i).findViewById(R.id.tv_item)).getText().toString().equals(text)) {
                app.click(rows.getChildAt(i));
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Saves the profile and confirms its message; gives back the HPH_Home that then starts. */
    private Activity save(Activity home, String message) {
        app.click(home, R.id.btn_registration_go);
        // The message is checked while the dialog is still on screen, before the positive button
        // dismisses it. The visible texts become the failure message.
        assertTrue(AppDriver.visibleTexts(home).toString(), AppDriver.visibleTexts(home).contains(message));
        app.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Saving starts a new home screen, so every later check must use the returned activity,
        // not the old one.
        return app.follow(home);
    }

    private JsonObject device(Activity home) {
        return app.server.store.user(HPH_Appconfig.getuserid(home));
    }

    @Test
    public void profileSavesTypeLanguageHomeScreenAndANewEmail() {
        Activity home = loggedInProfile(false);
        // Even without an e-mail address, the profile shows the seed account's phone number.
        assertTrue(AppDriver.visibleTexts(home).toString(), AppDriver.visibleTexts(home).contains("7700900123"));

        pick(home, R.id.ll_business_type, R.id.ll_business_type_item, "Shipping Line");
        pick(home, R.id.ll_language, R.id.ll_language_item, "Español");
        pick(home, R.id.ll_sethome, R.id.ll_sethome_item, "Rail Information");
        app.click(home, R.id.rl_add_email);
        ((TextView) home.findViewById(R.id.email_edittext)).setText("sam@quayhaulage.example");
        // A single save applies the business type, language, home screen and new address together.
        Activity restarted = save(home, "We sent a verification e-mail to sam@quayhaulage.example.");

        // Right after saving, the restarted home opens on tab 16. A fresh launch without the first
        // promotion row lands on tab 2, which shows that the chosen home screen was kept.
        assertEquals(16, tab(restarted));
        assertEquals("es", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
        app.server.store.table("promotions").remove(0);
        assertEquals(2, tab(app.follow(app.launch())));
        assertEquals("es", device(restarted).get("language").getAsString());
        // "Shipping Line" is stored as type_of_business 1 in the user row.
        assertEquals("1", device(restarted).get("type_of_business").getAsString());
        JsonElement verification = app.server.store.find("verifications", "email", "sam@quayhaulage.example");
        // The verification row ties the new address to the device's user id through
        // register_user_id.
        assertEquals(device(restarted).get("user_id"), verification.getAsJsonObject().get("register_user_id"));
    }

    @Test
    public void changedPhoneIsVerifiedBySmsNightModeIsKeptAndAPhoneCanBeRemoved() {
        Activity home = loggedInProfile(true);
        ((TextView) home.findViewById(R.id.phone_edittext)).setText("7700900456");
        // The phone change and the night mode toggle are saved together, and saving asks for SMS
        // verification of the new number.
        app.click(home, R.id.turn_off_night_mode);
        Activity restarted = save(home, "We sent a verification code to your new phone number.");
        assertEquals(21, tab(restarted));
        // Night mode must be kept both in HPH_Appconfig and as AppCompatDelegate's default mode.
        assertTrue(HPH_Appconfig.isNightMode(restarted));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals("GB", app.server.store.find("verifications", "phone_number", "7700900456").get("country_code").getAsString());

        app.click(restarted, R.id.drawer_button_my_profile);
        app.click(restarted, R.id.rl_remove_phone);
        // Removing the phone takes two positive presses: the first answers the question naming the
        // old number, the second closes the following dialog.
        app.click(restarted, R.id.btn_registration_go);
        assertTrue(AppDriver.visibleTexts(restarted).toString(),
                AppDriver.visibleTexts(restarted).toString().contains("7700900123 from your profile?"));
        app.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        app.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Activity again = app.follow(restarted);
        assertEquals("", app.server.store.user("501").get("phone_number").getAsString());
        app.click(again, R.id.drawer_button_my_profile);
        assertFalse(AppDriver.visibleTexts(again).contains("7700900123"));
        // After removal the add-phone row shows instead of the number.
        assertEquals(View.VISIBLE, again.findViewById(R.id.rl_add_phone).getVisibility());
    }

    @Test
    public void switchingTerminalRegistersOnANewOneAndReusesAKnownOne() {
        Activity home = app.register("Harbour Container Terminal", 3);
        // The device's user id on the first terminal, expected back once the profile switches back
        // to that terminal.
        String hctUser = HPH_Appconfig.getuserid(home);
        app.click(home, R.id.drawer_button_my_profile);
        pick(home, R.id.ll_bu_selection, R.id.ll_bu_selection_item, "Lakeside Container Terminal");
        assertTrue(AppDriver.visibleTexts(home).contains(
                "Do you want to switch to this terminal? You will be logged out of the current one."));
        app.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Picking a terminal the device has not used and confirming starts HPH_Registration with
        // the code LCT and the same bus_type 3 that register used.
        Intent registration = shadowOf(home).getNextStartedActivity();
        assertEquals(HPH_Registration.class.getName(), registration.getComponent().getClassName());
        assertEquals("LCT", registration.getStringExtra("port"));
        assertEquals(3, registration.getIntExtra("bus_type", -1));

        Activity screen = app.start(registration);
        // The LCT registration proceeds as go, GDPR tick, continue and confirm; each follow picks
        // up the activity the step before started.
        app.click(screen, R.id.btn_registration_go);
        screen = app.follow(screen);
        app.click(screen, R.id.cb_accept_gdpr);
        app.click(screen, R.id.blue_button);
        screen = app.follow(screen);
        app.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Activity lct = app.follow(screen);
        assertEquals(HPH_Home.class, lct.getClass());
        assertEquals("LCT", HPH_Appconfig.getSp(lct).getString(HPH_Appconfig.bu_key, ""));

        app.click(lct, R.id.drawer_button_my_profile);
        pick(lct, R.id.ll_bu_selection, R.id.ll_bu_selection_item, "Harbour Container Terminal");
        app.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Switching back to a terminal already registered skips registration. HPH_Advert comes
        // next with the user id saved for HCT.
        Activity promotion = app.follow(lct);
        assertEquals(HPH_Advert.class, promotion.getClass());
        assertEquals(hctUser, HPH_Appconfig.getuserid(promotion));
        assertEquals("HCT", HPH_Appconfig.getSp(promotion).getString(HPH_Appconfig.bu_key, ""));
    }
}
