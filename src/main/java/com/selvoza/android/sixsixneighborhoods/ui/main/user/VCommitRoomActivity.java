/*
 * Drives the V certification step that collects a unit, room and user type, or shows the current
 * certification status instead. The layout and the view setup both branch on SSAuthValidateUtil's
 * V status: 0 gives the editable form, 2 a pending message, 1 a success message with a link to a
 * customer-service chat. Network replies arrive in onSuccess and onError keyed by the WHAT_
 * request codes, while delayed handler messages come back through exMessage. A successful unit
 * submission forwards to VCommitWaySelectActivity, and a location check either opens
 * PositionAuthAcitvity or, after a short delay, falls back to the same way-selection screen.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.user;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torsano.lib.core.ible.ExNetIble;
import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExLog;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.google.gson.Gson;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.callback.SSLocationCallback;
import com.selvoza.android.sixsixneighborhoods.callback.SSTypeSelectCallback;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.entry.SSLocation;
import com.selvoza.android.sixsixneighborhoods.lib.BaiDuLocation;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSUserNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetUserAuthType;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetUserInfo;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.ui.main.message.ChatActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSAuthValidateUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSNoticeUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.widget.SSLocationAuthDialog;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;
import com.selvoza.android.sixsixneighborhoods.widget.SSTypeSelectDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VCommitRoomActivity extends SSBaseActivity implements ExNetIble, View.OnClickListener {
    private static final String TAG = VCommitRoomActivity.class.getSimpleName();
    /**
     * Intent key for the start type; the value is kept in mStartType and forwarded unchanged to
     * VCommitWaySelectActivity.
     */
    public static final String EXTRA_START_TYPE = TAG + "start_type";

    /**
     * Request codes 1 to 3 tag network calls so onInitNet, onSuccess and onError can tell replies
     * apart; 10001 is a handler message code kept well apart from them.
     */
    private static final int WHAT_GET_VERIFY_TYPE = 1;
    private static final int WHAT_POST_VERIFY_UNIT_INFO = 2;
    private static final int WHAT_POSITION_VERIFY = 3;
    private static final int WHAT_MSG_LOCATE_FAIL = 10001;
    private int mStartType;

    /**
     * Passed as userDef when the type list is fetched because the user tapped the type field, so
     * the reply opens the picker and a failure shows a toast; the prefetch in exInitAfter passes
     * no tag.
     */
    private static final String GO_USER_TYPE = "getUserType";

    @ViewInject(R.id.avc_title_bar)
    private SSTittleBar mTitleBar;

    @ViewInject(R.id.avc_et_unit)
    private EditText mUnitInput;

    @ViewInject(R.id.avc_et_room)
    private EditText mRoomInput;

    @ViewInject(R.id.avc_tv_user_type)
    private TextView mUserTypeInput;

    @ViewInject(R.id.avc_tv_commit)
    private View mCommitBtn;

    @ViewInject(R.id.avs_tv_status)
    private TextView mVStatusView;

    /**
     * Counter for unit submissions; each tap increments it and sends the new value as userDef, and
     * only the reply whose tag equals the current value moves on. For example, after three taps,
     * replies tagged 1 and 2 are ignored and reply 3 proceeds.
     */
    private int mPostIndex = 0;
    /**
     * Certification types from the server, filled once from the first non-empty list and then
     * reused by the picker.
     */
    private ArrayList<NetUserAuthType> mUserTypes = new ArrayList<>();
    /**
     * Type code picked in the dialog and sent with the unit and room; 0 until the user chooses.
     */
    private int mSelectType = 0;

    //=============================================onCreate=========================================

    public static final void start(Activity activity) {
        // Without a type the start type is 1, the same default exInitBundle uses when the extra is
        // missing.
        start(activity, 1);
    }

    public static void start(Activity activity, int type) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_START_TYPE, type);
        ExActivity.getInstance(activity)
                .start(VCommitRoomActivity.class, bundle);
    }

    //=============================================override=========================================

    @Override
    protected int exInitLayout() {
        // Status 0 selects the form layout and any other status the status layout; exInitView
        // checks the same status so it only touches views present in the chosen layout.
        return SSAuthValidateUtil.getInstance().getVAuthStatus() == 0 ?
                R.layout.activity_v_commit_room_info : R.layout.activity_v_commit_status;
    }

    @Override
    protected void exInitBundle() {
        initIble(this, null, null);
        mStartType = getIntent().getIntExtra(EXTRA_START_TYPE, 1);
    }

    @Override
    protected void exInitView() {
        if (SSAuthValidateUtil.getInstance().getVAuthStatus() == 0) {
            // The title string is formatted with the community name and parsed as HTML, so markup
            // in the resource is rendered.
            mTitleBar.getTitle().setText(Html.fromHtml(getString(R.string.v_commiting,
                    SSApplication.getInstance().getAdminUser().userInfo.community.communityName)));

            mUserTypeInput.setOnClickListener(this);
            mCommitBtn.setOnClickListener(this);
            // Both fields share one watcher; it already exists here because field initializers run
            // before this method.
            mUnitInput.addTextChangedListener(mTextWatcher);
            mRoomInput.addTextChangedListener(mTextWatcher);

            // Prefilling triggers the watcher, so the commit button's enabled state reflects the
            // stored unit and room right away.
            mUnitInput.setText(SSApplication.getInstance().getAdminUser().userInfo.roomUnit);
            mRoomInput.setText(SSApplication.getInstance().getAdminUser().userInfo.roomNumber);
        } else {
            mTitleBar.setTitle(R.string.v_commit, true);
            if (SSAuthValidateUtil.getInstance().getVAuthStatus() == 2) {
                mVStatusView.setText(getString(R.string.v_commit_user_checking));
            } else if (SSAuthValidateUtil.getInstance().getVAuthStatus() == 1) {
                // The whole link text is made clickable and appended after the success message;
                // LinkMovementMethod is needed for the span to receive taps.
                SpannableString spannableString = new SpannableString(getString(R.string.v_liuliu));
                MyClickSpan clickSpan = new MyClickSpan();
                spannableString.setSpan(clickSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mVStatusView.setText(R.string.v_commit_user_success);
                mVStatusView.append(spannableString);//添加到TextView
                mVStatusView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    @Override
    protected void exInitAfter() {
        // Prefetches the type list without a userDef tag, so the reply only fills mUserTypes and
        // does not open the picker.
        requestGet(SSUserNet.getInstance().getActionCommon("app/verified/type/<token>/",
                SSApplication.getInstance().getAdminUser().token),
                WHAT_GET_VERIFY_TYPE, true);
    }

    @Override
    public Map<String, String> onInitNet(int what) {
        switch (what) {
            case WHAT_GET_VERIFY_TYPE:
            case WHAT_POST_VERIFY_UNIT_INFO:
            case WHAT_POSITION_VERIFY:
                // All three requests use the same shared parameter map; unknown codes get null.
                return SSGenerateNet.getInstance().generateParamExt();
        }
        return null;
    }

    @Override
    protected void exMessage(int what, Message msg) {
        switch (what) {
            // Fires 500 ms after a location failure; it closes the location dialog and sends the
            // user on to choose another certification way.
            case WHAT_MSG_LOCATE_FAIL:
                SSLocationAuthDialog.getInstance().dismiss();
                VCommitWaySelectActivity.start(this, mStartType);
                break;
        }
    }

    @Override
    public void onSuccess(int what, String result, boolean isCache, String userDef) {
        ExLog.getInstance().e(TAG + " ====> result:{" + result
                + "}/what:{" + what + "}");

        // An empty body ends handling here: the progress dialog is closed and no request branch
        // runs.
        if (ExIs.getInstance().isEmpty(result)) {
            dissmisCustomDialog();
            return;
        }

        RequestResult<?> net = ExConvert.getInstance().getString2Cls(result, RequestResult.class);
        // Status 1 in the result envelope marks success; any other status, or a body that does not
        // parse, falls to the error branch below.
        if (net != null && net.result.status == 1) {
            switch (what) {
                case WHAT_GET_VERIFY_TYPE:
                    dissmisCustomDialog();
                    List<NetUserAuthType> types = ExConvert.getInstance()
                            .getString2List(new Gson().toJson(net.data), NetUserAuthType.class);
                    // The list is filled only while empty, so the first non-empty reply wins and
                    // later replies cannot change the options behind an open picker.
                    if (!ExIs.getInstance().isEmpty(types) && ExIs.getInstance().isEmpty(mUserTypes)) {
                        mUserTypes.clear();
                        mUserTypes.addAll(types);
                    }

                    if (GO_USER_TYPE.equals(userDef))
                        goUserTypeSelect();
                    break;

                case WHAT_POST_VERIFY_UNIT_INFO:
                    // Replies to older submissions carry a smaller tag and are dropped, leaving
                    // the progress dialog open for the latest one.
                    if (Integer.valueOf(userDef) == mPostIndex) {
                        VCommitWaySelectActivity.start(this, mStartType);
                        dissmisCustomDialog();
                    }
                    break;

                case WHAT_POSITION_VERIFY:
                    NetUserInfo userInfo = ExConvert.getInstance()
                            .getString2Cls(new Gson().toJson(net.data), NetUserInfo.class);
                    if (userInfo != null) {
                        // Only vStatus and auth are copied into the cached admin user; saving to
                        // the database runs on a separate thread so this callback is not held up
                        // by it.
                        SSApplication.getInstance().getAdminUser().userInfo.vStatus = userInfo.vStatus;
                        SSApplication.getInstance().getAdminUser().userInfo.auth = userInfo.auth;

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                SSApplication.getInstance().saveUserInfoToDB();
                            }
                        }).start();

                        positionLocateSuccess();
                    } else {
                        positionLocateFail();
                    }
                    break;
            }
        } else {
            // A failed location check goes through positionLocateFail so the delayed redirect
            // still happens; other failures log, toast the server message when there is an
            // envelope, and close the dialog.
            if (what == WHAT_POSITION_VERIFY) {
                positionLocateFail();
            } else {
                if (net == null) {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
                } else {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + net.result.status
                            + "}/message:{" + net.result.message + "}");
                    SSToastUtil.getInstance().showBlackOnTop(this, net.result.message);
                }
                dissmisCustomDialog();
            }
        }
    }

    @Override
    public void onError(int what, int statusCode, String message, String userDef) {
        switch (what) {
            case WHAT_GET_VERIFY_TYPE:
                dissmisCustomDialog();
                // A failed prefetch from exInitAfter only closes the dialog; the network error
                // toast appears only for a fetch the user triggered.
                if (GO_USER_TYPE.equals(userDef))
                    SSToastUtil.getInstance().showBlackOnTop(this, R.string.tip_net_error);
                break;

            case WHAT_POSITION_VERIFY:
                positionLocateFail();
                break;

            case WHAT_POST_VERIFY_UNIT_INFO:
                dissmisCustomDialog();
                SSToastUtil.getInstance().showBlackOnTop(this, R.string.tip_net_error);
                break;

        }
    }

    //=============================================V认证===============================================

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avc_tv_user_type:
                // With no cached types the list is fetched first and the picker opens from
                // onSuccess; otherwise it opens at once.
                if (ExIs.getInstance().isEmpty(mUserTypes)) {
                    showCustomDialog();
                    requestGet(SSUserNet.getInstance().getActionCommon("app/verified/type/<token>/",
                            SSApplication.getInstance().getAdminUser().token),
                            WHAT_GET_VERIFY_TYPE, true, GO_USER_TYPE);
                } else {
                    goUserTypeSelect();
                }
                break;

            case R.id.avc_tv_commit:
                // Cancels any pending location-failure redirect so it cannot open the
                // way-selection screen while this submission is running.
                mHandler.removeMessages(WHAT_MSG_LOCATE_FAIL);
                showCustomDialog();
                mPostIndex++;
                String body = SSUserNet.getInstance().getBodyCommunityUnit(
                        mUnitInput.getText().toString().trim(),
                        mRoomInput.getText().toString(),
                        mSelectType);
                requestPostByBody(SSUserNet.getInstance().getActionCommon("app/verified/profile/<token>/",
                        SSApplication.getInstance().getAdminUser().token),
                        body, WHAT_POST_VERIFY_UNIT_INFO, true, String.valueOf(mPostIndex));
                break;
        }
    }

    private void goUserTypeSelect() {
        // The picker lists each type's value as its label and preselects the entry whose type
        // equals mSelectType, defaulting to the first; with types 3 and 5 and mSelectType 5 it
        // opens on index 1.
        SSTypeSelectDialog dialog = SSTypeSelectDialog.getInstance(this).showSelectDialog();
        ArrayList<String> types = new ArrayList<>();
        int index = 0;
        for (int i = 0; i < mUserTypes.size(); i++) {
            if (mSelectType == mUserTypes.get(i).type) {
                index = i;
            }
            types.add(mUserTypes.get(i).value);
        }
        dialog.setItemSelect(types,
                index, new SSTypeSelectCallback() {
                    @Override
                    public void onSelect(int select) {
                        // The chosen position indexes back into mUserTypes, so the list must not
                        // change between opening the picker and choosing.
                        mSelectType = mUserTypes.get(select).type;
                        mUserTypeInput.setText(mUserTypes.get(select).value);
                    }
                });
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Commit stays disabled while either trimmed field is empty; a room of only spaces
            // counts as empty.
            if (ExIs.getInstance().isEmpty(mUnitInput.getText().toString().trim())
                    || ExIs.getInstance().isEmpty(mRoomInput.getText().toString().trim())) {
                mCommitBtn.setEnabled(false);
            } else {
                mCommitBtn.setEnabled(true);
            }
        }
    };

    //=============================================位置认证=============================================

    private void startLocation() {
        // The callback is cleared after its first delivery, so one location request produces at
        // most one verification post.
        BaiDuLocation.getInstance().setCallBack(new SSLocationCallback() {
            @Override
            public void onLocation(SSLocation location) {
                if (location != null) {
                    // Builds the body from the community id and the location's y and x values, in
                    // that order.
                    String body = SSUserNet.getInstance().getBodyPositionVerified(
                            SSApplication.getInstance().getAdminUser().userInfo.community.objId,
                            location.y, location.x);
                    requestPostByBody(SSUserNet.getInstance().getActionCommon("app/verified/way/location/<token>/",
                            SSApplication.getInstance().getAdminUser().token),
                            body, WHAT_POSITION_VERIFY, true);
                } else {
                    // A null location is handled the same way as a failed check.
                    positionLocateFail();
                }

                BaiDuLocation.getInstance().setCallBack(null);
            }
        });
        BaiDuLocation.getInstance().request();
    }

    private void positionLocateFail() {
        SSLocationAuthDialog.getInstance().setStatusFail();
        // Removing the pending message first means repeated failures schedule a single redirect,
        // 500 ms after the latest failure.
        mHandler.removeMessages(WHAT_MSG_LOCATE_FAIL);
        mHandler.sendEmptyMessageDelayed(WHAT_MSG_LOCATE_FAIL, 500);
    }

    private void positionLocateSuccess() {
        // On success the position screen opens with type 1 and this screen finishes so it is not
        // left in the back stack.
        PositionAuthAcitvity.start(this, 1);
        finish();
    }

    //=============================================V认证===============================================

    private class MyClickSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getResources().getColor(R.color.ss_f7744a));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            // Opens a chat with the customer-service account when SSNoticeUtil has one, otherwise
            // shows a network error toast.
            if (SSNoticeUtil.getInstance().isCustomServiceExist()) {
                ChatActivity.start(VCommitRoomActivity.this,
                        SSNoticeUtil.getInstance().getCustomServiceId(), 1);
            } else {
                SSToastUtil.getInstance().showBlackOnTop(VCommitRoomActivity.this,
                        R.string.common_default_net_error);
            }
        }
    }
}
