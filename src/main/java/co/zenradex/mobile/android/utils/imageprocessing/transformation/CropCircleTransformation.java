/*
 * Concrete final circle-crop transformation with no added behaviour, since all bitmap processing
 * is inherited from BaseCropCircleTransformation. It is built through the nested Builder, whose
 * getThis returns the concrete Builder so that inherited setters chain without casts.
 */
package co.zenradex.mobile.android.utils.imageprocessing.transformation;

import android.content.Context;
import android.support.annotation.NonNull;

import co.zenradex.mobile.android.utils.imageprocessing.transformation.base.BaseCropCircleTransformation;

public final class CropCircleTransformation extends BaseCropCircleTransformation {
    protected CropCircleTransformation(@NonNull Builder builder) {
        super(builder);
    }

    public static final class Builder extends BaseCropCircleTransformation.Builder<Builder> {
        public Builder(@NonNull Context context) {
            super(context);
        }

        public CropCircleTransformation build() {
            return new CropCircleTransformation(this);
        }

        /**
         * Self-typed return that keeps fluent calls from the base builder typed as this Builder.
         */
        @Override
        protected Builder getThis() {
            return this;
        }
    }
}
