/*
 * Runs as a started, unbound background service that turns two local broadcasts into work on its
 * Handler. The receiver registered in onCreate maps the app-update action to a message carrying
 * the version code and download URL, which is handed to ExUpdate. It maps the main-data action to
 * a message that seeds three local tables. Each seeding step runs only while its table is empty:
 * it reads a JSON asset whose name is prefixed by the application's server host flag, parses it
 * with Gson into a RequestResult, and passes the list inside to SSGenerateDB. Broadcasts sent
 * before onCreate or after onDestroy reach no receiver here, since registration is tied to those
 * two callbacks.
 */
package com.selvoza.android.sixsixneighborhoods.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.torsano.lib.core.utils.ExDevice;
import com.torsano.lib.core.utils.ExLog;
import com.torsano.lib.core.utils.ExUpdate;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.db.SSGenerateDB;
import com.selvoza.android.sixsixneighborhoods.entry.TBMainData;
import com.selvoza.android.sixsixneighborhoods.entry.TBMainDataOfRegion;
import com.selvoza.android.sixsixneighborhoods.entry.TBMainDataOfStyle;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetMainDateList;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetMainDateOfRgionList;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetMainDateOfStyleList;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

import org.apache.http.util.EncodingUtils;

/**
 * App后台执行服务
 */

public class SSMainService extends Service {

    public static final String TAG = SSMainService.class.getSimpleName();
    /**
     * Action names are prefixed with the simple class name, so each reads like "SSMainService"
     * followed by its suffix; senders must use these constants exactly to match the filter.
     */
    public static final String ACTION_RECEIVE_UPDATE_APP = TAG + "receive_update_app";
    public static final String ACTION_RECEIVE_GET_MAIN_DATA = TAG + "receive_get_main_data";

    /**
     * Bundle keys shared by sendBroadcastAppUpdate, which writes them, and the handler, which
     * reads them back.
     */
    public static final String EXTRA_BUNDLE_UPDATE_VCODE = TAG + "bundle_update_vcode";
    public static final String EXTRA_BUNDLE_UPDATE_DOWN_URL = TAG + "bundle_update_down_url";

    /**
     * Message codes used only between the receiver and mHandler inside this class.
     */
    private static final int WHAT_MESSAGE_UPDATE_APP = 1000;
    private static final int WHAT_MESSAGE_GET_MIAN_DATA = 1001;
    /**
     * Every action in this array is added to the one IntentFilter in regiesterReceiver, so a new
     * action must be listed here as well as handled in onReceive.
     */
    private static final String[] ACTION_RECEIVE = {ACTION_RECEIVE_UPDATE_APP, ACTION_RECEIVE_GET_MAIN_DATA};

    /** 上下文 */
    private Context mContext;

    /**
     * 启动Service服务
     */
    public static void start(Context context) {
        // Calling this again while the service is running does not create a second instance;
        // onCreate, and with it receiver registration, runs only once per instance.
        Intent intent = new Intent(context, SSMainService.class);
        context.startService(intent);
    }

    /**
     * 发送App更新广播
     */
    public static void sendBroadcastAppUpdate(Context context, String vCode, String downUrl) {
        // Both values travel as strings in the extras; the receiver drops this broadcast if the
        // extras bundle is missing.
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_BUNDLE_UPDATE_VCODE, vCode);
        bundle.putString(EXTRA_BUNDLE_UPDATE_DOWN_URL, downUrl);
        Intent intent = new Intent(ACTION_RECEIVE_UPDATE_APP);
        intent.putExtras(bundle);
        // A local broadcast stays inside this app's process and is delivered only while the
        // service's receiver is registered.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 发送App获取MainData广播
     */
    public static void sendBroadcastMainData(Context context) {
        // Carries no extras; it only triggers the three table-seeding steps.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_RECEIVE_GET_MAIN_DATA));
    }

    /**
     * 接收消息给Handler处理
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The no-argument Handler binds to the looper of the thread that built the service, so
            // both branches run on that thread, one message at a time.
            switch (msg.what) {
                case WHAT_MESSAGE_UPDATE_APP:
                    Bundle dataBundle = (Bundle)msg.obj;
                    // A null bundle skips the update; ExUpdate is called with the app's context
                    // name, the received version code and URL, and true as its last argument.
                    if (dataBundle != null) {
                        String vCode = dataBundle.getString(EXTRA_BUNDLE_UPDATE_VCODE);
                        String downUrl = dataBundle.getString(EXTRA_BUNDLE_UPDATE_DOWN_URL);

                        ExUpdate.getInstance(mContext).update(
                                ExDevice.getInstance().getContextName(mContext), vCode, downUrl, true);
                    }
                    break;
                case WHAT_MESSAGE_GET_MIAN_DATA:
                    // The three loaders do not depend on each other; each checks its own table and
                    // seeds it only if that table is empty.
                    loadMainData();
                    loadMainDataOfRegion();
                    loadMainDataOfStyle();
                    break;
            }
        }
    };

    /**
     * 接受广播的Receiver
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The two action checks are separate ifs; since an intent has one action, at most one
            // of them fires per broadcast.
            if (intent != null && intent.getAction() != null) {
                String action = intent.getAction();
                Bundle bundle = intent.getExtras();

                if (action.equals(ACTION_RECEIVE_UPDATE_APP)) {
                    if (bundle != null) {
                        // The extras bundle rides along as msg.obj and is cast back to Bundle in
                        // handleMessage.
                        Message msg = mHandler.obtainMessage();
                        msg.what = WHAT_MESSAGE_UPDATE_APP;
                        msg.obj = bundle;
                        mHandler.sendMessage(msg);
                    }
                }

                if (action.equals(ACTION_RECEIVE_GET_MAIN_DATA)) {
                    mHandler.sendEmptyMessage(WHAT_MESSAGE_GET_MIAN_DATA);
                }
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is driven only by start() and
        // broadcasts.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context is kept for the service's lifetime and used for assets, the
        // broadcast manager and ExUpdate.
        mContext = getApplicationContext();
        ExLog.getInstance().e(TAG + " ====> onCreate");

        // Registration here is paired with unregistration in onDestroy; ExUpdate's own receiver
        // follows the same pairing.
        regiesterReceiver();
        ExUpdate.getInstance(mContext).registerReceiver(); // 应用版本更新初始化广播
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ExLog.getInstance().e(TAG + " ====> onDestroy");

        unregiesterReceiver();
        ExUpdate.getInstance(mContext).unregisterReceiver(); // 应用版本更新取消广播
    }

    ///////////////////////////////// 基础功能代码段 /////////////////////////////////

    /**
     * 注册接收设置
     */
    private void regiesterReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            // One filter covering both actions lets a single receiver serve every broadcast this
            // service handles.
            for (String action : ACTION_RECEIVE) {
                intentFilter.addAction(action);
            }
            // A failed registration is only printed, so later broadcasts would silently go
            // unhandled.
            LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, intentFilter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 取消接受广播
     */
    private void unregiesterReceiver() {
        try {
            if (mReceiver != null && ACTION_RECEIVE != null) {
                // Must use the same LocalBroadcastManager and receiver instance that were
                // registered in onCreate.
                LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 获取首页所需静态信息Data
     */
    private void loadMainData() {
        // Seeding is guarded by the row count, so repeated main-data broadcasts do not insert
        // duplicates once rows exist, while an empty table is retried on each broadcast.
        int countData = TBMainData.count(TBMainData.class);

        if (countData == 0) {
            ExLog.getInstance().e(TAG + " ====> loadMainData = 0");
            // The asset chosen depends on the server host flag, so each host setting needs its own
            // set of asset files.
            String fileName = SSApplication.getInstance().mServerHostFlag + "_BaseRestModel_List_MainData.txt";
            String allDataJson = getContentByAssetsFileName(fileName);

            ExLog.getInstance().e(TAG + " ====> loadMainData json = " + allDataJson);

            // The anonymous TypeToken subclass keeps the full generic type, so Gson builds
            // TBMainData elements rather than plain maps.
            // The asset holds the masterData reply {v, hobbies}, as WelcomePageActivity reads it.
            Type listType = new TypeToken<RequestResult<NetMainDateList>>(){}.getType();
            Gson gson = new Gson();
            RequestResult<NetMainDateList> dataList = gson.fromJson(allDataJson, listType);

            // If reading or parsing yields no object or no data, nothing is saved and the table
            // stays empty.
            if (dataList != null && dataList.data != null) {
                SSGenerateDB.getInstance().saveMainDataByList(dataList.data.hobbies);
            }
            ExLog.getInstance().e(TAG + " ====> loadMainData = 1");
        }
    }

    /**
     * 获取首页所需静态信息Data
     */
    private void loadMainDataOfRegion() {
        // Same count-then-seed pattern as loadMainData, for the region table, using the regions
        // list of the parsed data.
        int countData = TBMainDataOfRegion.count(TBMainDataOfRegion.class);

        if (countData == 0) {
            ExLog.getInstance().e(TAG + " ====> loadMainDataOfRegion = 0");
            String fileName = SSApplication.getInstance().mServerHostFlag + "_BaseRestModel_List_RegionForMainData.txt";
            String allDataJson = getContentByAssetsFileName(fileName);

            ExLog.getInstance().e(TAG + " ====> loadMainDataOfRegion json = " + allDataJson);

            Type listType = new TypeToken<RequestResult<NetMainDateOfRgionList>>(){}.getType();
            Gson gson = new Gson();
            RequestResult<NetMainDateOfRgionList> dataList = gson.fromJson(allDataJson, listType);

            if (dataList != null && dataList.data != null) {
                SSGenerateDB.getInstance().saveMainDataOfRegionByList(dataList.data.regions);
            }
            ExLog.getInstance().e(TAG + " ====> loadMainDataOfRegion = 1");
        }
    }

    /**
     * 获取首页所需静态信息Data
     */
    private void loadMainDataOfStyle() {
        // Same count-then-seed pattern, for the style table, using the portraits list of the
        // parsed data.
        int countData = TBMainDataOfStyle.count(TBMainDataOfStyle.class);

        if (countData == 0) {
            ExLog.getInstance().e(TAG + " ====> loadMainDataOfStyle = 0");
            String fileName = SSApplication.getInstance().mServerHostFlag + "_BaseRestModel_List_StyleForMainData.txt";
            String allDataJson = getContentByAssetsFileName(fileName);

            ExLog.getInstance().e(TAG + " ====> loadMainDataOfStyle json = " + allDataJson);

            Type listType = new TypeToken<RequestResult<NetMainDateOfStyleList>>(){}.getType();
            Gson gson = new Gson();
            RequestResult<NetMainDateOfStyleList> dataList = gson.fromJson(allDataJson, listType);

            if (dataList != null && dataList.data != null) {
                SSGenerateDB.getInstance().saveMainDataOfStyleByList(dataList.data.portraits);
            }
            ExLog.getInstance().e(TAG + " ====> loadMainDataOfStyle = 1");
        }
    }

    /**
     * 获取Assests文件中的网络访问Json数据
     */
    private String getContentByAssetsFileName(String fileName) {
        // An empty string is returned when the asset cannot be opened or read; callers then save
        // nothing.
        String result = "";
        InputStream inputStream = null;
        try {
            inputStream = mContext.getResources().getAssets().open(fileName);
            // The buffer is sized from available() and filled by a single read call.
            int length = inputStream.available();
            byte[] buffer = new byte[length];
            inputStream.read(buffer);

            // The bytes are decoded as UTF-8 text for Gson.
            result = EncodingUtils.getString(buffer, "UTF-8");
        } catch (IOException ie) {
            ie.printStackTrace();
        } finally {
            // The stream is closed on both success and failure paths; a close error is only
            // printed.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
            }
        }

        return result;
    }
}
