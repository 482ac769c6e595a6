/*
 * Crops the resized bitmap to a circle in the post step and can add a white border around it.
 * Border size comes from the builder and is recorded in its field map, so it affects the key.
 */
package co.zenradex.mobile.android.utils.imageprocessing.transformation.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.DimenRes;
import android.support.annotation.NonNull;

import co.zenradex.mobile.android.utils.imageprocessing.ImageUtils;

public abstract class BaseCropCircleTransformation extends BaseTransformation {

    protected int mBorderSize;

    public BaseCropCircleTransformation(@NonNull Builder b) {
        super(b);
        mBorderSize = b.mBorderSize;
    }

    @Override
    public String key() {
        return "cropCircle(" + mKey + ");";
    }

    @Override
    public Bitmap postTransform(@NonNull Bitmap in) {
        final Bitmap rc = ImageUtils.rounded(in);
        // The input is recycled only when rounded returned a different bitmap; the same check
        // protects rc after the border step.
        if (in != rc) {
            in.recycle();
        }

        final Bitmap border;
        // A border is added only for a positive size; zero, the default, or a negative value
        // returns the rounded bitmap as is.
        if (mBorderSize > 0) {
            border = ImageUtils.addWhiteBorder(rc, mBorderSize);
            if (rc != border) {
                rc.recycle();
            }
        } else {
            border = rc;
        }
        return border;
    }

    public static abstract class Builder<T extends Builder<T>> extends BaseTransformation.Builder<T> {

        protected int mBorderSize;

        public Builder(@NonNull Context context) {
            super(context);
        }

        public T borderSizeDimen(@DimenRes int borderSizeDimenResId) {
            return borderSize(ImageUtils.getDimensionPixelSize(mContext, borderSizeDimenResId));
        }

        public T borderSize(int borderSize) {
            mBorderSize = borderSize;
            // Stored in mFields so two transformations with different border sizes get different
            // keys.
            mFields.put("borderSize", mBorderSize);
            return getThis();
        }

        protected abstract T getThis();
    }
}
