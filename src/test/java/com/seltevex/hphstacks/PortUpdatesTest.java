/*
 * Robolectric tests of terminal updates: the list tab, the detail activity, the announcement and
 * operational status tabs, the pop-up shown when navigating, and a push that opens an update. Web
 * content is checked through the last loadDataWithBaseURL call that Robolectric's WebView shadow
 * records. Follows are checked as rows of the store's follows table, keyed by port_id. All three
 * tests register on one terminal and do not log in.
 */
package com.seltevex.hphstacks;

import static com.seltevex.hphstacks.HomeTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.seltevex.hphstacks.model.HPH_Dialog_PortUpdate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;

/** Terminal updates: the list and an update, announcement and operational status, their follows and pop-ups. */
@RunWith(RobolectricTestRunner.class)
public class PortUpdatesTest {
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
     * Returns the follow whose port_id is "updates" or "announcement"; the assertions after
     * unfollowing expect null.
     */
    private JsonObject portFollow(String portId) {
        return app.server.store.find("follows", "port_id", portId);
    }

    /**
     * Only the most recent load is recorded, so this must be read right after the tab that loads
     * the page.
     */
    private static String webText(WebView view) {
        return shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void updatesAreListedReadAndFollowed() {
        Activity home = app.register("Harbour Container Terminal", 3);
        app.click(home, R.id.drawer_button_terminal_updates);
        assertEquals(8, tab(home));
        ListView list = home.findViewById(R.id.lv_port_updates);
        // Three updates are seeded. Row 0 is the newest and carries the new marker until it has
        // been opened.
        assertEquals(3, list.getAdapter().getCount());
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("Gate B opening hours", ((TextView) newest.findViewById(R.id.tv_update_title)).getText().toString());
        assertEquals(View.VISIBLE, newest.findViewById(R.id.im_update_new).getVisibility());

        list.performItemClick(newest, 0, 0);
        // The item click starts the detail activity with the update id as an extra, and app.start
        // builds that activity from the captured intent.
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals("PU3", open.getStringExtra("port_update_id"));
        Activity detail = app.start(open);
        assertTrue(webText(detail.findViewById(R.id.port_update_web_view)).contains("From 10 March gate B is open around the clock."));
        // Following from the detail page stores a follow with port_id "updates" and flips the
        // button label.
        app.click(detail, R.id.follow_update_btn);
        assertEquals("Unfollow Terminal Updates", ((Button) detail.findViewById(R.id.follow_update_btn)).getText().toString());
        assertEquals("Terminal updates", portFollow("updates").get("description").getAsString());

        app.click(detail, R.id.btn_back);
        // btn_back finishes the detail activity rather than starting another screen.
        assertTrue(detail.isFinishing());
        app.click(home, R.id.drawer_button_about);
        app.click(home, R.id.drawer_button_terminal_updates);
        list = home.findViewById(R.id.lv_port_updates);
        // After the list is reopened, the update that was read hides its marker with GONE.
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.im_update_new).getVisibility());

        app.click(home, R.id.tab_announcements);
        WebView page = home.findViewById(R.id.update_web_view);
        // The announcements page is loaded as base64, so the data is decoded as UTF-8 before the
        // text is searched.
        assertEquals("base64", shadowOf(page).getLastLoadDataWithBaseURL().encoding);
        assertTrue(new String(Base64.getDecoder().decode(webText(page)), StandardCharsets.UTF_8).contains("Holiday gate hours"));
        Button follow = home.findViewById(R.id.follow_update_btn);
        assertEquals("Follow Terminal Announcements", follow.getText().toString());
        app.click(follow);
        assertEquals("Unfollow Terminal Announcements", follow.getText().toString());
        assertNotNull(portFollow("announcement"));
        app.click(home, R.id.tab_operational_status);
        // The operational status page is searched without decoding.
        assertTrue(webText(home.findViewById(R.id.update_web_view)).contains("Operations normal"));
        app.click(home, R.id.tab_announcements);
        // The same button object is clicked again after returning to announcements; this unfollows
        // and removes the row.
        app.click(follow);
        assertEquals("Follow Terminal Announcements", follow.getText().toString());
        assertNull(portFollow("announcement"));
    }

    @Test
    public void newNoticesPopUpOnceAndCanBeFollowedThere() {
        Activity home = app.register("Harbour Container Terminal", 3);
        app.click(home, R.id.drawer_button_rail_schedule);
        // The pop-up is looked up in the framework FragmentManager under the tag portupdate, not
        // in the support manager.
        DialogFragment popUp = (DialogFragment) home.getFragmentManager().findFragmentByTag("portupdate");
        assertNotNull(popUp);
        assertEquals("Terminal Announcement", ((TextView) popUp.getView().findViewById(R.id.dialog_title)).getText().toString());
        app.click(popUp.getView().findViewById(R.id.follow_update_btn));
        assertEquals("Unfollow Terminal Announcements", ((HPH_Dialog_PortUpdate) popUp).getFollowButton().getText().toString());
        assertNotNull(portFollow("announcement"));
        app.click(popUp.getView().findViewById(R.id.dialog_exit));

        // The first promotion row is removed before the relaunch, and the relaunched home must not
        // show the pop-up a second time.
        app.server.store.table("promotions").remove(0);
        Activity again = app.follow(app.launch());
        app.click(again, R.id.drawer_button_rail_schedule);
        assertNull(again.getFragmentManager().findFragmentByTag("portupdate"));
    }

    @Test
    public void updatePushOpensTheUpdate() {
        Activity home = app.register("Harbour Container Terminal", 3);
        ((HPH_Home) home).onNewIntent(new Intent(home, HPH_Home.class).putExtra("controller", "12").putExtra("controller_id", "PU1"));
        // onNewIntent with controller 12 and an update id first moves to tab 8. The detail
        // activity is expected only after the main looper is idled for 600 ms.
        app.await(() -> tab(home) == 8);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(HPH_PortUpdateDetail.class.getName(), open.getComponent().getClassName());
        assertEquals("PU1", open.getStringExtra("port_update_id"));
    }
}
