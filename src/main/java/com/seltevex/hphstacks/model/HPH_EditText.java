/*
 * An EditText whose every constructor applies the regular Montserrat font loaded from the app
 * assets, so the font holds however the view is created, in code or from XML.
 */
package com.seltevex.hphstacks.model;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class HPH_EditText extends EditText {
	public HPH_EditText(Context context) {
		super(context);
		init(context);
	}

	public HPH_EditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HPH_EditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public HPH_EditText(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		init(context);
	}

	private void init(Context context) {
		// The font is loaded from assets anew for each instance.
		Typeface mTypeface = Typeface.createFromAsset(context.getAssets(),
				"fonts/montserrat_regular.otf");

		this.setTypeface(mTypeface);
	}
}
