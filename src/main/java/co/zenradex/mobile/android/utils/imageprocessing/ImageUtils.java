/*
 * Screen measurement helpers and bitmap transforms. The measurement methods read DisplayMetrics
 * and Configuration from Resources and cache the window sizes and the size multiplier in static
 * fields, so later calls reuse the first values computed. The transforms that take a bitmap each
 * draw into a newly created bitmap and recycle the input, except addBlur when blurring fails.
 * Callers should therefore keep only the returned bitmap.
 */
package co.zenradex.mobile.android.utils.imageprocessing;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.annotation.ColorInt;
import android.support.annotation.DimenRes;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.View;

import co.zenradex.mobile.android.utils.critter.Breadcrumbs;

import timber.log.Timber;

public class ImageUtils {
    /**
     * These caches are filled on first use, and only a null or zero value triggers a recompute, so
     * they persist for as long as the class stays loaded.
     */
    private static Point sWindowSize;
    private static Point sWindowSizeDp;
    private static float sSizeMultiplier;

    /**
     * 25 is the largest radius ScriptIntrinsicBlur accepts.
     */
    public static final int PLAYER_COVER_BLUR_RADIUS = 25;
    /**
     * 160 dpi is Android's baseline density, where one dp equals one pixel.
     */
    public static final float DENSITY_COEFFICIENT = 160.0F;

    /**
     * Scale factors are chosen by screen size class; an undefined layout gets the same 0.7 as a
     * small screen.
     */
    public static final float SIZE_MULTIPLIER_XLARGE = 1.0F;
    public static final float SIZE_MULTIPLIER_LARGE = 0.9F;
    public static final float SIZE_MULTIPLIER_NORMAL = 0.8F;
    public static final float SIZE_MULTIPLIER_SMALL = 0.7F;
    public static final float SIZE_MULTIPLIER_UNDEFINED = 0.7F;

    /**
     * Converts dp unit to equivalent pixels, depending on device density.
     *
     * @param dp      A value in dp (density independent pixels) unit. Which we need to convert into pixels
     * @param context An available context
     * @return A float value to represent px equivalent to dp depending on device density
     */
    public static float convertDpToPx(float dp, @NonNull Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // For example, a 480 dpi screen gives a factor of 3, so 10 dp becomes 30 px; the result is
        // not rounded.
        return dp * (metrics.densityDpi / DENSITY_COEFFICIENT);
    }

    /**
     * This method converts device specific pixels to density independent pixels.
     *
     * @param px      A value in px (pixels) unit. Which we need to convert into dp
     * @param context An available context
     * @return A float value to represent dp equivalent to px value
     */
    public static float convertPxToDp(float px, @NonNull Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // This inverts convertDpToPx: on a 480 dpi screen, 30 px becomes 10 dp.
        return px / (metrics.densityDpi / DENSITY_COEFFICIENT);
    }

    public static int getDimensionPixelSize(@NonNull Context context, @DimenRes int resId) {
        return getDimensionPixelSize(context, resId, false);
    }

    public static int getDimensionPixelSize(@NonNull Context context, @DimenRes int resId, boolean shouldScale) {
        Resources resources = context.getResources();

        // A resource id of 0 yields 0 without a lookup.
        int dimensionPixelSize = resId != 0 ? resources.getDimensionPixelSize(resId) : 0;

        // Scaling truncates toward zero, so 100 px on a normal-size screen becomes 80.
        return shouldScale ? (int) (dimensionPixelSize * getSizeMultiplier(resources)) : dimensionPixelSize;
    }

    public static Point getWindowSize(@NonNull Context context) {
        return getWindowSize(context.getResources());
    }

    public static Point getWindowSize(@NonNull Resources resources) {
        // The cached Point itself is returned, so a caller that mutates it changes what every
        // later call sees.
        if (sWindowSize == null || sWindowSize.x == 0 || sWindowSize.y == 0) {
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            sWindowSize = new Point(displayMetrics.widthPixels, displayMetrics.heightPixels);
        }

        return sWindowSize;
    }

    public static Point getWindowSizeDp(@NonNull Context context) {
        return getWindowSizeDp(context.getResources());
    }

    public static Point getWindowSizeDp(@NonNull Resources resources) {
        if (sWindowSizeDp == null || sWindowSizeDp.x == 0 || sWindowSizeDp.y == 0) {
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            // This uses the float density rather than densityDpi and then truncates, so 1080 px at
            // density 3.0 gives 360 dp.
            int widthDp = (int) (displayMetrics.widthPixels / displayMetrics.density);
            int heightDp = (int) (displayMetrics.heightPixels / displayMetrics.density);
            sWindowSizeDp = new Point(widthDp, heightDp);
        }

        return sWindowSizeDp;
    }

    public static float getSizeMultiplier(@NonNull Context context) {
        return getSizeMultiplier(context.getResources());
    }

    public static float getSizeMultiplier(@NonNull Resources resources) {
        // 0 means not yet computed. Every branch below stores a nonzero value, so the switch runs
        // only on the first call.
        if (sSizeMultiplier == 0) {
            // The mask isolates the size-class bits, since screenLayout also carries other layout
            // flags.
            switch (resources.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
                case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                    sSizeMultiplier = SIZE_MULTIPLIER_XLARGE;
                    break;
                case Configuration.SCREENLAYOUT_SIZE_LARGE:
                    sSizeMultiplier = SIZE_MULTIPLIER_LARGE;
                    break;
                case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                    sSizeMultiplier = SIZE_MULTIPLIER_NORMAL;
                    break;
                case Configuration.SCREENLAYOUT_SIZE_SMALL:
                    sSizeMultiplier = SIZE_MULTIPLIER_SMALL;
                    break;
                default:
                    sSizeMultiplier = SIZE_MULTIPLIER_UNDEFINED;
            }
        }

        return sSizeMultiplier;
    }

    public static Bitmap getBitmapFromView(@NonNull View view) {
        // The view must already be measured and laid out, because Bitmap.createBitmap rejects a
        // zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable drawable = view.getBackground();
        // When there is no background, the canvas is filled white first, so areas the view leaves
        // undrawn come out white rather than transparent.
        if (drawable != null) {
            drawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);

        return bitmap;
    }

    public static Bitmap grayscale(@NonNull Bitmap bitmap) {
        Paint paint;
        ColorMatrix colorMatrix;
        ColorMatrixColorFilter colorFilter;
        Bitmap bitmapResult;

        colorMatrix = new ColorMatrix();
        // Saturation 0 maps every pixel to its gray level while keeping alpha.
        colorMatrix.setSaturation(0);
        colorFilter = new ColorMatrixColorFilter(colorMatrix);
        paint = new Paint();
        paint.setColorFilter(colorFilter);
        bitmapResult = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvasResult = new Canvas(bitmapResult);
        canvasResult.drawBitmap(bitmap, 0, 0, paint);
        if (bitmap != bitmapResult) {
            bitmap.recycle();
        }
        return bitmapResult;
    }

    public static Bitmap rounded(@NonNull Bitmap bitmap) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(bitmap, TileMode.CLAMP, TileMode.CLAMP));
        Bitmap bitmapResult = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvasResult = new Canvas(bitmapResult);
        // The circle's center and radius both come from the width, giving a circle whose diameter
        // is the width, anchored at the top. A 100x150 bitmap gets center (50, 50) and radius 50,
        // and everything outside the circle stays transparent.
        canvasResult.drawCircle(bitmap.getWidth() / 2, bitmap.getWidth() / 2, bitmap.getWidth() / 2, paint);
        if (bitmap != bitmapResult) {
            bitmap.recycle();
        }
        return bitmapResult;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static Bitmap addBlur(@NonNull Bitmap bitmap, @NonNull Context context, int blurRadius) {
        RenderScript renderScript;
        ScriptIntrinsicBlur script;
        Bitmap bitmapResult;
        Allocation input;
        Allocation output;

        // The input allocation is created outside the try, so a failure here propagates to the
        // caller instead of being logged.
        renderScript = RenderScript.create(context);
        input = Allocation.createFromBitmap(renderScript, bitmap);

        try {
            bitmapResult = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
            output = Allocation.createFromBitmap(renderScript, bitmapResult);
            script = ScriptIntrinsicBlur.create(renderScript, input.getElement());
            script.setInput(input);
            script.setRadius(blurRadius);
            script.forEach(output);
            // The result is copied out first, and only then is the source recycled, so the source
            // stays alive until the script has read it.
            output.copyTo(bitmapResult);
            if (bitmap != bitmapResult) {
                bitmap.recycle();
            }
            renderScript.destroy();
            bitmap = bitmapResult;
        } catch (RSRuntimeException e) {
            Timber.w(e, "%s: Failed to blur image.",
              Breadcrumbs.getString(Breadcrumbs.Type.UI, Breadcrumbs.Name.ImageProcessing));
        }

        return bitmap;
    }

    public static Bitmap addCorner(@NonNull Bitmap bitmap, int corner, int margin) {
        Paint paint = new Paint();
        Bitmap bitmapResult;
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(bitmap, TileMode.CLAMP, TileMode.CLAMP));
        // The rounded rectangle is inset by margin on every side. A 200x200 bitmap with margin 10
        // is drawn within 10..190, leaving a transparent frame, and the output keeps the input's
        // size.
        RectF region = new RectF(margin, margin, bitmap.getWidth() - margin, bitmap.getHeight() - margin);
        bitmapResult = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvasResult = new Canvas(bitmapResult);
        canvasResult.drawRoundRect(region, corner, corner, paint);
        if (bitmap != bitmapResult) {
            bitmap.recycle();
        }

        return bitmapResult;
    }

    private static Bitmap addBorder(@NonNull Bitmap bitmap, int margin, @ColorInt int borderColor) {
        // The output grows by margin on each side, so 100x100 with margin 5 becomes 110x110; it
        // keeps the source's config.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth() + margin * 2, bitmap.getHeight() + margin * 2, bitmap.getConfig());
        Canvas canvas = new Canvas(output);
        // The whole canvas is filled with the border color first, then the source is drawn over it
        // offset by margin, so only the frame shows that color.
        canvas.drawColor(borderColor);
        canvas.drawBitmap(bitmap,margin,margin,null);
        if (bitmap != output) {
            bitmap.recycle();
        }

        return output;
    }

    public static Bitmap addWhiteBorder(@NonNull Bitmap bitmap, int margin) {
        // This passes Color.TRANSPARENT, so the added frame is transparent padding.
        return addBorder(bitmap, margin, Color.TRANSPARENT);
    }

}
