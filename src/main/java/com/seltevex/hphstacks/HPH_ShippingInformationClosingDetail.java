/*
 * Shows the closing details of one voyage and lets the user follow or unfollow it. onCreate binds
 * the views, shows or hides optional rows from display preferences, reads voyage_id from the
 * intent extras and paints the follow button from the shared followed list. It then asks the
 * shared HPH_WebserviceManager for the voyage data through geturl. The manager reports back
 * through hph_response, which branches on the request id: the closing-voyage reply fills the text
 * views, and the follow reply rebuilds the followed list and repaints the button. The activity
 * registers itself as the manager's callback in onCreate and again in onResume.
 */
package com.seltevex.hphstacks;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * Implements HPH_WebserviceInterface so the manager can pass finished requests to hph_response.
 * Both kinds of request sent from here come back through that one method, told apart by their id.
 */
public class HPH_ShippingInformationClosingDetail extends HPH_FragmentActivity  implements HPH_WebserviceInterface {

    /**
     * Value views filled from the voyage JSON in hph_response. The time/date pairs always show the
     * time, and show the date only when neither part is "TBD".
     */
    private TextView
            tv_header,
            tv_shipping_agent_val,
            tv_commence_time_val,
            tv_apacity_teu_val,
            tv_apacity_teu_val_unit,
            tv_last_port_val,
            tv_service_val,
            tv_closing_hint,
            tv_commence_date_val,
            tv_closing_date_time,
            tv_voyage_code,
            tv_arrival_datetime_label,
                    tv_estimated_arrival_time,
                        tv_estimated_arrival_date,
            tv_departure_datetime_label,
                    tv_estimated_departure_time,
                            tv_estimated_departure_date,
            tv_estimated_closing_time,
            tv_estimated_closing_date,
            tv_main;

    private Button btn_follow_this_vessel;
    /**
     * Set from the "voyage_id" intent extra in onCreate and empty until then. It goes into both
     * the data request and the follow request. The click listener reads it when the button is
     * clicked, not when the listener is created, so it holds the extra by then.
     */
    private String voyage_id = "";
    /**
     * Optional rows and the spacer layouts next to them. onCreate sets their visibility once from
     * display preferences, and nothing later changes it.
     */
    private LinearLayout lv_voyage_view,
            capacity_view,
            service_view,
            last_port_view,
            shipping_agent_view,
            ll_margin_fields_config,
            ll_margin_capacity,
            ll_margin_last_port,
            ll_margin_service,
            ll_margin_shipping_agent;

    /**
     * Ship icon, switched between the blue drawable (followed) and the grey one (not followed) in
     * onCreate and after each follow reply.
     */
    private ImageView im_shipping_closing;

    @Override
    public void onResume() {
        // Registers this activity with the shared manager again on every resume, as onCreate does,
        // so hph_response is the handler the manager was given most recently.
        HPH_WebserviceManager.manager().setcallback(this,this);
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // activity is inherited and is set before anything else runs. The callback is registered
        // before super.onCreate, so it is in place well before geturl sends the first request.
        activity = this;
        HPH_WebserviceManager.manager().setcallback(this,this);
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or every lookup would return
        // null.
        setContentView(R.layout.hph_new_shippinginformationclosingdetailview);
        HPH_Appconfig.setga_screen(this, "Shipping Closing Detail View");
        tv_header = findViewById(R.id.tv_header);
        tv_shipping_agent_val = findViewById(R.id.tv_shipping_agent_val);
        tv_commence_time_val = findViewById(R.id.tv_commence_time_val);
        tv_apacity_teu_val = findViewById(R.id.tv_apacity_teu_val);
        tv_apacity_teu_val_unit = findViewById(R.id.tv_apacity_teu_val_unit);

        tv_last_port_val = findViewById(R.id.tv_last_port_val);
        tv_service_val = findViewById(R.id.tv_service_val);
        tv_closing_hint = findViewById(R.id.tv_closing_hint);
        tv_commence_date_val = findViewById(R.id.tv_commence_date_val);

        tv_main = findViewById(R.id.tv_main);
        im_shipping_closing = findViewById(R.id.im_shipping_closing);

        tv_closing_date_time = findViewById(R.id.tv_closing_date_time);

        lv_voyage_view = findViewById(R.id.voyage_view);
        tv_voyage_code = findViewById(R.id.tv_voyage_code);

        tv_arrival_datetime_label = findViewById(R.id.tv_arrival_datetime_label);
        tv_estimated_arrival_time = findViewById(R.id.tv_estimated_arrival_time);
        tv_estimated_arrival_date = findViewById(R.id.tv_estimated_arrival_date);

        tv_departure_datetime_label = findViewById(R.id.tv_departure_datetime_label);
        tv_estimated_departure_time = findViewById(R.id.tv_estimated_departure_time);
        tv_estimated_departure_date = findViewById(R.id.tv_estimated_departure_date);

        tv_estimated_closing_time = findViewById(R.id.tv_closing_time);
        tv_estimated_closing_date = findViewById(R.id.tv_closing_date);

        // Each display preference counts as "show" only when it equals "1", and any other stored
        // value hides the row. The voyage row has no spacer of its own to hide.
        if(HPH_Appconfig.getDisplayPreferences(this, HPH_Appconfig.shipping_closing_voyage_key).equals("1"))
        {
            lv_voyage_view.setVisibility(View.VISIBLE);
        }
        else
        {
            lv_voyage_view.setVisibility(View.GONE);
        }

        // number of hidden fields among capacity, last port and service
        int hide_count = 0;

        capacity_view = findViewById(R.id.capacity_view);
        service_view = findViewById(R.id.service_view);
        last_port_view = findViewById(R.id.last_port_view);

        ll_margin_fields_config = findViewById(R.id.ll_margin_fields_config);
        ll_margin_capacity = findViewById(R.id.ll_margin_capacity);
        ll_margin_last_port = findViewById(R.id.ll_margin_last_port);
        ll_margin_service = findViewById(R.id.ll_margin_service);

        // Capacity and last port each hide their own margin when hidden. The service margin is
        // left visible unless all three fields are hidden (see hide_count below).
        if(HPH_Appconfig.getDisplayPreferences(this, HPH_Appconfig.shipping_closing_capacity_key).equals("1"))
        {
            capacity_view.setVisibility(View.VISIBLE);
        }
        else
        {
            capacity_view.setVisibility(View.GONE);
            ll_margin_capacity.setVisibility(View.GONE);
            hide_count++;
        }

        if(HPH_Appconfig.getDisplayPreferences(this, HPH_Appconfig.shipping_closing_last_port_key).equals("1"))
        {
            last_port_view.setVisibility(View.VISIBLE);
        }
        else
        {
            last_port_view.setVisibility(View.GONE);
            ll_margin_last_port.setVisibility(View.GONE);
            hide_count++;
        }

        if(HPH_Appconfig.getDisplayPreferences(this, HPH_Appconfig.shipping_closing_service_key).equals("1"))
        {
            service_view.setVisibility(View.VISIBLE);
        }
        else
        {
            service_view.setVisibility(View.GONE);
            hide_count++;
        }

        // Worked example: with capacity and service hidden and last port shown, hide_count is 2,
        // so the service margin stays. Only when capacity, last port and service are all hidden
        // does the count reach 3 and the service margin go as well.
        if(hide_count == 3)
        {
            ll_margin_service.setVisibility(View.GONE);
        }

        shipping_agent_view = findViewById(R.id.shipping_agent_view);
        ll_margin_shipping_agent = findViewById(R.id.ll_margin_shipping_agent);

        // The shipping agent row is not counted in hide_count. It hides only itself and its own
        // margin.
        if(HPH_Appconfig.getDisplayPreferences(this, HPH_Appconfig.shipping_closing_shipping_agent_key).equals("1"))
        {
            shipping_agent_view.setVisibility(View.VISIBLE);
        }
        else
        {
            shipping_agent_view.setVisibility(View.GONE);
            ll_margin_shipping_agent.setVisibility(View.GONE);
        }

        // The header text comes from a fixed string resource, not from the voyage data.
        tv_header.setText(R.string.closing);

        btn_follow_this_vessel = findViewById(R.id.btn_follow_this_vessel);
        // Sends a follow request tagged with voyage_id, using the same request body builder as
        // geturl. The listener leaves the button unchanged. Its label and colours are repainted
        // only from the reply, in the follow branch of hph_response.
        btn_follow_this_vessel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The touch event is logged before the request is sent, so it is recorded even
                // when the request later fails.
                HPH_Appconfig.setga(HPH_Appconfig.ga_Shipping_Information_Detail_View, HPH_Appconfig.ga_action_touch, "Click Follow Closing item");
                HPH_WebserviceData webserviceData = new HPH_WebserviceData();
                webserviceData.id = HPH_Appconfig.id_shipping_voyage_follow;
                webserviceData.url = HPH_Appconfig.url_shipping_voyage_follow;
                webserviceData.tag = voyage_id;
                webserviceData.request_json = HPH_WebserviceManager.getJSONObject_shipping_detail(HPH_Appconfig.getuserid(HPH_ShippingInformationClosingDetail.this), voyage_id);

                HPH_WebserviceManager.manager().hph_request_other(webserviceData);
            }
        });

        // Day mode only: the text turns grey_2 while pressed and goes back to grey_1 on release or
        // cancel. Returning false lets the event continue to the click listener. In night mode
        // this listener is not set here; a followed voyage gets its own listener further down.
        if (!HPH_Appconfig.isNightMode(this)) {
            btn_follow_this_vessel.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if ((event.getAction()) == MotionEvent.ACTION_DOWN) {
                        btn_follow_this_vessel.setTextColor(getResources().getColor(R.color.reg_text_grey_2));
                    } else if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
                        btn_follow_this_vessel.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                    }
                    return false;
                }
            });
        }

        Button back_btn = findViewById(R.id.btn_back);
        back_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logs the back tap, then leaves through the normal back handling.
                HPH_Appconfig.setga(HPH_Appconfig.ga_Shipping_Information_Detail_View, HPH_Appconfig.ga_action_touch, "Back Button of Closing item");
                onBackPressed();
            }
        });

        Bundle bundle = getIntent().getExtras();
        // This must run before check_follow and geturl below, because both use voyage_id. A
        // missing extra leaves the id as an empty string.
        voyage_id = bundle.getString("voyage_id", "");

        // Checks voyage_id against the manager's list_shipping, which the follow branch of
        // hph_response rebuilds. On a match the button, vessel name and icon get the followed
        // (blue) style and the unfollow label.
        if (HPH_WebserviceManager.manager().check_follow(HPH_WebserviceManager.manager().list_shipping, voyage_id)) {
            btn_follow_this_vessel.setText(getString(R.string.unfollow_this_vessel));
            btn_follow_this_vessel.setBackground(getResources().getDrawable(R.drawable.follow_blue_btn));
            btn_follow_this_vessel.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
            tv_main.setTextColor(getResources().getColor(R.color.highlight_blue));
            im_shipping_closing.setImageResource(R.drawable.ubi_image_icon_shipping_information_close_ship_blue);

            // Night mode with a followed voyage: the resting text uses the dnm colour and turns
            // grey_1 only while pressed. ACTION_MASK strips the pointer-index bits, so multi-touch
            // down and up events still match the cases.
            if (HPH_Appconfig.isNightMode(this)) {
                btn_follow_this_vessel.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
                btn_follow_this_vessel.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_DOWN:
                                btn_follow_this_vessel.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                btn_follow_this_vessel.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
                                break;
                        }
                        return false;
                    }
                });
            }
        } else {
            // When the voyage is not followed, only the icon is set here. The button keeps the
            // label and colours from the layout.
            im_shipping_closing.setImageResource(R.drawable.ubi_image_icon_shipping_information_close_ship_grey);
        }
        // Called only after voyage_id has been read, since the request body is built from it.
        geturl();

        // Attaches fixed string labels to views through HPH_Appconfig. tv_main gets the label of
        // the vessel name, which hph_response writes into it.
        HPH_Appconfig.setContentDescription(findViewById(R.id.view_closing_detail),"view_closing_detail");
        HPH_Appconfig.setContentDescription(tv_main,"tv_vessel_name");
        HPH_Appconfig.setContentDescription(tv_voyage_code,"tv_voyage_code");
        HPH_Appconfig.setContentDescription(tv_arrival_datetime_label,"tv_arrival_datetime_label");
        HPH_Appconfig.setContentDescription(tv_estimated_arrival_time,"tv_estimated_arrival_time");
        HPH_Appconfig.setContentDescription(tv_estimated_arrival_date,"tv_estimated_arrival_date");
        HPH_Appconfig.setContentDescription(tv_departure_datetime_label,"tv_departure_datetime_label");
        HPH_Appconfig.setContentDescription(tv_estimated_departure_time,"tv_estimated_departure_time");
        HPH_Appconfig.setContentDescription(tv_estimated_departure_date,"tv_estimated_departure_date");
        HPH_Appconfig.setContentDescription(tv_estimated_closing_time,"tv_closing_time");
        HPH_Appconfig.setContentDescription(tv_estimated_closing_date,"tv_closing_date");
        HPH_Appconfig.setContentDescription(tv_shipping_agent_val,"tv_shipping_agent");
        HPH_Appconfig.setContentDescription(tv_closing_date_time,"tv_closing_date_time");
        HPH_Appconfig.setContentDescription(tv_commence_time_val,"tv_commence_time");
        HPH_Appconfig.setContentDescription(tv_commence_date_val,"tv_commence_date");
        HPH_Appconfig.setContentDescription(tv_apacity_teu_val,"tv_capacity");
        HPH_Appconfig.setContentDescription(tv_last_port_val,"tv_last_port");
        HPH_Appconfig.setContentDescription(tv_service_val,"tv_service");
        HPH_Appconfig.setContentDescription(btn_follow_this_vessel,"btn_follow");
    }

    /**
     * Builds the closing-voyage data request for the current voyage_id and sets no tag. The reply
     * comes back to hph_response under id_shipping_closing_voyage.
     */
    private void geturl() {
        HPH_WebserviceData webserviceData = new HPH_WebserviceData();
        webserviceData.url = HPH_Appconfig.url_shipping_closing_voyage;
        webserviceData.id = HPH_Appconfig.id_shipping_closing_voyage;
        webserviceData.request_json = HPH_WebserviceManager.getJSONObject_shipping_detail(HPH_Appconfig.getuserid(this), voyage_id);

        HPH_WebserviceManager.manager().hph_request_other(webserviceData);
    }

    @Override
    public void hph_response(HPH_WebserviceData webserviceData) {
        JSONObject js_error;
        JSONObject js_data;

        String error_message = "";
        JSONObject js_voyage;

        JSONArray js_array;

        String vessel_name = "";

        String voyage_code = "";

        String voyage_closing_date = "";
        String voyage_closing_time = "";

        String voyage_departure_time = "";
        String voyage_departure_date = "";

        String voyage_arrival_time = "";
        String voyage_arrival_date = "";

        String voyage_commence_time = "";
        String voyage_commence_date = "";

        String vessel_service = "";

        String shipping_agent = "";

        String capacity_teu = "";

        String last_port = "";
        String shipping_status = "";
        String arrival_or_berthing = "arrival";

        // Follow or unfollow reply: the body is expected to carry data.notifications.shipping and
        // data.message.
        if(webserviceData.success && webserviceData.id == HPH_Appconfig.id_shipping_voyage_follow)
        {
            Log.v("hph_request2", "hph_request" + webserviceData.json.toString());

            try {
                // A missing data, notifications or shipping key throws here. Control then goes to
                // the catch below, which looks for an error message instead.
                js_array = webserviceData.json.getJSONObject("data").
                        getJSONObject("notifications").getJSONArray("shipping");

                // The shared list is cleared before it is rebuilt, so it mirrors this reply. If an
                // entry lacks one of the eight keys, getString throws and the list keeps only the
                // entries added before it.
                HPH_WebserviceManager.manager().list_shipping.clear();
                for(int i = 0; i < js_array.length(); i++)
                {
                    HPH_WebserviceManager.manager().list_shipping.add(
                            new HPH_Followdata(js_array.getJSONObject(i).getString("description"),
                                    js_array.getJSONObject(i).getString("email_notification"),
                                    js_array.getJSONObject(i).getString("email_notification_email"),
                                    js_array.getJSONObject(i).getString("notification_id"),
                                    js_array.getJSONObject(i).getString("notification_type"),
                                    js_array.getJSONObject(i).getString("push_notification"),
                                    js_array.getJSONObject(i).getString("voyage_id"),
                                    js_array.getJSONObject(i).getString("notification_count")));
                }

                // Only the exact message "Follow Success" counts as followed. Any other message,
                // such as an unfollow reply, paints the follow label and grey style and clears
                // closing_followed.
                boolean closing_followed = true;

                if(webserviceData.json.getJSONObject("data").getString("message").equals("Follow Success"))
                {
                    btn_follow_this_vessel.setText(getString(R.string.unfollow_this_vessel));
                    btn_follow_this_vessel.setBackground(getResources().getDrawable(R.drawable.follow_blue_btn));
                    btn_follow_this_vessel.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                    tv_main.setTextColor(getResources().getColor(R.color.highlight_blue));
                    im_shipping_closing.setImageResource(R.drawable.ubi_image_icon_shipping_information_close_ship_blue);

                    if (HPH_Appconfig.isNightMode(this)) {
                        btn_follow_this_vessel.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
                    }
                }
                else
                {
                    btn_follow_this_vessel.setText(getString(R.string.follow_this_vessel));
                    btn_follow_this_vessel.setBackground(getResources().getDrawable(R.drawable.follow_btn));
                    btn_follow_this_vessel.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                    tv_main.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                    im_shipping_closing.setImageResource(R.drawable.ubi_image_icon_shipping_information_close_ship_grey);
                    closing_followed = false;
                }

                // In night mode the touch listener is replaced after every follow reply. temp is a
                // final copy because the anonymous listener can only capture final locals. On
                // release the dnm colour comes back only when the voyage is followed; otherwise
                // the grey_1 set on press remains.
                if (HPH_Appconfig.isNightMode(this)) {
                    final boolean temp = closing_followed;

                    btn_follow_this_vessel.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                                case MotionEvent.ACTION_DOWN:
                                    btn_follow_this_vessel.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                                    break;
                                case MotionEvent.ACTION_CANCEL:
                                case MotionEvent.ACTION_UP:
                                    if(temp)
                                        btn_follow_this_vessel.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
                                    break;
                            }
                            return false;
                        }
                    });
                }

            } catch (Exception e) {
                // Any exception while reading the reply ends here. A dialog appears only if the
                // reply holds error.message; otherwise the failure is only printed.
                e.printStackTrace();

                try {
                    //Catch Error message
                    js_error = webserviceData.json.getJSONObject("error");
                    error_message = js_error.getString("message");

                    // The OK handler is empty, so tapping it just closes the dialog.
                    new AlertDialog.Builder(this)
                            .setMessage(error_message)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }

                            })
                            .show();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

        }
        else if(webserviceData.success && webserviceData.id == HPH_Appconfig.id_shipping_closing_voyage)
        {
            // Closing-voyage reply: a data.message, when present, is taken as a server-side
            // problem to show.
            Log.v("hph_request", "hph_request" + webserviceData.json.toString());
            try{
                js_data = webserviceData.json.getJSONObject("data");
                // Worked trace: for {"data":{"voyage":{...}}}, data.message is missing and so is
                // error.message, so error_message stays "" and the voyage is shown. For
                // {"data":{"message":"X"}}, X is shown in a dialog.
                error_message = js_data.getString("message");
            }catch (JSONException e) {
                e.printStackTrace();

                try {
                    //Catch Error message
                    js_error = webserviceData.json.getJSONObject("error");
                    error_message = js_error.getString("message");

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            // Only an empty message leads to parsing, so a data.message that is itself empty is
            // also treated as success.
            if(error_message.equals(""))
            {
                if(webserviceData.id == HPH_Appconfig.id_shipping_closing_voyage)
                {
                    try{
                        // Views are written as each key is read. getString throws on a missing
                        // key, so the catch leaves views set before that key updated and the later
                        // ones unchanged.
                        js_voyage = webserviceData.json.getJSONObject("data").getJSONObject("voyage");
                        vessel_name = js_voyage.getString("vessel_name");
                        tv_main.setText(vessel_name);

                        voyage_closing_time = js_voyage.getString("voyage_closing_time");
                        voyage_closing_date = js_voyage.getString("voyage_closing_date");
                        // The combined closing text always shows both parts, even "TBD". The split
                        // closing views below follow the TBD rule instead.
                        tv_closing_date_time.setText(voyage_closing_time + " - " + voyage_closing_date);
                        // The closing hint is cleared once data arrives.
                        tv_closing_hint.setText("");

                        voyage_code = js_voyage.getString("voyage_code");
                        tv_voyage_code.setText(voyage_code);

                        voyage_arrival_time = js_voyage.getString("voyage_arrival_time");
                        voyage_arrival_date = js_voyage.getString("voyage_arrival_date");

                        voyage_departure_time = js_voyage.getString("voyage_departure_time");
                        voyage_departure_date = js_voyage.getString("voyage_departure_date");

                        // Both keys are optional. Without arrival_or_berthing the arrival wording
                        // is used, and without shipping_status the estimated wording is used.
                        if(js_voyage.has("arrival_or_berthing"))
                        {
                            arrival_or_berthing = js_voyage.getString("arrival_or_berthing");
                        }

                        if(js_voyage.has("shipping_status"))
                        {
                            shipping_status = js_voyage.getString("shipping_status");
                        }


                        // A status that is empty or "WAITING" gives the estimated wording, and any
                        // other status gives the actual wording. Any arrival_or_berthing value
                        // other than "arrival" selects the berthing variant.
                        if(!shipping_status.isEmpty() && !shipping_status.equals("WAITING"))
                        {
                            String label = arrival_or_berthing.equals("arrival") ?
                                    getResources().getString(R.string.detail_actual_of_arrival):
                                    getResources().getString(R.string.detail_actual_of_berthing);

                            tv_arrival_datetime_label.setText(label);
                        }
                        else
                        {
                            String label = arrival_or_berthing.equals("arrival") ?
                                    getResources().getString(R.string.detail_estimated_of_arrival):
                                    getResources().getString(R.string.detail_estimated_of_berthing);
                            tv_arrival_datetime_label.setText(label);
                        }

                        // If either part is "TBD", the time is still shown and the date is
                        // blanked. For example, time "14:00" with date "TBD" shows "14:00" and an
                        // empty date, and time "TBD" with any date shows "TBD" alone.
                        if(!voyage_arrival_time.equals("TBD") && !voyage_arrival_date.equals("TBD"))
                        {
                            tv_estimated_arrival_time.setText(voyage_arrival_time);
                            tv_estimated_arrival_date.setText(voyage_arrival_date);
                        }
                        else
                        {
                            tv_estimated_arrival_time.setText(voyage_arrival_time);
                            tv_estimated_arrival_date.setText("");
                        }

                        // Only the exact status "DEPARTURED" gives the actual departure wording. A
                        // status that made the arrival label actual can still leave departure as
                        // estimated.
                        if(shipping_status.equals("DEPARTURED"))
                        {
                            tv_departure_datetime_label.setText(getResources().getString(R.string.detail_actual_of_departure));
                        }
                        else
                        {
                            tv_departure_datetime_label.setText(getResources().getString(R.string.detail_estimated_of_departure));
                        }


                        // Same TBD rule as arrival: the time is always shown, and the date is
                        // blanked if either part is "TBD".
                        if(!voyage_departure_time.equals("TBD") && !voyage_departure_date.equals("TBD"))
                        {
                            tv_estimated_departure_time.setText(voyage_departure_time);
                            tv_estimated_departure_date.setText(voyage_departure_date);
                        }
                        else
                        {
                            tv_estimated_departure_time.setText(voyage_departure_time);
                            tv_estimated_departure_date.setText("");
                        }

                        // Same TBD rule, applied to the separate closing time and date views.
                        if(!voyage_closing_time.equals("TBD") && !voyage_closing_date.equals("TBD"))
                        {
                            tv_estimated_closing_time.setText(voyage_closing_time);
                            tv_estimated_closing_date.setText(voyage_closing_date);
                        }
                        else
                        {
                            tv_estimated_closing_time.setText(voyage_closing_time);
                            tv_estimated_closing_date.setText("");
                        }

                        shipping_agent = js_voyage.getString("shipping_agent");
                        tv_shipping_agent_val.setText(shipping_agent);

                        voyage_commence_time= js_voyage.getString("voyage_commence_time");
                        voyage_commence_date= js_voyage.getString("voyage_commence_date");

                        // Same TBD rule for the commence pair.
                        if(!voyage_commence_time.equals("TBD") && !voyage_commence_date.equals("TBD"))
                        {
                            tv_commence_time_val.setText(voyage_commence_time);
                            tv_commence_date_val.setText(voyage_commence_date);
                        }
                        else
                        {
                            tv_commence_time_val.setText(voyage_commence_time);
                            tv_commence_date_val.setText("");
                        }

                        capacity_teu = js_voyage.getString("capacity_teu");
                        // An empty capacity leaves both capacity views as the layout set them.
                        if(!capacity_teu.equals(""))
                        {
                            // The value and unit come in one string separated by a newline. For
                            // example, "1000\nTEU" puts "1000" in the value view and "TEU" in the
                            // unit view, and makes the unit visible. Any parts after the second
                            // are ignored.
                            String[] arrOfStr = capacity_teu.split("\n");
                            if(arrOfStr.length > 1)
                            {
                                tv_apacity_teu_val.setText(arrOfStr[0]);
                                tv_apacity_teu_val_unit.setText(arrOfStr[1]);
                                tv_apacity_teu_val_unit.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                // Without a newline the whole text goes to the value view, and the
                                // unit view's visibility stays as it was.
                                tv_apacity_teu_val.setText(capacity_teu);
                            }
                        }

                        last_port = js_voyage.getString("last_port");
                        tv_last_port_val.setText(last_port);

                        vessel_service = js_voyage.getString("vessel_service");
                        tv_service_val.setText(vessel_service);

                    }catch (JSONException e) {
                        // A parse failure here is only printed, and no dialog is shown.
                        e.printStackTrace();
                    }
                }
            }
            else
            {
                // Shows the server's message from data.message or error.message. No voyage fields
                // are updated.
                new AlertDialog.Builder(this)
                        .setMessage(error_message)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                            }

                        })
                        .show();
            }
        }
        else
        {
            // Reached for any unsuccessful reply and for a successful reply whose id matches
            // neither request. The message is the fixed connection error text.
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.connection_error))
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }

                    })
                    .show();
        }

    }
}
