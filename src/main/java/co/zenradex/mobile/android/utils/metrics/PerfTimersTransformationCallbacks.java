package co.zenradex.mobile.android.utils.metrics;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

/** An image transformation that times itself with {@link PerfTimers}: started before it transforms, stopped after. */
public interface PerfTimersTransformationCallbacks {

    /**
     * Called with the bitmap before any work; onEndTransform follows once the transform returns.
     */
    void onStartTransform(@NonNull Bitmap source);

    void onEndTransform();
}
