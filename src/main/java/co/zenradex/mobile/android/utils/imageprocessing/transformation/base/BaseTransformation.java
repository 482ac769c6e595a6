/*
 * Resizes and crops the incoming bitmap before a subclass's post step runs. Each builder setter
 * stores its option in a field and in a name-to-value map, and the constructor turns that map into
 * mKey, which key() wraps so the key reflects the configured options. preTransform passes the
 * input and target sizes to Data, which picks the source rectangle and per-axis scales for the
 * chosen CropType. It then gets a matrix from TransformationUtils and cuts the new bitmap with
 * Bitmap.createBitmap. A target of zero by zero skips resizing entirely.
 */
package co.zenradex.mobile.android.utils.imageprocessing.transformation.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.support.annotation.DimenRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.zenradex.mobile.android.utils.imageprocessing.ImageUtils;
import co.zenradex.mobile.android.utils.imageprocessing.transformation.utils.TransformationUtils;

import java.util.HashMap;

public abstract class BaseTransformation extends AbstractTransformation {

    protected final String mKey;
    protected int mTargetWidth;
    protected int mTargetHeight;
    protected boolean mOnlyScaleDown;
    protected CropType mCropType;
    protected boolean mDetectFaces;

    public BaseTransformation(@NonNull Builder b) {
        super(b);
        // The key is fixed here from the builder's map; later changes to the builder do not alter
        // this instance's key.
        mKey = TransformationUtils.getFieldsKey(b.mFields);
        mTargetWidth = b.mTargetWidth;
        mTargetHeight = b.mTargetHeight;
        mOnlyScaleDown = b.mOnlyScaleDown;
        mCropType = b.mCropType;
        mDetectFaces = b.mDetectFaces;
    }

    /**
     * Subclasses override this with their own prefix around the same mKey.
     */
    public String key() {
        return "base(" + mKey + ");";
    }

    @NonNull
    protected Bitmap preTransform(@NonNull Bitmap in) {
        if (mDetectFaces) {
            getFaceMidPoint(in);
        }


        // With no target size the input is returned untouched, so transform sees the same bitmap
        // and does not recycle it.
        if (mTargetWidth == 0 && mTargetHeight == 0) {
            return in;
        }

        int inWidth = in.getWidth();
        int inHeight = in.getHeight();

        // Data may replace a zero target side for TOP_LEFT and TOP_CENTER, so the matrix must use
        // its target sizes rather than the fields.
        Data data = new Data(mCropType, inWidth, inHeight, mTargetWidth, mTargetHeight);
        Matrix matrix = TransformationUtils.getScaledMatrix(
                mOnlyScaleDown, inWidth, inHeight,
                data.getTargetWidth(), data.getTargetHeight(), data. getScaleX(), data.getScaleY()
        );

        // The source rectangle from Data is cut and then mapped through the matrix with filtering
        // on; the identity check below guards against createBitmap handing back the source itself.
        Bitmap out = Bitmap.createBitmap(in, data.getDrawX(), data.getDrawY(), data.getDrawWidth(), data.getDrawHeight(), matrix, true);
        if (in != out) {
            in.recycle();
        }

        return out;
    }

    // Face detection is not implemented; always yields no face.
    @Nullable
    private PointF getFaceMidPoint(@NonNull Bitmap in) {
        return null;
    }

    public static abstract class Builder<T extends Builder<T>> extends AbstractTransformation.Builder<Builder<T>> {

        /**
         * The application context is kept, so neither the builder nor the built transformation
         * holds on to a shorter-lived context passed in.
         */
        protected final Context mContext;
        /**
         * Every option setter writes here by name, so repeated calls overwrite the earlier entry
         * and only the final values shape the key.
         */
        protected final HashMap<String, Object> mFields;

        protected int mTargetWidth;
        protected int mTargetHeight;
        protected boolean mOnlyScaleDown;
        protected CropType mCropType;
        protected boolean mDetectFaces;

        public Builder(@NonNull Context context) {
            mContext = context.getApplicationContext();
            mFields = new HashMap<>();
        }

        public T resizeDimen(@DimenRes int widthDimenResId, @DimenRes int heightDimenResId, boolean mOnlyScaleDown) {
            return resize(
                ImageUtils.getDimensionPixelSize(mContext, widthDimenResId, true),
                ImageUtils.getDimensionPixelSize(mContext, heightDimenResId, true),
                mOnlyScaleDown
            );
        }

        /**
         * Defaults onlyScaleDown to true, like the two-argument resize.
         */
        public T resizeDimen(@DimenRes int widthDimenResId, @DimenRes int heightDimenResId) {
            return resizeDimen(widthDimenResId, heightDimenResId, true);
        }

        /**
         * Width, height and the scale-down flag are always set together, so all three entries
         * appear in the key once any resize is configured.
         */
        public T resize(int targetWidth, int targetHeight, boolean onlyScaleDown) {
            mTargetWidth = targetWidth;
            mFields.put("targetWidth", mTargetWidth);
            mTargetHeight = targetHeight;
            mFields.put("targetHeight", mTargetHeight);
            mOnlyScaleDown = onlyScaleDown;
            mFields.put("onlyScaleDown", mOnlyScaleDown);
            return getThis();
        }

        public T resize(int targetWidth, int targetHeight) {
            return resize(targetWidth, targetHeight, true);
        }

        /**
         * Leaving the crop type unset keeps it null, which makes Data take its last branch: scale
         * only, with no cropping.
         */
        public T crop(@NonNull CropType cropType) {
            mCropType = cropType;
            mFields.put("crop", mCropType);
            return getThis();
        }

        /**
         * Only enables the flag; there is no way to turn it off again on the same builder.
         */
        public T detectFaces() {
            mDetectFaces = true;
            mFields.put("detectFaces", mDetectFaces);
            return getThis();
        }

        protected abstract T getThis();
    }

    public enum CropType {
        CENTER,
        TOP_LEFT,
        TOP_CENTER
    }

    /**
     * Computes, from input and target sizes, the source rectangle (draw x, y, width and height)
     * and the x and y scales. preTransform passes these to the matrix and createBitmap. The draw
     * rectangle starts as the whole input at 0,0, and each branch only narrows one side.
     */
    public static class Data {

        private int mTargetWidth;
        private int mTargetHeight;
        private int mDrawX;
        private int mDrawY;
        private int mDrawWidth;
        private int mDrawHeight;
        private float mScaleX;
        private float mScaleY;

        public Data(CropType cropType, int inWidth, int inHeight, int targetWidth, int targetHeight) {

            // Defaults: the full input is drawn, and offsets and scales stay zero unless a branch
            // sets them.
            mDrawWidth = inWidth;
            mDrawHeight = inHeight;
            mTargetWidth = targetWidth;
            mTargetHeight = targetHeight;

            if (cropType == CropType.CENTER) {

                float widthRatio = TransformationUtils.getWidthRatio(inWidth, inHeight, mTargetWidth, mTargetHeight);
                float heightRatio = TransformationUtils.getHeightRatio(inWidth, inHeight, mTargetWidth, mTargetHeight);

                // A larger width ratio means height is trimmed. For example, with widthRatio 0.5,
                // heightRatio 0.25 and inHeight 400, imageHeight = ceil(0.5 × 400) = 200 and
                // mDrawY = (400 − 200) / 2 = 100, keeping the middle band.
                if (widthRatio > heightRatio) {

                    int imageHeight = (int) Math.ceil((heightRatio / widthRatio) * inHeight );
                    mDrawY = (inHeight - imageHeight) / 2;

                    mDrawHeight = imageHeight;

                    mScaleX = widthRatio;
                    // The y scale is computed from the trimmed height so that band exactly fills
                    // the target height; x uses the width ratio directly.
                    mScaleY = (float)mTargetHeight / (float)mDrawHeight;

                } else if (widthRatio < heightRatio) {

                    // A smaller width ratio trims width instead and centres it horizontally, the
                    // mirror of the branch above.
                    int imageWidth = (int) Math.ceil((widthRatio / heightRatio) * inWidth);
                    mDrawX = (inWidth - imageWidth) / 2;

                    mDrawWidth = imageWidth;

                    mScaleX = (float)mTargetWidth / (float)mDrawWidth;
                    mScaleY = heightRatio;

                } else {

                    // Equal ratios need no trimming, so the whole input is scaled uniformly by the
                    // common ratio.
                    mDrawX = 0;
                    mDrawWidth = inWidth;

                    mScaleX = heightRatio;
                    mScaleY = heightRatio;
                }

            } else if (cropType == CropType.TOP_LEFT) {

                // A zero target side is replaced by the shorter input side; with input 800×600 and
                // target 0×300, the target becomes 600×300. Only one side is filled because of the
                // else-if.
                int minSide = Math.min(inWidth, inHeight);

                if (mTargetWidth == 0) {
                    mTargetWidth = minSide;
                } else if (mTargetHeight == 0) {
                    mTargetHeight = minSide;
                }

                float widthRatio = TransformationUtils.getWidthRatio(inWidth, inHeight, mTargetWidth, mTargetHeight);
                float heightRatio = TransformationUtils.getHeightRatio(inWidth, inHeight, mTargetWidth, mTargetHeight);

                // Offsets stay at 0, so trimmed rows come off the bottom and trimmed columns off
                // the right, keeping the top-left corner.
                if (widthRatio > heightRatio) {

                    int imageHeight = (int) Math.ceil((heightRatio / widthRatio) * inHeight);
                    mDrawHeight = imageHeight;

                    mScaleX = widthRatio;
                    mScaleY = (float)mTargetHeight / (float)mDrawHeight;

                } else if (widthRatio < heightRatio) {

                    int imageWidth = (int) Math.ceil((widthRatio / heightRatio) * inWidth);
                    mDrawWidth = imageWidth;

                    mScaleX = (float)mTargetWidth / (float)mDrawWidth;
                    mScaleY = heightRatio;

                } else {

                    mDrawWidth = inWidth;

                    mScaleX = heightRatio;
                    mScaleY = heightRatio;
                }

            } else if (cropType == CropType.TOP_CENTER) {

                // Zero target sides are filled the same way as for TOP_LEFT.
                int minSide = Math.min(inWidth, inHeight);

                if (mTargetWidth == 0) {
                    mTargetWidth = minSide;
                } else if (mTargetHeight == 0) {
                    mTargetHeight = minSide;
                }

                float widthRatio = TransformationUtils.getWidthRatio(inWidth, inHeight, mTargetWidth, mTargetHeight);
                float heightRatio = TransformationUtils.getHeightRatio(inWidth, inHeight, mTargetWidth, mTargetHeight);

                // Height trimming keeps mDrawY at 0, so the image keeps its top edge and loses
                // rows at the bottom.
                if (widthRatio > heightRatio) {

                    int imageHeight = (int) Math.ceil((heightRatio / widthRatio) * inHeight);
                    mDrawHeight = imageHeight;

                    mScaleX = widthRatio;
                    mScaleY = (float)mTargetHeight / (float)mDrawHeight;

                } else if (widthRatio < heightRatio) {

                    int imageWidth = (int) Math.ceil((widthRatio / heightRatio) * inWidth);
                    // Width trimming is centred, as in CENTER; for inWidth 800 and imageWidth 600,
                    // mDrawX = 100.
                    mDrawX = (inWidth - imageWidth) / 2;

                    mDrawWidth = imageWidth;

                    mScaleX = (float)mTargetWidth / (float)mDrawWidth;
                    mScaleY = heightRatio;

                } else {

                    mDrawWidth = inWidth;

                    mScaleX = heightRatio;
                    mScaleY = heightRatio;
                }

            } else {
                // With no crop type the whole input is drawn and only a uniform scale is chosen;
                // if the target equals the input size exactly, both scales keep their default of
                // zero.
                if (mTargetWidth != inWidth || mTargetHeight != inHeight) {
                    float widthRatio = TransformationUtils.getWidthRatio(inWidth, inHeight, mTargetWidth, mTargetHeight);
                    float heightRatio = TransformationUtils.getHeightRatio(inWidth, inHeight, mTargetWidth, mTargetHeight);

                    if (widthRatio > heightRatio) {
                        // Both axes use the height factor, so the aspect ratio is kept; for
                        // example, target height 100 over draw height 200 gives 0.5 on both axes.
                        mScaleX = (float)mTargetHeight / (float)mDrawHeight;
                        mScaleY = mScaleX;
                    } else if (widthRatio < heightRatio) {
                        mScaleX = (float)mTargetWidth / (float)mDrawWidth;
                        mScaleY = mScaleX;
                    } else {
                        mScaleX = heightRatio;
                        mScaleY = heightRatio;
                    }
                }
            }
        }

        /**
         * For TOP_LEFT and TOP_CENTER this can differ from the builder's value, because a zero
         * side was filled with the shorter input side.
         */
        public int getTargetWidth() {
            return mTargetWidth;
        }

        public int getTargetHeight() {
            return mTargetHeight;
        }

        public int getDrawX() {
            return mDrawX;
        }

        public int getDrawY() {
            return mDrawY;
        }

        public int getDrawWidth() {
            return mDrawWidth;
        }

        public int getDrawHeight() {
            return mDrawHeight;
        }

        public float getScaleX() {
            return mScaleX;
        }

        public float getScaleY() {
            return mScaleY;
        }
    }
}
