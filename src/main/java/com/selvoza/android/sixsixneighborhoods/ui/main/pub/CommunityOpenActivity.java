/*
 * Lets the user apply to open a community in a chosen city through a form with a name, an address
 * and an optional contact, with the address prefilled from a Baidu location fix. start packs the
 * select type, city name and city id into the launch bundle, exInitBundle reads them back, and
 * exInitView puts the city name on the title bar. A valid submit shows a progress dialog and posts
 * the form, and onSuccess then branches on the request code. For a submit it shows a confirmation
 * dialog and schedules a handler message, so CommApplyingActivity opens either when the dialog is
 * dismissed or when the delayed message arrives.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.pub;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.torsano.lib.core.ible.ExNetIble;
import com.torsano.lib.core.ible.ExReceiveIble;
import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExLog;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.google.gson.Gson;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.callback.SSLocationCallback;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.entry.SSLocation;
import com.selvoza.android.sixsixneighborhoods.lib.BaiDuLocation;
import com.selvoza.android.sixsixneighborhoods.listener.SSOnFocusChangeListener;
import com.selvoza.android.sixsixneighborhoods.listener.SSTextWatcher;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSUserNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetCommunity;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.CommApplyingActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.util.ext.Utility;
import com.selvoza.android.sixsixneighborhoods.widget.SSCommSubmitDialog;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;

import java.util.HashMap;
import java.util.Map;

/**
 * @des 小区开通or开发
 */
public class CommunityOpenActivity extends SSBaseActivity implements ExNetIble, ExReceiveIble, View.OnClickListener {

    public static final String TAG = CommunityOpenActivity.class.getSimpleName();

    /**
     * Prefixed with TAG to keep these keys apart from other screens' extras, while the select type
     * reuses CitySelectActivity's key so both screens read the same value.
     */
    private static final String EXTRA_CITY_NAME = TAG + ".city.name";
    private static final String EXTRA_CITY_ID = TAG + ".city.id";

    @ViewInject(R.id.pub_bar_title)
    private SSTittleBar mTbTitle;
    @ViewInject(R.id.aco_et_name)
    private EditText mEtName;
    @ViewInject(R.id.aco_iv_clear_name)
    private ImageView mIvClearName;

    @ViewInject(R.id.aco_et_address)
    private EditText mEtAddress;
    @ViewInject(R.id.aco_iv_locate_btn)
    private ImageView mLocateBtn;

    @ViewInject(R.id.aco_et_content)
    private EditText mEtContent;

    @ViewInject(R.id.aco_tv_submit_btn)
    private View mSubmitBtn;

    private String mCityName;
    private String mCityId;
    /**
     * Read with a default of 1 when the extra is missing, sent to the server as 2 when it is 3 and
     * as 1 otherwise, and passed on to CommApplyingActivity unchanged.
     */
    private int mSelectType;

    public static void start(Activity activity, int selectType, String cityName, String cityId) {
        Bundle mBundle = new Bundle();
        mBundle.putInt(CitySelectActivity.EXTRA_SELECT_TYPE, selectType);
        mBundle.putString(EXTRA_CITY_NAME, cityName);
        mBundle.putString(EXTRA_CITY_ID, cityId);
        ExActivity.getInstance(activity).start(CommunityOpenActivity.class, mBundle);
    }

    @Override
    protected int exInitLayout() {
        return R.layout.activity_community_open;
    }

    @Override
    protected void exInitBundle() {
        // Hands this activity to initIble, which it implements as both ExNetIble and
        // ExReceiveIble, before any request can be made.
        initIble(this, this, null);
        Intent mIntent = getIntent();
        mCityName = mIntent.getStringExtra(EXTRA_CITY_NAME);
        mCityId = mIntent.getStringExtra(EXTRA_CITY_ID);
        mSelectType = mIntent.getIntExtra(CitySelectActivity.EXTRA_SELECT_TYPE, 1);
    }

    @Override
    protected void exInitView() {
        mTbTitle.setTitle(R.string.title_select_community_open, true);
        mTbTitle.getExt().setTextSize(16);
        // The title bar's extra text shows the city passed in by start, at a smaller size than the
        // title.
        mTbTitle.getExt().setText(mCityName);

        mIvClearName.setOnClickListener(this);
        mLocateBtn.setOnClickListener(this);
        mSubmitBtn.setOnClickListener(this);

        // The clear icon is given to both the text watcher and the focus listener, so changes to
        // the name field and its focus both reach it.
        mEtName.addTextChangedListener(new SSTextWatcher(mIvClearName));
        mEtName.setOnFocusChangeListener(new SSOnFocusChangeListener(mIvClearName));
    }

    @Override
    protected void exInitAfter() {
        getLocation();
    }

    public void getLocation() {
        // The callback is set before request() so the first fix is not missed, and each call to
        // getLocation sets it again.
        BaiDuLocation.getInstance().setCallBack(new SSLocationCallback() {
            @Override
            public void onLocation(SSLocation location) {
                // A null location or an empty address leaves whatever the user typed in the field;
                // otherwise the cursor is moved to the end of the filled text.
                if (null != location && !ExIs.getInstance().isEmpty(location.address)) {
                    mEtAddress.setText(location.address);
                    mEtAddress.setSelection(mEtAddress.getText().length());
                }
                // Clearing the callback after the first result stops later fixes from overwriting
                // an address the user has since edited.
                BaiDuLocation.getInstance().setCallBack(null);
            }
        });
        BaiDuLocation.getInstance().request();
    }

    @Override
    protected void exMessage(int what, Message message) {
        switch (what) {
            // Posted two seconds after a successful submit; the dialog's dismiss listener removes
            // it if the dismiss comes first, so the applying screen is not started a second time.
            case WHAT_MSG_GO_APPLYING:
                CommApplyingActivity.start(this, mEtName.getText().toString().trim(), mSelectType);
                finish();
                break;
            case WHAT_MSG_FINISH:
                finish();
                break;
        }
    }

    private static final int WHAT_DO_SUBMIT_COMMUNITY_OPEN = 0x01;
    private static final int WHAT_DO_USER_PLAY_PLAY = 0x06;

    /**
     * The offset of 10000 keeps handler message codes apart from the request codes above, so 10001
     * never collides with the submit code 1.
     */
    private static final int WHAT_MSG_GO_APPLYING = 0x01 + 10000;
    private static final int WHAT_MSG_FINISH = 0x02 + 10000;

    @Override
    public Map<String, String> onInitNet(int what) {
        // Codes other than the two requests return null.
        Map<String, String> params = null;
        switch (what) {
            case WHAT_DO_SUBMIT_COMMUNITY_OPEN:
            case WHAT_DO_USER_PLAY_PLAY:
                params = SSGenerateNet.getInstance().generateParamExt();
                break;
        }
        return params;
    }

    @Override
    public void onSuccess(int what, String result, boolean cache, String userDef) {
        ExLog.getInstance().e(TAG + " ====> result:{" + result + "}/what:{" + what + "}");
        // An empty result is ignored entirely, with no dialog dismissed and no toast shown.
        if (!ExIs.getInstance().isEmpty(result)) {
            RequestResult<?> net = (RequestResult<?>) ExConvert.getInstance().getString2Cls(result,
                    RequestResult.class);
            dissmisCustomDialog();
            // A status of 1 marks success; only then is the request code used to decide what to
            // do.
            if (null != net && net.result.status == 1) {
                switch (what) {
                    case WHAT_DO_SUBMIT_COMMUNITY_OPEN:
                        dissmisCustomDialog();
                        SSCommSubmitDialog.getInstance().show(this, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Cancels the pending two-second message so the applying screen is
                                // started once, from here.
                                mHandler.removeMessages(WHAT_MSG_GO_APPLYING);
                                CommApplyingActivity.start(CommunityOpenActivity.this, mEtName.getText().toString
                                        ().trim(), mSelectType);
                                CommunityOpenActivity.this.finish();
                            }
                        });
                        // If the dialog is not dismissed first, the handler opens the applying
                        // screen after 2000 ms through exMessage.
                        mHandler.sendEmptyMessageDelayed(WHAT_MSG_GO_APPLYING,2000L);
                        break;
                    case WHAT_DO_USER_PLAY_PLAY:
                        // The result is parsed without a concrete data type, so data is serialised
                        // back to JSON with Gson and parsed again as NetCommunity.
                        NetCommunity mCommunity = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data),
                                NetCommunity.class);
                        // Only a community with a non-empty objId is stored on the admin user,
                        // saved to the database and followed by MainActivity; the screen finishes
                        // either way.
                        if (!ExIs.getInstance().isEmpty(mCommunity.objId)) {
                            SSApplication.getInstance().getAdminUser().userInfo.community = mCommunity;
                            SSApplication.getInstance().saveUserInfoToDB();
                            MainActivity.start(mActivity);
                        }
                        finish();
                        break;
                }
            } else {
                // A null parse is only logged, while a parsed failure also shows the server's
                // message to the user.
                if (null == net) {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
                } else {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + net.result.status + "}/message:{" +
                            net.result.message + "}");
                    SSToastUtil.getInstance().showBlackOnTop(this, net.result.message);
                }
            }
        }
    }

    @Override
    public void onError(int what, int error, String message, String userDef) {
        // Any network error dismisses the dialog and shows one generic message, whatever the error
        // code.
        dissmisCustomDialog();
        ExLog.getInstance().e("Exception " + TAG + "=e{" + error + "}/mesaage{" + message +
                "}/what{" + what + "}");
        SSToastUtil.getInstance().showBlackOnTop(this, R.string.tip_net_error);
    }

    @Override
    public String[] onInitReceive() {
        // An empty array means this screen listens for no broadcasts, so onReceive has nothing to
        // handle.
        return new String[0];
    }

    @Override
    public void onReceive(Intent intent) {

    }

    @Override
    public void onClick(View v) {
        // Clicks that come too soon after the last one are dropped, which keeps a double tap from
        // sending the form twice.
        if (!Utility.isFastClick()) {
            switch (v.getId()) {
                case R.id.aco_iv_clear_name:
                    mEtName.setText("");
                    break;
                case R.id.aco_iv_clear_phone:
                    mEtAddress.setText("");
                    break;
                case R.id.aco_iv_locate_btn:
                    getLocation();
                    break;
                case R.id.aco_tv_submit_btn: // 提交
                case R.id.pub_tv_ext:
                    hideSoftInput();
                    String communityName = mEtName.getText().toString().trim();
                    String communityAddress = mEtAddress.getText().toString().trim();
                    String linkPhone = mEtContent.getText().toString().trim();
                    // Name and address are required and checked in that order, so only the first
                    // missing one is reported; the contact text may be empty.
                    if (ExIs.getInstance().isEmpty(communityName)) {
                        SSToastUtil.getInstance().showRedOnTop(this, R.string.tip_community_name_not_empty);
                    } else if (ExIs.getInstance().isEmpty(communityAddress)) {
                        SSToastUtil.getInstance().showRedOnTop(this, R.string.tip_community_address_not_empty);
                    } else {
                        showCustomDialog();
                        // The type argument maps select type 3 to 2 and every other value to 1, so
                        // a select type of 1 or 2 both send 1.
                        String requestParams = SSUserNet.getInstance().getBodyCommunitySubmit(mSelectType == 3 ? 2 : 1, mCityId,
                                "", communityName, communityAddress, linkPhone);
                        // The action is built from the application path template and the admin
                        // user's token, then posted with the body built above.
                        String action = SSUserNet.getInstance().
                                getActionUserCommunityDoSubmit("communities/postCommunityApplication/<token>/", SSApplication.getInstance().getAdminUser().token);
                        requestPostByBody(action, requestParams, WHAT_DO_SUBMIT_COMMUNITY_OPEN, true);
                    }
                    break;
            }
        }
    }
}
