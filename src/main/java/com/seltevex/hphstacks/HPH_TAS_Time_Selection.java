/*
 * Lets the user pick a start or an end time on a grid of hourly cells and hands the choice back to
 * the calling screen. onCreate reads whether the start or the end is being chosen, then init fills
 * the grid with placeholder slots, sizes it from the screen width and preselects the cell matching
 * the time already saved. A tap pads the cell text, writes it into the static start or end fields
 * on HPH_TAS, returns RESULT_OK and closes the screen. The caller therefore reads the chosen value
 * from HPH_TAS, not from the result intent.
 */
package com.seltevex.hphstacks;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.seltevex.hphstacks.adapter.HPH_TimeAdapter;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceInterface;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_FragmentActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class HPH_TAS_Time_Selection extends HPH_FragmentActivity implements HPH_WebserviceInterface {

	public static final String TAG = "HPH_TAS_Time_Selection";

	/**
	 * True when the start time is being chosen and false for the end time; it picks the header
	 * text, the analytics labels and which HPH_TAS fields a tap writes.
	 */
	private boolean is_start_selection = false;

	private LayoutInflater inflater = null;
	private GridView time_grid = null;
	private ScrollView scrollView = null;
	private TextView tv_appt_date = null;
	private JSONArray timeslots = null;
	private HPH_TimeAdapter timeAdapter = null;
	private SimpleDateFormat sdf_date = null;
	private SimpleDateFormat sdf_time = null;
	private Button btn_back = null;
	private TextView tv_select_time = null;

	private Date today = new Date();
	private int width = 0;
	private String apptTimeFormatted = "";
	private int apptTime = -1;

	@Override
	public void onResume() {
		// Registers this activity again as the callback on the shared webservice manager each time
		// it returns to the foreground, as onCreate also does.
		HPH_WebserviceManager.manager().setcallback(this, this);
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;

		// Registration happens before super.onCreate and before any view exists.
		HPH_WebserviceManager.manager().setcallback(this, this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hph_tas_time_selection);
		getIntentData();
		inflater = getLayoutInflater();
		TextView tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText(getResources().getString(R.string.tas_title_search_appt));
		init();
	}

	private void getIntentData() {
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			// When the extra is missing the flag stays false, so the screen works as end-time
			// selection.
			is_start_selection = extras.getBoolean(HPH_Appconfig.is_start_selection, false);
		}
	}

	private void init() {

		btn_back = (Button) findViewById(R.id.btn_back);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		tv_select_time = (TextView) findViewById(R.id.tv_select_time);

		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (is_start_selection) {
					HPH_Appconfig.setga(HPH_Appconfig.ga_cate_appt_detail_search, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_start_time_back_button);
				} else {
					HPH_Appconfig.setga(HPH_Appconfig.ga_cate_appt_detail_search, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_end_time_back_button);
				}

				finish();
			}
		});
		if (is_start_selection) {
			tv_select_time.setText(getResources().getString(R.string.tas_search_start_time));
		} else {
			tv_select_time.setText(getResources().getString(R.string.tas_search_end_time));
		}
		sdf_date = new SimpleDateFormat("dd MMMM yyyy", HPH_Appconfig.getAppLocale());
		sdf_time = new SimpleDateFormat("mm:ss", HPH_Appconfig.getAppLocale());

		try {
			// Builds 23 identical placeholder slots, each marked available with quota "0", so no
			// cell is shown as blocked; the times themselves come from the adapter.
			timeslots = new JSONArray();
			for (int i = 0; i < 23; i++) {
				JSONObject object = new JSONObject();
				object.put("available", "1");
				object.put("quota", "0");
				timeslots.put(object);
			}
		} catch (Exception ex) {
		}

		time_grid = (GridView) findViewById(R.id.time_grid);

		tv_appt_date = (TextView) findViewById(R.id.tv_appt_date);

		apptTimeFormatted = "";
		apptTime = -1;

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		// The grid height is six quarter-widths of the screen, and each cell is one quarter-width
		// minus the margin_05 dimension; on a 1080 px wide screen that gives 270 * 6 = 1620 px for
		// the grid.
		time_grid.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size.x / 4 * 6));
		width = size.x / 4 - (int) getResources().getDimension(R.dimen.margin_05);

		time_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				if (is_start_selection) {
					HPH_Appconfig.setga(HPH_Appconfig.ga_cate_appt_detail_search, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_start_time_tab);
				} else {
					HPH_Appconfig.setga(HPH_Appconfig.ga_cate_appt_detail_search, HPH_Appconfig.ga_action_touch, HPH_Appconfig.ga_label_end_time_tab);
				}

				if (timeslots != null) {
					try {
						// The time is taken from the tapped cell's label, so the stored value is
						// exactly what the user saw.
						apptTimeFormatted = ((TextView) view.findViewById(R.id.tv_time)).getText().toString();

						((HPH_TimeAdapter) time_grid.getAdapter()).setselected(position);
						apptTime = position;

						Log.d("HPH_TAS_Time_Selection", "apptTimeFormatted = " + apptTimeFormatted);

						// pad single-digit hours, e.g. "9:00" -> "09:00"
						if (apptTimeFormatted.length() == 4) {
							apptTimeFormatted = "0" + apptTimeFormatted;
						}

						if (is_start_selection) {
							// A tap on "9:00" is padded to "09:00", giving startTime_format
							// "090000" (HHMMSS) and startTime_display "09:00".
							HPH_TAS.startTime_format = apptTimeFormatted.replace(":", "") + "00";
							HPH_TAS.startTime_display = apptTimeFormatted;
						} else {
							HPH_TAS.endTime_format = apptTimeFormatted.replace(":", "") + "00";
							HPH_TAS.endTime_display = apptTimeFormatted;
						}

						// The result carries only the start/end flag, which tells the caller which
						// HPH_TAS field has just changed.
						Intent intent = new Intent();
						intent.putExtra(HPH_Appconfig.is_start_selection, is_start_selection);
						setResult(RESULT_OK, intent);

						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		});

		time_grid.setFocusable(false);
		timeAdapter = new HPH_TimeAdapter(HPH_TAS_Time_Selection.this, width, timeslots, true);
		time_grid.setAdapter(timeAdapter);

		// Preselection compares the hour, the first two characters of the saved HHMMSS value, with
		// the first two characters of each adapter label; "090000" matches the label starting
		// "09".
		String time_format;
		int index = 0;
		try {
			if (is_start_selection) {
				time_format = HPH_TAS.startTime_format;
			} else {
				time_format = HPH_TAS.endTime_format;
			}
			Log.d(TAG, "init: time_format = " + time_format);
			String time = time_format.substring(0, 2);
			Log.d(TAG, "init: time = " + time);
			for (int i = 0; i < timeAdapter.str_arr2.length; i++) {
				String i_time = timeAdapter.str_arr2[i].substring(0,2);
				Log.d(TAG, "i: i_time = " + i_time);

				if (i_time.equals(time)) {
					index = i;
					break;
				}
			}
		} catch (Exception e) {
		}
		// With no match, or with a saved value that is null or shorter than two characters (the
		// exception is swallowed), index stays 0 and the first cell is highlighted.
		timeAdapter.setselected(index);
	}

	private void showDialog(String title) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(HPH_TAS_Time_Selection.this);
		dialogBuilder.setMessage(title);
		dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dialogBuilder.show();
	}

}
