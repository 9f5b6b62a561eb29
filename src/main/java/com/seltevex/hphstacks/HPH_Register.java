/*
 * Runs a registration form: it binds the form's views, shows service checkboxes and dependent rows
 * according to stored display preferences, keeps one error flag per field, sends the form as one
 * web service request and paints the server's field errors back onto the rows. Edits and checkbox
 * changes flow through setErrorValue, emailError or phoneError into showErrorMessages, which sets
 * the submit button's neutral, red or green state. Responses reach hph_response because
 * onCreateView and onResume register this fragment as the callback. In phone mode a country list
 * is fetched, and its calling code is kept in static HPH_Appconfig fields that the submit handler
 * reads.
 */
package com.seltevex.hphstacks;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTabHost;

import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_Fragment;
import com.seltevex.hphstacks.model.HPH_WebserviceData;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

public class HPH_Register extends HPH_Fragment implements HPH_WebserviceInterface {

    /**
     * Root view, inflated only while this field is null and then kept. Later onCreateView calls
     * reuse it, so every view that initView looks up is the same object on each pass, and
     * listeners or watchers added earlier are still attached.
     */
    private View v_main = null;
    private static final String TAG = "HPH_Register";

    private EditText et_first_name, et_last_name, et_residence_id, et_bayan_code, et_company_name, et_position, et_email_addr, et_pw,et_phone;

    private RelativeLayout rl_first_name, rl_first_name_err, rl_last_name, rl_last_name_err, rl_company_name, rl_company_name_err,
            rl_position, rl_position_err, rl_email_addr, rl_email_addr_err, rl_residence_id,
            rl_bayan_code, rl_residence_id_err, rl_bayan_code_err,
            rl_password, btn_reg, rl_password_err;
    private ImageView im_first_name_success, im_last_name_success, im_residence_id_success, im_bayan_code_success,
            im_company_name_success, im_position_success, im_email_addr_success, cb_show_pw, success_icon, error_icon;

    private TextView enter_first_name, enter_last_name,enter_residence_id,enter_bayan_code, enter_company_name, enter_position, enter_email,
            enter_password, tx_accept, tx_btn_reg, reg_error_hint, title, terms_of_use, text_privacy, tx_first_name_hint,
            tx_last_name_hint,tx_residence_id_hint,tx_bayan_code_hint, tx_company_name_hint, tx_position_hint, tx_email_hint, tx_password_hint,text_dot,text_privacy_2;

    private CheckBox cb_service_1, cb_service_2, cb_service_3, cb_service_4, cb_service_5, cb_service_6, cb_terms_of_use, cb_service_7, cb_service_8
            , cb_service_9;

    private LinearLayout ll_cb_service_1, ll_cb_service_2, ll_cb_service_3, ll_cb_service_4, ll_cb_service_5, ll_cb_service_6,
            services_row, ll_cb_service_7, ll_cb_service_8, ll_cb_service_9,ll_email_and_phone,ll_phone_country,ll_calling_code,ll_text_privacy_2;

    private ScrollView reg_scrollview;
    private FragmentTabHost mTabHost;
    /**
     * Number of field errors reported in the latest registration response. It is reset to 0 in
     * initView, in resetFields2 and at the start of each registration response, and is only
     * incremented while the server's error object is parsed.
     */
    private int errorCounter = 0;
    /**
     * One flag per form field, indexed by the err_ constants. It stays null until resetErr first
     * runs, and getErrCnt counts a null array as zero errors.
     */
    private boolean[] error;
    /**
     * Row ids in the same order as the err_ indices, so error[i] belongs to the row errorViews[i].
     * For example err_residence_id is 9 and errorViews[9] is R.id.residence_id_row.
     * getFirstErrView depends on this pairing, so both must change together.
     */
    private int[] errorViews = new int[]{R.id.first_name_row, R.id.last_name_row, R.id.company_name_row, R.id.position_row, R.id.email_row, R.id.phone_row, R.id.password_row,R.id.driver_id_row,R.id.company_email_row,R.id.residence_id_row,R.id.bayan_code_row};
    /**
     * Indices into error and errorViews. They do not follow the on-screen order: residence ID and
     * bayan code come last as 9 and 10, after company email at 8.
     */
    private int err_first_name = 0, err_last_name = 1, err_company_name = 2, err_position = 3, err_email = 4,err_residence_id = 9,err_bayan_code = 10, err_phone = 5, err_password = 6, err_driver_id = 7, err_company_email = 8 ;
    /**
     * Size that resetErr gives the error array. It matches the eleven err_ indices (0 to 10) and
     * the length of errorViews.
     */
    private int errorCount = 11;
    private Activity act = null;
    /**
     * True while the password is shown as plain text. The show-password icon flips it, and
     * resetFields2 sets it back to false.
     */
    private boolean showPwFlag = false;
    /**
     * Read in initView from the app_tas_services_is_oict preference. When true, cb_service_8 also
     * requires the driver ID row, keeps that row visible and can give its label the optional
     * suffix.
     */
    private boolean isShowTasAgencyDriverID = false;

    private EditText et_driver_id;

    private EditText et_company_email;

    private RelativeLayout rl_driver_id, rl_company_email, rl_driver_id_err, rl_company_email_addr_err, rl_im_email, rl_im_phone, rl_phone, rl_phone_err;
    private ImageView im_radio_email, im_radio_phone, im_driver_id_success, im_company_email_addr_success, im_phone_success;
    private TextView enter_driver_id, enter_company_email, tx_driver_id_hint, tx_company_mail_hint, tx_password_hint_2, tx_phone_hint, tx_reg_intro,tx_enter_password, tx_service_1, tx_service_2, tx_service_3, tx_service_4, tx_service_5, tx_service_6, tx_service_7, tx_service_8, tx_service_9, tx_service_intro,enter_phone,calling_code;

    private View view_6dp,view_6dp_2;

    /**
     * Contact mode the user picked, true for email. It only takes effect while SMS is enabled,
     * because isEmailEnabled ignores it otherwise.
     */
    private boolean isEmail = true;
    /**
     * Set after the last text watcher is attached. Because the root view and its fields are
     * reused, later initView passes skip adding watchers, so a second watcher never stacks on the
     * same field.
     */
    private boolean isWatcherAdded = false;
    /**
     * Country entries from the last country list response, handed to the country dialog. It is
     * null until that response arrives, or if the response had no countries array.
     */
    private JSONArray countries;

    /**
     * True after a successful registration painted the button green. While it is true, the submit
     * touch listener consumes touches so the button cannot be pressed. Any non-success
     * showErrorMessages call clears it.
     */
    private boolean checkIsSuccess = false;

    /**
     * Registers this fragment as the web service callback, then clears the form when isResetField
     * is set. onCreateView sets that flag, so only the first resume after a view is created wipes
     * the form and scrolls to the top, and later resumes keep what was typed.
     */
    public void onResume() {
        HPH_WebserviceManager.manager().setcallback(getActivity(), this);
        super.onResume();

        if (isResetField) {
            resetFields();
            isResetField = false;
        }
    }

    public void onPause() {
        super.onPause();
    }

    /**
     * Stores this instance in the inherited fragment field before the superclass onCreate runs.
     */
    public void onCreate(Bundle savedInstanceState) {
        fragment = this;
        super.onCreate(savedInstanceState);
    }

    /**
     * True only while onCreateView runs. setEmailPhoneLayouts checks it so that the first layout
     * pass does not move focus to the email or phone field.
     */
    boolean isInitial = true;
    /**
     * Registers the callback, inflates the layout only the first time, then rebinds all views and
     * listeners through initView. Setting isResetField afterwards makes the following onResume
     * clear the form.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isInitial = true;

        HPH_WebserviceManager.manager().setcallback(getActivity(), this);
        if (v_main == null) {
            act = getActivity();
            this.v_main = inflater.inflate(R.layout.hph_register, container, false);
        }
        // Reports the screen name "Register" through HPH_Appconfig.
        HPH_Appconfig.setga_screen(getActivity(), "Register");
        // isInitial is still true here, so initView focuses the first name field and not the email
        // or phone field.
        initView();
        isResetField = true;
        isInitial = false;
        return v_main;
    }

    /**
     * Binds every view, applies the preference-driven visibility and installs all listeners. It
     * runs on each onCreateView, so click and check listeners are replaced each time, while text
     * watchers are guarded by isWatcherAdded. Clearing the success flag, the error counter and the
     * error flags first means a form that was left green or red starts out neutral.
     */
    private void initView() {
        checkIsSuccess = false;
        errorCounter = 0;
        resetErr();

        // The tab host and the header title belong to the hosting activity, not to v_main, so they
        // are looked up on the activity.
        mTabHost = (FragmentTabHost) getActivity().findViewById(android.R.id.tabhost);

        title = (TextView) getActivity().findViewById(R.id.tv_header);

        title.setText(getResources().getString(R.string.registration_title));
        et_first_name = (EditText) v_main.findViewById(R.id.first_name_edittext);
        et_last_name = (EditText) v_main.findViewById(R.id.last_name_edittext);
        et_residence_id = (EditText) v_main.findViewById(R.id.residence_id_edittext);
        et_bayan_code = (EditText) v_main.findViewById(R.id.bayan_code_edittext);
        et_company_name = (EditText) v_main.findViewById(R.id.company_name_edittext);
        et_position = (EditText) v_main.findViewById(R.id.position_edittext);
        et_email_addr = (EditText) v_main.findViewById(R.id.email_edittext);
        et_pw = (EditText) v_main.findViewById(R.id.password_edittext);
        et_driver_id = (EditText) v_main.findViewById(R.id.driver_id_edittext);
        et_company_email = (EditText) v_main.findViewById(R.id.company_email_edittext);
        rl_driver_id = (RelativeLayout) v_main.findViewById(R.id.driver_id_row);
        rl_company_email = (RelativeLayout) v_main.findViewById(R.id.company_email_row);
        services_row = (LinearLayout) v_main.findViewById(R.id.services_row);

        ll_cb_service_1 = (LinearLayout) v_main.findViewById(R.id.ll_service_option_1);
        ll_cb_service_2 = (LinearLayout) v_main.findViewById(R.id.ll_service_option_2);
        ll_cb_service_3 = (LinearLayout) v_main.findViewById(R.id.ll_service_option_3);
        ll_cb_service_4 = (LinearLayout) v_main.findViewById(R.id.ll_service_option_4);
        ll_cb_service_5 = (LinearLayout) v_main.findViewById(R.id.ll_service_option_5);
        ll_cb_service_6 = (LinearLayout) v_main.findViewById(R.id.ll_service_option_6);
        ll_cb_service_7 = (LinearLayout) v_main.findViewById(R.id.ll_service_option_7);
        ll_cb_service_8 = (LinearLayout) v_main.findViewById(R.id.ll_service_option_8);
        ll_cb_service_9 = (LinearLayout) v_main.findViewById(R.id.ll_service_option_9);

        cb_service_1 = (CheckBox) v_main.findViewById(R.id.service_option_1);
        cb_service_2 = (CheckBox) v_main.findViewById(R.id.service_option_2);
        cb_service_3 = (CheckBox) v_main.findViewById(R.id.service_option_3);
        cb_service_4 = (CheckBox) v_main.findViewById(R.id.service_option_4);
        cb_service_5 = (CheckBox) v_main.findViewById(R.id.service_option_5);
        cb_service_6 = (CheckBox) v_main.findViewById(R.id.service_option_6);
        cb_terms_of_use = (CheckBox) v_main.findViewById(R.id.cb_tou);
        cb_show_pw = (ImageView) v_main.findViewById(R.id.show_pw);
        cb_service_7 = (CheckBox) v_main.findViewById(R.id.service_option_7);
        cb_service_8 = (CheckBox) v_main.findViewById(R.id.service_option_8);
        cb_service_9 = (CheckBox) v_main.findViewById(R.id.service_option_9);

        tx_service_1 = (TextView) v_main.findViewById(R.id.service_option_1_text);
        tx_service_2 = (TextView) v_main.findViewById(R.id.service_option_2_text);
        tx_service_3 = (TextView) v_main.findViewById(R.id.service_option_3_text);
        tx_service_4 = (TextView) v_main.findViewById(R.id.service_option_4_text);
        tx_service_5 = (TextView) v_main.findViewById(R.id.service_option_5_text);
        tx_service_6 = (TextView) v_main.findViewById(R.id.service_option_6_text);
        tx_service_7 = (TextView) v_main.findViewById(R.id.service_option_7_text);
        tx_service_8 = (TextView) v_main.findViewById(R.id.service_option_8_text);
        tx_service_9 = (TextView) v_main.findViewById(R.id.service_option_9_text);

        reg_scrollview = (ScrollView) v_main.findViewById(R.id.reg_scrollview);
        terms_of_use = (TextView) v_main.findViewById(R.id.text_terms_of_use);
        text_privacy = (TextView) v_main.findViewById(R.id.text_privacy);
        text_dot = (TextView) v_main.findViewById(R.id.text_dot);
        ll_text_privacy_2 = (LinearLayout) v_main.findViewById(R.id.ll_text_privacy_2);
        text_privacy_2 = (TextView)  v_main.findViewById(R.id.text_privacy_2);


        tx_first_name_hint = (TextView) v_main.findViewById(R.id.first_name_hint);
        tx_last_name_hint = (TextView) v_main.findViewById(R.id.last_name_hint);
        tx_residence_id_hint = (TextView) v_main.findViewById(R.id.residence_id_hint);
        tx_bayan_code_hint = (TextView) v_main.findViewById(R.id.bayan_code_hint);
        tx_position_hint = (TextView) v_main.findViewById(R.id.position_hint);
        tx_company_name_hint = (TextView) v_main.findViewById(R.id.company_name_hint);
        tx_email_hint = (TextView) v_main.findViewById(R.id.email_hint);
        tx_company_mail_hint = (TextView) v_main.findViewById(R.id.company_email_hint);
        tx_password_hint = (TextView) v_main.findViewById(R.id.password_hint);
        tx_driver_id_hint = (TextView) v_main.findViewById(R.id.driver_id_hint);
        tx_password_hint_2 = (TextView) v_main.findViewById(R.id.password_hint_2);
        tx_accept = (TextView) v_main.findViewById(R.id.accept_tx);

        /**
         * Field rows, recoloured when a field has an error
         */
        rl_first_name = (RelativeLayout) v_main.findViewById(R.id.first_name_row);
        rl_last_name = (RelativeLayout) v_main.findViewById(R.id.last_name_row);
        rl_residence_id = (RelativeLayout) v_main.findViewById(R.id.residence_id_row);
        rl_bayan_code = (RelativeLayout) v_main.findViewById(R.id.bayan_code_row);
        rl_company_name = (RelativeLayout) v_main.findViewById(R.id.company_name_row);
        rl_position = (RelativeLayout) v_main.findViewById(R.id.position_row);
        rl_email_addr = (RelativeLayout) v_main.findViewById(R.id.email_row);
        rl_password = (RelativeLayout) v_main.findViewById(R.id.password_row);

        enter_first_name = (TextView) v_main.findViewById(R.id.enter_first_name);
        enter_last_name = (TextView) v_main.findViewById(R.id.enter_last_name);
        enter_residence_id = (TextView) v_main.findViewById(R.id.enter_residence_id);
        enter_bayan_code = (TextView) v_main.findViewById(R.id.enter_bayan_code);
        enter_company_name = (TextView) v_main.findViewById(R.id.enter_company_name);
        enter_position = (TextView) v_main.findViewById(R.id.enter_position);
        enter_email = (TextView) v_main.findViewById(R.id.enter_email);
        enter_password = (TextView) v_main.findViewById(R.id.enter_password);
        enter_driver_id = (TextView) v_main.findViewById(R.id.enter_driver_id);
        enter_company_email = (TextView) v_main.findViewById(R.id.enter_company_email);

        rl_first_name_err = (RelativeLayout) v_main.findViewById(R.id.first_name_row_error);
        rl_last_name_err = (RelativeLayout) v_main.findViewById(R.id.last_name_row_error);
        rl_residence_id_err = (RelativeLayout) v_main.findViewById(R.id.residence_id_row_error);
        rl_bayan_code_err = (RelativeLayout) v_main.findViewById(R.id.bayan_code_row_error);
        rl_company_name_err = (RelativeLayout) v_main.findViewById(R.id.company_name_row_error);
        rl_position_err = (RelativeLayout) v_main.findViewById(R.id.position_row_error);
        rl_email_addr_err = (RelativeLayout) v_main.findViewById(R.id.email_row_error);
        rl_password_err = (RelativeLayout) v_main.findViewById(R.id.password_row_err);
        rl_driver_id_err = (RelativeLayout) v_main.findViewById(R.id.driver_id_row_err);
        rl_company_email_addr_err = (RelativeLayout) v_main.findViewById(R.id.company_email_row_err);

        im_first_name_success = (ImageView) v_main.findViewById(R.id.first_name_icon_success);
        im_last_name_success = (ImageView) v_main.findViewById(R.id.last_name_icon_success);
        im_residence_id_success = (ImageView) v_main.findViewById(R.id.residence_id_icon_success);
        im_bayan_code_success = (ImageView) v_main.findViewById(R.id.bayan_code_icon_success);
        im_company_name_success = (ImageView) v_main.findViewById(R.id.company_name_icon_success);
        im_position_success = (ImageView) v_main.findViewById(R.id.position_icon_success);
        im_email_addr_success = (ImageView) v_main.findViewById(R.id.email_icon_success);
        im_driver_id_success = (ImageView) v_main.findViewById(R.id.driver_id_icon_success);
        im_company_email_addr_success = (ImageView) v_main.findViewById(R.id.company_email_icon_success);

        success_icon = (ImageView) v_main.findViewById(R.id.success_icon);

        reg_error_hint = (TextView) v_main.findViewById(R.id.reg_error_hints);
        error_icon = (ImageView) v_main.findViewById(R.id.reg_error_icon);

        tx_reg_intro = (TextView) v_main.findViewById(R.id.reg_intro);
        tx_enter_password = (TextView) v_main.findViewById(R.id.enter_password);
        tx_service_intro = (TextView) v_main.findViewById(R.id.service_intro);

        // Each service is shown unless its preference value is exactly "0". The calls that pass
        // "0" as a default also treat a missing preference as off, so those checkboxes stay hidden
        // until their preference is stored.
        boolean b_tas = !HPH_Appconfig.getDisplayPreferences(act, HPH_Appconfig.app_registration_services_tas_key).equals("0");
        boolean b_gateInSlip = !HPH_Appconfig.getDisplayPreferences(act, HPH_Appconfig.app_registration_services_gate_in_slip_key).equals("0");
        boolean b_copino = !HPH_Appconfig.getDisplayPreferences(act, HPH_Appconfig.app_registration_services_copino_key).equals("0");
        boolean b_eir = !HPH_Appconfig.getDisplayPreferences(act, HPH_Appconfig.app_registration_services_eir_key).equals("0");
        boolean b_vesselOperations = !HPH_Appconfig.getDisplayPreferences(act, HPH_Appconfig.app_registration_services_vessel_operations_key).equals("0");
        boolean b_vgm = !HPH_Appconfig.getDisplayPreferences(act, HPH_Appconfig.app_registration_services_vgm_key, "0").equals("0");
        boolean b_truckManifest = !HPH_Appconfig.getDisplayPreferences(act, HPH_Appconfig.app_registration_services_truck_manifest, "0").equals("0");
        boolean b_tasAgent = !HPH_Appconfig.getDisplayPreferences(act, HPH_Appconfig.app_registration_services_tas_agency, "0").equals("0");
        isShowTasAgencyDriverID = !HPH_Appconfig.getDisplayPreferences(act, HPH_Appconfig.app_tas_services_is_oict, "0").equals("0");
        boolean b_tasDriver = !HPH_Appconfig.getDisplayPreferences(act, HPH_Appconfig.app_registration_services_tas_driver, "0").equals("0");

        // When at least one service is enabled, only the disabled options are hidden. When none is
        // enabled, the whole services row is removed and resetEmailAddressField shows the company
        // email row, so that row stays visible with no service checkbox to control it.
        boolean showServicesRow = b_tas ||  b_gateInSlip ||  b_copino ||  b_eir ||  b_vesselOperations ||  b_vgm ||  b_truckManifest ||  b_tasAgent ||  b_tasDriver;
        if(showServicesRow) {
            if (!b_tas) ll_cb_service_1.setVisibility(View.GONE);
            if (!b_gateInSlip) ll_cb_service_2.setVisibility(View.GONE);
            if (!b_copino) ll_cb_service_3.setVisibility(View.GONE);
            if (!b_eir) ll_cb_service_4.setVisibility(View.GONE);
            if (!b_vesselOperations) ll_cb_service_5.setVisibility(View.GONE);
            if (!b_vgm) ll_cb_service_6.setVisibility(View.GONE);
            if (!b_truckManifest) ll_cb_service_7.setVisibility(View.GONE);
            if (!b_tasAgent) ll_cb_service_8.setVisibility(View.GONE);
            if(!b_tasDriver) ll_cb_service_9.setVisibility(View.GONE);
        } else {
            resetEmailAddressField();
            services_row.setVisibility(View.GONE);
        }


        // Letters typed into the driver ID field are upper-cased as they are entered.
        et_driver_id.setFilters(new InputFilter[] { new InputFilter.AllCaps() });


        tx_btn_reg = (TextView) v_main.findViewById(R.id.reg_text);
        btn_reg = (RelativeLayout) v_main.findViewById(R.id.reg_btn);
        // The button starts each set-up enabled. Later, the click handler disables it and
        // hph_response or a neutral showErrorMessages call enables it again.
        btn_reg.setEnabled(true);

        // The touch listener gates the click. Returning false lets the click listener below run,
        // and returning true consumes the touch. Touches are consumed while the form shows success
        // or while any error flag is set, so the submit click cannot fire in those states.
        btn_reg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // In the allowed case, press and release swap the button's background and text
                // colours. The error and success icons are hidden so only the plain label shows
                // while the button is used.
                if (!checkIsSuccess && getErrCnt()<=0 ) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        btn_reg.setBackgroundResource(R.drawable.pressed_button_background);
                        tx_btn_reg.setTextColor(getResources().getColor(R.color.highlight_blue));
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        btn_reg.setBackgroundResource(R.color.highlight_blue);
                        tx_btn_reg.setTextColor(getResources().getColor(R.color.white_dnm));
                    }
                    tx_btn_reg.setVisibility(View.VISIBLE);
                    error_icon.setVisibility(View.GONE);
                    reg_error_hint.setVisibility(View.GONE);
                    success_icon.setVisibility(View.GONE);
                    return false;
                } else {
                    return true;
                }
            }
        });

        // cb_service_1 only logs a tracking event and re-evaluates the form. It does not change
        // which extra rows are shown.
        cb_service_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Log.d(TAG, "cb_service_1 : onCheckedChanged() : isChecked = " + b);

                if (b) {
                    HPH_Appconfig.setga(HPH_Appconfig.ga_full_registration, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_check_tas);
                } else{
                    HPH_Appconfig.setga(HPH_Appconfig.ga_full_registration, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_uncheck_tas);
                }
                // Like every checkbox and text listener, this runs doChecking only once the terms
                // box is ticked. It then calls showErrorMessages with no error, which puts the
                // button back in its neutral blue state when no flag is set.
                if (cb_terms_of_use.isChecked()) doChecking();
                showErrorMessages("", false, false);
            }
        });

        // cb_service_2, 3, 4, 7 and 9 share one rule for the driver ID row. Each logs its tracking
        // event, refreshes the driver ID label and then shows or hides the row.
        cb_service_2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Log.d(TAG, "cb_service_2 : onCheckedChanged() : isChecked = " + b);

                if (b) {
                    HPH_Appconfig.setga(HPH_Appconfig.ga_full_registration, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_check_cms);
                } else {
                    HPH_Appconfig.setga(HPH_Appconfig.ga_full_registration, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_uncheck_cms);
                }
                resetDriverIDHeader();

                // Checking the box shows the driver ID row if it is hidden. Otherwise the row is
                // hidden once the other driver ID boxes (3, 4, 7 and 9, and also 8 when
                // isShowTasAgencyDriverID is true) are all unchecked. Example: unchecking 2 while
                // 4 is still checked leaves the row in place.
                if (compoundButton.isChecked() && rl_driver_id.getVisibility() == View.GONE) {
                    resetDriverIDField();
                } else if (!cb_service_3.isChecked() && !cb_service_4.isChecked() && !cb_service_7.isChecked() && !cb_service_9.isChecked() && (isShowTasAgencyDriverID && !cb_service_8.isChecked() || !isShowTasAgencyDriverID))
                    hideDriverIDField();
                if (cb_terms_of_use.isChecked()) doChecking();
                showErrorMessages("", false, false);
            }
        });

        // Same driver ID rule as cb_service_2. Here the other boxes that keep the row are 2, 4, 7,
        // 9 and, with isShowTasAgencyDriverID, 8.
        cb_service_3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Log.d(TAG, "cb_service_3 : onCheckedChanged() : isChecked = " + b);
                if (b) {
                    HPH_Appconfig.setga(HPH_Appconfig.ga_full_registration, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_check_copino);
                } else{
                    HPH_Appconfig.setga(HPH_Appconfig.ga_full_registration, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_uncheck_copino);
                }
                resetDriverIDHeader();

                if (compoundButton.isChecked() && rl_driver_id.getVisibility() == View.GONE) {
                    resetDriverIDField();
                } else if (!cb_service_2.isChecked() && !cb_service_4.isChecked() && !cb_service_7.isChecked() && !cb_service_9.isChecked() && (isShowTasAgencyDriverID && !cb_service_8.isChecked() || !isShowTasAgencyDriverID))
                    hideDriverIDField();
                if (cb_terms_of_use.isChecked()) doChecking();
                showErrorMessages("", false, false);
            }
        });

        // Same driver ID rule again. The boxes that keep the row are 2, 3, 7, 9 and, with
        // isShowTasAgencyDriverID, 8.
        cb_service_4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Log.d(TAG, "cb_service_4 : onCheckedChanged() : isChecked = " + b);
                if (b) {
                    HPH_Appconfig.setga(HPH_Appconfig.ga_full_registration, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_check_eir);
                } else{
                    HPH_Appconfig.setga(HPH_Appconfig.ga_full_registration, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_uncheck_eir);
                }
                resetDriverIDHeader();

                if (compoundButton.isChecked() && rl_driver_id.getVisibility() == View.GONE) {
                    resetDriverIDField();
                } else if (!cb_service_2.isChecked() && !cb_service_3.isChecked() && !cb_service_7.isChecked() && !cb_service_9.isChecked() && (isShowTasAgencyDriverID && !cb_service_8.isChecked() || !isShowTasAgencyDriverID))
                    hideDriverIDField();
                if (cb_terms_of_use.isChecked()) doChecking();
                showErrorMessages("", false, false);
            }
        });

        // cb_service_7 logs no tracking event. On uncheck, the row is hidden only if 2, 3, 4 and 9
        // are unchecked and, with isShowTasAgencyDriverID, 8 is unchecked too.
        cb_service_7.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Log.d(TAG, "cb_service_7 : onCheckedChanged() : isChecked = " + b);
                resetDriverIDHeader();

                if (compoundButton.isChecked() && rl_driver_id.getVisibility() == View.GONE) {
                    resetDriverIDField();
                } else {
                    if (!cb_service_2.isChecked() && !cb_service_4.isChecked() && !cb_service_3.isChecked() && !cb_service_9.isChecked() && (isShowTasAgencyDriverID && !cb_service_8.isChecked() || !isShowTasAgencyDriverID))
                        hideDriverIDField();
                    if (cb_terms_of_use.isChecked()) doChecking();
                    showErrorMessages("", false, false);
                }
            }
        });

        // cb_service_8 logs no tracking event. Boxes 8 and 9 exclude each other: checking one
        // disables the other and gives it the grey box, and unchecking it restores the normal
        // checkbox.
        cb_service_8.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Log.d(TAG, "cb_service_8 : onCheckedChanged() : isChecked = " + b);
                resetDriverIDHeader();

                if (cb_service_8.isChecked()) {
                    cb_service_9.setEnabled(false);
                    cb_service_9.setBackgroundResource(R.drawable.ubi_image_button_square_box_grey);
                } else {
                    cb_service_9.setEnabled(true);
                    cb_service_9.setBackgroundResource(R.drawable.register_checkbox);
                }

                // When checked, 8 needs the company email row and, with isShowTasAgencyDriverID,
                // the driver ID row. When unchecked, company email is hidden only if cb_service_5
                // is also unchecked, and driver ID only if 2, 3, 4, 7 and 9 are all unchecked.
                if (compoundButton.isChecked()) {
                    if (rl_company_email.getVisibility() == View.GONE) {
                        resetEmailAddressField();
                    }
                    if (isShowTasAgencyDriverID && rl_driver_id.getVisibility() == View.GONE) {
                        resetDriverIDField();
                    }
                } else {
                    if (!(rl_company_email.getVisibility() == View.GONE) && !cb_service_5.isChecked()) {
                        hideEmailAddressField();
                    }
                    if (isShowTasAgencyDriverID && !(rl_driver_id.getVisibility() == View.GONE)
                            && !cb_service_2.isChecked()
                            && !cb_service_3.isChecked()
                            && !cb_service_4.isChecked()
                            && !cb_service_7.isChecked()
                            && !cb_service_9.isChecked())
                        hideDriverIDField();

                }
                if (cb_terms_of_use.isChecked()) doChecking();
                showErrorMessages("", false, false);
            }
        });

        // Mirror of the 8 listener: checking 9 disables 8 and greys it, and unchecking 9 enables 8
        // again.
        cb_service_9.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Log.d(TAG, "cb_service_9 : onCheckedChanged() : isChecked = " + b);

                if (cb_service_9.isChecked()) {
                    cb_service_8.setEnabled(false);
                    cb_service_8.setBackgroundResource(R.drawable.ubi_image_button_square_box_grey);
                } else {
                    cb_service_8.setEnabled(true);
                    cb_service_8.setBackgroundResource(R.drawable.register_checkbox);
                }

                resetDriverIDHeader();

                // Driver ID rule as for the other boxes. The row stays while 2, 3, 4 or 7 is
                // checked, or 8 when isShowTasAgencyDriverID is true.
                if (compoundButton.isChecked() && rl_driver_id.getVisibility() == View.GONE) {
                    resetDriverIDField();
                } else if (!cb_service_2.isChecked() && !cb_service_4.isChecked() && !cb_service_7.isChecked() && !cb_service_3.isChecked() && (isShowTasAgencyDriverID && !cb_service_8.isChecked() || !isShowTasAgencyDriverID))
                    hideDriverIDField();
                if (cb_terms_of_use.isChecked()) doChecking();
                showErrorMessages("", false, false);
            }
        });

        // cb_service_5 shares the company email row with cb_service_8. Checking 5 shows the row if
        // it is hidden, and the else branch hides the row unless 8 is checked.
        cb_service_5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Log.d(TAG, "cb_service_5 : onCheckedChanged() : isChecked = " + b);
                if (b) {
                    HPH_Appconfig.setga(HPH_Appconfig.ga_full_registration, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_check_vessel_operations);
                } else{
                    HPH_Appconfig.setga(HPH_Appconfig.ga_full_registration, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_uncheck_vessel_operations);
                }

                if (compoundButton.isChecked() && rl_company_email.getVisibility() == View.GONE) {
                    Log.d(TAG, "cb_service_5 : onCheckedChanged() : checked and email layout gone");
                    resetEmailAddressField();
                } else if (!cb_service_8.isChecked())
                    hideEmailAddressField();
                if (cb_terms_of_use.isChecked()) doChecking();
                showErrorMessages("", false, false);
            }
        });

        // cb_service_6 only logs tracking events. It controls no row, is not part of doChecking,
        // and is read only when the request is built.
        cb_service_6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Log.d(TAG, "cb_service_6 : onCheckedChanged() : isChecked = " + b);
                if (b) {
                    HPH_Appconfig.setga(HPH_Appconfig.ga_full_registration, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_check_vgm);
                } else {
                    HPH_Appconfig.setga(HPH_Appconfig.ga_full_registration, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_uncheck_vgm);
                }
            }
        });

        // Tapping a service label toggles its checkbox with performClick, which fires the same
        // change listener as tapping the box.
        tx_service_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cb_service_1.performClick();
            }
        });

        tx_service_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cb_service_2.performClick();
            }
        });

        tx_service_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cb_service_3.performClick();
            }
        });

        tx_service_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cb_service_4.performClick();
            }
        });

        tx_service_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cb_service_5.performClick();
            }
        });

        tx_service_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cb_service_6.performClick();
            }
        });

        tx_service_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cb_service_7.performClick();
            }
        });

        tx_service_8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The enabled check keeps the label from toggling box 8 while box 9 has disabled
                // it. The label for 9 below does the same.
                if (cb_service_8.isEnabled()) cb_service_8.performClick();
            }
        });

        tx_service_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cb_service_9.isEnabled()) cb_service_9.performClick();
            }
        });

        // Ticking the terms box runs doChecking. Either way showErrorMessages is called with no
        // error, which re-enables the submit button when no flag is set and so undoes the disable
        // applied when submit was tapped without accepting the terms.
        cb_terms_of_use.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Log.d(TAG, "cb_terms_of_use : onCheckedChanged() : isChecked = " + b);
                if (b){
                    HPH_Appconfig.setga(HPH_Appconfig.ga_full_registration, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_accept_tc);
                } else {
                    HPH_Appconfig.setga(HPH_Appconfig.ga_full_registration, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_unaccept_tc);
                }
                if (compoundButton.isChecked()) doChecking();
                showErrorMessages("", false, false);
            }
        });

        // The "accept" text toggles the terms box the same way a direct tap does.
        tx_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HPH_Appconfig.setga(HPH_Appconfig.ga_full_registration, HPH_Appconfig.ga_action_touch, "Check Terms Of Use button");
                cb_terms_of_use.performClick();
            }
        });

        // Half alpha marks the show-password icon as off, and full alpha means the password is
        // shown as plain text.
        cb_show_pw.setAlpha(0.5f);

        cb_show_pw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (showPwFlag) {
                    HPH_Appconfig.setga(HPH_Appconfig.ga_full_registration, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_hide_password);

                    // Brings back masked password input and dims the icon.
                    et_pw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    cb_show_pw.setAlpha(0.5f);
                    showPwFlag = false;
                } else {
                    HPH_Appconfig.setga(HPH_Appconfig.ga_full_registration, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_unhide_password);

                    // Switching to plain text can change the field's typeface, so the asset font
                    // is applied right after the input type changes.
                    et_pw.setInputType(InputType.TYPE_CLASS_TEXT);
                    et_pw.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"fonts/montserrat_light.otf"));
                    cb_show_pw.setAlpha(1f);
                    showPwFlag = true;
                }
            }
        });

        terms_of_use.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        terms_of_use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HPH_Appconfig.setga(HPH_Appconfig.ga_full_registration, HPH_Appconfig.ga_action_touch, "Accept Terms of Use button");

                // Opens the terms of use screen as a separate activity.
                Intent intent_term = new Intent(act, HPH_TermsOfUse.class);
                startActivity(intent_term);
            }
        });
        text_privacy.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        text_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The privacy policy address is read from display preferences under
                // bu_privacy_policy_key and opened with an ACTION_VIEW intent.
                startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(HPH_Appconfig.getDisplayPreferences(getContext(), HPH_Appconfig.bu_privacy_policy_key))
                ));
            }
        });

        // When the privacy link wraps, show it on its own line instead
        text_privacy.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself first, so the line check runs only on the first draw
                // after set-up.
                text_privacy.getViewTreeObserver().removeOnPreDrawListener(this);
                int lineCount = text_privacy.getLineCount();
                Log.d(TAG,"initView() : lineCount = "+lineCount);
                // When the inline link wraps, it and the separating dot are hidden and the
                // second-line link gets the same underline and click handling.
                if (lineCount > 1) {
                    text_privacy.setVisibility(View.GONE);
                    text_dot.setVisibility(View.GONE);
                    ll_text_privacy_2.setVisibility(View.VISIBLE);
                    text_privacy_2.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                    text_privacy_2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(HPH_Appconfig.getDisplayPreferences(getContext(), HPH_Appconfig.bu_privacy_policy_key))
                            ));
                        }
                    });
                }
                // Returning false cancels this one draw pass, so the next frame draws the changed
                // layout instead of the wrapped one.
                return false;
            }
        });

        // addTextChangedListener

        if (!isWatcherAdded)
        et_first_name.addTextChangedListener(new TextWatcher() {
            // Each field watcher first runs doChecking when the terms box is ticked, then clears
            // the field's error styling if it is shown, hides its success tick and clears its
            // flag. setErrorValue paints the error state even for a count of 0, so the
            // showErrorMessages call that follows is what brings back the neutral button once no
            // flags remain.
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (cb_terms_of_use.isChecked()) doChecking();

                    if (rl_first_name_err.getVisibility()==View.VISIBLE) {
                        rl_first_name_err.setVisibility(View.GONE);
                        rl_first_name.setBackgroundColor(getResources().getColor(R.color.white));
                        enter_first_name.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm_3));
                        et_first_name.setBackgroundColor(getResources().getColor(R.color.white));
                    }

                    im_first_name_success.setVisibility(View.GONE);
                    setErrorValue(err_first_name, false);

                showErrorMessages("",false,false);
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // initView is only called from onCreateView, where isInitial is true, so the first name
        // field takes focus each time the view is created.
        if (isInitial) {
            et_first_name.requestFocus();
        }

        // Last name watcher: same pattern as first name, with its own error row, tick and
        // err_last_name flag.
        if (!isWatcherAdded)
        et_last_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (cb_terms_of_use.isChecked()) doChecking();

                if (rl_last_name_err.getVisibility()==View.VISIBLE) {
                    rl_last_name_err.setVisibility(View.GONE);
                    rl_last_name.setBackgroundColor(getResources().getColor(R.color.white));
                    enter_last_name.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm_3));
                    et_last_name.setBackgroundColor(getResources().getColor(R.color.white));
                }

                im_last_name_success.setVisibility(View.GONE);
                setErrorValue(err_last_name, false);
                showErrorMessages("",false,false);
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Residence ID watcher, clearing flag index 9.
        if (!isWatcherAdded)
        et_residence_id.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (cb_terms_of_use.isChecked()) doChecking();
                if (rl_residence_id_err.getVisibility()==View.VISIBLE) {
                    rl_residence_id_err.setVisibility(View.GONE);
                    rl_residence_id.setBackgroundColor(getResources().getColor(R.color.white));
                    enter_residence_id.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm_3));
                    et_residence_id.setBackgroundColor(getResources().getColor(R.color.white));
                }

                im_residence_id_success.setVisibility(View.GONE);
                setErrorValue(err_residence_id, false);
                showErrorMessages("",false,false);
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Bayan code watcher, clearing flag index 10.
        if (!isWatcherAdded)
        et_bayan_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (cb_terms_of_use.isChecked()) doChecking();
                if (rl_bayan_code_err.getVisibility()==View.VISIBLE) {
                    rl_bayan_code_err.setVisibility(View.GONE);
                    rl_bayan_code.setBackgroundColor(getResources().getColor(R.color.white));
                    enter_bayan_code.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm_3));
                    et_bayan_code.setBackgroundColor(getResources().getColor(R.color.white));
                }

                im_bayan_code_success.setVisibility(View.GONE);
                setErrorValue(err_bayan_code, false);
                showErrorMessages("",false,false);
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Company name watcher, clearing err_company_name.
        if (!isWatcherAdded)
        et_company_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (cb_terms_of_use.isChecked()) doChecking();

                if (rl_company_name_err.getVisibility()==View.VISIBLE) {
                    rl_company_name_err.setVisibility(View.GONE);

                    rl_company_name.setBackgroundColor(getResources().getColor(R.color.white));
                    enter_company_name.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm_3));
                    et_company_name.setBackgroundColor(getResources().getColor(R.color.white));
                }

                im_company_name_success.setVisibility(View.GONE);
                setErrorValue(err_company_name, false);
                showErrorMessages("",false,false);
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Position watcher, clearing err_position.
        if (!isWatcherAdded)
        et_position.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (cb_terms_of_use.isChecked()) doChecking();

                if (rl_position_err.getVisibility()==View.VISIBLE) {
                    rl_position_err.setVisibility(View.GONE);
                    rl_position.setBackgroundColor(getResources().getColor(R.color.white));
                    enter_position.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm_3));
                    et_position.setBackgroundColor(getResources().getColor(R.color.white));
                }

                im_position_success.setVisibility(View.GONE);
                setErrorValue(err_position, false);
                showErrorMessages("",false,false);
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The email watcher hands off to emailError, which does the same clearing. emailError is
        // also used when the contact mode switches and when the form resets.
        if (!isWatcherAdded)
        et_email_addr.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Log.d("HPH_Register", "onTextChanged() : charSequence = " + charSequence);
                emailError(false);
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The password row has no success tick, so only its styling and its flag are reset.
        if (!isWatcherAdded)
        et_pw.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (cb_terms_of_use.isChecked()) doChecking();

                if (rl_password_err.getVisibility()==View.VISIBLE) {
                    rl_password_err.setVisibility(View.GONE);
                    rl_password.setBackgroundColor(getResources().getColor(R.color.white));
                    enter_password.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm_3));
                    et_pw.setBackgroundColor(getResources().getColor(R.color.white));
                }
                setErrorValue(err_password, false);
                showErrorMessages("",false,false);
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Driver ID watcher. The field is upper-cased by its input filter before this watcher sees
        // the text.
        if (!isWatcherAdded)
        et_driver_id.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                if (cb_terms_of_use.isChecked()) doChecking();

                if (rl_driver_id_err.getVisibility()==View.VISIBLE) {
                    rl_driver_id_err.setVisibility(View.GONE);
                    rl_driver_id.setBackgroundColor(getResources().getColor(R.color.white));
                    enter_driver_id.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm_3));
                    et_driver_id.setBackgroundColor(getResources().getColor(R.color.white));
                }

                im_driver_id_success.setVisibility(View.GONE);
                setErrorValue(err_driver_id, false);
                showErrorMessages("",false,false);
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Company email watcher, clearing err_company_email.
        if (!isWatcherAdded)
        et_company_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (cb_terms_of_use.isChecked())
                    doChecking();
                if (rl_company_email_addr_err.getVisibility() == View.VISIBLE) {
                    rl_company_email_addr_err.setVisibility(View.GONE);
                    rl_company_email.setBackgroundColor(getResources().getColor(R.color.white));
                    enter_company_email.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm_3));
                    et_company_email.setBackgroundColor(getResources().getColor(R.color.white));
                }

                im_company_email_addr_success.setVisibility(View.GONE);
                setErrorValue(err_company_email, false);
                showErrorMessages("",false,false);
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // setOnClickListener

        btn_reg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Log the submit button in Google Analytics
                HPH_Appconfig.setga(HPH_Appconfig.ga_full_registration, HPH_Appconfig.ga_action_touch, "Submit button");
                hideKeyboard();

                // Submission needs the terms box ticked. Otherwise a red error is shown and the
                // button is disabled until a later neutral showErrorMessages call enables it
                // again.
                if (cb_terms_of_use.isChecked()) {
                    String first_name_ = HPH_Register.this.et_first_name.getText().toString();
                    String last_name_ = HPH_Register.this.et_last_name.getText().toString();
                    String company_name_ = HPH_Register.this.et_company_name.getText().toString();
                    String position_ = HPH_Register.this.et_position.getText().toString();
                    // Both email values are lower-cased with Locale.ROOT, so the device language
                    // cannot change how letters are mapped.
                    String email_addr_ = HPH_Register.this.et_email_addr.getText().toString().toLowerCase(Locale.ROOT);
                    String driver_id_ = HPH_Register.this.et_driver_id.getText().toString();
                    String company_email_ = HPH_Register.this.et_company_email.getText().toString().toLowerCase(Locale.ROOT);
                    String password_ = HPH_Register.this.et_pw.getText().toString();
                    String residence_id = "";
                    String bayan_code = "";

                    // Residence ID and bayan code are sent only when their config flag is on.
                    // Otherwise empty strings go out in the request.
                    if(HPH_Appconfig.isResidenceIdEnabled(getContext())){
                        residence_id = et_residence_id.getText().toString();
                    }

                    if(HPH_Appconfig.isBayanCodeEnabled(getContext())){
                        bayan_code = et_bayan_code.getText().toString();
                    }

                    String country_code = "";
                    String phone_ = "";
                    String verification_method = "email";

                    // verification by phone
                    if (!isEmailEnabled()) {
                        // Phone mode sends the stored country code and the phone number, blanks
                        // the email and sets verification_method to "phone". The country code
                        // comes from the country list response or from the country dialog result.
                        country_code = HPH_Appconfig._country_code;
                        phone_ = HPH_Register.this.et_phone.getText().toString().toLowerCase();
                        email_addr_ = "";
                        verification_method = "phone";
                    }

                    // Each service flag is sent as the string "1" when its box is checked and "0"
                    // when not.
                    String s_tas = (HPH_Register.this.cb_service_1.isChecked() ? "1" : "0");
                    String s_gate_in_slip = (HPH_Register.this.cb_service_2.isChecked() ? "1" : "0");
                    String s_copino = (HPH_Register.this.cb_service_3.isChecked() ? "1" : "0");
                    String s_eir = (HPH_Register.this.cb_service_4.isChecked() ? "1" : "0");
                    String s_truck_manifest = (HPH_Register.this.cb_service_7.isChecked() ? "1" : "0");
                    String s_tas_driver = (HPH_Register.this.cb_service_9.isChecked() ? "1" : "0");
                    // The driver ID is sent only when a box that needs it is checked: 1, 2, 3, 4,
                    // 7 or 9, or 8 when isShowTasAgencyDriverID is true. Example: with only
                    // cb_service_5 checked, driver_id_ becomes "".
                    if ((!HPH_Register.this.cb_service_1.isChecked() && !HPH_Register.this.cb_service_2.isChecked() && !HPH_Register.this.cb_service_3.isChecked() && !HPH_Register.this.cb_service_4.isChecked() && !HPH_Register.this.cb_service_7.isChecked() && !HPH_Register.this.cb_service_9.isChecked() && (isShowTasAgencyDriverID && !HPH_Register.this.cb_service_8.isChecked() || !isShowTasAgencyDriverID))) {
                        driver_id_ = "";
                    }

                    String s_tas_agent = (HPH_Register.this.cb_service_8.isChecked() ? "1" : "0");
                    String s_vessel_operations = (HPH_Register.this.cb_service_5.isChecked() ? "1" : "0");
                    // Company email is blanked only when neither 8 nor 5 is checked and its row is
                    // hidden. When the services row was removed in initView, the row stays
                    // visible, so a typed company email is still sent.
                    company_email_ = (!(HPH_Register.this.cb_service_8.isChecked() || HPH_Register.this.cb_service_5.isChecked()) && rl_company_email.getVisibility() == View.GONE) ? "" : company_email_;

                    String s_vgm = (HPH_Register.this.cb_service_6.isChecked() ? "1" : "0");

                    // The request carries id_fullregister, which is how hph_response recognises
                    // its reply.
                    HPH_WebserviceData data = new HPH_WebserviceData();
                    data.id = HPH_Appconfig.id_fullregister;
                    data.url = HPH_Appconfig.url_user_fullregister;
                    data.request_json = HPH_WebserviceManager.getJSONObject_userFullregister(first_name_, last_name_, residence_id, bayan_code, company_name_, position_, email_addr_, password_,
                            s_tas, s_tas_driver, s_tas_agent, s_gate_in_slip, s_copino, s_eir, s_vessel_operations, s_vgm, s_truck_manifest,
                            driver_id_, company_email_, country_code, phone_, verification_method);
                    HPH_WebserviceManager.manager().hph_request_other(data);
                    // The button stays disabled until hph_response enables it again, so a second
                    // tap cannot send another request while one is pending.
                    btn_reg.setEnabled(false);
                } else {
                    showErrorMessages(getString(R.string.register_terms_of_uses_error), true, false);
                    btn_reg.setEnabled(false);
                }
            }
        });

        btn_reg.setEnabled(true);

        // The email/phone switch and the phone row are looked up inside ll_email_and_phone, not
        // directly in v_main.
        ll_email_and_phone = (LinearLayout)v_main.findViewById(R.id.ll_email_and_phone);
        im_radio_email = (ImageView)ll_email_and_phone.findViewById(R.id.im_radio_email);
        rl_im_email = (RelativeLayout)ll_email_and_phone.findViewById(R.id.rl_im_email);
        rl_im_phone = (RelativeLayout)ll_email_and_phone.findViewById(R.id.rl_im_phone);
        im_radio_phone = (ImageView)ll_email_and_phone.findViewById(R.id.im_radio_phone);
        et_phone = (EditText)ll_email_and_phone.findViewById(R.id.phone_edittext);
        rl_phone = (RelativeLayout)ll_email_and_phone.findViewById(R.id.phone_row);
        tx_phone_hint = (TextView)ll_email_and_phone.findViewById(R.id.phone_hint);
        rl_phone_err = (RelativeLayout)ll_email_and_phone.findViewById(R.id.phone_row_error);
        enter_phone = (TextView)ll_email_and_phone.findViewById(R.id.enter_phone);
        im_phone_success = (ImageView)ll_email_and_phone.findViewById(R.id.phone_icon_success);
        ll_phone_country = (LinearLayout)ll_email_and_phone.findViewById(R.id.ll_phone_country);
        calling_code = (TextView)ll_email_and_phone.findViewById(R.id.calling_code);
        ll_calling_code = (LinearLayout) ll_email_and_phone.findViewById(R.id.ll_calling_code);
        view_6dp = (View) ll_email_and_phone.findViewById(R.id.view_6dp);
        view_6dp_2 = (View) ll_email_and_phone.findViewById(R.id.view_6dp_2);
        view_6dp_2.setVisibility(View.VISIBLE);

        Log.v("sms_check","HPH_Register : initView() : sms enable = "+HPH_Appconfig.isSmsEnabled(getContext()));
        // The switch is shown only when SMS is enabled for this context. The mode is always reset
        // to email on each initView, and handleEmailPhoneViews applies it to the views.
        if (HPH_Appconfig.isSmsEnabled(getContext())) {
            ll_email_and_phone.setVisibility(View.VISIBLE);
        } else {
            ll_email_and_phone.setVisibility(View.GONE);
        }
        isEmail = true;
        handleEmailPhoneViews();

        // Switching to email first clears the phone error state, then swaps the visible rows and
        // hides the keyboard. Tapping the mode that is already selected does nothing.
        rl_im_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HPH_Appconfig.setga(HPH_Appconfig.ga_full_registration, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_email_address);

                if (!isEmail) {
                    phoneError(false);
                    isEmail = true;
                    handleEmailPhoneViews();

                    HPH_Appconfig.hiddenKeyboard(getActivity());
                }
            }
        });

        // Switching to phone clears the email error state, and through handleEmailPhoneViews it
        // also sends a country list request.
        rl_im_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HPH_Appconfig.setga(HPH_Appconfig.ga_full_registration, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_phone_number);

                if (isEmail) {
                    emailError(false);
                    isEmail = false;
                    handleEmailPhoneViews();

                    HPH_Appconfig.hiddenKeyboard(getActivity());
                }
            }
        });

        if (!isWatcherAdded)
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Typing a phone number clears any phone error shown from the last response.
                phoneError(false);
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // Set after the last of the eleven watchers is added, so none of them is added a second
        // time.
        isWatcherAdded = true;

        ll_calling_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("sms_check","HPH_Register : ll_calling_code : onclick()");
                HPH_Appconfig.setga(HPH_Appconfig.ga_full_registration, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_expand_country_code_list_tab);

                // Opens the country picker with the last loaded list. The list is null when no
                // country response has arrived or the response had no countries array.
                HPH_Appconfig.showCountryDialog(HPH_Register.this, getActivity(), countries);
            }
        });

        handleSmsDisable();

        // The residence ID and bayan code rows follow their config flags on every set-up pass.
        if(HPH_Appconfig.isResidenceIdEnabled(getContext())){
            rl_residence_id.setVisibility(View.VISIBLE);
        } else{
            rl_residence_id.setVisibility(View.GONE);
        }

        if(HPH_Appconfig.isBayanCodeEnabled(getContext())){
            rl_bayan_code.setVisibility(View.VISIBLE);
        } else{
            rl_bayan_code.setVisibility(View.GONE);
        }

        // Each input, error label and control gets a fixed identifier string through
        // HPH_Appconfig.setContentDescription.
        HPH_Appconfig.setContentDescription(et_first_name,"et_first_name");
        HPH_Appconfig.setContentDescription(et_last_name,"et_last_name");
        HPH_Appconfig.setContentDescription(et_company_name,"et_company");
        HPH_Appconfig.setContentDescription(et_position,"et_company_pos");
        HPH_Appconfig.setContentDescription(et_residence_id,"et_residence");
        HPH_Appconfig.setContentDescription(et_bayan_code,"et_bayan");
        HPH_Appconfig.setContentDescription(tx_first_name_hint,"tv_first_name_error");
        HPH_Appconfig.setContentDescription(tx_last_name_hint,"tv_last_name_error");
        HPH_Appconfig.setContentDescription(tx_company_name_hint,"tv_company_error");
        HPH_Appconfig.setContentDescription(tx_position_hint,"tv_company_pos_error");
        HPH_Appconfig.setContentDescription(tx_residence_id_hint,"tv_residence_error");
        HPH_Appconfig.setContentDescription(tx_bayan_code_hint,"tv_bayan_error");
        HPH_Appconfig.setContentDescription(rl_im_email,"radio_email");
        HPH_Appconfig.setContentDescription(rl_im_phone,"radio_phone");
        HPH_Appconfig.setContentDescription(et_email_addr,"et_email");
        HPH_Appconfig.setContentDescription(tx_email_hint,"tv_email_error");
        HPH_Appconfig.setContentDescription(et_phone,"et_phone");
        HPH_Appconfig.setContentDescription(enter_phone,"tv_phone_label");
        HPH_Appconfig.setContentDescription(tx_phone_hint,"tv_phone_error");
        HPH_Appconfig.setContentDescription(calling_code,"tv_calling_code");
        HPH_Appconfig.setContentDescription(et_pw,"et_password");
        HPH_Appconfig.setContentDescription(tx_password_hint,"tv_password_error");
        HPH_Appconfig.setContentDescription(cb_show_pw,"toggle_password");

        HPH_Appconfig.setContentDescription(cb_service_2,"cb_gate_in_slip");
        HPH_Appconfig.setContentDescription(cb_service_3,"cb_copion");
        HPH_Appconfig.setContentDescription(cb_service_4,"cb_eir");
        HPH_Appconfig.setContentDescription(cb_service_5,"cb_vessel_operation");
        HPH_Appconfig.setContentDescription(cb_service_6,"cb_vgm");


        HPH_Appconfig.setContentDescription(cb_service_1,"cb_tas");
        HPH_Appconfig.setContentDescription(cb_service_8,"cb_tas_agent");
        HPH_Appconfig.setContentDescription(cb_service_9,"cb_tas_driver");
        HPH_Appconfig.setContentDescription(cb_service_7,"cb_truck_manifest");

        HPH_Appconfig.setContentDescription(et_driver_id,"et_driver_id");
        HPH_Appconfig.setContentDescription(tx_driver_id_hint,"tv_driver_error");

        HPH_Appconfig.setContentDescription(et_company_email,"et_company_email");
        HPH_Appconfig.setContentDescription(tx_company_mail_hint,"tv_company_email_error");

        HPH_Appconfig.setContentDescription(cb_terms_of_use,"cb_tou");

        HPH_Appconfig.setContentDescription(btn_reg,"btn_submit");
        HPH_Appconfig.setContentDescription(tx_btn_reg,"btn_submit.text");
        HPH_Appconfig.setContentDescription(reg_error_hint,"btn_submit.error_text");

    }

    /**
     * When SMS is off globally, the position row gets a 12 dp bottom margin. Its existing
     * LayoutParams are changed in place, so requestLayout is needed for the new margin to show.
     */
    private void handleSmsDisable(){
        if(!HPH_Appconfig.isGlobalSmsEnabled()){
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rl_position.getLayoutParams();
            params.bottomMargin = (int)HPH_Appconfig.dpToPx(getContext(),12.0f);
            rl_position.requestLayout();
        }
    }

    /**
     * Email mode is forced whenever SMS is disabled for this context. Otherwise the user's choice
     * held in isEmail decides.
     */
    private boolean isEmailEnabled(){
        if(HPH_Appconfig.isSmsEnabled(getContext())){
            return isEmail;
        }
        return true;
    }

    /**
     * Applies the effective mode to every dependent view. The local isEmail hides the field of the
     * same name and holds the result of isEmailEnabled. The calling code label is cleared first
     * and is filled again only by a country list response or by the country dialog.
     */
    private void handleEmailPhoneViews(){
        boolean isEmail = isEmailEnabled();

        calling_code.setText("");
        if (isEmail) {
            view_6dp.setVisibility(View.GONE);
        }else{
            view_6dp.setVisibility(View.VISIBLE);
        }
        updateGreenDesc(isEmail);
        setEmailPhoneRadio(isEmail);
        setEmailPhoneLayouts(isEmail);
        getCountryList(isEmail);
    }

    /**
     * The selected radio image marks the active mode, and the other one gets the plain image.
     */
    private void setEmailPhoneRadio(boolean isEmail){
        if(isEmail){
            im_radio_email.setImageResource(R.drawable.ubi_image_button_profile_circle_base_selected);
            im_radio_phone.setImageResource(R.drawable.ubi_image_button_profile_circle_base);
        } else {
            im_radio_email.setImageResource(R.drawable.ubi_image_button_profile_circle_base);
            im_radio_phone.setImageResource(R.drawable.ubi_image_button_profile_circle_base_selected);
        }
    }

    /**
     * The intro text changes with the mode.
     */
    private void updateGreenDesc(boolean isEmail){
        if(isEmail) {
            tx_reg_intro.setText(getResources().getString(R.string.registration_heading_2));
        } else{
            tx_reg_intro.setText(getResources().getString(R.string.registration_heading_2_phone_email));
        }
    }

    /**
     * Shows exactly one of the email and phone rows. Focus moves to the row just shown only when
     * not inside onCreateView.
     */
    private void setEmailPhoneLayouts(boolean isEmail){
        if(isEmail){
            rl_email_addr.setVisibility(View.VISIBLE);
            rl_phone.setVisibility(View.GONE);
            if(!isInitial) et_email_addr.requestFocus();
        } else {
            rl_email_addr.setVisibility(View.GONE);
            rl_phone.setVisibility(View.VISIBLE);
            if(!isInitial) et_phone.requestFocus();
        }
    }

    /**
     * Clears the phone row's error styling when it is shown or when isForce is true. The country
     * block is whitened too, because the server error paint colours it. It then hides the tick,
     * clears err_phone and lets showErrorMessages restore the neutral button if no flags remain.
     */
    private void phoneError(boolean isForce){
        if (cb_terms_of_use.isChecked()) doChecking();

        if (isForce || rl_phone_err.getVisibility()==View.VISIBLE) {
            rl_phone_err.setVisibility(View.GONE);
            rl_phone.setBackgroundColor(getResources().getColor(R.color.white));
            enter_phone.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm_3));
            et_phone.setBackgroundColor(getResources().getColor(R.color.white));
            ll_phone_country.setBackgroundColor(getResources().getColor(R.color.white));
        }

        im_phone_success.setVisibility(View.GONE);
        setErrorValue(err_phone, false);
        showErrorMessages("",false,false);
    }

    /**
     * Email counterpart of phoneError: it clears the email row's error styling and tick, resets
     * err_email and refreshes the button state.
     */
    private void emailError(boolean isForce){
        if (cb_terms_of_use.isChecked()) doChecking();

        if (isForce || rl_email_addr_err.getVisibility()==View.VISIBLE) {
            rl_email_addr_err.setVisibility(View.GONE);
            rl_email_addr.setBackgroundColor(getResources().getColor(R.color.white));
            enter_email.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm_3));
            et_email_addr.setBackgroundColor(getResources().getColor(R.color.white));
        }
        im_email_addr_success.setVisibility(View.GONE);
        setErrorValue(err_email, false);
        showErrorMessages("",false,false);
    }

    /**
     * Only in phone mode, requests the country list for the stored user id. hph_response handles
     * the reply under id_user_countries_list and fills the calling code label.
     */
    private void getCountryList(boolean isEmail){
        if(!isEmail) {
            String userId = HPH_Appconfig.getuserid(getActivity());
            HPH_WebserviceData data = new HPH_WebserviceData();
            data.id = HPH_Appconfig.id_user_countries_list;
            data.url = HPH_Appconfig.url_user_countries_list;
            data.request_json = HPH_WebserviceManager.getJSONObject_userCountriesList(userId);
            HPH_WebserviceManager.manager().hph_request_other(data);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 brings back calling_code and country_code extras, which are written to
        // static HPH_Appconfig fields read later by the submit handler. The label shows "+  "
        // followed by the code only when the code is non-null. A null data Intent throws inside
        // the try and is caught before any field changes.
        switch (requestCode) {
            case 1:
                HPH_Appconfig.setga(HPH_Appconfig.ga_full_registration, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_country_code_list);
                if(resultCode == Activity.RESULT_OK) {
                    try {
                        HPH_Appconfig._calling_code = data.getStringExtra("calling_code");
                        HPH_Appconfig._country_code = data.getStringExtra("country_code");
                        if (HPH_Appconfig._calling_code != null) {
                            String calling_code_text = "+  "+HPH_Appconfig._calling_code;
                            HPH_Register.this.calling_code.setText(calling_code_text);
                            phoneError(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Runs only when the view exists. resetFields2 clears the form, and the scroll to the top is
     * posted with a 50 ms delay instead of running at once. Exceptions are logged and not
     * rethrown.
     */
    public void resetFields() {
        try {
            if (v_main != null) {
                resetFields2();
                reg_scrollview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reg_scrollview.scrollTo(0, 0);
                    }
                }, 50L);
            }
        } catch (Exception e) {
            Log.d("reset_fields", "HPH_Register : " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Clears the contact error states and the error tracking first, then the texts. Each
     * setText("") fires that field's watcher. Unchecking a checked service box fires its listener,
     * so dependent rows are hidden through those listeners, and boxes 8 and 9 enable each other
     * again.
     */
    public void resetFields2() {
        Log.d("reset_fields", "HPH_Register : resetFields()");
        emailError(false);
        if (HPH_Appconfig.isSmsEnabled(getContext())) phoneError(false);

        checkIsSuccess = false;
        errorCounter = 0;
        resetErr();

        et_first_name.setText("");
        et_last_name.setText("");
        et_residence_id.setText("");
        et_bayan_code.setText("");
        et_position.setText("");
        et_email_addr.setText("");
        et_phone.setText("");
        et_pw.setText("");
        // Brings the password back to masked input and turns the show-password icon off.
        et_pw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        cb_show_pw.setAlpha(0.5f);
        showPwFlag = false;
        et_company_name.setText("");
        et_company_email.setText("");
        et_driver_id.setText("");

        cb_service_1.setChecked(false);
        cb_service_2.setChecked(false);
        cb_service_3.setChecked(false);
        cb_service_4.setChecked(false);
        cb_service_5.setChecked(false);
        cb_service_6.setChecked(false);
        cb_service_7.setChecked(false);
        cb_service_8.setChecked(false);
        cb_service_9.setChecked(false);
        cb_show_pw.setAlpha(0.5f);
        cb_terms_of_use.setChecked(false);

        im_first_name_success.setVisibility(View.GONE);
        im_last_name_success.setVisibility(View.GONE);
        im_residence_id_success.setVisibility(View.GONE);
        im_bayan_code_success.setVisibility(View.GONE);
        im_company_name_success.setVisibility(View.GONE);
        im_position_success.setVisibility(View.GONE);
        im_email_addr_success.setVisibility(View.GONE);
        im_driver_id_success.setVisibility(View.GONE);
        im_company_email_addr_success.setVisibility(View.GONE);

        im_phone_success.setVisibility(View.GONE);
    }

    /**
     * Adds " (Optional)" to the driver ID label when cb_service_8 is checked and 2, 3, 4 and 7 are
     * not, but only if isShowTasAgencyDriverID is true. If that flag is off in this case, the
     * label is left as it is. Any other mix sets the plain label. Example: 8 alone with the flag
     * on gives the optional text, while 8 with 4 gives the plain label.
     */
    private void resetDriverIDHeader() {
        if (!cb_service_2.isChecked() && !cb_service_3.isChecked()
                && !cb_service_4.isChecked() && !cb_service_7.isChecked()
                && cb_service_8.isChecked() && !cb_service_3.isChecked()) {
            if (isShowTasAgencyDriverID)
                enter_driver_id.setText(getResources().getString(R.string.registration_driver_id) + " (Optional)");
        } else {
            enter_driver_id.setText(getResources().getString(R.string.registration_driver_id));
        }
    }

    /**
     * Shows the driver ID row with neutral styling. The typed text and the err_driver_id flag are
     * left unchanged.
     */
    private void resetDriverIDField() {
        rl_driver_id.setVisibility(View.VISIBLE);
        im_driver_id_success.setVisibility(View.GONE);
        rl_driver_id_err.setVisibility(View.GONE);
        rl_driver_id.setBackgroundColor(getResources().getColor(R.color.white));
        et_driver_id.setBackgroundColor(getResources().getColor(R.color.white));
    }

    /**
     * Hides the driver ID row and clears err_driver_id, so a hidden row no longer counts toward
     * the error total. The typed text stays in the field.
     */
    private void hideDriverIDField(){
        rl_driver_id.setVisibility(View.GONE);
        im_driver_id_success.setVisibility(View.GONE);
        rl_driver_id_err.setVisibility(View.GONE);
        setErrorValue(err_driver_id, false);
    }

    /**
     * Shows the company email row with no error row, no tick and a white field.
     */
    private void resetEmailAddressField() {
        rl_company_email_addr_err.setVisibility(View.GONE);
        rl_company_email.setVisibility(View.VISIBLE);
        im_company_email_addr_success.setVisibility(View.GONE);
        et_company_email.setBackgroundColor(getResources().getColor(R.color.white));
    }

    /**
     * Hides the company email row, resets its colours and clears err_company_email, so it no
     * longer adds to the error count.
     */
    private void hideEmailAddressField(){
        rl_company_email_addr_err.setVisibility(View.GONE);
        rl_company_email.setVisibility(View.GONE);
        im_company_email_addr_success.setVisibility(View.GONE);
        rl_company_email.setBackgroundColor(getResources().getColor(R.color.white));
        et_company_email.setBackgroundColor(getResources().getColor(R.color.white));
        setErrorValue(err_company_email, false);
    }

    /**
     * Returns true when the form looks complete. First and last name, residence ID, bayan code,
     * company, position, email and password must all be non-empty, and the terms box must be
     * ticked. The service boxes then decide what else is needed. Example: only 1 needs a driver
     * ID, only 5 or 8 needs a company email, 1 with 8 needs both, and no service needs neither.
     * cb_service_6 plays no part.
     */
    private boolean doChecking() {
        String first_name_ = et_first_name.getText().toString();
        String last_name_ = et_last_name.getText().toString();
        String residence_id = et_residence_id.getText().toString();
        String bayan_code = et_bayan_code.getText().toString();
        String company_name_ = et_company_name.getText().toString();
        String position_ = et_position.getText().toString();
        String email_addr_ = et_email_addr.getText().toString();
        String password_ = et_pw.getText().toString();
        Log.d("HPH_Register", "doChecking: " + first_name_ + ", " + last_name_ + ", " + residence_id + ", " + bayan_code + ", " + company_name_ + ", " + position_ + ", " + email_addr_ + ", " + et_driver_id.getText().toString() + ", " + et_company_email.getText().toString());

        boolean service_1 = cb_service_1.isChecked();
        boolean service_2 = cb_service_2.isChecked();
        boolean service_3 = cb_service_3.isChecked();
        boolean service_4 = cb_service_4.isChecked();
        boolean service_5 = cb_service_5.isChecked();
        boolean service_7 = cb_service_7.isChecked();
        boolean service_8 = cb_service_8.isChecked();
        boolean service_9 = cb_service_9.isChecked();

        boolean is_kill = first_name_.equals("") || last_name_.equals("") || residence_id.equals("") || bayan_code.equals("") || company_name_.equals("") || position_.equals("") || email_addr_.equals("") || password_.equals("") || !cb_terms_of_use.isChecked();

        if (!is_kill) {
            String driverID = et_driver_id.getText().toString();
            String companyEmail = et_company_email.getText().toString();

            if (!service_1 && !service_2 && !service_3 && !service_4 && !service_7 && !service_9 && !service_5 && !service_8) {
                is_kill = false;
            } else if ((service_1 || service_2 || service_3 || service_4 || service_7 || service_9) && !service_5 && !service_8)
                is_kill = driverID.equals("");
            else if ((!service_1 && !service_2 && !service_3 && !service_4 && !service_7 && !service_9) && (service_5 || service_8))
                is_kill = companyEmail.equals("");
            else is_kill = (driverID.equals("") || companyEmail.equals(""));
        }
        return !is_kill;
    }

    private boolean validateEmail(String email) {
        Pattern pattern;
        Matcher matcher;
        String EMAIL_PATTERN = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";
        pattern = Pattern.compile(EMAIL_PATTERN);
        matcher = pattern.matcher(email);
        return matcher.matches();
    }


    private boolean validatePassword(String pw) {

        Pattern pattern;
        Matcher matcher;
        if (pw.length() > 7) {
            String PW_PATTERN = "^(?=.*[a-zA-Z])(?=.*[0-9])[a-zA-Z0-9]+$";
            pattern = Pattern.compile(PW_PATTERN);
            matcher = pattern.matcher(pw);
            return matcher.matches();
        } else {
            return false;
        }
    }

    private boolean validateName(String name) {

        Pattern pattern;
        Matcher matcher;

        String PW_PATTERN = "^(?=.*[a-zA-Z])(?=.*[0-9])[a-zA-Z0-9]+$";
        pattern = Pattern.compile(PW_PATTERN);
        matcher = pattern.matcher(name);
        return matcher.matches();
    }

    /**
     * Shows the message with an OK button whose handler is empty. The dialog closes on that press
     * as AlertDialog buttons do by default.
     */
    private void showDialog(String message, boolean isSuccess) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Sets the submit button to one of three states. isSuccess gives green with the success icon.
     * isError gives red with the message. Otherwise the button becomes neutral blue only when no
     * flags are set. Example: showErrorMessages("", false, false) with err_email still set leaves
     * the red state as it is.
     */
    private void showErrorMessages(String errorMsg,boolean isError,boolean isSuccess){


        if (isSuccess){

            reg_error_hint.setText(errorMsg);
            reg_error_hint.setVisibility(View.GONE);

            tx_btn_reg.setVisibility(View.GONE);
            btn_reg.setBackgroundColor(getResources().getColor(R.color.text_green));
            error_icon.setVisibility(View.GONE);
            success_icon.setVisibility(View.VISIBLE);
            // While checkIsSuccess is true, the touch listener consumes touches, so the green
            // button cannot send a second registration.
            checkIsSuccess = true;
        }else {
            if (isError) {
                reg_error_hint.setText(errorMsg);
                reg_error_hint.setVisibility(View.VISIBLE);

                tx_btn_reg.setVisibility(View.GONE);
                btn_reg.setBackgroundColor(getResources().getColor(R.color.hph_red));
                error_icon.setVisibility(View.VISIBLE);
                success_icon.setVisibility(View.GONE);
            }else if (this.getErrCnt()<=0) {

                reg_error_hint.setText(errorMsg);
                reg_error_hint.setVisibility(View.GONE);

                tx_btn_reg.setVisibility(View.VISIBLE);
                btn_reg.setBackgroundColor(getResources().getColor(R.color.highlight_blue));
                error_icon.setVisibility(View.GONE);
                success_icon.setVisibility(View.GONE);
                btn_reg.setEnabled(true);
            }
            // Every non-success call clears checkIsSuccess, so touches reach the button again
            // after any later edit.
            checkIsSuccess = false;
        }
    }

    /**
     * Replaces the flags with a new array of errorCount false values, dropping every earlier flag.
     */
    private void resetErr() {
        this.error = new boolean[HPH_Register.this.errorCount];
    }

    /**
     * An index outside 0 to 10 is caught and printed, and the error repaint below still runs.
     */
    private void setErrorValue(int index, boolean value) {
        try {
            this.error[index] = value;
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.updateErrCnt();
    }

    /**
     * Always paints the red state with the current count, for example "2 " followed by the field
     * error text. With zero flags it shows "0 " and that text until a following neutral
     * showErrorMessages call replaces it.
     */
    private void updateErrCnt() {
        try {

            showErrorMessages(getErrCnt() + " " + getResources().getString(R.string.register_text_fields_error),true, false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts the flags that are set. A null array counts as 0.
     */
    private int getErrCnt() {
        if (this.error == null) {
            return 0;
        } else {
            int count = 0;

            for (int i = 0; i < this.error.length; ++i) {
                if (this.error[i]) {
                    ++count;
                }
            }

            return count;
        }
    }

    /**
     * Picks the row for the lowest set flag index. Example: flags at 2 and 6 give
     * company_name_row. If no flag is set, the index stays 0 and the first name row is returned.
     * Any exception gives null, which the caller turns into a scroll offset of 0.
     */
    private View getFirstErrView() {
        try {
            int errIndex = 0;
            if (this.error != null) {
                Log.d(TAG,"getFirstErrView() : error.length = "+error.length);
                for (int i = 0; i < this.error.length; ++i) {
                    Log.d(TAG,"getFirstErrView() : i = "+i);
                    if (this.error[i]) {
                        errIndex = i;
                        break;
                    }
                }
            }

            Log.d(TAG,"getFirstErrView() : errIndex = "+errIndex);
            if (errIndex < this.errorViews.length && this.v_main != null) {
                Log.d(TAG,"getFirstErrView() : return view");
                return this.v_main.findViewById(this.errorViews[errIndex]);
            }
        } catch (Exception e) {
            Log.d(TAG,"getFirstErrView() : Exception = "+e.getMessage());
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Handles replies by success and id: registration results, a notifications list, and the
     * country list. Anything else shows the connection error dialog.
     */
    public void hph_response(HPH_WebserviceData data) {

        //Full Registration Tab
        if (data.success && data.id == HPH_Appconfig.id_fullregister) {
            Log.d(TAG, "Response fullregister: " + data.json.toString());

            // Clears the counter and flags before parsing, so the counts reflect only this
            // response.
            errorCounter = 0;
            resetErr();
            try {
                // Throws when the response has no data message, which sends us to the error handling below
                data.json.getJSONObject("data").getString("message");
                // For "phone", the returned values are stored in static HPH_Appconfig fields, full
                // registration is marked as the source, and the tab host switches to tab 21. Any
                // other method switches to tab 16. getString throws when a key is missing, which
                // also sends control to the error parsing in the catch block.
                String verification_method = data.json.getJSONObject("data").getString("verification_method");
                if(verification_method!=null && verification_method.equals("phone")){
                    String register_user_id = data.json.getJSONObject("data").getString("register_user_id");
                    String verification_resend = data.json.getJSONObject("data").getString("verification_resend");
                    String verification_message_pattern = data.json.getJSONObject("data").getString("verification_message_pattern");
                    String sms_verify_type = data.json.getJSONObject("data").getString("sms_verify_type");
                    String phone_number = data.json.getJSONObject("data").getString("phone_number");
                    HPH_Appconfig._register_user_id = register_user_id;
                    HPH_Appconfig._verification_resend = verification_resend;
                    HPH_Appconfig._verification_message_pattern = verification_message_pattern;
                    HPH_Appconfig._sms_verify_type = sms_verify_type;
                    HPH_Appconfig._phone_number = phone_number;
                    HPH_Appconfig._sms_ver_from = HPH_Appconfig._sms_ver_from_full_reg;
                    mTabHost.setCurrentTab(21);
                }else{
                    mTabHost.setCurrentTab(16);
                }

                // On success, paints the green state, clears the form through resetFields2 and
                // posts a scroll back to the top.
                showErrorMessages("",false,true);
                resetFields2();
                reg_scrollview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reg_scrollview.scrollTo(0, 0);
                    }
                }, 50L);
            } catch (Exception e) {
                e.printStackTrace();

                try {
                    String general_error = "";
                    // The general message comes from error.message. If the response has no error
                    // object, this throws a JSONException that the outer catch prints, so no field
                    // is painted, but the button is still enabled again afterwards.
                    general_error = data.json.getJSONObject("error").getString("message");
                    try {
                        // For each field key: a non-empty message paints the row red, shows the
                        // message, increments errorCounter and sets the flag directly instead of
                        // through setErrorValue, so no repaint happens per field. An empty message
                        // shows the success tick. A missing key throws and is caught, leaving that
                        // row untouched.
                        String et_first_name_error = data.json.getJSONObject("error").getString("first_name");
                        if (!et_first_name_error.equals("")) {
                            tx_first_name_hint.setText(et_first_name_error);
                            rl_first_name_err.setVisibility(View.VISIBLE);
                            rl_first_name.setBackgroundResource(R.drawable.error_text_field_background);
                            enter_first_name.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                            et_first_name.setBackgroundColor(getResources().getColor(R.color.error_field_body));
                            errorCounter++;
                            error[err_first_name] = true;
                        } else {
                            im_first_name_success.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    try {
                        String et_last_name_error = data.json.getJSONObject("error").getString("last_name");
                        if (!et_last_name_error.equals("")) {
                            tx_last_name_hint.setText(et_last_name_error);
                            rl_last_name_err.setVisibility(View.VISIBLE);
                            rl_last_name.setBackgroundResource(R.drawable.error_text_field_background);
                            enter_last_name.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                            et_last_name.setBackgroundColor(getResources().getColor(R.color.error_field_body));
                            errorCounter++;
                            error[err_last_name] = true;
                        } else {
                            im_last_name_success.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    // Residence ID and bayan code are checked only when their config flag is on. A
                    // missing key is read as "" through has(), so the field gets the success tick
                    // instead of being skipped.
                    if(HPH_Appconfig.isResidenceIdEnabled(getContext())) {
                        try {
                            String et_residence_id_error = "";
                            if (data.json.getJSONObject("error").has("residence_id")) {
                                et_residence_id_error = data.json.getJSONObject("error").getString("residence_id");
                            }

                            if (!et_residence_id_error.equals("")) {
                                tx_residence_id_hint.setText(et_residence_id_error);
                                rl_residence_id_err.setVisibility(View.VISIBLE);
                                rl_residence_id.setBackgroundResource(R.drawable.error_text_field_background);
                                enter_residence_id.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                                et_residence_id.setBackgroundColor(getResources().getColor(R.color.error_field_body));
                                errorCounter++;
                                error[err_residence_id] = true;
                            } else {
                                im_residence_id_success.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    if(HPH_Appconfig.isBayanCodeEnabled(getContext())) {
                        try {
                            String et_bayan_code_error = "";
                            if (data.json.getJSONObject("error").has("bayan_code")) {
                                et_bayan_code_error = data.json.getJSONObject("error").getString("bayan_code");
                            }

                            if (!et_bayan_code_error.equals("")) {
                                tx_bayan_code_hint.setText(et_bayan_code_error);
                                rl_bayan_code_err.setVisibility(View.VISIBLE);
                                rl_bayan_code.setBackgroundResource(R.drawable.error_text_field_background);
                                enter_bayan_code.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                                et_bayan_code.setBackgroundColor(getResources().getColor(R.color.error_field_body));
                                errorCounter++;
                                error[err_bayan_code] = true;
                            } else {
                                im_bayan_code_success.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    try {
                        String et_company_name_error = data.json.getJSONObject("error").getString("company_name");
                        if (!et_company_name_error.equals("")) {
                            tx_company_name_hint.setText(et_company_name_error);
                            rl_company_name_err.setVisibility(View.VISIBLE);
                            rl_company_name.setBackgroundResource(R.drawable.error_text_field_background);
                            enter_company_name.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                            et_company_name.setBackgroundColor(getResources().getColor(R.color.error_field_body));
                            errorCounter++;
                            error[err_company_name] = true;
                        } else {
                            im_company_name_success.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    try {
                        String et_position_error = data.json.getJSONObject("error").getString("position");
                        if (!et_position_error.equals("")) {
                            tx_position_hint.setText(et_position_error);
                            rl_position_err.setVisibility(View.VISIBLE);
                            rl_position.setBackgroundResource(R.drawable.error_text_field_background);
                            enter_position.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                            et_position.setBackgroundColor(getResources().getColor(R.color.error_field_body));
                            errorCounter++;
                            error[err_position] = true;
                        } else {
                            im_position_success.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    // Only the active contact field is checked, and the other one's error row is
                    // hidden. A phone error also colours the country block.
                    if (isEmailEnabled()) {
                        Log.v("sms_check","HPH_Register : hph_request() : email error check");
                        rl_phone_err.setVisibility(View.GONE);
                        try {
                            String et_et_email_addr_error = data.json.getJSONObject("error").getString("email");
                            if (!et_et_email_addr_error.equals("")) {
                                tx_email_hint.setText(et_et_email_addr_error);
                                rl_email_addr_err.setVisibility(View.VISIBLE);
                                rl_email_addr.setBackgroundResource(R.drawable.error_text_field_background);
                                enter_email.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                                et_email_addr.setBackgroundColor(getResources().getColor(R.color.error_field_body));
                                errorCounter++;
                                error[err_email] = true;
                            } else {
                                im_email_addr_success.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }else{
                        Log.v("sms_check","HPH_Register : hph_request() : sms error check");
                        rl_email_addr_err.setVisibility(View.GONE);
                        try {
                            String et_phone_addr_error = data.json.getJSONObject("error").getString("phone_number");
                            if (!et_phone_addr_error.equals("")) {
                                tx_phone_hint.setText(et_phone_addr_error);
                                rl_phone_err.setVisibility(View.VISIBLE);
                                rl_phone.setBackgroundResource(R.drawable.error_text_field_background);
                                enter_phone.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                                et_phone.setBackgroundColor(getResources().getColor(R.color.error_field_body));
                                ll_phone_country.setBackgroundColor(getResources().getColor(R.color.error_field_body));
                                errorCounter++;
                                error[err_phone] = true;
                            } else {
                                im_phone_success.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    try {
                        // An empty password message shows no tick, because the password row has
                        // none.
                        String et_pw_error = data.json.getJSONObject("error").getString("password");
                        if (!et_pw_error.equals("")) {

                            tx_password_hint.setText(et_pw_error);
                            rl_password_err.setVisibility(View.VISIBLE);
                            rl_password.setBackgroundResource(R.drawable.error_text_field_background);
                            enter_password.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                            et_pw.setBackgroundColor(getResources().getColor(R.color.error_field_body));
                            errorCounter++;
                            error[err_password] = true;
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    try {
                        String et_driver_id_error = data.json.getJSONObject("error").getString("driver_id");
                        if (!et_driver_id_error.equals("")) {
                            tx_driver_id_hint.setText(et_driver_id_error);
                            rl_driver_id_err.setVisibility(View.VISIBLE);
                            rl_driver_id.setBackgroundResource(R.drawable.error_text_field_background);
                            enter_driver_id.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                            et_driver_id.setBackgroundColor(getResources().getColor(R.color.error_field_body));
                            errorCounter++;
                            error[err_driver_id] = true;
                        } else {
                            im_driver_id_success.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    try {
                        String et_company_email_error = data.json.getJSONObject("error").getString("company_email");
                        if (!et_company_email_error.equals("")) {
                            tx_company_mail_hint.setText(et_company_email_error);
                            rl_company_email_addr_err.setVisibility(View.VISIBLE);
                            rl_company_email.setBackgroundResource(R.drawable.error_text_field_background);
                            enter_company_email.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                            et_company_email.setBackgroundColor(getResources().getColor(R.color.error_field_body));
                            errorCounter++;
                            error[err_company_email] = true;
                        } else {
                            im_company_email_addr_success.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    // With field errors, a scroll to the top of the first flagged row is posted
                    // when the terms box is ticked, and the button shows the count, for example "3
                    // " followed by the field error text. With no field errors, the general
                    // message is shown in red instead.
                    if (errorCounter > 0) {
                        if (cb_terms_of_use.isChecked()) {
                            final int scrollY = getFirstErrView() == null ? 0 : getFirstErrView().getTop();
                            Log.d(TAG,"hph_response() : scrollY = "+scrollY);
                            reg_scrollview.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    reg_scrollview.scrollTo(0, scrollY);
                                }
                            }, 50L);
                        }

                        showErrorMessages(errorCounter + " " + getResources().getString(R.string.register_text_fields_error),true , false);

                    } else {
                        showErrorMessages(general_error,true, false);
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            // Runs after both success and failure of the registration parse, enabling the button
            // that the click handler disabled.
            btn_reg.setEnabled(true);
        } else if (data.success && data.id == HPH_Appconfig.id_notifications_list) {
            Log.v("hph_request2", "hph_request" + data.json.toString());
            try {
                HPH_Appconfig.set_notifications_list(data.json);
                HPH_Appconfig.set_count(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if (data.success && data.id == HPH_Appconfig.id_user_countries_list) {

            Log.v("sms_check","HPH_Register : hph_request() : id_user_countries_list");
            try {
                String default_country_code = "";
                try {
                    // A missing countries array leaves countries null, and a missing
                    // default_country_code keeps the empty string.
                    this.countries = data.json.getJSONObject("data").getJSONArray("countries");
                } catch (Exception e) {
                    Log.v("sms_check","HPH_Register : hph_request() : id_user_countries_list : country array : Exception 1 = "+e.getMessage());
                    this.countries = null;
                    e.printStackTrace();
                }

                try {
                    default_country_code = data.json.getJSONObject("data").getString("default_country_code");
                } catch (Exception e) {
                    Log.v("sms_check","HPH_Register : hph_request() : id_user_countries_list : country array : Exception 2 = "+e.getMessage());
                    e.printStackTrace();
                }

                // With no default code, the first entry of the list is used. The calling code is
                // then looked up for that country and the label shows "+  " followed by the code,
                // or stays empty when no code is found.
                if(default_country_code==null || default_country_code.isEmpty()) {
                    default_country_code = HPH_Appconfig.getFirstItemFromCountryArray(this.countries);
                }

                Log.v("sms_check","HPH_Register : hph_request() : id_user_countries_list : default_country_code = "+default_country_code);

                HPH_Appconfig._country_code = default_country_code;
                HPH_Appconfig._calling_code = HPH_Appconfig.getCallCode(countries, HPH_Appconfig._country_code);
                String code = "";
                if(HPH_Appconfig._calling_code!=null && !HPH_Appconfig._calling_code.isEmpty()){
                    code = "+  "+ HPH_Appconfig._calling_code;
                }
                calling_code.setText(code);
            }catch(Exception e){
                Log.v("sms_check","HPH_Register : hph_request() : id_user_countries_list : Exception = "+e.getMessage());
                e.printStackTrace();
                try {
                    // On failure, only the server's error message is logged. The label keeps the
                    // empty text set by handleEmailPhoneViews.
                    Log.v("sms_check","HPH_Register : hph_request() : id_user_countries_list : error = "+data.json.getJSONObject("error").getString("message"));
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }

        else {

            // Any other reply, including a failed one or a successful one with an id not handled
            // above, ends here. A failed registration enables the button again before the
            // connection error dialog is shown.
            if (data.id == HPH_Appconfig.id_fullregister) {
                btn_reg.setEnabled(true);
            }

            showDialog(getResources().getString(R.string.connection_error),false);
        }
    }

}
