/*
 * Shows the detail of one arriving voyage and lets the user follow it. onCreate hides rows
 * according to the stored display preferences and reads voyage_id from the intent extras. It then
 * styles the follow button from the cached follow list and calls geturl to request the voyage
 * detail. Every reply comes back through hph_response, which branches on data.id. A voyage-detail
 * reply fills the text views. A follow reply rebuilds the manager's shared list_shipping and
 * restyles the button and the vessel-name header. voyage_id must be set before geturl runs or
 * before the button is clicked, because both requests embed it.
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
 * Acts as both the screen and the web-service callback: each request it sends carries an id, and
 * that id is how hph_response tells the voyage-detail reply from the follow reply.
 */
public class HPH_ShippingInformationArrivalsDetail extends HPH_FragmentActivity implements HPH_WebserviceInterface {
    private TextView tv_main;
    private TextView tv_header;

    private TextView tv_terminal_val;

    private TextView tv_voyage_code;

    private TextView tv_arrival_datetime_label;
    private TextView tv_estimated_arrival_time;
    private TextView tv_estimated_arrival_date;

    private TextView tv_departure_datetime_label;
    private TextView tv_estimated_departure_time;
    private TextView tv_estimated_departure_date;

    private TextView tv_estimated_closing_time;
    private TextView tv_estimated_closing_date;

    private ImageView im_currently_in_port;
    private TextView tv_currently_in_port;

    private TextView tv_shipping_agent_val;
    private TextView tv_service_val;
    private TextView tv_last_port_val;
    private TextView tv_next_port_val;
    private TextView tv_gross_tonnage_val;
    private TextView tv_gross_tonnage_val_unit;
    private TextView tv_overall_length_val;
    private TextView tv_overall_length_val_unit;
    private TextView tv_apacity_teu_val;
    private TextView tv_apacity_teu_val_unit;
    private TextView tv_nationality_val;
    private Button btn_follow_this_vessel;

    private LinearLayout ll_margin_fields_config;
    private LinearLayout ll_margin_shipping_agent;
    private LinearLayout ll_margin_length;
    private LinearLayout ll_margin_capacity;
    private LinearLayout ll_margin_nationality;
    private LinearLayout ll_margin_nationality_bottom;
    private LinearLayout lv_voyage_view;
    private LinearLayout service_view;
    private LinearLayout last_port_view;
    private LinearLayout next_port_view;
    private LinearLayout shipping_agent_view;
    private LinearLayout glc_view;
    private LinearLayout gross_weight_view;
    private LinearLayout length_view;
    private LinearLayout capacity_view;
    private LinearLayout nationality_view;
    /**
     * Starts empty and is filled from the intent extras in onCreate. geturl and the follow click
     * listener read it at call time, so a click always uses the voyage shown on screen.
     */
    private String voyage_id = "";

    @Override
    public void onResume() {
        // Passes this activity to the shared manager again on every resume, before super.onResume,
        // so it is the object handed to setcallback even after another screen has called
        // setcallback in between.
        HPH_WebserviceManager.manager().setcallback(this, this);
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets the inherited activity field and registers with the manager before super.onCreate,
        // so both are in place before any request below is sent.
        activity = this;
        HPH_WebserviceManager.manager().setcallback(this, this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hph_new_shippinginformationarrivalsdetailview);
        // Records a screen view under a fixed screen name. It carries no per-voyage data.
        HPH_Appconfig.setga_screen(this, "Shipping Arrivals Detail View");

        im_currently_in_port = (ImageView) findViewById(R.id.im_currently_in_port);
        tv_header = (TextView) findViewById(R.id.tv_header);
        tv_terminal_val = (TextView) findViewById(R.id.tv_terminal_val);
        tv_shipping_agent_val = (TextView) findViewById(R.id.tv_shipping_agent_val);
        tv_service_val = (TextView) findViewById(R.id.tv_service_val);
        tv_last_port_val = (TextView) findViewById(R.id.tv_last_port_val);
        tv_next_port_val = (TextView) findViewById(R.id.tv_next_port_val);
        tv_gross_tonnage_val = (TextView) findViewById(R.id.tv_gross_tonnage_val);
        tv_gross_tonnage_val_unit = (TextView) findViewById(R.id.tv_gross_tonnage_val_unit);
        tv_overall_length_val = (TextView) findViewById(R.id.tv_overall_length_val);
        tv_overall_length_val_unit = (TextView) findViewById(R.id.tv_overall_length_val_unit);
        tv_apacity_teu_val = (TextView) findViewById(R.id.tv_apacity_teu_val);
        tv_apacity_teu_val_unit = (TextView) findViewById(R.id.tv_apacity_teu_val_unit);
        tv_nationality_val = (TextView) findViewById(R.id.tv_nationality_val);
        tv_main = (TextView) findViewById(R.id.tv_main);
        tv_currently_in_port = (TextView) findViewById(R.id.tv_currently_in_port);
        lv_voyage_view = (LinearLayout) findViewById(R.id.voyage_view);
        tv_voyage_code = (TextView) findViewById(R.id.tv_voyage_code);

        tv_arrival_datetime_label = (TextView) findViewById(R.id.tv_arrival_datetime_label);
        tv_estimated_arrival_time = (TextView) findViewById(R.id.tv_estimated_arrival_time);
        tv_estimated_arrival_date = (TextView) findViewById(R.id.tv_estimated_arrival_date);

        tv_departure_datetime_label = (TextView) findViewById(R.id.tv_departure_datetime_label);
        tv_estimated_departure_time = (TextView) findViewById(R.id.tv_estimated_departure_time);
        tv_estimated_departure_date = (TextView) findViewById(R.id.tv_estimated_departure_date);

        tv_estimated_closing_time = (TextView) findViewById(R.id.tv_closing_time);
        tv_estimated_closing_date = (TextView) findViewById(R.id.tv_closing_date);

        // A row is shown only when its preference equals exactly "1". Any other stored value hides
        // it.
        if (HPH_Appconfig.getDisplayPreferences(this, HPH_Appconfig.shipping_arrival_voyage_key).equals("1")) {
            lv_voyage_view.setVisibility(View.VISIBLE);
        } else {
            lv_voyage_view.setVisibility(View.GONE);
        }

        service_view = (LinearLayout) findViewById(R.id.service_view);
        last_port_view = (LinearLayout) findViewById(R.id.last_port_view);
        next_port_view = (LinearLayout) findViewById(R.id.next_port_view);
        ll_margin_fields_config = (LinearLayout) findViewById(R.id.ll_margin_fields_config);

        // Counts how many of the service, last-port and next-port rows are hidden. Only when all
        // three are hidden does the shared margin above them disappear.
        int all_port = 0;
        if (HPH_Appconfig.getDisplayPreferences(this, HPH_Appconfig.shipping_arrival_service_key).equals("1")) {
            service_view.setVisibility(View.VISIBLE);
        } else {
            service_view.setVisibility(View.GONE);
            all_port ++;
        }

        if (HPH_Appconfig.getDisplayPreferences(this, HPH_Appconfig.shipping_arrival_last_port_key).equals("1")) {
            last_port_view.setVisibility(View.VISIBLE);
        } else {
            last_port_view.setVisibility(View.GONE);
            all_port ++;
        }

        if (HPH_Appconfig.getDisplayPreferences(this, HPH_Appconfig.shipping_arrival_next_port_key).equals("1")) {
            next_port_view.setVisibility(View.VISIBLE);
        } else {
            next_port_view.setVisibility(View.GONE);
            all_port ++;
        }

        // Example: service hidden, last port hidden, next port shown gives all_port 2, so the
        // margin stays. With all three hidden the count is 3 and the margin is removed.
        if (all_port == 3 ) {
            ll_margin_fields_config.setVisibility(View.GONE);
        }

        shipping_agent_view = (LinearLayout) findViewById(R.id.shipping_agent_view);
        glc_view = (LinearLayout) findViewById(R.id.glc_view);
        gross_weight_view = (LinearLayout) findViewById(R.id.gross_weight_view);
        length_view = (LinearLayout) findViewById(R.id.length_view);
        capacity_view = (LinearLayout) findViewById(R.id.capacity_view);
        nationality_view = (LinearLayout) findViewById(R.id.nationality_view);
        ll_margin_shipping_agent = (LinearLayout) findViewById(R.id.ll_margin_shipping_agent);
        ll_margin_length = (LinearLayout) findViewById(R.id.ll_margin_length);
        ll_margin_capacity = (LinearLayout) findViewById(R.id.ll_margin_capacity);
        ll_margin_nationality = (LinearLayout) findViewById(R.id.ll_margin_nationality);
        ll_margin_nationality_bottom = (LinearLayout) findViewById(R.id.ll_margin_nationality_bottom);

        // all_shipping counts hidden gross weight, length, capacity and nationality;
        // all_glc counts only the hidden gross weight, length and capacity
        int all_shipping = 0;
        int all_glc = 0;
        // The shipping-agent row only hides its own margin. It is not counted in either counter,
        // so it never affects glc_view or the nationality margins.
        if (HPH_Appconfig.getDisplayPreferences(this, HPH_Appconfig.shipping_arrival_shipping_agent_key).equals("1")) {
            shipping_agent_view.setVisibility(View.VISIBLE);
        } else {
            shipping_agent_view.setVisibility(View.GONE);
            ll_margin_shipping_agent.setVisibility(View.GONE);
        }

        if (HPH_Appconfig.getDisplayPreferences(this, HPH_Appconfig.shipping_arrival_gross_weight_key).equals("1")) {
            gross_weight_view.setVisibility(View.VISIBLE);
        } else {
            gross_weight_view.setVisibility(View.GONE);
            all_shipping ++;
            all_glc ++;
        }

        if (HPH_Appconfig.getDisplayPreferences(this, HPH_Appconfig.shipping_arrival_length_key).equals("1")) {
            length_view.setVisibility(View.VISIBLE);
        } else {
            length_view.setVisibility(View.GONE);
            all_shipping ++;
            all_glc ++;
            // The length margin is hidden together with its row, so a hidden row leaves no empty
            // spacer behind.
            ll_margin_length.setVisibility(View.GONE);
        }

        if (HPH_Appconfig.getDisplayPreferences(this, HPH_Appconfig.shipping_arrival_capacity_key).equals("1")) {
            capacity_view.setVisibility(View.VISIBLE);
        } else {
            capacity_view.setVisibility(View.GONE);
            // Likewise for capacity: the row and its margin are hidden together.
            ll_margin_capacity.setVisibility(View.GONE);
            all_shipping ++;
            all_glc ++;
        }

        if (HPH_Appconfig.getDisplayPreferences(this, HPH_Appconfig.shipping_arrival_nationality_key).equals("1")) {
            nationality_view.setVisibility(View.VISIBLE);
        } else {
            nationality_view.setVisibility(View.GONE);
            // The nationality margin is hidden here already, so the all_shipping check below only
            // adds the bottom margin.
            ll_margin_nationality.setVisibility(View.GONE);
            all_shipping ++;
        }

        // Example: gross weight, length and capacity hidden, nationality shown. That gives all_glc
        // 3 and all_shipping 3, so the glc_view container goes but the bottom nationality margin
        // stays.
        if (all_glc == 3 ) {
            glc_view.setVisibility(View.GONE);
        }

        // Reached only when gross weight, length, capacity and nationality are all hidden. The
        // bottom margin is then removed as well, so no spacer is left under an empty block.
        if (all_shipping == 4) {
            ll_margin_nationality.setVisibility(View.GONE);
            ll_margin_nationality_bottom.setVisibility(View.GONE);
        }

        tv_header.setText(R.string.arrivals);

        btn_follow_this_vessel = (Button) findViewById(R.id.btn_follow_this_vessel);
        // The same request is sent whether the button currently reads follow or unfollow. The
        // reply's message in hph_response decides which state is shown afterwards.
        btn_follow_this_vessel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                HPH_Appconfig.setga(HPH_Appconfig.ga_Shipping_Information_Detail_View, HPH_Appconfig.ga_action_touch, "Click Follow Arrivals item");

                HPH_WebserviceData data = new HPH_WebserviceData();
                data.id = HPH_Appconfig.id_shipping_voyage_follow;
                data.url = HPH_Appconfig.url_shipping_voyage_follow;
                // Tags the request with the voyage id, built the same way geturl builds its
                // request. The reply is told apart by data.id, not by this tag.
                data.tag = voyage_id;
                data.request_json = HPH_WebserviceManager.getJSONObject_shipping_detail(HPH_Appconfig.getuserid(HPH_ShippingInformationArrivalsDetail.this), voyage_id);
                // The reply comes back asynchronously through hph_response with
                // id_shipping_voyage_follow.
                HPH_WebserviceManager.manager().hph_request_other(data);

            }
        });

        // Press feedback in day mode. In night mode this listener is never set, and the night
        // listeners further down are installed instead.
        if (!HPH_Appconfig.isNightMode(HPH_ShippingInformationArrivalsDetail.this)) {
            btn_follow_this_vessel.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        btn_follow_this_vessel.setTextColor(getResources().getColor(R.color.reg_text_grey_2));
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        btn_follow_this_vessel.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                    }
                    // Returning false leaves the event unconsumed, so the click listener above
                    // still fires after a press.
                    return false;
                }
            });
        }

        Button btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                HPH_Appconfig.setga(HPH_Appconfig.ga_Shipping_Information_Detail_View, HPH_Appconfig.ga_action_touch, "Back Button of Arrivals item");
                onBackPressed();

            }
        });

        // The default "" is used when the extras lack the key. This line must come before
        // check_follow and geturl, which both rely on voyage_id.
        voyage_id = getIntent().getExtras().getString("voyage_id", "");
        // Uses the follow list already cached in the manager, so the button shows the unfollow
        // state right away, before any network reply arrives.
        if (HPH_WebserviceManager.manager().check_follow(HPH_WebserviceManager.manager().list_shipping, voyage_id)) {
            btn_follow_this_vessel.setText(getString(R.string.unfollow_this_vessel));
            btn_follow_this_vessel.setBackground(getResources().getDrawable(R.drawable.follow_blue_btn));
            btn_follow_this_vessel.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
            tv_main.setBackgroundColor(getResources().getColor(R.color.hph_yellow));
            tv_main.setTextColor(getResources().getColor(R.color.reg_text_grey_1));

            // In night mode the text colours are overridden, and a night-specific press listener
            // is installed. setOnTouchListener replaces any earlier listener on the button.
            if (HPH_Appconfig.isNightMode(HPH_ShippingInformationArrivalsDetail.this)) {
                btn_follow_this_vessel.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
                tv_main.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));

                btn_follow_this_vessel.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View view, MotionEvent event) {
                        // Masking with ACTION_MASK strips the pointer index, so multi-touch down
                        // and up codes still match these cases.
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
        }

        // Sent only after voyage_id is set above. Its reply fills the detail fields through the
        // id_shipping_arrivals_voyage branch of hph_response.
        geturl();

        // Gives each view a content description that other code can use to locate it. It does not
        // change the visible text.
        HPH_Appconfig.setContentDescription(findViewById(R.id.view_arrivals_detail), "view_arrivals_detail");
        HPH_Appconfig.setContentDescription(tv_main, "tv_vessel_name");
        HPH_Appconfig.setContentDescription(tv_voyage_code, "tv_voyage_code");
        HPH_Appconfig.setContentDescription(tv_terminal_val, "tv_terminal");
        HPH_Appconfig.setContentDescription(tv_arrival_datetime_label, "tv_arrival_datetime_label");
        HPH_Appconfig.setContentDescription(tv_estimated_arrival_time, "tv_estimated_arrival_time");
        HPH_Appconfig.setContentDescription(tv_estimated_arrival_date, "tv_estimated_arrival_date");
        HPH_Appconfig.setContentDescription(tv_departure_datetime_label, "tv_departure_datetime_label");
        HPH_Appconfig.setContentDescription(tv_estimated_departure_time, "tv_estimated_departure_time");
        HPH_Appconfig.setContentDescription(tv_estimated_departure_date, "tv_estimated_departure_date");
        HPH_Appconfig.setContentDescription(tv_estimated_closing_time, "tv_closing_time");
        HPH_Appconfig.setContentDescription(tv_estimated_closing_date, "tv_closing_date");
        HPH_Appconfig.setContentDescription(tv_currently_in_port, "tv_in_port");
        HPH_Appconfig.setContentDescription(tv_shipping_agent_val, "tv_shipping_agent");
        HPH_Appconfig.setContentDescription(tv_service_val, "tv_service");
        HPH_Appconfig.setContentDescription(tv_last_port_val, "tv_last_port");
        HPH_Appconfig.setContentDescription(tv_next_port_val, "tv_next_port");
        HPH_Appconfig.setContentDescription(tv_gross_tonnage_val, "tv_gross_weight");
        HPH_Appconfig.setContentDescription(tv_overall_length_val, "tv_length");
        HPH_Appconfig.setContentDescription(tv_apacity_teu_val, "tv_capacity");
        HPH_Appconfig.setContentDescription(tv_nationality_val, "tv_nationality");
        HPH_Appconfig.setContentDescription(btn_follow_this_vessel, "btn_follow");
    }

    /**
     * Builds the voyage-detail request from the stored user id and voyage_id and hands it to the
     * manager. It has no return value; the result only shows up later in hph_response.
     */
    private void geturl() {
        HPH_WebserviceData data = new HPH_WebserviceData();
        data.url = HPH_Appconfig.url_shipping_arrivals_voyage;
        data.id = HPH_Appconfig.id_shipping_arrivals_voyage;
        data.request_json = HPH_WebserviceManager.getJSONObject_shipping_detail(HPH_Appconfig.getuserid(this), voyage_id);
        HPH_WebserviceManager.manager().hph_request_other(data);
    }

    @Override
    public void hph_response(HPH_WebserviceData data) {
        if (data.success && data.id == HPH_Appconfig.id_shipping_voyage_follow) {
            boolean follow = true;
            Log.v("hph_request2", "hph_request" + data.json.toString());
            try {
                // Reads data.notifications.shipping. Any missing key throws and jumps to the
                // catch, where the error message is looked for instead.
                JSONArray jData = data.json.getJSONObject("data").getJSONObject("notifications").getJSONArray("shipping");
                // The shared list is cleared and refilled, so it mirrors the server's full list,
                // not just this voyage. If an entry throws partway through, the list keeps only
                // the entries added before it.
                HPH_WebserviceManager.manager().list_shipping.clear();
                for (int pos = 0; pos < jData.length(); pos++) {
                    // Each field is read with getString. An entry that lacks any one of these keys
                    // throws, which stops the loop and skips the button restyle.
                    HPH_WebserviceManager.manager().list_shipping.add(new HPH_Followdata(jData.getJSONObject(pos).getString("description"), jData.getJSONObject(pos).getString("email_notification"), jData.getJSONObject(pos).getString("email_notification_email"),
                            jData.getJSONObject(pos).getString("notification_id"), jData.getJSONObject(pos).getString("notification_type"), jData.getJSONObject(pos).getString("push_notification"),
                            jData.getJSONObject(pos).getString("voyage_id"), jData.getJSONObject(pos).getString("notification_count")));
                }

                // Only the exact message "Follow Success" gives the unfollow styling with the
                // yellow header. Any other message resets the button to follow and the header to
                // white.
                if (data.json.getJSONObject("data").getString("message").equals("Follow Success")) {
                    btn_follow_this_vessel.setText(getString(R.string.unfollow_this_vessel));
                    btn_follow_this_vessel.setBackground(getResources().getDrawable(R.drawable.follow_blue_btn));
                    btn_follow_this_vessel.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                    tv_main.setBackgroundColor(getResources().getColor(R.color.hph_yellow));
                    tv_main.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                    follow = true;
                    if (HPH_Appconfig.isNightMode(HPH_ShippingInformationArrivalsDetail.this)) {
                        btn_follow_this_vessel.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
                        tv_main.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
                    }
                } else {
                    btn_follow_this_vessel.setText(getString(R.string.follow_this_vessel));
                    btn_follow_this_vessel.setBackground(getResources().getDrawable(R.drawable.follow_btn));
                    btn_follow_this_vessel.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                    tv_main.setBackgroundColor(getResources().getColor(R.color.white));
                    tv_main.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                    follow = false;
                }

                // In night mode the press listener is rebuilt after every follow reply, so its
                // release colour matches the state just set.
                if (HPH_Appconfig.isNightMode(HPH_ShippingInformationArrivalsDetail.this)) {
                    final boolean finalFollow = follow;
                    btn_follow_this_vessel.setOnTouchListener(new View.OnTouchListener() {
                        public boolean onTouch(View view, MotionEvent event) {
                            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                                case MotionEvent.ACTION_DOWN:
                                    btn_follow_this_vessel.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                                    break;
                                case MotionEvent.ACTION_UP:
                                case MotionEvent.ACTION_CANCEL:
                                    // finalFollow is captured when the listener is built. When it
                                    // is false, a release leaves the grey_1 colour that the press
                                    // set.
                                    if (finalFollow) {
                                        btn_follow_this_vessel.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
                                    }
                                    break;
                            }
                            return false;
                        }
                    });
                }

            } catch (Exception e1) {
                // Reached on any exception in the follow branch, including a missing data or
                // notifications key. It then looks for the server's error message instead.
                e1.printStackTrace();

                try {
                    // If the reply also lacks error.message, the inner catch only logs, and no
                    // dialog is shown.
                    String message = data.json.getJSONObject("error").getString("message");

                    // The OK handler does nothing, so pressing it only dismisses the dialog. The
                    // button and the list stay as they were before the reply.
                    AlertDialog.Builder AlertMessage = new AlertDialog.Builder(HPH_ShippingInformationArrivalsDetail.this).setMessage(message)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    AlertMessage.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (data.success && data.id == HPH_Appconfig.id_shipping_arrivals_voyage) {
            // Stays "" unless the reply carries data.message or error.message. A non-empty message
            // is shown in a dialog instead of the details, so a detail payload must have neither
            // key to be displayed.
            String message = "";

            Log.v("hph_request", "hph_request" + data.json.toString());

            try {
                // Tried first. When data has no message key, this throws and the fallback below
                // reads error.message.
                message = data.json.getJSONObject("data").getString("message");
            } catch (JSONException e1) {
                e1.printStackTrace();
                try {
                    message = data.json.getJSONObject("error").getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (message.equals("")) {

                if (data.id == HPH_Appconfig.id_shipping_arrivals_voyage) {

                    try {
                        // Every getString below throws on a missing key, which lands in the
                        // JSONException catch. Fields set before the failure stay filled, and
                        // later ones keep their layout text.
                        JSONObject jData = data.json.getJSONObject("data").getJSONObject("voyage");
                        tv_main.setText(jData.getString("vessel_name"));
                        tv_terminal_val.setText(jData.getString("terminal"));

                        String voyageCode = jData.getString("voyage_code");
                        tv_voyage_code.setText(voyageCode);

                        String arrivalTime = jData.getString("voyage_arrival_time");
                        String arrivalDate = jData.getString("voyage_arrival_date");

                        String departureTime = jData.getString("voyage_departure_time");
                        String departureDate = jData.getString("voyage_departure_date");

                        String closingTime = jData.getString("voyage_closing_time");
                        String closingDate = jData.getString("voyage_closing_date");

                        // Defaults to "arrival" when the key is absent. Any value other than
                        // exactly "arrival" selects the berthing labels.
                        String arrivalOrBerthing = "arrival";
                        if (jData.has("arrival_or_berthing")) {
                            arrivalOrBerthing = jData.getString("arrival_or_berthing");
                        }
                        
                        String status = "";
                        if (jData.has("shipping_status")) {
                            status = jData.getString("shipping_status");
                        }

                        // A non-empty status other than "WAITING" selects the actual label. An
                        // empty or missing status, or "WAITING", selects the estimated label.
                        // Example: status "" with arrival_or_berthing "berthing" shows the
                        // estimated-of-berthing text.
                        if (!status.isEmpty() && !status.equals("WAITING")) {

                            String arrivalDatetimeLabelString = (arrivalOrBerthing.equals("arrival")) ? getResources().getString(R.string.detail_actual_of_arrival) : getResources().getString(R.string.detail_actual_of_berthing);
                            tv_arrival_datetime_label.setText(arrivalDatetimeLabelString);
                        } else {
                            String arrivalDatetimeLabelString = (arrivalOrBerthing.equals("arrival")) ? getResources().getString(R.string.detail_estimated_of_arrival) : getResources().getString(R.string.detail_estimated_of_berthing);
                            tv_arrival_datetime_label.setText(arrivalDatetimeLabelString);
                        }

                        // If either part is "TBD", the time view shows arrivalTime and the date is
                        // cleared. Example: time "10:00" with date "TBD" shows "10:00" and a blank
                        // date, and time "TBD" with any date shows "TBD" alone.
                        if (arrivalTime.equals("TBD") || arrivalDate.equals("TBD")) {
                            tv_estimated_arrival_time.setText(arrivalTime);
                            tv_estimated_arrival_date.setText("");
                        } else {
                            tv_estimated_arrival_time.setText(arrivalTime);
                            tv_estimated_arrival_date.setText(arrivalDate);
                        }
                        
                        // Only the exact status "DEPARTURED" switches to the actual-departure
                        // label. Every other status, including an empty one, shows the estimated
                        // label.
                        if (status.equals("DEPARTURED")) {
                            tv_departure_datetime_label.setText(getResources().getString(R.string.detail_actual_of_departure));
                        } else {
                            tv_departure_datetime_label.setText(getResources().getString(R.string.detail_estimated_of_departure));
                        }

                        // Same TBD rule as arrival: the date view is blanked whenever either the
                        // departure time or date is "TBD".
                        if (departureTime.equals("TBD") || departureDate.equals("TBD")) {
                            tv_estimated_departure_time.setText(departureTime);
                            tv_estimated_departure_date.setText("");
                        } else {
                            tv_estimated_departure_time.setText(departureTime);
                            tv_estimated_departure_date.setText(departureDate);
                        }

                        // The closing time and date follow the same TBD rule, but there is no
                        // status-dependent label for them.
                        if (closingTime.equals("TBD") || closingDate.equals("TBD")) {
                            tv_estimated_closing_time.setText(closingTime);
                            tv_estimated_closing_date.setText("");
                        } else {
                            tv_estimated_closing_time.setText(closingTime);
                            tv_estimated_closing_date.setText(closingDate);
                        }

                        tv_shipping_agent_val.setText(jData.getString("shipping_agent"));
                        tv_service_val.setText(jData.getString("vessel_service"));
                        tv_last_port_val.setText(jData.getString("last_port"));
                        tv_next_port_val.setText(jData.getString("next_port"));

                        // The value and its unit come in one string separated by a newline.
                        // Example: "a\nb" puts "a" in the value view and shows "b" in the unit
                        // view. An empty string leaves both views untouched.
                        String grossTonnage_content = jData.getString("gross_tonnage");
                        if (!grossTonnage_content.equals("")) {
                            String[] split_gross = grossTonnage_content.split("\n");
                            if (split_gross.length > 1) {
                                tv_gross_tonnage_val.setText(split_gross[0]);
                                tv_gross_tonnage_val_unit.setText(split_gross[1]);
                                tv_gross_tonnage_val_unit.setVisibility(View.VISIBLE);
                            } else {
                                // Without a newline the whole string goes into the value view, and
                                // the unit view's visibility is not changed here.
                                tv_gross_tonnage_val.setText(grossTonnage_content);
                            }
                        }

                        // Length is parsed with the same newline split as gross tonnage.
                        String overallLength_content = jData.getString("overall_length");
                        if (!overallLength_content.equals("")) {
                            String[] split_length = overallLength_content.split("\n");
                            if (split_length.length > 1) {
                                tv_overall_length_val.setText(split_length[0]);
                                tv_overall_length_val_unit.setText(split_length[1]);
                                tv_overall_length_val_unit.setVisibility(View.VISIBLE);
                            } else {
                                tv_overall_length_val.setText(overallLength_content);
                            }
                        }

                        // Capacity is parsed with the same newline split as well.
                        String capacityTeu_content = jData.getString("capacity_teu");
                        if (!capacityTeu_content.equals("")) {
                            String[] split_capacity = capacityTeu_content.split("\n");
                            if (split_capacity.length > 1) {
                                tv_apacity_teu_val.setText(split_capacity[0]);
                                tv_apacity_teu_val_unit.setText(split_capacity[1]);
                                tv_apacity_teu_val_unit.setVisibility(View.VISIBLE);
                            } else {
                                tv_apacity_teu_val.setText(capacityTeu_content);
                            }
                        }

                        tv_nationality_val.setText(jData.getString("nationality_name"));

                        // Boolean.valueOf is true only for "true", ignoring case. Any other text,
                        // such as "1" or "yes", counts as not in port. The image and the text swap
                        // between VISIBLE and INVISIBLE, so the row keeps its space.
                        if (Boolean.valueOf(jData.getString("in_port"))) {
                            im_currently_in_port.setVisibility(View.VISIBLE);
                            tv_currently_in_port.setVisibility(View.INVISIBLE);
                        } else {
                            im_currently_in_port.setVisibility(View.INVISIBLE);
                            tv_currently_in_port.setVisibility(View.VISIBLE);
                        }

                    } catch (JSONException e) {
                        // A parse failure is only logged. No dialog is shown, so the screen can be
                        // left partly filled.
                        e.printStackTrace();
                    }
                }
            } else {
                // The message found in data or error is shown as is, and the detail fields keep
                // their earlier content.
                AlertDialog.Builder AlertMessage = new AlertDialog.Builder(HPH_ShippingInformationArrivalsDetail.this).setMessage(message)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                AlertMessage.show();
            }
        } else {
            // Covers every unsuccessful reply, whatever its id, and any successful reply whose id
            // matches neither request. It shows the generic connection-error string.
            AlertDialog.Builder AlertMessage = new AlertDialog.Builder(HPH_ShippingInformationArrivalsDetail.this).setMessage(getString(R.string.connection_error)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                }
            });
            AlertMessage.show();
        }

    }

}
