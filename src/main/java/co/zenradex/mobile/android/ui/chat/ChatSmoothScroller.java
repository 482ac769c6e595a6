/*
 * Smooth scroller whose pace is given in milliseconds per inch and converted to a per-pixel rate
 * using screen density. Users must override computeScrollVectorForPosition.
 */
package co.zenradex.mobile.android.ui.chat;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearSmoothScroller;
import android.util.DisplayMetrics;

public class ChatSmoothScroller extends LinearSmoothScroller {
    /**
     * Static, so setSpeed changes the pace for every ChatSmoothScroller.
     */
    private static float MILLISECONDS_PER_INCH = 25f;

    public ChatSmoothScroller(Context context) {
        super(context);
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        return null;
    }

    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        // Example: 50 ms per inch on a 400 dpi screen gives 0.125 ms per pixel.
        return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
    }

    public void setSpeed(float speed) {
        MILLISECONDS_PER_INCH = speed;
    }
}
