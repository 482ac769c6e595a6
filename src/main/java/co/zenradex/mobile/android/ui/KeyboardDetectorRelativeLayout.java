/*
 * Detects the soft keyboard opening and closing from height changes seen during measurement, and
 * notifies the registered listeners. Each onMeasure compares the proposed height with the current
 * height. A drop larger than the threshold marks the keyboard open and calls onKeyboardShown; a
 * rise larger than it marks it closed and calls onKeyboardHidden. mKeyboardOpened makes each
 * transition be reported once.
 */
package co.zenradex.mobile.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A RelativeLayout that tells its listeners when the soft keyboard opens or closes, seen as the
 * layout's height shrinking or growing by more than {@link #KEYBOARD_MIN_HEIGHT_DP}.
 */
public class KeyboardDetectorRelativeLayout extends RelativeLayout {

    private static final int KEYBOARD_MIN_HEIGHT_DP = 100;

    private final List<IKeyboardChanged> mListeners = new ArrayList<>();
    private boolean mKeyboardOpened;

    public interface IKeyboardChanged {
        void onKeyboardShown();

        void onKeyboardHidden();
    }

    public KeyboardDetectorRelativeLayout(Context context) {
        super(context);
    }

    public KeyboardDetectorRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addKeyboardStateChangedListener(IKeyboardChanged listener) {
        mListeners.add(listener);
    }

    public void removeKeyboardStateChangedListener(IKeyboardChanged listener) {
        mListeners.remove(listener);
    }

    public boolean isKeyboardOpened() {
        return mKeyboardOpened;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int proposedHeight = MeasureSpec.getSize(heightMeasureSpec);
        int actualHeight = getHeight();
        // 100 dp in pixels; at density 3.0 the height must change by more than 300 px, so 1800 to
        // 1100 counts as opening.
        int threshold = (int) (KEYBOARD_MIN_HEIGHT_DP * getResources().getDisplayMetrics().density);
        // Before the first layout getHeight() is 0, so the initial measurement is not taken for a
        // keyboard change.
        if (actualHeight > 0) {
            if (actualHeight - proposedHeight > threshold && !mKeyboardOpened) {
                mKeyboardOpened = true;
                // Iterates over a copy so a listener may add or remove listeners during its
                // callback without a ConcurrentModificationException.
                for (IKeyboardChanged listener : new ArrayList<>(mListeners)) {
                    listener.onKeyboardShown();
                }
            } else if (proposedHeight - actualHeight > threshold && mKeyboardOpened) {
                mKeyboardOpened = false;
                for (IKeyboardChanged listener : new ArrayList<>(mListeners)) {
                    listener.onKeyboardHidden();
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
