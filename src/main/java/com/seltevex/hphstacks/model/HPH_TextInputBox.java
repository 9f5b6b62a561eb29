package com.seltevex.hphstacks.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltevex.hphstacks.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Compound view that inflates hph_cv_text_input_box into itself: a label, an EditText and four
 * optional icons (error, tick, delete, custom).
 */
public class HPH_TextInputBox extends LinearLayout {

    public final String TAG = this.getClass().getSimpleName();

    /** Currently support 4 icons for this custom view **/
    public enum Icon{
        ERROR,TICK,DELETE,CUSTOM
    }

    /** The base layout of the custom view (included edit text & icons **/
    private View layout;

    /** The base layout of edit text **/
    private View et_row;

    /** The label of this text box **/
    private TextView tv_label;

    /** Main content of this text box **/
    private EditText et_content;

    /** An icon that shows error **/
    private ImageView iv_error;

    /** An icon that shows tick **/
    private ImageView iv_tick;

    /** An icon that shows delete (cross) **/
    private ImageView iv_delete;

    /** A custom icon (user assign their own custom icon **/
    private ImageView iv_custom;

    /** List of ImageView of all icon **/
    private List<ImageView> listIconImageViews;

    /** A listener for user clicking in a custom view **/
    public interface TextInputboxListener {
        void onDeleteIconClicked(HPH_TextInputBox me);
    }

    /** Basic icon selection Icon.X **/
    private List<Icon> listIcons = Arrays.asList(Icon.ERROR, Icon.TICK, Icon.DELETE, Icon.CUSTOM);

    /** Setup custom view listener **/
    private TextInputboxListener listener = null;

    /** Default onclicklistener for the custom view **/
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // All icons share this listener, but only the delete icon does anything. The text is
            // cleared before the callback runs, so the listener always sees an empty field.
            if(v.getId() == R.id.iv_delete) {
                et_content.setText("");
                if(listener != null) {
                    listener.onDeleteIconClicked(HPH_TextInputBox.this);
                }
            }
        }
    };

    /***
     * Constructor for this custom view
     * @param context Context
     * @param attrs The XML attribute
     */
    public HPH_TextInputBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        /**
         * Getting XML attribute (label, hint, all caps)
         */
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.HPHCustomView, 0, 0);
        String label = "";
        String hint = "";
        boolean isAllCaps = false;
        try {
            // The indices 3, 2 and 1 are positions in the HPHCustomView styleable array.
            // Reordering that styleable changes which attribute is read here. getString returns
            // null when the attribute is not set in XML.
            label = a.getString(3);
            hint = a.getString(2);
            isAllCaps = a.getBoolean(1, false);
        } finally {
            // Recycled in finally so the TypedArray is released even if a read throws.
            a.recycle();
        }
        /**
         * Getting Layout XML defined in resources folder & inflating to use in this custom view
         */
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated views become children of this layout; the
        // findViewById calls below depend on that.
        inflater.inflate(R.layout.hph_cv_text_input_box, this, true);

        /** Initialize the value for each view (UI) **/
        layout = findViewById(R.id.layout);
        et_row = findViewById(R.id.et_row);
        tv_label = (TextView) findViewById(R.id.tv_label);
        et_content = (EditText) findViewById(R.id.et_content);
        iv_error = (ImageView)findViewById(R.id.iv_error);
        iv_tick = (ImageView)findViewById(R.id.iv_tick);
        iv_delete = (ImageView)findViewById(R.id.iv_delete);
        iv_custom = (ImageView)findViewById(R.id.iv_custom);

        listIconImageViews = new ArrayList<>();

        /** Setup iteration for default onClickListener **/
        for(Icon icon : listIcons) {
            ImageView imageView = getIconImageView(icon);
            if(imageView != null) {
                listIconImageViews.add(getIconImageView(icon));
                imageView.setOnClickListener(onClickListener);
            }
        }
        setLabel(label);
        setHint(hint);

        /** Force upper case input if requested **/
        if(isAllCaps){
            // setFilters replaces all existing filters, so a maxLength set in XML is dropped when
            // all caps is on.
            et_content.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        }
    }

    /** Methods section
        As the name defines, the function of each method is clear from their name
     **/
    public TextView getLabel() { return tv_label;}

    public void setLabel(String label) {tv_label.setText(label);}

    public void setHint(String hint) {et_content.setHint(hint);}

    public void setText(String str) {et_content.setText(str);}

    /**
     * Clears the hint, then blocks editing and icon clicks. The field still shows its current
     * text.
     */
    public void setReadOnly() {
        setHint("");
        setOnClickListener(null);
        setEditable(false);
    }

    /**
     * Setting the error state changes both the row background and the input body colour. Clearing
     * it resets both to white.
     */
    public void setErrorState(boolean flag) {
        if(flag) et_row.setBackgroundResource(R.drawable.error_text_field_background);
        else et_row.setBackgroundColor(getContext().getResources().getColor(R.color.white));

        et_content.setBackgroundColor(getContext().getResources().getColor(flag ? com.seltevex.hphstacks.R.color.error_field_body : com.seltevex.hphstacks.R.color.white));
    }

    public void setIconVisible(Icon icon, boolean isVisible) {
        switch(icon) {
            case ERROR: iv_error.setVisibility(isVisible? View.VISIBLE : View.GONE);
                break;
            case TICK: iv_tick.setVisibility(isVisible? View.VISIBLE : View.GONE);
                break;
            case DELETE: iv_delete.setVisibility(isVisible? View.VISIBLE : View.GONE);
                break;
            case CUSTOM: iv_custom.setVisibility(isVisible? View.VISIBLE : View.GONE);
                break;
        }
    }

    public void hideAllIcon() {
        for(Icon icon : listIcons) {
            setIconVisible(icon, false);
        }
    }

    /**
     * Hides every icon first, so at most this one icon stays visible.
     */
    public void setOnlyOneIconVisible(Icon icon) {
        hideAllIcon();
        setIconVisible(icon, true);
    }

    public ImageView getIconImageView(Icon icon) {

        switch (icon) {
            case ERROR:
                return iv_error;
            case TICK:
                return iv_tick;
            case DELETE:
                return iv_delete;
            case CUSTOM:
                return iv_custom;
            default:
                return null;
        }

    }

    public void setCustomIconDrable(Drawable icon) {
        iv_custom.setImageDrawable(icon);
    }

    /**
     * Icon clickability follows the flag, so the delete icon cannot clear a field that is not
     * editable.
     */
    public void setEditable(boolean flag) {
        et_content.setFocusable(flag);
        et_content.setCursorVisible(flag);
        et_content.setClickable(flag);
        et_content.setFocusableInTouchMode(flag);

        for(ImageView imageView : listIconImageViews) {
            imageView.setClickable(flag);
        }

    }

    public EditText getEditText() {
        return this.et_content;
    }

    public String getText() {
        return et_content.getText().toString();
    }

    public void setTextInputboxListener(TextInputboxListener listener) {
        this.listener = listener;
    }


    /**
     * Saves only this view's own state, not its children's. The typed text is not saved or
     * restored automatically, which also keeps several boxes with the same child ids from
     * overwriting each other on restore.
     */
    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container)
    {
        super.dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container)
    {
        super.dispatchThawSelfOnly(container);
    }

    public void setMargins(int l, int t, int r, int b) {

        Log.d(TAG, "setMargins(): entry");

        try {

            // Requires the parent to supply MarginLayoutParams. Otherwise the cast fails, the
            // exception is only logged and the margins stay unchanged. Values are in pixels.
            MarginLayoutParams p = (MarginLayoutParams) layout.getLayoutParams();
            Log.d(TAG, "setMargins(): bottom = " + p.bottomMargin);
            p.setMargins(l, t, r, b);
            layout.setLayoutParams(p);
            layout.requestLayout();
        }
        catch (Exception e) {
            Log.d(TAG, e.toString());
            e.printStackTrace();
        }

        Log.d(TAG, "setMargins(): exit");
    }
}
