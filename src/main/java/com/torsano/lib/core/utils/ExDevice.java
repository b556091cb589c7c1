/*
 * Reads device and application details from Android system services: package and manifest data
 * from PackageManager, screen size from an Activity's window, phone, SIM and operator data from
 * TelephonyManager, network state from ConnectivityManager and the WIFI MAC from WifiManager. Each
 * public method stands alone. Apart from the screen and Build getters, each one turns a missing
 * service or a thrown exception into a default such as "", 1 or the package name instead of
 * failing. getDeviceId is the one method with lasting state: its last fallback is a generated
 * identifier stored through ExPerference, so later calls return the same value.
 */
package com.torsano.lib.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.UUID;

/**
 * 设备与应用信息
 */
public class ExDevice {

    public static final String TAG = ExDevice.class.getSimpleName();
    /**
     * 无法取得设备号时生成的本机标识(保存在 ExPerference 中)
     */
    private static final String KEY_DEVICE_UUID = "ex_device_uuid";

    /**
     * The JVM creates the single instance when DeviceHolder is first loaded. Creation is therefore
     * lazy and happens once, even under concurrent first calls.
     */
    public static ExDevice getInstance() {
        return DeviceHolder.mgr;
    }

    private static class DeviceHolder {
        private static final ExDevice mgr = new ExDevice();
    }

    /**
     * Shared by getVersionCode and getVersionName. Flag 0 asks for no extra sections, and any
     * lookup failure is printed and mapped to null so both callers can apply their own defaults.
     */
    private PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @return 清单中的 versionCode, 取不到时为 1
     */
    @SuppressWarnings("deprecation")
    public int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 1 : info.versionCode;
    }

    /**
     * @return 清单中的 versionName, 取不到时为 ""
     */
    public String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * @return 应用名称(清单中 application 的 label)
     */
    public String getContextName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), 0);
            CharSequence label = pm.getApplicationLabel(ai);
            // A null label and a failed lookup both fall back to the package name, so callers
            // always get some text.
            return label == null ? context.getPackageName() : label.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return context.getPackageName();
        }
    }

    /**
     * @return 屏幕宽度(px)
     */
    public int getResolutionWidth(Activity activity) {
        return getDisplayMetrics(activity).widthPixels;
    }

    /**
     * @return 屏幕高度(px)
     */
    public int getResolutionHeight(Activity activity) {
        return getDisplayMetrics(activity).heightPixels;
    }

    @SuppressWarnings("deprecation")
    private DisplayMetrics getDisplayMetrics(Activity activity) {
        // A fresh DisplayMetrics is filled on each call, so the width and height reflect the
        // display at the moment of the call rather than a cached value.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    /**
     * 设备号: 依次取 IMEI、ANDROID_ID, 都取不到时使用本机生成并保存的标识
     */
    @SuppressWarnings({"deprecation", "MissingPermission", "HardwareIds"})
    public String getDeviceId(Context context) {
        // Three sources are tried in order, each only when the previous one produced null or an
        // empty string: the telephony device id, then Settings.Secure.ANDROID_ID, then a stored
        // random identifier.
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // This call can throw when the phone-state permission is not granted. The catch
                // below leaves id null so the ANDROID_ID step runs.
                id = tm.getDeviceId();
            }
        } catch (Exception e) {
            // 无 READ_PHONE_STATE 权限或系统不再提供 IMEI
        }
        if (id == null || id.length() == 0) {
            try {
                id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                id = null;
            }
        }
        // Last fallback. The stored value is read first so that an identifier generated on an
        // earlier run is reused; a new one is created and saved only when none is stored.
        if (id == null || id.length() == 0) {
            ExPerference perference = ExPerference.getInstance(context);
            id = perference.getString(KEY_DEVICE_UUID);
            if (id == null || id.length() == 0) {
                // UUID.randomUUID().toString() gives 36 characters with four hyphens. Removing
                // them leaves a 32-character hex string.
                id = UUID.randomUUID().toString().replace("-", "");
                perference.putString(KEY_DEVICE_UUID, id);
            }
        }
        return id;
    }

    /**
     * @return 网络类型: WIFI、2G、3G、4G, 其它移动网络为子类型名, 无网络为 ""
     */
    @SuppressWarnings("deprecation")
    public String getNetWorkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // No active network, or one that is not yet connected, both report "", so callers can
            // test for an empty string.
            if (info == null || !info.isConnected()) {
                return "";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            }
            // Networks that are neither WIFI nor mobile, for example ethernet, return the system's
            // type name as is, or "" if it is null.
            if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
                return info.getTypeName() == null ? "" : info.getTypeName();
            }
            // Mobile networks are grouped by radio subtype; for example, an HSPA connection
            // returns "3G" and LTE returns "4G". Any subtype not listed here falls to default and
            // returns the raw subtype name.
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4G";
                default:
                    return info.getSubtypeName() == null ? "" : info.getSubtypeName();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * @return 网络运营商名称, 取不到时为 ""
     */
    public String getNetProvider(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The telephony and WIFI getters below follow one pattern: a null service, a null
            // value or any exception, such as a missing permission, becomes "".
            String name = tm == null ? null : tm.getNetworkOperatorName();
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * @return SIM 卡序列号, 无权限或无卡时为 ""
     */
    @SuppressWarnings({"deprecation", "MissingPermission", "HardwareIds"})
    public String getSIM(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String sim = tm == null ? null : tm.getSimSerialNumber();
            return sim == null ? "" : sim;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * @return WIFI 网卡 MAC 地址, 取不到时为 ""
     */
    @SuppressWarnings({"deprecation", "MissingPermission", "HardwareIds"})
    public String getMacAddress(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * @return 系统版本号, 如 "6.0"
     */
    public String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * @return 手机型号
     */
    public String getProductModel() {
        return Build.MODEL;
    }

    /**
     * 读取清单中 application 下的 meta-data 值, 没有时为 ""
     */
    public String getMetaValue(Context context, String key) {
        return getMetaValue(context, key, "");
    }

    /**
     * 读取清单中 application 下的 meta-data 值, 没有时返回默认值
     */
    public String getMetaValue(Context context, String key, String defValue) {
        try {
            // GET_META_DATA is required; without it ai.metaData is not filled.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (ai.metaData != null && ai.metaData.get(key) != null) {
                // Values declared as numbers or booleans come back as objects of those types, so
                // String.valueOf turns, for example, an integer 100 into "100".
                return String.valueOf(ai.metaData.get(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defValue;
    }
}
