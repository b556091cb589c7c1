/*
 * Assembles the common request data and full request URLs from application state. The overloads of
 * generateParamExt all end in generateParamExt(clickSource, token), which builds a fresh map with
 * version name and code, platform "android" and channel id, plus clickSource and token when
 * non-empty. The cache, sort-rule and direction variants add their keys on top of that map. The
 * URL builders join generateUrlByAction's host/path/device-id string with one of these maps
 * through ExString.getGenerateUrl. Methods that read getAdminUser().token need a logged-in admin
 * user to be present in SSApplication.
 */
package com.selvoza.android.sixsixneighborhoods.net;

import com.torsano.lib.core.utils.ExDevice;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExString;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseNet;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * 函数统一产生的网络链接
 */
public class SSGenerateNet extends SSBaseNet {


    private static SSGenerateNet INSTANCE = null;

    /**
     * These constants are the sortrule values for generateParamExtWithSortRule. Note that
     * SORTRULE_DATA holds "date".
     */
    public static final String SORTRULE_SMART = "smart";
    public static final String SORTRULE_DATA = "date";
    public static final String SORTRULE_LASTREPLY = "lastreply";
    public static final String SORTRULE_RELEASE = "release";

    /**
     * 获取全局对象
     */
    public static SSGenerateNet getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SSGenerateNet();
        }
        return INSTANCE;
    }

    /**
     * 产生默认
     */
    public HashMap<String, String> generateParamExt() {
        // Delegates to the (null) overload, which passes (null, null), so only the four base keys
        // are present.
        return generateParamExt(null);
    }

    /**
     * 通用请求参数
     *
     * @param clickSource 当前点米业务
     */
    public HashMap<String, String> generateParamExt(String clickSource) {
        return generateParamExt(clickSource, null);
    }

    /**
     * 通用请求参数
     */
    public HashMap<String, String> generateParamExtToken() {
        // Reads the admin user's token at call time. A null admin user throws NullPointerException
        // here.
        return generateParamExt(null, SSApplication.getInstance().getAdminUser().token);
    }

    /**
     * 通用请求参数
     */
    public HashMap<String, String> generateParamExt(String clickSource, String token) {
        // Each call builds a new map, so adding keys to one result does not affect any other.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("vname", ExDevice.getInstance().getVersionName(SSApplication.getContext()));
        // The version code is turned into text by concatenation.
        params.put("vcode", ExDevice.getInstance().getVersionCode(SSApplication.getContext()) + "");
        params.put("type", "android");
        params.put("channelId", SSApplication.getInstance().getChannelId());

        if (!ExIs.getInstance().isEmpty(clickSource)) {
            params.put("clickSource", clickSource);
        }
        if (!ExIs.getInstance().isEmpty(token)) {
            params.put("token", token);
        }
        return params;
    }

    /**
     * 特定请求参数
     */
    public HashMap<String, String> generateParamExtCache(String clickSource, String cacheGroupKey) {
        // Starts from the base map with clickSource. cacheGroupKey is added only when non-empty.
        HashMap<String, String> params = generateParamExt(clickSource);

        if (!ExIs.getInstance().isEmpty(cacheGroupKey)) {
            params.put("cacheGroupKey", cacheGroupKey);
        }
        return params;
    }

    /**
     * 特定请求参数
     */
    public HashMap<String, String> generateParamExtWithSortRule(
            String sortrule, String clickSource) {
        // Uses the cache variant with a null cacheGroupKey, so the result holds at most the base
        // keys, sortrule and clickSource.
        return generateParamExtWithSortRuleCache(sortrule, clickSource, null);
    }

    /**
     * 特定请求参数
     */
    public HashMap<String, String> generateParamExtWithSortRuleCache(String sortrule, String clickSource,
            String cacheGroupKey) {
        HashMap<String, String> params = generateParamExt(clickSource);
        if (!ExIs.getInstance().isEmpty(sortrule)) {
            params.put("sortrule", sortrule);
        }
        if (!ExIs.getInstance().isEmpty(cacheGroupKey)) {
            params.put("cacheGroupKey", cacheGroupKey);
        }
        return params;
    }

    /**
     * 特定请求参数
     */
    public HashMap<String, String> generateParamExtWithSortRuleCache(String category, String parentCommunity,
            boolean isTop, String clickSource, String cacheGroupKey) {
        // Unlike the other builders, this one always includes the admin token, so it fails in the
        // same way as generateParamExtToken when there is no admin user.
        HashMap<String, String> params = generateParamExt(clickSource, SSApplication.getInstance().getAdminUser().token);
        // direction is always present: "top" when isTop is true, otherwise "down".
        if (isTop) {
            params.put("direction", "top");
        } else {
            params.put("direction", "down");
        }
        if (!ExIs.getInstance().isEmpty(category)) {
            params.put("category", category);
        }
        // parentCommunity is sent only when category is exactly "parent". For example, ("parent",
        // "c1") adds both keys, while ("all", "c1") drops "c1".
        if ("parent".equals(category) && !ExIs.getInstance().isEmpty(parentCommunity)) {
            params.put("parentCommunity", parentCommunity);
        }
        if (!ExIs.getInstance().isEmpty(cacheGroupKey)) {
            params.put("cacheGroupKey", cacheGroupKey);
        }
        return params;
    }

    /**
     * 生成url
     */
    public String generateUrlByAction(String action) {
        StringBuffer sb = new StringBuffer();
        // The device id is appended right after the action with no separator, so the action must
        // end where the id belongs. For example, action "notice/list/" gives host +
        // "/rest/v1.0/notice/list/" + deviceId.
        sb.append(SSApplication.getInstance().mServerHostUrl).append("/rest/v1.0/").append(action)
                .append(ExDevice.getInstance().getDeviceId(SSApplication.getContext()));
        return sb.toString();
    }

    /**
     * 生成网络请求路径
     */
    public String generateParamExtUrl(String action) {
        // Uses the base parameters with no clickSource and no token.
        return ExString.getInstance().getGenerateUrl(generateUrlByAction(action),
                getInstance().generateParamExt(null));
    }

    /**
     * 生成网络请求路径
     */
    public String generateParamExtWithSortRuleUrl(String action, String sortRule) {
        // The sort rule is the only extra parameter on top of the base parameters.
        return ExString.getInstance().getGenerateUrl(generateUrlByAction(action),
                getInstance().generateParamExtWithSortRule(sortRule, null));
    }

    /**
     * 生成body参数
     */
    public String getBody() {
        // Starts from an empty HashMap, not from generateParam, so the body holds only type
        // "android".
        Map<String, String> map = new HashMap<>();
        map.put("type", "android");
        return getBodySign(map);
    }

    /**
     * 替换action中的token类型
     */
    public String replaceToken(String action, String token) {
        return action.replace("<token>", token);
    }

    /**
     * 点米url里面
     */
    public Map<String, String> getGenerateUrlParams() {
        // Builds on generateParam and adds token, device id, platform, version code and channel
        // id. Here the version code comes from SSApplication, not from ExDevice.
        Map<String, String> param = generateParam();
        param.put("token", SSApplication.getInstance().getAdminUser().token);
        param.put("deviceId", ExDevice.getInstance().getDeviceId(SSApplication.getContext()));
        param.put("type", "android");
        param.put("vcode", String.valueOf(SSApplication.getInstance().getVersionCode()));
        param.put("channelId", SSApplication.getInstance().getChannelId());
        return param;
    }

    public Map<String, String> getGenerateUrlParams(String clickSource) {
        Map<String, String> param = getGenerateUrlParams();
        // Adds clickSource only when non-empty. Otherwise the map is the same as the one from the
        // no-argument form.
        if (!ExIs.getInstance().isEmpty(clickSource)) {
            param.put("clickSource", clickSource);
        }
        return param;
    }

    /**
     * 公告跳转H5网址使用
     */
    public Map<String, String> getNoticeH5Params(String contentId) {
        // contentId is added only when non-empty. Everything else comes from getGenerateUrlParams.
        Map<String, String> param = getGenerateUrlParams();
        if (!ExIs.getInstance().isEmpty(contentId)) {
            param.put("contentId", contentId);
        }
        return param;
    }

}
