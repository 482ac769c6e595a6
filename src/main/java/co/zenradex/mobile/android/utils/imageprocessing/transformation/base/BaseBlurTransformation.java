/*
 * Blurs and then grayscales a bitmap in the post step, after the inherited resize and crop. The
 * radius comes from the builder and is also recorded in its field map, so it becomes part of the
 * key.
 */
package co.zenradex.mobile.android.utils.imageprocessing.transformation.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.DimenRes;
import android.support.annotation.NonNull;

import co.zenradex.mobile.android.utils.imageprocessing.ImageUtils;

public abstract class BaseBlurTransformation extends BaseTransformation {

    protected final Context mContext;
    protected int mRadius;

    public BaseBlurTransformation(@NonNull Builder b) {
        super(b);
        mContext = b.mContext;
        mRadius = b.mRadius;
    }

    @Override
    public String key() {
        return "blur(" + mKey + ");";
    }

    @Override
    public Bitmap postTransform(@NonNull Bitmap in) {
        // Below API 18 the bitmap comes back unchanged, with no blur or grayscale, so callers must
        // not rely on the effect on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            final Bitmap blurred = ImageUtils.addBlur(in, mContext, mRadius);
            final Bitmap gray = ImageUtils.grayscale(blurred);
            // The blurred intermediate is recycled only when grayscale produced a separate bitmap;
            // recycling it otherwise would destroy the returned image.
            if (blurred != gray) {
                blurred.recycle();
            }
            return gray;
        }
        return in;
    }

    public static abstract class Builder<T extends Builder<T>> extends BaseTransformation.Builder<T> {

        protected int mRadius;

        public Builder(@NonNull Context context) {
            super(context);
        }

        public T radiusDimen(@DimenRes int radiusDimenResId) {
            return radius(ImageUtils.getDimensionPixelSize(mContext, radiusDimenResId));
        }

        public T radius(int radius) {
            mRadius = radius;
            // Recording the radius in mFields makes it part of mKey, which the BaseTransformation
            // constructor reads, so this must be called before the transformation is built.
            mFields.put("radius", mRadius);
            return getThis();
        }

        protected abstract T getThis();
    }
}
