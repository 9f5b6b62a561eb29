package com.seltevex.hphstacks;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.seltevex.hphstacks.entity.response.HPH_ResponseTMGetData;
import com.seltevex.hphstacks.entity.tas.TasShippingCode;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_FragmentActivity;
import com.seltevex.hphstacks.model.HPH_TextInputBox;
import com.seltevex.hphstacks.utils.HPH_CustomViewHelper;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

public class HPH_TAS_New_Appt_Search_Cntr extends HPH_FragmentActivity implements HPH_WebserviceInterface {

    private RelativeLayout rl_check_cntr;
    private RelativeLayout rl_next;
    private TextView tx_next;
    private TextView tx_check_cntr;
    private TextView tx_err_hint;
    private TextView tx_err_hint_next;
    private EditText et_cntr_num;
    private TextView tv_cntr_num;
    private TextView tv_cntr_type_pickup;
    private TextView tv_cntr_type_ground;
    private ImageView iv_delete;
    private ImageView iv_error;
    private ImageView iv_tick;
    private View include_ground;
    private View include_pickup;
    private Button btn_back;
    private String cntrId;
    private String cntrMode;
    private String appointment_id;
    private String appointment_date;
    private String appointment_time;
    private boolean isEditAppt;
    private Boolean isEditDriverIdAppt;
    private boolean enterFromTruckManifest;
    private View view_overlay_bg;
    private Button btn_header_close;
    private String ga_back_btn_category;
    private String ga_back_btn_label;

    private EditText coreor_et_cntr_num;
    private TextView coreor_tv_cntr_num;
    private ImageView coreor_iv_delete;
    private ImageView coreor_iv_error;
    private ImageView coreor_iv_tick;

    private EditText booking_et_cntr_num;
    private TextView booking_tv_cntr_num;
    private ImageView booking_iv_delete;
    private ImageView booking_iv_error;
    private ImageView booking_iv_tick;

    private EditText driver_id_et_cntr_num;
    private TextView driver_id_tv_cntr_num;
    private ImageView driver_id_iv_delete;
    private boolean actionSelectShippingCode;
    private List<TasShippingCode> listRefShippingCodes;

    private View.OnClickListener onClickListener;

    private String bookingNumber;
    private String booking_number_for_data;
    private String containerID_for_data;
    private String containerMode;
    private String containerNumber;
    private String container_id;
    private String container_mode;
    private String container_size;
    private String container_type;
    private String coreorNumber;
    private String coreor_number_for_data;
    private View cv_dropdown_container_size;
    private View cv_et_owner_or_shipping_line;
    private View cv_et_select_date_and_time;
    private String date;
    private String dateformat;
    private SimpleDateFormat display_df;
    private String driverNumberShow;
    private String driver_id;
    private String eido_pin;
    private EditText et_select_date_and_time;
    private String fullEmptyIndr;
    private View include_ground_for_agent_driver;
    private View include_pickup_for_agent_driver;
    private LayoutInflater inflater;
    private int jobType_for_bundle;
    private int job_type_for_data;
    private String job_type_search_selected;
    private List<HPH_ResponseTMGetData.HPH_ResponseTMGetDataContainerSize> listRefContainerSizes;
    private String owner;
    private int period;
    private String time;
    private String timeformat;
    private String tractor_company_code;
    private TextView tv_job_type_selection;
    private String user_type;
    private String voy_company_code;
    private String voy_vessel_code;
    private String voy_voyage_code;
    private Boolean isSelectedCalender;
    private Boolean isAgentDriverStep2;
    private HPH_TextInputBox input_container_size;
    private HPH_TextInputBox input_container_type;

    @Override
    protected void onCreate(Bundle arg0) {
        // The launching intent must carry extras. isEditDriverIdAppt, isSelectedCalender and
        // isAgentDriverStep2 are Boolean objects set only when a bundle exists, and they are
        // unboxed below, so they would throw if left null. The intent readers run before init()
        // because the title and content descriptions depend on their flags.
        activity = this;
        HPH_WebserviceManager.manager().setcallback(this, this);
        super.onCreate(arg0);
        setContentView(R.layout.hph_tas_new_appt_search_cntr);
        getIntentData();
        FromAddChangeDriverID();
        getCTNSelectCalender();
        getCTNStep2();
        inflater = getLayoutInflater();
        TextView txv_TitleName = findViewById(R.id.tv_header);
        txv_TitleName.setText(getResources().getString(R.string.tas_new_appointment_2));
        // Each later setText wins, so the calendar title takes precedence over the edit title.
        if (isEditAppt || isEditDriverIdAppt) {
            txv_TitleName.setText(getResources().getString(R.string.tas_edit_appointment_2));
        }
        if (isSelectedCalender) {
            txv_TitleName.setText(getResources().getString(R.string.tm_date_title));
        }

        // Same pattern as the parser in onActivityResult, so text formatted with display_df can be
        // parsed back there.
        display_df = new SimpleDateFormat("EEEE dd MMMM yyyy", HPH_Appconfig.getAppLocale());

        init();

        // Must run after init(): it attaches onClickListener and labels btn_back, and neither is
        // assigned by the intent readers. A null listener would leave the close button with no
        // handler.
        overlayEffect();

        // accessibility content descriptions
        if (!isAgentDriverStep2 && !isSelectedCalender && !actionSelectShippingCode) {
            HPH_Appconfig.setContentDescription(findViewById(R.id.view_new_tas_search), "view_new_tas_search");
        } else if (isAgentDriverStep2) {
            HPH_Appconfig.setContentDescription(findViewById(R.id.view_new_tas_search), "view_new_tas_container_detail");
        }
        HPH_Appconfig.setContentDescription(tv_job_type_selection, "tv_selected_job_type");
        // In driver-ID edit mode the container-number field is reused for the driver ID, so it is
        // labelled as one. Its error and tick icons get no description.
        if (isEditDriverIdAppt) {
            HPH_Appconfig.setContentDescription(et_cntr_num, "et_driver_id");
            HPH_Appconfig.setContentDescription(tv_cntr_num, "tv_driver_id_label");
            HPH_Appconfig.setContentDescription(iv_delete, "iv_driver_id_clear");
        } else {
            HPH_Appconfig.setContentDescription(et_cntr_num, "et_container_number");
            HPH_Appconfig.setContentDescription(tv_cntr_num, "tv_container_number_label");
            HPH_Appconfig.setContentDescription(iv_delete, "iv_container_number_clear");
            HPH_Appconfig.setContentDescription(iv_error, "iv_container_number_error");
            HPH_Appconfig.setContentDescription(iv_tick, "iv_container_number_tick");
        }
        HPH_Appconfig.setContentDescription(coreor_et_cntr_num, "et_coreor_number");
        HPH_Appconfig.setContentDescription(coreor_tv_cntr_num, "tv_coreor_number_label");
        HPH_Appconfig.setContentDescription(coreor_iv_delete, "iv_coreor_number_clear");
        HPH_Appconfig.setContentDescription(coreor_iv_error, "iv_coreor_number_error");
        HPH_Appconfig.setContentDescription(coreor_iv_tick, "iv_coreor_number_tick");

        HPH_Appconfig.setContentDescription(booking_et_cntr_num, "et_booking_ref");
        HPH_Appconfig.setContentDescription(booking_tv_cntr_num, "tv_booking_ref_label");
        HPH_Appconfig.setContentDescription(booking_iv_delete, "iv_booking_ref_clear");
        HPH_Appconfig.setContentDescription(booking_iv_error, "iv_booking_ref_error");
        HPH_Appconfig.setContentDescription(booking_iv_tick, "iv_booking_ref_tick");

        HPH_Appconfig.setContentDescription(driver_id_et_cntr_num, "et_driver_id");
        HPH_Appconfig.setContentDescription(driver_id_tv_cntr_num, "tv_driver_id_label");
        HPH_Appconfig.setContentDescription(driver_id_iv_delete, "iv_driver_id_clear");

        HPH_Appconfig.setContentDescription(et_select_date_and_time, "tv_date_time");
        HPH_Appconfig.setContentDescription(HPH_CustomViewHelper.getEditTextLabel(cv_et_select_date_and_time), "tv_date_time_label");
        HPH_Appconfig.setContentDescription(HPH_CustomViewHelper.getEditTextIcon(cv_et_select_date_and_time, HPH_CustomViewHelper.CVIcon.custom), "iv_date_time_search");


        HPH_Appconfig.setContentDescription(HPH_CustomViewHelper.getEditText(cv_et_owner_or_shipping_line), "tv_owner");
        HPH_Appconfig.setContentDescription(HPH_CustomViewHelper.getEditTextLabel(cv_et_owner_or_shipping_line), "tv_owner_label");
        HPH_Appconfig.setContentDescription(HPH_CustomViewHelper.getEditTextIcon(cv_et_owner_or_shipping_line, HPH_CustomViewHelper.CVIcon.error), "iv_owner_error");
        HPH_Appconfig.setContentDescription(HPH_CustomViewHelper.getEditTextIcon(cv_et_owner_or_shipping_line, HPH_CustomViewHelper.CVIcon.custom), "iv_owner_search");
        HPH_Appconfig.setContentDescription(HPH_CustomViewHelper.getEditTextIcon(cv_et_owner_or_shipping_line, HPH_CustomViewHelper.CVIcon.tick), "iv_owner_tick");

        HPH_Appconfig.setContentDescription(HPH_CustomViewHelper.getDropdownSelectedText(cv_dropdown_container_size), "tv_selected_size");
        HPH_Appconfig.setContentDescription(HPH_CustomViewHelper.getDropdownLabel(cv_dropdown_container_size), "tv_selected_size_label");
        HPH_Appconfig.setContentDescription(HPH_CustomViewHelper.getEditTextIcon(cv_dropdown_container_size, HPH_CustomViewHelper.CVIcon.error), "iv_size_error");
        HPH_Appconfig.setContentDescription(HPH_CustomViewHelper.getEditTextIcon(cv_dropdown_container_size, HPH_CustomViewHelper.CVIcon.custom), "iv_size_tick");


        // rl_check_cntr and rl_next share the same "btn_next" descriptions.
        HPH_Appconfig.setContentDescription(rl_check_cntr, "btn_next");
        HPH_Appconfig.setContentDescription(tx_check_cntr, "btn_next.text");
        HPH_Appconfig.setContentDescription(tx_err_hint, "btn_next.error_text");

        HPH_Appconfig.setContentDescription(rl_next, "btn_next");
        HPH_Appconfig.setContentDescription(tx_next, "btn_next.text");
        HPH_Appconfig.setContentDescription(tx_err_hint_next, "btn_next.error_text");

        HPH_Appconfig.setContentDescription(tv_cntr_type_pickup, "tv_cntr_type");
        HPH_Appconfig.setContentDescription(tv_cntr_type_ground, "tv_cntr_type");
        HPH_Appconfig.setContentDescription(include_ground.findViewById(R.id.iv_cntr_type), "iv_container_type_grounding");
        HPH_Appconfig.setContentDescription(include_pickup.findViewById(R.id.iv_cntr_type), "iv_container_type_pickup");
        HPH_Appconfig.setContentDescription(include_ground_for_agent_driver.findViewById(R.id.iv_cntr_type), "iv_container_type_grounding");
        HPH_Appconfig.setContentDescription(include_pickup_for_agent_driver.findViewById(R.id.iv_cntr_type), "iv_container_type_pickup");

        HPH_Appconfig.setContentDescription(input_container_size.getEditText(), "tv_selected_size");
        HPH_Appconfig.setContentDescription(input_container_size.getLabel(), "tv_selected_size_label");
        HPH_Appconfig.setContentDescription(input_container_size.getIconImageView(HPH_TextInputBox.Icon.DELETE), "iv_size_clear");
        HPH_Appconfig.setContentDescription(input_container_size.getIconImageView(HPH_TextInputBox.Icon.ERROR), "iv_size_error");
        HPH_Appconfig.setContentDescription(input_container_size.getIconImageView(HPH_TextInputBox.Icon.TICK), "iv_size_tick");


        HPH_Appconfig.setContentDescription(input_container_type.getEditText(), "tv_type");
        HPH_Appconfig.setContentDescription(input_container_type.getLabel(), "tv_type_label");
        HPH_Appconfig.setContentDescription(input_container_type.getIconImageView(HPH_TextInputBox.Icon.DELETE), "iv_type_clear");
        HPH_Appconfig.setContentDescription(input_container_type.getIconImageView(HPH_TextInputBox.Icon.ERROR), "iv_type_error");
        HPH_Appconfig.setContentDescription(input_container_type.getIconImageView(HPH_TextInputBox.Icon.TICK), "iv_type_tick");

        // The alert is shown only for new OICT appointments, never when editing an appointment or
        // its driver ID.
        if (HPH_Appconfig.isOictTas(activity) && !isEditAppt && !isEditDriverIdAppt) {
            showAlertMessage();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results returned with RESULT_OK for id_act_back_finish are handled here. Such a
        // result must carry a non-null Intent, because data is read without a check.
        if (requestCode != HPH_Appconfig.id_act_back_finish ||
                !(resultCode == Activity.RESULT_OK))
            return;
        // "back_to_step" is passed up unchanged, with all its extras, so each screen in the chain
        // finishes until the step that asked for it.
        if (data.hasExtra("back_to_step")) {
            setResult(Activity.RESULT_OK, data);
            finish();
            return;
        }
        boolean finishRequested = data.getBooleanExtra(HPH_Appconfig.key_act_back_finish, false);
        Log.d("New_Appt_Search_Cntr", "onActivityResult: id_act_back_finish : finish = " + finishRequested);
        if (finishRequested) {
            // A new Intent is built, so only the finish flag reaches the caller. Any other extras
            // in data are dropped.
            Intent intent = new Intent();
            intent.putExtra(HPH_Appconfig.key_act_back_finish, true);
            setResult(Activity.RESULT_OK, intent);
            finish();
            return;
        }
        // Picking a shipping line only fills the owner field and clears errors. It returns before
        // the calendar and agent-driver handling below.
        if (data.hasExtra("lineCode")) {
            HPH_Appconfig.setga(
                    HPH_Appconfig.ga_cate_new_tas_appt,
                    HPH_Appconfig.ga_action_touch,
                    HPH_Appconfig.ga_label_select_owner_or_shipping_line
            );
            String shippingLine = data.getStringExtra("lineCode");
            Log.d("New_Appt_Search_Cntr", "onActivityResult(): lineCode = " + shippingLine);

            HPH_CustomViewHelper.setEditTextContent(cv_et_owner_or_shipping_line, shippingLine);

            dismissErrorBgSearchCntr();
            showErrorMessages("", false);
            return;
        }

        if (isSelectedCalender) {
            // back to appointment list
            if (data.getBooleanExtra(HPH_Appconfig.back_to_appointment_list, false)) {
                Intent intent = new Intent();
                intent.putExtra(HPH_Appconfig.back_to_appointment_list, true);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        } else if (isAgentDriverStep2) {
            if (data.getBooleanExtra(HPH_Appconfig.back_to_appointment_list, false)) {
                try {
                    // These values are read from the shared tas_ws_jsonObj, not from data. Any
                    // missing key or parse failure jumps to the catch block and leaves the field
                    // unchanged. The date, time, timeformat and dateformat fields may still be
                    // partly updated by then.
                    timeformat = HPH_Appconfig.tas_ws_jsonObj.getString(HPH_Appconfig.appointment_time_formatted);
                    dateformat = HPH_Appconfig.tas_ws_jsonObj.getString(HPH_Appconfig.appointment_date_formatted);
                    date = HPH_Appconfig.tas_ws_jsonObj.getString("appointment_date");
                    time = HPH_Appconfig.tas_ws_jsonObj.getString(HPH_Appconfig.appointment_time);
                    // Drops the weekday: a value in "EEEE dd MMMM yyyy" is reparsed and shown as
                    // "dd MMMM yyyy". The parse uses the app locale, so weekday and month names in
                    // dateformat must be in that language.
                    DateTimeFormatter parser = DateTimeFormatter.ofPattern("EEEE dd MMMM yyyy", HPH_Appconfig.getAppLocale());
                    DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd MMMM yyyy", HPH_Appconfig.getAppLocale());
                    // This local date shadows the field date, which keeps the raw
                    // "appointment_date" string.
                    LocalDate date = LocalDate.parse(dateformat, parser);
                    String ResDate = date.format(formatter);

                    HPH_CustomViewHelper.setEditTextHint(cv_et_select_date_and_time, getString(R.string.item_date_and_time_hint));
                    // An empty dateformat already fails the parse above and lands in catch, so
                    // this check in practice guards against an empty time.
                    if (!timeformat.isEmpty() && !dateformat.isEmpty()) {
                        // Shown as "<time>, <dd MMMM yyyy>". Once a value is set, the picker icon
                        // is swapped for the delete icon.
                        HPH_CustomViewHelper.setEditTextContent(cv_et_select_date_and_time, timeformat + ", " + ResDate);
                        HPH_CustomViewHelper.setEditTextIconVisible(cv_et_select_date_and_time, HPH_CustomViewHelper.CVIcon.custom, false);
                        HPH_CustomViewHelper.setEditTextIconVisible(cv_et_select_date_and_time, HPH_CustomViewHelper.CVIcon.delete, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The dim background and close button are shown only when the screen is opened from the truck
     * manifest.
     */
    private void overlayEffect() {
        view_overlay_bg = findViewById(R.id.view_overlay_bg);
        view_overlay_bg.setVisibility(enterFromTruckManifest ? View.VISIBLE : View.GONE);

        btn_header_close = findViewById(R.id.btn_header_close);
        btn_header_close.setVisibility(enterFromTruckManifest ? View.VISIBLE : View.GONE);
        btn_header_close.setOnClickListener(onClickListener);

        if (enterFromTruckManifest) {
            HPH_Appconfig.setContentDescription(btn_header_close, "btn_overlay_close");
            HPH_Appconfig.setContentDescription(btn_back, "btn_overlay_back");
            HPH_Appconfig.setContentDescription(findViewById(R.id.tv_header), "tv_overlay_title");
        }
    }

    /**
     * Bundle.getString with a default also returns the default for an explicitly stored null.
     * cntrId and cntrMode copy the container values as read here.
     */
    private void getIntentData() {
        Bundle b1 = this.getIntent().getExtras();
        if (b1 != null) {
            isEditAppt = b1.getBoolean(HPH_Appconfig.is_edit_appt, false);
            appointment_id = b1.getString("appointment_id", "");
            appointment_date = b1.getString("appointment_date", "");
            appointment_time = b1.getString("appointment_time", "");
            container_id = b1.getString("container_id", "");
            container_mode = b1.getString("container_mode", "");
            container_id = (container_id == null) ? "" : container_id;
            container_mode = (container_mode == null) ? "" : container_mode;

            cntrId = container_id;
            cntrMode = container_mode;
            enterFromTruckManifest = b1.getBoolean("key_is_from_truck_manifest", false);
            actionSelectShippingCode = b1.getBoolean(HPH_Appconfig.tas_new_appointment_select_shipping_code, false);
            if (actionSelectShippingCode) {
                if (b1.containsKey("shipping_codes")) {
                    // Unchecked cast: the "shipping_codes" extra must have been put as a
                    // serializable List of TasShippingCode. Otherwise the mismatch surfaces only
                    // when an element is used.
                    listRefShippingCodes = (List<TasShippingCode>) b1.getSerializable("shipping_codes");
                    Log.d("New_Appt_Search_Cntr", "getIntentData(): listRefContainerSizes.size = " + (listRefContainerSizes == null ? "null" : listRefContainerSizes.size()));
                }
            }
            ga_back_btn_category = b1.getString(HPH_Appconfig.ga_back_btn_category_key, "");
            ga_back_btn_label = b1.getString(HPH_Appconfig.ga_back_btn_label_key, "");
        }
    }

    /**
     * Re-reads the appointment and container keys already read by getIntentData() and overwrites
     * those fields. cntrId and cntrMode keep the earlier copies.
     */
    private void FromAddChangeDriverID() {
        Bundle b1 = this.getIntent().getExtras();
        if (b1 != null) {
            isEditDriverIdAppt = b1.getBoolean(HPH_Appconfig.is_edit_driver_id_appt, false);
            appointment_id = b1.getString("appointment_id", "");
            appointment_date = b1.getString("appointment_date", "");
            appointment_time = b1.getString("appointment_time", "");
            container_id = b1.getString("container_id", "");
            container_mode = b1.getString("container_mode", "");
            Log.d("New_Appt_Search_Cntr", "FromAddChangeDriverID(): appointment_id = " + appointment_id);
            Log.d("New_Appt_Search_Cntr", "FromAddChangeDriverID(): appointment_date = " + appointment_date);
            Log.d("New_Appt_Search_Cntr", "FromAddChangeDriverID(): appointment_time = " + appointment_time);
            Log.d("New_Appt_Search_Cntr", "FromAddChangeDriverID(): container_id = " + container_id);
            Log.d("New_Appt_Search_Cntr", "FromAddChangeDriverID(): container_mode = " + container_mode);
        }
    }

    private void getCTNSelectCalender() {
        Bundle b = this.getIntent().getExtras();
        if (b != null) {
            isSelectedCalender = b.getBoolean(HPH_Appconfig.tas_new_appointment_CTN_selected_calender, false);
            job_type_search_selected = b.getString("type");
            // Defaults to 0 when "period" is absent.
            period = b.getInt("period");
        }
    }

    /**
     * Bundle typed getters return the default when the stored value has another type. "type" is
     * read here as an int and in getCTNSelectCalender() as a String, so at most one of
     * jobType_for_bundle and job_type_search_selected gets a real value. The *_for_data fallbacks
     * are never assigned before this point in onCreate, so a missing key yields null or 0.
     */
    private void getCTNStep2() {
        Bundle b = this.getIntent().getExtras();
        if (b != null) {
            isAgentDriverStep2 = b.getBoolean(HPH_Appconfig.tas_new_appointment_for_agnetdriver, false);
            user_type = b.getString("user_type", "");
            // "container_id" is the same key already read into container_id and cntrId.
            containerNumber = b.getString("container_id", containerID_for_data);
            coreorNumber = b.getString("coreor_number", coreor_number_for_data);
            bookingNumber = b.getString("booking_no", booking_number_for_data);
            jobType_for_bundle = b.getInt("type", job_type_for_data);
            driverNumberShow = b.getString("show_driver_id_btn");
            containerMode = b.getString("container_mode");
            fullEmptyIndr = b.getString("full_empty_indr");
            container_size = b.getString("container_size");
            container_type = b.getString("container_type");
            voy_company_code = b.getString("voy_company_code");
            voy_vessel_code = b.getString("voy_vessel_code");
            voy_voyage_code = b.getString("voy_voyage_code");
            tractor_company_code = b.getString("tractor_company_code");
            eido_pin = b.getString("eido_pin");
            owner = b.getString("container_owner");
            driver_id = b.getString("driver_id");
        }
    }
}
