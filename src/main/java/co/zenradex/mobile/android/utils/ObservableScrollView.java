/*
 * A ScrollView that reports scroll offsets and touch down, up and cancel to a single Callbacks
 * listener, and detects when a fling ends. fling starts a Runnable that samples getScrollY every
 * 100 ms and reposts itself until two samples match. Then the default fling listener calls
 * onUpOrCancelMotionEvent, so callers receive the same released signal whether the finger lifts or
 * a fling settles.
 */
package co.zenradex.mobile.android.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {
    private static final int DELAY_MILLIS = 100;
    private Callbacks mCallbacks;
    /**
     * Last sampled scroll offset, shared across flings and compared against the next sample by
     * mScrollChecker.
     */
    private int mPreviousPosition;
    /**
     * Replacing this default through setOnFlingListener drops the onUpOrCancelMotionEvent call at
     * the end of a fling.
     */
    private OnFlingListener mFlingListener = new OnFlingListener() {
        @Override
        public void onFlingStarted() {
        }

        @Override
        public void onFlingStopped() {
            if (mCallbacks != null) {
                mCallbacks.onUpOrCancelMotionEvent();
            }
        }
    };
    private Runnable mScrollChecker = new Runnable() {

        @Override
        public void run() {
            int position = getScrollY();
            // Equal samples mean the view has stopped, for example 300 then 300; otherwise, say
            // 300 then 420, 420 is stored and the check runs again in 100 ms.
            if (mPreviousPosition - position == 0) {
                mFlingListener.onFlingStopped();
                removeCallbacks(mScrollChecker);
            } else {
                mPreviousPosition = getScrollY();
                postDelayed(mScrollChecker, DELAY_MILLIS);
            }
        }
    };

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mCallbacks != null) {
            mCallbacks.onScrollChanged(t);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mCallbacks != null) {
            // Callbacks run before super handles the event, and the super result is returned
            // unchanged.
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mCallbacks.onDownMotionEvent();
                    break;
                case MotionEvent.ACTION_UP:
                    mCallbacks.onUpOrCancelMotionEvent();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    mCallbacks.onUpOrCancelMotionEvent();
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public int computeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }

    public void setCallbacks(Callbacks listener) {
        mCallbacks = listener;
    }

    @Override
    public void fling(int velocityY) {
        super.fling(velocityY);
        if (mFlingListener != null) {
            mFlingListener.onFlingStarted();
            // super.fling runs first so scrolling is already under way; post queues the first
            // check on the next message-loop pass, and the null check covers a listener set to
            // null.
            post(mScrollChecker);
        }
    }

    public OnFlingListener getOnFlingListener() {
        return mFlingListener;
    }

    public void setOnFlingListener(OnFlingListener flingListener) {
        mFlingListener = flingListener;
    }

    public interface OnFlingListener {
        void onFlingStopped();

        void onFlingStarted();
    }

    public interface Callbacks {
        void onScrollChanged(int scrollY);

        void onDownMotionEvent();

        void onUpOrCancelMotionEvent();
    }
}
