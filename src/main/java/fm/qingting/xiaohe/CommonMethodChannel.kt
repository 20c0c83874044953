/*
 * Answers two Dart calls on the channel it is given: setPrivacyStatus turns on LinkedME privacy
 * consent, and onMainPageShow marks the main page shown and forwards any deeplink GeTuiHelper held
 * back until then. The constructor registers this object as the handler, and
 * clearMethodCallHandler detaches it.
 */
package fm.qingting.xiaohe

import android.app.Application
import android.content.Context
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class CommonMethodChannel(
    private val context: Context,
    private val methodChannel: MethodChannel,
) : MethodChannel.MethodCallHandler {

    init {
        methodChannel.setMethodCallHandler(this)
    }

    fun clearMethodCallHandler() {
        methodChannel.setMethodCallHandler(null)
    }

    private fun handleSetPrivacyStatus(result: MethodChannel.Result) {
        LinkedMEHelper.agreePrivacy()
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method == "setPrivacyStatus") {
            handleSetPrivacyStatus(result)
        } else if (call.method == "onMainPageShow") {
          GeTuiHelper.mainPageShown = true
          if (GeTuiHelper.pendingDeeplink != "") {
              GeTuiHelper.callFlutterDeeplink(context.applicationContext as Application, GeTuiHelper.pendingDeeplink)
              // Clearing the held link after sending it keeps a later onMainPageShow from
              // delivering the same deeplink twice.
              GeTuiHelper.pendingDeeplink = ""
          }
        }
        // Every call, including unknown method names, gets a null success, so Dart never sees
        // notImplemented from this channel.
        result.success(null)
        return
    }
}
