/*
 * Lists shipping lines from a JSON array of objects carrying "line_code" and "line_name", either
 * read from a web service response under data.shipping_codes or passed in directly. Each row shows
 * both values, with "-" for an empty string, and a row click hands its line code to the
 * OnLineCodeClickedListener. setData swaps in a new response and refreshes the list. Rows reuse a
 * ViewHolder kept in the view tag.
 */
package com.seltevex.hphstacks.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seltevex.hphstacks.HPH_VesselProductivity;
import com.seltevex.hphstacks.R;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.model.HPH_WebserviceData;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class HPH_VesselProductivityCodeListAdapter extends BaseAdapter {

	private static final String TAG = "HPH_VPAdapter_CodeList";

	private Activity activity;
	private HPH_VesselProductivity hph_vesselProductivity;

	private JSONArray shippingCodes;
	private HPH_WebserviceData data;
    private List<HPH_WebserviceData> dataList;
	private LayoutInflater inflater;

	private OnLineCodeClickedListener listener = null;

	/**
	 * Receives the "line_code" of the tapped row.
	 */
	public interface OnLineCodeClickedListener {
		public void onLineCodeClicked(String shipping_code);
	}

	public HPH_VesselProductivityCodeListAdapter (Activity act, HPH_WebserviceData data, HPH_VesselProductivity hph_vesselProductivity, OnLineCodeClickedListener listener) {
		activity = act;
		this.data = data;
		this.hph_vesselProductivity = hph_vesselProductivity;
		inflater = (LayoutInflater) act.getSystemService(act.LAYOUT_INFLATER_SERVICE);
		this.listener = listener;
		// If the path is missing, shippingCodes stays null and getCount reports 0 rows.
		try {
			this.shippingCodes = data.json.getJSONObject("data").getJSONArray("shipping_codes");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public HPH_VesselProductivityCodeListAdapter (Activity act, JSONArray data, HPH_VesselProductivity hph_vesselProductivity, OnLineCodeClickedListener listener) {
		activity = act;
		this.hph_vesselProductivity = hph_vesselProductivity;
		inflater = (LayoutInflater) act.getSystemService(act.LAYOUT_INFLATER_SERVICE);
		this.listener = listener;
		this.shippingCodes = data;
	}
	
	/**
	 * this.data is replaced before parsing, so on failure the old shipping array stays and no
	 * refresh happens.
	 */
	public void setData(HPH_WebserviceData data) {
		try {
			this.data = data;
			this.shippingCodes = data.json.getJSONObject("data").getJSONArray("shipping_codes");
			notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		// A null array, from a failed parse, gives an empty list rather than an exception.
		return shippingCodes == null ? 0 : shippingCodes.length();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;

		Log.d(TAG, "get position view = " + position);
        // A recycled view already carries its holder in the tag and its child descriptions, which
        // are set only when a row is inflated.
        if (convertView != null) {
            holder = (ViewHolder)convertView.getTag();
        } else {
            holder = new ViewHolder();

            vi = inflater.inflate(R.layout.hph_vesselproductivity_codelist_listitem, null);

            holder.tv_line_code = (TextView)vi.findViewById(R.id.tv_line_code);

            holder.tv_line_name = (TextView)vi.findViewById(R.id.tv_line_name);

            vi.setTag(holder);

            HPH_Appconfig.setContentDescription(holder.tv_line_code, "tv_line_code");
            HPH_Appconfig.setContentDescription(holder.tv_line_name, "tv_line_name");
        }

		try {        
			String shipping_code_data = shippingCodes.getJSONObject(position).getString("line_code");
			setTextToTextView(shipping_code_data, holder.tv_line_code);

			// The variable is reused, so from here it holds the name; the row description below
			// pairs the code with it, e.g. "vessel;ABC;Line A".
			shipping_code_data = shippingCodes.getJSONObject(position).getString("line_name");
			setTextToTextView(shipping_code_data, holder.tv_line_name);

			HPH_Appconfig.setContentDescription(vi, String.format("vessel;%s;%s",
                    shippingCodes.getJSONObject(position).getString("line_code"), shipping_code_data));
		}catch(Exception e) {e.printStackTrace();}
			
		// Set again on every bind so a recycled row reports its current position, not the one it
		// was first built for.
		vi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onItemClick(position);
			}
		});

		return vi;
	}

	/**
	 * An empty string shows "-"; otherwise the text is shown as is.
	 */
	private void setTextToTextView(String shipping_code_data, TextView tv_code) {
		if(shipping_code_data.equals("")) {
			tv_code.setText("-");
		} else {
			tv_code.setText(shipping_code_data);
		}
	}

	/**
	 * Reads the code again from the array at click time; a missing listener is only logged, and
	 * any JSON error is printed and ignored.
	 */
	public void onItemClick(int position) {
		try {
			String shipping_code = shippingCodes.getJSONObject(position).getString("line_code");
			if( listener != null ) {
				listener.onLineCodeClicked(shipping_code);
			} else {
				Log.e(TAG, "onItemClick(): listener is null");
			}
		} catch (Exception e) {e.printStackTrace();}
	}

	public static class ViewHolder {
		TextView tv_line_code;
		TextView tv_line_name;

	}
}
