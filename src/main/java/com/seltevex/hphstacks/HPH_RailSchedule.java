/*
 * Shows a rail schedule list with Inbound and Outbound tabs, loaded through the shared web service
 * manager and answered in hph_response, which this fragment registers as the callback before
 * requests and on resume. A tab tap or pull-to-refresh clears the list and fetches the selected
 * tab; the reply builds an adapter only if it matches the tab still selected. Swiping a row open
 * requests follow data for that rail, and tapping a row opens the inbound or outbound detail
 * screen. Push extras on the activity intent can open a detail directly, and the same callback
 * also handles port update dialogs, their follow toggles and the notification list.
 */
package com.seltevex.hphstacks;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.seltevex.hphstacks.adapter.HPH_RailScheduleAdapter;
import com.seltevex.hphstacks.analytics.AnalyticsApplication;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_Dialog_PortUpdate;
import com.seltevex.hphstacks.model.HPH_Followdata;
import com.seltevex.hphstacks.model.HPH_Fragment;
import com.seltevex.hphstacks.model.HPH_Shippingjsondata;
import com.seltevex.hphstacks.model.HPH_WebserviceData;
import com.seltevex.hphstacks.model.SwipeListView;
import com.seltevex.hphstacks.model.SwipeListViewListener;

import org.json.JSONArray;
import org.json.JSONException;

public class HPH_RailSchedule extends HPH_Fragment implements HPH_WebserviceInterface{

    /**
     * Root view, inflated once and kept. Later onCreateView calls detach it from its old parent
     * and return it, so the list, the selected tab and the listeners survive view recreation.
     */
    private View v_main = null;
    private SwipeListView lv_rail;
    private ScrollView sv_rail;
    private LinearLayout ll_rail,ll_title;
    private TextView tv_outbound,tv_inbound,tv_date;
    /**
     * Selected tab: 0 is Inbound and 1 is Outbound. It picks the endpoint in getlist and the
     * detail screen on tap. It also decides which list reply hph_response accepts.
     */
    private int tab_id = 0;
    private SwipeRefreshLayout swipeLayout;
    /**
     * These gate ontabchange. Both are cleared in hph_response (and by a controller 7 payload), so
     * tab taps are ignored until some reply arrives after the last fetch.
     */
    private boolean refreshing = false, tab_change = false;
    /**
     * Set in onPause so that onResume redraws the list rows when the fragment comes back.
     */
    private boolean pause = false;
    /**
     * dialog1 holds the port announcement dialog and dialog2 the operational status dialog; the
     * follow replies in hph_response update the button of the matching one.
     */
    private HPH_Dialog_PortUpdate dialog1, dialog2;

    @Override
    public void onPause(){
        super.onPause();
        pause = true;
    }

    @Override
    public void onResume() {
        // Registers this fragment as the reply target again on every resume, so replies to
        // requests made from here reach hph_response.
        HPH_WebserviceManager.manager().setcallback(getActivity(),this);
        super.onResume();
        if(pause){
            pause = false;
            lv_rail.invalidateViews();
        }
        // check_payload also runs in onCreateView; it empties the activity intent, so a payload is
        // acted on once and the other call finds no extras.
        check_payload();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        fragment = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        HPH_WebserviceManager.manager().setcallback(getActivity(), this);
        HPH_Appconfig.setga_screen(getActivity(),"Rail Information");
        // On a recreated view the kept v_main must first leave its previous container, because
        // Android refuses to add a view that still has a parent.
        if(v_main != null) {
            ViewGroup parent = (ViewGroup) v_main.getParent();
            if(parent != null) {
                parent.removeView(v_main);
            }
        }
        // Everything in this block runs only on first creation, so the listeners are attached
        // once.
        if(v_main == null){
            v_main = inflater.inflate(R.layout.hph_railscheduleview,
                    container, false);
            tv_inbound = (TextView) v_main
                    .findViewById(R.id.tv_inbound);
            tv_outbound = (TextView) v_main
                    .findViewById(R.id.tv_outbound);
            tv_date = (TextView) v_main
                    .findViewById(R.id.tv_date);
            sv_rail = (ScrollView) v_main
                    .findViewById(R.id.sv_rail);
            ll_rail = (LinearLayout) v_main
                    .findViewById(R.id.ll_rail);
            lv_rail = (SwipeListView) v_main
                    .findViewById(R.id.lv_rail);
            tv_inbound.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HPH_Appconfig.setga(HPH_Appconfig.ga_Rail_Schedule,HPH_Appconfig.ga_action_swipe,"Inbound");
                    ontabchange(0);
                }
            });
            tv_outbound.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HPH_Appconfig.setga(HPH_Appconfig.ga_Rail_Schedule,HPH_Appconfig.ga_action_swipe,"Outbound");
                    ontabchange(1);
                }
            });
            swipeLayout = (SwipeRefreshLayout) v_main
                    .findViewById(R.id.swipe_container);

            // A pull clears the date header and refetches the current tab directly, bypassing
            // ontabchange and its gate.
            swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    resetPinnedHeader();
                    getlist();
                }
            });
            lv_rail.setSwipeListViewListener(new SwipeListViewListener() {
                @Override
                public void onOpened(int position, boolean toRight) {
                    Log.v("SwipeListView",
                            "onOpened" + position);
                    if(tab_id==0){
                        HPH_Appconfig.setga(HPH_Appconfig.ga_Rail_Schedule,HPH_Appconfig.ga_action_swipe,"Swipe Inbound item");
                    }else if(tab_id==1){
                        HPH_Appconfig.setga(HPH_Appconfig.ga_Rail_Schedule,HPH_Appconfig.ga_action_swipe,"Swipe Outbound item");
                    }
                    if(lv_rail.getAdapter()!=null)
                        ((HPH_RailScheduleAdapter)lv_rail.getAdapter()).set_select(position);
                    // Restores pull-to-refresh, which onMove turned off while the row was being
                    // dragged.
                    swipeLayout.setEnabled(true);
                    HPH_WebserviceData data = new HPH_WebserviceData();
                    data.col = position;
                    data.id = HPH_Appconfig.id_rail_follow;
                    data.url = HPH_Appconfig.url_rail_follow;
                    data.tag = ((HPH_RailScheduleAdapter)lv_rail.getAdapter()).getrail_id(position);
                    data.request_json = HPH_WebserviceManager.getJSONObject_rail_detail(HPH_Appconfig.getuserid(getActivity()),((HPH_RailScheduleAdapter)lv_rail.getAdapter()).getrail_id(position));
                    HPH_WebserviceManager.manager().hph_request_other(data);
                }

                @Override
                public void onClosed(int position, boolean fromRight) {

                }

                @Override
                public void onListChanged() {

                }

                @Override
                public void onMove(int position, float x) {
                    // Turns off pull-to-refresh during a horizontal drag so the two gestures don't
                    // compete; onActionUp and onOpened turn it back on.
                    swipeLayout.setEnabled(false);
                }

                @Override
                public void onStartOpen(int position, int action, boolean right) {

                }

                @Override
                public void onStartClose(int position, boolean right) {

                }

                @Override
                public void onClickFrontView(int position) {
                    if(tab_id==0){
                        HPH_Appconfig.setga(HPH_Appconfig.ga_Rail_Schedule,HPH_Appconfig.ga_action_touch,"Click Inbound item");
                    }else if(tab_id==1){
                        HPH_Appconfig.setga(HPH_Appconfig.ga_Rail_Schedule,HPH_Appconfig.ga_action_touch,"Click Outbound item");
                    }
                    Bundle bundle = new Bundle();
                    // The detail screen receives only this row's rail id; which screen opens
                    // depends on tab_id.
                    bundle.putString("rail_id",((HPH_RailScheduleAdapter)lv_rail.getAdapter()).getrail_id(position));
                    if(tab_id==0){
                        startActivity(new Intent(getActivity(), HPH_RailScheduleInbound.class).putExtras(bundle));
                    }
                    else if(tab_id==1){
                        startActivity(new Intent(getActivity(), HPH_RailScheduleOutbound.class).putExtras(bundle));
                    }
                }

                @Override
                public void onClickBackView(int position) {

                }

                @Override
                public void onDismiss(int[] reverseSortedPositions) {

                }

                @Override
                public int onChangeSwipeMode(int position) {
                    return -1;
                }

                @Override
                public void onChoiceChanged(int position, boolean selected) {

                }

                @Override
                public void onChoiceStarted() {
                    Log.v("onChoiceStarted","onChoiceStarted");
                }

                @Override
                public void onChoiceEnded() {

                }

                @Override
                public void onFirstListItem() {

                }

                @Override
                public void onLastListItem() {

                }

                @Override
                public void onActionUp(int position) {
                    swipeLayout.setEnabled(true);
                }
            });
            lv_rail.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {
                        // Keeps the pinned date header in step with the first visible row, e.g.
                        // with row 5 at the top it shows getdate(5). While getlist has cleared the
                        // adapter, the header is left alone.
                        if(lv_rail.getAdapter()!=null)
                        tv_date.setText(((HPH_RailScheduleAdapter) lv_rail.getAdapter()).getdate(firstVisibleItem));
                }
            });
            ll_title = (LinearLayout) v_main
                    .findViewById(R.id.ll_title);

            // Handled here on first creation, after the views exist. If controller 7 has already
            // started an Outbound fetch, the ontabchange below is ignored by the gate.
            check_payload();

            HPH_Appconfig.setContentDescription(v_main, "view_rail_info");
            HPH_Appconfig.setContentDescription(tv_inbound, "tv_inbound");
            HPH_Appconfig.setContentDescription(tv_outbound, "tv_outbound");
        }
        Log.v("aba",""+tab_id);
        // Runs on every view creation with the kept tab_id, so a reused view reloads the last tab;
        // it does nothing while a fetch is still unanswered.
        ontabchange(tab_id);
        HPH_WebserviceManager.manager().setcallback(getActivity(), this);
        return v_main;
    }

    /**
     * Reads push extras from the host activity's intent and acts on controller 6 or 7 by opening
     * the matching detail screen after HPH_Appconfig.payload_delay.
     */
    private  void check_payload(){
        // While this flag is set the intent is left untouched, so a later call from onResume can
        // still handle the payload.
        if(HPH_Appconfig.isPushRecommendChecking){
            Log.d("push_test","HPH_RailSchedule : check_payload() : return");
            Log.d("app_version_check","HPH_RailSchedule : check_payload() : return");
            return;
        }
        Bundle bundle_p = getActivity().getIntent().getExtras();
        // Replacing the intent consumes the payload: getExtras on the new empty intent is null, so
        // repeated calls from onCreateView and onResume fall through.
        getActivity().setIntent(new Intent());
        if(bundle_p!=null){
            final Bundle bundle = new Bundle();
            // controller_id is passed on to the detail screen as its rail_id.
            bundle.putString("rail_id", bundle_p.getString("controller_id"));
            // A missing or non-numeric "controller" is treated as 0. Values other than 6 and 7 do
            // nothing.
            int controller = HPH_Appconfig.toInt(bundle_p.getString("controller"));
            switch (controller){
                case 6:
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The delayed run may land after the fragment is detached, when
                            // getActivity returns null; it then does nothing.
                            if (!isAdded()) return;
                            startActivity(new Intent(getActivity(), HPH_RailScheduleInbound.class).putExtras(bundle));
                        }
                    }, HPH_Appconfig.payload_delay);

                    break;
                case 7:
                    // Controller 7 also moves to the Outbound tab before opening the outbound
                    // detail. It does not wait for a reply still outstanding: hph_response drops
                    // an inbound list once tab_id is outbound.
                    tab_change = false;
                    refreshing = false;
                    ontabchange(1);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdded()) return;
                            startActivity(new Intent(getActivity(), HPH_RailScheduleOutbound.class).putExtras(bundle));
                        }
                    }, HPH_Appconfig.payload_delay);

                    break;
            }
        }
    }

    /**
     * Switches tabs only when no fetch is outstanding. It records tab_id and restyles both tabs:
     * the selected one gets light blue with the regular font, the other the white tab drawable
     * with the light font. It then fetches after 500 ms. A tap during a fetch still clears the
     * date header but otherwise changes nothing.
     */
    private void ontabchange(int id){
        resetPinnedHeader();
        if(!tab_change && !refreshing){
            tab_change = true;
            tab_id = id;
            if(id==0){
                tv_inbound.setBackgroundColor(getResources().getColor(R.color.hph_light_blue));
                tv_inbound.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/montserrat_regular.otf"));
                tv_outbound.setBackground(getResources().getDrawable(R.drawable.tab_white_btn));
                tv_outbound.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/montserrat_light.otf"));
            }else if(id==1){
                tv_inbound.setBackground(getResources().getDrawable(R.drawable.tab_white_btn));
                tv_inbound.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/montserrat_light.otf"));
                tv_outbound.setBackgroundColor(getResources().getColor(R.color.hph_light_blue));
                tv_outbound.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/montserrat_regular.otf"));
            }
            android.os.Handler h=new android.os.Handler();
            Runnable runnable=new Runnable() {
                @Override
                public void run() {
                    getlist();
                }
            };
            h.postDelayed(runnable,500);
        }
    }

    /**
     * Blanks the pinned date and hides the title row; hph_response shows them again when a list
     * loads.
     */
    private void resetPinnedHeader() {
        tv_date.setText("");
        ll_title.setVisibility(View.GONE);
    }

    /**
     * Starts a list fetch for tab_id. It marks refreshing and drops the current adapter so the old
     * tab's rows vanish at once, then sends the user id to the inbound or outbound endpoint. The
     * callback is set again right before the request so the reply reaches hph_response.
     */
    private void getlist(){
        refreshing = true;
        if(lv_rail!=null)
            lv_rail.setAdapter(null);
        HPH_WebserviceData data = new HPH_WebserviceData();
        if(tab_id==0){
            data.url = HPH_Appconfig.url_rail_inbound;
            data.id = HPH_Appconfig.id_rail_inbound;
        }else if(tab_id==1){
            data.url = HPH_Appconfig.url_rail_outbound;
            data.id = HPH_Appconfig.id_rail_outbound;
        }
        HPH_WebserviceManager.manager().setcallback(getActivity(), this);
        data.request_json = HPH_WebserviceManager.getJSONObject_shipping(HPH_Appconfig.getuserid(getActivity()));
        HPH_WebserviceManager.manager().hph_request_other(data);
    }

    @Override
    public void hph_response(HPH_WebserviceData data) {
        tab_change = false;
        refreshing = false;
        swipeLayout.setRefreshing(false);
        // Follow reply for a swiped row: the entries under data.notifications.rail replace the
        // manager's shared list_rail, and the rows are redrawn. If parsing fails partway, entries
        // read before the failure stay in list_rail, and error.message is shown in an alert if
        // present.
        if(data.success&&data.id==HPH_Appconfig.id_rail_follow){
            Log.v("hph_request2","hph_request"+data.json.toString());
            try {
                JSONArray ja_result = data.json.getJSONObject("data")
                        .getJSONObject("notifications")
                        .getJSONArray("rail");
                // Cleared before refilling so list_rail holds only this reply's entries; eight
                // string fields are read from each entry.
                HPH_WebserviceManager.manager().list_rail.clear();
                for (int i = 0; i < ja_result.length(); i++) {
                    HPH_WebserviceManager.manager().list_rail.add(new HPH_Followdata(
                            ja_result.getJSONObject(i).getString("description"),
                            ja_result.getJSONObject(i).getString("email_notification"),
                            ja_result.getJSONObject(i).getString("email_notification_email"),
                            ja_result.getJSONObject(i).getString("notification_id"),
                            ja_result.getJSONObject(i).getString("notification_type"),
                            ja_result.getJSONObject(i).getString("push_notification"),
                            ja_result.getJSONObject(i).getString("rail_schedule_id"),
                            ja_result.getJSONObject(i).getString("notification_count")));
                }
                lv_rail.invalidateViews();
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    String msg = data.json.getJSONObject("error").getString("message");
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                            getActivity());
                    alertDialog
                            .setMessage(msg)
                            .setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {

                                        }
                                    }).show();
                } catch (Exception localException) {
                    localException.printStackTrace();
                }
            }
        } else if(data.success&&(data.id == HPH_Appconfig.id_rail_inbound||data.id == HPH_Appconfig.id_rail_outbound)){
            Log.v("hph_request","hph_request"+data.json.toString());
            String msg = "";
            try {
                msg = data.json.getJSONObject("data")
                        .getString("message");
            } catch (JSONException e1) {
                e1.printStackTrace();
                try {
                    msg = data.json.getJSONObject("error")
                            .getString("message");
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
            }
            if(msg.equals("")){
                // A reply is applied only to the tab it belongs to, so an Inbound list arriving
                // after a switch to Outbound is dropped and the list stays empty until the
                // Outbound reply. The adapter mode is 1 for inbound and 2 for outbound, and the
                // header starts with the date of row 0.
                if(data.id == HPH_Appconfig.id_rail_inbound && tab_id == 0){
                    try {
                        lv_rail.setAdapter(new HPH_RailScheduleAdapter(getActivity(), new HPH_Shippingjsondata(data.json.getJSONObject("data").getJSONArray("rail")),1));
                        tv_date.setText(((HPH_RailScheduleAdapter) lv_rail.getAdapter()).getdate(0));
                        ll_title.setVisibility(View.VISIBLE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else if(data.id == HPH_Appconfig.id_rail_outbound && tab_id == 1){
                    try {
                        lv_rail.setAdapter(new HPH_RailScheduleAdapter(getActivity(), new HPH_Shippingjsondata(data.json.getJSONObject("data").getJSONArray("rail")),2));
                        tv_date.setText(((HPH_RailScheduleAdapter) lv_rail.getAdapter()).getdate(0));
                        ll_title.setVisibility(View.VISIBLE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }else{
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                        getActivity());
                alertDialog
                        .setMessage(msg)
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {

                                    }
                                }).show();
            }
        } else
        if (data.success && data.id == HPH_Appconfig.id_port_check) {
            // Both contents are read before any dialog is shown, so a missing key in either skips
            // both. An empty content skips its own dialog, and the operational status dialog is
            // shown before the announcement, both under the tag portupdate.
            try {
                Log.d("WebServiceManager", "JSON response = " + data.json.toString());
                String port_announcement = data.json.getJSONObject("data").getJSONObject("port_announcement").getString("content");
                String port_operation_status = data.json.getJSONObject("data").getJSONObject("port_operational_status").getString("content");

                if(!port_operation_status.equals("")){
                    dialog2 = new HPH_Dialog_PortUpdate();

                    Bundle b = new Bundle();
                    b.putString("title", getString(R.string.port_terminal_update_operational_status));
                    b.putString("content", port_operation_status);

                    dialog2.setArguments(b);

                    FragmentManager fm = getActivity().getFragmentManager();
                    dialog2.show(fm,"portupdate");
                }
                if(!port_announcement.equals("")){
                    dialog1 = new HPH_Dialog_PortUpdate();

                    Bundle b = new Bundle();
                    b.putString("title", getString(R.string.port_terminal_update_announcement));
                    b.putString("content", port_announcement);

                    dialog1.setArguments(b);

                    FragmentManager fm = getActivity().getFragmentManager();
                    dialog1.show(fm,"portupdate");
                }

            } catch (Exception e) {
                e.printStackTrace();

            }
        }else if(data.success && data.id == HPH_Appconfig.id_port_announcement_follow){
            Log.d("Shipping","Response port announcement follow = "+data.json.toString());
            try {
                String message = data.json.getJSONObject("data").getString("message");
                // Only the exact text Follow Success switches the announcement button to unfollow;
                // any other message resets it to follow. The manager's isFollowAnnouncement
                // records the resulting state.
                if(message.equals("Follow Success")){
                    dialog1.getFollowButton().setText(getString(R.string.port_update_unfollow_terminal_announcement));
                    dialog1.getFollowButton().setBackground(getResources().getDrawable(R.drawable.follow_blue_btn_dnm));
                    dialog1.getFollowButton().setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
                    HPH_WebserviceManager.manager().isFollowAnnouncement = true;
                }else{
                    dialog1.getFollowButton().setText(getString(R.string.port_update_follow_terminal_announcement));
                    dialog1.getFollowButton().setBackground(getResources().getDrawable(R.drawable.follow_btn_dnm));
                    dialog1.getFollowButton().setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
                    HPH_WebserviceManager.manager().isFollowAnnouncement = false;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(data.success && data.id == HPH_Appconfig.id_port_operationalstatus_follow){
            Log.d("Shipping","Response port operational status follow = "+data.json.toString());
            try {
                String message = data.json.getJSONObject("data").getString("message");
                // Same handling for the operational status dialog, recording the state in
                // isFollowOperationalStatus.
                if(message.equals("Follow Success")){
                    dialog2.getFollowButton().setText(getString(R.string.port_update_unfollow_terminal_operational_status));
                    dialog2.getFollowButton().setBackground(getResources().getDrawable(R.drawable.follow_blue_btn_dnm));
                    dialog2.getFollowButton().setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
                    HPH_WebserviceManager.manager().isFollowOperationalStatus = true;

                }else{
                    dialog2.getFollowButton().setText(getString(R.string.port_update_follow_terminal_operational_status));
                    dialog2.getFollowButton().setBackground(getResources().getDrawable(R.drawable.follow_btn_dnm));
                    dialog2.getFollowButton().setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
                    HPH_WebserviceManager.manager().isFollowOperationalStatus = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if (data.success && data.id == HPH_Appconfig.id_notifications_list) {
            Log.v("hph_request2", "hph_request" + data.json.toString());

            try {
                Log.d("Shipping", "Get notification list success");
                // Stores the notification list, its count and the port update entries in
                // HPH_Appconfig before the launch check, so they are kept even when the method
                // returns early.
                HPH_Appconfig.set_notifications_list(data.json);
                HPH_Appconfig.set_count(getActivity());
                HPH_Appconfig.setPortUpdatesNotifications(data);

                // The port check below runs only while the stored launch flag is not 1; once it is
                // written, later notification replies stop here.
                if(HPH_Appconfig.getDisplayPreferences(AnalyticsApplication.baseContext, HPH_Appconfig.is_launch_app_key, "0").equals("1")) {
                    return;
                }
                // Set is_launched_app = 1
                HPH_WebserviceManager.manager().isLaunchedApp = true;
                // isLaunchedApp was just set to true, so the stored value is always 1.
                String is_launch_app_str = "0";
                if(HPH_WebserviceManager.manager().isLaunchedApp) {
                    is_launch_app_str = "1";
                }
                HPH_Appconfig.setDisplayPreferences(AnalyticsApplication.baseContext,
                        HPH_Appconfig.is_launch_app_key,is_launch_app_str);
                String userid = HPH_Appconfig.getuserid(getActivity());
                // The port check sends the user id in the copinoAccess request body; its reply
                // arrives in the id_port_check branch above and shows the port dialogs.
                HPH_WebserviceData data1 = new HPH_WebserviceData();
                data1.id = HPH_Appconfig.id_port_check;
                data1.url = HPH_Appconfig.url_port_check;
                data1.request_json = HPH_WebserviceManager.getJSONObject_copinoAccess(userid);
                HPH_WebserviceManager.manager().hph_request_other(data1);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            // Reached for any failed reply, including a failed list fetch, after the gate and
            // spinner have already been cleared.
            HPH_Appconfig.showNetErrAlert(getContext());
        }
    }
}
