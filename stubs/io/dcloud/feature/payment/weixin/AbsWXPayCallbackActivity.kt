// Stand-in for the WeChat payment callback base (a billing service, not rebuilt here): it takes WeChat's answer
// and closes at once with RESULT_CANCELED, so nothing is ever paid.
package io.dcloud.feature.payment.weixin

import android.app.Activity
import android.os.Bundle

open class AbsWXPayCallbackActivity : Activity() {
  override fun onCreate(savedInstanceState : Bundle?) {
    super.onCreate(savedInstanceState)
    setResult(RESULT_CANCELED)
    finish()
  }
}
