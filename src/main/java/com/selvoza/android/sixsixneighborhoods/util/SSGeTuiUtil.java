/*
 * Routes a tapped push notification to a screen. getInstance stores the activity to launch from,
 * and handleNotificationClick parses the JSON payload, reports its f and q values to an optional
 * listener, then picks the screen from the ot code. The activity sits in a static field that is
 * cleared after every non-null payload, so getInstance(activity) must be called before each
 * handleNotificationClick. getDataFromUri separately extracts the text between #start# and #end#
 * markers.
 */
package com.selvoza.android.sixsixneighborhoods.util;

import android.app.Activity;

import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExString;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSMarketNet;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.home.DetailNoticeActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.home.DetailSpecialActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.MarketWebActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.WebActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.question.DetailPublicQuestionActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.FamilyMemberActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.FounderActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.InventingGiftActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.NoviceTaskActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.PersonInformationActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.ScoreMarketInitActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SSGeTuiUtil {

    public static final String TAG = SSGeTuiUtil.class.getName();
    private static SSGeTuiUtil INSTANCE;
    /**
     * Static and shared by all callers; set by getInstance and reset to null in the finally block
     * of handleNotificationClick.
     */
    private static Activity mActivity;

    public static SSGeTuiUtil getInstance(Activity activity) {
        if (INSTANCE == null) {
            INSTANCE = new SSGeTuiUtil();
        }
        mActivity = activity;
        return INSTANCE;
    }

    /**
     * Payload keys are f (required int), q (string, read when present), ot (required int) and url
     * for ot 3 and 4. A missing required key throws JSONException, which is caught and printed, so
     * nothing opens. A null payload does nothing and leaves mActivity set.
     */
    public void handleNotificationClick(String mCustomData, NoticeHandleListener noticeHandler) {
        if (mCustomData != null) {
            try {
                JSONObject customJson = new JSONObject(mCustomData);
                int f = customJson.getInt("f");//消息中feature
                // isNull also skips a present JSON null, so the listener only sees real q values.
                if (noticeHandler != null && !customJson.isNull("q")) {
                    noticeHandler.handle(f, customJson.getString("q"));
                }
                // Codes without a case fall to default and open nothing.
                switch (customJson.getInt("ot")) {
                    /**
                     * ot :1  --> 问题     对应的页面 :  问题详情页 </br>
                     */
                    case 1:
                        DetailPublicQuestionActivity.start(mActivity, "", customJson.getString("q"), "401");
                        break;
                    /**
                     * ot : 2   --> 通知活动     对应的页面 :  公告详情页 </br>
                     */
                    case 2:
                        DetailNoticeActivity.start(mActivity, customJson.getString("q"), "401");
                        break;
                    /**
                     * ot   3 --> 跳转H5活动页，有q字段时带上q参数
                     */
                    case 3:
                        // q is optional here; without it, null is passed to getNoticeH5Params.
                        String qs = null;
                        if (customJson.has("q")) {
                            qs = customJson.getString("q");
                        }
                        String url = ExString.getInstance().getGenerateUrl(
                                customJson.getString("url"),
                                SSGenerateNet.getInstance().getNoticeH5Params(qs));

                        WebActivity.start(mActivity, url, WebActivity.TYPE_URL, "401");
                        break;
                    /**
                     * ot   4 --> 专题详情页
                     */
                    case 4:
                        DetailSpecialActivity.start(mActivity, customJson.getString("q"),
                                customJson.getString("url"), "401");
                        break;
                    /**
                     * ot 9 --> 主页第3个标签  </br>  12 --> 商品详情 </br>  13 --> 新手任务 </br>  14 --> 积分商城  </br>
                     */
                    case 9:
                        // Opens MainActivity first only when not already in it, then asks it by
                        // broadcast to select tab 3.
                        if (!(mActivity instanceof MainActivity))
                            MainActivity.startNotClearTask(mActivity);
                        MainActivity.sendBroadcastOfSelectTabByType(mActivity, 3, "");

                        break;
                    case 10:
                        PersonInformationActivity.start(mActivity, customJson.getString("q"), "", "");
                        break;
                    case 12:
                        // Reuses the url variable declared in case 3, which stays in scope across
                        // the switch; it is assigned fresh here.
                        url = ExString.getInstance().getGenerateUrl(
                                SSMarketUtil.getGoodsDetailHtmlPath(),
                                SSMarketNet.getInstance().getMarketDetailUrlParams(
                                        customJson.getString("q"),
                                        "401"));

                        MarketWebActivity.start(mActivity, url, MarketWebActivity.TYPE_URL, "401");
                        break;
                    case 13:
                        NoviceTaskActivity.start(mActivity);
                        break;
                    case 14:
                        ScoreMarketInitActivity.start(mActivity);
                        break;
                    case 16://邀请有礼
                        InventingGiftActivity.start(mActivity, "401");
                        break;
                    case 17://家庭成员
                        FamilyMemberActivity.start(mActivity, customJson.getString("q"));
                        break;
                    case 18://关于创始人
                        FounderActivity.start(mActivity);
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Runs both on success and after a JSON failure, so the stored activity is
                // released either way.
                mActivity = null;
            }
        }
    }

    public interface NoticeHandleListener {
        void handle(int type, String content);
    }

    /**
     * Returns the text between the first #start# and the first #end#, or "" when either marker is
     * missing or #end# comes first. Example: for "x#start#abc#end#", indexOf gives 1, so f is 8, e
     * is 11, and the result is abc.
     */
    public static String getDataFromUri(String uri) {
        String data = "";
        if (!ExIs.getInstance().isEmpty(uri)) {
            // 7 is the length of #start#; a missing marker gives -1 + 7 = 6, which the f > 6 check
            // rejects.
            int f = uri.indexOf("#start#") + 7;
            int e = uri.indexOf("#end#");
            if (f > 6 && e > f) {
                data = uri.substring(f, e);
            }
        }
        return data;
    }
}
