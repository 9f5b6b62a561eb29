/*
 * A Switch whose label text uses fonts/montserrat_regular.otf from the app's assets. Each
 * constructor delegates to the matching Switch constructor and then calls init, so the font set
 * there replaces any typeface applied from XML.
 */
package com.seltevex.hphstacks.model;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Switch;

public class HPH_switch extends Switch
{
    // Constructor(s)
    public HPH_switch(Context context)
    {
        super(context);
        init(context);
    }

    public HPH_switch(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public HPH_switch(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HPH_switch(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * setTypeface is the TextView method, so it changes the label text; the thumb text has its own
     * setSwitchTypeface.
     */
    private void init(Context context)
    {
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/montserrat_regular.otf");
        setTypeface(tf);
    }
}
