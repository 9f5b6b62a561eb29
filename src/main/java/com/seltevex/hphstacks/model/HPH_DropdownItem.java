/*
 * A single selectable row for HPH_Dropdown. It inflates a layout with one text view, takes its
 * label from the HPHCustomView attributes, and keeps a separate value string that the dropdown
 * compares with its selection to decide highlighting.
 */
package com.seltevex.hphstacks.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltevex.hphstacks.R;
import com.seltevex.hphstacks.manager.HPH_Appconfig;

public class HPH_DropdownItem extends LinearLayout {
	private final String TAG = this.getClass().getSimpleName();
	
	private TextView tv_item;
	/**
	 * Starts empty, so an item with no value set matches a dropdown whose selection is also empty.
	 */
	private String selectedValue = "";
	
	public HPH_DropdownItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		String label = null;
		
		//get custom attributes first
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.HPHCustomView, 0, 0);		
		try {    
			// Same attribute index that HPH_Dropdown reads as its label.
			label = a.getString(3);
		} 
		finally {
			a.recycle();			
		}
		
		//attach the dropdown item layout
		String inflater = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater)context.getSystemService(inflater);
		li.inflate(R.layout.hph_cv_dropdown_item, this, true);
		
		//connect to modules
		connectLayout(this.getRootView());
		
		//other configurations
		setLabel(label);
	}
	
	public void connectLayout(View view) {
		tv_item = (TextView) view.findViewById(R.id.tv_item);
	}
	
	public void setLabel(String label) {
		tv_item.setText(label);
	}
	
	/**
	 * Blue background with white text when highlighted, plain background with grey text otherwise,
	 * matching the drawer button's two looks.
	 */
	public void setHighlight(boolean shouldHighlight) {
		if (shouldHighlight) {
			tv_item.setBackgroundResource(R.drawable.tab_blue_btn);
			tv_item.setTextColor(getResources().getColor(R.color.white_dnm));
		}
		else {
			tv_item.setBackgroundResource(R.drawable.tab_btn);
			tv_item.setTextColor(getResources().getColor(R.color.reg_text_grey_1));	
		}
	}
	
	public String getSelectedValue() {
		return selectedValue;
	}

	public void setSelectedValue(String selectedValue) {
		this.selectedValue = selectedValue;
	}
	
	/**
	 * Height is given in dp and converted to pixels before being stored in the text view's layout
	 * params; a failing cast is printed and ignored.
	 */
	public void setHeight(int height) {
		try {    
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv_item.getLayoutParams();
			params.height = (int) HPH_Appconfig.dpToPx(getContext(), height);
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public TextView getTextView() {
		return tv_item;
	}
}
