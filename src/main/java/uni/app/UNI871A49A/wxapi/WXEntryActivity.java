/*
 * Adds no members, so all of its behavior comes unchanged from AbsWXCallbackActivity.
 */
package uni.app.UNI871A49A.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {
}
