package app.metrics;

import android.media.metrics.PlaybackMetrics;

/** Creates a new builder object for a PlaybackMetrics. */
public final class PlaybackMetricsFactory {
  /** Creates a new builder object */
  public static PlaybackMetrics.Builder newBuilder() {
    // Each call returns a new builder, so callers never share builder state.
    return new PlaybackMetrics.Builder();
  }
}
