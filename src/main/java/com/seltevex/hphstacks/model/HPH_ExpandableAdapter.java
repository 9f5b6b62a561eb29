/*
 * Keeps per-row height state for a ListView adapter and animates rows open and closed. initial()
 * sizes three per-position structures from getCount(), so it must run once the row count is known,
 * and every later position must stay below that count. expandListItemAnim runs a height animation
 * whose frames store the row's current height and ask the list to rebind. It then posts a second
 * step that scrolls the list by the row's distance from the list top. collapseListItemAnim runs
 * only the height animation, and continueExpandListItem applies the stored height to a row's
 * container while it is rebound.
 */
package com.seltevex.hphstacks.model;

import android.animation.Animator;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.seltevex.hphstacks.animation.CmsListItemHeight;
import com.seltevex.hphstacks.manager.HPH_Animation;

import java.util.ArrayList;
import java.util.List;

public class HPH_ExpandableAdapter extends BaseAdapter {

    protected static final String TAG = "HPH_ExpandableAdapter";

    /**
     * One height record per row position, written by the animation callbacks and read by
     * continueExpandListItem.
     */
    protected List<CmsListItemHeight> cmsListItemHeightList;
    /**
     * The scroll animator currently running for each position, or null, so a new expand can cancel
     * the one before it.
     */
    protected Animator[] scrollUpAnim;
    /**
     * Per position, whether the running scroll animation has already been replaced once during the
     * current expand.
     */
    protected boolean[] restartedScrollUpAnim;

    /**
     * All three structures take their length from getCount() at this moment, so positions added
     * later have no entry and lookups for them throw.
     */
    protected void initial() {
        try {
            this.cmsListItemHeightList = new ArrayList<>();
            for (int i = 0; i < getCount(); i++) {
                this.cmsListItemHeightList.add(new CmsListItemHeight());
            }

            this.scrollUpAnim = new Animator[getCount()];
            for (int i = 0; i < getCount(); i++) {
                this.scrollUpAnim[i] = null;
            }

            this.restartedScrollUpAnim = new boolean[getCount()];
            for (int i = 0; i < getCount(); i++) {
                this.restartedScrollUpAnim[i] = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, TAG + "() : Exception = " + e.getMessage());
        }
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Hands back the recycled view unchanged, which is null on a first bind.
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * True when the last row is the last visible one, for example count 10 and last visible
     * position 9. Any exception, such as a null list, is logged and gives false.
     */
    private boolean isSpecHandle(final ListView listView) {
        boolean result = false;
        try {
            if (listView.getLastVisiblePosition() == getCount() - 1) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "isSpecHandle() : Exception = " + e.getMessage());
        }
        return result;
    }

    /**
     * Callers receive collapse start and end through this. The overloads without a listener pass
     * null, which the callbacks check before forwarding.
     */
    public interface CollapseAnimListener {
        void animationStart();

        void animationEnd();
    }

    protected void expandListItemAnim(Context context, final ListView listView, final View view, final int position, final int maxExpandHeight) {
        expandListItemAnim(context, listView, view, position, maxExpandHeight, null);
    }

    public interface ExpandAnimListener {
        void animationStart();

        void animationEnd();
    }

    protected void expandListItemAnim(Context context, final ListView listView, final View view, final int position, final int maxExpandHeight, final ExpandAnimListener expandAnimListener) {
        try {
            // Computed once, before anything moves, so the height animation and both scroll
            // animations get the same value.
            final boolean isSpecHandle = isSpecHandle(listView);
            HPH_Animation.showListItemExpandAnimation(true,
                new HPH_Animation.ListItemExpandListener() {
                    @Override
                    public void update(int expand) {
                        // Stores this frame's height for the row. notifyDataSetChanged then makes
                        // the list rebind, which is where continueExpandListItem can apply it.
                        cmsListItemHeightList.get(position).setExpand(expand);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void animationStart() {
                        if (expandAnimListener != null) {
                            expandAnimListener.animationStart();
                        }
                    }

                    @Override
                    public void animationEnd() {
                        if (expandAnimListener != null) {
                            expandAnimListener.animationEnd();
                        }
                    }
                }, maxExpandHeight, isSpecHandle);

            // Deferred with post so screen positions are read after the current layout pass rather
            // than during this call.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                    int[] lvlocation = new int[2];
                    listView.getLocationOnScreen(lvlocation);
                    final int listViewTop = lvlocation[1];

                    int[] cvlocation = new int[2];
                    view.getLocationOnScreen(cvlocation);
                    final float cardViewTopOnScreen = cvlocation[1];
                    // Distance from the list's top edge to the row's top edge. For example, a list
                    // top at 200 px and a row top at 650 px give a scroll of 450 px.
                    final float scrollUpHeight = cardViewTopOnScreen - listViewTop;
                    // Resets the restart flag and cancels any scroll still running for this row,
                    // so two expands of the same row never scroll at once.
                    restartedScrollUpAnim[position] = false;
                    if (scrollUpAnim[position] != null) {
                        scrollUpAnim[position].cancel();
                        scrollUpAnim[position] = null;
                    }
                    scrollUpAnim[position] = HPH_Animation.showListItemScrollUpAnimation(
                        new HPH_Animation.ListItemScrollUpListener() {
                            @Override
                            public void update(int scrollHeight) {
                                if (listView != null) {
                                    try {

                                        // canScrollVertically(-1) is true when the list is
                                        // scrolled away from its top. The first frame that sees
                                        // this replaces the animation with a fresh one of the same
                                        // height, and the flag stops a second replacement.
                                        if (listView.canScrollVertically(-1) && restartedScrollUpAnim[position] == false) {
                                            if (scrollUpAnim[position] != null) {
                                                restartedScrollUpAnim[position] = true;
                                                scrollUpAnim[position].cancel();
                                                scrollUpAnim[position] = null;
                                                // The replacement scrolls on every frame itself,
                                                // with no further checks.
                                                scrollUpAnim[position] = HPH_Animation.showListItemScrollUpAnimation(
                                                    new HPH_Animation.ListItemScrollUpListener() {
                                                        @Override
                                                        public void update(int scrollHeight) {
                                                            if (listView != null) {
                                                                listView.smoothScrollBy(scrollHeight, 0);
                                                                notifyDataSetChanged();
                                                            }
                                                        }
                                                    }, scrollUpHeight, isSpecHandle);
                                            }
                                        }

                                    } catch (Exception e) {
                                    }

                                    // Once the animation has been replaced, this original listener
                                    // stops scrolling, so only the replacement moves the list.
                                    if (restartedScrollUpAnim[position] == false) {
                                        listView.smoothScrollBy(scrollHeight, 0);
                                        notifyDataSetChanged();
                                    }

                                }
                            }
                        }, scrollUpHeight, isSpecHandle);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d(TAG, "expandListItemAnim_" + position + " : Exception = " + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "expandListItemAnim_" + position + " : Exception = " + e.getMessage());
        }
    }

    /**
     * Collapses without a listener.
     */
    protected void collapseListItemAnim(Context context, final int position, final int maxExpandHeight) {
        collapseListItemAnim(context, position, maxExpandHeight, null);
    }

    protected void collapseListItemAnim(Context context, final int position, final int maxExpandHeight, final CollapseAnimListener collapseAnimListener) {
        try {
            // Unlike expand, collapse never scrolls the list, and it passes the height as a float
            // with no last-row flag.
            HPH_Animation.showListItemExpandAnimation(false,
                new HPH_Animation.ListItemExpandListener() {
                    @Override
                    public void update(int expand) {
                        cmsListItemHeightList.get(position).setExpand(expand);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void animationStart() {
                        if (collapseAnimListener != null) {
                            collapseAnimListener.animationStart();
                        }
                    }

                    @Override
                    public void animationEnd() {
                        if (collapseAnimListener != null) {
                            collapseAnimListener.animationEnd();
                        }
                    }
                }, (float) maxExpandHeight);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "collapseListItemAnim() : Exception = " + e.getMessage());
        }
    }

    /**
     * Applies the stored height to the row's container. A negative stored value leaves the layout
     * untouched. A positive height equal to the last one applied is skipped while the row still has
     * it, which avoids a requestLayout() on every rebind. A height of 0 is reapplied each time.
     */
    protected void continueExpandListItem(ViewGroup viewGroup, int position) {
        try {
            // The position must be below the count used by initial(). Otherwise the lookup throws
            // and the exception is only logged.
            int expand = this.cmsListItemHeightList.get(position).getExpand();
            int expand_prev = this.cmsListItemHeightList.get(position).getExpand_prev();
            if (expand >= 0) {
                if (expand_prev > 0 && expand == expand_prev && viewGroup.getLayoutParams().height == expand) {
                    return;
                }
                viewGroup.getLayoutParams().height = expand;
                // Recorded so the next rebind with the same height can return early. For example,
                // with a stored value of 300 and a previous value of 300, a row whose params
                // already read 300 is skipped, while a recycled row at 120 is set to 300.
                this.cmsListItemHeightList.get(position).setExpand_prev(expand);
                viewGroup.requestLayout();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "continueExpandListItem_" + position + " : Exception = " + e.getMessage());
        }
    }
}
