package co.zenradex.mobile.android.utils.imageprocessing.transformation.utils;

import android.graphics.Matrix;
import android.support.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

public final class TransformationUtils {

    private TransformationUtils() {
    }

    /** A key naming a transformation's settings, the same for the same settings in whatever order they were set. */
    @NonNull
    public static String getFieldsKey(@NonNull Map<String, Object> fields) {
        StringBuilder key = new StringBuilder();
        // The TreeMap sorts by name, so {w=10, h=20} always gives "h=20,w=10". A null name throws,
        // because TreeMap cannot order it. A null value appends "null".
        for (Map.Entry<String, Object> field : new TreeMap<>(fields).entrySet()) {
            if (key.length() > 0) {
                key.append(',');
            }
            key.append(field.getKey()).append('=').append(field.getValue());
        }
        return key.toString();
    }

    /** The scale from the source's width to the target's; a target without a width keeps the height's scale. */
    public static float getWidthRatio(int inWidth, int inHeight, int targetWidth, int targetHeight) {
        // For example, 200x100 into 100x0 gives 0.5, and into 0x50 also gives 0.5. A target with
        // both sides 0 gives 0.
        return targetWidth != 0 ? targetWidth / (float) inWidth : targetHeight / (float) inHeight;
    }

    /** The scale from the source's height to the target's; a target without a height keeps the width's scale. */
    public static float getHeightRatio(int inWidth, int inHeight, int targetWidth, int targetHeight) {
        return targetHeight != 0 ? targetHeight / (float) inHeight : targetWidth / (float) inWidth;
    }

    /**
     * The matrix that scales the source by the given factors, unless only scaling down is allowed
     * and the source already fits within the target.
     */
    @NonNull
    public static Matrix getScaledMatrix(boolean onlyScaleDown, int inWidth, int inHeight,
                                         int targetWidth, int targetHeight, float scaleX, float scaleY) {
        Matrix matrix = new Matrix();
        // Scales whenever upscaling is allowed, or when the source exceeds a non-zero target side.
        // With only scaling down, 100x100 into 200x0 keeps the identity matrix.
        if (!onlyScaleDown || (targetWidth != 0 && inWidth > targetWidth)
                || (targetHeight != 0 && inHeight > targetHeight)) {
            matrix.preScale(scaleX, scaleY);
        }
        return matrix;
    }
}
