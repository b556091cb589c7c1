/*
 * Sets up process-wide state when the app starts and holds the signed-in user, the server hosts
 * and the Qiniu upload token for the rest of the app. onCreate runs in a fixed order: it clears
 * the cache after an upgrade, applies the saved language, reads the server hosts from a bundled
 * properties file, configures the image loader and the SDKs, restores the user from the local
 * database, registers a time-change receiver and requests the Qiniu token. The signed-in user is
 * kept in three places: the in-memory mAdmin, one row of the LitePal TBUser table holding the
 * encrypted user JSON, and the account_user_id and account_user_token preferences. The login,
 * update and clear methods write all three. Other classes reach this state through the static
 * getInstance and getContext, which only return values once onCreate has run.
 */
package com.selvoza.android.sixsixneighborhoods.core;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;
import com.torsano.lib.core.ExApplication;
import com.torsano.lib.core.utils.ExApp;
import com.torsano.lib.core.utils.ExCacheLru;
import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExDevice;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExLog;
import com.torsano.lib.core.utils.ExPerference;
import com.torsano.lib.core.utils.ExVolley;
import com.torsano.lib.ext.utils.DES;
import com.torsano.lib.ext.volley.AuthFailureError;
import com.torsano.lib.ext.volley.Response;
import com.torsano.lib.ext.volley.VolleyError;
import com.torsano.lib.ext.volley.request.StringRequest;
import com.easemob.chat.EMChat;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.callback.SSOnQiniuRequestCallback;
import com.selvoza.android.sixsixneighborhoods.entry.SSAdminUser;
import com.selvoza.android.sixsixneighborhoods.entry.TBUser;
import com.selvoza.android.sixsixneighborhoods.lib.EasemobHxHelper;
import com.selvoza.android.sixsixneighborhoods.lib.UMengAnalytics;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSSysAppNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetQiniuToken;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetSysAppConfig;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetUserInfo;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetUserT;
import com.selvoza.android.sixsixneighborhoods.ui.loading.LoginSelectActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.CitySelectActivity;
import com.selvoza.android.sixsixneighborhoods.util.ChannelUtil;
import com.selvoza.android.sixsixneighborhoods.util.ext.PathUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.umeng.analytics.AnalyticsConfig;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class SSApplication extends ExApplication {

    public static final String TAG = SSApplication.class.getSimpleName();

    /**
     * Selects the image loader config that writes debug logs, and is passed by setDebug to the
     * logger and the chat SDK.
     */
    private boolean mDebug = false;

    /**
     * In-memory signed-in user. getAdminUser rebuilds it when it is null or has no userInfo, and
     * loadUerInfoForDB, updateUserInfoToDB and clearUserInfoToDB replace or refill it.
     */
    private SSAdminUser mAdmin;

    /**
     * Loaded lazily by getAppConfig from the system_config preference; setAppConfig may also
     * rewrite the server host fields from it.
     */
    private NetSysAppConfig mAppConfig;

    /**
     * Both statics are assigned in onCreate, so any caller that runs before application creation
     * gets null.
     */
    private static SSApplication INSTANCE;
    private static Context mContext;

    /**
     * Filled by initServerHost from servers.properties; setAppConfig may later keep the scheme and
     * replace the host with the configured restHostIp.
     */
    public String mServerHostUrl;
    public String mServerHostImgUrl;
    public String mServerHostFlag;
    public String mServerHostResUrl;
    /**
     * Written only by the success path of getQiniuToken; mQiniuTokenAcquireTime records when
     * qiniuToken was last replaced.
     */
    public NetQiniuToken qiniuToken;
    public Date mQiniuTokenAcquireTime;

    /**
     * Cache for getVersionCode; any value of zero or below means the code has not been read yet.
     */
    private int mVCode = -1;

    /**
     * Cache for getChannelId; an empty value makes the next call read it again.
     */
    private String mChannelId;

    public static SSApplication getInstance() {
        return INSTANCE;
    }

    public static Context getContext() {
        return mContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ExLog.getInstance().e(TAG + " ====> onCreate");
        // These must be set before the calls below, because setAppLanguage, initImageLoader and
        // getAdminUser all read mContext.
        mContext = this;
        INSTANCE = this;
        // Runs before anything reads cached data, so an upgraded install does not start from stale
        // entries.
        deleteCache();
        // Reapplies the language saved by setAppLanguage on an earlier run; with nothing saved,
        // "zh" selects Simplified Chinese.
        setAppLanguage(ExPerference.getInstance(mContext).getString("app_language", "zh"));
        initServerHost();
        initImageLoader();

        UMengAnalytics.getInstance().init();
        PathUtil.getInstance().initDirs("", "", this);
        // Called for its side effect, which restores mAdmin from the database so that isLogin is
        // correct right after start.
        getAdminUser();

        EasemobHxHelper.getInstance().initSdk(this);

        // Applies mDebug to the logger and to the chat SDK after the SDK has been initialised.
        setDebug();

        registerTimeChangeReceiver();
        // Passing a null callback means the result is only stored in qiniuToken and
        // mQiniuTokenAcquireTime.
        getQiniuToken(null);
    }

    /**
     * Reads the install channel through ChannelUtil and hands it to the analytics config; an empty
     * channel falls back to a fixed default name, and any exception is only printed.
     */
    private void configChannel() {
        try {
            String channel = ChannelUtil.getChannel(this);
            Log.d("channel", channel);
            if (!TextUtils.isEmpty(channel)) {
                AnalyticsConfig.setChannel(channel);
            } else {
                AnalyticsConfig.setChannel("babytree");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Refreshes the Qiniu token whenever the system time, date or time zone changes
    private BroadcastReceiver mTimeChangeRecever = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            getQiniuToken(null);
        }
    };

    /**
     * Compares the version_code preference with the installed version code and wipes the LRU cache
     * only when the installed code is higher; a failed delete is ignored.
     */
    private void deleteCache() {
        int oldVCode = ExPerference.getInstance(this).getInt("version_code");
        int vCode = ExDevice.getInstance().getVersionCode(this);
        if (vCode > oldVCode) {
            try {
                ExCacheLru.getInstance(this).delete();
            } catch (Exception e) {
            }
        }
    }

    /**
     * The three actions cover a manual clock change, a date rollover and a time zone change;
     * onTerminate unregisters this receiver.
     */
    private void registerTimeChangeReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        registerReceiver(mTimeChangeRecever, intentFilter);
    }

    private void unregisterTimeChangeReceiver() {
        unregisterReceiver(mTimeChangeRecever);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing MultiDex here, before onCreate, lets classes in secondary dex files load
        // during onCreate.
        MultiDex.install(this);

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Frees the in-memory bitmap cache held by AQuery when the system is short of memory.
        BitmapAjaxCallback.clearCache();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // The receiver is unregistered here because it was registered on the application context
        // in onCreate.
        unregisterTimeChangeReceiver();
        AQUtility.cleanCacheAsync(this);
    }

    /**
     * On the first call it creates an empty config. If saved JSON exists, it parses it and hands
     * it to setAppConfig, which may replace mAppConfig and rewrite the hosts. If parsing yields
     * null, the empty config stays. Later calls return the cached object without reading the
     * preference again.
     */
    public NetSysAppConfig getAppConfig() {
        if (mAppConfig == null) {
            mAppConfig = new NetSysAppConfig();
            String result = ExPerference.getInstance(mContext).getString("system_config");
            if (!ExIs.getInstance().isEmpty(result)) {
                NetSysAppConfig config = ExConvert.getInstance().getString2Cls(result, NetSysAppConfig.class);
                setAppConfig(config);
            }
        }
        return mAppConfig;
    }

    /**
     * Stores any non-null config, but rewrites the hosts only when both restHostIp and resHost are
     * non-empty. It returns true only in that rewrite case, so false can still mean the config was
     * stored.
     */
    public boolean setAppConfig(NetSysAppConfig config) {
        if (config != null) {
            mAppConfig = config;
            if (!ExIs.getInstance().isEmpty(mAppConfig.restHostIp) && !ExIs.getInstance().isEmpty(mAppConfig.resHost)) {
                try {
                    // Only the scheme of the current URL is kept: the new URL is the scheme, then
                    // "://", then restHostIp, so any path or port of the old URL is dropped. A
                    // malformed URL is logged and returns false, with mAppConfig already replaced.
                    URI uri = new URI(mServerHostUrl);
                    mServerHostUrl = uri.getScheme() + "://" + mAppConfig.restHostIp;
                    mServerHostResUrl = mAppConfig.resHost;
                    mServerHostImgUrl = mAppConfig.imgHost;
                    ExLog.getInstance().e(TAG + " ====> setAppConfig mServerHostUrl = " + mServerHostUrl);
                    ExLog.getInstance().e(TAG + " ====> setAppConfig mServerHostResUrl = " + mServerHostResUrl);
                    ExLog.getInstance().e(TAG + " ====> setAppConfig mServerHostImgUrl = " + mServerHostImgUrl);
                    return true;
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                    ExLog.getInstance().e(TAG + " ====> setAppConfig e = " + e.getMessage());
                }
            }
        }
        return false;
    }

    /**
     * Only "en" maps to English; any other value, including "zh", selects Simplified Chinese. The
     * change goes into the app resources, and the value is saved so that onCreate reapplies it on
     * the next start.
     */
    public void setAppLanguage(String lanAtr) {
        Resources resources = this.getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        if (lanAtr.equals("en")) {
            configuration.locale = Locale.ENGLISH;
        } else {
            configuration.locale = Locale.SIMPLIFIED_CHINESE;
        }
        resources.updateConfiguration(configuration, dm);
        ExPerference.getInstance(mContext).putString("app_language", lanAtr);
    }

    /**
     * A fresh empty user is assigned first, so the result is never null even if loading fails.
     * loadUerInfoForDB replaces it when a row matches the saved uid. While logged out, each call
     * reads the database again and returns an empty user, for which isLogin is false.
     */
    public SSAdminUser getAdminUser() {
        if (mAdmin == null || mAdmin.userInfo == null) {
            mAdmin = new SSAdminUser();
            String uid = ExPerference.getInstance(mContext).getString("account_user_id");
            loadUerInfoForDB(uid);
        }
        return mAdmin;
    }

    /**
     * 获取当前用户是从缓存中取出来的
     */
    public String getUserUID() {
        return ExPerference.getInstance(mContext).getString("account_user_id");
    }

    /**
     * 获取当前用户是从缓存中取出来的
     */
    public String getUserToken() {
        return ExPerference.getInstance(mContext).getString("account_user_token");
    }

    private void initImageLoader() {
        String processName = ExApp.getAppName(this, android.os.Process.myPid());
        // The loader is configured only in the main process, whose name equals the package name;
        // other processes of the app skip it.
        if (processName != null && processName.equalsIgnoreCase(getPackageName())) {
            // The placeholder colour is shown while loading, on failure and for an empty URI.
            // Images are cached in memory and on disk and decoded as RGB_565, which uses 2 bytes
            // per pixel. The Handler is bound to the thread running onCreate.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnFail(R.color.ss_image_bg)
                    .showImageOnLoading(R.color.ss_image_bg)
                    .showImageForEmptyUri(R.color.ss_image_bg)
                    .resetViewBeforeLoading(false)
                    .delayBeforeLoading(0)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(false)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new SimpleBitmapDisplayer())
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .handler(new Handler())
                    .build();

            ImageLoaderConfiguration config;
            // The two branches differ only by writeDebugLogs. Both use a 64 MB disk cache
            // (64*1024*1024 = 67,108,864 bytes) with MD5 file names and LIFO order, so the newest
            // requests load first.
            if (mDebug) {
                config = new ImageLoaderConfiguration.Builder(mContext)
                        .threadPriority(3).
                                denyCacheImageMultipleSizesInMemory().
                                diskCacheFileNameGenerator(new Md5FileNameGenerator()).
                                diskCacheSize(64 * 1024 * 1024).
                                        tasksProcessingOrder(QueueProcessingType.LIFO).
                                        writeDebugLogs().
                                        defaultDisplayImageOptions(options).
                                        build();
            } else {
                config = new ImageLoaderConfiguration.Builder(mContext).
                        threadPriority(3).
                                denyCacheImageMultipleSizesInMemory().
                                diskCacheFileNameGenerator(new Md5FileNameGenerator()).
                                diskCacheSize(64 * 1024 * 1024).
                                        tasksProcessingOrder(QueueProcessingType.LIFO).
                                        defaultDisplayImageOptions(options).
                                        build();
            }

            ImageLoader.getInstance().init(config);
        }
    }

    /**
     * A version name ending in "-debug" (for example "2.1-debug") selects the *_debug keys, and
     * any other name selects the *_release keys. An IOException is only printed and leaves the
     * host fields unset.
     */
    private void initServerHost() {
        try {
            String version = ExDevice.getInstance().getVersionName(mContext);
            ExLog.getInstance().e(TAG + " ====> initServerHost versionName = " + version);
            InputStream inputStream = getAssets().open("servers.properties");
            Properties p = new Properties();
            try {
                p.load(inputStream);
            } finally {
                inputStream.close();
            }
            if (version.endsWith("-debug")) {
                mServerHostFlag = p.getProperty("server_host_flag_debug").trim();
                mServerHostUrl = p.getProperty("server_host_url_debug").trim();
                mServerHostResUrl = p.getProperty("server_host_res_url_debug").trim();
            } else {
                mServerHostFlag = p.getProperty("server_host_flag_release").trim();
                mServerHostUrl = p.getProperty("server_host_url_release").trim();
                mServerHostResUrl = p.getProperty("server_host_res_url_release").trim();
            }
            if (mServerHostUrl != null) {
            }
            ExLog.getInstance().e(TAG + " ====> initServerHost mServerHostUrl = " + mServerHostUrl + " / mServerHostResUrl = " + mServerHostResUrl);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Public so the flag can be reapplied; the same mDebug value drives both the log output and
     * the chat SDK debug mode.
     */
    public void setDebug() {
        ExLog.getInstance().setDebug(mDebug);
        EMChat.getInstance().setDebugMode(mDebug);
    }

    /**
     * Queues a GET on the shared Volley queue. The response JSON must hold result.status; status 1
     * means the token is parsed from "data" and stored with the current time before onSuccess. Any
     * other status, a JSON error or a network error calls onFailure. The callback may be null.
     */
    public void getQiniuToken(final SSOnQiniuRequestCallback callback) {
        String requestUrl = SSGenerateNet.getInstance().generateParamExtUrl("Systems/getQiniuToken/");
        ExLog.getInstance().e(TAG + " ====> requestUrl = " + requestUrl);
        StringRequest request = new StringRequest(requestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ExLog.getInstance().e(TAG + " ====> getQiniuToken = " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject result = jsonObject.getJSONObject("result");
                    int status = result.getInt("status");
                    if (status == 1) {
                        // The token is replaced only on status 1, so a failed refresh leaves the
                        // previous token and acquire time in place.
                        qiniuToken = ExConvert.getInstance().getString2Cls(jsonObject.getString("data"),NetQiniuToken.class);
                        mQiniuTokenAcquireTime  = new Date();
                        ExLog.getInstance().e(TAG + " ====> getQiniuToken = " + qiniuToken);

                        if (callback != null) {
                            callback.onSuccess(qiniuToken);
                        }
                    } else if (callback != null) {
                        callback.onFailure();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
        ExVolley.getInstance(mContext).add(request);
    }

    /**
     * POSTs the JSON body built by SSSysAppNet for the activity. Any successful response, whatever
     * its content, sets the system_collect_device_info_is preference to true; errors are only
     * logged and leave the flag unchanged.
     */
    public void collectDeviceInfo(final Activity activity) {
        String requestUrl = SSGenerateNet.getInstance().generateParamExtUrl("Systems/postDeviceInfo/");
        final String body = SSSysAppNet.getInstance().getBodyCollectDeviceInfo(activity);
        ExLog.getInstance().e(TAG + " ====> collectDeviceInfo reuqestUrl = " + requestUrl);
        ExLog.getInstance().e(TAG + " ====> collectDeviceInfo body = " + body);
        // Method 1 is POST
        StringRequest request = new StringRequest(1, requestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                ExLog.getInstance().e(TAG + " ====> collectDeviceInfo onResponse response = " + s);
                ExPerference.getInstance(mContext).putBoolean("system_collect_device_info_is", true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ExLog.getInstance().e(TAG + " ====> collectDeviceInfo onErrorResponse error = -1");
            }
        }){
            // Sends the body as JSON and asks for gzip or deflate responses; these headers apply
            // to this request only.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Charset", "UTF-8");
                headers.put("Content-Type", "application/json");
                headers.put("Accept-Encoding", "gzip,deflate");

                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // A null body falls back to the base request body; otherwise the string is encoded
                // with the platform default charset.
                if (body == null) {
                    return super.getBody();
                } else {
                    return body.getBytes();
                }
            }
        };
        ExVolley.getInstance(mContext).add(request);

    }

    /**
     * Reads mAdmin directly and does not reload it, so it is true only when the token, uid and
     * userInfo are all present.
     */
    public boolean isLogin() {
        return (mAdmin != null && !ExIs.getInstance().isEmpty(mAdmin.token) && !ExIs.getInstance().isEmpty(mAdmin.uid) && mAdmin.userInfo != null);
    }

    /**
     * Each getAdminUser call may reload from the database first, and the loaded values are then
     * overwritten by userInfo. The phone number also goes into the user_phone preference. A null
     * userInfo throws inside the try block and returns false.
     */
    public boolean login(NetUserInfo userInfo, int type) {
        try {
            getAdminUser().userInfo = userInfo;
            getAdminUser().userName = userInfo.nickName;
            getAdminUser().mobileNo = userInfo.mobilePhone;
            getAdminUser().uid = userInfo.objId;
            getAdminUser().token = userInfo.token;
            getAdminUser().loginType = type;
            ExPerference.getInstance(mContext).putString("user_phone", SSApplication.getInstance().getAdminUser().mobileNo);
            //存入数据库
            SSApplication.getInstance().saveUserInfoToDB();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Chooses one of three screens. With no community or an empty community name it opens city
     * selection with argument 1. With a community but an empty nickname it cancels all
     * notifications and opens login selection. Otherwise it opens the main screen with the zoom
     * transition. userInfo must be non-null.
     */
    public void startMain(Activity activity) {
        if (SSApplication.getInstance().getAdminUser().userInfo.community == null || ExIs.getInstance().isEmpty(SSApplication.getInstance().getAdminUser().userInfo.community.communityName)) {
            CitySelectActivity.startClearTop(activity, 1);
        } else {
            if (ExIs.getInstance().isEmpty(SSApplication.getInstance().getAdminUser().userInfo.nickName)) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                //取消全部通知
                notificationManager.cancelAll();
                LoginSelectActivity.start(activity);
            } else {
                MainActivity.start(activity);
                activity.overridePendingTransition(R.anim.ss_zoom_in, R.anim.ss_zoom_out);
            }
        }
    }

    /**
     * Uses the first TBUser row whose objId equals uid, decrypts its content and parses it into
     * NetUserInfo; mobile, token and uid are copied from that object. It returns true whenever a
     * row is found, even if parsing yields null. On an exception it returns false and leaves
     * mAdmin unchanged.
     */
    public boolean loadUerInfoForDB(String uid) {
        try {
            List<TBUser> users = DataSupport.where("objId = ?", uid).find(TBUser.class);
            if (users != null && users.size() > 0) {
                TBUser user = users.get(0);
                if (user != null) {
                    mAdmin = new SSAdminUser();
                    mAdmin.userName = user.getNickName();
                    mAdmin.loginType = user.getLoginType();
                    String cont = user.getContent();
                    mAdmin.userInfo = ExConvert.getInstance().getString2Cls(DES.decrypt(mContext, cont), NetUserInfo.class);
                    if (mAdmin.userInfo != null) {
                        mAdmin.mobileNo = mAdmin.userInfo.mobilePhone;
                        mAdmin.token = mAdmin.userInfo.token;
                        mAdmin.uid = mAdmin.userInfo.objId;
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Deleting every row first keeps the table at one user at most. The preferences are written
     * only after the row is saved, so if the save throws, the old id and token stay in the
     * preferences while the table may be empty.
     */
    public boolean saveUserInfoToDB() {
        try {
            DataSupport.deleteAll(TBUser.class);
            TBUser tbuser = new TBUser();
            tbuser.setNickName(getAdminUser().userName);
            tbuser.setObjId(getAdminUser().userInfo.objId);
            tbuser.setLoginType(getAdminUser().loginType);
            String auser = DES.encrypt(mContext, ExConvert.getInstance().getCls2String(getAdminUser().userInfo));
            tbuser.setContent(auser);
            tbuser.save();
            ExPerference.getInstance(mContext).putString("account_user_id", getAdminUser().userInfo.objId);
            ExPerference.getInstance(mContext).putString("account_user_token", getAdminUser().userInfo.token);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Merges a partial update: non-empty incoming fields overwrite, while showUnit is always
     * copied. Empty hobbies become a new empty list, userPortrait is taken when non-null, and
     * homeTown only when both its city and province have a name and an objId. The merged userInfo
     * is then saved through updateUserInfoToDB, so the user must be logged in.
     */
    public boolean updateUserToNetUser(NetUserT user) {
        if (!ExIs.getInstance().isEmpty(user.nickName))
            getAdminUser().userInfo.nickName = user.nickName;
        if (!ExIs.getInstance().isEmpty(user.job))
            getAdminUser().userInfo.job = user.job;
        if (!ExIs.getInstance().isEmpty(user.school))
            getAdminUser().userInfo.school = user.school;
        if (!ExIs.getInstance().isEmpty(user.birthDate))
            getAdminUser().userInfo.birthDate = user.birthDate;
        if (!ExIs.getInstance().isEmpty(user.maritalStatus))
            getAdminUser().userInfo.maritalStatus = user.maritalStatus;
        if (!ExIs.getInstance().isEmpty(user.gender))
            getAdminUser().userInfo.gender = user.gender;
        if (!ExIs.getInstance().isEmpty(user.apartmentDetail))
            getAdminUser().userInfo.apartmentDetail = user.apartmentDetail;
        if (!ExIs.getInstance().isEmpty(user.roomUnit))
            getAdminUser().userInfo.roomUnit = user.roomUnit;
        if (!ExIs.getInstance().isEmpty(user.roomNumber))
            getAdminUser().userInfo.roomNumber = user.roomNumber;
        getAdminUser().userInfo.showUnit = user.showUnit;
        if (!ExIs.getInstance().isEmpty(user.hobbies))
            getAdminUser().userInfo.hobbies = user.hobbies;
        else
            getAdminUser().userInfo.hobbies = new ArrayList<>();
        if (user.userPortrait != null) {
            getAdminUser().userInfo.userPortrait = user.userPortrait;
        }
        if (user.homeTown != null && user.homeTown.province != null && user.homeTown.city != null && !ExIs.getInstance().isEmpty(user.homeTown.city.name) && !ExIs.getInstance().isEmpty(user.homeTown.city.objId) && !ExIs.getInstance().isEmpty(user.homeTown.province.name) && !ExIs.getInstance().isEmpty(user.homeTown.province.objId))
            getAdminUser().userInfo.homeTown = user.homeTown;
        return updateUserInfoToDB(getAdminUser().userInfo);
    }

    /**
     * Unlike saveUserInfoToDB, it first copies the identity fields into mAdmin, including userName
     * from nickName, and keeps the existing loginType. It reads mAdmin directly, so mAdmin must be
     * non-null. The storage steps then match saveUserInfoToDB.
     */
    public boolean updateUserInfoToDB(NetUserInfo userInfo) {
        try {
            mAdmin.userInfo = userInfo;
            mAdmin.mobileNo = userInfo.mobilePhone;
            mAdmin.token = userInfo.token;
            mAdmin.uid = userInfo.objId;
            mAdmin.userName = userInfo.nickName;
            DataSupport.deleteAll(TBUser.class);
            TBUser tbuser = new TBUser();
            tbuser.setNickName(getAdminUser().userName);
            tbuser.setObjId(getAdminUser().userInfo.objId);
            tbuser.setLoginType(getAdminUser().loginType);
            String auser = DES.encrypt(mContext, ExConvert.getInstance().getCls2String(getAdminUser().userInfo));
            tbuser.setContent(auser);
            tbuser.save();
            ExPerference.getInstance(mContext).putString("account_user_id", getAdminUser().userInfo.objId);
            ExPerference.getInstance(mContext).putString("account_user_token", getAdminUser().userInfo.token);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Resets mAdmin to an empty user and removes the table row and the id and token preferences,
     * after which isLogin is false; the user_phone preference is not cleared here.
     */
    public boolean clearUserInfoToDB() {
        try {
            mAdmin = new SSAdminUser();
            DataSupport.deleteAll(TBUser.class);
            ExPerference.getInstance(mContext).clearByTag("account_user_id");
            ExPerference.getInstance(mContext).clearByTag("account_user_token");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The installed version code is read once and cached, and read again while the cached value is
     * zero or below.
     */
    public int getVersionCode() {
        if (mVCode <= 0) {
            mVCode = ExDevice.getInstance().getVersionCode(this);
        }
        return mVCode;
    }

    /**
     * Reads the UMENG_CHANNEL manifest meta-data through ExDevice with "umeng" as the extra
     * argument, and caches any non-empty result.
     */
    public String getChannelId() {
        if (ExIs.getInstance().isEmpty(mChannelId)) {
            mChannelId = ExDevice.getInstance().getMetaValue(getContext(), "UMENG_CHANNEL", "umeng");
        }
        if (ExIs.getInstance().isEmpty(mChannelId)) {

        }
        return mChannelId;
    }

    /**
     * Returns the community objId, or "" when there is no userInfo or no community. Going through
     * getAdminUser may reload the user from the database first.
     */
    public String getCommunityId() {
        return (SSApplication.getInstance().getAdminUser().userInfo != null && SSApplication.getInstance().getAdminUser().userInfo.community != null) ? SSApplication.getInstance().getAdminUser().userInfo.community.objId : "";
    }

}
