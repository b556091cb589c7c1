/*
 * Builds the online-shopping paths and detail-page parameters. The paths substitute a token or a
 * package version. The detail parameters extend SSGenerateNet's shared URL parameters, so they
 * carry the same token, device id and version data. The instance is created lazily.
 */
package com.selvoza.android.sixsixneighborhoods.net;

import com.torsano.lib.core.utils.ExIs;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseNet;

import java.util.Map;

/**
 * 网购网络管理类
 */
public class SSMarketNet extends SSBaseNet {

    public static final String TAG = SSMarketNet.class.getSimpleName();

    private static SSMarketNet INSTANCE = null;

    /**
     * 获取全局对象
     */
    public static SSMarketNet getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SSMarketNet();
        }
        return INSTANCE;
    }

    /**
     * Action 获取最新点米网购的
     */
    public String getActionCommon(String action, String token) {
        return action.replace("<token>", token);
    }

    /**
     * Action 获取网购H5的PKG
     */
    public String getActionH5Pkg(String action, String version) {
        // Fills <version> with the given version string. Nothing else is substituted.
        return action.replace("<version>", version);
    }

    /**
     * 网购详情页面H5使用的
     */
    public Map<String, String> getMarketDetailUrlParams(String goodsId, String clickSource) {
        // Starts from SSGenerateNet's URL parameters, so it needs an admin user in SSApplication.
        // goodsId is always added, and clickSource only when non-empty.
        Map<String, String> param = SSGenerateNet.getInstance().getGenerateUrlParams();
        param.put("goodsId", goodsId);
        if (!ExIs.getInstance().isEmpty(clickSource)) {
            param.put("clickSource", clickSource);
        }
        return param;
    }
}
