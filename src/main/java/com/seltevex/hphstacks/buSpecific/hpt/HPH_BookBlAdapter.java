/*
 * List adapter that shows one row per entry of an HPH_Shippingjsondata, reading each field by
 * position and key. A row shows either the BL number or, when that is "-", the booking code, each
 * with its matching label. It also shows the customer name, size/type and a star for reserved
 * entries. The public getters return single fields of a row, which HPH_BookBl copies into the gate
 * pass intent. fld_book_bl is read from display preferences at construction and only logged.
 */
package com.seltevex.hphstacks.buSpecific.hpt;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.seltevex.hphstacks.R;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.model.HPH_Shippingjsondata;

public class HPH_BookBlAdapter extends BaseAdapter {

	private static final String TAG = "HPH_BookBlAdapter";

	private Activity                activity;
	private LayoutInflater inflater;
	private HPH_Shippingjsondata jsonData;
	private String driverId;

	private String fld_book_bl;

	public HPH_BookBlAdapter(Activity activity, String driverId, HPH_Shippingjsondata jsonData) {
		this.activity = activity;
		this.jsonData = jsonData;
		this.driverId = driverId;
		inflater = activity.getLayoutInflater();

		// The preference value is stored and logged here but is not used when rows are built.
		fld_book_bl = HPH_Appconfig.getDisplayPreferences(this.activity, HPH_Appconfig.fld_book_bl);
		Log.d(TAG, String.format("HPH_BookBlAdapter \uff1a fld_book_bl = %s", fld_book_bl));

	}

	public String getFleetJobOrderId(int position) {
		return jsonData.getjson(position, "FLEET_JOB_ORDER_ID");
	}
	public String getCompJobOrderId(int position) {
		return jsonData.getjson(position, "COMP_JOB_ORDER_ID");
	}
	public String getBookCode(int position) {
		return jsonData.getjson(position, "BOOK_CODE");
	}
	public String getBlNo(int position) {
		return jsonData.getjson(position, "BL_NO");
	}
	public String getIsoSize(int position) {
		return jsonData.getjson(position, "ISO_SIZE");
	}
	public String getIsoType(int position) {
		return jsonData.getjson(position, "ISO_TYPE");
	}
	public String getTranGkey(int position) {
		return jsonData.getjson(position, "TRAN_GKEY");
	}

	@Override
	public int getCount() {
		// Positions run from 0 to length-1 of the JSON data, and each getter below takes such a
		// position.
		return jsonData.getlength();
	}

	@Override
	public Object getItem(int position) {
		// Always null; callers read row data through the named getters instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types, with position 0 as type 0 and every other row as type 1. Both inflate
		// the same layout, but the first row's view is only recycled for position 0.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Recycled views are reused as they are. Every text below and the star visibility are
			// set on each call, so no value from an earlier row stays visible.
			convertView = inflater.inflate(R.layout.hph_book_bl_listitem, null);
		}

		String bl_no = jsonData.getjson(position, "BL_NO");
		String book_code = jsonData.getjson(position, "BOOK_CODE");
		String customer_name = jsonData.getjson(position, "CUSTOMER_NAME");
		String iso_size = jsonData.getjson(position, "ISO_SIZE");
		String iso_type = jsonData.getjson(position, "ISO_TYPE");
		String reserve_status = jsonData.getjson(position, "RESERVE_STATUS");

		String flag;
		// A value of "-" marks an empty field. The label is the BL number label unless BL_NO is
		// "-", matching the number shown below.
		if (!bl_no.equals("-")){
			flag = activity.getResources().getString(R.string.gatepass_bl_no);
		} else {
			flag = activity.getResources().getString(R.string.gatepass_book_code);
		}
		// star
		Button star = (Button) convertView.findViewById(R.id.star);
		// A horizontal text scale of 0 collapses the "On" label set below, so only the star
		// drawable shows.
		star.setTextScaleX(0);
		// Only exactly "Y" counts as reserved; any other status hides the star.
		if (reserve_status.equals("Y") ) {
			star.setBackground(AppCompatResources.getDrawable(activity, android.R.drawable.btn_star_big_on));
			star.setText("On");
			star.setVisibility(View.VISIBLE);
		} else {
			star.setVisibility(View.INVISIBLE);
		}

		String no;
		// Example: BL_NO "-" with BOOK_CODE "B123" shows B123 under the booking code label.
		if (bl_no.equals("-")){
			no = book_code;
		} else {
			no = bl_no;
		}
		// Example: ISO_SIZE "40" and ISO_TYPE "GP" display as "40/GP".
		String iso_code = iso_size +"/" +iso_type;

		TextView title = (TextView) convertView.findViewById(R.id.book_bl_no_title);
		TextView tv_bl_no = (TextView) convertView.findViewById(R.id.book_bl_no);
		TextView tv_customer_name = (TextView) convertView.findViewById(R.id.book_bl_customer_name);
		TextView tv_iso_code = (TextView) convertView.findViewById(R.id.book_bl_iso_code);
		title.setText(flag);
		tv_bl_no.setText(no);
		tv_customer_name.setText(customer_name);
		tv_iso_code.setText(iso_code);
		return convertView;
	}

}
