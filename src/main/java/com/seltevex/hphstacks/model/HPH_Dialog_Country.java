/*
 * Frameless dialog that lists countries from a JSON array string passed in the arguments under
 * "country_array" and hands back the tapped row's calling_code and country_code. The chosen codes
 * go to the target fragment's onActivityResult with RESULT_OK, to the callback set through
 * setCallback, or to both, and then the dialog closes. Arguments must be set before the fragment
 * is created, and setCallback must be called before a tap for the callback to fire.
 */
package com.seltevex.hphstacks.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.seltevex.hphstacks.R;
import com.seltevex.hphstacks.manager.HPH_Appconfig;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Country Code dialog
 *
 */
public class HPH_Dialog_Country extends DialogFragment {
	private static final String TAG = "HPH_Dialog_Country";

	private LinearLayout main;
	private ListView listView;

  	private JSONArray countries;

  	HPH_Appconfig.CountryCodeCallback callback;

	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		setStyle (DialogFragment.STYLE_NO_FRAME, R.style.country_dialog_style);

		// getArguments() must not be null here. A missing or empty key leaves countries null,
		// which the adapter shows as zero rows.
		String countryListStr = getArguments().getString("country_array", "");


		try {
			// If parsing fails, the stack trace is printed and countries stays null, so the list
			// is empty.
			if (countryListStr != null && !countryListStr.isEmpty())
				countries = new JSONArray(countryListStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		getDialog ().setCanceledOnTouchOutside (true);

		View v = inflater.inflate (R.layout.hph_dialog_country, container);

		main = (LinearLayout)v.findViewById (R.id.main);

		// The root layout fills the area around the list, so a tap outside the rows closes the
		// dialog.
		main.setOnClickListener (new View.OnClickListener () {
			@Override
			public void onClick (View view) {
				dismiss ();
			}
		});


		CountryAdapter adapter = new CountryAdapter (getContext(), countries);
		listView = (ListView)v.findViewById (R.id.listview);
		listView.setAdapter (adapter);
		listView.setOnItemClickListener (new AdapterView.OnItemClickListener () 
		{

			public void onItemClick (AdapterView<?> parent, View view, int position, long id)
			{
				try {
					// Row position is the array index, because the adapter shows countries in
					// order. A missing key throws, and the catch skips both deliveries.
					String calling_code = countries.getJSONObject (position).getString ("calling_code");
					String country_code = countries.getJSONObject (position).getString ("country_code");

					// Both paths are checked on their own, so a dialog with a target fragment and
					// a callback reports the choice twice.
					if (getTargetFragment() != null)
					{
						Intent intent = new Intent ();
						intent.putExtra ("calling_code", calling_code);
						intent.putExtra ("country_code", country_code);
						getTargetFragment().onActivityResult (getTargetRequestCode (), Activity.RESULT_OK, intent);
					}

					if (callback != null)
						callback.onCountryCodeSelected (calling_code, country_code);

				} catch (Exception e) {
					e.printStackTrace();
				}

				// Runs after both success and exception, so any row tap closes the dialog.
				dismiss ();
			}
		});

		HPH_Appconfig.setContentDescription (listView, "country_list");

		return v;
	}

	// Adapter Class
	private class CountryAdapter extends BaseAdapter {
		Context context;
		JSONArray countries;
		public String pre = "+";

		public CountryAdapter(Context context, JSONArray countries) {
			this.context = context;
			this.countries = countries;
		}

		public int getCount() {
			return countries == null ? 0 : countries.length();
		}

		/**
		 * Nothing is exposed as an item, so item clicks read from countries by position instead.
		 */
		public Object getItem(int paramInt) {
			return null;
		}

		public long getItemId(int paramInt) {
			return 0;
		}

		public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
			try {
				JSONObject country = countries.getJSONObject(paramInt);

				View itemView;
				CountryHolder holder;
				if (paramView == null) {
					// Casting context to Activity means a non-Activity context throws into the
					// catch, which returns paramView as given.
					itemView = ((Activity)context).getLayoutInflater().inflate(R.layout.hph_lv_country_item, paramViewGroup, false);
					holder = new CountryHolder();

					holder.country_name = (TextView) itemView.findViewById(R.id.country_name);
					holder.calling_code = (TextView) itemView.findViewById(R.id.calling_code);

					// The holder is kept in the tag so that recycled rows skip findViewById.
					itemView.setTag(holder);
				} else {
					holder = (CountryHolder) paramView.getTag();
					itemView = paramView;
				}

				holder.country_name.setText(country.optString("country_name"));

				// For example, calling_code "44" is shown as "+44".
				String code = pre + country.optString("calling_code");
				holder.calling_code.setText(code);

				HPH_Appconfig.setContentDescription (holder.country_name, "tv_country");
				HPH_Appconfig.setContentDescription (holder.calling_code, "tv_calling_code");
				HPH_Appconfig.setContentDescription (itemView, String.format("country_item;%s", country.optString("country_name")));

				return itemView;
			} catch (Exception e) {
				Log.v ("sms_check", "HPH_Dialog_Country : " + paramInt +  " : getView() : Exception = " + e.getMessage ());
				e.printStackTrace();
				return paramView;
			}
		}

		public class CountryHolder {
			private TextView country_name;
			private TextView calling_code;
		}
	}

	public void setCallback (HPH_Appconfig.CountryCodeCallback callback)
	{ this.callback = callback; }
}
