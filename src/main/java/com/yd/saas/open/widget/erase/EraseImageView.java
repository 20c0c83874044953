/*
 * Draws a translucent grey cover over the image in a software layer and erases it along the
 * finger's path by painting that path with a CLEAR transfer mode inside a saved layer. Attaching
 * the view with a listener schedules showCover after delayDuration, and showCover turns covering
 * on and schedules endErase after totalDuration. While the cover is up, touches grow a path and a
 * bounding rectangle and report progress to the listener. On lift, a stroke may count as a click
 * and call finishErase. finishErase is the single exit: it cancels the pending end, hides the
 * cover and calls onEraseEnd once per showing.
 */
package com.yd.saas.open.widget.erase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A scratch cover over the ad image. Once a listener is set, the cover shows after the delay (ms)
 * from attach; a finger drag erases it.
 * When the finger lifts after a stroke that spans a third of the view's width or height, the
 * erase counts as a click (reported once) and ends. If nobody erases, the cover ends after the total duration.
 */
public class EraseImageView extends ImageView {
    public long delayDuration = 500L;
    /**
     * Milliseconds the cover stays if no stroke ends it, counted from when the cover appears, not
     * from attach.
     */
    public long totalDuration = 5000L;
    public OnEraseEndListener listener;
    public boolean covering;
    /**
     * Stays true after the first qualifying stroke, which also stops a later re-attach from
     * covering again.
     */
    public boolean clickTriggered;
    /**
     * Path and bounds are shared across strokes. Each down starts a new subpath but resets the
     * bounds, so the click test looks only at the current stroke while the drawing keeps every
     * earlier erase.
     */
    public final Path erasePath = new Path();
    public final RectF erasedRect = new RectF();
    public final Paint coverPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public final Runnable showCover = new Runnable() {
        @Override
        public void run() {
            covering = true;
            invalidate();
            postDelayed(endErase, totalDuration);
        }
    };

    public final Runnable endErase = new Runnable() {
        @Override
        public void run() {
            finishErase();
        }
    };

    public EraseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Drawing runs in a software layer, in which the saved layer and the CLEAR mode below
        // combine to cut holes in the cover.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        coverPaint.setColor(Color.argb(200, 160, 160, 160));
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        // A round brush 32dp wide, e.g. 96 px at density 3.0.
        erasePaint.setStrokeWidth(32 * context.getResources().getDisplayMetrics().density);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void setDelayDuration(long delayDuration) {
        this.delayDuration = delayDuration;
    }

    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }

    public void setOnEraseEndListener(OnEraseEndListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only a template with the erase interaction sets a listener; other templates never cover.
        if (listener != null && !covering && !clickTriggered) {
            postDelayed(showCover, delayDuration);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Both pending runnables are dropped so they cannot run on a detached view.
        removeCallbacks(showCover);
        removeCallbacks(endErase);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (covering) {
            // The cover and the erase path go into a separate layer so that CLEAR removes only
            // cover pixels; after restoreToCount, the image drawn by super shows through the
            // holes.
            int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            canvas.drawRect(0, 0, getWidth(), getHeight(), coverPaint);
            canvas.drawPath(erasePath, erasePaint);
            canvas.restoreToCount(layer);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a cover the view behaves as a normal image. With one, every touch is consumed so
        // nothing beneath it receives the touch.
        if (!covering) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                erasePath.moveTo(x, y);
                erasedRect.set(x, y, x, y);
                if (listener != null) {
                    listener.onTouchDown(x, y);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                erasePath.lineTo(x, y);
                // Grows the bounds to include every point of this stroke, e.g. a down at (10,10)
                // followed by a move to (120,40) gives a 110 x 30 box.
                erasedRect.union(x, y);
                invalidate();
                if (listener != null) {
                    // A copy is passed so the listener cannot alter the live bounds.
                    listener.onErasing(new RectF(erasedRect), true, false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onTouchUp(x, y);
                }
                // The click counts once, when the finger lifts after a long enough stroke.
                if (!clickTriggered && (erasedRect.width() > 0 || erasedRect.height() > 0) && (erasedRect.width() * 3 >= getWidth() || erasedRect.height() * 3 >= getHeight())) {
                    // E.g. on a 300 x 600 view, a 110 x 30 stroke counts (330 >= 300), but a 90 x
                    // 150 stroke does not (270 < 300 and 450 < 600).
                    clickTriggered = true;
                    if (listener != null) {
                        listener.onErasing(new RectF(erasedRect), true, true);
                    }
                    finishErase();
                }
                break;
            default:
                break;
        }
        return true;
    }

    public final void finishErase() {
        // The pending auto-end is removed first, whether or not a cover is showing.
        removeCallbacks(endErase);
        if (!covering) {
            return;
        }
        covering = false;
        erasePath.reset();
        invalidate();
        if (listener != null) {
            listener.onEraseEnd();
        }
    }

    public void release() {
        removeCallbacks(showCover);
        removeCallbacks(endErase);
        // With the listener cleared, a later attach will not cover again and no callbacks fire;
        // covering is cleared without a redraw or an onEraseEnd call.
        listener = null;
        covering = false;
    }

    public interface OnEraseEndListener {
        /**
         * Both calls in this class pass erased as true; triggerClick is true only for the single
         * report on a qualifying lift.
         */
        void onErasing(RectF rectF, boolean erased, boolean triggerClick);

        void onEraseEnd();

        void onTouchUp(float x, float y);

        void onTouchDown(float x, float y);
    }
}
