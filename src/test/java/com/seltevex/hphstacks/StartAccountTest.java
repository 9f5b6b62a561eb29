/*
 * Checks the app's start and account flows end to end under Robolectric, driving screens through
 * AppDriver and reading or editing its fake server's JSON store. Launch tests follow each started
 * activity with app.follow, from tutorial and walkthrough through registration, GDPR and the
 * promotion to home, and compare the store with the shared preferences HPH_Appconfig keeps.
 * Service tests edit the seed account's access object, click drawer buttons and read which TabHost
 * tab opens. Notification and version tests seed follows, notification logs and app version rows
 * before launching, so the start already sees them.
 */
package com.seltevex.hphstacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start and the account: first run, registration, GDPR, promotion, login, logout, service access, version check. */
@RunWith(RobolectricTestRunner.class)
public class StartAccountTest {
    /**
     * Driver for the app and its fake server, made new for each test.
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
    public void firstRunGoesThroughTutorialAndWalkthroughToRegistration() {
        // launch starts the launcher, and follow opens whatever it started; on a fresh store the
        // tutorial comes first.
        Activity screen = app.follow(app.launch());
        assertEquals(HPH_Video_Tutorial.class, screen.getClass());
        app.click(screen, R.id.ll_skip);
        screen = app.follow(screen);
        assertEquals(HPH_WalkThrough.class, screen.getClass());
        // A second launch after the skip goes straight to the walkthrough.
        assertEquals(HPH_WalkThrough.class, app.follow(app.launch()).getClass());
        ViewPager pager = screen.findViewById(R.id.walkthrough_viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        View start = screen.findViewById(R.id.wt_get_started);
        // Each pass checks before it sets its page, so the button is seen hidden on pages 0 to 2
        // and only the check after the loop sees page 3.
        for (int page = 0; page < 4; page++) {
            assertTrue(start.getVisibility() != View.VISIBLE);
            pager.setCurrentItem(page, false);
            app.settle();
        }
        // The first argument lists the on-screen texts if the check fails.
        assertTrue(AppDriver.visibleTexts(screen).toString(), AppDriver.visibleTexts(screen).contains("Truck Appointments"));
        assertEquals(View.VISIBLE, start.getVisibility());
        app.click(start);
        screen = app.follow(screen);
        assertEquals(HPH_Registration.class, screen.getClass());
        assertTrue(AppDriver.visibleTexts(screen).toString(), AppDriver.visibleTexts(screen).contains("Harbour Container Terminal"));
    }

    @Test
    public void simpleRegistrationAcceptsGdprAndShowsThePromotion() {
        Activity screen = chooseAndGo(toRegistration(), "Harbour Container Terminal", "Haulier / Trucking Company", "Español");
        assertEquals(HPH_Gdpr.class, screen.getClass());
        assertTrue(AppDriver.visibleTexts(screen).contains(screen.getString(R.string.gdpr_new)));
        // Ticking the box and pressing the button registers the device and shows the confirming
        // dialog.
        app.click(screen, R.id.cb_accept_gdpr);
        app.click(screen, R.id.blue_button);
        assertTrue(AppDriver.visibleTexts(screen).contains("You are registered with Harbour Container Terminal."));
        app.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Activity advert = app.follow(screen);
        assertEquals(HPH_Advert.class, advert.getClass());
        ImageView image = advert.findViewById(R.id.im_promotion);
        // The promotion image loads asynchronously, so the click waits until a drawable is set.
        app.await(() -> image.getDrawable() != null);
        app.click(image);
        assertEquals("https://www.example.com/offers/reefer", shadowOf(advert).getNextStartedActivity().getDataString());
        // Tapping the image opens its link and the server counts exactly one click for that
        // promotion.
        assertEquals(1, app.server.store.find("promotions", "image_id", "7").get("clicks").getAsInt());
        app.click(advert, R.id.btn_close);
        assertEquals(HPH_Home.class, app.follow(advert).getClass());
        JsonObject user = app.server.store.user(HPH_Appconfig.getuserid(advert));
        assertEquals("HCT", user.get("bu_code").getAsString());
        assertEquals("3", user.get("type_of_business").getAsString());
        // The three choices are stored on the server user, the Spanish language as "es".
        assertEquals("es", user.get("language").getAsString());
    }

    @Test
    public void switchingToATerminalRegisteredOnTheDeviceLogsItBackIn() {
        Activity home = app.register("Harbour Container Terminal", 3);
        String hctUser = HPH_Appconfig.getuserid(home);
        // Switching terminal from the profile registers with that terminal too, and the dialog's
        // positive button goes on to home.
        home = chooseAndGo(fromProfile(home), "Harbour Port Terminal", "Shipping Line", "English");
        app.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        home = app.follow(home);
        assertEquals(HPH_Home.class, home.getClass());
        // bu_key holds the code of the terminal now in use.
        assertEquals("HPT", HPH_Appconfig.getSp(home).getString(HPH_Appconfig.bu_key, ""));
        Activity screen = chooseAndGo(fromProfile(home), "Harbour Container Terminal", "Other", "English");
        // Picking a terminal this device already registered with is reported as a switch, not a
        // new registration.
        assertTrue(AppDriver.visibleTexts(screen).contains("You have switched to Harbour Container Terminal"));
        app.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        screen = app.follow(screen);
        app.click(screen, R.id.btn_close);
        assertEquals(HPH_Home.class, app.follow(screen).getClass());
        assertEquals(hctUser, HPH_Appconfig.getuserid(screen));
        assertEquals("HCT", HPH_Appconfig.getSp(screen).getString(HPH_Appconfig.bu_key, ""));
        // The business type chosen on switching back is stored as "4" on the earlier user, whose
        // id comes back too.
        assertEquals("4", app.server.store.user(hctUser).get("type_of_business").getAsString());
        // The users table still holds three rows, so returning made no new user.
        assertEquals(3, app.server.store.table("users").size());
    }

    @Test
    public void aNewerGdprTextIsAcceptedAgainBeforeTheAppGoesOn() {
        app.register("Harbour Container Terminal", 3);
        // The terminal's GDPR text; its last_update decides whether a launch asks for acceptance
        // again.
        JsonObject text = app.server.store.find("bus", "bu_code", "HCT").getAsJsonObject("gdpr");
        text.addProperty("last_update", "2025-12-01 08:00:00");
        // With the first time set, the launch goes on to the promotion; the later time set next
        // makes the launcher start HPH_Gdpr instead.
        assertEquals(HPH_Advert.class, app.follow(app.launch()).getClass());
        text.addProperty("last_update", "2026-05-01 08:00:00");
        Activity launcher = app.launch();
        // The launcher starts the GDPR screen and waits for its result, so the test starts it and
        // returns the result by hand.
        Intent toGdpr = shadowOf(launcher).getNextStartedActivity();
        assertEquals(HPH_Gdpr.class.getName(), toGdpr.getComponent().getClassName());
        Activity gdpr = app.start(toGdpr);
        assertTrue(AppDriver.visibleTexts(gdpr).contains(gdpr.getString(R.string.gdpr_update)));
        gdpr.onBackPressed();
        // Back is refused on the update page; the screen finishes only once the box is ticked and
        // the button pressed.
        assertFalse(gdpr.isFinishing());
        app.click(gdpr, R.id.cb_accept_gdpr);
        app.click(gdpr, R.id.blue_button);
        assertTrue(gdpr.isFinishing());
        app.returnResult(launcher, toGdpr, gdpr);
        Activity advert = app.follow(launcher);
        assertEquals(HPH_Advert.class, advert.getClass());
        app.click(advert, R.id.btn_close);
        assertEquals(HPH_Home.class, app.follow(advert).getClass());
        // The accepted update time is saved under the key built for the terminal at index 0 of the
        // array.
        assertEquals("2026-05-01 08:00:00", HPH_Appconfig.getSp(advert).getString(HPH_Appconfig.getGdprLastAcceptedKey(new String[]{"HCT"}, 0), ""));
    }

    @Test
    public void aRegisteredStartRestoresTheTerminalAndShowsTheBadge() {
        Activity first = app.register("Harbour Container Terminal", 3);
        String userId = HPH_Appconfig.getuserid(first);
        // A followed voyage with two new notifications gives the badge its count.
        follow(userId, 2);
        // With the terminal's promotion removed, the launch follows straight through to home.
        app.server.store.remove("promotions", app.server.store.find("promotions", "bu_code", "HCT"));
        // Clearing the manager's URL and token makes the launch rebuild both from the stored
        // registration.
        HPH_WebserviceManager.manager().bu_url = "";
        HPH_WebserviceManager.manager().token = "";
        Activity home = app.follow(app.launch());
        assertEquals(HPH_Home.class, home.getClass());
        assertEquals(app.server.baseUrl() + "/bu/HCT", HPH_WebserviceManager.manager().bu_url);
        // The restored token resolves on the server to the registered user.
        assertEquals(userId, app.server.store.userByToken(HPH_WebserviceManager.manager().token).get("user_id").getAsString());
        assertEquals(11, ((TabHost) home.findViewById(android.R.id.tabhost)).getCurrentTab());
        assertEquals("2", ((TextView) home.findViewById(R.id.notification_count)).getText().toString());
    }

    @Test
    public void logInFromTheDrawerThenLogOut() {
        Activity home = app.register("Harbour Container Terminal", 3);
        // The password differs only in the case of its first letter and is refused.
        app.logIn(home, "sam.carter@quayhaulage.example", "harbour#2026");
        TextView error = home.findViewById(R.id.login_error_hints);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("The e-mail address, phone number or password is not correct.", error.getText().toString());
        ((TextView) home.findViewById(R.id.pw_edittext)).setText("Harbour#2026");
        assertEquals(View.GONE, error.getVisibility());
        app.click(home, R.id.login_btn);
        assertEquals(View.VISIBLE, home.findViewById(R.id.drawer_button_logout).getVisibility());
        assertEquals(11, ((TabHost) home.findViewById(android.R.id.tabhost)).getCurrentTab());
        JsonObject user = app.server.store.user(HPH_Appconfig.getuserid(home));
        assertEquals("501", user.get("account_id").getAsString());
        app.click(home, R.id.drawer_button_logout);
        // Logging out restarts HPH_Home as a new instance, shown logged out.
        Activity restarted = app.follow(home);
        assertTrue(restarted instanceof HPH_Home && restarted != home);
        assertEquals(View.VISIBLE, restarted.findViewById(R.id.drawer_button_login).getVisibility());
        assertEquals(View.GONE, restarted.findViewById(R.id.drawer_button_logout).getVisibility());
        assertEquals("", HPH_Appconfig.getuserhash(restarted));
        // The user hash is cleared both in the app and on the server record.
        assertEquals("", user.get("user_hash").getAsString());
    }

    @Test
    public void aServiceAsksForLoginThenForAnApplicationThenOpens() {
        Activity home = app.register("Harbour Container Terminal", 3);
        TabHost tabs = home.findViewById(android.R.id.tabhost);
        access().remove("copino");
        app.click(home, R.id.drawer_button_copino);
        // Without copino access and not logged in, the button opens tab 17, whose login fields are
        // filled below.
        assertEquals(17, tabs.getCurrentTab());
        ((TextView) home.findViewById(R.id.email_edittext)).setText("sam.carter@quayhaulage.example");
        ((TextView) home.findViewById(R.id.pw_edittext)).setText("Harbour#2026");
        app.click(home, R.id.login_btn);
        assertEquals(18, tabs.getCurrentTab());
        // The first four texts on screen must match in this order.
        assertEquals("[Menu, Apply for COPINO, 0, Apply for COPINO access]", AppDriver.visibleTexts(home).subList(0, 4).toString());
        app.click(home, R.id.apply_btn);
        assertEquals(4, tabs.getCurrentTab());
        // Applying opens the service on tab 4 and sets its access to "1".
        assertEquals("1", access().get("copino").getAsString());
    }

    @Test
    public void aRecommendedUpdateCanWaitAndTheHeldRequestsGoOutAfter() {
        Activity first = app.register("Harbour Container Terminal", 3);
        follow(HPH_Appconfig.getuserid(first), 2);
        app.server.store.find("app_versions", "os", "android").addProperty("latest_version", "2.6.0");
        Activity advert = app.follow(app.launch());
        // Three more logs are added after the launch, so the start counted only the first two.
        notify(3);
        app.click(advert, R.id.btn_close);
        Activity home = app.follow(advert);
        assertTrue(AppDriver.visibleTexts(home).contains(home.getString(R.string.app_update_recommend_msg)));
        assertEquals("2", ((TextView) home.findViewById(R.id.notification_count)).getText().toString());
        assertEquals(2, HPH_WebserviceManager.manager().totalAmountOfNotifications);
        // Declining the recommended update releases the held request, and the count becomes 2 + 3
        // = 5.
        app.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(AppDriver.visibleTexts(home).contains(home.getString(R.string.app_update_recommend_msg)));
        assertEquals(5, HPH_WebserviceManager.manager().totalAmountOfNotifications);
    }

    // The rules and error paths the jobs rest on.

    @Test
    public void logInNeedsItsFieldsAndAlsoTakesAPhoneNumber() {
        Activity home = app.register("Harbour Container Terminal", 3);
        // An empty e-mail field gives this error even with a right password.
        app.logIn(home, "", "Harbour#2026");
        TextView error = home.findViewById(R.id.login_error_hints);
        assertEquals("Enter your e-mail address.", error.getText().toString());
        app.click(home, R.id.rl_im_phone);
        // Switching to phone login hides the error and shows the calling code.
        assertEquals(View.GONE, error.getVisibility());
        assertEquals("+  44", ((TextView) home.findViewById(R.id.calling_code)).getText().toString());
        ((TextView) home.findViewById(R.id.phone_edittext)).setText("7700900123");
        // The seed account logs in with its phone number as well.
        app.click(home, R.id.login_btn);
        assertEquals(View.VISIBLE, home.findViewById(R.id.drawer_button_logout).getVisibility());
        assertEquals("501", app.server.store.user(HPH_Appconfig.getuserid(home)).get("account_id").getAsString());
    }

    @Test
    public void theKeyboardsDoneKeyLogsInWithAPhoneNumber() {
        Activity home = app.register("Harbour Container Terminal", 3);
        app.click(home, R.id.drawer_button_login);
        app.click(home, R.id.rl_im_phone);
        ((TextView) home.findViewById(R.id.phone_edittext)).setText("7700900123");
        TextView password = home.findViewById(R.id.pw_edittext);
        password.setText("Harbour#2026");
        // The keyboard's done action on the password field sends the login like the button; settle
        // lets it finish.
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        app.settle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.drawer_button_logout).getVisibility());
    }

    @Test
    public void eachServiceOpensByItsAccessStatus() {
        Activity home = app.register("Harbour Container Terminal", 3);
        app.logIn(home, "sam.carter@quayhaulage.example", "Harbour#2026");
        // Each status set here decides which tab its service opens on below; eir keeps its seeded
        // status.
        access().addProperty("tas", "2");
        access().addProperty("copino", "3");
        access().addProperty("slip", "4");
        access().addProperty("vessel", "3");
        // Each pair is a drawer button and the tab it must open.
        int[][] tabs = {{R.id.drawer_button_tas, 18}, {R.id.drawer_button_copino, 20}, {R.id.drawer_button_cms, 18},
                {R.id.drawer_button_eir, 6}, {R.id.drawer_button_vessel_productivity, 20}, {R.id.drawer_button_truck_manifest, 25},
                {R.id.drawer_button_qr_code, 31}, {R.id.drawer_button_more, 32}};
        for (int[] tab : tabs) {
            app.click(home, tab[0]);
            // The failure message is the button's resource name, so a wrong tab names its service.
            assertEquals(home.getResources().getResourceEntryName(tab[0]), tab[1], ((TabHost) home.findViewById(android.R.id.tabhost)).getCurrentTab());
        }
    }

    @Test
    public void anApplicationIsAnsweredWaitingRefusedOrGranted() {
        Activity home = app.register("Harbour Container Terminal", 3);
        app.logIn(home, "sam.carter@quayhaulage.example", "Harbour#2026");
        TabHost tabs = home.findViewById(android.R.id.tabhost);
        access().addProperty("eir", "4");
        access().addProperty("tas", "2");
        app.click(home, R.id.drawer_button_eir);
        // With eir at "4", the apply page asks for a driver ID.
        assertEquals(View.VISIBLE, home.findViewById(R.id.driver_id_row).getVisibility());
        ((TextView) home.findViewById(R.id.driver_id_edittext)).setText("X9");
        app.click(home, R.id.apply_btn);
        // Applying with an ID opens tab 20, which still offers Apply for EIR.
        assertEquals(20, tabs.getCurrentTab());
        assertTrue(AppDriver.visibleTexts(home).contains("Apply for EIR"));
        app.click(home, R.id.drawer_button_tas);
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_agent_or_driver).getVisibility());
        app.click(home, R.id.rl_im_driver_ID);
        app.click(home, R.id.apply_btn);
        // Choosing driver ID with its field empty gives this error.
        assertEquals("Enter your driver ID.", ((TextView) home.findViewById(R.id.apply_error_hints_2)).getText().toString());
        app.click(home, R.id.rl_im_agent_address);
        ((TextView) home.findViewById(R.id.email_editText)).setText("ops@bluewater-agency.example");
        app.click(home, R.id.apply_btn);
        // Applying with an agent address instead opens tab 3 and sets tas access to "1".
        assertEquals(3, tabs.getCurrentTab());
        assertEquals("1", access().get("tas").getAsString());
        // With no status for slip or truck_manifest, both open tab 18, and applying opens their
        // own tabs, 5 and 25.
        access().remove("slip");
        access().remove("truck_manifest");
        for (int[] service : new int[][]{{R.id.drawer_button_cms, 5}, {R.id.drawer_button_truck_manifest, 25}}) {
            app.click(home, service[0]);
            assertEquals(18, tabs.getCurrentTab());
            app.click(home, R.id.apply_btn);
            assertEquals(service[1], tabs.getCurrentTab());
        }
    }

    @Test
    public void aForcedUpdateKeepsTheAppBlocked() {
        Activity first = app.register("Harbour Container Terminal", 3);
        follow(HPH_Appconfig.getuserid(first), 2);
        // A minimum version is set, which makes the update forced.
        app.server.store.find("app_versions", "os", "android").addProperty("min_version", "2.5.1");
        Activity advert = app.follow(app.launch());
        notify(3);
        app.click(advert, R.id.btn_close);
        Activity home = app.follow(advert);
        app.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The positive button opens the app's store page, yet the forced message stays.
        assertEquals("market://details?id=com.seltevex.hphstacks", shadowOf(home).getNextStartedActivity().getDataString());
        assertTrue(AppDriver.visibleTexts(home).contains(home.getString(R.string.app_update_force_msg)));
        // The held requests never go out, so the count stays at 2, not 5.
        assertEquals(2, HPH_WebserviceManager.manager().totalAmountOfNotifications);
        app.click(home, R.id.drawer_button_copino);
        // The drawer still leads to the blocked tab 19, with the message shown.
        assertEquals(19, ((TabHost) home.findViewById(android.R.id.tabhost)).getCurrentTab());
        assertTrue(AppDriver.visibleTexts(home).contains(home.getString(R.string.app_update_force_msg)));
    }

    // Helpers.

    /** The first run up to the registration screen: the tutorial skipped, the walkthrough closed. */
    @Test
    public void theFragmentContainerHostsItsScreensOutsideHome() {
        Activity home = app.register("Harbour Container Terminal", 3);
        // The screens read the current service, so it is set before they start.
        HPH_Appconfig.setcurrentservice(home, "COPINO");
        int[] ids = {HPH_FragmenetContainer.fragment_id_HaulierInformation, HPH_FragmenetContainer.fragment_id_Login,
                HPH_FragmenetContainer.fragment_id_Apply, HPH_FragmenetContainer.fragment_id_WaitingApproval};
        Class<?>[] screens = {HPH_HaulierInformation.class, HPH_Login.class, HPH_Apply.class, HPH_WaitingApprovalView.class};
        for (int i = 0; i < ids.length; i++) {
            // Each id starts its own container activity, and the fragment in its frame must be the
            // class at the same index.
            HPH_FragmenetContainer container = app.start(HPH_FragmenetContainer.createIntent(home, ids[i], null));
            assertEquals(screens[i], container.getSupportFragmentManager().findFragmentById(R.id.fl_fragmenet_container).getClass());
            // The back button finishes the container itself.
            app.click(container, R.id.btn_back);
            assertTrue(container.isFinishing());
        }
    }

    private Activity toRegistration() {
        // Skips the tutorial and cancels the walkthrough, then follows on to registration.
        Activity screen = app.follow(app.launch());
        app.click(screen, R.id.ll_skip);
        screen = app.follow(screen);
        app.click(screen, R.id.cancel_btn);
        return app.follow(screen);
    }

    /** Picks the terminal, business type and language on HPH_Registration and sends it. */
    private Activity chooseAndGo(Activity screen, String terminal, String businessType, String language) {
        // Fields are picked in this order and sent; the returned activity is whatever the send
        // started.
        pick(screen, R.id.ll_bu_selection, R.id.ll_bu_selection_item, terminal);
        pick(screen, R.id.ll_business_type, R.id.ll_business_type_item, businessType);
        pick(screen, R.id.ll_language, R.id.ll_language_item, language);
        app.click(screen, R.id.btn_registration_go);
        return app.follow(screen);
    }

    /**
     * Opens the dropdown, clicks the item whose tv_item text matches, and fails the test if none
     * does.
     */
    private void pick(Activity screen, int field, int list, String item) {
        app.click(screen, field);
        ViewGroup items = screen.findViewById(list);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (((TextView) items.getChildAt(i).findViewById(R.id.tv_item)).getText().toString().equals(item)) {
                app.click(items.getChildAt(i));
                return;
            }
        }
        throw new AssertionError(item + " not offered");
    }

    /** HPH_Registration as My Profile opens it to switch terminals. */
    private Activity fromProfile(Activity home) {
        // Opens registration as a new task that clears the old one, with the extras the profile
        // passes.
        return app.start(new Intent(home, HPH_Registration.class).putExtra("port", "").putExtra("lang", "en").putExtra("bus_type", 3)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /** The seed account's access to the services. */
    private JsonObject access() {
        // The live access object, so edits change the server's next answers.
        return app.server.store.user("501").getAsJsonObject("access");
    }

    /** A followed voyage of the user with its count of new notifications. */
    private JsonObject follow(String userId, int count) {
        // The follow rows and notify's logs share the voyage id V1, which ties the counts to this
        // follow.
        JsonObject follow = new JsonObject();
        follow.addProperty("user_id", userId);
        follow.addProperty("category", "shipping");
        follow.addProperty("notification_id", "77");
        follow.addProperty("voyage_id", "V1");
        follow.addProperty("description", "MSC Aurora");
        follow.addProperty("notification_type", "0");
        app.server.store.table("follows").add(follow);
        notify(count);
        return follow;
    }

    /** New notifications on the followed voyage. */
    private void notify(int count) {
        // Each log gets a fresh id from the store, so repeated calls add distinct notifications.
        for (int i = 0; i < count; i++) {
            JsonObject log = new JsonObject();
            log.addProperty("category", "shipping");
            log.addProperty("id", "V1");
            log.addProperty("log_id", app.server.store.newId());
            app.server.store.table("notification_logs").add(log);
        }
    }
}
