/*
 * Drives a list of voyages read from a shipping JSON data object, where the type passed in picks
 * which date and time fields each row shows: 1 for arrival, 2 for departure, 3 for closing.
 * getView draws each row with a date header, the time and the vessel name. A row counts as
 * followed when its voyage_id matches the id of any entry in
 * HPH_WebserviceManager.manager().list_shipping, and each follow result is cached in isFollowed
 * for the row's touch listeners. set_select marks one position, and the next getView for that
 * position plays a one-time fade and then clears the mark.
 */
package com.seltevex.hphstacks.adapter;

import android.app.Activity;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.seltevex.hphstacks.R;
import com.seltevex.hphstacks.manager.HPH_Animation;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_Shippingjsondata;

public class HPH_ShippingInformationAdapter extends BaseAdapter {
	private Activity mActivity;
	private LayoutInflater inflater;

	/**
	 * Picks the JSON keys for date and time: 1 uses arrival, 2 departure, 3 closing; any other
	 * value leaves the keys empty.
	 */
	private int type;
	private HPH_Shippingjsondata mlistitem;
	/**
	 * Follow flag per position, written by getView and read later by the touch listeners when the
	 * row is pressed; the length is fixed from getCount at construction.
	 */
	private boolean[] isFollowed;
	/**
	 * Position that gets the fade animation on its next redraw; -1 means no row is selected.
	 */
	private int now_select = -1;

	private static final String TAG = "ShippingInfoAdapter";

	public HPH_ShippingInformationAdapter(Activity m_activity, HPH_Shippingjsondata m_listitem, int m_type) {
		mActivity = m_activity;
		mlistitem = m_listitem;
		type = m_type;

		inflater = mActivity.getLayoutInflater();

		// Sized once from the data's length, so each position it is indexed by must be below the
		// count at construction.
		isFollowed = new boolean[getCount()];
		for (int i = 0; i < isFollowed.length; i++) {
			isFollowed[i] = false;
		}
	}

	public String getvoyage_id(int position) {
		String json_val = mlistitem.getjson(position, "voyage_id");
		return json_val;
	}

	/**
	 * Uses the same type-to-key mapping as getView, so the date returned matches the date shown in
	 * the row.
	 */
	public String getdate(int position) {
		String json_val = "";
		String json_key = "";

		if (type == 1) {
			json_key = "voyage_arrival_date";
		} else if (type == 2) {
			json_key = "voyage_departure_date";
		} else if (type == 3) {
			json_key = "voyage_closing_date";
		}

		json_val = mlistitem.getjson(position, json_key);
		return json_val;
	}

	/**
	 * Takes effect only when the list is redrawn; getView consumes the value and resets it to -1
	 * after animating that row.
	 */
	public void set_select(int val) {
		now_select = val;
		Log.v(TAG, "set_select() : [type" + type + "] : val = " + now_select);
	}

	@Override
	public int getCount() {
		return mlistitem.getlength();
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
		Log.v(TAG, "getView() : position = " + position);
		View list_view = null;
		String json_key_date = "";
		String json_key_time = "";

		// Recycled rows are reused and keep whatever visibility, colours and listeners they had
		// until the code below overwrites them.
		if ((list_view = convertView) == null) {
			list_view = inflater.inflate(R.layout.hph_shippinginformationlistitem, null);
		}

		if (type == 1) {
			json_key_date = "voyage_arrival_date";
			json_key_time = "voyage_arrival_time";
		} else if (type == 2) {
			json_key_date = "voyage_departure_date";
			json_key_time = "voyage_departure_time";
		} else if (type == 3) {
			json_key_date = "voyage_closing_date";
			json_key_time = "voyage_closing_time";
		}

		// A header is shown at the first row and wherever the date changes from the row above; for
		// dates A, A, B the headers appear at positions 0 and 2.
		if (position == 0) {
			list_view.findViewById(R.id.ll_title).setVisibility(View.VISIBLE);
		} else {
			if (!mlistitem.getjson(position, json_key_date).equals(mlistitem.getjson(position - 1, json_key_date))) {
				list_view.findViewById(R.id.ll_title).setVisibility(View.VISIBLE);
			} else {
				list_view.findViewById(R.id.ll_title).setVisibility(View.GONE);
			}
		}

		TextView tv_date = list_view.findViewById(R.id.tv_date);
		final TextView tv_time = list_view.findViewById(R.id.tv_time);
		final TextView tv_vessel_name = list_view.findViewById(R.id.tv_vessel_name);
		final ImageView im_vessel = list_view.findViewById(R.id.im_vessel);
		ImageView im_flag = list_view.findViewById(R.id.im_flag);
		ImageView im_arrow = list_view.findViewById(R.id.im_arrow);
		RelativeLayout rl_back = list_view.findViewById(R.id.rl_back);
		final RelativeLayout rl_column = list_view.findViewById(R.id.rl_column);


		tv_date.setText(mlistitem.getjson(position, json_key_date));
		tv_time.setText(mlistitem.getjson(position, json_key_time));
		HPH_Appconfig.setContentDescription(list_view,
				String.format("spi;%s;%s;%s;%s",
						mlistitem.getjson(position, "voyage_id"),
						mlistitem.getjson(position, json_key_date),
						mlistitem.getjson(position, json_key_time),
						mlistitem.getjson(position, "vessel_name")
				));
		HPH_Appconfig.setContentDescription(tv_date, "tv_date");
		HPH_Appconfig.setContentDescription(tv_time, "tv_time");
		HPH_Appconfig.setContentDescription(tv_vessel_name, "tv_vessel_name");
		HPH_Appconfig.setContentDescription(im_vessel, "iv_in_port");

		// Long names get a smaller font: a 21-character name is drawn at 13sp, a 20-character one
		// at 15sp.
		if (mlistitem.getjson(position, "vessel_name").length() > 20) {
			tv_vessel_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		} else {
			tv_vessel_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		}

		tv_vessel_name.setText(mlistitem.getjson(position, "vessel_name"));
		// Overwrites the description set above, this time building it from the text the views now
		// show.
		HPH_Appconfig.setContentDescription(list_view,
				String.format("spi;%s;%s;%s;%s",
						getvoyage_id(position),
						tv_date.getText().toString(),
						tv_time.getText().toString(),
						tv_vessel_name.getText().toString()));

		// The in-port icon is only set for the arrival type; other types leave im_vessel's
		// visibility as the inflated or recycled view had it.
		if (type == 1) {
			if (mlistitem.getjson(position, "in_port").equals("true")) {
				im_vessel.setVisibility(View.VISIBLE);
			} else {
				im_vessel.setVisibility(View.INVISIBLE);
			}
		}

		boolean follow = false;

		// Scans every followed shipment without stopping early; follow becomes true if any id
		// equals this row's voyage_id.
		for (int i = 0; i < HPH_WebserviceManager.manager().list_shipping.size(); i++) {
			if (HPH_WebserviceManager.manager().list_shipping.get(i).getid().equals(mlistitem.getjson(position, "voyage_id"))) {
				follow = true;
			}
		}

		boolean is_night_mode = HPH_Appconfig.isNightMode(mActivity);
		// Copied into a final so the night-mode touch listener can read this row's follow state.
		final boolean f = follow;
		isFollowed[position] = follow;

		if (follow) {
			Log.v(TAG, "getView() : [type" + type + "] : position" + position + " : [true] : follow = " + follow);
			rl_back.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.unfollow_bg_dnm));
			tv_time.setTextColor(ContextCompat.getColor(mActivity, R.color.reg_text_grey_1));
			tv_vessel_name.setTextColor(ContextCompat.getColor(mActivity, R.color.reg_text_grey_1));
			if (is_night_mode) {
				im_vessel.setImageResource(R.drawable.ubi_image_icon_ship_dark_grey_dnm);
				tv_time.setTextColor(ContextCompat.getColor(mActivity, R.color.reg_text_grey_1_dnm));
				tv_vessel_name.setTextColor(ContextCompat.getColor(mActivity, R.color.reg_text_grey_1_dnm));
			}
			im_flag.setImageResource(R.drawable.ubi_image_button_flag);

			// The selected row animates once; clearing now_select stops later redraws from
			// repeating the fade, and the press listener is removed.
			if (position == now_select) {
				Log.v(TAG, "getView() : [type" + type + "] : position" + position + " : [true] : position == now_select");
				HPH_Animation.fade_color_night(mActivity, rl_column, 200, is_night_mode);
				now_select = -1;
				rl_column.setOnTouchListener(null);
			} else {
				Log.v(TAG, "getView() : [type" + type + "] : position" + position + " : [true] : position != now_select");
				rl_column.setBackground(ResourcesCompat.getDrawable(mActivity.getResources(), R.color.hph_yellow, null));

				final RelativeLayout rl = rl_column;
				// Press feedback for a followed row: ACTION_DOWN switches to the follow colour and
				// UP or CANCEL restores yellow; returning false leaves the event unconsumed so
				// click handling still runs.
				rl_column.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						final int action = event.getAction();

						switch (action & MotionEvent.ACTION_MASK) {
							case MotionEvent.ACTION_DOWN: {
								Log.v(TAG, "getView() : [type" + type + "] : position" + position + " : [true] : ACTION_DOWN");

								if (isFollowed[position]) {
									rl.setBackground(ResourcesCompat.getDrawable(mActivity.getResources(), R.color.hph_follow, null));
								}

								break;
							}

							case MotionEvent.ACTION_CANCEL:
							case MotionEvent.ACTION_UP: {
								Log.v(TAG, "getView() : [type" + type + "] : position" + position + " : [true] : ACTION_CANCEL | ACTION_UP");

								if (isFollowed[position]) {
									rl.setBackground(ResourcesCompat.getDrawable(mActivity.getResources(), R.color.hph_yellow, null));
								}

								break;
							}
						}

						return false;
					}
				});
			}
		} else {
			Log.v(TAG, "getView() : [type" + type + "] : position" + position + " : [false] : follow = " + follow);
			if (is_night_mode) {
				im_vessel.setImageResource(R.drawable.ubi_image_icon_ship_dark_grey);
			}
			rl_back.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.hph_yellow));
			tv_time.setTextColor(ContextCompat.getColor(mActivity, R.color.reg_text_grey_1));
			tv_vessel_name.setTextColor(ContextCompat.getColor(mActivity, R.color.reg_text_grey_1));
			if (is_night_mode) {
				im_flag.setImageResource(R.drawable.ubi_image_button_flag_dnm);
			} else {
				im_flag.setImageResource(R.drawable.ubi_image_button_flag);
			}

			// Same one-time fade as the followed branch, using the animation for unfollowed rows.
			if (position == now_select) {
				Log.v(TAG, "getView() : [type" + type + "] : position" + position + " : [false] : position == now_select");
				HPH_Animation.fade_color2_night(mActivity, rl_column, 200, is_night_mode);
				now_select = -1;
				rl_column.setOnTouchListener(null);
			} else {
				Log.v(TAG, "getView() : [type" + type + "] : position" + position + " : [false] : position != now_select");
				rl_column.setBackground(ResourcesCompat.getDrawable(mActivity.getResources(), R.color.white, null));

				final RelativeLayout rl = rl_column;
				// Press feedback for an unfollowed row: the follow colour while pressed, then back
				// to white on UP or CANCEL.
				rl_column.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						final int action = event.getAction();

						switch (action & MotionEvent.ACTION_MASK) {
							case MotionEvent.ACTION_DOWN: {
								Log.v(TAG, "getView() : [type" + type + "] : position" + position + " : [false] : ACTION_DOWN");

								if (!isFollowed[position]) {
									rl.setBackground(ResourcesCompat.getDrawable(mActivity.getResources(), R.color.hph_follow, null));
								}

								break;
							}

							case MotionEvent.ACTION_CANCEL:
							case MotionEvent.ACTION_UP: {
								Log.v(TAG, "getView() : [type" + type + "] : position" + position + " : [false] : ACTION_CANCEL | ACTION_UP");

								if (!isFollowed[position]) {
									rl.setBackground(ResourcesCompat.getDrawable(mActivity.getResources(), R.color.white, null));
								}

								break;
							}
						}

						return false;
					}
				});
			}
		}

		// A view keeps only one touch listener, so in night mode this one replaces the listener,
		// or the null, set above. On press it shows the day icon and grey text, and on release it
		// restores the background from f and, for followed rows, the night icon and text colours.
		if (is_night_mode) {
			final RelativeLayout rl = rl_column;
			rl_column.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					final int action = event.getAction();

					switch (action & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_DOWN: {
							rl.setBackground(ResourcesCompat.getDrawable(mActivity.getResources(), R.color.hph_follow, null));
							im_vessel.setImageResource(R.drawable.ubi_image_icon_ship_dark_grey);
							tv_time.setTextColor(ContextCompat.getColor(mActivity, R.color.reg_text_grey_1));
							tv_vessel_name.setTextColor(ContextCompat.getColor(mActivity, R.color.reg_text_grey_1));

							break;
						}

						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_UP: {

							if (f) {
								rl.setBackground(ResourcesCompat.getDrawable(mActivity.getResources(), R.color.hph_yellow, null));
							} else {
								rl.setBackground(ResourcesCompat.getDrawable(mActivity.getResources(), R.color.white, null));
							}

							if (f) {
								im_vessel.setImageResource(R.drawable.ubi_image_icon_ship_dark_grey_dnm);
								tv_time.setTextColor(ContextCompat.getColor(mActivity, R.color.reg_text_grey_1_dnm));
								tv_vessel_name.setTextColor(ContextCompat.getColor(mActivity, R.color.reg_text_grey_1_dnm));
							}

							break;
						}
					}

					return false;
				}
			});
		}

		return list_view;
	}
}
