/*
 * Fills a grid of 24 hourly cells, labelled 0:00 to 23:00, and styles each cell from a JSON array
 * of slot objects whose "available" and "quota" values are strings. The cell count comes from the
 * label array, not from the JSON array, so the JSON array is read by the same position index.
 * setselected stores one position and redraws the grid; getView applies the availability look
 * first and the selection look second, so selection decides the final time text colour. skipQuota
 * hides the quota on every cell.
 */
package com.seltevex.hphstacks.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.seltevex.hphstacks.R;
import com.seltevex.hphstacks.manager.HPH_Appconfig;

import org.json.JSONArray;
import org.json.JSONException;

public class HPH_TimeAdapter extends BaseAdapter {

    public static final String TAG = "HPH_TimeAdapter";

	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Applied as both width and height of each newly inflated cell, so every cell is a square of
	 * this many pixels.
	 */
	private int width = 0;
	private JSONArray timeslots = null;
	/**
	 * -1 matches no position, since positions start at 0, so no cell is marked until setselected
	 * is called.
	 */
	private int selected = -1;
	private boolean skipQuota = false;

	/**
	 * The index equals the hour, and the length of 24 fixes getCount, getTimeslot's valid range
	 * and the content description hour.
	 */
	private String str_arr[] = {"0:00", "1:00", "2:00", "3:00", "4:00", "5:00", "6:00", "7:00", "8:00", 
							    "9:00", "10:00", "11:00", "12:00", "13:00", "14:00", "15:00", "16:00", 
							    "17:00", "18:00", "19:00", "20:00", "21:00", "22:00", "23:00"};
	public String str_arr2[] = {"00:00", "01:00", "02:00", "03:00", "04:00", "05:00",
								"06:00", "07:00", "08:00", "09:00", "10:00", "11:00",
								"12:00", "13:00", "14:00", "15:00", "16:00", "17:00",
								"18:00", "19:00", "20:00", "21:00", "22:00", "23:00",};

	/**
	 * This form leaves skipQuota false, so available slots show their quota.
	 */
	public HPH_TimeAdapter(Context _context, int _width, JSONArray _timeslots) {
		mContext = _context;
		inflater = LayoutInflater.from(_context);
		width = _width;
		timeslots = _timeslots;
	}

	public HPH_TimeAdapter(Context _context, int _width, JSONArray _timeslots,
                           boolean skipQuota) {
		mContext = _context;
		inflater = LayoutInflater.from(_context);
		width = _width;
		timeslots = _timeslots;
		this.skipQuota  = skipQuota;
	}

	/**
	 * Always 24, whatever the JSON array holds; positions past its end fall into the JSONException
	 * branch of getView.
	 */
	@Override
	public int getCount() { return str_arr.length; }

	@Override
	public Object getItem(int arg0) { return null; }

	/**
	 * Every cell is rebound, which clears the mark from the old selection; passing -1 leaves no
	 * cell selected.
	 */
	public void setselected(int _position) {
		selected = _position;
		notifyDataSetInvalidated();
	}

	// returns the time label for the position, or "" when out of range
    public String getTimeslot(int position) {
        try {

            return str_arr[position];

        } catch (Exception e) {
            return "";
        }
    }


	@Override
	public long getItemId(int arg0) { return 0; }

	@Override
	public View getView(int _position, View _convertView, ViewGroup _parent) {
		// Size is set only on inflation, and a recycled view keeps it; every other piece of
		// visible state is set again below because a reused cell still carries the previous
		// position's look.
		if (_convertView == null) {
			_convertView = inflater.inflate(R.layout.hph_time_select, _parent, false);
			_convertView.getLayoutParams().width = width;
			_convertView.getLayoutParams().height = width;
		}

		ImageView iv_selected = (ImageView)_convertView.findViewById(R.id.iv_selected);
		TextView tv_time = (TextView)_convertView.findViewById(R.id.tv_time);
		TextView tv_quota = (TextView)_convertView.findViewById(R.id.tv_quota);
		RelativeLayout rl_time = (RelativeLayout) _convertView.findViewById(R.id.rl_time);
		
		tv_time.setText(str_arr[_position]);

		try 
		{
			// Only the string "1" counts as available. A missing index or key throws
			// JSONException, which is caught, and the cell then shows the layout's default look
			// with no quota.
			if(timeslots.getJSONObject(_position).getString("available").equals("1"))
			{
				rl_time.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
				tv_time.setTextColor(mContext.getResources().getColor(R.color.reg_text_grey_1));
				tv_quota.setText(timeslots.getJSONObject(_position).getString("quota"));
				tv_quota.setVisibility(View.VISIBLE);

			}
			else
			{
				rl_time.setBackgroundColor(ContextCompat.getColor(mContext, R.color.timeslot_non_available_bg));
				tv_time.setTextColor(mContext.getResources().getColor(R.color.timeslot_non_available_text));
				tv_quota.setText("0");
				tv_quota.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			rl_time.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
			tv_time.setTextColor(mContext.getResources().getColor(R.color.reg_text_grey_1));
			tv_quota.setText("");
		}

		// Runs after the availability block so its text colour wins; for example, position 9
		// selected while unavailable keeps the non-available background but gets the selected time
		// colour.
		if (_position == selected) { 
			iv_selected.setVisibility(View.VISIBLE);
			tv_time.setTextColor(mContext.getResources().getColor(R.color.reg_text_grey_1_dnm));
			tv_time.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/montserrat_regular.otf"));
			tv_quota.setTextColor(ContextCompat.getColor(mContext, R.color.reg_text_grey_7));
		} else { 
			iv_selected.setVisibility(View.GONE); 
			tv_time.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/montserrat_light.otf"));
			tv_quota.setTextColor(ContextCompat.getColor(mContext, R.color.text_green));
		}


        Log.d(TAG, "skipQuota = " + skipQuota);
		// quota is hidden when skipQuota is set
		if (skipQuota) {
			tv_quota.setVisibility(View.GONE);
		}

		try {
			// For position 9 the label "9:00" splits to "9", giving "time;9"; any exception is
			// swallowed so labelling never stops the cell from rendering.
			HPH_Appconfig.setContentDescription(_convertView, String.format("time;%s", str_arr[_position].split(":")[0]));
			HPH_Appconfig.setContentDescription(tv_time, "tv_time");
			HPH_Appconfig.setContentDescription(tv_quota, "tv_quota");
			HPH_Appconfig.setContentDescription(iv_selected, "iv_selected_time");
		}catch (Exception e) {}

		return _convertView;
	}

}
