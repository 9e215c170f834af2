// Stand-in for the WeChat sign-in callback base (a sign-in service, not rebuilt here): it takes WeChat's answer
// and closes at once with RESULT_CANCELED, so nobody is ever signed in.
package io.dcloud.feature.oauth.weixin

import android.app.Activity
import android.os.Bundle

open class AbsWXCallbackActivity : Activity() {
  override fun onCreate(savedInstanceState : Bundle?) {
    super.onCreate(savedInstanceState)
    setResult(RESULT_CANCELED)
    finish()
  }
}
