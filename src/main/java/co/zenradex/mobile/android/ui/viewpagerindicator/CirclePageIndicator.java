/*
 * Draws one outlined circle per page in a row or column, plus a filled circle at the current page.
 * During ViewPager scrolls the filled circle slides between positions, unless snap is set. Page
 * count and position come from a ViewPager, whose page callbacks this view receives and forwards
 * to an optional listener. They can instead come from an Adapter given to setAdapter and stepped
 * with advancePage and backPage. Circle centers lie three radii apart, and onMeasure sizes the
 * view from the same spacing onDraw uses.
 */
package co.zenradex.mobile.android.ui.viewpagerindicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;

import co.zenradex.mobile.android.R;

/**
 * A row (or column) of circles, one a page, the current one filled. It follows a ViewPager, or an
 * adapter whose pages the owner moves through with {@link #advancePage()} and {@link #backPage()}.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Four density-independent pixels, so 8 px on a 2.0-density screen; it sets the circle size,
     * the spacing and the measured size.
     */
    private final float mRadius;

    private Adapter mAdapter;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mOrientation = LinearLayout.HORIZONTAL;
    private boolean mSnap;
    private int mPageCount;
    private int mCurrentPage;
    private float mPageOffset;

    /**
     * Adapter changes only trigger a redraw; the page count stays as setAdapter set it.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidate();
        }
    };

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRadius = 4 * density;
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(density);
        mStrokePaint.setColor(0xffffffff);
        mFillPaint.setColor(ContextCompat.getColor(context, R.color.blue_hinge));
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
        requestLayout();
    }

    /** @param snap true to move the filled circle only once a page is selected */
    public void setSnap(boolean snap) {
        mSnap = snap;
        invalidate();
    }

    /**
     * Follows the pages of an adapter, moved through by {@link #advancePage()} and {@link #backPage()}.
     *
     * @param adapter   The adapter of the pages
     * @param lastPage  The index of the last page
     * @param pagesLeft How many pages follow the current one
     */
    public void setAdapter(Adapter adapter, int lastPage, int pagesLeft) {
        // Unregistering the previous adapter stops it from triggering redraws.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        adapter.registerDataSetObserver(mObserver);
        mPageCount = lastPage + 1;
        // Example: lastPage 4 and pagesLeft 1 give 5 circles with the fourth (index 3) filled.
        mCurrentPage = lastPage - pagesLeft;
        requestLayout();
        invalidate();
    }

    public void advancePage() {
        setPage(mCurrentPage + 1);
    }

    public void backPage() {
        setPage(mCurrentPage - 1);
    }

    private void setPage(int page) {
        // The page is clamped to 0..mPageCount, not mPageCount - 1, so advancing past the last
        // page leaves no circle filled. It also drops any scroll offset so the filled circle sits
        // exactly on a page.
        mCurrentPage = Math.max(0, Math.min(page, mPageCount));
        mPageOffset = 0;
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view) {
        mViewPager = view;
        // The indicator now receives the pager's scroll callbacks, and it reads its page count
        // from the pager's adapter (0 without one).
        mViewPager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        // Calls the pager directly, so setViewPager must come first.
        mViewPager.setCurrentItem(item);
        setPage(item);
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // Re-reads the count from the pager's adapter, so call this after that adapter changes. It
        // needs a ViewPager, not an Adapter source.
        mPageCount = mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the page left of the scroll and positionOffset (0 to 1) is how far it has
        // moved toward the next page; the filled circle is drawn at their sum.
        mCurrentPage = position;
        mPageOffset = positionOffset;
        invalidate();
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        setPage(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example with r = 8 px, 5 pages and a 2 px stroke: length 5 * 24 + 8 + 1 = 129 px and
        // thickness 16 + 2 + 1 = 19 px. resolveSize lets the parent's measure spec cap or override
        // these.
        int length = (int) (mPageCount * 3 * mRadius + mRadius + 1);
        int thickness = (int) (2 * mRadius + mStrokePaint.getStrokeWidth() + 1);
        boolean horizontal = mOrientation == LinearLayout.HORIZONTAL;
        setMeasuredDimension(
                resolveSize((horizontal ? length : thickness) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize((horizontal ? thickness : length) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean horizontal = mOrientation == LinearLayout.HORIZONTAL;
        // The centre line across the strip lies one radius plus a pixel inside the padding.
        float across = horizontal ? getPaddingTop() + mRadius + 1 : getPaddingLeft() + mRadius + 1;
        // The first centre is 2r in from the padding and each next one is 3r further, so circles
        // of diameter 2r leave gaps of r.
        float start = (horizontal ? getPaddingLeft() : getPaddingTop()) + 2 * mRadius;
        for (int i = 0; i < mPageCount; i++) {
            float along = start + i * 3 * mRadius;
            canvas.drawCircle(horizontal ? along : across, horizontal ? across : along, mRadius, mStrokePaint);
        }
        // No circle is filled once the current page reaches the count, as with zero pages or after
        // advancing past the last page.
        if (mCurrentPage < mPageCount) {
            // Example with r = 8, page 1 and offset 0.5: the centre is start + 1.5 * 24 = start +
            // 36, halfway between the second and third circles. With snap set it stays at start +
            // 24.
            float along = start + (mCurrentPage + (mSnap ? 0 : mPageOffset)) * 3 * mRadius;
            canvas.drawCircle(horizontal ? along : across, horizontal ? across : along, mRadius, mFillPaint);
        }
    }
}
