/*
 * Draws rounded corners with an optional margin onto the resized bitmap in the post step. Corner
 * radius and margin come from the builder, and each setter also records its value in the builder's
 * field map. That map becomes part of the key, which keeps differently shaped results apart.
 */
package co.zenradex.mobile.android.utils.imageprocessing.transformation.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.DimenRes;
import android.support.annotation.NonNull;

import co.zenradex.mobile.android.utils.imageprocessing.ImageUtils;

public class BaseRoundedCornersTransformation extends BaseTransformation {

    protected int mCornerRadius;
    protected int mMargin;

    public BaseRoundedCornersTransformation(@NonNull Builder b) {
        super(b);
        mCornerRadius = b.mCornerRadius;
        mMargin = b.mMargin;
    }

    @Override
    public String key() {
        return "roundedCorners(" + mKey + ");";
    }

    @Override
    public Bitmap postTransform(@NonNull Bitmap in) {
        // If addCorner returns the same bitmap it was given, the input is kept; otherwise it is
        // recycled because nothing else uses it after this step.
        final Bitmap corn = ImageUtils.addCorner(in, mCornerRadius, mMargin);
        if (in != corn) {
            in.recycle();
        }
        return corn;
    }

    /**
     * The class itself is concrete, but its builder is abstract, so a subclass builder must supply
     * getThis before an instance can be built.
     */
    public static abstract class Builder<T extends Builder<T>> extends BaseTransformation.Builder<T> {

        protected int mCornerRadius;
        protected int mMargin;

        public Builder(@NonNull Context context) {
            super(context);
        }

        /**
         * The dimen resource is turned into pixels through ImageUtils and passed to cornerRadius,
         * so both paths update the field map the same way.
         */
        public T cornerRadiusDimen(@DimenRes int cornerRadiusDimenResId) {
            return cornerRadius(ImageUtils.getDimensionPixelSize(mContext, cornerRadiusDimenResId));
        }

        public T cornerRadius(int cornerRadius) {
            mCornerRadius = cornerRadius;
            mFields.put("cornerRadius", mCornerRadius);
            return getThis();
        }

        public T marginDimen(@DimenRes int marginDimenResId) {
            return margin(ImageUtils.getDimensionPixelSize(mContext, marginDimenResId));
        }

        /**
         * Setting margin twice overwrites the same "margin" entry, so only the last value reaches
         * the key.
         */
        public T margin(int margin) {
            mMargin = margin;
            mFields.put("margin", mMargin);
            return getThis();
        }

        protected abstract T getThis();
    }
}
