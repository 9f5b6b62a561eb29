/*
 * Robolectric tests that start from a registered device and exercise the login tab's links, the
 * messaging services, the sync service and the SMS content observer. After each step they check
 * the tab the app moves to, the texts on screen and the rows in the server's store. Messages the
 * server sends are read from the store's outbox table: lastMessage takes the last row for an
 * address, code pulls the six-digit code from it, and open reads a link's whole response so the
 * server acts on it. seeTab and see wait with app.await, and when the wait fails they repeat the
 * check with assertEquals so the report names the expected and actual values. SmsInbox serves one
 * row whose body a test sets before notifying observers.
 */
package com.seltevex.hphstacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentCallbacks2;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.provider.Telephony;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.seltevex.hphstacks.analytics.AnalyticsApplication;
import com.seltevex.hphstacks.fcm.FcmService;
import com.seltevex.hphstacks.fcm.RegistrationFcmService;
import com.seltevex.hphstacks.gcm.GcmService;
import com.seltevex.hphstacks.gcm.RegistrationIntentService;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.sync.SyncService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Full registration, SMS and e-mail verification, forgotten password, resend, push, sync, phone
 * unlock and SMS auto-fill, from the app's start against the replacement web service.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    private static final String SAM = "sam.carter@quayhaulage.example";
    /**
     * The outbox addresses the seed account's phone with the +44 prefix, while the forms take the
     * number without it.
     */
    private static final String SAM_PHONE = "+44 7700900123";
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
    public void fullRegistrationByEmail() throws Exception {
        Activity home = fromLogin(R.id.do_reg);
        fillForm(home, "robin.hale@quayhaulage.example");
        // Service option 3 asks for a driver id, D1002 here;
        // registrationErrorsAreShownOnTheirFields shows the error given without one.
        app.click(home, R.id.service_option_3);
        type(home, R.id.driver_id_edittext, "D1002");
        app.click(home, R.id.text_terms_of_use);
        // Only the started intent is checked, and the test carries on with the same home activity.
        assertEquals(HPH_TermsOfUse.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        app.click(home, R.id.cb_tou);
        app.click(home, R.id.reg_btn);
        seeTab(home, 16);

        JsonObject account = app.server.store.find("users", "email", "robin.hale@quayhaulage.example");
        // The chosen service shows up in the new account's access object as copino 1.
        assertEquals("1", account.getAsJsonObject("access").get("copino").getAsString());
        // Not verified yet: the login is refused. The e-mail's link verifies the account.
        app.logIn(home, "robin.hale@quayhaulage.example", "Dock2027pass");
        assertTrue(AppDriver.visibleTexts(home).contains("Your account is not verified yet."));
        // Opening the link in the last e-mail verifies the account. The same login then succeeds
        // and ties the device to the new account's user_id.
        open(lastMessage("robin.hale@quayhaulage.example").get("link").getAsString());
        app.logIn(home, "robin.hale@quayhaulage.example", "Dock2027pass");
        assertEquals(account.get("user_id").getAsString(), device(home).get("account_id").getAsString());
    }

    @Test
    public void smsVerificationOfRegistrationByPhone() {
        Activity home = fromLogin(R.id.do_reg);
        // Passing null skips the e-mail field, so the phone is the account's only contact.
        fillForm(home, null);
        app.click(home, R.id.rl_im_phone);
        // The calling code is shown with two spaces after the plus, first as 44 and then as 31
        // once Netherlands is picked.
        see(home, R.id.calling_code, "+  44");
        app.click(home, R.id.ll_calling_code);
        pickCountry(home, "Netherlands");
        see(home, R.id.calling_code, "+  31");
        type(home, R.id.phone_edittext, "612345678");
        app.click(home, R.id.cb_tou);
        app.click(home, R.id.reg_btn);
        seeTab(home, 21);
        // The SMS tab shows the calling code followed by the national number. This is also the
        // outbox address that code() reads.
        assertTrue(AppDriver.visibleTexts(home).contains("+31 612345678"));

        type(home, R.id.ver_code_edittext, code("+31 612345678"));
        app.click(home, R.id.verify_btn);
        seeTab(home, 22);
        // The stored user row keeps the national number without the calling code and is marked
        // verified.
        assertEquals("1", app.server.store.find("users", "phone_number", "612345678").get("verified").getAsString());
    }

    @Test
    public void forgottenPasswordByPhone() {
        Activity home = toSmsCode();
        type(home, R.id.ver_code_edittext, code(SAM_PHONE));
        app.click(home, R.id.verify_btn);
        seeTab(home, 23);
        // After the code, the reset form shows the seed account's phone in the same prefixed form.
        see(home, R.id.phone_edittext, SAM_PHONE);
        type(home, R.id.new_pwd_edittext, "Quayside2029");
        type(home, R.id.reenter_pwd_edittext, "Quayside2029");
        app.click(home, R.id.reset_btn);
        seeTab(home, 24);
        app.logIn(home, SAM, "Quayside2029");
        // Logging in with the new password ties the device to account 501.
        assertEquals("501", device(home).get("account_id").getAsString());
    }

    @Test
    public void resendVerificationEmail() throws Exception {
        // The unverified account is added straight to the store. The same object is checked after
        // the link, so the test expects the store to update it in place.
        JsonObject account = unverifiedAccount();
        Activity home = fromLogin(R.id.do_resend);
        seeTab(home, 14);
        type(home, R.id.email_edittext, "jo.baker@bluewater-agency.example");
        app.click(home, R.id.resend_btn);
        assertEquals(View.VISIBLE, home.findViewById(R.id.success_icon).getVisibility());
        open(lastMessage("jo.baker@bluewater-agency.example").get("link").getAsString());
        assertEquals("1", account.get("verified").getAsString());
    }

    @Test
    public void pushIsShownAndOpensItsTab() {
        Activity home = app.register("Harbour Container Terminal", 3);
        FcmService fcm = Robolectric.setupService(FcmService.class);
        // The service method is called directly. The notification is posted under the id 4242
        // taken from the bundle's notification_id.
        fcm.onMessageReceived(new RemoteMessage(push("4242", "4", "HCT")));
        Notification notification = shadowOf(notifications()).getNotification(4242);
        assertEquals("Vessel Nordic Star has arrived", notification.extras.getString(Notification.EXTRA_TITLE));

        // The PendingIntent's saved intent opens HPH_AppLaunchScreen; following it reaches
        // HPH_Home on tab 1 for controller 4.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HPH_AppLaunchScreen.class.getName(), tap.getComponent().getClassName());
        Activity screen = app.follow(app.start(tap));
        assertEquals(HPH_Home.class, screen.getClass());
        seeTab(screen, 1);

        // A new token from the messaging service goes to the server with the device's user id.
        Robolectric.setupService(RegistrationFcmService.class).onNewToken("fcm-token-1");
        // await polls until device_token exists on the user row, and then its value is compared.
        app.await(() -> device(home).has("device_token"));
        assertEquals("fcm-token-1", device(home).get("device_token").getAsString());
    }

    @Test
    public void pushRules() {
        Activity home = app.register("Harbour Container Terminal", 3);
        // Controller 13 only opens the gate-in slip while it is shown: otherwise nothing happens.
        Robolectric.setupService(FcmService.class).onMessageReceived(new RemoteMessage(push("77", "13", "HCT")));
        // Neither a notification is posted nor an activity started.
        assertEquals(0, shadowOf(notifications()).size());
        assertNull(shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A push of another terminal is refused by HPH_Home with a message.
        app.lifecycle(home).newIntent(new Intent(home, HPH_Home.class).putExtras(push("78", "4", "HPT")));
        app.settle();
        // The refusal text must name HPT, and the tab must not become the one that controller 4
        // opens.
        assertTrue(AppDriver.visibleTexts(home).toString(), AppDriver.visibleTexts(home).toString().contains("HPT"));
        assertFalse(tab(home) == 1);

        // The GCM stand-in: the listener posts the same notification; the token goes to the server.
        Intent message = new Intent().putExtras(push("4343", "7", "HCT")).putExtra("from", "gcm");
        // The message intent carries from set to gcm, and the service is started by hand with
        // start id 1; notification 4343 is expected with the same title.
        Robolectric.buildService(GcmService.class, message).create().startCommand(0, 1);
        assertEquals("Vessel Nordic Star has arrived", shadowOf(notifications()).getNotification(4343).extras.getString(Notification.EXTRA_TITLE));
        // registerGCM only starts RegistrationIntentService. The test runs its handleIntent itself
        // and expects a token that ends in ":GCM".
        GcmService.registerGCM(home);
        Intent start = shadowOf(home).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildIntentService(RegistrationIntentService.class, start).create().handleIntent();
        app.await(() -> device(home).has("device_token"));
        assertTrue(device(home).get("device_token").getAsString().endsWith(":GCM"));
    }

    @Test
    public void syncReachesTheAdapter() throws Exception {
        Account account = new Account("HPHServiceProvider", "com.seltevex.hphstacks");
        String authority = "com.seltevex.hphstacks.provider";
        // The app's start is expected to have added this account, marked the authority syncable
        // and requested exactly one expedited sync.
        assertTrue(Arrays.asList(AccountManager.get(RuntimeEnvironment.getApplication()).getAccounts()).contains(account));
        assertEquals(1, ContentResolver.getIsSyncable(account, authority));
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, authority);
        assertEquals(1, status.syncRequests);
        assertTrue(status.syncExtras.getBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED));

        // The sync manager binds the service that the manifest names for SyncAdapter and starts the sync.
        Intent bind = new Intent("android.content.SyncAdapter").setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(SyncService.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveService(bind, 0).serviceInfo.name);
        // The binder returned by onBind is wrapped with ISyncAdapter.Stub.asInterface, the way the
        // system's sync manager uses it.
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(Robolectric.setupService(SyncService.class).onBind(bind));
        // The calling uid is set to the system uid before startSync, as it would be on a call from
        // the system.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        CountDownLatch done = new CountDownLatch(1);
        // The callback stores its SyncResult in this one-element array and counts down the latch;
        // the test waits on the count and then reads the result.
        SyncResult[] result = new SyncResult[1];
        adapter.startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult syncResult) {
                result[0] = syncResult;
                done.countDown();
            }
        }, authority, account, status.syncExtras);
        app.await(() -> done.getCount() == 0);
        // The provider of the authority was found, and onPerformSync ran: with no Play services
        // on this host, the security provider could not be installed.
        assertFalse(result[0].databaseError);
        assertEquals(1, result[0].stats.numAuthExceptions);
    }

    @Test
    public void updateCheckAfterBackgroundAndUnlock() {
        Activity home = app.register("Harbour Container Terminal", 3);
        // With latest_version raised to 99.0 the installed version is older, so the check has an
        // update to recommend.
        app.server.store.find("app_versions", "os", "android").addProperty("latest_version", "99.0");
        Application application = RuntimeEnvironment.getApplication();
        ActivityController<Activity> screen = app.lifecycle(home);
        // HPH_Home opened on a new task: the system closed the first-run screens (this host keeps them).
        for (Activity other : new ArrayList<>(AnalyticsApplication.activityList)) {
            if (other != home) {
                app.lifecycle(other).pause().stop().destroy();
            }
        }
        // Forgets earlier dialogs so that getLatestDialog only sees dialogs shown after this
        // point.
        ShadowDialog.reset();

        // The user leaves the app, the system trims its memory, the phone is locked and unlocked
        // while the launcher is shown: no check yet. Back in the app, the check runs.
        screen.pause().stop();
        application.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        application.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_BACKGROUND);
        application.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        application.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        app.settle();
        assertNull(ShadowDialog.getLatestDialog());
        screen.start().resume();
        app.settle();
        assertTrue(AppDriver.visibleTexts(home).contains(home.getString(R.string.app_update_recommend_msg)));
        // The negative button declines the update, so the second part starts with no dialog open.
        app.clickDialogButton(Dialog.BUTTON_NEGATIVE);

        // In the app, the phone is locked and unlocked: PhoneUnlockedReceiver asks for the check.
        ShadowDialog.reset();
        screen.pause();
        application.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        screen.resume();
        app.settle();
        // Screen-off followed by resume alone must show nothing; only the USER_PRESENT broadcast
        // after it triggers the check.
        assertNull(ShadowDialog.getLatestDialog());
        application.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        app.settle();
        assertTrue(AppDriver.visibleTexts(home).contains(home.getString(R.string.app_update_recommend_msg)));
    }

    @Test
    public void smsCodeIsFilledFromTheIncomingSms() {
        // The observer needs READ_SMS to query the inbox. SmsInbox is registered under the
        // authority sms, which the Telephony inbox URI uses.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
        Robolectric.setupContentProvider(SmsInbox.class, "sms");
        Activity home = toSmsCode();
        // The phone receives the SMS: the telephony provider stores it and tells its observers.
        SmsInbox.body = lastMessage(SAM_PHONE).get("text").getAsString();
        // The body is set to the SMS the server last sent, and a change is notified on a row under
        // the inbox URI. The observer reads the row and fills in the code, which moves the app to
        // tab 23.
        home.getContentResolver().notifyChange(Uri.withAppendedPath(Telephony.Sms.Inbox.CONTENT_URI, "1"), null);
        app.settle();
        seeTab(home, 23);
    }

    @Test
    public void registrationErrorsAreShownOnTheirFields() {
        Activity home = fromLogin(R.id.do_reg);
        fillForm(home, SAM);
        // A short password, option 3 without a driver id and no terms tick: the first press is
        // stopped by the terms check alone.
        type(home, R.id.password_edittext, "short");
        app.click(home, R.id.service_option_3);
        app.click(home, R.id.reg_btn);
        assertTrue(AppDriver.visibleTexts(home).contains(home.getString(R.string.register_terms_of_uses_error)));

        app.click(home, R.id.cb_tou);
        app.click(home, R.id.reg_btn);
        // With terms ticked the form is sent. Three field errors come back, the tab stays 13, and
        // the summary counts 3.
        assertEquals(13, tab(home));
        see(home, R.id.email_hint, "This e-mail address is registered already.");
        see(home, R.id.password_hint, "Use at least 8 characters with letters and numbers.");
        see(home, R.id.driver_id_hint, "Enter your driver ID for the services you chose.");
        see(home, R.id.reg_error_hints, "3 " + home.getString(R.string.register_text_fields_error));
        // No user with the form's first name is created by the failed attempt.
        assertEquals(0, app.server.store.findAll("users", "first_name", "Robin").size());
    }

    @Test
    public void wrongCodeAndResend() {
        Activity home = toSmsCode();
        String first = code(SAM_PHONE);
        // A wrong code is whichever of 000000 and 000001 differs from the real one; for example,
        // if the real code is 000000, 000001 is typed.
        type(home, R.id.ver_code_edittext, first.equals("000000") ? "000001" : "000000");
        app.click(home, R.id.verify_btn);
        see(home, R.id.verify_error_hints_2, "The code is not correct.");
        assertEquals(21, tab(home));

        // Resend waits for its countdown; then a new code replaces the first one.
        app.click(home, R.id.resend_btn);
        // The first resend press falls inside the countdown, so the outbox still holds one SMS.
        // After 61 simulated seconds the second press sends another.
        assertEquals(1, app.server.store.findAll("outbox", "to", SAM_PHONE).size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        app.click(home, R.id.resend_btn);
        app.await(() -> app.server.store.findAll("outbox", "to", SAM_PHONE).size() == 2);
        String second = code(SAM_PHONE);
        // The first code is tried again only when the new code differs, because an equal code
        // would be accepted.
        if (!first.equals(second)) {
            type(home, R.id.ver_code_edittext, first);
            app.click(home, R.id.verify_btn);
            see(home, R.id.verify_error_hints_2, "The code is not correct.");
        }
        type(home, R.id.ver_code_edittext, second);
        app.click(home, R.id.verify_btn);
        seeTab(home, 23);
    }

    @Test
    public void newPasswordRules() throws Exception {
        Activity home = toSmsCode();
        type(home, R.id.ver_code_edittext, code(SAM_PHONE));
        app.click(home, R.id.verify_btn);
        type(home, R.id.new_pwd_edittext, "Quayside2029");
        type(home, R.id.reenter_pwd_edittext, "Quayside2030");
        app.click(home, R.id.reset_btn);
        // Unequal entries fail first. A letters-only password then fails the strength rule, and
        // the stored password stays unchanged.
        see(home, R.id.reset_error_hints_2, home.getString(R.string.reset_pw_not_equal));
        type(home, R.id.new_pwd_edittext, "quayside");
        type(home, R.id.reenter_pwd_edittext, "quayside");
        app.click(home, R.id.reset_btn);
        see(home, R.id.reset_error_hints_2, "Use at least 8 characters with letters and numbers.");
        assertEquals(23, tab(home));
        assertEquals("Harbour#2026", app.server.store.user("501").get("password").getAsString());

        // By e-mail, the reset goes on in the browser from the e-mail's link.
        app.click(home, R.id.drawer_button_login);
        app.click(home, R.id.get_pw);
        type(home, R.id.email_edittext, SAM);
        app.click(home, R.id.forgotten_pw_btn);
        assertEquals(View.VISIBLE, home.findViewById(R.id.success_icon).getVisibility());
        // The link is opened with a password parameter appended, and the server stores that
        // password for user 501.
        open(lastMessage(SAM).get("link").getAsString() + "&password=Harbour2030");
        assertEquals("Harbour2030", app.server.store.user("501").get("password").getAsString());
    }

    @Test
    public void unknownOrVerifiedAccounts() {
        Activity home = fromLogin(R.id.get_pw);
        type(home, R.id.email_edittext, "nobody@quayhaulage.example");
        app.click(home, R.id.forgotten_pw_btn);
        // Each case below gives its own error and nothing is sent, so the outbox stays empty at
        // the end.
        see(home, R.id.send_error_hints_2, "There is no account with this e-mail address.");

        app.click(home, R.id.drawer_button_login);
        app.click(home, R.id.do_resend);
        type(home, R.id.email_edittext, SAM);
        app.click(home, R.id.resend_btn);
        see(home, R.id.resend_error_hints_2, "This account is verified already. You can log in.");
        app.click(home, R.id.rl_im_phone);
        type(home, R.id.phone_edittext, "7700900999");
        app.click(home, R.id.resend_btn);
        see(home, R.id.resend_error_hints_2, "There is no account with this phone number.");
        assertEquals(0, app.server.store.table("outbox").size());
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** A registered device on HCT, on the login screen, then the link with the given id tapped. */
    private Activity fromLogin(int link) {
        Activity home = app.register("Harbour Container Terminal", 3);
        app.click(home, R.id.drawer_button_login);
        // Waits for the link view before clicking it, since findViewById returns null until the
        // login tab holds that view.
        app.await(() -> home.findViewById(link) != null);
        app.click(home, link);
        return home;
    }

    /** Waits for the tab the app switches to (the web service's reply may still be on its way). */
    private void seeTab(Activity home, int expected) {
        try {
            app.await(() -> tab(home) == expected);
        } catch (AssertionError e) {
            assertEquals(expected, tab(home));
        }
    }

    /** Waits for a text the app shows. */
    private void see(Activity home, int id, String expected) {
        try {
            // The view must also be shown, so a matching hint left in a hidden view does not pass.
            app.await(() -> expected.equals(text(home, id)) && home.findViewById(id).isShown());
        } catch (AssertionError e) {
            assertEquals(expected, text(home, id));
        }
    }

    /** Forgotten password of the seed account by phone, up to the screen that asks for the SMS code. */
    private Activity toSmsCode() {
        Activity home = fromLogin(R.id.get_pw);
        app.click(home, R.id.rl_im_phone);
        type(home, R.id.phone_edittext, "7700900123");
        app.click(home, R.id.forgotten_pw_btn);
        seeTab(home, 21);
        return home;
    }

    private void fillForm(Activity home, String email) {
        // fullRegistrationByEmail logs in with the password typed here. A null email leaves that
        // field untouched.
        type(home, R.id.first_name_edittext, "Robin");
        type(home, R.id.last_name_edittext, "Hale");
        type(home, R.id.company_name_edittext, "Quay Haulage Ltd");
        type(home, R.id.position_edittext, "Driver");
        if (email != null) {
            type(home, R.id.email_edittext, email);
        }
        type(home, R.id.password_edittext, "Dock2027pass");
    }

    private void pickCountry(Activity home, String name) {
        // Every row whose name matches is clicked, and the looper is then settled so the calling
        // code updates.
        DialogFragment dialog = dialog(home, "HPH_Dialog_Country");
        ListView list = dialog.getDialog().findViewById(R.id.listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.country_name)).getText().toString().equals(name)) {
                list.performItemClick(row, i, 0);
            }
        }
        app.settle();
    }

    private static DialogFragment dialog(Activity home, String tag) {
        // Checks each top-level fragment's own tag first, then its child manager. The first match
        // is returned, and no match fails the test.
        for (androidx.fragment.app.Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            DialogFragment found = f.getTag() != null && f.getTag().equals(tag) ? (DialogFragment) f
                    : (DialogFragment) f.getChildFragmentManager().findFragmentByTag(tag);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("no dialog " + tag);
    }

    /** An account registered with the e-mail address that was not verified yet. */
    private JsonObject unverifiedAccount() {
        JsonObject account = new JsonObject();
        // User 601 on HCT with verified 0, which gives resend an account it can verify.
        account.addProperty("user_id", "601");
        account.addProperty("bu_code", "HCT");
        account.addProperty("email", "jo.baker@bluewater-agency.example");
        account.addProperty("password", "Bluewater2026");
        account.addProperty("verified", "0");
        app.server.store.table("users").add(account);
        return account;
    }

    private static Bundle push(String id, String controller, String terminal) {
        Bundle data = new Bundle();
        data.putString("notification_id", id);
        data.putString("title", "Vessel Nordic Star has arrived");
        data.putString("message", "Nordic Star is alongside at berth 3.");
        // controller chooses what the push opens and terminal_port the terminal it belongs to. The
        // title is what the tests look for on the notification.
        data.putString("controller", controller);
        data.putString("controller_id", "V1001");
        data.putString("terminal_port", terminal);
        return data;
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
    }

    private JsonObject device(Activity home) {
        return app.server.store.user(HPH_Appconfig.getuserid(home));
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static int tab(Activity home) {
        // Reads the index of the activity's TabHost's current tab.
        return ((TabHost) home.findViewById(android.R.id.tabhost)).getCurrentTab();
    }

    /** The last SMS or e-mail the server sent to an address, as the user reads it. */
    private JsonObject lastMessage(String to) {
        JsonObject last = null;
        // Keeps the last row that findAll returns, so this relies on outbox rows being in send
        // order. No row fails with the address in the message.
        for (JsonElement message : app.server.store.findAll("outbox", "to", to)) {
            last = message.getAsJsonObject();
        }
        assertNotNull("nothing sent to " + to, last);
        return last;
    }

    private String code(String to) {
        // Takes the first six digits after "code: " in the message text; a message without them
        // fails assertTrue.
        Matcher m = Pattern.compile("code: (\\d{6})").matcher(lastMessage(to).get("text").getAsString());
        assertTrue(m.find());
        return m.group(1);
    }

    /** Opens a link of an e-mail, as a browser would. */
    private static void open(String link) throws Exception {
        try (InputStream in = new URL(link).openStream()) {
            // The whole response is read so the request completes and the server has handled the
            // link before the test goes on.
            in.readAllBytes();
        }
    }

    /** The phone's SMS inbox as the telephony provider serves it: its newest message. */
    public static class SmsInbox extends ContentProvider {
        /**
         * Static so a test can set it without a provider reference; it keeps its value into later
         * tests in the same process unless set again.
         */
        static String body = "";

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Every query returns one row with id 1, sender HCT and the current body, whatever its
            // URI or selection.
            MatrixCursor cursor = new MatrixCursor(new String[]{Telephony.Sms._ID, Telephony.Sms.ADDRESS, Telephony.Sms.BODY});
            cursor.addRow(new Object[]{1, "HCT", body});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes do nothing and return null or 0.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
