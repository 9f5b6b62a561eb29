/*
 * Shows a list of strings, one row each, and highlights a row with a blue background and white
 * remove icon when the web service manager's check_follow_name returns true for that string
 * against its list_haulier. Tapping a row's left icon asks the owning fragment, cast to
 * HPH_HaulierInformation, to remove that string. The list is held by reference and read on every
 * count and bind.
 */
package com.seltevex.hphstacks.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltevex.hphstacks.HPH_HaulierInformation;
import com.seltevex.hphstacks.R;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_Fragment;

import java.util.ArrayList;

public class HPH_recentlyAdapter extends BaseAdapter
{
	private Activity mActivity;
	private LayoutInflater inflater;
	
    private ArrayList<String> mlistitem;
    private HPH_Fragment frag;
	
	/**
	 * Frag must be an HPH_HaulierInformation, or the remove click throws ClassCastException;
	 * listitem must be non-null because getCount calls size on it.
	 */
	public HPH_recentlyAdapter(Activity activity, HPH_Fragment Frag, ArrayList<String> listitem) {
		mActivity = activity;
		mlistitem = listitem;
		frag = Frag;
		inflater = activity.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return mlistitem.size();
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
	public View getView(final int _position, View _convertView, ViewGroup _parent) {

		if (_convertView == null) {
			_convertView = inflater.inflate(R.layout.hph_haulierinformation_recently_item, null);
		}
		
		TextView tv_recently = _convertView.findViewById(R.id.tv_recently);
		RelativeLayout rl_column = _convertView.findViewById(R.id.rl_column);
		ImageView im_left = _convertView.findViewById(R.id.im_left);
		ImageView im_right = _convertView.findViewById(R.id.im_right);
		
		tv_recently.setText(mlistitem.get(_position));
		
		// The check runs on every bind, so the highlight follows the manager's current list
		// whenever the adapter redraws.
		if (HPH_WebserviceManager.manager().check_follow_name(HPH_WebserviceManager.manager().list_haulier, mlistitem.get(_position)))
		{
            rl_column.setBackgroundColor(mActivity.getResources().getColor(R.color.hph_old_blue));
            tv_recently.setTextColor(mActivity.getResources().getColor(R.color.reg_text_grey_1));

            im_left.setImageResource(R.drawable.hph_image_button_remove_from_list_white);
            im_right.setImageResource(R.drawable.hph_image_button_expand_section_blue);
		}
		else
		{
			rl_column.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
            tv_recently.setTextColor(mActivity.getResources().getColor(R.color.reg_text_grey_1));

            im_left.setImageResource(R.drawable.hph_image_button_remove_from_list_grey);
            im_right.setImageResource(R.drawable.hph_image_button_expand_section_blue);
		}
		
		// Reattached on each bind so a recycled row removes the string now at its position.
		im_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view1) {
				((HPH_HaulierInformation)frag).removerecently(mlistitem.get(_position));
			}
		});
		
		return _convertView;
	}
	
}
