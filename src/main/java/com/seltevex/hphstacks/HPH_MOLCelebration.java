/*
 * Shows per-crane productivity figures for one vessel voyage and lets the user step through the
 * cranes. onCreate reads the vessel, voyage, company and commence-time values from the launching
 * intent, binds the views and shows or hides each figure row by a display preference; the data
 * request is sent from onCreate and again at the end of initView, which also attaches
 * pull-to-refresh. The shared webservice manager answers through hph_response, which stores the
 * crane array, builds one tappable box per crane in a horizontal strip and selects the first. The
 * selected position lives in qc_index and is shared by the box taps, the arrow buttons and
 * set_text, which fills the detail fields and restyles the strip through set_selected. Back and
 * notification taps finish with RESULT_OK plus a flag telling the caller which one was used.
 */
package com.seltevex.hphstacks;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_FragmentActivity;
import com.seltevex.hphstacks.model.HPH_WebserviceData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HPH_MOLCelebration extends HPH_FragmentActivity implements HPH_WebserviceInterface {
	
	private Button btn_back;
	private FragmentTabHost mTabHost;
	private TextView title;
	 
	/**
	 * Holds one inflated crane box per entry of cranes, in array order, so a child's position
	 * equals its crane index; set_selected relies on this.
	 */
	private LinearLayout ll_qc_list;
	private LayoutInflater inflater;
	/**
	 * Shown with a server message when no cranes are reported or the response cannot be parsed,
	 * and hidden at the start of each successful response.
	 */
	private RelativeLayout no_vp_scope;
	
	private Button btn_l;
	private Button btn_r;
	/**
	 * The crane array from the latest successful response, or null until one arrives; the arrow
	 * handlers do nothing while it is null.
	 */
	private JSONArray cranes = null;
	/**
	 * Position in cranes of the crane whose figures are shown. The arrow handlers keep it between
	 * 0 and cranes.length() - 1, and each new response resets it to 0.
	 */
	private int qc_index = 0;
	
	/**
	 * These four come from the launching intent, default to an empty string when absent, and are
	 * sent unchanged in every request.
	 */
	private String vessel_code;
	private String voyage_code;
	private String company_code;
	private String commence_time;
	
	private TextView tv_header;
	private TextView tv_voyage_code;
	private TextView tv_target_qc_rate;
	private TextView tv_qc_name;
	private TextView tv_qc_count;
	private TextView tv_commencement_time_title;
	
	private TextView tv_total_moves;
	private TextView tv_completed_moves;
	private TextView tv_outstanding_moves;
	private TextView tv_total_loaded;
	private TextView tv_remaining_loading;
	private TextView tv_total_discharged;
	private TextView tv_remaining_discharged;
	private TextView tv_gmph;
	private TextView tv_commencement_time;
	private TextView tv_projected_completion_time;
	private TextView tv_operating_time;
	private TextView tv_remaining_time;
	
	/**
	 * Disabled until a response arrives; hph_response stops the spinner and enables it for any
	 * response, whatever its id or outcome.
	 */
	private SwipeRefreshLayout swipeLayout;
	
	private HorizontalScrollView hsv_qc;
	
	/**
	 * Re-registers this activity with the manager on every resume, so responses are routed here
	 * again once this screen returns to the front.
	 */
	@Override
	public void onResume()
	{
		HPH_WebserviceManager.manager().setcallback(this, this);
		super.onResume();
	}
	
    @Override
	protected void onCreate(Bundle savedInstanceState){
    	// Both the callback and the superclass activity field are set before super.onCreate runs.
    	activity = this;
    	HPH_WebserviceManager.manager().setcallback(this,this);
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.hph_molcelebrationview);
    	HPH_Appconfig.setga_screen(this, "Vessel Operation Detail View");
    	
    	inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	
    	// getString with a default yields an empty string for any key the caller did not supply.
    	Bundle extras = getIntent().getExtras();
        vessel_code = extras.getString("vessel_code", "");
        voyage_code = extras.getString("voyage_code", "");
        company_code = extras.getString("company_code", "");
        commence_time = extras.getString("commence_time", "");
    	
    	ll_qc_list = (LinearLayout) findViewById(R.id.ll_qc_list);
    	no_vp_scope = (RelativeLayout) findViewById(R.id.no_vp_scope);
    	
	    hsv_qc = (HorizontalScrollView) findViewById(R.id.hsv_qc);
	    btn_l = (Button) findViewById(R.id.btn_l);
	    btn_r = (Button) findViewById(R.id.btn_r);
	    
    	tv_header = (TextView) findViewById(R.id.tv_header);
    	tv_voyage_code = (TextView) findViewById(R.id.tv_voyage_code);
    	tv_target_qc_rate = (TextView) findViewById(R.id.tv_target_qc_rate);
    	tv_qc_name = (TextView) findViewById(R.id.tv_qc_name);
    	tv_qc_count = (TextView) findViewById(R.id.tv_qc_count);
    	tv_commencement_time_title = (TextView) findViewById(R.id.tv_commencement_time_title);
    	
    	tv_total_moves = (TextView) findViewById(R.id.tv_total_moves);
    	tv_completed_moves = (TextView) findViewById(R.id.tv_completed_moves);
    	tv_outstanding_moves = (TextView) findViewById(R.id.tv_outstanding_moves);
    	tv_total_loaded = (TextView) findViewById(R.id.tv_total_loaded);
    	tv_remaining_loading = (TextView) findViewById(R.id.tv_remaining_loading);
    	tv_total_discharged = (TextView) findViewById(R.id.tv_total_discharged);
    	tv_remaining_discharged = (TextView) findViewById(R.id.tv_remaining_discharged);
    	tv_gmph = (TextView) findViewById(R.id.tv_gmph);
    	tv_commencement_time = (TextView) findViewById(R.id.tv_commencement_time);
    	tv_projected_completion_time = (TextView) findViewById(R.id.tv_projected_completion_time);
    	tv_operating_time = (TextView) findViewById(R.id.tv_operating_time);
    	tv_remaining_time = (TextView) findViewById(R.id.tv_remaining_time);
    	
    	// A local button whose listener is replaced later by initView, which binds the same view
    	// id to the field with an identical handler.
    	Button btn_back = findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				HPH_Appconfig.setga(HPH_Appconfig.ga_vessel_operations_detail, HPH_Appconfig.ga_action_touch, "Back button");

				// Sets the result here, and onBackPressed sets the same result again before
				// finishing.
				onBackSetResult();
				onBackPressed();
			}
		});

		btn_l.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Steps one crane back but stops at 0; at index 0 the first crane is simply shown
				// again.
				if (cranes != null) {
					try {
						if (qc_index > 0) {
							qc_index--;
						}

						set_text(cranes.getJSONObject(qc_index), 1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		});

		btn_r.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (cranes != null) {
					try {
						// Stops at the last index, so a tap on the last crane redisplays it
						// instead of running past the array end.
						if (qc_index < cranes.length() - 1) {
							qc_index++;
						}

						set_text(cranes.getJSONObject(qc_index), 2);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		});
		
		// The notification badge comes from the superclass; tapping it finishes with RESULT_OK
		// (-1) and a click_noti_btn flag so the caller can open notifications.
		btn_notification = ((TextView) findViewById(R.id.notification_count));
		btn_notification.setVisibility(View.VISIBLE);
		btn_notification.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent back = new Intent();
				back.putExtra("click_noti_btn", true);
				setResult(-1, back);
				finish();
			}
		});
		// Shows the current unread count before any response arrives; the notifications branch of
		// hph_response refreshes it later.
		set_new_count();
		
		getVesselProductivityqcDetail();

        HPH_Appconfig.setContentDescription(findViewById(R.id.hph_molcelebrationview), "view_qc_productivity");
        HPH_Appconfig.setContentDescription(findViewById(R.id.tv_heading_comm_time_label), "tv_heading_comm_time_label");
        HPH_Appconfig.setContentDescription(tv_commencement_time_title, "tv_heading_comm_time");
        HPH_Appconfig.setContentDescription(tv_voyage_code, "tv_heading_voyage_code");
        HPH_Appconfig.setContentDescription(tv_target_qc_rate, "tv_heading_qc_rate");
        HPH_Appconfig.setContentDescription(findViewById(R.id.tv_crane_info_label), "tv_crane_info_label");
        HPH_Appconfig.setContentDescription(tv_qc_count, "tv_crane_count");
        HPH_Appconfig.setContentDescription(tv_qc_name, "tv_selected_crane_name");
        HPH_Appconfig.setContentDescription(btn_l, "btn_prev_crane");
        HPH_Appconfig.setContentDescription(btn_r, "btn_next_crane");

		Log.d("Test JASON", "fld_total_moves: " + HPH_Appconfig.getDisplayPreferences(this, HPH_Appconfig.qc_productivity_fld_total_moves_key));
		// Each figure row is visible only when its display preference is exactly "1"; any other
		// value hides it with GONE, so it takes no space. Labels get content descriptions only for
		// visible rows.
		if (HPH_Appconfig.getDisplayPreferences(this, HPH_Appconfig.qc_productivity_fld_total_moves_key).equals("1")) {
			HPH_Appconfig.setContentDescription(findViewById(R.id.tv_total_moves_label), "tv_total_moves_label");
			HPH_Appconfig.setContentDescription(tv_total_moves, "tv_total_moves");
			findViewById(R.id.ll_total_moves).setVisibility(View.VISIBLE);
		}else {
			findViewById(R.id.ll_total_moves).setVisibility(View.GONE);
		}

		Log.d("Test JASON", "fld_completed_moves: " + HPH_Appconfig.getDisplayPreferences(this, HPH_Appconfig.qc_productivity_fld_completed_moves_key));
		if (HPH_Appconfig.getDisplayPreferences(this, HPH_Appconfig.qc_productivity_fld_completed_moves_key).equals("1")) {
			HPH_Appconfig.setContentDescription(findViewById(R.id.tv_completed_moves_label), "tv_completed_moves_label");
			HPH_Appconfig.setContentDescription(tv_completed_moves, "tv_completed_moves");
			findViewById(R.id.ll_completed_moves).setVisibility(View.VISIBLE);
		}else {
			findViewById(R.id.ll_completed_moves).setVisibility(View.GONE);
		}

		Log.d("Test JASON", "fld_outstanding_moves: " + HPH_Appconfig.getDisplayPreferences(this, HPH_Appconfig.qc_productivity_fld_outstanding_moves_key));
		if (HPH_Appconfig.getDisplayPreferences(this, HPH_Appconfig.qc_productivity_fld_outstanding_moves_key).equals("1")) {
			HPH_Appconfig.setContentDescription(findViewById(R.id.tv_outstanding_moves_label), "tv_outstanding_moves_label");
			HPH_Appconfig.setContentDescription(tv_outstanding_moves, "tv_outstanding_moves");
			findViewById(R.id.ll_outstanding_moves).setVisibility(View.VISIBLE);
		}else {
			findViewById(R.id.ll_outstanding_moves).setVisibility(View.GONE);
		}

		Log.d("Test JASON", "fld_total_loaded: " + HPH_Appconfig.getDisplayPreferences(this, HPH_Appconfig.qc_productivity_fld_total_loaded_key));
		if (HPH_Appconfig.getDisplayPreferences(this, HPH_Appconfig.qc_productivity_fld_total_loaded_key).equals("1")) {
			HPH_Appconfig.setContentDescription(findViewById(R.id.tv_total_loaded_label), "tv_total_loaded_label");
			HPH_Appconfig.setContentDescription(tv_total_loaded, "tv_total_loaded");
			findViewById(R.id.ll_total_loaded).setVisibility(View.VISIBLE);
		}else {
			findViewById(R.id.ll_total_loaded).setVisibility(View.GONE);
		}

		Log.d("Test JASON", "fld_total_discharged: " + HPH_Appconfig.getDisplayPreferences(this, HPH_Appconfig.qc_productivity_fld_total_discharged_key));
		if (HPH_Appconfig.getDisplayPreferences(this, HPH_Appconfig.qc_productivity_fld_total_discharged_key).equals("1")) {
			HPH_Appconfig.setContentDescription(findViewById(R.id.tv_total_discharged_label), "tv_total_discharged_label");
			HPH_Appconfig.setContentDescription(tv_total_discharged, "tv_total_discharged");
			findViewById(R.id.ll_total_discharged).setVisibility(View.VISIBLE);
		}else {
			findViewById(R.id.ll_total_discharged).setVisibility(View.GONE);
		}

		Log.d("Test JASON", "fld_remaining_loading: " + HPH_Appconfig.getDisplayPreferences(this, HPH_Appconfig.qc_productivity_fld_remaining_loading_key));
		if (HPH_Appconfig.getDisplayPreferences(this, HPH_Appconfig.qc_productivity_fld_remaining_loading_key).equals("1")) {
			HPH_Appconfig.setContentDescription(findViewById(R.id.tv_remaining_loading_label), "tv_remaining_loading_label");
			HPH_Appconfig.setContentDescription(tv_remaining_loading, "tv_remaining_loading");
			findViewById(R.id.ll_remaining_loading).setVisibility(View.VISIBLE);
		}else {
			findViewById(R.id.ll_remaining_loading).setVisibility(View.GONE);
		}

		Log.d("Test JASON", "fld_remaining_discharge: " + HPH_Appconfig.getDisplayPreferences(this, HPH_Appconfig.qc_productivity_fld_remaining_discharge_key));
		if (HPH_Appconfig.getDisplayPreferences(this, HPH_Appconfig.qc_productivity_fld_remaining_discharge_key).equals("1")) {
			HPH_Appconfig.setContentDescription(findViewById(R.id.tv_remaining_discharge_label), "tv_remaining_discharge_label");
			HPH_Appconfig.setContentDescription(tv_remaining_discharged, "tv_remaining_discharged");
			findViewById(R.id.ll_remaining_discharge).setVisibility(View.VISIBLE);
		}else {
			findViewById(R.id.ll_remaining_discharge).setVisibility(View.GONE);
		}

		Log.d("Test JASON", "fld_qc_gmph: " + HPH_Appconfig.getDisplayPreferences(this, HPH_Appconfig.qc_productivity_fld_qc_gmph_key));
		if (HPH_Appconfig.getDisplayPreferences(this, HPH_Appconfig.qc_productivity_fld_qc_gmph_key).equals("1")) {
			HPH_Appconfig.setContentDescription(findViewById(R.id.tv_gmph_label), "tv_gmph_label");
			HPH_Appconfig.setContentDescription(tv_gmph, "tv_gmph");
			findViewById(R.id.ll_gmph).setVisibility(View.VISIBLE);
		}else {
			findViewById(R.id.ll_gmph).setVisibility(View.GONE);
		}

		Log.d("Test JASON", "fld_commence_time: " + HPH_Appconfig.getDisplayPreferences(this, HPH_Appconfig.qc_productivity_fld_commence_time_key));
		if (HPH_Appconfig.getDisplayPreferences(this, HPH_Appconfig.qc_productivity_fld_commence_time_key).equals("1")) {
			HPH_Appconfig.setContentDescription(findViewById(R.id.tv_commence_time_label), "tv_commence_time_label");
			HPH_Appconfig.setContentDescription(tv_commencement_time, "tv_commencement_time");
			findViewById(R.id.ll_commence_time).setVisibility(View.VISIBLE);
		}else {
			findViewById(R.id.ll_commence_time).setVisibility(View.GONE);
		}

		Log.d("Test JASON", "fld_projected_completion_time: " + HPH_Appconfig.getDisplayPreferences(this, HPH_Appconfig.qc_productivity_fld_projected_completion_time_key));
		if (HPH_Appconfig.getDisplayPreferences(this, HPH_Appconfig.qc_productivity_fld_projected_completion_time_key).equals("1")) {
			HPH_Appconfig.setContentDescription(findViewById(R.id.tv_projected_compl_time_label), "tv_projected_compl_time_label");
			HPH_Appconfig.setContentDescription(tv_projected_completion_time, "tv_projected_completion_time");
			findViewById(R.id.ll_projected_compl_time).setVisibility(View.VISIBLE);
		}else {
			findViewById(R.id.ll_projected_compl_time).setVisibility(View.GONE);
		}

		Log.d("Test JASON", "fld_operating_mins: " + HPH_Appconfig.getDisplayPreferences(this, HPH_Appconfig.qc_productivity_fld_operating_mins_key));
		if (HPH_Appconfig.getDisplayPreferences(this, HPH_Appconfig.qc_productivity_fld_operating_mins_key).equals("1")) {
			HPH_Appconfig.setContentDescription(findViewById(R.id.tv_operating_time_label), "tv_operating_time_label");
			HPH_Appconfig.setContentDescription(tv_operating_time, "tv_operating_time");
			findViewById(R.id.ll_operating_time).setVisibility(View.VISIBLE);
		}else {
			findViewById(R.id.ll_operating_time).setVisibility(View.GONE);
		}

		Log.d("Test JASON", "fld_remaining_time: " + HPH_Appconfig.getDisplayPreferences(this, HPH_Appconfig.qc_productivity_fld_remaining_time_key));
		if (HPH_Appconfig.getDisplayPreferences(this, HPH_Appconfig.qc_productivity_fld_remaining_time_key).equals("1")) {
			HPH_Appconfig.setContentDescription(findViewById(R.id.tv_remaining_time_label), "tv_remaining_time_label");
			HPH_Appconfig.setContentDescription(tv_remaining_time, "tv_remaining_time");
			findViewById(R.id.ll_remaining_time).setVisibility(View.VISIBLE);
		}else {
			findViewById(R.id.ll_remaining_time).setVisibility(View.GONE);
		}

        HPH_Appconfig.setContentDescription(no_vp_scope.findViewById(R.id.vp_no_title), "tv_no_crane_message");

		// initView sends the productivity request a second time.
		initView();
    }
    
    /**
     * RESULT_OK (-1) with onBackPressed=true lets the caller tell a back exit from a
     * notification-badge exit.
     */
    private void onBackSetResult() {
		Intent back = new Intent();
		back.putExtra("onBackPressed", true);
		setResult(-1, back);
	}
    
    /**
     * Every back path, hardware or on-screen, goes through here, so the result is always set
     * before the activity closes.
     */
    @Override
    public void onBackPressed()
    {
    	onBackSetResult();
    	
    	super.onBackPressed();
    }

	@Override
	public void hph_response(HPH_WebserviceData data) {
		// Done before any check, so the spinner stops and pull-to-refresh becomes usable after any
		// response, including failures and notification lists.
		swipeLayout.setRefreshing(false);
		swipeLayout.setEnabled(true);
		
		// Responses are told apart by the id set on the request; only successful ones are handled,
		// and anything else is ignored.
		if (data.success && data.id == HPH_Appconfig.id_vesselproductivity_qc_productivity) {
        	
        	try {
        		// cranes is replaced before the other fields are read, so if a later read throws,
        		// cranes already holds the new array while the strip still shows the old boxes.
        		cranes = data.json.getJSONObject("data").getJSONArray("cranes");
        		
        		tv_header.setText(data.json.getJSONObject("data").getString("vessel_name"));
        		tv_voyage_code.setText(getString(R.string.qcp_voyage_code) + " " + data.json.getJSONObject("data").getString("voyage_code"));
        		tv_target_qc_rate.setText(getString(R.string.qcp_vsl_gmph) + " " + data.json.getJSONObject("data").getString("vsl_gmph"));
        		
        		tv_commencement_time_title.setText(data.json.getJSONObject("data").getString("commence_time"));
        		
        		// Clearing the strip first keeps repeated responses or refreshes from stacking
        		// duplicate boxes.
        		ll_qc_list.removeAllViews();
        		tv_qc_count.setText("");
        		no_vp_scope.setVisibility(View.GONE);
        		
        		// total_cranes is compared as the string "0". If it is nonzero but the array is
        		// empty, getJSONObject(0) below throws and the outer catch shows the error
        		// message.
        		if (!data.json.getJSONObject("data").getString("total_cranes").equals("0")) {
        			// The count shown is the array length, not total_cranes; e.g. three entries
        			// give "3", then the string resource, then the vessel name.
        			tv_qc_count.setText(cranes.length() + " " + getString(R.string.qcp_cranes_mol_celebration) + " " + data.json.getJSONObject("data").getString("vessel_name"));
        			for (int i = 0; i < cranes.length(); i++) {
            			
            			View qc_bx = inflater.inflate(R.layout.hph_qc_box, null);
            			
            			TextView tv_qc_name = ((TextView) qc_bx.findViewById(R.id.tv_qc_name));
            			tv_qc_name.setText(cranes.getJSONObject(i).getString("qc_no"));
            			
            			// A final copy of i lets each box's listener keep its own crane position.
            			final int index = i;
            			
            			qc_bx.setOnClickListener(new View.OnClickListener() {

    						@Override
    						public void onClick(View v) {
    							// A box tap clears every field first, then points qc_index at that
    							// crane and refills the fields from its array entry.
    							clean_text();
    							try {
    								qc_index = index;
    								set_text(cranes.getJSONObject(index), 0);
    							} catch (JSONException e) {
    								e.printStackTrace();
    							}
    						}
            				
            			});
            			ll_qc_list.addView(qc_bx);
                        String qcNo = cranes.getJSONObject(i).getString("qc_no");
            			HPH_Appconfig.setContentDescription(qc_bx.findViewById(R.id.tv_qc_name), String.format("qc_crane_name;%s", qcNo));
            		}
        			
        			// After each response the first crane is selected, which also sets its box's
        			// highlight and the arrow states.
        			qc_index = 0;
        			set_text(cranes.getJSONObject(0), 0);
        		} else {
        			// With zero cranes the server's error.message is shown in the empty-state
        			// panel; if the error object is missing, the panel stays visible with its
        			// previous text.
        			try {
        				no_vp_scope.setVisibility(View.VISIBLE);
        				TextView tv_no = (TextView) no_vp_scope.findViewById(R.id.vp_no_title);
        				tv_no.setText(data.json.getJSONObject("error").getString("message"));
        			} catch (JSONException e) {
        				e.printStackTrace();
        			}
        		}
        		
        	} catch (JSONException e) {
				// Any parse failure falls back to the empty-state panel with the server's error
				// message; the panel is made visible only after the message is read successfully.
				e.printStackTrace();
				
				try {
					TextView tv_no = (TextView) no_vp_scope.findViewById(R.id.vp_no_title);
					tv_no.setText(data.json.getJSONObject("error").getString("message"));
					
					no_vp_scope.setVisibility(View.VISIBLE);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
        	
        }
        else if (data.success && data.id == HPH_Appconfig.id_notifications_list) {
			// The notification list is stored in the app config and the badge recomputed from it;
			// any failure is logged and otherwise ignored.
			Log.v("hph_request2", "hph_request" + data.json.toString());
			try {
				HPH_Appconfig.set_notifications_list(data.json);
				set_new_count();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Blanks every detail field; the strip and qc_index are left untouched.
	 */
	private void clean_text() {
		tv_qc_name.setText("");
		tv_total_moves.setText("");
		tv_completed_moves.setText("");
		tv_outstanding_moves.setText("");
		tv_total_loaded.setText("");
		tv_remaining_loading.setText("");
		tv_total_discharged.setText("");
		tv_remaining_discharged.setText("");
		tv_gmph.setText("");
		tv_commencement_time.setText("");
		tv_projected_completion_time.setText("");
		tv_operating_time.setText("");
		tv_remaining_time.setText("");
	}
	
	/**
	 * Fills every detail field from one crane object, reading each key with getString, so a
	 * missing key throws and leaves the later fields unchanged and the strip not restyled. The
	 * arrow states are updated in every case.
	 */
	private void set_text(final JSONObject qc, int type) {
		try {
			tv_qc_name.setText("#" + qc.getString("qc_no"));
			tv_total_moves.setText(qc.getString("total_moves"));
			tv_completed_moves.setText(qc.getString("completed_moves"));
			tv_outstanding_moves.setText(qc.getString("outstanding_moves"));
			tv_total_loaded.setText(qc.getString("total_loaded"));
			tv_remaining_loading.setText(qc.getString("remaining_loading"));
			tv_total_discharged.setText(qc.getString("total_discharged"));
			tv_remaining_discharged.setText(qc.getString("remaining_discharge"));
			tv_gmph.setText(qc.getString("qc_gmph"));
			tv_commencement_time.setText(qc.getString("commence_time"));
			tv_projected_completion_time.setText(qc.getString("projected_completion_time"));
			tv_operating_time.setText(qc.getString("operating_mins"));
			tv_remaining_time.setText(qc.getString("remaining_time"));

            set_selected();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Index 0 is tested first, so with a single crane the right arrow stays enabled; a tap on
		// it leaves qc_index at 0 because its handler checks the upper bound.
		if (qc_index <= 0) {
			btn_l.setEnabled(false);
			btn_r.setEnabled(true);
		} else if (qc_index >= cranes.length() - 1){
			btn_r.setEnabled(false);
			btn_l.setEnabled(true);
		} else {
			btn_r.setEnabled(true);
			btn_l.setEnabled(true);
		}
	}
	
	/**
	 * Builds the productivity request from the intent values and sends it; the reply reaches
	 * hph_response under id_vesselproductivity_qc_productivity. The callback is registered again
	 * first so the reply comes to this activity.
	 */
	private void getVesselProductivityqcDetail(){
		HPH_WebserviceManager.manager().setcallback(this,this);
		HPH_Appconfig.getuserid(this);
		
		HPH_WebserviceData wf_data = new HPH_WebserviceData();
		wf_data.id = HPH_Appconfig.id_vesselproductivity_qc_productivity;
		wf_data.url = HPH_Appconfig.url_vesselproductivity_qc_productivity;
		wf_data.request_json = HPH_WebserviceManager.getJSONObject_qc(vessel_code, voyage_code, company_code, commence_time);

		HPH_WebserviceManager.manager().hph_request_other(wf_data);
	}
	
	/**
	 * Highlights the box at qc_index and resets every other box to its plain style. It does
	 * nothing when qc_index is not below the child count, as happens right after a refresh empties
	 * the strip.
	 */
	private void set_selected() {
        if (qc_index < ll_qc_list.getChildCount()) {
            for(int i = 0 ; i < ll_qc_list.getChildCount() ; i++)
            {
                // Recorded separately so the content description below can report the selection
                // state of every box.
                int selected = 0;
                if(i == qc_index)
                {
                    selected = 1;
                }
                // The scroll offset is qc_index box sizes minus one box size, i.e. (qc_index - 1)
                // steps; e.g. qc_index 3 with a dimension of 80px gives 3*80 - 80 = 160px.
                if (i == qc_index) {
                    ll_qc_list.getChildAt(i).findViewById(R.id.rl_bg).setBackgroundResource(R.color.hph_yellow);
                    ((TextView) ll_qc_list.getChildAt(i).findViewById(R.id.tv_qc_name)).setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm));
                    ((ImageView) ll_qc_list.getChildAt(i).findViewById(R.id.im_ship)).setImageResource(R.drawable.ubi_image_button_vessel_operations_cranes_blue);

                    // scroll the crane list towards the selected crane
                    hsv_qc.setScrollX((int) ((qc_index * getResources().getDimension(R.dimen.qc_box_height)) - getResources().getDimension(R.dimen.qc_box_height)));
                } else {
                    ll_qc_list.getChildAt(i).findViewById(R.id.rl_bg).setBackgroundResource(R.color.qc_box_bg);
                    ((TextView) ll_qc_list.getChildAt(i).findViewById(R.id.tv_qc_name)).setTextColor(getResources().getColor(R.color.text_green));
                    ((ImageView) ll_qc_list.getChildAt(i).findViewById(R.id.im_ship)).setImageResource(R.drawable.ubi_image_button_vessel_operations_cranes_grey);
                }
                // A failure while setting one box's description is logged and does not stop the
                // loop over the remaining boxes.
                try {
                    View view = ll_qc_list.getChildAt(i);
                    HPH_Appconfig.setContentDescription(view, String.format("qc_crane;%s;%s", ((TextView) view.findViewById(R.id.tv_qc_name)).getText().toString(), selected == 1 ? "selected" : "unselected"));

                } catch (Exception e) {
                    Log.e("HPH_MOLCelebration", e.toString());
                    e.printStackTrace();
                }
            }
        }
	}
	
    /**
     * Rebinds the back button, sets up pull-to-refresh and sends the request again.
     */
    private void initView()
    {
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HPH_Appconfig.setga(HPH_Appconfig.ga_vessel_operations_detail, HPH_Appconfig.ga_action_touch, "Back button");

                        onBackSetResult();
                        onBackPressed();
                    }
                }
        );

        mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
        
        // Same view as tv_header, so this placeholder title is replaced by the vessel name when
        // the response arrives.
        title = (TextView)findViewById(R.id.tv_header);
        title.setText(getResources().getString(R.string.vessel_productivity));
        
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);

        // Setup listener
        swipeLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Empties the strip and fields before reloading. performClick then runs
                        // the left-arrow handler: if cranes is loaded, qc_index steps back one and
                        // the fields are refilled from the old array, while set_selected finds no
                        // boxes and does nothing.
                        ll_qc_list.removeAllViews();
                        clean_text();
                        btn_l.performClick();

                        // The new response rebuilds the strip and resets qc_index to 0.
                        getVesselProductivityqcDetail();
                    }
                }
        );

        // refreshing is enabled once the first response has arrived
        swipeLayout.setEnabled(false);
        
        // Called after the refresh layout is bound, because hph_response uses swipeLayout as soon
        // as a reply arrives.
        getVesselProductivityqcDetail();
    }
}
