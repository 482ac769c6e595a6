/*
 * Plainest BaseTransformation subclass, whose postTransform hook hands the bitmap back untouched,
 * so any processing comes from the base class alone. It is built through the nested Builder, whose
 * getThis returns the concrete type so inherited setters chain.
 */
package co.zenradex.mobile.android.utils.imageprocessing.transformation;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import co.zenradex.mobile.android.utils.imageprocessing.transformation.base.BaseTransformation;

public final class SimpleTransformation extends BaseTransformation {

    protected SimpleTransformation(@NonNull Builder builder) {
        super(builder);
    }

    /**
     * Returns the same bitmap object it was given, with no copy and no change.
     */
    @Override
    public Bitmap postTransform(@NonNull Bitmap bitmap) {
        return bitmap;
    }

    public static final class Builder extends BaseTransformation.Builder<Builder> {

        public Builder(@NonNull Context context) {
            super(context);
        }

        public SimpleTransformation build() {
            return new SimpleTransformation(this);
        }

        /**
         * This keeps chained calls from the base builder typed as SimpleTransformation.Builder.
         */
        @Override
        protected Builder getThis() {
            return this;
        }

    }

}
