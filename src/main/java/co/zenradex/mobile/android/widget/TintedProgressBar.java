/*
 * Tints the indeterminate drawable with the blue colour resource from both constructors, so bars
 * built in code and bars inflated from layouts look the same.
 */
package co.zenradex.mobile.android.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import co.zenradex.mobile.android.R;

/**
 * An indeterminate ProgressBar in the app's blue.
 */
public class TintedProgressBar extends ProgressBar {

    public TintedProgressBar(Context context) {
        super(context);
        tint();
    }

    public TintedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        tint();
    }

    private void tint() {
        Drawable drawable = getIndeterminateDrawable();
        if (drawable != null) {
            // mutate gives this bar its own drawable state, so the filter does not also tint other
            // bars sharing it; SRC_IN keeps the shape's alpha and replaces its colour.
            drawable.mutate().setColorFilter(ContextCompat.getColor(getContext(), R.color.blue_hinge),
                    PorterDuff.Mode.SRC_IN);
        }
    }
}
