/*
 * Contract for a step that takes a bitmap and returns the processed one.
 */
package co.zenradex.mobile.android.utils.imageprocessing.transformation.base;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

public interface PostTransformation {
    Bitmap postTransform(@NonNull Bitmap in);
}
