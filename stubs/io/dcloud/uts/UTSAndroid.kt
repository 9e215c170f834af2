// Stand-in for the plug-in host runtime's Android side: the host activity the runtime lives in, its activity
// results and permission requests, and timers on the main looper.
package io.dcloud.uts

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper

open class HostActivity : Activity() {
  internal val resultListeners = ArrayList<(Int, Int, Intent?) -> Unit>()
  internal val permissionRequests = HashMap<Int, (Array<String>, IntArray) -> Unit>()

  override fun onCreate(savedInstanceState : Bundle?) {
    super.onCreate(savedInstanceState)
    UTSAndroid.host = this
  }

  override fun onActivityResult(requestCode : Int, resultCode : Int, data : Intent?) =
    ArrayList(resultListeners).forEach { it(requestCode, resultCode, data) }

  override fun onRequestPermissionsResult(requestCode : Int, permissions : Array<String>, grantResults : IntArray) {
    permissionRequests.remove(requestCode)?.invoke(permissions, grantResults)
  }
}

object UTSAndroid {
  internal var host : HostActivity? = null
  private var requestCount = 0

  fun getUniActivity() : Activity? = host

  fun getAppContext() : Context? = host?.applicationContext

  fun onAppActivityResult(listener : (requestCode : Int, resultCode : Int, data : Intent?) -> Unit) {
    host!!.resultListeners.add(listener)
  }

  /**
   * Every listener is dropped here, while the runtime's version can take one callback and remove
   * only that one.
   */
  fun offAppActivityResult() {
    host?.resultListeners?.clear()
  }

  fun checkSystemPermissionGranted(activity : Activity, permissions : UTSArray<String>) =
    permissions.all { activity.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }

  // success(true, granted) when every permission was granted, else failure(false, granted).
  fun requestSystemPermission(activity : Activity, permissions : UTSArray<String>,
                              success : (Boolean, UTSArray<String>) -> Unit, failure : (Boolean, UTSArray<String>) -> Unit) {
    // The failure callback's first argument is always false here, while the runtime uses it to
    // tell whether the person chose not to be asked again.
    val code = ++requestCount
    (activity as HostActivity).permissionRequests[code] = { names, results ->
      val granted = UTSArray<String>()
      names.forEachIndexed { i, name -> if (results[i] == PackageManager.PERMISSION_GRANTED) granted.push(name) }
      if (names.isNotEmpty() && granted.size == names.size) success(true, granted) else failure(false, granted)
    }
    activity.requestPermissions(permissions.toTypedArray(), code)
  }
}

private val timers = HashMap<Int, Handler>()
private var timerCount = 0

fun setTimeout(fn : () -> Unit, ms : Number) : Number {
  val id = ++timerCount
  timers[id] = Handler(Looper.getMainLooper()).apply { postDelayed({ timers.remove(id); fn() }, ms.toLong()) }
  return id
}

fun clearTimeout(id : Number?) {
  timers.remove(id?.toInt())?.removeCallbacksAndMessages(null)
}
