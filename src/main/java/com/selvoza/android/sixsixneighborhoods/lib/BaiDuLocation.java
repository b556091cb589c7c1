/*
 * Gets the device position from the platform LocationManager and turns it into an SSLocation with
 * longitude, latitude and, when a Geocoder is present, address fields. Each result goes to one
 * shared callback. request can deliver twice: once for the freshest cached fix and again when a
 * provider answers its one-shot request. If nothing arrives within the timeout, the last stored
 * result is delivered instead. Provider fixes, the timeout and geocoder results arrive on the main
 * looper. The singleton keeps the callback and the last non-null result across requests.
 */
package com.selvoza.android.sixsixneighborhoods.lib;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.torsano.lib.core.utils.ExLog;
import com.selvoza.android.sixsixneighborhoods.callback.SSLocationCallback;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.entry.SSLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 定位: 通过系统 LocationManager 取设备位置(网络、GPS), 再用 Geocoder 取地址
 * <p>
 * request() 先回调最近一次已知位置, 同时请求一次新位置; 没有可用的定位方式或超时没有结果时回调null。
 * 结果保存在 getResult()。
 */
public class BaiDuLocation {

    public static final String TAG = BaiDuLocation.class.getSimpleName();

    /**
     * 等待新位置的最长时间(毫秒)
     */
    private static final long TIMEOUT = 15000;

    /**
     * Created on the first getInstance call.
     */
    private static BaiDuLocation INSTANCE;

    private LocationManager mLocationManager;
    private SSLocationCallback mCallBack;
    /**
     * Last non-null delivered location; a null delivery leaves it unchanged.
     */
    private SSLocation mResult;
    /**
     * Main-looper handler that runs the timeout and receives geocoder results posted from the
     * worker thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * 本次请求是否已回调过
     */
    private boolean isDelivered;
    /**
     * One-shot listeners for the current request, one per enabled provider. They are cleared on
     * the first fix or on timeout.
     */
    private final List<LocationListener> mListeners = new ArrayList<LocationListener>();

    public static BaiDuLocation getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new BaiDuLocation();
        }
        return INSTANCE;
    }

    /**
     * 初始化定位服务
     */
    public void init() {
        // Without an application context the manager stays null, and request then delivers null.
        Context context = SSApplication.getContext();
        if (context != null) {
            mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
    }

    public void setCallBack(SSLocationCallback callBack) {
        mCallBack = callBack;
    }

    /**
     * 最近一次定位结果, 没有时为null
     */
    public SSLocation getResult() {
        return mResult;
    }

    /**
     * 发起定位
     */
    public void request() {
        if (mLocationManager == null) {
            // init is retried here, so a request can still work after an earlier init found no
            // context.
            init();
        }
        // The delivered flag is reset for each request, and a timeout left over from an earlier
        // request is cancelled so it can't fire for this one.
        isDelivered = false;
        mHandler.removeCallbacks(mTimeoutRunnable);
        if (mLocationManager == null) {
            deliver(null);
            return;
        }
        try {
            // The cached fix goes out first for a fast answer. It is not final, and the fresh
            // request below still runs when a provider is enabled.
            Location last = getLastKnownLocation();
            if (last != null) {
                onNewLocation(last);
            }
            List<String> providers = new ArrayList<String>();
            // Only network and GPS are used, and each must exist on the device and be switched on.
            for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
                if (mLocationManager.getAllProviders().contains(provider)
                        && mLocationManager.isProviderEnabled(provider)) {
                    providers.add(provider);
                }
            }
            if (providers.isEmpty()) {
                // With a cached fix but no live provider, the cached fix is the only answer.
                // Otherwise null tells the caller that no position is available.
                if (last == null) {
                    deliver(null);
                }
                return;
            }
            // Listeners left from a previous request are removed before the new ones are
            // registered.
            removeListeners();
            for (String provider : providers) {
                LocationListener listener = new SingleListener();
                mListeners.add(listener);
                // Each provider gets a single update delivered on the main looper. The first to
                // answer removes all the listeners.
                mLocationManager.requestSingleUpdate(provider, listener, Looper.getMainLooper());
            }
            // After 15000 ms with no fix, the timeout removes the listeners and may resend the
            // stored result.
            mHandler.postDelayed(mTimeoutRunnable, TIMEOUT);
        } catch (SecurityException e) {
            // 没有定位权限
            ExLog.getInstance().e(TAG, "location permission denied");
            // On a permission failure the caller gets the last stored result, which is null if
            // nothing was ever delivered.
            deliver(mResult);
        } catch (RuntimeException e) {
            ExLog.getInstance().e(TAG, "location request failed");
            deliver(mResult);
        }
    }

    /**
     * Picks the newest cached fix by getTime across every provider, not just network and GPS, and
     * returns null when none has one. For example, a 10:00 network fix beats a 09:55 GPS fix.
     */
    private Location getLastKnownLocation() {
        Location best = null;
        for (String provider : mLocationManager.getAllProviders()) {
            Location l = mLocationManager.getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime())) {
                best = l;
            }
        }
        return best;
    }

    private final Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            removeListeners();
            // If anything was already delivered for this request, such as the cached fix, the
            // timeout stays silent. Otherwise it resends the previous stored result, which may be
            // null.
            if (!isDelivered) {
                deliver(mResult);
            }
        }
    };

    private void removeListeners() {
        if (mLocationManager != null) {
            for (LocationListener listener : mListeners) {
                mLocationManager.removeUpdates(listener);
            }
        }
        mListeners.clear();
    }

    private class SingleListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            // The first fix cancels the timeout and removes every listener, which also withdraws
            // the other provider's pending request.
            mHandler.removeCallbacks(mTimeoutRunnable);
            removeListeners();
            onNewLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }

    /**
     * x = 经度, y = 纬度; 地址在后台线程用 Geocoder 取得后回到主线程回调
     */
    private void onNewLocation(final Location location) {
        final SSLocation result = new SSLocation();
        result.x = location.getLongitude();
        result.y = location.getLatitude();
        final Context context = SSApplication.getContext();
        // Without a context or a Geocoder backend, the coordinates go out at once with no address
        // fields set.
        if (context == null || !Geocoder.isPresent()) {
            deliver(result);
            return;
        }
        // Geocoder lookups block, so they run on a new thread rather than on the main looper.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // getFromLocation takes latitude then longitude, hence y before x, and asks
                    // for at most one address.
                    List<Address> addresses = new Geocoder(context, Locale.getDefault())
                            .getFromLocation(result.y, result.x, 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        Address address = addresses.get(0);
                        // The first address line is used only when the address has at least one
                        // line. Province, city and area become empty strings when they are
                        // missing.
                        if (address.getMaxAddressLineIndex() >= 0 && address.getAddressLine(0) != null) {
                            result.address = address.getAddressLine(0);
                        }
                        result.province = address.getAdminArea() == null ? "" : address.getAdminArea();
                        result.city = address.getLocality() == null ? "" : address.getLocality();
                        result.area = address.getSubLocality() == null ? "" : address.getSubLocality();
                    }
                } catch (Exception e) {
                    // A geocoder failure is logged, and the coordinates are still delivered
                    // without address fields.
                    ExLog.getInstance().e(TAG, "geocoder failed");
                }
                // Posting to the main handler keeps deliver, mResult and the callback on the main
                // thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(result);
                    }
                });
            }
        }).start();
    }

    private void deliver(SSLocation location) {
        // A null result still reaches the callback but never replaces the stored one.
        if (location != null) {
            mResult = location;
        }
        isDelivered = true;
        if (mCallBack != null) {
            mCallBack.onLocation(location);
        }
    }
}
