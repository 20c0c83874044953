/*
 * Holds process-wide state for push deeplinks, a link waiting for the main page and a shown flag,
 * and sends a link to Dart on its own channel through the application's Flutter engine.
 * CommonMethodChannel sets the flag and flushes the waiting link when Dart reports the main page
 * shown.
 */
package fm.qingting.xiaohe

import android.app.Application
import io.flutter.plugin.common.MethodChannel

object GeTuiHelper {
    /**
     * An empty string means no deeplink is waiting.
     */
    var pendingDeeplink = ""

    /** Set once Dart reports the main page shown; a push deeplink then goes at once. */
    var mainPageShown = false

    /**
     * Returns without doing anything for an empty url or when the application has no engine.
     */
    fun callFlutterDeeplink(application: Application, url: String) {
        if (url.isEmpty()) {
            return
        }

        // This assumes the Application is a MainApplication; any other type throws
        // ClassCastException here.
        val flutterEngine = (application as MainApplication).flutterEngine()
        if (flutterEngine == null) {
            return
        }

        // A new channel object is built on each call, on the engine's binary messenger.
        val channel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "com.xiaohe.app/gt_push_channel")
        // The reply is ignored, so a failure or missing handler on the Dart side goes unnoticed
        // here.
        channel.invokeMethod("deeplink", url, object : MethodChannel.Result {
            override fun success(result: Any?) {
            }

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
            }

            override fun notImplemented() {
            }
        })

    }
}
