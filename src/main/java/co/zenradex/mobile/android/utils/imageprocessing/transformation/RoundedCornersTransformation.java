/*
 * Concrete final rounded-corners transformation that adds nothing to
 * BaseRoundedCornersTransformation. It is created through the nested Builder, whose getThis
 * returns the concrete Builder so that setters inherited from the base builder keep their chained
 * type.
 */
package co.zenradex.mobile.android.utils.imageprocessing.transformation;

import android.content.Context;
import android.support.annotation.NonNull;

import co.zenradex.mobile.android.utils.imageprocessing.transformation.base.BaseRoundedCornersTransformation;

public final class RoundedCornersTransformation extends BaseRoundedCornersTransformation {
    protected RoundedCornersTransformation(@NonNull Builder builder) {
        super(builder);
    }

    public static final class Builder extends BaseRoundedCornersTransformation.Builder<Builder> {
        public Builder(@NonNull Context context) {
            super(context);
        }

        public RoundedCornersTransformation build() {
            return new RoundedCornersTransformation(this);
        }

        /**
         * The self-typed return lets inherited fluent setters return this Builder instead of the
         * generic base type.
         */
        @Override
        protected Builder getThis() {
            return this;
        }
    }

}
