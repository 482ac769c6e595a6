/*
 * A ViewPager whose swipe paging can be switched off while setCurrentItem still changes pages.
 */
package co.zenradex.mobile.android.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** A ViewPager whose pages can be kept from being swiped (they still change through {@code setCurrentItem}). */
public class NoScrollPager extends ViewPager {

    private boolean mPagingEnabled = true;

    public NoScrollPager(Context context) {
        super(context);
    }

    public NoScrollPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        mPagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When paging is off, the superclass never sees the event, so no drag starts and the touch
        // is neither intercepted from children nor consumed.
        return mPagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mPagingEnabled && super.onTouchEvent(event);
    }
}
