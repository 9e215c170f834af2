/*
 * Checks PermissionHelper's promise-based checks and requests against Robolectric's permission
 * state. resultOf subscribes to a promise, answers any pending request, and returns what the
 * promise resolved with, or null if it has not settled. The tests also pin which Android names the
 * permission kinds map to on SDK 35 and 32, and what debugInfo prints.
 */
package uts.sdk.modules.limeScan

import android.Manifest.permission.*
import android.os.Build
import io.dcloud.uts.HostActivity
import io.dcloud.uts.UTSPromise
import io.dcloud.uts._uA
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers.setStaticField

@RunWith(RobolectricTestRunner::class)
class PermissionHelperTest {
  private val host = Robolectric.setupActivity(HostActivity::class.java)

  // What the promise gives once a person has answered any request, allowing what allow accepts.
  private fun <T> resultOf(promise : UTSPromise<T>, allow : (String) -> Boolean = { false }) : T? {
    var result : T? = null
    // then must be registered before the request is answered, because the promise settles while
    // answerPermissionRequest delivers the answer.
    promise.then { result = it }
    answerPermissionRequest(host, allow)
    return result
  }

  @Test fun checksAndAsksByKind() {
    assertEquals(true, resultOf(PermissionHelper.checkCameraPermission()) { true })
    // This passes without any answer only because the line above already granted CAMERA.
    assertEquals(true, resultOf(PermissionHelper.checkSelfPermission(_uA("camera"))))
    // The default allow refuses everything, so the photo request resolves false.
    assertEquals(false, resultOf(PermissionHelper.checkPhotoPermissions()))
    assertEquals(true, resultOf(PermissionHelper.checkStoragePermission()) { true })
  }

  @Test fun detailListsGrantedAndDenied() {
    fun detail(vararg types : String) = resultOf(PermissionHelper.checkPermissionDetail(_uA(*types))) { it == CAMERA }!!
      .run { "$allGranted $grantedPermissions $deniedPermissions" }
    // Only CAMERA is allowed, so storage_read's READ_MEDIA_IMAGES is denied and allGranted is
    // false.
    assertEquals("false [$CAMERA] [$READ_MEDIA_IMAGES]", detail("camera", "storage_read"))
    assertEquals("true [$CAMERA] []", detail("camera"))
  }

  @Test fun mapsKindsToPermissionNamesBySdkInOrderWithoutRepeats() {
    val kinds = _uA("camera", "storage_read", "photo", "media", "storage", "storage_write", "camera")
    // At the run's SDK 35, seven kinds, with camera twice, give three names; the repeated camera
    // adds nothing.
    assertEquals(listOf(CAMERA, READ_MEDIA_IMAGES, MANAGE_EXTERNAL_STORAGE), PermissionHelper.getRequiredPermissions(kinds))
    // SDK_INT is overwritten by reflection so the same kinds give SDK 32's four names.
    setStaticField(Build.VERSION::class.java, "SDK_INT", 32)
    try {
      assertEquals(listOf(CAMERA, READ_EXTERNAL_STORAGE, READ_MEDIA_IMAGES, WRITE_EXTERNAL_STORAGE), PermissionHelper.getRequiredPermissions(kinds))
    } finally {
      // Restoring 35 in finally keeps later tests, such as the debugInfo check, seeing the run's
      // SDK even if the assertion fails.
      setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
    }
  }

  @Test fun debugInfoReportsTheManifestsTargetSdk() {
    val out = ByteArrayOutputStream()
    val console = System.out
    // System.out is swapped to capture what debugInfo prints, and it is restored in finally even
    // if debugInfo throws.
    System.setOut(PrintStream(out, true))
    try { PermissionHelper.debugInfo() } finally { System.setOut(console) }
    // The runtime's SDK_INT of 35 and the manifest's targetSdkVersion of 34 must both appear, one
    // after the other. The full output is the failure message.
    assertTrue(out.toString(), out.toString().contains("SDK_INT: 35\ntargetSdkVersion: 34\n"))
  }
}
