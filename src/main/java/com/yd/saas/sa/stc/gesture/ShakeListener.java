package com.yd.saas.sa.stc.gesture;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Accelerometer listener that reports a shake when the acceleration exceeds sensitivity times
 * gravity. While enabled is false the next reading only re-arms the listener, so a listener that
 * was paused and registered again does not fire on its first, stale reading.
 */
public class ShakeListener implements SensorEventListener {
    /** Shakes closer together than this are one shake. */
    private static final long MIN_INTERVAL_MS = 1000;

    public float sensitivity;
    public boolean enabled = true;
    private final ShakeCallback callback;
    private long lastShake;

    public ShakeListener(ShakeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (!enabled) {
            enabled = true;
            return;
        }
        float x = event.values[0], y = event.values[1], z = event.values[2];
        double g = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
        long now = System.currentTimeMillis();
        if (g > sensitivity && now - lastShake > MIN_INTERVAL_MS) {
            lastShake = now;
            callback.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface ShakeCallback {
        void onShake();
    }
}
