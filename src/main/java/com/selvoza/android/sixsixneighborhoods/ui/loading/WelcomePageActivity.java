/*
 * Runs the launch screen. It fetches the app configuration, then checks the stored user token,
 * while a three-second fade-in plays. mIsAnimationEnd and mIsNetEnd act as a two-way latch:
 * whichever of the animation or the token check finishes second calls start(boolean). That call
 * may show a downloaded splash image for its duration and then route to an application, city,
 * login or main screen. start() then launches GetMainDataTask, which queues versioned downloads of
 * the hobby, city, region and style master data, seeding from bundled assets on first run, and
 * finishes the activity. A failed config request ends the process through a warning dialog.
 */
package com.selvoza.android.sixsixneighborhoods.ui.loading;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.torsano.lib.core.ible.ExNetIble;
import com.torsano.lib.core.ible.ExReceiveIble;
import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExLog;
import com.torsano.lib.core.utils.ExMD5;
import com.torsano.lib.core.utils.ExPerference;
import com.torsano.lib.core.utils.ExVolley;
import com.torsano.lib.ext.volley.Response;
import com.torsano.lib.ext.volley.VolleyError;
import com.torsano.lib.ext.volley.request.StringRequest;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.callback.SSDialogCallback;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.db.SSGenerateDB;
import com.selvoza.android.sixsixneighborhoods.entry.TBMainData;
import com.selvoza.android.sixsixneighborhoods.entry.TBMainDataOfRegion;
import com.selvoza.android.sixsixneighborhoods.entry.TBMainDataOfStyle;
import com.selvoza.android.sixsixneighborhoods.entry.TBMainDataOfTag;
import com.selvoza.android.sixsixneighborhoods.lib.BaiDuLocation;
import com.selvoza.android.sixsixneighborhoods.net.SSAccountNet;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSSysAppNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetCityList;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetMainDateList;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetMainDateOfRgionList;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetMainDateOfStyleList;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetMainDateOfTagList;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetSysAppConfig;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetUserInfo;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.CitySelectActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.CommApplyingActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSGeTuiUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSGuideUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSMarketUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSSplashUtil;
import com.selvoza.android.sixsixneighborhoods.util.ext.FileUtils;
import com.selvoza.android.sixsixneighborhoods.util.ext.StringUtils;
import com.selvoza.android.sixsixneighborhoods.widget.SSGenerateDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

/**
 * 欢迎页
 */
public class WelcomePageActivity extends SSBaseActivity implements ExNetIble, ExReceiveIble {

    /**
     * Prefix for every log line written by this activity and its request callbacks.
     */
    public static final String TAG = WelcomePageActivity.class.getSimpleName();

    /**
     * Handler message code posted by start(boolean) to delay navigation until the splash image has
     * been shown; exMessage maps it back to start().
     */
    private static final int WHAT_MSG_GO_START = 1000;
    /**
     * Request code for the token check, passed to requestGet and matched in onInitNet, onSuccess
     * and onError.
     */
    private static final int WHAT_ACCOUNT_CHECK_TOKEN = 1;
    /**
     * Request code for the app configuration request; its failure, unlike the token check, stops
     * the launch.
     */
    private static final int WHAT_SYSTEM_GET_APP_CONFIG = 2;

    /**
     * Set only when the fade-in animation ends; read by the token callbacks to decide whether they
     * are the second event and may proceed.
     */
    private boolean mIsAnimationEnd;
    /**
     * Set only when the token check has answered, whether with success, a failed status or a
     * network error, so navigation cannot start before it.
     */
    private boolean mIsNetEnd;
    /**
     * True only when the token check returned parseable user info; start() requires it together
     * with SSApplication.isLogin() before taking any logged-in route.
     */
    private boolean mIsLogin;

    @ViewInject(R.id.awp_iv_show)
    private ImageView mIvShow;

    @ViewInject(R.id.awp_splash_view)
    private ImageView mSplashView;

    /**
     * Launches this screen carrying the given extras; data must not be null because putExtras
     * reads it directly.
     */
    public static void start(Activity activity, Bundle data) {
        Intent intent = new Intent(activity, WelcomePageActivity.class);
        intent.putExtras(data);
        ExActivity.getInstance(activity).start(intent);
    }

    @Override
    protected int exInitLayout() {
        return R.layout.activity_welcome_page;
    }

    /**
     * Runs the version check from SSGuideUtil on the current activity before the view work starts.
     */
    @Override
    protected void exInitBundle() {
        initIble(this, this, null);
        SSGuideUtil.getInstance().checkVersion(mActivity);
    }

    /**
     * Clears all three latch flags so each creation of the screen starts with neither event
     * finished and no login.
     */
    @Override
    protected void exInitView() {
        mIsAnimationEnd = false;
        mIsNetEnd = false;
        mIsLogin = false;
    }

    /**
     * Starts the two parallel tracks that must both finish: the config request, whose success
     * chains the token check, and the three-second animation. The token fetch below has a null
     * callback, so nothing here waits for it.
     */
    @Override
    protected void exInitAfter() {
        SSSplashUtil.getInstance().initSplashScreen(this);
        // The configuration request comes first because onSuccess only issues the token check
        // after setAppConfig accepts the returned config.
        requestGet("Systems/getAppConfig/", WHAT_SYSTEM_GET_APP_CONFIG, true);
        SSApplication.getInstance().getQiniuToken(null);

        // Fades the logo from 30% to full opacity over 3000 ms; this is the minimum time the
        // screen stays up even when the network answers at once.
        AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);
        aa.setDuration(3000);
        aa.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            // Marks the animation finished and proceeds only if the token check already answered;
            // otherwise the token callback makes the same call later with mIsAnimationEnd now
            // true.
            @Override
            public void onAnimationEnd(Animation animation) {
                mIsAnimationEnd = true;
                start(mIsNetEnd);
            }
        });

        mIvShow.startAnimation(aa);

        SSMarketUtil.getInstance().init(SSApplication.getContext(), false);
    }

    /**
     * Tells the splash helper to finish its own work when this activity is released, after the
     * base class cleanup.
     */
    @Override
    protected void exRelease() {
        super.exRelease();
        SSSplashUtil.getInstance().finishSelf();
    }

    /**
     * Only WHAT_MSG_GO_START is handled; it arrives after the splash image duration set in
     * start(boolean).
     */
    @Override
    protected void exMessage(int what, Message msg) {
        switch (what) {
            case WHAT_MSG_GO_START:
                start();
                break;
        }
    }

    /**
     * Both request codes use the same base parameters built with a null extra map; any other code
     * gets a null map.
     */
    @Override
    public Map<String, String> onInitNet(int what) {
        HashMap<String, String> map = null;
        switch (what) {
            case WHAT_ACCOUNT_CHECK_TOKEN:
            case WHAT_SYSTEM_GET_APP_CONFIG:
                map = SSGenerateNet.getInstance().generateParamExt(null);
                break;
        }
        return map;
    }

    /**
     * Handles both request codes. A response counts as successful only when it parses into a
     * RequestResult whose result.status equals 1. A parse failure or any other status takes the
     * failure branch, with the same per-code handling as onError.
     */
    @Override
    public void onSuccess(int what, String result, boolean isCache, String userDef) {

        // 校验token的返回中带有用户token，不写入日志
        String logResult = what == WHAT_ACCOUNT_CHECK_TOKEN ? "<hidden>" : result;
        ExLog.getInstance().e(TAG + " ====> result:{" + logResult + "}/what:{" + what + "}");

        // The body is parsed untyped first; the data part is re-serialized with Gson below and
        // parsed again into the concrete class for each request code.
        RequestResult<?> net = ExConvert.getInstance().getString2Cls(result, RequestResult.class);


        if (net != null && net.result.status == 1) {

            switch (what) {
                // Marks the network side finished before copying the user fields, so navigation
                // proceeds even when userInfo fails to parse. In that case mIsLogin stays false
                // and start() sends the user to the login screen.
                case WHAT_ACCOUNT_CHECK_TOKEN:
                    mIsNetEnd = true;
                    NetUserInfo userInfo = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), NetUserInfo.class);
                    if (userInfo != null) {
                        SSApplication.getInstance().getAdminUser().userInfo = userInfo;
                        SSApplication.getInstance().getAdminUser().userName = userInfo.nickName;
                        SSApplication.getInstance().getAdminUser().mobileNo = userInfo.mobilePhone;
                        SSApplication.getInstance().getAdminUser().uid = userInfo.objId;
                        SSApplication.getInstance().getAdminUser().token = userInfo.token;
                        mIsLogin = true;
                    }
                    start(mIsAnimationEnd);
                    break;
                // A valid config persists the raw data JSON under system_config, starts the splash
                // download and the location helper, and then issues the token check with the
                // stored user token. The token check is therefore never sent before the config is
                // accepted.
                case WHAT_SYSTEM_GET_APP_CONFIG:
                    // 获取系统配置
                    NetSysAppConfig appConfig = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), NetSysAppConfig.class);
                    if (SSApplication.getInstance().setAppConfig(appConfig)) {
                        ExPerference.getInstance(mContext).putString("system_config", new Gson().toJson(net.data));

                        // Device info is collected only while the system_collect_device_info_is
                        // preference reads false.
                        if (!ExPerference.getInstance(mContext).getBoolean("system_collect_device_info_is")) {
                            SSApplication.getInstance().collectDeviceInfo(mActivity);
                        }

                        // 调用闪屏
                        SSSplashUtil.getInstance().getSplashScreen();
                        // 百度定位
                        BaiDuLocation.getInstance().init();
                        // 用户信息
                        requestGet(SSAccountNet.getInstance().getActionCheckToken("users/checkToken/<token>/",
                                SSApplication.getInstance().getUserToken()), WHAT_ACCOUNT_CHECK_TOKEN, true);

                    } else {
                        // A config that setAppConfig rejects is treated the same as a failed
                        // request: the warning dialog exits the app.
                        showAppConfigError();
                    }
                    break;
            }

        } else {

            if (net == null) {
                ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
            } else {
                ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + net.result.status + "}/message:{" + net.result.message + "}");
            }


            // On failure only the config request is fatal; the token check still marks the network
            // finished so the user reaches the not-logged-in route.
            switch (what) {
                case WHAT_SYSTEM_GET_APP_CONFIG:
                    showAppConfigError();
                    break;
                default:
                    mIsNetEnd = true;
                    start(mIsAnimationEnd);
                    break;
            }

        }
    }

    /**
     * Mirrors the failure branch of onSuccess. A config error shows the exit dialog. A token error
     * counts as a finished check with no login.
     */
    @Override
    public void onError(int what, int statusCode, String message, String userDef) {
        ExLog.getInstance().e("Exception " + TAG + "=e{" + statusCode + "}/mesaage{" + message + "}/what{" + what + "}");
        switch (what) {
            case WHAT_SYSTEM_GET_APP_CONFIG:
                showAppConfigError();
                break;
            default:
                mIsNetEnd = true;
                start(mIsAnimationEnd);
                break;
        }
    }

    /**
     * Returns an empty array, so no broadcast actions are handled and onReceive does nothing.
     */
    @Override
    public String[] onInitReceive() {
        return new String[0];
    }

    @Override
    public void onReceive(Intent intent) {

    }

    /**
     * Chooses the next screen from the user fields filled by the token check. In order, it goes to
     * a pending community application, then to city selection when no community name exists, then
     * to login when the nickname is empty, and otherwise to the main screen. Whatever the route,
     * it then starts the master data task and finishes this activity.
     */
    private void start() {
        // Both the flag from this launch's token check and the application's own login state must
        // hold; either false goes to the login branch at the end.
        if (mIsLogin && SSApplication.getInstance().isLogin()) {
            // A non-empty communityApply takes precedence over every other route and opens the
            // application-in-progress screen with mode 1.
            if (!ExIs.getInstance().isEmpty(SSApplication.getInstance().getAdminUser().userInfo.communityApply)) {
                CommApplyingActivity.start(this, SSApplication.getInstance().getAdminUser().userInfo.communityApply, 1);
            } else if (SSApplication.getInstance().getAdminUser().userInfo.community == null ||
                    ExIs.getInstance().isEmpty(SSApplication.getInstance().getAdminUser().userInfo.community.communityName)) {
                // Reached when community is null or its name is empty; clears the task back stack
                // to city selection with mode 1.
                CitySelectActivity.startClearTop(mActivity, 1);
            } else {
                // A logged-in user without a nickname is sent to login, and all shown
                // notifications are cleared first.
                if (ExIs.getInstance().isEmpty(SSApplication.getInstance().getAdminUser().userInfo.nickName)) {
                    ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
                    LoginSelectActivity.start(mActivity);
                } else {
                    // Saves the user info to the database only on the route to the main screen.
                    SSApplication.getInstance().saveUserInfoToDB();

                    // The intent that launched this screen may carry a deep link in its data or a
                    // start type in its extras; both are forwarded to MainActivity.
                    Intent iGetTui = this.getIntent();
                    Uri uri = iGetTui.getData();
                    // A link with the "ssxiaoqu" scheme takes precedence over any extras. Its data
                    // part is URL-decoded and passed to MainActivity under the start type
                    // "getTuitypeLoading".
                    if (uri != null && "ssxiaoqu".equals(uri.getScheme())) {
                        Bundle getTuiBundle = new Bundle();
                        String getTuiStr = Uri.decode(SSGeTuiUtil.getDataFromUri(uri.toString()));
                        getTuiBundle.putString(MainActivity.EXTRA_GETUI_NOTICE_DATA, getTuiStr);
                        getTuiBundle.putString(MainActivity.EXTRA_BUNDLE_START_TYPE, "getTuitypeLoading");
                        MainActivity.start(mActivity, getTuiBundle);
                    } else {
                        // Without a link, a non-blank start type forwards all original extras and
                        // appends "typeLoading". For example, "abc" becomes "abctypeLoading". A
                        // blank or absent type opens the main screen plainly.
                        String startType = iGetTui.getStringExtra(MainActivity.EXTRA_BUNDLE_START_TYPE);
                        if (StringUtils.isBlank(startType))
                            MainActivity.start(mActivity);
                        else {
                            Bundle bundle = iGetTui.getExtras();
                            bundle.putString(MainActivity.EXTRA_BUNDLE_START_TYPE, startType + "typeLoading");
                            MainActivity.start(mActivity, bundle);
                        }
                    }

                    // Applies the zoom transition after starting MainActivity; it is only used on
                    // the main-screen route.
                    overridePendingTransition(R.anim.ss_zoom_in, R.anim.ss_zoom_out);
                }
            }
        } else {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
            // Not logged in by either test: shown notifications are cleared and the login choice
            // screen opens.
            LoginSelectActivity.start(mActivity);
        }

        // 加载主数据
        new GetMainDataTask().execute();

        // The master data task starts on every route, including login, and this activity finishes
        // right after queuing it, so later loader callbacks run after the screen is gone.
        finish();
    }

    /**
     * Called by both latch events with the other event's flag; a false argument means the other
     * side has not finished and nothing happens. When ready, it starts location, marks the splash
     * loaded, and either shows the splash image or navigates at once.
     */
    private void start(boolean isNetEnd) {
        if (isNetEnd) {
            // 启动定位
            BaiDuLocation.getInstance().request();

            SSSplashUtil.getInstance().setLoaded();
            // If the splash helper reports the image ready, the bitmap is shown and navigation
            // waits getSplashDuration milliseconds through the handler; otherwise navigation is
            // immediate.
            if (SSSplashUtil.getInstance().isFinished()) {
                mSplashView.setImageBitmap(SSSplashUtil.getInstance().getSplashBitmap());
                mSplashView.setVisibility(View.VISIBLE);
                mHandler.sendEmptyMessageDelayed(WHAT_MSG_GO_START, SSSplashUtil.getInstance().getSplashDuration());
            } else
                start();
        }
    }

    /**
     * Shows a warning about missing configuration; the only way out is its button, which ends the
     * process.
     */
    private void showAppConfigError() {
        SSGenerateDialog.getInstance().showWarn(mActivity, R.string.tip_app_config_not, new SSDialogCallback() {

            @Override
            public void onClick(int code, Object result) {
                // System.exit(0) stops the process, so the finish() after it is reached only if
                // exit returns.
                System.exit(0);
                finish();
            }

        });
    }

    /**
     * Bundled-asset copies of each master data set, parsed only when the stored version reads 0.
     * They are kept in fields so that the request callbacks can seed an empty table from them
     * later.
     */
    private RequestResult<NetMainDateList> dataLocalMainData;
    private RequestResult<NetMainDateOfRgionList> dataLocalMainDataOfRegion;
    private RequestResult<NetMainDateOfStyleList> dataLocalMainDataOfStyle;
    private RequestResult<NetMainDateOfTagList> dataLocalMainDataOfTag;

    /**
     * 加载主数据
     */
    private void loadMainData() {
        // Gson needs this TypeToken to keep the generic NetMainDateList inside RequestResult when
        // parsing both the asset and the response.
        final Type listType = new TypeToken<RequestResult<NetMainDateList>>() {
        }.getType();

        // A stored version of 0 means no download was ever saved. In that case the bundled asset
        // for the current server flag is parsed and its v becomes the version sent to the server.
        // For example, a fresh install with asset v = 5 requests with 5 instead of 0.
        long localVersion = ExPerference.getInstance(mContext).getLong("system_main_data");
        if (localVersion == 0L) {
            String fileName = SSApplication.getInstance().mServerHostFlag + "_BaseRestModel_List_MainData.txt";
            String jsonLocalMainData = getContentByAssetsFileName(fileName);
            ExLog.getInstance().e(TAG + " ====> loadMainData jsonLocalMainData = " + jsonLocalMainData);
            dataLocalMainData = ExConvert.getInstance().getString2Cls(jsonLocalMainData, listType);
            if (dataLocalMainData != null && dataLocalMainData.data != null) {
                localVersion = dataLocalMainData.data.v;
            }
        }

        // The URL carries the local version, so the server can answer with an empty hobby list
        // when nothing newer exists.
        String requestUrl = SSGenerateNet.getInstance().generateParamExtUrl(SSSysAppNet.getInstance().getActionMainData("masterData/userHobby/<v>/", localVersion));
        ExLog.getInstance().e(TAG + " ====> loadMainData requestUrl = " + requestUrl);

        StringRequest request = new StringRequest(
                0,
                requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        ExLog.getInstance().e(TAG + " ====> loadMainData response = " + response);

                        // A null or empty body becomes "" so the converter receives a string; it
                        // then yields no usable data and the fallback below runs.
                        if (ExIs.getInstance().isEmpty(response)) {
                            response = "";
                        }
                        RequestResult<NetMainDateList> data = ExConvert.getInstance().getString2Cls(response, listType);
                        // No usable hobbies in the response keeps the existing table. The table is
                        // seeded from the bundled asset only when it is empty and the asset was
                        // parsed on this run. Example: the first run sends v = 5, the server
                        // returns nothing new, the table has 0 rows, so the asset rows are saved
                        // and 5 is stored. On the next run the stored 5 skips the asset, so
                        // dataLocalMainData is null and nothing is reseeded.
                        if (data == null || data.data == null || ExIs.getInstance().isEmpty(data.data.hobbies)) {
                            int count = TBMainData.count(TBMainData.class);
                            if (count == 0 && dataLocalMainData != null && dataLocalMainData.data != null) {
                                ExPerference.getInstance(mContext).putLong(
                                        "system_main_data",
                                        dataLocalMainData.data.v);
                                SSGenerateDB.getInstance().saveMainDataByList(dataLocalMainData.data.hobbies);
                            }
                        } else {
                            ExPerference.getInstance(mContext).putLong(
                                    "system_main_data",
                                    data.data.v);
                            SSGenerateDB.getInstance().saveMainDataByList(data.data.hobbies);
                        }

                        ExLog.getInstance().e(TAG + " ====> loadMainData = 1");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // A network error uses the same seeding rule as an empty response, so a
                        // first run offline still gets the bundled master data.
                        int count = TBMainData.count(TBMainData.class);
                        if (count == 0 && dataLocalMainData != null && dataLocalMainData.data != null) {
                            ExPerference.getInstance(mContext).putLong(
                                    "system_main_data",
                                    dataLocalMainData.data.v);
                            SSGenerateDB.getInstance().saveMainDataByList(dataLocalMainData.data.hobbies);
                        }

                        ExLog.getInstance().e(TAG + " ====> loadMainData error");
                    }
                }
        );
        // Only queues the request; the response is handled later by the listeners above, not
        // inside the background task that called this method.
        ExVolley.getInstance(mContext).add(request);
    }

    /**
     * 加载城市列表
     */
    private void loadCityList() {

        //判断缓存文件在不在，不在则从assets拷贝进去
        try {
            // Ensures the internal cache file exists by copying the bundled asset of the same name
            // in 1024-byte chunks when the file is missing or is not a regular file. Any failure
            // is logged, and the version check below still runs.
            File ssCityListFile = new File(getFilesDir() + File.separator + "ss_city_list.cache");
            if (!ssCityListFile.exists() || !ssCityListFile.isFile()) {
                FileUtils.delete(ssCityListFile);
                InputStream is = getAssets().open("ss_city_list.cache");
                FileOutputStream fos = openFileOutput("ss_city_list.cache", MODE_PRIVATE);
                byte[] bytes = new byte[1024];
                int temp = is.read(bytes);
                while (temp > 0) {
                    fos.write(bytes, 0, temp);
                    temp = is.read(bytes);
                }
                fos.flush();
                is.close();
                fos.close();
            }
        } catch (Exception e) {
            ExLog.getInstance().e("copy city list fail!", e);
        }
        //获取版本号
        int version = 0;
        String oldCityList = "";
        String fileMd5 = null;
        // Reads the whole cache file as UTF-8 and hashes it. If this read fails, fileMd5 stays
        // null, the stored hash cannot match, and version 0 is requested.
        try {
            FileInputStream fis = openFileInput("ss_city_list.cache");
            int length = fis.available();
            byte[] buffer = new byte[length];
            fis.read(buffer);
            oldCityList = EncodingUtils.getString(buffer, "UTF-8");
            fileMd5 = ExMD5.getInstance().getMD5(oldCityList);
            //记得关闭输入流
            fis.close();
        } catch (Exception e) {
            ExLog.getInstance().e("get city list fail!", e);
        }
        // The stored city_list_version is trusted only when the file's MD5 equals the hash saved
        // with it. A file changed by the asset copy or by anything else falls back to version 0,
        // which requests the full list.
        if (!TextUtils.isEmpty

                (fileMd5) && fileMd5.equals(ExPerference.getInstance(this).getString("city_list_md5"))) {
            version = ExPerference.getInstance(this).getInt("city_list_version");
        }
        final Type listType = new TypeToken<RequestResult<NetCityList>>() {
        }.getType();

        // Requests the city list from the version found above, 0 when unverified.
        String requestUrl = SSGenerateNet.getInstance().generateParamExtUrl(SSSysAppNet.getInstance().getActionMainDataOfRegions("masterData/cityList/<v>/", version));
        ExLog.getInstance().e(TAG + " ====> loadCityList requestUrl = " + requestUrl);
        StringRequest loadCityRequest = new StringRequest(
                0,
                requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        ExLog.getInstance().e(TAG + " ====> loadCityList response = " + response);
                        if (!ExIs.getInstance().isEmpty(response)) {
                            try {
                                RequestResult<NetCityList> data = ExConvert.getInstance().getString2Cls(response, listType);
                                // Only a non-empty list replaces the file. The categories are
                                // written as JSON in the platform default charset, and the version
                                // and the MD5 of exactly that string are stored. The stored hash
                                // therefore matches the file on the next launch.
                                if (data != null && data.data != null && !ExIs.getInstance().isEmpty(data.data.list)) {
                                    //得到新的城市列表，存入文件
                                    FileOutputStream fos = openFileOutput("ss_city_list.cache", MODE_PRIVATE);
                                    String saveStr = new Gson().toJson(data.data.getCategories());
                                    fos.write(saveStr.getBytes());
                                    fos.close();
                                    //存储版本号
                                    ExPerference.getInstance(SSApplication.getContext()).putInt("city_list_version", data.data.v);
                                    ExPerference.getInstance(SSApplication.getContext()).putString("city_list_md5", ExMD5.getInstance().getMD5(saveStr));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Request errors are ignored, so the existing cache file and its stored
                    // version stay as they are.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        );
        ExVolley.getInstance(mContext).add(loadCityRequest);
    }

    /**
     * 加载区域主数据
     */
    private void loadMainDataOfRegion() {
        // Same versioned flow as loadMainData, applied to regions: the asset seeds the table on
        // first run, a response with regions replaces it and stores its version, and errors or
        // empty responses seed only an empty table.
        final Type listType = new TypeToken<RequestResult<NetMainDateOfRgionList>>() {
        }.getType();

        long localVersion = ExPerference.getInstance(mContext).getLong("system_main_data_of_regions");
        if (localVersion == 0L) {
            String fileName = SSApplication.getInstance().mServerHostFlag + "_BaseRestModel_List_RegionForMainData.txt";
            String jsonLocal = getContentByAssetsFileName(fileName);
            ExLog.getInstance().e(TAG + " ====> loadMainDataOfRegion jsonLocal = " + jsonLocal);
            dataLocalMainDataOfRegion = ExConvert.getInstance().getString2Cls(jsonLocal, listType);
            if (dataLocalMainDataOfRegion != null && dataLocalMainDataOfRegion.data != null) {
                localVersion = dataLocalMainDataOfRegion.data.v;
            }
        }

        String requestUrl = SSGenerateNet.getInstance().generateParamExtUrl(SSSysAppNet.getInstance().getActionMainDataOfRegions("masterData/regionList/<v>/", localVersion));
        ExLog.getInstance().e(TAG + " ====> loadMainDataOfRegion requestUrl = " + requestUrl);

        StringRequest request = new StringRequest(
                0,
                requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        ExLog.getInstance().e(TAG + " ====> loadMainDataOfRegion response = " + response);

                        if (ExIs.getInstance().isEmpty(response)) {
                            response = "";
                        }
                        RequestResult<NetMainDateOfRgionList> data = ExConvert.getInstance().getString2Cls(response, listType);
                        // An empty regions list counts as no update; the region table is seeded
                        // from the asset only if it holds 0 rows and the asset was parsed on this
                        // run.
                        if (data == null || data.data == null || ExIs.getInstance().isEmpty(data.data.regions)) {
                            int count = TBMainDataOfRegion.count(TBMainDataOfRegion.class);
                            if (count == 0 && dataLocalMainDataOfRegion != null && dataLocalMainDataOfRegion.data != null) {
                                ExPerference.getInstance(mContext).putLong(
                                        "system_main_data_of_regions",
                                        dataLocalMainDataOfRegion.data.v);
                                SSGenerateDB.getInstance().saveMainDataOfRegionByList(dataLocalMainDataOfRegion.data.regions);
                            }
                        } else {
                            ExPerference.getInstance(mContext).putLong(
                                    "system_main_data_of_regions",
                                    data.data.v);
                            SSGenerateDB.getInstance().saveMainDataOfRegionByList(data.data.regions);
                        }

                        ExLog.getInstance().e(TAG + " ====> loadMainDataOfRegion = 1");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // An error follows the same seeding rule as an empty response.
                        int count = TBMainDataOfRegion.count(TBMainDataOfRegion.class);
                        if (count == 0 && dataLocalMainDataOfRegion != null && dataLocalMainDataOfRegion.data != null) {
                            ExPerference.getInstance(mContext).putLong(
                                    "system_main_data_of_regions",
                                    dataLocalMainDataOfRegion.data.v);
                            SSGenerateDB.getInstance().saveMainDataOfRegionByList(dataLocalMainDataOfRegion.data.regions);
                        }

                        ExLog.getInstance().e(TAG + " ====> loadMainDataOfRegion error");
                    }
                }
        );
        ExVolley.getInstance(mContext).add(request);
    }

    /**
     * 加载风格主数据
     */
    private void loadMainDataOfStyle() {

        // Same versioned flow for the style data, using the portraits list, the style table and
        // the system_main_data_of_style preference.
        final Type listType = new TypeToken<RequestResult<NetMainDateOfStyleList>>() {
        }.getType();

        long localVersion = ExPerference.getInstance(mContext).getLong("system_main_data_of_style");
        if (localVersion == 0L) {
            String fileName = SSApplication.getInstance().mServerHostFlag + "_BaseRestModel_List_StyleForMainData.txt";
            String jsonLocal = getContentByAssetsFileName(fileName);
            ExLog.getInstance().e(TAG + " ====> loadMainDataOfStyle jsonLocal = " + jsonLocal);
            dataLocalMainDataOfStyle = ExConvert.getInstance().getString2Cls(jsonLocal, listType);
            if (dataLocalMainDataOfStyle != null && dataLocalMainDataOfStyle.data != null) {
                localVersion = dataLocalMainDataOfStyle.data.v;
            }
        }

        String requestUrl = SSGenerateNet.getInstance().generateParamExtUrl(SSSysAppNet.getInstance().getActionMainDataOfStyle("masterData/userPortrait/<v>/", localVersion));
        ExLog.getInstance().e(TAG + " ====> loadMainDataOfStyle requestUrl = " + requestUrl);
        StringRequest request = new StringRequest(
                0,
                requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        ExLog.getInstance().e(TAG + " ====> loadMainDataOfStyle response = " + response);

                        if (ExIs.getInstance().isEmpty(response)) {
                            response = "";
                        }
                        RequestResult<NetMainDateOfStyleList> data = ExConvert.getInstance().getString2Cls(response, listType);
                        // An empty portraits list counts as no update; the style table is seeded
                        // from the asset only when it holds 0 rows and the asset was parsed on
                        // this run.
                        if (data == null || data.data == null || ExIs.getInstance().isEmpty(data.data.portraits)) {
                            int count = TBMainDataOfStyle.count(TBMainDataOfStyle.class);
                            if (count == 0 && dataLocalMainDataOfStyle != null && dataLocalMainDataOfStyle.data != null) {
                                ExPerference.getInstance(mContext).putLong(
                                        "system_main_data_of_style",
                                        dataLocalMainDataOfStyle.data.v);
                                SSGenerateDB.getInstance().saveMainDataOfStyleByList(dataLocalMainDataOfStyle.data.portraits);
                            }
                        } else {
                            ExPerference.getInstance(mContext).putLong(
                                    "system_main_data_of_style",
                                    data.data.v);
                            SSGenerateDB.getInstance().saveMainDataOfStyleByList(data.data.portraits);
                        }

                        ExLog.getInstance().e(TAG + " ====> loadMainDataOfStyle = 1");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // A failed style request seeds an empty style table from the bundled asset
                        // under the same conditions as an empty response.
                        int count = TBMainDataOfStyle.count(TBMainDataOfStyle.class);
                        if (count == 0 && dataLocalMainDataOfStyle != null && dataLocalMainDataOfStyle.data != null) {
                            ExPerference.getInstance(mContext).putLong(
                                    "system_main_data_of_style",
                                    dataLocalMainDataOfStyle.data.v);
                            SSGenerateDB.getInstance().saveMainDataOfStyleByList(dataLocalMainDataOfStyle.data.portraits);
                        }

                        ExLog.getInstance().e(TAG + " ====> loadMainDataOfStyle error");
                    }
                }
        );
        ExVolley.getInstance(mContext).add(request);


    }

    /**
     * 加载标签主数据
     */
    private void loadMainDataOfTag() {
        // Same versioned flow for tags, using the tags list, the tag table and the
        // system_main_data_of_tag preference; GetMainDataTask does not call it.
        final Type listType = new TypeToken<RequestResult<NetMainDateOfTagList>>() {
        }.getType();

        long localVersion = ExPerference.getInstance(mContext).getLong("system_main_data_of_tag");
        if (localVersion == 0L) {
            String fileName = SSApplication.getInstance().mServerHostFlag + "_BaseRestModel_List_TagForMainData.txt";
            String jsonLocalMainData = getContentByAssetsFileName(fileName);
            ExLog.getInstance().e(TAG + " ====> loadMainDataOfTag jsonLocalMainData = " + jsonLocalMainData);
            dataLocalMainDataOfTag = ExConvert.getInstance().getString2Cls(jsonLocalMainData, listType);
            if (dataLocalMainDataOfTag != null && dataLocalMainDataOfTag.data != null) {
                localVersion = dataLocalMainDataOfTag.data.v;
            }
        }

        String requestUrl = SSGenerateNet.getInstance().generateParamExtUrl(SSSysAppNet.getInstance().getActionMainDataOfTag("masterData/tags/<v>/", localVersion));
        ExLog.getInstance().e(TAG + " ====> loadMainDataOfTag requestUrl = " + requestUrl);

        StringRequest request = new StringRequest(
                0,
                requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        ExLog.getInstance().e(TAG + " ====> loadMainDataOfTag response = " + response);

                        if (ExIs.getInstance().isEmpty(response)) {
                            response = "";
                        }
                        RequestResult<NetMainDateOfTagList> data = ExConvert.getInstance().getString2Cls(response, listType);
                        // An empty tags list counts as no update; the tag table is seeded from the
                        // asset only when it holds 0 rows and the asset was parsed on this run.
                        if (data == null || data.data == null || ExIs.getInstance().isEmpty(data.data.tags)) {
                            int count = TBMainDataOfTag.count(TBMainDataOfTag.class);
                            if (count == 0 && dataLocalMainDataOfTag != null && dataLocalMainDataOfTag.data != null) {
                                ExPerference.getInstance(mContext).putLong(
                                        "system_main_data_of_tag",
                                        dataLocalMainDataOfTag.data.v);
                                SSGenerateDB.getInstance().saveMainDataOfTagByList(dataLocalMainDataOfTag.data.tags);
                            }
                        } else {
                            ExPerference.getInstance(mContext).putLong(
                                    "system_main_data_of_tag",
                                    data.data.v);
                            SSGenerateDB.getInstance().saveMainDataOfTagByList(data.data.tags);
                        }

                        ExLog.getInstance().e(TAG + " ====> loadMainDataOfTag = 1");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // A failed tag request seeds an empty tag table from the bundled asset
                        // under the same conditions as an empty response.
                        int count = TBMainDataOfTag.count(TBMainDataOfTag.class);
                        if (count == 0 && dataLocalMainDataOfTag != null && dataLocalMainDataOfTag.data != null) {
                            ExPerference.getInstance(mContext).putLong(
                                    "system_main_data_of_tag",
                                    dataLocalMainDataOfTag.data.v);
                            SSGenerateDB.getInstance().saveMainDataOfTagByList(dataLocalMainDataOfTag.data.tags);
                        }

                        ExLog.getInstance().e(TAG + " ====> loadMainDataOfTag error");
                    }
                }
        );
        ExVolley.getInstance(mContext).add(request);
    }

    /**
     * Reads a bundled asset into a UTF-8 string, sizing the buffer from available(). A missing
     * asset or a read error returns "", which the loaders then fail to parse, leaving their asset
     * field null.
     */
    private String getContentByAssetsFileName(String assetsFileName) {
        String result = "";
        InputStream in = null;
        try {
            in = mContext.getResources().getAssets().open(assetsFileName);
            //获取文件的字节数
            int lenght = in.available();
            //创建byte数组
            byte[] buffer = new byte[lenght];
            //将文件中的数据读到byte数组中
            in.read(buffer);
            result = EncodingUtils.getString(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally so that it is released on both the success and the
            // error path.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 加载主数据任务
     */
    public class GetMainDataTask extends AsyncTask<Void, Void, Void> {
        /**
         * Runs on a background thread so that the asset reads and the city cache file work stay
         * off the UI thread. The network work is only queued here. The four loaders run in this
         * order: hobbies, cities, regions, then styles.
         */
        @Override
        protected Void doInBackground(Void... params) {
            loadMainData();
            loadCityList();
            loadMainDataOfRegion();
            loadMainDataOfStyle();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            ExLog.getInstance().e(TAG + " ====> GetMainDataTask onPostExecute = 0");
        }
    }
}
