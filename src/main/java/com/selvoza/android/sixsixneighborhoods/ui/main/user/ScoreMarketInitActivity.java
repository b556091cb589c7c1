/*
 * Acts as a short loading screen that asks the server for the score market address and then hands
 * over to ScoreMarketActivity. exInitView shows the loading state and wires the error view's tap
 * to a retry, and exInitAfter sends the first request. On status 1, onSuccess reads the address,
 * starts the market screen with a fade and finishes this one, so back navigation skips the loading
 * step. Empty bodies, failed statuses and network errors all leave this screen on the error view,
 * waiting for a retry.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.user;

import android.app.Activity;
import android.view.View;

import com.torsano.lib.core.ible.ExNetIble;
import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExLog;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.google.gson.Gson;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSUserNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.widget.SSRefreshLayout;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;

import java.util.HashMap;
import java.util.Map;

public class ScoreMarketInitActivity extends SSBaseActivity implements ExNetIble, View.OnClickListener {

    public static final String TAG = ScoreMarketInitActivity.class.getSimpleName();

    /**
     * The only request code, and the only one that onInitNet gives parameters to.
     */
    private static final int WHAT_GET_USER_DUI_URL = 0;//跳转地址

    public static void start(Activity mActivity) {
        ExActivity.getInstance(mActivity).start(ScoreMarketInitActivity.class);
    }

    @ViewInject(R.id.pub_title_bar)
    private SSTittleBar mTitle;

    @ViewInject(R.id.rl_score_loading_view)
    private SSRefreshLayout mLoadingView;

    @Override
    protected int exInitLayout() {
        return R.layout.activity_score_market_init;
    }

    @Override
    protected void exInitBundle() {
        initIble(this, null, null);
    }

    @Override
    protected void exInitView() {
        // Starts in the loading state; the error state shows only after a failed request.
        mLoadingView.setVisibility(true, false, false);
        mLoadingView.getError().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDuiUrl();
            }
        });
    }

    @Override
    protected void exInitAfter() {
        //请求接口
        getDuiUrl();
    }

    @Override
    public Map<String, String> onInitNet(int what) {
        Map<String, String> params = null;
        switch (what) {
            case WHAT_GET_USER_DUI_URL:
                params = SSGenerateNet.getInstance().generateParamExt();
                break;
            default:
                break;
        }
        return params;
    }

    @Override
    public void onSuccess(int what, String result, boolean isCache, String userDef) {
        ExLog.getInstance().e(TAG + " ====> result:{" + result + "}/what:{" + what + "}");
        // An empty body or a non-1 status switches to the error view, which offers the retry. A
        // non-1 status shows the server message first.
        if (ExIs.getInstance().isEmpty(result)) {
            mLoadingView.setVisibility(false, true, false);
            return;
        }
        RequestResult<?> net = ExConvert.getInstance().getString2Cls(result, RequestResult.class);
        if (net == null || net.result.status != 1) {
            if (net == null) {
                ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
            } else {
                ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + net.result.status +
                        "}/message:{" + net.result.message + "}");
                SSToastUtil.getInstance().showBlackOnTop(mActivity, net.result.message);
            }
            mLoadingView.setVisibility(false, true, false);
            return;
        }
        switch (what) {
            case WHAT_GET_USER_DUI_URL: {
                // The payload is serialised back to JSON and parsed as a String to get the market
                // address.
                String url = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data),
                        String.class);
                ScoreMarketActivity.start(this, url);
                // The fade is set right after starting the next screen so that it applies to this
                // transition.
                overridePendingTransition(R.anim.fading_in_fast, R.anim.fading_out_fast);
                // Finishing removes the loading screen, so back from the market does not land on
                // it.
                finish();
            }
            break;
        }
    }

    @Override
    public void onError(int what, int statusCode, String message, String s) {
        ExLog.getInstance().e("Exception " + TAG + "=e{" + statusCode + "}/message{" + message + "}/what{" + what + "}");
        switch (what) {
            case WHAT_GET_USER_DUI_URL:
                // A network error also switches to the error view, which offers the retry.
                SSToastUtil.getInstance().showBlackOnTop(this, R.string.common_default_net_error);
                mLoadingView.setVisibility(false, true, false);
                break;
        }
    }


    @Override
    public void onClick(View v) {

    }

    private void getDuiUrl() {
        // Uses the same SSUserNet URL helper as the statistics request, with the market path
        // template and the signed-in user's token.
        String url = SSUserNet.getInstance().getMyAppStatistics("score/getDuibaUrl/<token>/",
                SSApplication.getInstance().getAdminUser().userInfo.token);
        requestGet(url, WHAT_GET_USER_DUI_URL, true);
    }

}
