/*
 * A CheckBox that sets the Montserrat regular font from the app's assets in each of its four
 * constructors, so it gets the same typeface whether built from XML or from code.
 */
package com.seltevex.hphstacks.model;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class HPH_CheckBox extends CheckBox
{

	public HPH_CheckBox(Context context, AttributeSet attrs, int defStyle, int defStyleRes)
	{
		super (context, attrs, defStyle, defStyleRes);
		init (context);
	}

	public HPH_CheckBox(Context context, AttributeSet attrs, int defStyle)
	{
		super (context, attrs, defStyle);
		init (context);
	}

	public HPH_CheckBox(Context context, AttributeSet attrs)
	{
		super (context, attrs);
		init (context);
	}

	public HPH_CheckBox(Context context)
	{
		super (context);
		init (context);
	}

	private void init (Context context)
	{
		// A new Typeface is loaded from the asset on every construction.
		setTypeface (Typeface.createFromAsset (context.getAssets (), "fonts/montserrat_regular.otf"));
	}

}
