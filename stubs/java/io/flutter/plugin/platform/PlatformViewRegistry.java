// Stand-in for the Flutter engine's platform-view registry (a host program, not rebuilt): keeps the
// factories by view type and makes a view when the Dart side asks for one.
package io.flutter.plugin.platform;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PlatformViewRegistry {
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();
    private int nextId;

    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        return factories.putIfAbsent(viewTypeId, factory) == null;
    }

    /** The Dart side's request for a view of a registered type; null for an unknown type. */
    public PlatformView createView(Context context, String viewTypeId, Object args) {
        PlatformViewFactory factory = factories.get(viewTypeId);
        return factory == null ? null : factory.create(context, nextId++, args);
    }
}
