package app.metrics;

import android.media.metrics.NetworkEvent;

/** Creates a new builder object for a NetworkEvent. */
public final class NetworkEventFactory {
  /** Creates a new builder object */
  public static NetworkEvent.Builder newBuilder() {
    // Each call returns a new builder, so callers never share builder state.
    return new NetworkEvent.Builder();
  }
}
