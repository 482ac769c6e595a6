/*
 * Smooth scroller whose speed is set in milliseconds per inch and converted to milliseconds per
 * pixel by screen density; its layout manager supplies the scroll direction.
 */
package co.zenradex.mobile.android.ui.match;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearSmoothScroller;
import android.util.DisplayMetrics;

public class MatchSmoothScroller extends LinearSmoothScroller {

    private static float MILLISECONDS_PER_INCH = 25f;

    public MatchSmoothScroller(Context context) {
        super(context);
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        // Supplied by the layout manager that creates this scroller
        return null;
    }

    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        // Example: 50 ms per inch at densityDpi 480 gives about 0.104 ms per pixel.
        return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
    }

    public void setSpeed(float speed) {
        MILLISECONDS_PER_INCH = speed;
    }
}
