/*
 * A labelled dropdown view: a trigger row shows the label and the selected text, and clicking it
 * toggles a container of item views below. It can wrap its own inflated layout, filled with any
 * child views declared in XML, or bind to an existing view tree passed in. The selection is a
 * value plus display text. Expanding highlights each HPH_DropdownItem whose value equals the
 * selected value, and a registered listener hears about expand changes and value changes.
 */
package com.seltevex.hphstacks.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltevex.hphstacks.R;
import com.seltevex.hphstacks.manager.HPH_Appconfig;

public class HPH_Dropdown extends LinearLayout {
	private final String TAG = this.getClass().getSimpleName();
	
	/**
	 * Both callbacks run synchronously from setExpanded and setSelectedValueAndText.
	 */
	public static interface DropdownListener {
		public void onDropdownExpandStateChanged(HPH_Dropdown drop, boolean expanded);
		public void onDropdownSelectedValueChanged(HPH_Dropdown drop, String value);
	}
	
	private View ll_bottom_border;
	private LinearLayout ll_margin;
	private RelativeLayout ll_dropdown_trigger;
	private TextView tv_label;
	private TextView tv_selected;
	private ImageView img_triangle;
	private LinearLayout ll_items;
	
	private boolean expanded = false;
	private String selectedValue = "";
	private String selectedText = "";
	
	private DropdownListener listener = null;
	
	/**
	 * Binds to views already present under rootView without inflating anything. The ids looked up
	 * by connectLayout must exist there, since init uses the trigger and triangle views and
	 * setExpanded uses the items container.
	 */
	public HPH_Dropdown(Context context, View rootView) {
		super(context, null);
	
		connectLayout(rootView);
		init();
	}
	
	public HPH_Dropdown(Context context, AttributeSet attrs) {
		super(context, attrs);

		String label = null;
        String selected = null;
        
        //get custom attributes first
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.HPHCustomView, 0, 0);		
		try {    
			label = a.getString(3);
			selected = a.getString(6);
		} 
		finally {
			a.recycle();			
		}
		
		//attach the dropdown layout
		String inflater = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater)context.getSystemService(inflater);
		li.inflate(R.layout.hph_cv_dropdown, this, true);
		
		//connect to modules
		connectLayout(this.getRootView());
		
		//other configurations
		init();
		setLabel(label);
		// The stored value is already empty, so this sets the text without a listener event.
		setSelectedValueAndText("", selected);
	}
	
	public void connectLayout(View view) {
		ll_bottom_border = (View) view.findViewById(R.id.ll_bottom_border);
		ll_margin = (LinearLayout) view.findViewById(R.id.ll_margin);
		ll_dropdown_trigger = (RelativeLayout) view.findViewById(R.id.ll_dropdown_trigger);
		tv_label = (TextView) view.findViewById(R.id.tv_label);
		tv_selected = (TextView) view.findViewById(R.id.tv_selected);
		img_triangle = (ImageView) view.findViewById(R.id.img_triangle);
		ll_items = (LinearLayout) view.findViewById(R.id.ll_items);
	}
	
	private void init() {
		Log.d(TAG, "init(): entry");
		
		ll_dropdown_trigger.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d(TAG, "onClick(): entry");
				setExpanded(!expanded);
			}
		});
		
		// Starts collapsed; during construction no listener is set yet.
		setExpanded(false);
		
		Log.d(TAG, "init(): exit");
	}
	
	public void setDropdownListener(DropdownListener _listener) {
		listener = _listener;
	}
	
	public void setLabel(String label) {
		tv_label.setText(label);
	}
	
	public void setSelectedValueAndText(String value, String text) {
		// The event fires only when the value changes; new text with the same value updates the
		// display silently. If the stored value is null the comparison throws, the catch logs it
		// and the event is still sent.
		boolean shouldSendListenerEvent = true;
		
		try {
			shouldSendListenerEvent = !selectedValue.equals(value);
		} 
		catch (Exception e) {
			Log.e(TAG, "setSelectedValueAndText(): error = " + e.toString());
			e.printStackTrace();
		}
		
		this.selectedValue = value;
		this.selectedText = text;
		tv_selected.setText(text);
		
		if (listener != null && shouldSendListenerEvent) {
			listener.onDropdownSelectedValueChanged(this, this.selectedValue);
		}
	}
	
	public void setSelectedTextColor(int color) {
		tv_selected.setTextColor(color);
	}
	
	public String getSelectedValue() {
		return selectedValue;
	}
	
	public boolean isExpanded() {
		return expanded;
	}
	
	public void setExpanded(boolean _expanded) {
		expanded = _expanded;
		
		// Children that are not items are left untouched. Items are highlighted only if their
		// value equals the current selection, so a selection of "B" highlights only the item whose
		// value is "B".
		if (expanded) {
			//show items
			
			//highlight when necessary
			int count = getItemsCount();
			for (int cnt = 0; cnt < count; cnt++) {
				View vitem = getItemView(cnt);
								
				if (vitem instanceof HPH_DropdownItem) {
					HPH_DropdownItem item = (HPH_DropdownItem)vitem;
					
					boolean shouldHighlight = item.getSelectedValue().equals(selectedValue);
					item.setHighlight(shouldHighlight);
				}
			}
			
			//text color
			setSelectedTextColor(getResources().getColor(R.color.reg_text_grey_2));
		}
		else {
			setSelectedTextColor(getResources().getColor(R.color.reg_text_grey_1));
		}
		
		ll_items.setVisibility(expanded ? View.VISIBLE : View.GONE);
		
		//triangle
		setExpandedIcon(expanded);
		
		// The listener is notified on every call, even when the state did not change.
		if (listener != null) {
			listener.onDropdownExpandStateChanged(this, expanded);
		}
	}
	
	private void setExpandedIcon(boolean expanded) {
		Drawable drawable = expanded ?
				getResources().getDrawable(R.drawable.ubi_image_button_down_triangle_light_grey)
				:
				getResources().getDrawable(R.drawable.ubi_image_button_down_triangle);
		img_triangle.setImageDrawable(drawable);
	}
	
	public void clearExpandItems() {
		ll_items.removeAllViews();
	}
	
	public void appendExpandItem(View item, int topMargin) {
		// Adding the item first gives it layout params from the container, which the margin setter
		// then reads and changes.
		ll_items.addView(item);
		setTopMarginForExpandItem(item, topMargin);
	}
	
	public void setMargins(int left, int top, int right, int bottom) {
		try {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll_margin.getLayoutParams();
			// Arguments are in dp and converted to pixels; a failing cast of the layout params is
			// logged and the margins are left as they were.
			params.setMargins((int)HPH_Appconfig.dpToPx(getContext(), left),
							 (int)HPH_Appconfig.dpToPx(getContext(), top),
							 (int)HPH_Appconfig.dpToPx(getContext(), right),
							 (int)HPH_Appconfig.dpToPx(getContext(), bottom));
			ll_margin.setLayoutParams(params);
		} 
		catch (Exception e) {
			Log.e(TAG, "setMargins(): error = " + e.toString());
			e.printStackTrace();
		}
	}
	
	private void setTopMarginForExpandItem(View item, int dpTopMargin) {
		try {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) item.getLayoutParams();
			params.setMargins(params.leftMargin, (int)HPH_Appconfig.dpToPx(getContext(), dpTopMargin), params.rightMargin, params.bottomMargin);
			item.setLayoutParams(params);
		} 
		catch (Exception e) {
			Log.e(TAG, "setTopMarginForExpandItem(): error = " + e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * The index maps directly to a child of the items container. An index at or past count yields
	 * null.
	 */
	public View getItemView(int index) {
		if (index < getItemsCount()) {
			return ll_items.getChildAt(index);
		}
		
		return null;
	}
	
	public int getItemsCount() {
		return ll_items.getChildCount();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		//move items from XML to our updated layout
		while (true) {
			View child = getChildAt(1);
			if (child == null) {
				break;
			}
			
			removeView(child);
			ll_items.addView(child);
		}
	}
	
	public void setErrorState(boolean isHasError) {
		// INVISIBLE keeps the border's space, so the row height stays the same in the error state.
		ll_bottom_border.setVisibility(isHasError ? View.INVISIBLE : View.VISIBLE);
		
		if (isHasError) {
			ll_dropdown_trigger.setBackgroundResource(R.drawable.error_text_field_background);
		}
		else {
			ll_dropdown_trigger.setBackgroundColor(getResources().getColor(R.color.white));
		}
	}
	
	public TextView getLabel() {
		return tv_label;
	}
	
	public TextView getSelectedTextView() {
		return tv_selected;
	}
}
