package com.seltevex.hphstacks;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.model.HPH_FragmentActivity;
import com.seltevex.hphstacks.model.HPH_TextInputBox;
import com.seltevex.hphstacks.utils.HPH_CustomViewHelper;

/**
 * Container step of a TAS appointment. It shows values that were already chosen, all read-only,
 * and lets the user pick a date and time, confirm the driver ID and move on to the summary screen.
 */
public class HPH_TAS_New_Appt_Search_Cntr extends HPH_FragmentActivity implements HPH_WebserviceInterface {

    private String driver_id_for_bundle;

    private HPH_TextInputBox input_container_size;
    private HPH_TextInputBox input_container_type;

    private View cv_dropdown_container_size = null;

    private View cv_et_select_date_and_time;
    private EditText et_select_date_and_time;
    private View include_pickup_for_agent_driver;

    private View include_ground_for_agent_driver;
    private TextView tv_cntr_type_pickup;
    private TextView tv_cntr_type_ground;
    private EditText et_cntr_num;
    private EditText booking_et_cntr_num;
    private View cv_et_owner_or_shipping_line;
    private EditText coreor_et_cntr_num;
    private EditText driver_id_et_cntr_num;
    private View separator_for_input_container_size;
    private View separator_for_input_container_type;

    private View view5_for_date_and_time;

    private View view1_for_job_type;
    private View view2_for_coreor;
    private View view3_for_booking_ref;
    private View view4_for_driver_id;
    private LinearLayout ll_search_cntr;
    private LinearLayout hph_tas_view_search_cntr;
    private LinearLayout hph_tas_view_coreor_number;
    private LinearLayout hph_tas_view_booking_reference;
    private LinearLayout hph_tas_view_driver_id;
    private FrameLayout fl_check_cntr;
    private RelativeLayout rl_check_cntr;
    private TextView tv_cntr_num;
    private TextView coreor_tv_cntr_num;
    private TextView booking_tv_cntr_num;
    private TextView driver_id_tv_cntr_num;
    private ImageView coreor_iv_delete;
    private ImageView coreor_iv_tick;
    private ImageView booking_iv_tick;
    private ImageView driver_id_iv_tick;


    private ImageView driver_id_iv_delete;
    private ImageView booking_iv_delete;
    private View separator_for_container_size;
    private View separator_for_owner_or_shipping_line;
    private ImageView iv_tick;
    private ImageView iv_delete;
    private TextView tx_check_cntr;

    private String time;
    private String container_size;
    private String container_type;
    private String owner;
    private String driverNumberShow;
    private String driver_id;
    private String user_type;
    private String container_id;
    private String timeformat;
    private String date;
    private String dateformat;
    private String containerNumber;
    private String coreorNumber;
    private String bookingNumber;
    private Boolean isEditDriverIdAppt;
    private EditText et_owner_or_shipping_line;

    // Job types
    private static int full_container_pick_up = 2;
    private static int full_container_grounding = 1;
    private static int empty_container_grounding = 3;
    private static int empty_container_pick_up = 4;
    /**
     * A user_type equal to "2" counts as a driver. For drivers the driver ID label switches to the
     * mandatory wording.
     */
    private static String user_type_driver = "2";
    private int jobType_for_bundle;
    private boolean isEditAppt;

    // Launching from truck manifest
    private boolean enterFromTruckManifest;

    // Shows the pre-filled details for the chosen job type and wires the date and next buttons
    private void CTNStep2Control() {

        // Preconditions for this method: user_type and driverNumberShow must be non-null, because
        // both are compared with equals() further down. Both include layouts are hidden first, so
        // only the one matching the job type becomes visible. A job type outside 1 to 4 leaves
        // both hidden.
        ll_search_cntr.setVisibility(View.VISIBLE);
        include_ground_for_agent_driver.setVisibility(View.GONE);
        include_pickup_for_agent_driver.setVisibility(View.GONE);

        // Both job type labels use the same asset font. It is loaded from assets on every call.
        tv_cntr_type_pickup.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/montserrat_regular.otf"));

        tv_cntr_type_ground.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/montserrat_regular.otf"));

        if (jobType_for_bundle == full_container_pick_up) {
            include_pickup_for_agent_driver.setVisibility(View.VISIBLE);

            tv_cntr_type_pickup.setText(R.string.tas_full_container_pick_up);

        } else if (jobType_for_bundle == full_container_grounding) {
            include_ground_for_agent_driver.setVisibility(View.VISIBLE);
            tv_cntr_type_ground.setText(R.string.tas_full_container_grounding);

        } else if (jobType_for_bundle == empty_container_grounding) {
            include_ground_for_agent_driver.setVisibility(View.VISIBLE);
            tv_cntr_type_ground.setText(R.string.tas_empty_container_grounding);

        } else if (jobType_for_bundle == empty_container_pick_up) {
            include_pickup_for_agent_driver.setVisibility(View.VISIBLE);
            tv_cntr_type_pickup.setText(R.string.tas_empty_container_pick_up);
        }

        et_cntr_num.setHint(R.string.instruction_hint_cntr_search);
        coreor_et_cntr_num.setHint(R.string.item_coreor_hint);
        booking_et_cntr_num.setHint(R.string.item_booking_hint);
        driver_id_et_cntr_num.setHint(R.string.item_driver_id_hint);
        HPH_CustomViewHelper.setEditTextHint(cv_et_select_date_and_time, this.getString(R.string.item_date_and_time_hint));
        tv_cntr_num.setText(R.string.tas_cntr_number);
        coreor_tv_cntr_num.setText(R.string.item_title_coreor);
        booking_tv_cntr_num.setText(R.string.item_title_booking);
        if (this.user_type.equals(user_type_driver)) {
            driver_id_tv_cntr_num.setText(R.string.item_title_driver_id_mandatory);
        } else {
            driver_id_tv_cntr_num.setText(R.string.item_title_driver_id);
        }
        HPH_CustomViewHelper.setEditTextLabel(cv_et_select_date_and_time, getString(R.string.item_title_date_and_time));
        tx_check_cntr.setText(R.string.tas_next);
        iv_delete.setVisibility(View.GONE);
        booking_iv_delete.setVisibility(View.GONE);
        coreor_iv_delete.setVisibility(View.GONE);
        // On the date field the delete and tick icons are hidden and the custom search icon is
        // shown, which marks it as a picker rather than free text.
        HPH_CustomViewHelper.setEditTextIconVisible(cv_et_select_date_and_time, HPH_CustomViewHelper.CVIcon.delete, false);

        HPH_CustomViewHelper.setEditTextIconVisible(cv_et_select_date_and_time, HPH_CustomViewHelper.CVIcon.custom, true);
        HPH_CustomViewHelper.setEditTextCustomIcon(cv_et_select_date_and_time,getResources().getDrawable(R.drawable.btn_search));
        iv_tick.setVisibility(View.VISIBLE);
        booking_iv_tick.setVisibility(View.VISIBLE);
        coreor_iv_tick.setVisibility(View.VISIBLE);
        HPH_CustomViewHelper.setEditTextIconVisible(cv_et_select_date_and_time, HPH_CustomViewHelper.CVIcon.tick, false);

        // These driver ID views are made visible while their container row is hidden just below.
        // They appear only when the row itself is shown.
        driver_id_iv_delete.setVisibility(View.VISIBLE);
        driver_id_et_cntr_num.setVisibility(View.VISIBLE);
        driver_id_tv_cntr_num.setVisibility(View.VISIBLE);
        driver_id_iv_tick.setVisibility(View.GONE);
        cv_et_select_date_and_time.setVisibility(View.VISIBLE);
        view4_for_driver_id.setVisibility(View.VISIBLE);
        // The date field cannot take focus or show a cursor, so a tap goes straight to the click
        // listener instead of opening the keyboard. The date is picked on another screen and never
        // typed.
        et_select_date_and_time.setFocusable(false);
        et_select_date_and_time.setCursorVisible(false);
        et_select_date_and_time.setClickable(true);
        et_select_date_and_time.setFocusableInTouchMode(false);
        // The driver ID row is hidden by default, even though its child views were just made
        // visible. Only a driverNumberShow of exactly "1" shows the row and fills it with
        // driver_id.
        hph_tas_view_driver_id.setVisibility(View.GONE);
        view5_for_date_and_time.setVisibility(View.GONE);

        cv_et_owner_or_shipping_line.setVisibility(View.GONE);
        cv_dropdown_container_size.setVisibility(View.GONE);
        separator_for_owner_or_shipping_line.setVisibility(View.GONE);
        separator_for_container_size.setVisibility(View.GONE);

        // This is an exact string match, so values such as " 1" or "true" keep the row hidden.
        if (driverNumberShow.equals("1")) {
            hph_tas_view_driver_id.setVisibility(View.VISIBLE);
            driver_id_iv_delete.setVisibility(View.VISIBLE);
            driver_id_et_cntr_num.setVisibility(View.VISIBLE);
            driver_id_tv_cntr_num.setVisibility(View.VISIBLE);
            driver_id_iv_tick.setVisibility(View.GONE);
            view5_for_date_and_time.setVisibility(View.VISIBLE);
            driver_id_et_cntr_num.setText(driver_id);
        }

        // set the search style for the different job types
        if (jobType_for_bundle == full_container_grounding) {
            hph_tas_view_search_cntr.setVisibility(View.VISIBLE);
            view1_for_job_type.setVisibility(View.VISIBLE);
            hph_tas_view_booking_reference.setVisibility(View.VISIBLE);
            view3_for_booking_ref.setVisibility(View.VISIBLE);
            fl_check_cntr.setVisibility(View.VISIBLE);
            view2_for_coreor.setVisibility(View.GONE);
            hph_tas_view_coreor_number.setVisibility(View.GONE);
            // For full grounding, the container number and booking reference are filled from
            // earlier values and disabled, so this screen cannot change them.
            et_cntr_num.setText(containerNumber);
            booking_et_cntr_num.setText(bookingNumber);
            et_cntr_num.setEnabled(false);
            booking_et_cntr_num.setEnabled(false);

            cv_et_owner_or_shipping_line.setVisibility(View.VISIBLE);
            separator_for_owner_or_shipping_line.setVisibility(View.VISIBLE);
            HPH_CustomViewHelper.setEditTextContent(cv_et_owner_or_shipping_line, owner);
            HPH_CustomViewHelper.setEditTextEditable(cv_et_owner_or_shipping_line, false);
            // Clearing both listeners stops the read-only owner field from reacting to taps. The
            // inner EditText is null-checked because it may never have been assigned.
            cv_et_owner_or_shipping_line.setOnClickListener(null);
            if (this.et_owner_or_shipping_line != null) {
                this.et_owner_or_shipping_line.setOnClickListener(null);
            }
            HPH_CustomViewHelper.setEditTextIconVisible(cv_et_owner_or_shipping_line, HPH_CustomViewHelper.CVIcon.tick, true);
            HPH_CustomViewHelper.setEditTextIconVisible(cv_et_owner_or_shipping_line, HPH_CustomViewHelper.CVIcon.delete, false);
            HPH_CustomViewHelper.setEditTextIconVisible(cv_et_owner_or_shipping_line, HPH_CustomViewHelper.CVIcon.custom, false);

            separator_for_input_container_size.setVisibility(View.VISIBLE);
            input_container_size.setVisibility(View.VISIBLE);
            // Size and type are shown as read-only text with only the tick icon, which matches the
            // owner field above.
            input_container_size.setText(this.container_size);
            input_container_size.setReadOnly();
            input_container_size.setOnlyOneIconVisible(HPH_TextInputBox.Icon.TICK);

            separator_for_input_container_type.setVisibility(View.VISIBLE);
            input_container_type.setVisibility(View.VISIBLE);
            input_container_type.setText(this.container_type);
            input_container_type.setReadOnly();
            input_container_type.setOnlyOneIconVisible(HPH_TextInputBox.Icon.TICK);

            et_cntr_num.requestFocus();
            booking_et_cntr_num.requestFocus();
        }
        else if (jobType_for_bundle == full_container_pick_up) {
            hph_tas_view_search_cntr.setVisibility(View.VISIBLE);
            view1_for_job_type.setVisibility(View.VISIBLE);
            hph_tas_view_coreor_number.setVisibility(View.VISIBLE);
            view2_for_coreor.setVisibility(View.VISIBLE);
            fl_check_cntr.setVisibility(View.VISIBLE);
            view3_for_booking_ref.setVisibility(View.GONE);
            hph_tas_view_booking_reference.setVisibility(View.GONE);
            et_cntr_num.setEnabled(false);
            coreor_et_cntr_num.setEnabled(false);
            et_cntr_num.setText(containerNumber);
            coreor_et_cntr_num.setText(coreorNumber);

            et_cntr_num.requestFocus();
            coreor_et_cntr_num.requestFocus();
        }
        else if (jobType_for_bundle == empty_container_grounding) {
            hph_tas_view_search_cntr.setVisibility(View.VISIBLE);
            view1_for_job_type.setVisibility(View.VISIBLE);
            hph_tas_view_booking_reference.setVisibility(View.GONE);
            view3_for_booking_ref.setVisibility(View.GONE);
            fl_check_cntr.setVisibility(View.VISIBLE);
            hph_tas_view_coreor_number.setVisibility(View.GONE);
            view2_for_coreor.setVisibility(View.GONE);

            cv_et_owner_or_shipping_line.setVisibility(View.VISIBLE);
            separator_for_owner_or_shipping_line.setVisibility(View.VISIBLE);
            HPH_CustomViewHelper.setEditTextContent(cv_et_owner_or_shipping_line, owner);
            HPH_CustomViewHelper.setEditTextEditable(cv_et_owner_or_shipping_line, false);
            cv_et_owner_or_shipping_line.setOnClickListener(null);
            if (this.et_owner_or_shipping_line != null) {
                this.et_owner_or_shipping_line.setOnClickListener(null);
            }
            HPH_CustomViewHelper.setEditTextIconVisible(cv_et_owner_or_shipping_line, HPH_CustomViewHelper.CVIcon.tick, true);
            HPH_CustomViewHelper.setEditTextIconVisible(cv_et_owner_or_shipping_line, HPH_CustomViewHelper.CVIcon.delete, false);
            HPH_CustomViewHelper.setEditTextIconVisible(cv_et_owner_or_shipping_line, HPH_CustomViewHelper.CVIcon.custom, false);

            et_cntr_num.setEnabled(false);
            et_cntr_num.setText(containerNumber);
            et_cntr_num.requestFocus();

            separator_for_input_container_size.setVisibility(View.VISIBLE);
            input_container_size.setVisibility(View.VISIBLE);
            input_container_size.setText(this.container_size);
            input_container_size.setReadOnly();
            input_container_size.setOnlyOneIconVisible(HPH_TextInputBox.Icon.TICK);

            separator_for_input_container_type.setVisibility(View.VISIBLE);
            input_container_type.setVisibility(View.VISIBLE);
            input_container_type.setText(this.container_type);
            input_container_type.setReadOnly();
            input_container_type.setOnlyOneIconVisible(HPH_TextInputBox.Icon.TICK);
        }
        else if(jobType_for_bundle == empty_container_pick_up){
            // For empty pick-up, the container number row appears only when container_id is
            // non-empty, and then it carries the optional label. A null or empty id hides the row.
            if (!TextUtils.isEmpty(this.container_id)) {
                hph_tas_view_search_cntr.setVisibility(View.VISIBLE);
                tv_cntr_num.setText(R.string.tas_container_number_optional);
                view1_for_job_type.setVisibility(View.VISIBLE);
            } else {
                hph_tas_view_search_cntr.setVisibility(View.GONE);
            }

            hph_tas_view_booking_reference.setVisibility(View.VISIBLE);
            view3_for_booking_ref.setVisibility(View.VISIBLE);

            fl_check_cntr.setVisibility(View.VISIBLE);
            hph_tas_view_coreor_number.setVisibility(View.GONE);
            view2_for_coreor.setVisibility(View.GONE);

            cv_et_owner_or_shipping_line.setVisibility(View.VISIBLE);
            input_container_size.setVisibility(View.VISIBLE);
            input_container_type.setVisibility(View.VISIBLE);

            separator_for_owner_or_shipping_line.setVisibility(View.VISIBLE);
            separator_for_container_size.setVisibility(View.VISIBLE);
            separator_for_input_container_type.setVisibility(View.VISIBLE);

            // The search hint is blanked here, overriding the hint set earlier in this method for
            // every job type.
            et_cntr_num.setHint("");

            HPH_CustomViewHelper.setEditTextContent(cv_et_owner_or_shipping_line, owner);
            HPH_CustomViewHelper.setEditTextEditable(cv_et_owner_or_shipping_line, false);
            cv_et_owner_or_shipping_line.setOnClickListener(null);
            if (this.et_owner_or_shipping_line != null) {
                this.et_owner_or_shipping_line.setOnClickListener(null);
            }
            HPH_CustomViewHelper.setEditTextIconVisible(cv_et_owner_or_shipping_line, HPH_CustomViewHelper.CVIcon.tick, true);
            HPH_CustomViewHelper.setEditTextIconVisible(cv_et_owner_or_shipping_line, HPH_CustomViewHelper.CVIcon.delete, false);
            HPH_CustomViewHelper.setEditTextIconVisible(cv_et_owner_or_shipping_line, HPH_CustomViewHelper.CVIcon.custom, false);

            // container size
            input_container_size.setOnClickListener(null);
            input_container_size.setEditable(false);
            input_container_size.setText(container_size);
            input_container_size.setOnlyOneIconVisible(HPH_TextInputBox.Icon.TICK);

            input_container_type.setOnClickListener(null);
            input_container_type.setEditable(false);
            input_container_type.setText(container_type);
            input_container_type.setOnlyOneIconVisible(HPH_TextInputBox.Icon.TICK);

            et_cntr_num.setEnabled(false);
            et_cntr_num.setText(containerNumber);
            booking_et_cntr_num.setEnabled(false);
            booking_et_cntr_num.setText(bookingNumber);

            booking_et_cntr_num.requestFocus();

        }

        // This listener and the one on the inner EditText below build the same intent. Keep them
        // in step so that a tap on the wrapper and a tap on the field behave alike.
        cv_et_select_date_and_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HPH_Appconfig.setga(HPH_Appconfig.ga_cate_new_tas_appt, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_date_and_time_tab);

                hideKeyboard();
                // The calendar step relaunches this same activity class, with the calendar flag
                // set in the bundle. It uses request code id_act_back_finish, the same code as the
                // summary screen.
                Intent intent = new Intent(HPH_TAS_New_Appt_Search_Cntr.this,
                        HPH_TAS_New_Appt_Search_Cntr.class);
                Bundle bundle = new Bundle();
                bundle.putString("type", Integer.valueOf(jobType_for_bundle).toString());
                bundle.putBoolean(HPH_Appconfig.tas_new_appointment_CTN_selected_calender, true);
                // The truck-manifest flag is passed on so the relaunched screen keeps the same
                // entry path.
                bundle.putBoolean("key_is_from_truck_manifest", enterFromTruckManifest);
                // The back-button analytics category and label travel with the bundle, so the next
                // screen logs its back press under this flow.
                bundle.putString(HPH_Appconfig.ga_back_btn_category_key, HPH_Appconfig.ga_cate_new_tas_appt);
                bundle.putString(HPH_Appconfig.ga_back_btn_label_key, HPH_Appconfig.ga_label_back_to_container_search_detail);
                startActivityForResult(intent.putExtras(bundle),
                        HPH_Appconfig.id_act_back_finish);
            }
        });

        et_select_date_and_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HPH_Appconfig.setga(HPH_Appconfig.ga_cate_new_tas_appt, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_date_and_time_tab);

                hideKeyboard();
                Intent intent = new Intent(HPH_TAS_New_Appt_Search_Cntr.this, HPH_TAS_New_Appt_Search_Cntr.class);
                Bundle bundle = new Bundle();
                bundle.putString("type", Integer.valueOf(jobType_for_bundle).toString());
                bundle.putBoolean(HPH_Appconfig.tas_new_appointment_CTN_selected_calender, true);
                bundle.putBoolean("key_is_from_truck_manifest", enterFromTruckManifest);
                bundle.putString(HPH_Appconfig.ga_back_btn_category_key, HPH_Appconfig.ga_cate_new_tas_appt);
                bundle.putString(HPH_Appconfig.ga_back_btn_label_key, HPH_Appconfig.ga_label_back_to_container_search_detail);
                startActivityForResult(intent.putExtras(bundle), HPH_Appconfig.id_act_back_finish);
            }
        });

        rl_check_cntr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("New_Appt_Search_Cntr", "rl_check_cntr(): entry. case 100");
                // The driver ID is read when Next is tapped, so edits made after the screen was
                // built are included. When the row is hidden, the field keeps whatever text it
                // already held.
                driver_id_for_bundle = driver_id_et_cntr_num.getText().toString();

                // isEditDriverIdAppt is a Boolean, so unboxing it here requires it to be non-null
                // before Next is tapped. Either edit flag sends the tap to the edit category
                // instead of the new category.
                if (isEditAppt || isEditDriverIdAppt) {
                    HPH_Appconfig.setga(HPH_Appconfig.ga_cate_edit_tas_appt, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_next_to_summary_btn);
                } else {
                    HPH_Appconfig.setga(HPH_Appconfig.ga_cate_new_tas_appt, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_next_to_summary_btn);
                }

                // The summary bundle passes date, time and their formats exactly as stored in the
                // fields, which may still be null if no date was chosen.
                Intent intent = new Intent();
                intent.setClass(HPH_TAS_New_Appt_Search_Cntr.this, HPH_TAS_New_Appt_Summary.class);
                Bundle bundle = new Bundle();
                bundle.putString("timeformat", timeformat);
                bundle.putString("dateformat", dateformat);
                bundle.putString("date", date);
                bundle.putString("time", time);
                // The job type is sent again as a string, so the summary screen gets the same code
                // this screen was set up with.
                bundle.putString("type", Integer.valueOf(jobType_for_bundle).toString());
                bundle.putString("driver_id", driver_id_for_bundle);
                bundle.putBoolean("key_is_from_truck_manifest", enterFromTruckManifest);
                startActivityForResult(intent.putExtras(bundle), HPH_Appconfig.id_act_back_finish);
            }
        });
    }

}
