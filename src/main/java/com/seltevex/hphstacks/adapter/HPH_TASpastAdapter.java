/*
 * Builds on HPH_TASupcomingAdapter with both constructors, and sets the inherited isUpcoming flag
 * to false after the parent constructor has run.
 */
package com.seltevex.hphstacks.adapter;

import android.app.Activity;

import com.seltevex.hphstacks.HPH_TAS;

import org.json.JSONArray;

public class HPH_TASpastAdapter extends HPH_TASupcomingAdapter {
	public static final String TAG = "HPH_TASpastAdapter";


	public HPH_TASpastAdapter(Activity activity, JSONArray m_listitem, int orientation) {
		super(activity, m_listitem, orientation);
		isUpcoming = false;
	}

	public HPH_TASpastAdapter(Activity activity, JSONArray m_listitem, int orientation, HPH_TAS mainActivity) {
		super(activity, m_listitem, orientation, mainActivity);
		isUpcoming = false;
	}
}
