/*
 * Loads one existing truck appointment by the id passed in the intent, lets the user edit its
 * container numbers, terminal, date and timeslot, and sends the changes back as an update.
 * onCreate registers the activity as the callback of the shared webservice manager, wires every
 * view in init with all inputs disabled, then sends the read request. hph_response handles three
 * request ids: the read reply fills the calendar, container slots, terminal and timeslot grid and
 * enables the inputs; the availability reply refreshes the grid; a successful update closes the
 * screen. The four b_ flags, the check_availability lock and the appointment_date/appointment_time
 * strings are shared state that the listeners, the request builders and the reply handler all read
 * and write.
 */
package com.seltevex.hphstacks;

import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.seltevex.hphstacks.adapter.HPH_TimeAdapter;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_CalendarView;
import com.seltevex.hphstacks.model.HPH_FragmentActivity;
import com.seltevex.hphstacks.model.HPH_WebserviceData;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

public class HPH_TAS_edit_appointment extends HPH_FragmentActivity implements HPH_WebserviceInterface {

    /**
     * Terminal list from the read reply; terminal_type indexes into it and the dropdown rows are
     * built from it on each opening.
     */
    private JSONArray terminals;
    private TextView tab_pick_up_1;
    private TextView tab_pick_up_2;
    private TextView tab_ground_1;
    private TextView tab_ground_2;
    private EditText et_pick_up_1;
    private EditText et_pick_up_2;
    private EditText et_ground_1;
    private EditText et_ground_2;
    private ImageView im_close_pickup_1;
    private ImageView im_close_pickup_2;
    private ImageView im_close_ground_1;
    private ImageView im_close_ground_2;
    /**
     * Which of the four container slots are active; only active slots are validated and passed to
     * the request builders. Slot 1 of pick-up starts active, matching the one slot left visible in
     * init.
     */
    private boolean b_pick_up_1 = true;
    private boolean b_pick_up_2 = false;
    private boolean b_ground_1 = false;
    private boolean b_ground_2 = false;
    /**
     * Set when an availability check is sent and cleared by enable_fields; while set, the close
     * buttons and the check button ignore taps.
     */
    private boolean check_availability = false;
    /**
     * Set when an update request is sent so repeated taps send nothing more; a failed update
     * clears it so the user can retry.
     */
    private boolean appointment_create = false;
    /**
     * Either a yyyyMMddHHmmss string from getdate or the appointment_date value of the read reply;
     * both are parsed or sent as is.
     */
    private String appointment_date = "";
    /**
     * Text of the chosen timeslot, or the read reply's value; empty means no slot is chosen, which
     * blocks the update button.
     */
    private String appointment_time = "";
    private View v_pickup_2;
    private View v_pickup_1;
    private View v_ground_1;
    private View v_ground_2;
    private View v_select;
    private TextView tv_pickup_num;
    private TextView tv_ground_num;
    private TextView btn_text;
    private ImageView im_tick_pickup_1;
    private ImageView im_tick_pickup_2;
    private ImageView im_tick_ground_1;
    private ImageView im_tick_ground_2;
    private TextView tv_terminals_name;
    private LinearLayout ll_terminals_item;
    private LinearLayout ll_terminals;
    private TextView tv_terminal_message;
    /**
     * Width in pixels handed to each HPH_TimeAdapter, computed in init from the screen width.
     */
    private int width = 0;

    private GridView time_grid;
    private JSONArray timeslots;
    private TextView apply_err_hint_2;
    private ImageView apply_error_icon;
    private ImageView apply_success_icon;
    private Button btn_request_appointment;
    private RelativeLayout btn_new_appointmen;
    /**
     * Index of the chosen terminal in terminals, or -1 when none is chosen, in which case the
     * requests send an empty terminal id.
     */
    private int terminal_type = -1;
    /**
     * True while the terminal dropdown rows are shown; each tap on ll_terminals flips it.
     */
    private boolean b_terminal_type = false;
    private LinearLayout ll_checked;
    private TextView dis_date;
    private TextView dis_time;
    private SimpleDateFormat display_df = new SimpleDateFormat("EEEE dd MMMM yyyy");
    /**
     * Instant the activity was created; every day count in day_compare is measured from it.
     */
    private Date today = new Date();
    private LayoutInflater inflater;
    /**
     * Whole days between the chosen date and today, shown after the time in the dis_time label.
     */
    private int day_compare = 0;
    private String appointment_id = "";

    /**
     * Registers the activity again as the manager's callback on each resume, so replies to this
     * screen's requests reach hph_response after another screen has registered itself.
     */
    @Override
    public void onResume() {
        HPH_WebserviceManager.manager().setcallback(this, this);
        super.onResume();
    }

    /**
     * The callback is set and init runs before getappointmentread, because the reply handler
     * writes into the views and listeners that init sets up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        HPH_WebserviceManager.manager().setcallback(this, this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hph_tas_edit_appointment);
        inflater = getLayoutInflater();
        ((TextView) findViewById(R.id.tv_header)).setText(getResources().getString(R.string.tas_edit_appointment));
        // Assumes the intent carries extras; the id defaults to empty when the key is missing and
        // is reused unchanged by the update request.
        appointment_id = getIntent().getExtras().getString("appointment_id", "");
        init();
        getappointmentread();
    }

    private void init() {
        ((Button) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        // Until the read reply or a calendar tap replaces it, the date is the creation instant in
        // yyyyMMddHHmmss form.
        appointment_date = getdate(today);
        time_grid = (GridView) findViewById(R.id.time_grid);
        ll_checked = (LinearLayout) findViewById(R.id.ll_checked);
        v_pickup_1 = findViewById(R.id.v_pickup_1);
        v_pickup_2 = findViewById(R.id.v_pickup_2);
        v_ground_1 = findViewById(R.id.v_ground_1);
        v_ground_2 = findViewById(R.id.v_ground_2);
        v_select = findViewById(R.id.v_select);
        v_select.setVisibility(View.GONE);
        ll_terminals = (LinearLayout) v_select.findViewById(R.id.ll_terminals);
        ll_terminals_item = (LinearLayout) v_select.findViewById(R.id.ll_terminals_item);
        tv_terminals_name = (TextView) v_select.findViewById(R.id.tv_terminals_name);
        // Only the first pick-up slot starts visible; the read reply shows the others according to
        // how many containers it lists.
        v_pickup_2.setVisibility(View.GONE);
        v_ground_1.setVisibility(View.GONE);
        v_ground_2.setVisibility(View.GONE);
        dis_date = (TextView) findViewById(R.id.no_title);
        dis_time = (TextView) findViewById(R.id.cir_content);

        tv_pickup_num = (TextView) findViewById(R.id.tv_pickup_num);
        tv_ground_num = (TextView) findViewById(R.id.tv_ground_num);
        tv_terminal_message = (TextView) findViewById(R.id.tv_terminal_message);
        btn_text = (TextView) findViewById(R.id.btn_text);
        apply_err_hint_2 = (TextView) findViewById(R.id.error_hints_2);
        apply_error_icon = (ImageView) findViewById(R.id.apply_error_icon);
        apply_success_icon = (ImageView) findViewById(R.id.success_icon);

        // The four slot views include the same layout, so each field, title, close icon and tick
        // is looked up inside its own slot view.
        et_pick_up_1 = (EditText) v_pickup_1.findViewById(R.id.et_number_container_1);
        et_pick_up_2 = (EditText) v_pickup_2.findViewById(R.id.et_number_container_1);
        et_ground_1 = (EditText) v_ground_1.findViewById(R.id.et_number_container_1);
        et_ground_2 = (EditText) v_ground_2.findViewById(R.id.et_number_container_1);
        et_pick_up_1.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        et_pick_up_2.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        et_ground_1.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        et_ground_2.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        ((TextView) v_pickup_1.findViewById(R.id.title_container_1)).setText(R.string.tas_pick_up_container_1);
        ((TextView) v_pickup_2.findViewById(R.id.title_container_1)).setText(R.string.tas_pick_up_container_2);
        ((TextView) v_ground_1.findViewById(R.id.title_container_1)).setText(R.string.tas_ground_container_1);
        ((TextView) v_ground_2.findViewById(R.id.title_container_1)).setText(R.string.tas_ground_container_2);
        ((TextView) v_pickup_1.findViewById(R.id.number_container_1)).setText(R.string.tas_container_number_pick_up_1);
        ((TextView) v_pickup_2.findViewById(R.id.number_container_1)).setText(R.string.tas_container_number_pick_up_2);
        ((TextView) v_ground_1.findViewById(R.id.number_container_1)).setText(R.string.tas_container_number_ground_1);
        ((TextView) v_ground_2.findViewById(R.id.number_container_1)).setText(R.string.tas_container_number_ground_2);
        im_close_pickup_1 = (ImageView) v_pickup_1.findViewById(R.id.im_close);
        im_close_pickup_2 = (ImageView) v_pickup_2.findViewById(R.id.im_close);
        im_close_ground_1 = (ImageView) v_ground_1.findViewById(R.id.im_close);
        im_close_ground_2 = (ImageView) v_ground_2.findViewById(R.id.im_close);

        im_tick_pickup_1 = (ImageView) v_pickup_1.findViewById(R.id.im_tick);
        im_tick_pickup_2 = (ImageView) v_pickup_2.findViewById(R.id.im_tick);
        im_tick_ground_1 = (ImageView) v_ground_1.findViewById(R.id.im_tick);
        im_tick_ground_2 = (ImageView) v_ground_2.findViewById(R.id.im_tick);


        // Closing pick-up slot 1 while slot 2 is active moves slot 2's text into slot 1 and hides
        // slot 2, so slot 1 stays the shown one. Example: slots "AB" and "CD" active, close slot
        // 1, slot 1 now holds "CD" and only it is active. Ignored when it is the last active slot
        // or a check is pending.
        im_close_pickup_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!check_last() && !check_availability) {
                    if (!b_pick_up_2) {
                        b_pick_up_1 = false;
                        tab_pick_up_1.setBackgroundColor(getResources().getColor(R.color.reg_text_grey_2));
                        v_pickup_1.setVisibility(View.GONE);
                        et_pick_up_1.setText("");
                    } else {
                        b_pick_up_2 = false;
                        tab_pick_up_2.setBackgroundColor(getResources().getColor(R.color.reg_text_grey_2));
                        v_pickup_2.setVisibility(View.GONE);
                        et_pick_up_1.setText(et_pick_up_2.getText());
                        et_pick_up_2.setText("");
                    }
                }
            }
        });
        // Hides the second pick-up slot and drops it from the requests; guarded like the other
        // close buttons.
        im_close_pickup_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!check_last() && !check_availability) {
                    b_pick_up_2 = false;
                    tab_pick_up_2.setBackgroundColor(getResources().getColor(R.color.reg_text_grey_2));
                    v_pickup_2.setVisibility(View.GONE);
                }
            }
        });
        // Same move-down rule as pick-up slot 1; when no second ground slot exists, closing ground
        // slot 1 also hides the terminal selector, which is shown only while a ground slot is
        // active.
        im_close_ground_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!check_last() && !check_availability) {
                    if (!b_ground_2) {
                        b_ground_1 = false;
                        tab_ground_1.setBackgroundColor(getResources().getColor(R.color.reg_text_grey_2));
                        v_ground_1.setVisibility(View.GONE);
                        v_select.setVisibility(View.GONE);
                        et_ground_1.setText("");
                    } else {
                        b_ground_2 = false;
                        tab_ground_2.setBackgroundColor(getResources().getColor(R.color.reg_text_grey_2));
                        v_ground_2.setVisibility(View.GONE);
                        et_ground_1.setText(et_ground_2.getText());
                        et_ground_2.setText("");
                    }
                }
            }
        });
        im_close_ground_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!check_last() && !check_availability) {
                    b_ground_2 = false;
                    tab_ground_2.setBackgroundColor(getResources().getColor(R.color.reg_text_grey_2));
                    v_ground_2.setVisibility(View.GONE);
                }
            }
        });
        // The close listeners above read these tab fields only when tapped, by which time these
        // lookups have run.
        tab_pick_up_1 = (TextView) findViewById(R.id.tab_pick_up_1);
        tab_pick_up_2 = (TextView) findViewById(R.id.tab_pick_up_2);
        tab_ground_1 = (TextView) findViewById(R.id.tab_ground_1);
        tab_ground_2 = (TextView) findViewById(R.id.tab_ground_2);
        btn_new_appointmen = (RelativeLayout) findViewById(R.id.btn_new_appointmen);
        // Sends an availability check only when every active slot has text; the fields are
        // disabled so the values sent cannot change until the reply unlocks them. The keyboard
        // hide runs on every tap while no check is pending, even when validation fails.
        btn_new_appointmen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!check_availability) {
                    if (check_special()) {
                        check_availability = true;
                        et_pick_up_1.setEnabled(false);
                        et_pick_up_2.setEnabled(false);
                        et_ground_1.setEnabled(false);
                        et_ground_2.setEnabled(false);
                        getcheckavailability();
                    }
                    hideKeyboard();
                }
            }
        });
        btn_request_appointment = (Button) findViewById(R.id.btn_request_appointment);
        // Sends the update only when both a date and a time are set and no update is still
        // pending.
        btn_request_appointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!appointment_time.equals("") && !appointment_date.equals("") && !appointment_create) {
                    appointment_create = true;
                    getappointmentupdate();
                }
            }
        });
        // The grid height is the screen width divided by four, times six, in integer steps.
        // Example: 1080 px wide gives 1080 / 4 = 270 and 270 * 6 = 1620 px tall; each cell is 270
        // px minus the margin_05 dimension.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        time_grid.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size.x / 4 * 6));
        width = size.x / 4 - (int) getResources().getDimension(R.dimen.margin_05);
        Log.v("widthwidth", width + " " + size.x);
        time_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Taps before any timeslot array has arrived are ignored.
                if (timeslots != null) {
                    try {
                        // Only positions whose timeslot entry has "available" "1" can be selected.
                        // Other positions ignore taps.
                        if (timeslots.getJSONObject(position).getString("available").equals("1")) {
                            appointment_time = ((TextView) view.findViewById(R.id.tv_time)).getText().toString();
                            // The label shows the tapped cell's text plus the day count, and the
                            // adapter is told which position to mark.
                            dis_time.setText(appointment_time + " - " + day_compare + " " + getString(R.string.tas_day));
                            ((HPH_TimeAdapter) time_grid.getAdapter()).setselected(position);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        dis_date.setText(display_df.format(today.getTime()));
        // Toggles the terminal dropdown. Opening clears and rebuilds one row per terminal,
        // highlighting the row at terminal_type; closing removes all rows.
        ll_terminals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (b_terminal_type) {
                    b_terminal_type = false;
                    ll_terminals_item.removeAllViews();
                } else {
                    ll_terminals_item.removeAllViews();
                    b_terminal_type = true;
                    if (terminals != null) {
                        try {
                            for (int i = 0; i < terminals.length(); i++) {
                                final View view = inflater.inflate(R.layout.hph_registration_item, null);
                                ((TextView) view.findViewById(R.id.tv_item)).setText(terminals.getJSONObject(i).getString("terminal_name"));
                                if (i == terminal_type) {
                                    view.findViewById(R.id.rl_item).setBackgroundResource(R.color.highlight_blue);
                                    ((TextView) view.findViewById(R.id.tv_item)).setBackgroundResource(R.color.highlight_blue);
                                    ((TextView) view.findViewById(R.id.tv_item)).setTextColor(getResources().getColor(R.color.white));
                                }
                                // The loop index is copied into a final local so each row's
                                // listener keeps its own terminal index.
                                final int j = i;
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Picking a row stores its index, resets every row's style
                                        // through select_col, marks the tapped row, shows the
                                        // terminal's name and collapses the list.
                                        terminal_type = j;
                                        select_col(ll_terminals_item);
                                        v.findViewById(R.id.rl_item).setBackgroundResource(R.color.white);
                                        v.findViewById(R.id.im_item).setVisibility(View.VISIBLE);
                                        ((TextView) v.findViewById(R.id.tv_item)).setBackgroundResource(R.color.white);
                                        ((TextView) v.findViewById(R.id.tv_item)).setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                                        try {
                                            tv_terminals_name.setText(terminals.getJSONObject(terminal_type).getString("terminal_name"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        ll_terminals_item.removeAllViews();
                                        b_terminal_type = false;
                                        tv_terminals_name.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                                    }

                                });
                                ll_terminals_item.addView(view);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        // All inputs stay disabled until a read reply with an empty message enables them.
        et_pick_up_1.setEnabled(false);
        et_pick_up_2.setEnabled(false);
        et_ground_1.setEnabled(false);
        et_ground_2.setEnabled(false);
        ll_terminals.setEnabled(false);
    }

    /**
     * Gives every row in the given container the unselected look: white background, hidden check
     * image and grey text.
     */
    public void select_col(LinearLayout ll_terminals_item) {
        for (int i = 0; i < ll_terminals_item.getChildCount(); i++) {
            ll_terminals_item.getChildAt(i).findViewById(R.id.rl_item).setBackgroundResource(R.color.white);
            ll_terminals_item.getChildAt(i).findViewById(R.id.im_item).setVisibility(View.GONE);
            ((TextView) ll_terminals_item.getChildAt(i).findViewById(R.id.tv_item)).setBackgroundResource(R.color.white);
            ((TextView) ll_terminals_item.getChildAt(i).findViewById(R.id.tv_item)).setTextColor(getResources().getColor(R.color.reg_text_grey_1));
        }
    }

    /**
     * Builds the availability request from the current date, the device's hour offset, the chosen
     * terminal's id (empty when none is chosen) and the pick-up and ground slots; the reply comes
     * back through hph_response under the same id.
     */
    private void getcheckavailability() {
        HPH_WebserviceData params = new HPH_WebserviceData();
        params.id = HPH_Appconfig.id_tas_check_availability;
        params.url = HPH_Appconfig.url_tas_check_availability;
        String terminal_id = "";
        if (terminal_type != -1) {
            try {
                terminal_id = terminals.getJSONObject(terminal_type).getString("terminal_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The pick-up and ground lists are each built by HPH_TAS_new_appointment.getcontainers
        // from the two slot flags and their fields.
        params.request_json = HPH_WebserviceManager.getJSONObject_tas_check_availability(appointment_date, gettimezone(), terminal_id, new JSONArray(),
                HPH_TAS_new_appointment.getcontainers(b_pick_up_1, et_pick_up_1, b_pick_up_2, et_pick_up_2), HPH_TAS_new_appointment.getcontainers(b_ground_1, et_ground_1, b_ground_2, et_ground_2), "", "", "");
        HPH_WebserviceManager.manager().hph_request_other(params);
    }

    /**
     * Builds the update request the same way as the availability check, adding the appointment id
     * and the chosen time.
     */
    private void getappointmentupdate() {
        HPH_WebserviceData params = new HPH_WebserviceData();
        params.id = HPH_Appconfig.id_tas_appointment_update;
        params.url = HPH_Appconfig.url_tas_appointment_update;
        String terminal_id = "";
        if (terminal_type != -1) {
            try {
                terminal_id = terminals.getJSONObject(terminal_type).getString("terminal_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        params.request_json = HPH_WebserviceManager.getJSONObject_tas_appointment_update(appointment_id, appointment_date, gettimezone(), appointment_time, "", new JSONArray(),
                HPH_TAS_new_appointment.getcontainers(b_pick_up_1, et_pick_up_1, b_pick_up_2, et_pick_up_2), HPH_TAS_new_appointment.getcontainers(b_ground_1, et_ground_1, b_ground_2, et_ground_2), "", "");
        HPH_WebserviceManager.manager().hph_request_other(params);
    }


    /**
     * Requests the stored appointment by id with the device's hour offset; its reply drives the
     * whole screen's initial state.
     */
    private void getappointmentread() {
        HPH_WebserviceData params = new HPH_WebserviceData();
        params.id = HPH_Appconfig.id_tas_appointment_read;
        params.url = HPH_Appconfig.url_tas_appointment_read;
        params.request_json = HPH_WebserviceManager.getJSONObject_tas_appointment_read(appointment_id, "", "", "", "", gettimezone());
        HPH_WebserviceManager.manager().hph_request_other(params);
    }

    private String getdate(Date date) {
        // The first eight characters are yyyyMMdd, followed by the 24-hour time HHmmss.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        return dateFormat.format(date.getTime());
    }

    /**
     * Subtracts today's instant from the given date and converts the milliseconds to whole days,
     * dropping any remainder. Example: 36 hours ahead gives 1, 20 hours ahead gives 0, 30 hours
     * behind gives -1.
     */
    private int getdate_between(Date datem) {
        long diff = datem.getTime() - today.getTime();
        long diffDays = TimeUnit.MILLISECONDS.toDays(diff);
        return (int) diffDays;
    }

    /**
     * Returns the default time zone's offset at the current instant in hours as a decimal string.
     * Example: an offset of 28,800,000 ms divided by 3,600,000.0 gives "8.0"; a +5:30 zone gives
     * "5.5". Daylight saving is included when it applies now.
     */
    private String gettimezone() {
        long dateInMilliseconds = new Date().getTime();
        return "" + TimeZone.getDefault().getOffset(dateInMilliseconds) / (1000.0 * 60.0 * 60.0);
    }

    // True when at most one container slot is still active, so it may not be closed.
    private boolean check_last() {
        // Counts the inactive slots out of four. Example: only pick-up 1 and ground 1 active gives
        // 2, so either may be closed; with only pick-up 1 active the count is 3 and the close is
        // ignored.
        int num = 0;
        if (!b_pick_up_1) {
            num++;
        }

        if (!b_pick_up_2) {
            num++;
        }

        if (!b_ground_1) {
            num++;
        }

        if (!b_ground_2) {
            num++;
        }
        if (num >= 3) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each branch matches both the success flag and the request id; replies with other ids or
     * combinations are ignored.
     */
    @Override
    public void hph_response(HPH_WebserviceData params) {

        if (params.success && params.id == HPH_Appconfig.id_tas_check_availability) {
            try {
                // Only an empty message counts as a usable result. A non-empty message only clears
                // the check flag and re-enables the fields.
                if (params.json.getJSONObject("data").getString("message").equals("")) {
                    // A new slot list invalidates any earlier choice, so the time is cleared
                    // before the grid gets a new adapter.
                    appointment_time = "";
                    timeslots = params.json.getJSONObject("data").getJSONArray("available_timeslots");
                    time_grid.setAdapter(new HPH_TimeAdapter(this, width, timeslots));
                    ll_checked.setVisibility(View.VISIBLE);
                    // The counts shown are taken from the reply's arrays, not from the local slot
                    // flags.
                    tv_pickup_num.setText(params.json.getJSONObject("data").getJSONArray("pickup").length() + " " + getString(R.string.tas_pick_up));
                    tv_ground_num.setText(params.json.getJSONObject("data").getJSONArray("dropoff").length() + " " + getString(R.string.tas_ground));
                    btn_text.setVisibility(View.GONE);
                    btn_new_appointmen.setBackgroundColor(getResources().getColor(R.color.text_green));
                    apply_err_hint_2.setVisibility(View.GONE);
                    apply_error_icon.setVisibility(View.GONE);
                    apply_success_icon.setVisibility(View.VISIBLE);
                } else {
                    enable_fields();
                }
            } catch (Exception e) {
                // A missing key or a failed call above lands here. The check flag is cleared and
                // the fields enabled so the user can correct them and check again. The error
                // dialog and the failing container's mark are each attempted separately.
                e.printStackTrace();
                enable_fields();
                try {
                    showDialog(params.json.getJSONObject("error").getString("message"));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                try {
                    // Shows the reply's system message, turns the check button red with the error
                    // icon, and marks each active slot whose number equals the reply's
                    // error_container_id. Any missing key stops the rest of this block.
                    tv_terminal_message.setText(params.json.getJSONObject("data").getString("error_system_message"));
                    btn_text.setVisibility(View.GONE);
                    btn_new_appointmen.setBackgroundColor(getResources().getColor(R.color.hph_red));
                    apply_err_hint_2.setVisibility(View.VISIBLE);
                    apply_error_icon.setVisibility(View.VISIBLE);
                    apply_success_icon.setVisibility(View.GONE);
                    check_special_text(params.json.getJSONObject("data").getString("error_container_id"));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        } else if (params.success && params.id == HPH_Appconfig.id_tas_appointment_read) {
            try {
                // The message is read first; if data or message is missing, the outer catch
                // unlocks the fields and shows the reply's error message.
                String message = params.json.getJSONObject("data").getString("message");
                try {
                    // Any failure while setting up the terminals or the calendar finishes the
                    // activity; finish does not leave this method, so the message check below
                    // still runs.
                    terminals = params.json.getJSONObject("data").getJSONArray("terminals");
                    // One less than the reply's appointment_period is passed to the calendar along
                    // with the stored date.
                    int period = params.json.getJSONObject("data").getInt("appointment_period") - 1;
                    Log.v("periodperiod", period + "");
                    HPH_CalendarView cv = (HPH_CalendarView) findViewById(R.id.calendar_view);
                    String mydate = params.json.getJSONObject("data").getString("appointment_date");
                    Calendar c = Calendar.getInstance();
                    try {
                        // The first eight characters of the stored date are read as year, month
                        // and day; the month is reduced by one because Calendar months count from
                        // zero. If parsing fails, the calendar keeps the current date.
                        c.set(Integer.parseInt(mydate.substring(0, 4)), Integer.parseInt(mydate.substring(4, 6)) - 1, Integer.parseInt(mydate.substring(6, 8)));
                    } catch (Exception e) {

                    }
                    Date date = null;
                    try {
                        date = c.getTime();
                    } catch (Exception e) {

                    }
                    Log.v("periodperiod", date.getYear() + " " + date.getMonth() + " " + date.getDay());
                    HashSet<Date> events = new HashSet<Date>();
                    // The event set passed to the calendar holds only the current instant.
                    events.add(new Date());
                    cv.init(events, period, date);

                    cv.setEventHandler(new HPH_CalendarView.EventHandler() {
                        @Override
                        public void onDayPress(Date date) {
                            day_compare = getdate_between(date);
                            appointment_date = getdate(date);
                            dis_date.setText(display_df.format(date.getTime()));
                            retext_btn();
                            appointment_time = "";
                            dis_time.setText("");
                            if (check_availability) {
                                getcheckavailability();
                            }
                        }

                        @Override
                        public void onDayLongPress(Date date) {
                            return;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }
                // Only a reply with an empty message fills the form and enables the inputs;
                // otherwise they stay disabled.
                if (message.equals("")) {
                    et_pick_up_1.setEnabled(true);
                    et_pick_up_2.setEnabled(true);
                    et_ground_1.setEnabled(true);
                    et_ground_2.setEnabled(true);
                    ll_terminals.setEnabled(true);
                    appointment_date = params.json.getJSONObject("data").getString("appointment_date");
                    appointment_time = params.json.getJSONObject("data").getString("appointment_time");
                    // The stored date is parsed again here, without a fallback, so a malformed
                    // date ends in the outer catch. The day count uses the current time of day on
                    // the stored date against today.
                    Calendar stored = Calendar.getInstance();
                    stored.set(Integer.parseInt(appointment_date.substring(0, 4)), Integer.parseInt(appointment_date.substring(4, 6)) - 1, Integer.parseInt(appointment_date.substring(6, 8)));
                    Date stored_date = stored.getTime();
                    day_compare = getdate_between(stored_date);
                    dis_date.setText(display_df.format(stored_date.getTime()));
                    timeslots = params.json.getJSONObject("data").getJSONArray("available_timeslots");
                    time_grid.setAdapter(new HPH_TimeAdapter(this, width, timeslots));
                    ((HPH_TimeAdapter) time_grid.getAdapter()).setselected(params.json.getJSONObject("data").getInt("appointment_time") - 0);
                    // The label shows the cell's text, as a tap on the grid does.
                    dis_time.setText(((HPH_TimeAdapter) time_grid.getAdapter()).getTimeslot(params.json.getJSONObject("data").getInt("appointment_time")) + " - " + day_compare + " " + getString(R.string.tas_day));
                    ll_checked.setVisibility(View.VISIBLE);
                    // Two or more pick-ups fill and show both slots; exactly one fills slot 1.
                    // With none, slot 1 keeps its initial visible, active state and empty text.
                    if (params.json.getJSONObject("data").getJSONArray("pickup").length() >= 2) {
                        et_pick_up_1.setText(params.json.getJSONObject("data").getJSONArray("pickup").getString(0));
                        et_pick_up_2.setText(params.json.getJSONObject("data").getJSONArray("pickup").getString(1));
                        b_pick_up_1 = true;
                        b_pick_up_2 = true;
                        v_pickup_1.setVisibility(View.VISIBLE);
                        v_pickup_2.setVisibility(View.VISIBLE);
                        tab_pick_up_1.setBackgroundColor(getResources().getColor(R.color.hph_yellow));
                        tab_pick_up_2.setBackgroundColor(getResources().getColor(R.color.hph_yellow));
                    } else if (params.json.getJSONObject("data").getJSONArray("pickup").length() >= 1) {
                        et_pick_up_1.setText(params.json.getJSONObject("data").getJSONArray("pickup").getString(0));
                        b_pick_up_1 = true;
                        v_pickup_1.setVisibility(View.VISIBLE);
                        tab_pick_up_1.setBackgroundColor(getResources().getColor(R.color.hph_yellow));
                    }
                    // Any ground container shows the terminal selector and selects the terminal
                    // whose id equals the reply's terminal_id; with no match, terminal_type stays
                    // -1 and the name is left unchanged.
                    if (params.json.getJSONObject("data").getJSONArray("dropoff").length() >= 2) {
                        et_ground_1.setText(params.json.getJSONObject("data").getJSONArray("dropoff").getString(0));
                        et_ground_2.setText(params.json.getJSONObject("data").getJSONArray("dropoff").getString(1));
                        b_ground_1 = true;
                        b_ground_2 = true;
                        v_ground_1.setVisibility(View.VISIBLE);
                        v_ground_2.setVisibility(View.VISIBLE);
                        tab_ground_1.setBackgroundColor(getResources().getColor(R.color.hph_yellow));
                        tab_ground_2.setBackgroundColor(getResources().getColor(R.color.hph_yellow));
                        v_select.setVisibility(View.VISIBLE);
                        for (int i = 0; i < terminals.length(); i++) {
                            if (params.json.getJSONObject("data").getString("terminal_id").equals(terminals.getJSONObject(i).getString("terminal_id"))) {
                                terminal_type = i;
                                tv_terminals_name.setText(terminals.getJSONObject(i).getString("terminal_name"));
                                break;
                            }
                        }
                    } else if (params.json.getJSONObject("data").getJSONArray("dropoff").length() >= 1) {
                        et_ground_1.setText(params.json.getJSONObject("data").getJSONArray("dropoff").getString(0));
                        b_ground_1 = true;
                        v_ground_1.setVisibility(View.VISIBLE);
                        tab_ground_1.setBackgroundColor(getResources().getColor(R.color.hph_yellow));
                        v_select.setVisibility(View.VISIBLE);
                        for (int i = 0; i < terminals.length(); i++) {
                            if (params.json.getJSONObject("data").getString("terminal_id").equals(terminals.getJSONObject(i).getString("terminal_id"))) {
                                terminal_type = i;
                                tv_terminals_name.setText(terminals.getJSONObject(i).getString("terminal_name"));
                                break;
                            }
                        }
                    }
                    if (b_ground_1) {

                    }
                    tv_pickup_num.setText(params.json.getJSONObject("data").getJSONArray("pickup").length() + " " + getString(R.string.tas_pick_up));
                    tv_ground_num.setText(params.json.getJSONObject("data").getJSONArray("dropoff").length() + " " + getString(R.string.tas_ground));
                }
            } catch (Exception e) {
                e.printStackTrace();
                enable_fields();
                try {
                    showDialog(params.json.getJSONObject("error").getString("message"));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        } else if (params.success && params.id == HPH_Appconfig.id_tas_appointment_update) {
            finish();
        } else if (!params.success && params.id == HPH_Appconfig.id_tas_appointment_update) {
            appointment_create = false;
        } else if (!params.success && params.id == HPH_Appconfig.id_tas_check_availability) {
            enable_fields();
        }
    }

    private void set_tick() {
        im_tick_pickup_1.setImageResource(R.drawable.ubi_image_button_truck_appointments_tick);
        im_tick_pickup_2.setImageResource(R.drawable.ubi_image_button_truck_appointments_tick);
        im_tick_ground_1.setImageResource(R.drawable.ubi_image_button_truck_appointments_tick);
        im_tick_ground_2.setImageResource(R.drawable.ubi_image_button_truck_appointments_tick);
    }

    /**
     * Marks each active slot whose field is empty and returns false if there is at least one;
     * inactive slots are skipped even when empty, and marks on filled slots are not reset here.
     * Example: pick-up 1 holds "ABC" and ground 1 is active but empty, so ground 1 is marked and
     * the result is false.
     */
    private boolean check_special() {
        boolean check = true;
        if (et_pick_up_1.getText().toString().equals("") && b_pick_up_1) {
            im_tick_pickup_1.setImageResource(R.drawable.ubi_image_button_truck_appointments_special);
            check = false;
        }

        if (et_pick_up_2.getText().toString().equals("") && b_pick_up_2) {
            im_tick_pickup_2.setImageResource(R.drawable.ubi_image_button_truck_appointments_special);
            check = false;
        }
        if (et_ground_1.getText().toString().equals("") && b_ground_1) {
            im_tick_ground_1.setImageResource(R.drawable.ubi_image_button_truck_appointments_special);
            check = false;
        }
        if (et_ground_2.getText().toString().equals("") && b_ground_2) {
            im_tick_ground_2.setImageResource(R.drawable.ubi_image_button_truck_appointments_special);
            check = false;
        }
        return check;
    }

    /**
     * Marks every active slot whose text exactly equals the given id, so two slots with the same
     * number are both marked.
     */
    private void check_special_text(String error_container_id) {
        if (et_pick_up_1.getText().toString().equals(error_container_id) && b_pick_up_1) {
            im_tick_pickup_1.setImageResource(R.drawable.ubi_image_button_truck_appointments_special);
        }

        if (et_pick_up_2.getText().toString().equals(error_container_id) && b_pick_up_2) {
            im_tick_pickup_2.setImageResource(R.drawable.ubi_image_button_truck_appointments_special);
        }
        if (et_ground_1.getText().toString().equals(error_container_id) && b_ground_1) {
            im_tick_ground_1.setImageResource(R.drawable.ubi_image_button_truck_appointments_special);
        }
        if (et_ground_2.getText().toString().equals(error_container_id) && b_ground_2) {
            im_tick_ground_2.setImageResource(R.drawable.ubi_image_button_truck_appointments_special);
        }
    }

    /**
     * Shows the message with a single OK button whose handler does nothing more, so the dialog
     * just closes.
     */
    private void showDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                return;
            }
        });
        builder.show();
    }

    /** Clears the check flag and lets the four container fields be edited again. */
    private void enable_fields() {
        check_availability = false;
        et_pick_up_1.setEnabled(true);
        et_pick_up_2.setEnabled(true);
        et_ground_1.setEnabled(true);
        et_ground_2.setEnabled(true);
    }

    /**
     * Returns the check area to its unchecked look: inputs unlocked, time cleared, result panel
     * hidden, blue button with its text and no status icons. A new check is then needed to show
     * the result panel again.
     */
    private void retext_btn() {
        enable_fields();
        appointment_time = "";
        ll_checked.setVisibility(View.GONE);
        btn_text.setVisibility(View.VISIBLE);
        btn_new_appointmen.setBackgroundColor(getResources().getColor(R.color.highlight_blue));
        apply_err_hint_2.setVisibility(View.GONE);
        apply_error_icon.setVisibility(View.GONE);
        apply_success_icon.setVisibility(View.GONE);
    }
}
