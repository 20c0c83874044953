package adserver;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Waiting in tests for work that background threads finish and the main looper delivers. */
public final class Await {

    /** Runs the main looper until the condition holds or the time is up; gives the condition then. */
    public static boolean until(BooleanSupplier condition, long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
        return condition.getAsBoolean();
    }

    /** Whether the ad-server stand-in has had a request that starts so ("GET /ev/imp/..."). */
    public static boolean hit(String prefix) {
        return AdServer.hits().stream().anyMatch(h -> h.startsWith(prefix));
    }

    /** Whether the ad-server stand-in has had a request with this in it. */
    public static boolean hitContaining(String part) {
        return AdServer.hits().stream().anyMatch(h -> h.contains(part));
    }
}
