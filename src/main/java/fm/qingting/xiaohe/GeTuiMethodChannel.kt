/*
 * Tells Dart which vendor push service matches the device. The constructor registers this object
 * as the handler, and clearMethodCallHandler detaches it. queryPushType asks ManufacturerUtils in
 * a fixed order and falls back to "getui" when no check matches or any check throws.
 */
package fm.qingting.xiaohe

import android.content.Context
import android.util.Log
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * 个推方法通道：MethodChannel传递方法
 */
class GeTuiMethodChannel(
  private val context: Context,
  private val methodChannel: MethodChannel,
) : MethodChannel.MethodCallHandler {

  init {
    methodChannel.setMethodCallHandler(this)
  }

  fun clearMethodCallHandler() {
    methodChannel.setMethodCallHandler(null)
  }

  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    when (call.method) {
      "getManufacturerPushType" -> {
        // 获取厂商id
        queryPushType(result)
      }

      else -> result.notImplemented()
    }
  }

  /**
   * 根据手机厂商类型返回对应的推送通道标识
   * 通过ManufacturerUtils检测当前设备品牌，返回华为/荣耀/小米/OPPO/vivo/个推
   * @param result MethodChannel的平台回调
   */
  fun queryPushType(result: MethodChannel.Result) {
    try {
      // The first true check wins, so the Honor check is made before Huawei, and a device matching
      // none of the checks gets "getui".
      val value = when {
        ManufacturerUtils.isHonor(context) -> "honor"
        ManufacturerUtils.isHuawei() -> "huawei"
        ManufacturerUtils.isOppo(context) -> "oppo"
        ManufacturerUtils.isXiaomi(context) -> "xiaomi"
        ManufacturerUtils.isVivo(context) -> "vivo"
        else -> "getui"
      }
      result.success(value)
    } catch (e: Exception) {
      Log.e("GeTuiMethodChannel", "getManufacturerPushType error: ${e.message}")
      // Exceptions are logged and answered with the same "getui" default as an unmatched device,
      // never with result.error.
      result.success("getui")
    }
  }

}
