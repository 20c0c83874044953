// Stand-in for the Flutter engine's messenger (a host program, not rebuilt): values cross as plain
// Java objects, with no codec.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Sets (or, with null, clears) the platform side's handler for calls from Dart on a channel. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Sends a call from the platform side to Dart; the reply, if any, goes to callback. */
    void send(String channel, MethodCall call, MethodChannel.Result callback);
}
