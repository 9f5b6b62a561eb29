/*
 * Same as HPH_EditText, but applies the light Montserrat font from assets in every constructor,
 * whether the view is built in code or inflated from XML.
 */
package com.seltevex.hphstacks.model;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class HPH_EditTextLight extends EditText {
	public HPH_EditTextLight(Context context) {
		super(context);
		init(context);
	}

	public HPH_EditTextLight(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HPH_EditTextLight(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public HPH_EditTextLight(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		init(context);
	}

	private void init(Context context) {
		// A missing asset file makes createFromAsset throw, so the font must ship at this path.
		Typeface mTypeface = Typeface.createFromAsset(context.getAssets(),
				"fonts/montserrat_light.otf");

		this.setTypeface(mTypeface);
	}
}
