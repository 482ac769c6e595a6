/*
 * Wraps the inherited circle-crop transform in a performance timer. transform starts a timer keyed
 * by the source bitmap, runs the base transform, recycles the source when a different bitmap came
 * back, and then stops the timer. The event id is kept in a field between the start and stop
 * calls, so onStartTransform must run before onEndTransform.
 */
package co.zenradex.mobile.android.utils.imageprocessing.transformation;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import co.zenradex.mobile.android.utils.imageprocessing.transformation.base.BaseCropCircleTransformation;
import co.zenradex.mobile.android.utils.metrics.PerfTimers;
import co.zenradex.mobile.android.utils.metrics.PerfTimersTransformationCallbacks;

public final class ChatHeaderTransformation extends BaseCropCircleTransformation
        implements PerfTimersTransformationCallbacks {

    /**
     * Timer id written by onStartTransform and read back by onEndTransform.
     */
    private String mEventId;

    protected ChatHeaderTransformation(@NonNull Builder builder) {
        super(builder);
    }

    @Override
    public Bitmap transform(@NonNull Bitmap source) {
        onStartTransform(source);
        Bitmap bitmap = super.transform(source);
        // The source is recycled only when the base returned a new object, because recycling a
        // returned source would free the result's own pixels.
        if (source != bitmap) source.recycle();
        onEndTransform();
        return bitmap;
    }

    @Override
    public void onStartTransform(@NonNull Bitmap source) {
        // The id is the label followed by the source's hash code, so hash 4711 gives
        // "PhotoCrop/ChatHeaderPhoto4711".
        mEventId = String.format("%s%s", "PhotoCrop/ChatHeaderPhoto", source.hashCode());
        PerfTimers.get().startTimer("PhotoCrop/ChatHeaderPhoto", mEventId);
    }

    @Override
    public void onEndTransform() {
        PerfTimers.get().stopTimer(mEventId);
    }

    public static class Builder extends BaseCropCircleTransformation.Builder<Builder> {
        public Builder(@NonNull Context context) {
            super(context);
        }

        public ChatHeaderTransformation build() {
            return new ChatHeaderTransformation(this);
        }

        @Override
        protected Builder getThis() {
            return this;
        }

    }
}
