/*
 * Shows each upcoming appointment from a JSON array as a list row with its date, time, a stacked
 * list of containers, an optional driver id and an edit button. Tapping a container opens the
 * detail screen. The edit button opens an action dialog whose three choices are enabled per row by
 * "1" flags in the JSON. The change and driver-id choices start the search screen for a result
 * through the owning HPH_TAS, and the cancel choice opens a confirmation dialog. Confirming sends
 * a delete request and shows a loading dialog kept in a field, which the public show/dismiss
 * methods later update or close.
 */
package com.seltevex.hphstacks.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.seltevex.hphstacks.HPH_TAS;
import com.seltevex.hphstacks.HPH_TAS_Detail;
import com.seltevex.hphstacks.HPH_TAS_New_Appt_Search_Cntr;
import com.seltevex.hphstacks.R;
import com.seltevex.hphstacks.entity.TasContainer;
import com.seltevex.hphstacks.entity.TasDeleteAppt;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_WebserviceData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Row data is read straight from the JSON array by position on every getView call, so getItem and
 * getItemId carry no data.
 */
public class HPH_TASupcomingAdapter extends BaseAdapter {
    public static final String TAG = "HPH_TasAdapter";
    private final Activity mActivity;
    /**
     * Backing data for the rows: getCount is its length, and each element must hold the
     * appointment keys read in getView.
     */
    private final JSONArray mlistitem;
    private final LayoutInflater inflater;
    private final int type;
    /**
     * When false, getView hides the edit button on every row it binds, even if binding failed part
     * way.
     */
    protected boolean isUpcoming = true;

    private int now_select = -1 ;

    /**
     * The action dialog from the latest edit tap; its button listeners dismiss it through this
     * field, so it always points at the dialog created in that same tap.
     */
    private AlertDialog ad = null;
    /**
     * Confirmation dialog for a cancel; its Yes, No and close listeners dismiss it through this
     * field.
     */
    private AlertDialog ad_cancel_appt_confirm = null;
    /**
     * The loading/result dialog for a delete request, shared by showDeleteApptCompletedDialog,
     * showDeleteApptErrorDialog and dismissDeleteApptCompletedDialog; it stays null until the
     * first cancel is confirmed.
     */
    private AlertDialog ad_cancel_appt_loading = null;
    /**
     * Rebuilt inside getView for each row that has containers, so it only holds the containers of
     * the row bound most recently.
     */
    private List<TasContainer> tasContainerList = null;

    private View driverIdDivider;
    private String user_type;
    private String driver_id;
    private LinearLayout ll_driver_id_display;

    /**
     * Set only by the four-argument constructor; it supplies the analytics category, starts the
     * search screen for a result and refreshes the list after a delete.
     */
    private HPH_TAS hph_tas;

    public void set_select(int value){
        now_select = value;
    }

    @Override
    public int getCount() {
        // One row per appointment object; an empty array gives an empty list.
        return mlistitem.length();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Leaves hph_tas null, so getGaCate returns null and every analytics call in this adapter is
     * skipped.
     */
    public HPH_TASupcomingAdapter(Activity activity, JSONArray listitem, int type) {
        mActivity = activity;
        mlistitem = listitem;
        this.type = type;
        inflater = activity.getLayoutInflater() ;
    }

    public HPH_TASupcomingAdapter(Activity activity, JSONArray listitem, int type, HPH_TAS hph_Tas) {
        mActivity = activity;
        mlistitem = listitem;
        this.type = type;
        inflater = activity.getLayoutInflater();
        hph_tas = hph_Tas;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A recycled view keeps its old listeners, children and visibility, which is why the code
        // below resets each of them before binding.
        if (view == null) {
            view = inflater.inflate(R.layout.hph_tas_upcoming_item, null) ;
        }

        final LinearLayout ll_main = view.findViewById(R.id.ll_main) ;
        TextView tv_date = view.findViewById(R.id.tv_date) ;
        TextView tv_time = view.findViewById(R.id.tv_time) ;

        ImageView im_edit = view.findViewById(R.id.im_edit) ;
        LinearLayout ll_containers = view.findViewById(R.id.ll_containers) ;
        LinearLayout ll_driver_id_display = view.findViewById(R.id.ll_driver_id_display) ;

        try {
            // Only the last row keeps the layout's bottom margin. The original value is cached in
            // a tag on first bind because a recycled view may already have had its margin set to
            // 0. With 3 rows, positions 0 and 1 get 0 and position 2 gets the cached margin. Any
            // failure here, such as params of another type, is ignored.
            LinearLayout.LayoutParams mainParams = (LinearLayout.LayoutParams) ll_main.getLayoutParams();
            if (ll_main.getTag(R.id.ll_main) == null) {
                ll_main.setTag(R.id.ll_main, mainParams.bottomMargin);
            }
            if (position != getCount() - 1) {
                mainParams.bottomMargin = 0;
            } else {
                mainParams.bottomMargin = (Integer) ll_main.getTag(R.id.ll_main);
            }
            ll_main.requestLayout();
        } catch (Exception ignore) {
        }

        // Each action is enabled only when its JSON field is exactly "1". If any of the three keys
        // is missing, getString throws, and the catch enables all three actions.
        boolean f_isEnabledCancelAppt = false;
        boolean f_isEnabledAddChangeAppt = false;
        boolean f_isEnabledEditAppt = false;
        try {
            String appointment_update_display = mlistitem.getJSONObject(position).getString("appointment_update_display");
            String appointment_delete_display = mlistitem.getJSONObject(position).getString("appointment_delete_display");
            String appointment_update_driver_display = mlistitem.getJSONObject(position).getString("appointment_update_driver_display");
            f_isEnabledEditAppt = appointment_update_display != null && appointment_update_display.equals("1");
            f_isEnabledCancelAppt = appointment_delete_display != null && appointment_delete_display.equals("1");
            f_isEnabledAddChangeAppt = appointment_update_driver_display != null && appointment_update_driver_display.equals("1");
        } catch (Exception ex) {
            f_isEnabledEditAppt = true;
            f_isEnabledCancelAppt = true;
            f_isEnabledAddChangeAppt = true;
        }

        try {
            // These three keys are required. If one is missing, the outer catch logs the error and
            // the rest of this row is left unbound.
            final String _apptId = mlistitem.getJSONObject(position).getString("appointment_id");
            final String appointment_date = mlistitem.getJSONObject(position).getString("appointment_date");
            final String appointment_time = mlistitem.getJSONObject(position).getString("appointment_time");
            String _apptDate = "";
            try {
                // Optional: if absent, the date number stays "", and that empty value goes to the
                // detail screen, the search screen and the delete request.
                _apptDate = mlistitem.getJSONObject(position).getString("appointment_date_number");
            } catch (Exception ignore) {
            }

            // Takes the text before the first colon as the hour. With no colon, indexOf gives -1,
            // substring throws, and the outer catch ends binding for this row.
            int index = appointment_time.indexOf(":");
            // "09:30" gives "09" here.
            String _apptTime = appointment_time.substring(0, index);
            // Hour part without leading zeros
            _apptTime = _apptTime.replaceFirst("^0+(?!$)", "");

            tv_date.setText(appointment_date);
            tv_time.setText(appointment_time);

            // Hidden first and shown only after at least one container row has been added.
            ll_containers.setVisibility(View.GONE);
            // Required: a missing "containers" key throws and skips the rest of the row, including
            // the driver id block and the edit listener.
            JSONArray jArrContainers = mlistitem.getJSONObject(position).getJSONArray("containers");

            String _cntrId = "";
            String _cntrMode = "";

            if (jArrContainers != null && jArrContainers.length() > 0) {
                tasContainerList = new ArrayList<>();

                // Each container must have container_id, container_mode and appointment_status; a
                // missing key throws and aborts the whole row.
                for (int i = 0; i < jArrContainers.length(); i++) {
                    TasContainer tasObj = new TasContainer();
                    tasObj.setCntrId(jArrContainers.getJSONObject(i).getString("container_id"));
                    tasObj.setCntrMode(jArrContainers.getJSONObject(i).getString("container_mode"));
                    tasObj.setApptStatus(jArrContainers.getJSONObject(i).getString("appointment_status"));

                    tasContainerList.add(tasObj);
                }

                // Clears container rows left over from a recycled view before adding this
                // appointment's containers.
                ll_containers.removeAllViews();
                if (tasContainerList.size() > 0) {
                    ll_containers.setVisibility(View.VISIBLE);
                    for (int j = 0; j < tasContainerList.size(); j++) {

                        TasContainer obj = tasContainerList.get(j);
                        String cntrId = obj.getCntrId() == null ? "" : obj.getCntrId();
                        String cntrMode = obj.getCntrMode() == null ? "" : obj.getCntrMode();
                        String apptStatus = obj.getApptStatus() == null ? "" : obj.getApptStatus();

                        // The first container's id and mode stand for the whole appointment in the
                        // change, driver-id and cancel actions, even when there are several
                        // containers.
                        if(j == 0){
                            _cntrId = cntrId;
                            _cntrMode = cntrMode;
                        }

                        // Inflated without a parent and added to ll_containers below, one child
                        // per container.
                        View v = inflater.inflate(R.layout.hph_tas_upcoming_list_cntr_item, null);
                        TextView tv_cntr_id = v.findViewById(R.id.tv_cntr_id);
                        LinearLayout ll_top_line = v.findViewById(R.id.ll_top_line);
                        LinearLayout ll_bot_line = v.findViewById(R.id.ll_bot_line);
                        ImageView iv_pi = v.findViewById(R.id.iv_pi);
                        ImageView iv_gr = v.findViewById(R.id.iv_gr);
                        // All mode and status icons start INVISIBLE, so at most one of each shows
                        // and the space they take stays the same.
                        iv_pi.setVisibility(View.INVISIBLE);
                        iv_gr.setVisibility(View.INVISIBLE);

                        ImageView iv_confirmed = v.findViewById(R.id.iv_confirmed);
                        ImageView iv_processing = v.findViewById(R.id.iv_processing);
                        ImageView iv_rejected = v.findViewById(R.id.iv_rejected);
                        iv_confirmed.setVisibility(View.INVISIBLE);
                        iv_processing.setVisibility(View.INVISIBLE);
                        iv_rejected.setVisibility(View.INVISIBLE);

                        tv_cntr_id.setText(TextUtils.isEmpty(cntrId) ? "-" : cntrId);

                        // A mode other than "GR" or "PI", including "", shows neither mode icon.
                        if (cntrMode.equals("GR")) {
                            iv_gr.setVisibility(View.VISIBLE);
                        } else if (cntrMode.equals("PI")) {
                            iv_pi.setVisibility(View.VISIBLE);
                        }

                        // Connector lines: only the first container shows a top line, and every
                        // container except the last shows a bottom line. With 3 containers, the
                        // top line shows on 0 only and bottom lines show on 0 and 1. A single
                        // container shows a top line and no bottom line.
                        if (j == 0) {
                            ll_top_line.setVisibility(View.VISIBLE);
                        } else {
                            ll_top_line.setVisibility(View.GONE);
                        }
                        if (j == (tasContainerList.size() - 1)) {
                            ll_bot_line.setVisibility(View.GONE);
                        } else {
                            ll_bot_line.setVisibility(View.VISIBLE);
                        }

                        // A status other than "0", "1" or "2" shows no status icon.
                        if (apptStatus.equals("0")) { // Processing
                            iv_processing.setVisibility(View.VISIBLE);
                        } else if (apptStatus.equals("1")) { // Approve
                            iv_confirmed.setVisibility(View.VISIBLE);
                        } else if (apptStatus.equals("2")) { // Reject
                            iv_rejected.setVisibility(View.VISIBLE);
                        }

                        // Final copies let the click listener capture this container's id and the
                        // row's date number.
                        final String this_cntr_id = cntrId;
                        final String this_appt_date = _apptDate;
                        // Opens the detail screen with the edit flag set, the appointment id, the
                        // date number (possibly "") and this container's id; it does not wait for
                        // a result.
                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                if (getGaCate() != null) {
                                    HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_go_to_detail_view);
                                }

                                if (mActivity != null) {
                                    Bundle mBundle = new Bundle();
                                    mBundle.putBoolean(HPH_Appconfig.is_edit_appt, true);
                                    mBundle.putString("appointment_id", _apptId);
                                    mBundle.putString("appointment_date", this_appt_date);
                                    mBundle.putString("container_id", this_cntr_id);
                                    mActivity.startActivity(new Intent(mActivity, HPH_TAS_Detail.class).putExtras(mBundle));
                                }
                            }
                        });
                        ll_containers.addView(v);

                        // Tags each container view as "appt_container;<appointment id>;<container
                        // id>"; the id part is "" when the container has no id.
                        HPH_Appconfig.setContentDescription(v, String.format("appt_container;%s;%s", _apptId, cntrId));
                        HPH_Appconfig.setContentDescription(tv_cntr_id, "tv_container_id");
                        HPH_Appconfig.setContentDescription(iv_gr, "iv_container_mode_grounding");
                        HPH_Appconfig.setContentDescription(iv_pi, "iv_container_mode_pickup");
                        HPH_Appconfig.setContentDescription(iv_confirmed, "iv_container_status_confirmed");
                        HPH_Appconfig.setContentDescription(iv_processing, "iv_container_status_processing");
                        HPH_Appconfig.setContentDescription(iv_rejected, "iv_container_status_rejected");
                    }
                }
            }

            // Cleared on every successful bind so a recycled row does not keep another
            // appointment's driver id.
            ll_driver_id_display.removeAllViews();
            // Required key: a missing driver_id throws, and the edit listener for this row is then
            // never set.
            String _driverId = mlistitem.getJSONObject(position).getString("driver_id");

            // The driver id block is added only when the appointment has at least one container.
            // Its information line and divider stay hidden when the id is "".
            if (jArrContainers.length() > 0) {
                View v1 = inflater.inflate(R.layout.hph_tas_upcoming_driver_id, null);
                LinearLayout ll_driverId_information = v1.findViewById(R.id.ll_driver_id_information);
                TextView tv_driver_id = v1.findViewById(R.id.tv_driver_id);
                driverIdDivider = v1.findViewById(R.id.view1);

                ll_driverId_information.setVisibility(View.GONE);
                driverIdDivider.setVisibility(View.GONE);
                if (!_driverId.isEmpty()){
                    ll_driverId_information.setVisibility(View.VISIBLE);
                    driverIdDivider.setVisibility(View.VISIBLE);
                    tv_driver_id.setText(_driverId);
                }
                ll_driver_id_display.addView(v1);
                HPH_Appconfig.setContentDescription(tv_driver_id, "tv_driver_id");
            }


            // Bundles the values that the change, driver-id and cancel actions and the delete
            // request all read: the appointment id, date number, hour without leading zeros, the
            // first container's id and mode, and the driver id.
            TasDeleteAppt tasDeleteAppt = new TasDeleteAppt();
            tasDeleteAppt.setApptId(_apptId);
            tasDeleteAppt.setApptDate(_apptDate);
            tasDeleteAppt.setApptTime(_apptTime);
            tasDeleteAppt.setCntrId(_cntrId);
            tasDeleteAppt.setCntrMode(_cntrMode);
            tasDeleteAppt.setDriverId(_driverId);

            // The flags are reassigned above, so final copies are needed for the anonymous
            // listener to capture them.
            final boolean finalF_isEnabledEditAppt = f_isEnabledEditAppt;
            final boolean finalF_isEnabledAddChangeAppt = f_isEnabledAddChangeAppt;
            final boolean finalF_isEnabledCancelAppt = f_isEnabledCancelAppt;
            // Each tap builds a new action dialog, stores it in ad, and wires its buttons to this
            // row's tasDeleteAppt.
            im_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getGaCate() != null) {
                        HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_edit_Btn);
                    }

                    String title = mActivity.getString(R.string.tas_dialog_select_action_title);
                    String desc = mActivity.getString(R.string.tas_dialog_select_action_dec);
                    String btn_text_change_appt = mActivity.getString(R.string.tas_dialog_select_action_btn_change_appt);
                    String btn_text_cancel_appt = mActivity.getString(R.string.tas_dialog_select_action_btn_cancel_appt);
                    String btn_text_add_change_driver_id = mActivity.getString(R.string.tas_dialog_select_action_btn_add_change_driver_id);

                    // Change date/time: it sends the appointment and first-container values plus
                    // the driver id to the search screen with the edit flag set. The result
                    // returns to hph_tas under the request code id_act_back_finish.
                    HPH_Appconfig.TasDialogListenerBtn1 btn1 = new HPH_Appconfig.TasDialogListenerBtn1() {
                        @Override
                        public void onClickBtn1() {
                            if (getGaCate() != null) {
                                HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_change_btn);
                            }

                            // ad is the dialog created at the end of this same click, so it is
                            // assigned before any button can be pressed.
                            ad.dismiss();
                            if (mActivity != null) {
                                Bundle mBundle = new Bundle();
                                mBundle.putBoolean(HPH_Appconfig.is_edit_appt, true);
                                mBundle.putString("appointment_id", tasDeleteAppt.getApptId());
                                mBundle.putString("appointment_date", tasDeleteAppt.getApptDate());
                                mBundle.putString("appointment_time", tasDeleteAppt.getApptTime());
                                mBundle.putString("container_id", tasDeleteAppt.getCntrId());
                                mBundle.putString("container_mode", tasDeleteAppt.getCntrMode());
                                mBundle.putString("driver_id", tasDeleteAppt.getDriverId());
                                hph_tas.startActivityForResult(new Intent(mActivity, HPH_TAS_New_Appt_Search_Cntr.class).putExtras(mBundle)
                                        , HPH_Appconfig.id_act_back_finish);
                            }
                        }
                    };

                    // Change driver id: it uses the driver-id edit flag instead of the edit flag
                    // and sends no driver_id extra. Any exception while starting the screen is
                    // printed and the dialog stays dismissed.
                    HPH_Appconfig.TasDialogListenerBtn3 btn3 = new HPH_Appconfig.TasDialogListenerBtn3() {
                        @Override
                        public void onClickBtn3() {
                            if (getGaCate() != null) {
                                HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_change_driver_id_button);
                            }
                            ad.dismiss();
                            if (mActivity != null) {
                                try {
                                    Bundle mBundle = new Bundle();
                                    mBundle.putBoolean(HPH_Appconfig.is_edit_driver_id_appt, true);
                                    mBundle.putString("appointment_id", tasDeleteAppt.getApptId());
                                    mBundle.putString("appointment_date", tasDeleteAppt.getApptDate());
                                    mBundle.putString("appointment_time", tasDeleteAppt.getApptTime());
                                    mBundle.putString("container_id", tasDeleteAppt.getCntrId());
                                    mBundle.putString("container_mode", tasDeleteAppt.getCntrMode());

                                    hph_tas.startActivityForResult(new Intent(mActivity, HPH_TAS_New_Appt_Search_Cntr.class).putExtras(mBundle)
                                            , HPH_Appconfig.id_act_back_finish);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    };

                    // Cancel: it builds the appointment summary for the confirmation dialog from
                    // the row's time, date, mode and first container id.
                    HPH_Appconfig.TasDialogListenerBtn2 btn2 = new HPH_Appconfig.TasDialogListenerBtn2() {
                        @Override
                        public void onClickBtn2() {
                            if (getGaCate() != null) {
                                HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_cancel_btn);
                            }

                            ad.dismiss();
                            // Example: time "09:30", mode "GR" and container "C1" give the lines
                            // "09:30", the date and "Ground C1". Any other mode leaves the label
                            // "", so the last line starts with a space.
                            String mode = "";
                            if (tasDeleteAppt.getCntrMode().equals("GR")) {
                                mode = "Ground";
                            } else if (tasDeleteAppt.getCntrMode().equals("PI")) {
                                mode = "Pickup";
                            }
                            String msg = String.format("%s\n%s\n%s %s", appointment_time, appointment_date, mode, tasDeleteAppt.getCntrId());

                            showDialogCancelApptConfirm(msg, tasDeleteAppt);
                        }
                    };

                    HPH_Appconfig.TasDialogListenerClose dialogListenerClose = new HPH_Appconfig.TasDialogListenerClose() {
                        @Override
                        public void onClickClose() {
                            if (getGaCate() != null) {
                                HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_close_edit_action_btn);
                            }

                            ad.dismiss();
                        }
                    };

                    // The listeners, button texts and enable flags are passed in the same order:
                    // change date/time, add/change driver id, then cancel. Each flag therefore
                    // controls its own button.
                    ad = HPH_Appconfig.showTasDialog(mActivity, btn1, btn3, btn2, dialogListenerClose, title, desc, null, btn_text_change_appt,btn_text_add_change_driver_id, btn_text_cancel_appt, finalF_isEnabledEditAppt, finalF_isEnabledAddChangeAppt, finalF_isEnabledCancelAppt);
                    // Labels the dialog's views with fixed identifiers through
                    // HPH_Appconfig.setContentDescription, as is done for the rows.
                    HPH_Appconfig.setContentDescription(ad.findViewById(R.id.view_dialog), "view_tas_action_dialog");
                    HPH_Appconfig.setContentDescription(ad.findViewById(R.id.tv_title), "tv_dialog_title");
                    HPH_Appconfig.setContentDescription(ad.findViewById(R.id.tv_desc), "tv_dialog_message");
                    HPH_Appconfig.setContentDescription(ad.findViewById(R.id.close_btn), "btn_dialog_close");
                    HPH_Appconfig.setContentDescription(ad.findViewById(R.id.fl_btn1), "btn_change_date_time");
                    HPH_Appconfig.setContentDescription(ad.findViewById(R.id.fl_btn3), "btn_change_driver_id");
                    HPH_Appconfig.setContentDescription(ad.findViewById(R.id.fl_btn2), "btn_cancel_appt");
                }
            });

            // Tags the row as "appt;<appointment id>".
            HPH_Appconfig.setContentDescription(ll_main, String.format("appt;%s", _apptId));
            HPH_Appconfig.setContentDescription(tv_time, "tv_time");
            HPH_Appconfig.setContentDescription(tv_date, "tv_date");
            HPH_Appconfig.setContentDescription(im_edit, "btn_edit");

        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, String.format("[%s]", position) + " : Exception = " + e);
        }

        if (!isUpcoming) {
            im_edit.setVisibility(View.GONE);
        }

        return view ;
    }

    /**
     * Returns null when no HPH_TAS was given, which is how every analytics call in the adapter
     * gets skipped.
     */
    private String getGaCate() {
        return hph_tas != null ? hph_tas.getGaCate() : null;
    }

    /**
     * Yes dismisses this dialog, sends the delete request, and then replaces the dialog with the
     * loading dialog. No and close only dismiss it.
     */
    private void showDialogCancelApptConfirm(String msg, TasDeleteAppt tasDeleteAppt) {
        String title = mActivity.getString(R.string.tas_dialog_cancel_appt_confirm_title);
        String desc = mActivity.getString(R.string.tas_dialog_cancel_appt_confirm_desc);
        String btn_text1 = mActivity.getString(R.string.yes);
        String btn_text2 = mActivity.getString(R.string.no);

        HPH_Appconfig.TasDialogListenerBtn1 btn1 = new HPH_Appconfig.TasDialogListenerBtn1() {
            @Override
            public void onClickBtn1() {
                if (getGaCate() != null) {
                    HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_yes_to_cancel_appt_btn );
                }

                ad_cancel_appt_confirm.dismiss();

                deleteApptWs(tasDeleteAppt);
                showDialogCancelApptLoading();

            }
        };

        HPH_Appconfig.TasDialogListenerBtn2 btn2 = new HPH_Appconfig.TasDialogListenerBtn2() {
            @Override
            public void onClickBtn2() {
                if (getGaCate() != null) {
                    HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_no_to_cancel_appt_btn);
                }

                ad_cancel_appt_confirm.dismiss();
            }
        };

        HPH_Appconfig.TasDialogListenerClose dialogListenerClose = new HPH_Appconfig.TasDialogListenerClose() {
            @Override
            public void onClickClose() {
                if (getGaCate() != null) {
                    HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_close_cancel_appt_btn);
                }
                ad_cancel_appt_confirm.dismiss();
            }
        };

        // Only the Yes and No buttons are set up here. msg is shown as the extra appointment text,
        // which is labelled "tv_appt_info" below.
        ad_cancel_appt_confirm = HPH_Appconfig.showTasDialog(mActivity, btn1, null, btn2, null,
                title, desc, msg, btn_text1,null,  btn_text2);
        HPH_Appconfig.setContentDescription(ad_cancel_appt_confirm.findViewById(R.id.view_dialog), "view_cancel_appt_dialog");
        HPH_Appconfig.setContentDescription(ad_cancel_appt_confirm.findViewById(R.id.tv_desc_cntr), "tv_appt_info");
        HPH_Appconfig.setContentDescription(ad_cancel_appt_confirm.findViewById(R.id.tv_title), "tv_dialog_title");
        HPH_Appconfig.setContentDescription(ad_cancel_appt_confirm.findViewById(R.id.tv_desc), "tv_dialog_message");
        HPH_Appconfig.setContentDescription(ad_cancel_appt_confirm.findViewById(R.id.fl_btn1), "btn_yes");
        HPH_Appconfig.setContentDescription(ad_cancel_appt_confirm.findViewById(R.id.fl_btn2), "btn_no");
    }

    /**
     * Shows the dialog that waits for the delete result. It is created with an empty button text
     * and switched at once into its loading state by updateTasDialog with true.
     */
    private void showDialogCancelApptLoading() {
        String title = mActivity.getString(R.string.tas_dialog_cancel_appt_title);
        String desc = mActivity.getString(R.string.tas_dialog_cancel_appt_desc_loading);

        // The OK button only gets text once a completed or error result is shown. Pressing it
        // dismisses the dialog and asks hph_tas to reload the upcoming list.
        HPH_Appconfig.TasDialogListenerBtn1 btn1 = new HPH_Appconfig.TasDialogListenerBtn1() {
            @Override
            public void onClickBtn1() {
                if (getGaCate() != null) {
                    HPH_Appconfig.setga(getGaCate(), HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_ok_btn );
                }

                ad_cancel_appt_loading.dismiss();
                if (hph_tas != null) {
                    hph_tas.refreshUpcomingList();
                }
            }
        };

        HPH_Appconfig.TasDialogListenerBtn2 btn2 = new HPH_Appconfig.TasDialogListenerBtn2() {
            @Override
            public void onClickBtn2() {
                ad_cancel_appt_loading.dismiss();
            }
        };

        HPH_Appconfig.TasDialogListenerClose dialogListenerClose = new HPH_Appconfig.TasDialogListenerClose() {
            @Override
            public void onClickClose() {
                ad_cancel_appt_loading.dismiss();
            }
        };

        ad_cancel_appt_loading = HPH_Appconfig.showTasDialog(mActivity, btn1, null, btn2, null,
                title, desc, null, "",null,null  );
        HPH_Appconfig.updateTasDialog(ad_cancel_appt_loading, true, desc, "");
        HPH_Appconfig.setContentDescription(ad_cancel_appt_loading.findViewById(R.id.view_dialog), "view_cancel_appt_result_dialog");
        HPH_Appconfig.setContentDescription(ad_cancel_appt_loading.findViewById(R.id.tv_title), "tv_dialog_title");
        HPH_Appconfig.setContentDescription(ad_cancel_appt_loading.findViewById(R.id.tv_desc), "tv_dialog_message");
        HPH_Appconfig.setContentDescription(ad_cancel_appt_loading.findViewById(R.id.fl_btn1), "btn_ok");
    }

    /**
     * Switches the loading dialog out of its loading state, with the success text and an OK
     * button. It needs showDialogCancelApptLoading to have run first, since before that the field
     * is null.
     */
    public void showDeleteApptCompletedDialog() {
        String desc = mActivity.getString(R.string.tas_dialog_cancel_appt_desc);
        String btn_text1 = mActivity.getString(R.string.ok);

        HPH_Appconfig.updateTasDialog(ad_cancel_appt_loading, false, desc, btn_text1);
    }

    /**
     * Same as the completed case, but it shows the given error message as it is.
     */
    public void showDeleteApptErrorDialog(String errorMsg) {
        String btn_text1 = mActivity.getString(R.string.ok);

        HPH_Appconfig.updateTasDialog(ad_cancel_appt_loading, false, errorMsg, btn_text1);
    }

    /**
     * Does nothing unless the loading dialog exists and is showing. It stops the loading animation
     * before cancelling the dialog.
     */
    public void dismissDeleteApptCompletedDialog() {
        if (ad_cancel_appt_loading != null && ad_cancel_appt_loading.isShowing()) {
            HPH_Appconfig.cancelTasLoadingAnimation();
            ad_cancel_appt_loading.cancel();
        }
    }

    /**
     * Builds a delete request from the appointment's id, date number, hour, first container id and
     * mode, and driver id, and hands it to the webservice manager. It does not read the reply; the
     * result reaches the dialog through the public show and dismiss methods above.
     */
    private void deleteApptWs(TasDeleteAppt tasDeleteAppt) {
        HPH_WebserviceData webserviceData = new HPH_WebserviceData();
        webserviceData.id = HPH_Appconfig.id_tas_appointment_delete;
        webserviceData.url = HPH_Appconfig.url_tas_appointment_delete;

        webserviceData.request_json = HPH_WebserviceManager.getJSONObject_tas_appointment_delete(
                tasDeleteAppt.getApptId(), tasDeleteAppt.getApptDate(), tasDeleteAppt.getApptTime(),
                tasDeleteAppt.getCntrId(), tasDeleteAppt.getCntrMode(), tasDeleteAppt.getDriverId());
        HPH_WebserviceManager.manager().hph_request_other(webserviceData);
    }

}
