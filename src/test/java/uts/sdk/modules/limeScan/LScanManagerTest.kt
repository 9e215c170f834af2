/*
 * Drives LScanManager.scanCode end to end in a Robolectric host activity. Each test starts a scan,
 * answers the permission request and the scan screen through the shared helpers, then moves the
 * main looper on. The callbacks are recorded in heard in call order: a success as "text type"
 * followed by "ok", a failure as "fail msg" followed by the same msg from complete.
 */
package uts.sdk.modules.limeScan

import android.Manifest.permission.*
import android.app.Activity.RESULT_OK
import android.content.Intent
import com.huawei.hms.ml.scan.HmsScan
import io.dcloud.uts.HostActivity
import io.dcloud.uts._uA
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LScanManagerTest {
  /**
   * Setting up the host first lets HostActivity.onCreate register it as UTSAndroid.host before any
   * scan starts.
   */
  private val host = Robolectric.setupActivity(HostActivity::class.java)
  private val heard = ArrayList<String>()

  private fun scanCode(vararg types : String, onlyFromCamera : Boolean = true) = LScanManager().scanCode(ScanCodeOption(onlyFromCamera, _uA(*types),
    success = { heard.add("${it.result} ${it.scanType}") }, fail = { heard.add("fail ${it.errMsg}") }, complete = { heard.add(it.errMsg) }))

  // Scans with the camera allowed, and the scan screen answers these at once.
  private fun scanAndAnswer(vararg answers : Intent) : List<String> {
    // With the camera already granted, no permission screen is started, so the next started
    // activity is the scan screen.
    shadowOf(host.application).grantPermissions(CAMERA)
    scanCode("qrCode")
    val started = shadowOf(host).nextStartedActivityForResult.intent
    // Each answer reaches the host's onActivityResult with RESULT_OK and the same intent the scan
    // screen was started with.
    answers.forEach { shadowOf(host).receiveResult(started, RESULT_OK, it) }
    // Fifty milliseconds is exactly the delay the tests below need before any answer is handled.
    letTimePass(50)
    return heard
  }

  @Test fun scansAQrCodeWhenCameraAndMediaAreAllowed() {
    scanCode("qrCode", onlyFromCamera = false)
    answerPermissionRequest(host) { it == CAMERA || it == READ_MEDIA_IMAGES }
    playScanScreen(host, "src/test/resources/qr.png")
    // Nothing is reported at 49 ms; the result arrives only once the full 50 ms has passed.
    letTimePass(49)
    assertEquals(listOf<String>(), heard)
    letTimePass(1)
    assertEquals(listOf("hello lime qrCode", "ok"), heard)
  }

  @Test fun scanTypesGoAsTheyAreFromOneToThreeUnknownSkippedElseAll() {
    shadowOf(host.application).grantPermissions(CAMERA)
    // The expected values are OR-ed type bits: "qrCode" gives 1; "qrCode", "nope" and "ean13" give
    // 1|128 = 129, skipping "nope"; "aztec", "pdf417" and "upcE" give 2|8|2048 = 2058; four types
    // give the all-types value 8191.
    mapOf(listOf("qrCode") to 1, listOf("qrCode", "nope", "ean13") to 129, listOf("aztec", "pdf417", "upcE") to 2058,
      listOf("qrCode", "aztec", "datamatrix", "pdf417") to 8191).forEach { (types, expected) ->
      scanCode(*types.toTypedArray())
      assertEquals(expected, shadowOf(host).nextStartedActivityForResult.intent.getIntExtra("types", 0))
    }
  }

  @Test fun refusedPermissionFails() {
    scanCode("qrCode")
    answerPermissionRequest(host) { false }
    assertEquals(listOf("fail 用户拒绝了存储权限", "用户拒绝了存储权限"), heard)
  }

  @Test fun cancelledScanFails() {
    shadowOf(host.application).grantPermissions(CAMERA)
    scanCode("qrCode")
    // The icon picture holds no code, so the scan screen answers RESULT_CANCELED.
    playScanScreen(host, "src/main/res/drawable/icon.png")
    letTimePass(50)
    assertEquals(listOf("fail 用户取消扫码", "用户取消扫码"), heard)
  }

  @Test fun answerWithoutScanResultFails() =
    assertEquals(listOf("fail 无效返回", "无效返回"), scanAndAnswer(Intent()))

  @Test fun answerCode2AsksForStorageAndFails() {
    // A result code of 2 with no scan result makes the manager ask for MANAGE_EXTERNAL_STORAGE and
    // then fail.
    assertEquals(listOf("fail 无文件权限，请求文件权限", "无文件权限，请求文件权限"), scanAndAnswer(Intent().putExtra("SCAN_RESULT_CODE", 2)))
    assertEquals(listOf(MANAGE_EXTERNAL_STORAGE), shadowOf(host).lastRequestedPermission.requestedPermissions.toList())
  }

  @Test fun onlyTheLastOfTwoAnswersWithin50msIsHandled() {
    fun found(text : String) = Intent().putExtra("SCAN_RESULT", HmsScan(text, HmsScan.EAN8_SCAN_TYPE))
    // Both answers land within the 50 ms window, and only the second, "2", is reported.
    assertEquals(listOf("2 ean8", "ok"), scanAndAnswer(found("1"), found("2")))
  }
}
