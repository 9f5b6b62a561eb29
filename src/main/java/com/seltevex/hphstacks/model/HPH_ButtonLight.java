/*
 * Button whose every constructor applies the light Montserrat font loaded from the app's assets,
 * so it looks the same whether built in code or from XML.
 */
package com.seltevex.hphstacks.model;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class HPH_ButtonLight extends Button {

    public HPH_ButtonLight(Context context) {
        super(context);
        init(context);
    }

    public HPH_ButtonLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HPH_ButtonLight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public HPH_ButtonLight(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * The font file is read from assets each time a button is built; the path is relative to the
     * assets folder.
     */
    private void init(Context context) {
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/montserrat_light.otf"));
    }
}
