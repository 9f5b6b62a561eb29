/*
 * Shows terminal information under three tabs: a scrollable list of port updates, and two HTML
 * pages (announcements and operational status) shown in a WebView, each HTML tab with a follow
 * button. Each tab click restyles the tabs in onTabChanged and sends a request through the shared
 * HPH_WebserviceManager singleton. Responses come back to hph_response, which picks a branch by
 * the request id and success flag. tab_id is kept on the instance, so a recreated view reopens the
 * last tab, and check_payload can change it from push extras before onCreateView clicks that tab.
 * Follow state is kept in the manager's isFollowAnnouncement and isFollowOperationalStatus flags
 * and its list_port list, so it lasts beyond this fragment.
 */
package com.seltevex.hphstacks;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.seltevex.hphstacks.adapter.HPH_PortUpdatesListAdapter;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_Followdata;
import com.seltevex.hphstacks.model.HPH_Fragment;
import com.seltevex.hphstacks.model.HPH_Shippingjsondata;
import com.seltevex.hphstacks.model.HPH_WebserviceData;

import org.json.JSONArray;

/**
 * Fragment that registers itself as the web service callback; every request it sends is answered
 * through hph_response on this instance.
 */
public class HPH_PortUpdates extends HPH_Fragment implements HPH_WebserviceInterface {
    private static final String TAG = "HPH_PortUpdates";

    /**
     * Root view inflated once and reused on later onCreateView calls, so the widgets and their
     * state survive the view being detached and attached again.
     */
    private View v_main = null;
    private Activity activity = null;
    /**
     * Selected tab: 0 is updates, 1 is announcements and 2 is operational status. It chooses the
     * tab clicked when the view is created and which follow request the button sends.
     */
    private int tab_id = 0;

    private LinearLayout tabUpdate;
    private LinearLayout tabAnnouncements;
    private LinearLayout tabOperationalStatus;
    private TextView txUpdate;
    private TextView txAnnouncements;
    private TextView txOperationalStatus;
    private TextView tv_date;
    private Button followBtn;
    private LinearLayout margin_view;
    private ListView lv_portUpdates;
    private WebView webView;
    private RelativeLayout rl_listview_scope;
    private RelativeLayout rl_webview_scope;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout ll_title;
    private boolean refreshing = false;
    private int firstitem = 0;

    @Override
    public void onResume() {
        // Registers this fragment again as the manager's callback on every resume, so responses to
        // requests sent from here after returning to the screen reach hph_response.
        HPH_WebserviceManager.manager().setcallback(getActivity(), this);
        super.onResume();
        // On a resume that follows onCreateView, the payload has already been handled and the
        // activity intent replaced by an empty one, so this call finds no extras and does nothing.
        check_payload();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The inherited fragment field is set to this instance before super.onCreate runs.
        fragment = this;
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        HPH_WebserviceManager.manager().setcallback(getActivity(), this);
        HPH_Appconfig.setga_screen(getActivity(), "Port Updates");
        // The cached view may still be attached to the container of an earlier onCreateView. It
        // must be detached before it is returned, because Android throws IllegalStateException
        // when a view that already has a parent is added again.
        if (v_main != null) {
            ViewGroup parent = (ViewGroup) v_main.getParent();
            if (parent != null)
                parent.removeView(v_main);
        }

        // The layout is inflated only on the first call. Later calls keep the same view, so tab_id
        // and the loaded content carry over.
        if (v_main == null) {
            this.activity = getActivity();
            v_main = inflater.inflate(R.layout.hph_port_updates, container, false);
            HPH_Appconfig.setContentDescription(v_main, "view_terminal_updates");
        }

        // initView runs on every call, so the widget fields and listeners are set again even when
        // the cached view is reused.
        initView();
        // Runs before the tab click so that a push payload can override tab_id. For example,
        // controller 11 sets tab_id to 2 and the operational status tab opens.
        check_payload();
        // The click goes through the tab's listener, which restyles the tabs, sends that tab's
        // request and switches between the list and the WebView. Any other tab_id leaves every tab
        // unselected.
        if (this.tab_id == 0)
            tabUpdate.performClick();
        else if (this.tab_id == 1)
            tabAnnouncements.performClick();
        else if (this.tab_id == 2)
            tabOperationalStatus.performClick();

        return v_main;
    }

    private void initView(){
        txUpdate = v_main.findViewById(R.id.tx_updates);
        txAnnouncements = v_main.findViewById(R.id.tx_announcement);
        txOperationalStatus = v_main.findViewById(R.id.tx_operational_status);
        lv_portUpdates = v_main.findViewById(R.id.lv_port_updates);
        // Clears any old adapter so the scroll listener and the refresh response start from an
        // empty list. onScroll checks for null before reading dates.
        lv_portUpdates.setAdapter(null);
        lv_portUpdates.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The position of the row that was clicked is turned into an update id through the
                // adapter, and that id is passed to the detail screen under the key
                // port_update_id.
                bundle.putString("port_update_id", ((HPH_PortUpdatesListAdapter) lv_portUpdates.getAdapter()).getPortUpdateId(position));
                Intent i = new Intent(getActivity(), HPH_PortUpdateDetail.class);
                i.putExtras(bundle);
                startActivity(i);
            }
        });
        lv_portUpdates.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The scroll callback can fire before any data has arrived. This null check stops
                // the cast and date lookup from running on an empty list.
                if (lv_portUpdates.getAdapter()!=null){
                    // Keeps the date header in step with the first visible row, so the header
                    // shows the date of whatever sits at the top while scrolling.
                    tv_date.setText(((HPH_PortUpdatesListAdapter) lv_portUpdates.getAdapter()).getUpdateDate(firstVisibleItem));
                    firstitem = firstVisibleItem;
                }
            }
        });
        swipeRefreshLayout = (SwipeRefreshLayout) v_main.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Hides the date header while reloading. hph_response shows it again only after a
                // list response has been parsed.
                ll_title.setVisibility(View.INVISIBLE);
                // A pull to refresh reloads the port update list whatever tab_id is. hph_response
                // stops the spinner when any response arrives.
                getPortUpdateList();
            }
        });
        tabUpdate = v_main.findViewById(R.id.tab_updates);
        tabUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HPH_Appconfig.setga(HPH_Appconfig.ga_terminal_updates, HPH_Appconfig.ga_action_touch, "Terminal Update");
                // tab_id must be set before onTabChanged so the follow button and later payload
                // checks see the new tab.
                tab_id = 0;
                onTabChanged(tab_id);
                // The request is asynchronous. The visibility changes below take effect at once,
                // and the list fills in later in hph_response.
                getPortUpdateList();
                rl_listview_scope.setVisibility(View.VISIBLE);
                lv_portUpdates.setVisibility(View.VISIBLE);
                rl_webview_scope.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
            }
        });
        tabAnnouncements = v_main.findViewById(R.id.tab_announcements);
        tabAnnouncements.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HPH_Appconfig.setga(HPH_Appconfig.ga_terminal_updates, HPH_Appconfig.ga_action_touch, "Terminal Announcements");
                tab_id = 1;
                onTabChanged(tab_id);
                // onTabChanged has already blanked the WebView, so the old page is not shown while
                // the announcement content loads.
                getAnnouncementContent();
                rl_listview_scope.setVisibility(View.GONE);
                lv_portUpdates.setVisibility(View.GONE);
                rl_webview_scope.setVisibility(View.VISIBLE);
                webView.setVisibility(View.VISIBLE);

            }
        });
        tabOperationalStatus = v_main.findViewById(R.id.tab_operational_status);
        tabOperationalStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HPH_Appconfig.setga(HPH_Appconfig.ga_terminal_updates, HPH_Appconfig.ga_action_touch, "Terminal Operational Status");
                tab_id = 2;
                onTabChanged(tab_id);
                getOperationalStatusContent();
                rl_listview_scope.setVisibility(View.GONE);
                lv_portUpdates.setVisibility(View.GONE);
                rl_webview_scope.setVisibility(View.VISIBLE);
                webView.setVisibility(View.VISIBLE);

            }
        });
        webView = v_main.findViewById(R.id.update_web_view);
        rl_listview_scope = v_main.findViewById(R.id.port_updates_scope);
        rl_webview_scope = v_main.findViewById(R.id.webview_scope);
        margin_view = v_main.findViewById(R.id.margin_view);
        followBtn = v_main.findViewById(R.id.follow_update_btn);
        followBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The follow button sends the follow request for the current HTML tab only. On tab
                // 0 a click does nothing.
                if (tab_id == 1){
                    followAnnouncements();
                }else if (tab_id == 2) {
                    followOperationalStatus();
                }
            }
        });
        followBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Dims the button text while it is pressed and restores it on release or cancel.
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    //touch down code
                    followBtn.setTextColor(getResources().getColor(R.color.reg_text_grey_2_dnm));
                }
                else if(event.getAction() == MotionEvent.ACTION_UP ||
                        event.getAction() == MotionEvent.ACTION_CANCEL){
                    //touch up code
                    followBtn.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
                }
                // Returning false leaves the event unconsumed, so the click listener still
                // receives the tap.
                return false;

            }
        });
        tv_date = v_main.findViewById(R.id.tv_date);
        ll_title = v_main.findViewById(R.id.ll_title);


        HPH_Appconfig.setContentDescription(tabUpdate, "tab_updates");
        HPH_Appconfig.setContentDescription(tabAnnouncements, "tab_announcements");
        HPH_Appconfig.setContentDescription(tabOperationalStatus, "tab_operational_status");
        HPH_Appconfig.setContentDescription(lv_portUpdates, "lv_updates");
        HPH_Appconfig.setContentDescription(followBtn, "btn_follow_action");

        // Only the WebView container gets a content description here, not the WebView itself.
        HPH_Appconfig.setContentDescription(rl_webview_scope, "wv");
    }

    /**
     * Restyles the three tabs for the selected id. The selected tab gets the light blue colour and
     * the regular font, and the other two get the white drawable and the light font.
     */
    private void onTabChanged(int tabId) {
        // Blanks the WebView first, so content from the previous HTML tab is not shown under the
        // new tab before its response arrives.
        webView.loadUrl("about:blank");
        switch (tabId){
            case 0:
                tabUpdate.setBackgroundColor(getResources().getColor(R.color.hph_light_blue_dnm));
                tabAnnouncements.setBackground(getResources().getDrawable(R.drawable.tab_white_btn_dnm));
                tabOperationalStatus.setBackground(getResources().getDrawable(R.drawable.tab_white_btn_dnm));
                txUpdate.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"fonts/montserrat_regular.otf"));
                txAnnouncements.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"fonts/montserrat_light.otf"));
                txOperationalStatus.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"fonts/montserrat_light.otf"));

                break;
            case 1:
                tabAnnouncements.setBackgroundColor(getResources().getColor(R.color.hph_light_blue_dnm));
                tabUpdate.setBackground(getResources().getDrawable(R.drawable.tab_white_btn_dnm));
                tabOperationalStatus.setBackground(getResources().getDrawable(R.drawable.tab_white_btn_dnm));
                txUpdate.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"fonts/montserrat_light.otf"));
                txAnnouncements.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"fonts/montserrat_regular.otf"));
                txOperationalStatus.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"fonts/montserrat_light.otf"));
                // The button label and style come from the manager's flag. That flag is set by the
                // last follow response, so the button matches the server's reply even after this
                // fragment is recreated.
                if (HPH_WebserviceManager.manager().isFollowAnnouncement){
                    followBtn.setText(getString(R.string.port_update_unfollow_terminal_announcement));
                    followBtn.setBackground(getResources().getDrawable(R.drawable.follow_blue_btn_dnm));
                    followBtn.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
                }else{
                    followBtn.setText(getString(R.string.port_update_follow_terminal_announcement));
                    followBtn.setBackground(getResources().getDrawable(R.drawable.follow_btn_dnm));
                    followBtn.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
                }

                // The follow button and its margin are shown only when the stored display
                // preference is exactly "1". Any other value hides both.
                boolean isAnnouncementFollowVisible = HPH_Appconfig.getDisplayPreferences(getContext(), HPH_Appconfig.terminal_updates_announcement_follow_display_key).equals("1")? true:false;
                followBtn.setVisibility(isAnnouncementFollowVisible?View.VISIBLE:View.GONE);
                margin_view.setVisibility(isAnnouncementFollowVisible?View.VISIBLE:View.GONE);

                break;
            case 2:
                tabOperationalStatus.setBackgroundColor(getResources().getColor(R.color.hph_light_blue_dnm));
                tabUpdate.setBackground(getResources().getDrawable(R.drawable.tab_white_btn_dnm));
                tabAnnouncements.setBackground(getResources().getDrawable(R.drawable.tab_white_btn_dnm));
                txUpdate.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"fonts/montserrat_light.otf"));
                txAnnouncements.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"fonts/montserrat_light.otf"));
                txOperationalStatus.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"fonts/montserrat_regular.otf"));

                // Uses the same pattern as the announcement case, but reads
                // isFollowOperationalStatus and the operational status display key.
                if (HPH_WebserviceManager.manager().isFollowOperationalStatus){
                    followBtn.setText(getString(R.string.port_update_unfollow_terminal_operational_status));
                    followBtn.setBackground(getResources().getDrawable(R.drawable.follow_blue_btn_dnm));
                    followBtn.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
                }else{
                    followBtn.setText(getString(R.string.port_update_follow_terminal_operational_status));
                    followBtn.setBackground(getResources().getDrawable(R.drawable.follow_btn_dnm));
                    followBtn.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
                }

                boolean isOpStatusFollowVisible = HPH_Appconfig.getDisplayPreferences(getContext(), HPH_Appconfig.terminal_updates_operational_status_follow_display_key).equals("1")? true:false;
                followBtn.setVisibility(isOpStatusFollowVisible?View.VISIBLE:View.GONE);
                margin_view.setVisibility(isOpStatusFollowVisible?View.VISIBLE:View.GONE);

                break;
            default:break;
        }
    }

    /**
     * Empties the list before requesting, so stale rows are not shown during the reload. If the
     * list response fails, the list stays empty.
     */
    private void getPortUpdateList(){

        if (lv_portUpdates != null)
            lv_portUpdates.setAdapter(null);

        String userId = HPH_Appconfig.getuserid(activity);

        // Every request here is built the same way: the id lets hph_response tell responses apart,
        // the url selects the service, and the body is built from the stored user id.
        HPH_WebserviceData responsedata = new HPH_WebserviceData();
        responsedata.id = HPH_Appconfig.id_port_update_list;
        responsedata.url = HPH_Appconfig.url_port_update_list;
        responsedata.request_json = HPH_WebserviceManager.getJSONObject_copinoAccess(userId);
        HPH_WebserviceManager.manager().hph_request_other(responsedata);

    }
    private void getAnnouncementContent(){
        String userId = HPH_Appconfig.getuserid(activity);

        HPH_WebserviceData responsedata = new HPH_WebserviceData();
        responsedata.id = HPH_Appconfig.id_port_announcement;
        responsedata.url = HPH_Appconfig.url_port_announcement;
        responsedata.request_json = HPH_WebserviceManager.getJSONObject_copinoAccess(userId);
        HPH_WebserviceManager.manager().hph_request_other(responsedata);
    }
    private void getOperationalStatusContent(){
        String userId = HPH_Appconfig.getuserid(activity);

        HPH_WebserviceData responsedata = new HPH_WebserviceData();
        responsedata.id = HPH_Appconfig.id_port_operationalstatus;
        responsedata.url = HPH_Appconfig.url_port_operationalstatus;
        responsedata.request_json = HPH_WebserviceManager.getJSONObject_copinoAccess(userId);
        HPH_WebserviceManager.manager().hph_request_other(responsedata);
    }
    /**
     * Sends the announcement follow request with the same user-id body as the content requests.
     * hph_response sets the resulting followed state from the reply's message.
     */
    private void followAnnouncements(){
        String userId = HPH_Appconfig.getuserid(activity);

        HPH_WebserviceData responsedata = new HPH_WebserviceData();
        responsedata.id = HPH_Appconfig.id_port_announcement_follow;
        responsedata.url = HPH_Appconfig.url_port_announcement_follow;
        responsedata.request_json = HPH_WebserviceManager.getJSONObject_copinoAccess(userId);
        HPH_WebserviceManager.manager().hph_request_other(responsedata);
    }
    /**
     * Sends the operational status follow request. Its reply is handled in the
     * id_port_operationalstatus_follow branch of hph_response.
     */
    private void followOperationalStatus(){
        String userId = HPH_Appconfig.getuserid(activity);

        HPH_WebserviceData responsedata = new HPH_WebserviceData();
        responsedata.id = HPH_Appconfig.id_port_operationalstatus_follow;
        responsedata.url = HPH_Appconfig.url_port_operationalstatus_follow;
        responsedata.request_json = HPH_WebserviceManager.getJSONObject_copinoAccess(userId);
        HPH_WebserviceManager.manager().hph_request_other(responsedata);
    }

    private void check_payload() {

        // While HPH_Appconfig.isPushRecommendChecking is true, the payload is left untouched in
        // the activity intent, so a later call can still handle it.
        if (HPH_Appconfig.isPushRecommendChecking) {
            Log.d("push_test", "HPH_PortUpdates : check_payload() : return");
            Log.d("app_version_check", "HPH_PortUpdates : check_payload() : return");
            return;
        }

        // Reads the extras and then replaces the activity's intent with an empty one, so the same
        // payload is handled only once. Later calls get null extras and skip the switch.
        Bundle bundle = getActivity().getIntent().getExtras();
        getActivity().setIntent(new Intent());
        Log.d(TAG, "check_payload: ");
        if (bundle != null) {
            // Maps the controller value to an action: 10 opens announcements, 11 opens operational
            // status, and 12 opens the updates tab plus the detail screen. Any other value,
            // including one toInt cannot turn into a case, is ignored.
            int controller = HPH_Appconfig.toInt(bundle.getString("controller"));
            switch (controller) {
                case 10:
                    tab_id = 1;
                    break;
                case 11:
                    tab_id = 2;
                    break;
                case 12:
                    tab_id = 0;
                    // The id is copied into a final bundle so that the delayed runnable can use it
                    // after this method returns.
                    final Bundle bundleStr = new Bundle();
                    bundleStr.putString("port_update_id", bundle.getString("controller_id"));
                    Log.d(TAG, "check_payload: "+bundle.getString("controller_id"));
                    // Opens the detail screen after HPH_Appconfig.payload_delay milliseconds, so
                    // the updates tab is set up first.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            // The fragment may have been detached during the delay. Starting an
                            // activity from a detached fragment throws IllegalStateException, so
                            // the runnable stops here in that case.
                            if (!isAdded()) return;
                            startActivity(new Intent(getActivity(),HPH_PortUpdateDetail.class).putExtras(bundleStr));
                        }
                    }, HPH_Appconfig.payload_delay);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void hph_response(HPH_WebserviceData responsedata) {

        // Stops the refresh spinner for every response, including failures and ids this fragment
        // does not display.
        refreshing = false;
        swipeRefreshLayout.setRefreshing(false);

        if (responsedata.success && responsedata.id == HPH_Appconfig.id_port_update_list) {
            Log.d(TAG, "Response port updates list = " + responsedata.json.toString());

            try {
                // The value read here is thrown away. If data or message is missing, this throws
                // and skips the adapter, so the list stays empty as getPortUpdateList left it.
                responsedata.json.getJSONObject("data").getString("message");
                HPH_Shippingjsondata item_data = new HPH_Shippingjsondata(responsedata.json.getJSONObject("data").getJSONArray("port_updates"));
                lv_portUpdates.setAdapter(new HPH_PortUpdatesListAdapter(activity, item_data));
                // Right after a load the header shows the date of row 0. After that, onScroll
                // keeps it in step with the top row.
                tv_date.setText(((HPH_PortUpdatesListAdapter) lv_portUpdates.getAdapter()).getUpdateDate(0));
                ll_title.setVisibility(View.VISIBLE);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if(responsedata.success && responsedata.id == HPH_Appconfig.id_port_announcement) {
            Log.d(TAG, "Response port announcement = " + responsedata.json.toString());
            try {
                // The content field holds the page HTML, which is loaded with no base URL.
                String data = responsedata.json.getJSONObject("data").getJSONObject("port_announcement").getString("content");
                webView.loadDataWithBaseURL(null, data, "text/html","base64", null);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }else if(responsedata.success && responsedata.id == HPH_Appconfig.id_port_operationalstatus) {
            Log.d(TAG, "Response port operational status = " + responsedata.json.toString());
            try {
                String unencodedHtml = responsedata.json.getJSONObject("data").getJSONObject("port_operational_status").getString("content");
                webView.loadDataWithBaseURL(null, unencodedHtml, "text/html; charset=utf-8","UTF-8", null);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }else if(responsedata.success && responsedata.id == HPH_Appconfig.id_port_announcement_follow) {
            Log.d(TAG, "Response port announcement follow = " + responsedata.json.toString());
            try {
                // The notifications array is read before list_port is cleared. If it is missing,
                // the exception leaves the shared list as it was. If an element fails partway
                // through the loop, the list is left partly filled.
                JSONArray jsonArray = responsedata.json.getJSONObject("data").getJSONObject("notifications").getJSONArray("port");
                HPH_WebserviceManager.manager().list_port.clear();
                for(int i = 0; i < jsonArray.length(); i++){
                    HPH_WebserviceManager.manager().list_port.add(new HPH_Followdata(jsonArray.getJSONObject(i).getString("description"),jsonArray.getJSONObject(i).getString("email_notification"),jsonArray.getJSONObject(i).getString("email_notification_email"),jsonArray.getJSONObject(i).getString("notification_id"),jsonArray.getJSONObject(i).getString("notification_type"),jsonArray.getJSONObject(i).getString("push_notification"),jsonArray.getJSONObject(i).getString("port_id"),jsonArray.getJSONObject(i).getString("notification_count")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This is a separate try, so the button and flag are still updated when parsing the
            // notification list fails.
            try {
                String message = responsedata.json.getJSONObject("data").getString("message");
                // Only the exact message "Follow Success" marks the announcement as followed. Any
                // other message switches the button back to follow and clears the flag.
                if (message.equals("Follow Success")) {
                    followBtn.setText(getString(R.string.port_update_unfollow_terminal_announcement));
                    followBtn.setBackground(getResources().getDrawable(R.drawable.follow_blue_btn_dnm));
                    followBtn.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
                    HPH_WebserviceManager.manager().isFollowAnnouncement = true;
                }else{
                    followBtn.setText(getString(R.string.port_update_follow_terminal_announcement));
                    followBtn.setBackground(getResources().getDrawable(R.drawable.follow_btn_dnm));
                    followBtn.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
                    HPH_WebserviceManager.manager().isFollowAnnouncement = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }else if(responsedata.success && responsedata.id == HPH_Appconfig.id_port_operationalstatus_follow) {
            Log.d(TAG, "Response port operational status follow = " + responsedata.json.toString());
            try {
                // Rebuilds the shared list_port from the response in the same way as the
                // announcement follow branch.
                JSONArray jsonArray = responsedata.json.getJSONObject("data").getJSONObject("notifications").getJSONArray("port");
                HPH_WebserviceManager.manager().list_port.clear();
                for(int i = 0; i < jsonArray.length(); i++){
                    HPH_WebserviceManager.manager().list_port.add(new HPH_Followdata(jsonArray.getJSONObject(i).getString("description"),jsonArray.getJSONObject(i).getString("email_notification"),jsonArray.getJSONObject(i).getString("email_notification_email"),jsonArray.getJSONObject(i).getString("notification_id"),jsonArray.getJSONObject(i).getString("notification_type"),jsonArray.getJSONObject(i).getString("push_notification"),jsonArray.getJSONObject(i).getString("port_id"),jsonArray.getJSONObject(i).getString("notification_count")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String message = responsedata.json.getJSONObject("data").getString("message");
                // The exact message "Follow Success" sets the operational status flag to true. Any
                // other message sets it to false, and onTabChanged reads the flag the next time
                // tab 2 is shown.
                if (message.equals("Follow Success")) {
                    followBtn.setText(getString(R.string.port_update_unfollow_terminal_operational_status));
                    followBtn.setBackground(getResources().getDrawable(R.drawable.follow_blue_btn_dnm));
                    followBtn.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
                    HPH_WebserviceManager.manager().isFollowOperationalStatus = true;
                }else{
                    followBtn.setText(getString(R.string.port_update_follow_terminal_operational_status));
                    followBtn.setBackground(getResources().getDrawable(R.drawable.follow_btn_dnm));
                    followBtn.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
                    HPH_WebserviceManager.manager().isFollowOperationalStatus = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }else if (responsedata.success && responsedata.id == HPH_Appconfig.id_notifications_list) {
            Log.v("hph_request2", "hph_request" + responsedata.json.toString());
            try {

                Log.d("Shipping", "Get notification list success");

                HPH_Appconfig.set_notifications_list(responsedata.json);

                HPH_Appconfig.set_count(getActivity());

                HPH_Appconfig.setPortUpdatesNotifications(responsedata);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Reached for every unsuccessful response and for any successful one whose id matches
            // none of the branches above. Each of these shows the network error alert.
            HPH_Appconfig.showNetErrAlert(getContext());
        }
    }
}
