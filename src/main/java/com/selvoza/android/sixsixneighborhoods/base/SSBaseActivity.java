/*
 * Base activity on ExBaseAcvitiy that leaves most framework hooks empty for subclasses and adds
 * shared helpers. Requests go to the SSBaseRequest singleton. onResume and onPause bracket a
 * MobclickAgent session, and onPause also clears pending SSToastUtil messages and closes the
 * loading dialog. One lazily built SSLoadingDialog is shared by every showCustomDialog overload
 * and discarded by dissmisCustomDialog. The keyboard helpers act on whichever view has focus.
 * exEndOnCreate and exRelease work as a pair: the first points a WebView static callback's
 * WindowManager at the application one, and the second sets it back to null.
 */
package com.selvoza.android.sixsixneighborhoods.base;

import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.torsano.lib.core.ExBaseAcvitiy;
import com.torsano.lib.core.ExBaseRequest;
import com.torsano.lib.core.entry.ExMessage;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.widget.SSLoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;

/**
 * Activity基类 .
 */
public class SSBaseActivity extends ExBaseAcvitiy {
    /**
     * The single loading dialog. Any showCustomDialog overload creates it on demand, and
     * dissmisCustomDialog nulls it, so the next show builds a new one.
     */
    private SSLoadingDialog mProgressDialog;

    @Override
    protected int exInitLayout() {
        // Returns 0 here; a subclass that has a layout overrides this.
        return 0;
    }

    @Override
    protected void exInitBundle() {

    }

    @Override
    protected void exInitView() {

    }

    @Override
    protected void exInitAfter() {

    }

    @Override
    protected void exEndOnCreate() {
        super.exEndOnCreate();
        // Takes the WindowManager from the application context rather than from this activity, so
        // the static callback keeps no reference tied to this activity.
        setConfigCallback((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
    }

    @Override
    protected void exRelease() {
        // Passes null so the callback holds no WindowManager; if the static callback is absent,
        // setConfigCallback returns without doing anything.
        setConfigCallback(null);
    }

    @Override
    protected void exMessage(int what, Message msg) {

    }

    @Override
    protected ExBaseRequest exRequest() {
        // Every activity gets the same SSBaseRequest; mContext only matters if this is the first
        // call anywhere.
        return SSBaseRequest.getInstance(mContext);
    }

    @Override
    public void exEvent(ExMessage message) {

    }

    @Override
    public void exEventMainThread(ExMessage message) {

    }

    @Override
    public void exEventBackgroundThread(ExMessage message) {

    }

    @Override
    public void exEventAsync(ExMessage message) {

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Clears the SSToastUtil messages queued for this activity before it leaves the
        // foreground.
        SSToastUtil.getInstance().clearCroutonsForActivity(this);
        // The dialog is dismissed and dropped on every pause, so a subclass that wants it visible
        // after resuming must show it again.
        dissmisCustomDialog();
    }

    /**
     * 隐藏软键盘
     *
     * @return 是否隐藏
     */
    protected boolean hideSoftInput() {
        boolean hidden = false;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Needs both a focused view and its window token; with no focus, nothing is hidden and the
        // method returns false.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            hidden = true;
        }
        return hidden;
    }

    /**
     * 强制显示软键盘
     *
     * @return 操作是否成功
     */
    protected boolean showSoftInputForced() {
        boolean shown = false;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            // Passes HIDE_NOT_ALWAYS as the flags argument, which is the only difference from
            // showSoftInput(), which passes 0.
            imm.showSoftInput(getCurrentFocus(), InputMethodManager.HIDE_NOT_ALWAYS);
            shown =  true;
        }
        return shown;
    }

    /**
     * 显示软键盘
     *
     * @return 操作是否成功
     */
    protected boolean showSoftInput() {
        boolean shown = false;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            // Returns true once the request is sent, not whether the keyboard actually appeared.
            imm.showSoftInput(getCurrentFocus(), 0);
            shown = true;
        }
        return shown;
    }

    /**
     * 切换输入框状态
     */
    protected void toggleSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    protected void toggleShowSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles with SHOW_FORCED only when isActive() reports no view active in the input
        // method; otherwise it does nothing.
        if (!imm.isActive()) {
            imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * 显示自定义dialog
     */
    protected void showCustomDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new SSLoadingDialog(this, R.style.dialog);
        }
        // This overload always allows cancel on outside touch, leaves cancelable as it is, and
        // calls show() even if the dialog is already visible.
        mProgressDialog.setCanceledOnTouchOutside(true);
        mProgressDialog.show();
    }

    protected void showCustomDialog(boolean outsideCancel) {
        if (mProgressDialog == null) {
            mProgressDialog = new SSLoadingDialog(this, R.style.dialog);
        }
        mProgressDialog.setCanceledOnTouchOutside(outsideCancel);
        mProgressDialog.show();
    }

    protected void showCustomDialog(boolean outsideCancel, String content, boolean setCancelable) {
        if (mProgressDialog == null) {
            mProgressDialog = new SSLoadingDialog(this, R.style.dialog);
        }
        mProgressDialog.setCanceledOnTouchOutside(outsideCancel);
        mProgressDialog.setCancelable(setCancelable);
        // Skips show when the dialog is already visible, so new content passed on a second call
        // does not update a dialog that is showing.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show(content);
        }
    }

    protected void dissmisCustomDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }


    /**
     * 通过反射替换WebView配置回调中的WindowManager，避免内存泄露.
     */
    private synchronized void setConfigCallback(WindowManager windowManager) {
        // Runs only on SDK level 16 and above; older versions are left untouched.
        if (Build.VERSION.SDK_INT > 15) {
            try {
                Field field;
                // Walks declared field types: WebView.mWebViewCore, then mBrowserFrame on that
                // type, then the static sConfigCallback on that one. No instances are needed until
                // the static read.
                field = WebView.class.getDeclaredField("mWebViewCore");
                field = field.getType().getDeclaredField("mBrowserFrame");
                field = field.getType().getDeclaredField("sConfigCallback");
                field.setAccessible(true);
                // The field is static, so it is read with a null receiver; when it is unset there
                // is nothing to patch.
                Object configCallback = field.get(null);
                if (null == configCallback) {
                    return;
                }
                field = field.getType().getDeclaredField("mWindowManager");
                field.setAccessible(true);
                // Replaces the callback's WindowManager with the argument, which may be null.
                field.set(configCallback, windowManager);
            } catch (Exception e) {
                //反射失败时忽略异常，不影响App运行
            }
        }
    }
}
