package app.metrics;

import android.media.metrics.PlaybackErrorEvent;

/** Creates a new builder object for a PlaybackErrorEvent. */
public final class PlaybackErrorEventFactory {
  /** Creates a new builder object */
  public static PlaybackErrorEvent.Builder newBuilder() {
    // Each call returns a new builder, so callers never share builder state.
    return new PlaybackErrorEvent.Builder();
  }
}
