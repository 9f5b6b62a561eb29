/*
 * Lets the user pick a date on a calendar and returns it to the caller. Extras give the title,
 * description, initial "selectedDate", and the analytics screen, category and labels. Each day
 * press replaces selectedDateStr, and the blue button sends it back as the "selectedDate" extra
 * with RESULT_OK. The back button finishes without setting a result. Analytics events go through
 * logGaEvent, which sends nothing when the category or label is empty.
 */
package com.seltevex.hphstacks;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_BlueButton;
import com.seltevex.hphstacks.model.HPH_CalendarView;
import com.seltevex.hphstacks.model.HPH_FragmentActivity;

import java.util.Date;

public class HPH_DatePicker extends HPH_FragmentActivity {
	private final String TAG = this.getClass().getSimpleName();

	private TextView title, tv_description;
	private Button btn_back;
	private HPH_BlueButton blue_button;
	private HPH_CalendarView calendar_view;
	
	/**
	 * Formatted date returned to the caller; it is set from the initial date in onCreate, so
	 * pressing the blue button without touching a day returns that date.
	 */
	private String selectedDateStr;
	
	/**
	 * Analytics names read from the extras in onCreate; they stay null if the extras can't be
	 * read.
	 */
	private String 
	ga_screen,
	ga_category,
	ga_label_on_day_pressed,
	ga_label_previous_month_button,
	ga_label_next_month_button,
	ga_label_blue_button;
	
	/**
	 * Handles day taps; the month-change buttons are reported separately through calendarListener
	 * below.
	 */
	private HPH_CalendarView.EventHandler calenderListener = new HPH_CalendarView.EventHandler() {
		@Override
		public void onDayPress(Date date) {
			logGaEvent(HPH_Appconfig.ga_action_touch, ga_label_on_day_pressed);
			selectedDateStr = HPH_Appconfig.getdateDate(date);
		}

		@Override
		public void onDayLongPress(Date date) {
		}
	};
	
	HPH_CalendarView.CalendarListener calendarListener = new HPH_CalendarView.CalendarListener() {
		@Override
		public void onPreviousButtonClicked() {
			logGaEvent(HPH_Appconfig.ga_action_touch, ga_label_previous_month_button);
		}
		
		@Override
		public void onNextButtonClicked() {
			logGaEvent(HPH_Appconfig.ga_action_touch, ga_label_next_month_button);
		}
	};	

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				logGaEvent(HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_back_Btn);
				finish();
				break;

			case R.id.blue_button:
				logGaEvent(HPH_Appconfig.ga_action_touch, ga_label_blue_button);
				
				Intent intent = new Intent();
			    // Sends the most recent date string, which is either the initial date or the last
			    // day pressed.
			    intent.putExtra("selectedDate", selectedDateStr);

			    setResult(RESULT_OK, intent);			    
			    finish();
			    break;
				
			default:
				break;
			}
		}
	};
	
	@Override
	public void onResume() {
		HPH_WebserviceManager.manager().setcallback(this, this);
		super.onResume();
		
		// ga_screen is "" when the extra is absent and null if the extras failed to load; both
		// skip the screen event.
		if (!TextUtils.isEmpty(ga_screen)) {
			HPH_Appconfig.setga_screen(this, ga_screen);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		HPH_WebserviceManager.manager().setcallback(this, this);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.hph_date_picker);
				
		connectLayout();
		
		btn_back.setOnClickListener(onClickListener);
		
		blue_button.setOnClickListener(onClickListener);
		blue_button.setText(getString(R.string.tas_next));		
		
		Date date = new Date();
		String dateStr = "";

		try {
			Bundle bundle = getIntent().getExtras();
			// With no extras, getExtras returns null and this call throws. The catch leaves
			// dateStr as "", so the calendar opens on today's date.
			dateStr = bundle.getString("selectedDate");
			String title_str = bundle.getString("title");
			title.setText(title_str);
			
			String desc_str = bundle.getString("desc");
			tv_description.setText(desc_str);
			
			ga_screen = bundle.getString("ga_screen", "");
			// Bundle.getString with a default also returns the default when the value stored for
			// the key is null. Without "ga_category", every event is skipped in logGaEvent, while
			// the labels fall back to the HPH_Appconfig constants.
			ga_category = bundle.getString("ga_category", "");
			ga_label_on_day_pressed = bundle.getString("ga_label_on_day_pressed", HPH_Appconfig.ga_label_select_date);
			ga_label_previous_month_button = bundle.getString("ga_label_previous_month_button", HPH_Appconfig.ga_label_previous_month_button);
			ga_label_next_month_button = bundle.getString("ga_label_next_month_button", HPH_Appconfig.ga_label_next_month_button);
			ga_label_blue_button = bundle.getString("ga_label_blue_button", HPH_Appconfig.ga_label_next_button);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (!TextUtils.isEmpty(dateStr)) {
			try {
				// If parsing fails, date keeps its current value of now, so the calendar still
				// opens on today.
				date = HPH_Appconfig.getApptDate(dateStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Formatting the chosen date here keeps the returned string in the same format as the one
		// built in onDayPress.
		selectedDateStr = HPH_Appconfig.getdateDate(date);
		
		calendar_view.init(date, true);
		calendar_view.setEventHandler(calenderListener);
		calendar_view.setCalendarListener(calendarListener);
	}
	
	private void connectLayout() {
		title = (TextView) findViewById(R.id.tv_header);		
		btn_back = (Button) findViewById(R.id.btn_back);		
		tv_description = (TextView) findViewById(R.id.tv_description);		
		calendar_view = (HPH_CalendarView) findViewById(R.id.calendar_view);
		blue_button = (HPH_BlueButton) findViewById(R.id.blue_button);
		HPH_Appconfig.setContentDescription(blue_button, "blue_button");
	}
	
	private void logGaEvent(String action, String label) {
		// TextUtils.isEmpty treats null as empty, so a category or label that was never set only
		// leads to a warning in the log.
		if (!TextUtils.isEmpty(ga_category) && !TextUtils.isEmpty(label)) {
			HPH_Appconfig.setga(ga_category, action, label);
		} else {
			// category or label missing
			Log.w(TAG, "logGaEvent(): something is empty. ga_category = " + ga_category + "; label = " + label);
		}
		
	}
}
