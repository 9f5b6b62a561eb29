package com.seltevex.hphstacks;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import com.seltevex.hphstacks.entity.response.HPH_ResponseTMGetData;
import com.seltevex.hphstacks.entity.tas.TasShippingCode;
import com.seltevex.hphstacks.entity.truckManifest.HPH_TMEnum;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_CalendarView;
import com.seltevex.hphstacks.model.HPH_FragmentActivity;
import com.seltevex.hphstacks.model.HPH_TextInputBox;
import com.seltevex.hphstacks.utils.HPH_CustomViewHelper;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen for looking up a container for a new or edited TAS appointment; it implements the
 * webservice interface so it can receive results once registered in onResume.
 */
public class HPH_TAS_New_Appt_Search_Cntr extends HPH_FragmentActivity implements HPH_WebserviceInterface {
	// Constant define
	public static final String TAG = "New_Appt_Search_Cntr";
	private boolean isEditAppt = false;
	private Boolean isEditDriverIdAppt= false;
	private Boolean isSelectedCalender= false;
	private Boolean isAgentDriverStep2 = false;

	private int jobType_for_bundle;
	private String eido_pin;
	private String booking_no;
	private String coreor_number;
	private String driver_id_for_bundle;
	private String bookingNumber;
	private String coreorNumber;
	private String driverNumberShow;
	private String containerNumber;
	private String apptDate = "";
	private String driver_id;
	private String tractor_company_code;
	private String container_id;
	private String container_size;
	private String container_type;
	private String container_mode;
	private String containerMode;
	private String full_empty_indr;
	private String fullEmptyIndr;
	private int job_type_for_data;
	private String containerID_for_data;     /*Container ID for data (parmas related to the data)*/
	private String booking_number_for_data;  /*Booking_No for data (parmas related to the data)*/
	private String coreor_number_for_data;   /*Coreoor_No for data (parmas related to the data)*/
	private String terminalName = "";
	private String terminalId = "";
	private boolean checkIsError = false;
	private boolean b_terminal = false;
	private Date today = new Date();

	/**
	 * User types are kept as string codes, not ints.
	 */
	private static String user_type_normal="1";
	private static String user_type_driver="2";
	private static String user_type_agent="3";

	private String[] arr_tas_job_type;
	private String[] arr_language_code;
	private String[] arr_language_name;


	/*************************************************************************************************
	 * Define All view variable
	 *************************************************************************************************/
	private LinearLayout ll_search_cntr, ll_terminal, ll_job_type_selection, hph_tas_view_search_cntr;
	private LinearLayout ll_terminal_item, ll_job_type_selection_item;
	private TextView tv_cntr_num, tv_terminal;
	private EditText et_cntr_num, et_select_date_and_time, et_owner_or_shipping_line;
	private ImageView iv_error, iv_tick, iv_delete;
	private RotateAnimation rotateAnimation, rotateAnimation_next;
	private Button btn_back, btn_header_close;
	private ScrollView scrollView;

	private View view1_for_job_type, view2_for_coreor, view3_for_booking_ref, view4_for_driver_id, view5_for_date_and_time;
	private View view_overlay_bg;
	private LinearLayout  hph_tas_view_coreor_number, hph_tas_view_booking_reference,
			hph_tas_view_driver_id;

	private RelativeLayout rl_search_cntr;
	private FrameLayout fl_loading, fl_next;
	private RelativeLayout rl_check_cntr, rl_next;
	private ImageView iv_loading, iv_error_next, iv_loading_next;
	private TextView tx_err_hint,tx_err_hint_next;
	private TextView tx_next;
	private LinearLayout  ll_cntr_list_main;

	private HPH_VesselProductivity frag_shipping_codes;

	private boolean actionSelectShippingCode = false;
	private LinearLayout ll_frag_shipping_codes_container;
	private List<TasShippingCode> listRefShippingCodes = new ArrayList<>();
	private final String KEY_SHIPPING_CODES = "shipping_codes";

	private RelativeLayout booking_rl_search_cntr;
	private RelativeLayout coreor_rl_search_cntr;
	private RelativeLayout driver_id_rl_search_cntr;
	private EditText booking_et_cntr_num;
	private EditText coreor_et_cntr_num;
	private EditText driver_id_et_cntr_num;
	private TextView booking_tv_cntr_num;
	private TextView coreor_tv_cntr_num;
	private TextView driver_id_tv_cntr_num;
	private ImageView booking_iv_delete;
	private ImageView coreor_iv_delete;
	private ImageView driver_id_iv_delete;
	private ImageView booking_iv_tick;
	private ImageView coreor_iv_tick;
	private ImageView driver_id_iv_tick;
	private ImageView booking_iv_error;
	private ImageView coreor_iv_error;
	private ImageView driver_id_iv_error;
	private LinearLayout ll_cntr_list;
	private LinearLayout ll_search_result;

	private String cntrId;
	private String cntrMode;

	private TextView tv_cntr_type_ground, tv_cntr_type_pickup;
	private LinearLayout fl_cntr_type;
	private View separator_for_container_size, separator_for_input_container_type,separator_for_owner_or_shipping_line, separator_for_driver_id, separator_for_input_container_size;
	private View cv_dropdown_container_size, include_pickup, include_ground, include_pickup_for_agent_driver, include_ground_for_agent_driver;

	private View cv_et_owner_or_shipping_line, cv_et_select_date_and_time;

	private String ga_back_btn_label = "";
	private String ga_back_btn_category;
	private String user_type, user_type_from_read;
	private String time, date, job_type_search_selected;
	private String timeformat;
	private String dateformat;
	private String owner, appointment_time, job_type_selected;
	private String appointment_date;
	private int period;

	private TextView tx_check_cntr;
	private ImageView error_icon, error_icon_next;
	private FrameLayout fl_check_cntr, fl_loading_next;
	private boolean checkIsErrorNext = false;

	private HPH_CalendarView cv;
	HPH_CalendarView.EventHandler eventHandler;
	private HashSet<Date> events;
	private SimpleDateFormat display_day_month_year;
	private SimpleDateFormat display_df;

	// for expand / collapse container size dropdown
	private boolean dropdownContainerSizeExpaned = false;
	/**
	 * Holds the actual size value of the chosen item, not its caption; each dropdown item is
	 * matched against this when the list is rebuilt.
	 */
	private String selectedContainerSizeActualSize = "";
	/**
	 * Stays null until sizes are loaded; while null, tapping the size dropdown neither expands nor
	 * collapses it.
	 */
	private List<HPH_ResponseTMGetData.HPH_ResponseTMGetDataContainerSize> listRefContainerSizes;
	private HPH_TextInputBox input_container_size = null;            /* referencing Container Size text box */
	private HPH_TextInputBox input_container_type = null;            /* referencing Container Type text box */

	private JSONArray containerList;
	private JSONObject containerListObject;
	private JSONArray countries;
	private JSONArray terminals;
	private JSONArray timeslots;

	private LayoutInflater inflater;

	/**
	 * Only records an analytics event when a field's delete icon is tapped.
	 */
	private HPH_TextInputBox.TextInputboxListener textInputboxListener = new HPH_TextInputBox.TextInputboxListener() {
		@Override
		public void onDeleteIconClicked(HPH_TextInputBox inputBox) {
			HPH_Appconfig.setga(HPH_Appconfig.ga_cate_new_tas_appt, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_clean_tab);
		}
	};

	private String ws_country_code = "";
	private String ws_phone_number = "";

	private LinearLayout ll_phone_country;
	private ImageView im_phone_success;
	private ImageView im_terminal;

	private LinearLayout ll_terminal_phone;
	private LinearLayout ll_phone;
	private RelativeLayout rl_phone;
	private RelativeLayout rl_phone_err;
	private TextView tx_phone_hint;
	private LinearLayout ll_terminal_list;
	private LinearLayout ll_email_and_phone;

	private String dateString = "";
	private String appointment_id;

	private EditText et_phone;
	private TextView calling_code;
	private TextView enter_phone;
	private LinearLayout ll_calling_code;

	// Job Type selection
	private ImageView im_tas_job_type_selection;
	private TextView tv_job_type_selection;
	private Spinner sp_tas_job_type_selection;
	private LinearLayout ll_hph_tas_job_type_view;

	private String voy_vessel_code;
	private String voy_voyage_code;
	private String voy_company_code;

	private boolean boolean_tas_job_type = false;
	private int job_type = 0;
	/**
	 * Full/empty indicator letters, paired with the four job type codes below.
	 */
	private static String full_indicator 	= "F";
	private static String empty_indicator 	= "E";
	/**
	 * Job type codes 1 to 4 combine full or empty with grounding or pick-up: 1 and 2 are full, 3
	 * and 4 are empty.
	 */
	private static int full_container_grounding 	= 1;
	private static int full_container_pick_up 		= 2;
	private static int empty_container_grounding 	= 3;
	private static int empty_container_pick_up 		= 4;

	private ArrayList<String> pickupList = new ArrayList<>();
	private ArrayList<String> dropoffList = new ArrayList<>();

	private ArrayList<JSONObject> terminalList = new ArrayList<>();
	private boolean enterFromTruckManifest = false;

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.cv_et_owner_or_shipping_line: {       /* Select Owner / Shipping Line */
					Log.d(TAG, "onClickListener(): cv_et_owner_or_shipping_line clicked");
					HPH_Appconfig.setga(HPH_Appconfig.ga_cate_new_tas_appt, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_owner_or_shipping_line_tab);
					showChooseShippingLine();
					break;
				}

				case R.id.btn_header_close: {
					// Closing acts only when the screen was opened from the truck manifest;
					// otherwise the tap does nothing.
					if (enterFromTruckManifest) {
						Intent intent = new Intent();
						// Tells the caller to return to the container-on-chassis step and open the
						// appointment list.
						intent.putExtra("back_to_step", HPH_TMEnum.TMStep.ContainerOnChassis);
						intent.putExtra("key_coc_action_show_appointment_list", true);       	// to show Container Appointment List

						setResult(RESULT_OK, intent);
						finish();
					}
					break;
				}

				case R.id.cv_dropdown_container_size: {	/* Container Size dropdown */
					Log.d(TAG, "onClickListener(): cv_dropdown_container_size clicked");

					// This local cv is the dropdown view and hides the calendar field of the same
					// name within this case.
					View cv = cv_dropdown_container_size;
					LinearLayout ll_items = (LinearLayout)cv.findViewById(R.id.ll_items);

					if (listRefContainerSizes != null) {
						// The flag must match the view: collapsing removes every item, so each
						// expand rebuilds the list from scratch and items are never duplicated.
						if (dropdownContainerSizeExpaned) {
							dropdownContainerSizeExpaned = false;

							// collapse the dropdown
							HPH_CustomViewHelper.setDropdownExpanded(cv, false);
							HPH_CustomViewHelper.setDropdownSelectedTextColor(cv, getResources().getColor(R.color.reg_text_grey_1));
							// Remove all previously created dropdown items
							ll_items.removeAllViews();
							HPH_Appconfig.setga(HPH_Appconfig.ga_cate_new_tas_appt, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_collapse_container_size_tab);
						} else {
							HPH_CustomViewHelper.setDropdownSelectedTextColor(cv, getResources().getColor(R.color.reg_text_grey_2));
							for (final HPH_ResponseTMGetData.HPH_ResponseTMGetDataContainerSize containerSize : listRefContainerSizes) {
								final String sizeValue = containerSize.getSizeValue();
								final String sizeActualValue = containerSize.getSizeActualValue();
								final String sizeCaption = containerSize.getSizeCaption();
								// create new dropdown item
								View item = inflater.inflate(R.layout.hph_cv_dropdown_item, null);
								TextView tv_item = (TextView)item.findViewById(R.id.tv_item);
								tv_item.setText(sizeCaption);
								// The description packs value, actual value and caption into one
								// semicolon-separated string, e.g. "size;a;b;c".
								HPH_Appconfig.setContentDescription(item, String.format("size;%s;%s;%s", sizeValue, sizeActualValue, sizeCaption));
								HPH_Appconfig.setContentDescription(tv_item, "tv_size_text");
								// check if this item is currently selected
								boolean isSelected = sizeActualValue.equals(selectedContainerSizeActualSize);
								HPH_CustomViewHelper.setDropdownItemHighlighted(item, isSelected);
								// on click listener: remember the value, select the item
								item.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										// save the current selected value
										selectedContainerSizeActualSize = sizeActualValue;
										// highlight only the selected item
										HPH_CustomViewHelper.setDropdownItemAllNotHighlighted(ll_items);
										// Clears every row first so that only one row stays
										// highlighted.
										HPH_CustomViewHelper.setDropdownItemHighlighted(item, true);
										// hide the error
										dismissErrorBgSearchCntr();
										// A valid size choice clears any earlier search error.
										showErrorMessages("", false);
										// show the selected text, collapse the dropdown
										HPH_CustomViewHelper.setDropdownSelectedText(cv, sizeCaption);
										HPH_CustomViewHelper.setDropdownSelectedTextColor(cv, getResources().getColor(R.color.reg_text_grey_1));
										HPH_CustomViewHelper.setDropdownExpanded(cv, false);
										// remove all previously created dropdown items
										ll_items.removeAllViews();
										// Collapsing from an item tap must reset the flag too, or
										// the next tap on the dropdown would try to collapse an
										// already empty list.
										dropdownContainerSizeExpaned = false;
										HPH_Appconfig.setga(HPH_Appconfig.ga_cate_new_tas_appt, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_collapse_container_size_tab);
										hideKeyboard();
									}
								});
								// insert the newly created item to the list
								ll_items.addView(item);

								// With more than five sizes, every row is shrunk to 75% height to
								// fit more on screen. Each row is freshly inflated, so the factor
								// is applied once per row, not compounded: a 40-pixel row becomes
								// 30.
								final int ITEM_LIMIT = 5;
								if (listRefContainerSizes.size() > ITEM_LIMIT) {
									LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)tv_item.getLayoutParams();
									int height = layoutParams.height;
									layoutParams.height = (int)(height * 0.75);
									tv_item.setLayoutParams(layoutParams);
								}
							}
							// the dropdown is expanded now
							dropdownContainerSizeExpaned = true;
							HPH_Appconfig.setga(HPH_Appconfig.ga_cate_new_tas_appt, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_expand_container_size_tab);
						}
					}
					// hide keyboard after finish selecting
					hideKeyboard();

					break;
				}
			}
		}
	};

	private View.OnClickListener onSubViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Compared by identity with the field; this path logs the same event and opens the
			// same chooser as the card click above.
			if (v == et_owner_or_shipping_line) {
				Log.d(TAG, "onClick(): et_owner_or_shipping_line");
				HPH_Appconfig.setga(HPH_Appconfig.ga_cate_new_tas_appt, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_owner_or_shipping_line_tab);
				showChooseShippingLine();
			}
		}
	};

	@Override
	public void onResume() {
		// Registered on every resume, before the superclass call, so webservice callbacks point to
		// this screen whenever it returns to the front.
		HPH_WebserviceManager.manager().setcallback(this, this);
		super.onResume();
		// Either edit flag reports the screen as an edit; only when both are false is it counted
		// as a new appointment.
		if(!isEditAppt && !isEditDriverIdAppt){
			HPH_Appconfig.setga_screen(this, "TAS New Appointment");
		}
		else{
			HPH_Appconfig.setga_screen(this, "TAS Edit Appointment");
		}
	}
}
