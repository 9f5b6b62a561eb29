/*
 * Shows a user's upcoming and past appointments in two switchable tabs, each a swipe-to-refresh
 * list filled from web service responses. Every load goes through getupcominglist or getpastlist,
 * which post a request to HPH_WebserviceManager. The fragment registers itself as the callback in
 * onCreateView and onResume, so answers come back to hph_response, which routes on the request id,
 * stops the matching spinner and builds or extends the list adapters. Past results are paged:
 * initialPastListPage resets pastListPageNo and canLoadMore, and a scroll listener asks for each
 * further page. Search criteria live in public static fields, and onActivityResult renders the
 * stored search response in the upcoming tab.
 */
package com.seltevex.hphstacks;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTabHost;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.seltevex.hphstacks.adapter.HPH_TASpastAdapter;
import com.seltevex.hphstacks.adapter.HPH_TASupcomingAdapter;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_EndlessScrollListener;
import com.seltevex.hphstacks.model.HPH_Fragment;
import com.seltevex.hphstacks.model.HPH_WebserviceData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements HPH_WebserviceInterface so hph_response can receive the answers to the requests
 * posted from this fragment.
 */
public class HPH_TAS extends HPH_Fragment implements HPH_WebserviceInterface {

    private static final String TAG = "HPH_TAS";
    private FragmentTabHost mTabHost;
    /**
     * Inflated once and kept: onCreateView reuses it, so init and its listeners run only on the
     * first call for this fragment instance.
     */
    private View v_main = null;

    private Activity activity = null;

    private View tab_upcoming;
    private View tab_past;
    private RelativeLayout no_scope;
    private RelativeLayout upcomings_no_scope;
    private RelativeLayout past_no_scope;

    /* Sticky header */
    private TextView status_title;
    private TextView no_title;
    private View padding_top;

    private EditText et_search_appt;
    private ImageView iv_delete_search;
    private TextView tv_no_result;
    private SwipeRefreshLayout srl_upcoming;
    private SwipeRefreshLayout srl_past;
    private ListView upcomings_list;
    private ListView past_list;
    private LinearLayout ll_tab_upcoming;
    private LinearLayout ll_tab_past;
    private TextView tv_upcoming;
    private TextView tv_past;
    private TextView title;
    /**
     * 0 selects the upcoming tab and 1 the past tab; ontabchange stores it, and onResume, the
     * clear button and a completed delete reload whichever tab it names.
     */
    private int tab_id = 0;
    /**
     * When true, the touch listener on the new appointment button consumes every touch, so its
     * click listener does not run.
     */
    private boolean checkIsErrorNext = false;
    private HPH_TASupcomingAdapter upcomingAdapter;
    private HPH_TASpastAdapter pastAdapter;
    /**
     * Backing arrays of the two list adapters. They are null until a first page arrives and are
     * reset to null before each reload; later past pages are appended into lv_past_appointments in
     * place.
     */
    private JSONArray lv_past_appointments = null;
    private JSONArray lv_upcoming_appointments = null;
    private int pastListIndex = 4;
    /**
     * Set to 1 by initialUpcomingListPage; the upcoming response and the search result are
     * rendered only while it is below 2.
     */
    private int upcomingListPageNo = 1;
    /**
     * Page of past appointments last requested: 1 for a fresh load, raised by one by the scroll
     * listener for each further page.
     */
    private int pastListPageNo = 1;

    /* flag: check if can load more */
    private boolean canLoadMore = false;

    /* Search result */
    public static boolean isFromSearch = false;
    /**
     * Search criteria kept in static fields, so they outlive this fragment's views; clearSearch
     * resets these strings, and onActivityResult joins the display strings into the search box
     * text.
     */
    public static String search_cntr_num = "";
    public static String search_operation_mode = "";
    public static String search_status = "";
    public static Date startDate;
    public static String startDate_display = "";
    public static String startDate_format = "";
    public static Date endDate;
    public static String endDate_display = "";
    public static String endDate_format = "";
    public static String startTime_display = "";
    public static String startTime_format = "";
    public static String endTime_display = "";
    public static String endTime_format = "";

    /**
     * Response of the search request, read by onActivityResult on RESULT_OK; if it or its fields
     * are missing, the exception is caught there and the no-result text is shown.
     */
    public static HPH_WebserviceData data_search;

    // New appointment
    private FrameLayout fl_next;
    private RelativeLayout rl_next;
    private TextView tx_next;
    private TextView tx_err_hint_next;
    private ImageView error_icon_next;
    private FrameLayout fl_loading_next;
    private ImageView iv_loading_next;
    private RotateAnimation rotateAnimation_next;
    private Button btn_new_appointmen;

    /*****************************
     * Overrides
     *****************************/

    @Override
    public void onResume() {
        Log.d(TAG, "onResume() : visible = " + isVisible());
        // Registers this fragment as the web service callback again on each resume, so the reload
        // below reports back to hph_response.
        HPH_WebserviceManager.manager().setcallback(getActivity(), this);
        super.onResume();

        Log.d(TAG, "onResume() : HPH_TAS.isFromSearch = " + isFromSearch);

        // Reloads the current tab unless a search result is shown; with isFromSearch true, the
        // list filled by onActivityResult stays in place.
        if (!isFromSearch) {
            ontabchange(tab_id);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        HPH_WebserviceManager.manager().setcallback(getActivity(), this);
        // init runs only when the view has not been built yet; later calls return the cached view
        // with its listeners intact.
        if (v_main == null) {
            activity = getActivity();
            v_main = inflater.inflate(R.layout.hph_tasview, container, false);
            init();
        }

        // Screen tracking and content descriptions are applied on every call, not only on the
        // first inflation.
        HPH_Appconfig.setga_screen(getActivity(), "TAS");

        /** Accessibility **/
        HPH_Appconfig.setContentDescription(v_main.findViewById(R.id.view_tas), "view_tas");
        HPH_Appconfig.setContentDescription(ll_tab_upcoming, "tab_upcoming");
        HPH_Appconfig.setContentDescription(ll_tab_past, "tab_past");
        HPH_Appconfig.setContentDescription(et_search_appt, "tv_search_text");
        HPH_Appconfig.setContentDescription(iv_delete_search, "btn_search_clear");
        HPH_Appconfig.setContentDescription(rl_next, "btn_submit");
        HPH_Appconfig.setContentDescription(tx_next, "btn_submit.text");
        HPH_Appconfig.setContentDescription(tx_err_hint_next, "btn_submit.error_text");

        HPH_Appconfig.setContentDescription(status_title, "circle_category_text");
        HPH_Appconfig.setContentDescription(no_title, "circle_title_text");
        HPH_Appconfig.setContentDescription(v_main.findViewById(R.id.cms_content), "circle_description_text");

        HPH_Appconfig.setContentDescription(upcomings_list, "list_appt");
        HPH_Appconfig.setContentDescription(past_list, "list_appt");

        return v_main;
    }

    /**
     * Shows a message with a single OK button whose handler is empty; the dialog closes through
     * AlertDialog's default dismissal on a button click.
     */
    private void showDialog(String s) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(s);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Looks up the views once and wires the search box, clear button, pull-to-refresh, tab headers
     * and new appointment button. It ends with clearSearch, so static search criteria from an
     * earlier use do not carry into the first load.
     */
    private void init() {

        Log.d(TAG, "init()");

        tab_upcoming = v_main.findViewById(R.id.tab_upcoming);
        tab_past = v_main.findViewById(R.id.tab_past);
        no_scope = v_main.findViewById(R.id.no_scope);

        padding_top = v_main.findViewById(R.id.padding_top);
        // status_title and no_title come from the top-level no_scope, which both list responses
        // reuse for their empty messages; the per-tab no_scope views are looked up separately.
        status_title = no_scope.findViewById(R.id.status_title);
        no_title = no_scope.findViewById(R.id.no_title);

        upcomings_no_scope = tab_upcoming.findViewById(R.id.no_scope);
        past_no_scope = tab_past.findViewById(R.id.no_scope);
        tv_no_result = tab_upcoming.findViewById(R.id.tv_no_result);
        et_search_appt = tab_upcoming.findViewById(R.id.et_search_appt);
        iv_delete_search = tab_upcoming.findViewById(R.id.iv_delete_search);

        et_search_appt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HPH_Appconfig.setga(HPH_Appconfig.ga_cate_upcoming_tas_appt, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_detail_search_tab);
                // An empty box means no search is shown, so the static criteria are reset before
                // the search screen opens; a filled box leaves the earlier criteria in place.
                if (et_search_appt.getText().toString().isEmpty()) {
                    clearSearch();
                }
                Bundle mBundle = new Bundle();
                // The result comes back to onActivityResult under id_act_back_finish_search, which
                // renders data_search into the upcoming list.
                startActivityForResult(new Intent(getActivity(), HPH_TAS_Search_Appt.class).putExtras(mBundle), HPH_Appconfig.id_act_back_finish_search);
            }
        });

        iv_delete_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HPH_Appconfig.setga(HPH_Appconfig.ga_cate_upcoming_tas_appt, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_clean_tab);
                // Clearing acts only when the box holds a search; it drops the criteria and
                // reloads the current tab, which replaces the search results.
                if (et_search_appt.getText().toString().isEmpty()) {

                } else {
                    clearSearch();
                    ontabchange(tab_id);
                }
            }
        });

        srl_upcoming = tab_upcoming.findViewById(R.id.srl);
        srl_past = tab_past.findViewById(R.id.srl);
        srl_upcoming.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling down on upcoming ends any search, resets to page one, detaches the
                // adapter and shows the spinner; hph_response turns the spinner off on both
                // success and failure.
                clearSearch();
                initialUpcomingListPage();
                lv_upcoming_appointments = null;
                srl_upcoming.setRefreshing(true);
                upcomings_list.setAdapter(null);
                getupcominglist();
            }

        });
        srl_past.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The past refresh also resets canLoadMore, so the scroll listener ignores
                // load-more until the first page has answered.
                initialPastListPage();
                lv_past_appointments = null;
                srl_past.setRefreshing(true);
                past_list.setAdapter(null);
                getpastlist();
            }

        });

        upcomings_list = tab_upcoming.findViewById(R.id.lv_list);

        past_list = tab_past.findViewById(R.id.lv_list);
        ll_tab_upcoming = v_main.findViewById(R.id.ll_tab_upcoming);
        ll_tab_past = v_main.findViewById(R.id.ll_tab_past);
        tv_upcoming = v_main.findViewById(R.id.tv_upcoming);
        tv_past = v_main.findViewById(R.id.tv_past);

        // Both tab labels start grey; ontabchange later swaps only their typefaces and
        // backgrounds, not this colour.
        tv_upcoming.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
        tv_past.setTextColor(getResources().getColor(R.color.reg_text_grey_1));

        ll_tab_upcoming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HPH_Appconfig.setga(HPH_TAS.this.getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_upcoming_tab);
                ontabchange(0);
            }
        });
        ll_tab_past.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HPH_Appconfig.setga(HPH_TAS.this.getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_past_tab);
                ontabchange(1);
            }
        });

        // New Appointment
        fl_next = v_main.findViewById(R.id.fl_next);
        rl_next = fl_next.findViewById(R.id.rl_custom_btn);
        tx_next = fl_next.findViewById(R.id.tv_btn_name);
        tx_next.setText(getResources().getString(R.string.tas_new_appointment));

        tx_err_hint_next = fl_next.findViewById(R.id.tv_err_hint);
        error_icon_next = fl_next.findViewById(R.id.iv_err_icon);
        fl_loading_next = fl_next.findViewById(R.id.fl_loading);
        iv_loading_next = fl_next.findViewById(R.id.iv_loading);

        rl_next.setEnabled(true);

        // While checkIsErrorNext is false, a press shows the pressed background with blue text,
        // and a release or cancel restores the blue background with white text. Returning false
        // lets the click listener still fire. When the flag is true, the touch is consumed and no
        // click happens.
        rl_next.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!checkIsErrorNext) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        rl_next.setBackgroundResource(R.drawable.pressed_button_background);
                        tx_next.setTextColor(getResources().getColor(R.color.highlight_blue));
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        rl_next.setBackgroundResource(R.color.highlight_blue);
                        tx_next.setTextColor(getResources().getColor(R.color.white_dnm));
                    }
                    return false;
                }
                return true;
            }
        });

        rl_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HPH_Appconfig.setga(HPH_TAS.this.getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_new_appt_btn);
                // The new appointment flow reports back under id_act_back_finish; onActivityResult
                // clears the search only for RESULT_OK with key_act_back_finish set to true.
                startActivityForResult(new Intent(getActivity(), HPH_TAS_New_Appt_Search_Cntr.class), HPH_Appconfig.id_act_back_finish);
            }
        });

        // clearSearch writes to et_search_appt and tv_no_result, so it has to come after their
        // lookups above.
        clearSearch();
    }

    /**
     * Resets the search box, isFromSearch and the static criterion strings, and hides the
     * no-result text; startDate, endDate and data_search keep their values.
     */
    private void clearSearch() {
        et_search_appt.setText("");
        isFromSearch = false;
        startDate_format = "";
        startDate_display = "";
        startTime_format = "";
        startTime_display = "";
        endDate_format = "";
        endDate_display = "";
        endTime_format = "";
        endTime_display = "";
        search_cntr_num = "";
        search_operation_mode = "";
        search_status = "";
        tv_no_result.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {

        Log.d(TAG, "onDestroy()");

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {

        Log.d(TAG, "onDestroyView()");

        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d(TAG, "onActivityResult() : requestCode = " + requestCode);

        if (requestCode == HPH_Appconfig.id_act_back_finish) {
            // The extra must be true as well as the result being RESULT_OK; any other outcome
            // leaves the search state unchanged.
            if (resultCode == Activity.RESULT_OK && data.getBooleanExtra(HPH_Appconfig.key_act_back_finish, false)) {
                Log.d(TAG, "onActivityResult() : clear search");
                clearSearch();
            }

        } else if (requestCode == HPH_Appconfig.id_act_back_finish_search) {

            if (resultCode == Activity.RESULT_OK) {
                // Builds the box text from the four display strings, e.g. display values D1, T1,
                // D2 and T2 give "D1, T1 - D2, T2".
                String search_duration = startDate_display + ", " + startTime_display + " - " + endDate_display + ", " + endTime_display;
                et_search_appt.setText(search_duration);
                HPH_WebserviceData data_recive = data_search;

                // The upcoming spinner is stopped here because the search result is rendered in
                // this method rather than in hph_response.
                srl_upcoming.setRefreshing(false);
                try {
                    // Reading data.message throws when the response lacks it; the catch then shows
                    // the no-result text instead of a list.
                    String message = data_recive.json.getJSONObject("data").getString("message");

                    /* Current appointments */
                    JSONArray upcoming_appointments = data_recive.json.getJSONObject("data").getJSONArray("appointments");
                    // An empty result shows the no-result text and hides both the list and the
                    // shared empty-state header.
                    if (upcoming_appointments.length() == 0) {
                        tv_no_result.setVisibility(View.VISIBLE);
                        upcomings_list.setVisibility(View.GONE);
                        no_scope.setVisibility(View.GONE);
                    } else {
                        Log.d(TAG, "id_tas_upcominglist : upcomingListPageNo = " + upcomingListPageNo);
                        // Rendered only on page one, where the search result replaces the upcoming
                        // array and adapter.
                        if (upcomingListPageNo < 2) {
                            lv_upcoming_appointments = upcoming_appointments;
                            if (upcoming_appointments.length() > 0) {
                                Log.d(TAG, "id_tas_upcominglist : initial list data");
                                tv_no_result.setVisibility(View.GONE);
                                no_scope.setVisibility(View.GONE);
                                upcomings_list.setVisibility(View.VISIBLE);
                                upcomingAdapter = new HPH_TASupcomingAdapter(getActivity(), upcoming_appointments, 0, this);
                                upcomings_list.setAdapter(upcomingAdapter);
                            } else {
                                upcomings_list.setVisibility(View.GONE);
                                no_scope.setVisibility(View.VISIBLE);
                                padding_top.setVisibility(View.VISIBLE);
                                status_title.setText(getString(R.string.tas_upcoming_up));
                                no_title.setText(getString(R.string.tas_no_current));
                            }

                        }
                    }

                } catch (Exception e) {
                    // Any parse failure, including a null data_search, is shown the same way as an
                    // empty search result.
                    e.printStackTrace();
                    try {
                        tv_no_result.setVisibility(View.VISIBLE);
                        upcomings_list.setVisibility(View.GONE);
                        no_scope.setVisibility(View.GONE);

                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns a new array ordered by a key made of appointment_date_number followed by
     * appointment_time without colons, so a time of 09:30 adds 0930; descending negates the
     * comparison. Keys compare as strings, so the order matches time order only when both fields
     * have a fixed width. If copying the objects fails, the input array is returned as it was.
     */
    private JSONArray sortAppointmentByDate(JSONArray jsonArray, final boolean ascending) {

        try {
            JSONArray sortedJsonArray = new JSONArray();

            List<JSONObject> appts = new ArrayList<JSONObject>();
            for (int i = 0; i < jsonArray.length(); i++) {
                appts.add(jsonArray.getJSONObject(i));
            }

            Collections.sort(appts, new Comparator<JSONObject>() {

                private static final String KEY_NAME = "Name";

                @Override
                public int compare(JSONObject o1, JSONObject o2) {

                    String ds_upcoming = new String();
                    String de_upcoming = new String();

                    try {
                        // If a field is missing, the exception is swallowed and the keys keep what
                        // was built before it, so the sort goes on rather than failing.
                        ds_upcoming = o1.getString("appointment_date_number") + o1.getString("appointment_time").replace(":", "");
                        de_upcoming = o2.getString("appointment_date_number") + o2.getString("appointment_time").replace(":", "");
                    } catch (JSONException e) {

                    }

                    return ascending ? ds_upcoming.compareTo(de_upcoming) : -ds_upcoming.compareTo(de_upcoming);
                }
            });

            for (int i = 0; i < jsonArray.length(); i++) {
                sortedJsonArray.put(appts.get(i));
            }

            return sortedJsonArray;
        } catch (Exception e) {
            Log.e(TAG, "sortAppointmentByDate(): " + e.toString());
            e.printStackTrace();
            return jsonArray;
        }
    }

    /**
     * Analytics category for the current tab: tab_id 0 gives the upcoming category, and any other
     * value gives the past one.
     */
    public String getGaCate() {
        if (tab_id == 0)
            return HPH_Appconfig.ga_cate_upcoming_tas_appt;
        else
            return HPH_Appconfig.ga_cate_past_tas_appt;

    }

    /*****************************
     * Class methods
     *****************************/

    private void initView() {
        // When the stored login_key is empty, it first sends an access request with the user id,
        // and hph_response moves the tab host to tab 17 once that request succeeds; with a key
        // present, it moves to tab 16 at once.
        mTabHost = getActivity().findViewById(android.R.id.tabhost);

        title = getActivity().findViewById(R.id.tv_header);
        title.setText(getResources().getString(R.string.tas));

        if (HPH_Appconfig.getSp(getActivity()).getString(HPH_Appconfig.login_key, "").equals("")) {
            String userid = HPH_Appconfig.getuserid(activity);

            HPH_WebserviceData data = new HPH_WebserviceData();
            data.id = HPH_Appconfig.id_tas_access;
            data.url = HPH_Appconfig.url_tas_access;
            data.request_json = HPH_WebserviceManager.getJSONObject_copinoAccess(userid);
            HPH_WebserviceManager.manager().hph_request_other(data);
        } else
            mTabHost.setCurrentTab(16);
    }

    /**
     * Selects a tab and reloads it from page one: the cached array and adapter are cleared and the
     * spinner is started before the request, and the tab headers swap highlight and typeface.
     * Values other than 0 and 1 only update tab_id.
     */
    private void ontabchange(int tab) {
        tab_id = tab;

        if (tab == 0) {
            initialUpcomingListPage();
            lv_upcoming_appointments = null;
            upcomings_list.setAdapter(null);
            srl_upcoming.setRefreshing(true);
            getupcominglist();
            // Switching to upcoming ends any shown search, since the fresh list replaces the
            // search result.
            if (isFromSearch)
                clearSearch();

            ll_tab_upcoming.setBackgroundColor(getResources().getColor(R.color.hph_light_blue));
            ll_tab_past.setBackground(getResources().getDrawable(R.drawable.tab_white_btn));

            // Typefaces are created from the assets on each switch; the selected tab gets the
            // regular weight and the other tab the light one.
            tv_upcoming.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/montserrat_regular.otf"));
            tv_past.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/montserrat_light.otf"));

            tab_upcoming.setVisibility(View.VISIBLE);
            tab_past.setVisibility(View.GONE);
        } else if (tab == 1) {
            initialPastListPage();
            lv_past_appointments = null;
            srl_past.setRefreshing(true);
            past_list.setAdapter(null);
            getpastlist();
            ll_tab_upcoming.setBackground(getResources().getDrawable(R.drawable.tab_white_btn));
            ll_tab_past.setBackgroundColor(getResources().getColor(R.color.hph_light_blue));

            tv_upcoming.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/montserrat_light.otf"));
            tv_past.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/montserrat_regular.otf"));

            tab_upcoming.setVisibility(View.GONE);
            tab_past.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Public entry for reloading the upcoming list; it also makes upcoming the selected tab.
     */
    public void refreshUpcomingList() {
        ontabchange(0);
    }

    public void initialUpcomingListPage() {
        upcomingListPageNo = 1;
    }

    /**
     * Setting canLoadMore to false keeps the scroll listener from asking for page 2 of a list that
     * is being reloaded.
     */
    public void initialPastListPage() {
        canLoadMore = false;
        pastListPageNo = 1;
    }

    /*****************************
     * Overrides
     *****************************/

    @Override
    public void hph_response(HPH_WebserviceData data) {
        // Routes on success and request id. Every failed response, and any successful one whose id
        // matches none of these branches, reaches the final else and shows the connection error.
        if (data.success && data.id == HPH_Appconfig.id_tas_pastlist) {

            Log.d(TAG, "Response tas: " + data.json.toString());

            srl_past.setRefreshing(false);
            try {
                // Reading data.message works as a check: if the response has no data or message,
                // the exception leads to the catch, which shows error.message in a dialog.
                String message = data.json.getJSONObject("data").getString("message");


                /* Past appointments */
                JSONArray appointments = data.json.getJSONObject("data").getJSONArray("appointments");
                // Every successful past page, including an empty one, re-enables load-more.
                canLoadMore = true;
                Log.d(TAG, "id_tas_pastlist : pastListPageNo = " + pastListPageNo);
                // Page one replaces the array and adapter and installs the scroll listener; later
                // pages take the pagination branch below.
                if (pastListPageNo < 2) {
                    lv_past_appointments = appointments;
                    if (appointments.length() > 0) {
                        Log.d(TAG, "id_tas_pastlist : initial list data");
                        no_scope.setVisibility(View.GONE);
                        past_list.setVisibility(View.VISIBLE);

                        pastAdapter = new HPH_TASpastAdapter(getActivity(), lv_past_appointments, 0, this);
                        past_list.setAdapter(pastAdapter);

                        // A new listener is set with each first page. Trace: page one loads with
                        // pastListPageNo at 1; reaching the list end raises it to 2 and requests
                        // "2"; that response finds page 2 and is appended to lv_past_appointments.
                        past_list.setOnScrollListener(new HPH_EndlessScrollListener(new HPH_EndlessScrollListener.LoadMoreListener() {
                            @Override
                            public void loadMore() {

                                if (!canLoadMore) {
                                    Log.d(TAG, "id_tas_pastlist : cannot load more and return");
                                    return;
                                } else {
                                    try {
                                        Log.d(TAG, "id_tas_pastlist : load more");
                                        pastListPageNo++;
                                        // After the increment the number is at least 2, because
                                        // paging starts at 1, so each accepted load-more sends a
                                        // request.
                                        if (pastListPageNo >= 2) {
                                            getpastlist(String.valueOf(pastListPageNo));
                                        }
                                    } catch (Exception e) {

                                    }
                                }
                            }
                        }));
                    } else {
                        // With no past appointments, the shared empty-state header shows the past
                        // titles, without the top padding that the upcoming tab uses.
                        past_list.setVisibility(View.VISIBLE);
                        no_scope.setVisibility(View.VISIBLE);
                        padding_top.setVisibility(View.GONE);
                        status_title.setText(getString(R.string.tas_past_up));
                        no_title.setText(getString(R.string.tas_no_past));
                    }
                } else {
                    Log.d(TAG, "id_tas_pastlist : pagination");
                    // Appends the page in place to the array the adapter already holds, then
                    // notifies the adapter; an empty page, or a first page that never arrived,
                    // changes nothing.
                    if ((lv_past_appointments != null) && (appointments.length() > 0)) {
                        for (int ii = 0; ii < appointments.length(); ii++) {
                            Log.d(TAG, "id_tas_pastlist : pagination : i=" + ii);
                            lv_past_appointments.put(appointments.getJSONObject(ii));
                        }

                        pastAdapter.notifyDataSetChanged();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                try {
                    // If the error object is missing as well, the second exception is only logged
                    // and no dialog appears.
                    showDialog(data.json.getJSONObject("error").getString("message"));

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        } else if (data.success && data.id == HPH_Appconfig.id_tas_upcominglist) {

            Log.d(TAG, "Response tas: " + data.json.toString());

            srl_upcoming.setRefreshing(false);
            try {
                String message = data.json.getJSONObject("data").getString("message");

                /* Current appointments */
                JSONArray upcoming_appointments = data.json.getJSONObject("data").getJSONArray("appointments");
                Log.d(TAG, "id_tas_upcominglist : upcomingListPageNo = " + upcomingListPageNo);
                // Only the first page is rendered here; with upcomingListPageNo at 2 or more, the
                // response leaves the list unchanged.
                if (upcomingListPageNo < 2) {
                    lv_upcoming_appointments = upcoming_appointments;
                    if (upcoming_appointments.length() > 0) {
                        Log.d(TAG, "id_tas_upcominglist : initial list data");
                        no_scope.setVisibility(View.GONE);
                        upcomings_list.setVisibility(View.VISIBLE);
                        upcomingAdapter = new HPH_TASupcomingAdapter(getActivity(), upcoming_appointments, 0, this);
                        upcomings_list.setAdapter(upcomingAdapter);
                    } else {
                        // An empty first page hides the list and fills the shared empty-state
                        // header with the upcoming titles and top padding.
                        upcomings_list.setVisibility(View.GONE);
                        no_scope.setVisibility(View.VISIBLE);
                        padding_top.setVisibility(View.VISIBLE);
                        status_title.setText(getString(R.string.tas_upcoming_up));
                        no_title.setText(getString(R.string.tas_no_current));
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                try {
                    showDialog(data.json.getJSONObject("error").getString("message"));

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        } else if (data.success && data.id == HPH_Appconfig.id_tas_access) {

            Log.d(TAG, "Response tas: " + data.json.toString());
            try {
                String message = data.json.getJSONObject("data").getString("message");
                // Reached only when the access response carries data.message; otherwise the error
                // dialog is shown and the tab stays.
                mTabHost.setCurrentTab(17);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    showDialog(data.json.getJSONObject("error").getString("message"));

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        } else if (data.success && data.id == HPH_Appconfig.id_tas_appointment_delete) {
            try {
                String message = data.json.getJSONObject("data").getString("message");

                // After a delete, any search is dropped and the current tab reloads; the
                // completion dialog goes through the upcoming adapter, so it appears only on tab
                // 0.
                if (isFromSearch)
                    clearSearch();

                ontabchange(tab_id);
                if (tab_id == 0) {
                    upcomingAdapter.showDeleteApptCompletedDialog();
                }
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    // The error message is shown only on tab 0 as well; on the past tab it is read
                    // but not displayed.
                    String err_msg = data.json.getJSONObject("error").getString("message");
                    if (tab_id == 0) {
                        upcomingAdapter.showDeleteApptErrorDialog(err_msg);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        } else if (data.success && data.id == HPH_Appconfig.id_notifications_list) {

            Log.v("hph_request2", "hph_request" + data.json.toString());
            try {
                // Stores the notification response and then recounts from it; failures are only
                // logged.
                HPH_Appconfig.set_notifications_list(data.json);
                HPH_Appconfig.set_count(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // Stops only the spinner of the list whose request failed, then shows the connection
            // error.
            if (data.id == HPH_Appconfig.id_tas_upcominglist) {
                srl_upcoming.setRefreshing(false);
            } else if (data.id == HPH_Appconfig.id_tas_pastlist) {
                srl_past.setRefreshing(false);
            }
            showDialog(getResources().getString(R.string.connection_error));
        }
    }

    /**
     * Passing null as the page number requests the first page; pagination passes the page as a
     * decimal string instead.
     */
    private void getupcominglist() {
        getupcominglist(null);
    }

    /**
     * The body carries the user id, the UTC offset from gettimezone and the page number; the
     * id_tas_upcominglist id is what hph_response uses to route the answer.
     */
    private void getupcominglist(String page_no) {

        Log.d(TAG, "getupcominglist(): entry");

        HPH_WebserviceData data = new HPH_WebserviceData();
        data.id = HPH_Appconfig.id_tas_upcominglist;
        data.url = HPH_Appconfig.url_tas_upcominglist;
        data.request_json = HPH_WebserviceManager.getJSONObject_tas(HPH_Appconfig.getuserid(getActivity()), gettimezone(), page_no);
        HPH_WebserviceManager.manager().hph_request_other(data);
    }

    private void getpastlist() {
        getpastlist(null);
    }

    /**
     * Builds the same request body as the upcoming list, but sends it with id_tas_pastlist to the
     * past list URL.
     */
    private void getpastlist(String page_no) {
        HPH_WebserviceData data = new HPH_WebserviceData();
        data.id = HPH_Appconfig.id_tas_pastlist;
        data.url = HPH_Appconfig.url_tas_pastlist;
        data.request_json = HPH_WebserviceManager.getJSONObject_tas(HPH_Appconfig.getuserid(getActivity()), gettimezone(), page_no);
        HPH_WebserviceManager.manager().hph_request_other(data);
    }

    /**
     * Sends the delete request built from the user id; hph_response handles the answer under
     * id_tas_appointment_delete by reloading the current tab.
     */
    public void getappoinmentdelete() {
        HPH_WebserviceData data = new HPH_WebserviceData();
        data.id = HPH_Appconfig.id_tas_appointment_delete;
        data.url = HPH_Appconfig.url_tas_appointment_delete;
        data.request_json = HPH_WebserviceManager.getJSONObject_copinoAccess(HPH_Appconfig.getuserid(getActivity()));
        HPH_WebserviceManager.manager().hph_request_other(data);
    }

    private String gettimezone() {

        TimeZone tz = TimeZone.getDefault();
        // Uses the offset at the current instant, so daylight saving time is included; e.g.
        // -12600000 ms divides to -3.5 and is sent as "-3.5", while UTC gives "0.0".
        Date now = new Date();
        // Offset from UTC in hours, as a decimal (e.g. 5.5)
        double offsetFromUTC = tz.getOffset(now.getTime()) / 3600000.0;

        return "" + offsetFromUTC;
    }

}
