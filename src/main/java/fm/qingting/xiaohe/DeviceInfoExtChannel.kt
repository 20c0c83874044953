/*
 * Answers Dart queries for device facts: carrier and radio generation, memory and free disk,
 * package name, short app version, ANDROID_ID and brand. The constructor binds dispatchCall as the
 * channel's handler, and clearMethodCallHandler detaches it. Each query is read on demand from
 * Android system services or Build, and nothing is cached between calls. Each branch catches its
 * own exceptions and reports them through result.error with a code specific to that branch.
 */
package fm.qingting.xiaohe

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class DeviceInfoExtChannel(
    private val context: Context,
    private val methodChannel: MethodChannel,
) {

    init {
        methodChannel.setMethodCallHandler(::dispatchCall)
    }

    fun clearMethodCallHandler() {
        methodChannel.setMethodCallHandler(null)
    }

    /**
     * Names not listed below get notImplemented, so Dart can tell an unknown method apart from a
     * failed query.
     */
    private fun dispatchCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "getCarrierAndNet" -> {
                try {
                    // 获取电话管理器
                    val telephonyManager =
                        context.getSystemService(Context.TELEPHONY_SERVICE) as android.telephony.TelephonyManager

                    // 验证运营商（多级 fallback）
                    val carrier = try {
                        // The network operator name is used unless it is null or blank; otherwise
                        // the SIM operator name is used, then "". Lowercasing makes the English
                        // checks case-insensitive, so "CHINA MOBILE" becomes "china mobile" and
                        // maps to "mobile".
                        telephonyManager.networkOperatorName.takeUnless { it.isNullOrBlank() }
                            ?: telephonyManager.simOperatorName ?: ""
                    } catch (e: Exception) {
                        ""
                    }.lowercase()

                    // The first matching branch wins, and each one accepts the Chinese name, the
                    // English name or the short code. A blank name, or one read after an
                    // exception, matches nothing and gives "other".
                    val verifiedCarrier = when {
                        carrier.contains("移动") || carrier.contains("china mobile") || carrier.contains("cmcc") -> "mobile"
                        carrier.contains("联通") || carrier.contains("china unicom") || carrier.contains("cucc") -> "unicom"
                        carrier.contains("电信") || carrier.contains("china telecom") || carrier.contains("ctcc") -> "telcom"
                        else -> "other"
                    }

                    // Any exception while reading the data network type, such as a missing
                    // phone-state permission, is turned into "unknown" and does not fail the whole
                    // call.
                    val verifiedRadioTech = try {
                        when (telephonyManager.dataNetworkType) {
                            TelephonyManager.NETWORK_TYPE_LTE -> "4g"
                            TelephonyManager.NETWORK_TYPE_NR -> "5g"  // 5G NR
                            // These HSPA, EVDO, UMTS, eHRPD and TD-SCDMA variants are all reported
                            // as "3g".
                            TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA,
                            TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_EVDO_B,
                            TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_HSPAP,
                            TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_TD_SCDMA -> "3g"
                            // GPRS, EDGE, CDMA, 1xRTT and iDEN are reported as "2g". Any other
                            // type, including unknown, falls to "unknown".
                            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA,
                            TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN -> "2g"
                            else -> "unknown"
                        }
                    } catch (e: Exception) {
                        "unknown"
                    }

                    // Both keys are always present. The carrier falls back to "other" and the
                    // radio technology to "unknown".
                    result.success(
                        mapOf(
                            "carrier" to verifiedCarrier,
                            "radioTech" to verifiedRadioTech
                        )
                    )
                } catch (e: Exception) {
                    // This outer catch handles failures outside the inner fallbacks, for example
                    // when getting or casting the telephony service fails.
                    result.error("CARRIER_NET_ERROR", "Failed to get carrier and network information", e.toString())
                }
            }
            "getMemoryAndDisk" -> {
                try {
                    // 获取内存信息
                    val activityManager =
                        context.getSystemService(Context.ACTIVITY_SERVICE) as android.app.ActivityManager
                    val memoryInfo = android.app.ActivityManager.MemoryInfo()
                    // getMemoryInfo fills the MemoryInfo object passed to it rather than returning
                    // a new one.
                    activityManager.getMemoryInfo(memoryInfo)
                    val memoryTotal = memoryInfo.totalMem // 总内存（字节）
                    // Used memory is derived, not read directly. For example, totalMem 8000000000
                    // and availMem 3000000000 give 5000000000.
                    val memoryUsed = memoryTotal - memoryInfo.availMem // 已用内存（字节）

                    // 获取磁盘信息（可用空间）
                    val stat = android.os.StatFs(android.os.Environment.getDataDirectory().path)
                    // This is the free space available to the app on the data partition, not the
                    // partition's total size.
                    val diskSpace = stat.availableBytes // 可用磁盘空间（字节）

                    // The byte counts are sent as decimal strings, so Dart receives String values
                    // rather than integers.
                    result.success(
                        mapOf(
                            "memoryTotal" to memoryTotal.toString(),
                            "memoryUsed" to memoryUsed.toString(),
                            "diskSpace" to diskSpace.toString()
                        )
                    )
                } catch (e: Exception) {
                    result.error("MEMORY_DISK_ERROR", "Failed to get memory and disk information", e.toString())
                }
            }
            "getPkgName" -> {
                try {
                    val pkgName = context.packageName
                    result.success(pkgName ?: "")
                } catch (e: Exception) {
                    result.error("PKG_NAME_ERROR", "Failed to get package name", e.toString())
                }
            }
            "getAppVersionName" -> {
                try {
                    val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                    val versionName = packageInfo.versionName ?: ""
                    // 截取前3位版本号（将完整版本号按.分割后取前三位重新组合）
                    val versionParts = versionName.split('.')
                    val shortVersionName = if (versionParts.size >= 3) {
                        versionParts.take(3).joinToString(".")
                    } else {
                        versionName
                    }
                    result.success(shortVersionName)
                } catch (e: Exception) {
                    result.error("APP_VERSION_ERROR", "Failed to get app version name", e.toString())
                }
            }

            "getAndroidId" -> {
                try {
                    val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                    // A null ANDROID_ID is sent as "", so Dart always receives a String.
                    result.success(androidId ?: "")
                } catch (e: Exception) {
                    result.error("PHONE_ANDROIDID_ERROR", "Failed to get androidId", e.toString())
                }
            }

            "getPhoneBrand" -> {
                try {
                    // 使用 android.os.Build 获取品牌
                    val brand = Build.BRAND
                    // If Build.BRAND is null, the fixed fallback "Android" is sent.
                    result.success(brand ?: "Android")
                } catch (e: Exception) {
                    result.error("PHONE_BRAND_ERROR", "Failed to get phone brand", e.toString())
                }
            }

            else -> result.notImplemented()
        }
    }

}
