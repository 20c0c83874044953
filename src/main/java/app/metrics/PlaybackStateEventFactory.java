package app.metrics;

import android.media.metrics.PlaybackStateEvent;

/** Creates a new builder object for a PlaybackStateEvent. */
public final class PlaybackStateEventFactory {
  /** Creates a new builder object */
  public static PlaybackStateEvent.Builder newBuilder() {
    // Each call returns a new builder, so callers never share builder state.
    return new PlaybackStateEvent.Builder();
  }
}
