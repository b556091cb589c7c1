/*
 * Opens the score market web page with a title bar of its own, where the right-side button leads
 * to the score rules page. start passes the page address and the bar and title colours as extras
 * when it launches this screen.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsano.lib.core.utils.ExActivity;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.WebActivity;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;

/**
 * @Description:  积分超市
 */
public class ScoreMarketActivity extends CreditActivity {
    public static void start(Activity mActivity, String url) {
        Bundle bn = new Bundle();
        bn.putString("url", url);
        bn.putString("navColor", "#ffffff");
        bn.putString("titleColor", "#333333");
        ExActivity.getInstance(mActivity).start(ScoreMarketActivity.class, bn);
    }

    /**
     * Fills the inherited mNavigationBar, mTitle and mBackView fields from the shared title-bar
     * layout instead of using the parent's bar.
     */
    @Override
    protected void initNavigationBar() {
        mNavigationBar = (RelativeLayout) View.inflate(this, R.layout.layout_title_bar, null);// 使用布局生成器生成

        mTitle = (TextView) mNavigationBar.findViewById(R.id.pub_tv_title);
        mTitle.setText(R.string.score_cost);

        final SSTittleBar tittleBar = (SSTittleBar) mNavigationBar.findViewById(R.id.pub_title_bar);
        tittleBar.getExt().setText(getString(R.string.integral_rules));
        tittleBar.getExt().setTextColor(getResources().getColor(R.color.ss_4a4a4a));
        tittleBar.getExt().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rules page address is built from the application's resource host and a fixed
                // path, and it is opened in WebActivity as a plain URL.
                String mURL = SSApplication.getInstance().mServerHostResUrl + "/static/role/score_rule_v2.html";
                WebActivity.start(ScoreMarketActivity.this, mURL, WebActivity.TYPE_URL, "");
            }
        });
        mBackView = mNavigationBar.findViewById(R.id.pub_tv_back);
    }
}
