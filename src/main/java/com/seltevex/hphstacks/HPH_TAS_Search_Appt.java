/*
 * Lets the user filter appointments by a from/to date-time range, a container number, an operation
 * mode and a status, then sends that as an appointment search request. On a found result it stores
 * the result and the filters in static fields of HPH_TAS and closes with RESULT_OK. onCreate
 * registers the screen as the web service callback and builds the view in init, which fills empty
 * range fields with midnight today and midnight tomorrow and restores earlier filters from
 * HPH_TAS. Date and time taps open selection screens, and onActivityResult only re-reads the
 * display strings those screens leave in HPH_TAS. The search button calls searchAppt, whose answer
 * comes back through hph_response, which either finishes the screen or shows the server's error
 * message on the range row and on the button.
 */
package com.seltevex.hphstacks;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.seltevex.hphstacks.manager.HPH_Animation;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_FragmentActivity;
import com.seltevex.hphstacks.model.HPH_WebserviceData;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class HPH_TAS_Search_Appt extends HPH_FragmentActivity implements HPH_WebserviceInterface{

	public static final String TAG = "HPH_TAS_Search_Appt";
	private Button btn_back;
	private ScrollView scrollView;
	private TextView tv_from_date_value;
	private TextView tv_from_time_value;
	private TextView tv_to_date_value;
	private TextView tv_to_time_value;
	private FrameLayout view_vertical;
	private FrameLayout view_from;
	private FrameLayout view_to;
	private View view_vertical_top;
	private View view_from_top;
	private View view_to_top;
	private LinearLayout layout_search_appt_from_to;
	private RelativeLayout rl_date_time_row_error;
	private TextView date_time_hint;
	/**
	 * Midnight at the start of the current day, computed in init; used only to seed the default
	 * start of the range.
	 */
	private Date today;
	/**
	 * Midnight at the start of the following day, exactly one day after today; used only to seed
	 * the default end of the range.
	 */
	private Date nextDay;
	private SimpleDateFormat sdf_date;
	private SimpleDateFormat sdf_time;
	private LinearLayout ll_search_cntr;
	private RelativeLayout rl_search_cntr;
	private TextView tv_cntr_num;
	private EditText et_cntr_num;
	private ImageView iv_delete;
	private View include_pickup;
	private View include_pickup_dim;
	private View include_ground;
	private View include_ground_dim;
	private View include_processing;
	private View include_processing_dim;
	private View include_confirmed;
	private View include_confirmed_dim;
	private View include_rejected;
	private View include_rejected_dim;
	private FrameLayout fl_next;
	private RelativeLayout rl_next;
	private TextView tx_next;
	private TextView tx_err_hint_next;
	private ImageView error_icon_next;
	private FrameLayout fl_loading_next;
	private ImageView iv_loading_next;
	private boolean isEditAppt = false;
	private LayoutInflater inflater;
	/**
	 * True while the search button shows the red error state; the touch listener then consumes
	 * every touch, so the button cannot be clicked until showErrorMessagesNext is called with
	 * false.
	 */
	private boolean checkIsErrorNext = false;
	/**
	 * Spinner animation started by the search click and stopped in stopLoadingAnimationNext when a
	 * reply for the search request arrives.
	 */
	private RotateAnimation rotateAnimation_next;
	private AlertDialog ad_create_appt_loading = null;
	private String appointment_id;
	private JSONObject data;
	/**
	 * Mode filter sent with the search; empty when neither mode toggle is active, and copied to
	 * HPH_TAS.search_operation_mode only after a found result.
	 */
	private String operationMode = "";	// "PI","GR"
	/**
	 * Status filter sent with the search; empty when no status toggle is active, and copied to
	 * HPH_TAS.search_status only after a found result.
	 */
	private String status = "";	// "0","1","2"

	@Override
	public void onResume() {
		// Registers again on each resume, not only in onCreate, so the manager points at this
		// screen whenever it comes back to the foreground.
		HPH_WebserviceManager.manager().setcallback(this, this);
		super.onResume();
		HPH_Appconfig.setga_screen(this, "TAS Search");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The activity reference and the web service callback are assigned before super.onCreate
		// runs. init is called only after setContentView, so its findViewById lookups find this
		// layout's views.
		activity = this;
		HPH_WebserviceManager.manager().setcallback(this, this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hph_tas_search_appt);
		
		getIntentData();
		inflater = this.getLayoutInflater();
		TextView tvTitle = (TextView) findViewById(R.id.tv_header);
		tvTitle.setText(getResources().getString(R.string.tas_title_search_appt));
		init();
	}
	
	/**
	 * Reads the edit flag and appointment id from the launching intent; with no extras both keep
	 * their defaults, false and null.
	 */
	private void getIntentData() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			isEditAppt = extras.getBoolean(HPH_Appconfig.is_edit_appt, false);
			appointment_id = extras.getString("appointment_id", "");
		}
	}
	
	private void init(){
		btn_back = (Button) findViewById(R.id.btn_back);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		tv_from_date_value = (TextView) findViewById(R.id.tv_from_date_value);
		tv_from_time_value = (TextView) findViewById(R.id.tv_from_time_value);
		tv_to_date_value = (TextView) findViewById(R.id.tv_to_date_value);
		tv_to_time_value = (TextView) findViewById(R.id.tv_to_time_value);
		view_vertical = (FrameLayout) findViewById(R.id.view_vertical);
		view_vertical_top = findViewById(R.id.view_vertical_top);
		view_from = (FrameLayout) findViewById(R.id.view_from);
		view_from_top = findViewById(R.id.view_from_top);
		view_to = (FrameLayout) findViewById(R.id.view_to);
		view_to_top = findViewById(R.id.view_to_top);

		// The range row starts with zero margins, the same state dateTimeError restores;
		// hph_response widens them to 0.5dp to mark an error.
		int paddingPx = (int) HPH_Appconfig.dpToPx(this, 0);
		setPadding(view_vertical, paddingPx);
		setPadding(view_from, paddingPx);
		setPadding(view_to, paddingPx);

		layout_search_appt_from_to = (LinearLayout) findViewById(R.id.layout_search_appt_from_to);
		rl_date_time_row_error = (RelativeLayout) findViewById(R.id.rl_date_time_row_error);
		date_time_hint = (TextView) findViewById(R.id.date_time_hint);
		
		// Time fields are truncated to 00:00:00.000 in the device time zone; for example a clock
		// reading 14:30 gives midnight at the start of that same day.
		today = new Date();
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		today = cal.getTime();
		Log.d(TAG, today.toString());

		nextDay = new Date();
		// Calendar.add moves the midnight value forward one day, carrying into the next month or
		// year when needed, so nextDay is midnight tomorrow.
		cal.add(Calendar.DATE, 1);
		nextDay = cal.getTime();
		Log.d(TAG, nextDay.toString());

		// Both formats use HPH_Appconfig.getAppLocale(), so the month name written by "MMMM"
		// follows that locale.
		sdf_date = new SimpleDateFormat("dd MMMM yyyy", HPH_Appconfig.getAppLocale());
		sdf_time = new SimpleDateFormat("mm:ss", HPH_Appconfig.getAppLocale());
		
		// Start and end are defaulted independently and only when their display string is null or
		// empty, so values chosen earlier in HPH_TAS survive and are shown again. Each default
		// sets the format string and the display string together, so the two always describe the
		// same instant.
		if(HPH_TAS.startDate_display == null || HPH_TAS.startDate_display.isEmpty()){
			HPH_TAS.startDate_format = HPH_Appconfig.getdateDate(today);
			HPH_TAS.startDate_display = sdf_date.format(today.getTime());
			HPH_TAS.startTime_format = HPH_Appconfig.getdateTime(today);
			HPH_TAS.startTime_display = sdf_time.format(today.getTime());
		}
		if(HPH_TAS.endDate_display == null || HPH_TAS.endDate_display.isEmpty()){
			HPH_TAS.endDate_format = HPH_Appconfig.getdateDate(nextDay);
			HPH_TAS.endDate_display = sdf_date.format(nextDay.getTime());
			HPH_TAS.endTime_format = HPH_Appconfig.getdateTime(nextDay);
			HPH_TAS.endTime_display = sdf_time.format(nextDay.getTime());
		}
		
		tv_from_date_value.setText(HPH_TAS.startDate_display);
		tv_from_time_value.setText(HPH_TAS.startTime_display);
		tv_to_date_value.setText(HPH_TAS.endDate_display);
		tv_to_time_value.setText(HPH_TAS.endTime_display);
		
		// Each of the four range fields opens a selection screen with its own request code and an
		// is_start_selection flag, true for the from fields and false for the to fields;
		// onActivityResult checks both. Opening one also clears any error state, which re-enables
		// clicks on the search button.
		tv_from_date_value.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HPH_Appconfig.setga(HPH_Appconfig.ga_cate_appt_detail_search, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_from_date_tab);
				Bundle bd = new Bundle();
				bd.putBoolean(HPH_Appconfig.is_start_selection, true);
				startActivityForResult(new Intent(HPH_TAS_Search_Appt.this, HPH_TAS_Date_Selection.class).putExtras(bd), HPH_Appconfig.id_act_back_finish_start_date);
				dateTimeError(false);
			}
		});

		tv_from_time_value.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HPH_Appconfig.setga(HPH_Appconfig.ga_cate_appt_detail_search, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_from_time_tab);
				Bundle bd = new Bundle();
				bd.putBoolean(HPH_Appconfig.is_start_selection, true);
				startActivityForResult(new Intent(HPH_TAS_Search_Appt.this, HPH_TAS_Time_Selection.class).putExtras(bd), HPH_Appconfig.id_act_back_finish_start_time);
				dateTimeError(false);
			}
		});

		tv_to_date_value.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HPH_Appconfig.setga(HPH_Appconfig.ga_cate_appt_detail_search, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_to_date_tab);
				Bundle bd = new Bundle();
				bd.putBoolean(HPH_Appconfig.is_start_selection, false);
				startActivityForResult(new Intent(HPH_TAS_Search_Appt.this, HPH_TAS_Date_Selection.class).putExtras(bd), HPH_Appconfig.id_act_back_finish_end_date);
				dateTimeError(false);
			}
		});

		tv_to_time_value.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HPH_Appconfig.setga(HPH_Appconfig.ga_cate_appt_detail_search, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_to_time_tab);
				Bundle bd = new Bundle();
				bd.putBoolean(HPH_Appconfig.is_start_selection, false);
				startActivityForResult(new Intent(HPH_TAS_Search_Appt.this, HPH_TAS_Time_Selection.class).putExtras(bd), HPH_Appconfig.id_act_back_finish_end_time);
				dateTimeError(false);
			}
		});
		
		ll_search_cntr = (LinearLayout) findViewById(R.id.ll_search_cntr);
		rl_search_cntr = (RelativeLayout) findViewById(R.id.rl_search_cntr);
		tv_cntr_num = (TextView) findViewById(R.id.tv_cntr_num);
		et_cntr_num = (EditText) findViewById(R.id.et_cntr_num);
		iv_delete = (ImageView) findViewById(R.id.iv_delete);

		// AllCaps uppercases letters as they are typed or pasted, so container numbers are entered
		// in capitals.
		et_cntr_num.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
		et_cntr_num.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Clearing also empties the saved HPH_TAS.search_cntr_num at once, so the old number is
		// not restored the next time this screen opens, even without a new search.
		iv_delete.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HPH_Appconfig.setga(HPH_Appconfig.ga_cate_appt_detail_search, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_clean_tab);
				et_cntr_num.setText("");
				HPH_TAS.search_cntr_num = "";
			}
		});
		
		// Restores the container number from the last found search; a null or empty saved value
		// leaves the field as the layout defines it.
		if(HPH_TAS.search_cntr_num != null && !HPH_TAS.search_cntr_num.isEmpty()){
			et_cntr_num.setText(HPH_TAS.search_cntr_num);
		}
		
		include_pickup = findViewById(R.id.include_pickup);
		include_pickup_dim = findViewById(R.id.include_pickup_dim);
		include_ground = findViewById(R.id.include_ground);
		include_ground_dim = findViewById(R.id.include_ground_dim);
		
		// Each mode has a bright view and a dim view, and the show methods keep exactly one of
		// each pair visible. Both modes start dim, which means no mode filter.
		include_pickup.setVisibility(View.GONE);
		include_pickup_dim.setVisibility(View.VISIBLE);

		include_ground.setVisibility(View.GONE);
		include_ground_dim.setVisibility(View.VISIBLE);
		
		operationMode = "";
		
		// Tapping a bright (active) toggle turns it off and clears the filter; tapping a dim one
		// first switches the other mode off, so at most one mode is active at a time.
		include_pickup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HPH_Appconfig.setga(HPH_Appconfig.ga_cate_appt_detail_search, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_pickup_tab);
				showPickupOff();
				operationMode = "";
			}
		});

		include_pickup_dim.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HPH_Appconfig.setga(HPH_Appconfig.ga_cate_appt_detail_search, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_pickup_tab);
				showGroundOff();
				showPickupOn();
				operationMode = "PI";
			}
		});

		include_ground.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HPH_Appconfig.setga(HPH_Appconfig.ga_cate_appt_detail_search, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_ground_tab);
				showGroundOff();
				operationMode = "";
			}
		});

		include_ground_dim.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HPH_Appconfig.setga(HPH_Appconfig.ga_cate_appt_detail_search, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_ground_tab);
				showPickupOff();
				showGroundOn();
				operationMode = "GR";
			}
		});
		
		Log.d(TAG, "HPH_TAS.search_operation_mode = " + HPH_TAS.search_operation_mode);
		// Restoring goes through performClick on the dim view, which runs the same listener as a
		// user tap, so the listeners must be attached before this point. It also sends the same
		// analytics event a tap would. A saved value other than "PI" or "GR" leaves both modes
		// off.
		if(HPH_TAS.search_operation_mode != null && !HPH_TAS.search_operation_mode.isEmpty()){
			if(HPH_TAS.search_operation_mode.equals("PI")){
				include_pickup_dim.performClick();
			}
			if(HPH_TAS.search_operation_mode.equals("GR")){
				include_ground_dim.performClick();
			}
		}
		
		include_processing = findViewById(R.id.include_processing);
		include_processing_dim = findViewById(R.id.include_processing_dim);
		include_confirmed = findViewById(R.id.include_confirmed);
		include_confirmed_dim = findViewById(R.id.include_confirmed_dim);
		include_rejected = findViewById(R.id.include_rejected);
		include_rejected_dim = findViewById(R.id.include_rejected_dim);
		
		// The status group works like the mode group but with three toggles: selecting one dims
		// the other two, and tapping the active one resets status to the empty string.
		include_processing.setVisibility(View.GONE);
		include_processing_dim.setVisibility(View.VISIBLE);
		
		include_confirmed.setVisibility(View.GONE);
		include_confirmed_dim.setVisibility(View.VISIBLE);
		
		include_rejected.setVisibility(View.GONE);
		include_rejected_dim.setVisibility(View.VISIBLE);
		
		status = "";
		
		include_processing.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HPH_Appconfig.setga(HPH_Appconfig.ga_cate_appt_detail_search, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_processing_tab);
				showProcessingOff();
				status = "";
			}
		});
		
		include_processing_dim.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HPH_Appconfig.setga(HPH_Appconfig.ga_cate_appt_detail_search, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_processing_tab);
				showConfirmedOff();
				showRejectedOff();
				showProcessingOn();
				status = "0";
			}
		});
		
		include_confirmed.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HPH_Appconfig.setga(HPH_Appconfig.ga_cate_appt_detail_search, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_confirmed_tab);
				showConfirmedOff();
				status = "";
			}
		});

		include_confirmed_dim.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HPH_Appconfig.setga(HPH_Appconfig.ga_cate_appt_detail_search, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_confirmed_tab);
				showProcessingOff();
				showRejectedOff();
				showConfirmedOn();
				status = "1";
			}
		});

		include_rejected.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HPH_Appconfig.setga(HPH_Appconfig.ga_cate_appt_detail_search, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_rejected_tab);
				showRejectedOff();
				status = "";
			}
		});

		include_rejected_dim.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HPH_Appconfig.setga(HPH_Appconfig.ga_cate_appt_detail_search, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_rejected_tab);
				showConfirmedOff();
				showProcessingOff();
				showRejectedOn();
				status = "2";
			}
		});
		
		// A saved status of "0", "1" or "2" is restored by clicking the matching dim toggle, with
		// the same listener side effects as a tap; any other value leaves all three off.
		if(HPH_TAS.search_status != null && !HPH_TAS.search_status.isEmpty()){
			if(HPH_TAS.search_status.equals("0")){
				include_processing_dim.performClick();
			}
			if(HPH_TAS.search_status.equals("1")){
				include_confirmed_dim.performClick();
			}
			if(HPH_TAS.search_status.equals("2")){
				include_rejected_dim.performClick();
			}
		}
		
		fl_next = (FrameLayout) findViewById(R.id.fl_next);
		// The search button's parts are looked up inside fl_next rather than the whole window, so
		// these ids resolve to the views of this button.
		rl_next = (RelativeLayout) fl_next.findViewById(R.id.rl_custom_btn);
		tx_next = (TextView) fl_next.findViewById(R.id.tv_btn_name);
		tx_next.setText(getResources().getString(R.string.tas_search_btn));
		tx_err_hint_next = (TextView)fl_next.findViewById(R.id.tv_err_hint);
		error_icon_next = (ImageView)fl_next.findViewById(R.id.iv_err_icon);
		fl_loading_next = (FrameLayout)fl_next.findViewById(R.id.fl_loading);
		iv_loading_next = (ImageView)fl_next.findViewById(R.id.iv_loading);
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HPH_Appconfig.setga(HPH_Appconfig.ga_cate_appt_detail_search, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_back_to_list_btn);
				finish();
			}
		});
		
		rl_next.setEnabled(true);
		// Returning false lets the click listener still fire after the pressed-look feedback.
		// Returning true in the error state consumes the touch, so no click reaches onClick until
		// checkIsErrorNext is cleared.
		rl_next.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!checkIsErrorNext) {
			        if (event.getAction() == MotionEvent.ACTION_DOWN) {
			        	rl_next.setBackgroundResource(R.drawable.pressed_button_background);
						tx_next.setTextColor(getResources().getColor(R.color.highlight_blue));
					} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						rl_next.setBackgroundResource(R.color.highlight_blue);
						tx_next.setTextColor(getResources().getColor(R.color.white_dnm));
					}
				}else{
					// consume touches while the error state is shown
					return true;
				}
				return false;
			}
		});

		rl_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HPH_Appconfig.setga(HPH_Appconfig.ga_cate_appt_detail_search, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_search_button);
				
				// The request is sent before the button is disabled and the spinner started; the
				// answer arrives through hph_response, which re-enables the button.
				searchAppt();
				tx_err_hint_next.setVisibility(View.GONE);
				tx_err_hint_next.setText("");
				hideKeyboard();
				rl_next.requestFocus();
				
				rl_next.setEnabled(false);
				fl_loading_next.setVisibility(View.VISIBLE);
				rotateAnimation_next = HPH_Animation.startRotateAnimation(iv_loading_next);
				rl_next.setEnabled(false);
			}
		});
		
		// Must run after the button views are found, because showErrorMessagesNext uses them; it
		// leaves the button in its normal blue state with checkIsErrorNext false.
		dateTimeError(false);
		
	}
	
	/**
	 * Sets equal top and bottom margins, not padding, on the view's LinearLayout.LayoutParams, so
	 * it requires a view whose parent is a LinearLayout; any other params type throws
	 * ClassCastException.
	 */
	private void setPadding(View v, int paddingPx){
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
		params.setMargins(0, paddingPx, 0, paddingPx);
	}
	
	/**
	 * Clears the range error look when isError is true or the error row is showing: hides the row,
	 * restores the white background and zero margins, and hides the three top lines. The button is
	 * reset in every case, which also clears checkIsErrorNext.
	 */
	private void dateTimeError(boolean isError){
		if (isError || rl_date_time_row_error.getVisibility() == View.VISIBLE) {
			rl_date_time_row_error.setVisibility(View.GONE);
			layout_search_appt_from_to.setBackgroundColor(getResources().getColor(R.color.white));
			
			int paddingPx = (int) HPH_Appconfig.dpToPx(this, 0);
			setPadding(view_vertical, paddingPx);
			view_vertical_top.setVisibility(View.GONE);
			setPadding(view_from, paddingPx);
			view_from_top.setVisibility(View.GONE);
			setPadding(view_to, paddingPx);
			view_to_top.setVisibility(View.GONE);
		}
		showErrorMessagesNext("", false);
	}
	
	/**
	 * With isError true the message replaces the button label, the background turns red, the error
	 * icon shows and checkIsErrorNext is set; false reverses each of these and sets the hint text
	 * to the given string.
	 */
	private void showErrorMessagesNext(String errorCode, boolean isError)
	{
		if (isError) {
			tx_err_hint_next.setText(errorCode);
			tx_err_hint_next.setVisibility(View.VISIBLE);
			tx_next.setVisibility(View.GONE);
			rl_next.setBackgroundColor(getResources().getColor(R.color.hph_red));
			error_icon_next.setVisibility(View.VISIBLE);
			checkIsErrorNext = true;
		} else {
			tx_err_hint_next.setText(errorCode);
			tx_err_hint_next.setVisibility(View.GONE);
			tx_next.setVisibility(View.VISIBLE);
			rl_next.setBackgroundColor(getResources().getColor(R.color.highlight_blue));
			error_icon_next.setVisibility(View.GONE);
			checkIsErrorNext = false;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult() : requestCode = "+requestCode);
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == HPH_Appconfig.id_act_back_finish_start_date){
			if(resultCode == RESULT_OK){
				// getBooleanExtra is called on data directly, so a RESULT_OK return must carry an
				// intent.
				if(data.getBooleanExtra(HPH_Appconfig.is_start_selection, false)){
					tv_from_date_value.setText(HPH_TAS.startDate_display);
				}
			}
			return;
		}else if(requestCode == HPH_Appconfig.id_act_back_finish_start_time){
			if(resultCode == RESULT_OK){
				if(data.getBooleanExtra(HPH_Appconfig.is_start_selection, false)){
					tv_from_time_value.setText(HPH_TAS.startTime_display);
				}
			}
			return;
		}else if(requestCode == HPH_Appconfig.id_act_back_finish_end_date){
			if(resultCode == RESULT_OK){
				if(!data.getBooleanExtra(HPH_Appconfig.is_start_selection, false)){
					tv_to_date_value.setText(HPH_TAS.endDate_display);
				}
			}
			return;
		}else if(requestCode == HPH_Appconfig.id_act_back_finish_end_time){
			if(resultCode == RESULT_OK){
				if(!data.getBooleanExtra(HPH_Appconfig.is_start_selection, false)){
					tv_to_time_value.setText(HPH_TAS.endTime_display);
				}
			}
			return;
		}
	}

	private boolean isPickupOn(){
		return include_pickup.getVisibility() == View.VISIBLE;
	}

	private void showPickupOff(){
		include_pickup.setVisibility(View.GONE);
		include_pickup_dim.setVisibility(View.VISIBLE);
	}

	private void showPickupOn(){
		include_pickup.setVisibility(View.VISIBLE);
		include_pickup_dim.setVisibility(View.GONE);
	}

	private boolean isGroundOn(){
		return include_ground.getVisibility() == View.VISIBLE;
	}

	private void showGroundOff(){
		include_ground.setVisibility(View.GONE);
		include_ground_dim.setVisibility(View.VISIBLE);
	}

	private void showGroundOn(){
		include_ground.setVisibility(View.VISIBLE);
		include_ground_dim.setVisibility(View.GONE);
	}

	private boolean isProcessingOn(){
		return include_processing.getVisibility() == View.VISIBLE;
	}

	private void showProcessingOff(){
		include_processing.setVisibility(View.GONE);
		include_processing_dim.setVisibility(View.VISIBLE);
	}

	private void showProcessingOn(){
		include_processing.setVisibility(View.VISIBLE);
		include_processing_dim.setVisibility(View.GONE);
	}

	private boolean isConfirmedOn(){
		return include_confirmed.getVisibility() == View.VISIBLE;
	}

	private void showConfirmedOff(){
		include_confirmed.setVisibility(View.GONE);
		include_confirmed_dim.setVisibility(View.VISIBLE);
	}

	private void showConfirmedOn(){
		include_confirmed.setVisibility(View.VISIBLE);
		include_confirmed_dim.setVisibility(View.GONE);
	}

	private boolean isRejectedOn(){
		return include_rejected.getVisibility() == View.VISIBLE;
	}

	private void showRejectedOff(){
		include_rejected.setVisibility(View.GONE);
		include_rejected_dim.setVisibility(View.VISIBLE);
	}

	private void showRejectedOn(){
		include_rejected.setVisibility(View.VISIBLE);
		include_rejected_dim.setVisibility(View.GONE);
	}

	/**
	 * Builds the search request from the saved HPH_TAS format strings, each date format joined
	 * directly to its time format, plus the trimmed container number and the current mode and
	 * status. An unselected mode or status goes out as an empty string. The reply comes back
	 * through hph_response with id_tas_appointment_search.
	 */
	private void searchAppt(){
		HPH_WebserviceData request = new HPH_WebserviceData();
		request.id = HPH_Appconfig.id_tas_appointment_search;
		request.url = HPH_Appconfig.url_tas_appointment_search;
		String startDateTime_format = HPH_TAS.startDate_format + HPH_TAS.startTime_format;
		String endDateTime_format = HPH_TAS.endDate_format + HPH_TAS.endTime_format;
		// A null field or null text gives an empty container number instead of an exception.
		String container_no = (et_cntr_num != null && et_cntr_num.getText() != null) ? et_cntr_num.getText().toString().trim() : "";
		String _operation_mode = operationMode;
		String _status = status;
		request.request_json = HPH_WebserviceManager.getJSONObject_tas_appointment_search(HPH_Appconfig.getuserid(this), 
				startDateTime_format, endDateTime_format, container_no, _operation_mode, _status);
    	HPH_WebserviceManager.manager().hph_request_other(request);
	}

	/**
	 * Undoes the loading state set by the search click: re-enables the button, hides the spinner
	 * and stops its animation.
	 */
	private void stopLoadingAnimationNext(){
		rl_next.setEnabled(true);
		fl_loading_next.setVisibility(View.GONE);
		HPH_Animation.stopAnimation(rotateAnimation_next);
	}
	
	/**
	 * Resets every saved search value in HPH_TAS, including the filters that init restores on the
	 * next visit.
	 */
	private void clearSearchResult(){
		HPH_TAS.data_search = null;
		HPH_TAS.isFromSearch = false;
		HPH_TAS.search_cntr_num = "";
		HPH_TAS.search_operation_mode = "";
		HPH_TAS.search_status = "";
	}
	@Override
	public void hph_response(HPH_WebserviceData response) {
		// This runs for every response, including failures and responses for other request ids.
		// The previous search result and the saved filters are replaced only by a found result,
		// so a failed search keeps them for the list and the next visit.
		if(response.success && response.id == HPH_Appconfig.id_tas_appointment_search){
			try {
				// throws when the response has no "data" message, falling through to the error handling
                response.json.getJSONObject("data").getString("message");
				// Old results are cleared before the new response and the current filters are
				// saved, so nothing from an earlier search mixes in. The container number saved is
				// the field's text as shown, without the trim applied to the request.
				clearSearchResult();
				HPH_TAS.data_search = response;
				HPH_TAS.isFromSearch = true;
				HPH_TAS.search_cntr_num = et_cntr_num.getText().toString();
				HPH_TAS.search_operation_mode = operationMode;
				HPH_TAS.search_status = status;
				// RESULT_OK with an empty intent tells the calling screen that a new result is in
				// HPH_TAS.data_search.
				setResult(RESULT_OK, new Intent());
				finish();
			} catch (Exception e) {
				e.printStackTrace();

				// Shows the server's error message on the range row and on the search button; if
				// the error message is missing as well, the JSONException is only logged.
				try {
					String message = response.json.getJSONObject("error").getString("message");
					date_time_hint.setText(message);
					rl_date_time_row_error.setVisibility(View.VISIBLE);
					layout_search_appt_from_to.setBackgroundResource(R.drawable.error_text_field_background);
					
					// Margins of 0.5dp around the three columns, with their top lines shown, mark
					// the range row as in error; dateTimeError sets them back to zero.
					int padding = (int) HPH_Appconfig.dpToPx(this, 0.5f);
					setPadding(view_vertical, padding);
					view_vertical_top.setVisibility(View.VISIBLE);
					setPadding(view_from, padding);
					view_from_top.setVisibility(View.VISIBLE);
					setPadding(view_to, padding);
					view_to_top.setVisibility(View.VISIBLE);
					showErrorMessagesNext(message, true);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			// finish() does not end this method, so the loading state is also stopped on the found
			// path, as well as after an error.
			stopLoadingAnimationNext();
		}else if(!response.success && response.id == HPH_Appconfig.id_tas_appointment_search){
			stopLoadingAnimationNext();
		}
	}
}
