package app.metrics;

import android.media.metrics.TrackChangeEvent;

/** Creates a new builder object for a TrackChangeEvent. */
public final class TrackChangeEventFactory {
  /** Creates a new builder object */
  public static TrackChangeEvent.Builder newBuilder(int trackChangeType) {
    // trackChangeType is passed through unchecked, and each call returns a separate builder.
    return new TrackChangeEvent.Builder(trackChangeType);
  }
}
