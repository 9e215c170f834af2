/*
 * Checks under Robolectric that the packaged app is wired as its manifest and build expect. Both
 * WeChat callback screens must be exported and close at once with RESULT_CANCELED. The package
 * must carry BuildConfig's id, version code and version name, and the named resources.
 */
package uni.app.UNI871A49A

import android.app.Activity
import android.content.ComponentName
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uni.app.UNI871A49A.wxapi.WXEntryActivity
import uni.app.UNI871A49A.wxapi.WXPayEntryActivity

@RunWith(RobolectricTestRunner::class)
class AppTest {
  /**
   * Robolectric's application for the current test, whose package manager reads the merged
   * manifest.
   */
  private val app = RuntimeEnvironment.getApplication()

  // WeChat can start it by its exact name; it closes at once, handing on RESULT_CANCELED.
  private fun assertAnswersCancelled(screen : Class<out Activity>) {
    // The component is named by the application id plus the class's full name, so a screen moved
    // to another package or left unexported fails here.
    assertTrue(app.packageManager.getActivityInfo(ComponentName(BuildConfig.APPLICATION_ID, screen.name), 0).exported)
    val activity = Robolectric.buildActivity(screen).create().get()
    // The activity is already finishing right after create, so the callback base must call finish
    // inside onCreate.
    assertTrue(activity.isFinishing)
    assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
  }

  @Test fun weChatSignInAnswerSignsNobodyIn() = assertAnswersCancelled(WXEntryActivity::class.java)

  @Test fun weChatPaymentAnswerIsUnpaid() = assertAnswersCancelled(WXPayEntryActivity::class.java)

  @Test fun carriesBuildConfigsIdentityAndRsResources() {
    val info = app.packageManager.getPackageInfo(app.packageName, 0)
    // All three values are joined into one string, so a mismatch shows them together, e.g.
    // "uni.app.UNI871A49A 1033 1.0.33".
    assertEquals("uni.app.UNI871A49A 1033 1.0.33", "${info.packageName} ${info.longVersionCode} ${info.versionName}")
    // getResourceName gives "package:type/name", so each id must resolve under the app's own
    // package.
    mapOf(R.string.app_name to "string/app_name", R.style.DCloudActivityTheme to "style/DCloudActivityTheme",
      R.style.DCloudTranslucentTheme to "style/DCloudTranslucentTheme", R.drawable.icon to "drawable/icon", R.drawable.push to "drawable/push")
      .forEach { (id, name) -> assertEquals("uni.app.UNI871A49A:$name", app.resources.getResourceName(id)) }
  }
}
