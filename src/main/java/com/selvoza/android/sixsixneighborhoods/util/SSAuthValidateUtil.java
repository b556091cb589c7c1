/*
 * Checks whether the logged-in admin user may use a feature and, if not, sends them into the
 * verification flow. Status and permissions are read from and written to SSApplication's admin
 * user info, so every method needs that user to exist. A vStatus of 1 counts as verified. A status
 * of 0 opens VCommitSelectActivity, and any other value opens VCommitRoomActivity directly.
 */
package com.selvoza.android.sixsixneighborhoods.util;

import android.app.Activity;

import com.torsano.lib.core.utils.ExIs;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.VCommitRoomActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.VCommitSelectActivity;

import java.util.HashSet;
import java.util.Set;

public class SSAuthValidateUtil {
    public static final String TAG = SSAuthValidateUtil.class.getSimpleName();
    private static SSAuthValidateUtil INSTANCE;

    public static SSAuthValidateUtil getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SSAuthValidateUtil();
        }
        return INSTANCE;
    }


    public void startActivityV(Activity mContext) {
        if (getVAuthStatus() == 0) {//未提交开启选择
            VCommitSelectActivity.start(mContext);
        } else {
            startActivityVDirect(mContext);
        }
    }

    public void startActivityVDirect(Activity mContext) {
        VCommitRoomActivity.start(mContext);
    }


    public int getVAuthStatus() {
        return SSApplication.getInstance().getAdminUser().userInfo.vStatus;
    }

    /**
     * Keeps authenticationStatus in step with vStatus: only 1 sets it true. For example, 2 stores
     * vStatus 2 with authenticationStatus false.
     */
    public void setVAuthStatus(int type) {
        if (type == 1) { //是认证会员
            SSApplication.getInstance().getAdminUser().userInfo.authenticationStatus = true;
        } else {
            SSApplication.getInstance().getAdminUser().userInfo.authenticationStatus = false;
        }
        SSApplication.getInstance().getAdminUser().userInfo.vStatus = type;
    }

    /**
     * 是否认证会员
     */
    public boolean isVAuth() {
        return getVAuthStatus() == 1;
    }


    /**
     * 权限检查
     */
    public boolean checkPermission(String function) {
        // Permission is granted only when ExIs finds both the user's auth collection and the
        // function name non-empty, and the name is one of the auth entries.
        boolean isPermission = false;
        if (!ExIs.getInstance().isEmpty(SSApplication.getInstance().getAdminUser().userInfo.auth)
                && !ExIs.getInstance().isEmpty(function)) {
            Set<String> set = new HashSet<>();
            set.addAll(SSApplication.getInstance().getAdminUser().userInfo.auth);
            if (set.contains(function)) {
                isPermission = true;
            }
        }
        return isPermission;
    }

    /**
     * 是否认证会员或者权限检查
     */
    public boolean checkVAuthOrPermission(String function) {
        return isVAuth() || checkPermission(function);
    }

    /**
     * 是否认证会员或者权限检查，不符合，跳转认证流程
     */
    public boolean checkPermissionAndStartActivity(Activity mContext, String function) {
        // Returns true with no side effect when allowed. Otherwise it opens the screen chosen by
        // startActivityV and returns false.
        if (checkVAuthOrPermission(function)) {
            return true;
        } else {
            startActivityV(mContext);
            return false;
        }
    }
}
