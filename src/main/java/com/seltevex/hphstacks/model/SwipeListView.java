package com.seltevex.hphstacks.model;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.seltevex.hphstacks.R;

/**
 * ListView whose rows can be dragged sideways. A row's front view (R.id.rl_column) follows the
 * finger and uncovers the back view (R.id.rl_back) lying under it. Dragged past a third of the
 * row's width, or flung, the row opens (onOpened), stays open for a moment and slides back by
 * itself (onClosed), since the screens never close a row. A tap on a row reports
 * onClickFrontView. Vertical drags are left to the ListView.
 */
public class SwipeListView extends ListView {
    private static final String TAG = "SwipeListView";

    /** onChangeSwipeMode answers: keep the row swipeable / hold the row in place. */
    public static final int SWIPE_MODE_DEFAULT = -1;
    public static final int SWIPE_MODE_NONE = 0;

    /** The one swipe action of this list, passed to onStartOpen: reveal the back view. */
    public static final int SWIPE_ACTION_REVEAL = 0;

    private static final long ANIMATION_TIME = 150;
    private static final long OPEN_HOLD_TIME = 300;

    private SwipeListViewListener swipeListViewListener;

    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;

    // The gesture in progress
    private long downTime = -1;
    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;
    private View frontView;
    private View backView;
    private boolean swiping = false;
    private boolean scrolling = false;

    // The row that is open (or sliding open / closed)
    private int openedPosition = INVALID_POSITION;
    private View openedFrontView;
    private boolean openedToRight;
    private Runnable closeRunnable;

    // The list starts at its first row, so onFirstListItem is reported only on coming back to it.
    private boolean firstItemReached = true;
    private boolean lastItemReached = false;

    private ListAdapter observedAdapter;
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            listChanged();
        }

        @Override
        public void onInvalidated() {
            listChanged();
        }
    };

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public void setSwipeListViewListener(SwipeListViewListener swipeListViewListener) {
        this.swipeListViewListener = swipeListViewListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(dataSetObserver);
        }
        closeOpenedRow();
        firstItemReached = true;
        lastItemReached = false;
        super.setAdapter(adapter);
        observedAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
    }

    private void listChanged() {
        Log.v(TAG, "listChanged()");
        closeOpenedRow();
        if (swipeListViewListener != null) {
            swipeListViewListener.onListChanged();
        }
    }

    /*************************************************************************************************
     * Touch handling. When a child takes the touch, the events pass onInterceptTouchEvent first and
     * the list steals them once a sideways drag starts; otherwise they come to onTouchEvent (the
     * DOWN to both, so it is taken once).
     *************************************************************************************************/
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        trackTouch(ev);
        if (swiping) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean wasSwiping = swiping;
        trackTouch(ev);
        if (swiping || wasSwiping) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private void trackTouch(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (ev.getDownTime() == downTime) {
                    break;
                }
                downTime = ev.getDownTime();
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                scrolling = false;
                frontView = null;
                backView = null;
                downPosition = pointToPosition((int) downX, (int) downY);
                if (downPosition != INVALID_POSITION) {
                    View row = getChildAt(downPosition - getFirstVisiblePosition());
                    if (row != null) {
                        frontView = row.findViewById(R.id.rl_column);
                        backView = row.findViewById(R.id.rl_back);
                    }
                }
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                } else {
                    velocityTracker.clear();
                }
                velocityTracker.addMovement(ev);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (downPosition == INVALID_POSITION || velocityTracker == null) {
                    break;
                }
                velocityTracker.addMovement(ev);
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (!swiping && !scrolling) {
                    if (Math.abs(dy) > touchSlop && Math.abs(dy) >= Math.abs(dx)) {
                        scrolling = true;
                    } else if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && canSwipe()) {
                        startSwipe(ev, dx > 0);
                    }
                }
                if (swiping) {
                    frontView.setTranslationX(dx);
                    if (swipeListViewListener != null) {
                        swipeListViewListener.onMove(downPosition, dx);
                    }
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (downPosition == INVALID_POSITION || velocityTracker == null) {
                    break;
                }
                velocityTracker.addMovement(ev);
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (swiping) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float vx = velocityTracker.getXVelocity();
                    float vy = velocityTracker.getYVelocity();
                    swiping = false;
                    boolean fling = Math.abs(vx) >= minFlingVelocity && Math.abs(vx) > Math.abs(vy) && (vx > 0) == (dx > 0);
                    if (Math.abs(dx) > frontView.getWidth() / 3f || fling) {
                        openRow(downPosition, frontView, dx > 0);
                    } else {
                        slideBack(frontView);
                    }
                    if (swipeListViewListener != null) {
                        swipeListViewListener.onActionUp(downPosition);
                    }
                } else if (!scrolling && Math.abs(dx) <= touchSlop && Math.abs(dy) <= touchSlop && frontView != null) {
                    clickRow(downPosition);
                }
                endGesture();
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (swiping) {
                    swiping = false;
                    slideBack(frontView);
                    if (swipeListViewListener != null) {
                        swipeListViewListener.onActionUp(downPosition);
                    }
                }
                endGesture();
                break;
            }
        }
    }

    /**
     * A row can be dragged when it has a front view, no row is open and the listener does not
     * hold it in place.
     */
    private boolean canSwipe() {
        if (frontView == null || openedPosition != INVALID_POSITION) {
            return false;
        }
        int mode = SWIPE_MODE_DEFAULT;
        if (swipeListViewListener != null) {
            mode = swipeListViewListener.onChangeSwipeMode(downPosition);
        }
        return mode != SWIPE_MODE_NONE;
    }

    private void startSwipe(MotionEvent ev, boolean right) {
        Log.v(TAG, "startSwipe() : position = " + downPosition + ", right = " + right);
        swiping = true;
        // Keep the parent (pull-to-refresh) out of this gesture, and end the list's own press /
        // long-press handling of it.
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        if (swipeListViewListener != null) {
            swipeListViewListener.onStartOpen(downPosition, SWIPE_ACTION_REVEAL, right);
        }
    }

    private void endGesture() {
        downPosition = INVALID_POSITION;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void clickRow(int position) {
        if (swipeListViewListener == null) {
            return;
        }
        if (position == openedPosition && backView != null) {
            swipeListViewListener.onClickBackView(position);
        } else {
            swipeListViewListener.onClickFrontView(position);
        }
    }

    /*************************************************************************************************
     * Opening and closing
     *************************************************************************************************/
    private void openRow(final int position, final View front, final boolean toRight) {
        Log.v(TAG, "openRow() : position = " + position + ", toRight = " + toRight);
        openedPosition = position;
        openedFrontView = front;
        openedToRight = toRight;
        front.animate().translationX(toRight ? front.getWidth() : -front.getWidth()).setDuration(ANIMATION_TIME);
        if (swipeListViewListener != null) {
            swipeListViewListener.onOpened(position, toRight);
        }
        closeRunnable = new Runnable() {
            @Override
            public void run() {
                closeRunnable = null;
                if (swipeListViewListener != null) {
                    swipeListViewListener.onStartClose(position, toRight);
                }
                // The screens redraw the rows when the follow reply comes, which may give the row
                // another view meanwhile: the moved-away view is then put straight back.
                if (getPositionForView(front) != position) {
                    front.setTranslationX(0);
                    rowClosed(position, front, toRight);
                    return;
                }
                front.animate().translationX(0).setDuration(ANIMATION_TIME).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        rowClosed(position, front, toRight);
                    }
                });
            }
        };
        postDelayed(closeRunnable, ANIMATION_TIME + OPEN_HOLD_TIME);
    }

    private void rowClosed(int position, View front, boolean fromRight) {
        if (openedFrontView != front) {
            return;
        }
        openedPosition = INVALID_POSITION;
        openedFrontView = null;
        if (swipeListViewListener != null) {
            swipeListViewListener.onClosed(position, fromRight);
        }
    }

    /**
     * A drag that did not go far enough: the front view goes back, the row was never opened.
     */
    private void slideBack(View front) {
        if (front != null) {
            front.animate().translationX(0).setDuration(ANIMATION_TIME);
        }
    }

    /**
     * Closes the open row at once (its rows are about to be rebound).
     */
    private void closeOpenedRow() {
        if (closeRunnable != null) {
            removeCallbacks(closeRunnable);
            closeRunnable = null;
        }
        if (openedFrontView != null) {
            View front = openedFrontView;
            front.animate().cancel();
            front.setTranslationX(0);
            rowClosed(openedPosition, front, openedToRight);
        }
    }

    /**
     * AbsListView calls this after every scroll step and layout; reports reaching the first or
     * last row once each time.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int childCount = getChildCount();
        if (swipeListViewListener == null || childCount == 0) {
            return;
        }
        boolean atFirst = getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getListPaddingTop();
        boolean atLast = getLastVisiblePosition() == getCount() - 1
                && getChildAt(childCount - 1).getBottom() <= getHeight() - getListPaddingBottom();
        if (atFirst && !firstItemReached) {
            swipeListViewListener.onFirstListItem();
        }
        if (atLast && !lastItemReached) {
            swipeListViewListener.onLastListItem();
        }
        firstItemReached = atFirst;
        lastItemReached = atLast;
    }
}
