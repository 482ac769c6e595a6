/*
 * Concrete final transformation that adds no bitmap work of its own, so every step comes from
 * BaseBlurTransformation. Instances are made through the nested Builder, and getThis hands back
 * this concrete Builder so that setters inherited from the base builder keep chaining.
 */
package co.zenradex.mobile.android.utils.imageprocessing.transformation;

import android.content.Context;
import android.support.annotation.NonNull;

import co.zenradex.mobile.android.utils.imageprocessing.transformation.base.BaseBlurTransformation;

public final class BlurTransformation extends BaseBlurTransformation {
    protected BlurTransformation(@NonNull Builder builder) {
        super(builder);
    }

    public static final class Builder extends BaseBlurTransformation.Builder<Builder> {
        public Builder(@NonNull Context context) {
            super(context);
        }

        public BlurTransformation build() {
            return new BlurTransformation(this);
        }

        /**
         * Returning the concrete type lets inherited fluent setters return Builder rather than the
         * base builder type.
         */
        @Override
        protected Builder getThis() {
            return this;
        }
    }
}
