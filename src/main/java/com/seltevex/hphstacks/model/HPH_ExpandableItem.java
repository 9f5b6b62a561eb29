/*
 * A LinearLayout with a tappable header row (label, title, subtitle, centre title and an arrow)
 * above a container of child views that is shown or hidden. The XML constructor inflates its own
 * layout, reads four text attributes and applies them after the views are bound. The other
 * constructor binds to an existing view tree instead. Tapping the row flips the state through
 * setExpanded, which toggles the container's visibility, swaps the arrow image and notifies the
 * listener. Children declared inside the tag in XML are moved into the container once inflation
 * finishes.
 */
package com.seltevex.hphstacks.model;

import android.content.Context;
import android.content.res.TypedArray;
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

public class HPH_ExpandableItem extends LinearLayout {

    private final String TAG = getClass().getSimpleName();
    private RelativeLayout rl_row;
    private RelativeLayout rl_arrow;
    private LinearLayout ll_margin;
    private TextView tv_label;
    private TextView tv_title;
    private TextView tv_center_title;
    private TextView tv_subtitle;
    private ImageView iv_arrow;
    private LinearLayout ll_items;
    private boolean expanded = false;
    private String tag;
    private ExpandableItemListener listener = null;

    public HPH_ExpandableItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each text defaults to empty, but a missing attribute makes getString return null, and
        // that null is what reaches the setters.
        String labelText = "";
        String titleText = "";
        String subtitleText = "";
        String centertitleText = "";

        TypedArray a = context.getTheme().obtainStyledAttributes(
            attrs,
            R.styleable.HPHCustomView,
            0, 0);

        try {
            // attribute indices within R.styleable.HPHCustomView
            titleText = a.getString(8);
            subtitleText = a.getString(7);
            labelText = a.getString(3);
            centertitleText = a.getString(0);
        } finally {
            a.recycle();
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.hph_cv_expandable_item, this, true);

        // This view is not attached yet, so getRootView() returns the view itself and the lookups
        // search the layout just inflated into it.
        connectLayout(getRootView());
        init();

        setLabel(labelText);
        setTitle(titleText);
        setSubtitle(subtitleText);
        setCentertitle(centertitleText);
    }

    /**
     * Nothing is inflated here. Every lookup runs against the passed view, which must contain at
     * least rl_row, ll_items and iv_arrow, or init() fails on a null.
     */
    public HPH_ExpandableItem(Context context, View view) {
        super(context, null);
        connectLayout(view);
        init();
    }

    public interface ExpandableItemListener {
        void onExpandStateChangedManually(HPH_ExpandableItem expandableItem, boolean expanded);

        void onExpandStateChanged(HPH_ExpandableItem expandableItem, boolean expanded);
    }

    /**
     * A tap reports the new state through onExpandStateChangedManually before applying it.
     * setExpanded then reports it again through onExpandStateChanged, so a tap yields two
     * callbacks while a direct setExpanded call yields one.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rl_row) {
                Log.d(TAG, "onClick(): entry");
                boolean bExpand = !expanded;
                if (listener != null) {
                    listener.onExpandStateChangedManually(HPH_ExpandableItem.this, bExpand);
                }
                setExpanded(bExpand);
            }
        }
    };

    /**
     * Public so the views can be rebound to another tree. It does not reattach the click listener,
     * which only init() sets.
     */
    public void connectLayout(View view) {
        ll_margin = (LinearLayout) view.findViewById(R.id.ll_margin);
        rl_row = (RelativeLayout) view.findViewById(R.id.rl_row);
        tv_label = (TextView) view.findViewById(R.id.tv_label);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_subtitle = (TextView) view.findViewById(R.id.tv_subtitle);
        rl_arrow = (RelativeLayout) view.findViewById(R.id.rl_arrow);
        iv_arrow = (ImageView) view.findViewById(R.id.iv_arrow);
        ll_items = (LinearLayout) view.findViewById(R.id.ll_items);
        tv_center_title = (TextView) view.findViewById(R.id.tv_center_title);
    }

    private void init() {
        Log.d(TAG, "init(): entry");
        rl_row.setOnClickListener(onClickListener);
        // The listener is still null here, so the initial collapse fires no callback.
        setExpanded(false);
        Log.d(TAG, "init(): exit");
    }

    public void setLabel(String label) {
        tv_label.setText(label);
    }

    public void setLabelColor(int color) {
        tv_label.setTextColor(color);
    }

    public void setTitle(String title) {
        tv_title.setText(title);
    }

    public void setCentertitle(String title) {
        tv_center_title.setText(title);
    }

    public void setSubtitle(String subtitle) {
        tv_subtitle.setText(subtitle);
    }

    public void setExpanded(boolean bExpand) {
        expanded = bExpand;
        // Collapsed uses GONE, so the container takes no space in the layout.
        ll_items.setVisibility(bExpand ? View.VISIBLE : GONE);
        setExpandedIcon(bExpand);
        if (listener != null) {
            listener.onExpandStateChanged(HPH_ExpandableItem.this, bExpand);
        }
    }

    public void setCustomTag(String tag) {
        this.tag = tag;
    }

    /**
     * Stores the id as its decimal string, for example 42 becomes "42".
     */
    public void setCustomTag(int id) {
        this.tag = String.valueOf(id);
    }

    public String getCustomTag() {
        return this.tag;
    }

    private void setExpandedIcon(boolean bExpand) {
        iv_arrow.setImageDrawable(getResources().getDrawable(
            bExpand ? R.drawable.ubi_image_buttun_up : R.drawable.ubi_image_button_down));
    }

    public void clearExpandItems() {
        ll_items.removeAllViews();
    }

    /**
     * addView runs first so the view already holds layout params from ll_items, a LinearLayout,
     * before setTopMarginForExpandItem casts them.
     */
    public void appendExpandItem(View view, int margintopdp) {
        ll_items.addView(view);
        setTopMarginForExpandItem(view, margintopdp);
    }

    /**
     * Each dp value is converted with HPH_Appconfig.dpToPx and truncated to int. The cast requires
     * ll_margin's layout params to be LinearLayout.LayoutParams.
     */
    public void setMargins(int leftdp, int topdp, int rightdp, int bottomdp) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ll_margin.getLayoutParams();
        lp.setMargins((int) HPH_Appconfig.dpToPx(getContext(), leftdp), (int) HPH_Appconfig.dpToPx(getContext(), topdp),
            (int) HPH_Appconfig.dpToPx(getContext(), rightdp), (int) HPH_Appconfig.dpToPx(getContext(), bottomdp));
        ll_margin.setLayoutParams(lp);
    }

    public void setTopMarginForExpandItem(View view, int margintopdp) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
        // Only the top margin changes, and the other three margins are kept.
        lp.setMargins(lp.leftMargin, (int) HPH_Appconfig.dpToPx(getContext(), margintopdp), lp.rightMargin, lp.bottomMargin);
        view.setLayoutParams(lp);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child 0 is treated as the header layout. Removing child 1 shifts the next child into
        // index 1, so the loop moves every later child into ll_items in its original order and
        // ends when only child 0 remains.
        for (; ; ) {
            View child = getChildAt(1);
            if (child == null) break;
            removeView(child);
            ll_items.addView(child);
        }
    }

    public void setExpandableItemListener(ExpandableItemListener listener) {
        this.listener = listener;
    }

    public View getRowView() {
        return rl_row;
    }

    public TextView getLabelView() {
        return tv_label;
    }

    public TextView getTitleView() {
        return tv_title;
    }

    public TextView getCenterTitleView() {
        return tv_center_title;
    }

    public TextView getSubtitleView() {
        return tv_subtitle;
    }

    public View getExpandItemsParentView() {
        return ll_items;
    }

}
