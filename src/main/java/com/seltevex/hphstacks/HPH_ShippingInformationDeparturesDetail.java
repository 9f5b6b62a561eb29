/*
 * Shows the detail screen for one departing vessel voyage and lets the user follow or unfollow
 * that voyage. onCreate binds the views and hides rows according to the stored display
 * preferences. It then reads voyage_id from the intent extras, sets the follow button from the
 * manager's cached list_shipping, and sends the detail request through geturl. Both the detail
 * request and the follow request are answered asynchronously in hph_response, which branches on
 * the request id. This activity registers itself as the manager's callback in onCreate and
 * onResume, and voyage_id must be read before either request is built because both send it.
 */
package com.seltevex.hphstacks;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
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

public class HPH_ShippingInformationDeparturesDetail extends HPH_FragmentActivity implements HPH_WebserviceInterface {

    /**
     * Its label, background, text colour and, in night mode, touch listener are reset whenever the
     * follow state changes, both in onCreate and after each follow response.
     */
    private Button btn_follow_this_vessel;
    /**
     * Value views that hph_response fills from the "voyage" object of the detail response; they
     * keep their layout text until that response arrives.
     */
    private TextView tv_header, tv_departs_from_val, tv_next_port_val, tv_last_port_val,
            tv_service_val, tv_shipping_agent_val, tv_gross_tonnage_val, tv_overall_length_val,
            tv_apacity_teu_val, tv_nationality_val, tv_voyage_code, tv_main;
    /**
     * Unit labels are filled and made visible only when the matching value string holds a newline
     * separating value from unit.
     */
    private TextView tv_gross_tonnage_val_unit, tv_overall_length_val_unit, tv_apacity_teu_val_unit;
    // estimated arrival, departure, and closing dates
    private TextView tv_estimated_arrival_time, tv_estimated_arrival_date;
    private TextView tv_estimated_departure_time, tv_estimated_departure_date;
    private TextView tv_estimated_closing_time, tv_estimated_closing_date;
    private TextView tv_arrival_datetime_label, tv_departure_datetime_label;
    /**
     * Row holding the voyage code; it is visible only when the voyage display preference is
     * exactly "1".
     */
    private LinearLayout lv_voyage_view;

    /**
     * Read from the "voyage_id" extra in onCreate, with an empty-string default; it is sent in
     * both requests and is also the tag of the follow request.
     */
    private String voyage_id = "";
    /**
     * Row containers hidden one by one per display preference; glc_view wraps the gross weight,
     * length and capacity rows as a group.
     */
    private LinearLayout service_view, last_port_view, next_port_view, shipping_agent_view, gross_weight_view, length_view, capacity_view, nationality_view, glc_view;
    /**
     * Spacer layouts that are hidden together with their rows, so that hiding a row leaves no gap.
     */
    private LinearLayout ll_margin_shipping_agent, ll_margin_length, ll_margin_capacity, ll_margin_nationality, ll_margin_nationality_bottom, ll_margin_fields_config;

    @Override
    public void onResume() {
        // Registers this activity as the manager's callback again each time it returns to the
        // foreground, so responses are delivered to hph_response.
        HPH_WebserviceManager.manager().setcallback(this, this);

        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        activity = this;
        // The callback is set before geturl runs later in this method, so the detail response has
        // a receiver.
        HPH_WebserviceManager.manager().setcallback(this, this);
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any of the findViewById calls below; otherwise they
        // return null.
        setContentView(R.layout.hph_new_shippinginformationdeparturesdetailview);

        // Log Google Analytics
        HPH_Appconfig.setga_screen(this, "Shipping Departures Detail View");

        tv_header = findViewById(R.id.tv_header);
        tv_departs_from_val = findViewById(R.id.tv_departs_from_val);
        tv_next_port_val = findViewById(R.id.tv_next_port_val);
        tv_last_port_val = findViewById(R.id.tv_last_port_val);
        tv_service_val = findViewById(R.id.tv_service_val);
        tv_shipping_agent_val = findViewById(R.id.tv_shipping_agent_val);
        tv_gross_tonnage_val = findViewById(R.id.tv_gross_tonnage_val);
        tv_gross_tonnage_val_unit = findViewById(R.id.tv_gross_tonnage_val_unit);
        tv_overall_length_val = findViewById(R.id.tv_overall_length_val);
        tv_overall_length_val_unit = findViewById(R.id.tv_overall_length_val_unit);
        tv_apacity_teu_val = findViewById(R.id.tv_apacity_teu_val);
        tv_apacity_teu_val_unit = findViewById(R.id.tv_apacity_teu_val_unit);
        tv_nationality_val = findViewById(R.id.tv_nationality_val);
        tv_main = findViewById(R.id.tv_main);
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

        tv_header.setText(R.string.departures);

        // Decide if voyage number should be visible based on the display preferences
        if (HPH_Appconfig.getDisplayPreferences(this, HPH_Appconfig.shipping_departures_voyage_key).equals("1")) {
            lv_voyage_view.setVisibility(View.VISIBLE);
        } else {
            lv_voyage_view.setVisibility(View.GONE);
        }

        service_view = findViewById(R.id.service_view);
        last_port_view = findViewById(R.id.last_port_view);
        next_port_view = findViewById(R.id.next_port_view);
        ll_margin_fields_config = findViewById(R.id.ll_margin_fields_config);

        // Counts how many of the service, last port and next port rows are hidden, so the shared
        // spacer can be dropped once all three are gone.
        int first_block_hide_count = 0;
        // Decide if service should be visible based on the display preferences
        if (HPH_Appconfig.getDisplayPreferences(this, HPH_Appconfig.shipping_departures_service_key).equals("1")) {
            service_view.setVisibility(View.VISIBLE);
        } else {
            service_view.setVisibility(View.GONE);
            // For example, service off, last port on and next port off give a count of 2, so the
            // spacer stays visible.
            first_block_hide_count++;
        }

        // Decide if last port should be visible based on the display preferences
        if (HPH_Appconfig.getDisplayPreferences(this, HPH_Appconfig.shipping_departures_last_port_key).equals("1")) {
            last_port_view.setVisibility(View.VISIBLE);
        } else {
            last_port_view.setVisibility(View.GONE);
            first_block_hide_count++;
        }

        // Decide if next port should be visible based on the display preferences
        if (HPH_Appconfig.getDisplayPreferences(this, HPH_Appconfig.shipping_departures_next_port_key).equals("1")) {
            next_port_view.setVisibility(View.VISIBLE);
        } else {
            next_port_view.setVisibility(View.GONE);
            first_block_hide_count++;
        }

        // count is 3, hide the margin between the service, last port, and next port views
        if (first_block_hide_count == 3) {
            ll_margin_fields_config.setVisibility(View.GONE);
        }

        shipping_agent_view = findViewById(R.id.shipping_agent_view);
        glc_view = findViewById(R.id.glc_view);
        gross_weight_view = findViewById(R.id.gross_weight_view);
        length_view = findViewById(R.id.length_view);
        capacity_view = findViewById(R.id.capacity_view);
        nationality_view = findViewById(R.id.nationality_view);
        ll_margin_shipping_agent = findViewById(R.id.ll_margin_shipping_agent);
        ll_margin_length = findViewById(R.id.ll_margin_length);
        ll_margin_capacity = findViewById(R.id.ll_margin_capacity);
        ll_margin_nationality = findViewById(R.id.ll_margin_nationality);
        ll_margin_nationality_bottom = findViewById(R.id.ll_margin_nationality_bottom);

        // glc_hide_count counts only the gross weight, length and capacity rows (at most 3), while
        // hide_count counts all five rows of this block (at most 5).
        int glc_hide_count = 0;
        int hide_count = 0;

        // Decide if shipping agent should be visible based on the display preferences
        if (HPH_Appconfig.getDisplayPreferences(this, HPH_Appconfig.shipping_departures_shipping_agent_key).equals("1")) {
            shipping_agent_view.setVisibility(View.VISIBLE);
        } else {
            shipping_agent_view.setVisibility(View.GONE);
            // The shipping agent raises only hide_count, because it sits outside the glc_view
            // group.
            ll_margin_shipping_agent.setVisibility(View.GONE);
            hide_count++;
        }

        // Decide if gross weight should be visible based on the display preferences
        if (HPH_Appconfig.getDisplayPreferences(this, HPH_Appconfig.shipping_departures_gross_weight_key).equals("1")) {
            gross_weight_view.setVisibility(View.VISIBLE);
        } else {
            // Gross weight has no spacer of its own, so only its row is hidden.
            gross_weight_view.setVisibility(View.GONE);
            hide_count++;
            glc_hide_count++;
        }

        // Decide if length should be visible based on the display preferences
        if (HPH_Appconfig.getDisplayPreferences(this, HPH_Appconfig.shipping_departures_length_key).equals("1")) {
            length_view.setVisibility(View.VISIBLE);
        } else {
            length_view.setVisibility(View.GONE);
            ll_margin_length.setVisibility(View.GONE);
            hide_count++;
            glc_hide_count++;
        }

        // Decide if capacity should be visible based on the display preferences
        if (HPH_Appconfig.getDisplayPreferences(this, HPH_Appconfig.shipping_departures_capacity_key).equals("1")) {
            capacity_view.setVisibility(View.VISIBLE);
        } else {
            capacity_view.setVisibility(View.GONE);
            ll_margin_capacity.setVisibility(View.GONE);
            hide_count++;
            glc_hide_count++;
        }

        // Decide if nationality should be visible based on the display preferences
        if (HPH_Appconfig.getDisplayPreferences(this, HPH_Appconfig.shipping_departures_nationality_key).equals("1")) {
            nationality_view.setVisibility(View.VISIBLE);
        } else {
            nationality_view.setVisibility(View.GONE);
            ll_margin_nationality.setVisibility(View.GONE);
            // Nationality, like the shipping agent, counts toward hide_count but not toward
            // glc_hide_count.
            hide_count++;
        }

        // count is 3, hide the margin between the gross weight, length, and capacity views
        if (glc_hide_count == 3) {
            glc_view.setVisibility(View.GONE);
        }

        // count is 5, hide the bottom margin between the nationalty view and follow vessel button
        if (hide_count == 5) {
            ll_margin_nationality.setVisibility(View.GONE);
            ll_margin_nationality_bottom.setVisibility(View.GONE);
        }

        btn_follow_this_vessel = findViewById(R.id.btn_follow_this_vessel);
        // The same button both follows and unfollows; the server's reply message, handled in
        // hph_response, decides which state the screen shows afterwards.
        btn_follow_this_vessel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Log Google Analytics
                HPH_Appconfig.setga(HPH_Appconfig.ga_Shipping_Information_Detail_View, HPH_Appconfig.ga_action_touch, "Click Follow Departures item");

                // The follow request uses the same JSON body helper as the detail request but its
                // own id and URL; hph_response tells the two replies apart by that id.
                HPH_WebserviceData d = new HPH_WebserviceData();
                d.id = HPH_Appconfig.id_shipping_voyage_follow;
                d.url = HPH_Appconfig.url_shipping_voyage_follow;
                // voyage_id is read when the button is clicked, and by then onCreate has already
                // set it from the intent.
                d.tag = voyage_id;
                // Inside the anonymous listener the outer activity has to be named explicitly to
                // get a Context for the user id.
                d.request_json = HPH_WebserviceManager.getJSONObject_shipping_detail(HPH_Appconfig.getuserid(HPH_ShippingInformationDeparturesDetail.this), voyage_id);
                HPH_WebserviceManager.manager().hph_request_other(d);

            }
        });
        // Day mode only: the text turns grey_2 while pressed and back to grey_1 on release or
        // cancel; in night mode the listener is set later, either below or in hph_response.
        if (!HPH_Appconfig.isNightMode(this)) {
            btn_follow_this_vessel.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        btn_follow_this_vessel.setTextColor(getResources().getColor(R.color.reg_text_grey_2));
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        btn_follow_this_vessel.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                    }
                    // Returning false leaves the event unconsumed, so the click listener above
                    // still fires.
                    return false;
                }
            });
        }

        Button btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Log Google Analytics
                HPH_Appconfig.setga(HPH_Appconfig.ga_Shipping_Information_Detail_View, HPH_Appconfig.ga_action_touch, "Back Button of Departures item");

                // The back button behaves like the system back key.
                onBackPressed();
            }
        });


        // The launching intent is expected to carry extras; when the "voyage_id" key is absent,
        // the id falls back to an empty string.
        Bundle bundle = getIntent().getExtras();

        voyage_id = bundle.getString("voyage_id", "");

        // The initial follow state comes from the shared list_shipping cached on the manager, not
        // from a server call; if it is not followed, the layout's default follow look is kept.
        if (HPH_WebserviceManager.manager().check_follow(HPH_WebserviceManager.manager().list_shipping, voyage_id)) {
            btn_follow_this_vessel.setText(getString(R.string.unfollow_this_vessel));
            // Followed look: an unfollow label, the blue button background and a yellow bar behind
            // the vessel name.
            btn_follow_this_vessel.setBackground(getResources().getDrawable(R.drawable.follow_blue_btn));
            btn_follow_this_vessel.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
            tv_main.setBackgroundColor(getResources().getColor(R.color.hph_yellow));
            tv_main.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
            // In night mode the text uses the _dnm colour, and a press listener switches it to
            // grey_1 while the button is held down.
            if (HPH_Appconfig.isNightMode(this)) {
                btn_follow_this_vessel.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
                tv_main.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
                btn_follow_this_vessel.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        final int action = event.getAction();
                        // ACTION_MASK strips the pointer index bits, so multi-touch variants of
                        // down and up still match these cases.
                        switch (action & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_DOWN:

                                btn_follow_this_vessel.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL: {
                                btn_follow_this_vessel.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
                            }
                            break;
                        }
                        // As in day mode, false lets the click still reach the follow listener.
                        return false;
                    }
                });
            }
        }

        // Sent only after voyage_id has been read above, because the request body carries it.
        geturl();

        // Set the content description
        HPH_Appconfig.setContentDescription(findViewById(R.id.view_departure_detail), "view_departure_detail");
        HPH_Appconfig.setContentDescription(tv_main, "tv_vessel_name");
        HPH_Appconfig.setContentDescription(tv_voyage_code, "tv_voyage_code");
        HPH_Appconfig.setContentDescription(tv_arrival_datetime_label, "tv_arrival_datetime_label");
        HPH_Appconfig.setContentDescription(tv_estimated_arrival_time, "tv_estimated_arrival_time");
        HPH_Appconfig.setContentDescription(tv_estimated_arrival_date, "tv_estimated_arrival_date");
        HPH_Appconfig.setContentDescription(tv_departure_datetime_label, "tv_departure_datetime_label");
        HPH_Appconfig.setContentDescription(tv_estimated_departure_time, "tv_estimated_departure_time");
        HPH_Appconfig.setContentDescription(tv_estimated_departure_date, "tv_estimated_departure_date");
        HPH_Appconfig.setContentDescription(tv_estimated_closing_time, "tv_closing_time");
        HPH_Appconfig.setContentDescription(tv_estimated_closing_date, "tv_closing_date");
        HPH_Appconfig.setContentDescription(tv_departs_from_val, "tv_departs_from");
        HPH_Appconfig.setContentDescription(tv_last_port_val, "tv_last_port");
        HPH_Appconfig.setContentDescription(tv_next_port_val, "tv_next_port");
        HPH_Appconfig.setContentDescription(tv_service_val, "tv_service");
        HPH_Appconfig.setContentDescription(tv_shipping_agent_val, "tv_shipping_agent");
        HPH_Appconfig.setContentDescription(tv_gross_tonnage_val, "tv_gross_weight");
        HPH_Appconfig.setContentDescription(tv_overall_length_val, "tv_length");
        HPH_Appconfig.setContentDescription(tv_apacity_teu_val, "tv_capacity");
        HPH_Appconfig.setContentDescription(tv_nationality_val, "tv_nationality");
        HPH_Appconfig.setContentDescription(btn_follow_this_vessel, "btn_follow");
    }

    /**
     * Builds the detail request from the user id and voyage_id and sends it without a tag; the
     * reply comes back to hph_response with id_shipping_departures_voyage.
     */
    private void geturl() {

        HPH_WebserviceData d = new HPH_WebserviceData();
        d.url = HPH_Appconfig.url_shipping_departures_voyage;
        d.id = HPH_Appconfig.id_shipping_departures_voyage;
        d.request_json = HPH_WebserviceManager.getJSONObject_shipping_detail(HPH_Appconfig.getuserid(this), voyage_id);
        HPH_WebserviceManager.manager().hph_request_other(d);

    }

    /**
     * Handles replies by their success flag and id: a successful follow reply or a successful
     * detail reply is handled in its own branch, and anything else, including any failed request,
     * shows the generic connection error dialog.
     */
    @Override
    public void hph_response(HPH_WebserviceData d) {
        if (d.success && d.id == HPH_Appconfig.id_shipping_voyage_follow) {

            Log.v("hph_request2", "hph_request" + d.json.toString());

            try {

                // The server returns the user's full followed-shipping list, and it replaces
                // list_shipping, which onCreate reads later through check_follow; clearing first
                // keeps entries from piling up across replies.
                JSONArray job_shipping = d.json.getJSONObject("data").getJSONObject("notifications").getJSONArray("shipping");
                HPH_WebserviceManager.manager().list_shipping.clear();
                for (int i = 0; i < job_shipping.length(); i++) {

                    // Every field is read with getString, so an entry missing any key throws, the
                    // loop stops there and control jumps to the catch below.
                    HPH_WebserviceManager.manager().list_shipping.add(new HPH_Followdata(job_shipping.getJSONObject(i).getString("description"),
                            job_shipping.getJSONObject(i).getString("email_notification"),
                            job_shipping.getJSONObject(i).getString("email_notification_email"),
                            job_shipping.getJSONObject(i).getString("notification_id"),
                            job_shipping.getJSONObject(i).getString("notification_type"),
                            job_shipping.getJSONObject(i).getString("push_notification"),
                            job_shipping.getJSONObject(i).getString("voyage_id"),
                            job_shipping.getJSONObject(i).getString("notification_count")));
                }

                // Only the exact message "Follow Success" means the voyage is now followed; any
                // other message in a successful reply puts the screen in the not-followed state.
                String msg = d.json.getJSONObject("data").getString("message");
                boolean followed = false;

                // For example, "Follow Success" gives the unfollow label with the yellow vessel
                // bar, while any other text gives the follow label with a white bar.
                if (msg.equals("Follow Success")) {
                    btn_follow_this_vessel.setText(getString(R.string.unfollow_this_vessel));
                    btn_follow_this_vessel.setBackground(getResources().getDrawable(R.drawable.follow_blue_btn));
                    btn_follow_this_vessel.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                    tv_main.setBackgroundColor(getResources().getColor(R.color.hph_yellow));
                    tv_main.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                    if (HPH_Appconfig.isNightMode(this)) {
                        btn_follow_this_vessel.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
                        tv_main.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
                    }
                    followed = true;
                } else {
                    btn_follow_this_vessel.setText(getString(R.string.follow_this_vessel));
                    btn_follow_this_vessel.setBackground(getResources().getDrawable(R.drawable.follow_btn));
                    btn_follow_this_vessel.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                    tv_main.setBackgroundColor(getResources().getColor(R.color.white));
                    tv_main.setTextColor(getResources().getColor(R.color.reg_text_grey_1));

                }

                // In night mode the touch listener is replaced after every follow reply, so it
                // matches the new state.
                if (HPH_Appconfig.isNightMode(this)) {
                    // The anonymous listener can only capture an effectively final value, so
                    // followed is copied here.
                    final boolean _isFollowed = followed;
                    btn_follow_this_vessel.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            final int action = event.getAction();
                            switch (action & MotionEvent.ACTION_MASK) {
                                case MotionEvent.ACTION_DOWN:

                                    btn_follow_this_vessel.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                                    break;
                                case MotionEvent.ACTION_UP:
                                case MotionEvent.ACTION_CANCEL: {
                                    // On release the _dnm colour comes back only when followed;
                                    // otherwise the text stays grey_1, the colour set in the
                                    // not-followed branch.
                                    if (_isFollowed)
                                        btn_follow_this_vessel.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
                                }
                                break;
                            }
                            return false;
                        }
                    });
                }

            } catch (Exception e) {

                // Any failure in the success path ends up here, and the reply is then checked for
                // a server error message to show instead.
                e.printStackTrace();

                try {

                    // If the reply has no error.message either, the second exception is only
                    // logged and no dialog appears.
                    String msg = d.json.getJSONObject("error").getString("message");

                    // The OK handler is empty because an AlertDialog button dismisses the dialog
                    // by itself.
                    new AlertDialog.Builder(this)
                            .setMessage(msg)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                }
                            })
                            .show();

                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }

        } else if (d.success && d.id == HPH_Appconfig.id_shipping_departures_voyage) {

            Log.v("hph_request", "hph_request" + d.json.toString());

            // An empty msg means "proceed to fill the fields"; a message found in data or in error
            // is shown as a dialog instead.
            String msg = "";

            try {

                // A successful detail reply normally has no data.message, so this throws and the
                // error object is checked next.
                msg = d.json.getJSONObject("data").getString("message");

            } catch (JSONException e) {
                e.printStackTrace();

                try {

                    // If error.message is also missing, msg stays empty and the voyage fields are
                    // filled.
                    msg = d.json.getJSONObject("error").getString("message");

                } catch (JSONException e2) {
                    e2.printStackTrace();
                }

            }

            if (msg.equals("")) {

                if (d.id == HPH_Appconfig.id_shipping_departures_voyage) {

                    try {

                        // Each required key is read with getString, so a missing one throws and
                        // stops filling at that point, leaving the fields set before it in place.
                        JSONObject jobj = d.json.getJSONObject("data").getJSONObject("voyage");
                        tv_main.setText(jobj.getString("vessel_name"));

                        // Get the voyage number
                        String voyage_code = jobj.getString("voyage_code");
                        tv_voyage_code.setText(voyage_code);

                        // Get the arrival, departure and closing dates
                        String arrival_date_time = jobj.getString("voyage_arrival_time");
                        String arrival_date = jobj.getString("voyage_arrival_date");
                        String departure_date_time = jobj.getString("voyage_departure_time");
                        String departure_date = jobj.getString("voyage_departure_date");
                        String closing_date_time = jobj.getString("voyage_closing_time");
                        String closing_date = jobj.getString("voyage_closing_date");

                        // When the reply has no arrival_or_berthing key, it defaults to "arrival";
                        // any value other than "arrival" selects the berthing labels.
                        String berthing_type = "";
                        if (jobj.has("arrival_or_berthing")) {
                            berthing_type = jobj.getString("arrival_or_berthing");
                        } else {
                            berthing_type = "arrival";
                        }

                        // get the shipping status to decide if actual or estimated arrival and departure datetime
                        String shipping_status = "";
                        // A missing shipping_status leaves the string empty, which the next check
                        // treats like WAITING.
                        if (jobj.has("shipping_status")) {
                            shipping_status = jobj.getString("shipping_status");
                        }

                        // if the shipping status is missing or signals the vessel is waiting, show the estimated arrival datetime
                        if (shipping_status.isEmpty() || shipping_status.equals("WAITING")) {

                            String arrival_datetime_label = "";
                            if (berthing_type.equals("arrival")) {
                                arrival_datetime_label = getResources().getString(R.string.detail_estimated_of_arrival);
                            } else {
                                arrival_datetime_label = getResources().getString(R.string.detail_estimated_of_berthing);
                            }

                            tv_arrival_datetime_label.setText(arrival_datetime_label);

                        } else {

                            String arrival_datetime_label = "";
                            if (berthing_type.equals("arrival")) {
                                arrival_datetime_label = getResources().getString(R.string.detail_actual_of_arrival);
                            } else {
                                arrival_datetime_label = getResources().getString(R.string.detail_actual_of_berthing);
                            }

                            tv_arrival_datetime_label.setText(arrival_datetime_label);
                        }

                        // If either value is TBD, show only the time and leave the date empty
                        if (!arrival_date_time.equals("TBD") && !arrival_date.equals("TBD")) {
                            tv_estimated_arrival_time.setText(arrival_date_time);
                            tv_estimated_arrival_date.setText(arrival_date);
                        } else {
                            tv_estimated_arrival_time.setText(arrival_date_time);
                            tv_estimated_arrival_date.setText("");
                        }

                        // Only the exact status "DEPARTURED" switches the departure label to
                        // actual; WAITING, an empty status and every other status keep the
                        // estimated label.
                        if (shipping_status.equals("DEPARTURED")) {
                            tv_departure_datetime_label.setText(getResources().getString(R.string.detail_actual_of_departure));
                        } else {
                            tv_departure_datetime_label.setText(getResources().getString(R.string.detail_estimated_of_departure));
                        }

                        // If either value is TBD, show only the time and leave the date empty
                        if (!departure_date_time.equals("TBD") && !departure_date.equals("TBD")) {
                            tv_estimated_departure_time.setText(departure_date_time);
                            tv_estimated_departure_date.setText(departure_date);
                        } else {
                            tv_estimated_departure_time.setText(departure_date_time);
                            tv_estimated_departure_date.setText("");
                        }

                        // If either value is TBD, show only the time and leave the date empty
                        if (!closing_date_time.equals("TBD") && !closing_date.equals("TBD")) {
                            tv_estimated_closing_time.setText(closing_date_time);
                            tv_estimated_closing_date.setText(closing_date);
                        } else {
                            tv_estimated_closing_time.setText(closing_date_time);
                            tv_estimated_closing_date.setText("");
                        }

                        tv_departs_from_val.setText(jobj.getString("terminal"));
                        tv_next_port_val.setText(jobj.getString("next_port"));
                        tv_last_port_val.setText(jobj.getString("last_port"));
                        tv_service_val.setText(jobj.getString("vessel_service"));
                        tv_shipping_agent_val.setText(jobj.getString("shipping_agent"));

                        // The server may join a value and its unit with a newline; for example,
                        // "300\nm" puts 300 in the value view and m in the unit view, which is
                        // then made visible.
                        String gross_tonnage_initial = jobj.getString("gross_tonnage");

                        // An empty string leaves both views as the layout set them, and a string
                        // with no newline goes whole into the value view.
                        if (!gross_tonnage_initial.equals("")) {
                            String[] newString = gross_tonnage_initial.split("\n");
                            // Only the first two parts are used, so any text after a second
                            // newline is dropped.
                            if (newString.length > 1) {
                                tv_gross_tonnage_val.setText(newString[0]);
                                tv_gross_tonnage_val_unit.setText(newString[1]);
                                tv_gross_tonnage_val_unit.setVisibility(View.VISIBLE);
                            } else {
                                tv_gross_tonnage_val.setText(gross_tonnage_initial);
                            }
                        }
                        // Overall length follows the same value and unit split as gross tonnage.
                        String overall_length_initial = jobj.getString("overall_length");
                        if (!overall_length_initial.equals("")) {
                            String[] newString = overall_length_initial.split("\n");
                            if (newString.length > 1) {
                                tv_overall_length_val.setText(newString[0]);
                                tv_overall_length_val_unit.setText(newString[1]);
                                tv_overall_length_val_unit.setVisibility(View.VISIBLE);
                            } else {
                                tv_overall_length_val.setText(overall_length_initial);
                            }
                        }
                        // Capacity follows the same value and unit split as gross tonnage.
                        String capacity_teu_initial = jobj.getString("capacity_teu");
                        if (!capacity_teu_initial.equals("")) {
                            String[] newString = capacity_teu_initial.split("\n");
                            if (newString.length > 1) {
                                tv_apacity_teu_val.setText(newString[0]);
                                tv_apacity_teu_val_unit.setText(newString[1]);
                                tv_apacity_teu_val_unit.setVisibility(View.VISIBLE);
                            } else {
                                tv_apacity_teu_val.setText(capacity_teu_initial);
                            }
                        }
                        tv_nationality_val.setText(jobj.getString("nationality_name"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            } else {
                // A message found in the detail reply is treated as an error and shown instead of
                // the voyage fields.
                new AlertDialog.Builder(this)
                        .setMessage(msg)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                            }
                        })
                        .show();
            }
        } else {
            // Reached when the request failed or the id matches neither request, so the user sees
            // only the generic connection error.
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.connection_error))
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {

                        }
                    })
                    .show();
        }
    }
}
