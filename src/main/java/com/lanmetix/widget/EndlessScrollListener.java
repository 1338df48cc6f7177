package com.lanmetix.widget;

import android.widget.AbsListView;

/**
 * Asks for the next page (2, 3, ...) once the list nears its end; page 1 is loaded by the caller.
 * A page is asked for once, and the next only after the last one added items.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
    private static final int VISIBLE_THRESHOLD = 5;

    private int mCurrentPage = 1;
    private int mPreviousTotalItemCount = 0;
    /**
     * Starts as true, so page 1's items are awaited before page 2 is asked for.
     */
    private boolean mLoading = true;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A page that adds nothing leaves the count unchanged, so loading stays true and no
        // further page is asked for.
        if (mLoading && totalItemCount > mPreviousTotalItemCount) {
            mLoading = false;
            mPreviousTotalItemCount = totalItemCount;
        }
        // With 20 items, the first visible at 10 and 6 shown: 10 + 6 + 5 = 21 ≥ 20, so the next
        // page is asked for.
        if (!mLoading && firstVisibleItem + visibleItemCount + VISIBLE_THRESHOLD >= totalItemCount) {
            mLoading = true;
            mCurrentPage++;
            onLoadMore(mCurrentPage, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
