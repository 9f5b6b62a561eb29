package com.seltevex.hphstacks.model;

/**
 * Callbacks of SwipeListView. Positions are adapter positions of the rows.
 */
public interface SwipeListViewListener {

    /**
     * A row was swiped far enough and its front view now shows the back view.
     */
    void onOpened(int position, boolean toRight);

    /**
     * An opened row slid back over its back view; fromRight is the side it was opened to.
     */
    void onClosed(int position, boolean fromRight);

    /**
     * The adapter's data changed; opened rows were closed.
     */
    void onListChanged();

    /**
     * A row is being dragged sideways; x is the front view's current offset.
     */
    void onMove(int position, float x);

    /**
     * A sideways drag of a row began (action is SwipeListView.SWIPE_ACTION_REVEAL).
     */
    void onStartOpen(int position, int action, boolean right);

    /**
     * An opened row starts sliding back.
     */
    void onStartClose(int position, boolean right);

    /**
     * A row was tapped while closed.
     */
    void onClickFrontView(int position);

    /**
     * A row was tapped while it showed its back view.
     */
    void onClickBackView(int position);

    /**
     * Rows removed by a swipe, highest position first. This list removes no rows by swiping.
     */
    void onDismiss(int[] reverseSortedPositions);

    /**
     * Asked when a row starts to be dragged: SwipeListView.SWIPE_MODE_DEFAULT keeps the row
     * swipeable, SwipeListView.SWIPE_MODE_NONE holds it in place.
     */
    int onChangeSwipeMode(int position);

    /**
     * A row's checked state changed in a multiple choice mode. SwipeListView starts no choice
     * mode, so it calls none of the three choice callbacks.
     */
    void onChoiceChanged(int position, boolean selected);

    /**
     * A multiple choice mode began.
     */
    void onChoiceStarted();

    /**
     * A multiple choice mode ended.
     */
    void onChoiceEnded();

    /**
     * The list was scrolled up to its first row.
     */
    void onFirstListItem();

    /**
     * The list was scrolled down to its last row.
     */
    void onLastListItem();

    /**
     * The finger left the screen after a sideways drag of a row.
     */
    void onActionUp(int position);
}
