/*
 * Draws a spinning arc as an indeterminate progress indicator. onSizeChanged fits a square box for
 * the arc into the view. onDraw draws a 270-degree arc from mStartAngle and, only while the view
 * is visible, advances the angle and schedules the next frame, so the animation stops by itself
 * once hidden.
 */
package co.zenradex.mobile.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import co.zenradex.mobile.android.R;

/**
 * An indeterminate progress indicator: an arc in the app's blue turning round while shown.
 */
public class ProgressWheel extends View {

    private static final float SWEEP_DEGREES = 270f;
    private static final float DEGREES_PER_FRAME = 8f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private float mStartAngle;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        mPaint.setColor(ContextCompat.getColor(context, R.color.blue_hinge));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Insets the box by half the stroke width so the stroke is not clipped; with w=200, h=100
        // and a 6 px stroke the box is left 53, top 3, right 147, bottom 97.
        float inset = mPaint.getStrokeWidth() / 2;
        float size = Math.min(w, h);
        mBounds.set((w - size) / 2 + inset, (h - size) / 2 + inset, (w + size) / 2 - inset, (h + size) / 2 - inset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawArc(mBounds, mStartAngle, SWEEP_DEGREES, false, mPaint);
        if (getVisibility() == VISIBLE) {
            // The modulo keeps the angle within 0 to 360; at 8 degrees per frame a full turn takes
            // 45 frames.
            mStartAngle = (mStartAngle + DEGREES_PER_FRAME) % 360;
            postInvalidateOnAnimation();
        }
    }
}
