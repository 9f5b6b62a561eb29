/*
 * Robolectric tests of the manager returned by HPH_WebserviceManager.manager(), run against the
 * AppDriver's server with a bare Activity as context. A Replies callback records each
 * HPH_WebserviceData it is handed and whether it ran on the main thread, and awaitReplies runs the
 * app until enough replies have come. Within a test the manager keeps state between calls: the
 * callbacks given to setcallback, the bu_url and dev_url prefixes, and the follow lists, counts
 * and port flags filled from the notification list. Static HPH_Appconfig switches block and resume
 * requests, and store rows are edited to shape later replies.
 */
package com.seltevex.hphstacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_WebserviceData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * HPH_WebserviceManager's own rules: the reply envelope, where and on which thread replies go,
 * the request URL, requests parked while the app is blocked, and the follow lists kept from the
 * notification list.
 */
@RunWith(RobolectricTestRunner.class)
public class WebserviceManagerTest {
    private AppDriver app;
    private Activity act;
    private HPH_WebserviceManager manager;

    @Before
    public void setUp() throws Exception {
        // A new driver is built for each test and closed in tearDown.
        app = new AppDriver();
        // A plain Activity, created and set up by Robolectric, is the context and activity every
        // request and preference call here uses.
        act = Robolectric.buildActivity(Activity.class).setup().get();
        manager = HPH_WebserviceManager.manager();
    }

    @After
    public void tearDown() {
        app.close();
    }

    /** Records the replies a callback gets and whether each came on the main thread. */
    private static class Replies implements HPH_WebserviceInterface {
        final List<HPH_WebserviceData> got = new ArrayList<>();
        /**
         * Starts true and is ANDed with each reply's thread check, so a single reply off the main
         * thread leaves it false for good.
         */
        boolean allOnMain = true;

        @Override
        public void hph_response(HPH_WebserviceData data) {
            got.add(data);
            allOnMain &= Looper.myLooper() == Looper.getMainLooper();
        }
    }

    /** Runs the app until the callback has n replies and nothing else is left to do. */
    private void awaitReplies(Replies replies, int n) {
        // await stops once n or more replies are in; settle then runs what is still queued, so the
        // manager's own handling of the reply is done before asserts.
        app.await(() -> replies.got.size() >= n);
        app.settle();
    }

    /**
     * The id tells replies apart, and buCode goes into the request body; the tests pass an empty
     * one to leave the terminal to the URL prefix.
     */
    private static HPH_WebserviceData profileRead(int id, String buCode) {
        HPH_WebserviceData data = new HPH_WebserviceData();
        data.id = id;
        data.url = HPH_Appconfig.url_profile_read;
        data.request_json = HPH_WebserviceManager.getJSONObject_myProfileRead(buCode);
        return data;
    }

    private static String field(HPH_WebserviceData data, String envelope, String name) throws Exception {
        // getJSONObject and getString throw JSONException when a key is absent, which fails the
        // test.
        return data.json.getJSONObject(envelope).getString(name);
    }

    @Test
    public void envelopeSuccessBusinessErrorAndTransportFailure() throws Exception {
        Replies replies = new Replies();
        HPH_WebserviceData ok = profileRead(7, "HCT");
        HPH_WebserviceData refused = profileRead(8, "XYZ");
        // Both go to the same callback, and the asserts expect their replies in the order sent.
        manager.hph_request_other(ok, act, replies);
        manager.hph_request_other(refused, act, replies);
        awaitReplies(replies, 2);

        // The callback is handed the very request object, now filled in with success, code and
        // json.
        assertSame(ok, replies.got.get(0));
        assertTrue(ok.success);
        assertEquals(200, ok.response_code);
        assertEquals("Harbour Container Terminal", field(ok, "data", "bu_name"));
        // A business error still is a read reply: success, with error.message and no data.
        assertSame(refused, replies.got.get(1));
        assertTrue(refused.success);
        assertFalse(refused.json.has("data"));
        assertEquals("Unknown terminal.", field(refused, "error", "message"));

        // With the server stopped the reply is a transport failure: success false and no json.
        app.server.stop();
        HPH_WebserviceData lost = profileRead(9, "HCT");
        manager.hph_request_other(lost, act, replies);
        app.await(() -> replies.got.size() == 3);
        assertSame(lost, replies.got.get(2));
        assertFalse(lost.success);
        assertNull(lost.json);
    }

    @Test
    public void repliesGoOnTheMainThreadToTheirOwnOrTheLastRegisteredCallback() throws Exception {
        Replies first = new Replies();
        Replies last = new Replies();
        Replies own = new Replies();
        // Only the callback set last gets replies to requests sent without one; the first stays
        // empty.
        manager.setcallback(act, first);
        manager.setcallback(act, last);
        HPH_WebserviceData shared = profileRead(11, "HCT");
        HPH_WebserviceData explicit = profileRead(12, "LCT");
        manager.hph_request_other(shared);
        // A request with its own activity and callback answers only that callback.
        manager.hph_request_other(explicit, act, own);
        awaitReplies(last, 1);
        awaitReplies(own, 1);

        assertTrue(first.got.isEmpty());
        assertEquals(1, last.got.size());
        assertSame(shared, last.got.get(0));
        assertEquals(1, own.got.size());
        assertSame(explicit, own.got.get(0));
        assertTrue(last.allOnMain && own.allOnMain);

        // The logout answers only its own callback, and ends the local login on a data reply only.
        HPH_Appconfig.setuserhash(act, "hash-1");
        // A one-element array lets the lambda count its calls.
        int[] loggedOut = {0};
        // With XYZ the logout gets a business error: its Runnable still runs once, but the login
        // stays.
        HPH_WebserviceData failedLogout = profileRead(HPH_Appconfig.id_logout, "XYZ");
        manager.hph_request_logout(failedLogout, () -> loggedOut[0]++);
        app.await(() -> loggedOut[0] == 1);
        assertTrue(HPH_Appconfig.isLogin(act));
        // With HCT it gets a data reply, which ends the login; the last callback still holds a
        // single reply, so logout replies skip it.
        manager.hph_request_logout(profileRead(HPH_Appconfig.id_logout, "HCT"), () -> loggedOut[0]++);
        app.await(() -> loggedOut[0] == 2);
        app.settle();
        assertFalse(HPH_Appconfig.isLogin(act));
        assertEquals(1, last.got.size());
    }

    @Test
    public void requestUrlIsPrefixThenDevPathThenPathAndAbsoluteUrlsStayHere() throws Exception {
        // Terminal prefixes are built as base + "/bu/<code>".
        String base = HPH_Appconfig.url_first_arr[0];
        Replies replies = new Replies();
        manager.setcallback(act, replies);

        // No prefix yet: the base address. A prefix: that terminal's service (the server reads the
        // terminal from the prefix when the body names none). A per-request prefix wins.
        manager.hph_request_other(profileRead(1, "HPT"));
        awaitReplies(replies, 1);
        // Worked order: request 1 names HPT in its body with no prefix; 2 has an empty body under
        // the LCT prefix and reads LCT_IUT; 3 carries its own HPT prefix; 4 reads LCT_IUT again,
        // so a per-request prefix does not replace bu_url.
        manager.bu_url = base + "/bu/LCT";
        manager.hph_request_other(profileRead(2, ""));
        manager.hph_request_other(profileRead(3, ""), base + "/bu/HPT", "");
        manager.hph_request_other(profileRead(4, ""));
        awaitReplies(replies, 4);
        assertEquals("HPT", field(replies.got.get(0), "data", "bu_short_name"));
        assertEquals("LCT_IUT", field(replies.got.get(1), "data", "bu_short_name"));
        assertEquals("HPT", field(replies.got.get(2), "data", "bu_short_name"));
        assertEquals("LCT_IUT", field(replies.got.get(3), "data", "bu_short_name"));

        // dev_url goes between the prefix and the path (the server names the path it got).
        manager.dev_url = "/resources";
        // Request 5 is answered 404 naming /resources/api/profile_read, the path the server got.
        manager.hph_request_other(profileRead(5, ""));
        // An absolute address keeps its path and query but goes to the base address.
        HPH_WebserviceData hptdp = profileRead(6, "");
        // Its reply names /esuat/api/bookbl with no /resources, so dev_url is not added to an
        // absolute address.
        hptdp.url = "https://hptdp.example.com:8443/esuat/api/bookbl?lang=en";
        manager.hph_request_hptdp(hptdp);
        awaitReplies(replies, 6);
        // got.get(4) is request 5, the fifth reply in sending order.
        assertEquals(404, replies.got.get(4).response_code);
        assertEquals("No such service: /resources/api/profile_read", field(replies.got.get(4), "error", "message"));
        assertEquals("No such service: /esuat/api/bookbl", field(hptdp, "error", "message"));

        // A cold start takes the prefixes saved at registration back when the callback is set.
        manager.bu_url = "";
        // commit writes synchronously, so both saved prefixes are in place before setcallback
        // reads them; request 7, with an empty body, then reads HCT from the restored prefix.
        HPH_Appconfig.getSp(act).edit().putString(HPH_Appconfig.bu_service_prefix_key, base + "/bu/HCT")
                .putString(HPH_Appconfig.dev_service_prefix_key, "").commit();
        manager.setcallback(act, replies);
        manager.hph_request_other(profileRead(7, ""));
        awaitReplies(replies, 7);
        assertEquals("HCT", field(replies.got.get(6), "data", "bu_short_name"));
    }

    @Test
    public void requestsWaitWhileTheAppIsBlockedAndThenGoInOrder() throws Exception {
        String base = HPH_Appconfig.url_first_arr[0];
        Replies shared = new Replies();
        Replies own = new Replies();
        manager.setcallback(act, shared);

        // Setting this static flag alone makes isApiBlocked report true.
        HPH_Appconfig.isCallingForceUpdateWs = true;
        assertTrue(HPH_Appconfig.isApiBlocked());
        // Both are parked: the one-argument request and the one with its own LCT prefix.
        manager.hph_request_other(profileRead(1, "HCT"));
        manager.hph_request_other(profileRead(2, ""), base + "/bu/LCT", "");
        HPH_WebserviceData passing = profileRead(3, "HPT");
        // ignoreVersionCheck lets this request through the block; its reply reaches own while
        // shared is still empty.
        passing.ignoreVersionCheck = true;
        manager.hph_request_other(passing, act, own);
        awaitReplies(own, 1);
        assertTrue(shared.got.isEmpty());

        // Resuming sends the parked requests in arrival order, ids 1 then 2, and request 2 still
        // uses the LCT prefix it was sent with.
        HPH_Appconfig.resumeBlockedApi();
        assertFalse(HPH_Appconfig.isApiBlocked());
        awaitReplies(shared, 2);
        assertEquals(2, shared.got.size());
        assertEquals(1, shared.got.get(0).id);
        assertEquals(2, shared.got.get(1).id);
        assertEquals("LCT_IUT", field(shared.got.get(1), "data", "bu_short_name"));

        // A GDPR text to accept blocks as well; accepting sends the waiting request, then goes on.
        boolean[] wentOn = {false};
        // The runnable is what goes on after acceptance; until then request 4 waits while the
        // reused passing request still goes through.
        HPH_Appconfig.waitForGdprAcceptance(() -> wentOn[0] = true);
        manager.hph_request_other(profileRead(4, "HCT"));
        manager.hph_request_other(passing, act, own);
        awaitReplies(own, 2);
        assertEquals(2, shared.got.size());
        // Accepting sends request 4 and runs the runnable.
        HPH_Appconfig.resumeFlowAfterAcceptGdpr();
        awaitReplies(shared, 3);
        assertTrue(wentOn[0]);
        assertEquals(3, shared.got.size());
        assertEquals(4, shared.got.get(2).id);
    }

    /**
     * Adds a follows row for user 501 and count notification_logs rows with the same category and
     * id, each with a new store id; the row is returned so a test can remove it later.
     */
    private JsonObject follow(String category, String idField, String id, String description, String type, int count) {
        JsonObject row = new JsonObject();
        row.addProperty("user_id", "501");
        row.addProperty("category", category);
        row.addProperty("notification_id", app.server.store.newId());
        row.addProperty(idField, id);
        row.addProperty("description", description);
        row.addProperty("notification_type", type);
        row.addProperty("push_notification", "1");
        row.addProperty("email_notification", "0");
        row.addProperty("email_notification_email", "");
        app.server.store.table("follows").add(row);
        for (int i = 0; i < count; i++) {
            JsonObject log = new JsonObject();
            log.addProperty("category", category);
            log.addProperty("id", id);
            log.addProperty("log_id", app.server.store.newId());
            app.server.store.table("notification_logs").add(log);
        }
        return row;
    }

    @Test
    public void notificationListFillsTheFollowListsCountAndPortFlags() throws Exception {
        // (Only the notifications made here count: none of the terminal's own port notices.)
        app.server.store.table("port_updates").getAsJsonArray().asList().clear();
        app.server.store.table("port_notices").getAsJsonArray().asList().clear();
        // Log counts 2, 1, 0 and 3 add up to the 6 notifications expected below; only the haulier
        // follow has notification_type "0".
        follow("haulier", "container_id", "C100", "HPHU1234567", "0", 2);
        follow("shipping", "voyage_id", "V200", "Ocean Star 012E", "", 1);
        JsonObject announcement = follow("port", "port_id", "announcement", "Terminal announcements", "", 0);
        JsonObject updates = follow("port", "port_id", "updates", "Port updates", "", 3);
        int[] seenAtReply = {-1};
        Replies shared = new Replies() {
            @Override
            public void hph_response(HPH_WebserviceData data) {
                // Records list_haulier's size as the reply arrives; 1 shows the lists are filled
                // before the callback runs.
                seenAtReply[0] = manager.list_haulier.size();
                super.hph_response(data);
            }
        };
        manager.setcallback(act, shared);
        // Sent without a callback, so it answers shared, the one set last.
        manager.getnotifications_list("501");
        awaitReplies(shared, 1);

        assertEquals(1, seenAtReply[0]);
        assertTrue(manager.check_follow(manager.list_haulier, "C100"));
        // Two-argument checks match by id or description alone; with a third argument the follow's
        // notification_type must equal it as well, here 0.
        assertTrue(manager.check_follow(manager.list_haulier, "C100", 0));
        assertFalse(manager.check_follow(manager.list_haulier, "C100", 1));
        assertTrue(manager.check_follow_name(manager.list_haulier, "HPHU1234567"));
        assertTrue(manager.check_follow_name(manager.list_haulier, "HPHU1234567", 0));
        assertFalse(manager.check_follow_name(manager.list_haulier, "HPHU1234567", 1));
        assertTrue(manager.check_follow(manager.list_shipping, "V200"));
        assertFalse(manager.check_follow(manager.list_shipping, "V999"));
        assertTrue(manager.list_rail.isEmpty());
        // 2 + 1 + 0 + 3 logs from the follows made above.
        assertEquals(6, manager.totalAmountOfNotifications);
        // The announcement and updates port rows set their flags; no operational status row was
        // made.
        assertTrue(manager.isFollowAnnouncement);
        assertFalse(manager.isFollowOperationalStatus);
        assertTrue(manager.isFollowUpdates);

        // Unfollowed on the server: the next list (to an explicit callback too) empties them.
        app.server.store.remove("follows", announcement);
        // With both port rows gone the total falls to 3, the haulier's 2 plus the shipping's 1.
        app.server.store.remove("follows", updates);
        Replies own = new Replies();
        // A reply to an explicit callback updates the lists as well.
        manager.getnotifications_list("501", act, own);
        awaitReplies(own, 1);
        assertTrue(manager.list_port.isEmpty());
        assertFalse(manager.isFollowAnnouncement || manager.isFollowUpdates);
        assertEquals(3, manager.totalAmountOfNotifications);

        // An error reply leaves everything as it was.
        manager.getnotifications_list("999");
        // User 999 gets an error reply, the second one shared sees.
        awaitReplies(shared, 2);
        assertTrue(shared.got.get(1).json.has("error"));
        assertEquals(1, manager.list_haulier.size());
        assertEquals(3, manager.totalAmountOfNotifications);

        // A reply without the new counts counts the followed items'; a category it lacks keeps its list.
        JSONObject reply = new JSONObject(own.got.get(0).json.toString());
        // The copy is parsed from the reply's text, so editing it leaves own's stored reply
        // unchanged.
        JSONObject data = reply.getJSONObject("data");
        // Without the *_notifications_new_count keys the total is counted from the followed items.
        for (String name : new String[]{"haulier", "shipping", "rail_schedule", "port"}) {
            data.remove(name + "_notifications_new_count");
        }
        data.getJSONObject("notifications").remove("shipping");
        data.getJSONObject("notifications").getJSONArray("haulier").getJSONObject(0).put("notification_count", "5");
        // The edited reply is fed straight to set_notifications_list: it lacks shipping, so
        // list_shipping keeps V200, and the total of 6 matches the edited haulier count 5 plus the
        // shipping follow's 1.
        HPH_Appconfig.set_notifications_list(reply);
        assertTrue(manager.check_follow(manager.list_shipping, "V200"));
        assertEquals(6, manager.totalAmountOfNotifications);
    }
}
