/*
 * Round progress indicator. A grey full ring is drawn first, then a blue arc for the progress,
 * starting at the top and going clockwise, with the percentage centred as white text. setProgress
 * clamps the value and requests a redraw. onDraw recomputes the ring bounds from the current size
 * on every draw.
 */
package com.galsadex.emergency.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条: 灰色圆环上画出进度弧, 中间显示百分比
 */
public class CircleProgress extends View {
    private int progress = 0;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        // Stroke and text sizes are given in dp and multiplied by density. Example: density 3
        // makes an 18 px stroke.
        ringPaint.setStrokeWidth(6 * density);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(18 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * @param progress 0-100
     */
    public void setProgress(int progress) {
        // Clamped to 0–100. Example: 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is inset by half the stroke width so the ring is not clipped at the view's
        // edges. Example: an 18 px stroke is inset by 9 px.
        float half = ringPaint.getStrokeWidth() / 2;
        oval.set(half, half, getWidth() - half, getHeight() - half);
        ringPaint.setColor(Color.parseColor("#BDBDBD"));
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        ringPaint.setColor(Color.parseColor("#1E88E5"));
        // -90 degrees is twelve o'clock. Example: progress 25 sweeps 90 degrees, to three o'clock.
        canvas.drawArc(oval, -90, 360 * progress / 100f, false, ringPaint);
        // ascent is negative, so subtracting half of (descent + ascent) shifts the baseline down.
        // This places the text's visual middle on the centre line.
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(progress + "%", getWidth() / 2f, y, textPaint);
    }
}
