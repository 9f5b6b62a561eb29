/*
 * Shows the chosen appointment date, the containers in the booking and a grid of time slots, all
 * read from the shared JSON object HPH_Appconfig.tas_ws_jsonObj, and lets the user pick an
 * available slot. onCreate reads the intent extras, then init binds the views, loads the
 * availability data, builds the container rows and the slot grid, and wires the Next button. The
 * chosen slot's label and index are kept in apptTimeFormatted and apptTime, and are written back
 * into tas_ws_jsonObj when Next is pressed. In normal mode Next opens the summary screen for a
 * result. In time-picker mode the grid is rebuilt, the first free slot is preselected, and Confirm
 * finishes with a flag to go back to the appointment list.
 */
package com.seltevex.hphstacks;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.seltevex.hphstacks.adapter.HPH_TimeAdapter;
import com.seltevex.hphstacks.entity.truckManifest.HPH_TMEnum;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_FragmentActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HPH_TAS_New_Appt_Time_Picker extends HPH_FragmentActivity implements
        HPH_WebserviceInterface {
    public static final String TAG = "New_Appt_Time_Picker";

    private TextView tv_appt_date;
    private Button btn_back;

    private ScrollView scrollView;
    private LinearLayout ll_cntr_list;

    private FrameLayout fl_next;
    private RelativeLayout rl_next;
    private TextView tx_next, tx_err_hint_next;
    private ImageView error_icon_next;
    private FrameLayout fl_loading_next;
    private ImageView iv_loading_next;
    private ImageView iv_error_next;
    private RotateAnimation rotateAnimation_next;

    private LayoutInflater inflater;

    /**
     * Availability object taken from tas_ws_jsonObj by getData; it stays null if that key is
     * missing on the first read. getTimeSlot and initialCntrList then fail inside their own catch
     * blocks.
     */
    private JSONObject data;

    private GridView time_grid;
    private String appointment_id;
    private String driver_id;
    private String appointment_time;
    /**
     * Slot objects whose "available" string is compared with "1"; a slot's array index equals its
     * grid position and is the value stored as the appointment time.
     */
    private JSONArray timeslots;
    /**
     * Read without a default, so it is null when the extra is absent; init compares it against the
     * two constants below.
     */
    private String user_type_from_read;

    private static String user_type_driver = "2";
    private static String user_type_agent = "3";

    private boolean isEditAppt = false;
    /**
     * Per-cell width passed to HPH_TimeAdapter; init computes it before any adapter is built.
     */
    private int width = 0;

    /**
     * Empty label and -1 mean no slot is selected; both Next handlers return without acting while
     * the label is empty.
     */
    private String apptTimeFormatted = "";
    private int apptTime = -1;

    /**
     * While true, both touch listeners consume every event, so the button shows no pressed state
     * and its click listener is not reached.
     */
    private boolean checkIsErrorNext = false;

    private Boolean isTimePicker = false;
    private boolean enterFromTruckManifest = false;



    // ///////////////Overlay/////////////////////////////////////
    private View view_overlay_bg;
    private Button btn_header_close;
    /**
     * Handles only the overlay close button, and only when opened from the truck manifest: it
     * returns RESULT_OK with the ContainerOnChassis step and a flag asking the caller to show the
     * appointment list.
     */
    private View.OnClickListener onClickListener =  new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vId = v.getId();
            if (vId == R.id.btn_header_close) {
                if (enterFromTruckManifest) {
                    Intent intent = new Intent();
                    intent.putExtra("back_to_step", HPH_TMEnum.TMStep.ContainerOnChassis);
                    intent.putExtra("key_coc_action_show_appointment_list", true);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }
    };
    // ///////////////Overlay/////////////////////////////////////


    // ///////////////Life Cycle//////////////////////////////////
    @Override
    public void onResume() {
        // Registers this screen with the webservice manager again each time it returns to the
        // foreground, before the superclass resume runs.
        HPH_WebserviceManager.manager().setcallback(this, this);
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        HPH_WebserviceManager.manager().setcallback(this, this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hph_tas_new_appt_time_picker);

        // Extras must be read before the header texts and before init, because both branch on
        // isEditAppt, isTimePicker, enterFromTruckManifest and the user type.
        getIntentData();
        TimePickerMode();

        inflater = (LayoutInflater) getLayoutInflater();

        TextView tv_header = (TextView) findViewById(R.id.tv_header);
        tv_header.setText(getResources().getString(
                R.string.tas_new_appointment_2));
        // Later checks overwrite earlier ones, so the time-picker title wins over the edit title,
        // which wins over the new-appointment title.
        if (isEditAppt)
            tv_header.setText(getResources().getString(
                    R.string.tas_edit_appointment_2));
        if (isTimePicker)
            tv_header.setText(getResources().getString(R.string.tm_time_title));

        init();
        // Runs after init because it labels btn_back, which init binds.
        overlayEffect();

        HPH_Appconfig.setContentDescription(
                findViewById(R.id.view_time_picker), "view_time_picker");
        HPH_Appconfig.setContentDescription(
                findViewById(R.id.tv_select_appt_time), "tv_instruction");
        HPH_Appconfig.setContentDescription(tv_appt_date, "tv_selected_date");

        HPH_Appconfig.setContentDescription(rl_next, "blue_button");
        HPH_Appconfig.setContentDescription(tx_next, "blue_button.text");
    }

    private void overlayEffect() {
        // ///////////////Overlay/////////////////////////////////////
        view_overlay_bg = findViewById(R.id.view_overlay_bg);
        // The overlay background and close button are visible only for the truck-manifest entry
        // and are removed from layout otherwise.
        view_overlay_bg.setVisibility(enterFromTruckManifest ? View.VISIBLE : View.GONE);

        btn_header_close = (Button) findViewById(R.id.btn_header_close);
        btn_header_close.setVisibility(enterFromTruckManifest ? View.VISIBLE : View.GONE);
        btn_header_close.setOnClickListener(onClickListener);
        if (enterFromTruckManifest) {
            HPH_Appconfig.setContentDescription(btn_header_close, "btn_overlay_close");
            HPH_Appconfig.setContentDescription(btn_back, "btn_overlay_back");
            HPH_Appconfig.setContentDescription(findViewById(R.id.tv_header), "tv_overlay_title");
        }
        // ///////////////Overlay/////////////////////////////////////
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles results from the summary screen, which init starts with this request code. A
        // show-appointment-list result is passed upward unchanged. A finish flag is forwarded in a
        // new intent that carries only that flag. Any other result leaves this screen open.
        if (requestCode == HPH_Appconfig.id_act_back_finish) {
            if (resultCode == RESULT_OK) {
                if (data.getBooleanExtra("key_coc_action_show_appointment_list", false)) {
                    setResult(RESULT_OK, data);
                    finish();

                } else {
                    boolean finishActivities = data.getBooleanExtra(HPH_Appconfig.key_act_back_finish, false);
                    if (finishActivities) {
                        Intent intent = new Intent();
                        intent.putExtra(HPH_Appconfig.key_act_back_finish, true);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        }
    }


    private void getIntentData() {
        // Missing string extras default to empty text, except user_type, which becomes null.
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            isEditAppt = extra.getBoolean(HPH_Appconfig.is_edit_appt, false);
            appointment_id = extra.getString("appointment_id", "");
            driver_id = extra.getString("driver_id", "");
            appointment_time = extra.getString("appointment_time", "");
            user_type_from_read = extra.getString("user_type");
            enterFromTruckManifest = extra.getBoolean("key_is_from_truck_manifest", false);
        }
    }

    private void TimePickerMode() {
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            // Time-picker mode is off unless the extra is present and true.
            isTimePicker = extra.getBoolean(
                    HPH_Appconfig.tas_new_appointment_set_date_and_time, false);
        }
    }


    // ///////////////Life Cycle//////////////////////////////////

    private void init() {
        btn_back = (Button) findViewById(R.id.btn_back);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        ll_cntr_list = (LinearLayout) findViewById(R.id.ll_cntr_list);
        time_grid = (GridView) findViewById(R.id.time_grid);
        tv_appt_date = (TextView) findViewById(R.id.tv_appt_date);

        // next button
        fl_next = (FrameLayout) findViewById(R.id.fl_next);
        // The Next button is an included custom layout, so its parts are looked up inside fl_next
        // rather than the whole screen.
        rl_next = (RelativeLayout) fl_next.findViewById(R.id.rl_custom_btn);
        tx_next = (TextView) fl_next.findViewById(R.id.tv_btn_name);
        tx_next.setText(getResources().getString(R.string.tas_next));
        tx_err_hint_next = (TextView) fl_next.findViewById(R.id.tv_err_hint);
        error_icon_next = (ImageView) fl_next.findViewById(R.id.iv_err_icon);
        fl_loading_next = (FrameLayout) fl_next.findViewById(R.id.fl_loading);
        iv_loading_next = (ImageView) fl_next.findViewById(R.id.iv_loading);

        // Back logs a touch event under the edit or new category and closes this screen without
        // setting a result.
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isEditAppt)
                    HPH_Appconfig.setga(HPH_Appconfig.ga_cate_edit_tas_appt,
                            HPH_Appconfig.ga_action_touch,
                            HPH_Appconfig.ga_label_back_to_calendar);
                else
                    HPH_Appconfig.setga(HPH_Appconfig.ga_cate_new_tas_appt,
                            HPH_Appconfig.ga_action_touch,
                            HPH_Appconfig.ga_label_back_to_calendar);
                finish();
            }
        });

        // getData must come first, because initialCntrList and getTimeSlot both read the data
        // field it fills.
        getData();
        initialCntrList();

        // In edit mode the container list is hidden for the driver ("2") and agent ("3") user
        // types.
        if (isEditAppt) {
            if (user_type_from_read.equals(user_type_agent)
                    || user_type_from_read.equals(user_type_driver))
                ll_cntr_list.setVisibility(View.GONE);
        }

        // Shows the date already formatted in tas_ws_jsonObj, or empty text when it is missing.
        tv_appt_date.setText(getDateString());
        apptTimeFormatted = "";
        apptTime = -1;
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The grid gets a fixed height of six rows, each a quarter of the screen width; on a 1080
        // px wide screen each row is 270 px and the grid is 1620 px tall.
        time_grid.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, ((size.x / 4) * 6)));
        // Cell width is a quarter of the screen width minus one margin, e.g. 270 px minus
        // margin_05 for a 1080 px screen.
        width = (size.x / 4) - (int) getResources().getDimension(R.dimen.margin_05);
        time_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (isEditAppt)
                    HPH_Appconfig.setga(HPH_Appconfig.ga_cate_edit_tas_appt,
                            HPH_Appconfig.ga_action_touch,
                            HPH_Appconfig.ga_label_timeslot);
                else
                    HPH_Appconfig.setga(HPH_Appconfig.ga_cate_new_tas_appt,
                            HPH_Appconfig.ga_action_touch,
                            HPH_Appconfig.ga_label_timeslot);

                // No slots were loaded, so taps on the grid are ignored.
                if (timeslots == null) {
                    return;
                }

                try {
                    // A tap selects the cell when the slot list is empty or that slot's
                    // "available" is "1"; taps on any other value are ignored. The label is read
                    // from the tapped cell's tv_time view.
                    if (timeslots.length() == 0
                            || timeslots.getJSONObject(position).getString(
                            "available")
                            .equals("1")) {
                        apptTimeFormatted = ((TextView) view
                                .findViewById(R.id.tv_time)).getText()
                                .toString();
                        ((HPH_TimeAdapter) time_grid.getAdapter())
                                .setselected(position);
                        // The stored time is the slot index, not the label; position 5 saves "5".
                        apptTime = position;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        time_grid.setFocusable(false);
        // getTimeSlot must set the adapter before updateTimeFromEditAppt, which reads the label
        // and selection through it.
        getTimeSlot();
        updateTimeFromEditAppt();
        rl_next.setEnabled(true);
        // Only repaints the button for press and release, and returns false so the click listener
        // still fires.
        rl_next.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (checkIsErrorNext)
                    return true;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    rl_next.setBackgroundResource(R.drawable.pressed_button_background);
                    tx_next.setTextColor(getResources().getColor(
                            R.color.highlight_blue));
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    rl_next.setBackgroundResource(R.color.highlight_blue);
                    tx_next.setTextColor(getResources().getColor(
                            R.color.white_dnm));
                }
                return false;

            }
        });

        rl_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isEditAppt)
                    HPH_Appconfig
                            .setga(HPH_Appconfig.ga_cate_edit_tas_appt,
                                    HPH_Appconfig.ga_action_touch,
                                    HPH_Appconfig.ga_label_next_to_summary_btn);
                else
                    HPH_Appconfig
                            .setga(HPH_Appconfig.ga_cate_new_tas_appt,
                                    HPH_Appconfig.ga_action_touch,
                                    HPH_Appconfig.ga_label_next_to_summary_btn);

                // Nothing happens until a slot has been selected.
                if (apptTimeFormatted == null || apptTimeFormatted.isEmpty())
                    return;

                try {
                    // Both the label and the index string are stored in the shared JSON object; if
                    // a put fails, the error is printed and the summary screen still opens.
                    HPH_Appconfig.tas_ws_jsonObj.put(
                            HPH_Appconfig.appointment_time_formatted,
                            apptTimeFormatted);
                    HPH_Appconfig.tas_ws_jsonObj.put(
                            HPH_Appconfig.appointment_time,
                            String.valueOf(apptTime));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Bundle bundle = new Bundle();
                bundle.putBoolean(HPH_Appconfig.is_edit_appt, isEditAppt);
                bundle.putString("user_type", user_type_from_read);
                bundle.putString("appointment_id",
                        appointment_id);
                bundle.putString("driver_id", driver_id);
                bundle.putBoolean("key_is_from_truck_manifest", enterFromTruckManifest);

                Intent summary_intent = new Intent(
                        HPH_TAS_New_Appt_Time_Picker.this,
                        HPH_TAS_New_Appt_Summary.class);
                summary_intent.putExtras(bundle);
                // Started for a result with id_act_back_finish, so its outcome reaches
                // onActivityResult above.
                startActivityForResult(summary_intent, HPH_Appconfig.id_act_back_finish);
            }
        });

        // Time-picker mode redoes the setup: it reloads the data, clears any edit-mode selection,
        // builds a new adapter and replaces the grid and Next listeners set above. The replacement
        // grid listener logs no analytics.
        if (isTimePicker) {
            getData();

            tv_appt_date.setText(getDateString());
            apptTimeFormatted = "";
            apptTime = -1;
            // Same six-row height and quarter-width cells as above.
            Display display2 = getWindowManager().getDefaultDisplay();
            Point size2 = new Point();
            display2.getSize(size2);
            time_grid.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, ((size2.x / 4) * 6)));
            width = (size2.x / 4)
                    - (int) getResources().getDimension(R.dimen.margin_05);
            time_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Same selection rule as the normal-mode listener: an empty list or an
                    // "available" value of "1" allows the tap.
                    if (timeslots == null) {
                        return;
                    }
                    try {
                        if (timeslots.length() == 0
                                || timeslots
                                .getJSONObject(position)
                                .getString(
                                        "available")
                                .equals("1")) {
                            apptTimeFormatted = ((TextView) view
                                    .findViewById(R.id.tv_time)).getText()
                                    .toString();
                            ((HPH_TimeAdapter) time_grid.getAdapter())
                                    .setselected(position);
                            apptTime = position;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            time_grid.setFocusable(false);
            getTimeSlot();
            // Preselects the first free slot, so Confirm works without a tap when any slot is
            // free.
            defaultTime();
            rl_next.setEnabled(true);
            // The button label changes to Confirm for this mode.
            tx_next.setText(R.string.tas_confirm);
            rl_next.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (checkIsErrorNext)
                        return true;
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        rl_next.setBackgroundResource(R.drawable.pressed_button_background);
                        tx_next.setTextColor(getResources().getColor(
                                R.color.highlight_blue));
                    } else if (event.getAction() == MotionEvent.ACTION_UP
                            || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        rl_next.setBackgroundResource(R.color.highlight_blue);
                        tx_next.setTextColor(getResources().getColor(
                                R.color.white_dnm));
                    }
                    return false;

                }
            });

            rl_next.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (isEditAppt)
                        HPH_Appconfig.setga(HPH_Appconfig.ga_cate_edit_tas_appt,
                                HPH_Appconfig.ga_action_touch,
                                HPH_Appconfig.ga_label_next_to_container_search_detail);
                    else
                        HPH_Appconfig.setga(HPH_Appconfig.ga_cate_new_tas_appt,
                                HPH_Appconfig.ga_action_touch,
                                HPH_Appconfig.ga_label_next_to_container_search_detail);

                    try {
                        // Returning inside the try skips finish, so the screen stays open with no
                        // result until a slot is chosen.
                        if (apptTimeFormatted == null || apptTimeFormatted.isEmpty())
                            return;
                        HPH_Appconfig.tas_ws_jsonObj.put(
                                HPH_Appconfig.appointment_time_formatted,
                                apptTimeFormatted);
                        HPH_Appconfig.tas_ws_jsonObj.put(
                                HPH_Appconfig.appointment_time,
                                String.valueOf(apptTime));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Returns to the caller with back_to_appointment_list set, rather than opening
                    // the summary screen.
                    Intent intent = new Intent();
                    intent.putExtra(HPH_Appconfig.back_to_appointment_list, true);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }
    }

    private void getData() {
        try {
            // Any failure is swallowed, so data keeps its previous value, which is null on the
            // first call.
            data = HPH_Appconfig.tas_ws_jsonObj
                    .getJSONObject(HPH_Appconfig.check_availability_ws_data);
        } catch (Exception e) {
        }
    }

    private String getDateString() {
        try {
            // Returns empty text when the formatted date is missing or cannot be read.
            return HPH_Appconfig.tas_ws_jsonObj
                    .getString(HPH_Appconfig.appointment_date_formatted);
        } catch (Exception e) {
            return "";
        }
    }

    private void getTimeSlot() {
        try {
            // Slots are loaded only when the server message is empty. Otherwise the adapter and
            // timeslots are left as they were.
            if (data.getString("message").equals("")) {
                timeslots = data.getJSONArray("available_timeslots");
                time_grid.setAdapter(new HPH_TimeAdapter(this, width,
                        timeslots));
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "getTimeSlot() : Exception = " + e);
            // A null data object or a missing "available_timeslots" array lands here and empties
            // the grid; timeslots keeps its earlier value.
            time_grid.setAdapter(null);
        }
    }

    private void updateTimeFromEditAppt() {
        try {
            // Only edit mode restores the appointment's existing slot.
            if (!isEditAppt)
                return;
            // The saved time is a slot index string. An empty or non-numeric value throws
            // NumberFormatException, and an index outside the array throws JSONException; the
            // empty catch swallows both, leaving nothing selected.
            int index = Integer.valueOf(appointment_time);
            // With appointment_time "5" and slot 5 marked "1", the label comes from adapter
            // position 5, which becomes selected and is stored as apptTime 5.
            if (timeslots.length() == 0
                    || timeslots.getJSONObject(index).getString("available")
                    .equals("1")) {
                apptTimeFormatted = ((HPH_TimeAdapter) time_grid.getAdapter())
                        .getTimeslot(index);
                ((HPH_TimeAdapter) time_grid.getAdapter()).setselected(index);
                apptTime = index;
            }
        } catch (Exception e) {

        }
    }

    private void defaultTime() {
        try {
            if (!isTimePicker)
                return;
            // Scans in order and stops at the first slot marked "1"; for availability values 0, 0,
            // 1, 1 it selects index 2. If no slot is free, nothing is selected. A null list throws
            // and is printed.
            for (int i = 0; i < timeslots.length(); i++) {
                if (timeslots.getJSONObject(i).getString("available")
                        .equals("1")) {
                    apptTimeFormatted = ((HPH_TimeAdapter) time_grid
                            .getAdapter()).getTimeslot(i);
                    ((HPH_TimeAdapter) time_grid.getAdapter()).setselected(i);
                    apptTime = i;
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initialCntrList() {
        try {
            // Old rows are cleared first, so the list holds only the containers from the current
            // data.
            ll_cntr_list.removeAllViews();
            if (data.getString("message").equals("")) {
                JSONArray pickup = data.getJSONArray("pickup");
                // Both arrays are fetched before any row is added, so a missing "pickup" or
                // "dropoff" key leaves the list empty.
                JSONArray dropoff = data.getJSONArray("dropoff");
                if (pickup != null) {
                    for (int i = 0; i < pickup.length(); i++) {
                        // Each pickup row shows the pickup include and hides the ground include.
                        View view = inflater.inflate(
                                R.layout.hph_tas_view_cntr_row, null);
                        String cntrNum = "";
                        try {
                            // If an entry cannot be read as a string, the row keeps empty text
                            // instead of aborting the list.
                            cntrNum = pickup.getString(i);
                        } catch (Exception e) {

                        }
                        view.findViewById(R.id.include_pickup).setVisibility(
                                View.VISIBLE);
                        view.findViewById(R.id.include_ground).setVisibility(
                                View.GONE);
                        ((TextView) view.findViewById(R.id.tv_cntr_num))
                                .setText(cntrNum);
                        ll_cntr_list.addView(view);
                    }
                }
                if (dropoff != null) {
                    for (int i = 0; i < dropoff.length(); i++) {
                        // Drop-off rows reverse the pickup pattern: the ground include is shown
                        // and the pickup include is hidden.
                        View view = inflater.inflate(
                                R.layout.hph_tas_view_cntr_row, null);
                        String cntrNum = "";
                        try {
                            cntrNum = dropoff.getString(i);
                        } catch (Exception e) {

                        }
                        view.findViewById(R.id.include_pickup).setVisibility(
                                View.GONE);
                        view.findViewById(R.id.include_ground).setVisibility(
                                View.VISIBLE);
                        ((TextView) view.findViewById(R.id.tv_cntr_num))
                                .setText(cntrNum);
                        ll_cntr_list.addView(view);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
