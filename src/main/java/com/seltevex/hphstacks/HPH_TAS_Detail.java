/*
 * Shows the details of one TAS appointment, fetched from a web service and laid out by job type.
 * onCreate registers the activity as the web service callback, reads the appointment id, date and
 * container id from the launch extras, binds the views, and starts the first request through
 * onRresh. Each pull to refresh repeats that request. hph_response hides every optional row, then
 * shows and fills only the rows that the reply's job_type, status and container mode call for.
 * addPhone rebuilds the phone list from the reply's array.
 */
package com.seltevex.hphstacks;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_FragmentActivity;
import com.seltevex.hphstacks.model.HPH_WebserviceData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HPH_TAS_Detail extends HPH_FragmentActivity implements HPH_WebserviceInterface {

	private static final String TAG = "HPH_TAS_Detail";
	private LayoutInflater inflater;
	private Button btn_back;
	private SwipeRefreshLayout srl;
	private ScrollView scrollView;

	// job types returned by the appointment detail service
	private String normal_flow = "0";
	/**
	 * job_type from the reply is matched to these with equals, so it must be the exact digit
	 * string; any other value leaves only the date and time row and the container row, showing
	 * "N/A", plus any type, owner or tractor company code rows.
	 */
	private String full_container_grounding = "1";
	private String full_container_pick_up = "2";
	private String empty_container_grounding = "3";
	private String empty_container_pick_up = "4";

	// LinearLayout view:
	private LinearLayout ll_appt_datetime;

	/**
	 * Holds the three status includes; only the normal flow job type shows it.
	 */
	private LinearLayout ll_status;

	private LinearLayout ll_container;

	private LinearLayout ll_booking_reference;
	private LinearLayout ll_coreor_number;
	private LinearLayout ll_size;

	private LinearLayout ll_type;

	private LinearLayout ll_owner;

	private LinearLayout ll_contact_phone_num;

	private LinearLayout ll_phone;

	private LinearLayout ll_email_address;

	private LinearLayout ll_tractor_company_code;

	private LinearLayout ll_driver_id;

	private LinearLayout ll_user_id;

	private LinearLayout ll_user_name;
	// Include view:
	private View include_confirmed;

	private View include_processing;

	private View include_rejected;

	private View include_pickup;

	private View include_ground;

	/**
	 * Contains the container number and both direction icons, which is why those views are looked
	 * up inside it rather than on the whole layout.
	 */
	private View include_cntr_row;

	// Value TextView:
	private TextView tv_appt_date;

	private TextView tv_appt_time;

	private TextView tv_cntr_pick_up;

	private TextView tv_cntr_ground;

	private TextView tv_cntr_num;

	private TextView tv_booking_reference;
	private TextView tv_coreor_number;
	private ImageView iv_pickup, iv_ground;

	private TextView tv_size;

	private TextView tv_owner;

	private TextView tv_type;

	private TextView tv_full_phone_num;

	private TextView tv_email_address;

	private TextView tv_tractor_company_code;

	private TextView tv_driver_id;

	private TextView tv_user_id;
	private TextView tv_user_name;
	/*
	* intent
	* */
	private String appointment_id, appointment_date, container_id;

	private String countryCode;
	private String phoneNumber;
	private String full_phone_number;

	private TextView tv_terminal;
	private FrameLayout fl_terminal;
	private String terminalId;

	private String terminalName;

													/**
													 * Registers this activity again as the web service
													 * callback each time it resumes, then reports the
													 * screen name through setga_screen.
													 */
													@Override
	public void onResume() {
		HPH_WebserviceManager.manager().setcallback(this, this);
		super.onResume();
		HPH_Appconfig.setga_screen(this, "TAS Appointment Detail");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Sets the activity field from the base class, which isOictTas reads later when a reply is
		// handled.
		activity = this;
		// Registered before super.onCreate and before init, so the callback is already in place
		// when init sends the first request.
		HPH_WebserviceManager.manager().setcallback(this, this);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.hph_tas_detail);

		// Must run before init, because init calls onRresh, and that builds the request from
		// appointment_id, appointment_date and container_id.
		getIntentData();

		// Kept in a field because addPhone inflates one phone row per number when a reply arrives.
		inflater = getLayoutInflater();
		TextView tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText(getResources().getString(R.string.tas_appointment_details));
		init();

	}

	/**
	 * Without extras the three fields stay null; with extras, any missing key gives an empty
	 * string instead.
	 */
	private void getIntentData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			appointment_id = bundle.getString("appointment_id", "");
			appointment_date = bundle.getString("appointment_date", "");
			container_id = bundle.getString("container_id", "");
		}
	}

	/**
	 * Binds every view the reply handler touches, wires the refresh and back actions, sends the
	 * first request, then sets content descriptions.
	 */
	private void init() {

		btn_back = (Button) findViewById(R.id.btn_back);
		srl = (SwipeRefreshLayout) findViewById(R.id.srl);
		// A pull to refresh sends the same request again; the spinner stops in hph_response on
		// success or failure.
		srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				onRresh();
			}
		});

		scrollView = (ScrollView) findViewById(R.id.scrollView);
		ll_appt_datetime = (LinearLayout) findViewById(R.id.ll_appt_datetime);
		tv_appt_date = (TextView) findViewById(R.id.tv_appt_date);
		tv_appt_time = (TextView) findViewById(R.id.tv_appt_time);
		ll_status = (LinearLayout) findViewById(R.id.ll_status);
		include_confirmed = (View) findViewById(R.id.include_confirmed);
		include_processing = (View) findViewById(R.id.include_processing);
		include_rejected = (View) findViewById(R.id.include_rejected);
		ll_container = (LinearLayout) findViewById(R.id.ll_container);

		include_pickup = findViewById(R.id.include_pickup);
		include_ground = findViewById(R.id.include_ground);
		include_cntr_row = findViewById(R.id.include_cntr_row);
		iv_pickup = (ImageView) include_cntr_row.findViewById(R.id.iv_pickup);
		iv_ground = (ImageView) include_cntr_row.findViewById(R.id.iv_ground);

		// Both includes use the same layout id tv_cntr_type, so each is looked up inside its own
		// include to get two separate views.
		tv_cntr_pick_up = (TextView) include_pickup.findViewById(R.id.tv_cntr_type);
		tv_cntr_ground = (TextView) include_ground.findViewById(R.id.tv_cntr_type);
		tv_cntr_num = (TextView) include_cntr_row.findViewById(R.id.tv_cntr_num);

		fl_terminal = (FrameLayout) findViewById(R.id.fl_terminal);
		tv_terminal = (TextView) findViewById(R.id.tv_terminal);

		ll_user_id = (LinearLayout) findViewById(R.id.ll_user_id);
		tv_user_id = (TextView) findViewById(R.id.tv_user_id);
		ll_user_name = (LinearLayout) findViewById(R.id.ll_user_name);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);

		ll_contact_phone_num = (LinearLayout) findViewById(R.id.ll_contact_phone_num);
		ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
		tv_full_phone_num = (TextView) findViewById(R.id.tv_full_phone_num);

		ll_email_address = (LinearLayout) findViewById(R.id.ll_email_address);
		tv_email_address = (TextView) findViewById(R.id.tv_email_address);

		ll_booking_reference = (LinearLayout) findViewById(R.id.ll_booking_reference);
		tv_booking_reference = (TextView) findViewById(R.id.tv_booking_reference);

		ll_coreor_number = (LinearLayout) findViewById(R.id.ll_coreor_number);
		tv_coreor_number = (TextView) findViewById(R.id.tv_coreor_number);

		ll_size = (LinearLayout) findViewById(R.id.ll_size);
		tv_size = (TextView) findViewById(R.id.tv_size);

		ll_type = (LinearLayout) findViewById(R.id.ll_type);
		tv_type = (TextView) findViewById(R.id.tv_type);

		ll_owner = (LinearLayout) findViewById(R.id.ll_owner);
		tv_owner = (TextView) findViewById(R.id.tv_owner);

		ll_tractor_company_code = (LinearLayout) findViewById(R.id.ll_tractor_company_code);
		tv_tractor_company_code = (TextView) findViewById(R.id.tv_tractor_company_code);

		ll_driver_id = (LinearLayout) findViewById(R.id.ll_driver_id);
		tv_driver_id = (TextView) findViewById(R.id.tv_driver_id);

		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HPH_Appconfig.setga(HPH_Appconfig.ga_cate_detail_tas_appt, HPH_Appconfig.ga_action_touch,
						HPH_Appconfig.ga_label_back_Btn);
				finish();
			}
		});

		// The request is asynchronous, so the content descriptions below are set before any reply
		// fills the views.
		onRresh();
		HPH_Appconfig.setContentDescription(findViewById(R.id.view_tas_appt_detail),"view_tas_appt_detail");
		HPH_Appconfig.setContentDescription(tv_appt_date,"tv_appt_date");
		HPH_Appconfig.setContentDescription(tv_appt_time,"tv_appt_time");
		// The ground and pick up labels get the same description, and only one of the two is
		// visible at a time.
		HPH_Appconfig.setContentDescription(tv_cntr_ground,"tv_container_type");
		HPH_Appconfig.setContentDescription(tv_cntr_pick_up,"tv_container_type");
		HPH_Appconfig.setContentDescription(include_ground.findViewById(R.id.iv_cntr_type),"iv_row1_type_grounding");
		HPH_Appconfig.setContentDescription(include_pickup.findViewById(R.id.iv_cntr_type),"iv_row1_type_pickup");
		HPH_Appconfig.setContentDescription(tv_cntr_num, "tv_container_number");
		HPH_Appconfig.setContentDescription(iv_ground,"iv_row2_type_grounding");
		HPH_Appconfig.setContentDescription(iv_pickup,"iv_row2_type_pickup");
		HPH_Appconfig.setContentDescription(tv_booking_reference,"tv_booking_ref");
		HPH_Appconfig.setContentDescription(tv_coreor_number,"tv_coreor_number");
		HPH_Appconfig.setContentDescription(tv_owner,"tv_owner");
		HPH_Appconfig.setContentDescription(tv_size,"tv_size");
		HPH_Appconfig.setContentDescription(tv_type,"tv_type");
		HPH_Appconfig.setContentDescription(tv_tractor_company_code,"tv_tractor_company_code");
		HPH_Appconfig.setContentDescription(tv_driver_id,"tv_driver_id");
		HPH_Appconfig.setContentDescription(tv_user_id,"tv_user_id");
		HPH_Appconfig.setContentDescription(tv_user_name,"tv_user_name");
		HPH_Appconfig.setContentDescription(tv_email_address,"tv_email");

	}

	/**
	 * Builds the detail request from the launch extras plus the device time zone and sends it; the
	 * reply comes back to hph_response with id_tas_appointment_detail.
	 */
	private void apptDetail() {

		HPH_WebserviceData mData = new HPH_WebserviceData();
		mData.id = HPH_Appconfig.id_tas_appointment_detail;
		mData.url = HPH_Appconfig.url_tas_appointment_detail;
		mData.request_json = HPH_WebserviceManager.getJSONObject_tas_appointment_detail(appointment_id, appointment_date, container_id, HPH_Appconfig
				.gettimezone());
		HPH_WebserviceManager.manager().hph_request_other(mData);
	}

	/**
	 * Guarded because srl is only bound in init; shows the spinner and then sends the request.
	 */
	private void onRresh() {
		if (srl != null) srl.setRefreshing(true);
		apptDetail();

	}

	@Override
	public void hph_response(HPH_WebserviceData mData) {

		// Only a reply to the appointment detail request is handled. Replies with another id are
		// ignored here; a reply with success false stops the spinner and shows the connection error.
		if (mData.success && mData.id == HPH_Appconfig.id_tas_appointment_detail) {

			// Stopped before parsing, so it also stops when parsing fails and the catch below
			// shows the error.
			srl.setRefreshing(false);

			try {

				// getString and getJSONArray throw JSONException for a missing key, so a reply
				// lacking any of these required fields jumps to the catch and no view below is
				// updated.
				String message = mData.json.getJSONObject("data").getString("message");
				JSONObject data = mData.json.getJSONObject("data");

				String appointment_date = mData.json.getJSONObject("data").getString("appointment_date");
				String appointment_time = mData.json.getJSONObject("data").getString("appointment_time");
				String appointment_status = mData.json.getJSONObject("data").getString("appointment_status");
				String appointment_message = mData.json.getJSONObject("data").getString("appointment_message");
				String job_type = mData.json.getJSONObject("data").getString("job_type");
				String container_id = mData.json.getJSONObject("data").getString("container_id");
				String container_mode = mData.json.getJSONObject("data").getString("container_mode");
				String booking_no = mData.json.getJSONObject("data").getString("booking_no");
				String coreor_number = mData.json.getJSONObject("data").getString("coreor_number");
				String container_size = mData.json.getJSONObject("data").getString("container_size");
				String container_type = mData.json.getJSONObject("data").getString("container_type");
				// These three keys are optional and become "-" when absent, so their rows further
				// down still show, with "-" as the value.
				String container_owner = data.has("container_owner") ? data.getString("container_owner") : "-";
				String driver_id = data.has("driver_id") ? data.getString("driver_id") : "-";
				String tractor_company_code = data.has("tractor_company_code") ? data.getString("tractor_company_code") : "-";

				String user_id = mData.json.getJSONObject("data").getString("user_id");
				String user_name = mData.json.getJSONObject("data").getString("user_name");
				JSONArray phone_number = mData.json.getJSONObject("data").getJSONArray("appointment_phone_number");
				String user_email = mData.json.getJSONObject("data").getString("user_email");
				/*
				 * init date and time
				 * */
				ll_appt_datetime.setVisibility(View.VISIBLE);
				// An empty date or time shows "N/A" on its own; for example, a date of "" with
				// time "10:30" gives "N/A" and "10:30".
				if (appointment_date == null && appointment_time == null) {
					tv_appt_date.setText("N/A");
					tv_appt_time.setText("N/A");
				} else {
					if (appointment_date.isEmpty()) {
						tv_appt_date.setText("N/A");
					} else {
						tv_appt_date.setText(appointment_date);
					}
					if (appointment_time.isEmpty()) {
						tv_appt_time.setText("N/A");
					} else {
						tv_appt_time.setText(appointment_time);
					}
				}
				/*
				* init other layout
				* */
				ll_booking_reference.setVisibility(View.GONE);
				// Every optional row is hidden first so a refresh never leaves rows from an
				// earlier reply with another job type; each branch below then shows only its own
				// rows.
				ll_coreor_number.setVisibility(View.GONE);
				ll_size.setVisibility(View.GONE);
				ll_type.setVisibility(View.GONE);
				ll_owner.setVisibility(View.GONE);
				ll_tractor_company_code.setVisibility(View.GONE);
				ll_driver_id.setVisibility(View.GONE);
				ll_user_id.setVisibility(View.GONE);
				ll_user_name.setVisibility(View.GONE);
				ll_contact_phone_num.setVisibility(View.GONE);
				ll_email_address.setVisibility(View.GONE);

				ll_status.setVisibility(View.GONE);
				include_pickup.setVisibility(View.GONE);
				include_ground.setVisibility(View.GONE);
				iv_pickup.setVisibility(View.GONE);
				iv_ground.setVisibility(View.GONE);
				fl_terminal.setVisibility(View.GONE);
				// Stays "N/A" when the normal flow container mode is neither pick up nor ground,
				// since only the matching branches call setContainerIdTextView.
				tv_cntr_num.setText("N/A");
				ll_container.setVisibility(View.VISIBLE);

				// Job type "0" shows status, direction and contact details; types "1" to "4" show
				// a fixed direction label with size, driver id and, for some, a booking or CO-REOR
				// number.
				if (job_type.equals(normal_flow)) {
					/*
					* normal flow
					* */
					ll_status.setVisibility(View.VISIBLE);
					// status
					if (appointment_status.equalsIgnoreCase("0")) {
						// processing
						include_processing.setVisibility(View.VISIBLE);
						include_confirmed.setVisibility(View.GONE);
						include_rejected.setVisibility(View.GONE);
					} else if (appointment_status.equalsIgnoreCase("1")) {
						// confirmed
						include_processing.setVisibility(View.GONE);
						include_confirmed.setVisibility(View.VISIBLE);
						include_rejected.setVisibility(View.GONE);
					} else if (appointment_status.equalsIgnoreCase("2")) {
						//rejected
						include_processing.setVisibility(View.GONE);
						include_confirmed.setVisibility(View.GONE);
						include_rejected.setVisibility(View.VISIBLE);
						if (appointment_message != null && !appointment_message.isEmpty()) {
							((TextView) include_rejected.findViewById(R.id.tv_reject_msg)).setVisibility(View.VISIBLE);
							((TextView) include_rejected.findViewById(R.id.tv_reject_msg)).setText(appointment_message);
						} else {
							((TextView) include_rejected.findViewById(R.id.tv_reject_msg)).setVisibility(View.GONE);
						}
					} else {
						// An unknown status code hides the whole status area rather than leaving a
						// previous status visible.
						ll_status.setVisibility(View.GONE);
						include_processing.setVisibility(View.GONE);
						include_confirmed.setVisibility(View.GONE);
						include_rejected.setVisibility(View.GONE);
					}
					//container
					if (HPH_Appconfig.isPickup(container_mode)) {
						// pick up
						include_pickup.setVisibility(View.VISIBLE);
						// With a container mode that neither check accepts, both direction views
						// stay hidden from the reset above.
						include_ground.setVisibility(View.GONE);
						iv_pickup.setVisibility(View.VISIBLE);
						iv_ground.setVisibility(View.GONE);
						fl_terminal.setVisibility(View.GONE);
						setContainerIdTextView(container_id);
					} else if (HPH_Appconfig.isGround(container_mode)) {
						// ground
						include_pickup.setVisibility(View.GONE);
						include_ground.setVisibility(View.VISIBLE);
						iv_pickup.setVisibility(View.GONE);
						iv_ground.setVisibility(View.VISIBLE);
						fl_terminal.setVisibility(View.GONE);
						setContainerIdTextView(container_id);
					}
					//contact person
					ll_user_id.setVisibility(View.VISIBLE);
					// Empty or null values show "N/A" for the contact rows here.
					if (!TextUtils.isEmpty(user_id)) {
						tv_user_id.setText(user_id);
					} else {
						tv_user_id.setText("N/A");
					}
					ll_user_name.setVisibility(View.VISIBLE);
					if (!TextUtils.isEmpty(user_name)) {
						tv_user_name.setText(user_name);
					} else {
						tv_user_name.setText("N/A");
					}
					ll_contact_phone_num.setVisibility(View.VISIBLE);
					// An empty array is replaced by a one-entry array holding "N/A", so the phone
					// area always shows at least one row.
					if (phone_number == null || phone_number.length() <= 0) {
						phone_number = new JSONArray().put(0, "N/A");
					}
					if (phone_number != null && phone_number.length() > 0) {
						// addPhone clears ll_phone before adding, so however many times the loop
						// calls it, the result is one row per array entry; two numbers give two
						// rows.
						for (int i = 0; i < phone_number.length(); i++) {
							addPhone(phone_number);
						}
					}
					ll_email_address.setVisibility(View.VISIBLE);
					if (!TextUtils.isEmpty(user_email)) {
						tv_email_address.setText(user_email);
					} else {
						tv_email_address.setText("N/A");
					}
					// The driver id row is shown in the normal flow only when isOictTas holds for
					// this activity; otherwise it stays hidden from the reset.
					if (HPH_Appconfig.isOictTas(activity)) {
						ll_driver_id.setVisibility(View.VISIBLE);
						if (!TextUtils.isEmpty(driver_id)) {
							tv_driver_id.setText(driver_id);
						} else {
							tv_driver_id.setText("N/A");
						}
					}
				} else if (job_type.equals(full_container_grounding)) {
					/*
					* Full Container Grounding
					* */
					include_ground.setVisibility(View.VISIBLE);
					// Job type "1" adds the booking reference; booking_no is shown as received,
					// with no placeholder for empty.
					include_pickup.setVisibility(View.GONE);
					iv_pickup.setVisibility(View.GONE);
					iv_ground.setVisibility(View.VISIBLE);
					tv_cntr_ground.setText(R.string.tas_full_container_grounding);
					setContainerIdTextView(container_id);
					ll_size.setVisibility(View.VISIBLE);
					tv_size.setText(TextUtils.isEmpty(container_size) ? "-" : container_size);
					ll_booking_reference.setVisibility(View.VISIBLE);
					tv_booking_reference.setText(booking_no);
					ll_driver_id.setVisibility(View.VISIBLE);
					// driver_id may be "-" here when the key was absent from the reply.
					tv_driver_id.setText(driver_id);

				} else if (job_type.equals(full_container_pick_up)) {
					/*
					* Full Container Pick Up
					* */
					include_ground.setVisibility(View.GONE);
					// Job type "2" adds the CO-REOR number instead of a booking reference.
					include_pickup.setVisibility(View.VISIBLE);
					iv_pickup.setVisibility(View.VISIBLE);
					iv_ground.setVisibility(View.GONE);
					tv_cntr_pick_up.setText(R.string.tas_full_container_pick_up);
					setContainerIdTextView(container_id);
					ll_size.setVisibility(View.VISIBLE);
					tv_size.setText(TextUtils.isEmpty(container_size) ? "-" : container_size);
					ll_coreor_number.setVisibility(View.VISIBLE);
					tv_coreor_number.setText(coreor_number);
					ll_driver_id.setVisibility(View.VISIBLE);
					tv_driver_id.setText(driver_id);

				} else if (job_type.equals(empty_container_grounding)) {
					/*
					* Empty Container Grounding
					* */
					include_ground.setVisibility(View.VISIBLE);
					// Job type "3" shows neither a booking reference nor a CO-REOR number.
					include_pickup.setVisibility(View.GONE);
					iv_pickup.setVisibility(View.GONE);
					iv_ground.setVisibility(View.VISIBLE);
					tv_cntr_ground.setText(R.string.tas_empty_container_grounding);
					setContainerIdTextView(container_id);
					ll_size.setVisibility(View.VISIBLE);
					tv_size.setText(TextUtils.isEmpty(container_size) ? "-" : container_size);
					ll_driver_id.setVisibility(View.VISIBLE);
					tv_driver_id.setText(driver_id);

				} else if (job_type.equals(empty_container_pick_up)) {
					/*
					* Empty Container Pick Up
					* */
					include_ground.setVisibility(View.GONE);
					include_pickup.setVisibility(View.VISIBLE);
					// Job type "4" shows the booking reference alongside the pick up direction.
					ll_booking_reference.setVisibility(View.VISIBLE);
					tv_booking_reference.setText(booking_no);
					iv_pickup.setVisibility(View.VISIBLE);
					iv_ground.setVisibility(View.GONE);
					tv_cntr_pick_up.setText(R.string.tas_empty_container_pick_up);
					setContainerIdTextView(container_id);
					ll_size.setVisibility(View.VISIBLE);
					tv_size.setText(TextUtils.isEmpty(container_size) ? "-" : container_size);
					ll_driver_id.setVisibility(View.VISIBLE);
					tv_driver_id.setText(driver_id);

				}
				// Applied after every job type branch, so these three rows can appear for any job
				// type when their values are non-empty.
				if (!TextUtils.isEmpty(container_type)) {
					ll_type.setVisibility(View.VISIBLE);
					tv_type.setText(container_type);
				}
				// Because a missing owner became "-", this row shows "-" when the key is absent,
				// and stays hidden only when the reply holds an empty string.
				if (!TextUtils.isEmpty(container_owner)) {
					ll_owner.setVisibility(View.VISIBLE);
					tv_owner.setText(container_owner);
				}
				if (!TextUtils.isEmpty(tractor_company_code)) {
					ll_tractor_company_code.setVisibility(View.VISIBLE);
					tv_tractor_company_code.setText(tractor_company_code);
				}
			} catch (Exception e) {
				// Reports parse failures using the reply's error.message; if that is missing too,
				// the second exception is only printed and the screen keeps the reset layout.
				e.printStackTrace();
				try {
					HPH_Appconfig.showDialog(mData.json.getJSONObject("error").getString("message"), this);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

		} else if (mData.id == HPH_Appconfig.id_tas_appointment_detail) {
			// Reached when the detail reply reports failure: the spinner stops and a network error
			// alert is shown instead of parsing.
			srl.setRefreshing(false);
			HPH_Appconfig.showNetErrAlert(this);
		}

	}

	/**
	 * Shows "-" for an empty id, which differs from the "N/A" set during the reset when no branch
	 * calls this.
	 */
	private void setContainerIdTextView(String container_id) {
		tv_cntr_num.setText(TextUtils.isEmpty(container_id) ? "-" : container_id);
	}

	/**
	 * Rebuilds the phone area from the array, one inflated row per entry, each tagged with the
	 * same content description.
	 */
	private void addPhone(JSONArray jsonArray) {
		try {
			// Clearing first makes the method safe to call repeatedly and on every refresh without
			// stacking duplicate rows.
			ll_phone.removeAllViews();
			if (jsonArray != null) {
				for (int c = 0; c < jsonArray.length(); c++) {
					try {
						// Inflated with no parent and then added to ll_phone; a failure on one
						// entry is swallowed so the remaining numbers are still added.
						View v = inflater.inflate(R.layout.hph_tas_view_phone, null);
						TextView tv_phone = (TextView) v.findViewById(R.id.tv_phone);
						tv_phone.setText(jsonArray.getString(c));
						HPH_Appconfig.setContentDescription(tv_phone,"tv_contact_phone");
						ll_phone.addView(v);
					} catch (Exception e) {
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
