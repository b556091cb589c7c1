// Stand-in for com.umeng.socialize.weixin.view.WXCallbackActivity (Umeng social share SDK, not
// served by any registry), the base of the app's wxapi.WXEntryActivity that WeChat opens when it
// returns from a share or sign-in. There is no WeChat to hand results to: it just finishes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
