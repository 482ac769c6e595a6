/*
 * Times the inherited rounded-corners transform. transform stores an id made from a fixed label
 * and the source's hash code, starts a timer, delegates to the base, recycles the input when a new
 * bitmap was produced, and then stops the timer by the stored id. The id lives in a field, so each
 * stop relies on the start that came right before it.
 */
package co.zenradex.mobile.android.utils.imageprocessing.transformation;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import co.zenradex.mobile.android.utils.imageprocessing.transformation.base.BaseRoundedCornersTransformation;
import co.zenradex.mobile.android.utils.metrics.PerfTimers;
import co.zenradex.mobile.android.utils.metrics.PerfTimersTransformationCallbacks;

public final class SubjectCardTransformation extends BaseRoundedCornersTransformation
        implements PerfTimersTransformationCallbacks {

    /**
     * Set in onStartTransform and used by onEndTransform to stop the matching timer.
     */
    private String mEventId;

    protected SubjectCardTransformation(@NonNull Builder builder) {
        super(builder);
    }

    @Override
    public Bitmap transform(@NonNull Bitmap source) {
        onStartTransform(source);
        Bitmap bitmap = super.transform(source);
        // The source is recycled only when it is not the returned bitmap, otherwise the caller
        // would receive freed pixels.
        if (source != bitmap) source.recycle();
        onEndTransform();
        return bitmap;
    }

    @Override
    public void onStartTransform(@NonNull Bitmap source) {
        // Given source hash 305, the id reads "PhotoCrop/PotentialCard305".
        mEventId = String.format("%s%s", "PhotoCrop/PotentialCard", source.hashCode());
        PerfTimers.get().startTimer("PhotoCrop/PotentialCard", mEventId);
    }

    @Override
    public void onEndTransform() {
        PerfTimers.get().stopTimer(mEventId);
    }

    public static final class Builder extends BaseRoundedCornersTransformation.Builder<Builder> {
        public Builder(@NonNull Context context) {
            super(context);
        }

        public SubjectCardTransformation build() {
            return new SubjectCardTransformation(this);
        }

        @Override
        protected Builder getThis() {
            return this;
        }

    }

}
