/*
 * Hosts the Flutter UI on an engine kept by the application and handles deeplinks from push
 * notifications. configureFlutterEngine registers the ad plugin, attaches the engine to the link
 * helper and opens five method channels. It keeps each channel's clear function so onDestroy can
 * detach them all. onCreate and onNewIntent both pass their intent to handlePush, which forwards
 * the deeplink to Dart at once or parks it in GeTuiHelper until the main page has shown.
 */
package fm.qingting.xiaohe

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.yd.mediatom.MediatomPlugin
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

class MainActivity : FlutterActivity() {
  companion object {
    const val COMMON_CHANNEL = "com.xiaohe.app/common"
    const val DEVICE_INFO_CHANNEL = "com.xiaohe.app/device_info"
    const val DEVICE_INFO_EXT_CHANNEL = "com.xiaohe.app/device_info_ext"
    const val PUSH_TYPE_CHANNEL = "com.xiaohe.app/push_type"
    const val SHARE_LINK_CHANNEL = "com.xiaohe.app/linkedme"

    /** The deeplink that a clicked push notification carries in the intent that opens this activity. */
    const val EXTRA_PUSH_DEEPLINK = "deeplink"
  }

  /**
   * Filled by configureFlutterEngine and run in onDestroy.
   */
  private val clearHandlers = ArrayList<() -> Unit>()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    handlePush(intent)
  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    // setIntent keeps getIntent pointing at the newest intent for any later reader.
    setIntent(intent)
    handlePush(intent)
  }

  /**
   * Reuses the engine the application holds and creates it on first use, so the engine belongs to
   * the application rather than to this activity.
   */
  override fun provideFlutterEngine(context: Context): FlutterEngine =
    (application as MainApplication).obtainFlutterEngine()

  override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
    super.configureFlutterEngine(flutterEngine)
    flutterEngine.plugins.add(MediatomPlugin())
    LinkedMEHelper.attachEngine(flutterEngine)
    val messenger = flutterEngine.dartExecutor.binaryMessenger
    val common = CommonMethodChannel(this, MethodChannel(messenger, COMMON_CHANNEL))
    val deviceInfo = DeviceInfoMethodChannel(this, MethodChannel(messenger, DEVICE_INFO_CHANNEL))
    val deviceInfoExt = DeviceInfoExtChannel(this, MethodChannel(messenger, DEVICE_INFO_EXT_CHANNEL))
    val pushType = GeTuiMethodChannel(this, MethodChannel(messenger, PUSH_TYPE_CHANNEL))
    val shareLink = LinkedMEMethodChannel(this, MethodChannel(messenger, SHARE_LINK_CHANNEL))
    clearHandlers.addAll(listOf(common::clearMethodCallHandler, deviceInfo::clearMethodCallHandler,
      deviceInfoExt::clearMethodCallHandler, pushType::clearMethodCallHandler, shareLink::clearMethodCallHandler))
  }

  override fun onDestroy() {
    // Runs before super.onDestroy, so the engine's channels stop dispatching calls into this
    // activity.
    clearHandlers.forEach { it() }
    super.onDestroy()
  }

  /** A push's deeplink waits in GeTuiHelper until the main page shows, or goes to Dart at once when it is up. */
  private fun handlePush(intent: Intent) {
    // An intent without the extra, such as a plain launcher start, returns here.
    val deeplink = intent.getStringExtra(EXTRA_PUSH_DEEPLINK) ?: return
    if (GeTuiHelper.mainPageShown) {
      GeTuiHelper.callFlutterDeeplink(application, deeplink)
    } else {
      GeTuiHelper.pendingDeeplink = deeplink
    }
  }
}
