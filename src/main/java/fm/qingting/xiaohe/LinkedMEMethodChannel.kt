/*
 * Lets Dart create LinkedME short share links. createShareLink builds LinkProperties from the
 * deeplink and type arguments and asks the SDK to generate a short URL. The SDK callback then
 * answers Dart through replyShortUrl. The constructor registers this object as the handler, and
 * clearMethodCallHandler detaches it.
 */
package fm.qingting.xiaohe

import android.content.Context
import com.microquation.linkedme.android.indexing.LMUniversalObject
import com.microquation.linkedme.android.log.LMErrorCode
import com.microquation.linkedme.android.util.LinkProperties
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class LinkedMEMethodChannel(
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
    // Unknown method names are answered with a null success rather than notImplemented.
    when (call.method) {
      "createShareLink" -> createShareLink(call, result)
      else -> result.success(null)
    }
  }

  fun createShareLink(call: MethodCall, result: MethodChannel.Result) {
    val deeplink = call.argument<String>("deeplink")
    val type = call.argument<String>("type")
    val linkProperties = LinkProperties()
    linkProperties.setStage("Production")
    linkProperties.setChannel("LinkedMESDK-Android")
    linkProperties.setFeature("Share")
    linkProperties.addTag("Android")
    linkProperties.addTag(type)

    if (deeplink != null) {
      // Storing the deeplink under "scheme" lets LinkedMEHelper.handleIntent forward it to Dart
      // when the link is opened. Without a deeplink argument, the link carries no scheme.
      linkProperties.addControlParameter("scheme", deeplink)
    }

    val universalObject = LMUniversalObject()
    universalObject.setTitle("客户端SDK生成")
    // The Dart call stays pending until the SDK runs this callback, and only then is the result
    // answered.
    universalObject.generateShortUrl(context, linkProperties) { url, linkMeError ->
      replyShortUrl(result, url, linkMeError)
    }
  }

  companion object {
    fun replyShortUrl(result: MethodChannel.Result, url: String?, linkMeError: LMErrorCode?) {
      if (linkMeError == null) {
        // On success the URL is wrapped in a one-element list, which may contain null.
        result.success(listOf(url))
      } else {
        // The SDK's numeric error code is sent as a string, with the whole error's text as
        // details.
        result.error(linkMeError.errorCode.toString(), linkMeError.message, linkMeError.toString())
      }
    }
  }
}
