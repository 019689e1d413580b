/*
 * Each setter stores a value and calls invalidate, and onDraw repaints the ring and the label from
 * that state on every pass. Stroke, inset and text sizes are raw pixels, not scaled for screen
 * density.
 */
package com.music.free.musify.support.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A progress ring: the arc covers progress percent of the circle and the centre shows the
 * percentage with its suffix.
 */
public class DonutProgress extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float progress;
    private String suffixText = "";

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(6);
        ringPaint.setColor(Color.rgb(0x3f, 0x51, 0xb5));
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(24);
    }

    public void setProgress(float progress) {
        // Clamped to 0..100: 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setSuffixText(String suffixText) {
        this.suffixText = suffixText;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Inset by 4 px so the 6 px stroke, which spreads 3 px to each side of the path, is not
        // clipped at the edges.
        bounds.set(4, 4, getWidth() - 4, getHeight() - 4);
        // Starts at -90 degrees, the top, and sweeps clockwise; progress 25 gives 90 degrees, a
        // quarter ring.
        canvas.drawArc(bounds, -90, progress * 360 / 100, false, ringPaint);
        // The label truncates, so 42.7 shows as 42 before the suffix; the +8 lowers the baseline
        // so the 24 px text sits near the centre.
        canvas.drawText((int) progress + suffixText, getWidth() / 2f, getHeight() / 2f + 8, textPaint);
    }
}
