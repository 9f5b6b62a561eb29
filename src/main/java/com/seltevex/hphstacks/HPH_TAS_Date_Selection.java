/*
 * Lets the user pick either the start or the end date of an appointment search from a calendar. A
 * boolean intent extra chooses the mode, and that mode picks which stored date is preselected, the
 * prompt text and the analytics labels. On create, both dates are re-parsed from the formatted
 * strings in HPH_TAS's static fields. A day press writes the chosen date back into those fields as
 * a formatted and a display string, returns RESULT_OK with the mode flag, and closes. The caller
 * reads the new date from HPH_TAS, not from the intent.
 */
package com.seltevex.hphstacks;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_CalendarView;
import com.seltevex.hphstacks.model.HPH_FragmentActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;

public class HPH_TAS_Date_Selection extends HPH_FragmentActivity {

	public static final String TAG = "HPH_TAS_Date_Selection";

	/**
	 * True when editing the start date, false for the end date; false when extras or the key are
	 * absent.
	 */
	private boolean is_start_selection = false;

	private Button btn_back;

	private LayoutInflater inflater;
	/**
	 * Captured when the activity is constructed and used only in a log line.
	 */
	private Date today = new Date();

	private HPH_CalendarView cv;
	HPH_CalendarView.EventHandler eventHandler;
	private HashSet<Date> events;
	private TextView tv_select_date;
	private ScrollView scrollView;
	private int period;

	/**
	 * Pattern gives the day, full month name and four-digit year in the app locale, used for the
	 * display strings.
	 */
	private SimpleDateFormat sdf_date;
	private SimpleDateFormat sdf_time;

	@Override
	public void onResume() {
		HPH_WebserviceManager.manager().setcallback(this, this);
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		// The callback is registered here before the base onCreate, and again on every resume.
		HPH_WebserviceManager.manager().setcallback(this, this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hph_tas_date_selection);

		// Must run before init(), which reads is_start_selection to choose the date and the
		// prompt.
		getIntentData();

		inflater = this.getLayoutInflater();

		TextView title = (TextView) findViewById(R.id.tv_header);
		title.setText(getResources().getString(R.string.tas_title_search_appt));

		init();
	}

	private void getIntentData() {
		Bundle intent = this.getIntent().getExtras();

		if (intent != null) {
			is_start_selection = intent.getBoolean(HPH_Appconfig.is_start_selection, false);
		}
	}

	private void init() {
		btn_back = (Button) findViewById(R.id.btn_back);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		tv_select_date = (TextView) findViewById(R.id.tv_select_date);
		cv = (HPH_CalendarView) findViewById(R.id.calendar_view);

		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//Google Analytics
				if (is_start_selection) {
					HPH_Appconfig.setga(
							HPH_Appconfig.ga_cate_appt_detail_search,
							HPH_Appconfig.ga_action_touch,
							HPH_Appconfig.ga_label_start_date_back_button);
				} else {
					HPH_Appconfig.setga(
							HPH_Appconfig.ga_cate_appt_detail_search,
							HPH_Appconfig.ga_action_touch,
							HPH_Appconfig.ga_label_end_date_back_button);
				}
				
				// No result is set, so the caller receives the default cancelled result and
				// HPH_TAS is left unchanged.
				finish();
			}
		});

		sdf_date = new SimpleDateFormat("dd MMMM yyyy", HPH_Appconfig.getAppLocale());
		sdf_time = new SimpleDateFormat("mm:ss", HPH_Appconfig.getAppLocale());

		Log.v(TAG, "init() : today = " + today);

		// Both dates are rebuilt from the stored formatted strings, so each opening reflects the
		// last saved selection.
		HPH_TAS.startDate = HPH_Appconfig.getApptDate(HPH_TAS.startDate_format);
		HPH_TAS.endDate = HPH_Appconfig.getApptDate(HPH_TAS.endDate_format);

		if (is_start_selection) {
			initialDatePicker(HPH_TAS.startDate);
		} else {
			initialDatePicker(HPH_TAS.endDate);
		}

		if (is_start_selection) {
			tv_select_date.setText(getResources().getString(R.string.tas_search_start_date));
		} else {
			tv_select_date.setText(getResources().getString(R.string.tas_search_end_date));
		}
	}

	private void initialDatePicker(Date show_date) {
		Log.v(TAG, "initialDatePicker() : date = " + show_date);
		// The highlighted set holds at most one date, the one being edited, and stays empty when
		// none is stored.
		events = new HashSet<Date>();
		if (show_date != null) {
			events.add(show_date);
		}

		eventHandler = new HPH_CalendarView.EventHandler() {

			@Override
			public void onDayPress(Date selectedDate) {
				//Google Analytics
				if (is_start_selection) {
					HPH_Appconfig.setga(
							HPH_Appconfig.ga_cate_appt_detail_search,
							HPH_Appconfig.ga_action_touch,
							HPH_Appconfig.ga_label_start_date_tab);
				} else {
					HPH_Appconfig.setga(
							HPH_Appconfig.ga_cate_appt_detail_search,
							HPH_Appconfig.ga_action_touch,
							HPH_Appconfig.ga_label_end_date_tab);
				}
				
				// Only the field for the current mode is overwritten; the other date keeps its
				// value.
				if (is_start_selection) {
					HPH_TAS.startDate_format = HPH_Appconfig
							.getdateDate(selectedDate);
					HPH_TAS.startDate_display = sdf_date.format(selectedDate
							.getTime());
				} else {
					HPH_TAS.endDate_format = HPH_Appconfig
							.getdateDate(selectedDate);
					HPH_TAS.endDate_display = sdf_date.format(selectedDate
							.getTime());
				}

				// The intent carries just the mode flag so the caller knows which date changed;
				// the date itself travels through HPH_TAS.
				Intent intent = new Intent();
				intent.putExtra(HPH_Appconfig.is_start_selection,
						is_start_selection);
				setResult(RESULT_OK, intent);

				finish();
			}

			@Override
			public void onDayLongPress(Date date) {
			}

		};
		cv.setEventHandler(eventHandler);

		// With a stored date the calendar is opened on it; otherwise the overload without a
		// display date is used.
		if (show_date != null) {
			cv.init(events, show_date, true, calendarListener);
		} else {
			cv.init(events, true, calendarListener);
		}

	}

	/**
	 * As a field initializer, this is built at construction, before onCreate, so it exists when
	 * initialDatePicker passes it. The mode flag is read at click time, after getIntentData has
	 * set it.
	 */
	HPH_CalendarView.CalendarListener calendarListener = new HPH_CalendarView.CalendarListener() {

		@Override
		public void onPreviousButtonClicked() {
			//Google Analytics
			if (is_start_selection) {
				HPH_Appconfig.setga(
						HPH_Appconfig.ga_cate_appt_detail_search,
						HPH_Appconfig.ga_action_touch,
						HPH_Appconfig.ga_label_start_date_previous_month_tab);
			} else {
				HPH_Appconfig.setga(
						HPH_Appconfig.ga_cate_appt_detail_search,
						HPH_Appconfig.ga_action_touch,
						HPH_Appconfig.ga_label_end_date_previous_month_tab);
			}
		}

		@Override
		public void onNextButtonClicked() {
			//Google Analytics
			if (is_start_selection) {
				HPH_Appconfig.setga(
						HPH_Appconfig.ga_cate_appt_detail_search,
						HPH_Appconfig.ga_action_touch,
						HPH_Appconfig.ga_label_start_date_next_month_tab);
			} else {
				HPH_Appconfig.setga(
						HPH_Appconfig.ga_cate_appt_detail_search,
						HPH_Appconfig.ga_action_touch,
						HPH_Appconfig.ga_label_end_date_next_month_tab);
			}
		}

	};

	/**
	 * The OK handler is empty; the dialog closes through the button's default dismissal.
	 */
	private void showDialog(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		bld.show();
	}
}
