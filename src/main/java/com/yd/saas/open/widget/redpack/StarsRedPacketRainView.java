/*
 * Animates COUNT falling packets in a view. startRain places them at random x positions above the
 * top edge, then a looping one-second animator advances each packet by its own step per frame.
 * Once a packet passes the bottom, it is wrapped back above the top with a new x. onDraw paints
 * each packet from the bitmap if one is set, otherwise as a red rounded card with a gold circle.
 * Touches consult the same packet list: a down on a packet is claimed so that the matching up can
 * be tested, and an up on a packet goes to the listener.
 */
package com.yd.saas.open.widget.redpack;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.yd.saas.sa.stc.redpacket.RedPacketPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Red packets falling over the ad. A tap on a packet reports it to the click listener. Without a
 * bitmap the packets are drawn as red cards.
 */
public class StarsRedPacketRainView extends View {
    /**
     * Number of packets created per startRain; each call refills the list rather than growing it.
     */
    private static final int COUNT = 8;

    public ValueAnimator rainAnimator;
    private final List<RedPacketPoint> points = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final Random random = new Random();
    private Bitmap bitmap;
    private OnRedPacketClickListener listener;
    /**
     * The area used to place and wrap packets. startRain sets it, independent of the view's own
     * measured size.
     */
    private int rainWidth, rainHeight;

    public StarsRedPacketRainView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRedPacketBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setOnRedPacketClickListener(OnRedPacketClickListener listener) {
        this.listener = listener;
    }

    /** Starts the rain over an area of width x height px. */
    public void startRain(Activity activity, int width, int height) {
        rainWidth = width;
        rainHeight = height;
        // Each packet is built from size, 1.25 times size and a step between size/8 and size/4. At
        // density 3.0, size is 180 px and the step falls between 22.5 and 45.
        float size = 60 * activity.getResources().getDisplayMetrics().density;
        points.clear();
        for (int i = 0; i < COUNT; i++) {
            // Math.max(1, …) keeps the x range positive even when the area is narrower than a
            // packet. y starts up to one full area height above the top, so the packets enter
            // staggered.
            points.add(new RedPacketPoint(random.nextFloat() * Math.max(1, width - size),
                    -random.nextFloat() * height, size, size * 1.25f, size / 8 + random.nextFloat() * size / 8));
        }
        // A rain already running is cancelled so that two animators never move the same packets.
        if (rainAnimator != null) {
            rainAnimator.cancel();
        }
        rainAnimator = ValueAnimator.ofFloat(0f, 1f);
        rainAnimator.setDuration(1000);
        rainAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rainAnimator.setInterpolator(new LinearInterpolator());
        // Each update steps every packet by its speed regardless of the animated fraction, so
        // distance per second follows the frame rate; the one-second duration with infinite
        // repeats only keeps updates coming.
        rainAnimator.addUpdateListener(animation -> {
            for (RedPacketPoint p : points) {
                p.y += p.speed;
                if (p.y > rainHeight) {
                    // The packet is reset to just above the top edge, fully hidden, with a fresh
                    // random x.
                    p.y = -p.height;
                    p.x = random.nextFloat() * Math.max(1, rainWidth - p.width);
                }
            }
            invalidate();
        });
        rainAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (RedPacketPoint p : points) {
            rect.set(p.x, p.y, p.x + p.width, p.y + p.height);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, null, rect, paint);
            } else {
                // The colour is set before each shape because one paint is shared by both shapes
                // and by all packets.
                paint.setColor(Color.rgb(0xE5, 0x3A, 0x2F));
                canvas.drawRoundRect(rect, 8, 8, paint);
                paint.setColor(Color.rgb(0xFF, 0xD2, 0x4D));
                canvas.drawCircle(rect.centerX(), rect.top + p.height * 0.45f, p.width / 6, paint);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before startRain there are no packets, so every touch passes through.
        if (points.isEmpty()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float x = event.getX(), y = event.getY();
            for (RedPacketPoint p : points) {
                // The first packet in list order that contains the point wins, even where packets
                // overlap.
                if (p.contains(x, y)) {
                    if (listener != null) {
                        listener.onRedPacketClick(p, x, y);
                    }
                    return true;
                }
            }
        }
        // Touches that miss every packet fall through to the views below after the down event.
        return event.getAction() == MotionEvent.ACTION_DOWN && hitsPacket(event.getX(), event.getY());
    }

    private boolean hitsPacket(float x, float y) {
        for (RedPacketPoint p : points) {
            if (p.contains(x, y)) {
                return true;
            }
        }
        return false;
    }

    public interface OnRedPacketClickListener {
        void onRedPacketClick(RedPacketPoint point, float x, float y);
    }
}
