/*
 * A list scroll listener that asks for more items once the user reaches the end of the list. A
 * loading flag gates the calls: it is cleared only when the total item count grows past the last
 * recorded total, and set again just before loadMore is called, so one request is made per growth
 * of the list.
 */
package com.seltevex.hphstacks.model;

import android.widget.AbsListView;

public class HPH_EndlessScrollListener implements AbsListView.OnScrollListener {
	LoadMoreListener loadMoreListener;

	public interface LoadMoreListener {
		void loadMore();
	}

	public static final String TAG = "EndlessScrollListener";
	private int visibleThreshold = 2;
	private int currentPage = 0;
	private int previousTotal = 0;
	/**
	 * Starts true, so nothing is requested until the list first reports more than zero items; an
	 * empty list never triggers a load.
	 */
	private boolean loading = true;
	
	/**
	 * The no-argument and threshold constructors leave the listener null, so the end of the list
	 * is detected but no load is delivered.
	 */
	public HPH_EndlessScrollListener() {
		;
	}
	
	public HPH_EndlessScrollListener(LoadMoreListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
	}

	public HPH_EndlessScrollListener(int visibleThreshold) {
		this.visibleThreshold = visibleThreshold;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount)  {
		
		if (loading) {
			if (totalItemCount > previousTotal) {
				loading = false;
				previousTotal = totalItemCount;
			}
		}

		// For example, with a recorded total of 20, a first visible item of 15 and 5 items
		// visible, 15 + 5 >= 20 triggers one loadMore; there are no more calls until the total
		// rises above 20.
		if (!loading && (firstVisibleItem + visibleItemCount >= totalItemCount)) {
			loading = true;
			
			if (loadMoreListener != null) {
				loadMoreListener.loadMore();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
