/*
 * Gets all of its WeChat callback handling from the inherited WXCallbackActivity.
 */
package com.selvoza.android.sixsixneighborhoods.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
    //这里必须是WXEntryActivity这个类，不支持重命名
}
