/*
 * Shows the details of one inbound rail schedule entry, chosen by the "rail_id" intent extra, and
 * lets the user follow or unfollow it. onCreate binds the views and styles the follow button from
 * whether the shared list_rail already holds this id. It then sends a detail request through the
 * shared webservice manager, and the follow button sends a follow request the same way. Both
 * replies reach hph_response, which tells them apart by the id on the returned data. Follow
 * replies rebuild list_rail and restyle the button, detail replies fill the text views or show the
 * server's message, and anything else shows a connection error dialog.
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

/**
 * Acts as its own webservice callback, so the screen that sends the requests is also the one that
 * updates its views from their replies.
 */
public class HPH_RailScheduleInbound extends HPH_FragmentActivity implements HPH_WebserviceInterface {

    /**
     * The departure fields are filled with the arrival time and date from the reply, not departure
     * values.
     */
    private TextView tv_header,tv_departure_val,tv_departure_date,tv_terminal_val,tv_origin_val,tv_operator_val,tv_main;
    private Button btn_follow_this_train;
    /**
     * Starts empty and is replaced from the intent in onCreate. The same value goes into both
     * requests and into the follow request's tag.
     */
    private String rail_id = "";

    @Override
    public void onResume() {
        // Repeats the callback registration made in onCreate on every resume, before
        // super.onResume() runs.
        HPH_WebserviceManager.manager().setcallback(this, this);
        super.onResume();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets the inherited activity field before super.onCreate runs.
        activity = this;
        HPH_WebserviceManager.manager().setcallback(this, this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hph_new_railscheduleinboundview);
        HPH_Appconfig.setga_screen(this, "Rail Inbound Detail View");
        // The launching intent must carry extras, since getExtras() returns null when there are
        // none. If the rail_id key is missing, the value falls back to an empty string.
        rail_id = getIntent().getExtras().getString("rail_id","");
        tv_header = findViewById(R.id.tv_header);
        tv_departure_val = findViewById(R.id.tv_departure_val);
        tv_departure_date = findViewById(R.id.tv_departure_date);
        tv_operator_val = findViewById(R.id.tv_operator_val);
        tv_terminal_val = findViewById(R.id.tv_terminal_val);
        tv_origin_val = findViewById(R.id.tv_origin_val);
        tv_main = findViewById(R.id.tv_main);
        tv_header.setText(R.string.inbound);

        btn_follow_this_train = (Button) findViewById(R.id.btn_follow_this_train);

        btn_follow_this_train.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the tap for analytics before the request is built.
                HPH_Appconfig.setga(HPH_Appconfig.ga_Rail_Schedule_Detail_View,HPH_Appconfig.ga_action_touch,"Click Follow Inbound item");
                HPH_WebserviceData follow_data = new HPH_WebserviceData();
                follow_data.id = HPH_Appconfig.id_rail_follow;
                follow_data.url = HPH_Appconfig.url_rail_follow;

                follow_data.tag = rail_id;

                // The request carries only the user id and rail id, built the same way as the
                // detail request. Whether the result was a follow or an unfollow is read from the
                // reply's message in hph_response.
                follow_data.request_json = HPH_WebserviceManager.getJSONObject_rail_detail(HPH_Appconfig.getuserid(HPH_RailScheduleInbound.this), rail_id);
                HPH_WebserviceManager.manager().hph_request_other(follow_data);

            }
        });
        // The day-mode touch listener is added only when night mode is off. Night mode instead
        // gets the listener below, and only when the train is already followed.
        if(!HPH_Appconfig.isNightMode(this)) {
            btn_follow_this_train.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent motionEvent) {
                    // A press turns the text grey_2, and a release or cancel turns it back to
                    // grey_1.
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        btn_follow_this_train.setTextColor(getResources().getColor(R.color.reg_text_grey_2));
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                        btn_follow_this_train.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                    }
                    // Returning false leaves the event unconsumed, so the view still handles it
                    // and the click listener above still fires.
                    return false;
                }
            });
        }
        Button btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HPH_Appconfig.setga(HPH_Appconfig.ga_Rail_Schedule_Detail_View,HPH_Appconfig.ga_action_touch,"Back Button of Inbound item");
                finish();
            }
        });
        // The starting style comes from the shared list_rail, which hph_response refills after
        // each follow reply. The layout's default style stays when the id is not found.
        if (HPH_WebserviceManager.manager().check_follow(HPH_WebserviceManager.manager().list_rail, rail_id)){
            btn_follow_this_train.setText(getString(R.string.unfollow_this_train));
            btn_follow_this_train.setBackground(getResources().getDrawable(R.drawable.follow_blue_btn));
            btn_follow_this_train.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
            tv_main.setBackgroundColor(getResources().getColor(R.color.hph_yellow));
            tv_main.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
            if (HPH_Appconfig.isNightMode(this)){
                btn_follow_this_train.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
                tv_main.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
                // In night mode the text rests in the dnm grey and turns grey_1 only while
                // pressed.
                btn_follow_this_train.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int action = event.getAction();
                        // Masking with ACTION_MASK strips the pointer index bits, so multi-touch
                        // variants of down and up land in the same cases.
                        switch (action & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_DOWN:
                                btn_follow_this_train.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                                break;
                            case MotionEvent.ACTION_UP:
                                btn_follow_this_train.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
                                break;
                            case MotionEvent.ACTION_CANCEL:
                                btn_follow_this_train.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
                                break;
                            case MotionEvent.ACTION_MOVE:
                                break;
                        }
                        return false;
                    }
                });
            }
        }
        // Sent after the button is styled. The text views keep their layout text until
        // hph_response handles the detail reply.
        geturl();

        HPH_Appconfig.setContentDescription(findViewById(R.id.rail_info_detail),"view_rail_info_detail");
        HPH_Appconfig.setContentDescription(tv_main,"tv_service_code");
        HPH_Appconfig.setContentDescription(findViewById(R.id.tv_arrival_time_label),"tv_arrival_time_label");
        HPH_Appconfig.setContentDescription(findViewById(R.id.tv_arrival_date_label),"tv_arrival_date_label");
        HPH_Appconfig.setContentDescription(findViewById(R.id.tv_operator_label),"tv_operator_label");
        HPH_Appconfig.setContentDescription(findViewById(R.id.tv_terminal_label),"tv_terminal_label");
        HPH_Appconfig.setContentDescription(tv_departure_val,"tv_arrival_time");
        HPH_Appconfig.setContentDescription(tv_departure_date,"tv_arrival_date");
        HPH_Appconfig.setContentDescription(tv_operator_val,"tv_operator");
        HPH_Appconfig.setContentDescription(tv_terminal_val,"tv_terminal");
        Log.d("Test JASON","fld_rail_origin: "+ HPH_Appconfig.getDisplayPreferences(this, HPH_Appconfig.fld_rail_origin));
        // The origin row is shown only when the preference is exactly "1", and any other value
        // hides it. The origin text is still filled from the reply in either case.
        if(HPH_Appconfig.getDisplayPreferences(this, HPH_Appconfig.fld_rail_origin).equals("1")){
            HPH_Appconfig.setContentDescription(findViewById(R.id.tv_origin_label),"tv_origin_label");
            HPH_Appconfig.setContentDescription(tv_origin_val,"tv_origin");
            findViewById(R.id.ll_rail_origin).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.ll_rail_origin).setVisibility(View.GONE);
        }
        HPH_Appconfig.setContentDescription(btn_follow_this_train,"btn_follow_action");
    }

    /**
     * Builds the detail request. Unlike the follow request, it sets no tag.
     */
    private void geturl() {
        HPH_WebserviceData follow_data = new HPH_WebserviceData();
        follow_data.url = HPH_Appconfig.url_rail_inbound_detail;
        follow_data.id = HPH_Appconfig.id_rail_inbound_detail;
        follow_data.request_json = HPH_WebserviceManager.getJSONObject_rail_detail(HPH_Appconfig.getuserid(this), rail_id);
        HPH_WebserviceManager.manager().hph_request_other(follow_data);
    }

    @Override
    public void hph_response(HPH_WebserviceData follow_data) {
        // Both success and a matching id are needed. A failed follow reply falls through to the
        // connection error dialog at the end.
        if (follow_data.success && follow_data.id == HPH_Appconfig.id_rail_follow) {
            Log.v("hph_request2", "hph_request" + follow_data.json.toString());
            try {
                // The follower list is read from data.notifications.rail, and any missing level
                // throws into the catch below.
                JSONObject jobj = follow_data.json.getJSONObject("data");
                JSONObject jobj_notification = jobj.getJSONObject("notifications");
                JSONArray jArray = jobj_notification.getJSONArray("rail");
                // The shared list is emptied before the refill. If an entry lacks one of the eight
                // keys, getString throws and the loop stops. list_rail then keeps only the entries
                // added before that one, and the button is not restyled.
                HPH_WebserviceManager.manager().list_rail.clear();
                for (int i = 0; i < jArray.length(); i++) {
                    HPH_Followdata followdata = new HPH_Followdata(
                            jArray.getJSONObject(i).getString("description"),
                            jArray.getJSONObject(i).getString("email_notification"),
                            jArray.getJSONObject(i).getString("email_notification_email"),
                            jArray.getJSONObject(i).getString("notification_id"),
                            jArray.getJSONObject(i).getString("notification_type"),
                            jArray.getJSONObject(i).getString("push_notification"),
                            jArray.getJSONObject(i).getString("rail_schedule_id"),
                            jArray.getJSONObject(i).getString("notification_count")
                    );
                    HPH_WebserviceManager.manager().list_rail.add(followdata);
                }

                // Only the exact text "Follow Success" counts as followed. Any other message
                // resets the button to the follow style with a white tv_main.
                String message = follow_data.json.getJSONObject("data").getString("message");
                boolean followed = false;
                if (message.equals("Follow Success")) {
                    btn_follow_this_train.setText(getString(R.string.unfollow_this_train));
                    btn_follow_this_train.setBackground(getResources().getDrawable(R.drawable.follow_blue_btn));
                    btn_follow_this_train.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                    tv_main.setBackgroundColor(getResources().getColor(R.color.hph_yellow));
                    tv_main.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                    if (HPH_Appconfig.isNightMode(this)){
                        btn_follow_this_train.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
                        tv_main.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
                    }
                    followed = true;
                } else {
                    btn_follow_this_train.setText(getString(R.string.follow_this_train));
                    btn_follow_this_train.setBackground(getResources().getDrawable(R.drawable.follow_btn));
                    btn_follow_this_train.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                    tv_main.setBackgroundColor(getResources().getColor(R.color.white));
                    tv_main.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                    followed = false;
                }

                // The touch listener is replaced after each follow reply, so it matches the new
                // state. In the unfollowed case the resting color is already grey_1, the same as
                // the pressed color, so release and cancel leave it unchanged.
                if (HPH_Appconfig.isNightMode(this)){
                    // A final copy is needed because followed is assigned twice, and the anonymous
                    // listener can only capture a final or effectively final local.
                    final boolean isFollowed = followed;
                    btn_follow_this_train.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            int action = event.getAction();
                            switch (action & MotionEvent.ACTION_MASK) {
                                case MotionEvent.ACTION_DOWN:
                                    btn_follow_this_train.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                                    break;
                                case MotionEvent.ACTION_UP:
                                    if(isFollowed) {
                                        btn_follow_this_train.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
                                    }
                                    break;
                                case MotionEvent.ACTION_CANCEL:
                                    if(isFollowed) {
                                        btn_follow_this_train.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
                                    }
                                    break;
                                case MotionEvent.ACTION_MOVE:
                                    break;
                            }
                            return false;
                        }
                    });
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Any exception above, JSON or not, leads here. The code tries to show
                // error.message in a dialog, and if that is missing too, it only prints the stack
                // trace.
                try {
                    String message = follow_data.json.getJSONObject("error").getString("message");
                    new AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        } else if (follow_data.success && follow_data.id == HPH_Appconfig.id_rail_inbound_detail) {
            Log.v("hph_request", "hph_request" + follow_data.json.toString());
            // message stays empty only when data has no message and error.message is also absent
            // or unreadable. For example, a reply with data.rail and no data.message fills the
            // views, while one carrying data.message "Not found" shows that text in a dialog
            // instead.
            String message = "";
            try {
                message = follow_data.json.getJSONObject("data").getString("message");
            } catch (JSONException e) {
                e.printStackTrace();
                try {
                    message = follow_data.json.getJSONObject("error").getString("message");
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }

            if (message.equals("")) {
                if (follow_data.id == HPH_Appconfig.id_rail_inbound_detail) {
                    {
                        try {
                            // The fields are set in order, and a missing key stops at that field.
                            // For example, if rail_schedule_terminal is absent, the service code,
                            // operator, arrival time and arrival date are set, but terminal and
                            // origin keep their earlier text.
                            JSONObject jObj = follow_data.json.getJSONObject("data").getJSONObject("rail");
                            tv_main.setText(jObj.getString("rail_schedule_service_code"));
                            tv_operator_val.setText(jObj.getString("rail_schedule_service_operator"));
                            tv_departure_val.setText(jObj.getString("rail_schedule_arrival_time"));
                            tv_departure_date.setText(jObj.getString("rail_schedule_arrival_date"));
                            tv_terminal_val.setText(jObj.getString("rail_schedule_terminal"));
                            tv_origin_val.setText(jObj.getString("rail_schedule_origin"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

            } else {
                // The OK handler does nothing beyond the dialog's default dismiss.
                new AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
            }


        } else {
            // Reached when success is false for either request, or when a successful reply carries
            // an id that neither branch above handles.
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.connection_error))
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
        }
    }
}
