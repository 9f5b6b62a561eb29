/*
 * A TextView with the same asset font as HPH_TextView, fonts/montserrat_regular.otf, applied in
 * init after the chosen super constructor has read any XML attributes.
 */
package com.seltevex.hphstacks.model;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

public class HPH_TextViewRegular extends TextView
{
    // Constructor(s)
    public HPH_TextViewRegular(Context context)
    {
        super(context);
        init(context);
    }

    public HPH_TextViewRegular(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public HPH_TextViewRegular(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HPH_TextViewRegular(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Typeface.createFromAsset is called once per instance, so each view builds its own Typeface
     * from the asset file; the path is relative to the assets folder.
     */
    private void init(Context context)
    {
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/montserrat_regular.otf");
        setTypeface(tf);
    }
}
