/*
 * Checks HPH_Appconfig's rules against the stub web service that AppDriver starts, with a bare
 * Activity as the Context and as the host of dialogs. Each test builds a new driver, which puts
 * the app's static fields back and points the base URL at the stub server; tests then edit rows of
 * the server's store to shape its replies. readProfile stores a terminal code, sends the profile
 * read, waits on the main looper for the reply and applies it as the screens do. The version-check
 * tests call checkForceUpdate2 through check(), record the callbacks in Checks, and send requests
 * through HPH_WebserviceManager to see whether the block holds them back.
 */
package com.seltevex.hphstacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_WebserviceData;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * HPH_Appconfig's rules: the request date format, the display preferences and feature flags taken
 * from a terminal's profile, and the app version check with its alerts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppconfigTest {
    private AppDriver app;
    /**
     * A plain Activity, not an app screen, so nothing it starts is followed; alerts show on it and
     * visibleTexts reads them.
     */
    private Activity act;

    @Before
    public void setUp() throws Exception {
        // The driver must come first: it resets the statics and sets the server URL before any
        // call below reads them.
        app = new AppDriver();
        act = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Stops the stub server and clears the night mode and AppCompat's delegates, so nothing
        // carries over into the next test.
        app.close();
    }

    @Test
    public void requestDatesShareOnePatternThatGetApptDateReadsBack() {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the milliseconds too, so the day built below can equal what getApptDate
        // returns.
        calendar.clear();
        calendar.set(2026, Calendar.MARCH, 14, 14, 5, 9);
        Date moment = calendar.getTime();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        Date day = calendar.getTime();

        // 14 March 2026, 14:05:09 gives "20260314140509": getdateDate's "20260314" followed by
        // getdateTime's "140509".
        assertEquals("20260314140509", HPH_Appconfig.getdate(moment));
        assertEquals(HPH_Appconfig.getdate(moment), HPH_Appconfig.getdateDate(moment) + HPH_Appconfig.getdateTime(moment));
        // Reading back the date part gives midnight of that day, the value built above.
        assertEquals(day, HPH_Appconfig.getApptDate(HPH_Appconfig.getdateDate(moment)));
        // An appointment_date as the requests send it (getdate) starts with the day it names.
        assertEquals(day, HPH_Appconfig.getApptDate(HPH_Appconfig.getdate(moment)));
        // Each of these, empty, dashed and day-first, must throw IllegalArgumentException; the
        // input is the assertion's message.
        for (String other : new String[]{"", "2026-03-14", "14032026"}) {
            assertThrows(other, IllegalArgumentException.class, () -> HPH_Appconfig.getApptDate(other));
        }
    }

    /** Reads a terminal's profile and keeps it as the screens do (HPH_Registration, HPH_Login). */
    private HPH_WebserviceData readProfile(String buCode) throws Exception {
        // commit writes synchronously, so the terminal code is stored before the profile read is
        // sent.
        HPH_Appconfig.getSp(act).edit().putString(HPH_Appconfig.bu_key, buCode).commit();
        List<HPH_WebserviceData> replies = new ArrayList<>();
        // The callback runs on the main looper, so await idles it until the first reply is in;
        // only that one is used.
        HPH_Appconfig.callProfileRead(act, act, replies::add);
        app.await(() -> !replies.isEmpty());
        HPH_WebserviceData reply = replies.get(0);
        // Preferences come from the reply's "data" object, then the home screen choices from the
        // whole reply, in that order.
        HPH_Appconfig.setDisplayPreferences(act, reply.json.getJSONObject("data"));
        HPH_Appconfig.updateHomeScreenSelections(reply);
        return reply;
    }

    @Test
    public void displayPreferencesFollowTheProfileReadAndAreNeverNull() throws Exception {
        // The user id and the saved home screen are set before any profile read, to show that
        // reading profiles keeps them.
        HPH_Appconfig.getSp(act).edit().putString(HPH_Appconfig.id_key, "501")
                .putString(HPH_Appconfig.home_screen_key, "haulier_information").commit();

        readProfile("HPT");
        // HPT's profile gives stage "5"; HCT's below gives "4", so a second read overwrites the
        // first.
        assertEquals("5", HPH_Appconfig.getDisplayPreferences(act, HPH_Appconfig.haulier_import_stage_key));
        assertEquals("shipping_information",
                new JSONArray(HPH_Appconfig.getDisplayPreferences(act, HPH_Appconfig.menus_order_key)).getString(0));
        // HPT offers no haulier home screen: right after its profile the saved one does not count.
        assertEquals("", HPH_Appconfig.getHomeScreenFromProfileRead(true));
        // With false the saved home screen is returned whatever the terminal offers.
        assertEquals("haulier_information", HPH_Appconfig.getHomeScreenFromProfileRead(false));

        // A field the next profile lacks, or sends as null, is removed; nothing stays from HPT.
        JsonObject defaults = app.server.store.table("profile").get(0).getAsJsonObject();
        // Edits to the store's first profile row change what the server answers next: seal is left
        // out and lane sent as null.
        defaults.remove(HPH_Appconfig.fld_seal);
        defaults.add(HPH_Appconfig.fld_lane, JsonNull.INSTANCE);
        readProfile("HCT");
        assertEquals("4", HPH_Appconfig.getDisplayPreferences(act, HPH_Appconfig.haulier_import_stage_key));
        // A missing field yields the fallback given; a null field yields "", even with a null
        // fallback or none.
        assertEquals("0", HPH_Appconfig.getDisplayPreferences(act, HPH_Appconfig.fld_seal, "0"));
        assertEquals("", HPH_Appconfig.getDisplayPreferences(act, HPH_Appconfig.fld_lane, null));
        assertEquals("", HPH_Appconfig.getDisplayPreferences(act, HPH_Appconfig.fld_lane));
        assertEquals("501", HPH_Appconfig.getuserid(act));
        assertEquals("haulier_information", HPH_Appconfig.getHomeScreenFromProfileRead(true));
    }

    @Test
    public void featureFlagsAreOnOnlyWhereTheTerminalSaysOne() throws Exception {
        // LCT's row carries its own profile object; setting all four flags to "1" turns them on
        // for LCT only.
        JsonObject lakeside = app.server.store.find("bus", "bu_code", "LCT").getAsJsonObject("profile");
        for (String flag : new String[]{"app_tas_services_is_oict", "app_gate_in_slip_rtgc",
                "app_registration_bayan_code", "app_registration_residence_id"}) {
            lakeside.addProperty(flag, "1");
        }
        // "0" and "yes" both count as off for LCT, while HCT's reply has these two on.
        lakeside.addProperty("app_sms_enabled", "0");
        lakeside.addProperty("app_tas_phone_enabled", "yes");
        // Seal "2" passes isEirFlagShowOnlyNotEmpty but not isEirFlagShow; lane "0" passes
        // isEirFlagHide.
        lakeside.addProperty(HPH_Appconfig.fld_seal, "2");
        lakeside.addProperty(HPH_Appconfig.fld_lane, "0");

        readProfile("HCT");
        // The order is that of flags(): SMS, TAS phone, OICT TAS, RTGC gate-in slip, Bayan code,
        // residence id.
        assertEquals(Arrays.asList(true, true, false, false, false, false), flags());
        assertTrue(HPH_Appconfig.isEirFlagShow(HPH_Appconfig.getDisplayPreferences(act, HPH_Appconfig.fld_seal)));

        readProfile("LCT");
        assertEquals(Arrays.asList(false, false, true, true, true, true), flags());
        String seal = HPH_Appconfig.getDisplayPreferences(act, HPH_Appconfig.fld_seal);
        String lane = HPH_Appconfig.getDisplayPreferences(act, HPH_Appconfig.fld_lane);
        assertTrue(HPH_Appconfig.isEirFlagShowOnlyNotEmpty(seal) && !HPH_Appconfig.isEirFlagShow(seal));
        assertTrue(HPH_Appconfig.isEirFlagHide(lane));
    }

    private List<Boolean> flags() {
        return Arrays.asList(HPH_Appconfig.isSmsEnabled(act), HPH_Appconfig.isTasPhoneEnabled(act),
                HPH_Appconfig.isOictTas(act), HPH_Appconfig.isGateInSlipWithRtgc(act),
                HPH_Appconfig.isBayanCodeEnabled(act), HPH_Appconfig.isResidenceIdEnabled(act));
    }

    /** Records what the version check tells its callers. */
    private static class Checks implements HPH_Appconfig.CheckUpdateCallback, HPH_Appconfig.AlertTypeCallback {
        /**
         * Callbacks in the order they arrive; check() waits until a given entry appears.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void continueFlow(boolean isServiceAvailable) {
            calls.add("continue " + isServiceAvailable);
        }

        @Override
        public void goToPlayStore() {
            calls.add("store");
        }

        @Override
        public void isForceShowing() {
            calls.add("force alert");
        }

        @Override
        public void isRecomShowing() {
            calls.add("recommend alert");
        }
    }

    /**
     * Replies to otherRequest in arrival order; a request the block holds back never shows up
     * here.
     */
    private final List<HPH_WebserviceData> other = new ArrayList<>();

    /** A request made meanwhile by a screen (it waits while the app is blocked). */
    private HPH_WebserviceData otherRequest(boolean ignoreVersionCheck) {
        HPH_WebserviceData data = new HPH_WebserviceData();
        data.url = HPH_Appconfig.url_profile_read;
        data.request_json = HPH_WebserviceManager.getJSONObject_myProfileRead("HCT");
        // With true the request bypasses the version-check block, as the forced-update test shows.
        data.ignoreVersionCheck = ignoreVersionCheck;
        HPH_WebserviceManager.manager().hph_request_other(data, act, other::add);
        return data;
    }

    private void check(Checks checks, String until) {
        HPH_Appconfig.isCallingForceUpdateWs = true;
        HPH_Appconfig.checkForceUpdate2(act, checks, checks);
        // Waiting for the named callback alone can leave the alert and pending work unfinished;
        // settle runs them.
        app.await(() -> checks.calls.contains(until));
        app.settle();
    }

    private boolean shows(int message) {
        return AppDriver.visibleTexts(act).contains(act.getString(message));
    }

    @Test
    public void forcedUpdateOnlyLeadsToTheStoreAndKeepsTheAppBlocked() {
        // Neither a null context nor a fresh activity needs a version check.
        assertFalse(HPH_Appconfig.needToCheckForceUpdate(null));
        assertFalse(HPH_Appconfig.needToCheckForceUpdate(act));
        JsonObject rule = app.server.store.find("app_versions", "os", "android");
        // Against the tests below, where latest_version 2.6.0 only recommends and 2.5.0 counts as
        // current, a min_version of 3.0.0 forces the update.
        rule.addProperty("min_version", "3.0.0");
        rule.addProperty("store_url", "");

        Checks checks = new Checks();
        check(checks, "force alert");
        // Sent while the forced alert shows; it must never reach `other`.
        HPH_WebserviceData waiting = otherRequest(false);
        assertEquals(Collections.singletonList("force alert"), checks.calls);
        assertTrue(shows(R.string.app_update_force_msg));
        app.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The positive button opens the store but leaves the forced alert showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("market://details?id=" + act.getPackageName(), shadowOf(act).getNextStartedActivity().getDataString());

        // Neither lifting the block nor another check lets the screens' requests through.
        HPH_Appconfig.resumeBlockedApi();
        // This second check adds no callback; `checks` keeps its one entry.
        HPH_Appconfig.checkForceUpdate2(act, checks);
        // The bypassing request arrives while the held one still does not, even after settle.
        HPH_WebserviceData passing = otherRequest(true);
        app.await(() -> other.contains(passing));
        app.settle();
        assertFalse(other.contains(waiting));
        assertTrue(HPH_Appconfig.isApiBlocked());
        assertEquals(Collections.singletonList("force alert"), checks.calls);
    }

    @Test
    public void recommendedNoUpdateAndNoAnswerLetTheFlowGoOn() {
        JsonObject rule = app.server.store.find("app_versions", "os", "android");
        rule.addProperty("latest_version", "2.6.0");
        rule.addProperty("store_url", "https://store.example/hphstacks");

        // Recommended, "Later": the flow goes on and the waiting request is sent.
        Checks later = new Checks();
        check(later, "recommend alert");
        HPH_WebserviceData waiting = otherRequest(false);
        assertTrue(shows(R.string.app_update_recommend_msg));
        assertTrue(HPH_Appconfig.isApiBlocked());
        // "Later" calls continueFlow(true), lifts the block and lets the held request through.
        app.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("recommend alert", "continue true"), later.calls);
        app.await(() -> other.contains(waiting));
        assertFalse(HPH_Appconfig.isApiBlocked());

        // Recommended, "Update": the terminal's store page opens.
        Checks update = new Checks();
        check(update, "recommend alert");
        // "Update" calls goToPlayStore and opens the row's store_url; the block is lifted too.
        app.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("recommend alert", "store"), update.calls);
        assertEquals("https://store.example/hphstacks", shadowOf(act).getNextStartedActivity().getDataString());
        assertFalse(HPH_Appconfig.isApiBlocked());

        // Up to date: no alert; a check asked for while one runs shares its answer.
        rule.addProperty("latest_version", "2.5.0");
        Checks first = new Checks();
        Checks joined = new Checks();
        // Two checks in a row: the second joins the running one, and both get one "continue true".
        HPH_Appconfig.checkForceUpdate2(act, first);
        HPH_Appconfig.checkForceUpdate2(act, joined);
        app.await(() -> !joined.calls.isEmpty());
        app.settle();
        assertEquals(Collections.singletonList("continue true"), first.calls);
        assertEquals(Collections.singletonList("continue true"), joined.calls);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // On resume nothing is checked unless the app was in the background; then no answer
        // (the service is down) lets the flow go on as well.
        HPH_Appconfig.onResumeCheckForceUpdate(act, null);
        // isAppInBg is false here, so onResume checks nothing and the null callback is never used.
        assertFalse(HPH_Appconfig.isApiBlocked());
        // With the server stopped the check gets no answer.
        app.server.stop();
        Checks unanswered = new Checks();
        // Coming back from the background starts a check that blocks requests at once; the failure
        // then calls continueFlow(false) and lifts the block.
        HPH_Appconfig.isAppInBg = true;
        HPH_Appconfig.onResumeCheckForceUpdate(act, unanswered);
        assertTrue(HPH_Appconfig.isApiBlocked());
        app.await(() -> !unanswered.calls.isEmpty());
        assertEquals(Collections.singletonList("continue false"), unanswered.calls);
        assertFalse(HPH_Appconfig.isApiBlocked());
    }
}
