/*
 * Activity that loads a URL for the signed-in user from the user service and opens it in
 * WebActivity. exInitBundle registers this activity as the network and receive callback.
 * exInitAfter then sends the only request, tagged with WHAT_GET_APP_STATISTICS. onInitNet supplies
 * the parameters for that request code. onSuccess reads a RequestResult: status 1 opens the URL,
 * any other status shows the server message, and onError shows a generic network tip. No broadcast
 * actions are registered, so onReceive is never given work.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;

import com.torsano.lib.core.ible.ExNetIble;
import com.torsano.lib.core.ible.ExReceiveIble;
import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExLog;
import com.google.gson.Gson;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSUserNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.WebActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Description : 积分商城 <br>
 * PackagePath : com.selvoza.android.sixsixneighborhoods.ui.main.user
 */

public class IntegralMallNewActivity extends SSBaseActivity implements ExNetIble, ExReceiveIble {
    public static final String TAG = IntegralMallNewActivity.class.getSimpleName();
    /**
     * Request code that links the request sent in getUserScore to its branches in onInitNet and
     * onSuccess.
     */
    private static final int WHAT_GET_APP_STATISTICS        = 0X0004;

    /**
     * Starts this activity through the ExActivity helper, with no extras.
     */
    public static void start(Activity activity) {
        ExActivity.getInstance(activity).start(IntegralMallNewActivity.class);
    }

    @Override
    protected int exInitLayout() {
        return R.layout.activity_integral_mall;
    }

    @Override
    protected void exInitBundle() {
        super.exInitBundle();
        // This activity is passed as both callback objects it implements, ExNetIble and
        // ExReceiveIble, so the callbacks defined below handle its requests and broadcasts.
        initIble(this,this,null);
    }

    @Override
    protected void exInitView() {
        super.exInitView();
    }

    private  void getUserScore() {
        // The path template and the admin user's token from SSApplication are passed to
        // getMyAppStatistics, and the result is fetched with a GET tagged WHAT_GET_APP_STATISTICS.
        requestGet(SSUserNet.getInstance().getMyAppStatistics("score/getDuibaUrl/<token>/",
                SSApplication.getInstance().getAdminUser().userInfo.token), WHAT_GET_APP_STATISTICS, true);
    }

    @Override
    protected void exInitAfter() {
         // Runs once per exInitAfter, so the URL is requested each time the activity finishes
         // setting up.
         getUserScore();

    }

    @Override
    protected void exMessage(int what, Message msg) {

    }

    @Override
    public Map<String, String> onInitNet(int what) {
        // Stays null for any request code other than WHAT_GET_APP_STATISTICS.
        HashMap<String, String> map = null;
        switch (what) {
            case WHAT_GET_APP_STATISTICS:
                map = SSGenerateNet.getInstance().generateParamExt();
                break;
            default:
                break;
        }
        return map;
    }

    @Override
    public void onSuccess(int what, String result, boolean isCache, String userDef) {
        ExLog.getInstance().e(TAG + " ====> result:{" + result + "}/what:{" + what + "}");
        // An empty response body is dropped with no toast and no navigation.
        if (!ExIs.getInstance().isEmpty(result)) {
            RequestResult<?> net = ExConvert.getInstance().getString2Cls(result, RequestResult.class);
            // Only status 1 counts as success; any other status logs and toasts
            // net.result.message.
            if (net != null && net.result.status == 1) {
                switch (what) {
                    case WHAT_GET_APP_STATISTICS:
                        // The data field is serialized back to JSON with Gson and then read as a
                        // String, so a JSON string value in data becomes the plain URL text.
                        String mURL = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), String.class);
                        // Opens the URL in WebActivity, passing 1 and an empty string as its other
                        // two arguments.
                        WebActivity.start(this,mURL,1,"");
                        break;

                    default:
                        break;
                }
            } else {
                if (net == null) {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
                } else {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + net.result.status + "}/message:{"
                            + net.result.message + "}");
                    SSToastUtil.getInstance().showRedOnTop(this, net.result.message);
                }
            }
        }

    }

    @Override
    public void onError(int what, int statusCode, String message, String userDef) {
        ExLog.getInstance().e("Exception " + TAG + "=e{" + statusCode + "}/mesaage{" + message + "}/what{" + what + "}");
        // Every failure shows the same network tip, whatever the status code or message.
        SSToastUtil.getInstance().showBlackOnTop(this, R.string.tip_net_error);
    }

    @Override
    public String[] onInitReceive() {
        // No broadcast actions are registered for this screen.
        return new String[0];
    }

    @Override
    public void onReceive(Intent intent) {

    }
}
