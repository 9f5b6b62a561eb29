/*
 * Shows and edits notification settings for four followed categories (shipping, haulier, rail and
 * port) plus TAS app and TAS email notifications, each in its own section of one inflated layout.
 * initial() binds every section's views and listeners once. Switch toggles and button taps send
 * requests through the shared HPH_WebserviceManager, and replies arrive in hph_response, which
 * refreshes counts, switch states, the followed-item rows built by setlist and the inbox pagers
 * built by setInboxList. The flag first stays false from onCreateView until a list, unfollow or
 * email reply is handled, so switch states set from that reply send no requests. Category codes
 * differ between methods, so check each method's mapping before changing one.
 */
package com.seltevex.hphstacks;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTabHost;
import androidx.viewpager.widget.ViewPager;

import com.seltevex.hphstacks.adapter.HPH_PageAdapter;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_Followdata;
import com.seltevex.hphstacks.model.HPH_Fragment;
import com.seltevex.hphstacks.model.HPH_WebserviceData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import static com.seltevex.hphstacks.manager.HPH_Appconfig.check_notifications_new_count;
import static com.seltevex.hphstacks.manager.HPH_Appconfig.ga_Notifications;
import static com.seltevex.hphstacks.manager.HPH_Appconfig.ga_action_swipe;
import static com.seltevex.hphstacks.manager.HPH_Appconfig.ga_action_touch;
import static com.seltevex.hphstacks.manager.HPH_Appconfig.ga_label_go_to_my_profile_tap;
import static com.seltevex.hphstacks.manager.HPH_Appconfig.ga_label_go_to_tas_login_tap;
import static com.seltevex.hphstacks.manager.HPH_Appconfig.ga_label_tas_app_notifications_button;
import static com.seltevex.hphstacks.manager.HPH_Appconfig.ga_label_tas_email_notifications_button;
import static com.seltevex.hphstacks.manager.HPH_Appconfig.getDisplayPreferences;
import static com.seltevex.hphstacks.manager.HPH_Appconfig.getemail;
import static com.seltevex.hphstacks.manager.HPH_Appconfig.getuserid;
import static com.seltevex.hphstacks.manager.HPH_Appconfig.setContentDescription;
import static com.seltevex.hphstacks.manager.HPH_Appconfig.setDisplayPreferences;
import static com.seltevex.hphstacks.manager.HPH_Appconfig.set_count;
import static com.seltevex.hphstacks.manager.HPH_Appconfig.set_notifications_list;
import static com.seltevex.hphstacks.manager.HPH_Appconfig.setga;

/**
 * Implements HPH_WebserviceInterface so the manager can deliver replies to hph_response. One
 * inflated view tree is kept in v_main and reused when the fragment's view is recreated, so every
 * view field below stays bound to that tree.
 */
public class HPH_Notification extends HPH_Fragment implements HPH_WebserviceInterface {
    private final static String TAG = "HPH_Notification";

    /**
     * b_haulier mirrors the haulier switch state. b_port_lock is the port switch's pending-request
     * lock: its listener sets it and btn_lock clears it.
     */
    private boolean b_haulier = false, b_port_lock;
    private TextView switch_port_title;
    private TextView tv_port_follow_num2_text;

    private ViewPager port_pager;
    private LinearLayout port_pageViewIndicatorLayout;
    private TextView tv_port_no_notifications;
    private LayoutInflater mInflater;
    private FragmentTabHost mTabHost;
    private TextView tv_port_inbox_text;
    /**
     * Inbox containers looked up by the shared rl_inbox id inside each category tab. reset hides
     * them, and inbox_click writes into the text views found inside the shipping, haulier and rail
     * ones.
     */
    private RelativeLayout rl_ship_inbox, rl_haulier_inbox, rl_rail_inbox, rl_port_inbox;
    /**
     * Whether each category's followed list is expanded. The view-list button listeners flip the
     * four category flags, and reset and onCreateView clear them, so the next tap expands the list
     * rather than collapsing it.
     */
    private boolean isExpandShip = false, isExpandHaulier = false,
            isExpandRail = false, isExpandPort = false,
            isExpandTasApp = false, isExpandTasEmail = false;
    private TextView tv_ship_inbox_date, tv_haulier_inbox_date, tv_rail_inbox_date, tv_port_inbox_date;
    private TextView tv_ship_inbox_num, tv_haulier_inbox_num, tv_rail_inbox_num, tv_port_inbox_num;
    private TextView tv_ship_inbox_text, tv_haulier_inbox_text, tv_rail_inbox_text;
    private TextView tv_haulier_no_notifications, tv_rail_no_notifications;
    private TextView tv_ship_no_notifications;
    private TextView tv_ship_follow_num;

    private TextView tv_haulier_follow_num,
            tv_rail_follow_num,
            tv_port_follow_num2;
    private TextView tv_haulier_follow_num_text;
    private TextView tv_rail_follow_num_text;

    /**
     * Labels on the four unfollow buttons. They switch between the "unfollow all" and "unfollow
     * selected" strings through checkUnfollowedList and resetUnfollowText.
     */
    private TextView rl_ship_unfollow_text, rl_haulier_unfollow_text,
            rl_rail_unfollow_text, rl_port_unfollow_text;

    private RelativeLayout rl_ship_unfollow_btn,
            rl_haulier_unfollow_btn,
            rl_rail_unfollow_btn, rl_port_unfollow_btn;
    private TextView tv_ship_follow_num_text;

    private TextView tv_ship_follow_num2,
            tv_haulier_follow_num2,
            tv_rail_follow_num2;
    private TextView tv_ship_follow_num2_text,
            tv_haulier_follow_num2_text,
            tv_rail_follow_num2_text;
    /**
     * Shipping, haulier, rail and port switches start disabled in initial(). hph_response enables
     * each one only when the list reply contains at least one followed item of that category. The
     * TAS switches are set by the login check in initial() and by handleTasNotificationLayout.
     */
    private Switch switch_ship,
            switch_haulier,
            switch_rail,
            switch_port,
            switch_tas_app,
            switch_tas_email;

    private TextView switch_ship_title, switch_haulier_title, switch_rail_title,
            switch_tas_app_title, switch_tas_email_title;
    private TextView tv_ship_hint, tv_haulier_hint,
            tv_rail_hint, tv_port_hint, tv_tas_app_hint,
            tv_tas_email_hint;
    /**
     * Hint blocks for categories with nothing followed. hph_response swaps a visible hint for the
     * matching ll_*_other block once items exist, and reset shows the hint again.
     */
    private LinearLayout ll_ship_hint, ll_haulier_hint,
            ll_rail_hint, ll_port_hint, ll_tas_app_hint,
            ll_tas_email_hint;

    private LayoutInflater inflater;
    private LinearLayout ll_ship_notification_detail,
            ll_haulier_notification_detail,
            ll_rail_notification_detail,
            ll_port_notification_detail;

    private ImageView im_shipping_ic, im_haulier_ic,
            im_rail_ic, im_port_ic;

    private LinearLayout ll_ship_num,
            ll_haulier_num,
            ll_rail_num,
            ll_port_num;
    /**
     * Containers holding one inflated row per followed item, built by setlist. Row i matches
     * element i of the manager's list for that category, and checkUnfollowedList and
     * getunfollowlist rely on this when they read checkboxes by position.
     */
    private LinearLayout ll_ship_list,
            ll_haulier_list,
            ll_rail_list,
            ll_port_list;

    private RelativeLayout rl_ship_btn,
            rl_haulier_btn,
            rl_rail_btn,
            rl_port_btn;

    private TextView tv_ship_btn,
            tv_haulier_btn,
            tv_rail_btn, tv_port_btn;

    private RelativeLayout rl_ship_close_btn,
            rl_haulier_close_btn,
            rl_rail_close_btn,
            rl_port_close_btn;

    private LinearLayout ll_ship_other,
            ll_haulier_other,
            ll_rail_other,
            ll_port_other;
    /**
     * Root of the inflated layout. It is null until the first onCreateView and kept afterwards, so
     * the bound views and listeners survive view recreation.
     */
    private View v_main = null;
    /**
     * Section roots: tab1 shipping, tab2 haulier, tab3 rail, tab4 port, tab5 TAS app and tab6 TAS
     * email. Each per-category view is looked up inside one of these, because the sections share
     * the same child ids.
     */
    private View v_tab1 = null, v_tab2 = null, v_tab3 = null, v_tab4 = null, v_tab5 = null, v_tab6 = null;
    /**
     * Mirror the switch states. The switch listeners set them, and hph_response sets the category
     * ones to true whenever that category has followed items.
     */
    private boolean b_ship = false, b_rail = false, b_port = false,
            b_tas_app = false, b_tas_email = false;
    /**
     * Set when a category's followed list is expanded, and cleared on collapse, when its switch is
     * turned off, and in resetall. While one is set, a list reply leaves that category's count row
     * visibility alone.
     */
    private boolean b_ship_export = false, b_haulier_export = false,
            b_rail_export = false, b_port_export = false,
            b_tas_app_export = false, b_tas_email_export = false;

    /**
     * Written by getunfollowlist on each unfollow tap. The unfollow reply reads it and unchecks
     * the category switch only when the whole list was sent.
     */
    private boolean b_unfollow_all = false;
    /**
     * One lock per switch, held while a getactive request started by that switch is pending. A
     * held lock keeps further toggles from sending requests, and btn_lock clears all held locks
     * after any reply.
     */
    private boolean b_ship_lock = false, b_haulier_lock = false,
            b_rail_lock = false, b_tas_app_lock = false,
            b_tas_email_lock = false;
    /**
     * False from onCreateView until the end of the first list, unfollow or email reply. While it
     * is false, switch listeners send nothing, and hph_response may set switch states from server
     * statuses. Once it is true, replies no longer overwrite the switches and user toggles send
     * requests.
     */
    private boolean first = false;
    /**
     * Category of the last unfollow tap, using the codes 0 haulier, 1 shipping, 2 rail and 3 port,
     * or -1 before any tap. The unfollow reply uses it to pick the switch to uncheck and the
     * follow view to reload.
     */
    private int unfollow_index = -1;
    /**
     * Latest "follows" array stored for each category. The list and view replies replace them, and
     * setInboxList and inbox_click read them.
     */
    private JSONArray jsonarray_ship = null, jsonarray_haulier = null,
            jsonarray_rail = null, jsonarray_port = null;

    /**
     * Index of the follows entry that inbox_click shows for each category.
     */
    private int inbox_ship_num = 0, inbox_haulier_num = 0, inbox_rail_num = 0,
            inbox_port_num = 0;
    /**
     * Notification totals taken from each view reply's notifications_count. inbox_click uses them
     * for its "n of total" label, and a value of zero keeps the stored follows array unchanged.
     */
    private int inbox_ship_count = 0, inbox_haulier_count = 0, inbox_rail_count = 0,
            inbox_port_count = 0, page = 0;
    private ViewPager ship_pager, haulier_pager, rail_pager;

    private LinearLayout ship_pageViewIndicatorLayout, haulier_pageViewIndicatorLayout,
            rail_pageViewIndicatorLayout;
    private TextView tv_tas_app_no_notifications, tv_tas_email_no_notifications;

    /**
     * Notification id of the last email icon tapped in setlist. getmail sends its request for this
     * id.
     */
    private String notification_id;
    /**
     * Dialogs driven by the email-notification reply. When verify is "2", an existing
     * verifyemaildialog is dismissed and a new activateemaildialog is shown. When verify is "1",
     * activateemaildialog is dismissed.
     */
    private HPH_Dialog_VerifyEmail verifyemaildialog;
    private HPH_Dialog_ActivateEmail activateemaildialog;
    private ScrollView sv_view;
    private ImageView im_haulier_left, im_haulier_right, im_rail_left, im_rail_right, im_ship_left, im_ship_right;
    private ImageView[] haulier_indicator, rail_indicator, ship_indicator, port_indicator;

    @Override
    public void onResume() {
        // Registers this fragment as the manager's reply target each time it resumes, so
        // hph_response receives the replies to requests sent from this screen.
        HPH_WebserviceManager.manager().setcallback(getActivity(), this);
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.fragment = this;
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns the same v_main on every call after the first. A reused tree is detached from its
     * old parent and collapsed by resetall, while a new tree is inflated and bound once by
     * initial(). The method then re-registers the reply callback, finds the host's tab host and
     * header, and clears first and the expand flags, so the next list reply sets switch states
     * without sending requests.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        HPH_WebserviceManager.manager().setcallback(getActivity(), this);
        this.inflater = inflater;

        HPH_Appconfig.setga_screen(getActivity(), "Notifications");
        if (v_main != null) {
            // A view can have only one parent, so the retained tree must be removed from its
            // previous container before it is returned for the new one. Adding a child that still
            // has a parent throws IllegalStateException.
            ViewGroup parent = (ViewGroup) v_main.getParent();
            if (parent != null) {
                parent.removeView(v_main);
            }
            // Collapses every category section and clears the export flags, so a returning user
            // sees compact sections and the next list reply controls the count rows again.
            resetall();
        }
        if (v_main == null) {
            v_main = inflater.inflate(R.layout.hph_notificationview, container, false);
            HPH_Appconfig.setContentDescription(v_main, "view_notification");
            initial();
        }
        // mTabHost is assigned after initial() has attached the hint listeners. This works because
        // those listeners read mTabHost only when tapped, by which point it has been set here.
        mTabHost = (FragmentTabHost) getActivity().findViewById(android.R.id.tabhost);
        ((TextView) getActivity().findViewById(R.id.tv_header)).setText(R.string.activate_notifications);
        // Resetting first makes the next list reply apply the server's on/off statuses to the
        // switches. Those setChecked calls fire the listeners, which send no requests while first
        // is false.
        first = false;
        HPH_WebserviceManager.manager().setcallback(getActivity(), this);
        isExpandShip = false;
        isExpandHaulier = false;
        isExpandRail = false;
        isExpandPort = false;

        return v_main;
    }

    /**
     * Collapses one category back to its hint state. It hides the list, unfollow, count, close and
     * inbox views and the view-list button, shows the hint with the down arrow, and clears the
     * expand flag. Codes here are 0 shipping, 1 haulier, 2 rail and 3 port, and any other value
     * changes nothing. getactive, getview_follow and unfollow_index use 0 for haulier and 1 for
     * shipping instead.
     */
    private void reset(int val) {
        Log.d("Notification", "Reset val:" + val);
        if (val == 0) {
            ll_ship_list.setVisibility(View.GONE);
            rl_ship_unfollow_btn.setVisibility(View.GONE);
            ll_ship_num.setVisibility(View.GONE);
            rl_ship_close_btn.setVisibility(View.GONE);
            rl_ship_inbox.setVisibility(View.GONE);
            tv_ship_hint.setVisibility(View.VISIBLE);
            rl_ship_btn.setVisibility(View.GONE);
            ll_ship_hint.setVisibility(View.VISIBLE);
            im_shipping_ic.setImageResource(R.drawable.ubi_image_button_down);
            isExpandShip = false;

        } else if (val == 1) {
            ll_haulier_list.setVisibility(View.GONE);
            rl_haulier_unfollow_btn.setVisibility(View.GONE);
            ll_haulier_num.setVisibility(View.GONE);
            rl_haulier_close_btn.setVisibility(View.GONE);
            rl_haulier_inbox.setVisibility(View.GONE);
            tv_haulier_hint.setVisibility(View.VISIBLE);
            rl_haulier_btn.setVisibility(View.GONE);
            ll_haulier_hint.setVisibility(View.VISIBLE);
            im_haulier_ic.setImageResource(R.drawable.ubi_image_button_down);
            isExpandHaulier = false;

        } else if (val == 2) {
            ll_rail_list.setVisibility(View.GONE);
            rl_rail_unfollow_btn.setVisibility(View.GONE);
            ll_rail_num.setVisibility(View.GONE);
            rl_rail_close_btn.setVisibility(View.GONE);
            rl_rail_inbox.setVisibility(View.GONE);
            tv_rail_hint.setVisibility(View.VISIBLE);
            rl_rail_btn.setVisibility(View.GONE);
            ll_rail_hint.setVisibility(View.VISIBLE);
            im_rail_ic.setImageResource(R.drawable.ubi_image_button_down);
            isExpandRail = false;

        } else if (val == 3) {
            ll_port_list.setVisibility(View.GONE);
            rl_port_unfollow_btn.setVisibility(View.GONE);
            ll_port_num.setVisibility(View.GONE);
            rl_port_close_btn.setVisibility(View.GONE);
            rl_port_inbox.setVisibility(View.GONE);
            tv_port_hint.setVisibility(View.VISIBLE);
            rl_port_btn.setVisibility(View.GONE);
            ll_port_hint.setVisibility(View.VISIBLE);
            im_port_ic.setImageResource(R.drawable.ubi_image_button_down);
            isExpandPort = false;
        }
    }

    /**
     * Collapses the four category sections and clears all six export flags. The calls with 4 and 5
     * match no branch in reset, so the TAS sections keep their current layout.
     */
    private void resetall() {
        reset(0);
        reset(1);
        reset(2);
        reset(3);
        reset(4);
        reset(5);
        b_ship_export = false;
        b_haulier_export = false;
        b_rail_export = false;
        b_port_export = false;
        b_tas_app_export = false;
        b_tas_email_export = false;
    }

    /**
     * Fills one category's inbox fields from the follows entry at inbox_*_num, reading time, date
     * and message. Codes here are 0 haulier, 1 shipping and 2 rail. A JSONException stops the
     * update after whichever fields were already set.
     */
    private void inbox_click(int type) {
        if (type == 0) {
            try {
                tv_haulier_inbox_date.setText(jsonarray_haulier.getJSONObject(inbox_haulier_num).getString("notification_log_time") + " " + jsonarray_haulier.getJSONObject(inbox_haulier_num).getString("notification_log_date"));
                // Evaluation runs left to right, so count minus num is computed as an int before
                // the string is joined. The label counts down: with count 5 and num 0 it reads "5
                // of 5", and with num 4 it reads "1 of 5".
                tv_haulier_inbox_num.setText(inbox_haulier_count - inbox_haulier_num + " " + getString(R.string.of) + " " + inbox_haulier_count);
                tv_haulier_inbox_text.setText(jsonarray_haulier.getJSONObject(inbox_haulier_num).getString("notification_log_message"));
                return;
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }
        if (type == 1) {
            try {
                tv_ship_inbox_date.setText(jsonarray_ship.getJSONObject(inbox_ship_num).getString("notification_log_time") + " " + jsonarray_ship.getJSONObject(inbox_ship_num).getString("notification_log_date"));
                tv_ship_inbox_num.setText(inbox_ship_count - inbox_ship_num + " " + getString(R.string.of) + " " + inbox_ship_count);
                tv_ship_inbox_text.setText(jsonarray_ship.getJSONObject(inbox_ship_num).getString("notification_log_message"));
                return;
            } catch (JSONException e2) {
                e2.printStackTrace();
                return;
            }
        }
        if (type == 2) {
            try {
                tv_rail_inbox_date.setText(jsonarray_rail.getJSONObject(inbox_rail_num).getString("notification_log_time") + " " + jsonarray_rail.getJSONObject(inbox_rail_num).getString("notification_log_date"));
                tv_rail_inbox_num.setText(inbox_rail_count - inbox_rail_num + " " + getString(R.string.of) + " " + inbox_rail_count);
                tv_rail_inbox_text.setText(jsonarray_rail.getJSONObject(inbox_rail_num).getString("notification_log_message"));
                return;
            } catch (JSONException e3) {
            }
        }
    }

    /**
     * Binds every section of v_main once. It shows or hides the four category tabs from stored
     * display preferences, resolves each tab's views by the shared ids, sets titles, hints and
     * labels, and attaches all switch, button and hint listeners. It must run after v_main is
     * inflated and before any reply arrives, because hph_response writes into the fields set here.
     */
    private void initial() {

        v_tab1 = v_main.findViewById(R.id.ll_tab1);
        v_tab2 = v_main.findViewById(R.id.ll_tab2);
        v_tab3 = v_main.findViewById(R.id.ll_tab3);
        v_tab4 = v_main.findViewById(R.id.ll_tab4);
        v_tab5 = v_main.findViewById(R.id.ll_tab5);
        v_tab6 = v_main.findViewById(R.id.ll_tab6);
        // Preference item i controls tabs[i], so item 0 drives the haulier tab, item 1 shipping,
        // item 2 rail and item 3 port. The loop runs over the preference array's length, so that
        // array must not hold more than four items.
        View[] tabs = new View[]{v_tab2, v_tab1, v_tab3, v_tab4};
        for (int i = 0; i < HPH_Appconfig.notification_item_array.length; i++) {
            // Only the stored value "1" shows a tab. Any other string hides it.
            if (getDisplayPreferences(getActivity(), HPH_Appconfig.notification_item_array[i]).equals("1")) {
                tabs[i].setVisibility(View.VISIBLE);
            } else {
                tabs[i].setVisibility(View.GONE);
            }
        }
        sv_view = (ScrollView) v_main.findViewById(R.id.sv_view);
        // Every tab includes the same child layout, so each id is searched inside the specific tab
        // root to get that category's copy rather than the first match in the whole screen.
        ll_ship_other = ((LinearLayout) v_tab1.findViewById(R.id.ll_other));
        ll_haulier_other = (LinearLayout) v_tab2.findViewById(R.id.ll_other);
        ll_rail_other = (LinearLayout) v_tab3.findViewById(R.id.ll_other);
        ll_port_other = (LinearLayout) v_tab4.findViewById(R.id.ll_other);
        ll_ship_notification_detail = ((LinearLayout) v_tab1.findViewById(R.id.notification_detail));
        ll_haulier_notification_detail = ((LinearLayout) v_tab2.findViewById(R.id.notification_detail));
        ll_rail_notification_detail = ((LinearLayout) v_tab3.findViewById(R.id.notification_detail));
        ll_port_notification_detail = ((LinearLayout) v_tab4.findViewById(R.id.notification_detail));
        switch_ship = ((Switch) v_tab1.findViewById(R.id.switch_btn));
        switch_haulier = ((Switch) v_tab2.findViewById(R.id.switch_btn));
        switch_rail = ((Switch) v_tab3.findViewById(R.id.switch_btn));
        switch_port = ((Switch) v_tab4.findViewById(R.id.switch_btn));

        switch_tas_app = ((Switch) v_tab5.findViewById(R.id.switch_btn));
        switch_tas_email = ((Switch) v_tab6.findViewById(R.id.switch_btn));

        switch_ship_title = ((TextView) v_tab1.findViewById(R.id.switch_btn_title));
        switch_haulier_title = ((TextView) v_tab2.findViewById(R.id.switch_btn_title));
        switch_rail_title = ((TextView) v_tab3.findViewById(R.id.switch_btn_title));
        switch_port_title = ((TextView) v_tab4.findViewById(R.id.switch_btn_title));

        switch_tas_app_title = ((TextView) v_tab5.findViewById(R.id.switch_btn_title));
        switch_tas_email_title = ((TextView) v_tab6.findViewById(R.id.switch_btn_title));

        switch_ship_title.setText(R.string.shipping_notifications);
        switch_haulier_title.setText(R.string.haulier_notifications);
        switch_rail_title.setText(R.string.rail_notifications);
        switch_port_title.setText(R.string.port_update_notifications);
        switch_tas_app_title.setText(R.string.tas_app_notifications);
        switch_tas_email_title.setText(R.string.tas_email_notifications);

        // The category switches stay disabled until a list reply reports at least one followed
        // item for them.
        switch_ship.setEnabled(false);
        switch_haulier.setEnabled(false);
        switch_rail.setEnabled(false);
        switch_port.setEnabled(false);

        tv_ship_hint = ((TextView) v_tab1.findViewById(R.id.tv_hint));
        tv_haulier_hint = ((TextView) v_tab2.findViewById(R.id.tv_hint));
        tv_rail_hint = ((TextView) v_tab3.findViewById(R.id.tv_hint));
        tv_port_hint = ((TextView) v_tab4.findViewById(R.id.tv_hint));
        tv_tas_app_hint = ((TextView) v_tab5.findViewById(R.id.tv_hint));
        tv_tas_email_hint = ((TextView) v_tab6.findViewById(R.id.tv_hint));
        ll_ship_hint = ((LinearLayout) v_tab1.findViewById(R.id.ll_hint));
        ll_haulier_hint = ((LinearLayout) v_tab2.findViewById(R.id.ll_hint));
        ll_rail_hint = ((LinearLayout) v_tab3.findViewById(R.id.ll_hint));
        ll_port_hint = ((LinearLayout) v_tab4.findViewById(R.id.ll_hint));
        ll_tas_app_hint = ((LinearLayout) v_tab5.findViewById(R.id.ll_hint));
        ll_tas_email_hint = ((LinearLayout) v_tab6.findViewById(R.id.ll_hint));


        tv_ship_hint.setText(R.string.shipping_notifications_hint);
        tv_haulier_hint.setText(R.string.haulier_notifications_hint);
        tv_rail_hint.setText(R.string.rail_notifications_hint);
        tv_port_hint.setText(R.string.port_notifications_hint);
        tv_tas_app_hint.setText(R.string.tas_app_notifications_hint);
        tv_tas_email_hint.setText(R.string.tas_email_notifications_hint);
        tv_ship_btn = ((TextView) v_tab1.findViewById(R.id.tv_btn));
        tv_haulier_btn = ((TextView) v_tab2.findViewById(R.id.tv_btn));
        tv_rail_btn = ((TextView) v_tab3.findViewById(R.id.tv_btn));
        tv_port_btn = ((TextView) v_tab4.findViewById(R.id.tv_btn));
        ll_ship_list = ((LinearLayout) v_tab1.findViewById(R.id.ll_list));
        ll_haulier_list = ((LinearLayout) v_tab2.findViewById(R.id.ll_list));
        ll_rail_list = ((LinearLayout) v_tab3.findViewById(R.id.ll_list));
        ll_port_list = ((LinearLayout) v_tab4.findViewById(R.id.ll_list));
        ll_ship_num = ((LinearLayout) v_tab1.findViewById(R.id.ll_num));
        ll_haulier_num = ((LinearLayout) v_tab2.findViewById(R.id.ll_num));
        ll_rail_num = ((LinearLayout) v_tab3.findViewById(R.id.ll_num));
        ll_port_num = ((LinearLayout) v_tab4.findViewById(R.id.ll_num));
        rl_ship_btn = ((RelativeLayout) v_tab1.findViewById(R.id.rl_btn));
        rl_haulier_btn = ((RelativeLayout) v_tab2.findViewById(R.id.rl_btn));
        rl_rail_btn = ((RelativeLayout) v_tab3.findViewById(R.id.rl_btn));
        rl_port_btn = ((RelativeLayout) v_tab4.findViewById(R.id.rl_btn));
        rl_ship_unfollow_btn = ((RelativeLayout) v_tab1.findViewById(R.id.rl_unfollow_btn));
        rl_haulier_unfollow_btn = ((RelativeLayout) v_tab2.findViewById(R.id.rl_unfollow_btn));
        rl_rail_unfollow_btn = ((RelativeLayout) v_tab3.findViewById(R.id.rl_unfollow_btn));
        rl_port_unfollow_btn = ((RelativeLayout) v_tab4.findViewById(R.id.rl_unfollow_btn));
        rl_ship_unfollow_text = ((TextView) v_tab1.findViewById(R.id.rl_unfollow_text));
        rl_haulier_unfollow_text = ((TextView) v_tab2.findViewById(R.id.rl_unfollow_text));
        rl_rail_unfollow_text = ((TextView) v_tab3.findViewById(R.id.rl_unfollow_text));
        rl_port_unfollow_text = ((TextView) v_tab4.findViewById(R.id.rl_unfollow_text));
        rl_ship_unfollow_text.setText(R.string.unfollow_all_vessel);
        rl_haulier_unfollow_text.setText(R.string.unfollow_all_container);
        rl_rail_unfollow_text.setText(R.string.unfollow_all_train);
        rl_port_unfollow_text.setText(R.string.unfollow_all_port);
        // Setting day/night modes for text
        rl_ship_unfollow_text.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
        rl_haulier_unfollow_text.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
        rl_rail_unfollow_text.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
        rl_port_unfollow_text.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
        // Setting night/day mode touch event
        if (HPH_Appconfig.isNightMode(getContext())) {
            // The touch listener is attached only in night mode. It shows the normal grey text
            // while the button is pressed and restores the day/night grey on release.
            setNightModeTouchEvent(rl_ship_unfollow_btn, rl_ship_unfollow_text, true);
            setNightModeTouchEvent(rl_haulier_unfollow_btn, rl_haulier_unfollow_text, true);
            setNightModeTouchEvent(rl_rail_unfollow_btn, rl_rail_unfollow_text, true);
            setNightModeTouchEvent(rl_port_unfollow_btn, rl_port_unfollow_text, true);
        }
        rl_ship_close_btn = ((RelativeLayout) v_tab1.findViewById(R.id.rl_close_btn));
        rl_haulier_close_btn = ((RelativeLayout) v_tab2.findViewById(R.id.rl_close_btn));
        rl_rail_close_btn = ((RelativeLayout) v_tab3.findViewById(R.id.rl_close_btn));
        rl_port_close_btn = ((RelativeLayout) v_tab4.findViewById(R.id.rl_close_btn));
        tv_ship_follow_num = ((TextView) v_tab1.findViewById(R.id.tv_follow_num));
        tv_haulier_follow_num = ((TextView) v_tab2.findViewById(R.id.tv_follow_num));
        tv_rail_follow_num = ((TextView) v_tab3.findViewById(R.id.tv_follow_num));
        tv_ship_follow_num_text = ((TextView) v_tab1.findViewById(R.id.tv_follow_num_text));
        tv_haulier_follow_num_text = ((TextView) v_tab2.findViewById(R.id.tv_follow_num_text));
        tv_rail_follow_num_text = ((TextView) v_tab3.findViewById(R.id.tv_follow_num_text));

        tv_ship_follow_num_text.setText(R.string.shipping_followed);
        tv_haulier_follow_num_text.setText(R.string.haulier_followed);
        tv_rail_follow_num_text.setText(R.string.rail_followed);
        tv_ship_follow_num2 = ((TextView) v_tab1.findViewById(R.id.tv_follow_num2));
        tv_haulier_follow_num2 = ((TextView) v_tab2.findViewById(R.id.tv_follow_num2));
        tv_rail_follow_num2 = ((TextView) v_tab3.findViewById(R.id.tv_follow_num2));

        tv_port_follow_num2 = ((TextView) v_tab4.findViewById(R.id.tv_follow_num2));

        rl_ship_inbox = ((RelativeLayout) v_tab1.findViewById(R.id.rl_inbox));
        rl_haulier_inbox = ((RelativeLayout) v_tab2.findViewById(R.id.rl_inbox));
        rl_rail_inbox = ((RelativeLayout) v_tab3.findViewById(R.id.rl_inbox));
        rl_port_inbox = ((RelativeLayout) v_tab4.findViewById(R.id.rl_inbox));
        // The shipping, haulier and rail inbox texts are searched inside their rl_inbox container.
        tv_ship_inbox_date = ((TextView) rl_ship_inbox.findViewById(R.id.tv_inbox_date));
        tv_haulier_inbox_date = ((TextView) rl_haulier_inbox.findViewById(R.id.tv_inbox_date));
        tv_rail_inbox_date = ((TextView) rl_rail_inbox.findViewById(R.id.tv_inbox_date));

        // The port inbox texts are searched from the whole port tab, so each resolves to the first
        // view with that id anywhere in the tab's tree.
        tv_port_inbox_date = ((TextView) v_tab4.findViewById(R.id.tv_inbox_date));

        tv_ship_inbox_num = ((TextView) rl_ship_inbox.findViewById(R.id.tv_inbox_num));
        tv_haulier_inbox_num = ((TextView) rl_haulier_inbox.findViewById(R.id.tv_inbox_num));
        tv_rail_inbox_num = ((TextView) rl_rail_inbox.findViewById(R.id.tv_inbox_num));

        tv_port_inbox_num = ((TextView) v_tab4.findViewById(R.id.tv_inbox_num));

        tv_ship_inbox_text = ((TextView) rl_ship_inbox.findViewById(R.id.tv_inbox_text));
        tv_haulier_inbox_text = ((TextView) rl_haulier_inbox.findViewById(R.id.tv_inbox_text));
        tv_rail_inbox_text = ((TextView) rl_rail_inbox.findViewById(R.id.tv_inbox_text));

        tv_port_inbox_text = ((TextView) v_tab4.findViewById(R.id.tv_inbox_text));

        tv_ship_no_notifications = ((TextView) v_tab1.findViewById(R.id.tx_no_notifications));
        tv_haulier_no_notifications = ((TextView) v_tab2.findViewById(R.id.tx_no_notifications));
        tv_rail_no_notifications = ((TextView) v_tab3.findViewById(R.id.tx_no_notifications));

        tv_port_no_notifications = ((TextView) v_tab4.findViewById(R.id.tx_no_notifications));

        tv_tas_app_no_notifications = ((TextView) v_tab5.findViewById(R.id.tx_no_notifications));
        tv_tas_email_no_notifications = ((TextView) v_tab6.findViewById(R.id.tx_no_notifications));

        tv_tas_app_no_notifications.setText(getString(R.string.no_notifications_tas_app));
        tv_tas_email_no_notifications.setText(getString(R.string.no_notifications_tas_email));
        tv_ship_follow_num2_text = ((TextView) v_tab1.findViewById(R.id.tv_follow_num2_text));
        tv_haulier_follow_num2_text = ((TextView) v_tab2.findViewById(R.id.tv_follow_num2_text));
        tv_rail_follow_num2_text = ((TextView) v_tab3.findViewById(R.id.tv_follow_num2_text));

        tv_port_follow_num2_text = ((TextView) v_tab4.findViewById(R.id.tv_follow_num2_text));

        im_shipping_ic = ((ImageView) v_tab1.findViewById(R.id.im_view));
        im_haulier_ic = ((ImageView) v_tab2.findViewById(R.id.im_view));
        im_rail_ic = ((ImageView) v_tab3.findViewById(R.id.im_view));

        im_port_ic = ((ImageView) v_tab4.findViewById(R.id.im_view));

        // Each switch listener first updates its mirror flag, then sends a request only when first
        // is true and that switch has no pending request. Replies that call setChecked before
        // first is set therefore send nothing, and a toggle during a pending request changes only
        // the flag.
        switch_ship.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                setga(ga_Notifications, ga_action_swipe, "Switch Shipping Notification Button");
                b_ship = isChecked;
                if (first && !b_ship_lock) {
                    b_ship_lock = true;
                    // The switch is disabled so it cannot be toggled while its request is pending.
                    // btn_lock re-enables it after the next reply.
                    switch_ship.setEnabled(false);
                    if (!isChecked) {
                        // Turning a category off clears its export flag, so the next list reply
                        // may show the count row again.
                        b_ship_export = false;
                    }
                    // Code 1 asks for the shipping category. The reply reaches hph_response, whose
                    // trailing btn_lock releases this lock.
                    HPH_WebserviceManager.manager().getactive(HPH_Appconfig.getuserid(HPH_Notification.this.getActivity()), 1);
                }
            }
        });
        switch_haulier.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                Log.v("HPH_Notification", "switch_haulier : onClick()");
                setga(ga_Notifications, ga_action_swipe, "Switch Haulier Notification Button");
                b_haulier = isChecked;
                if (first && !b_haulier_lock) {
                    b_haulier_lock = true;
                    switch_haulier.setEnabled(false);
                    if (!isChecked) {
                        b_haulier_export = false;
                    }
                    // Code 0 asks for the haulier category.
                    HPH_WebserviceManager.manager().getactive(HPH_Appconfig.getuserid(HPH_Notification.this.getActivity()), 0);
                }
            }
        });
        switch_rail.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                setga(ga_Notifications, ga_action_swipe, "Switch Rail Notification Button");
                b_rail = isChecked;
                if (first && !b_rail_lock) {
                    b_rail_lock = true;
                    switch_rail.setEnabled(false);
                    if (!isChecked) {
                        b_rail_export = false;
                    }
                    // Code 2 asks for the rail category.
                    HPH_WebserviceManager.manager().getactive(HPH_Appconfig.getuserid(HPH_Notification.this.getActivity()), 2);
                }
            }
        });

        switch_port.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // Unlike the other switches, the port listener logs no analytics event. It sends
                // code 3.
                b_port = isChecked;
                if (first && !b_port_lock) {
                    b_port_lock = true;
                    switch_port.setEnabled(false);
                    if (!isChecked) {
                        b_port_export = false;
                    }
                    HPH_WebserviceManager.manager().getactive(HPH_Appconfig.getuserid(HPH_Notification.this.getActivity()), 3);
                }
            }
        });

        switch_tas_app.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                setga(ga_Notifications, ga_action_touch, ga_label_tas_app_notifications_button);
                b_tas_app = isChecked;
                if (first && !b_tas_app_lock) {
                    b_tas_app_lock = true;
                    switch_tas_app.setEnabled(false);
                    if (!isChecked) {
                        b_tas_app_export = false;
                    }
                    // Code 4 asks for TAS app notifications.
                    HPH_WebserviceManager.manager().getactive(HPH_Appconfig.getuserid(HPH_Notification.this.getActivity()), 4);
                }
            }
        });

        switch_tas_email.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                setga(ga_Notifications, ga_action_touch, ga_label_tas_email_notifications_button);
                b_tas_email = isChecked;
                if (first && !b_tas_email_lock) {
                    b_tas_email_lock = true;
                    switch_tas_email.setEnabled(false);
                    if (!isChecked) {
                        b_tas_email_export = false;
                    }
                    // Code 5 asks for TAS email notifications.
                    HPH_WebserviceManager.manager().getactive(HPH_Appconfig.getuserid(HPH_Notification.this.getActivity()), 5);
                }
            }
        });
        // Toggles the shipping list. Expanding shows the list, unfollow button and count row, sets
        // the export flag, requests the followed view with code 1, and scrolls to the section.
        // Collapsing hides the list, clears the flag, and requests the full notification list
        // again, which re-runs the main refresh in hph_response.
        rl_ship_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setga(ga_Notifications, ga_action_touch, "View all Shipping Notifications");
                if (!isExpandShip) {
                    ll_ship_list.setVisibility(View.VISIBLE);
                    rl_ship_unfollow_btn.setVisibility(View.VISIBLE);
                    ll_ship_num.setVisibility(View.VISIBLE);

                    rl_ship_btn.setVisibility(View.VISIBLE);
                    rl_ship_close_btn.setVisibility(View.GONE);
                    rl_ship_inbox.setVisibility(View.GONE);
                    // While this flag is set, list replies skip forcing the count row visible, so
                    // the expanded layout chosen here is kept.
                    b_ship_export = true;
                    HPH_WebserviceManager.manager().getview_follow(getuserid(HPH_Notification.this.getActivity()), 1);
                    isExpandShip = true;
                    im_shipping_ic.setImageResource(R.drawable.ubi_image_buttun_up);

                    // Scroll to TAB1
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sv_view.smoothScrollTo(0, v_tab1.getTop());
                        }
                    }, 50);
                } else { // Click to shrink
                    ll_ship_list.setVisibility(View.GONE);
                    rl_ship_unfollow_btn.setVisibility(View.GONE);
                    ll_ship_num.setVisibility(View.VISIBLE);

                    rl_ship_btn.setVisibility(View.VISIBLE);
                    rl_ship_close_btn.setVisibility(View.GONE);
                    rl_ship_inbox.setVisibility(View.GONE);
                    b_ship_export = false;
                    HPH_WebserviceManager.manager().getnotifications_list(getuserid(HPH_Notification.this.getActivity()));
                    isExpandShip = false;
                    im_shipping_ic.setImageResource(R.drawable.ubi_image_button_down);
                }
            }
        });
        // Sends the checked shipping rows, or every followed shipping item when none, all or the
        // only item is checked (see getunfollowlist). Setting unfollow_index to 1 tells the reply
        // handler to uncheck the shipping switch on a full unfollow and then reload the followed
        // view with code 1.
        rl_ship_unfollow_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setga(ga_Notifications, ga_action_touch, "Unfollow Shipping items");
                ll_ship_list.setVisibility(View.VISIBLE);
                // getunfollowlist runs before the request is built and also sets b_unfollow_all
                // for the reply.
                HPH_WebserviceManager.manager().getunfollow(getuserid(HPH_Notification.this.getActivity()), getunfollowlist(HPH_WebserviceManager.manager().list_shipping, ll_ship_list));
                unfollow_index = 1;
            }
        });

        // Same expand and collapse behaviour as the shipping button, with code 0 for the haulier
        // follow view. This expand branch leaves the haulier inbox visibility as it is.
        rl_haulier_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("HPH_Notification", "rl_haulier_btn : onClick() : isExpandHaulier = " + isExpandHaulier);
                setga(ga_Notifications, ga_action_touch, "View all Haulier Notifications");
                if (!isExpandHaulier) {//Click to show
                    ll_haulier_list.setVisibility(View.VISIBLE);
                    rl_haulier_unfollow_btn.setVisibility(View.VISIBLE);
                    ll_haulier_num.setVisibility(View.VISIBLE);

                    rl_haulier_btn.setVisibility(View.VISIBLE);
                    rl_haulier_close_btn.setVisibility(View.GONE);
                    b_haulier_export = true;
                    HPH_WebserviceManager.manager().getview_follow(getuserid(HPH_Notification.this.getActivity()), 0);
                    isExpandHaulier = true;
                    im_haulier_ic.setImageResource(R.drawable.ubi_image_buttun_up);

                    // Scroll to TAB2
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sv_view.smoothScrollTo(0, v_tab2.getTop());
                        }
                    }, 50);
                } else { //Click to shrink
                    ll_haulier_list.setVisibility(View.GONE);
                    rl_haulier_unfollow_btn.setVisibility(View.GONE);
                    ll_haulier_num.setVisibility(View.VISIBLE);

                    rl_haulier_btn.setVisibility(View.VISIBLE);
                    rl_haulier_close_btn.setVisibility(View.GONE);
                    rl_haulier_inbox.setVisibility(View.GONE);
                    b_haulier_export = false;
                    HPH_WebserviceManager.manager().getnotifications_list(getuserid(HPH_Notification.this.getActivity()));
                    isExpandHaulier = false;
                    im_haulier_ic.setImageResource(R.drawable.ubi_image_button_down);
                }
            }
        });

        // Unfollows the checked haulier rows, or all of them. unfollow_index 0 selects the haulier
        // switch and view in the reply handler.
        rl_haulier_unfollow_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("HPH_Notification", "rl_haulier_unfollow_btn : onClick()");
                setga(ga_Notifications, ga_action_touch, "Unfollow Haulier items");
                ll_haulier_list.setVisibility(View.VISIBLE);
                HPH_WebserviceManager.manager().getunfollow(getuserid(HPH_Notification.this.getActivity()), getunfollowlist(HPH_WebserviceManager.manager().list_haulier, ll_haulier_list));
                unfollow_index = 0;
            }
        });

        // Same expand and collapse behaviour for rail, using follow-view code 2.
        rl_rail_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setga(ga_Notifications, ga_action_touch, "View all Rail Notifications");
                if (!isExpandRail) {//展開
                    ll_rail_list.setVisibility(View.VISIBLE);
                    rl_rail_unfollow_btn.setVisibility(View.VISIBLE);
                    ll_rail_num.setVisibility(View.VISIBLE);

                    rl_rail_btn.setVisibility(View.VISIBLE);
                    rl_rail_close_btn.setVisibility(View.GONE);
                    b_rail_export = true;
                    HPH_WebserviceManager.manager().getview_follow(getuserid(HPH_Notification.this.getActivity()), 2);
                    isExpandRail = true;
                    im_rail_ic.setImageResource(R.drawable.ubi_image_buttun_up);

                    // Scroll to TAB3
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sv_view.smoothScrollTo(0, v_tab3.getTop());
                        }
                    }, 50);
                } else {//縮小
                    ll_rail_list.setVisibility(View.GONE);
                    rl_rail_unfollow_btn.setVisibility(View.GONE);
                    ll_rail_num.setVisibility(View.VISIBLE);

                    rl_rail_btn.setVisibility(View.VISIBLE);
                    rl_rail_close_btn.setVisibility(View.GONE);
                    rl_rail_inbox.setVisibility(View.GONE);
                    b_rail_export = false;
                    HPH_WebserviceManager.manager().getnotifications_list(getuserid(HPH_Notification.this.getActivity()));
                    isExpandRail = false;
                    im_rail_ic.setImageResource(R.drawable.ubi_image_button_down);
                }
            }
        });

        // Unfollows the checked rail rows, or all of them, and records rail as unfollow_index 2.
        rl_rail_unfollow_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setga(ga_Notifications, ga_action_touch, "Unfollow Rail items");
                ll_rail_list.setVisibility(View.VISIBLE);
                HPH_WebserviceManager.manager().getunfollow(getuserid(HPH_Notification.this.getActivity()), getunfollowlist(HPH_WebserviceManager.manager().list_rail, ll_rail_list));
                unfollow_index = 2;
            }
        });

        // Same expand and collapse behaviour for port, using follow-view code 3. It logs no
        // analytics event.
        rl_port_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isExpandPort) {//展開
                    ll_port_list.setVisibility(View.VISIBLE);
                    rl_port_unfollow_btn.setVisibility(View.VISIBLE);
                    ll_port_num.setVisibility(View.VISIBLE);

                    rl_port_btn.setVisibility(View.VISIBLE);
                    rl_port_close_btn.setVisibility(View.GONE);
                    b_port_export = true;
                    HPH_WebserviceManager.manager().getview_follow(getuserid(HPH_Notification.this.getActivity()), 3);
                    isExpandPort = true;
                    im_port_ic.setImageResource(R.drawable.ubi_image_buttun_up);
                    // Scroll to TAB4
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sv_view.smoothScrollTo(0, v_tab4.getTop());
                        }
                    }, 50);
                } else {//縮小
                    ll_port_list.setVisibility(View.GONE);
                    rl_port_unfollow_btn.setVisibility(View.GONE);
                    ll_port_num.setVisibility(View.VISIBLE);

                    rl_port_btn.setVisibility(View.VISIBLE);
                    rl_port_close_btn.setVisibility(View.GONE);
                    rl_port_inbox.setVisibility(View.GONE);
                    b_port_export = false;
                    HPH_WebserviceManager.manager().getnotifications_list(getuserid(HPH_Notification.this.getActivity()));
                    isExpandPort = false;
                    im_port_ic.setImageResource(R.drawable.ubi_image_button_down);
                }
            }
        });
        // Unfollows the checked port rows, or all of them, and records port as unfollow_index 3.
        rl_port_unfollow_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_port_list.setVisibility(View.VISIBLE);
                HPH_WebserviceManager.manager().getunfollow(getuserid(HPH_Notification.this.getActivity()), getunfollowlist(HPH_WebserviceManager.manager().list_port, ll_port_list));
                unfollow_index = 3;
            }
        });

        // The TAS sections are always visible at bind time. A logged-in user gets an unchecked but
        // enabled switch with the hint shown, and a logged-out user gets the default layout of
        // hint shown and switch unchecked and disabled. Later replies adjust both through
        // handleTasNotificationLayout.
        View[] tas_tabs = new View[]{v_tab5, v_tab6};
        for (View tas_tab : tas_tabs) {
            tas_tab.setVisibility(View.VISIBLE);
        }
        if (HPH_Appconfig.isLogin(getContext())) {
            ll_tas_app_hint.setVisibility(View.VISIBLE);
            switch_tas_app.setChecked(false);
            switch_tas_app.setEnabled(true);

            ll_tas_email_hint.setVisibility(View.VISIBLE);
            switch_tas_email.setChecked(false);
            switch_tas_email.setEnabled(true);
        } else {
            defaultTasNotificationLayout(v_tab5, ll_tas_app_hint, switch_tas_app);
            defaultTasNotificationLayout(v_tab6, ll_tas_email_hint, switch_tas_email);
        }

        // Tapping a category hint switches the host's tab: shipping goes to index 1, haulier to 0,
        // rail to 2 and port to 8. These are tab-host indices, not the category codes used in
        // requests.
        tv_ship_hint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mTabHost.setCurrentTab(1);
            }
        });
        tv_haulier_hint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mTabHost.setCurrentTab(0);
            }
        });
        tv_rail_hint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mTabHost.setCurrentTab(2);
            }
        });
        tv_port_hint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mTabHost.setCurrentTab(8);
            }
        });

        // The TAS hints cast the host activity to HPH_Home, so this fragment must be hosted by
        // that activity or the tap throws ClassCastException.
        tv_tas_app_hint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setga(ga_Notifications, ga_action_touch, ga_label_go_to_tas_login_tap);
                ((HPH_Home) getActivity()).clickTas();
            }
        });

        tv_tas_email_hint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setga(ga_Notifications, ga_action_touch, ga_label_go_to_my_profile_tap);
                ((HPH_Home) getActivity()).clickMyProfile();
            }
        });

        ship_pager = (ViewPager) v_tab1.findViewById(R.id.inbox_page_view);
        haulier_pager = (ViewPager) v_tab2.findViewById(R.id.inbox_page_view);
        rail_pager = (ViewPager) v_tab3.findViewById(R.id.inbox_page_view);

        port_pager = (ViewPager) v_tab4.findViewById(R.id.inbox_page_view);

        // mInflater comes from the activity and inflates the inbox pages in setInboxList. The
        // inflater passed to onCreateView inflates the item rows in setlist.
        mInflater = getActivity().getLayoutInflater();

        ship_pageViewIndicatorLayout = ((LinearLayout) v_tab1.findViewById(R.id.viewpage_indicator));
        haulier_pageViewIndicatorLayout = (LinearLayout) v_tab2.findViewById(R.id.viewpage_indicator);
        rail_pageViewIndicatorLayout = (LinearLayout) v_tab3.findViewById(R.id.viewpage_indicator);

        port_pageViewIndicatorLayout = ((LinearLayout) v_tab4.findViewById(R.id.viewpage_indicator));

        // Gives each section and control a fixed content description through HPH_Appconfig. The
        // port section and its controls are labelled with "terminal" names.
        setContentDescription(v_tab1, "group_shipping");
        setContentDescription(v_tab2, "group_haulier");
        setContentDescription(v_tab3, "group_rail");

        setContentDescription(v_tab4, "group_terminal");
        setContentDescription(switch_haulier, "switch_haulier");
        setContentDescription(switch_ship, "switch_shipping");
        setContentDescription(switch_rail, "switch_rail");

        setContentDescription(switch_port, "switch_terminal");
        setContentDescription(tv_haulier_hint, "btn_redirect_haulier");
        setContentDescription(tv_ship_hint, "btn_redirect_shipping");
        setContentDescription(tv_rail_hint, "btn_redirect_rail");

        setContentDescription(tv_haulier_follow_num, "tv_haulier_following_num");
        setContentDescription(tv_ship_follow_num, "tv_shipping_following_num");
        setContentDescription(tv_rail_follow_num, "tv_rail_following_num");

        setContentDescription(tv_haulier_follow_num2, "tv_haulier_new_notification_num");
        setContentDescription(tv_ship_follow_num2, "tv_shipping_new_notification_num");
        setContentDescription(tv_rail_follow_num2, "tv_rail_new_notification_num");

        setContentDescription(tv_port_follow_num2, "tv_terminal_new_notification_num");

        setContentDescription(rl_haulier_btn, "btn_haulier_view_list");
        setContentDescription(rl_ship_btn, "btn_shipping_view_list");
        setContentDescription(rl_rail_btn, "btn_rail_view_list");

        setContentDescription(rl_port_btn, "btn_terminal_view_list");

        setContentDescription(rl_haulier_unfollow_btn, "btn_haulier_unfollow_all");
        setContentDescription(rl_ship_unfollow_btn, "btn_shipping_unfollow_all");
        setContentDescription(rl_rail_unfollow_btn, "btn_rail_unfollow_all");

    }

    /**
     * Chooses the unfollow button label for one category: "unfollow selected" if any row checkbox
     * is ticked, otherwise "unfollow all". It then restores the day/night text colour on all four
     * labels and, in night mode, re-attaches the touch listeners.
     */
    private void checkUnfollowedList(ArrayList<HPH_Followdata> list_menu, LinearLayout view) {
        boolean isChecked = false;
        for (int i = 0; i < list_menu.size(); i++) {
            // Assumes the container holds at least list_menu.size() rows, as setlist builds them.
            // A missing row makes getChildAt return null.
            View listItem = view.getChildAt(i);
            CheckBox cb = (CheckBox) listItem.findViewById(R.id.cb_name);
            if (cb.isChecked()) {
                isChecked = true;
            }
        }
        Log.d("Notifications", "Check notification: isChecked = " + isChecked);
        if (isChecked) {
            // The category is identified by comparing list_menu with each of the manager's lists.
            // ArrayList.equals compares contents, so two categories with equal lists resolve to
            // the first matching branch.
            if (list_menu.equals(HPH_WebserviceManager.manager().list_shipping)) {
                rl_ship_unfollow_text.setText(getString(R.string.unfollow_selected_vessel));
            } else if (list_menu.equals(HPH_WebserviceManager.manager().list_haulier)) {
                rl_haulier_unfollow_text.setText(getString(R.string.unfollow_selected_container));
            } else if (list_menu.equals(HPH_WebserviceManager.manager().list_rail)) {
                rl_rail_unfollow_text.setText(getString(R.string.unfollow_selected_train));
            } else if (list_menu.equals(HPH_WebserviceManager.manager().list_port)) {
                rl_port_unfollow_text.setText(getString(R.string.unfollow_selected_port));
            }
        } else {
            if (list_menu.equals(HPH_WebserviceManager.manager().list_shipping)) {
                rl_ship_unfollow_text.setText(getString(R.string.unfollow_all_vessel));
            } else if (list_menu.equals(HPH_WebserviceManager.manager().list_haulier)) {
                rl_haulier_unfollow_text.setText(getString(R.string.unfollow_all_container));
            } else if (list_menu.equals(HPH_WebserviceManager.manager().list_rail)) {
                rl_rail_unfollow_text.setText(getString(R.string.unfollow_all_train));
            } else if (list_menu.equals(HPH_WebserviceManager.manager().list_port)) {
                rl_port_unfollow_text.setText(getString(R.string.unfollow_all_port));
            }
        }
        // Setting day/night modes for text
        rl_ship_unfollow_text.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
        rl_haulier_unfollow_text.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
        rl_rail_unfollow_text.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
        rl_port_unfollow_text.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
        // Setting night/day mode touch event
        if (HPH_Appconfig.isNightMode(getContext())) {
            setNightModeTouchEvent(rl_ship_unfollow_btn, rl_ship_unfollow_text, true);
            setNightModeTouchEvent(rl_haulier_unfollow_btn, rl_haulier_unfollow_text, true);
            setNightModeTouchEvent(rl_rail_unfollow_btn, rl_rail_unfollow_text, true);
            setNightModeTouchEvent(rl_port_unfollow_btn, rl_port_unfollow_text, true);
        }
    }

    /**
     * Gives an unfollow button pressed-state feedback on its label. ACTION_DOWN sets the normal
     * grey, and ACTION_UP or ACTION_CANCEL restore the day/night grey when isFollowed is true.
     * Every caller passes true.
     */
    private void setNightModeTouchEvent(final RelativeLayout btn, final TextView view, final boolean isFollowed) {
        btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Masking with ACTION_MASK removes the pointer-index bits, so multi-touch variants
                // still compare against the plain action constants.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: {
                        view.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                        break;
                    }
                    // Set color back to dnm (dark) colors when ACTION_UP or ACTION_CANCEL
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        if (isFollowed) {
                            view.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
                        }
                        break;
                    }
                }
                // Returning false leaves the event unconsumed, so the button's own touch handling
                // still runs and its click listener still fires.
                return false;
            }
        });
    }

    /**
     * Builds the list sent by an unfollow tap and sets b_unfollow_all. With 3 rows and 1 ticked,
     * that item is returned and b_unfollow_all is false. With 3 ticked or none ticked, the whole
     * list_menu is returned and the flag is true. A single-row list is always treated as a full
     * unfollow.
     */
    private ArrayList<HPH_Followdata> getunfollowlist(ArrayList<HPH_Followdata> list_menu, LinearLayout view) {
        ArrayList<HPH_Followdata> list = new ArrayList<HPH_Followdata>();
        boolean hasUnchecked = false;
        boolean hasChecked = false;
        for (int i = 0; i < list_menu.size(); i++) {
            View listItem = view.getChildAt(i);
            CheckBox cb = (CheckBox) listItem.findViewById(R.id.cb_name);
            if (cb.isChecked()) {
                list.add(list_menu.get(i));
                // With fewer than two items, a ticked row never counts as a partial selection, so
                // the whole list is returned below.
                if (list_menu.size() < 2) {
                    hasChecked = false;
                } else {
                    hasChecked = true;
                }
            } else {
                hasUnchecked = true;
            }
        }
        // Only a partial selection unfollows the selected items; otherwise everything is unfollowed
        if (hasUnchecked && hasChecked) {
            b_unfollow_all = false;
            return list;
        } else {
            b_unfollow_all = true;
            return list_menu;
        }
    }

    /**
     * Rebuilds one category's rows from list_menu. Each row gets a checkbox with the item's
     * description, an email icon and a push icon. The ga code picks the category for analytics and
     * for checkUnfollowedList: 1 shipping, 2 haulier, 3 rail, 4 port.
     */
    private void setlist(final ArrayList<HPH_Followdata> list_menu, LinearLayout view, String count, final int ga) {

        // Old rows are removed first, so repeated replies rebuild the list instead of appending
        // duplicates. This also discards any checkbox ticks.
        view.removeAllViews();
        for (int i = 0; i < list_menu.size(); i++) {
            View listItem = inflater.inflate(R.layout.hph_notifications_listitem, null);
            HPH_Followdata data = list_menu.get(i);
            // The category label is chosen by identity of the target container. Descriptions take
            // the form "follow_vessel;notificationId;id;description", and port rows omit the id.
            if (view == ll_haulier_list) {
                setContentDescription(listItem, "follow_container" + ";" + data.getnotification_id() + ";" + data.getid() + ";" + data.getdescription());
                setContentDescription(listItem.findViewById(R.id.cb_name), "cb_container");
            } else if (view == ll_ship_list) {
                setContentDescription(listItem, "follow_vessel" + ";" + data.getnotification_id() + ";" + data.getid() + ";" + data.getdescription());
                setContentDescription(listItem.findViewById(R.id.cb_name), "cb_vessel");
            } else if (view == ll_rail_list) {
                setContentDescription(listItem, "follow_rail" + ";" + data.getnotification_id() + ";" + data.getid() + ";" + data.getdescription());
                setContentDescription(listItem.findViewById(R.id.cb_name), "cb_rail");
            } else if (view == ll_port_list) {
                setContentDescription(listItem, "terminal_notification" + ";" + data.getnotification_id() + ";" + data.getdescription());
                setContentDescription(listItem.findViewById(R.id.cb_name), "cb_view");
            }
            setContentDescription(listItem.findViewById(R.id.im_push), "btn_push");

            ((CheckBox) listItem.findViewById(R.id.cb_name)).setText(list_menu.get(i).getdescription());
            ((CheckBox) listItem.findViewById(R.id.cb_name)).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ga == 1) {
                        setga(ga_Notifications, ga_action_touch, "Select Shipping item");
                        checkUnfollowedList(HPH_WebserviceManager.manager().list_shipping, ll_ship_list);
                    } else if (ga == 2) {
                        setga(ga_Notifications, ga_action_touch, "Select Haulier item");
                        checkUnfollowedList(HPH_WebserviceManager.manager().list_haulier, ll_haulier_list);
                    } else if (ga == 3) {
                        setga(ga_Notifications, ga_action_touch, "Select Rail item");
                        checkUnfollowedList(HPH_WebserviceManager.manager().list_rail, ll_rail_list);
                    } else if (ga == 4) {
                        checkUnfollowedList(HPH_WebserviceManager.manager().list_port, ll_port_list);
                    }
                }
            });
            // The loop index is copied into a final local so the click listeners created in this
            // iteration keep their own row position.
            final int position = i;
            ((ImageView) listItem.findViewById(R.id.im_email)).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ga == 1) {
                        setga(ga_Notifications, ga_action_touch, "Email Notification for Shipping Button");
                    } else if (ga == 2) {
                        setga(ga_Notifications, ga_action_touch, "Email Notification for Haulier Button");
                    } else if (ga == 3) {
                        setga(ga_Notifications, ga_action_touch, "Email Notification for Rail Button");
                    }
                    // The tapped id is kept in the field and in display preferences. getmail
                    // reuses the field for its follow-up request.
                    notification_id = list_menu.get(position).getnotification_id();
                    setDisplayPreferences(getActivity(), HPH_Appconfig.notification_id_key, notification_id);
                    HPH_WebserviceData data = new HPH_WebserviceData();
                    // col carries the row position here, whereas getmail sends -1.
                    data.col = position;
                    data.id = HPH_Appconfig.id_notifications_email;
                    data.url = HPH_Appconfig.url_notifications_email;
                    data.tag = list_menu.get(position).getnotification_id();
                    data.request_json = HPH_WebserviceManager.getJSONObject_notifications(getuserid(HPH_Notification.this.getActivity()), list_menu.get(position).getnotification_id(),
                            getemail(HPH_Notification.this.getActivity()));
                    HPH_WebserviceManager.manager().hph_request_other(data);
                }
            });
            ((ImageView) listItem.findViewById(R.id.im_push)).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ga == 1) {
                        setga(ga_Notifications, ga_action_touch, "Shipping Notification Button");
                    } else if (ga == 2) {
                        setga(ga_Notifications, ga_action_touch, "Haulier Notification Button");
                    } else if (ga == 3) {
                        setga(ga_Notifications, ga_action_touch, "Rail Notification Button");
                    }
                    HPH_WebserviceData data = new HPH_WebserviceData();
                    data.col = position;
                    // The push request uses the list id, so its reply runs through the full
                    // refresh branch of hph_response and rebuilds these rows.
                    data.id = HPH_Appconfig.id_notifications_list;
                    data.url = HPH_Appconfig.url_notifications_push;
                    data.tag = list_menu.get(position).getnotification_id();
                    data.request_json = HPH_WebserviceManager.getJSONObject_notifications(getuserid(HPH_Notification.this.getActivity()), list_menu.get(position).getnotification_id());
                    HPH_WebserviceManager.manager().hph_request_other(data);
                }
            });
            // The email icon turns blue only for "1". Otherwise it keeps the layout's default
            // image.
            if (list_menu.get(i).getemail_notification().equals("1")) {
                ((ImageView) listItem.findViewById(R.id.im_email)).setImageResource(R.drawable.email_blue_btn);
            }
            // With push on, a notification count of "0" shows the non variant of the blue icon,
            // and any other count shows the regular blue icon. With push off, the layout default
            // stays.
            if (list_menu.get(i).getpush_notification().equals("1")) {
                if (list_menu.get(i).getnotification_count().equals("0")) {
                    ((ImageView) listItem.findViewById(R.id.im_push)).setImageResource(R.drawable.notification_blue_non_btn);
                } else {
                    ((ImageView) listItem.findViewById(R.id.im_push)).setImageResource(R.drawable.notification_blue_btn);
                }
            }
            view.addView(listItem);
        }
    }

    /**
     * Sends an email-notification request for the given notification id with the stored user id
     * and email. Unlike the row email icon, it leaves col at its default and stores no preference.
     */
    private void sendNotificationEmailRequest(String tag) {
        HPH_WebserviceData data = new HPH_WebserviceData();
        data.id = HPH_Appconfig.id_notifications_email;
        data.url = HPH_Appconfig.url_notifications_email;
        data.tag = tag;
        data.request_json = HPH_WebserviceManager.getJSONObject_notifications(HPH_Appconfig.getuserid(getActivity()),
                tag, HPH_Appconfig.getemail(getActivity()));
        HPH_WebserviceManager.manager().hph_request_other(data);
    }

    /**
     * Attaches an inbox pager to each row that has notifications. Row texts are collected first,
     * then each follows entry is matched to a row by its description. A matched entry with a
     * "notifications" array gets one page and one indicator dot per notification, and a matched
     * entry without one has its inbox hidden. A null array changes nothing.
     */
    private void setInboxList(JSONArray jsonarray, final LinearLayout view) {
        Log.d("Notifications", "setInboxList()");
        List<String> list = new ArrayList<String>();

        // Reading the texts before the loop lets indexOf map a description to its row position.
        // With duplicate descriptions, indexOf returns the first row.
        for (int k = 0; k < view.getChildCount(); k++) {
            View listItem = view.getChildAt(k);
            String s = (String) ((CheckBox) listItem.findViewById(R.id.cb_name)).getText();
            list.add(s);
        }

        if (jsonarray != null) {
            try {
                for (int i = 0; i < jsonarray.length(); i++) {
                    // Rows are matched to follow entries by their checkbox text. An entry whose
                    // description matches no row is skipped.
                    int index = list.indexOf(jsonarray.getJSONObject(i).getString("description"));
                    if (index == -1) {
                        continue;
                    }
                    Log.d("Notifications", "Process "
                            + jsonarray.getJSONObject(i).getString("notification_id")
                            + ". Add to Position " + index);
                    if (jsonarray.getJSONObject(i).has("notifications")) {
                        view.getChildAt(index).findViewById(R.id.rl_inbox).setVisibility(View.VISIBLE);
                        view.getChildAt(index).findViewById(R.id.last_line).setVisibility(View.VISIBLE);

                        final JSONArray item = jsonarray.getJSONObject(i).getJSONArray("notifications");
                        Log.d("Notifications", "Working at Position = " + i + " ");
                        LinearLayout pageIndicator = (LinearLayout) view.getChildAt(index).findViewById(R.id.viewpage_indicator);
                        pageIndicator.removeAllViews();
                        // Dots are rebuilt from scratch on each call, one per notification. All
                        // start with the grey background, and the current page is marked later by
                        // setting an image on top.
                        final ImageView[] indicator = new ImageView[item.length()];
                        for (int z = 0; z < item.length(); z++) {
                            indicator[z] = new ImageView(getActivity());
                            indicator[z].setScaleType(ImageView.ScaleType.CENTER);
                            indicator[z].setBackgroundResource(R.drawable.ubi_image_button_small_circle_grey);

                            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                            );
                            // setMargins takes pixels, so the 10-pixel gap on each side does not
                            // scale with screen density.
                            param.setMargins(10, 0, 10, 0);
                            indicator[z].setLayoutParams(param);
                            pageIndicator.addView(indicator[z]);
                        }

                        final ArrayList<View> views = new ArrayList<>();
                        for (int x = 0; x < item.length(); x++) {
                            View inboxView = mInflater.inflate(R.layout.hph_notification_inbox, null);
                            views.add(inboxView);
                        }
                        for (int j = 0; j < item.length(); j++) {
                            // Each page is filled independently, so a bad notification leaves only
                            // its own page blank and the rest are still filled.
                            try {
                                ((TextView) views.get(j).findViewById(R.id.tv_inbox_date)).setText(
                                        item.getJSONObject(j).getString("notification_log_time") + " "
                                                + item.getJSONObject(j).getString("notification_log_date")
                                );
                                ((TextView) views.get(j).findViewById(R.id.tv_inbox_num)).setText(
                                        (j + 1) + " " + getString(R.string.of) + " " + item.length());
                                ((TextView) views.get(j).findViewById(R.id.tv_inbox_text)).setText(
                                        item.getJSONObject(j).getString("notification_log_message")
                                );
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                        ViewPager mViewPager = (ViewPager) view.getChildAt(index).findViewById(R.id.inbox_page_view);
                        // The freshly inflated pages are handed to HPH_PageAdapter, and the pager
                        // returns to the first page.
                        mViewPager.setAdapter(new HPH_PageAdapter(views));
                        mViewPager.setCurrentItem(0, true);
                        // Clearing earlier listeners stops repeated refreshes of the same row from
                        // stacking several listeners on one pager.
                        mViewPager.clearOnPageChangeListeners();
                        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                try {
                                    ((TextView) views.get(position).findViewById(R.id.tv_inbox_date)).setText(
                                            item.getJSONObject(position).getString("notification_log_time") + " "
                                                    + item.getJSONObject(position).getString("notification_log_date")
                                    );
                                    ((TextView) views.get(position).findViewById(R.id.tv_inbox_num)).setText(
                                            (position + 1) + " " + getString(R.string.of) + " " + item.length());
                                    ((TextView) views.get(position).findViewById(R.id.tv_inbox_text)).setText(
                                            item.getJSONObject(position).getString("notification_log_message")
                                    );
                                    indicator[position].setImageResource(R.drawable.ubi_image_button_small_circle_dark_grey);
                                    if (position != 0) {
                                        indicator[position - 1].setImageResource(R.drawable.ubi_image_button_small_circle_grey);
                                    }
                                    if (position + 1 < item.length()) {
                                        indicator[position + 1].setImageResource(R.drawable.ubi_image_button_small_circle_grey);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onPageSelected(int position) {
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {
                            }
                        });

                    } else {
                        // An entry without notifications hides the row's inbox and its trailing
                        // line, clearing any pager shown by an earlier reply.
                        view.getChildAt(index).findViewById(R.id.rl_inbox).setVisibility(View.GONE);
                        view.getChildAt(index).findViewById(R.id.last_line).setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies one TAS status to a section. The tab is shown, the hint hidden, and the switch
     * enabled only when logged in. "0" unticks the switch, "1" ticks it when logged in, and "2"
     * unticks it, shows the hint and disables it. Any other status hides the tab. While first is
     * true the tick state is left as the user set it. An exception falls back to the default
     * layout.
     */
    public void handleTasNotificationLayout(View tabView, LinearLayout hintLayout, Switch button, String status) {
        boolean error = false;
        try {
            boolean isLogin = HPH_Appconfig.isLogin(getContext());
            tabView.setVisibility(View.VISIBLE);
            hintLayout.setVisibility(View.GONE);
            if (isLogin) {
                button.setEnabled(true);
            } else {
                button.setEnabled(false);
            }
            if (status.equals("0")) {           // Off
                if (!first) {
                    button.setChecked(false);   // Untick
                }
            } else if (status.equals("1")) {    // On
                if (isLogin && !first) {        // User is login (if not login, button is not enabled, no matter what)
                    button.setChecked(true);    // Tick
                }
            } else if (status.equals("2")) {    // 2: cannot config
                if (!first) {
                    button.setChecked(false);   // Untick
                }
                hintLayout.setVisibility(View.VISIBLE);
                button.setEnabled(false);
            } else {                            // Any other status: hide this tab
                tabView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            error = true;
        }
        if (error) {
            defaultTasNotificationLayout(tabView, hintLayout, button);
        }
    }

    /**
     * Fallback layout for a TAS section: visible, hint shown, switch unticked and disabled. It is
     * used when the user is logged out or a status cannot be applied.
     */
    private void defaultTasNotificationLayout(View tabView, LinearLayout hintLayout, Switch button) {
        tabView.setVisibility(View.VISIBLE);
        hintLayout.setVisibility(View.VISIBLE);
        button.setChecked(false);
        button.setEnabled(false);
    }

    /**
     * Handles every reply. List, unfollow and email replies refresh all four categories and the
     * TAS sections, then run the unfollow and email follow-ups, update the app-wide new count and
     * set first. Successful follow-view replies refresh one category's inboxes. Any other reply,
     * including failures, shows a connection error. btn_lock runs at the end of every reply.
     */
    @Override
    public void hph_response(HPH_WebserviceData data) {
        if (data.success && (data.id == HPH_Appconfig.id_notifications_list
                || data.id == HPH_Appconfig.id_unfollow
                || data.id == HPH_Appconfig.id_notifications_email)) {

            Log.v("hph_request2", "hph_request" + data.json.toString());
            Log.v("notification_test", "hph_request" + data.json.toString());
            try {
                // The reply must contain data.notifications with all four arrays. A missing key
                // throws and jumps to the error dialog below, skipping the rest of the refresh.
                final JSONArray list_haulier = data.json.getJSONObject("data").getJSONObject("notifications").getJSONArray("haulier");
                final JSONArray list_ship = data.json.getJSONObject("data").getJSONObject("notifications").getJSONArray("shipping");
                final JSONArray list_rail = data.json.getJSONObject("data").getJSONObject("notifications").getJSONArray("rail");
                final JSONArray list_port = data.json.getJSONObject("data").getJSONObject("notifications").getJSONArray("port");
                set_notifications_list(data.json);
                HPH_Appconfig.setPortUpdatesNotifications(data);
                // Follow counts are padded to two digits: 7 items show "07", and 12 show "12".
                if (list_haulier.length() < 10) {
                    tv_haulier_follow_num.setText("0" + list_haulier.length());
                } else {
                    tv_haulier_follow_num.setText(list_haulier.length() + "");
                }

                // A category with followed items gets an enabled switch, its count row (unless
                // expanded), its content block in place of the hint, its view-list button, rebuilt
                // rows and inbox pagers.
                if (list_haulier.length() > 0) {
                    switch_haulier.setEnabled(true);
                    b_haulier = true;
                    if (!b_haulier_export) {
                        ll_haulier_num.setVisibility(View.VISIBLE);
                    }

                    // The hint is swapped only when it is visible, so a section already showing
                    // content is left as it is.
                    if (ll_haulier_hint.getVisibility() == View.VISIBLE) {
                        ll_haulier_other.setVisibility(View.VISIBLE);
                        ll_haulier_hint.setVisibility(View.GONE);
                    }
                    rl_haulier_btn.setVisibility(View.VISIBLE);
                    tv_haulier_btn.setText(R.string.haulier_view_followed);
                    tv_haulier_btn.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                    // Rows are built from the manager's list_haulier, not from the JSON array read
                    // above. Here that array only supplies the count and the non-empty test.
                    setlist(HPH_WebserviceManager.manager().list_haulier, ll_haulier_list, data.json.getJSONObject("data").getString("haulier_notifications_new_count"), 2);
                    try {
                        // Every category reads the same "follows" array. setInboxList then matches
                        // its entries to rows by description and skips entries from other
                        // categories.
                        jsonarray_haulier = data.json.getJSONObject("data").getJSONArray("follows");
                    } catch (JSONException e) {
                    }
                    setInboxList(jsonarray_haulier, ll_haulier_list);
                    // The rows were just rebuilt with every checkbox unticked, so the label goes
                    // back to "unfollow all". resetUnfollowText uses 1 for haulier.
                    resetUnfollowText(1);
                } else {
                    // With nothing followed, the switch is disabled, and the section collapses
                    // only if it was showing content, that is, if its hint was hidden.
                    switch_haulier.setEnabled(false);
                    if (ll_haulier_hint.getVisibility() == View.GONE) {
                        reset(1);
                    }
                }
                // The new-notification count string is padded when shorter than two characters:
                // "5" becomes "05", and "15" stays as it is.
                if (data.json.getJSONObject("data").getString("haulier_notifications_new_count").length() < 2) {
                    tv_haulier_follow_num2.setText("0" + data.json.getJSONObject("data").getString("haulier_notifications_new_count"));
                } else {
                    tv_haulier_follow_num2.setText(data.json.getJSONObject("data").getString("haulier_notifications_new_count"));
                }

                if (list_ship.length() < 10) {
                    tv_ship_follow_num.setText("0" + list_ship.length());
                } else {
                    tv_ship_follow_num.setText("" + list_ship.length());
                }
                // Same refresh for shipping, where resetUnfollowText uses 0.
                if (list_ship.length() > 0) {
                    switch_ship.setEnabled(true);
                    b_ship = true;
                    if (!b_ship_export) {
                        ll_ship_num.setVisibility(View.VISIBLE);
                    }
                    if (ll_ship_hint.getVisibility() == View.VISIBLE) {
                        ll_ship_other.setVisibility(View.VISIBLE);
                        ll_ship_hint.setVisibility(View.GONE);
                    }
                    rl_ship_btn.setVisibility(View.VISIBLE);
                    tv_ship_btn.setText(R.string.shipping_view_followed);
                    tv_ship_btn.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                    setlist(HPH_WebserviceManager.manager().list_shipping, ll_ship_list, data.json.getJSONObject("data").getString("shipping_notifications_new_count"), 1);
                    try {
                        jsonarray_ship = data.json.getJSONObject("data").getJSONArray("follows");
                    } catch (JSONException e) {
                    }
                    setInboxList(jsonarray_ship, ll_ship_list);
                    resetUnfollowText(0);
                } else {
                    switch_ship.setEnabled(false);
                    if (ll_ship_hint.getVisibility() == View.GONE) {
                        reset(0);
                    }
                }

                if (data.json.getJSONObject("data").getString("shipping_notifications_new_count").length() < 2) {
                    tv_ship_follow_num2.setText("0" + data.json.getJSONObject("data").getString("shipping_notifications_new_count"));
                } else {
                    tv_ship_follow_num2.setText(data.json.getJSONObject("data").getString("shipping_notifications_new_count"));
                }

                if (list_rail.length() < 10) {
                    tv_rail_follow_num.setText("0" + list_rail.length());
                } else {
                    tv_rail_follow_num.setText("" + list_rail.length());
                }

                // Same refresh for rail, whose new-count key carries the "rail_schedule" prefix.
                // resetUnfollowText uses 2.
                if (list_rail.length() > 0) {
                    switch_rail.setEnabled(true);
                    b_rail = true;
                    if (!b_rail_export) {
                        ll_rail_num.setVisibility(View.VISIBLE);
                    }
                    if (ll_rail_hint.getVisibility() == View.VISIBLE) {
                        ll_rail_other.setVisibility(View.VISIBLE);
                        ll_rail_hint.setVisibility(View.GONE);
                    }
                    rl_rail_btn.setVisibility(View.VISIBLE);
                    tv_rail_btn.setText(R.string.rail_view_followed);
                    tv_rail_btn.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                    setlist(HPH_WebserviceManager.manager().list_rail, ll_rail_list, data.json.getJSONObject("data").getString("rail_schedule_notifications_new_count"), 3);
                    try {
                        jsonarray_rail = data.json.getJSONObject("data").getJSONArray("follows");
                    } catch (JSONException e) {
                    }
                    setInboxList(jsonarray_rail, ll_rail_list);
                    resetUnfollowText(2);
                } else {
                    switch_rail.setEnabled(false);
                    if (ll_rail_hint.getVisibility() == View.GONE) {
                        reset(2);
                    }
                }
                if (data.json.getJSONObject("data").getString("rail_schedule_notifications_new_count").length() < 2) {
                    tv_rail_follow_num2.setText("0" + data.json.getJSONObject("data").getString("rail_schedule_notifications_new_count"));
                } else {
                    tv_rail_follow_num2.setText(data.json.getJSONObject("data").getString("rail_schedule_notifications_new_count"));
                }

                // Same refresh for port, except that port has no followed-count label.
                if (list_port.length() > 0) {
                    switch_port.setEnabled(true);
                    b_port = true;
                    if (!b_port_export) {
                        ll_port_num.setVisibility(View.VISIBLE);
                    }
                    if (ll_port_hint.getVisibility() == View.VISIBLE) {
                        ll_port_other.setVisibility(View.VISIBLE);
                        ll_port_hint.setVisibility(View.GONE);
                    }
                    rl_port_btn.setVisibility(View.VISIBLE);
                    tv_port_btn.setText(R.string.port_view_followed);
                    tv_port_btn.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                    setlist(HPH_WebserviceManager.manager().list_port, ll_port_list, data.json.getJSONObject("data").getString("port_notifications_new_count"), 4);
                    try {
                        jsonarray_port = data.json.getJSONObject("data").getJSONArray("follows");
                    } catch (JSONException e) {
                    }
                    setInboxList(jsonarray_port, ll_port_list);
                    resetUnfollowText(3);
                } else {
                    switch_port.setEnabled(false);
                    if (ll_port_hint.getVisibility() == View.GONE) {
                        reset(3);
                    }
                }
                if (data.json.getJSONObject("data").getString("port_notifications_new_count").length() < 2) {
                    tv_port_follow_num2.setText("0" + data.json.getJSONObject("data").getString("port_notifications_new_count"));
                } else {
                    tv_port_follow_num2.setText(data.json.getJSONObject("data").getString("port_notifications_new_count"));
                }

                // A status of "1" ticks the switch, and any other value unticks it, but only
                // before first is set, so a user's later toggle is not overwritten. For a status
                // other than "1", rows and inboxes are rebuilt again even when the list is empty.
                if (data.json.getJSONObject("data").getString("shipping_notifications_status").equals("1")) {
                    if (!first) {
                        switch_ship.setChecked(true);
                    }
                } else {
                    if (!first) {
                        switch_ship.setChecked(false);
                    }
                    setlist(HPH_WebserviceManager.manager().list_shipping, ll_ship_list, data.json.getJSONObject("data").getString("shipping_notifications_new_count"), 1);
                    try {
                        jsonarray_ship = data.json.getJSONObject("data").getJSONArray("follows");
                    } catch (JSONException e) {
                    }
                    setInboxList(jsonarray_ship, ll_ship_list);
                }
                if (data.json.getJSONObject("data").getString("haulier_notifications_status").equals("1")) {
                    if (!first) {
                        switch_haulier.setChecked(true);
                    }
                } else {
                    if (!first) {
                        switch_haulier.setChecked(false);
                    }
                    setlist(HPH_WebserviceManager.manager().list_haulier, ll_haulier_list, data.json.getJSONObject("data").getString("haulier_notifications_new_count"), 2);
                    try {
                        jsonarray_haulier = data.json.getJSONObject("data").getJSONArray("follows");
                    } catch (JSONException e) {
                    }
                    setInboxList(jsonarray_haulier, ll_haulier_list);
                }
                if (data.json.getJSONObject("data").getString("rail_schedule_notifications_status").equals("1")) {
                    if (!first) {
                        switch_rail.setChecked(true);
                    }
                } else {
                    if (!first) {
                        switch_rail.setChecked(false);
                    }
                    setlist(HPH_WebserviceManager.manager().list_rail, ll_rail_list, data.json.getJSONObject("data").getString("rail_schedule_notifications_new_count"), 3);
                    try {
                        jsonarray_rail = data.json.getJSONObject("data").getJSONArray("follows");
                    } catch (JSONException e) {
                    }
                    setInboxList(jsonarray_rail, ll_rail_list);
                }

                // A port status of "3" hides the whole port section. Any other value shows it and
                // is applied like the other statuses.
                String port_status = data.json.getJSONObject("data").getString("port_notifications_status");
                if ("3".equals(port_status)) {
                    v_tab4.setVisibility(View.GONE);
                } else {
                    v_tab4.setVisibility(View.VISIBLE);
                    if ("1".equals(port_status)) {
                        if (!first) {
                            switch_port.setChecked(true);
                        }
                    } else {
                        if (!first) {
                            switch_port.setChecked(false);
                        }
                        setlist(HPH_WebserviceManager.manager().list_port, ll_port_list, data.json.getJSONObject("data").getString("port_notifications_new_count"), 4);
                        try {
                            jsonarray_port = data.json.getJSONObject("data").getJSONArray("follows");
                        } catch (JSONException e) {
                        }
                        setInboxList(jsonarray_port, ll_port_list);
                    }
                }
                Log.d("Notification", "list count = " + HPH_WebserviceManager.manager().list_port.size());
                // check tas
                try {
                    // getString throws when the key is absent, so a reply without a TAS status
                    // hides that TAS section instead of changing its switch.
                    String tas_app_status = data.json.getJSONObject("data").getString("tas_app_notification_status");
                    handleTasNotificationLayout(v_tab5, ll_tas_app_hint, switch_tas_app, tas_app_status);
                } catch (Exception e) {
                    v_tab5.setVisibility(View.GONE);
                }
                try {
                    String tas_email_status = data.json.getJSONObject("data").getString("tas_email_notification_status");
                    handleTasNotificationLayout(v_tab6, ll_tas_email_hint, switch_tas_email, tas_email_status);
                } catch (Exception e) {
                    v_tab6.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    new AlertDialog.Builder(getActivity()).setMessage(data.json.getJSONObject("error").getString("message")).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                } catch (Exception e1) {
                }
            }
            if (data.id == HPH_Appconfig.id_unfollow) {
                if (b_unfollow_all) {
                    // Codes follow unfollow_index: 0 haulier, 1 shipping, 2 rail, 3 port. If first
                    // is already true and no lock is held, setChecked(false) fires the listener,
                    // which also sends a request to turn that category off.
                    if (unfollow_index == 0) {
                        switch_haulier.setChecked(false);
                    } else if (unfollow_index == 1) {
                        switch_ship.setChecked(false);
                    } else if (unfollow_index == 2) {
                        switch_rail.setChecked(false);

                    } else if (unfollow_index == 3) {
                        switch_port.setChecked(false);
                    }
                }
                // Reloads the followed view for the category just unfollowed, using the same code.
                HPH_WebserviceManager.manager().getview_follow(getuserid(HPH_Notification.this.getActivity()), unfollow_index);
            }
            if (data.id == HPH_Appconfig.id_notifications_email) {
                try {
                    // A verify value of "0" stores the verify flag and switches the host to tab
                    // 17. "2" replaces any verification dialog with the activation dialog for the
                    // returned email. "1" dismisses the activation dialog.
                    if (data.json.getJSONObject("data").getString("verify").equals("0")) {
                        setDisplayPreferences(getActivity(), HPH_Appconfig.notification_verify_key, "1");
                        mTabHost.setCurrentTab(17);
                    } else {
                        if (data.json.getJSONObject("data").getString("verify").equals("2")) {
                            if (verifyemaildialog != null) {
                                verifyemaildialog.dismiss();
                            }
                            Bundle bundle = new Bundle();
                            bundle.putString("email", data.json.getJSONObject("data").getString("email"));
                            bundle.putInt("type", 1);
                            activateemaildialog = new HPH_Dialog_ActivateEmail();
                            activateemaildialog.setArguments(bundle);
                            activateemaildialog.show(
                                    getChildFragmentManager(),
                                    "HPH_Dialog_ActivateEmail"
                            );
                        } else {
                            if (data.json.getJSONObject("data").getString("verify").equals("1")) {
                                if (activateemaildialog != null) {
                                    activateemaildialog.dismiss();
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Runs for list, unfollow and email replies even when the refresh above failed, so
            // first becomes true after any such reply.
            check_notifications_new_count(data.json);
            set_count(getActivity());
            first = true;
        } else {
            if (data.success && data.id == HPH_Appconfig.id_notifications_email) {
                Log.v("hph_request2", "hph_request" + data.json.toString());
            } else {
                // A follow-view reply with a positive notifications_count replaces that category's
                // follows array and rematches it onto the existing rows. With a count of zero, the
                // stored array and the shown inboxes stay as they were.
                if (data.success && data.id == HPH_Appconfig.id_haulier_view) {
                    try {
                        Log.v("hph_request2", "hph_request" + data.json.toString());
                        int count = data.json.getJSONObject("data").getInt("notifications_count");
                        inbox_haulier_count = count;
                        if (inbox_haulier_count > 0) {
                            jsonarray_haulier = data.json.getJSONObject("data").getJSONArray("follows");
                            setInboxList(jsonarray_haulier, ll_haulier_list);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (data.success && data.id == HPH_Appconfig.id_shipping_view) {
                    try {
                        Log.v("hph_request2", "hph_request" + data.json.toString());
                        int count2 = data.json.getJSONObject("data").getInt("notifications_count");
                        inbox_ship_count = count2;
                        if (inbox_ship_count > 0) {
                            jsonarray_ship = data.json.getJSONObject("data").getJSONArray("follows");
                            setInboxList(jsonarray_ship, ll_ship_list);
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                } else if (data.success && data.id == HPH_Appconfig.id_rail_view) {
                    try {
                        Log.v("hph_request2", "hph_request" + data.json.toString());
                        int count3 = data.json.getJSONObject("data").getInt("notifications_count");
                        inbox_rail_count = count3;
                        if (inbox_rail_count > 0) {
                            jsonarray_rail = data.json.getJSONObject("data").getJSONArray("follows");
                            setInboxList(jsonarray_rail, ll_rail_list);
                        }
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                } else if (data.success && data.id == HPH_Appconfig.id_port_view) {
                    try {
                        Log.v("hph_request2", "hph_request port updates " + data.json.toString());
                        int count3 = data.json.getJSONObject("data").getInt("notifications_count");
                        inbox_port_count = count3;
                        if (inbox_port_count > 0) {
                            jsonarray_port = data.json.getJSONObject("data").getJSONArray("follows");
                            setInboxList(jsonarray_port, ll_port_list);
                        }
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                } else {
                    // Every failed reply, and every successful reply whose id is not handled
                    // above, ends here with a generic connection error dialog.
                    Log.v("hph_request2", "hph_request" + data.id);
                    new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.connection_error)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                }
            }
        }
        // Runs after every response, whether it succeeded or failed and whatever its id. Any reply
        // releases every held switch lock and re-enables those switches, not only the switch whose
        // toggle caused the request. A TAS switch whose hint is shown stays disabled.
        btn_lock();
    }

    /**
     * Each held lock is cleared before its switch is re-enabled, so the next toggle of that switch
     * may send a request again.
     */
    private void btn_lock() {
        if (b_ship_lock) {
            b_ship_lock = false;
            switch_ship.setEnabled(true);
        }
        if (b_haulier_lock) {
            b_haulier_lock = false;
            switch_haulier.setEnabled(true);
        }
        if (b_rail_lock) {
            b_rail_lock = false;
            switch_rail.setEnabled(true);
        }
        if (b_port_lock) {
            b_port_lock = false;
            switch_port.setEnabled(true);
        }
        if (b_tas_app_lock) {
            b_tas_app_lock = false;
            switch_tas_app.setEnabled(ll_tas_app_hint.getVisibility() != View.VISIBLE);
        }
        if (b_tas_email_lock) {
            b_tas_email_lock = false;
            switch_tas_email.setEnabled(ll_tas_email_hint.getVisibility() != View.VISIBLE);
        }
    }


    /**
     * Requests email notifications for the id stored by the last email-icon tap, passing the given
     * email and id. If no icon has been tapped, notification_id is null. col is -1 here, unlike
     * the row position sent from setlist.
     */
    public void getmail(String email, String id) {
        HPH_WebserviceData data = new HPH_WebserviceData();
        data.col = -1;
        data.id = HPH_Appconfig.id_notifications_email;
        data.url = HPH_Appconfig.url_notifications_email;
        data.tag = notification_id;
        data.request_json = HPH_WebserviceManager.getJSONObject_notifications(HPH_Appconfig.getuserid(HPH_Notification.this.getActivity()), notification_id,
                email, id);
        HPH_WebserviceManager.manager().hph_request_other(data);
    }

    public void updateListBox() { }

    /**
     * Resets one category's unfollow label to "unfollow all" with the day/night grey and, in night
     * mode, re-attaches its touch listener. Codes here are 0 shipping, 1 haulier, 2 rail and 3
     * port, matching reset, and any other value does nothing. hph_response calls it after
     * rebuilding rows, because the new checkboxes start unticked.
     */
    private void resetUnfollowText(int unfollow_index) {
        switch (unfollow_index) {
            case 0: // Shipping
                rl_ship_unfollow_text.setText(getString(R.string.unfollow_all_vessel));
                rl_ship_unfollow_text.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
                break;
            case 1: // Haulier
                rl_haulier_unfollow_text.setText(getString(R.string.unfollow_all_container));
                rl_haulier_unfollow_text.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
                break;
            case 2: // Rail
                rl_rail_unfollow_text.setText(getString(R.string.unfollow_all_train));
                rl_rail_unfollow_text.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
                break;
            case 3: // Port
                rl_port_unfollow_text.setText(getString(R.string.unfollow_all_port));
                rl_port_unfollow_text.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
                break;
            default:
                break;
        }

        if (HPH_Appconfig.isNightMode(getContext())) {
            switch (unfollow_index) {
                case 0: // Shipping
                    setNightModeTouchEvent(rl_ship_unfollow_btn, rl_ship_unfollow_text, true);
                    break;
                case 1: // Haulier
                    setNightModeTouchEvent(rl_haulier_unfollow_btn, rl_haulier_unfollow_text, true);
                    break;
                case 2: // Rail
                    setNightModeTouchEvent(rl_rail_unfollow_btn, rl_rail_unfollow_text, true);
                    break;
                case 3: // Port
                    setNightModeTouchEvent(rl_port_unfollow_btn, rl_port_unfollow_text, true);
                    break;
                default:
                    break;
            }
        }
    }
}
