package com.seltevex.hphstacks;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seltevex.hphstacks.entity.response.HPH_ResponseTMGetData;
import com.seltevex.hphstacks.entity.tas.TasShippingCode;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.model.HPH_CalendarView;
import com.seltevex.hphstacks.model.HPH_FragmentActivity;
import com.seltevex.hphstacks.model.HPH_WebserviceData;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for searching a container when creating or editing a TAS appointment. Every web service
 * reply arrives in hph_response, which dispatches on data.id. Each branch catches its own
 * exceptions, so a malformed reply only logs and leaves fields as they were.
 */
public class HPH_TAS_New_Appt_Search_Cntr extends HPH_FragmentActivity implements HPH_WebserviceInterface {

    // UI references.
    private LinearLayout hph_tas_view_search_cntr;
    private LinearLayout hph_tas_view_booking_reference;
    private LinearLayout hph_tas_view_coreor_number;
    private LinearLayout hph_tas_view_driver_id;

    private FrameLayout fl_check_cntr;
    private RelativeLayout rl_check_cntr;
    private TextView tx_check_cntr;
    private TextView tv_cntr_num;
    private EditText et_cntr_num;
    private EditText booking_et_cntr_num;
    private EditText coreor_et_cntr_num;
    private EditText driver_id_et_cntr_num;
    private ImageView driver_id_iv_delete;
    private RelativeLayout driver_id_rl_search_cntr;

    private TextView booking_tv_cntr_num;
    private TextView coreor_tv_cntr_num;
    private TextView driver_id_tv_cntr_num;

    private LinearLayout ll_hph_tas_job_type_view;
    private View separator_for_driver_id;
    private View view1_for_job_type;
    private View view2_for_coreor;
    private View view3_for_booking_ref;

    private RelativeLayout rl_phone;
    private LinearLayout ll_phone_country;
    private RelativeLayout rl_phone_err;

    private TextView tx_phone_hint;

    private LinearLayout ll_search_cntr;
    private EditText et_phone;
    private TextView enter_phone;
    private TextView calling_code;

    private HPH_CalendarView cv;
    private View cv_et_select_date_and_time;

    private JSONArray countries;
    private JSONArray terminals;
    private JSONArray timeslots;
    private ArrayList<JSONObject> terminalList;

    private int period;
    private SimpleDateFormat display_df;

    private String apptDate;
    private String timeformat;
    private String dateformat;
    private String time;
    private String dateString;
    private String date;
    private String terminalId;
    private String terminalName;
    private String appointment_time;
    private String appointment_id;
    private String container_id;
    private String container_mode;
    private String user_type;
    private String driver_id;
    private String cntrId;
    private String cntrMode;

    private int job_type;
    private boolean isEditAppt;
    private boolean enterFromTruckManifest;
    private Boolean isEditDriverIdAppt;
    private Boolean isSelectedCalender;

    private ArrayList<String> pickupList;
    private ArrayList<String> dropoffList;

    private String ws_country_code;
    private String ws_phone_number;
    private String user_type_from_read;

    private List<TasShippingCode> listRefShippingCodes;
    private List<HPH_ResponseTMGetData.HPH_ResponseTMGetDataContainerSize> listRefContainerSizes;

    private static String user_type_driver;
    private static String user_type_agent;
    private static String user_type_normal;
    private HashSet<Date> events;
    HPH_CalendarView.EventHandler eventHandler;

    /**
     * The user type codes are kept as strings because they are compared with the "user_type"
     * string from the reply, not parsed as numbers.
     */
    static
    {
        user_type_agent			= "3";
        user_type_driver		= "2";
        user_type_normal		= "1";
    }

    @Override
    public void hph_response(HPH_WebserviceData data) {
        // New appointment reply. It fills the terminal list, defaults to the first terminal,
        // stores the reference lists, lays out the form for the user type and sets up the
        // calendar.
        if(data.success && data.id == HPH_Appconfig.id_tas_appointment_new) {
            try{
                terminals = data.json.getJSONObject("data").getJSONArray("terminals");
                terminalList = new ArrayList<JSONObject>();

                // Only terminalId is reset here. With an empty terminal array the id stays "", but
                // terminalName keeps whatever value it held before.
                terminalId = "";

                if(terminals != null){
                    for(int i = 0; i < terminals.length(); i++){
                        terminalList.add(terminals.getJSONObject(i));

                        // The first terminal in the reply becomes the default selection.
                        if(i == 0) {
                            terminalId = terminals.getJSONObject(i).getString("terminal_id");
                            terminalName = terminals.getJSONObject(i).getString("terminal_name");

                            terminalId = terminalId == null ? "" : terminalId;
                            terminalName = terminalName == null ? "" : terminalName;
                        }
                    }
                }

                //shipping_code & container_sizes
                JSONObject objectIn = data.json.getJSONObject("data");
                Gson gson = new Gson();
                // shipping_codes and container_sizes are optional. When a key is absent, the
                // matching list keeps its previous value, which may be null.
                if(objectIn.has("shipping_codes")) {
                    JSONArray arrIn = objectIn.getJSONArray("shipping_codes");
                    Type listType = new TypeToken<List<TasShippingCode>>() {}.getType();
                    listRefShippingCodes = gson.fromJson(arrIn.toString(), listType);
                    Log.d("New_Appt_Search_Cntr", "hph_response() id_tas_appointment_new: listRefShippingCodes.size = "
                            + listRefShippingCodes.size());
                }
                if(objectIn.has("container_sizes")) {
                    JSONArray arrIn = objectIn.getJSONArray("container_sizes");
                    Type listType = new TypeToken<List<HPH_ResponseTMGetData.HPH_ResponseTMGetDataContainerSize>>() {}.getType();
                    listRefContainerSizes = gson.fromJson(arrIn.toString(), listType);
                    Log.d("New_Appt_Search_Cntr", "hph_response() id_tas_appointment_new: listRefContainerSizes.size = "
                            + listRefContainerSizes.size());
                }

                //user_type & driver_id
                user_type = data.json.getJSONObject("data").getString("user_type");
                // driver_id is optional and becomes "" when absent. user_type is required: if it
                // is missing, getString throws and the layout and calendar setup below are
                // skipped.
                driver_id = data.json.getJSONObject("data").has("driver_id") ? data.json.getJSONObject("data").getString("driver_id") : "";

                //UI refersh
                ll_search_cntr.setVisibility(View.VISIBLE);
                // The net effect of the calls below is that every section ends up hidden. Each
                // user type branch then shows only what it needs. An unrecognised user type leaves
                // the form empty.
                fl_check_cntr.setVisibility(View.VISIBLE);
                hph_tas_view_search_cntr.setVisibility(View.VISIBLE);
                fl_check_cntr.setVisibility(View.GONE);
                hph_tas_view_search_cntr.setVisibility(View.GONE);
                hph_tas_view_booking_reference.setVisibility(View.GONE);
                hph_tas_view_coreor_number.setVisibility(View.GONE);
                cv_et_select_date_and_time.setVisibility(View.GONE);
                hph_tas_view_driver_id.setVisibility(View.GONE);
                ll_hph_tas_job_type_view.setVisibility(View.GONE);

                view1_for_job_type.setVisibility(View.GONE);
                view2_for_coreor.setVisibility(View.GONE);
                view3_for_booking_ref.setVisibility(View.GONE);

                // For drivers and agents, a non-OICT terminal shows the job type selector in place
                // of the container search. On OICT the container search and the driver id field
                // are shown.
                if(user_type.equals(user_type_driver) || user_type.equals(user_type_agent)) {
                    if(!HPH_Appconfig.isOictTas(activity)) {
                        ll_search_cntr.setVisibility(View.VISIBLE);
                        ll_hph_tas_job_type_view.setVisibility(View.VISIBLE);

                        fl_check_cntr.setVisibility(View.GONE);
                        hph_tas_view_search_cntr.setVisibility(View.GONE);
                        hph_tas_view_booking_reference.setVisibility(View.GONE);
                        hph_tas_view_coreor_number.setVisibility(View.GONE);

                        coreor_et_cntr_num.setHint(R.string.item_coreor_hint);
                        et_cntr_num.setHint(R.string.instruction_hint_cntr_search);
                        booking_et_cntr_num.setHint(R.string.item_booking_hint);

                        tv_cntr_num.setText(R.string.tas_cntr_number);
                        coreor_tv_cntr_num.setText(R.string.item_title_coreor);
                        booking_tv_cntr_num.setText(R.string.item_title_booking);
                        tx_check_cntr.setText(R.string.button_text);
                    }else {
                        ll_search_cntr.setVisibility(View.VISIBLE);
                        fl_check_cntr.setVisibility(View.VISIBLE);
                        hph_tas_view_search_cntr.setVisibility(View.VISIBLE);
                        hph_tas_view_driver_id.setVisibility(View.VISIBLE);
                        separator_for_driver_id.setVisibility(View.VISIBLE);

                        driver_id_tv_cntr_num.setText(R.string.title_driver_id);
                        driver_id_et_cntr_num.setHint(R.string.item_driver_id_hint);

                        driver_id_et_cntr_num.setText(driver_id);

                        // A driver cannot change their own driver id. The field is filled from the
                        // reply, then disabled, made unfocusable and restyled to look read-only.
                        if(user_type.equals(user_type_driver)) {
                            driver_id_iv_delete.setVisibility(View.GONE);
                            driver_id_et_cntr_num.setEnabled(false);
                            driver_id_et_cntr_num.setCursorVisible(false);
                            driver_id_et_cntr_num.setClickable(false);
                            driver_id_et_cntr_num.setFocusable(false);
                            driver_id_et_cntr_num.setFocusableInTouchMode(false);
                            driver_id_et_cntr_num.setBackgroundResource(R.color.apply_layout_background);
                            driver_id_et_cntr_num.setTextColor(getResources().getColor(R.color.apply_EditText));


                            driver_id_rl_search_cntr.setBackgroundResource(R.color.apply_layout_background);
                            driver_id_tv_cntr_num.setTextColor(getResources().getColor(R.color.apply_EditText));
                        }
                    }
                }else if(user_type.equals(user_type_normal)) {
                    //for normal user
                    ll_search_cntr.setVisibility(View.VISIBLE);
                    fl_check_cntr.setVisibility(View.VISIBLE);
                    hph_tas_view_search_cntr.setVisibility(View.VISIBLE);
                }

                // The calendar receives appointment_period minus one. For example, a period of 7
                // passes 6 to cv.init.
                period = data.json.getJSONObject("data").getInt("appointment_period")  - 1;
                // The whole data object is kept in shared config for later screens to read.
                HPH_Appconfig.appointment_new = data.json.getJSONObject("data");
                Log.v("New_Appt_Search_Cntr", "hph_request() : period = " + period);
                //create a list of events to be displayed on the calendar
                events = new HashSet<Date>();
                // Only today is marked as an event on the calendar.
                events.add(new Date()); //get current date

                //initiate the calendar picker
                cv = ((HPH_CalendarView)findViewById(R.id.calendar_view));
                cv.init(events, period);

                eventHandler = new HPH_CalendarView.EventHandler() {
                    @Override
                    public void onDayPress(Date date) {
                        if(isEditAppt){
                            boolean actionSetTimeSlot = true;
                        }
                        // Picking a day clears any earlier "next" error. It also stores the date
                        // twice: in request form (apptDate) and in display form (dateString).
                        showErrorMessagesNext("",false);

                        apptDate = HPH_Appconfig.getdate(date);
                        // display_df must already be set before the first day press, otherwise
                        // this throws inside the handler.
                        dateString = display_df.format(date.getTime());
                    }

                    @Override
                    public void onDayLongPress(Date date) {
                    }
                };

                cv.setEventHandler(eventHandler);
                setCalendarViewAnalyticsParameter(cv);
            }catch(Exception e) {
                e.printStackTrace();
            }
        }else if(data.success && data.id == HPH_Appconfig.id_tas_appointment_read) {
            try {
                terminalId = data.json.getJSONObject("data").getString("terminal_id");
                terminals = data.json.getJSONObject("data").getJSONArray("terminals");
                terminalList = new ArrayList<JSONObject>();

                if (terminals != null) {
                    for (int i = 0; i < terminals.length(); i++) {
                        terminalList.add(terminals.getJSONObject(i));
                        String _terminalId = terminals.getJSONObject(i).getString("terminal_id");
                        String _terminalName = terminals.getJSONObject(i).getString("terminal_name");

                        // The terminal name is found by matching terminal_id. If no terminal
                        // matches, terminalName keeps its previous value.
                        if (terminalId != null) {
                            if (_terminalId.equals(terminalId)) {
                                terminalName = _terminalName;
                            }
                        }

                    }
                }

                //container_id & container_mode
                JSONArray jsonarrayPickup = data.json.getJSONObject("data").getJSONArray("pickup");
                JSONArray jsonarrayDropoff = data.json.getJSONObject("data").getJSONArray("dropoff");
                // Pickup takes precedence over drop-off. The mode is "PI" or "GR" only when a
                // container id was found. If both arrays are empty, container_id and
                // container_mode are left unchanged.
                if( jsonarrayPickup != null && jsonarrayPickup.length() > 0){
                    container_id = getCntr(jsonarrayPickup);
                    container_mode = container_id !=null && !container_id.isEmpty() ? "PI" : "";
                }else if(jsonarrayDropoff != null && jsonarrayDropoff.length() > 0){
                    container_id = getCntr(jsonarrayDropoff);
                    container_mode = container_id !=null && !container_id.isEmpty() ? "GR" : "";
                }

                // This has its own try so that a missing "containers" array does not abort the
                // read. appointment_search is reset first, so a failure leaves an empty object
                // rather than the previous search.
                try{
                    HPH_Appconfig.appointment_search = new JSONObject();
                    Log.d("New_Appt_Search_Cntr", "id_tas_appointment_read.response(): entry");
                    HPH_Appconfig.appointment_search = data.json.getJSONObject("data").getJSONArray("containers").getJSONObject(0);
                    Log.d("New_Appt_Search_Cntr", "id_tas_appointment_read.response(): " +
                            "HPH_Appconfig.appointment_search = " + (HPH_Appconfig.appointment_search == null ? "null" : HPH_Appconfig.appointment_search.toString()));
                }catch(Exception e) {
                    e.printStackTrace();
                }

            }catch(Exception e) {
                e.printStackTrace();
                Log.v("New_Appt_Search_Cntr", "hph_request() : id_tas_appointment_read : Exception = " + e);
            }

            // This block runs even if the terminal and container parsing above failed.
            try {

                // Driver id parsing is caught separately so that the label update and the date and
                // phone handling below still run.
                try{
                    driver_id = data.json.getJSONObject("data").getString("driver_id");
                    Log.d("New_Appt_Search_Cntr", "hph_response(): driver_id = " + driver_id);

                    et_cntr_num.setText(driver_id);

                    driver_id_et_cntr_num.setText(driver_id);
                    // isEditDriverIdAppt is a Boolean. If it is null, unboxing throws and control
                    // jumps to the catch below, skipping tas_ws_jsonObj.
                    if(isEditDriverIdAppt) {
                        user_type = data.json.getJSONObject("data").getString("user_type");
                        appointment_id = data.json.getJSONObject("data").getString("appointment_id");
                        time = data.json.getJSONObject("data").getString("appointment_time");
                        date = data.json.getJSONObject("data").getString("appointment_date");
                        Date appointmentDate = HPH_Appconfig.getApptDate(date);
                        dateformat = display_df.format(appointmentDate.getTime());
                        // timeformat is the received appointment_time with ":00" appended.
                        timeformat = time + ":00";
                    }
                    // tas_ws_jsonObj is rebuilt on every read. When not editing a driver id,
                    // dateformat and timeformat carry whatever values they held before.
                    HPH_Appconfig.tas_ws_jsonObj = new JSONObject();
                    HPH_Appconfig.tas_ws_jsonObj.put(HPH_Appconfig.check_availability_ws_data, data.json.getJSONObject("data"));
                    HPH_Appconfig.tas_ws_jsonObj.put(HPH_Appconfig.appointment_date_formatted, dateformat);
                    HPH_Appconfig.tas_ws_jsonObj.put(HPH_Appconfig.appointment_time_formatted, timeformat);
                    HPH_Appconfig.tas_ws_jsonObj.put(HPH_Appconfig.appointment_time, time);

                    //for terminal info for edit appointment
                    HPH_Appconfig.tas_ws_jsonObj.put(HPH_Appconfig.terminal_id, terminalId);
                    HPH_Appconfig.tas_ws_jsonObj.put(HPH_Appconfig.terminal_name, terminalName);
                    HPH_Appconfig.tas_ws_jsonObj.put("appointment_date", apptDate);

                }catch(Exception e){
                    Log.e("New_Appt_Search_Cntr", "hph_response(): driver_id error " + e.toString());
                    e.printStackTrace();
                }
                try {
                    // The driver id label is marked mandatory on OICT terminals or for drivers.
                    // user_type may still be null here if no new appointment reply has arrived;
                    // the catch absorbs that.
                    if(HPH_Appconfig.isOictTas(activity) || user_type.equals(user_type_driver)) {
                        tv_cntr_num.setText(R.string.item_title_driver_id_mandatory);
                    }else {
                        tv_cntr_num.setText(R.string.item_title_driver_id);
                    }
                }catch(Exception e) {
                    Log.e("New_Appt_Search_Cntr", "hph_response(): update driver id label error " + e.toString());
                    e.printStackTrace();
                }

                // appointment_date, appointment_period, country_code and phone_number are
                // required. If any is missing, the reply's error message is shown in a dialog
                // instead.
                Date appointment_date = HPH_Appconfig.getApptDate(data.json.getJSONObject("data").getString("appointment_date"));
                Log.v("New_Appt_Search_Cntr", "hph_request() : id_tas_appointment_read : appointment_date = " + appointment_date);
                period = data.json.getJSONObject("data").getInt("appointment_period") - 1;
                String country_code = data.json.getJSONObject("data").getString("country_code");
                String phone_number = data.json.getJSONObject("data").getString("phone_number");
                ws_country_code = (country_code == null ? "" : country_code);
                ws_phone_number = (phone_number == null ? "" : phone_number);

                // Unlike the guarded copy above, this needs containers[0]. An empty array sends
                // control to the error dialog path.
                HPH_Appconfig.appointment_read_containers = data.json.getJSONObject("data").getJSONArray("containers").getJSONObject(0);

                // apptReadWsUpdate only runs in edit mode, after the phone fields and period have
                // been set.
                if(isEditAppt) {
                    user_type_from_read = data.json.getJSONObject("data").getString("user_type");
                    apptReadWsUpdate(appointment_date);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.v("New_Appt_Search_Cntr", "hph_request() : id_tas_appointment_read : Exception = " + e);
                try {
                    String error = data.json.getJSONObject("error").getString("message");
                    showDialog(error);

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }else if(data.success && data.id == HPH_Appconfig.id_tas_searchCntr) {
            try {
                // The message value is not used. Reading it makes its presence required, so a
                // reply without it takes the error path.
                data.json.getJSONObject("data").getString("message");
                cntrId = data.json.getJSONObject("data").getString("container_id");
                cntrMode = data.json.getJSONObject("data").getString("container_mode");
                cntrId = cntrId == null ? "" : cntrId;
                cntrMode = cntrMode == null ? "" : cntrMode;
                pickupList = new ArrayList<String>();
                dropoffList = new ArrayList<String>();
                if(HPH_Appconfig.isPickup(cntrMode)){
                    pickupList.add(cntrId);
                }else if(HPH_Appconfig.isGround(cntrMode)){
                    dropoffList.add(cntrId);
                }

                // On non-OICT terminals, drivers and agents reopen this same screen with the
                // search result in extras. Everyone else continues through searchSuccess. Every
                // field read below is required; a missing one shows the error and nothing is
                // launched.
                if (!HPH_Appconfig.isOictTas(activity) && (user_type.equals(user_type_driver) || user_type.equals(user_type_agent))) {
                    HPH_Appconfig.appointment_search = data.json.getJSONObject("data");
                    String container_id = data.json.getJSONObject("data").getString("container_id");
                    String booking_no = data.json.getJSONObject("data").getString("booking_no");
                    String coreor_number = data.json.getJSONObject("data").getString("coreor_number");
                    String show_driver_id_btn = data.json.getJSONObject("data").getString("show_driver_id_btn");
                    String container_mode = data.json.getJSONObject("data").getString("container_mode");
                    String full_empty_indr = data.json.getJSONObject("data").getString("full_empty_indr");
                    String container_size = data.json.getJSONObject("data").getString("container_size");
                    String container_type = data.json.getJSONObject("data").getString("container_type");
                    String voy_company_code = data.json.getJSONObject("data").getString("voy_company_code");
                    String voy_vessel_code = data.json.getJSONObject("data").getString("voy_vessel_code");
                    String voy_voyage_code = data.json.getJSONObject("data").getString("voy_voyage_code");
                    String tractor_company_code = data.json.getJSONObject("data").getString("tractor_company_code");
                    String eido_pin = data.json.getJSONObject("data").getString("eido_pin");
                    String container_owner = data.json.getJSONObject("data").getString("container_owner");

                    // This local shadows the driver_id field, so the field is not changed by a
                    // search.
                    String driver_id = data.json.getJSONObject("data").getString("driver_id");
                    Intent intent = new Intent(HPH_TAS_New_Appt_Search_Cntr.this, HPH_TAS_New_Appt_Search_Cntr.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean(HPH_Appconfig.tas_new_appointment_for_agnetdriver, true);
                    bundle.putString("user_type", user_type);
                    bundle.putString("container_id", container_id);
                    bundle.putString("booking_no", booking_no);
                    bundle.putString("coreor_number", coreor_number);
                    bundle.putString("show_driver_id_btn", show_driver_id_btn);
                    bundle.putString("container_mode", container_mode);
                    bundle.putString("full_empty_indr", full_empty_indr);
                    bundle.putInt("type", job_type);
                    bundle.putString("container_size", container_size);
                    bundle.putString("container_type", container_type);
                    bundle.putString("voy_company_code", voy_company_code);
                    bundle.putString("voy_vessel_code", voy_vessel_code);
                    bundle.putString("voy_voyage_code", voy_voyage_code);
                    bundle.putString("tractor_company_code", tractor_company_code);
                    bundle.putString("eido_pin", eido_pin);
                    bundle.putString("container_owner", container_owner);
                    bundle.putString("driver_id", driver_id);

                    bundle.putBoolean("key_is_from_truck_manifest", enterFromTruckManifest);

                    //for ga analytics
                    bundle.putString(HPH_Appconfig.ga_back_btn_category_key, HPH_Appconfig.ga_cate_new_tas_appt);
                    bundle.putString(HPH_Appconfig.ga_back_btn_label_key, HPH_Appconfig.ga_label_back_to_enquire_and_validate);

                    // The result code id_act_back_finish lets this screen react when the opened
                    // screen returns.
                    startActivityForResult(intent.putExtras(bundle), HPH_Appconfig.id_act_back_finish);

                    rl_check_cntr.setVisibility(View.VISIBLE);

                } else {
                    searchSuccess();
                }
            }catch(Exception e) {
                e.printStackTrace();
                try {
                    String error = data.json.getJSONObject("error").getString("message");

                    showErrorBgSearchCntr();
                    showErrorMessages(error, true);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            // The loading animation stops whether the search succeeded or failed.
            stopLoadingAnimation();

        }else if (data.success && data.id == HPH_Appconfig.id_user_countries_list) {

            Log.v("New_Appt_Search_Cntr", "hph_request() : id_user_countries_list");

            try {
                try {
                    // The country list is optional. On failure, countries is null and the lookups
                    // below must cope with that.
                    countries = data.json.getJSONObject("data").getJSONArray("countries");
                } catch (Exception ex1){
                    Log.v("New_Appt_Search_Cntr", "hph_request() : id_user_countries_list : country array : Exception 1 = " + ex1.getMessage());
                    countries = null;
                }

                String default_country_code = "";
                try {
                    default_country_code = data.json.getJSONObject("data").getString("default_country_code");
                } catch (Exception ex1){
                    Log.v("New_Appt_Search_Cntr", "hph_request() : id_user_countries_list : country array : Exception 2 = " + ex1.getMessage());
                    default_country_code = "";
                }

                // With no default country in the reply, the first country of the list is used.
                if(default_country_code == null || default_country_code.isEmpty()){
                    default_country_code = HPH_Appconfig.getFirstItemFromCountryArray(countries);
                }

                Log.v("New_Appt_Search_Cntr", "hph_request() : id_user_countries_list : default_country_code = " + default_country_code);

                // When editing an appointment that has a phone number, its own country code wins
                // over the default. In edit mode ws_phone_number is null until the read reply
                // arrives; isEmpty then throws and the calling code is not shown.
                HPH_Appconfig._country_code = (isEditAppt && !ws_phone_number.isEmpty()) ? ws_country_code : default_country_code;
                HPH_Appconfig._calling_code = HPH_Appconfig.getCallCode(countries, HPH_Appconfig._country_code);

                String callingCodeText;
                if(HPH_Appconfig._calling_code == null || HPH_Appconfig._calling_code.isEmpty()){
                    callingCodeText = "";
                }else{
                    // The two spaces after "+" are part of the displayed text. For example,
                    // calling code 1 shows as "+  1". With no calling code the label is blank.
                    callingCodeText = ("+  " + HPH_Appconfig._calling_code);
                }

                calling_code.setText(callingCodeText);

            } catch (Exception ex) {
                Log.v("New_Appt_Search_Cntr", "hph_request() : id_user_countries_list : Exception = " + ex.getMessage());
                ex.printStackTrace();
                try {
                    String error = data.json.getJSONObject("error").getString("message");
                    Log.v("New_Appt_Search_Cntr", "hph_request() : id_user_countries_list : error = " + error);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }else if(data.success && data.id == HPH_Appconfig.id_tas_check_availability) {
            try {
                String message = data.json.getJSONObject("data").getString("message");
                // Only an empty message means slots are available. A non-empty message opens
                // nothing; only the animation stops.
                if(message.equals("")) {
                    timeslots = data.json.getJSONObject("data").getJSONArray("available_timeslots");

                    HPH_Appconfig.tas_ws_jsonObj = new JSONObject();
                    HPH_Appconfig.tas_ws_jsonObj.put(HPH_Appconfig.check_availability_ws_data, data.json.getJSONObject("data"));

                    HPH_Appconfig.tas_ws_jsonObj.put(HPH_Appconfig.appointment_date_formatted, dateString);

                    //for terminal info for edit appointment
                    HPH_Appconfig.tas_ws_jsonObj.put(HPH_Appconfig.terminal_id, terminalId);
                    HPH_Appconfig.tas_ws_jsonObj.put(HPH_Appconfig.terminal_name, terminalName);
                    HPH_Appconfig.tas_ws_jsonObj.put("appointment_date", apptDate);

                    // A date picked on the calendar leads to the set-date-and-time flow. Otherwise
                    // the edit flow carries the user type from the read reply. isSelectedCalender
                    // must be non-null here, or unboxing throws into the error path.
                    if (isSelectedCalender){
                        Bundle extras = new Bundle();
                        extras.putBoolean(HPH_Appconfig.tas_new_appointment_set_date_and_time, true);
                        extras.putString("appointment_id", appointment_id);
                        extras.putString("driver_id", driver_id);
                        extras.putString("appointment_time", appointment_time);

                        extras.putBoolean("key_is_from_truck_manifest", enterFromTruckManifest);
                        Intent intent = new Intent(HPH_TAS_New_Appt_Search_Cntr.this, HPH_TAS_New_Appt_Time_Picker.class).putExtras(extras);
                        startActivityForResult(intent, HPH_Appconfig.id_act_back_finish);

                    }else{
                        Bundle extras = new Bundle();
                        extras.putBoolean(HPH_Appconfig.is_edit_appt, isEditAppt);
                        extras.putString("user_type", user_type_from_read);
                        extras.putString("appointment_id", appointment_id);
                        extras.putString("driver_id", driver_id);
                        extras.putString("appointment_time", appointment_time);

                        extras.putBoolean("key_is_from_truck_manifest", enterFromTruckManifest);
                        Intent intent = new Intent(HPH_TAS_New_Appt_Search_Cntr.this, HPH_TAS_New_Appt_Time_Picker.class).putExtras(extras);
                        startActivityForResult(intent, HPH_Appconfig.id_act_back_finish);
                    }
                }

            }catch (Exception e){
                e.printStackTrace();

                // The three error sources are tried separately, so each one shown is independent
                // of the others. error_system_message is handled last and replaces the "message"
                // text if both exist.
                try {
                    // A phone_number error marks the phone field in red and shows the text under
                    // it.
                    String error = data.json.getJSONObject("error").getString("phone_number");
                    if(!error.equals("")){
                        tx_phone_hint.setText(error);
                        rl_phone_err.setVisibility(View.VISIBLE);
                        rl_phone.setBackgroundResource(R.drawable.error_text_field_background);
                        enter_phone.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                        et_phone.setBackgroundColor(getResources().getColor(R.color.error_field_body));
                        ll_phone_country.setBackgroundColor(getResources().getColor(R.color.error_field_body));
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }

                try {
                    String error = data.json.getJSONObject("error").getString("message");
                    showErrorMessagesNext(error, true);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                try {
                    String error = data.json.getJSONObject("data").getString("error_system_message");
                    showErrorMessagesNext(error, true);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            stopLoadingAnimationNext();
        }

        // The alert reply is checked outside the chain above, and any non-empty message is shown
        // in a dialog.
        if (data.success && data.id == HPH_Appconfig.id_tas_appointment_alert) {
            try {
                String message = data.json.getJSONObject("data").getString("message");
                if(!message.isEmpty()) {
                    showDialog(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }else if(!data.success && data.id == HPH_Appconfig.id_tas_searchCntr) {
            stopLoadingAnimation();
        }else if(!data.success && data.id == HPH_Appconfig.id_tas_check_availability) {
            stopLoadingAnimationNext();
        }
    }
}
