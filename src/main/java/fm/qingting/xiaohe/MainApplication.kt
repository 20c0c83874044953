package fm.qingting.xiaohe

import android.app.Application
import io.flutter.embedding.engine.FlutterEngine

class MainApplication : Application() {
  private var engine: FlutterEngine? = null

  override fun onCreate() {
    super.onCreate()
    LinkedMEHelper.initLinkedMe(this)
  }

  /** The engine, once MainActivity has made it; null before. */
  fun flutterEngine(): FlutterEngine? = engine

  fun obtainFlutterEngine(): FlutterEngine = engine ?: FlutterEngine(this).also { engine = it }
}
