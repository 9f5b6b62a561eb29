/*
 * Feeds a spinner from the registration_business_type string array, whose first entry acts as a
 * hint. In the closed spinner, entry 0 is drawn in the hint colour and the others in black. In the
 * drop-down list, entry 0 becomes a zero-size view, so it does not show as a choice. Observers are
 * not kept, because the array is loaded once in the constructor and never changes.
 */
package com.seltevex.hphstacks.adapter;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.seltevex.hphstacks.R;

public class HPH_SpinnerAdapter implements SpinnerAdapter {
	private Activity mActivity;
	private LayoutInflater inflater;

	private String[] mlistitem;

	public HPH_SpinnerAdapter(Activity m_activity) {
		mActivity = m_activity;
		inflater = mActivity.getLayoutInflater();

		mlistitem = mActivity.getResources().getStringArray(R.array.registration_business_type);
	}

	/**
	 * No observer is stored, so calls to notify of data changes would reach no one; the items are
	 * fixed after construction.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {

	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {

	}

	@Override
	public int getCount() {
		return mlistitem.length;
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
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;

		// A fresh view is inflated on every call and convertView is ignored.
		v = inflater.inflate(R.layout.hph_spinneritem, null);
		TextView tv_item = v.findViewById(R.id.tv_item);
		tv_item.setText(mlistitem[position]);

		if (position == 0) {
			tv_item.setTextColor(mActivity.getResources().getColor(R.color.hint));
		} else {
			tv_item.setTextColor(mActivity.getResources().getColor(R.color.black));
		}

		return tv_item;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View v = inflater.inflate(R.layout.hph_spinneritem, null);
		TextView tv_item = v.findViewById(R.id.tv_item);

		tv_item.setText(mlistitem[position]);

		if (position == 0) {
			// A 0×0 layout takes the hint's place, so the hint row takes up no space in the
			// drop-down.
			RelativeLayout view = new RelativeLayout(mActivity);
			view.setLayoutParams(new AbsListView.LayoutParams(0, 0));
			return view;
		} else {
			tv_item.setTextColor(mActivity.getResources().getColor(R.color.black));
		}

		return v;
	}
}
