/*
 * Shows the final summary of a terminal appointment (date, time, container, terminal, contact
 * phone, driver and cargo rows) and, on confirm, sends a create or update request to the web
 * service. onCreate reads the launch extras, then init picks one of two paths: users other than
 * drivers and agents, and every user when isOictTas is true, are filled from the availability
 * reply in HPH_Appconfig.tas_ws_jsonObj; drivers and agents are filled from
 * HPH_Appconfig.appointment_search, or from appointment_read_containers when editing. The confirm
 * handler sends the request, then shows a non-cancelable loading dialog and a spinner.
 * hph_response turns that same dialog into a success or error message, or dismisses it.
 */
package com.seltevex.hphstacks;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.seltevex.hphstacks.entity.truckManifest.HPH_TMEnum;
import com.seltevex.hphstacks.manager.HPH_Animation;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_FragmentActivity;
import com.seltevex.hphstacks.model.HPH_WebserviceData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements HPH_WebserviceInterface so that the replies to the create and update requests sent
 * from this screen arrive in hph_response.
 */
public class HPH_TAS_New_Appt_Summary extends HPH_FragmentActivity implements HPH_WebserviceInterface{
    public static final String TAG = "New_Appt_Summary";
    private Button btn_back;

    private LayoutInflater inflater;

    /**
     * User-type codes compared against user_type with equals. Driver ("2") and agent ("3") select
     * the container-based branches in init, createAppt and updateAppt. Normal ("1") also selects
     * the dialog overload without a button listener in showCreateApptErrorDialog.
     */
    private static String user_type_driver = "2";
    private static String user_type_agent = "3";
    private static String user_type_normal = "1";
    /**
     * user_type is first set from the "user_type" extra and then replaced by
     * HPH_Appconfig.appointment_new's value when that read succeeds. job_type comes from the
     * "type" extra and, in edit modes, is overwritten by getReadContainersArray before it is
     * compared.
     */
    private String user_type, job_type;
    /**
     * Availability payload taken from tas_ws_jsonObj under check_availability_ws_data.
     * getApptDateTime, getFullPhoneNumber, getCntrList and initialContainer all read it, so it
     * must be assigned (by getData or the edit-mode methods) before they run; otherwise their
     * calls throw and are caught.
     */
    private JSONObject data;
    private JSONObject datatest;
    private JSONObject dataForAgentDriver;
    /**
     * The formatted strings are only displayed. apptTime and apptDate hold the raw values that are
     * put into the create and update requests.
     */
    private String apptDateFormated = "";
    private String apptTimeFormatted = "";
    private String apptTime ="";
    private String containermodeData;
    private String containerSize;
    private String containerType;
    private String tractor_company_code;
    private String owner;
    private String coreorNumber;
    private String bookingReference;
    private ScrollView scrollView;
    private LinearLayout ll_appt_datetime_box;
    private TextView tv_appt_date, tv_appt_time;
    private View include_pickup, include_ground;
    private TextView tv_pickup, tv_ground;
    private ImageView iv_pickup, iv_ground;
    /**
     * Gate for the confirm button's touch listeners. While false, a press changes colours and the
     * click still fires. While true, the touch is consumed, so no click reaches the button.
     */
    private boolean checkIsErrorNext = false;
    private TextView tx_next;
    private TextView tx_err_hint_next;
    private ImageView error_icon_next;
    private RelativeLayout rl_next;
    private ImageView iv_loading_next;
    private FrameLayout fl_loading_next;
    private RotateAnimation rotateAnimation_next;
    /**
     * One dialog object serves all states. It is created in the loading state when the user
     * confirms, and later switched to success or error text or dismissed by hph_response. Every
     * method that touches it assumes it has already been created.
     */
    private AlertDialog ad_create_appt_loading = null;
    /**
     * Display strings passed as extras. Only getFullEmptyContainerDateTime reads them, on the
     * driver/agent path.
     */
    private String dateformat,timeformat;
    /**
     * Driver id from the "driver_id" extra. It is sent as the driver id in driver/agent requests
     * and in normal-user create requests, and is shown by getDriverID.
     */
    private String driver_id_input;
    private String apptDate = "";

    /**
     * Container-id arrays taken from the availability payload when its message is empty. They are
     * sent unchanged as the pickup and dropoff lists in normal-user create and update requests.
     */
    private JSONArray ja_pickup, ja_dropoff;

    /**
     * Raw date and time extras. Only the driver/agent branch of createAppt sends them; every other
     * request uses apptDate and apptTime instead.
     */
    private String date, time;
    /**
     * Both lists are replaced with new empty lists before each driver/agent request. These
     * requests therefore always carry empty pickup and dropoff arrays.
     */
    private ArrayList<String> pickupList = new ArrayList<String>();
    private ArrayList<String> dropoffList = new ArrayList<String>();

    private LinearLayout ll_contact_phone_num, ll_coreor_number, ll_size, ll_type, ll_booking_reference, ll_company_code,ll_owner, ll_driver_id;
    private TextView tv_full_phone_num, tv_cntr_num, tv_coreor_number, tv_booking_reference, tv_size, tv_type, tv_company_code , tv_owner, tv_driver_id;
    private FrameLayout fl_terminal;
    private TextView tv_terminal;
    private ImageView iv_error_next;
    private FrameLayout fl_next;

    // job type codes
    private String full_container_grounding = "1";
    private String full_container_pick_up = "2";
    private String empty_container_grounding = "3";
    private String empty_container_pick_up = "4";

    /**
     * Container fields read from appointment_search by getFullEmptyContainer. containerId becomes
     * the container number shown on the new driver/agent summary.
     */
    private String containerId;
    private String containerMode;
    private String fullEmptyStatus;
    private String terminalId;
    private String terminalName;
    /**
     * Set by getFullPhoneNumber only when the availability message is empty. phoneNumber feeds
     * normal-user requests and full_phone_number feeds the contact row.
     */
    private String phoneNumber;
    private String full_phone_number;
    private String countryCode;
    private String voy_company_code;
    private String voy_vessel_code;
    private String voy_voyage_code;
    /**
     * Rebuilt on every driver/agent request as a one-element array holding a single container
     * object.
     */
    private JSONObject containerListObject;
    private JSONArray containerList;


    /**
     * Request-side container fields. createAppt fills them from appointment_search and updateAppt
     * from appointment_read_containers. They are then copied into containerListObject, where owner
     * is stored under the key "owner" although it is read from "container_owner".
     */
    private String container_id;
    private String full_empty_indr;
    private String booking_no;
    private String coreor_number;
    private String container_size;
    private String container_type;
    private String eido_pin;
    private String container_mode;
    private String country_code;
    private String phone_number;
    private String containeridData;
    /**
     * Both flags come from the extras. When either is true, the header, analytics category and
     * dialog titles switch to "edit", and the confirm button sends an update instead of a create.
     */
    private boolean isEditAppt = false;
    private String driverID;
    private boolean isEditDriverIdAppt = false;
    /**
     * Optional analytics category and label supplied by the caller. The back button uses them only
     * when both are non-empty.
     */
    private String ga_back_btn_label = "";
    private String ga_back_btn_category;

    /**
     * Set from "key_is_from_truck_manifest". It shows the overlay and close button, and makes
     * closing or confirming return to the ContainerOnChassis step with the appointment list flag.
     */
    private boolean enterFromTruckManifest = false;

    private View view_overlay_bg;
    private Button btn_header_close;

    /**
     * Sent as-is as the appointment id in update requests. It is "" when the extra is absent.
     */
    private String appointment_id;
    private String appointment_idData;
    private String appointment_dateData;
    private String appointment_timeData;

    private static String empty_indicator = "E";
    private static String full_indicator = "F";

    private View.OnClickListener onClickListener;

    {
        // Shared listener for the header close button. It acts only when the screen was opened
        // from the truck manifest. It returns RESULT_OK with the step and list flags, but without
        // key_act_back_finish, unlike the OK button of the success dialog.
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if(id == R.id.btn_header_close && enterFromTruckManifest){
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("back_to_step", HPH_TMEnum.TMStep.ContainerOnChassis);
                    returnIntent.putExtra("key_coc_action_show_appointment_list", true);
                    setResult(RESULT_OK,returnIntent);
                    finish();
                }
            }
        };
    }

    @Override
    public void onResume(){
        // Registers this activity with the web service manager again each time it returns to the
        // foreground, in addition to the registration in onCreate.
        HPH_WebserviceManager.manager().setcallback(this, this);
        super.onResume();
        HPH_Appconfig.setga_screen(this,"TAS Summary");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // activity must be set before init, because init and createAppt pass it to isOictTas.
        // getIntentData must run before getSearchData, because getSearchData may overwrite
        // user_type from appointment_new.
        activity =  this;
        HPH_WebserviceManager.manager().setcallback(this, this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hph_tas_new_appt_summary);
        getIntentData();
        getEditDriverIdData();
        getSearchData();
        Log.d(TAG, "onCreate(): enterFromTruckManifest = " + enterFromTruckManifest);
        Log.d(TAG, "onCreate(): isEditAppt = " + isEditAppt + "; isEditDriverIdAppt = " + isEditDriverIdAppt);
        Log.d(TAG, "onCreate(): appointment_id = " + appointment_id);
        Log.d(TAG, "onCreate(): user_type = " + user_type);
        Log.d(TAG, "onCreate(): timeformat = " + timeformat);
        Log.d(TAG, "onCreate(): dateformat = " + dateformat);
        Log.d(TAG, "onCreate(): date = " + date);
        Log.d(TAG, "onCreate(): time = " + time);
        Log.d(TAG, "onCreate(): driver_id_input = " + driver_id_input);
        inflater = getLayoutInflater();
        TextView header = (TextView)findViewById(R.id.tv_header);
        // Either edit flag turns the header into the edit title. Otherwise the new-appointment
        // title is used.
        if(isEditAppt || isEditDriverIdAppt){
            header.setText(getResources().getString(R.string.tas_edit_appointment_2));
        }else{
            header.setText(getResources().getString(R.string.tas_new_appointment_2));
        }
        // init must come before overlayEffect, which sets a description on btn_back, and before
        // the description calls below; these views are only looked up inside init.
        init();
        overlayEffect();

        HPH_Appconfig.setContentDescription(findViewById(R.id.view_tas_summary), "view_tas_summary");
        HPH_Appconfig.setContentDescription(tv_appt_date, "tv_appt_date");
        HPH_Appconfig.setContentDescription(tv_appt_time, "tv_appt_time");
        HPH_Appconfig.setContentDescription(tv_pickup, "tv_container_type");
        HPH_Appconfig.setContentDescription(tv_ground, "tv_container_type");
        HPH_Appconfig.setContentDescription(include_pickup.findViewById(R.id.iv_cntr_type), "iv_row1_type_pickup");
        HPH_Appconfig.setContentDescription(include_ground.findViewById(R.id.iv_cntr_type), "iv_row1_type_grounding");
        HPH_Appconfig.setContentDescription(tv_cntr_num, "tv_container_number");
        HPH_Appconfig.setContentDescription(iv_pickup, "iv_row2_type_pickup");
        HPH_Appconfig.setContentDescription(iv_ground, "iv_row2_type_grounding");
        HPH_Appconfig.setContentDescription(tv_booking_reference, "tv_booking_ref");
        HPH_Appconfig.setContentDescription(tv_coreor_number, "tv_coreor_number");
        HPH_Appconfig.setContentDescription(tv_owner, "tv_owner");
        HPH_Appconfig.setContentDescription(tv_size, "tv_size");
        HPH_Appconfig.setContentDescription(tv_type,"tv_type");
        HPH_Appconfig.setContentDescription(tv_company_code,"tv_tractor_company_code");
        HPH_Appconfig.setContentDescription(tv_driver_id,"tv_driver_id");
        HPH_Appconfig.setContentDescription(rl_next, "btn_confirm");
        HPH_Appconfig.setContentDescription(tx_next, "btn_confirm.text");
    }

    /**
     * Shows the dim overlay and the close button only for truck-manifest entry. In that case it
     * also replaces the descriptions of close, back and title with their overlay names.
     */
    private void overlayEffect(){
        view_overlay_bg = findViewById(R.id.view_overlay_bg);
        view_overlay_bg.setVisibility(enterFromTruckManifest ? View.VISIBLE : View.GONE);
        btn_header_close = (Button)findViewById(R.id.btn_header_close);
        btn_header_close.setVisibility(!enterFromTruckManifest ? View.GONE : View.VISIBLE);
        btn_header_close.setOnClickListener(onClickListener);
        if(enterFromTruckManifest){
            HPH_Appconfig.setContentDescription(btn_header_close, "btn_overlay_close");
            HPH_Appconfig.setContentDescription(btn_back, "btn_overlay_back");
            HPH_Appconfig.setContentDescription(findViewById(R.id.tv_header), "tv_overlay_title");
        }
    }

    /**
     * Every value falls back to false or "" when its key is absent. When the launch intent has no
     * extras at all, the fields keep their declared defaults, which leaves user_type null.
     */
    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isEditAppt = bundle.getBoolean(HPH_Appconfig.is_edit_appt, false);
            appointment_id = bundle.getString("appointment_id","");
            user_type = bundle.getString("user_type","");
            ga_back_btn_category = bundle.getString(HPH_Appconfig.ga_back_btn_category_key,"");
            ga_back_btn_label = bundle.getString(HPH_Appconfig.ga_back_btn_label_key,"");
            enterFromTruckManifest = bundle.getBoolean("key_is_from_truck_manifest", false);
        }
    }

    /**
     * Read separately from isEditAppt. Either flag alone puts the screen into edit mode.
     */
    private void getEditDriverIdData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isEditDriverIdAppt = bundle.getBoolean(HPH_Appconfig.is_edit_driver_id_appt, false);
        }
    }

    /**
     * Looks up all views, wires the back button, then fills rows and the confirm button by one of
     * two branches chosen by terminal and user type. The order of the fill calls inside each
     * branch matters, because later steps read fields and view texts written by earlier ones.
     */
    private void init() {
        Log.d(TAG,"init(): entry");
        btn_back = (Button)findViewById(R.id.btn_back);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        ll_appt_datetime_box = (LinearLayout)findViewById(R.id.ll_appt_datetime_box);
        tv_appt_date = (TextView)findViewById(R.id.tv_appt_date);
        tv_appt_time = (TextView)findViewById(R.id.tv_appt_time);
        include_pickup = (View)findViewById(R.id.include_pickup);
        include_ground = (View)findViewById(R.id.include_ground);
        tv_pickup = (TextView)(include_pickup.findViewById(R.id.tv_cntr_type));
        tv_ground = (TextView)(include_ground.findViewById(R.id.tv_cntr_type));
        iv_pickup = (ImageView)findViewById(R.id.iv_pickup);
        iv_ground = (ImageView)findViewById(R.id.iv_ground);
        tv_cntr_num = (TextView)findViewById(R.id.tv_cntr_num);
        fl_terminal = (FrameLayout)findViewById(R.id.fl_terminal);
        tv_terminal = (TextView)findViewById(R.id.tv_terminal);
        ll_contact_phone_num = (LinearLayout)findViewById(R.id.ll_contact_phone_num);
        tv_full_phone_num = (TextView)findViewById(R.id.tv_full_phone_num);
        ll_coreor_number = (LinearLayout)findViewById(R.id.ll_coreor_number);
        tv_coreor_number = (TextView)findViewById(R.id.tv_coreor_number);
        ll_booking_reference = (LinearLayout)findViewById(R.id.ll_booking_reference);
        tv_booking_reference = (TextView)findViewById(R.id.tv_booking_reference);
        ll_size = (LinearLayout)findViewById(R.id.ll_size);
        tv_size = (TextView)findViewById(R.id.tv_size);
        ll_type = (LinearLayout)findViewById(R.id.ll_type);
        tv_type = (TextView)findViewById(R.id.tv_type);
        ll_owner = (LinearLayout)findViewById(R.id.ll_owner);
        tv_owner = (TextView)findViewById(R.id.tv_owner);
        ll_company_code = (LinearLayout)findViewById(R.id.ll_company_code);
        tv_company_code = (TextView)findViewById(R.id.tv_company_code);
        ll_driver_id = (LinearLayout)findViewById(R.id.ll_driver_id);
        tv_driver_id = (TextView)findViewById(R.id.tv_driver_id);
        fl_next = (FrameLayout)findViewById(R.id.fl_next);
        rl_next = (RelativeLayout)fl_next.findViewById(R.id.rl_custom_btn);
        tx_next = (TextView) fl_next.findViewById(R.id.tv_btn_name);
        // The shared custom button layout inside fl_next is relabelled as the confirm button. Its
        // error hint, error icon and loading frame are looked up for use in the click handler and
        // in stopLoadingAnimationNext.
        tx_next.setText(getResources().getString(R.string.tas_confirm));
        tx_err_hint_next = (TextView) fl_next.findViewById(R.id.tv_err_hint);
        error_icon_next = (ImageView) fl_next.findViewById(R.id.iv_err_icon);
        fl_loading_next = (FrameLayout) fl_next.findViewById(R.id.fl_loading);
        iv_loading_next = (ImageView) fl_next.findViewById(R.id.iv_loading);

        // Back always finishes the screen after logging one analytics event. Caller-supplied
        // labels win; otherwise the category depends only on isEditAppt, so an
        // isEditDriverIdAppt-only screen logs under the new-appointment category here.
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!TextUtils.isEmpty(ga_back_btn_category)
                        && !TextUtils.isEmpty(ga_back_btn_label)){
                    HPH_Appconfig.setga(ga_back_btn_category, HPH_Appconfig.ga_action_touch, ga_back_btn_label);
                }else if(isEditAppt){
                    HPH_Appconfig.setga(HPH_Appconfig.ga_cate_edit_tas_appt, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_back_to_time_btn);
                }else{
                    HPH_Appconfig.setga(HPH_Appconfig.ga_cate_new_tas_appt, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_back_to_time_btn);
                }

                finish();
            }
        });

        Log.d(TAG,"init(): user_type = " + user_type);
        Log.d(TAG,"init(): job_type = " + job_type);

        // Example: user_type "1" on a non-OICT terminal takes this first branch. "2" or "3" on a
        // non-OICT terminal take the else branch. Any user type takes this branch when isOictTas
        // is true.
        if(HPH_Appconfig.isOictTas(activity) || !(user_type.equals(user_type_driver) || user_type.equals(user_type_agent))){
            // Cargo detail rows are hidden first; initialAgentDrvierLayout may then show the
            // driver-id row, and initialContactPhoneNumber may show the phone row.
            ll_contact_phone_num.setVisibility(View.GONE);
            ll_coreor_number.setVisibility(View.GONE);
            ll_driver_id.setVisibility(View.GONE);
            ll_size.setVisibility(View.GONE);
            ll_type.setVisibility(View.GONE);
            ll_owner.setVisibility(View.GONE);
            ll_company_code.setVisibility(View.GONE);
            ll_booking_reference.setVisibility(View.GONE);

            // getData must run first, because getApptDateTime, getFullPhoneNumber, getCntrList and
            // initialContainer all read the data field it sets. getTerminal must precede
            // initialContainer, which shows terminalName.
            getData();
            getApptDateTime();
            getTerminal();
            getFullPhoneNumber();
            getCntrList();

            initialAgentDrvierLayout();
            intialApptDateTime();
            initialContainer();
            initialContactPhoneNumber();
            rl_next.setEnabled(true);
            // Returning false lets the click listener still receive the tap after the colour
            // change. ACTION_CANCEL also restores the idle colours when a press slides off the
            // button.
            rl_next.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (!checkIsErrorNext) {
                        if(event.getAction() == MotionEvent.ACTION_DOWN){
                            rl_next.setBackgroundResource(R.drawable.pressed_button_background);
                            tx_next.setTextColor(getResources().getColor(R.color.highlight_blue));
                        }else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                            rl_next.setBackgroundResource(R.color.highlight_blue);
                            tx_next.setTextColor(getResources().getColor(R.color.white_dnm));
                        }
                        return false;
                    }
                    return true;
                }
            });
            // The request is sent before the loading dialog is built. The button is disabled and
            // the spinner started so that a second tap cannot send a duplicate;
            // stopLoadingAnimationNext undoes this when a reply arrives.
            rl_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isEditAppt || isEditDriverIdAppt){
                        HPH_Appconfig.setga(HPH_Appconfig.ga_cate_edit_tas_appt, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_confirm_btn);
                    }else{
                        HPH_Appconfig.setga(HPH_Appconfig.ga_cate_new_tas_appt, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_confirm_btn);
                    }

                    if(isEditAppt || isEditDriverIdAppt){
                        updateAppt();
                    }else{
                        createAppt();
                    }
                    showDialogCreateApptLoading();
                    tx_err_hint_next.setVisibility(View.GONE);
                    tx_err_hint_next.setText("");
                    hideKeyboard();
                    rl_next.requestFocus();
                    rl_next.setEnabled(false);
                    fl_loading_next.setVisibility(View.VISIBLE);
                    rotateAnimation_next = HPH_Animation.startRotateAnimation(iv_loading_next);
                    rl_next.setEnabled(false);
                }
            });
        }else{
            // Order matters here: getTractorComanyCode, getContainerType and getOwner write the
            // view texts (or "-") that the visibility checks below and in forEditMode compare.
            // getFullEmptyContainer needs job_type already set from the extras.
            getDriverID();
            getFullEmptyContainerDateTime();
            getFullEmptyContainer();
            getCoreorNumber();
            getBookingReference();
            getFullPhoneNumber();
            getContainerSize();
            getContainerType();
            getVoyComanyCode();
            getVoyVesselCode();
            getVoyVoyageCode();
            getTractorComanyCode();
            getOwner();

            // These rows are hidden unconditionally, which also undoes the owner row that
            // getFullEmptyContainer may have shown. The checks that follow decide which rows
            // reappear.
            ll_company_code.setVisibility(View.GONE);
            ll_owner.setVisibility(View.GONE);
            ll_type.setVisibility(View.GONE);

            // getTractorComanyCode writes "-" for an empty code. The row is therefore shown only
            // when a real code was found.
            if (!tv_company_code.getText().equals("-")) {
                ll_company_code.setVisibility(View.VISIBLE);
            }
            // Example for new appointments: job_type "2" (full pick-up) keeps the type and owner
            // rows hidden, while "1", "3" and "4" show both. An unknown code shows neither, but
            // the confirm button is still wired by buttonAction.
            if(!(isEditAppt || isEditDriverIdAppt)){
                if (job_type.equals(full_container_pick_up)) {
                }else if(job_type.equals(full_container_grounding)){
                    ll_type.setVisibility(View.VISIBLE);
                    ll_owner.setVisibility(View.VISIBLE);
                }
                else if(job_type.equals(empty_container_pick_up)){
                    ll_type.setVisibility(View.VISIBLE);
                    ll_owner.setVisibility(View.VISIBLE);
                }
                else if(job_type.equals(empty_container_grounding)){
                    ll_type.setVisibility(View.VISIBLE);
                    ll_owner.setVisibility(View.VISIBLE);
                }
                buttonAction();
            }else{
                // In edit mode the confirm listeners come from these methods instead of
                // buttonAction. forUpdateDriverMode does nothing unless isEditDriverIdAppt is set;
                // when it runs after forEditMode, it resets the rows and replaces the listeners
                // forEditMode registered.
                forEditMode();
                forUpdateDriverMode();
            }
        }
        Log.d(TAG,"init(): exit.");
    }

    /**
     * Rebuilds the driver/agent summary from the appointment being edited. It hides every optional
     * row, re-shows the rows that have values, then reads the stored containers and the chosen
     * date and time. The confirm button is wired to always send an update.
     */
    private void forEditMode() {
        if((isEditAppt || isEditDriverIdAppt) && (user_type.equals(user_type_driver) || user_type.equals(user_type_agent))){
            ll_contact_phone_num.setVisibility(View.GONE);
            ll_coreor_number.setVisibility(View.GONE);
            ll_size.setVisibility(View.GONE);
            ll_type.setVisibility(View.GONE);
            ll_owner.setVisibility(View.GONE);
            ll_company_code.setVisibility(View.GONE);
            ll_booking_reference.setVisibility(View.GONE);

            include_pickup.setVisibility(View.GONE);
            include_ground.setVisibility(View.GONE);
            iv_pickup.setVisibility(View.GONE);
            iv_ground.setVisibility(View.GONE);

            // These texts were written earlier in init from appointment_search, not from the
            // edited appointment's container record.
            if (!tv_company_code.getText().equals("-")) {
                ll_company_code.setVisibility(View.VISIBLE);
            }
            if(!tv_type.getText().equals("-")) {
                ll_type.setVisibility(View.VISIBLE);
            }
            if (!tv_owner.getText().equals("-")) {
                ll_owner.setVisibility(View.VISIBLE);
            }
            ll_size.setVisibility(View.VISIBLE);

            try {
                // Must come first, because it replaces job_type and container_id with the edited
                // appointment's values, which the branches below and setContainerIdTextView use.
                // Example: a stored job_type of "4" shows the pick-up row with the booking
                // reference.
                getReadContainersArray();
                if (job_type.equals(full_container_pick_up)) {
                    include_pickup.setVisibility(View.VISIBLE);
                    iv_pickup.setVisibility(View.VISIBLE);
                    tv_pickup.setText(R.string.tas_full_container_pick_up);
                    ll_coreor_number.setVisibility(View.VISIBLE);
                }else if(job_type.equals(full_container_grounding)){
                    include_ground.setVisibility(View.VISIBLE);
                    iv_ground.setVisibility(View.VISIBLE);
                    tv_ground.setText(R.string.tas_full_container_grounding);
                    ll_booking_reference.setVisibility(View.VISIBLE);
                }
                else if(job_type.equals(empty_container_grounding)){
                    include_ground.setVisibility(View.VISIBLE);
                    iv_ground.setVisibility(View.VISIBLE);
                    tv_ground.setText(R.string.tas_empty_container_grounding);
                }
                else if(job_type.equals(empty_container_pick_up)){
                    include_pickup.setVisibility(View.VISIBLE);
                    ll_booking_reference.setVisibility(View.VISIBLE);
                    iv_pickup.setVisibility(View.VISIBLE);
                    tv_pickup.setText(R.string.tas_empty_container_pick_up);
                }
                setContainerIdTextView(container_id);
                // Date and time are read from tas_ws_jsonObj, but apptDate is read from the nested
                // availability object. Unlike getApptDateTime, this does not first check its
                // message.
                apptDateFormated = HPH_Appconfig.tas_ws_jsonObj.getString(HPH_Appconfig.appointment_date_formatted);
                apptTimeFormatted = HPH_Appconfig.tas_ws_jsonObj.getString(HPH_Appconfig.appointment_time_formatted);
                apptTime = HPH_Appconfig.tas_ws_jsonObj.getString(HPH_Appconfig.appointment_time);

                Log.d(TAG,"!!! apptDateFormated = " + apptDateFormated);
                Log.d(TAG,"!!! apptTimeFormatted = " + apptTimeFormatted);

                data = HPH_Appconfig.tas_ws_jsonObj.getJSONObject(HPH_Appconfig.check_availability_ws_data);
                apptDate = data.getString("appointment_date");
                tv_appt_date.setText(apptDateFormated);
                tv_appt_time.setText(apptTimeFormatted);

                // On failure of any read above, the catch below skips these registrations. The
                // confirm button then keeps no click handler from this method.
                rl_next.setEnabled(true);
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
                        if(isEditAppt || isEditDriverIdAppt){
                            HPH_Appconfig.setga(HPH_Appconfig.ga_cate_edit_tas_appt, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_confirm_btn);
                        }else{
                            HPH_Appconfig.setga(HPH_Appconfig.ga_cate_new_tas_appt, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_confirm_btn);
                        }

                        // Always an update here, since this method only runs in an edit mode. The
                        // analytics call above therefore always takes its edit branch.
                        updateAppt();
                        showDialogCreateApptLoading();
                        tx_err_hint_next.setVisibility(View.GONE);
                        tx_err_hint_next.setText("");
                        hideKeyboard();
                        rl_next.requestFocus();
                        rl_next.setEnabled(false);
                        fl_loading_next.setVisibility(View.VISIBLE);
                        rotateAnimation_next = HPH_Animation.startRotateAnimation(iv_loading_next);
                        rl_next.setEnabled(false);
                    }
                });
            } catch(Exception ex) {
                ex.printStackTrace();
            }
            // The params object is changed in place during onCreate, before the first layout pass,
            // so no explicit relayout request is made.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll_appt_datetime_box.getLayoutParams();
            params.setMargins(params.leftMargin,
                    params.topMargin,
                    params.rightMargin,
                    getResources().getDimensionPixelOffset(R.dimen.margin_2));
        }
    }

    /**
     * Shows "-" for a null or empty id, so the container number row never appears blank.
     */
    private void setContainerIdTextView(String containerId){
        tv_cntr_num.setText(TextUtils.isEmpty(containerId) ? "-" : containerId);
    }

    /**
     * Date and time start as "-" and are replaced by the dateformat and timeformat extras when
     * those are non-empty. If any step throws, including a null extra, the remaining steps are
     * skipped and "-" stays. apptTime is also captured here for later requests.
     */
    private void getFullEmptyContainerDateTime(){
        try {
            tv_appt_time.setText("-");
            tv_appt_date.setText("-");
            dataForAgentDriver = HPH_Appconfig.tas_ws_jsonObj.getJSONObject(HPH_Appconfig.check_availability_ws_data);
            apptTime = HPH_Appconfig.tas_ws_jsonObj.getString(HPH_Appconfig.appointment_time);
            if(!dateformat.isEmpty()){
                tv_appt_date.setText(dateformat);
            }
            if (!timeformat.isEmpty()){
                tv_appt_time.setText(timeformat);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only acts for driver-id edits. It redoes the edit-mode rows, then shows the container id
     * from appointment_search, overriding the one forEditMode took from the stored container
     * record.
     */
    private void forUpdateDriverMode(){
        Log.d(TAG,"forUpdateDriverMode(): entry. isEditDriverIdAppt = " + isEditDriverIdAppt);
        if(isEditDriverIdAppt){
            try {
                ll_contact_phone_num.setVisibility(View.GONE);
                ll_coreor_number.setVisibility(View.GONE);
                ll_size.setVisibility(View.GONE);
                ll_type.setVisibility(View.GONE);
                ll_owner.setVisibility(View.GONE);
                ll_company_code.setVisibility(View.GONE);
                ll_booking_reference.setVisibility(View.GONE);

                include_pickup.setVisibility(View.GONE);
                include_ground.setVisibility(View.GONE);
                iv_pickup.setVisibility(View.GONE);
                iv_ground.setVisibility(View.GONE);
                // Refreshes the driver-id text from driver_id_input, or "-" when it is empty.
                getDriverID();
                Log.d(TAG,"forUpdateDriverMode(): driverID = " + driverID);
                apptDateFormated = HPH_Appconfig.tas_ws_jsonObj.getString(HPH_Appconfig.appointment_date_formatted);
                apptTimeFormatted = HPH_Appconfig.tas_ws_jsonObj.getString(HPH_Appconfig.appointment_time_formatted);
                apptTime = HPH_Appconfig.tas_ws_jsonObj.getString(HPH_Appconfig.appointment_time);
                data = HPH_Appconfig.tas_ws_jsonObj.getJSONObject(HPH_Appconfig.check_availability_ws_data);
                apptDate = data.getString("appointment_date");
                tv_appt_date.setText(apptDateFormated);
                tv_appt_time.setText(apptTimeFormatted);
                containermodeData = HPH_Appconfig.appointment_search.getString("container_mode");
                if(!tv_company_code.getText().equals("-")) {
                    ll_company_code.setVisibility(View.VISIBLE);
                }
                if(!tv_type.getText().equals("-")){
                    ll_type.setVisibility(View.VISIBLE);
                }
                if(!tv_owner.getText().equals("-")){
                    ll_owner.setVisibility(View.VISIBLE);
                }
                ll_size.setVisibility(View.VISIBLE);
                // job_type here is the value getReadContainersArray wrote in forEditMode. The
                // pick-up and grounding labels are not set here, so they keep the text forEditMode
                // gave them.
                if (job_type.equals(full_container_pick_up)) {
                    include_pickup.setVisibility(View.VISIBLE);
                    iv_pickup.setVisibility(View.VISIBLE);
                    ll_coreor_number.setVisibility(View.VISIBLE);
                }else if(job_type.equals(full_container_grounding)){
                    include_ground.setVisibility(View.VISIBLE);
                    iv_ground.setVisibility(View.VISIBLE);
                    ll_booking_reference.setVisibility(View.VISIBLE);
                }
                else if(job_type.equals(empty_container_grounding)){
                    include_ground.setVisibility(View.VISIBLE);
                    iv_ground.setVisibility(View.VISIBLE);
                }
                else if(job_type.equals(empty_container_pick_up)){
                    include_pickup.setVisibility(View.VISIBLE);
                    iv_pickup.setVisibility(View.VISIBLE);
                    ll_booking_reference.setVisibility(View.VISIBLE);
                }

                containeridData = HPH_Appconfig.appointment_search.getString("container_id");
                setContainerIdTextView(containeridData);

                rl_next.setEnabled(true);
                // This replaces any touch and click listeners registered by forEditMode, so
                // confirming always calls updateAppt.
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
                        if(isEditAppt || isEditDriverIdAppt){
                            HPH_Appconfig.setga(HPH_Appconfig.ga_cate_edit_tas_appt, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_confirm_btn);
                        }else{
                            HPH_Appconfig.setga(HPH_Appconfig.ga_cate_new_tas_appt, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_confirm_btn);
                        }

                        updateAppt();
                        showDialogCreateApptLoading();
                        tx_err_hint_next.setVisibility(View.GONE);
                        tx_err_hint_next.setText("");
                        hideKeyboard();
                        rl_next.requestFocus();
                        rl_next.setEnabled(false);
                        fl_loading_next.setVisibility(View.VISIBLE);
                        rotateAnimation_next = HPH_Animation.startRotateAnimation(iv_loading_next);
                        rl_next.setEnabled(false);
                    }
                });

                Log.d(TAG,"forUpdateDriverMode(): set margin");
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll_appt_datetime_box.getLayoutParams();
                params.setMargins(params.leftMargin,
                        params.topMargin,
                        params.rightMargin,
                        getResources().getDimensionPixelOffset(R.dimen.margin_2));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hides both container rows, the terminal row and the phone row, then shows the pick-up or
     * grounding row that matches job_type. Example: job_type "3" shows the grounding row, the
     * empty-grounding label and the owner row. Any read failure leaves everything hidden.
     */
    private void getFullEmptyContainer(){
        try{
            include_pickup.setVisibility(View.GONE);
            include_ground.setVisibility(View.GONE);
            iv_pickup.setVisibility(View.GONE);
            iv_ground.setVisibility(View.GONE);
            fl_terminal.setVisibility(View.GONE);
            ll_contact_phone_num.setVisibility(View.GONE);
            // Loads terminalId for createAppt. The terminal row itself stays hidden on this path.
            getFullEmptyTerminal();
            containerId = HPH_Appconfig.appointment_search.getString("container_id");
            containerMode = HPH_Appconfig.appointment_search.getString("container_mode");
            fullEmptyStatus = HPH_Appconfig.appointment_search.getString("full_empty_indr");
            Log.d(TAG,"getFullEmptyContainer(): containerId = " + containerId);
            Log.d(TAG,"getFullEmptyContainer(): containerMode = " + containerMode);
            Log.d(TAG,"getFullEmptyContainer(): fullEmptyStatus = " + fullEmptyStatus);
            if (job_type.equals(full_container_pick_up)) {
                include_pickup.setVisibility(View.VISIBLE);
                iv_pickup.setVisibility(View.VISIBLE);
                setContainerIdTextView(containerId);
                tv_pickup.setText(R.string.tas_full_container_pick_up);
            }else if(job_type.equals(full_container_grounding)){
                include_ground.setVisibility(View.VISIBLE);
                iv_ground.setVisibility(View.VISIBLE);
                setContainerIdTextView(containerId);
                tv_ground.setText(R.string.tas_full_container_grounding);
            }
            else if(job_type.equals(empty_container_grounding)){
                include_ground.setVisibility(View.VISIBLE);
                iv_ground.setVisibility(View.VISIBLE);
                setContainerIdTextView(containerId);
                // init hides ll_owner again right after this method, then re-shows it for job
                // types "1", "3" and "4" in new mode.
                ll_owner.setVisibility(View.VISIBLE);
                tv_ground.setText(R.string.tas_empty_container_grounding);
            }
            else if(job_type.equals(empty_container_pick_up)){
                include_pickup.setVisibility(View.VISIBLE);
                iv_pickup.setVisibility(View.VISIBLE);
                setContainerIdTextView(containerId);
                tv_pickup.setText(R.string.tas_empty_container_pick_up);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The row is hidden first and shown only for a non-empty number. A missing key throws before
     * the hide, so the row keeps its layout default.
     */
    private void getCoreorNumber(){
        try{
            coreorNumber = HPH_Appconfig.appointment_search.getString("coreor_number");
            ll_coreor_number.setVisibility(View.GONE);
            if(!coreorNumber.equals("")){
                tv_coreor_number.setText(coreorNumber);
                ll_coreor_number.setVisibility(View.VISIBLE);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Same rule as the coreor number: shown only for a non-empty booking reference, and left
     * untouched when the key is missing.
     */
    private void getBookingReference(){
        try{
            bookingReference = HPH_Appconfig.appointment_search.getString("booking_no");
            ll_booking_reference.setVisibility(View.GONE);
            if(!bookingReference.equals("")){
                ll_booking_reference.setVisibility(View.VISIBLE);
                tv_booking_reference.setText(bookingReference);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Wires the confirm button for new driver/agent appointments. The edit checks inside mirror
     * the other handlers; on this path they lead to createAppt.
     */
    private void buttonAction(){
        rl_next.setEnabled(true);
        rl_next.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!checkIsErrorNext) {
                    if(event.getAction() == MotionEvent.ACTION_DOWN){
                        rl_next.setBackgroundResource(R.drawable.pressed_button_background);
                        tx_next.setTextColor(getResources().getColor(R.color.highlight_blue));
                    }else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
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
                if(isEditAppt || isEditDriverIdAppt){
                    HPH_Appconfig.setga(HPH_Appconfig.ga_cate_edit_tas_appt, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_confirm_btn);
                }else{
                    HPH_Appconfig.setga(HPH_Appconfig.ga_cate_new_tas_appt, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_confirm_btn);
                }

                if(isEditAppt || isEditDriverIdAppt){
                    updateAppt();
                }else{
                    createAppt();
                }
                showDialogCreateApptLoading();
                tx_err_hint_next.setVisibility(View.GONE);
                tx_err_hint_next.setText("");
                hideKeyboard();
                rl_next.requestFocus();
                rl_next.setEnabled(false);
                fl_loading_next.setVisibility(View.VISIBLE);
                rotateAnimation_next = HPH_Animation.startRotateAnimation(iv_loading_next);
                rl_next.setEnabled(false);
            }
        });
    }
    /**
     * Fills terminalId and terminalName. A missing key leaves the remaining field unset and is
     * only logged.
     */
    private void getFullEmptyTerminal(){
        try {
            terminalId = HPH_Appconfig.tas_ws_jsonObj.getString(HPH_Appconfig.terminal_id);
            terminalName = HPH_Appconfig.tas_ws_jsonObj.getString(HPH_Appconfig.terminal_name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the search extras. A null extra stays null, so code that later calls isEmpty or equals
     * on job_type, driver_id_input, dateformat or timeformat expects these extras to be present.
     */
    private void getSearchData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            job_type = bundle.getString("type");
            driver_id_input = bundle.getString("driver_id");
            timeformat = bundle.getString("timeformat");
            dateformat = bundle.getString("dateformat");
            date = bundle.getString("date");
            time = bundle.getString("time");
            try {
                // Overrides the user_type read by getIntentData whenever appointment_new has the
                // key. The earlier value survives only when this read throws.
                user_type = HPH_Appconfig.appointment_new.getString("user_type");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies driver_id_input into driverID and shows it, with "-" for null or empty.
     */
    private void getDriverID(){
        driverID = driver_id_input;
        if(!TextUtils.isEmpty(driverID)){
            tv_driver_id.setText(driverID);
        }else{
            tv_driver_id.setText("-");
        }
    }

    /**
     * Must precede every method that reads data. On failure, data keeps its previous value (null
     * on first use) and only a log line is written.
     */
    private void getData() {
        try {
            Log.d(TAG,"getData() : HPH_Appconfig.tas_ws_jsonObj = " + HPH_Appconfig.tas_ws_jsonObj);
            data = HPH_Appconfig.tas_ws_jsonObj.getJSONObject(HPH_Appconfig.check_availability_ws_data);
        } catch (Exception e) {
            Log.d(TAG,"getData() : Exception = " + e);
        }
    }

    /**
     * Formatted values and apptTime are read first. apptDate is taken only when the payload's
     * message is empty. If data is null, the formatted values are still set, apptDate stays "",
     * and the exception is only logged.
     */
    private void getApptDateTime() {
        Log.d(TAG,"getApptDateTime()");
        try {

             apptDateFormated = HPH_Appconfig.tas_ws_jsonObj.getString(HPH_Appconfig.appointment_date_formatted);
             apptTimeFormatted = HPH_Appconfig.tas_ws_jsonObj.getString(HPH_Appconfig.appointment_time_formatted);
             Log.d(TAG,"!!! apptDateFormated = " + apptDateFormated);
             Log.d(TAG,"!!! apptTimeFormatted = " + apptTimeFormatted);
             apptTime = HPH_Appconfig.tas_ws_jsonObj.getString(HPH_Appconfig.appointment_time);
             String message = data.getString("message");
             if (message.equals("")) {
                 apptDate = data.getString("appointment_date");
            }

        } catch (Exception e) {
            Log.d(TAG,"getApptDateTime() : Exception = " + e);
        }
    }

    private void getTerminal() {
        try {
            terminalId = HPH_Appconfig.tas_ws_jsonObj.getString(HPH_Appconfig.terminal_id);
            terminalName = HPH_Appconfig.tas_ws_jsonObj.getString(HPH_Appconfig.terminal_name);
        } catch (Exception e) {
            Log.d(TAG,"getTerminal() : Exception = " + e);
        }
    }

    /**
     * Phone fields are set only when the availability message is empty. If data is still null or
     * lacks a key, the exception is swallowed and the fields keep their previous values, which may
     * be null.
     */
    private void getFullPhoneNumber(){
        String message = null;
        try{
            message = data.getString("message");
            if(message.equals("")){
                countryCode = data.getString("country_code");
                phoneNumber = data.getString("phone_number");
                full_phone_number = data.getString("full_phone_number");
            }
        }catch(Exception e){

        }
    }

    /**
     * Shows "-" for an empty size. A missing key throws before the placeholder is written, so the
     * view keeps its layout text.
     */
    private void getContainerSize(){
        try {
            Log.d(TAG,"getContainerSize(): entry");
            containerSize = HPH_Appconfig.appointment_search.getString("container_size");
            tv_size.setText("-");
            if(!containerSize.equals("")){
                tv_size.setText(containerSize);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows "-" for an empty type. forEditMode and forUpdateDriverMode compare against that "-" to
     * decide whether the type row is shown.
     */
    private void getContainerType(){
        try {
            Log.d(TAG,"getContainerType(): entry");
            containerType = HPH_Appconfig.appointment_search.getString("container_type");
            tv_type.setText("-");
            if(!containerType.equals("")){
                tv_type.setText(containerType);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The three voyage codes are stored for createAppt. getWebServiceContainersInfo reads them
     * again before a request is built.
     */
    private void getVoyComanyCode() {
        try {
            voy_company_code = HPH_Appconfig.appointment_search.getString("voy_company_code");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getVoyVesselCode() {
        try {
            voy_vessel_code = HPH_Appconfig.appointment_search.getString("voy_vessel_code");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void getVoyVoyageCode() {
        try {
            voy_voyage_code = HPH_Appconfig.appointment_search.getString("voy_voyage_code");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Shows the code or "-". init and the edit methods show ll_company_code only when the text is
     * not "-".
     */
    private void getTractorComanyCode() {
        try {
            tractor_company_code = HPH_Appconfig.appointment_search.getString("tractor_company_code");
            if(!TextUtils.isEmpty(tractor_company_code)){
                tv_company_code.setText(tractor_company_code);
            }else{
                tv_company_code.setText("-");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Shows the owner or "-". The edit methods show the owner row only when the text is not "-".
     */
    private void getOwner() {
        try {
            owner = HPH_Appconfig.appointment_search.getString("container_owner");
            tv_owner.setText("-");
            if(!TextUtils.isEmpty(owner)){
                tv_owner.setText(owner);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Fills the arrays that normal-user requests send. When the message is non-empty or a read
     * fails, they keep their previous values, null on first use.
     */
    private void getCntrList() {
        try {
            String message = data.getString("message");
            if (message.equals("")) {
                ja_pickup = data.getJSONArray("pickup");
                ja_dropoff = data.getJSONArray("dropoff");
            }
        } catch (Exception e) {

        }
    }

    /**
     * Hides the cargo rows that do not apply to this path. On an OICT terminal the driver-id row
     * is filled from driver_id_input and shown; otherwise it stays hidden.
     */
    private void initialAgentDrvierLayout() {
        ll_size.setVisibility(View.GONE);
        ll_type.setVisibility(View.GONE);
        ll_owner.setVisibility(View.GONE);
        ll_company_code.setVisibility(View.GONE);
        ll_coreor_number.setVisibility(View.GONE);
        if(HPH_Appconfig.isOictTas(activity)){
            getDriverID();
            ll_driver_id.setVisibility(View.VISIBLE);
        }else{
            ll_driver_id.setVisibility(View.GONE);
        }
    }

    private void intialApptDateTime() {
        try {
            tv_appt_date.setText(apptDateFormated);
            tv_appt_time.setText(apptTimeFormatted);
        } catch (Exception e) {

        }
    }

    /**
     * Only the first id of each list is displayed, and both write the same tv_cntr_num. Example:
     * pickup ["A"] and dropoff ["B"] show both type rows, but the number shown is "B", because the
     * dropoff block runs last. Only a dropoff shows the terminal row.
     */
    private void initialContainer() {
        try {
            include_pickup.setVisibility(View.GONE);
            include_ground.setVisibility(View.GONE);
            iv_pickup.setVisibility(View.GONE);
            iv_ground.setVisibility(View.GONE);
            fl_terminal.setVisibility(View.GONE);
            String message = data.getString("message");
            if (message.equals("")) {

                JSONArray pickup = data.getJSONArray("pickup");
                JSONArray dropoff = data.getJSONArray("dropoff");

                // only the first container of each list is shown
                if (pickup != null && pickup.length() > 0) {
                    // If the first element cannot be read as a string, cntrId stays "" and
                    // setContainerIdTextView shows "-".
                    String cntrId = "";
                    try {
                        cntrId = pickup.getString(0);
                    } catch (Exception  e) {
                    }
                    include_pickup.setVisibility(View.VISIBLE);
                    iv_pickup.setVisibility(View.VISIBLE);
                    setContainerIdTextView(cntrId);
                }
                if (dropoff != null && dropoff.length() > 0) {
                    String cntrId = "";
                    try {
                        cntrId = dropoff.getString(0);
                    } catch (Exception e) {
                    }
                    include_ground.setVisibility(View.VISIBLE);
                    iv_ground.setVisibility(View.VISIBLE);
                    fl_terminal.setVisibility(View.VISIBLE);
                    setContainerIdTextView(cntrId);
                    // terminalName was set by getTerminal in init. If that read failed, null is
                    // passed here.
                    tv_terminal.setText(terminalName);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The contact row is shown only for a non-null, non-empty full phone number.
     */
    private void initialContactPhoneNumber() {
        ll_contact_phone_num.setVisibility(View.GONE);
        if (full_phone_number == null || full_phone_number.isEmpty()) {

        }else{
            ll_contact_phone_num.setVisibility(View.VISIBLE);
            tv_full_phone_num.setText(full_phone_number);
        }
    }

    /**
     * Builds and sends the create request. Its shape follows the same split as init: drivers and
     * agents off OICT send one container object with empty pickup, dropoff and phone fields, and
     * everyone else sends the availability-based date, time and container arrays.
     */
    private void createAppt() {
        HPH_WebserviceData data = new HPH_WebserviceData();
        data.id = HPH_Appconfig.id_tas_appointment_create;
        data.url = HPH_Appconfig.url_tas_appointment_create;
        String driver_id_full = "";

        // Matches the condition of init's else branch, so the request shape matches the summary
        // the user saw.
        if(!HPH_Appconfig.isOictTas(activity) && (user_type.equals(user_type_driver) || user_type.equals(user_type_agent))){
            // Re-reads every container field from appointment_search just before the request, so
            // the values sent are current at the moment of confirming.
            getWebServiceContainersInfo();
            try{
                containerListObject = new JSONObject();
                containerListObject.put("job_type", job_type);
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
                containerListObject.put("owner", owner);
                containerList = new JSONArray();
                containerList.put(containerListObject);
                phone_number = "";
                country_code = "";
                // A null driver_id_input throws here; the catch then skips building and sending
                // the request entirely.
                if(!driver_id_input.isEmpty()){
                    driver_id_full = driver_id_input;
                }else{
                    driver_id_full = "";
                }
                pickupList = new ArrayList<String>();
                dropoffList = new ArrayList<String>();
                // This branch sends the date and time extras and the terminalId loaded by
                // getFullEmptyTerminal. The pickup and dropoff arrays come from the two
                // just-emptied lists.
                data.request_json = HPH_WebserviceManager.getJSONObject_tas_appointment_create(date, HPH_Appconfig.gettimezone(), time, terminalId, driver_id_full, containerList, HPH_Appconfig.getJsonArray(pickupList), HPH_Appconfig.getJsonArray(dropoffList), country_code, phone_number);
                HPH_WebserviceManager.manager().hph_request_other(data);
            }catch(Exception e){
                e.printStackTrace();
            }
        }else{
            // phoneNumber is set by getFullPhoneNumber; when it was not set, "" is sent. The country code
            // is sent only with a non-empty phone number; otherwise both are sent as "".
            phone_number = phoneNumber == null ? "" : phoneNumber;
            country_code = "";
            if(!phone_number.isEmpty()){
                country_code = HPH_Appconfig._country_code;
            }
            // No container objects are sent on this path; the containers travel only in ja_pickup
            // and ja_dropoff, which are null when the availability message was non-empty.
            containerList = new JSONArray();
            if(!driver_id_input.isEmpty()){
                driver_id_full = driver_id_input;
            }
            // apptDate is "" unless getApptDateTime found an empty message. apptTime is whatever
            // the last read of tas_ws_jsonObj produced.
            data.request_json = HPH_WebserviceManager.getJSONObject_tas_appointment_create(apptDate, HPH_Appconfig.gettimezone(), apptTime, terminalId, driver_id_full, containerList, ja_pickup, ja_dropoff, country_code, phone_number);
            HPH_WebserviceManager.manager().hph_request_other(data);
        }
    }

    /**
     * Reads are sequential, so a missing key stops at that point. Fields read before it hold fresh
     * values and the rest keep their previous ones.
     */
    private void getWebServiceContainersInfo(){
        try {
            container_id = HPH_Appconfig.appointment_search.getString("container_id");
            container_mode = HPH_Appconfig.appointment_search.getString("container_mode");
            full_empty_indr = HPH_Appconfig.appointment_search.getString("full_empty_indr");
            booking_no = HPH_Appconfig.appointment_search.getString("booking_no");
            coreor_number = HPH_Appconfig.appointment_search.getString("coreor_number");
            container_size = HPH_Appconfig.appointment_search.getString("container_size");
            container_type = HPH_Appconfig.appointment_search.getString("container_type");
            voy_company_code = HPH_Appconfig.appointment_search.getString("voy_company_code");
            voy_vessel_code = HPH_Appconfig.appointment_search.getString("voy_vessel_code");
            voy_voyage_code = HPH_Appconfig.appointment_search.getString("voy_voyage_code");
            tractor_company_code = HPH_Appconfig.appointment_search.getString("tractor_company_code");
            eido_pin = HPH_Appconfig.appointment_search.getString("eido_pin");
            owner = HPH_Appconfig.appointment_search.getString("container_owner");
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same field set as getWebServiceContainersInfo, but read from the stored container of the
     * appointment being edited. It also replaces job_type, which the edit methods then compare.
     */
    private void getReadContainersArray(){
        try{
            job_type = HPH_Appconfig.appointment_read_containers.getString("job_type");
            container_id = HPH_Appconfig.appointment_read_containers.getString("container_id");
            container_mode = HPH_Appconfig.appointment_read_containers.getString("container_mode");
            full_empty_indr = HPH_Appconfig.appointment_read_containers.getString("full_empty_indr");
            booking_no = HPH_Appconfig.appointment_read_containers.getString("booking_no");
            coreor_number = HPH_Appconfig.appointment_read_containers.getString("coreor_number");
            container_size = HPH_Appconfig.appointment_read_containers.getString("container_size");
            container_type = HPH_Appconfig.appointment_read_containers.getString("container_type");
            voy_company_code = HPH_Appconfig.appointment_read_containers.getString("voy_company_code");
            voy_vessel_code = HPH_Appconfig.appointment_read_containers.getString("voy_vessel_code");
            voy_voyage_code = HPH_Appconfig.appointment_read_containers.getString("voy_voyage_code");
            tractor_company_code = HPH_Appconfig.appointment_read_containers.getString("tractor_company_code");
            eido_pin = HPH_Appconfig.appointment_read_containers.getString("eido_pin");
            owner = HPH_Appconfig.appointment_read_containers.getString("container_owner");
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds and sends the update request for appointment_id. Both branches send apptDate and
     * apptTime read from the availability data.
     */
    private void updateAppt() {
        Log.d(TAG,"updateAppt(): entry");
        HPH_WebserviceData data = new HPH_WebserviceData();
        data.id = HPH_Appconfig.id_tas_appointment_update;
        data.url = HPH_Appconfig.url_tas_appointment_update;
        // Unlike createAppt, this test does not consult isOictTas. A driver or agent therefore
        // takes this branch on either terminal type.
        if(user_type.equals(user_type_driver) || user_type.equals(user_type_agent)){
            Log.d(TAG,"updateAppt(): user type case 1");
            // Refreshes the container fields and job_type from the stored container just before
            // sending.
            getReadContainersArray();
            try{
                containerListObject = new JSONObject();
                containerListObject.put("job_type", job_type);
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
                containerListObject.put("owner", owner);
                containerList = new JSONArray();
                containerList.put(containerListObject);
                phone_number = "";
                country_code = "";
                driverID = "";
                // A null driver_id_input throws here and the catch skips sending the update.
                if(!driver_id_input.isEmpty()){
                    driverID = driver_id_input;
                }else{
                    driverID = "";
                }
                pickupList = new ArrayList<String>();
                dropoffList = new ArrayList<String>();
                data.request_json = HPH_WebserviceManager.getJSONObject_tas_appointment_update(appointment_id, apptDate, HPH_Appconfig.gettimezone(), apptTime, driverID, containerList, HPH_Appconfig.getJsonArray(pickupList), HPH_Appconfig.getJsonArray(dropoffList), country_code, phone_number);
                HPH_WebserviceManager.manager().hph_request_other(data);
            }catch(Exception e) {
                e.printStackTrace();
            }
        }else{
            Log.d(TAG,"updateAppt(): user type case 2");
            // Same phone rule as the create request: the country code is added only when a phone
            // number is present. Here the driver id is always sent as "".
            String phone = phoneNumber == null ? "" : phoneNumber;
            String code = "";
            if(!phone.isEmpty()){
                code = HPH_Appconfig._country_code;
            }
            driverID = "";
            containerList = new JSONArray();
            data.request_json = HPH_WebserviceManager.getJSONObject_tas_appointment_update(appointment_id, apptDate, HPH_Appconfig.gettimezone(), apptTime, driverID, containerList, ja_pickup, ja_dropoff, code, phone);
            HPH_WebserviceManager.manager().hph_request_other(data);
        }
    }

    /**
     * Creates the shared dialog in its loading state. Back and outside touches cannot cancel it,
     * so it stays until a reply or a button closes it.
     */
    private void showDialogCreateApptLoading() {
        String title= getString(R.string.tas_dialog_create_appt_title);
        String message_desc_loading = getString(R.string.tas_dialog_create_appt_desc_loading);
        String btn1_title = "";

        if(isEditAppt || isEditDriverIdAppt){
            title = getString(R.string.tas_dialog_edit_appt_title);
        }
        // Closes the screen with RESULT_OK and key_act_back_finish. For truck-manifest entry it
        // also adds the return step and the appointment-list flag.
        HPH_Appconfig.TasDialogListenerBtn1 btn1_listener = new HPH_Appconfig.TasDialogListenerBtn1() {
            @Override
            public void onClickBtn1() {
                if(isEditAppt || isEditDriverIdAppt){
                    HPH_Appconfig.setga(HPH_Appconfig.ga_cate_edit_tas_appt, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_ok_btn);
                }else{
                    HPH_Appconfig.setga(HPH_Appconfig.ga_cate_new_tas_appt, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_ok_btn);
                }

                ad_create_appt_loading.dismiss();
                Intent returnIntent = new Intent();
                if(enterFromTruckManifest){
                    returnIntent.putExtra("back_to_step", HPH_TMEnum.TMStep.ContainerOnChassis);
                    returnIntent.putExtra("key_coc_action_show_appointment_list", true);
                }
                returnIntent.putExtra(HPH_Appconfig.key_act_back_finish, true);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        };
        HPH_Appconfig.TasDialogListenerBtn2 btn2_listener = new HPH_Appconfig.TasDialogListenerBtn2() {
            @Override
            public void onClickBtn2() {
                ad_create_appt_loading.dismiss();
            }
        };
        HPH_Appconfig.TasDialogListenerClose close_listener = new HPH_Appconfig.TasDialogListenerClose() {
            @Override
            public void onClickClose() {
                ad_create_appt_loading.dismiss();
            }
        };
        // Button 1 gets btn1_listener; the two null slots and the empty strings are passed
        // straight to showTasDialog.
        ad_create_appt_loading = HPH_Appconfig.showTasDialog(this, btn1_listener, null, btn2_listener, null, title, message_desc_loading, null, "", null, null);
        ad_create_appt_loading.setCanceledOnTouchOutside(false);
        ad_create_appt_loading.setCancelable(false);
        // The true argument with an empty button title is the loading call;
        // showCreateApptCompletedDialog and showCreateApptErrorDialog later call the same method
        // with false.
        HPH_Appconfig.updateTasDialog(ad_create_appt_loading, true, message_desc_loading, btn1_title);
    }

    /**
     * Reuses the dialog from showDialogCreateApptLoading, so it must be called only after that
     * dialog exists. The description switches to the edit text in either edit mode.
     */
    public void showCreateApptCompletedDialog() {
        String title_second = getString(R.string.tas_dialog_create_appt_desc);
        String btn1_title = getString(R.string.ok);
        ad_create_appt_loading.setCanceledOnTouchOutside(false);
        ad_create_appt_loading.setCancelable(false);
        if(isEditAppt || isEditDriverIdAppt){
            title_second = getString(R.string.tas_dialog_edit_appt_desc);
        }

        HPH_Appconfig.updateTasDialog(ad_create_appt_loading, false, title_second, btn1_title);

        // Content descriptions are applied after the update, so they reach the dialog's views in
        // their final state. The button's label is described only when fl_btn1 is found.
        HPH_Appconfig.setContentDescription(ad_create_appt_loading.findViewById(R.id.view_dialog), "view_tas_summary_alert");
        HPH_Appconfig.setContentDescription(ad_create_appt_loading.findViewById(R.id.tv_title), "tv_dialog_title");
        HPH_Appconfig.setContentDescription(ad_create_appt_loading.findViewById(R.id.tv_desc), "tv_dialog_message");
        View fl_btn1 = ad_create_appt_loading.findViewById(R.id.fl_btn1);
        HPH_Appconfig.setContentDescription(fl_btn1, "btn_dialog_button");
        if(fl_btn1 != null){
            HPH_Appconfig.setContentDescription(fl_btn1.findViewById(R.id.tv_btn_name), "btn_dialog_button.text");
        }
    }

    /**
     * Switches the same dialog to the server's error message with an OK button. The button logs an
     * analytics event and dismisses the dialog, leaving the screen open so the user can retry.
     */
    public void showCreateApptErrorDialog(String message) {
        String btn1_title = getString(R.string.ok);
        HPH_Appconfig.TasDialogListenerBtn1 btn1_listener = new HPH_Appconfig.TasDialogListenerBtn1() {
            @Override
            public void onClickBtn1() {
                if(isEditAppt || isEditDriverIdAppt){
                    HPH_Appconfig.setga(HPH_Appconfig.ga_cate_edit_tas_appt, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_ok_btn);
                }else{
                    HPH_Appconfig.setga(HPH_Appconfig.ga_cate_new_tas_appt, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_ok_btn);
                }

                ad_create_appt_loading.dismiss();
            }
        };
        ad_create_appt_loading.setCanceledOnTouchOutside(false);
        ad_create_appt_loading.setCancelable(false);
        // Normal users get the overload without a listener. Drivers and agents get btn1_listener,
        // which only dismisses.
        if(user_type.equals(user_type_normal)){
            HPH_Appconfig.updateTasDialog(ad_create_appt_loading, false, message, btn1_title);
        }else{
            HPH_Appconfig.updateTasDialog(ad_create_appt_loading, false, message, btn1_title, btn1_listener);
        }

        HPH_Appconfig.setContentDescription(ad_create_appt_loading.findViewById(R.id.view_dialog), "view_tas_summary_alert");
        HPH_Appconfig.setContentDescription(ad_create_appt_loading.findViewById(R.id.tv_title), "tv_dialog_title");
        HPH_Appconfig.setContentDescription(ad_create_appt_loading.findViewById(R.id.tv_desc), "tv_dialog_message");
        View fl_btn1 = ad_create_appt_loading.findViewById(R.id.fl_btn1);
        HPH_Appconfig.setContentDescription(fl_btn1, "btn_dialog_button");
        if(fl_btn1 != null){
            HPH_Appconfig.setContentDescription(fl_btn1.findViewById(R.id.tv_btn_name), "btn_dialog_button.text");
        }
    }

    /**
     * Re-enables the confirm button and stops the spinner started in the click handler. It also
     * re-applies the non-cancelable flags to the dialog, which must exist.
     */
    private void stopLoadingAnimationNext() {
        ad_create_appt_loading.setCanceledOnTouchOutside(false);
        ad_create_appt_loading.setCancelable(false);
        rl_next.setEnabled(true);
        fl_loading_next.setVisibility(View.GONE);
        HPH_Animation.stopAnimation(rotateAnimation_next);
    }

    /**
     * Handles only the create and update ids; replies with any other id are ignored. A successful
     * reply becomes a success or error dialog, and a failed one closes the dialog. In every
     * handled case the confirm button is re-enabled.
     */
    @Override
    public void hph_response(HPH_WebserviceData data) {
        if (data.success && data.id == HPH_Appconfig.id_tas_appointment_create) {
            JSONObject json_data = null;
            String message = null;
            try {
                // Success is decided by whether "data" holds a string "message"; its value is not
                // used. Otherwise "error.message" is shown. When neither exists, only stack traces
                // are printed and the dialog stays in its loading text.
                json_data = data.json.getJSONObject("data");
                message = json_data.getString("message");
                showCreateApptCompletedDialog();
            }catch(Exception ex) {
                ex.printStackTrace();
                try {
                    JSONObject json_error = data.json.getJSONObject("error");
                    message = json_error.getString("message");
                    showCreateApptErrorDialog(message);
                }catch(JSONException err) {
                    err.printStackTrace();
                }
            }
            // Runs after the dialog update, whatever the outcome of the parsing above.
            stopLoadingAnimationNext();
        }else if(data.success && data.id == HPH_Appconfig.id_tas_appointment_update){
            JSONObject json_data = null;
            String message = null;
            try {
                json_data = data.json.getJSONObject("data");
                message = json_data.getString("message");
                showCreateApptCompletedDialog();
            }catch(Exception ex) {
                ex.printStackTrace();
                try {
                    JSONObject json_error = data.json.getJSONObject("error");
                    message = json_error.getString("message");
                    showCreateApptErrorDialog(message);
                }catch(JSONException err) {
                    err.printStackTrace();
                }
            }
            stopLoadingAnimationNext();
        }
        else if(!data.success && data.id == HPH_Appconfig.id_tas_appointment_create){
            // A failed call closes the loading dialog without a message and leaves the user on the
            // summary with the button enabled.
            stopLoadingAnimationNext();
            ad_create_appt_loading.dismiss();
        }
        else if(!data.success && data.id == HPH_Appconfig.id_tas_appointment_update){
            stopLoadingAnimationNext();
            ad_create_appt_loading.dismiss();
        }
    }

}
