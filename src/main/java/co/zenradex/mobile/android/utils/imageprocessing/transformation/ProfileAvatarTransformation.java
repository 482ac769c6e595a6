/*
 * Times the inherited circle-crop transform for one bitmap at a time. transform calls
 * onStartTransform to build and store an event id, delegates to BaseCropCircleTransformation,
 * recycles the input when a new bitmap was returned, and then calls onEndTransform to stop the
 * timer under that same id. If the base transform throws, neither the recycle nor the stop call is
 * reached.
 */
package co.zenradex.mobile.android.utils.imageprocessing.transformation;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import co.zenradex.mobile.android.utils.imageprocessing.transformation.base.BaseCropCircleTransformation;
import co.zenradex.mobile.android.utils.metrics.PerfTimers;
import co.zenradex.mobile.android.utils.metrics.PerfTimersTransformationCallbacks;

public final class ProfileAvatarTransformation extends BaseCropCircleTransformation
        implements PerfTimersTransformationCallbacks {

    /**
     * Event id shared by the start and stop callbacks, set only in onStartTransform.
     */
    private String mEventId;

    protected ProfileAvatarTransformation(@NonNull Builder builder) {
        super(builder);
    }

    @Override
    public Bitmap transform(@NonNull Bitmap source) {
        onStartTransform(source);
        Bitmap bitmap = super.transform(source);
        // Recycling is skipped when the base returned the source itself, since that bitmap is the
        // result handed to the caller.
        if (source != bitmap) source.recycle();
        onEndTransform();
        return bitmap;
    }

    @Override
    public void onStartTransform(@NonNull Bitmap source) {
        // The label is concatenated with the hash code, so hash 12 yields
        // "PhotoCrop/DrawerProfilePhoto12".
        mEventId = String.format("%s%s", "PhotoCrop/DrawerProfilePhoto", source.hashCode());
        PerfTimers.get().startTimer("PhotoCrop/DrawerProfilePhoto", mEventId);
    }

    @Override
    public void onEndTransform() {
        PerfTimers.get().stopTimer(mEventId);
    }

    public static final class Builder extends BaseCropCircleTransformation.Builder<Builder> {

        public Builder(@NonNull Context context) {
            super(context);
        }

        public ProfileAvatarTransformation build() {
            return new ProfileAvatarTransformation(this);
        }

        @Override
        protected Builder getThis() {
            return this;
        }

    }

}
