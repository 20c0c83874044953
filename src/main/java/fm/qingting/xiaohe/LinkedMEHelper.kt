/*
 * Wraps the LinkedME SDK for the app. initLinkedMe sets up the SDK and its privacy status from the
 * consent stored by Dart, agreePrivacy turns consent on later, and handleIntent forwards a link's
 * "scheme" parameter to Dart. Deeplinks travel on a channel created once by attachEngine. Until
 * that happens, links are dropped without notice.
 */
package fm.qingting.xiaohe

import android.content.Context
import android.content.Intent
import android.util.Log
import com.microquation.linkedme.android.LinkedME
import com.microquation.linkedme.android.util.LinkProperties
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

object LinkedMEHelper {
  private const val DEEPLINK_CHANNEL_NAME = "com.xiaohe.app/deeplink"

  /**
   * This stays null until attachEngine is called, and sendDeepLink's safe call then sends nothing.
   */
  private var channel: MethodChannel? = null

  fun handleIntent(intent: Intent) {
    val lmLinkProperties = intent.getParcelableExtra<LinkProperties>("lmLinkProperties")
    // The link's "scheme" control parameter is the value LinkedMEMethodChannel.createShareLink
    // stores from Dart's deeplink argument.
    val scheme = lmLinkProperties?.getControlParams()?.get("scheme")
    if (scheme != null) {
      sendDeepLink(scheme)
    } else {
      Log.i("linkedme", "No deep link found in intent")
    }
  }

  fun initLinkedMe(context: Context) {
    // The later no-argument getInstance calls rely on this call having set up the SDK instance
    // with a context.
    LinkedME.getInstance(context, "YOUR_LINKEDME_APP_KEY")
    setImmediateEnabled(false)
    // Before the user agrees, privacy status is false, and CommonMethodChannel later switches it
    // on through agreePrivacy.
    LinkedME.getInstance().setPrivacyStatus(isPrivacyAgreed(context))
    LinkedME.getInstance().setHandleActivity(
      LinkedMEMiddleActivity::class.java.getName()
    )

    // 关闭 SDK 对 WiFi BSSID、LC、应用列表及 SD 卡信息的获取
    LinkedME.getInstance().disableWifiBssid()
    LinkedME.getInstance().disableLC()
    LinkedME.getInstance().disableAppList()
    LinkedME.getInstance().disableSdCard()
  }


  fun isPrivacyAgreed(context: Context): Boolean {
    val sharedPreferences = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
    // This reads the value Dart's shared_preferences plugin keeps under its "flutter." key prefix.
    // It is false if the value was never written.
    return sharedPreferences.getBoolean("flutter.privacy_protocol_agreed", false)
  }

  fun agreePrivacy() {
    LinkedME.getInstance().setPrivacyStatus(true)
  }

  fun attachEngine(flutterEngine: FlutterEngine) {
    // Only the first engine is bound. A later call with a different engine keeps the old channel.
    if (channel == null) {
      channel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, DEEPLINK_CHANNEL_NAME)
    }
  }

  private fun sendDeepLink(scheme: String) {
    try {
      // Any exception thrown while sending is logged, and no further attempt is made.
      channel?.invokeMethod("onDeepLink", scheme)
    } catch (e: Exception) {
      Log.i("linkedme", "linkedme failed: $e");
    }
  }

  private fun setImmediateEnabled(enabled: Boolean) {
    LinkedME.getInstance().setImmediate(enabled)
  }
}
