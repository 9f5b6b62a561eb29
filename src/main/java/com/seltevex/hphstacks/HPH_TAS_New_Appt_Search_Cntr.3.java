package com.seltevex.hphstacks;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import com.seltevex.hphstacks.manager.HPH_Animation;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.model.HPH_FragmentActivity;
import com.seltevex.hphstacks.model.HPH_TextInputBox;
import com.seltevex.hphstacks.utils.HPH_CustomViewHelper;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HPH_TAS_New_Appt_Search_Cntr extends HPH_FragmentActivity implements HPH_WebserviceInterface
{
	/**
	 * Job type codes. Each code is also the index into arr_tas_job_type, so that array needs
	 * entries up to index 4. The code goes to the search as a decimal string, e.g.
	 * full_container_pick_up becomes "2".
	 */
	private static int full_container_grounding = 1;
	private static int full_container_pick_up = 2;
	private static int empty_container_pick_up = 4;
	private static int empty_container_grounding = 3;
	
	/**
	 * Compared with equals() on user_type when the check button is tapped, so user_type must be
	 * non-null by then.
	 */
	private static String user_type_driver = "2";
	private static String user_type_agent = "3";
	
	private Button btn_back;
	private RelativeLayout rl_search_cntr, rl_phone, rl_next, rl_phone_err, rl_check_cntr;
	private LinearLayout ll_terminal, ll_terminal_item, ll_search_cntr, 
			ll_cntr_list_main, ll_cntr_list, ll_email_and_phone, ll_job_type_selection, 
			ll_job_type_selection_item, ll_frag_shipping_codes_container, ll_terminal_list,
			ll_phone, ll_terminal_phone, ll_phone_country, ll_hph_tas_job_type_view, 
			ll_search_result, fl_cntr_type, ll_calling_code;
	private ImageView im_terminal, iv_error, iv_tick, iv_delete, error_icon, 
			error_icon_next, iv_loading, im_tas_job_type_selection, im_phone_success, iv_loading_next;
	private TextView tv_cntr_num, coreor_tv_cntr_num, tv_terminal, tx_check_cntr, tx_err_hint, 
			tx_phone_hint, tx_next, tv_cntr_type_pickup, tv_cntr_type_ground, enter_phone, 
			tx_err_hint_next, calling_code, tv_job_type_selection, booking_tv_cntr_num, driver_id_tv_cntr_num;
	private EditText et_cntr_num, coreor_et_cntr_num, booking_et_cntr_num, et_phone, 
			et_select_date_and_time, driver_id_et_cntr_num, et_owner_or_shipping_line;
	private FrameLayout fl_check_cntr, fl_next, fl_loading, fl_loading_next;
	private LinearLayout hph_tas_view_search_cntr, hph_tas_view_coreor_number, hph_tas_view_booking_reference, hph_tas_view_driver_id;
	private View cv_dropdown_container_size, cv_et_owner_or_shipping_line, cv_et_select_date_and_time;
	private ImageView coreor_iv_error, coreor_iv_tick, coreor_iv_delete, booking_iv_error, booking_iv_tick, 
			booking_iv_delete, driver_id_iv_error, driver_id_iv_tick, driver_id_iv_delete;
	private RelativeLayout coreor_rl_search_cntr, booking_rl_search_cntr, driver_id_rl_search_cntr;
	private Spinner sp_tas_job_type_selection;
	private View include_pickup, include_ground;
	private View include_pickup_for_agent_driver, include_ground_for_agent_driver;
	private View separator_for_container_size, separator_for_owner_or_shipping_line, 
			separator_for_input_container_size, separator_for_input_container_type, separator_for_driver_id;
	private View view1_for_job_type, view2_for_coreor, view3_for_booking_ref, view4_for_driver_id, view5_for_date_and_time;
	private ScrollView scrollView;
	private RotateAnimation rotateAnimation, rotateAnimation_next;
	
	private LayoutInflater inflater;
	private boolean checkIsError;
	private boolean checkIsErrorNext;
	/**
	 * Boxed Boolean: init() unboxes it in a plain if, so it must be assigned before init() runs or
	 * a NullPointerException is thrown. The same applies to isAgentDriverStep2 and
	 * isEditDriverIdAppt.
	 */
	private Boolean isSelectedCalender;
	private Boolean isAgentDriverStep2;
	private int job_type;
	private String terminalId, terminalName, appointment_id;
	private boolean b_terminal;
	private String user_type ;
	private JSONArray countries;
	
	private Date today;
	private String timeformat, dateformat, date, time;
	private ArrayList<JSONObject> terminalList;
	private String[] arr_tas_job_type;
	
	private boolean isEditAppt;
	
	private String ga_back_btn_category;

	private Boolean isEditDriverIdAppt;
	
	private String driver_id_for_bundle;
	private int jobType_for_bundle;
	
	/**
	 * Finds and wires every view, then applies the mode flags and finally starts loading data.
	 * inflater, terminalList, today, user_type and all mode flags must already be set. The content
	 * view must contain every id looked up here.
	 */
	private void init()
	{
		btn_back = (Button) findViewById(R.id.btn_back);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		ll_search_cntr = (LinearLayout) findViewById(R.id.ll_search_cntr);
		rl_search_cntr = (RelativeLayout) findViewById(R.id.rl_search_cntr);
		
		tv_cntr_num = (TextView) findViewById(R.id.tv_cntr_num);
		et_cntr_num = (EditText) findViewById(R.id.et_cntr_num);

		iv_error = (ImageView) findViewById(R.id.iv_error);
		iv_tick = (ImageView) findViewById(R.id.iv_tick);
		iv_delete = (ImageView) findViewById(R.id.iv_delete);
		
		fl_check_cntr = (FrameLayout) findViewById(R.id.fl_check_cntr);
		// fl_check_cntr and fl_next include the same button layout with the same ids. Child
		// lookups must therefore go through the container; a lookup from the activity would return
		// the first match.
		rl_check_cntr = (RelativeLayout) fl_check_cntr.findViewById(R.id.rl_custom_btn);
		tx_check_cntr = (TextView) fl_check_cntr.findViewById(R.id.tv_btn_name);
		tx_err_hint = (TextView) fl_check_cntr.findViewById(R.id.tv_err_hint);
		error_icon = (ImageView) fl_check_cntr.findViewById(R.id.iv_err_icon);
		fl_loading = (FrameLayout) fl_check_cntr.findViewById(R.id.fl_loading);
		iv_loading = (ImageView) fl_check_cntr.findViewById(R.id.iv_loading);
		
		ll_search_result = (LinearLayout) findViewById(R.id.ll_search_result);
		ll_search_result.setVisibility(View.GONE);
		ll_cntr_list_main = (LinearLayout) findViewById(R.id.ll_cntr_list_main);
		ll_cntr_list = (LinearLayout) findViewById(R.id.ll_cntr_list);
		ll_terminal_phone = (LinearLayout) findViewById(R.id.ll_terminal_phone);
		fl_cntr_type = (LinearLayout) findViewById(R.id.fl_cntr_type);
		include_pickup = findViewById(R.id.include_pickup);
		include_ground = findViewById(R.id.include_ground);
		tv_cntr_type_pickup = (TextView) include_pickup.findViewById(R.id.tv_cntr_type);
		tv_cntr_type_ground = (TextView) include_ground.findViewById(R.id.tv_cntr_type);
		include_pickup_for_agent_driver = findViewById(R.id.include_pickup_for_agent_driver);
		include_ground_for_agent_driver = findViewById(R.id.include_ground_for_agent_driver);
		tv_cntr_type_pickup = (TextView) include_pickup_for_agent_driver.findViewById(R.id.tv_cntr_type);
		tv_cntr_type_ground = (TextView) include_ground_for_agent_driver.findViewById(R.id.tv_cntr_type);
		ll_frag_shipping_codes_container = (LinearLayout) findViewById(R.id.ll_frag_shipping_codes_container);
		ll_frag_shipping_codes_container.setVisibility(View.GONE);
		ll_terminal_list = (LinearLayout) findViewById(R.id.ll_terminal_list);
		ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
		ll_email_and_phone = (LinearLayout) findViewById(R.id.ll_email_and_phone);
		et_phone = (EditText) ll_email_and_phone.findViewById(R.id.phone_edittext);
		rl_phone = (RelativeLayout) ll_email_and_phone.findViewById(R.id.phone_row);
		tx_phone_hint = (TextView) ll_email_and_phone.findViewById(R.id.phone_hint);
		rl_phone_err = (RelativeLayout) ll_email_and_phone.findViewById(R.id.phone_row_error);
		enter_phone = (TextView)ll_email_and_phone.findViewById(R.id.enter_phone);
		im_phone_success = (ImageView)ll_email_and_phone.findViewById(R.id.phone_icon_success);
		ll_phone_country = (LinearLayout)ll_email_and_phone.findViewById(R.id.ll_phone_country);
		calling_code = (TextView)ll_email_and_phone.findViewById(R.id.calling_code);
		ll_calling_code = (LinearLayout)ll_email_and_phone.findViewById(R.id.ll_calling_code);
		
		fl_next = (FrameLayout) findViewById(R.id.fl_next);
		rl_next = (RelativeLayout) fl_next.findViewById(R.id.rl_custom_btn);
		tx_next = (TextView) fl_next.findViewById(R.id.tv_btn_name);
		tx_next.setText(getResources().getString(R.string.tas_next));
		tx_err_hint_next = (TextView) fl_next.findViewById(R.id.tv_err_hint);
		error_icon_next = (ImageView) fl_next.findViewById(R.id.iv_err_icon);
		fl_loading_next = (FrameLayout) fl_next.findViewById(R.id.fl_loading);
		iv_loading_next = (ImageView) fl_next.findViewById(R.id.iv_loading);
		
		arr_tas_job_type = getResources().getStringArray(R.array.tas_job_type_arrayList);
		ll_hph_tas_job_type_view = (LinearLayout) findViewById(R.id.ll_hph_tas_job_type_view);
		ll_job_type_selection = (LinearLayout) ll_hph_tas_job_type_view.findViewById(R.id.ll_job_type_selection);
		tv_job_type_selection = (TextView) ll_hph_tas_job_type_view.findViewById(R.id.tv_job_type_selection);
		sp_tas_job_type_selection = (Spinner) ll_hph_tas_job_type_view.findViewById(R.id.sp_tas_job_type_selection);
		im_tas_job_type_selection = (ImageView) ll_hph_tas_job_type_view.findViewById(R.id.im_tas_job_type_selection);
		ll_job_type_selection_item = (LinearLayout) ll_hph_tas_job_type_view.findViewById(R.id.ll_job_type_selection_item);
		
		cv_dropdown_container_size = (View) findViewById(R.id.cv_dropdown_container_size);
		HPH_CustomViewHelper.setDropdownTitle(cv_dropdown_container_size, getResources().getString(
				R.string.tas_container_size_dropdown_title));
		HPH_CustomViewHelper.setDropdownSelectedText(cv_dropdown_container_size, getResources().getString(
				R.string.tas_container_size_dropdown_desc));
		HPH_CustomViewHelper.setDropdownSelectedTextColor(cv_dropdown_container_size, getResources().getColor(R.color.reg_text_grey_1));
		cv_dropdown_container_size.setOnClickListener(onClickListener);
		separator_for_container_size = (View) findViewById(R.id.separator_for_container_size);
		
		input_container_size = (HPH_TextInputBox) findViewById(R.id.input_container_size);
		input_container_size.setLabel(getResources().getString(R.string.tas_container_size_dropdown_title));
		input_container_size.setHint(getResources().getString(R.string.tas_input_container_size_hint));
		// Input is upper-cased and limited to two characters, e.g. typing "4a5" leaves "4A". The
		// type field below uses the same filters.
		input_container_size.getEditText().setFilters(new InputFilter[] { new InputFilter.AllCaps(),  new InputFilter.LengthFilter(2)});
		input_container_size.setMargins(0, 0, 0, 0);
		input_container_size.setTextInputboxListener(textInputboxListener);
		separator_for_input_container_size = (View) findViewById(R.id.separator_for_input_container_size);
		
		input_container_type = (HPH_TextInputBox) findViewById(R.id.input_container_type);
		input_container_type.setLabel(getResources().getString(R.string.tas_input_container_type_title));
		input_container_type.setHint(getResources().getString(R.string.tas_input_container_type_hint));
		input_container_type.getEditText().setFilters(new InputFilter[] { new InputFilter.AllCaps(), new InputFilter.LengthFilter(2)});
		input_container_type.setMargins(0, 0, 0, 0);
		input_container_type.setTextInputboxListener(textInputboxListener);
		separator_for_input_container_type = (View) findViewById(R.id.separator_for_input_container_type);
		
		cv_et_owner_or_shipping_line = (View)findViewById(R.id.cv_et_owner_or_shipping_line);
		HPH_CustomViewHelper.setEditTextRowHeight(cv_et_owner_or_shipping_line, 
				(int) getResources().getDimension(R.dimen.tas_height));
		HPH_CustomViewHelper.setEditTextHint(cv_et_owner_or_shipping_line, 
				getResources().getString(R.string.tas_owner_shipping_line_hint));
		separator_for_owner_or_shipping_line = (View) findViewById(R.id.separator_for_owner_or_shipping_line);
		HPH_CustomViewHelper.setEditTextLabel(cv_et_owner_or_shipping_line, 
				getResources().getString(R.string.tas_owner_shipping_line_title));
		HPH_CustomViewHelper.setEditTextIconVisible(cv_et_owner_or_shipping_line, HPH_CustomViewHelper.CVIcon.delete, false);
		HPH_CustomViewHelper.setEditTextCustomIcon(cv_et_owner_or_shipping_line, getResources().getDrawable(
				R.drawable.btn_search));
		// The field is not typed into. The row and, when it is found, its inner field each get a
		// click listener, so a tap on either is handled.
		HPH_CustomViewHelper.setEditTextEditable(cv_et_owner_or_shipping_line, false);
		et_owner_or_shipping_line = HPH_CustomViewHelper.getEditText(cv_et_owner_or_shipping_line);
		if (et_owner_or_shipping_line != null)
			et_owner_or_shipping_line.setOnClickListener(onSubViewClickListener);
		cv_et_owner_or_shipping_line.setOnClickListener(onClickListener);
		
		hph_tas_view_search_cntr = (LinearLayout) findViewById(R.id.hph_tas_view_search_cntr);
		
		hph_tas_view_coreor_number = (LinearLayout) findViewById(R.id.hph_tas_view_coreor_number);
		// The coreor, booking and driver-id sections repeat the ids of the main search row, so
		// each set is looked up inside its own section.
		coreor_rl_search_cntr = (RelativeLayout) hph_tas_view_coreor_number.findViewById(R.id.rl_search_cntr);
		coreor_tv_cntr_num = (TextView) hph_tas_view_coreor_number.findViewById(R.id.tv_cntr_num);
		coreor_et_cntr_num = (EditText) hph_tas_view_coreor_number.findViewById(R.id.et_cntr_num);
		coreor_iv_error = (ImageView) hph_tas_view_coreor_number.findViewById(R.id.iv_error);
		coreor_iv_tick = (ImageView) hph_tas_view_coreor_number.findViewById(R.id.iv_tick);
		coreor_iv_delete = (ImageView) hph_tas_view_coreor_number.findViewById(R.id.iv_delete);
		
		hph_tas_view_booking_reference = (LinearLayout) findViewById(R.id.hph_tas_view_booking_reference);
		booking_rl_search_cntr = (RelativeLayout) hph_tas_view_booking_reference.findViewById(R.id.rl_search_cntr);
		booking_tv_cntr_num = (TextView) hph_tas_view_booking_reference.findViewById(R.id.tv_cntr_num);
		booking_et_cntr_num = (EditText)  hph_tas_view_booking_reference.findViewById(R.id.et_cntr_num);
		booking_iv_error = (ImageView)  hph_tas_view_booking_reference.findViewById(R.id.iv_error);
		booking_iv_tick = (ImageView)  hph_tas_view_booking_reference.findViewById(R.id.iv_tick);
		booking_iv_delete = (ImageView)  hph_tas_view_booking_reference.findViewById(R.id.iv_delete);
		
		hph_tas_view_driver_id = (LinearLayout) findViewById(R.id.hph_tas_view_driver_id);
		separator_for_driver_id = (View)findViewById(R.id.separator_for_driver_id);
		driver_id_rl_search_cntr = (RelativeLayout)hph_tas_view_driver_id.findViewById(R.id.rl_search_cntr);
		driver_id_tv_cntr_num = (TextView)hph_tas_view_driver_id.findViewById(R.id.tv_cntr_num);
		driver_id_et_cntr_num = (EditText)hph_tas_view_driver_id.findViewById(R.id.et_cntr_num);
		driver_id_iv_error = (ImageView)hph_tas_view_driver_id.findViewById(R.id.iv_error);
		driver_id_iv_tick = (ImageView)hph_tas_view_driver_id.findViewById(R.id.iv_tick);
		driver_id_iv_delete = (ImageView)hph_tas_view_driver_id.findViewById(R.id.iv_delete);
		
		cv_et_select_date_and_time = (View)findViewById(R.id.cv_et_select_date_and_time);
		et_select_date_and_time = HPH_CustomViewHelper.getEditText(cv_et_select_date_and_time);
		
		view1_for_job_type = (View)findViewById(R.id.view1_for_job_type);
		view2_for_coreor = (View)findViewById(R.id.view2_for_coreor);
		view3_for_booking_ref = (View)findViewById(R.id.view3_for_booking_ref);
		view4_for_driver_id = (View)findViewById(R.id.view4_for_driver_id);
		view5_for_date_and_time = (View)findViewById(R.id.view5_for_date_and_time);
		
		ll_job_type_selection.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if (boolean_tas_job_type == true)
				{
					HPH_Appconfig.setga(HPH_Appconfig.ga_cate_new_tas_appt, 
							HPH_Appconfig.ga_action_touch, 
							HPH_Appconfig.ga_label_collapse_job_type_tab);
					im_tas_job_type_selection.setImageResource(R.drawable.
							ubi_image_button_down_triangle
							);
					tv_job_type_selection.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
					ll_job_type_selection_item.removeAllViews();
					
					boolean_tas_job_type = false;
				} else
				{
					HPH_Appconfig.setga(HPH_Appconfig.ga_cate_new_tas_appt, 
							HPH_Appconfig.ga_action_touch, 
							HPH_Appconfig.ga_label_expand_job_type_tab);
					im_tas_job_type_selection.setImageResource(R.drawable.
							ubi_image_button_down_triangle_light_grey
							);
					tv_job_type_selection.setTextColor(getResources().getColor(R.color.reg_text_grey_2));
					// Display order is 2, 1, 4, 3, not numeric order. Each item's text is taken by
					// its code (arr_tas_job_type[jobTypeId]), not by its list position.
					List<Integer> jobType = Arrays.asList(new Integer[]{full_container_pick_up, full_container_grounding, 
							empty_container_pick_up, empty_container_grounding});
					View item;
					for (int i = 0; i < jobType.size(); i++) {
						final int jobTypeId = jobType.get(i);
						item = inflater.inflate(
								R.layout.hph_cv_dropdown_item, null);
						((TextView) item.findViewById(R.id.tv_item)).setText(arr_tas_job_type[jobTypeId]);
						if (jobTypeId == job_type) {
							((TextView) item.findViewById(R.id.tv_item))
								.setBackgroundResource(R.drawable.tab_blue_btn);
							((TextView)item.findViewById(R.id.tv_item)).setTextColor(getResources().
											getColor(
												R.color.white_dnm
												));
						} else {
							((TextView) item.findViewById(R.id.tv_item))
									.setBackgroundResource(R.drawable.tab_btn);
						}
						
						item.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								job_type = jobTypeId;
								Log.d("New_Appt_Search_Cntr", "selected job type = " + job_type);
								
								select_col(ll_job_type_selection_item);
								((TextView)v.findViewById(R.id.tv_item)).setBackgroundResource(R.drawable.tab_blue_btn);
								((TextView)v.findViewById(R.id.tv_item)).setTextColor(getResources().
										getColor(
											R.color.white_dnm
											));
								tv_job_type_selection.setText(arr_tas_job_type[job_type]);
								
								
								// Every optional field is hidden first and each branch then shows
								// only its own set. A field left out of a branch therefore stays
								// hidden. Full grounding shows container number, booking
								// reference, owner or shipping line, size and type. Full pick-up
								// shows container number and the coreor number. Empty grounding
								// shows container number, owner or shipping line, size and type.
								// Empty pick-up shows the same as full grounding, with the
								// container number labelled optional.
								cv_dropdown_container_size.setVisibility(View.GONE);
								separator_for_container_size.setVisibility(View.GONE);
								cv_et_owner_or_shipping_line.setVisibility(View.GONE);
								separator_for_owner_or_shipping_line.setVisibility(View.GONE);
								view2_for_coreor.setVisibility(View.GONE);
								hph_tas_view_coreor_number.setVisibility(View.GONE);
								view3_for_booking_ref.setVisibility(View.GONE);
								hph_tas_view_booking_reference.setVisibility(View.GONE);
								
								input_container_size.setVisibility(View.GONE);
								separator_for_input_container_size.setVisibility(View.GONE);
								input_container_type.setVisibility(View.GONE);
								separator_for_input_container_type.setVisibility(View.GONE);
								if (job_type == full_container_grounding) {
									hph_tas_view_search_cntr.setVisibility(View.VISIBLE);
									tv_cntr_num.setText(R.string.tas_cntr_number);
									view1_for_job_type.setVisibility(View.VISIBLE);
									hph_tas_view_booking_reference.setVisibility(View.VISIBLE);
									view3_for_booking_ref.setVisibility(View.VISIBLE);
									
									cv_et_owner_or_shipping_line.setVisibility(View.VISIBLE);
									separator_for_owner_or_shipping_line.setVisibility(View.VISIBLE);
									
									input_container_size.setVisibility(View.VISIBLE);
									separator_for_input_container_size.setVisibility(View.VISIBLE);
									input_container_type.setVisibility(View.VISIBLE);
									separator_for_input_container_type.setVisibility(View.VISIBLE);
									fl_check_cntr.setVisibility(View.VISIBLE);
									
									view2_for_coreor.setVisibility(View.GONE);
									hph_tas_view_coreor_number.setVisibility(View.GONE);
									
									et_cntr_num.requestFocus();
								}
								else if (job_type == full_container_pick_up) {
									hph_tas_view_search_cntr.setVisibility(View.VISIBLE);
									tv_cntr_num.setText(R.string.tas_cntr_number);
									
									view1_for_job_type.setVisibility(View.VISIBLE);
									hph_tas_view_coreor_number.setVisibility(View.VISIBLE);
									view2_for_coreor.setVisibility(View.VISIBLE);
									fl_check_cntr.setVisibility(View.VISIBLE);
									
									view3_for_booking_ref.setVisibility(View.GONE);
									hph_tas_view_booking_reference.setVisibility(View.GONE);
									
									et_cntr_num.requestFocus();
								}
								else if (job_type == empty_container_grounding) {
									hph_tas_view_search_cntr.setVisibility(View.VISIBLE);
									tv_cntr_num.setText(R.string.tas_cntr_number);
									
									view1_for_job_type.setVisibility(View.VISIBLE);
									cv_et_owner_or_shipping_line.setVisibility(View.VISIBLE);
									separator_for_owner_or_shipping_line.setVisibility(View.VISIBLE);
									
									input_container_size.setVisibility(View.VISIBLE);
									separator_for_input_container_size.setVisibility(View.VISIBLE);
									input_container_type.setVisibility(View.VISIBLE);
									separator_for_input_container_type.setVisibility(View.VISIBLE);
									
									fl_check_cntr.setVisibility(View.VISIBLE);
									
									hph_tas_view_coreor_number.setVisibility(View.GONE);
									view2_for_coreor.setVisibility(View.GONE);
									
									et_cntr_num.requestFocus();
								}
								else if (job_type == empty_container_pick_up) {
									hph_tas_view_search_cntr.setVisibility(View.VISIBLE);
									tv_cntr_num.setText(R.string.tas_container_number_optional);
									view1_for_job_type.setVisibility(View.VISIBLE);
									
									hph_tas_view_booking_reference.setVisibility(View.VISIBLE);
									view3_for_booking_ref.setVisibility(View.VISIBLE);
									
									cv_et_owner_or_shipping_line.setVisibility(View.VISIBLE);
									separator_for_owner_or_shipping_line.setVisibility(View.VISIBLE);
									
									input_container_size.setVisibility(View.VISIBLE);
									separator_for_input_container_size.setVisibility(View.VISIBLE);
									input_container_type.setVisibility(View.VISIBLE);
									separator_for_input_container_type.setVisibility(View.VISIBLE);
									fl_check_cntr.setVisibility(View.VISIBLE);
									
									hph_tas_view_coreor_number.setVisibility(View.GONE);
									view2_for_coreor.setVisibility(View.GONE);
									
									et_cntr_num.requestFocus();
								}
								dismissErrorBgSearchCntr();
								tv_job_type_selection.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
								HPH_Appconfig.setga(HPH_Appconfig.ga_cate_new_tas_appt, 
										HPH_Appconfig.ga_action_touch, 
										HPH_Appconfig.ga_label_collapse_job_type_tab);
								im_tas_job_type_selection.setImageResource(R.drawable.
										ubi_image_button_down_triangle
										);
								ll_job_type_selection_item.removeAllViews();
								
								boolean_tas_job_type = false;
								
								// Switching job type clears every search input so values typed for
								// the previous type are not sent with the new one. The driver id
								// field is not cleared here.
								et_cntr_num.setText("");
								coreor_et_cntr_num.setText("");
								booking_et_cntr_num.setText("");
								selectedContainerSizeActualSize = "";
								
								input_container_size.setText("");
								
								input_container_type.setText("");
								
								HPH_CustomViewHelper.setDropdownSelectedText(cv_dropdown_container_size, getResources().getString(
										R.string.tas_container_size_dropdown_desc));
								HPH_CustomViewHelper.setEditTextContent(cv_et_owner_or_shipping_line, "");
								hideKeyboard();
							}
						});
						
						if(jobTypeId==full_container_pick_up){
							HPH_Appconfig.setContentDescription(item, "job;full;pickup");
						}else if(jobTypeId==full_container_grounding){
							HPH_Appconfig.setContentDescription(item, "job;full;grounding");
						}else if(jobTypeId==empty_container_pick_up){
							HPH_Appconfig.setContentDescription(item, "job;empty;pickup");
						}else if(jobTypeId==empty_container_grounding){
							HPH_Appconfig.setContentDescription(item, "job;empty;grounding");
						}
						HPH_Appconfig.setContentDescription(item.findViewById(R.id.tv_item), "tv_job_text");
						ll_job_type_selection_item.addView(item);
					}
					
					// Posted 50 ms later so the scroll happens after the newly added items are
					// laid out, using the list header's top as the target.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							float itemTop = ll_job_type_selection.getTop();
							scrollView.smoothScrollTo(0, (int) itemTop);
						}
					}, 50);
					
					// Set only after the items are added. The collapse branch removes all items,
					// so toggling never stacks duplicate rows.
					boolean_tas_job_type = true;
				}
			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Back analytics priority: a category and label passed in by the caller, then the
				// edit category, then the new-appointment category.
				if(!TextUtils.isEmpty(ga_back_btn_category) && !TextUtils.isEmpty(ga_back_btn_label)){
					HPH_Appconfig.setga(ga_back_btn_category, 
							HPH_Appconfig.ga_action_touch, 
							ga_back_btn_label);
				}
				else if(isEditAppt){
					HPH_Appconfig.setga(HPH_Appconfig.ga_cate_edit_tas_appt, 
							HPH_Appconfig.ga_action_touch, 
							HPH_Appconfig.ga_label_back_to_list_btn);
				}else{
					HPH_Appconfig.setga(HPH_Appconfig.ga_cate_new_tas_appt, 
							HPH_Appconfig.ga_action_touch, 
							HPH_Appconfig.ga_label_back_to_list_btn);
				}
				finish();
			}
		});
		
		if(isEditAppt){
			ll_search_cntr.setVisibility(View.GONE);
		}
		
		// setFilters replaces any filters already on these fields, leaving AllCaps as the only
		// one.
		et_cntr_num.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
		coreor_et_cntr_num.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
		booking_et_cntr_num.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
		driver_id_et_cntr_num.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        
		et_cntr_num.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// Every search-field watcher checks error_icon of the check button, so any edit in
				// any of these fields clears that button's error state and message. The same holds
				// for the five watchers below.
				if (HPH_TAS_New_Appt_Search_Cntr.this.error_icon.getVisibility() == View.VISIBLE) {
					HPH_TAS_New_Appt_Search_Cntr.this.dismissErrorBgSearchCntr();
					HPH_TAS_New_Appt_Search_Cntr.this.showErrorMessages("", false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

		});

		coreor_et_cntr_num.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				if (HPH_TAS_New_Appt_Search_Cntr.this.error_icon.getVisibility() == View.VISIBLE) {
					HPH_TAS_New_Appt_Search_Cntr.this.dismissErrorBgSearchCntr();
					HPH_TAS_New_Appt_Search_Cntr.this.showErrorMessages("", false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

		});
		
		booking_et_cntr_num.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				if (HPH_TAS_New_Appt_Search_Cntr.this.error_icon.getVisibility() == View.VISIBLE) {
					HPH_TAS_New_Appt_Search_Cntr.this.dismissErrorBgSearchCntr();
					HPH_TAS_New_Appt_Search_Cntr.this.showErrorMessages("", false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

		});
		
		input_container_size.getEditText().addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				if (HPH_TAS_New_Appt_Search_Cntr.this.error_icon.getVisibility() == View.VISIBLE) {
					HPH_TAS_New_Appt_Search_Cntr.this.dismissErrorBgSearchCntr();
					HPH_TAS_New_Appt_Search_Cntr.this.showErrorMessages("", false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

		});
		
		input_container_type.getEditText().addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				if (HPH_TAS_New_Appt_Search_Cntr.this.error_icon.getVisibility() == View.VISIBLE) {
					HPH_TAS_New_Appt_Search_Cntr.this.dismissErrorBgSearchCntr();
					HPH_TAS_New_Appt_Search_Cntr.this.showErrorMessages("", false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

		});
		
		driver_id_et_cntr_num.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				if (HPH_TAS_New_Appt_Search_Cntr.this.error_icon.getVisibility() == View.VISIBLE) {
					HPH_TAS_New_Appt_Search_Cntr.this.dismissErrorBgSearchCntr();
					HPH_TAS_New_Appt_Search_Cntr.this.showErrorMessages("", false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

		});

		iv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(HPH_TAS_New_Appt_Search_Cntr.this.isSearchResultShown()){
					HPH_Appconfig.setga(HPH_Appconfig.ga_cate_new_tas_appt, 
							HPH_Appconfig.ga_action_touch, 
							HPH_Appconfig.ga_label_clean_tab);
				}else{
					HPH_Appconfig.setga(HPH_Appconfig.ga_cate_new_tas_appt, 
							HPH_Appconfig.ga_action_touch, 
							HPH_Appconfig.ga_label_clean_tab);
				}
				
				// Clearing the number after a result is shown also re-enables the field, hides the
				// tick and result, and brings the check button back, returning to the search
				// state.
				et_cntr_num.setText("");
				if (ll_search_result.getVisibility() == View.VISIBLE) {
					et_cntr_num.setEnabled(true);
					et_cntr_num.setText("");
					iv_tick.setVisibility(View.GONE);
					fl_check_cntr.setVisibility(View.VISIBLE);
					ll_search_result.setVisibility(View.GONE);
				}
			}
		});
		
		coreor_iv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				coreor_et_cntr_num.setText("");
				
				HPH_Appconfig.setga(HPH_Appconfig.ga_cate_new_tas_appt, 
						HPH_Appconfig.ga_action_touch, 
						HPH_Appconfig.ga_label_clean_tab);
			}
		});
		
		booking_iv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				booking_et_cntr_num.setText("");
				
				HPH_Appconfig.setga(HPH_Appconfig.ga_cate_new_tas_appt, 
						HPH_Appconfig.ga_action_touch, 
						HPH_Appconfig.ga_label_clean_tab);
			}
		});
		
		driver_id_iv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HPH_Appconfig.setga(HPH_Appconfig.ga_cate_new_tas_appt, 
						HPH_Appconfig.ga_action_touch, 
						HPH_Appconfig.ga_label_clean_tab);
				
				driver_id_et_cntr_num.setText("");
				// Same reset for the driver id: after a result, the field is re-enabled and the
				// check button returns.
				if (ll_search_result.getVisibility() == View.VISIBLE) {
					driver_id_et_cntr_num.setEnabled(true);
					driver_id_iv_tick.setVisibility(View.GONE);
					fl_check_cntr.setVisibility(View.VISIBLE);
					ll_search_result.setVisibility(View.GONE);
				}
			}
		});
		
		ImageView iv_delete_for_cv = HPH_CustomViewHelper.getEditTextIcon(cv_et_select_date_and_time, HPH_CustomViewHelper.CVIcon.delete);
		if(iv_delete_for_cv != null){
			iv_delete_for_cv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					HPH_Appconfig.setga(HPH_Appconfig.ga_cate_new_tas_appt, 
							HPH_Appconfig.ga_action_touch, 
							HPH_Appconfig.ga_label_clean_tab);
					
					HPH_CustomViewHelper.setEditTextContent(cv_et_select_date_and_time, "");
					HPH_CustomViewHelper.setEditTextIconVisible(cv_et_select_date_and_time, HPH_CustomViewHelper.CVIcon.delete, false);
					HPH_CustomViewHelper.setEditTextIconVisible(cv_et_select_date_and_time, HPH_CustomViewHelper.CVIcon.custom, true);
					
					// Clearing the date field also clears the four date and time strings later
					// passed to the summary screen.
					timeformat = "";
					dateformat = "";
					date = "";
					time = "";
				}
			});
		}
		
		rl_check_cntr.setEnabled(true);
		// While checkIsError is true this returns true and consumes every touch, so the click
		// listener below never fires and the button stays inert until the error is cleared.
		// Otherwise it returns false so the click still goes through; the pressed look is set on
		// ACTION_DOWN and restored on ACTION_UP or ACTION_CANCEL.
		rl_check_cntr.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!checkIsError) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						rl_check_cntr
								.setBackgroundResource(R.drawable.pressed_button_background);
						tx_check_cntr.setTextColor(getResources().getColor(
								R.color.highlight_blue));

					} else if (event.getAction() == MotionEvent.ACTION_UP
							|| event.getAction() == MotionEvent.ACTION_CANCEL) {
						rl_check_cntr.setBackgroundResource(R.color.highlight_blue);
						tx_check_cntr.setTextColor(getResources().getColor(
								R.color.white_dnm));
					}
					return false;
				}
				return true;
			}
		});
		rl_check_cntr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Drivers and agents outside OICT search by job type with the fields that type
				// shows. Everyone else, including any OICT user, searches by container number and
				// driver id with an empty job type.
				if(!HPH_Appconfig.isOictTas(activity) && 
						(HPH_TAS_New_Appt_Search_Cntr.this.user_type.equals(HPH_TAS_New_Appt_Search_Cntr.user_type_driver) ||
								HPH_TAS_New_Appt_Search_Cntr.this.user_type.equals(HPH_TAS_New_Appt_Search_Cntr.user_type_agent)))
				{
					HPH_Appconfig.setga(HPH_Appconfig.ga_cate_new_tas_appt, 
							HPH_Appconfig.ga_action_touch, 
							HPH_Appconfig.ga_label_enquire_and_validate_button);
					
					
					if(job_type == full_container_grounding) {
						
						String jobType = Integer.valueOf(job_type).toString();
						
						String cntr_no = et_cntr_num.getText().toString();
						
						String booking_no = booking_et_cntr_num.getText().toString();
						
						String cor_no = "";
						String shippingLineCode = HPH_CustomViewHelper.getEditTextContent(cv_et_owner_or_shipping_line);
						String selectedContainerSize = HPH_TAS_New_Appt_Search_Cntr.this.input_container_size.getText();
						String selectedContainerType = HPH_TAS_New_Appt_Search_Cntr.this.input_container_type.getText();
						
						et_cntr_num.requestFocus();
						// Argument order is job type, container number, booking number, coreor
						// number, shipping line code, size, type, driver id. Fields not used by a
						// job type are passed as "".
						searchCntr(jobType, cntr_no, booking_no, cor_no, shippingLineCode, selectedContainerSize, selectedContainerType, "");
						
					}else if(job_type == full_container_pick_up) {
						
						String jobType = Integer.valueOf(job_type).toString();
						
						String cntr_no = et_cntr_num.getText().toString();
						
						String cor_no = coreor_et_cntr_num.getText().toString();
						String book_no = "";
						
						et_cntr_num.requestFocus();
						searchCntr(jobType, cntr_no, book_no, cor_no, "", "", "", "");
						
					}else if(job_type == empty_container_grounding) {
						
						String jobType = Integer.valueOf(job_type).toString();
						
						String cntr_no = et_cntr_num.getText().toString();
						
						String cor_no = "";
						String book_no = "";
						
						String shippingLineCode = HPH_CustomViewHelper.getEditTextContent(cv_et_owner_or_shipping_line);
						String selectedContainerSize = HPH_TAS_New_Appt_Search_Cntr.this.input_container_size.getText();
						String selectedContainerType = HPH_TAS_New_Appt_Search_Cntr.this.input_container_type.getText();
						
						et_cntr_num.requestFocus();
						searchCntr(jobType, cntr_no, book_no, cor_no, shippingLineCode, selectedContainerSize, selectedContainerType, "");
					}
					else if(job_type == empty_container_pick_up) {
						
						String jobType = Integer.valueOf(job_type).toString();
						
						String cntr_no = et_cntr_num.getText().toString();
						
						String booking_no = booking_et_cntr_num.getText().toString();
						
						String cor_no = "";
						String shippingLineCode = HPH_CustomViewHelper.getEditTextContent(cv_et_owner_or_shipping_line);
						String selectedContainerSize = HPH_TAS_New_Appt_Search_Cntr.this.input_container_size.getText();
						String selectedContainerType = HPH_TAS_New_Appt_Search_Cntr.this.input_container_type.getText();
						
						booking_et_cntr_num.requestFocus();
						searchCntr(jobType, cntr_no, booking_no, cor_no, shippingLineCode, selectedContainerSize, selectedContainerType, "");
					}
					tx_err_hint.setVisibility(View.GONE);
					tx_err_hint.setText("");
					
					hideKeyboard();
					// The button is disabled and the spinner started while the search is pending,
					// so a second tap cannot send a duplicate request.
					rl_check_cntr.setEnabled(false);
					fl_loading.setVisibility(View.VISIBLE);
					rotateAnimation = HPH_Animation.startRotateAnimation(iv_loading);
					
				}else{
					if(HPH_TAS_New_Appt_Search_Cntr.this.isEditDriverIdAppt){
						HPH_Appconfig.setga(HPH_Appconfig.ga_cate_edit_tas_appt, 
								HPH_Appconfig.ga_action_touch, 
								HPH_Appconfig.ga_label_next_to_summary_btn);
					}
					
					if (!et_cntr_num.equals("")) {
						String cntr_no = et_cntr_num.getText().toString();
						String cntr_driver_id = driver_id_et_cntr_num.getText().toString();
						
						et_cntr_num.requestFocus();
						// This search sends only the container number and driver id; all job-type
						// fields are "".
						searchCntr("", cntr_no, "", "", "", "", "", cntr_driver_id);
						
						tx_err_hint.setVisibility(View.GONE);
						tx_err_hint.setText("");
						
						hideKeyboard();
						rl_check_cntr.requestFocus();
						rl_check_cntr.setEnabled(false);
						fl_loading.setVisibility(View.VISIBLE);
						rotateAnimation = HPH_Animation.startRotateAnimation(iv_loading);
					}
				}
				
			}
		});
		ll_search_result.setVisibility(View.GONE);
		
		ll_terminal = (LinearLayout) findViewById(R.id.ll_terminal);
		ll_terminal_item = (LinearLayout) findViewById(R.id.ll_terminal_item);
		im_terminal = (ImageView) findViewById(R.id.im_terminal);
		tv_terminal = (TextView) findViewById(R.id.tv_terminal);
		
		ll_terminal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (b_terminal) {
					collapseTerminalList();
				} else {
					im_terminal.setImageResource(R.drawable.
							ubi_image_button_down_triangle_light_grey);
					
					tv_terminal.setTextColor(getResources().getColor(R.color.reg_text_grey_2));
					
					// terminalList must be non-null here. An entry lacking terminal_id or
					// terminal_name leaves that value as "". Such a row shows an empty name and is
					// highlighted only when terminalId is also "".
					for (int i = 0; i < terminalList.size(); i++) {
						View item = inflater.inflate(
								R.layout.hph_cv_dropdown_item, null);
						String terminal_id = "";
						String terminal_name = "";
						try {
							terminal_id = terminalList.get(i)
									.getString("terminal_id");
							terminal_name = terminalList.get(i).getString(
									"terminal_name");

						} catch (Exception e) {
							
						}
						((TextView) item.findViewById(R.id.tv_item)).setText(terminal_name);
						if (terminal_id.equals(terminalId)) {
							((TextView) item.findViewById(R.id.tv_item))
									.setBackgroundResource(R.drawable.tab_blue_btn);
							((TextView)item.findViewById(R.id.tv_item)).setTextColor(getResources().
									getColor(
										R.color.white_dnm
										));
						} else {
							((TextView) item.findViewById(R.id.tv_item))
									.setBackgroundResource(R.drawable.tab_btn);
						}
						
						// Final copies so the click listener captures this row's values and not
						// the loop's last ones.
						final String f_terminal_id = terminal_id;
						final String f_terminal_name = terminal_name;
						item.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								terminalId = f_terminal_id;
								terminalName = f_terminal_name;
								
								select_col(ll_terminal_item);
								((TextView)v.findViewById(R.id.tv_item)).setBackgroundResource(R.drawable.tab_blue_btn);
								((TextView)v.findViewById(R.id.tv_item)).setTextColor(getResources().
										getColor(
											R.color.white_dnm
											));
								
								tv_terminal.setText(f_terminal_name);
								tv_terminal.setTextColor(getResources().getColor(
										R.color.reg_text_grey_1));
								im_terminal.setImageResource(R.drawable.
										ubi_image_button_down_triangle
										);
								
								ll_terminal_item.removeAllViews();
								
								b_terminal = false;
								
								// Choosing a terminal clears any error shown on the Next button.
								showErrorMessagesNext("", false);
							}
						});
						ll_terminal_item.addView(item);
					}
					b_terminal = true;
				}
			}
		});
		
		enter_phone.setText(this.getResources().getString(R.string.tas_contact_number));
		this.handleEmailPhoneViews();
		et_phone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any change to the phone number clears the phone error.
				phoneError(false);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		et_phone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					HPH_Appconfig.hiddenKeyboard(HPH_TAS_New_Appt_Search_Cntr.this);
				}
				// Returns false so the keyboard's default handling of the action still runs after
				// hiding it.
				return false;
			}
		});
		ll_calling_code.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				boolean isEditAppt = HPH_TAS_New_Appt_Search_Cntr.this.isEditAppt;
				
				HPH_Appconfig.CountryCodeCallback callback = new HPH_Appconfig.CountryCodeCallback() {
					
					@Override
					public void onCountryCodeSelected(String selectedCallingCode,
							String selectedCountryCode) {
						boolean isEditAppt = HPH_TAS_New_Appt_Search_Cntr.this.isEditAppt;
						
						try {
							// The selected codes are stored in static fields of HPH_Appconfig, so
							// they outlive this screen.
							HPH_Appconfig._calling_code = selectedCallingCode;
							HPH_Appconfig._country_code = selectedCountryCode;
							if (HPH_Appconfig._calling_code != null) {
								// Shown with a "+" and two spaces, e.g. calling code "1" is
								// displayed as "+  1".
								String tx_calling_code = "+  " + HPH_Appconfig._calling_code;
								
								calling_code.setText(tx_calling_code);
								
								phoneError(false);
								
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}; 
				HPH_Appconfig.showCountryDialog(callback, null, HPH_TAS_New_Appt_Search_Cntr.this, HPH_TAS_New_Appt_Search_Cntr.this.countries);
			}
		});
		
		Log.v("New_Appt_Search_Cntr", "init() : today = " + today);
		// The appointment date is initialised before the mode checks below, which may open the
		// date picker.
		initialApptDate(today);

		// Calendar mode shows only the result area and opens the date picker; the job type,
		// search, terminal and phone sections stay hidden.
		if (isSelectedCalender) {
			ll_hph_tas_job_type_view.setVisibility(View.GONE);
			
			ll_search_result.setVisibility(View.VISIBLE);
			ll_cntr_list_main.setVisibility(View.GONE);
			ll_terminal_phone.setVisibility(View.GONE);
			ll_search_cntr.setVisibility(View.GONE);
			fl_check_cntr.setVisibility(View.GONE);

			initialDatePicker();
		}

		// Shipping-code mode hides every section; actionSelectShippingCodeControl() runs at the
		// end of init().
		if(actionSelectShippingCode){
			ll_hph_tas_job_type_view.setVisibility(View.GONE);
			ll_search_result.setVisibility(View.GONE);
			ll_cntr_list_main.setVisibility(View.GONE);
			ll_terminal_phone.setVisibility(View.GONE);
			ll_search_cntr.setVisibility(View.GONE);
			fl_check_cntr.setVisibility(View.GONE);
		}

		rl_next.setEnabled(true);
		// Same gate as the check button, driven by checkIsErrorNext: while it is true every touch
		// is consumed and checkAvailability() cannot be reached.
		rl_next.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!checkIsErrorNext) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						rl_next.setBackgroundResource(R.drawable.
								pressed_button_background
								);
						tx_next.setTextColor(getResources().getColor(
								R.color.highlight_blue));

					} else if (event.getAction() == MotionEvent.ACTION_UP
							|| event.getAction() == MotionEvent.ACTION_CANCEL) {
						rl_next.setBackgroundResource(R.color.highlight_blue);
						tx_next.setTextColor(getResources().getColor(
								R.color.white_dnm));
					}
					return false;
				}
				return true;
			}
		});
		rl_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("New_Appt_Search_Cntr", "rl_next.clicked(): normal entry");
				// The availability request is started first; the button is then disabled and the
				// spinner started until the response arrives.
				checkAvailability();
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
		
		// Driver-id edit mode reuses the main container row for the driver id. The title shows as
		// mandatory only for OICT.
		if(isEditDriverIdAppt){
			ll_search_cntr.setVisibility(View.VISIBLE);
			hph_tas_view_search_cntr.setVisibility(View.VISIBLE);
			et_cntr_num.setHint(R.string.item_driver_id_hint);
			if(HPH_Appconfig.isOictTas(activity))
				tv_cntr_num.setText(R.string.item_title_driver_id_mandatory);
			else
				tv_cntr_num.setText(R.string.item_title_driver_id);
			rl_check_cntr.setVisibility(View.VISIBLE);
			tx_check_cntr.setText("NEXT");
			
			// Replaces the check button's click listener set earlier, so in driver-id edit mode
			// the button skips the search and goes straight to the summary screen.
			rl_check_cntr.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d("New_Appt_Search_Cntr", "rl_check_cntr.clicked(): driver entry");
					
					// In this mode the main container field is relabelled for the driver id, so
					// the driver id is read from et_cntr_num and not from driver_id_et_cntr_num.
					driver_id_for_bundle = et_cntr_num.getText().toString();
					Intent i_summary = new Intent(HPH_TAS_New_Appt_Search_Cntr.this,
							HPH_TAS_New_Appt_Summary.class);
					Bundle b = new Bundle();
					b.putBoolean(HPH_Appconfig.is_edit_driver_id_appt, true);
					
					b.putString("timeformat", timeformat);
					b.putString("dateformat", dateformat);
					b.putString("date", date);
					b.putString("time", time);
					b.putString("user_type", HPH_TAS_New_Appt_Search_Cntr.this.user_type);
					// The job type sent on comes from jobType_for_bundle, not from job_type,
					// because the dropdown is not used in this mode.
					b.putString("type", Integer.valueOf(jobType_for_bundle).toString());
					b.putString("appointment_id", appointment_id);
					b.putBoolean("key_is_from_truck_manifest", enterFromTruckManifest);
					
					b.putString("driver_id", driver_id_for_bundle);
					
					Log.d("New_Appt_Search_Cntr", "rl_check_cntr.clicked(): appointment_id = " + appointment_id);
					Log.d("New_Appt_Search_Cntr", "rl_check_cntr.clicked(): timeformat = " + timeformat);
					Log.d("New_Appt_Search_Cntr", "rl_check_cntr.clicked(): dateformat = " + dateformat);
					Log.d("New_Appt_Search_Cntr", "rl_check_cntr.clicked(): date = " + date);
					Log.d("New_Appt_Search_Cntr", "rl_check_cntr.clicked(): time = " + time);
					Log.d("New_Appt_Search_Cntr", "rl_check_cntr.clicked(): user_type = " + HPH_TAS_New_Appt_Search_Cntr.this.user_type);
					Log.d("New_Appt_Search_Cntr", "rl_check_cntr.clicked(): type = " + b.getString("type"));
					Log.d("New_Appt_Search_Cntr", "rl_check_cntr.clicked(): driver_id = " + driver_id_for_bundle);
					
					if(!isEditAppt && !isEditDriverIdAppt){
						HPH_Appconfig.setga(HPH_Appconfig.ga_cate_new_tas_appt, 
								HPH_Appconfig.ga_action_touch, 
								HPH_Appconfig.ga_label_next_to_summary_btn);
					}else{
						HPH_Appconfig.setga(HPH_Appconfig.ga_cate_edit_tas_appt, 
								HPH_Appconfig.ga_action_touch, 
								HPH_Appconfig.ga_label_next_to_summary_btn);
					}
					// The summary screen is given a back category and label. This screen's own
					// back button uses such a passed pair in preference to its defaults.
					b.putString(HPH_Appconfig.ga_back_btn_category_key, HPH_Appconfig.ga_cate_edit_tas_appt);
					b.putString(HPH_Appconfig.ga_back_btn_label_key, HPH_Appconfig.ga_label_back_to_driver_id_button);
					
					i_summary.putExtras(b);
					// Started for a result with id_act_back_finish so this screen can react when
					// the summary returns.
					startActivityForResult(i_summary, HPH_Appconfig.id_act_back_finish);
				}
			});
		}
		
		// Data loading runs last, after every listener and mode-specific visibility is in place.
		// Both edit modes read the existing appointment. A new appointment is requested only when
		// none of step 2, calendar or shipping-code mode is active.
		if((isEditAppt) || isEditDriverIdAppt){
			getApptRead();
		}else{
			
			if(!isAgentDriverStep2 && !isSelectedCalender && !actionSelectShippingCode){
				getApptNew();
			}
		}
		
		// These run after the loading decision above, for step 2 and for shipping-code selection.
		if(isAgentDriverStep2){
			CTNStep2Control();
		}
		
		if(actionSelectShippingCode){
			actionSelectShippingCodeControl();
		}
	}
}
