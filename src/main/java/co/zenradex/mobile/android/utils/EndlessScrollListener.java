package co.zenradex.mobile.android.utils;

import android.widget.AbsListView;

/**
 * Asks for the next page of a list when the user scrolls near its end, once per page: after a
 * request it waits until the list has grown before asking again.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

    /** How many items before the end a next page is asked for. */
    private static final int VISIBLE_THRESHOLD = 5;

    private int mCurrentPage = 0;
    private int mPreviousTotalItemCount = 0;
    /**
     * Starts true so the first items to appear are counted as page 1, instead of page 1 being
     * requested at once.
     */
    private boolean mLoading = true;

    /**
     * Loads the given page of the list.
     * @return whether more items are coming; false when the list has no more pages
     */
    public abstract boolean onLoadMore(int page, int totalItemsCount);

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount < mPreviousTotalItemCount) {
            // The list was emptied or replaced: start over.
            mCurrentPage = 0;
            mPreviousTotalItemCount = totalItemCount;
            // An emptied list waits for its first page again. A list that shrank but is not empty
            // may ask for the next page right away.
            mLoading = totalItemCount == 0;
        }
        if (mLoading && totalItemCount > mPreviousTotalItemCount) {
            mLoading = false;
            mPreviousTotalItemCount = totalItemCount;
            mCurrentPage++;
        }
        // For example, with 50 items, first visible 40 and 6 visible: 40 + 6 + 5 = 51 >= 50, so
        // the next page is requested.
        if (!mLoading && firstVisibleItem + visibleItemCount + VISIBLE_THRESHOLD >= totalItemCount) {
            // A true return holds further requests until the list grows. A false return lets the
            // next scroll near the end ask again.
            mLoading = onLoadMore(mCurrentPage + 1, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
