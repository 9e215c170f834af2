/*
 * Adds no members, so all of its behavior comes unchanged from AbsWXPayCallbackActivity.
 */
package uni.app.UNI871A49A.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {
}
