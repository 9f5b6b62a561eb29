package com.seltevex.hphstacks;

import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.seltevex.hphstacks.manager.HPH_Animation;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_CalendarView;
import com.seltevex.hphstacks.model.HPH_FragmentActivity;
import com.seltevex.hphstacks.model.HPH_TextInputBox;
import com.seltevex.hphstacks.model.HPH_WebserviceData;
import com.seltevex.hphstacks.utils.HPH_CustomViewHelper;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen for searching a container for a new or edited TAS appointment, then picking a date and,
 * where enabled, a phone number before availability is checked. Results arrive through
 * HPH_WebserviceInterface.
 */
public class HPH_TAS_New_Appt_Search_Cntr extends HPH_FragmentActivity implements HPH_WebserviceInterface {
    /**
     * Compared with job_type in showErrorBgSearchCntr; for this job type the main container number
     * field is left out of the error styling.
     */
    private static int empty_container_pick_up = 4;
    /**
     * User types are kept as strings because they are compared with user_type_from_read using
     * equals.
     */
    private static String user_type_agent = "3";
    private static String user_type_driver = "2";
    private String appointment_id;
    private String appointment_date;
    private String appointment_time;
    private String coreor_number;
    private TextView coreor_tv_cntr_num;
    private EditText coreor_et_cntr_num;
    private RelativeLayout coreor_rl_search_cntr;
    private String booking_no;
    private TextView booking_tv_cntr_num;
    private EditText booking_et_cntr_num;
    private RelativeLayout booking_rl_search_cntr;
    private String driver_id;
    private TextView driver_id_tv_cntr_num;
    private EditText driver_id_et_cntr_num;
    private RelativeLayout driver_id_rl_search_cntr;
    private TextView calling_code;
    private String cntrId;
    private String cntrMode;
    private String container_id;
    private String container_mode;
    private String container_size;
    private String container_type;
    private HPH_CalendarView cv;
    private View cv_dropdown_container_size;
    private View cv_et_owner_or_shipping_line;
    private SimpleDateFormat display_df;
    private String eido_pin;
    private TextView enter_phone;
    private EditText et_cntr_num;
    private EditText et_phone;
    HPH_CalendarView.EventHandler eventHandler;
    private HashSet<Date> events;
    private FrameLayout fl_check_cntr;
    private LinearLayout fl_cntr_type;
    private FrameLayout fl_loading;
    private FrameLayout fl_loading_next;
    private String full_empty_indr;
    private ImageView im_phone_success;
    private ImageView im_terminal;
    private View include_ground;
    private View include_pickup;
    private ImageView iv_tick;
    private String job_type_selected;
    private LinearLayout ll_phone;
    private LinearLayout ll_phone_country;
    private LinearLayout ll_search_result;
    private LinearLayout ll_terminal_item;
    private LinearLayout ll_terminal_list;
    private String owner;
    private int period;
    private RelativeLayout rl_check_cntr;
    private RelativeLayout rl_next;
    private RelativeLayout rl_phone;
    private RelativeLayout rl_phone_err;
    private RelativeLayout rl_search_cntr;
    private String tractor_company_code;
    private TextView tv_cntr_num;
    private TextView tv_cntr_type_ground;
    private TextView tv_cntr_type_pickup;
    private TextView tv_terminal;
    private String user_type_from_read;
    private String voy_company_code;
    private String voy_vessel_code;
    private String voy_voyage_code;
    private boolean isEditAppt;
    private Boolean isSelectedCalender;
    private JSONArray containerList;
    private JSONObject containerListObject;
    private boolean b_terminal;
    private String terminalId;
    private String terminalName;
    private ArrayList<JSONObject> terminalList;
    private String ws_phone_number;
    private String dateString;
    private Date today;
    private String apptDate;
    private ArrayList<String> pickupList;
    private ArrayList<String> dropoffList;
    private RotateAnimation rotateAnimation;
    private RotateAnimation rotateAnimation_next;
    private int job_type;
    private HPH_TextInputBox input_container_size;
    private HPH_TextInputBox input_container_type;
    /**
     * The search result block is visible only after searchSuccess, so this is how the screen tells
     * which step it is on.
     */
    private boolean isSearchResultShown(){
        return ll_search_result.getVisibility() == View.VISIBLE;
    }
    private void getApptNew(){
        HPH_WebserviceData webservice_data = new HPH_WebserviceData();
        webservice_data.id = HPH_Appconfig.id_tas_appointment_new;
        webservice_data.url = HPH_Appconfig.url_tas_appointment_new;
        webservice_data.request_json = HPH_WebserviceManager.getJSONObject_tas_appointment_new(HPH_Appconfig.getuserid(this));
        HPH_WebserviceManager.manager().hph_request_other(webservice_data);
    }
    private void getApptRead(){
        HPH_WebserviceData webservice_data = new HPH_WebserviceData();
        webservice_data.id = HPH_Appconfig.id_tas_appointment_read;
        webservice_data.url = HPH_Appconfig.url_tas_appointment_read;
        webservice_data.request_json = HPH_WebserviceManager.getJSONObject_tas_appointment_read(appointment_id, appointment_date, appointment_time, container_id, container_mode, HPH_Appconfig.gettimezone());
        HPH_WebserviceManager.manager().hph_request_other(webservice_data);
    }
    private void searchCntr(String job_type_selected, String cntrId ,String cntrMode,String full_empty_indr, String booking_no, String coreor_number, String container_size, String container_type){
        Log.d("New_Appt_Search_Cntr", "searchCntr(): selected job type = " + job_type_selected);
        HPH_WebserviceData webservice_data = new HPH_WebserviceData();
        webservice_data.id = HPH_Appconfig.id_tas_searchCntr;
        webservice_data.url = HPH_Appconfig.url_tas_searchCntr;
        webservice_data.request_json = HPH_WebserviceManager.getJSONObject_tas_search_cntr(job_type_selected, cntrId, cntrMode, full_empty_indr, booking_no, coreor_number, container_size, container_type);
        HPH_WebserviceManager.manager().hph_request_other(webservice_data);
    }
    /**
     * Builds the check-availability request in one of two ways. In calendar mode the container and
     * terminal come from the shared HPH_Appconfig search and new-appointment objects. Otherwise
     * they come from this screen's fields and the phone and driver inputs.
     */
    private void checkAvailability() {
        Log.d("New_Appt_Search_Cntr", "checkAvailability(): entry");
        Log.d("New_Appt_Search_Cntr", "checkAvailability(): isSelectedCalender = " + isSelectedCalender);
        Log.d("New_Appt_Search_Cntr", "checkAvailability(): isEditAppt = " + isEditAppt);
        HPH_WebserviceData webservice_data = new HPH_WebserviceData();
        webservice_data.id = HPH_Appconfig.id_tas_check_availability;
        webservice_data.url = HPH_Appconfig.url_tas_check_availability;
        // The analytics event differs only by category, edit or new.
        if (isEditAppt) {
            HPH_Appconfig.setga(HPH_Appconfig.ga_cate_edit_tas_appt, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_next_to_time_btn);
        } else {
            HPH_Appconfig.setga(HPH_Appconfig.ga_cate_new_tas_appt, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_next_to_time_btn);
        }
        if(isSelectedCalender){
            try{
                HPH_Appconfig.appointment_search.getString("container_id");
                String cntrMode = HPH_Appconfig.appointment_search.getString("container_mode");
                String terminalIdMain = "";
                JSONArray terminals = HPH_Appconfig.appointment_new.getJSONArray("terminals");
                // Rebuilt on every call, and terminalId is cleared first, so an empty terminals
                // array does not send a terminal from an earlier call.
                terminalList = new ArrayList<JSONObject>();
                terminalId="";
                if(terminals!=null){
                    for(int i=0;i<terminals.length();i++){
                        terminalList.add(terminals.getJSONObject(i));
                        // Only the first terminal becomes the selected one; the rest are kept for
                        // the list.
                        if(i==0){
                            terminalId = terminals.getJSONObject(i).getString("terminal_id");
                            terminalName = terminals.getJSONObject(i).getString("terminal_name");
                            terminalId = (terminalId != null) ? terminalId : "";
                            terminalName = (terminalName != null) ? terminalName : "";
                        }
                    }
                }
                // The terminal is sent only for ground mode; every other mode sends an empty
                // terminal id.
                if (HPH_Appconfig.isGround(cntrMode)) {
                    terminalIdMain = terminalId;
                }

                // Called before the fields are copied into the request, so any fields it sets are
                // what gets sent.
                getWebServiceContainersInfo();
                containerListObject = new JSONObject();
                containerListObject.put("job_type", job_type_selected);
                containerListObject.put("container_id", container_id);
                containerListObject.put("container_mode", container_mode);
                containerListObject.put("full_empty_indr", full_empty_indr);
                containerListObject.put("booking_no", booking_no);
                containerListObject.put("coreor_number", coreor_number);
                containerListObject.put("container_size", container_size);
                containerListObject.put("container_type", container_type);
                containerListObject.put("voy_company_code", voy_company_code);
                containerListObject.put("voy_vessel_code", voy_vessel_code);
                containerListObject.put("voy_voyage_code", voy_voyage_code);
                containerListObject.put("tractor_company_code", tractor_company_code);
                containerListObject.put("eido_pin", eido_pin);
                containerListObject.put("container_owner", owner);

                containerList = new JSONArray();
                containerList.put(containerListObject);
                // In this branch pickup and dropoff are always sent as empty arrays, and calling
                // code, phone and driver id as empty strings.
                pickupList = new ArrayList<String>();
                dropoffList = new ArrayList<String>();

                webservice_data.request_json = HPH_WebserviceManager.getJSONObject_tas_check_availability(apptDate, HPH_Appconfig.gettimezone(), terminalIdMain, containerList, HPH_Appconfig.getJsonArray(pickupList), HPH_Appconfig.getJsonArray(dropoffList), "", "","");
                HPH_WebserviceManager.manager().hph_request_other(webservice_data);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else {
            String phone = et_phone.getText().toString().toLowerCase();
            driver_id = driver_id_et_cntr_num.getText().toString();
            String calling_code1 = "";
            // The calling code is sent only with a non-empty phone, so an empty phone sends both
            // as empty strings.
            if (!phone.isEmpty()) {
                calling_code1 = HPH_Appconfig._country_code;
            }
            String terminalIdMain = "";
            if(HPH_Appconfig.isGround(cntrMode)){
                terminalIdMain = terminalId;
            }
            // Stays an empty array unless the block below fills it.
            JSONArray continers = new JSONArray();
            if(isEditAppt){
                // The container is sent only when editing, outside OICT, and when the user type
                // from the read is driver or agent.
                if(!HPH_Appconfig.isOictTas(activity) && (user_type_from_read.equals(user_type_driver) || user_type_from_read.equals(user_type_agent))) {
                    try {
                        getReadContainersArray();
                        containerListObject = new JSONObject();
                        containerListObject.put("job_type", job_type_selected);
                        containerListObject.put("container_id", container_id);
                        containerListObject.put("container_mode", container_mode);
                        containerListObject.put("full_empty_indr", full_empty_indr);
                        containerListObject.put("booking_no", booking_no);
                        containerListObject.put("coreor_number", coreor_number);
                        containerListObject.put("container_size", container_size);
                        containerListObject.put("container_type", container_type);
                        containerListObject.put("voy_company_code", voy_company_code);
                        containerListObject.put("voy_vessel_code", voy_vessel_code);
                        containerListObject.put("voy_voyage_code", voy_voyage_code);
                        containerListObject.put("tractor_company_code", tractor_company_code);
                        containerListObject.put("eido_pin", eido_pin);
                        containerListObject.put("container_owner", owner);
                        continers = new JSONArray();
                        continers.put(containerListObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            webservice_data.request_json = HPH_WebserviceManager.getJSONObject_tas_check_availability(apptDate, HPH_Appconfig.gettimezone(), terminalIdMain, continers, HPH_Appconfig.getJsonArray(pickupList), HPH_Appconfig.getJsonArray(dropoffList), calling_code1, phone,driver_id);
            HPH_WebserviceManager.manager().hph_request_other(webservice_data);
        }
    }
    public void setPhoneLayout(){
        if(!HPH_Appconfig.isTasPhoneEnabled(this)){
            ll_phone.setVisibility(View.GONE);
        }
    }
    /**
     * With phone disabled the phone row is hidden. Otherwise the phone is prefilled from the read
     * when editing and cleared for a new appointment, and the country list is requested again.
     */
    private void handleEmailPhoneViews(){
        if(!HPH_Appconfig.isTasPhoneEnabled(this)){
            setPhoneLayout();
        } else {
            calling_code.setText("");
            if(isEditAppt) {
                et_phone.setText(ws_phone_number);
            }else{
                et_phone.setText("");
            }
            getCountryList();
        }
    }
    public boolean isEditAppt(){
        return isEditAppt;
    }
    private void getCountryList() {
        String user_id = HPH_Appconfig.getuserid(this);

        HPH_WebserviceData webservice_data = new HPH_WebserviceData();
        webservice_data.id = HPH_Appconfig.id_user_countries_list;
        webservice_data.url = HPH_Appconfig.url_user_countries_list;
        webservice_data.request_json = HPH_WebserviceManager.getJSONObject_userCountriesList(user_id);
        HPH_WebserviceManager.manager().hph_request_other(webservice_data);
    }

    /**
     * Passing true resets the error styling even when the error row is already hidden. Either way
     * the success icon is hidden and the next-step error is cleared.
     */
    private void phoneError(boolean visible){
        if(visible || rl_phone_err.getVisibility() == View.VISIBLE){
            rl_phone_err.setVisibility(View.GONE);
            rl_phone.setBackgroundColor(getResources().getColor(R.color.white));
            enter_phone.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm_3));
            et_phone.setBackgroundColor(getResources().getColor(R.color.white));
            ll_phone_country.setBackgroundColor(getResources().getColor(R.color.white));
        }
        im_phone_success.setVisibility(View.GONE);
        showErrorMessagesNext("", false);
    }


    /**
     * Locks the searched container number and shows the result step. The container-type panels are
     * hidden and their fonts reset before the one matching cntrMode is shown, so switching modes
     * leaves no stale panel.
     */
    private void searchSuccess(){
        fl_check_cntr.setVisibility(View.GONE);
        ll_search_result.setVisibility(View.VISIBLE);

        et_cntr_num.setText(cntrId);
        et_cntr_num.setEnabled(false);
        iv_tick.setVisibility(View.VISIBLE);

        // In OICT the driver id is also fixed once a container is found.
        if (HPH_Appconfig.isOictTas(activity)) {
            driver_id_et_cntr_num.setEnabled(false);
        }

        hideTerminalList();

        fl_cntr_type.setVisibility(View.GONE);
        include_pickup.setVisibility(View.GONE);
        include_ground.setVisibility(View.GONE);
        tv_cntr_type_pickup.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/montserrat_regular.otf"));
        tv_cntr_type_ground.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/montserrat_regular.otf"));

        if(HPH_Appconfig.isPickup(cntrMode)){
            fl_cntr_type.setVisibility(View.VISIBLE);
            include_pickup.setVisibility(View.VISIBLE);
        }else if(HPH_Appconfig.isGround(cntrMode)){
            fl_cntr_type.setVisibility(View.VISIBLE);
            include_ground.setVisibility(View.VISIBLE);
            // The terminal picker appears only for ground mode and only when terminals were
            // loaded.
            boolean haveTerminals = (terminalList!=null && terminalList.size()> 0);
            if(haveTerminals){
                showTerminalList();
            }
        }
        handleEmailPhoneViews();
        initialDatePicker();
        showErrorMessagesNext("", false);
    }

    /**
     * Collapses first so no expanded item rows stay attached. An empty or null terminal name keeps
     * whatever text the label already had.
     */
    private void showTerminalList(){
        collapseTerminalList();
        if(terminalName!=null && !terminalName.isEmpty()){
            tv_terminal.setText(terminalName);
        }
        ll_terminal_list.setVisibility(View.VISIBLE);
    }

    private void hideTerminalList(){
        ll_terminal_list.setVisibility(View.GONE);
        collapseTerminalList();
    }

    /**
     * b_terminal marks the expanded state. When it is already collapsed this does nothing.
     */
    private void collapseTerminalList(){
        if(b_terminal){
            im_terminal.setImageResource(R.drawable.ubi_image_button_down_triangle);
            ll_terminal_item.removeAllViews();
            b_terminal = false;
            tv_terminal.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
        }
    }
    /**
     * Resets every row to the unselected look. Each child must contain tv_item and rl_im views.
     */
    public void select_col(LinearLayout parent_layout){
        for(int i=0;i<parent_layout.getChildCount();i++){
            ((TextView) parent_layout.getChildAt(i).findViewById(R.id.tv_item)).setBackgroundResource(R.color.white);
            ((TextView) parent_layout.getChildAt(i).findViewById(R.id.tv_item)).setTextColor(getResources().getColor(R.color.reg_text_grey_1));
            parent_layout.getChildAt(i).findViewById(R.id.rl_im).setBackgroundResource(R.color.white);
        }
    }
    private void initialDatePicker(){
        initialDatePicker(today);
    }
    /**
     * With a null date the appointment date strings are left unchanged and the calendar is
     * initialised without a start day.
     */
    private void initialDatePicker(Date today){
        Log.v("New_Appt_Search_Cntr", "initialDatePicker() : date = " + today);
        if (today != null) {
            initialApptDate(today);
        }
        // The period is reloaded only in calendar mode and is one less than appointment_period, so
        // 14 becomes 13. If reading it fails, or in the other mode, the previous value is kept,
        // initially 0.
        if (isSelectedCalender) {
            try {
                period = HPH_Appconfig.appointment_new.getInt("appointment_period") - 1;
            } catch (Exception e) {
            }
        }
        // The only marked day is the given date.
        events = new HashSet<Date>();
        if (today != null) {
            events.add(today);
        }
        // the calendar view and its day handler are set up only once
        if (cv == null) {
            cv = (HPH_CalendarView) findViewById(R.id.calendar_view);
            eventHandler = new HPH_CalendarView.EventHandler() {

                // A tapped day replaces both the request date and the display string and clears
                // any next-step error.
                @Override
                public void onDayPress(Date date) {
                    showErrorMessagesNext("", false);

                    apptDate = HPH_Appconfig.getdate(date);

                    dateString = display_df.format(date.getTime());
                }

                @Override
                public void onDayLongPress(Date date) {
                }
            };
            cv.setEventHandler(eventHandler);
        }
        if (today != null) {
            cv.init(events, period, today);
            setCalendarViewAnalyticsParameter(cv);
        } else {
            cv.init(events, period);
            setCalendarViewAnalyticsParameter(cv);
        }
    }
    /**
     * The analytics category follows edit or new mode, matching checkAvailability.
     */
    public void setCalendarViewAnalyticsParameter(HPH_CalendarView cv) {
        if (cv != null) {
            String category = isEditAppt() ? HPH_Appconfig.ga_cate_edit_tas_appt : HPH_Appconfig.ga_cate_new_tas_appt;
            HPH_CalendarView.CalendarAnalyticsParameter parameter = new HPH_CalendarView.CalendarAnalyticsParameter(category,HPH_Appconfig.ga_label_previous_month_tab,HPH_Appconfig.ga_label_end_date_next_month_tab,HPH_Appconfig.ga_label_back_to_container_search_detail,HPH_Appconfig.ga_label_next_to_time_btn,HPH_Appconfig.ga_label_date_tab);
            cv.setAnalyticsParameter(parameter);
        }
    }

    private void initialApptDate(Date today){
        apptDate = HPH_Appconfig.getdate(today);
        dateString = display_df.format(today.getTime());
    }

    /**
     * Re-enables the search button that was disabled while the request ran.
     */
    private void stopLoadingAnimation() {

        rl_check_cntr.setEnabled(true);
        fl_loading.setVisibility(View.GONE);

        HPH_Animation.stopAnimation(rotateAnimation);
    }

    /**
     * Same as stopLoadingAnimation, for the next button.
     */
    private void stopLoadingAnimationNext() {
        rl_next.setEnabled(true);
        fl_loading_next.setVisibility(View.GONE);

        HPH_Animation.stopAnimation(rotateAnimation_next);
    }

    /**
     * Marks every search input as in error together. The main container number field is skipped
     * for the empty container pick-up job type.
     */
    private void showErrorBgSearchCntr() {
        if (job_type != empty_container_pick_up) {
            rl_search_cntr.setBackgroundResource(R.drawable.error_text_field_background);
            tv_cntr_num.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
            et_cntr_num.setBackgroundColor(getResources().getColor(R.color.error_field_body));
        }
        coreor_rl_search_cntr.setBackgroundResource(R.drawable.error_text_field_background);
        coreor_tv_cntr_num.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
        coreor_et_cntr_num.setBackgroundColor(getResources().getColor(R.color.error_field_body));
        booking_rl_search_cntr.setBackgroundResource(R.drawable.error_text_field_background);
        booking_tv_cntr_num.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
        booking_et_cntr_num.setBackgroundColor(getResources().getColor(R.color.error_field_body));
        driver_id_rl_search_cntr.setBackgroundResource(R.drawable.error_text_field_background);
        driver_id_tv_cntr_num.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
        driver_id_et_cntr_num.setBackgroundColor(getResources().getColor(R.color.error_field_body));

        HPH_CustomViewHelper.setEditTextIsErrorState(cv_et_owner_or_shipping_line, true);
        HPH_CustomViewHelper.setDropdownIsErrorState(cv_dropdown_container_size, true);
        input_container_size.setErrorState(true);
        input_container_size.setIconVisible(HPH_TextInputBox.Icon.ERROR, true);
        input_container_type.setErrorState(true);
        input_container_type.setIconVisible(HPH_TextInputBox.Icon.ERROR, true);
    }
}
