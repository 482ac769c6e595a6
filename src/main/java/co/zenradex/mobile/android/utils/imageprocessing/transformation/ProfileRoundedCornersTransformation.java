/*
 * Applies the inherited rounded-corners transform and, when a profile type was set on the builder,
 * times it under a label chosen from that type. transform calls onStartTransform, delegates to the
 * base, recycles a replaced source and then calls onEndTransform. Both callbacks check the same
 * nullable type, so a timer is started and stopped together or not at all.
 */
package co.zenradex.mobile.android.utils.imageprocessing.transformation;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import co.zenradex.mobile.android.models.profile.ProfileType;
import co.zenradex.mobile.android.utils.imageprocessing.transformation.base.BaseRoundedCornersTransformation;
import co.zenradex.mobile.android.utils.metrics.PerfTimersTransformationCallbacks;

public final class ProfileRoundedCornersTransformation extends BaseRoundedCornersTransformation
        implements PerfTimersTransformationCallbacks {

    private String mEventId;

    /**
     * Copied from the builder; it stays null when profileType was never called, and that turns
     * timing off.
     */
    protected ProfileType mProfileType;

    protected ProfileRoundedCornersTransformation(@NonNull Builder builder) {
        super(builder);
        // The type has to be read from the builder here, because the base constructor only
        // receives the builder.
        mProfileType = builder.mProfileType;
    }

    @Override
    public Bitmap transform(@NonNull Bitmap source) {
        onStartTransform(source);
        Bitmap bitmap = super.transform(source);
        // Freeing the source only when a distinct bitmap came back keeps a returned source usable.
        if (source != bitmap) source.recycle();
        onEndTransform();
        return bitmap;
    }

    @Override
    public void onStartTransform(@NonNull Bitmap source) {
        // With no profile type, no id is written and no timer starts.
        if (mProfileType != null) {
            String profileTransform;

            // POTENTIAL and MATCH get their own labels, and any other value falls through to the
            // MyProfileCarousel label.
            if (mProfileType == ProfileType.POTENTIAL) {
                profileTransform = "PhotoCrop/PotentialProfileCarousel";
            } else if (mProfileType == ProfileType.MATCH) {
                profileTransform = "PhotoCrop/MatchProfileCarousel";
            } else {
                profileTransform = "PhotoCrop/MyProfileCarousel";
            }
            // For MATCH and hash 7, the id is "PhotoCrop/MatchProfileCarousel7".
            mEventId = String.format("%s%s", profileTransform, source.hashCode());
            co.zenradex.mobile.android.utils.metrics.PerfTimers.get().startTimer(profileTransform, mEventId);
        }
    }

    @Override
    public void onEndTransform() {
        // This mirrors the guard in onStartTransform so that stop is called only when a start ran.
        if (mProfileType != null) {
            co.zenradex.mobile.android.utils.metrics.PerfTimers.get().stopTimer(mEventId);
        }
    }

    public static final class Builder extends BaseRoundedCornersTransformation.Builder<Builder> {
        /**
         * Defaults to null until profileType is called.
         */
        protected ProfileType mProfileType;

        public Builder(@NonNull Context context) {
            super(context);
        }

        public ProfileRoundedCornersTransformation build() {
            return new ProfileRoundedCornersTransformation(this);
        }

        @Override
        protected Builder getThis() {
            return this;
        }

        /**
         * Sets the type that picks the timer label and returns the concrete builder for chaining.
         */
        public Builder profileType(@NonNull ProfileType profileType) {
            mProfileType = profileType;
            return getThis();
        }

    }

}
