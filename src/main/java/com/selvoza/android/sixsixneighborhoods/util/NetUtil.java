/*
 * Reports the current connection type and the SIM operator as fixed string constants, read from
 * Android system services through the given Context. getNetType maps the active NetworkInfo to NO,
 * WIFI or a mobile generation taken from its TelephonyManager subtype, falling back to UNKNOWN.
 * getSimOperatorName compares the SIM operator code with a few fixed codes. Neither method keeps
 * state.
 */
package com.selvoza.android.sixsixneighborhoods.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetUtil {

    /**
     * Return values of getNetType. NET_TYPE_UNKNOWN has the same text as TYPE_UNKNOWN below, so
     * the string alone does not show which method produced it.
     */
    public static final String NET_TYPE_2G = "2G";
    public static final String NET_TYPE_3G = "3G";
    public static final String NET_TYPE_4G = "4G";
    public static final String NET_TYPE_WIFI = "WIFI";
    public static final String NET_TYPE_UNKNOWN = "UNKNOWN";
    public static final String NET_TYPE_NO = "NO";

    /**
     * 自定义网络类型
     */
    public static String getNetType(Context context) {
        String strNetType = null;/*表示网络类型*/
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);/*获得网络管理器实例connectivity*/
        NetworkInfo info = connectivity.getActiveNetworkInfo();/*获得当前活跃的网络连接信息*/
        // A null active network and one that is not available both give NET_TYPE_NO; there is no
        // separate result for a connection that exists but cannot be used.
        if (info != null && info.isAvailable()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                strNetType = NET_TYPE_WIFI;
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                int netType = info.getSubtype();
                // Each listed subtype maps to one generation. For example, NETWORK_TYPE_HSPA falls
                // through to 3G and NETWORK_TYPE_EDGE to 2G. Any subtype not listed here,
                // including NETWORK_TYPE_UNKNOWN, lands on UNKNOWN.
                switch (netType) {
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                        strNetType = NET_TYPE_3G;
                        break;

                    case TelephonyManager.NETWORK_TYPE_LTE:
                        strNetType = NET_TYPE_4G;
                        break;

                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        strNetType = NET_TYPE_2G;
                        break;

                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    default:
                        strNetType = NET_TYPE_UNKNOWN;
                        break;
                }
            } else {
                // Only WIFI and MOBILE are classified. Any other connection type, such as Ethernet
                // or Bluetooth, is reported as UNKNOWN.
                strNetType = NET_TYPE_UNKNOWN;
            }
        } else {
            strNetType = NET_TYPE_NO;
        }
        return strNetType;
    }

    /**
     * Return values of getSimOperatorName.
     */
    public static final String TYPE_MOBILE = "MOBILE";
    public static final String TYPE_TELECOM = "TELECOM";
    public static final String TYPE_UNICOM = "UNICOM";
    public static final String TYPE_UNKNOWN = "UNKNOWN";

    /**
     * Returns one of the TYPE_ constants by exact string match on the operator code. A null code,
     * or any code not listed, gives TYPE_UNKNOWN.
     */
    public static String getSimOperatorName(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);/*服务商名称*/
        String ProvidersName = telephonyManager.getSimOperator();
        if (ProvidersName != null) {
            // 中国移动 46000 46002 46007
            if (ProvidersName.equals("46000") || ProvidersName.equals("46002") || ProvidersName.equals("46007")) {
                return TYPE_MOBILE;
                // 中国联通 46001
            } else if (ProvidersName.equals("46001")) {
                return TYPE_UNICOM;
                // 中国电信 46003
            } else if (ProvidersName.equals("46003")) {
                return TYPE_TELECOM;
            }
        }
        return TYPE_UNKNOWN;
    }
}
