/*
 * Shows one truck-manifest step in which the user picks a time slot for a date chosen earlier,
 * then moves on to confirmation. All input comes from the HPH_TruckManifestForm instance: the
 * available slots, the selected date and the active manifest's gate-in time. init loads them,
 * builds the grid adapter and highlights a default slot. Next writes the chosen slot index and the
 * Confirmation step back into the form and starts HPH_TruckManifestConfig for a result.
 * onActivityResult passes a "back to root" or "back to another step" result up the chain and
 * closes this screen, and it stays open only when the target step is ChooseTime.
 */
package com.seltevex.hphstacks;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.seltevex.hphstacks.adapter.HPH_TimeslotAdapter;
import com.seltevex.hphstacks.entity.response.HPH_ResponseTMCheckAvailabilityData;
import com.seltevex.hphstacks.entity.truckManifest.HPH_TMEnum;
import com.seltevex.hphstacks.entity.truckManifest.HPH_TruckManifestForm;
import com.seltevex.hphstacks.entity.truckManifest.HPH_TruckManifestObject;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_BlueButton;
import com.seltevex.hphstacks.model.HPH_FragmentActivity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HPH_TruckManifestTimeSelection extends HPH_FragmentActivity
{
	public static final String TAG = "HPH_TMTimeSelection";

	private GridView time_grid = null;
	private ScrollView scrollView = null;
	private TextView tv_appt_date = null;
	private Button btn_back = null;
	private HPH_BlueButton blue_button = null;
	private LinearLayout ll_cntr_list = null;

	private int width = 0;
	private String apptTimeFormatted = "";
	/**
	 * The index of the chosen cell in listTimeSlots, not a clock value; it stays -1 until a slot
	 * is picked.
	 */
	private int apptTime = -1;
	private List<HPH_ResponseTMCheckAvailabilityData.HPH_AvailabaleTimeSlot> listTimeSlots = null;

	private boolean checkIsErrorNext = false;

	/**
	 * Stays null when the caller sends no "analyticsParameter" extra; then no analytics event is
	 * sent for the back, slot or Next buttons.
	 */
	private TimeSelectionAnalyticsParameter analyticsParameter = null;

	/**
	 * Holds the analytics category and the three button labels; it is Serializable so it can
	 * travel as an intent extra.
	 */
	public static class TimeSelectionAnalyticsParameter implements Serializable {

		public String category;
		public String backButton;
		public String timeSlotButton;
		public String nextButton;

		public TimeSelectionAnalyticsParameter(String category, String backButton, String timeSlotButton, String nextButton) {
			this.category = category;
			this.backButton = backButton;
			this.timeSlotButton = timeSlotButton;
			this.nextButton = nextButton;
		}

		public String getCategory() {

			return category;
		}

		public String getBackButton() {
			return backButton;
		}

		public String getTimeSlotButton() {
			return timeSlotButton;
		}

		public String getNextButton() {
			return nextButton;
		}
	}

	@Override
	public void onResume()
	{
		HPH_WebserviceManager.manager().setcallback(this, this);
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		activity = this;

		HPH_WebserviceManager.manager().setcallback(this, this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hph_truck_manifest_time_picker);
		getIntentData();
		// Views are bound before init, which sets their listeners and contents; the content
		// descriptions below also need blue_button to exist.
		connectLayout();

		((TextView) findViewById(R.id.tv_header)).setText(getResources().getString(R.string.tm_time_title));

		init();

		HPH_Appconfig.setContentDescription(findViewById(R.id.view_time_picker), "view_time_picker");
		HPH_Appconfig.setContentDescription(findViewById(R.id.tv_select_appt_time), "tv_instruction");
		HPH_Appconfig.setContentDescription(tv_appt_date, "tv_selected_date");
		HPH_Appconfig.setContentDescription(blue_button, "blue_button");
		HPH_Appconfig.setContentDescription(blue_button.getText(), "blue_button.text");
	}

	private void getIntentData() {

		try {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				if (extras.containsKey("analyticsParameter")) {
					// A value of another type under this key throws ClassCastException; the
					// exception is caught and only logged, and analyticsParameter stays null.
					analyticsParameter = (TimeSelectionAnalyticsParameter) extras.getSerializable("analyticsParameter");
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, "getIntentData(): cannot get a listener");
		}
	}

	private void connectLayout()
	{
		btn_back = (Button) findViewById(R.id.btn_back);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		ll_cntr_list = (LinearLayout) findViewById(R.id.ll_cntr_list);
		time_grid = (GridView) findViewById(R.id.time_grid);
		tv_appt_date = (TextView) findViewById(R.id.tv_appt_date);

		blue_button= (HPH_BlueButton) findViewById(R.id.blue_button);
		blue_button.setText(getResources().getString(R.string.tas_next));

		btn_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (analyticsParameter != null) {
					HPH_Appconfig.setga(analyticsParameter.getCategory(), HPH_Appconfig.ga_action_touch, analyticsParameter.getBackButton());
				}
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Only results from the confirmation screen started with id_act_back_finish are handled;
		// other results leave this screen open.
		if (requestCode == HPH_Appconfig.id_act_back_finish && resultCode == RESULT_OK)
		{
			if (data.hasExtra("key_act_back_to_tm_root"))
			{
				setResult(RESULT_OK, data);
				finish();

				return;
			}

			if (data.hasExtra("back_to_step"))
			{
				// A request to go back to any step other than ChooseTime closes this screen and
				// passes the same intent on; a request for ChooseTime keeps it open so the user
				// can pick again.
				HPH_TMEnum.TMStep step = (HPH_TMEnum.TMStep) data.getSerializableExtra("back_to_step");

				if (HPH_TMEnum.TMStep.ChooseTime != step)
				{
					setResult(RESULT_OK, data);
					finish();
				}
			}
		}
	}

	private void init()
	{
		// The slots must be loaded first, because the click handler, getTimeSlot and
		// highlightDefaultSelected all read listTimeSlots.
		getData();

			ll_cntr_list.setVisibility(View.GONE);

			tv_appt_date.setText(getDateString());

			apptTimeFormatted = "";
			apptTime = -1;

			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);

			time_grid.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size.x / 4 * 6));
			// The cell width must be set before getTimeSlot, which passes it to the adapter; a
			// 1080 px screen gives 270 px minus margin_05 per cell.
			width = size.x / 4 - (int) getResources().getDimension(R.dimen.margin_05);

			time_grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					if (analyticsParameter != null) {
						HPH_Appconfig.setga(analyticsParameter.getCategory(), HPH_Appconfig.ga_action_touch, analyticsParameter.getTimeSlotButton());
					}

					if (listTimeSlots != null)
					{
						// A tap is accepted when the slot at that position is available, or when
						// the list is empty; a null list ignores every tap.
						if (listTimeSlots.size() == 0 || listTimeSlots.get(position).getAvailable())
						{
							apptTimeFormatted = ((TextView) view.findViewById(R.id.tv_time)).getText().toString();
							((HPH_TimeslotAdapter) time_grid.getAdapter()).setselected(position);
							apptTime = position;
						}
					}

				}
			});

			time_grid.setFocusable(false);

			// The adapter must exist before highlightDefaultSelected, which reads slot labels
			// through it.
			getTimeSlot();
			highlightDefaultSelected();
			blue_button.setState(HPH_BlueButton.ButtonState.NORMAL);
			blue_button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (analyticsParameter != null) {
						HPH_Appconfig.setga(analyticsParameter.getCategory(), HPH_Appconfig.ga_action_touch, analyticsParameter.getNextButton());
					}

					// Next does nothing until a slot has been selected, either by a tap or by the
					// default highlight.
					if (apptTimeFormatted != null && !apptTimeFormatted.isEmpty()) {
						Log.d(TAG, "rl_next.click(): apptTimeFormatted = " + apptTimeFormatted);
						Log.d(TAG, "rl_next.click(): String.valueOf(apptTime) = " + String.valueOf(apptTime));

						HPH_TruckManifestForm tmForm = HPH_TruckManifestForm.getInstance();
						// The form stores the position index, and the form's step becomes
						// Confirmation before HPH_TruckManifestConfig opens.
						tmForm.setTempSelectedTime(apptTime);
						tmForm.setStep(HPH_TMEnum.TMStep.Confirmation);

						Intent intent = new Intent(activity, HPH_TruckManifestConfig.class);
						startActivityForResult(intent, HPH_Appconfig.id_act_back_finish);
					}
				}
			});
	}

	private void getData() {
		final String TAG_FUNC = "getData(): ";

		Log.d(TAG, TAG_FUNC + "entry");

		try {
			// If the form returns null, the size log throws, the exception is caught and
			// listTimeSlots stays null, so no adapter is set and taps are ignored.
			listTimeSlots = HPH_TruckManifestForm.getInstance().getTempListAvailabilityTimeSlot();

			Log.d(TAG, TAG_FUNC + "listTimeSlots.size = " + listTimeSlots.size());
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			e.printStackTrace();
		}

		Log.d(TAG, TAG_FUNC + "exit");
	}

	private String getDateString() {

		String strRet = "";

		try {
			HPH_TruckManifestForm tmForm = HPH_TruckManifestForm.getInstance();
			Date selectedDate = tmForm.getTempSelectedDate();
			SimpleDateFormat sdf_date = new SimpleDateFormat("EEEE dd MMMM yyyy", HPH_Appconfig.getAppLocale());

			// Prints the weekday, day, month name and year in the app locale; any failure, such as
			// a null date, gives an empty string.
			strRet = sdf_date.format(selectedDate.getTime());
		} catch (Exception ex) {
			return strRet;
		}

		return strRet;
	}

	private void getTimeSlot() {

		final String TAG_FUNC = "getTimeslot(): ";

		Log.d(TAG, TAG_FUNC + "entry");

		// Without slots the grid gets no adapter, since the adapter reads a slot for every cell.
		if (listTimeSlots == null) {
			return;
		}

		try {
			HPH_TimeslotAdapter timeslotAdapter = new HPH_TimeslotAdapter(this, width, listTimeSlots);
			time_grid.setAdapter(timeslotAdapter);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "getTimeSlot() : Exception = " + e);
			// If building the adapter fails, the grid is left with no adapter.
			time_grid.setAdapter(null);
		}

		Log.d(TAG, TAG_FUNC + "exit");
	}

	private void highlightDefaultSelected() {

		if (listTimeSlots == null) {
			return;
		}

		HPH_TruckManifestObject truckManifestObject = HPH_TruckManifestForm.getInstance().getActiveTruckManifestCopy();

		int position;

		// With no saved gate-in time, the first available slot is highlighted; if none is
		// available, nothing is selected and Next stays inactive.
		if (truckManifestObject.getGateInTimeString().equals("")) {
			position = -1;

			// pick the first available time
			for (int i = 0; i < listTimeSlots.size(); i++) {
				if (listTimeSlots.get(i).getAvailable()) {
					position = i;
					break;
				}
			}

			if (position != -1) {
				String timeText = ((HPH_TimeslotAdapter) time_grid.getAdapter()).getTimeslot(position);

				apptTimeFormatted = timeText;
				((HPH_TimeslotAdapter) time_grid.getAdapter()).setselected(position);
				apptTime = position;
			}
		} else {
			String sTime = truckManifestObject.getGateInTimeString();
			// A saved gate-in time is read as a decimal slot index: "7" selects cell 7 when that
			// slot is available or the list is empty.
			int realTime = Integer.valueOf(sTime);

			if (listTimeSlots.size() == 0 || listTimeSlots.get(realTime).getAvailable()) {
				String timeText = ((HPH_TimeslotAdapter) time_grid.getAdapter()).getTimeslot(realTime);

				apptTimeFormatted = timeText;
				((HPH_TimeslotAdapter) time_grid.getAdapter()).setselected(realTime);
				apptTime = realTime;
			}
		}
	}
}
