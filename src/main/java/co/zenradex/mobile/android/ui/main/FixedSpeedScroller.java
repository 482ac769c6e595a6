/*
 * Scroller whose every scroll runs for one fixed duration read from the tab_switch_speed integer
 * resource, whatever duration the caller asks for.
 */
package co.zenradex.mobile.android.ui.main;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import co.zenradex.mobile.android.R;

public class FixedSpeedScroller extends Scroller {

    /**
     * Default used only until the constructor's setSpeed call replaces it with the resource value.
     */
    private int mDuration = 300;

    public FixedSpeedScroller(@NonNull Context context, Interpolator interpolator) {
        super(context, interpolator);
        setSpeed(context);
    }

    /**
     * Calling it again re-reads the resource, and later scrolls use the new value.
     */
    public void setSpeed(@NonNull Context context) {
        mDuration = context.getResources().getInteger(R.integer.tab_switch_speed);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Ignore received duration, use fixed one instead
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // Use fixed duration instead of the default one
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
}
