// Stand-in for Flutter's PlatformViewFactory (a host program, not rebuilt); arguments arrive as
// plain Java objects, with no codec.
package io.flutter.plugin.platform;

import android.content.Context;

public abstract class PlatformViewFactory {
    public abstract PlatformView create(Context context, int viewId, Object args);
}
