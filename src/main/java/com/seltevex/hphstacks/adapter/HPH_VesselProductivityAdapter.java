/*
 * Builds the rows of a vessel operations list from one JSON response. The rows fall into four
 * consecutive sections: not yet started, on schedule, behind schedule and departed. The
 * constructor counts the entries in each section array under data.vessel_operations, and those
 * counts set the row total and decide, for every position, which array and index getView and its
 * click handlers read. getView fills a recycled row through a ViewHolder, applies display
 * preferences and section colours and labels, and restores each row's expanded or collapsed state
 * from a per-position flag array. A button in expanded rows starts another activity through the
 * detail screen, passing the vessel's voyage, vessel and company codes and its commencement time.
 */
package com.seltevex.hphstacks.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltevex.hphstacks.HPH_MOLCelebration;
import com.seltevex.hphstacks.HPH_VesselProductivity_Detail;
import com.seltevex.hphstacks.R;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.model.HPH_WebserviceData;

import org.json.JSONException;
import org.json.JSONObject;

public class HPH_VesselProductivityAdapter extends BaseAdapter {

	private static final String TAG = "HPH_VPAdapter";
	
	/**
	 * Parsed webservice response. Every read in this class goes through its json field, starting
	 * at the "data" object, and the adapter keeps no separate copies of the vessel entries.
	 */
	private HPH_WebserviceData data;
	private Activity activity;
	private LayoutInflater inflater;
	/**
	 * One expanded flag per row position. A row keeps its expanded or collapsed state when the
	 * list hands its view to another position and later binds it again.
	 */
	private boolean[] isExpanded;
	/**
	 * Screen object passed in by the caller. The QC productivity button starts its activity
	 * through this object rather than through the activity field.
	 */
	private HPH_VesselProductivity_Detail hph_vesselProductivity;
	
	/**
	 * Section sizes, read once in the constructor. Positions are laid out in section order: for
	 * counts 2, 3, 1 and 4, rows 0–1 are not yet started, 2–4 on schedule, 5 behind schedule and
	 * 6–9 departed, and totalCount is 10.
	 */
	private int totalCount = 0;
	private int notYetStartedCount = 0;
	private int onScheduleCount = 0;
	private int behindScheduleCount = 0;
	private int departedCount = 0;

	/**
	 * Reads the section sizes before the list asks for any row. The data object must hold a parsed
	 * json field with a data.vessel_operations object inside.
	 */
	public HPH_VesselProductivityAdapter(Activity parentActivity,HPH_WebserviceData data,HPH_VesselProductivity_Detail hph_vesselProductivity_detail) {
		activity = parentActivity;
		this.data = data;
		hph_vesselProductivity = hph_vesselProductivity_detail;
		// The inflater comes from the parent activity and is reused for every new row in getView.
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		try {
			// These three arrays are required. If any is missing, the outer catch skips the sum,
			// so totalCount stays 0 and the list shows no rows, although counts read before the
			// failure keep their values.
			notYetStartedCount = data.json.getJSONObject("data").getJSONObject("vessel_operations").getJSONArray("not_yet_started").length();
			onScheduleCount = data.json.getJSONObject("data").getJSONObject("vessel_operations").getJSONArray("on_schedule").length();
			behindScheduleCount = data.json.getJSONObject("data").getJSONObject("vessel_operations").getJSONArray("behind_schedule").length();
			try {
				// A missing departed array only leaves departedCount at 0, so a response without
				// it still shows the other three sections.
				departedCount = data.json.getJSONObject("data").getJSONObject("vessel_operations").getJSONArray("departed").length(); 
			}catch (JSONException e) {
				// The "departed" list is optional.
			}
			// Sum of all four sections. getView and both click handlers expect positions below
			// this value, which is also the length of isExpanded.
			totalCount = notYetStartedCount + onScheduleCount + behindScheduleCount + departedCount;
			Log.d(TAG, "Get all count: "+totalCount+", not yet started = "+notYetStartedCount+
					", on schedule = "+onScheduleCount+", behind schedule = "+behindScheduleCount+
					", departed = "+departedCount);
		} catch (JSONException e) {
			// A parse failure is only printed; the adapter is still built with the counts at their
			// current values.
			e.printStackTrace();
		}
		
		// Sized after the counts, so a failed parse gives a zero-length array that matches
		// getCount. Every row starts collapsed.
		isExpanded = new boolean[totalCount];
		for(int i=0;i<totalCount;i++){
			isExpanded[i] = false;
		}

	}

	
	@Override
	public int getCount() {
		// The list asks for exactly the rows counted in the constructor. The total is never
		// recomputed, so a changed response needs a new adapter.
		return totalCount;
	}

	@Override
	public Object getItem(int position) {
		try {
			// Returns the whole vessel_operations object for every position, or null if it is
			// missing. The entry for a row is picked in getView from the section counts, not
			// through this method.
			return data.json.getJSONObject("data").getJSONObject("vessel_operations");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position itself.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Final so the click and touch listeners created below can reach this row's views.
		final ViewHolder holder;
		Log.d(TAG, "get position view = "+position);
		if (null != convertView) {
			// A recycled row already carries its holder in its tag, so the view lookups below run
			// only when a new row is inflated.
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			
			// Inflated with no parent, so the view is returned unattached and the list attaches it
			// itself.
			convertView = inflater.inflate(R.layout.hph_vesselproductivity_listitem, null);
			holder.vesselName = (TextView) convertView.findViewById(R.id.vp_vessel_name);
			holder.completingIn = (TextView) convertView.findViewById(R.id.vp_completing_in);
			holder.movesColumn = (RelativeLayout) convertView.findViewById(R.id.vp_moves_column);
			holder.moves = (TextView) convertView.findViewById(R.id.vp_moves);
			holder.actualBerthing = (TextView) convertView.findViewById(R.id.vp_actual_berthing);
			holder.operationsCommencement = (TextView) convertView.findViewById(R.id.vp_operations_commencement);
			holder.estimatedCompletion = (TextView) convertView.findViewById(R.id.vp_estimated_completion);
			holder.estimatedDeparture = (TextView) convertView.findViewById(R.id.vp_estimated_departure);
			holder.voyageCode = (TextView) convertView.findViewById(R.id.vp_voyage_code);
			holder.vesselType = (TextView) convertView.findViewById(R.id.vp_vessel_type);
			holder.serviceCode = (TextView) convertView.findViewById(R.id.vp_service_code);
			holder.berthNumber = (TextView) convertView.findViewById(R.id.vp_berth_number);
			holder.dateRow = (RelativeLayout) convertView.findViewById(R.id.vp_datetime_row);
			holder.updateDatetime = (TextView) convertView.findViewById(R.id.update_datetime);
			holder.lastUpdateTime = (TextView) convertView.findViewById(R.id.last_update_time);
			holder.sectionHeader = (TextView) convertView.findViewById(R.id.section_header);
			holder.headerRow = (RelativeLayout) convertView.findViewById(R.id.header_row);
			holder.expandBtn = (ImageView) convertView.findViewById(R.id.expand_detail_btn);
			holder.vesselRow = (RelativeLayout) convertView.findViewById(R.id.vp_vessel_row);
			holder.actualBerthingRow = (RelativeLayout) convertView.findViewById(R.id.vp_actual_berthing_row);
			holder.operationsCommencementRow = (RelativeLayout) convertView.findViewById(R.id.vp_operations_commencement_row);
	        holder.estimatedCompletionRow = (RelativeLayout) convertView.findViewById(R.id.vp_estimated_completion_row);
	        holder.estimatedDepartureRow = (RelativeLayout) convertView.findViewById(R.id.vp_estimated_departure_row);
	        holder.bottomRow1 = (LinearLayout) convertView.findViewById(R.id.vp_bottom_row_1);
	        holder.bottomRow2 = (LinearLayout) convertView.findViewById(R.id.vp_bottom_row_2);
	        holder.estimatedCompletionTitle = (TextView) convertView.findViewById(R.id.vp_estimated_completion_title);
	        holder.estimatedDepartureTitle = (TextView) convertView.findViewById(R.id.vp_estimated_departure_title);
	        holder.btn_view_qc_productivity = (Button) convertView.findViewById(R.id.btn_view_qc_productivity);
	        // The title texts from the layout are stored in the titles' own tags. Later binds
	        // restore them from there after a departed row has replaced them with the actual
	        // completion and departure labels.
	        holder.estimatedCompletionTitle.setTag(holder.estimatedCompletionTitle.getText());
	        holder.estimatedDepartureTitle.setTag(holder.estimatedDepartureTitle.getText());
			

			//  Setting Accessibility ID
	        
			convertView.setTag(holder);
			// Content descriptions for the child views are set once per inflated row, since they
			// do not depend on the position.
			HPH_Appconfig.setContentDescription(holder.vesselName,"tv_vessel_name");
			HPH_Appconfig.setContentDescription(holder.sectionHeader,"tv_section_header");
			HPH_Appconfig.setContentDescription(holder.completingIn, "tv_completing_in");
			HPH_Appconfig.setContentDescription(holder.moves,"tv_moves");
			HPH_Appconfig.setContentDescription(holder.operationsCommencement,"tv_operations_commencement");
			HPH_Appconfig.setContentDescription(holder.actualBerthing,"tv_actual_berthing");
			HPH_Appconfig.setContentDescription(holder.estimatedCompletion,"tv_est_completion");
			HPH_Appconfig.setContentDescription(holder.estimatedDeparture,"tv_est_departure");
			HPH_Appconfig.setContentDescription(holder.voyageCode, "tv_voyage_code");
			HPH_Appconfig.setContentDescription(holder.vesselType, "tv_vessel_type");
			HPH_Appconfig.setContentDescription(holder.serviceCode, "tv_service_code");
			HPH_Appconfig.setContentDescription(holder.berthNumber, "tv_berth_number");
			HPH_Appconfig.setContentDescription(holder.btn_view_qc_productivity, "btn_view_qc_productivity");
		}
		
		
		//Activate or de-activate UI element according to the setting of display preferences.
		if(!(HPH_Appconfig.getDisplayPreferences(activity, HPH_Appconfig.vessel_operation_vessel_status_key).equals("1"))){
			// Display preferences are compared against the string "1"; any other value hides the
			// section header text and its coloured row.
			holder.sectionHeader.setVisibility(View.GONE);
        	holder.headerRow.setVisibility(View.GONE);
		}
		if(!(HPH_Appconfig.getDisplayPreferences(activity, HPH_Appconfig.vessel_operation_total_moves_key).equals("1"))){
			// The same rule applies to the total moves column and its value.
			holder.movesColumn.setVisibility(View.GONE); 
			holder.moves.setVisibility(View.GONE); 
		}
		
		//Set Accessibility ID
		try {
			// The row view's description has the form vo;id;code;name. It is built from the
			// vessel_productivity array at this same position, not from the section arrays. If
			// that entry or any of its keys is missing, the description is left as it was and the
			// error is only printed.
			JSONObject vessel_product_data = data.json.getJSONObject("data").getJSONArray("vessel_productivity").getJSONObject(position);
			HPH_Appconfig.setContentDescription(convertView, String.format("vo;%s;%s;%s",
					vessel_product_data.getString("vessel_productivity_id"),
					vessel_product_data.getString("vessel_code"), 
					vessel_product_data.getString("vessel_name")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		// The listener is set again on every bind, so the captured position always matches the row
		// that this recycled view now shows.
		holder.btn_view_qc_productivity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Open the QC productivity screen for this vessel.
				
				HPH_Appconfig.setga(HPH_Appconfig.ga_vessel_operations, HPH_Appconfig.ga_action_touch, "View QC Productivity button");
				
				// The bundle carries voyage_code, vessel_code, company_code and commence_time.
				// commence_time is read from the entry's commencement_time key.
				Bundle bundle = new Bundle();
				try {
					// The first branch reads from the vessel_productivity array at the raw
					// position. The other branches subtract the sizes of earlier sections, the
					// same arithmetic getView uses, so with counts 2, 3, 1 and 4 position 7 reads
					// departed entry 1.
					if (position < notYetStartedCount) {
						bundle.putString("voyage_code", data.json.getJSONObject("data").getJSONArray("vessel_productivity").getJSONObject(position).getString("voyage_code"));
						bundle.putString("vessel_code", data.json.getJSONObject("data").getJSONArray("vessel_productivity").getJSONObject(position).getString("vessel_code"));
						bundle.putString("company_code", data.json.getJSONObject("data").getJSONArray("vessel_productivity").getJSONObject(position).getString("company_code"));
						bundle.putString("commence_time", data.json.getJSONObject("data").getJSONArray("vessel_productivity").getJSONObject(position).getString("commencement_time"));
					}else if(position < notYetStartedCount + onScheduleCount){
						// On-schedule index is the position minus the not-yet-started count;
						// position 3 with counts 2, 3, 1, 4 reads on_schedule entry 1.
						bundle.putString("voyage_code", data.json.getJSONObject("data").getJSONObject("vessel_operations").getJSONArray("on_schedule").getJSONObject(position-notYetStartedCount).getString("voyage_code"));
						bundle.putString("vessel_code", data.json.getJSONObject("data").getJSONObject("vessel_operations").getJSONArray("on_schedule").getJSONObject(position-notYetStartedCount).getString("vessel_code"));
						bundle.putString("company_code", data.json.getJSONObject("data").getJSONObject("vessel_operations").getJSONArray("on_schedule").getJSONObject(position-notYetStartedCount).getString("company_code"));
						bundle.putString("commence_time", data.json.getJSONObject("data").getJSONObject("vessel_operations").getJSONArray("on_schedule").getJSONObject(position-notYetStartedCount).getString("commencement_time"));
					}else if (position < notYetStartedCount + onScheduleCount + behindScheduleCount) {
						// Behind-schedule index subtracts both earlier sections; position 5 with
						// counts 2, 3, 1, 4 reads behind_schedule entry 0.
						bundle.putString("voyage_code", data.json.getJSONObject("data").getJSONObject("vessel_operations").getJSONArray("behind_schedule").getJSONObject(position-notYetStartedCount-onScheduleCount).getString("voyage_code"));
						bundle.putString("vessel_code", data.json.getJSONObject("data").getJSONObject("vessel_operations").getJSONArray("behind_schedule").getJSONObject(position-notYetStartedCount-onScheduleCount).getString("vessel_code"));
						bundle.putString("company_code", data.json.getJSONObject("data").getJSONObject("vessel_operations").getJSONArray("behind_schedule").getJSONObject(position-notYetStartedCount-onScheduleCount).getString("company_code"));
						bundle.putString("commence_time", data.json.getJSONObject("data").getJSONObject("vessel_operations").getJSONArray("behind_schedule").getJSONObject(position-notYetStartedCount-onScheduleCount).getString("commencement_time"));
					}else {
						// Every position past the first three sections is treated as departed, so
						// this branch relies on the departed array existing whenever departedCount
						// is above 0.
						bundle.putString("voyage_code", data.json.getJSONObject("data").getJSONObject("vessel_operations").getJSONArray("departed").getJSONObject(position-notYetStartedCount-onScheduleCount-behindScheduleCount).getString("voyage_code"));
						bundle.putString("vessel_code", data.json.getJSONObject("data").getJSONObject("vessel_operations").getJSONArray("departed").getJSONObject(position-notYetStartedCount-onScheduleCount-behindScheduleCount).getString("vessel_code"));
						bundle.putString("company_code", data.json.getJSONObject("data").getJSONObject("vessel_operations").getJSONArray("departed").getJSONObject(position-notYetStartedCount-onScheduleCount-behindScheduleCount).getString("company_code"));
						bundle.putString("commence_time", data.json.getJSONObject("data").getJSONObject("vessel_operations").getJSONArray("departed").getJSONObject(position-notYetStartedCount-onScheduleCount-behindScheduleCount).getString("commencement_time"));
					}
					
				} catch (JSONException e1) {
					// On a missing key the exception is printed, and the activity is still started
					// with whatever extras were put before it.
					e1.printStackTrace();
				}
				
				// Started through the screen object from the constructor, with the shared request
				// code from the config class.
				hph_vesselProductivity.startActivityForResult(new Intent(
						activity,
						HPH_MOLCelebration.class).putExtras(bundle), 
						HPH_Appconfig.activity_request_code_noti);
			}
		});
		
		//Highlight the button while it is pressed
		holder.btn_view_qc_productivity.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Down shows the pressed drawable with blue text. Up or cancel restores the
					// blue background and white text, so a drag off the button does not leave it
					// highlighted.
					holder.btn_view_qc_productivity.setBackgroundResource(R.drawable.pressed_button_background);
					holder.btn_view_qc_productivity.setTextColor(activity.getResources().getColor(R.color.highlight_blue));
					
				}else if (event.getAction() == MotionEvent.ACTION_UP ||
						event.getAction() == MotionEvent.ACTION_CANCEL) {
					holder.btn_view_qc_productivity.setBackgroundResource(R.color.highlight_blue);
					holder.btn_view_qc_productivity.setTextColor(activity.getResources().getColor(R.color.white_dnm));
				}
				// Returning false leaves the event unconsumed, so the button still runs the click
				// listener above.
				return false;
			}
		});
		
		// The normal colours are set on every bind, so a recycled row never keeps the pressed look
		// from an earlier touch.
		holder.btn_view_qc_productivity.setBackgroundResource(R.color.highlight_blue);
		holder.btn_view_qc_productivity.setTextColor(activity.getResources().getColor(R.color.white_dnm));
		
		//Listener for Expand detail
		final View v = convertView;
		// Toggles this position's flag and updates the row's views at once, without asking the
		// list to redraw. The same state is applied again near the end of getView whenever the row
		// is bound.
		holder.vesselRow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Collapsing hides all detail rows and the QC button, whatever the QC flags say.
				if (isExpanded[position] == true) {
					isExpanded[position] = false;
					holder.expandBtn.setImageResource(R.drawable.ubi_image_button_down);
					holder.actualBerthingRow.setVisibility(View.GONE);
		            holder.operationsCommencementRow.setVisibility(View.GONE);
		            holder.estimatedCompletionRow.setVisibility(View.GONE);
		            holder.estimatedDepartureRow.setVisibility(View.GONE);
		            holder.bottomRow1.setVisibility(View.GONE);
		            holder.bottomRow2.setVisibility(View.GONE);
		            
		            //Do Google Analytics.
		            HPH_Appconfig.setga(HPH_Appconfig.ga_vessel_operations, HPH_Appconfig.ga_action_touch, "Collapse Vessel Operation item");
		            
		            // The button is hidden last here, after the analytics event for the collapse.
		            holder.btn_view_qc_productivity.setVisibility(View.GONE);
				}else {
					isExpanded[position] = true;
					holder.expandBtn.setImageResource(R.drawable.ubi_image_buttun_up);
					holder.actualBerthingRow.setVisibility(View.VISIBLE);
					// The commencement row follows its own display preference each time the row is
					// expanded.
					if (HPH_Appconfig.getDisplayPreferences(activity, HPH_Appconfig.vessel_operation_fld_commencement_time_key).equals("1")) {
						holder.operationsCommencementRow.setVisibility(View.VISIBLE);
					}else {
						holder.operationsCommencementRow.setVisibility(View.GONE);
					}
					
		            holder.estimatedCompletionRow.setVisibility(View.VISIBLE);
		            holder.estimatedDepartureRow.setVisibility(View.VISIBLE);
		            holder.bottomRow1.setVisibility(View.VISIBLE);
		            holder.bottomRow2.setVisibility(View.VISIBLE);
					
		            //Do Google Analytics.
		            HPH_Appconfig.setga(HPH_Appconfig.ga_vessel_operations, HPH_Appconfig.ga_action_touch, "Expand Vessel Operation item");
		            
		            // Visibility of button view qc productivity
					try {
						// The button stays hidden if either QC status in the response is "0".
						// Otherwise it is hidden only for not-yet-started rows.
						if (data.json.getJSONObject("data").getString("qc_productivity_status").equals("0") 
								|| data.json.getJSONObject("data").getString("qc_productivity_access_status").equals("0")) {
							holder.btn_view_qc_productivity.setVisibility(View.GONE);
						}else {
							if (position < notYetStartedCount) {
								holder.btn_view_qc_productivity.setVisibility(View.GONE);
							}else {
								holder.btn_view_qc_productivity.setVisibility(View.VISIBLE);
							}
							
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						
						// A missing status key hides the button when the row is expanded.
						holder.btn_view_qc_productivity.setVisibility(View.GONE);
					}
					
					
					//Reset the item's scroll position shortly after expanding.
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							// About 50 ms after the expand, on the thread that handled the click,
							// the row view's own scroll offset is set back to 0, 0.
							v.scrollTo(0, 0);
						}
					},50);
				}
				
				
			}
		});
		
		// Picks the section by position, as the click handler does. getString throws on a missing
		// key, so the outer catch stops the rest of the branch and the remaining fields keep
		// whatever text the recycled view held. setTextToTextView turns empty strings into a dash.
		try {
			if(position < notYetStartedCount){
				setTextToTextView(data.json.getJSONObject("data").getJSONObject("vessel_operations").getJSONArray("not_yet_started").getJSONObject(position).getString("vessel_name"), holder.vesselName);
				setTextToTextView(data.json.getJSONObject("data").getJSONObject("vessel_operations").getJSONArray("not_yet_started").getJSONObject(position).getString("remaining_operations_hours"), holder.completingIn);
				setTextToTextView(data.json.getJSONObject("data").getJSONObject("vessel_operations").getJSONArray("not_yet_started").getJSONObject(position).getString("total_movements_assigned"), holder.moves);
				setTextToTextView(data.json.getJSONObject("data").getJSONObject("vessel_operations").getJSONArray("not_yet_started").getJSONObject(position).getString("atb"), holder.actualBerthing);
				setTextToTextView(data.json.getJSONObject("data").getJSONObject("vessel_operations").getJSONArray("not_yet_started").getJSONObject(position).getString("commencement_time"), holder.operationsCommencement);
				setTextToTextView(data.json.getJSONObject("data").getJSONObject("vessel_operations").getJSONArray("not_yet_started").getJSONObject(position).getString("projected_completion_time"), holder.estimatedCompletion);
				setTextToTextView(data.json.getJSONObject("data").getJSONObject("vessel_operations").getJSONArray("not_yet_started").getJSONObject(position).getString("etd"), holder.estimatedDeparture);
				setTextToTextView(data.json.getJSONObject("data").getJSONObject("vessel_operations").getJSONArray("not_yet_started").getJSONObject(position).getString("voyage_code"), holder.voyageCode);
				setTextToTextView(data.json.getJSONObject("data").getJSONObject("vessel_operations").getJSONArray("not_yet_started").getJSONObject(position).getString("vessel_type"), holder.vesselType);
				setTextToTextView(data.json.getJSONObject("data").getJSONObject("vessel_operations").getJSONArray("not_yet_started").getJSONObject(position).getString("service_code"), holder.serviceCode);
				setTextToTextView(data.json.getJSONObject("data").getJSONObject("vessel_operations").getJSONArray("not_yet_started").getJSONObject(position).getString("berth_no"), holder.berthNumber);
			}else if(position < notYetStartedCount + onScheduleCount){
				setTextToTextView(data.json.getJSONObject("data").getJSONObject("vessel_operations").getJSONArray("on_schedule").getJSONObject(position-notYetStartedCount).getString("vessel_name"), holder.vesselName);
				setTextToTextView(data.json.getJSONObject("data").getJSONObject("vessel_operations").getJSONArray("on_schedule").getJSONObject(position-notYetStartedCount).getString("remaining_operations_hours"), holder.completingIn);
				setTextToTextView(data.json.getJSONObject("data").getJSONObject("vessel_operations").getJSONArray("on_schedule").getJSONObject(position-notYetStartedCount).getString("total_movements_assigned"), holder.moves);
				setTextToTextView(data.json.getJSONObject("data").getJSONObject("vessel_operations").getJSONArray("on_schedule").getJSONObject(position-notYetStartedCount).getString("atb"), holder.actualBerthing);
				setTextToTextView(data.json.getJSONObject("data").getJSONObject("vessel_operations").getJSONArray("on_schedule").getJSONObject(position-notYetStartedCount).getString("commencement_time"), holder.operationsCommencement);
				setTextToTextView(data.json.getJSONObject("data").getJSONObject("vessel_operations").getJSONArray("on_schedule").getJSONObject(position-notYetStartedCount).getString("projected_completion_time"), holder.estimatedCompletion);
				setTextToTextView(data.json.getJSONObject("data").getJSONObject("vessel_operations").getJSONArray("on_schedule").getJSONObject(position-notYetStartedCount).getString("etd"), holder.estimatedDeparture);
				setTextToTextView(data.json.getJSONObject("data").getJSONObject("vessel_operations").getJSONArray("on_schedule").getJSONObject(position-notYetStartedCount).getString("voyage_code"), holder.voyageCode);
				setTextToTextView(data.json.getJSONObject("data").getJSONObject("vessel_operations").getJSONArray("on_schedule").getJSONObject(position-notYetStartedCount).getString("vessel_type"), holder.vesselType);
				setTextToTextView(data.json.getJSONObject("data").getJSONObject("vessel_operations").getJSONArray("on_schedule").getJSONObject(position-notYetStartedCount).getString("service_code"), holder.serviceCode);
				setTextToTextView(data.json.getJSONObject("data").getJSONObject("vessel_operations").getJSONArray("on_schedule").getJSONObject(position-notYetStartedCount).getString("berth_no"), holder.berthNumber);
			}else if(position < notYetStartedCount + onScheduleCount + behindScheduleCount){
				// Behind-schedule rows use the same fields as the other sections, plus their hours
				// value below.
				setTextToTextView(data.json.getJSONObject("data").getJSONObject("vessel_operations").getJSONArray("behind_schedule").getJSONObject(position-notYetStartedCount-onScheduleCount).getString("vessel_name"), holder.vesselName);
				setTextToTextView(data.json.getJSONObject("data").getJSONObject("vessel_operations").getJSONArray("behind_schedule").getJSONObject(position-notYetStartedCount-onScheduleCount).getString("remaining_operations_hours"), holder.completingIn);
				setTextToTextView(data.json.getJSONObject("data").getJSONObject("vessel_operations").getJSONArray("behind_schedule").getJSONObject(position-notYetStartedCount-onScheduleCount).getString("total_movements_assigned"), holder.moves);
				setTextToTextView(data.json.getJSONObject("data").getJSONObject("vessel_operations").getJSONArray("behind_schedule").getJSONObject(position-notYetStartedCount-onScheduleCount).getString("atb"), holder.actualBerthing);
				setTextToTextView(data.json.getJSONObject("data").getJSONObject("vessel_operations").getJSONArray("behind_schedule").getJSONObject(position-notYetStartedCount-onScheduleCount).getString("commencement_time"), holder.operationsCommencement);
				setTextToTextView(data.json.getJSONObject("data").getJSONObject("vessel_operations").getJSONArray("behind_schedule").getJSONObject(position-notYetStartedCount-onScheduleCount).getString("projected_completion_time"), holder.estimatedCompletion);
				setTextToTextView(data.json.getJSONObject("data").getJSONObject("vessel_operations").getJSONArray("behind_schedule").getJSONObject(position-notYetStartedCount-onScheduleCount).getString("etd"), holder.estimatedDeparture);
				setTextToTextView(data.json.getJSONObject("data").getJSONObject("vessel_operations").getJSONArray("behind_schedule").getJSONObject(position-notYetStartedCount-onScheduleCount).getString("voyage_code"), holder.voyageCode);
				setTextToTextView(data.json.getJSONObject("data").getJSONObject("vessel_operations").getJSONArray("behind_schedule").getJSONObject(position-notYetStartedCount-onScheduleCount).getString("vessel_type"), holder.vesselType);
				setTextToTextView(data.json.getJSONObject("data").getJSONObject("vessel_operations").getJSONArray("behind_schedule").getJSONObject(position-notYetStartedCount-onScheduleCount).getString("service_code"), holder.serviceCode);
				setTextToTextView(data.json.getJSONObject("data").getJSONObject("vessel_operations").getJSONArray("behind_schedule").getJSONObject(position-notYetStartedCount-onScheduleCount).getString("berth_no"), holder.berthNumber);
				// Behind-schedule rows use their hours value as the section header text. The
				// header block further down sets only the colour for this section, so this text
				// remains.
				String temp_string = data.json.getJSONObject("data").getJSONObject("vessel_operations").getJSONArray("behind_schedule").getJSONObject(position-notYetStartedCount-onScheduleCount).getString("behind_schedule_hours");
				holder.sectionHeader.setText(temp_string);
			}else {
				// Position 9 with counts 2, 3, 1, 4 reads departed entry 3.
				setTextToTextView(data.json.getJSONObject("data").getJSONObject("vessel_operations").getJSONArray("departed").getJSONObject(position-notYetStartedCount-onScheduleCount-behindScheduleCount).getString("vessel_name"), holder.vesselName);
				setTextToTextView(data.json.getJSONObject("data").getJSONObject("vessel_operations").getJSONArray("departed").getJSONObject(position-notYetStartedCount-onScheduleCount-behindScheduleCount).getString("remaining_operations_hours"), holder.completingIn);
				setTextToTextView(data.json.getJSONObject("data").getJSONObject("vessel_operations").getJSONArray("departed").getJSONObject(position-notYetStartedCount-onScheduleCount-behindScheduleCount).getString("total_movements_assigned"), holder.moves);
				setTextToTextView(data.json.getJSONObject("data").getJSONObject("vessel_operations").getJSONArray("departed").getJSONObject(position-notYetStartedCount-onScheduleCount-behindScheduleCount).getString("atb"), holder.actualBerthing);
				setTextToTextView(data.json.getJSONObject("data").getJSONObject("vessel_operations").getJSONArray("departed").getJSONObject(position-notYetStartedCount-onScheduleCount-behindScheduleCount).getString("commencement_time"), holder.operationsCommencement);
				setTextToTextView(data.json.getJSONObject("data").getJSONObject("vessel_operations").getJSONArray("departed").getJSONObject(position-notYetStartedCount-onScheduleCount-behindScheduleCount).getString("projected_completion_time"), holder.estimatedCompletion);
				setTextToTextView(data.json.getJSONObject("data").getJSONObject("vessel_operations").getJSONArray("departed").getJSONObject(position-notYetStartedCount-onScheduleCount-behindScheduleCount).getString("etd"), holder.estimatedDeparture);
				setTextToTextView(data.json.getJSONObject("data").getJSONObject("vessel_operations").getJSONArray("departed").getJSONObject(position-notYetStartedCount-onScheduleCount-behindScheduleCount).getString("voyage_code"), holder.voyageCode);
				setTextToTextView(data.json.getJSONObject("data").getJSONObject("vessel_operations").getJSONArray("departed").getJSONObject(position-notYetStartedCount-onScheduleCount-behindScheduleCount).getString("vessel_type"), holder.vesselType);
				setTextToTextView(data.json.getJSONObject("data").getJSONObject("vessel_operations").getJSONArray("departed").getJSONObject(position-notYetStartedCount-onScheduleCount-behindScheduleCount).getString("service_code"), holder.serviceCode);
				setTextToTextView(data.json.getJSONObject("data").getJSONObject("vessel_operations").getJSONArray("departed").getJSONObject(position-notYetStartedCount-onScheduleCount-behindScheduleCount).getString("berth_no"), holder.berthNumber);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		
		//Set DateTime Row
		try {
			// Only the first row shows the response's date and time, so the stamp appears once, at
			// the top of the list.
			if (position == 0) {
				holder.dateRow.setVisibility(View.VISIBLE);
				holder.updateDatetime.setText(data.json.getJSONObject("data").getString("vessel_productivity_date"));
				holder.lastUpdateTime.setText(data.json.getJSONObject("data").getString("vessel_productivity_time"));
			}else {
				
				// Every other row hides the stamp, including a recycled view that showed it at
				// position 0.
				holder.dateRow.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Restores the layout's original titles from the tags before the section checks, so only
		// departed rows end up with the actual-time labels.
		holder.estimatedCompletionTitle.setText((CharSequence) holder.estimatedCompletionTitle.getTag());
		holder.estimatedDepartureTitle.setText((CharSequence) holder.estimatedDepartureTitle.getTag());
		//Set section header and appearance.
		if (position < notYetStartedCount) {
			// Not yet started, on schedule and departed rows get both a colour and a string
			// resource as the header.
			holder.headerRow.setBackgroundColor(activity.getResources().getColor(R.color.reg_text_grey_1_dnm));
			holder.sectionHeader.setText(activity.getResources().getString(R.string.vessel_productivity_not_yet_started));
		}else if(position < notYetStartedCount + onScheduleCount){
			holder.headerRow.setBackgroundColor(activity.getResources().getColor(R.color.text_green));
			holder.sectionHeader.setText(activity.getResources().getString(R.string.vessel_productivity_on_schedule));
		}else if(position < notYetStartedCount + onScheduleCount + behindScheduleCount){
			holder.headerRow.setBackgroundColor(activity.getResources().getColor(R.color.hph_red));
		}else if(position < notYetStartedCount + onScheduleCount + behindScheduleCount + departedCount){
			// Departed rows get a colour and a header label of their own.
			holder.headerRow.setBackgroundColor(activity.getResources().getColor(R.color.dark_blue));
			holder.sectionHeader.setText(activity.getResources().getString(R.string.vessel_productivity_departed));
			
			// Departed rows swap the estimated titles for actual ones.
			holder.estimatedCompletionTitle.setText(R.string.vessel_productivity_actual_completion);
			holder.estimatedDepartureTitle.setText(R.string.vessel_productivity_actual_departure);
			
			// Replaces the remaining-hours text set earlier with the default value, so this block
			// must run after the field binding.
			holder.completingIn.setText(R.string.default_value);
		}
		
		// Reapplies the flag after binding, so a recycled view shows this position's state rather
		// than that of the row it last held.
		if(isExpanded[position] == true){
			if (position < notYetStartedCount) {
				// As in the click handler, not-yet-started rows never show the QC button.
				holder.btn_view_qc_productivity.setVisibility(View.GONE);
			}else {
				holder.btn_view_qc_productivity.setVisibility(View.VISIBLE);
			}
			
			holder.expandBtn.setImageResource(R.drawable.ubi_image_buttun_up);
			holder.actualBerthingRow.setVisibility(View.VISIBLE);
            // The commencement row again depends on its display preference.
            holder.operationsCommencementRow.setVisibility(HPH_Appconfig.getDisplayPreferences(activity, HPH_Appconfig.vessel_operation_fld_commencement_time_key).equals("1") ? View.VISIBLE : View.GONE);
            holder.estimatedCompletionRow.setVisibility(View.VISIBLE);
            holder.estimatedDepartureRow.setVisibility(View.VISIBLE);
            holder.bottomRow1.setVisibility(View.VISIBLE);
            holder.bottomRow2.setVisibility(View.VISIBLE);
		}else{
			// Collapsed rows hide the button and every detail row.
			holder.btn_view_qc_productivity.setVisibility(View.GONE);
			
			holder.expandBtn.setImageResource(R.drawable.ubi_image_button_down);
			holder.actualBerthingRow.setVisibility(View.GONE);
            holder.operationsCommencementRow.setVisibility(View.GONE);
            holder.estimatedCompletionRow.setVisibility(View.GONE);
            holder.estimatedDepartureRow.setVisibility(View.GONE);
            holder.bottomRow1.setVisibility(View.GONE);
            holder.bottomRow2.setVisibility(View.GONE);
		}
		
		// Visibility of button view qc productivity
		try {
			// Runs last, so a QC status of "0" in either key hides the button even in expanded
			// rows. If a status key is missing, the visibility chosen above stays.
			if (data.json.getJSONObject("data").getString("qc_productivity_status").equals("0") 
					|| data.json.getJSONObject("data").getString("qc_productivity_access_status").equals("0")) {
				holder.btn_view_qc_productivity.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
		
		return convertView;
	}
	
	/**
	 * Shows a dash for an empty value, so a blank field still has visible text.
	 */
	private void setTextToTextView(String text_String, TextView textView){
		if(text_String.equals("")){
			textView.setText("-");
		}else{
			textView.setText(text_String);
		}
	}
	
	/**
	 * Holds the views found once per inflated row, so binding a recycled row skips the
	 * findViewById calls. Its fields are package-private and are filled only in getView.
	 */
	public static class ViewHolder {
		TextView vesselName;
		TextView completingIn;
		RelativeLayout movesColumn;
		TextView moves;
		TextView actualBerthing;
		TextView operationsCommencement;
		TextView estimatedCompletion;
		TextView estimatedDeparture;
		TextView voyageCode;
		TextView vesselType;
		TextView serviceCode;
		TextView berthNumber;
		RelativeLayout dateRow;
		TextView updateDatetime;
		TextView lastUpdateTime;
		TextView sectionHeader;
		RelativeLayout headerRow;
		ImageView expandBtn;
		RelativeLayout vesselRow;
		RelativeLayout actualBerthingRow;
	    RelativeLayout operationsCommencementRow;
	    RelativeLayout estimatedCompletionRow;
	    RelativeLayout estimatedDepartureRow;
	    LinearLayout bottomRow1;
	    LinearLayout bottomRow2;
	    TextView estimatedCompletionTitle;
	    TextView estimatedDepartureTitle;
	    
	    /**
	     * Visible only in expanded rows that are past the not-yet-started section, when both QC
	     * statuses allow it. Its colours follow the touch listener and are reset on each bind.
	     */
	    Button btn_view_qc_productivity;
		
	}

}
