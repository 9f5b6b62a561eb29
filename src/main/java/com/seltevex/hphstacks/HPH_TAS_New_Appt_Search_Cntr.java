/*
 * Runs the container step of a TAS appointment, with its mode set by intent extras: a search form,
 * an edit or driver-ID edit, a read-only second step for drivers and agents, a calendar step and a
 * shipping-line picker, the last three being further copies of this activity. Requests go through
 * HPH_WebserviceManager and each reply reaches hph_response, which dispatches on data.id and fills
 * fields, views and the static JSON holders in HPH_Appconfig that later copies read. onCreate must
 * read every extra before init, whose branches test those flags. Children start with
 * id_act_back_finish, and onActivityResult either unwinds the chain or copies back a shipping line
 * or date.
 */
package com.seltevex.hphstacks;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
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
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seltevex.hphstacks.entity.response.HPH_ResponseTMGetData;
import com.seltevex.hphstacks.entity.tas.TasShippingCode;
import com.seltevex.hphstacks.entity.truckManifest.HPH_TMEnum;
import com.seltevex.hphstacks.manager.HPH_Animation;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_CalendarView;
import com.seltevex.hphstacks.model.HPH_FragmentActivity;
import com.seltevex.hphstacks.model.HPH_TextInputBox;
import com.seltevex.hphstacks.model.HPH_WebserviceData;
import com.seltevex.hphstacks.utils.HPH_CustomViewHelper;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for looking up a container for a new or edited TAS appointment; it implements the
 * webservice interface so it can receive results once registered in onResume.
 *
 * Screen for searching a container for a new or edited TAS appointment, then picking a date and,
 * where enabled, a phone number before availability is checked. Results arrive through
 * HPH_WebserviceInterface.
 *
 * Activity that switches between the container search form and the result view, drives the error
 * state of the check and next buttons, and hosts the shipping line picker fragment.
 *
 * Container step of a TAS appointment. It shows values that were already chosen, all read-only,
 * and lets the user pick a date and time, confirm the driver ID and move on to the summary screen.
 *
 * Screen for searching a container when creating or editing a TAS appointment. Every web service
 * reply arrives in hph_response, which dispatches on data.id. Each branch catches its own
 * exceptions, so a malformed reply only logs and leaves fields as they were.
 */
public class HPH_TAS_New_Appt_Search_Cntr extends HPH_FragmentActivity implements HPH_WebserviceInterface {
	// Constant define
	public static final String TAG = "New_Appt_Search_Cntr";
	/**
	 * Set from the is_edit_appt extra. When true, init hides the search form and sends the
	 * appointment read request instead of the new-appointment request. The read reply then calls
	 * apptReadWsUpdate, and checkAvailability and the analytics calls switch to the edit category.
	 */
	private boolean isEditAppt = false;
	/**
	 * Set from the is_edit_driver_id_appt extra. In this mode the main container field is reused
	 * for the driver ID, and the check button is rewired in init to go straight to the summary
	 * screen without any search.
	 */
	private Boolean isEditDriverIdAppt= false;
	/**
	 * True only in the copy started from CTNStep2Control's date field. That copy shows just the
	 * calendar and the next button, and checkAvailability builds its container from
	 * HPH_Appconfig.appointment_search instead of from the form.
	 */
	private Boolean isSelectedCalender= false;
	/**
	 * True only in the copy started from a successful search by a driver or agent outside OICT.
	 * That copy shows the searched values read-only through CTNStep2Control and routes the check
	 * button to the summary screen.
	 */
	private Boolean isAgentDriverStep2 = false;

	/**
	 * Read with getInt("type") in getCTNStep2, which matches the putInt in the search reply. The
	 * calendar copy receives "type" as a String, and Bundle.getInt then returns the fallback
	 * job_type_for_data instead of the value.
	 */
	private int jobType_for_bundle;
	private String eido_pin;
	private String booking_no;
	private String coreor_number;
	private String driver_id_for_bundle;
	private String bookingNumber;
	private String coreorNumber;
	private String driverNumberShow;
	private String containerNumber;
	/**
	 * Server-format date sent to the availability check. initialApptDate seeds it with today
	 * during init, so a request always carries a date, and each calendar day press replaces it
	 * through HPH_Appconfig.getdate.
	 */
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
	/**
	 * Used only as fallbacks in getCTNStep2, for the case where the matching extra is absent.
	 */
	private String containerID_for_data;     /*Container ID for data (parmas related to the data)*/
	private String booking_number_for_data;  /*Booking_No for data (parmas related to the data)*/
	private String coreor_number_for_data;   /*Coreoor_No for data (parmas related to the data)*/
	private String terminalName = "";
	private String terminalId = "";
	/**
	 * Mirrors the error state of the check button. While it is true, the button's touch listener
	 * returns true and consumes the touch, so the click handler does not run until
	 * showErrorMessages("", false) clears it.
	 */
	private boolean checkIsError = false;
	/**
	 * Whether the terminal dropdown rows are currently inflated. The ll_terminal click toggles it,
	 * and collapseTerminalList resets it and removes the rows.
	 */
	private boolean b_terminal = false;
	/**
	 * Captured when the activity object is created. It serves both as the initial apptDate and as
	 * the day the calendar marks and opens on.
	 */
	private Date today = new Date();

	/**
	 * User types are kept as string codes, not ints.
	 * User types are kept as strings because they are compared with user_type_from_read using
	 * equals.
	 */
	private static String user_type_normal="1";
	/**
	 * Compared with equals() on user_type when the check button is tapped, so user_type must be
	 * non-null by then.
	 * A user_type equal to "2" counts as a driver. For drivers the driver ID label switches to the
	 * mandatory wording.
	 */
	private static String user_type_driver="2";
	/**
	 * The static block near the end of the class assigns these three codes again, with the same
	 * values as the initializers.
	 */
	private static String user_type_agent="3";

	/**
	 * Filled in init from the tas_job_type_arrayList resource. It is indexed directly by the job
	 * type codes 1 to 4, both in the dropdown rows and in the selected label.
	 */
	private String[] arr_tas_job_type;
	private String[] arr_language_code;
	private String[] arr_language_name;


	/*************************************************************************************************
	 * Define All view variable
	 *************************************************************************************************/
	// UI references.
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

	/**
	 * Set from the tas_new_appointment_select_shipping_code extra. The copy opened by
	 * showChooseShippingLine gets this flag, hides every form section, and shows only the
	 * shipping-line fragment through actionSelectShippingCodeControl.
	 */
	private boolean actionSelectShippingCode = false;
	private LinearLayout ll_frag_shipping_codes_container;
	/**
	 * Filled by Gson from the shipping_codes array in the new-appointment reply. In the picker
	 * copy it is filled from the serialized extra instead, and showChooseShippingLine passes it on
	 * as that extra.
	 */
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

	/**
	 * Container ID and mode of the current search or read. They decide whether the ID goes into
	 * pickupList or dropoffList, which pickup or ground icon searchSuccess shows, and whether a
	 * terminal is sent.
	 */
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
	/**
	 * Number of bookable days passed to the calendar's init. It comes from appointment_period
	 * minus one; for example, a period of 7 gives 6. The calendar copy first reads it from the
	 * extras and then replaces it from HPH_Appconfig.appointment_new.
	 */
	private int period;

	private TextView tx_check_cntr;
	private ImageView error_icon, error_icon_next;
	private FrameLayout fl_check_cntr, fl_loading_next;
	/**
	 * Same role as checkIsError, but for the next button. It is set and cleared only by
	 * showErrorMessagesNext, and it is read by the next button's touch listener.
	 */
	private boolean checkIsErrorNext = false;

	/**
	 * Created either by the new-appointment reply or, on first use, by initialDatePicker. Because
	 * both test or overwrite this one field, the view is looked up once per path and then reused.
	 */
	private HPH_CalendarView cv;
	HPH_CalendarView.EventHandler eventHandler;
	/**
	 * Days marked on the calendar. Each set-up rebuilds it with a single day: today, or the
	 * appointment day when editing.
	 */
	private HashSet<Date> events;
	private SimpleDateFormat display_day_month_year;
	private SimpleDateFormat display_df;

	// for expand / collapse container size dropdown
	private boolean dropdownContainerSizeExpaned = false;
	/**
	 * Actual value of the picked container size. It is compared against each item in the dropdown
	 * to choose the highlight, and it is reset to "" whenever a job type is picked.
	 */
	private String selectedContainerSizeActualSize = "";
	/**
	 * Stays null until a new-appointment reply contains container_sizes. While it is null, a tap
	 * on the size dropdown only hides the keyboard.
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
	 * Shared by the size and type input boxes. It only records the clear-tab analytics event when
	 * a delete icon is tapped; the input box itself handles the clearing.
	 */
	private HPH_TextInputBox.TextInputboxListener textInputboxListener = new HPH_TextInputBox.TextInputboxListener() {
		@Override
		public void onDeleteIconClicked(HPH_TextInputBox inputBox) {
			HPH_Appconfig.setga(HPH_Appconfig.ga_cate_new_tas_appt, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_clean_tab);
		}
	};

	/**
	 * Country code and phone number from the appointment read reply. handleEmailPhoneViews
	 * pre-fills the phone number when editing, and the countries reply picks the stored country
	 * when a stored number exists.
	 */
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

	/**
	 * Display form of the picked date, written with the "EEEE dd MMMM yyyy" formatter. A
	 * successful availability reply stores it under appointment_date_formatted for the time picker
	 * screen.
	 */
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

	/**
	 * Whether the job type dropdown rows are currently inflated. The ll_job_type_selection click
	 * uses it to choose between collapsing and expanding.
	 */
	private boolean boolean_tas_job_type = false;
	/**
	 * Zero until a job type row is tapped. The check button stays hidden for drivers and agents
	 * until then, because the new-appointment reply hides fl_check_cntr and only a job type pick
	 * shows it again.
	 */
	private int job_type = 0;
	private static String full_indicator 	= "F";
	private static String empty_indicator 	= "E";
	// Job types
	/**
	 * Job type codes 1 to 4 combine full or empty with grounding or pick-up: 1 and 2 are full, 3
	 * and 4 are empty.
	 * Job type codes. Each code is also the index into arr_tas_job_type, so that array needs
	 * entries up to index 4. The code goes to the search as a decimal string, e.g.
	 * full_container_pick_up becomes "2".
	 */
	private static int full_container_grounding 	= 1;
	private static int full_container_pick_up 		= 2;
	private static int empty_container_grounding 	= 3;
	/**
	 * Compared with job_type in showErrorBgSearchCntr; for this job type the main container number
	 * field is left out of the error styling.
	 * Compared with job_type: when it equals 4, showErrorMessages leaves the container number and
	 * driver id icons alone.
	 */
	private static int empty_container_pick_up 		= 4;

	/**
	 * Rebuilt on each search or read so that it holds at most one container ID, placed by its
	 * mode. checkAvailability sends both lists as JSON arrays.
	 */
	private ArrayList<String> pickupList = new ArrayList<>();
	private ArrayList<String> dropoffList = new ArrayList<>();

	/**
	 * JSON objects of the terminals, in reply order. They build the terminal dropdown rows; the
	 * first one becomes the default terminalId in the new-appointment reply and in the calendar
	 * copy.
	 */
	private ArrayList<JSONObject> terminalList = new ArrayList<>();
	// Launching from truck manifest
	private boolean enterFromTruckManifest = false;

	/**
	 * One listener for three views, told apart by view ID: the shipping-line field, the overlay
	 * close button, and the container size dropdown.
	 */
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
					// The close button is only visible when the screen was opened from the truck
					// manifest. It returns the ContainerOnChassis step, and onActivityResult in
					// each copy forwards any result with back_to_step, so the whole chain closes.
					if (enterFromTruckManifest) {
						Intent intent = new Intent();
						intent.putExtra("back_to_step", HPH_TMEnum.TMStep.ContainerOnChassis);
						intent.putExtra("key_coc_action_show_appointment_list", true);       	// to show Container Appointment List

						setResult(RESULT_OK, intent);
						finish();
					}
					break;
				}

				case R.id.cv_dropdown_container_size: {	/* Container Size dropdown */
					Log.d(TAG, "onClickListener(): cv_dropdown_container_size clicked");

					View cv = cv_dropdown_container_size;
					LinearLayout ll_items = (LinearLayout)cv.findViewById(R.id.ll_items);

					// The dropdown rebuilds its rows on every expand and removes them on every
					// collapse, so the highlight always follows selectedContainerSizeActualSize.
					if (listRefContainerSizes != null) {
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
							// For each size an item is inflated and given a click handler that
							// stores the actual value, highlights only that item, clears the
							// search errors, and collapses the list.
							for (final HPH_ResponseTMGetData.HPH_ResponseTMGetDataContainerSize containerSize : listRefContainerSizes) {
								final String sizeValue = containerSize.getSizeValue();
								final String sizeActualValue = containerSize.getSizeActualValue();
								final String sizeCaption = containerSize.getSizeCaption();
								// create new dropdown item
								View item = inflater.inflate(R.layout.hph_cv_dropdown_item, null);
								TextView tv_item = (TextView)item.findViewById(R.id.tv_item);
								tv_item.setText(sizeCaption);
								// The accessibility tag joins value, actual value and caption with
								// semicolons; for example, values A, B and C give "size;A;B;C".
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
										HPH_CustomViewHelper.setDropdownItemHighlighted(item, true);
										// hide the error
										dismissErrorBgSearchCntr();
										showErrorMessages("", false);
										// show the selected text, collapse the dropdown
										HPH_CustomViewHelper.setDropdownSelectedText(cv, sizeCaption);
										HPH_CustomViewHelper.setDropdownSelectedTextColor(cv, getResources().getColor(R.color.reg_text_grey_1));
										HPH_CustomViewHelper.setDropdownExpanded(cv, false);
										// remove all previously created dropdown items
										ll_items.removeAllViews();
										dropdownContainerSizeExpaned = false;
										HPH_Appconfig.setga(HPH_Appconfig.ga_cate_new_tas_appt, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_collapse_container_size_tab);
										hideKeyboard();
									}
								});
								// insert the newly created item to the list
								ll_items.addView(item);

								// With more than five sizes, every item's text height is cut to
								// three quarters, truncated to an int, so a 40 px row becomes 30
								// px.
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

	/**
	 * The inner edit text of the shipping-line field gets its own click listener, so taps that
	 * land on it also open the chooser.
	 */
	private View.OnClickListener onSubViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == et_owner_or_shipping_line) {
				Log.d(TAG, "onClick(): et_owner_or_shipping_line");
				HPH_Appconfig.setga(HPH_Appconfig.ga_cate_new_tas_appt, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_owner_or_shipping_line_tab);
				showChooseShippingLine();
			}
		}
	};

	@Override
	public void onResume() {
		// Each copy of this activity registers itself in onCreate. Registering again here points
		// the manager back at this copy when it returns to the front after a child copy has
		// registered.
		HPH_WebserviceManager.manager().setcallback(this, this);
		super.onResume();
		if(!isEditAppt && !isEditDriverIdAppt){
			HPH_Appconfig.setga_screen(this, "TAS New Appointment");
		}
		else{
			HPH_Appconfig.setga_screen(this, "TAS Edit Appointment");
		}
	}

    @Override
    protected void onCreate(Bundle arg0) {
        // Set first, because isOictTas(activity) is called later in onCreate and in the click
        // handlers.
        activity = this;
        HPH_WebserviceManager.manager().setcallback(this, this);
        super.onCreate(arg0);
        setContentView(R.layout.hph_tas_new_appt_search_cntr);
        // These four readers must run before init, which branches on isEditAppt,
        // isEditDriverIdAppt, isSelectedCalender, isAgentDriverStep2 and actionSelectShippingCode.
        // FromAddChangeDriverID reads the same appointment and container keys as getIntentData and
        // overwrites them.
        getIntentData();
        FromAddChangeDriverID();
        getCTNSelectCalender();
        getCTNStep2();
        inflater = getLayoutInflater();
        TextView txv_TitleName = findViewById(R.id.tv_header);
        txv_TitleName.setText(getResources().getString(R.string.tas_new_appointment_2));
        // The title checks run in order, so the calendar title wins over the edit title when both
        // flags are set.
        if (isEditAppt || isEditDriverIdAppt) {
            txv_TitleName.setText(getResources().getString(R.string.tas_edit_appointment_2));
        }
        if (isSelectedCalender) {
            txv_TitleName.setText(getResources().getString(R.string.tm_date_title));
        }

        // Must exist before init, because init calls initialApptDate, which formats today with
        // this formatter.
        display_df = new SimpleDateFormat("EEEE dd MMMM yyyy", HPH_Appconfig.getAppLocale());

        init();

        overlayEffect();

        // accessibility content descriptions
        if (!isAgentDriverStep2 && !isSelectedCalender && !actionSelectShippingCode) {
            HPH_Appconfig.setContentDescription(findViewById(R.id.view_new_tas_search), "view_new_tas_search");
        } else if (isAgentDriverStep2) {
            HPH_Appconfig.setContentDescription(findViewById(R.id.view_new_tas_search), "view_new_tas_container_detail");
        }
        HPH_Appconfig.setContentDescription(tv_job_type_selection, "tv_selected_job_type");
        // In driver-ID edit the main container field holds the driver ID, so its accessibility
        // tags describe a driver ID field.
        if (isEditDriverIdAppt) {
            HPH_Appconfig.setContentDescription(et_cntr_num, "et_driver_id");
            HPH_Appconfig.setContentDescription(tv_cntr_num, "tv_driver_id_label");
            HPH_Appconfig.setContentDescription(iv_delete, "iv_driver_id_clear");
        } else {
            HPH_Appconfig.setContentDescription(et_cntr_num, "et_container_number");
            HPH_Appconfig.setContentDescription(tv_cntr_num, "tv_container_number_label");
            HPH_Appconfig.setContentDescription(iv_delete, "iv_container_number_clear");
            HPH_Appconfig.setContentDescription(iv_error, "iv_container_number_error");
            HPH_Appconfig.setContentDescription(iv_tick, "iv_container_number_tick");
        }
        HPH_Appconfig.setContentDescription(coreor_et_cntr_num, "et_coreor_number");
        HPH_Appconfig.setContentDescription(coreor_tv_cntr_num, "tv_coreor_number_label");
        HPH_Appconfig.setContentDescription(coreor_iv_delete, "iv_coreor_number_clear");
        HPH_Appconfig.setContentDescription(coreor_iv_error, "iv_coreor_number_error");
        HPH_Appconfig.setContentDescription(coreor_iv_tick, "iv_coreor_number_tick");

        HPH_Appconfig.setContentDescription(booking_et_cntr_num, "et_booking_ref");
        HPH_Appconfig.setContentDescription(booking_tv_cntr_num, "tv_booking_ref_label");
        HPH_Appconfig.setContentDescription(booking_iv_delete, "iv_booking_ref_clear");
        HPH_Appconfig.setContentDescription(booking_iv_error, "iv_booking_ref_error");
        HPH_Appconfig.setContentDescription(booking_iv_tick, "iv_booking_ref_tick");

        HPH_Appconfig.setContentDescription(driver_id_et_cntr_num, "et_driver_id");
        HPH_Appconfig.setContentDescription(driver_id_tv_cntr_num, "tv_driver_id_label");
        HPH_Appconfig.setContentDescription(driver_id_iv_delete, "iv_driver_id_clear");

        HPH_Appconfig.setContentDescription(et_select_date_and_time, "tv_date_time");
        HPH_Appconfig.setContentDescription(HPH_CustomViewHelper.getEditTextLabel(cv_et_select_date_and_time), "tv_date_time_label");
        HPH_Appconfig.setContentDescription(HPH_CustomViewHelper.getEditTextIcon(cv_et_select_date_and_time, HPH_CustomViewHelper.CVIcon.custom), "iv_date_time_search");


        HPH_Appconfig.setContentDescription(HPH_CustomViewHelper.getEditText(cv_et_owner_or_shipping_line), "tv_owner");
        HPH_Appconfig.setContentDescription(HPH_CustomViewHelper.getEditTextLabel(cv_et_owner_or_shipping_line), "tv_owner_label");
        HPH_Appconfig.setContentDescription(HPH_CustomViewHelper.getEditTextIcon(cv_et_owner_or_shipping_line, HPH_CustomViewHelper.CVIcon.error), "iv_owner_error");
        HPH_Appconfig.setContentDescription(HPH_CustomViewHelper.getEditTextIcon(cv_et_owner_or_shipping_line, HPH_CustomViewHelper.CVIcon.custom), "iv_owner_search");
        HPH_Appconfig.setContentDescription(HPH_CustomViewHelper.getEditTextIcon(cv_et_owner_or_shipping_line, HPH_CustomViewHelper.CVIcon.tick), "iv_owner_tick");

        HPH_Appconfig.setContentDescription(HPH_CustomViewHelper.getDropdownSelectedText(cv_dropdown_container_size), "tv_selected_size");
        HPH_Appconfig.setContentDescription(HPH_CustomViewHelper.getDropdownLabel(cv_dropdown_container_size), "tv_selected_size_label");
        HPH_Appconfig.setContentDescription(HPH_CustomViewHelper.getEditTextIcon(cv_dropdown_container_size, HPH_CustomViewHelper.CVIcon.error), "iv_size_error");
        HPH_Appconfig.setContentDescription(HPH_CustomViewHelper.getEditTextIcon(cv_dropdown_container_size, HPH_CustomViewHelper.CVIcon.custom), "iv_size_tick");


        HPH_Appconfig.setContentDescription(rl_check_cntr, "btn_next");
        HPH_Appconfig.setContentDescription(tx_check_cntr, "btn_next.text");
        HPH_Appconfig.setContentDescription(tx_err_hint, "btn_next.error_text");

        HPH_Appconfig.setContentDescription(rl_next, "btn_next");
        HPH_Appconfig.setContentDescription(tx_next, "btn_next.text");
        HPH_Appconfig.setContentDescription(tx_err_hint_next, "btn_next.error_text");

        HPH_Appconfig.setContentDescription(tv_cntr_type_pickup, "tv_cntr_type");
        HPH_Appconfig.setContentDescription(tv_cntr_type_ground, "tv_cntr_type");
        HPH_Appconfig.setContentDescription(include_ground.findViewById(R.id.iv_cntr_type), "iv_container_type_grounding");
        HPH_Appconfig.setContentDescription(include_pickup.findViewById(R.id.iv_cntr_type), "iv_container_type_pickup");
        HPH_Appconfig.setContentDescription(include_ground_for_agent_driver.findViewById(R.id.iv_cntr_type), "iv_container_type_grounding");
        HPH_Appconfig.setContentDescription(include_pickup_for_agent_driver.findViewById(R.id.iv_cntr_type), "iv_container_type_pickup");

        HPH_Appconfig.setContentDescription(input_container_size.getEditText(), "tv_selected_size");
        HPH_Appconfig.setContentDescription(input_container_size.getLabel(), "tv_selected_size_label");
        HPH_Appconfig.setContentDescription(input_container_size.getIconImageView(HPH_TextInputBox.Icon.DELETE), "iv_size_clear");
        HPH_Appconfig.setContentDescription(input_container_size.getIconImageView(HPH_TextInputBox.Icon.ERROR), "iv_size_error");
        HPH_Appconfig.setContentDescription(input_container_size.getIconImageView(HPH_TextInputBox.Icon.TICK), "iv_size_tick");


        HPH_Appconfig.setContentDescription(input_container_type.getEditText(), "tv_type");
        HPH_Appconfig.setContentDescription(input_container_type.getLabel(), "tv_type_label");
        HPH_Appconfig.setContentDescription(input_container_type.getIconImageView(HPH_TextInputBox.Icon.DELETE), "iv_type_clear");
        HPH_Appconfig.setContentDescription(input_container_type.getIconImageView(HPH_TextInputBox.Icon.ERROR), "iv_type_error");
        HPH_Appconfig.setContentDescription(input_container_type.getIconImageView(HPH_TextInputBox.Icon.TICK), "iv_type_tick");

        // Only for new OICT appointments. The alert reply opens a dialog if its message is
        // non-empty.
        if (HPH_Appconfig.isOictTas(activity) && !isEditAppt && !isEditDriverIdAppt) {
            showAlertMessage();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every child of this activity is started with id_act_back_finish, so only an OK result
        // for that code is handled here.
        if (requestCode != HPH_Appconfig.id_act_back_finish ||
                !(resultCode == Activity.RESULT_OK))
            return;
        // A back_to_step result is passed on unchanged, so each copy in the chain finishes in turn
        // back to the truck manifest.
        if (data.hasExtra("back_to_step")) {
            setResult(Activity.RESULT_OK, data);
            finish();
            return;
        }
        // A finish request is re-sent as a new intent carrying only that flag, so every earlier
        // copy also closes.
        boolean finishRequested = data.getBooleanExtra(HPH_Appconfig.key_act_back_finish, false);
        Log.d("New_Appt_Search_Cntr", "onActivityResult: id_act_back_finish : finish = " + finishRequested);
        if (finishRequested) {
            Intent intent = new Intent();
            intent.putExtra(HPH_Appconfig.key_act_back_finish, true);
            setResult(Activity.RESULT_OK, intent);
            finish();
            return;
        }
        // A lineCode extra carries the shipping line picked in the picker copy. It fills the owner
        // field and clears the error state of the search form.
        if (data.hasExtra("lineCode")) {
            HPH_Appconfig.setga(
                    HPH_Appconfig.ga_cate_new_tas_appt,
                    HPH_Appconfig.ga_action_touch,
                    HPH_Appconfig.ga_label_select_owner_or_shipping_line
            );
            String shippingLine = data.getStringExtra("lineCode");
            Log.d("New_Appt_Search_Cntr", "onActivityResult(): lineCode = " + shippingLine);

            HPH_CustomViewHelper.setEditTextContent(cv_et_owner_or_shipping_line, shippingLine);

            dismissErrorBgSearchCntr();
            showErrorMessages("", false);
            return;
        }

        // The calendar copy only forwards back_to_appointment_list and finishes. Other results
        // reach it without any change.
        if (isSelectedCalender) {
            // back to appointment list
            if (data.getBooleanExtra(HPH_Appconfig.back_to_appointment_list, false)) {
                Intent intent = new Intent();
                intent.putExtra(HPH_Appconfig.back_to_appointment_list, true);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        } else if (isAgentDriverStep2) {
            // The step-two copy stays open. It reads the date and time that later screens stored
            // in HPH_Appconfig.tas_ws_jsonObj and shows them in the date field.
            if (data.getBooleanExtra(HPH_Appconfig.back_to_appointment_list, false)) {
                try {
                    timeformat = HPH_Appconfig.tas_ws_jsonObj.getString(HPH_Appconfig.appointment_time_formatted);
                    dateformat = HPH_Appconfig.tas_ws_jsonObj.getString(HPH_Appconfig.appointment_date_formatted);
                    date = HPH_Appconfig.tas_ws_jsonObj.getString("appointment_date");
                    time = HPH_Appconfig.tas_ws_jsonObj.getString(HPH_Appconfig.appointment_time);
                    DateTimeFormatter parser = DateTimeFormatter.ofPattern("EEEE dd MMMM yyyy", HPH_Appconfig.getAppLocale());
                    DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd MMMM yyyy", HPH_Appconfig.getAppLocale());
                    // The date is parsed from the weekday-led "EEEE dd MMMM yyyy" form and printed
                    // again as "dd MMMM yyyy". The local LocalDate shadows the String field date,
                    // which keeps the raw appointment_date value assigned just above.
                    LocalDate date = LocalDate.parse(dateformat, parser);
                    String ResDate = date.format(formatter);

                    HPH_CustomViewHelper.setEditTextHint(cv_et_select_date_and_time, getString(R.string.item_date_and_time_hint));
                    // The text "time, date" is shown only when both formatted parts are non-empty.
                    // A parse failure is caught below and leaves the field as it was.
                    if (!timeformat.isEmpty() && !dateformat.isEmpty()) {
                        HPH_CustomViewHelper.setEditTextContent(cv_et_select_date_and_time, timeformat + ", " + ResDate);
                        HPH_CustomViewHelper.setEditTextIconVisible(cv_et_select_date_and_time, HPH_CustomViewHelper.CVIcon.custom, false);
                        HPH_CustomViewHelper.setEditTextIconVisible(cv_et_select_date_and_time, HPH_CustomViewHelper.CVIcon.delete, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Called after init because btn_back is looked up there. The overlay background and the close
     * button show only for a truck manifest entry.
     */
    private void overlayEffect() {
        view_overlay_bg = findViewById(R.id.view_overlay_bg);
        view_overlay_bg.setVisibility(enterFromTruckManifest ? View.VISIBLE : View.GONE);

        btn_header_close = findViewById(R.id.btn_header_close);
        btn_header_close.setVisibility(enterFromTruckManifest ? View.VISIBLE : View.GONE);
        btn_header_close.setOnClickListener(onClickListener);

        if (enterFromTruckManifest) {
            HPH_Appconfig.setContentDescription(btn_header_close, "btn_overlay_close");
            HPH_Appconfig.setContentDescription(btn_back, "btn_overlay_back");
            HPH_Appconfig.setContentDescription(findViewById(R.id.tv_header), "tv_overlay_title");
        }
    }

    /**
     * The appointment and container keys default to "" when absent. The explicit null checks below
     * cover a key that is present with a null value.
     */
    private void getIntentData() {
        Bundle b1 = this.getIntent().getExtras();
        if (b1 != null) {
            isEditAppt = b1.getBoolean(HPH_Appconfig.is_edit_appt, false);
            appointment_id = b1.getString("appointment_id", "");
            appointment_date = b1.getString("appointment_date", "");
            appointment_time = b1.getString("appointment_time", "");
            container_id = b1.getString("container_id", "");
            container_mode = b1.getString("container_mode", "");
            container_id = (container_id == null) ? "" : container_id;
            container_mode = (container_mode == null) ? "" : container_mode;

            cntrId = container_id;
            cntrMode = container_mode;
            enterFromTruckManifest = b1.getBoolean("key_is_from_truck_manifest", false);
            actionSelectShippingCode = b1.getBoolean(HPH_Appconfig.tas_new_appointment_select_shipping_code, false);
            if (actionSelectShippingCode) {
                if (b1.containsKey("shipping_codes")) {
                    // The cast is unchecked and relies on showChooseShippingLine having stored a
                    // List of TasShippingCode under this key.
                    listRefShippingCodes = (List<TasShippingCode>) b1.getSerializable("shipping_codes");
                    Log.d("New_Appt_Search_Cntr", "getIntentData(): listRefContainerSizes.size = " + (listRefContainerSizes == null ? "null" : listRefContainerSizes.size()));
                }
            }
            ga_back_btn_category = b1.getString(HPH_Appconfig.ga_back_btn_category_key, "");
            ga_back_btn_label = b1.getString(HPH_Appconfig.ga_back_btn_label_key, "");
        }
    }

    /**
     * Reads the driver-ID edit flag and then reads the appointment and container keys again,
     * replacing what getIntentData stored, without the null guards used there.
     */
    private void FromAddChangeDriverID() {
        Bundle b1 = this.getIntent().getExtras();
        if (b1 != null) {
            isEditDriverIdAppt = b1.getBoolean(HPH_Appconfig.is_edit_driver_id_appt, false);
            appointment_id = b1.getString("appointment_id", "");
            appointment_date = b1.getString("appointment_date", "");
            appointment_time = b1.getString("appointment_time", "");
            container_id = b1.getString("container_id", "");
            container_mode = b1.getString("container_mode", "");
            Log.d("New_Appt_Search_Cntr", "FromAddChangeDriverID(): appointment_id = " + appointment_id);
            Log.d("New_Appt_Search_Cntr", "FromAddChangeDriverID(): appointment_date = " + appointment_date);
            Log.d("New_Appt_Search_Cntr", "FromAddChangeDriverID(): appointment_time = " + appointment_time);
            Log.d("New_Appt_Search_Cntr", "FromAddChangeDriverID(): container_id = " + container_id);
            Log.d("New_Appt_Search_Cntr", "FromAddChangeDriverID(): container_mode = " + container_mode);
        }
    }

    /**
     * The calendar copy receives "type" as a String job type code, which checkAvailability sends
     * as job_type. The period from the extras is later replaced in initialDatePicker.
     */
    private void getCTNSelectCalender() {
        Bundle b = this.getIntent().getExtras();
        if (b != null) {
            isSelectedCalender = b.getBoolean(HPH_Appconfig.tas_new_appointment_CTN_selected_calender, false);
            job_type_search_selected = b.getString("type");
            period = b.getInt("period");
        }
    }

    /**
     * user_type defaults to "", so the equals checks in CTNStep2Control and the check button do
     * not meet null when the key is absent. The other values default to null, or to the _for_data
     * fallbacks.
     */
    private void getCTNStep2() {
        Bundle b = this.getIntent().getExtras();
        if (b != null) {
            isAgentDriverStep2 = b.getBoolean(HPH_Appconfig.tas_new_appointment_for_agnetdriver, false);
            user_type = b.getString("user_type", "");
            containerNumber = b.getString("container_id", containerID_for_data);
            coreorNumber = b.getString("coreor_number", coreor_number_for_data);
            bookingNumber = b.getString("booking_no", booking_number_for_data);
            jobType_for_bundle = b.getInt("type", job_type_for_data);
            // CTNStep2Control calls equals on this value, so a step-two launch must supply
            // show_driver_id_btn; the search reply always puts it.
            driverNumberShow = b.getString("show_driver_id_btn");
            containerMode = b.getString("container_mode");
            fullEmptyIndr = b.getString("full_empty_indr");
            container_size = b.getString("container_size");
            container_type = b.getString("container_type");
            voy_company_code = b.getString("voy_company_code");
            voy_vessel_code = b.getString("voy_vessel_code");
            voy_voyage_code = b.getString("voy_voyage_code");
            tractor_company_code = b.getString("tractor_company_code");
            eido_pin = b.getString("eido_pin");
            owner = b.getString("container_owner");
            driver_id = b.getString("driver_id");
        }
    }

	/**
	 * Looks up every view, wires all listeners, and then applies the mode: calendar, shipping
	 * picker, driver-ID edit or step two. The later mode blocks replace listeners set earlier, so
	 * their order matters.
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
		// The check and next buttons are two inclusions of the same custom button layout, so each
		// part is looked up inside its own frame.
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
		// In step two the type labels point at the agent and driver inclusions, so CTNStep2Control
		// styles and fills those instead of the result panel's inclusions.
		if (isAgentDriverStep2) {
			tv_cntr_type_pickup = (TextView) include_pickup_for_agent_driver.findViewById(R.id.tv_cntr_type);
			tv_cntr_type_ground = (TextView) include_ground_for_agent_driver.findViewById(R.id.tv_cntr_type);
		}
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
		// AllCaps runs first, so "ab" becomes "AB". The length filter then rejects a third
		// character.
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
		// The owner field cannot be typed into. A value arrives only through the chooser copy's
		// lineCode result.
		HPH_CustomViewHelper.setEditTextEditable(cv_et_owner_or_shipping_line, false);
		et_owner_or_shipping_line = HPH_CustomViewHelper.getEditText(cv_et_owner_or_shipping_line);
		if (et_owner_or_shipping_line != null)
			et_owner_or_shipping_line.setOnClickListener(onSubViewClickListener);
		cv_et_owner_or_shipping_line.setOnClickListener(onClickListener);
		
		hph_tas_view_search_cntr = (LinearLayout) findViewById(R.id.hph_tas_view_search_cntr);
		
		hph_tas_view_coreor_number = (LinearLayout) findViewById(R.id.hph_tas_view_coreor_number);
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
		
		// Toggles the job type dropdown. Expanding builds one item per job type; picking an item
		// stores job_type, shows that type's fields, clears every input, and collapses the list.
		ll_job_type_selection.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Collapse removes the items, so the next expand builds them again with the
				// current highlight.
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
					// Items are listed in the order full pick-up, full grounding, empty pick-up,
					// empty grounding. Each code also indexes arr_tas_job_type for its caption.
					List<Integer> jobType = Arrays.asList(new Integer[]{full_container_pick_up, full_container_grounding, 
							empty_container_pick_up, empty_container_grounding});
					View item;
					for (int i = 0; i < jobType.size(); i++) {
						final int jobTypeId = jobType.get(i);
						item = inflater.inflate(
								R.layout.hph_cv_dropdown_item, null);
						((TextView) item.findViewById(R.id.tv_item)).setText(arr_tas_job_type[jobTypeId]);
						// Only the item that matches the current job_type gets the blue
						// background.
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
								// The job type is stored before the captions are updated and the
								// fields are shown, because the branches below test job_type.
								job_type = jobTypeId;
								Log.d("New_Appt_Search_Cntr", "selected job type = " + job_type);
								
								select_col(ll_job_type_selection_item);
								((TextView)v.findViewById(R.id.tv_item)).setBackgroundResource(R.drawable.tab_blue_btn);
								((TextView)v.findViewById(R.id.tv_item)).setTextColor(getResources().
										getColor(
											R.color.white_dnm
											));
								tv_job_type_selection.setText(arr_tas_job_type[job_type]);
								
								
								// Every optional field is hidden first, and then each branch shows
								// its own set. Code 1 shows container, booking, owner, size and
								// type; code 2 shows container and coreor; code 3 shows container,
								// owner, size and type; code 4 does the same as code 3 with
								// booking added and the container marked optional.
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
								
								// Every input is cleared on each pick, even when the same type is
								// picked again. Clearing fires the text watchers, which also clear
								// any error.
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
					
					// The scroll is delayed by 50 ms so the new items are laid out before the
					// dropdown top is read.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							float itemTop = ll_job_type_selection.getTop();
							scrollView.smoothScrollTo(0, (int) itemTop);
						}
					}, 50);
					
					boolean_tas_job_type = true;
				}
			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A back label passed in by the opener wins. Otherwise the category follows
				// isEditAppt.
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
		
		// setFilters replaces the filter array, so these four fields end up with only the AllCaps
		// filter.
		et_cntr_num.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
		coreor_et_cntr_num.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
		booking_et_cntr_num.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
		driver_id_et_cntr_num.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        
		et_cntr_num.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// All five watchers test the check button's error icon, so typing in any of these
				// fields clears the error state of the whole form.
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
				
				// Clearing the field alone leaves the result panel as it is. Only when results are
				// showing is the field unlocked, the tick removed, and the check button brought
				// back.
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
				// Same reset as iv_delete, but for the driver ID field, which searchSuccess locks
				// in OICT.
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
					
					// Clearing the date also empties the four values that go into the summary
					// bundle, so the summary gets empty strings.
					HPH_CustomViewHelper.setEditTextContent(cv_et_select_date_and_time, "");
					HPH_CustomViewHelper.setEditTextIconVisible(cv_et_select_date_and_time, HPH_CustomViewHelper.CVIcon.delete, false);
					HPH_CustomViewHelper.setEditTextIconVisible(cv_et_select_date_and_time, HPH_CustomViewHelper.CVIcon.custom, true);
					
					timeformat = "";
					dateformat = "";
					date = "";
					time = "";
				}
			});
		}
		
		rl_check_cntr.setEnabled(true);
		// While there is no error, the touch listener changes the look and returns false, so the
		// click still fires. While there is an error, it returns true and consumes the touch.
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
				// Drivers and agents outside OICT search by job type. All other users search by
				// container number and driver ID only.
				if(!HPH_Appconfig.isOictTas(activity) && 
						(HPH_TAS_New_Appt_Search_Cntr.this.user_type.equals(HPH_TAS_New_Appt_Search_Cntr.user_type_driver) ||
								HPH_TAS_New_Appt_Search_Cntr.this.user_type.equals(HPH_TAS_New_Appt_Search_Cntr.user_type_agent)))
				{
					HPH_Appconfig.setga(HPH_Appconfig.ga_cate_new_tas_appt, 
							HPH_Appconfig.ga_action_touch, 
							HPH_Appconfig.ga_label_enquire_and_validate_button);
					
					
					if(job_type == full_container_grounding) {
						
						// Codes are sent as decimal strings; for example, 3 becomes "3".
						String jobType = Integer.valueOf(job_type).toString();
						
						String cntr_no = et_cntr_num.getText().toString();
						
						String booking_no = booking_et_cntr_num.getText().toString();
						
						String cor_no = "";
						String shippingLineCode = HPH_CustomViewHelper.getEditTextContent(cv_et_owner_or_shipping_line);
						String selectedContainerSize = HPH_TAS_New_Appt_Search_Cntr.this.input_container_size.getText();
						String selectedContainerType = HPH_TAS_New_Appt_Search_Cntr.this.input_container_type.getText();
						
						et_cntr_num.requestFocus();
						// The argument order is job type, container, booking, coreor, shipping
						// line, size, type, driver ID. Grounding sends no coreor.
						searchCntr(jobType, cntr_no, booking_no, cor_no, shippingLineCode, selectedContainerSize, selectedContainerType, "");
						
					}else if(job_type == full_container_pick_up) {
						
						String jobType = Integer.valueOf(job_type).toString();
						
						String cntr_no = et_cntr_num.getText().toString();
						
						String cor_no = coreor_et_cntr_num.getText().toString();
						String book_no = "";
						
						et_cntr_num.requestFocus();
						// Full pick-up sends only the container number and the coreor number.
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
						
						// For empty pick-up the container is optional, so the booking field takes
						// the focus.
						booking_et_cntr_num.requestFocus();
						searchCntr(jobType, cntr_no, booking_no, cor_no, shippingLineCode, selectedContainerSize, selectedContainerType, "");
					}
					tx_err_hint.setVisibility(View.GONE);
					tx_err_hint.setText("");
					
					hideKeyboard();
					// The button stays disabled with the spinner running until the search reply,
					// success or failure, calls stopLoadingAnimation.
					rl_check_cntr.setEnabled(false);
					fl_loading.setVisibility(View.VISIBLE);
					rotateAnimation = HPH_Animation.startRotateAnimation(iv_loading);
					
				}else{
					if(HPH_TAS_New_Appt_Search_Cntr.this.isEditDriverIdAppt){
						HPH_Appconfig.setga(HPH_Appconfig.ga_cate_edit_tas_appt, 
								HPH_Appconfig.ga_action_touch, 
								HPH_Appconfig.ga_label_next_to_summary_btn);
					}
					
					// With an empty container field nothing is sent and the button stays active.
					if (!et_cntr_num.getText().toString().equals("")) {
						String cntr_no = et_cntr_num.getText().toString();
						String cntr_driver_id = driver_id_et_cntr_num.getText().toString();
						
						et_cntr_num.requestFocus();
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
					
					// One item per terminal in terminalList. A terminal without terminal_id or
					// terminal_name shows an empty caption and can match only an empty terminalId.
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
						// The highlight follows the current terminalId, which the replies seed
						// with the first or the stored terminal.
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
						
						final String f_terminal_id = terminal_id;
						final String f_terminal_name = terminal_name;
						item.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The pick is kept in terminalId and terminalName, which
								// checkAvailability sends for ground containers and the
								// availability reply stores for later screens.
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
								
								// Picking a terminal clears any error on the next button.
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
		// Called here and again after a search or read. Each call with phone enabled sends a fresh
		// countries request.
		this.handleEmailPhoneViews();
		et_phone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any edit clears the phone error style and the next-button error.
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
				// Returning false leaves the editor action to the default handling after the
				// keyboard is hidden.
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
							// The pick is stored in HPH_Appconfig's static fields.
							// checkAvailability reads _country_code from there when a phone number
							// is entered.
							HPH_Appconfig._calling_code = selectedCallingCode;
							HPH_Appconfig._country_code = selectedCountryCode;
							if (HPH_Appconfig._calling_code != null) {
								// The code is shown with a plus sign and two spaces; for example,
								// calling code 65 shows as "+  65".
								String tx_calling_code = "+  " + HPH_Appconfig._calling_code;
								
								calling_code.setText(tx_calling_code);
								
								phoneError(false);
								
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}; 
				// countries is null until the countries reply arrives, and also when that reply
				// lacks the array.
				HPH_Appconfig.showCountryDialog(callback, null, HPH_TAS_New_Appt_Search_Cntr.this, HPH_TAS_New_Appt_Search_Cntr.this.countries);
			}
		});
		
		Log.v("New_Appt_Search_Cntr", "init() : today = " + today);
		// Seeds apptDate and dateString with today, so an availability check works before any day
		// is pressed.
		initialApptDate(today);

		// The calendar copy shows only the result panel with the calendar; the container list,
		// terminal, phone and search form stay hidden.
		if (isSelectedCalender) {
			ll_hph_tas_job_type_view.setVisibility(View.GONE);
			
			ll_search_result.setVisibility(View.VISIBLE);
			ll_cntr_list_main.setVisibility(View.GONE);
			ll_terminal_phone.setVisibility(View.GONE);
			ll_search_cntr.setVisibility(View.GONE);
			fl_check_cntr.setVisibility(View.GONE);

			initialDatePicker();
		}

		// The picker copy hides every form section and leaves only the fragment container, which
		// actionSelectShippingCodeControl shows.
		if(actionSelectShippingCode){
			ll_hph_tas_job_type_view.setVisibility(View.GONE);
			ll_search_result.setVisibility(View.GONE);
			ll_cntr_list_main.setVisibility(View.GONE);
			ll_terminal_phone.setVisibility(View.GONE);
			ll_search_cntr.setVisibility(View.GONE);
			fl_check_cntr.setVisibility(View.GONE);
		}

		rl_next.setEnabled(true);
		rl_next.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Same touch handling as the check button, keyed on checkIsErrorNext.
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
				// The request goes out first, then the button is disabled and the spinner starts.
				// The availability reply calls stopLoadingAnimationNext.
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
		
		// Driver-ID edit reuses the main container field as the driver ID field. The listener set
		// here replaces the search listener from above, so Next goes straight to the summary.
		if(isEditDriverIdAppt){
			ll_search_cntr.setVisibility(View.VISIBLE);
			hph_tas_view_search_cntr.setVisibility(View.VISIBLE);
			// The mandatory label is used in OICT. The read reply sets the label again once
			// user_type is known.
			et_cntr_num.setHint(R.string.item_driver_id_hint);
			if(HPH_Appconfig.isOictTas(activity))
				tv_cntr_num.setText(R.string.item_title_driver_id_mandatory);
			else
				tv_cntr_num.setText(R.string.item_title_driver_id);
			rl_check_cntr.setVisibility(View.VISIBLE);
			tx_check_cntr.setText("NEXT");
			
			rl_check_cntr.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d("New_Appt_Search_Cntr", "rl_check_cntr.clicked(): driver entry");
					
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
					// The summary receives the job type as a String; in this mode
					// jobType_for_bundle is only the getInt fallback.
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
					// Tells the summary screen which analytics label its back button should send.
					b.putString(HPH_Appconfig.ga_back_btn_category_key, HPH_Appconfig.ga_cate_edit_tas_appt);
					b.putString(HPH_Appconfig.ga_back_btn_label_key, HPH_Appconfig.ga_label_back_to_driver_id_button);
					
					i_summary.putExtras(b);
					// The summary returns through onActivityResult with id_act_back_finish, so a
					// finish or step request unwinds through this copy.
					startActivityForResult(i_summary, HPH_Appconfig.id_act_back_finish);
				}
			});
		}
		
		// Only the plain entry and the two edit modes fetch data at start. The step-two, calendar
		// and picker copies rely on extras and on the HPH_Appconfig JSON holders.
		if((isEditAppt) || isEditDriverIdAppt){
			getApptRead();
		}else{
			
			if(!isAgentDriverStep2 && !isSelectedCalender && !actionSelectShippingCode){
				getApptNew();
			}
		}
		
		// Runs last so that its field values and the listeners it sets on the date field and check
		// button replace those set earlier in init.
		if(isAgentDriverStep2){
			CTNStep2Control();
		}
		
		if(actionSelectShippingCode){
			actionSelectShippingCodeControl();
		}
	}

    private boolean isSearchResultShown(){
        return ll_search_result.getVisibility() == View.VISIBLE;
    }
    /**
     * The reply fills terminals, shipping codes, container sizes, user type, driver ID and the
     * booking period, and stores the data object in HPH_Appconfig.appointment_new.
     */
    private void getApptNew(){
        HPH_WebserviceData webservice_data = new HPH_WebserviceData();
        webservice_data.id = HPH_Appconfig.id_tas_appointment_new;
        webservice_data.url = HPH_Appconfig.url_tas_appointment_new;
        webservice_data.request_json = HPH_WebserviceManager.getJSONObject_tas_appointment_new(HPH_Appconfig.getuserid(this));
        HPH_WebserviceManager.manager().hph_request_other(webservice_data);
    }
    /**
     * Uses the appointment and container values from the extras together with the device timezone.
     * The reply is handled in the id_tas_appointment_read branch of hph_response.
     */
    private void getApptRead(){
        HPH_WebserviceData webservice_data = new HPH_WebserviceData();
        webservice_data.id = HPH_Appconfig.id_tas_appointment_read;
        webservice_data.url = HPH_Appconfig.url_tas_appointment_read;
        webservice_data.request_json = HPH_WebserviceManager.getJSONObject_tas_appointment_read(appointment_id, appointment_date, appointment_time, container_id, container_mode, HPH_Appconfig.gettimezone());
        HPH_WebserviceManager.manager().hph_request_other(webservice_data);
    }
    /**
     * Only wraps the eight values into the search request. The reply lands in the
     * id_tas_searchCntr branch of hph_response, which stops the spinner.
     */
    private void searchCntr(String job_type_selected, String cntrId, String booking_no, String coreor_number, String shippingLineCode, String container_size, String container_type, String driverId){
        Log.d("New_Appt_Search_Cntr", "searchCntr(): selected job type = " + job_type_selected);
        HPH_WebserviceData webservice_data = new HPH_WebserviceData();
        webservice_data.id = HPH_Appconfig.id_tas_searchCntr;
        webservice_data.url = HPH_Appconfig.url_tas_searchCntr;
        webservice_data.request_json = HPH_WebserviceManager.getJSONObject_tas_search_cntr(job_type_selected, cntrId, booking_no, coreor_number, shippingLineCode, container_size, container_type, driverId);
        HPH_WebserviceManager.manager().hph_request_other(webservice_data);
    }
    private void checkAvailability() {
        Log.d("New_Appt_Search_Cntr", "checkAvailability(): entry");
        Log.d("New_Appt_Search_Cntr", "checkAvailability(): isSelectedCalender = " + isSelectedCalender);
        Log.d("New_Appt_Search_Cntr", "checkAvailability(): isEditAppt = " + isEditAppt);
        HPH_WebserviceData webservice_data = new HPH_WebserviceData();
        webservice_data.id = HPH_Appconfig.id_tas_check_availability;
        webservice_data.url = HPH_Appconfig.url_tas_check_availability;
        if (isEditAppt) {
            HPH_Appconfig.setga(HPH_Appconfig.ga_cate_edit_tas_appt, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_next_to_time_btn);
        } else {
            HPH_Appconfig.setga(HPH_Appconfig.ga_cate_new_tas_appt, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_next_to_time_btn);
        }
        // The calendar copy builds its single container entry from
        // HPH_Appconfig.appointment_search and its terminals from appointment_new, and sends empty
        // pickup and dropoff lists with no phone or driver ID.
        if(isSelectedCalender){
            try{
                // The value is discarded; the call is a presence check, because a missing key
                // throws and the request is skipped.
                HPH_Appconfig.appointment_search.getString("container_id");
                String cntrMode = HPH_Appconfig.appointment_search.getString("container_mode");
                String terminalIdMain = "";
                // The first terminal becomes terminalId and terminalName, which the availability
                // reply stores for the time picker.
                JSONArray terminals = HPH_Appconfig.appointment_new.getJSONArray("terminals");
                terminalList = new ArrayList<JSONObject>();
                terminalId="";
                if(terminals!=null){
                    for(int i=0;i<terminals.length();i++){
                        terminalList.add(terminals.getJSONObject(i));
                        if(i==0){
                            terminalId = terminals.getJSONObject(i).getString("terminal_id");
                            terminalName = terminals.getJSONObject(i).getString("terminal_name");
                            terminalId = (terminalId != null) ? terminalId : "";
                            terminalName = (terminalName != null) ? terminalName : "";
                        }
                    }
                }
                // A terminal is sent only for ground mode; pick-up sends an empty terminal ID.
                if (HPH_Appconfig.isGround(cntrMode)) {
                    terminalIdMain = terminalId;
                }

                // Must run before the object is built, because it loads the container fields read
                // just below.
                getWebServiceContainersInfo();
                containerListObject = new JSONObject();
                containerListObject.put("job_type", job_type_selected);
                containerListObject.put("container_id", container_id);
                containerListObject.put("container_mode", container_mode);
                containerListObject.put("full_empty_indr", full_empty_indr);
                containerListObject.put("booking_no", booking_no);
                containerListObject.put("coreor_number", coreor_number);
                containerListObject.put("container_size", container_size);
                containerListObject.put("container_type", container_type);
                containerListObject.put("voy_company_code", voy_company_code);
                containerListObject.put("voy_vessel_code", voy_vessel_code);
                containerListObject.put("voy_voyage_code", voy_voyage_code);
                containerListObject.put("tractor_company_code", tractor_company_code);
                containerListObject.put("eido_pin", eido_pin);
                containerListObject.put("container_owner", owner);

                // The container travels in this array, so the pickup and dropoff lists are reset
                // to empty below.
                containerList = new JSONArray();
                containerList.put(containerListObject);
                pickupList = new ArrayList<String>();
                dropoffList = new ArrayList<String>();

                webservice_data.request_json = HPH_WebserviceManager.getJSONObject_tas_check_availability(apptDate, HPH_Appconfig.gettimezone(), terminalIdMain, containerList, HPH_Appconfig.getJsonArray(pickupList), HPH_Appconfig.getJsonArray(dropoffList), "", "","");
                HPH_WebserviceManager.manager().hph_request_other(webservice_data);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else {
            // The phone is sent lowercased. The country code is sent only when a phone is entered;
            // an empty phone sends both as "".
            String phone = et_phone.getText().toString().toLowerCase();
            driver_id = driver_id_et_cntr_num.getText().toString();
            String calling_code1 = "";
            if (!phone.isEmpty()) {
                calling_code1 = HPH_Appconfig._country_code;
            }
            String terminalIdMain = "";
            // Uses the cntrMode field from the last search or read, not the value in
            // appointment_search.
            if(HPH_Appconfig.isGround(cntrMode)){
                terminalIdMain = terminalId;
            }
            // Stays empty except for an edit by a driver or agent outside OICT. Other cases
            // identify the container through pickupList and dropoffList.
            JSONArray continers = new JSONArray();
            if(isEditAppt){
                // user_type_from_read is set only by the read reply in edit mode, so this branch
                // needs that reply to have arrived.
                if(!HPH_Appconfig.isOictTas(activity) && (user_type_from_read.equals(user_type_driver) || user_type_from_read.equals(user_type_agent))) {
                    try {
                        getReadContainersArray();
                        containerListObject = new JSONObject();
                        containerListObject.put("job_type", job_type_selected);
                        containerListObject.put("container_id", container_id);
                        containerListObject.put("container_mode", container_mode);
                        containerListObject.put("full_empty_indr", full_empty_indr);
                        containerListObject.put("booking_no", booking_no);
                        containerListObject.put("coreor_number", coreor_number);
                        containerListObject.put("container_size", container_size);
                        containerListObject.put("container_type", container_type);
                        containerListObject.put("voy_company_code", voy_company_code);
                        containerListObject.put("voy_vessel_code", voy_vessel_code);
                        containerListObject.put("voy_voyage_code", voy_voyage_code);
                        containerListObject.put("tractor_company_code", tractor_company_code);
                        containerListObject.put("eido_pin", eido_pin);
                        containerListObject.put("container_owner", owner);
                        continers = new JSONArray();
                        continers.put(containerListObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            webservice_data.request_json = HPH_WebserviceManager.getJSONObject_tas_check_availability(apptDate, HPH_Appconfig.gettimezone(), terminalIdMain, continers, HPH_Appconfig.getJsonArray(pickupList), HPH_Appconfig.getJsonArray(dropoffList), calling_code1, phone,driver_id);
            HPH_WebserviceManager.manager().hph_request_other(webservice_data);
        }
    }
    /**
     * Hides the phone row when the TAS phone option is off. It does nothing when the option is on.
     */
    public void setPhoneLayout(){
        if(!HPH_Appconfig.isTasPhoneEnabled(this)){
            ll_phone.setVisibility(View.GONE);
        }
    }
    private void handleEmailPhoneViews(){
        if(!HPH_Appconfig.isTasPhoneEnabled(this)){
            setPhoneLayout();
        } else {
            calling_code.setText("");
            // Edit pre-fills the phone from the read reply. New appointments start with an empty
            // phone.
            if(isEditAppt) {
                et_phone.setText(ws_phone_number);
            }else{
                et_phone.setText("");
            }
            // The countries reply sets the calling code and fills countries for the picker dialog.
            getCountryList();
        }
    }
    public boolean isEditAppt(){
        return isEditAppt;
    }
    private void getCountryList() {
        String user_id = HPH_Appconfig.getuserid(this);

        HPH_WebserviceData webservice_data = new HPH_WebserviceData();
        webservice_data.id = HPH_Appconfig.id_user_countries_list;
        webservice_data.url = HPH_Appconfig.url_user_countries_list;
        webservice_data.request_json = HPH_WebserviceManager.getJSONObject_userCountriesList(user_id);
        HPH_WebserviceManager.manager().hph_request_other(webservice_data);
    }

    /**
     * Never shows the error; the availability reply's failure branch does that. Passing true, or
     * an error already visible, resets the phone row to its normal look, and the success icon and
     * next-button error are always cleared.
     */
    private void phoneError(boolean visible){
        if(visible || rl_phone_err.getVisibility() == View.VISIBLE){
            rl_phone_err.setVisibility(View.GONE);
            rl_phone.setBackgroundColor(getResources().getColor(R.color.white));
            enter_phone.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm_3));
            et_phone.setBackgroundColor(getResources().getColor(R.color.white));
            ll_phone_country.setBackgroundColor(getResources().getColor(R.color.white));
        }
        im_phone_success.setVisibility(View.GONE);
        showErrorMessagesNext("", false);
    }


    /**
     * Switches to the result panel after a search: the container number is shown locked with a
     * tick, the pickup or ground icon follows cntrMode, and the phone row and calendar are set up
     * again.
     */
    private void searchSuccess(){
        fl_check_cntr.setVisibility(View.GONE);
        ll_search_result.setVisibility(View.VISIBLE);

        // cntrId was just set from the reply, so the field shows the server's form of the number.
        et_cntr_num.setText(cntrId);
        et_cntr_num.setEnabled(false);
        iv_tick.setVisibility(View.VISIBLE);

        // In OICT the driver ID is part of the search, so it is locked along with the container
        // number.
        if (HPH_Appconfig.isOictTas(activity)) {
            driver_id_et_cntr_num.setEnabled(false);
        }

        hideTerminalList();

        fl_cntr_type.setVisibility(View.GONE);
        include_pickup.setVisibility(View.GONE);
        include_ground.setVisibility(View.GONE);
        tv_cntr_type_pickup.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/montserrat_regular.otf"));
        tv_cntr_type_ground.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/montserrat_regular.otf"));

        if(HPH_Appconfig.isPickup(cntrMode)){
            fl_cntr_type.setVisibility(View.VISIBLE);
            include_pickup.setVisibility(View.VISIBLE);
        }else if(HPH_Appconfig.isGround(cntrMode)){
            fl_cntr_type.setVisibility(View.VISIBLE);
            include_ground.setVisibility(View.VISIBLE);
            // The terminal list is shown only for ground mode with at least one terminal.
            // hideTerminalList above has already hidden it for other cases.
            boolean haveTerminals = (terminalList!=null && terminalList.size()> 0);
            if(haveTerminals){
                showTerminalList();
            }
        }
        handleEmailPhoneViews();
        initialDatePicker();
        showErrorMessagesNext("", false);
    }

    /**
     * Collapses first so no old items remain, then shows the stored terminal name if there is one.
     */
    private void showTerminalList(){
        collapseTerminalList();
        if(terminalName!=null && !terminalName.isEmpty()){
            tv_terminal.setText(terminalName);
        }
        ll_terminal_list.setVisibility(View.VISIBLE);
    }

    private void hideTerminalList(){
        ll_terminal_list.setVisibility(View.GONE);
        collapseTerminalList();
    }

    /**
     * Does nothing when the list is already collapsed, so it can be called at any time.
     */
    private void collapseTerminalList(){
        if(b_terminal){
            im_terminal.setImageResource(R.drawable.ubi_image_button_down_triangle);
            ll_terminal_item.removeAllViews();
            b_terminal = false;
            tv_terminal.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
        }
    }
    /**
     * Resets every item to white with grey text. Each child must contain both tv_item and rl_im.
     */
    public void select_col(LinearLayout parent_layout){
        for(int i=0;i<parent_layout.getChildCount();i++){
            ((TextView) parent_layout.getChildAt(i).findViewById(R.id.tv_item)).setBackgroundResource(R.color.white);
            ((TextView) parent_layout.getChildAt(i).findViewById(R.id.tv_item)).setTextColor(getResources().getColor(R.color.reg_text_grey_1));
            parent_layout.getChildAt(i).findViewById(R.id.rl_im).setBackgroundResource(R.color.white);
        }
    }
    private void initialDatePicker(){
        initialDatePicker(today);
    }
    /**
     * A null date leaves apptDate alone, marks no day, and uses the calendar's init without a
     * start day.
     */
    private void initialDatePicker(Date today){
        Log.v("New_Appt_Search_Cntr", "initialDatePicker() : date = " + today);
        if (today != null) {
            initialApptDate(today);
        }
        if (isSelectedCalender) {
            try {
                // Only the calendar copy takes the period from appointment_new, for example 14
                // becomes 13. A read failure keeps the period from the extras.
                period = HPH_Appconfig.appointment_new.getInt("appointment_period") - 1;
            } catch (Exception e) {
            }
        }
        events = new HashSet<Date>();
        if (today != null) {
            events.add(today);
        }
        // the calendar view and its day handler are set up only once
        if (cv == null) {
            cv = (HPH_CalendarView) findViewById(R.id.calendar_view);
            eventHandler = new HPH_CalendarView.EventHandler() {

                @Override
                public void onDayPress(Date date) {
                    showErrorMessagesNext("", false);

                    // A day press replaces both the server-format date and the display string; the
                    // next-button error is cleared first.
                    apptDate = HPH_Appconfig.getdate(date);

                    dateString = display_df.format(date.getTime());
                }

                @Override
                public void onDayLongPress(Date date) {
                }
            };
            cv.setEventHandler(eventHandler);
        }
        // The analytics parameters are set after each init.
        if (today != null) {
            cv.init(events, period, today);
            setCalendarViewAnalyticsParameter(cv);
        } else {
            cv.init(events, period);
            setCalendarViewAnalyticsParameter(cv);
        }
    }
    /**
     * The category follows isEditAppt. The labels for previous month, next month, back, next and
     * day tap are passed to the calendar as one parameter object.
     */
    public void setCalendarViewAnalyticsParameter(HPH_CalendarView cv) {
        if (cv != null) {
            String category = isEditAppt() ? HPH_Appconfig.ga_cate_edit_tas_appt : HPH_Appconfig.ga_cate_new_tas_appt;
            HPH_CalendarView.CalendarAnalyticsParameter parameter = new HPH_CalendarView.CalendarAnalyticsParameter(category,HPH_Appconfig.ga_label_previous_month_tab,HPH_Appconfig.ga_label_end_date_next_month_tab,HPH_Appconfig.ga_label_back_to_container_search_detail,HPH_Appconfig.ga_label_next_to_time_btn,HPH_Appconfig.ga_label_date_tab);
            cv.setAnalyticsParameter(parameter);
        }
    }

    /**
     * display_df must already be set, which onCreate does before init.
     */
    private void initialApptDate(Date today){
        apptDate = HPH_Appconfig.getdate(today);
        dateString = display_df.format(today.getTime());
    }

    /**
     * Re-enables the check button and hides its spinner. It runs for every search reply, success
     * or failure.
     */
    private void stopLoadingAnimation() {

        rl_check_cntr.setEnabled(true);
        fl_loading.setVisibility(View.GONE);

        HPH_Animation.stopAnimation(rotateAnimation);
    }

    private void stopLoadingAnimationNext() {
        rl_next.setEnabled(true);
        fl_loading_next.setVisibility(View.GONE);

        HPH_Animation.stopAnimation(rotateAnimation_next);
    }

    /**
     * The error look goes on every search field, hidden or not. Only the main container field is
     * skipped for empty pick-up.
     */
    private void showErrorBgSearchCntr() {
        if (job_type != empty_container_pick_up) {
            rl_search_cntr.setBackgroundResource(R.drawable.error_text_field_background);
            tv_cntr_num.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
            et_cntr_num.setBackgroundColor(getResources().getColor(R.color.error_field_body));
        }
        coreor_rl_search_cntr.setBackgroundResource(R.drawable.error_text_field_background);
        coreor_tv_cntr_num.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
        coreor_et_cntr_num.setBackgroundColor(getResources().getColor(R.color.error_field_body));
        booking_rl_search_cntr.setBackgroundResource(R.drawable.error_text_field_background);
        booking_tv_cntr_num.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
        booking_et_cntr_num.setBackgroundColor(getResources().getColor(R.color.error_field_body));
        driver_id_rl_search_cntr.setBackgroundResource(R.drawable.error_text_field_background);
        driver_id_tv_cntr_num.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
        driver_id_et_cntr_num.setBackgroundColor(getResources().getColor(R.color.error_field_body));

        HPH_CustomViewHelper.setEditTextIsErrorState(cv_et_owner_or_shipping_line, true);
        HPH_CustomViewHelper.setDropdownIsErrorState(cv_dropdown_container_size, true);
        input_container_size.setErrorState(true);
        input_container_size.setIconVisible(HPH_TextInputBox.Icon.ERROR, true);
        input_container_type.setErrorState(true);
        input_container_type.setIconVisible(HPH_TextInputBox.Icon.ERROR, true);
    }

    /**
     * Undoes showErrorBgSearchCntr and also hides the four field error icons. Callers follow it
     * with showErrorMessages("", false) to reset the button.
     */
    private void dismissErrorBgSearchCntr() {
        iv_error.setVisibility(View.GONE);
        coreor_iv_error.setVisibility(View.GONE);
        booking_iv_error.setVisibility(View.GONE);
        driver_id_iv_error.setVisibility(View.GONE);

        rl_search_cntr.setBackgroundColor(getResources().getColor(R.color.white));
        booking_rl_search_cntr.setBackgroundColor(getResources().getColor(R.color.white));
        coreor_rl_search_cntr.setBackgroundColor(getResources().getColor(R.color.white));
        driver_id_rl_search_cntr.setBackgroundColor(getResources().getColor(R.color.white));

        tv_cntr_num.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm_3));
        coreor_tv_cntr_num.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm_3));
        booking_tv_cntr_num.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm_3));
        driver_id_tv_cntr_num.setTextColor(getResources().getColor(R.color.reg_text_grey_1_dnm_3));

        et_cntr_num.setBackgroundColor(getResources().getColor(R.color.white));
        coreor_et_cntr_num.setBackgroundColor(getResources().getColor(R.color.white));
        booking_et_cntr_num.setBackgroundColor(getResources().getColor(R.color.white));
        driver_id_et_cntr_num.setBackgroundColor(getResources().getColor(R.color.white));

        HPH_CustomViewHelper.setEditTextIsErrorState(cv_et_owner_or_shipping_line, false);
        HPH_CustomViewHelper.setDropdownIsErrorState(cv_dropdown_container_size, false);
        input_container_size.setErrorState(false);
        input_container_size.setIconVisible(HPH_TextInputBox.Icon.ERROR, false);
        input_container_type.setErrorState(false);
        input_container_type.setIconVisible(HPH_TextInputBox.Icon.ERROR, false);
    }

    /**
     * In error mode the button text is replaced by msg on a red background, and checkIsError
     * blocks clicks until a field edit or pick calls this with false.
     */
    private void showErrorMessages(String msg, boolean isError) {
        if (isError) {
            tx_err_hint.setText(msg);
            tx_err_hint.setVisibility(View.VISIBLE);
            tx_check_cntr.setVisibility(View.GONE);
            rl_check_cntr.setBackgroundColor(getResources().getColor(R.color.hph_red));

            error_icon.setVisibility(View.VISIBLE);

            checkIsError = true;

            // For empty pick-up the container field is optional, so it and the driver ID field
            // keep their icons.
            if (job_type != empty_container_pick_up) {
                iv_error.setVisibility(View.VISIBLE);
                iv_tick.setVisibility(View.GONE);
                driver_id_iv_error.setVisibility(View.VISIBLE);
                driver_id_iv_tick.setVisibility(View.GONE);
            }
            coreor_iv_error.setVisibility(View.VISIBLE);
            booking_iv_error.setVisibility(View.VISIBLE);

            HPH_CustomViewHelper.setEditTextIconVisible(cv_et_owner_or_shipping_line, HPH_CustomViewHelper.CVIcon.error, true);
            HPH_CustomViewHelper.setDropdownIconVisible(cv_dropdown_container_size, HPH_CustomViewHelper.CVIcon.error, true);
        } else {
            tx_err_hint.setText(msg);
            tx_err_hint.setVisibility(View.GONE);
            tx_check_cntr.setVisibility(View.VISIBLE);
            rl_check_cntr.setBackgroundColor(getResources().getColor(R.color.highlight_blue));

            error_icon.setVisibility(View.GONE);

            checkIsError = false;

            iv_error.setVisibility(View.GONE);
            driver_id_iv_error.setVisibility(View.GONE);
            coreor_iv_error.setVisibility(View.GONE);
            booking_iv_error.setVisibility(View.GONE);

            HPH_CustomViewHelper.setEditTextIconVisible(cv_et_owner_or_shipping_line, HPH_CustomViewHelper.CVIcon.error, false);
            HPH_CustomViewHelper.setDropdownIconVisible(cv_dropdown_container_size, HPH_CustomViewHelper.CVIcon.error, false);
        }
    }

    /**
     * Same pattern as showErrorMessages, but for the next button; it only sets checkIsErrorNext
     * and the look.
     */
    private void showErrorMessagesNext(String msg, boolean isError) {
        if (isError) {
            tx_err_hint_next.setText(msg);
            tx_err_hint_next.setVisibility(View.VISIBLE);
            tx_next.setVisibility(View.GONE);
            rl_next.setBackgroundColor(getResources().getColor(R.color.hph_red));

            error_icon_next.setVisibility(View.VISIBLE);

            checkIsErrorNext = true;
        } else {
            tx_err_hint_next.setText(msg);
            tx_err_hint_next.setVisibility(View.GONE);
            tx_next.setVisibility(View.VISIBLE);
            rl_next.setBackgroundColor(getResources().getColor(R.color.highlight_blue));

            error_icon_next.setVisibility(View.GONE);
            checkIsErrorNext = false;
        }
    }

    /**
     * Builds the edit view from the read reply: the lists are filled from container_mode, the
     * container row is shown, and the calendar is set up and moved to the stored day when that day
     * is within range.
     */
    private void apptReadWsUpdate(Date selectedDate) {

        // container_id and container_mode were set by the read reply to the first pickup or
        // dropoff container, with "PI" or "GR".
        cntrId = container_id != null ? container_id : "";
        cntrMode = container_mode != null ? container_mode : "";

        pickupList = new ArrayList<>();
        dropoffList = new ArrayList<>();

        if(HPH_Appconfig.isPickup(cntrMode))
            pickupList.add(cntrId);
        else if(HPH_Appconfig.isGround(cntrMode))
            dropoffList.add(cntrId);


        initialCntrList();

        ll_search_cntr.setVisibility(View.GONE);
        ll_search_result.setVisibility(View.VISIBLE);
        ll_terminal_phone.setVisibility(View.VISIBLE);

        fl_cntr_type.setVisibility(View.GONE);

        // Drivers and agents see neither the container list nor the terminal and phone rows when
        // editing.
        if (user_type_from_read.equals(user_type_driver) || user_type_from_read.equals(user_type_agent)) {
            ll_search_result.setVisibility(View.VISIBLE);
            ll_cntr_list_main.setVisibility(View.GONE);
            ll_terminal_phone.setVisibility(View.GONE);
        }

        handleEmailPhoneViews();

        // The calendar is first set up with today, so cv exists before isValidDate is asked about
        // the stored day.
        initialDatePicker();
        if (cv != null && cv.isValidDate(selectedDate)) {
            Log.v("New_Appt_Search_Cntr", "apptReadWsUpdate() : isValidDate = true");
            this.initialDatePicker(selectedDate);
        }
    }

    /**
     * Adds one row for the container, with the pickup or ground icon. An unknown mode leaves the
     * list empty but visible.
     */
    private void initialCntrList() {
        try {
            ll_cntr_list_main.setVisibility(View.VISIBLE);
            ll_cntr_list.removeAllViews();
            if(HPH_Appconfig.isPickup(container_mode)) {
                View v = inflater.inflate(R.layout.hph_tas_view_cntr_row, null);
                v.findViewById(R.id.include_pickup).setVisibility(View.VISIBLE);
                v.findViewById(R.id.include_ground).setVisibility(View.GONE);
                ((TextView) v.findViewById(R.id.tv_cntr_num)).setText(container_id);
                ll_cntr_list.addView(v);
            }else if(HPH_Appconfig.isGround(container_mode)){
                View v = inflater.inflate(R.layout.hph_tas_view_cntr_row, null);
                v.findViewById(R.id.include_pickup).setVisibility(View.GONE);
                v.findViewById(R.id.include_ground).setVisibility(View.VISIBLE);
                ((TextView) v.findViewById(R.id.tv_cntr_num)).setText(container_id);
                ll_cntr_list.addView(v);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first entry, or "" when the array is empty or the entry is not a string.
     */
    private String getCntr(JSONArray ja) {
        try {
            return ja.getString(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private void showDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(HPH_TAS_New_Appt_Search_Cntr.this);
        builder.setMessage(msg);

        // The OK button only closes the dialog.
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        builder.show();
    }

    private void showAlertMessage() {
        HPH_WebserviceData data = new HPH_WebserviceData();
        data.id = HPH_Appconfig.id_tas_appointment_alert;
        data.url = HPH_Appconfig.url_tas_appointment_alert;
        // The device language code is sent. The reply is shown in a dialog when its message is
        // non-empty.
        String language = Locale.getDefault().getLanguage();

        if (language.equals("es_MX")) {
            language = "es";
        } else if (language.equals("en_MX") || language.equals("en_GB")) {
            language = "en";
        }
        data.request_json = HPH_WebserviceManager.getJSONObject_tas_appointment_alert(language);
        HPH_WebserviceManager.manager().hph_request_other(data);
    }

    /**
     * Adds the line-code fragment with the ReturnLineCode action; the picked code comes back to
     * the opener as a lineCode result.
     */
    private void actionSelectShippingCodeControl() {
        ll_frag_shipping_codes_container.setVisibility(View.VISIBLE);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        HPH_VesselProductivity fragment = HPH_VesselProductivity.newInstance(getResources().getString(R.string.tas_owner_shipping_line_title)
                ,this.listRefShippingCodes
                , HPH_VesselProductivity.OnLineCodeClickAction.ReturnLineCode);

        fragmentTransaction.add(ll_frag_shipping_codes_container.getId(),
                fragment, "test");
        fragmentTransaction.commit();
    }

    // Shows the pre-filled details for the chosen job type and wires the date and next buttons
    private void CTNStep2Control() {

        // Everything shown here comes from the extras filled by the search reply, so no request is
        // sent. The date field opens the calendar copy, and the check button opens the summary.
        ll_search_cntr.setVisibility(View.VISIBLE);
        include_ground_for_agent_driver.setVisibility(View.GONE);
        include_pickup_for_agent_driver.setVisibility(View.GONE);

        tv_cntr_type_pickup.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/montserrat_regular.otf"));

        tv_cntr_type_ground.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/montserrat_regular.otf"));

        // The type label under the step-two icon follows the job type; for example, code 2 shows
        // the full pick-up text.
        if (jobType_for_bundle == full_container_pick_up) {
            include_pickup_for_agent_driver.setVisibility(View.VISIBLE);

            tv_cntr_type_pickup.setText(R.string.tas_full_container_pick_up);

        } else if (jobType_for_bundle == full_container_grounding) {
            include_ground_for_agent_driver.setVisibility(View.VISIBLE);
            tv_cntr_type_ground.setText(R.string.tas_full_container_grounding);

        } else if (jobType_for_bundle == empty_container_grounding) {
            include_ground_for_agent_driver.setVisibility(View.VISIBLE);
            tv_cntr_type_ground.setText(R.string.tas_empty_container_grounding);

        } else if (jobType_for_bundle == empty_container_pick_up) {
            include_pickup_for_agent_driver.setVisibility(View.VISIBLE);
            tv_cntr_type_pickup.setText(R.string.tas_empty_container_pick_up);
        }

        et_cntr_num.setHint(R.string.instruction_hint_cntr_search);
        coreor_et_cntr_num.setHint(R.string.item_coreor_hint);
        booking_et_cntr_num.setHint(R.string.item_booking_hint);
        driver_id_et_cntr_num.setHint(R.string.item_driver_id_hint);
        HPH_CustomViewHelper.setEditTextHint(cv_et_select_date_and_time, this.getString(R.string.item_date_and_time_hint));
        tv_cntr_num.setText(R.string.tas_cntr_number);
        coreor_tv_cntr_num.setText(R.string.item_title_coreor);
        booking_tv_cntr_num.setText(R.string.item_title_booking);
        // A driver gets the mandatory driver ID label; all other user types get the plain label.
        if (this.user_type.equals(user_type_driver)) {
            driver_id_tv_cntr_num.setText(R.string.item_title_driver_id_mandatory);
        } else {
            driver_id_tv_cntr_num.setText(R.string.item_title_driver_id);
        }
        HPH_CustomViewHelper.setEditTextLabel(cv_et_select_date_and_time, getString(R.string.item_title_date_and_time));
        tx_check_cntr.setText(R.string.tas_next);
        iv_delete.setVisibility(View.GONE);
        booking_iv_delete.setVisibility(View.GONE);
        coreor_iv_delete.setVisibility(View.GONE);
        HPH_CustomViewHelper.setEditTextIconVisible(cv_et_select_date_and_time, HPH_CustomViewHelper.CVIcon.delete, false);

        HPH_CustomViewHelper.setEditTextIconVisible(cv_et_select_date_and_time, HPH_CustomViewHelper.CVIcon.custom, true);
        HPH_CustomViewHelper.setEditTextCustomIcon(cv_et_select_date_and_time,getResources().getDrawable(R.drawable.btn_search));
        iv_tick.setVisibility(View.VISIBLE);
        booking_iv_tick.setVisibility(View.VISIBLE);
        coreor_iv_tick.setVisibility(View.VISIBLE);
        HPH_CustomViewHelper.setEditTextIconVisible(cv_et_select_date_and_time, HPH_CustomViewHelper.CVIcon.tick, false);

        driver_id_iv_delete.setVisibility(View.VISIBLE);
        driver_id_et_cntr_num.setVisibility(View.VISIBLE);
        driver_id_tv_cntr_num.setVisibility(View.VISIBLE);
        driver_id_iv_tick.setVisibility(View.GONE);
        cv_et_select_date_and_time.setVisibility(View.VISIBLE);
        view4_for_driver_id.setVisibility(View.VISIBLE);
        et_select_date_and_time.setFocusable(false);
        et_select_date_and_time.setCursorVisible(false);
        et_select_date_and_time.setClickable(true);
        et_select_date_and_time.setFocusableInTouchMode(false);
        hph_tas_view_driver_id.setVisibility(View.GONE);
        view5_for_date_and_time.setVisibility(View.GONE);

        cv_et_owner_or_shipping_line.setVisibility(View.GONE);
        cv_dropdown_container_size.setVisibility(View.GONE);
        separator_for_owner_or_shipping_line.setVisibility(View.GONE);
        separator_for_container_size.setVisibility(View.GONE);

        // The driver ID row appears only when the search reply said "1" in show_driver_id_btn, and
        // it is pre-filled with the returned driver ID.
        if (driverNumberShow.equals("1")) {
            hph_tas_view_driver_id.setVisibility(View.VISIBLE);
            driver_id_iv_delete.setVisibility(View.VISIBLE);
            driver_id_et_cntr_num.setVisibility(View.VISIBLE);
            driver_id_tv_cntr_num.setVisibility(View.VISIBLE);
            driver_id_iv_tick.setVisibility(View.GONE);
            view5_for_date_and_time.setVisibility(View.VISIBLE);
            driver_id_et_cntr_num.setText(driver_id);
        }

        // set the search style for the different job types
        if (jobType_for_bundle == full_container_grounding) {
            hph_tas_view_search_cntr.setVisibility(View.VISIBLE);
            view1_for_job_type.setVisibility(View.VISIBLE);
            hph_tas_view_booking_reference.setVisibility(View.VISIBLE);
            view3_for_booking_ref.setVisibility(View.VISIBLE);
            fl_check_cntr.setVisibility(View.VISIBLE);
            view2_for_coreor.setVisibility(View.GONE);
            hph_tas_view_coreor_number.setVisibility(View.GONE);
            // Values are filled and then locked, so the user can only look at them.
            et_cntr_num.setText(containerNumber);
            booking_et_cntr_num.setText(bookingNumber);
            et_cntr_num.setEnabled(false);
            booking_et_cntr_num.setEnabled(false);

            cv_et_owner_or_shipping_line.setVisibility(View.VISIBLE);
            separator_for_owner_or_shipping_line.setVisibility(View.VISIBLE);
            HPH_CustomViewHelper.setEditTextContent(cv_et_owner_or_shipping_line, owner);
            HPH_CustomViewHelper.setEditTextEditable(cv_et_owner_or_shipping_line, false);
            // Removing the listeners stops the owner field from opening the chooser in step two.
            cv_et_owner_or_shipping_line.setOnClickListener(null);
            if (this.et_owner_or_shipping_line != null) {
                this.et_owner_or_shipping_line.setOnClickListener(null);
            }
            HPH_CustomViewHelper.setEditTextIconVisible(cv_et_owner_or_shipping_line, HPH_CustomViewHelper.CVIcon.tick, true);
            HPH_CustomViewHelper.setEditTextIconVisible(cv_et_owner_or_shipping_line, HPH_CustomViewHelper.CVIcon.delete, false);
            HPH_CustomViewHelper.setEditTextIconVisible(cv_et_owner_or_shipping_line, HPH_CustomViewHelper.CVIcon.custom, false);

            separator_for_input_container_size.setVisibility(View.VISIBLE);
            input_container_size.setVisibility(View.VISIBLE);
            input_container_size.setText(this.container_size);
            input_container_size.setReadOnly();
            input_container_size.setOnlyOneIconVisible(HPH_TextInputBox.Icon.TICK);

            separator_for_input_container_type.setVisibility(View.VISIBLE);
            input_container_type.setVisibility(View.VISIBLE);
            input_container_type.setText(this.container_type);
            input_container_type.setReadOnly();
            input_container_type.setOnlyOneIconVisible(HPH_TextInputBox.Icon.TICK);

            // The second request takes the focus, so the booking field ends up focused.
            et_cntr_num.requestFocus();
            booking_et_cntr_num.requestFocus();
        }
        else if (jobType_for_bundle == full_container_pick_up) {
            hph_tas_view_search_cntr.setVisibility(View.VISIBLE);
            view1_for_job_type.setVisibility(View.VISIBLE);
            hph_tas_view_coreor_number.setVisibility(View.VISIBLE);
            view2_for_coreor.setVisibility(View.VISIBLE);
            fl_check_cntr.setVisibility(View.VISIBLE);
            view3_for_booking_ref.setVisibility(View.GONE);
            hph_tas_view_booking_reference.setVisibility(View.GONE);
            et_cntr_num.setEnabled(false);
            coreor_et_cntr_num.setEnabled(false);
            et_cntr_num.setText(containerNumber);
            coreor_et_cntr_num.setText(coreorNumber);

            // The coreor field ends up with the focus.
            et_cntr_num.requestFocus();
            coreor_et_cntr_num.requestFocus();
        }
        else if (jobType_for_bundle == empty_container_grounding) {
            hph_tas_view_search_cntr.setVisibility(View.VISIBLE);
            view1_for_job_type.setVisibility(View.VISIBLE);
            hph_tas_view_booking_reference.setVisibility(View.GONE);
            view3_for_booking_ref.setVisibility(View.GONE);
            fl_check_cntr.setVisibility(View.VISIBLE);
            hph_tas_view_coreor_number.setVisibility(View.GONE);
            view2_for_coreor.setVisibility(View.GONE);

            cv_et_owner_or_shipping_line.setVisibility(View.VISIBLE);
            separator_for_owner_or_shipping_line.setVisibility(View.VISIBLE);
            HPH_CustomViewHelper.setEditTextContent(cv_et_owner_or_shipping_line, owner);
            HPH_CustomViewHelper.setEditTextEditable(cv_et_owner_or_shipping_line, false);
            cv_et_owner_or_shipping_line.setOnClickListener(null);
            if (this.et_owner_or_shipping_line != null) {
                this.et_owner_or_shipping_line.setOnClickListener(null);
            }
            HPH_CustomViewHelper.setEditTextIconVisible(cv_et_owner_or_shipping_line, HPH_CustomViewHelper.CVIcon.tick, true);
            HPH_CustomViewHelper.setEditTextIconVisible(cv_et_owner_or_shipping_line, HPH_CustomViewHelper.CVIcon.delete, false);
            HPH_CustomViewHelper.setEditTextIconVisible(cv_et_owner_or_shipping_line, HPH_CustomViewHelper.CVIcon.custom, false);

            et_cntr_num.setEnabled(false);
            et_cntr_num.setText(containerNumber);
            et_cntr_num.requestFocus();

            separator_for_input_container_size.setVisibility(View.VISIBLE);
            input_container_size.setVisibility(View.VISIBLE);
            input_container_size.setText(this.container_size);
            input_container_size.setReadOnly();
            input_container_size.setOnlyOneIconVisible(HPH_TextInputBox.Icon.TICK);

            separator_for_input_container_type.setVisibility(View.VISIBLE);
            input_container_type.setVisibility(View.VISIBLE);
            input_container_type.setText(this.container_type);
            input_container_type.setReadOnly();
            input_container_type.setOnlyOneIconVisible(HPH_TextInputBox.Icon.TICK);
        }
        else if(jobType_for_bundle == empty_container_pick_up){
            // The container number is shown only when the extras carried one; otherwise the row is
            // hidden.
            if (!TextUtils.isEmpty(this.container_id)) {
                hph_tas_view_search_cntr.setVisibility(View.VISIBLE);
                tv_cntr_num.setText(R.string.tas_container_number_optional);
                view1_for_job_type.setVisibility(View.VISIBLE);
            } else {
                hph_tas_view_search_cntr.setVisibility(View.GONE);
            }

            hph_tas_view_booking_reference.setVisibility(View.VISIBLE);
            view3_for_booking_ref.setVisibility(View.VISIBLE);

            fl_check_cntr.setVisibility(View.VISIBLE);
            hph_tas_view_coreor_number.setVisibility(View.GONE);
            view2_for_coreor.setVisibility(View.GONE);

            cv_et_owner_or_shipping_line.setVisibility(View.VISIBLE);
            input_container_size.setVisibility(View.VISIBLE);
            input_container_type.setVisibility(View.VISIBLE);

            separator_for_owner_or_shipping_line.setVisibility(View.VISIBLE);
            separator_for_container_size.setVisibility(View.VISIBLE);
            separator_for_input_container_type.setVisibility(View.VISIBLE);

            // The hint is emptied, so a missing number shows a blank locked field.
            et_cntr_num.setHint("");

            HPH_CustomViewHelper.setEditTextContent(cv_et_owner_or_shipping_line, owner);
            HPH_CustomViewHelper.setEditTextEditable(cv_et_owner_or_shipping_line, false);
            cv_et_owner_or_shipping_line.setOnClickListener(null);
            if (this.et_owner_or_shipping_line != null) {
                this.et_owner_or_shipping_line.setOnClickListener(null);
            }
            HPH_CustomViewHelper.setEditTextIconVisible(cv_et_owner_or_shipping_line, HPH_CustomViewHelper.CVIcon.tick, true);
            HPH_CustomViewHelper.setEditTextIconVisible(cv_et_owner_or_shipping_line, HPH_CustomViewHelper.CVIcon.delete, false);
            HPH_CustomViewHelper.setEditTextIconVisible(cv_et_owner_or_shipping_line, HPH_CustomViewHelper.CVIcon.custom, false);

            // container size
            input_container_size.setOnClickListener(null);
            // Size and type are set read-only by turning off editing instead of calling
            // setReadOnly as the other branches do.
            input_container_size.setEditable(false);
            input_container_size.setText(container_size);
            input_container_size.setOnlyOneIconVisible(HPH_TextInputBox.Icon.TICK);

            input_container_type.setOnClickListener(null);
            input_container_type.setEditable(false);
            input_container_type.setText(container_type);
            input_container_type.setOnlyOneIconVisible(HPH_TextInputBox.Icon.TICK);

            et_cntr_num.setEnabled(false);
            et_cntr_num.setText(containerNumber);
            booking_et_cntr_num.setEnabled(false);
            booking_et_cntr_num.setText(bookingNumber);

            booking_et_cntr_num.requestFocus();

        }

        // Both the wrapper and the inner field start the calendar copy, which receives the job
        // type as a String "type".
        cv_et_select_date_and_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HPH_Appconfig.setga(HPH_Appconfig.ga_cate_new_tas_appt, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_date_and_time_tab);

                hideKeyboard();
                Intent intent = new Intent(HPH_TAS_New_Appt_Search_Cntr.this,
                        HPH_TAS_New_Appt_Search_Cntr.class);
                Bundle bundle = new Bundle();
                bundle.putString("type", Integer.valueOf(jobType_for_bundle).toString());
                bundle.putBoolean(HPH_Appconfig.tas_new_appointment_CTN_selected_calender, true);
                bundle.putBoolean("key_is_from_truck_manifest", enterFromTruckManifest);
                bundle.putString(HPH_Appconfig.ga_back_btn_category_key, HPH_Appconfig.ga_cate_new_tas_appt);
                bundle.putString(HPH_Appconfig.ga_back_btn_label_key, HPH_Appconfig.ga_label_back_to_container_search_detail);
                startActivityForResult(intent.putExtras(bundle),
                        HPH_Appconfig.id_act_back_finish);
            }
        });

        et_select_date_and_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HPH_Appconfig.setga(HPH_Appconfig.ga_cate_new_tas_appt, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_date_and_time_tab);

                hideKeyboard();
                Intent intent = new Intent(HPH_TAS_New_Appt_Search_Cntr.this, HPH_TAS_New_Appt_Search_Cntr.class);
                Bundle bundle = new Bundle();
                bundle.putString("type", Integer.valueOf(jobType_for_bundle).toString());
                bundle.putBoolean(HPH_Appconfig.tas_new_appointment_CTN_selected_calender, true);
                bundle.putBoolean("key_is_from_truck_manifest", enterFromTruckManifest);
                bundle.putString(HPH_Appconfig.ga_back_btn_category_key, HPH_Appconfig.ga_cate_new_tas_appt);
                bundle.putString(HPH_Appconfig.ga_back_btn_label_key, HPH_Appconfig.ga_label_back_to_container_search_detail);
                startActivityForResult(intent.putExtras(bundle), HPH_Appconfig.id_act_back_finish);
            }
        });

        // Replaces the check button listener set in init. Next goes to the summary with the date
        // and time returned by the calendar chain and the driver ID typed here.
        rl_check_cntr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("New_Appt_Search_Cntr", "rl_check_cntr(): entry. case 100");
                // The typed driver ID is read at tap time, so edits after pre-fill are sent.
                driver_id_for_bundle = driver_id_et_cntr_num.getText().toString();

                if (isEditAppt || isEditDriverIdAppt) {
                    HPH_Appconfig.setga(HPH_Appconfig.ga_cate_edit_tas_appt, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_next_to_summary_btn);
                } else {
                    HPH_Appconfig.setga(HPH_Appconfig.ga_cate_new_tas_appt, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_next_to_summary_btn);
                }

                Intent intent = new Intent();
                intent.setClass(HPH_TAS_New_Appt_Search_Cntr.this, HPH_TAS_New_Appt_Summary.class);
                Bundle bundle = new Bundle();
                bundle.putString("timeformat", timeformat);
                bundle.putString("dateformat", dateformat);
                bundle.putString("date", date);
                bundle.putString("time", time);
                bundle.putString("type", Integer.valueOf(jobType_for_bundle).toString());
                bundle.putString("driver_id", driver_id_for_bundle);
                bundle.putBoolean("key_is_from_truck_manifest", enterFromTruckManifest);
                startActivityForResult(intent.putExtras(bundle), HPH_Appconfig.id_act_back_finish);
            }
        });
    }

	// Copies the stored read-containers values into this activity's container fields.
	private void getReadContainersArray() {
		// Fields are assigned in order, so a missing key stops the copy there and leaves the later
		// fields unchanged.
		try {
			job_type_selected = HPH_Appconfig.appointment_read_containers
					.getString("job_type");
			container_id = HPH_Appconfig.appointment_read_containers
					.getString("container_id");
			container_mode = HPH_Appconfig.appointment_read_containers
					.getString("container_mode");
			full_empty_indr = HPH_Appconfig.appointment_read_containers
					.getString("full_empty_indr");
			booking_no = HPH_Appconfig.appointment_read_containers
					.getString("booking_no");
			coreor_number = HPH_Appconfig.appointment_read_containers
					.getString("coreor_number");

			container_size = HPH_Appconfig.appointment_read_containers
					.getString("container_size");
			container_type = HPH_Appconfig.appointment_read_containers
					.getString("container_type");
			voy_company_code = HPH_Appconfig.appointment_read_containers
					.getString("voy_company_code");
			voy_vessel_code = HPH_Appconfig.appointment_read_containers
					.getString("voy_vessel_code");
			voy_voyage_code = HPH_Appconfig.appointment_read_containers
					.getString("voy_voyage_code");
			tractor_company_code = HPH_Appconfig.appointment_read_containers
					.getString("tractor_company_code");
			eido_pin = HPH_Appconfig.appointment_read_containers
					.getString("eido_pin");

			owner = HPH_Appconfig.appointment_read_containers
					.getString("container_owner");

		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	// Copies the stored appointment search values into this activity's container fields;
	// the job type comes from the current search selection.
	private void getWebServiceContainersInfo() {
		// Same partial-copy rule as getReadContainersArray. The job type comes from the "type"
		// extra of the calendar copy rather than from the JSON.
		try {
			job_type_selected = job_type_search_selected;
			container_id = HPH_Appconfig.appointment_search
					.getString("container_id");
			container_mode = HPH_Appconfig.appointment_search
					.getString("container_mode");
			full_empty_indr = HPH_Appconfig.appointment_search
					.getString("full_empty_indr");
			booking_no = HPH_Appconfig.appointment_search
					.getString("booking_no");
			coreor_number = HPH_Appconfig.appointment_search
					.getString("coreor_number");

			container_size = HPH_Appconfig.appointment_search
					.getString("container_size");
			container_type = HPH_Appconfig.appointment_search
					.getString("container_type");
			voy_company_code = HPH_Appconfig.appointment_search
					.getString("voy_company_code");
			voy_vessel_code = HPH_Appconfig.appointment_search
					.getString("voy_vessel_code");
			voy_voyage_code = HPH_Appconfig.appointment_search
					.getString("voy_voyage_code");
			tractor_company_code = HPH_Appconfig.appointment_search
					.getString("tractor_company_code");
			eido_pin = HPH_Appconfig.appointment_search.getString("eido_pin");

			owner = HPH_Appconfig.appointment_search
					.getString("container_owner");

		} catch (Exception err) {
			err.printStackTrace();
		}
	}

    /**
     * Assigns the three user type codes again with the same values as their initializers.
     */
    static
    {
        user_type_agent			= "3";
        user_type_driver		= "2";
        user_type_normal		= "1";
    }

    @Override
    public void hph_response(HPH_WebserviceData data) {
        // The new-appointment reply: it stores terminals, shipping codes, sizes, user type and
        // period, and then shows the form that fits the user type.
        if(data.success && data.id == HPH_Appconfig.id_tas_appointment_new) {
            try{
                terminals = data.json.getJSONObject("data").getJSONArray("terminals");
                terminalList = new ArrayList<JSONObject>();

                // terminalId is reset so that a reply without terminals leaves it "".
                terminalId = "";

                if(terminals != null){
                    for(int i = 0; i < terminals.length(); i++){
                        terminalList.add(terminals.getJSONObject(i));

                        // The first terminal is the default choice.
                        if(i == 0) {
                            terminalId = terminals.getJSONObject(i).getString("terminal_id");
                            terminalName = terminals.getJSONObject(i).getString("terminal_name");

                            terminalId = terminalId == null ? "" : terminalId;
                            terminalName = terminalName == null ? "" : terminalName;
                        }
                    }
                }

                //shipping_code & container_sizes
                JSONObject objectIn = data.json.getJSONObject("data");
                Gson gson = new Gson();
                if(objectIn.has("shipping_codes")) {
                    JSONArray arrIn = objectIn.getJSONArray("shipping_codes");
                    // The TypeToken keeps the element type, so Gson builds TasShippingCode objects
                    // and not maps.
                    Type listType = new TypeToken<List<TasShippingCode>>() {}.getType();
                    listRefShippingCodes = gson.fromJson(arrIn.toString(), listType);
                    Log.d("New_Appt_Search_Cntr", "hph_response() id_tas_appointment_new: listRefShippingCodes.size = "
                            + listRefShippingCodes.size());
                }
                if(objectIn.has("container_sizes")) {
                    JSONArray arrIn = objectIn.getJSONArray("container_sizes");
                    Type listType = new TypeToken<List<HPH_ResponseTMGetData.HPH_ResponseTMGetDataContainerSize>>() {}.getType();
                    listRefContainerSizes = gson.fromJson(arrIn.toString(), listType);
                    Log.d("New_Appt_Search_Cntr", "hph_response() id_tas_appointment_new: listRefContainerSizes.size = "
                            + listRefContainerSizes.size());
                }

                //user_type & driver_id
                user_type = data.json.getJSONObject("data").getString("user_type");
                // driver_id is optional in this reply and defaults to "".
                driver_id = data.json.getJSONObject("data").has("driver_id") ? data.json.getJSONObject("data").getString("driver_id") : "";

                //UI refersh
                ll_search_cntr.setVisibility(View.VISIBLE);
                // The show-then-hide lines leave only ll_search_cntr visible. The user type
                // branches below then reveal their own fields.
                fl_check_cntr.setVisibility(View.VISIBLE);
                hph_tas_view_search_cntr.setVisibility(View.VISIBLE);
                fl_check_cntr.setVisibility(View.GONE);
                hph_tas_view_search_cntr.setVisibility(View.GONE);
                hph_tas_view_booking_reference.setVisibility(View.GONE);
                hph_tas_view_coreor_number.setVisibility(View.GONE);
                cv_et_select_date_and_time.setVisibility(View.GONE);
                hph_tas_view_driver_id.setVisibility(View.GONE);
                ll_hph_tas_job_type_view.setVisibility(View.GONE);

                view1_for_job_type.setVisibility(View.GONE);
                view2_for_coreor.setVisibility(View.GONE);
                view3_for_booking_ref.setVisibility(View.GONE);

                // Drivers and agents outside OICT see only the job type dropdown. In OICT they get
                // the container and driver ID fields, with the driver ID locked for drivers.
                if(user_type.equals(user_type_driver) || user_type.equals(user_type_agent)) {
                    if(!HPH_Appconfig.isOictTas(activity)) {
                        ll_search_cntr.setVisibility(View.VISIBLE);
                        ll_hph_tas_job_type_view.setVisibility(View.VISIBLE);

                        fl_check_cntr.setVisibility(View.GONE);
                        hph_tas_view_search_cntr.setVisibility(View.GONE);
                        hph_tas_view_booking_reference.setVisibility(View.GONE);
                        hph_tas_view_coreor_number.setVisibility(View.GONE);

                        coreor_et_cntr_num.setHint(R.string.item_coreor_hint);
                        et_cntr_num.setHint(R.string.instruction_hint_cntr_search);
                        booking_et_cntr_num.setHint(R.string.item_booking_hint);

                        tv_cntr_num.setText(R.string.tas_cntr_number);
                        coreor_tv_cntr_num.setText(R.string.item_title_coreor);
                        booking_tv_cntr_num.setText(R.string.item_title_booking);
                        tx_check_cntr.setText(R.string.button_text);
                    }else {
                        ll_search_cntr.setVisibility(View.VISIBLE);
                        fl_check_cntr.setVisibility(View.VISIBLE);
                        hph_tas_view_search_cntr.setVisibility(View.VISIBLE);
                        hph_tas_view_driver_id.setVisibility(View.VISIBLE);
                        separator_for_driver_id.setVisibility(View.VISIBLE);

                        driver_id_tv_cntr_num.setText(R.string.title_driver_id);
                        driver_id_et_cntr_num.setHint(R.string.item_driver_id_hint);

                        driver_id_et_cntr_num.setText(driver_id);

                        // A driver's own ID is shown but cannot be changed.
                        if(user_type.equals(user_type_driver)) {
                            driver_id_iv_delete.setVisibility(View.GONE);
                            driver_id_et_cntr_num.setEnabled(false);
                            driver_id_et_cntr_num.setCursorVisible(false);
                            driver_id_et_cntr_num.setClickable(false);
                            driver_id_et_cntr_num.setFocusable(false);
                            driver_id_et_cntr_num.setFocusableInTouchMode(false);
                            driver_id_et_cntr_num.setBackgroundResource(R.color.apply_layout_background);
                            driver_id_et_cntr_num.setTextColor(getResources().getColor(R.color.apply_EditText));


                            driver_id_rl_search_cntr.setBackgroundResource(R.color.apply_layout_background);
                            driver_id_tv_cntr_num.setTextColor(getResources().getColor(R.color.apply_EditText));
                        }
                    }
                }else if(user_type.equals(user_type_normal)) {
                    //for normal user
                    ll_search_cntr.setVisibility(View.VISIBLE);
                    // A normal user searches by container number only.
                    fl_check_cntr.setVisibility(View.VISIBLE);
                    hph_tas_view_search_cntr.setVisibility(View.VISIBLE);
                }

                // Stored for the calendar copy, which reads appointment_period and terminals from
                // HPH_Appconfig.appointment_new.
                period = data.json.getJSONObject("data").getInt("appointment_period")  - 1;
                HPH_Appconfig.appointment_new = data.json.getJSONObject("data");
                Log.v("New_Appt_Search_Cntr", "hph_request() : period = " + period);
                //create a list of events to be displayed on the calendar
                events = new HashSet<Date>();
                events.add(new Date()); //get current date

                //initiate the calendar picker
                cv = ((HPH_CalendarView)findViewById(R.id.calendar_view));
                // The calendar is set up here directly, so a later initialDatePicker finds cv and
                // reuses it.
                cv.init(events, period);

                // Does the same as the handler in initialDatePicker: a day press clears the next
                // error and stores the date.
                eventHandler = new HPH_CalendarView.EventHandler() {
                    @Override
                    public void onDayPress(Date date) {
                        if(isEditAppt){
                            boolean actionSetTimeSlot = true;
                        }
                        showErrorMessagesNext("",false);

                        apptDate = HPH_Appconfig.getdate(date);
                        dateString = display_df.format(date.getTime());
                    }

                    @Override
                    public void onDayLongPress(Date date) {
                    }
                };

                cv.setEventHandler(eventHandler);
                setCalendarViewAnalyticsParameter(cv);
            }catch(Exception e) {
                e.printStackTrace();
            }
        }else if(data.success && data.id == HPH_Appconfig.id_tas_appointment_read) {
            try {
                // The stored terminal ID comes first; its name is then looked up among the
                // terminals by matching ID.
                terminalId = data.json.getJSONObject("data").getString("terminal_id");
                terminals = data.json.getJSONObject("data").getJSONArray("terminals");
                terminalList = new ArrayList<JSONObject>();

                if (terminals != null) {
                    for (int i = 0; i < terminals.length(); i++) {
                        terminalList.add(terminals.getJSONObject(i));
                        String _terminalId = terminals.getJSONObject(i).getString("terminal_id");
                        String _terminalName = terminals.getJSONObject(i).getString("terminal_name");

                        if (terminalId != null) {
                            if (_terminalId.equals(terminalId)) {
                                terminalName = _terminalName;
                            }
                        }

                    }
                }

                //container_id & container_mode
                JSONArray jsonarrayPickup = data.json.getJSONObject("data").getJSONArray("pickup");
                JSONArray jsonarrayDropoff = data.json.getJSONObject("data").getJSONArray("dropoff");
                // A pickup container takes priority over a dropoff container; the mode is "PI" or
                // "GR" only when an ID was found.
                if( jsonarrayPickup != null && jsonarrayPickup.length() > 0){
                    container_id = getCntr(jsonarrayPickup);
                    container_mode = container_id !=null && !container_id.isEmpty() ? "PI" : "";
                }else if(jsonarrayDropoff != null && jsonarrayDropoff.length() > 0){
                    container_id = getCntr(jsonarrayDropoff);
                    container_mode = container_id !=null && !container_id.isEmpty() ? "GR" : "";
                }

                try{
                    HPH_Appconfig.appointment_search = new JSONObject();
                    Log.d("New_Appt_Search_Cntr", "id_tas_appointment_read.response(): entry");
                    // The first container of the read becomes the search record that the calendar
                    // copy later uses.
                    HPH_Appconfig.appointment_search = data.json.getJSONObject("data").getJSONArray("containers").getJSONObject(0);
                    Log.d("New_Appt_Search_Cntr", "id_tas_appointment_read.response(): " +
                            "HPH_Appconfig.appointment_search = " + (HPH_Appconfig.appointment_search == null ? "null" : HPH_Appconfig.appointment_search.toString()));
                }catch(Exception e) {
                    e.printStackTrace();
                }

            }catch(Exception e) {
                e.printStackTrace();
                Log.v("New_Appt_Search_Cntr", "hph_request() : id_tas_appointment_read : Exception = " + e);
            }

            // This try is separate from the one above, so a terminal or container parse failure
            // still lets the driver ID and period be read.
            try {

                try{
                    driver_id = data.json.getJSONObject("data").getString("driver_id");
                    Log.d("New_Appt_Search_Cntr", "hph_response(): driver_id = " + driver_id);

                    // The main field doubles as the driver ID field in driver-ID edit, so it
                    // receives the ID too.
                    et_cntr_num.setText(driver_id);

                    driver_id_et_cntr_num.setText(driver_id);
                    if(isEditDriverIdAppt) {
                        user_type = data.json.getJSONObject("data").getString("user_type");
                        appointment_id = data.json.getJSONObject("data").getString("appointment_id");
                        time = data.json.getJSONObject("data").getString("appointment_time");
                        date = data.json.getJSONObject("data").getString("appointment_date");
                        Date appointmentDate = HPH_Appconfig.getApptDate(date);
                        dateformat = display_df.format(appointmentDate.getTime());
                        // Seconds are appended to the stored time; for example, a time of "10"
                        // would become "10:00".
                        timeformat = time + ":00";
                    }
                    // Saves the formatted date and time, the terminal, and the date for
                    // onActivityResult and later screens. apptDate here is still today unless a
                    // day was pressed.
                    HPH_Appconfig.tas_ws_jsonObj = new JSONObject();
                    HPH_Appconfig.tas_ws_jsonObj.put(HPH_Appconfig.check_availability_ws_data, data.json.getJSONObject("data"));
                    HPH_Appconfig.tas_ws_jsonObj.put(HPH_Appconfig.appointment_date_formatted, dateformat);
                    HPH_Appconfig.tas_ws_jsonObj.put(HPH_Appconfig.appointment_time_formatted, timeformat);
                    HPH_Appconfig.tas_ws_jsonObj.put(HPH_Appconfig.appointment_time, time);

                    //for terminal info for edit appointment
                    HPH_Appconfig.tas_ws_jsonObj.put(HPH_Appconfig.terminal_id, terminalId);
                    HPH_Appconfig.tas_ws_jsonObj.put(HPH_Appconfig.terminal_name, terminalName);
                    HPH_Appconfig.tas_ws_jsonObj.put("appointment_date", apptDate);

                }catch(Exception e){
                    Log.e("New_Appt_Search_Cntr", "hph_response(): driver_id error " + e.toString());
                    e.printStackTrace();
                }
                // The mandatory label is used in OICT or for drivers.
                try {
                    if(HPH_Appconfig.isOictTas(activity) || user_type.equals(user_type_driver)) {
                        tv_cntr_num.setText(R.string.item_title_driver_id_mandatory);
                    }else {
                        tv_cntr_num.setText(R.string.item_title_driver_id);
                    }
                }catch(Exception e) {
                    Log.e("New_Appt_Search_Cntr", "hph_response(): update driver id label error " + e.toString());
                    e.printStackTrace();
                }

                Date appointment_date = HPH_Appconfig.getApptDate(data.json.getJSONObject("data").getString("appointment_date"));
                Log.v("New_Appt_Search_Cntr", "hph_request() : id_tas_appointment_read : appointment_date = " + appointment_date);
                period = data.json.getJSONObject("data").getInt("appointment_period") - 1;
                // An absent country_code or phone_number throws into the catch below, which shows
                // the server error in a dialog.
                String country_code = data.json.getJSONObject("data").getString("country_code");
                String phone_number = data.json.getJSONObject("data").getString("phone_number");
                ws_country_code = (country_code == null ? "" : country_code);
                ws_phone_number = (phone_number == null ? "" : phone_number);

                HPH_Appconfig.appointment_read_containers = data.json.getJSONObject("data").getJSONArray("containers").getJSONObject(0);

                // Only a full edit rebuilds the view here; driver-ID edit only needed the fields
                // set above.
                if(isEditAppt) {
                    user_type_from_read = data.json.getJSONObject("data").getString("user_type");
                    apptReadWsUpdate(appointment_date);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.v("New_Appt_Search_Cntr", "hph_request() : id_tas_appointment_read : Exception = " + e);
                try {
                    String error = data.json.getJSONObject("error").getString("message");
                    showDialog(error);

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }else if(data.success && data.id == HPH_Appconfig.id_tas_searchCntr) {
            try {
                // The value is discarded; a reply without a message throws into the error branch.
                data.json.getJSONObject("data").getString("message");
                cntrId = data.json.getJSONObject("data").getString("container_id");
                cntrMode = data.json.getJSONObject("data").getString("container_mode");
                cntrId = cntrId == null ? "" : cntrId;
                cntrMode = cntrMode == null ? "" : cntrMode;
                // The lists are rebuilt so that they hold only this container.
                pickupList = new ArrayList<String>();
                dropoffList = new ArrayList<String>();
                if(HPH_Appconfig.isPickup(cntrMode)){
                    pickupList.add(cntrId);
                }else if(HPH_Appconfig.isGround(cntrMode)){
                    dropoffList.add(cntrId);
                }

                // Drivers and agents outside OICT move to a step-two copy with every returned
                // value. Other users stay here and see the results through searchSuccess.
                if (!HPH_Appconfig.isOictTas(activity) && (user_type.equals(user_type_driver) || user_type.equals(user_type_agent))) {
                    // The reply is kept as the search record that the calendar copy reads.
                    HPH_Appconfig.appointment_search = data.json.getJSONObject("data");
                    String container_id = data.json.getJSONObject("data").getString("container_id");
                    String booking_no = data.json.getJSONObject("data").getString("booking_no");
                    String coreor_number = data.json.getJSONObject("data").getString("coreor_number");
                    String show_driver_id_btn = data.json.getJSONObject("data").getString("show_driver_id_btn");
                    String container_mode = data.json.getJSONObject("data").getString("container_mode");
                    String full_empty_indr = data.json.getJSONObject("data").getString("full_empty_indr");
                    String container_size = data.json.getJSONObject("data").getString("container_size");
                    String container_type = data.json.getJSONObject("data").getString("container_type");
                    String voy_company_code = data.json.getJSONObject("data").getString("voy_company_code");
                    String voy_vessel_code = data.json.getJSONObject("data").getString("voy_vessel_code");
                    String voy_voyage_code = data.json.getJSONObject("data").getString("voy_voyage_code");
                    String tractor_company_code = data.json.getJSONObject("data").getString("tractor_company_code");
                    String eido_pin = data.json.getJSONObject("data").getString("eido_pin");
                    String container_owner = data.json.getJSONObject("data").getString("container_owner");

                    String driver_id = data.json.getJSONObject("data").getString("driver_id");
                    Intent intent = new Intent(HPH_TAS_New_Appt_Search_Cntr.this, HPH_TAS_New_Appt_Search_Cntr.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean(HPH_Appconfig.tas_new_appointment_for_agnetdriver, true);
                    bundle.putString("user_type", user_type);
                    bundle.putString("container_id", container_id);
                    bundle.putString("booking_no", booking_no);
                    bundle.putString("coreor_number", coreor_number);
                    bundle.putString("show_driver_id_btn", show_driver_id_btn);
                    bundle.putString("container_mode", container_mode);
                    bundle.putString("full_empty_indr", full_empty_indr);
                    // putInt matches the getInt in getCTNStep2 on the step-two side.
                    bundle.putInt("type", job_type);
                    bundle.putString("container_size", container_size);
                    bundle.putString("container_type", container_type);
                    bundle.putString("voy_company_code", voy_company_code);
                    bundle.putString("voy_vessel_code", voy_vessel_code);
                    bundle.putString("voy_voyage_code", voy_voyage_code);
                    bundle.putString("tractor_company_code", tractor_company_code);
                    bundle.putString("eido_pin", eido_pin);
                    bundle.putString("container_owner", container_owner);
                    bundle.putString("driver_id", driver_id);

                    bundle.putBoolean("key_is_from_truck_manifest", enterFromTruckManifest);

                    //for ga analytics
                    bundle.putString(HPH_Appconfig.ga_back_btn_category_key, HPH_Appconfig.ga_cate_new_tas_appt);
                    bundle.putString(HPH_Appconfig.ga_back_btn_label_key, HPH_Appconfig.ga_label_back_to_enquire_and_validate);

                    startActivityForResult(intent.putExtras(bundle), HPH_Appconfig.id_act_back_finish);

                    // The check button is shown again so this screen is ready when the user comes
                    // back.
                    rl_check_cntr.setVisibility(View.VISIBLE);

                } else {
                    searchSuccess();
                }
            }catch(Exception e) {
                e.printStackTrace();
                // Any failure shows the server message on the check button and the error look on
                // the fields; without a message nothing is shown.
                try {
                    String error = data.json.getJSONObject("error").getString("message");

                    showErrorBgSearchCntr();
                    showErrorMessages(error, true);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            // Runs for every successful search reply, so the spinner stops on both the result and
            // the error path.
            stopLoadingAnimation();

        }else if (data.success && data.id == HPH_Appconfig.id_user_countries_list) {

            Log.v("New_Appt_Search_Cntr", "hph_request() : id_user_countries_list");

            try {
                // The countries array and the default code are read separately, so one missing
                // value does not block the other.
                try {
                    countries = data.json.getJSONObject("data").getJSONArray("countries");
                } catch (Exception ex1){
                    Log.v("New_Appt_Search_Cntr", "hph_request() : id_user_countries_list : country array : Exception 1 = " + ex1.getMessage());
                    countries = null;
                }

                String default_country_code = "";
                try {
                    default_country_code = data.json.getJSONObject("data").getString("default_country_code");
                } catch (Exception ex1){
                    Log.v("New_Appt_Search_Cntr", "hph_request() : id_user_countries_list : country array : Exception 2 = " + ex1.getMessage());
                    default_country_code = "";
                }

                // With no default code given, the first country in the list is used.
                if(default_country_code == null || default_country_code.isEmpty()){
                    default_country_code = HPH_Appconfig.getFirstItemFromCountryArray(countries);
                }

                Log.v("New_Appt_Search_Cntr", "hph_request() : id_user_countries_list : default_country_code = " + default_country_code);

                // In edit mode with a stored phone number, the stored country is used. Because
                // init asks for countries before the read reply arrives, the first reply uses the
                // default and apptReadWsUpdate asks again once ws_phone_number is set.
                HPH_Appconfig._country_code = (isEditAppt && !ws_phone_number.isEmpty()) ? ws_country_code : default_country_code;
                HPH_Appconfig._calling_code = HPH_Appconfig.getCallCode(countries, HPH_Appconfig._country_code);

                String callingCodeText;
                // An empty or unknown calling code shows as blank.
                if(HPH_Appconfig._calling_code == null || HPH_Appconfig._calling_code.isEmpty()){
                    callingCodeText = "";
                }else{
                    callingCodeText = ("+  " + HPH_Appconfig._calling_code);
                }

                calling_code.setText(callingCodeText);

            } catch (Exception ex) {
                Log.v("New_Appt_Search_Cntr", "hph_request() : id_user_countries_list : Exception = " + ex.getMessage());
                ex.printStackTrace();
                try {
                    String error = data.json.getJSONObject("error").getString("message");
                    Log.v("New_Appt_Search_Cntr", "hph_request() : id_user_countries_list : error = " + error);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }else if(data.success && data.id == HPH_Appconfig.id_tas_check_availability) {
            try {
                String message = data.json.getJSONObject("data").getString("message");
                // An empty message means success. A non-empty message only stops the spinner.
                if(message.equals("")) {
                    timeslots = data.json.getJSONObject("data").getJSONArray("available_timeslots");

                    HPH_Appconfig.tas_ws_jsonObj = new JSONObject();
                    HPH_Appconfig.tas_ws_jsonObj.put(HPH_Appconfig.check_availability_ws_data, data.json.getJSONObject("data"));

                    // The time picker reads the available slots, the display date, the terminal
                    // and the server date from this object.
                    HPH_Appconfig.tas_ws_jsonObj.put(HPH_Appconfig.appointment_date_formatted, dateString);

                    //for terminal info for edit appointment
                    HPH_Appconfig.tas_ws_jsonObj.put(HPH_Appconfig.terminal_id, terminalId);
                    HPH_Appconfig.tas_ws_jsonObj.put(HPH_Appconfig.terminal_name, terminalName);
                    HPH_Appconfig.tas_ws_jsonObj.put("appointment_date", apptDate);

                    // The calendar copy flags date-and-time selection; the other paths pass the
                    // edit flag and the user type from the read instead.
                    if (isSelectedCalender){
                        Bundle extras = new Bundle();
                        extras.putBoolean(HPH_Appconfig.tas_new_appointment_set_date_and_time, true);
                        extras.putString("appointment_id", appointment_id);
                        extras.putString("driver_id", driver_id);
                        extras.putString("appointment_time", appointment_time);

                        extras.putBoolean("key_is_from_truck_manifest", enterFromTruckManifest);
                        Intent intent = new Intent(HPH_TAS_New_Appt_Search_Cntr.this, HPH_TAS_New_Appt_Time_Picker.class).putExtras(extras);
                        startActivityForResult(intent, HPH_Appconfig.id_act_back_finish);

                    }else{
                        Bundle extras = new Bundle();
                        extras.putBoolean(HPH_Appconfig.is_edit_appt, isEditAppt);
                        extras.putString("user_type", user_type_from_read);
                        extras.putString("appointment_id", appointment_id);
                        extras.putString("driver_id", driver_id);
                        extras.putString("appointment_time", appointment_time);

                        extras.putBoolean("key_is_from_truck_manifest", enterFromTruckManifest);
                        Intent intent = new Intent(HPH_TAS_New_Appt_Search_Cntr.this, HPH_TAS_New_Appt_Time_Picker.class).putExtras(extras);
                        startActivityForResult(intent, HPH_Appconfig.id_act_back_finish);
                    }
                }

            }catch (Exception e){
                e.printStackTrace();

                // Three error sources are tried in turn. A phone_number error marks the phone row,
                // and each later message overwrites the next button, so error_system_message wins
                // when present.
                try {
                    String error = data.json.getJSONObject("error").getString("phone_number");
                    if(!error.equals("")){
                        tx_phone_hint.setText(error);
                        rl_phone_err.setVisibility(View.VISIBLE);
                        rl_phone.setBackgroundResource(R.drawable.error_text_field_background);
                        enter_phone.setTextColor(getResources().getColor(R.color.reg_text_grey_1));
                        et_phone.setBackgroundColor(getResources().getColor(R.color.error_field_body));
                        ll_phone_country.setBackgroundColor(getResources().getColor(R.color.error_field_body));
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }

                try {
                    String error = data.json.getJSONObject("error").getString("message");
                    showErrorMessagesNext(error, true);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                try {
                    String error = data.json.getJSONObject("data").getString("error_system_message");
                    showErrorMessagesNext(error, true);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            // Runs for every successful availability reply.
            stopLoadingAnimationNext();
        }

        // A separate if chain, so the alert is handled whatever the branches above did.
        if (data.success && data.id == HPH_Appconfig.id_tas_appointment_alert) {
            try {
                String message = data.json.getJSONObject("data").getString("message");
                if(!message.isEmpty()) {
                    showDialog(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }else if(!data.success && data.id == HPH_Appconfig.id_tas_searchCntr) {
            // Failed calls only re-enable the matching button; no error text is shown.
            stopLoadingAnimation();
        }else if(!data.success && data.id == HPH_Appconfig.id_tas_check_availability) {
            stopLoadingAnimationNext();
        }
    }

    /**
     * Opens the shipping line chooser, passing the shipping codes and related flags
     * to the next screen.
     */
    private void showChooseShippingLine() {
        Log.d("New_Appt_Search_Cntr", "showChooseShippingLine(): entry");
        // The chooser is another copy of this activity in picker mode. Its lineCode result is
        // handled in onActivityResult, and a null list only logs.
        if (listRefShippingCodes != null) {
            Intent intent = new Intent(activity, HPH_TAS_New_Appt_Search_Cntr.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean(HPH_Appconfig.tas_new_appointment_select_shipping_code, true);
            // The list is put as Serializable, and getIntentData casts it back to a List of
            // TasShippingCode.
            bundle.putSerializable("shipping_codes", (Serializable) listRefShippingCodes);
            bundle.putBoolean( "key_is_from_truck_manifest", enterFromTruckManifest );
            bundle.putString( HPH_Appconfig.ga_back_btn_category_key, HPH_Appconfig.ga_cate_new_tas_appt );
            bundle.putString( HPH_Appconfig.ga_back_btn_label_key, HPH_Appconfig.ga_label_back_to_container_search_detail );
            startActivityForResult(intent.putExtras(bundle), HPH_Appconfig.id_act_back_finish);
        } else {
            Log.e("New_Appt_Search_Cntr", "showChooseShippingLine(): cv_et_owner_or_shipping_line: listRefShippingCodes is null");
        }
    }
}
