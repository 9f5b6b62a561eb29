/*
 * Builds the rows of a rail schedule list from one HPH_Shippingjsondata, reading each field by key
 * at the row's position and showing the destination when type is 2 or the origin otherwise.
 * getView marks a row as followed when its rail_schedule_id matches an id in
 * HPH_WebserviceManager's list_rail, stores that flag in isFollowed and colours the row to match.
 * A date header appears on the first row and wherever the date differs from the previous row, so
 * rows need to arrive grouped by date. set_select picks one position to get a one-time fade
 * animation on its next getView call, after which the choice resets to -1.
 */
package com.seltevex.hphstacks.adapter;

import android.annotation.SuppressLint;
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

import androidx.core.content.res.ResourcesCompat;

import com.seltevex.hphstacks.R;
import com.seltevex.hphstacks.manager.HPH_Animation;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.manager.HPH_WebserviceManager;
import com.seltevex.hphstacks.model.HPH_Shippingjsondata;

public class HPH_RailScheduleAdapter extends BaseAdapter {
	private Activity mActivity;
    private LayoutInflater inflater;
    private HPH_Shippingjsondata mlistitem;
	private int type;
	/**
	 * Sized once in the constructor from getCount; getView writes it by position, and the touch
	 * listeners read it when the event happens, so they always see the latest follow state.
	 */
	private boolean[] isFollowed;
	/**
	 * Position waiting for the fade animation, or -1 for none; getView clears it once that row has
	 * been drawn.
	 */
	private int now_select = -1;

	public HPH_RailScheduleAdapter(Activity activity, HPH_Shippingjsondata list, int type)
	{
		mActivity = activity;
		mlistitem = list;
		this.type = type;
		inflater = activity.getLayoutInflater();
		// getCount reads mlistitem, so mlistitem has to be assigned before this line.
		isFollowed = new boolean[getCount()];
		// Java already fills a new boolean array with false, so this loop only makes that default
		// explicit.
		for(int index=0; index<isFollowed.length; index++)
		{
			isFollowed[index] = false;
		}
	}
	public String getrail_id(int postion)
	{
		return mlistitem.getjson(postion, "rail_schedule_id");
	}

	public String getdate(int postion)
	{
		return mlistitem.getjson(postion, "rail_schedule_date");
	}

	/**
	 * Nothing is redrawn here; the choice takes effect the next time getView draws this position.
	 */
	public void set_select(int id)
    {
        now_select = id;
    }

	@Override
	public int getCount() {
		return mlistitem.getlength();
	}

	/**
	 * Returns no item, so callers get row data through getrail_id and getdate instead.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint({"ClickableViewAccessibility", "ResourceAsColor"})
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
        final View root;

		// A reused view still holds the previous row's header visibility, colours and touch
		// listener, so every one of them is set again below.
		if(view != null) {
			root = view;
        } else {
            root = inflater.inflate(R.layout.hph_railschedulelistitem, null);
        }
		// Even rows get grey and odd rows white, for example row 0 grey and row 1 white; the
		// branches below replace this background except on the row at now_select.
		if(position%2 == 0)
			root.findViewById(R.id.rl_column).setBackgroundColor(mActivity.getResources().getColor(R.color.hph_list_grey));
		else
			root.findViewById(R.id.rl_column).setBackgroundColor(mActivity.getResources().getColor(R.color.hph_list_white));
		// With dates A, A, B the header shows at rows 0 and 2 and is hidden at row 1.
		if(position == 0)
		{
			root.findViewById(R.id.ll_title).setVisibility(View.VISIBLE);
		}
		else if(!mlistitem.getjson(position, "rail_schedule_date").equals(mlistitem.getjson(position-1, "rail_schedule_date")))
		{
			root.findViewById(R.id.ll_title).setVisibility(View.VISIBLE);
		}
		else
		{
			root.findViewById(R.id.ll_title).setVisibility(View.GONE);
		}


		TextView tv_date = (TextView) root.findViewById(R.id.tv_date);
        TextView tv_depart = (TextView) root.findViewById(R.id.tv_time);
		TextView tv_ship = (TextView) root.findViewById(R.id.tv_rail_id);
        TextView tv_arrive = (TextView) root.findViewById(R.id.tv_rail);
        ImageView im_ship = (ImageView) root.findViewById(R.id.im_vessel);
        ImageView im_flag = (ImageView) root.findViewById(R.id.im_flag);
        ImageView im_arrow = (ImageView) root.findViewById(R.id.im_arrow);
		RelativeLayout rl_back = (RelativeLayout) root.findViewById(R.id.rl_back);
        final RelativeLayout rl_column = (RelativeLayout) root.findViewById(R.id.rl_column);

        tv_date.setText(mlistitem.getjson(position, "rail_schedule_date"));
        tv_depart.setText(mlistitem.getjson(position, "rail_schedule_time"));
		// Service codes longer than 20 characters use 13sp, so a 21-character code gets 13sp and a
		// 20-character code keeps 15sp.
		if(mlistitem.getjson(position, "rail_schedule_service_code").length() > 20) {
			tv_ship.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		}else{
			tv_ship.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

		}

		tv_ship.setText(mlistitem.getjson(position, "rail_schedule_service_code"));
		// Type 2 puts the destination in the second column; any other type puts the origin there.
		if(type == 2) {
			tv_ship.setText(mlistitem.getjson(position, "rail_schedule_service_code"));
			tv_arrive.setText(mlistitem.getjson(position, "rail_schedule_destination"));
		}
		else
		{
            tv_ship.setText(mlistitem.getjson(position, "rail_schedule_service_code"));
            tv_arrive.setText(mlistitem.getjson(position, "rail_schedule_origin"));
        }
		boolean follow = false;
		// Scans the whole followed list for every row drawn, with no early exit, so the cost grows
		// with the size of list_rail.
		for(int index=0; index<HPH_WebserviceManager.manager().list_rail.size(); index++)
		{
			if(HPH_WebserviceManager.manager().list_rail.get(index).getid().equals(mlistitem.getjson(position, "rail_schedule_id")))
			{
				follow = true;
			}
		}
        try
		{
			// The root's description joins the id and the date, as in rail_item;id;date; if this
			// fails, the error is logged and the row is still drawn.
			HPH_Appconfig.setContentDescription(root, String.format("rail_item;%s;%s", mlistitem.getjson(position, "rail_schedule_id"), mlistitem.getjson(position, "rail_schedule_date")));
			HPH_Appconfig.setContentDescription(tv_ship, "tv_service_code");
			HPH_Appconfig.setContentDescription(tv_depart, "tv_time");
			HPH_Appconfig.setContentDescription(tv_arrive, "tv_destination");
		}
		catch(Exception e)
		{
			Log.e("HPH_RailScheduleAdapter", e.toString());
		}
		boolean night = HPH_Appconfig.isNightMode(mActivity);
		// Saved here so the touch listeners below can check the follow state when the touch
		// happens.
		isFollowed[position] = follow;
		if(follow)
		{
			rl_back.setBackgroundColor(mActivity.getResources().getColor(R.color.unfollow_bg));
			tv_depart.setTextColor(mActivity.getResources().getColor(R.color.reg_text_grey_1));
			tv_arrive.setTextColor(mActivity.getResources().getColor(R.color.reg_text_grey_1));
			tv_ship.setTextColor(mActivity.getResources().getColor(R.color.reg_text_grey_1));
			if(night)
			{
				tv_depart.setTextColor(mActivity.getResources().getColor(R.color.reg_text_grey_1_dnm));
				tv_arrive.setTextColor(mActivity.getResources().getColor(R.color.reg_text_grey_1_dnm));
				tv_ship.setTextColor(mActivity.getResources().getColor(R.color.reg_text_grey_1_dnm));
			}
			im_flag.setImageResource(R.drawable.ubi_image_button_flag);
			im_arrow.setImageResource(R.drawable.hph_image_button_open_section_white);
			// The selected row uses up now_select: it runs the fade, resets the field to -1 and
			// drops the touch listener, so only one drawing of the row animates.
			if(position == now_select) {
                HPH_Animation.fade_color_night(mActivity, rl_column, 200, night);
                now_select = -1;
                rl_column.setOnTouchListener(null);
            }else {
                // Followed rows rest on yellow; the listener flashes hph_follow on press and
                // returns to yellow on release or cancel.
                rl_column.setBackground(ResourcesCompat.getDrawable(mActivity.getResources(), R.color.hph_yellow, null));
                rl_column.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int action = event.getAction();

                        switch (action & MotionEvent.ACTION_MASK)
                        {
                            case MotionEvent.ACTION_DOWN:
                                // Checked at event time, so if the row is no longer followed when
                                // touched, the flash is skipped.
                                if(isFollowed[position])
                                    rl_column.setBackground(ResourcesCompat.getDrawable(mActivity.getResources(), R.color.hph_follow, null));
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                if (isFollowed[position])
                                    rl_column.setBackground(ResourcesCompat.getDrawable(mActivity.getResources(), R.color.hph_yellow, null));
                                break;
                        }
                        return false;
                    }
                });
            }
		}
		else
		{
			rl_back.setBackgroundColor(mActivity.getResources().getColor(R.color.hph_yellow));


			tv_depart.setTextColor(mActivity.getResources().getColor(R.color.reg_text_grey_1));
			tv_arrive.setTextColor(mActivity.getResources().getColor(R.color.reg_text_grey_1));
			tv_ship.setTextColor(mActivity.getResources().getColor(R.color.reg_text_grey_1));
			if(night)
				im_flag.setImageResource(R.drawable.ubi_image_button_flag_dnm);
			else
				im_flag.setImageResource(R.drawable.ubi_image_button_flag);

			im_arrow.setImageResource(R.drawable.hph_image_button_open_section);
			// Unfollowed rows follow the same one-time rule, using the second fade variant.
			if(position == now_select) {
                HPH_Animation.fade_color2_night(mActivity, rl_column, 200, night);
                now_select = -1;
                rl_column.setOnTouchListener(null);
            }else {
                // Unfollowed rows rest on white and flash hph_follow while pressed.
                rl_column.setBackground(ResourcesCompat.getDrawable(mActivity.getResources(), R.color.white, null));
                rl_column.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int action = event.getAction();

                        switch (action & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_DOWN:
                                if (!isFollowed[position])
                                    rl_column.setBackground(ResourcesCompat.getDrawable(mActivity.getResources(), R.color.hph_follow, null));
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                if (!isFollowed[position])
                                    rl_column.setBackground(ResourcesCompat.getDrawable(mActivity.getResources(), R.color.white, null));
                                break;
                        }
                        return false;
                    }
                });
            }
		}
        // In night mode this listener replaces any set above, including on the selected row whose
        // listener was just cleared, so every night-mode row reacts to touch.
        if(night)
        {
        	// A final copy for the anonymous class; unlike isFollowed, it keeps the follow state
        	// from when the row was drawn.
        	final boolean _follow = follow;
            rl_column.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();

                    switch (action & MotionEvent.ACTION_MASK)
                    {
                        case MotionEvent.ACTION_DOWN:
                            // Pressing highlights the row and switches the text to the day grey.
                            rl_column.setBackground(ResourcesCompat.getDrawable(mActivity.getResources(), R.color.hph_follow, null));
                            tv_depart.setTextColor(mActivity.getResources().getColor(R.color.reg_text_grey_1));
                            tv_arrive.setTextColor(mActivity.getResources().getColor(R.color.reg_text_grey_1));
                            tv_ship.setTextColor(mActivity.getResources().getColor(R.color.reg_text_grey_1));
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                        	// Releasing restores yellow or white, and followed rows get their
                        	// night text colour back; unfollowed rows already used
                        	// reg_text_grey_1.
                        	if(_follow)
                        		rl_column.setBackground(ResourcesCompat.getDrawable(mActivity.getResources(), R.color.hph_yellow, null));
                           	else
                        		rl_column.setBackground(ResourcesCompat.getDrawable(mActivity.getResources(), R.color.white, null));
                            if(_follow) {
                                tv_depart.setTextColor(mActivity.getResources().getColor(R.color.reg_text_grey_1_dnm));
                                tv_arrive.setTextColor(mActivity.getResources().getColor(R.color.reg_text_grey_1_dnm));
                                tv_ship.setTextColor(mActivity.getResources().getColor(R.color.reg_text_grey_1_dnm));
                            }
                            break;
                    }
                    // Returning false lets the touch go on to the list's own click handling.
                    return false;
                }
            });
        }
        return root;
    }
}
