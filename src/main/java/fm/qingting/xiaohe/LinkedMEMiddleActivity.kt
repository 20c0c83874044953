package fm.qingting.xiaohe

import android.app.Activity
import android.os.Bundle

/** The activity that LinkedME opens with an opened link's properties: it hands them on and closes. */
class LinkedMEMiddleActivity : Activity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    LinkedMEHelper.handleIntent(intent)
    finish()
  }
}
