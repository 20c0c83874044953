/*
 * Answers Dart's getCarrierName by mapping the network operator name to a Chinese carrier label.
 * The constructor registers this object as the handler, and clearMethodCallHandler detaches it.
 * Failures are logged and answered with the unknown label, never as an error.
 */
package fm.qingting.xiaohe

import android.content.Context
import android.telephony.TelephonyManager
import android.util.Log
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * 设备信息方法通道：MethodChannel传递方法
 */
class DeviceInfoMethodChannel(
  private val context: Context,
  private val methodChannel: MethodChannel
) : MethodChannel.MethodCallHandler {

  init {
    methodChannel.setMethodCallHandler(this)
  }

  fun clearMethodCallHandler() {
    methodChannel.setMethodCallHandler(null)
  }

  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    when (call.method) {
      "getCarrierName" -> {
        // 获取运营商
        queryCarrierName(result)
      }

      else -> result.notImplemented()
    }
  }

  /**
   * 查询设备所属电信运营商名称
   * 通过TelephonyManager获取网络运营商名称，异常时返回默认值
   * @param result MethodChannel的平台回调
   */
  fun queryCarrierName(result: MethodChannel.Result) {
    try {
      // The safe cast gives null if the service is unavailable, and the chain below then ends in
      // "未知".
      val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
      val operator = telephonyManager?.networkOperatorName
      // The checks run in order and are case-sensitive. "CMCC" maps to "中国移动", an unmatched
      // non-empty name such as "china mobile" is returned as it is, and a null or empty name gives
      // "未知".
      val carrierName =
        operator?.contains("China Mobile").let { if (it == true) "中国移动" else null }
          ?: operator?.contains("CMCC").let { if (it == true) "中国移动" else null }
          ?: operator?.contains("China Unicom").let { if (it == true) "中国联通" else null }
          ?: operator?.contains("CUCC").let { if (it == true) "中国联通" else null }
          ?: operator?.contains("China Telecom").let { if (it == true) "中国电信" else null }
          ?: operator?.contains("CTCC").let { if (it == true) "中国电信" else null }
          ?: operator?.takeIf { it.isNotEmpty() }
          ?: "未知"
      result.success(carrierName)
    } catch (e: Exception) {
      Log.e("DeviceInfoMethodChannel", "getCarrierName error: ${e.message}")
      // An exception is reported as a normal success with "未知", so Dart cannot tell a failure from
      // an unrecognised carrier.
      result.success("未知")
    }
  }

}
