/*
 * Drives a screen for booking an appointment for containers. The user fills in up to two pick-up
 * and two ground container numbers, picks a terminal and a calendar day, checks availability, then
 * chooses a time slot and requests the appointment. At start, init wires the views and sends an
 * appointment_new request whose reply supplies the terminal list and the calendar period. Replies
 * come back through hph_response, which branches on the request id. The check_availability flag
 * locks the entries while a check is pending or shown, and retext_btn unlocks them;
 * appointment_date, appointment_time and terminal_type, set by the calendar, grid and terminal
 * list, feed the create request.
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
import java.util.Date;
import java.util.HashSet;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Also acts as the web-service callback: the manager is pointed at this instance in onCreate and
 * onResume, and hph_response handles the three request ids this class sends.
 */
public class HPH_TAS_new_appointment extends HPH_FragmentActivity implements HPH_WebserviceInterface{
    private Button btn_request_appointment;
    private RelativeLayout btn_new_appointmen;
    private View v_pickup_1, v_pickup_2, v_ground_1, v_ground_2, v_select;
    private EditText et_pick_up_1, et_pick_up_2, et_ground_1, et_ground_2;
    private GridView time_grid;
    private LayoutInflater inflater;
    /**
     * Selection flags for the four entries; pick-up 1 starts selected, so one entry is shown at
     * start. check_availability is set by a valid check press and cleared by retext_btn or an
     * error reply, and every tab and close handler does nothing while it is set.
     * appointment_create blocks a second create request until a failed reply resets it.
     */
    private boolean b_pick_up_1 = true, b_pick_up_2 = false, b_ground_1 = false, b_ground_2 = false, check_availability = false, appointment_create = false;
    private ImageView im_close_pickup_1, im_close_pickup_2, im_close_ground_1, im_close_ground_2;
    private ImageView im_tick_pickup_1, im_tick_pickup_2, im_tick_ground_1, im_tick_ground_2;
    private LinearLayout ll_terminals, ll_terminals_item, ll_checked;
    /**
     * appointment_date holds a yyyyMMddHHmmss string and starts at the moment the screen opens;
     * appointment_time holds the text of the chosen grid cell and is empty when no slot is chosen,
     * which the request button tests.
     */
    private String appointment_date = "", appointment_time = "";
    private TextView dis_date, dis_time, tab_pick_up_1, tab_pick_up_2, tab_ground_1, tab_ground_2, tv_pickup_num, tv_ground_num, tv_terminal_message, tv_terminals_name, apply_err_hint_2;
    private ImageView apply_error_icon, apply_success_icon;
    private TextView btn_text;
    /**
     * width is the pixel width handed to HPH_TimeAdapter for each grid cell; terminal_type is the
     * index into terminals of the chosen terminal, -1 until one is picked, in which case an empty
     * terminal id is sent.
     */
    private int width = 0, terminal_type = -1;
    /**
     * True while the terminal list is expanded into ll_terminals_item; each click on ll_terminals
     * flips it.
     */
    private boolean b_terminal_type = false;
    /**
     * Both come from server replies: terminals from the appointment_new reply, timeslots from a
     * successful availability check; they stay null until then, which the grid and terminal click
     * handlers test.
     */
    private JSONArray timeslots, terminals;
    private SimpleDateFormat display_df = new SimpleDateFormat("EEEE dd MMMM yyyy");
    /**
     * Captured once when the activity is built; it is both the first appointment date and the base
     * for day counts.
     */
    private Date today = new Date();
    /**
     * Whole days between today and the pressed calendar day, shown after the chosen time; it stays
     * 0 until a day is pressed.
     */
    private int day_compare = 0;
    /**
     * Kept so the success dialog's own button can dismiss it.
     */
    private AlertDialog ad = null;

    @Override
    public void onResume() {
        // Re-registers on each resume so replies reach this screen again after another screen has
        // taken the shared manager's callback.
        HPH_WebserviceManager.manager().setcallback(this, this);
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        // Registered before the layout is built, since init ends by sending the appointment_new
        // request whose reply must land here.
        HPH_WebserviceManager.manager().setcallback(this, this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hph_tas_new_appointment);

        inflater = getLayoutInflater();

        TextView tv_header = (TextView) findViewById(R.id.tv_header);
        tv_header.setText(getResources().getString(R.string.tas_new_appointment));
        init();
    }

    private void init() {
        Button btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The default date is the moment the screen opened, in the server's date format.
        appointment_date = getdate(today);

        time_grid = (GridView) findViewById(R.id.time_grid);
        ll_checked = (LinearLayout) findViewById(R.id.ll_checked);

        v_pickup_1 = (View) findViewById(R.id.v_pickup_1);
        v_pickup_2 = (View) findViewById(R.id.v_pickup_2);
        v_ground_1 = (View) findViewById(R.id.v_ground_1);
        v_ground_2 = (View) findViewById(R.id.v_ground_2);
        v_select = (View) findViewById(R.id.v_select);
        // The terminal picker is shown only while a ground entry is selected, and none is at
        // start.
        v_select.setVisibility(View.GONE);
        ll_terminals = (LinearLayout) v_select.findViewById(R.id.ll_terminals);
        ll_terminals_item = (LinearLayout) v_select.findViewById(R.id.ll_terminals_item);
        tv_terminals_name = (TextView) v_select.findViewById(R.id.tv_terminals_name);

        // Only the first pick-up entry starts visible, matching the initial flags.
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

        // The four entries use the same child ids, so each field has to be looked up inside its
        // own parent view.
        et_pick_up_1 = (EditText) v_pickup_1.findViewById(R.id.et_number_container_1);
        et_pick_up_2 = (EditText) v_pickup_2.findViewById(R.id.et_number_container_1);
        et_ground_1 = (EditText) v_ground_1.findViewById(R.id.et_number_container_1);
        et_ground_2 = (EditText) v_ground_2.findViewById(R.id.et_number_container_1);

        // AllCaps upper-cases typed text, so container numbers are sent in capitals and compared
        // in capitals by check_special_text.
        et_pick_up_1.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        et_pick_up_2.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        et_ground_1.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        et_ground_2.setFilters(new InputFilter[] {new InputFilter.AllCaps()});

        ((TextView) v_pickup_1.findViewById(R.id.title_container_1)).setText(R.string.tas_pick_up_container_1);
        ((TextView) v_pickup_2.findViewById(R.id.title_container_1)).setText(R.string.tas_pick_up_container_2);
        ((TextView) v_ground_1.findViewById(R.id.title_container_1)).setText(R.string.tas_ground_container_1);
        ((TextView) v_ground_2.findViewById(R.id.title_container_1)).setText(R.string.tas_ground_container_2);
        ((TextView) v_pickup_1.findViewById(R.id.number_container_1)).setText(R.string.tas_container_number_pick_up_1);
        ((TextView) v_pickup_2.findViewById(R.id.number_container_1)).setText(R.string.tas_container_number_pick_up_2);
        ((TextView) v_ground_1.findViewById(R.id.number_container_1)).setText(R.string.tas_container_number_ground_1);
        ((TextView) v_ground_2.findViewById(R.id.number_container_1)).setText(R.string.tas_container_number_ground_2);

        // Close and tick icons are also looked up per entry because their ids repeat.
        im_close_pickup_1 = (ImageView) v_pickup_1.findViewById(R.id.im_close);
        im_close_pickup_2 = (ImageView) v_pickup_2.findViewById(R.id.im_close);
        im_close_ground_1 = (ImageView) v_ground_1.findViewById(R.id.im_close);
        im_close_ground_2 = (ImageView) v_ground_2.findViewById(R.id.im_close);
        im_tick_pickup_1 = (ImageView) v_pickup_1.findViewById(R.id.im_tick);
        im_tick_pickup_2 = (ImageView) v_pickup_2.findViewById(R.id.im_tick);
        im_tick_ground_1 = (ImageView) v_ground_1.findViewById(R.id.im_tick);
        im_tick_ground_2 = (ImageView) v_ground_2.findViewById(R.id.im_tick);

        // Closing entry 1 of a kind: if entry 2 is also selected, its text moves into entry 1 and
        // entry 2 is hidden instead, so entry 2 is never selected without entry 1. With pick-up 1
        // holding A and pick-up 2 holding B, closing leaves pick-up 1 showing B and pick-up 2
        // hidden. check_last blocks the removal when it would leave nothing selected.
        im_close_pickup_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!check_last()) {
                    if (!check_availability) {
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
            }
        });
        // Hides pick-up 2 under the same check_last and lock guards; only the flag, tab colour and
        // visibility change.
        im_close_pickup_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!check_last()) {
                    if (!check_availability) {
                        b_pick_up_2 = false;
                        tab_pick_up_2.setBackgroundColor(getResources().getColor(R.color.reg_text_grey_2));
                        v_pickup_2.setVisibility(View.GONE);
                    }
                }
            }
        });
        // Same shifting as for pick-up, except that removing the last ground entry also hides the
        // terminal picker, which is shown only while a ground entry is selected.
        im_close_ground_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!check_last()) {
                    if (!check_availability) {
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
            }
        });
        im_close_ground_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!check_last()) {
                    if (!check_availability) {
                        b_ground_2 = false;
                        tab_ground_2.setBackgroundColor(getResources().getColor(R.color.reg_text_grey_2));
                        v_ground_2.setVisibility(View.GONE);
                    }
                }
            }
        });

        // The tabs are looked up after the close listeners above are created; those listeners read
        // the fields only when clicked, by which time they are set.
        tab_pick_up_1 = (TextView) findViewById(R.id.tab_pick_up_1);
        tab_pick_up_2 = (TextView) findViewById(R.id.tab_pick_up_2);
        tab_ground_1 = (TextView) findViewById(R.id.tab_ground_1);
        tab_ground_2 = (TextView) findViewById(R.id.tab_ground_2);

        // Tab toggle for pick-up 1. Deselecting acts like the close icon (entry 2 shifts down if
        // present, and check_last blocks removing the only entry left); selecting makes entry 1
        // visible. set_tick then clears any special icons left by an earlier failed check.
        tab_pick_up_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!check_availability) {
                    if (b_pick_up_1) {
                        if (!check_last()) {
                            if (b_pick_up_2) {
                                b_pick_up_2 = false;
                                tab_pick_up_2.setBackgroundColor(getResources().getColor(R.color.reg_text_grey_2));
                                v_pickup_2.setVisibility(View.GONE);
                                et_pick_up_1.setText(et_pick_up_2.getText());
                                et_pick_up_2.setText("");
                            } else {
                                b_pick_up_1 = false;
                                tab_pick_up_1.setBackgroundColor(getResources().getColor(R.color.reg_text_grey_2));
                                v_pickup_1.setVisibility(View.GONE);
                                et_pick_up_1.setText("");
                            }
                        }
                    } else {
                        b_pick_up_1 = true;
                        tab_pick_up_1.setBackgroundColor(getResources().getColor(R.color.hph_yellow));
                        v_pickup_1.setVisibility(View.VISIBLE);
                    }
                    set_tick();
                }
            }
        });
        // Pick-up 2 can only be turned on while pick-up 1 is on, keeping the entries filled in
        // order; turning it off clears its text, guarded by check_last.
        tab_pick_up_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!check_availability) {
                    if (b_pick_up_2) {
                        if (!check_last()) {
                            b_pick_up_2 = false;
                            tab_pick_up_2.setBackgroundColor(getResources().getColor(R.color.reg_text_grey_2));
                            v_pickup_2.setVisibility(View.GONE);
                            et_pick_up_2.setText("");
                        }
                    } else {
                        if (b_pick_up_1) {
                            b_pick_up_2 = true;
                            tab_pick_up_2.setBackgroundColor(getResources().getColor(R.color.hph_yellow));
                            v_pickup_2.setVisibility(View.VISIBLE);
                        }
                    }
                    set_tick();
                }
            }
        });
        // Mirrors the pick-up 1 tab for ground entries, and keeps the terminal picker visible
        // whenever a ground entry is left selected.
        tab_ground_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!check_availability) {
                    if (b_ground_1) {
                        if (!check_last()) {
                            if (b_ground_2) {
                                b_ground_2 = false;
                                tab_ground_2.setBackgroundColor(getResources().getColor(R.color.reg_text_grey_2));
                                v_ground_2.setVisibility(View.GONE);
                                et_ground_1.setText(et_ground_2.getText());
                                et_ground_2.setText("");
                                v_select.setVisibility(View.VISIBLE);
                            } else {
                                b_ground_1 = false;
                                tab_ground_1.setBackgroundColor(getResources().getColor(R.color.reg_text_grey_2));
                                v_ground_1.setVisibility(View.GONE);
                                et_ground_1.setText("");
                                v_select.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        b_ground_1 = true;
                        tab_ground_1.setBackgroundColor(getResources().getColor(R.color.hph_yellow));
                        v_ground_1.setVisibility(View.VISIBLE);
                        v_select.setVisibility(View.VISIBLE);
                    }
                    set_tick();
                }
            }
        });
        // Ground 2 needs ground 1 selected first, as pick-up 2 needs pick-up 1.
        tab_ground_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!check_availability) {
                    if (b_ground_2) {
                        if (!check_last()) {
                            b_ground_2 = false;
                            tab_ground_2.setBackgroundColor(getResources().getColor(R.color.reg_text_grey_2));
                            v_ground_2.setVisibility(View.GONE);
                            et_ground_2.setText("");
                        }
                    } else {
                        if (b_ground_1) {
                            b_ground_2 = true;
                            tab_ground_2.setBackgroundColor(getResources().getColor(R.color.hph_yellow));
                            v_ground_2.setVisibility(View.VISIBLE);
                            v_select.setVisibility(View.VISIBLE);
                        }
                    }
                    set_tick();
                }
            }
        });

        btn_new_appointmen = (RelativeLayout) findViewById(R.id.btn_new_appointmen);
        // Check-availability press: check_special must find no selected entry empty, and only then
        // are the entries and terminal picker locked and the request sent. When it fails, nothing
        // is locked and the empty entries show the special icon. The keyboard is hidden in both
        // cases, but only while no check is under way.
        btn_new_appointmen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!check_availability) {
                    if (check_special()) {
                        check_availability = true;
                        et_pick_up_1.setEnabled(false);
                        et_pick_up_2.setEnabled(false);
                        et_ground_1.setEnabled(false);
                        et_ground_2.setEnabled(false);
                        ll_terminals.setEnabled(false);
                        getcheckavailability();
                    }
                    hideKeyboard();
                }
            }
        });
        btn_request_appointment = (Button) findViewById(R.id.btn_request_appointment);
        // Sends the create request only when a slot and a date are set and no create request is
        // pending; appointment_create stays true after a success, so later taps send nothing.
        btn_request_appointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!appointment_time.equals("")) {
                    if (!appointment_date.equals("")) {
                        if (!appointment_create) {
                            appointment_create = true;
                            getappointmentcreate();
                        }
                    }
                }
            }
        });

        // Grid sizing from the screen width in pixels: four columns, and a grid height of six
        // column widths. The local width shadows the field. For a width of 1080, the grid is 270 *
        // 6 = 1620 pixels tall and each cell is 270 minus the margin_05 dimension.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int width = size.x;

        time_grid.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, width / 4 * 6));
        this.width = width / 4 - (int) getResources().getDimension(R.dimen.margin_05);

        Log.v("widthwidth", this.width + " " + width);
        time_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (timeslots != null) {
                    try {
                        // The grid position i indexes timeslots directly, and only an entry whose
                        // "available" is "1" can be picked. Any other value leaves the current
                        // choice unchanged.
                        if (timeslots.getJSONObject(i).getString("available").equals("1")) {
                            // The time is taken from the text shown in the tapped cell, not from
                            // the JSON entry.
                            appointment_time = ((TextView) view.findViewById(R.id.tv_time)).getText().toString();
                            // Shows the time with the day offset; after pressing a day two days
                            // ahead, it reads as the time, then " - 2 ", then the day label.
                            dis_time.setText(appointment_time + " - " + day_compare +" " + getString(R.string.tas_day));
                            ((HPH_TimeAdapter) time_grid.getAdapter()).setselected(i);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // The displayed date starts at today, in the long day-name format.
        dis_date.setText(display_df.format(today.getTime()));

        // Terminal picker toggle: an open list is emptied; otherwise one row per terminal is
        // inflated from terminals, with the current choice highlighted. While the view is disabled
        // during a check, the framework does not deliver these clicks.
        ll_terminals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (b_terminal_type) {
                    b_terminal_type = false;
                    ll_terminals_item.removeAllViews();
                } else {
                    ll_terminals_item.removeAllViews();
                    b_terminal_type = true;
                    if (terminals != null) {
                        try {
                            for (int i = 0; i < terminals.length(); i++) {
                                View view2 = null;
                                view2 = inflater.inflate(R.layout.hph_registration_item, null);

                                ((TextView) view2.findViewById(R.id.tv_item)).setText(terminals.getJSONObject(i).getString("terminal_name"));

                                if (i == terminal_type) {
                                    // Highlights the row of the current choice, so reopening the
                                    // list shows which terminal is picked.
                                    view2.findViewById(R.id.rl_item).setBackgroundResource(R.color.highlight_blue);
                                    ((TextView) view2.findViewById(R.id.tv_item)).setBackgroundResource(R.color.highlight_blue);
                                    ((TextView) view2.findViewById(R.id.tv_item)).setTextColor(getResources().getColor(R.color.white));
                                }
                                // j copies i as a final value so each row's listener keeps its own
                                // index.
                                final int j = i;
                                view2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // A row click records the index, resets every row's look
                                        // through select_col, marks this row, shows the terminal
                                        // name and collapses the list.
                                        terminal_type = j;
                                        select_col(ll_terminals_item);
                                        view.findViewById(R.id.rl_item).setBackgroundResource(R.color.white);
                                        view.findViewById(R.id.im_item).setVisibility(View.VISIBLE);
                                        ((TextView) view.findViewById(R.id.tv_item)).setBackgroundResource(R.color.white);
                                        ((TextView) view.findViewById(R.id.tv_item)).setTextColor(getResources().getColor(R.color.reg_text_grey_1));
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
                                ll_terminals_item.addView(view2);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        // Starts the reply chain; until the appointment_new reply arrives, terminals is null and
        // the terminal list opens empty.
        getappointmentnew();
    }

    /**
     * Resets every row in l to the unselected look: white background, grey text, check image
     * hidden. Each child must contain rl_item, im_item and tv_item, as the rows inflated above do.
     */
    public void select_col(LinearLayout l) {
        for (int i = 0; i < l.getChildCount(); i++) {
            l.getChildAt(i).findViewById(R.id.rl_item).setBackgroundResource(R.color.white);
            l.getChildAt(i).findViewById(R.id.im_item).setVisibility(View.GONE);
            ((TextView) l.getChildAt(i).findViewById(R.id.tv_item)).setBackgroundResource(R.color.white);
            ((TextView) l.getChildAt(i).findViewById(R.id.tv_item)).setTextColor(getResources().getColor(R.color.reg_text_grey_1));
        }
    }

    /**
     * Builds the availability request from the chosen date, the device time-zone offset, the
     * chosen terminal's id (empty while terminal_type is -1) and the numbers of the selected
     * entries of each kind. getcontainers leaves unselected entries out, so their text is never
     * sent. The reply comes back to hph_response under id_tas_check_availability.
     */
    private void getcheckavailability() {
        HPH_WebserviceData data = new HPH_WebserviceData();
        data.id = HPH_Appconfig.id_tas_check_availability;
        data.url = HPH_Appconfig.url_tas_check_availability;

        String terminal_id = "";
        if (terminal_type != -1) {
            try {
                // A JSONException here leaves terminal_id empty, and the request is still sent.
                terminal_id = terminals.getJSONObject(terminal_type).getString("terminal_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        data.request_json = HPH_WebserviceManager.getJSONObject_tas_check_availability(appointment_date, gettimezone(), terminal_id, new JSONArray(),
                getcontainers(b_pick_up_1, et_pick_up_1, b_pick_up_2, et_pick_up_2), getcontainers(b_ground_1, et_ground_1, b_ground_2, et_ground_2), "", "", "");
        HPH_WebserviceManager.manager().hph_request_other(data);
    }

    /** The numbers in the selected entries of one kind (pick-up or ground); the edit screen uses it too. */
    static JSONArray getcontainers(boolean b1, EditText et1, boolean b2, EditText et2) {
        // Entry 1 comes before entry 2; with neither selected, the result is an empty array.
        JSONArray containers = new JSONArray();
        if (b1) {
            containers.put(et1.getText().toString());
        }
        if (b2) {
            containers.put(et2.getText().toString());
        }
        return containers;
    }

    /**
     * Same inputs as the availability check plus the chosen time; it is only reached from the
     * request button after a slot is picked.
     */
    private void getappointmentcreate() {
        HPH_WebserviceData data = new HPH_WebserviceData();
        data.id = HPH_Appconfig.id_tas_appointment_create;
        data.url = HPH_Appconfig.url_tas_appointment_create;

        String terminal_id = "";
        if (terminal_type != -1) {
            try {
                terminal_id = terminals.getJSONObject(terminal_type).getString("terminal_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        data.request_json = HPH_WebserviceManager.getJSONObject_tas_appointment_create(appointment_date, gettimezone(), appointment_time, terminal_id, "", new JSONArray(),
                getcontainers(b_pick_up_1, et_pick_up_1, b_pick_up_2, et_pick_up_2), getcontainers(b_ground_1, et_ground_1, b_ground_2, et_ground_2), "", "");

        HPH_WebserviceManager.manager().hph_request_other(data);
    }

    /**
     * Asks for this screen's setup data for the current user; the reply supplies terminals and
     * appointment_period.
     */
    private void getappointmentnew() {
        HPH_WebserviceData data = new HPH_WebserviceData();
        data.id = HPH_Appconfig.id_tas_appointment_new;
        data.url = HPH_Appconfig.url_tas_appointment_new;

        data.request_json = HPH_WebserviceManager.getJSONObject_tas_appointment_new(HPH_Appconfig.getuserid(this));
        HPH_WebserviceManager.manager().hph_request_other(data);
    }

    /**
     * Formats to 14 digits, from the year down to the seconds, in the device time zone.
     */
    private String getdate(Date d) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        return sdf.format(d.getTime());
    }

    /**
     * Whole days from the stored today to d; toDays truncates toward zero, so 47 hours ahead gives
     * 1 and anything under 24 hours gives 0.
     */
    private int getdate_between(Date d) {
        long diff = d.getTime() - today.getTime();
        return (int) TimeUnit.MILLISECONDS.toDays(diff);
    }

    /**
     * Offset of the default time zone at this instant, with daylight saving included, in hours as
     * a decimal string: +8 hours gives "8.0", +5:30 gives "5.5", and -3 gives "-3.0".
     */
    private String gettimezone() {
        double s = (double) TimeZone.getDefault().getOffset(new Date().getTime()) / (3600000);
        return "" + s;
    }

    /**
     * Counts the unselected entries among the four and returns true when three or four are off,
     * that is, when at most one entry is selected. Callers use it to refuse a removal that would
     * leave nothing selected: with only pick-up 1 on, i is 3, so its close does nothing.
     */
    private boolean check_last() {
        int i = 0;

        if (!b_pick_up_1) {
            i += 1;
        }
        if (!b_pick_up_2) {
            i += 1;
        }
        if (!b_ground_1) {
            i += 1;
        }
        if (!b_ground_2) {
            i += 1;
        }

        if (i < 3) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void hph_response(HPH_WebserviceData data) {
        // Failed replies release the matching lock: a failed create allows another try, and a
        // failed check unlocks the entries through retext_btn.
        if (!data.success && data.id == HPH_Appconfig.id_tas_appointment_create) {
            appointment_create = false;
        }
        if (!data.success && data.id == HPH_Appconfig.id_tas_check_availability) {
            retext_btn();
        }
        if (data.success && data.id == HPH_Appconfig.id_tas_check_availability) {
            try {
                // The code treats an empty data.message as success; a non-empty message undoes the
                // check and is shown in a dialog.
                String message = data.json.getJSONObject("data").getString("message");
                if (message.equals("")) {
                    appointment_time = "";
                    // A new slot list drops any earlier time choice.
                    timeslots = data.json.getJSONObject("data").getJSONArray("available_timeslots");

                    // The adapter gets the computed cell width and the slot array; grid positions
                    // match array indexes, which the grid click handler relies on.
                    time_grid.setAdapter(new HPH_TimeAdapter(this, width, timeslots));
                    ll_checked.setVisibility(View.VISIBLE);

                    // The counts come from the reply's pickup and dropoff arrays, not from the
                    // entries on screen.
                    tv_pickup_num.setText(data.json.getJSONObject("data").getJSONArray("pickup").length() + " " + getString(R.string.tas_pick_up));
                    tv_ground_num.setText(data.json.getJSONObject("data").getJSONArray("dropoff").length() + " " + getString(R.string.tas_ground));
                    btn_text.setVisibility(View.GONE);
                    btn_new_appointmen.setBackgroundColor(getResources().getColor(R.color.text_green));
                    apply_err_hint_2.setVisibility(View.GONE);
                    apply_error_icon.setVisibility(View.GONE);
                    apply_success_icon.setVisibility(View.VISIBLE);
                    // message is empty on this path, so the terminal message is cleared.
                    tv_terminal_message.setText(data.json.getJSONObject("data").getString("message"));
                } else {
                    retext_btn();
                    showDialog(message);
                }
            } catch (Exception e) {
                // Any exception, such as a reply without data.message, undoes the lock and shows
                // error.message. If the reply also carries data.error_system_message, the button
                // turns red and the selected entry whose text equals data.error_container_id gets
                // the special icon.
                e.printStackTrace();
                check_availability = false;
                et_pick_up_1.setEnabled(true);
                et_pick_up_2.setEnabled(true);
                et_ground_1.setEnabled(true);
                et_ground_2.setEnabled(true);
                ll_terminals.setEnabled(true);

                try {
                    showDialog(data.json.getJSONObject("error").getString("message"));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                try {
                    tv_terminal_message.setText(data.json.getJSONObject("data").getString("error_system_message"));

                    btn_text.setVisibility(View.GONE);
                    btn_new_appointmen.setBackgroundColor(getResources().getColor(R.color.hph_red));
                    apply_err_hint_2.setVisibility(View.VISIBLE);
                    apply_error_icon.setVisibility(View.VISIBLE);
                    apply_success_icon.setVisibility(View.GONE);
                    check_special_text(data.json.getJSONObject("data").getString("error_container_id"));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        } else if (data.success && data.id == HPH_Appconfig.id_tas_appointment_create) {
            try {
                // Throws when the response carries no message, which routes to the error dialog
                data.json.getJSONObject("data").getString("message");
                // On success the confirmation dialog is shown, and its button closes the screen.
                ad_done();
            } catch (JSONException e) {
                e.printStackTrace();
                // Lets the user send the create request again.
                appointment_create = false;
                try {
                    showDialog(data.json.getJSONObject("error").getString("message"));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        } else if (data.success && data.id == HPH_Appconfig.id_tas_appointment_new) {
            try {
                // terminals drives the terminal picker; appointment_period minus one is passed to
                // the calendar along with one event at the current moment, so a period of 7 passes
                // 6.
                terminals = data.json.getJSONObject("data").getJSONArray("terminals");
                int periodperiod = data.json.getJSONObject("data").getInt("appointment_period") - 1;
                Log.v("periodperiod", "" + periodperiod);
                HashSet<Date> events = new HashSet<>();
                events.add(new Date());
                HPH_CalendarView cv = ((HPH_CalendarView) findViewById(R.id.calendar_view));
                cv.init(events, periodperiod);
                cv.setEventHandler(new HPH_CalendarView.EventHandler() {
                    @Override
                    public void onDayPress(Date date) {
                        retext_btn();
                        day_compare = getdate_between(date);
                        appointment_date = getdate(date);
                        dis_date.setText(display_df.format(date.getTime()));
                        appointment_time = "";
                        dis_time.setText("");
                        if (check_availability) {
                            getcheckavailability();
                        }
                    }

                    @Override
                    public void onDayLongPress(Date date) {

                    }
                });
            } catch (Exception e) {
                // A missing field in this reply closes the screen rather than leave it without
                // terminals or a calendar.
                e.printStackTrace();
                finish();
            }
        }
    }

    /**
     * Resets all four status icons to the plain tick, clearing the special icons set by
     * check_special or check_special_text.
     */
    private void set_tick() {
        im_tick_pickup_1.setImageResource(R.drawable.ubi_image_button_truck_appointments_tick);
        im_tick_pickup_2.setImageResource(R.drawable.ubi_image_button_truck_appointments_tick);
        im_tick_ground_1.setImageResource(R.drawable.ubi_image_button_truck_appointments_tick);
        im_tick_ground_2.setImageResource(R.drawable.ubi_image_button_truck_appointments_tick);
    }

    /**
     * Gives each selected entry with empty text the special icon and returns false if any was
     * found; unselected entries are ignored even when empty. All four are tested, so every empty
     * entry is marked in one pass.
     */
    private boolean check_special() {
        boolean b = true;

        if ((et_pick_up_1.getText().toString().equals("") && b_pick_up_1)) {
            im_tick_pickup_1.setImageResource(R.drawable.ubi_image_button_truck_appointments_special);
            b = false;
        }
        if ((et_pick_up_2.getText().toString().equals("") && b_pick_up_2)) {
            im_tick_pickup_2.setImageResource(R.drawable.ubi_image_button_truck_appointments_special);
            b = false;
        }
        if ((et_ground_1.getText().toString().equals("") && b_ground_1)) {
            im_tick_ground_1.setImageResource(R.drawable.ubi_image_button_truck_appointments_special);
            b = false;
        }
        if ((et_ground_2.getText().toString().equals("") && b_ground_2)) {
            im_tick_ground_2.setImageResource(R.drawable.ubi_image_button_truck_appointments_special);
            b = false;
        }
        return b;
    }

    /**
     * Marks each selected entry whose text equals s exactly, so the server's container id must
     * match the upper-cased input character for character.
     */
    private void check_special_text(String s) {
        if ((et_pick_up_1.getText().toString().equals(s) && b_pick_up_1)) {
            im_tick_pickup_1.setImageResource(R.drawable.ubi_image_button_truck_appointments_special);
        }
        if ((et_pick_up_2.getText().toString().equals(s) && b_pick_up_2)) {
            im_tick_pickup_2.setImageResource(R.drawable.ubi_image_button_truck_appointments_special);
        }
        if ((et_ground_1.getText().toString().equals(s) && b_ground_1)) {
            im_tick_ground_1.setImageResource(R.drawable.ubi_image_button_truck_appointments_special);
        }
        if ((et_ground_2.getText().toString().equals(s) && b_ground_2)) {
            im_tick_ground_2.setImageResource(R.drawable.ubi_image_button_truck_appointments_special);
        }
    }

    /**
     * Plain message dialog; its OK button only closes it.
     */
    private void showDialog(String s) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(s);
        alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    /**
     * Success dialog built from a custom layout; its button dismisses the dialog through ad and
     * then finishes the activity.
     */
    private void ad_done() {
        View v = inflater.inflate(R.layout.hph_dialog_tas_ok, null);
        Button btn = (Button) v.findViewById(R.id.yes_btn);
        TextView tv = (TextView) v.findViewById(R.id.tv_message);
        TextView title = (TextView) v.findViewById(R.id.tv_title);
        tv.setText(R.string.tas_request_dialog);
        title.setText(R.string.tas_request_title);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ad.dismiss();
                finish();
            }
        });
        AlertDialog.Builder b = new AlertDialog.Builder(this);

        b.setView(v);
        ad = b.show();
    }

    /**
     * Returns the screen to its state before a check: clears the lock and the chosen time,
     * re-enables the entries and terminal picker, hides the results and status icons, and restores
     * the blue button with its label. It runs on a failed or rejected check and on every calendar
     * day press.
     */
    private void retext_btn() {
        check_availability = false;
        appointment_time = "";
        et_pick_up_1.setEnabled(true);
        et_pick_up_2.setEnabled(true);
        et_ground_1.setEnabled(true);
        et_ground_2.setEnabled(true);
        ll_terminals.setEnabled(true);
        ll_checked.setVisibility(View.GONE);
        btn_text.setVisibility(View.VISIBLE);
        btn_new_appointmen.setBackgroundColor(getResources().getColor(R.color.highlight_blue));
        apply_err_hint_2.setVisibility(View.GONE);
        apply_error_icon.setVisibility(View.GONE);
        apply_success_icon.setVisibility(View.GONE);
    }
}
