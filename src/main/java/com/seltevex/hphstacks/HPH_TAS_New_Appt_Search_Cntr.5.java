package com.seltevex.hphstacks;

import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;
import com.seltevex.hphstacks.entity.tas.TasShippingCode;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_CalendarView;
import com.seltevex.hphstacks.model.HPH_FragmentActivity;
import com.seltevex.hphstacks.model.HPH_TextInputBox;
import com.seltevex.hphstacks.model.HPH_WebserviceData;
import com.seltevex.hphstacks.utils.HPH_CustomViewHelper;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

/**
 * Activity that switches between the container search form and the result view, drives the error
 * state of the check and next buttons, and hosts the shipping line picker fragment.
 */
public class HPH_TAS_New_Appt_Search_Cntr extends HPH_FragmentActivity implements HPH_WebserviceInterface {

    /**
     * Compared with job_type: when it equals 4, showErrorMessages leaves the container number and
     * driver id icons alone.
     */
    private static int empty_container_pick_up = 4;
    private static String user_type_driver = "2";
    private static String user_type_agent = "3";

    private LayoutInflater inflater;
    private String user_type_from_read;
    private TextView tv_cntr_num;
    private TextView coreor_tv_cntr_num;
    private TextView booking_tv_cntr_num;
    private TextView driver_id_tv_cntr_num;
    private EditText et_cntr_num;
    private EditText coreor_et_cntr_num;
    private EditText booking_et_cntr_num;
    private EditText driver_id_et_cntr_num;
    private RelativeLayout rl_search_cntr;
    private RelativeLayout coreor_rl_search_cntr;
    private RelativeLayout booking_rl_search_cntr;
    private RelativeLayout driver_id_rl_search_cntr;
    private LinearLayout ll_search_cntr;
    private LinearLayout ll_cntr_list_main;
    private LinearLayout ll_cntr_list;
    private LinearLayout ll_frag_shipping_codes_container;

    private HPH_CalendarView cv;
    private HPH_TextInputBox input_container_type;
    private HPH_TextInputBox input_container_size;
    private View cv_dropdown_container_size;
    private View cv_et_owner_or_shipping_line;
    private LinearLayout fl_cntr_type;

    private ImageView iv_error;
    private ImageView coreor_iv_error;
    private ImageView booking_iv_error;
    private ImageView driver_id_iv_error;
    private TextView tx_check_cntr;
    private ImageView iv_tick;
    private TextView tx_err_hint;
    private ImageView driver_id_iv_tick;
    private RelativeLayout rl_check_cntr;
    private ImageView error_icon;

    private ImageView error_icon_next;
    private TextView tx_err_hint_next;
    private TextView tx_next;
    private RelativeLayout rl_next;

    private LinearLayout ll_search_result;
    private LinearLayout ll_terminal_phone;
    private int job_type;

    private boolean checkIsError, checkIsErrorNext;

    private ArrayList<String> dropoffList;
    private ArrayList<String> pickupList;
    private String cntrId;
    private String cntrMode;

    private String container_id;
    private String container_mode;
    private List<TasShippingCode> listRefShippingCodes;

    /**
     * Resets every search field to its normal look. Tick icons and hint texts are not touched
     * here.
     */
    private void dismissErrorBgSearchCntr() {
        iv_error.setVisibility(View.GONE);
        coreor_iv_error.setVisibility(View.GONE);
        booking_iv_error.setVisibility(View.GONE);
        driver_id_iv_error.setVisibility(View.GONE);

        rl_search_cntr.setBackgroundColor(getResources().getColor(R.color.white));
        booking_rl_search_cntr.setBackgroundColor(getResources().getColor(R.color.white));
        coreor_rl_search_cntr.setBackgroundColor(getResources().getColor(R.color.white));
        driver_id_rl_search_cntr.setBackgroundColor(getResources().getColor(R.color.white));

        tv_cntr_num.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm_3));
        coreor_tv_cntr_num.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm_3));
        booking_tv_cntr_num.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm_3));
        driver_id_tv_cntr_num.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm_3));

        et_cntr_num.setBackgroundColor(getResources().getColor(R.color.white));
        coreor_et_cntr_num.setBackgroundColor(getResources().getColor(R.color.white));
        booking_et_cntr_num.setBackgroundColor(getResources().getColor(R.color.white));
        driver_id_et_cntr_num.setBackgroundColor(getResources().getColor(R.color.white));

        HPH_CustomViewHelper.setEditTextIsErrorState(cv_et_owner_or_shipping_line, false);
        HPH_CustomViewHelper.setDropdownIsErrorState(cv_dropdown_container_size, false);
        input_container_size.setErrorState(false);
        input_container_size.setIconVisible(HPH_TextInputBox.Icon.ERROR, false);
        input_container_type.setErrorState(false);
        input_container_type.setIconVisible(HPH_TextInputBox.Icon.ERROR, false);
    }

    /**
     * The message is stored even when hidden. checkIsError records which state is showing.
     */
    private void showErrorMessages(String msg, boolean isError) {
        if (isError) {
            tx_err_hint.setText(msg);
            tx_err_hint.setVisibility(View.VISIBLE);
            tx_check_cntr.setVisibility(View.GONE);
            rl_check_cntr.setBackgroundColor(getResources().getColor(R.color.hph_red));

            error_icon.setVisibility(View.VISIBLE);

            checkIsError = true;

            // For empty container pick up, the container number and driver id icons keep whatever
            // state they had. The clearing branch below hides them for every job type.
            if (job_type != empty_container_pick_up) {
                iv_error.setVisibility(View.VISIBLE);
                iv_tick.setVisibility(View.GONE);
                driver_id_iv_error.setVisibility(View.VISIBLE);
                driver_id_iv_tick.setVisibility(View.GONE);
            }
            coreor_iv_error.setVisibility(View.VISIBLE);
            booking_iv_error.setVisibility(View.VISIBLE);

            HPH_CustomViewHelper.setEditTextIconVisible(cv_et_owner_or_shipping_line, HPH_CustomViewHelper.CVIcon.error, true);
            HPH_CustomViewHelper.setDropdownIconVisible(cv_dropdown_container_size, HPH_CustomViewHelper.CVIcon.error, true);
        } else {
            tx_err_hint.setText(msg);
            tx_err_hint.setVisibility(View.GONE);
            tx_check_cntr.setVisibility(View.VISIBLE);
            rl_check_cntr.setBackgroundColor(getResources().getColor(R.color.highlight_blue));

            error_icon.setVisibility(View.GONE);

            checkIsError = false;

            iv_error.setVisibility(View.GONE);
            driver_id_iv_error.setVisibility(View.GONE);
            coreor_iv_error.setVisibility(View.GONE);
            booking_iv_error.setVisibility(View.GONE);

            HPH_CustomViewHelper.setEditTextIconVisible(cv_et_owner_or_shipping_line, HPH_CustomViewHelper.CVIcon.error, false);
            HPH_CustomViewHelper.setDropdownIconVisible(cv_dropdown_container_size, HPH_CustomViewHelper.CVIcon.error, false);
        }
    }

    /**
     * Same pattern as showErrorMessages, but for the next button, tracked in checkIsErrorNext.
     */
    private void showErrorMessagesNext(String msg, boolean isError) {
        if (isError) {
            tx_err_hint_next.setText(msg);
            tx_err_hint_next.setVisibility(View.VISIBLE);
            tx_next.setVisibility(View.GONE);
            rl_next.setBackgroundColor(getResources().getColor(R.color.hph_red));

            error_icon_next.setVisibility(View.VISIBLE);

            checkIsErrorNext = true;
        } else {
            tx_err_hint_next.setText(msg);
            tx_err_hint_next.setVisibility(View.GONE);
            tx_next.setVisibility(View.VISIBLE);
            rl_next.setBackgroundColor(getResources().getColor(R.color.highlight_blue));

            error_icon_next.setVisibility(View.GONE);
            checkIsErrorNext = false;
        }
    }

    private void apptReadWsUpdate(Date selectedDate) {

        // A null id or mode becomes "", so the lists never hold null. A mode that is neither
        // pickup nor ground leaves both lists empty.
        cntrId = container_id != null ? container_id : "";
        cntrMode = container_mode != null ? container_mode : "";

        pickupList = new ArrayList<>();
        dropoffList = new ArrayList<>();

        // Pickup is tested first, so a mode accepted by both checks goes only to pickupList.
        if(HPH_Appconfig.isPickup(cntrMode))
            pickupList.add(cntrId);
        else if(HPH_Appconfig.isGround(cntrMode))
            dropoffList.add(cntrId);


        // Builds the rows from container_id and container_mode directly, not from the defaulted
        // copies above.
        initialCntrList();

        ll_search_cntr.setVisibility(View.GONE);
        ll_search_result.setVisibility(View.VISIBLE);
        ll_terminal_phone.setVisibility(View.VISIBLE);

        fl_cntr_type.setVisibility(View.GONE);

        // Must run after the visibility changes above, because it overrides them: drivers ("2")
        // and agents ("3") get no container list and no terminal phone. user_type_from_read must
        // be non-null, or equals throws a NullPointerException.
        if (user_type_from_read.equals(user_type_driver) || user_type_from_read.equals(user_type_agent)) {
            ll_search_result.setVisibility(View.VISIBLE);
            ll_cntr_list_main.setVisibility(View.GONE);
            ll_terminal_phone.setVisibility(View.GONE);
        }

        handleEmailPhoneViews();

        // The picker is first set up with its defaults. It is set up again with selectedDate only
        // when the calendar exists and accepts that date; otherwise the defaults stay.
        initialDatePicker();
        if (cv != null && cv.isValidDate(selectedDate)) {
            Log.v("New_Appt_Search_Cntr", "apptReadWsUpdate() : isValidDate = true");
            this.initialDatePicker(selectedDate);
        }
    }

    private void initialCntrList() {
        try {
            ll_cntr_list_main.setVisibility(View.VISIBLE);
            // Clearing first means repeated calls show a single row instead of adding more.
            ll_cntr_list.removeAllViews();
            if(HPH_Appconfig.isPickup(container_mode)) {
                View v = inflater.inflate(R.layout.hph_tas_view_cntr_row, null);
                v.findViewById(R.id.include_pickup).setVisibility(View.VISIBLE);
                v.findViewById(R.id.include_ground).setVisibility(View.GONE);
                ((TextView) v.findViewById(R.id.tv_cntr_num)).setText(container_id);
                ll_cntr_list.addView(v);
            }else if(HPH_Appconfig.isGround(container_mode)){
                View v = inflater.inflate(R.layout.hph_tas_view_cntr_row, null);
                v.findViewById(R.id.include_pickup).setVisibility(View.GONE);
                v.findViewById(R.id.include_ground).setVisibility(View.VISIBLE);
                ((TextView) v.findViewById(R.id.tv_cntr_num)).setText(container_id);
                ll_cntr_list.addView(v);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first element. An empty array or a null array throws inside the try, so the
     * result is "".
     */
    private String getCntr(JSONArray ja) {
        try {
            return ja.getString(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private void showDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(HPH_TAS_New_Appt_Search_Cntr.this);
        builder.setMessage(msg);

        // The OK button has no action beyond the dialog's own dismissal.
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        builder.show();
    }

    private void showAlertMessage() {
        HPH_WebserviceData data = new HPH_WebserviceData();
        data.id = HPH_Appconfig.id_tas_appointment_alert;
        data.url = HPH_Appconfig.url_tas_appointment_alert;
        // The alert is requested using the default locale's language, passed through the mapping
        // below.
        String language = Locale.getDefault().getLanguage();

        if (language.equals("es_MX")) {
            language = "es";
        } else if (language.equals("en_MX") || language.equals("en_GB")) {
            language = "en";
        }
        data.request_json = HPH_WebserviceManager.getJSONObject_tas_appointment_alert(language);
        HPH_WebserviceManager.manager().hph_request_other(data);
    }

    private void actionSelectShippingCodeControl() {
        // The host container is made visible before the fragment is added to it. Each call adds
        // another fragment under the tag "test", and nothing here removes earlier ones.
        ll_frag_shipping_codes_container.setVisibility(View.VISIBLE);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        HPH_VesselProductivity fragment = HPH_VesselProductivity.newInstance(getResources().getString(R.string.tas_owner_shipping_line_title)
                ,this.listRefShippingCodes
                , HPH_VesselProductivity.OnLineCodeClickAction.ReturnLineCode);

        fragmentTransaction.add(ll_frag_shipping_codes_container.getId(),
                fragment, "test");
        fragmentTransaction.commit();
    }

}
