/*
 * Each check compares fixed names, ignoring case, with both Build.MANUFACTURER and Build.BRAND, so
 * a match on either field is enough. The Context arguments play no part in the result.
 */
package fm.qingting.xiaohe

import android.content.Context
import android.os.Build

/** Tells the phone's maker from Build's manufacturer and brand. */
object ManufacturerUtils {
  private fun isMaker(vararg names: String): Boolean =
    names.any { it.equals(Build.MANUFACTURER, true) || it.equals(Build.BRAND, true) }

  fun isHonor(context: Context): Boolean = isMaker("honor")

  fun isHuawei(): Boolean = isMaker("huawei")

  fun isOppo(context: Context): Boolean = isMaker("oppo", "realme", "oneplus")

  fun isXiaomi(context: Context): Boolean = isMaker("xiaomi", "redmi")

  fun isVivo(context: Context): Boolean = isMaker("vivo", "iqoo")
}
