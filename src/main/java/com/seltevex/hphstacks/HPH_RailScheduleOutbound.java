/*
 * Shows the details of one outbound rail schedule entry, chosen by the "rail_id" intent extra, and
 * lets the user follow or unfollow it. onCreate binds the views and registers this activity with
 * the shared webservice manager as its callback. It then paints the follow button from the shared
 * followed-rail list and calls geturl to request the details. Every response arrives in
 * hph_response, which branches on data.id. A follow response rebuilds the shared list_rail and
 * repaints the button. A detail response fills the text fields or shows a message, and anything
 * else shows a connection error.
 */
package com.seltevex.hphstacks;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_Followdata;
import com.seltevex.hphstacks.model.HPH_FragmentActivity;
import com.seltevex.hphstacks.model.HPH_WebserviceData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HPH_RailScheduleOutbound extends HPH_FragmentActivity implements HPH_WebserviceInterface {
    /**
     * tv_main shows the service code and is also tinted yellow or white to mark whether the train
     * is followed.
     */
    private TextView tv_header, tv_departure_val, tv_departure_date, tv_operator_val, tv_terminal_val, tv_destination_val, tv_main;
    /**
     * Stays empty until onCreate reads the extra. It is sent as the schedule id in both the detail
     * request and the follow request.
     */
    private String rail_id = "";
    private Button btn_follow_this_train;

    @Override
    public void onResume() {
        // Re-registers this activity each time it resumes, so responses keep reaching hph_response
        // after another screen has set its own callback on the shared manager.
        HPH_WebserviceManager.manager().setcallback(this, this);
        super.onResume();
    }

    /**
     * This method will call when activity created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        // Registered before geturl() issues the detail request further down, so that response is
        // routed to hph_response.
        HPH_WebserviceManager.manager().setcallback(this, this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hph_new_railscheduleoutboundview);
        HPH_Appconfig.setga_screen(this, "Rail Outbound Detail View");
        Bundle bun = getIntent().getExtras();
        // If the extras lack a "rail_id" key, the default "" is used.
        rail_id = bun.getString("rail_id", "");
        tv_header = (TextView) findViewById(R.id.tv_header);
        tv_departure_val = (TextView) findViewById(R.id.tv_departure_val);
        tv_departure_date = (TextView) findViewById(R.id.tv_departure_date);
        tv_operator_val = (TextView) findViewById(R.id.tv_operator_val);
        tv_terminal_val = (TextView) findViewById(R.id.tv_terminal_val);
        tv_destination_val = (TextView) findViewById(R.id.tv_destination_val);
        tv_main = (TextView) findViewById(R.id.tv_main);
        tv_header.setText(R.string.outbound);
        btn_follow_this_train = (Button) findViewById(R.id.btn_follow_this_train);

        btn_follow_this_train.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HPH_Appconfig.setga(HPH_Appconfig.ga_Rail_Schedule_Detail_View, HPH_Appconfig.ga_action_touch, "Click Follow Outbound item");
                // The follow request carries no follow or unfollow flag. The state shown
                // afterwards comes only from the message the server returns, which hph_response
                // checks.
                HPH_WebserviceData data = new HPH_WebserviceData();
                data.id = HPH_Appconfig.id_rail_follow;
                data.url = HPH_Appconfig.url_rail_follow;
                data.tag = rail_id;
                data.request_json = HPH_WebserviceManager.getJSONObject_rail_detail(HPH_Appconfig.getuserid(HPH_RailScheduleOutbound.this), rail_id);

                HPH_WebserviceManager.manager().hph_request_other(data);
            }
        });

        /*****Check if btn_follow_this_train_text is_pressed*******/
        if (!HPH_Appconfig.isNightMode(this)) {
            btn_follow_this_train.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        btn_follow_this_train.setTextColor(getResources().getColor(R.color.reg_text_grey_2));
                    } else if (event.getAction() == MotionEvent.ACTION_UP
                            || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        btn_follow_this_train.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                    }
                    // Returning false leaves the event unconsumed, so the click listener above
                    // still fires.
                    return false;
                }
            });
        }

        Button btn_back = (Button) this.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HPH_Appconfig.setga(HPH_Appconfig.ga_Rail_Schedule_Detail_View, HPH_Appconfig.ga_action_touch, "Back Button of Outbound item");
                finish();
            }
        });
        // Uses the follow list held by the manager to choose the starting look. If the train is
        // not in it, the look defined in the layout stays.
        if (HPH_WebserviceManager.manager().check_follow(HPH_WebserviceManager.manager().list_rail, rail_id)) {
            btn_follow_this_train.setText(getString(R.string.unfollow_this_train));
            btn_follow_this_train.setBackground(getResources().getDrawable(R.drawable.follow_blue_btn));
            btn_follow_this_train.setTextColor(getResources().getColor(R.color.reg_text_grey_1));

            tv_main.setBackgroundColor(getResources().getColor(R.color.hph_yellow));
            tv_main.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
            // In night mode this press-feedback listener is installed only for a followed train.
            // An unfollowed train gets one only after a follow response.
            if (HPH_Appconfig.isNightMode(HPH_RailScheduleOutbound.this)) {
                btn_follow_this_train.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
                tv_main.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
                btn_follow_this_train.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Masking off the pointer-index bits means that only the action type is
                        // compared.
                        switch (event.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_DOWN:
                                btn_follow_this_train.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                btn_follow_this_train.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
                                break;
                        }
                        return false;
                    }
                });
            }
        }
        // Called after every view is bound, because the detail response writes straight into these
        // text views.
        geturl();

        // Accessibility
        HPH_Appconfig.setContentDescription(this.findViewById(R.id.rail_info_detail), "view_rail_info_detail");
        HPH_Appconfig.setContentDescription(tv_main, "tv_service_code");
        HPH_Appconfig.setContentDescription(this.findViewById(R.id.tv_departure_time_label), "tv_departure_time_label");
        HPH_Appconfig.setContentDescription(this.findViewById(R.id.tv_departure_date_label), "tv_departure_date_label");
        HPH_Appconfig.setContentDescription(this.findViewById(R.id.tv_operator_label), "tv_operator_label");
        HPH_Appconfig.setContentDescription(this.findViewById(R.id.tv_terminal_label), "tv_terminal_label");
        HPH_Appconfig.setContentDescription(this.findViewById(R.id.tv_destination_label), "tv_destination_label");

        HPH_Appconfig.setContentDescription(tv_departure_val, "tv_departure_time");
        HPH_Appconfig.setContentDescription(tv_departure_date, "tv_departure_date");
        HPH_Appconfig.setContentDescription(tv_operator_val, "tv_operator");
        HPH_Appconfig.setContentDescription(tv_terminal_val, "tv_terminal");
        HPH_Appconfig.setContentDescription(tv_destination_val, "tv_destination");
        HPH_Appconfig.setContentDescription(btn_follow_this_train, "btn_follow_action");
    }

    /**
     * Builds the detail request with the same body builder the follow button uses. Its id routes
     * the response to the second branch of hph_response.
     */
    private void geturl() {
        HPH_WebserviceData data = new HPH_WebserviceData();
        data.url = HPH_Appconfig.url_rail_outbound_detail;
        data.id = HPH_Appconfig.id_rail_outbound_detail;
        data.request_json = HPH_WebserviceManager.getJSONObject_rail_detail(HPH_Appconfig.getuserid(this), rail_id);
        HPH_WebserviceManager.manager().hph_request_other(data);
    }

    /**
     * It will called by webservice when response come from webservice.
     */
    @Override
    public void hph_response(HPH_WebserviceData data) {

        // Follow response: rebuilds the shared follow list, then repaints the button and the
        // service-code view.
        if (data.success && data.id == HPH_Appconfig.id_rail_follow) {
            Log.v("hph_request2", "hph_request" + data.json.toString());
            try {
                boolean is_follow = false;
                // The path data.notifications.rail must exist. If it is missing, a JSONException
                // goes to the catch below, which tries to show the server's error message.
                JSONArray follow_data = data.json.getJSONObject("data").getJSONObject("notifications").getJSONArray("rail");
                // The shared list is cleared and refilled from the server's copy, so later
                // check_follow calls see the new state. If any element lacks one of the eight
                // keys, the loop stops with the list only partly refilled.
                HPH_WebserviceManager.manager().list_rail.clear();
                for (int i = 0; i < follow_data.length(); i++) {
                    HPH_WebserviceManager.manager().list_rail.add(new HPH_Followdata(follow_data.getJSONObject(i).getString("description"), follow_data.getJSONObject(i).getString("email_notification"), follow_data.getJSONObject(i).getString("email_notification_email"), follow_data.getJSONObject(i).getString("notification_id"), follow_data.getJSONObject(i).getString("notification_type"), follow_data.getJSONObject(i).getString("push_notification"), follow_data.getJSONObject(i).getString("rail_schedule_id"), follow_data.getJSONObject(i).getString("notification_count")));
                }
                // Only the exact text "Follow Success" paints the followed look. Any other
                // message, including an unfollow reply, paints the unfollowed look.
                if (data.json.getJSONObject("data").getString("message").equals("Follow Success")) {
                    is_follow = true;
                    btn_follow_this_train.setText(getString(R.string.unfollow_this_train));
                    btn_follow_this_train.setBackground(getResources().getDrawable(R.drawable.follow_blue_btn));
                    btn_follow_this_train.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                    tv_main.setBackgroundColor(getResources().getColor(R.color.hph_yellow));
                    tv_main.setTextColor(getResources().getColor(R.color.reg_text_grey_1));

                    if (HPH_Appconfig.isNightMode(this)) {
                        btn_follow_this_train.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
                        tv_main.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
                    }
                } else {
                    is_follow = false;
                    btn_follow_this_train.setText(getString(R.string.follow_this_train));
                    btn_follow_this_train.setBackground(getResources().getDrawable(R.drawable.follow_btn));
                    btn_follow_this_train.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                    tv_main.setBackgroundColor(getResources().getColor(R.color.white));
                    tv_main.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                }

                // In night mode the earlier touch listener is replaced. On release, the night-mode
                // text colour comes back only when followed is true, which is captured as a final
                // copy for the listener.
                if (HPH_Appconfig.isNightMode(HPH_RailScheduleOutbound.this)) {
                    final boolean followed = is_follow;
                    btn_follow_this_train.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                                case MotionEvent.ACTION_DOWN:
                                    btn_follow_this_train.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                                    break;
                                case MotionEvent.ACTION_UP:
                                case MotionEvent.ACTION_CANCEL:
                                    if (followed) {
                                        btn_follow_this_train.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
                                    }
                                    break;
                            }
                            return false;
                        }
                    });
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Falls back to error.message for the dialog. If that is missing too, the second
                // catch leaves the screen without a dialog.
                try {
                    String err_msg = "";
                    err_msg = data.json.getJSONObject("error").getString("message");
                    new AlertDialog.Builder(this).setMessage(err_msg).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        } else if (data.success && data.id == HPH_Appconfig.id_rail_outbound_detail) {
            Log.v("hph_request", "hph_request" + data.json.toString());
            // An empty err_msg marks a normal detail reply. For example, {"data":{"rail":{...}}}
            // has no data.message and no error.message, so err_msg stays "" and the fields are
            // filled. {"data":{"message":"X"}} instead shows "X" in a dialog.
            String err_msg = "";
            try {

                err_msg = data.json.getJSONObject("data").getString("message");

            } catch (JSONException e) {

                e.printStackTrace();
                try {
                    err_msg = data.json.getJSONObject("error").getString("message");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            if (err_msg.equals("")) {

                if (data.id == HPH_Appconfig.id_rail_outbound_detail) {
                    try {
                        // Each key is read in order, so a missing key stops the filling and leaves
                        // the fields already set showing their new values.
                        JSONObject rail_data = data.json.getJSONObject("data").getJSONObject("rail");
                        tv_main.setText(rail_data.getString("rail_schedule_service_code"));
                        tv_operator_val.setText(rail_data.getString("rail_schedule_service_operator"));
                        tv_departure_val.setText(rail_data.getString("rail_schedule_departure_time"));
                        tv_departure_date.setText(rail_data.getString("rail_schedule_departure_date"));
                        tv_terminal_val.setText(rail_data.getString("rail_schedule_terminal"));
                        tv_destination_val.setText(rail_data.getString("rail_schedule_destination"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            } else {
                new AlertDialog.Builder(this).setMessage(err_msg).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
            }
        } else {
            // Reached for every unsuccessful response, and also for a successful one whose id
            // matches neither request made here.
            new AlertDialog.Builder(this).setMessage(getString(R.string.connection_error)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        }
    }

}
