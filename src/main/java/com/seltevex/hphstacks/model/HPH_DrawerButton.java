/*
 * A drawer row view that inflates its own layout with an icon, a title and a background, and
 * switches between a highlighted and a normal look. The constructor reads the title and two icon
 * resources from the HPHCustomView attributes, inflates the layout into itself and starts
 * unhighlighted; setHighlight can be called at any time after that.
 */
package com.seltevex.hphstacks.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltevex.hphstacks.R;

public class HPH_DrawerButton extends LinearLayout {
	private final String TAG = this.getClass().getSimpleName();
	
	/**
	 * Icon for the normal state; null when the attribute is absent.
	 */
	private Drawable leftIconBlue = null;
	/**
	 * Icon for the highlighted state; null when the attribute is absent.
	 */
	private Drawable leftIconWhite = null;
	
	public HPH_DrawerButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		String buttonTitle = null;
		
		//get custom attributes first
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.HPHCustomView, 0, 0);		
		// Attributes are read by index into the styleable array; a missing icon resource yields -1
		// and so a null drawable.
		try {
			buttonTitle = a.getString(8);
			int leftIconBlue_resID = a.getResourceId(4, -1);
			leftIconBlue = leftIconBlue_resID != -1 ? getResources().getDrawable(leftIconBlue_resID) : null;
			
			int leftIconWhite_resID = a.getResourceId(5, -1);
			leftIconWhite = leftIconWhite_resID != -1 ? getResources().getDrawable(leftIconWhite_resID) : null;
		} 
		finally {
			// Recycling in finally releases the TypedArray even if a read throws.
			a.recycle();			
		}
		
		//attach the button_drawer layout
		String inflater = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater)context.getSystemService(inflater);
		// Attaching the layout to this view is what lets findViewById in the setters find its
		// children.
		li.inflate(R.layout.hph_drawer_button, this, true);
		
		//other configurations
		setTitle(buttonTitle);
		setHighlight(false);
	}
	
	public void setTitle(String title) {
		TextView textView = (TextView) findViewById(R.id.tv_title);
		textView.setText(title);
	}
	
	public void setHighlight(boolean highlight) {
		//icon
		ImageView icon = (ImageView) findViewById(R.id.iv_icon);
		Drawable drawableToSet = highlight ? leftIconWhite : leftIconBlue;
		// Falls back to the other state's icon when one is missing, so a row with only a blue icon
		// shows it in both states; with neither icon the image is cleared.
		if (drawableToSet == null)
			drawableToSet = highlight ? leftIconBlue : leftIconWhite;
		icon.setImageDrawable(drawableToSet);
		
		//text
		TextView textView = (TextView) findViewById(R.id.tv_title);		
		int textColor = getResources().getColor(highlight ? R.color.white_dnm : R.color.reg_text_grey_1);
		textView.setTextColor(textColor);
		
		//background
		RelativeLayout rl_row = (RelativeLayout) findViewById(R.id.rl_row);
		int res = highlight ? R.drawable.tab_blue_btn : R.drawable.tab_btn;
		rl_row.setBackgroundResource(res);
	}
}
