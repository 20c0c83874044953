// Stand-in for Flutter's PlatformView (a host program, not rebuilt).
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    void dispose();
}
