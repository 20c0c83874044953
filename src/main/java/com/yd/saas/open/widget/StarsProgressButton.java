/*
 * A text button that paints a translucent dark bar under its text, with a width proportional to
 * the progress value, and repaints on each change.
 */
package com.yd.saas.open.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A download button that fills from the left with the download progress (0-100) behind its text.
 */
public class StarsProgressButton extends TextView {
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public StarsProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressPaint.setColor(Color.parseColor("#66000000"));
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Values are not clamped: a value over 100 draws past the right edge, and zero or below draws
     * no bar.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (progress > 0) {
            // E.g. a width of 300 px at progress 40 fills 120 px. The bar is drawn before
            // super.onDraw so the text stays on top of it.
            canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), progressPaint);
        }
        super.onDraw(canvas);
    }
}
