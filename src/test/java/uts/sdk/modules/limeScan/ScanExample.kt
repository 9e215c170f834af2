// The example: plays the host runtime that loads the plug-in, and Android around it (see README).
package uts.sdk.modules.limeScan

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager.*
import android.net.Uri
import android.os.Looper
import com.huawei.hms.hmsscankit.ScanActivity
import io.dcloud.uts.HostActivity
import io.dcloud.uts._uA
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScanExample {
  @Test fun run() {
    val host = Robolectric.setupActivity(HostActivity::class.java)
    LScanManager().scanCode(ScanCodeOption(System.getProperty("onlyFromCamera") == "true",
      _uA(*System.getProperty("scanType", "qrCode").split(",").toTypedArray()),
      success = { println("success: ${it.result} ${it.scanType}") },
      fail = { println("fail: ${it.errMsg}") },
      complete = { println("complete: ${it.errMsg}") }))
    val allow = System.getProperty("allow") != "false"
    answerPermissionRequest(host) { allow }
    playScanScreen(host, System.getProperty("picture"))
    letTimePass(50)
  }
}

// A person answers the host's permission request, allowing what allow accepts; Android hands the answer back.
fun answerPermissionRequest(host : Activity, allow : (String) -> Boolean) {
  val request = shadowOf(host).nextStartedActivityForResult ?: return
  val names = request.intent.getStringArrayExtra(EXTRA_REQUEST_PERMISSIONS_NAMES)!!
  shadowOf(host.application).grantPermissions(*names.filter(allow).toTypedArray())
  shadowOf(host).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra(EXTRA_REQUEST_PERMISSIONS_NAMES, names)
    .putExtra(EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(names.size) { if (allow(names[it])) PERMISSION_GRANTED else PERMISSION_DENIED }))
}

// Android opens the scan screen that the host started, on the picture, and hands its answer back.
fun playScanScreen(host : Activity, picture : String) {
  val started = shadowOf(host).nextStartedActivityForResult ?: return
  val screen = shadowOf(Robolectric.buildActivity(ScanActivity::class.java, Intent(started.intent).setData(Uri.fromFile(File(picture)))).create().get())
  shadowOf(host).receiveResult(started.intent, screen.resultCode, screen.resultIntent)
}

fun letTimePass(ms : Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
