/*
 * Splits Picasso's transform into a subclass pre step and post step. When the pre step returns a
 * new bitmap, the input is recycled before the post step runs on the result.
 */
package co.zenradex.mobile.android.utils.imageprocessing.transformation.base;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.squareup.picasso.Transformation;

public abstract class AbstractTransformation implements PostTransformation, Transformation {

    protected AbstractTransformation(@NonNull Builder b) {

    }

    @Override
    public String key() {
        return "abstract();";
    }

    @Override
    public Bitmap transform(@NonNull Bitmap in) {
        Bitmap pre = preTransform(in);
        if (in != pre) {
            in.recycle();
        }
        return postTransform(pre);
    }

    abstract protected Bitmap preTransform(@NonNull Bitmap in);
    abstract public Bitmap postTransform(@NonNull Bitmap in);

    /**
     * Self-typed builder: getThis lets setters declared in parent builders return the concrete
     * builder type, so calls chain.
     */
    abstract public static class Builder<T extends Builder<T>> {
        abstract protected T getThis();
    }
}
