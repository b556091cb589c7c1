/*
 * Form for adding details to a community: a name or description, a phone number and an optional
 * address, with fields prefilled from extras. Tapping the submit view checks that the name and
 * phone are filled, then posts them with the community id taken from the extras. A reply with
 * status 1 sets RESULT_OK and finishes, which returns to the caller that used startForResult.
 * Server rejections show the server's message, and transport errors show a generic network toast.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torsano.lib.core.ible.ExNetIble;
import com.torsano.lib.core.ible.ExReceiveIble;
import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExLog;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSUserNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers itself in exInitBundle as the network and receive handler, which must happen before
 * any request is sent.
 */
public class CommInfoAddActivity extends SSBaseActivity implements ExNetIble, ExReceiveIble, View.OnClickListener {

    public final static String TAG = CommInfoAddActivity.class.getSimpleName();
    private static final int WHAT_GET_QUESTION_FEEDBACK = 1;

    /**
     * Extras are put only when non-empty, so a missing value reads back as null here.
     */
    public static final String EXTRA_TITLE = TAG + ".title";
    public static final String EXTRA_DESC = TAG + ".desc";
    public static final String EXTRA_PHONE = TAG + ".phone";
    public static final String EXTRA_ADDRESS = TAG + ".address";
    public static final String EXTRA_ID = TAG + ".id";

    @ViewInject(R.id.tb_title_bar)
    private SSTittleBar mTitle;
    @ViewInject(R.id.pub_click_view)
    private View mSubmitClick;
    @ViewInject(R.id.et_comm_info_name)
    private EditText mNameInput;
    @ViewInject(R.id.et_comm_info_tel)
    private EditText mTelInput;
    @ViewInject(R.id.et_comm_info_address)
    private EditText mAddressInput;
    @ViewInject(R.id.tv_comm_info_text)
    private TextView mTText;

    private String mTitleText;
    private String mId;
    private String mDesc;
    private String mPhone;
    private String mAddress;

    /**
     * The request code is given back to the caller's onActivityResult when the form succeeds.
     */
    public static void start(Activity activity, int requestCode, String title, String desc, String phone, String address, String id) {
        Bundle bundle = new Bundle();
        if (!ExIs.getInstance().isEmpty(title)) {
            bundle.putString(EXTRA_TITLE, title);
        }
        if (!ExIs.getInstance().isEmpty(desc)) {
            bundle.putString(EXTRA_DESC, desc);
        }
        if (!ExIs.getInstance().isEmpty(phone)) {
            bundle.putString(EXTRA_PHONE, phone);
        }
        if (!ExIs.getInstance().isEmpty(address)) {
            bundle.putString(EXTRA_ADDRESS, address);
        }
        if (!ExIs.getInstance().isEmpty(id)) {
            bundle.putString(EXTRA_ID, id);
        }
        ExActivity.getInstance(activity).startForResult(CommInfoAddActivity.class, bundle, requestCode);
    }

    @Override
    protected int exInitLayout() {
        return R.layout.activity_comm_info_add;
    }

    @Override
    protected void exInitBundle() {
        initIble(this, this, null);
        Intent intent = getIntent();
        if (intent != null) {
            mTitleText = intent.getStringExtra(EXTRA_TITLE);
            mId = intent.getStringExtra(EXTRA_ID);
            mDesc = intent.getStringExtra(EXTRA_DESC);
            mPhone = intent.getStringExtra(EXTRA_PHONE);
            mAddress = intent.getStringExtra(EXTRA_ADDRESS);
        }
    }

    @Override
    protected void exInitView() {
        mTitle.setTitle(mTitleText, true);
        mTitle.setExt(R.string.layout_submit, true, this);
        mTitle.getExt().setTextColor(getResources().getColorStateList(R.color.ss_title_bar_pub_tv_color_selector));
        // The number 16 is formatted into the string resource, and the result is read as HTML so
        // its markup is rendered.
        mTText.setText(Html.fromHtml(getString(R.string.add_get_score, 16)));
        // The name field is filled from the description extra, and the cursor moves to the end of
        // that text.
        mNameInput.setText(mDesc);
        mNameInput.setSelection(mNameInput.getText().length());
        mTelInput.setText(mPhone);
        mAddressInput.setText(mAddress);
        mSubmitClick.setOnClickListener(this);
    }

    @Override
    protected void exInitAfter() {
    }

    @Override
    public Map<String, String> onInitNet(int what) {
        HashMap<String, String> map = null;
        switch (what) {
            case WHAT_GET_QUESTION_FEEDBACK:
                // The only request this screen makes gets the shared extended parameter set; any
                // other code gets null.
                map = SSGenerateNet.getInstance().generateParamExt();
                break;
        }
        return map;
    }

    @Override
    public void onSuccess(int what, String result, boolean isCache, String userDef) {
        ExLog.getInstance().e(TAG + " ====> result:{" + result + "}/what:{" + what + "}");
        if (!ExIs.getInstance().isEmpty(result)) {
            RequestResult net = ExConvert.getInstance().getString2Cls(result, RequestResult.class);
            // Status 1 means success: the result is set and the screen closes. An empty reply
            // falls through with no message.
            if (net != null && net.result.status == 1) {
                switch (what) {
                    case WHAT_GET_QUESTION_FEEDBACK:
                        setResult(Activity.RESULT_OK);
                        finish();
                        break;
                }
            } else if (net == null) {
                // When parsing fails, the error is only logged, so the form stays open and can be
                // submitted again.
                ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
            } else {
                ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + net.result.status + "}/message:{" + net.result.message + "}");
                SSToastUtil.getInstance().showBlackOnTop(this, net.result.message);
            }
        }
    }

    @Override
    public void onError(int what, int statusCode, String message, String userDef) {
        switch (what) {
            case WHAT_GET_QUESTION_FEEDBACK:
                // Only the submit request is handled, with a generic network-error toast.
                showHttpErrorToast();
                break;
        }
    }

    @Override
    public String[] onInitReceive() {
        return new String[0];
    }

    @Override
    public void onReceive(Intent intent) {

    }

    /**
     * Fields are trimmed, then the name is checked before the phone. The address may be empty, and
     * mId is null when no id was passed.
     */
    private void getQuestionFeedback() {
        String desc = mNameInput.getText().toString().trim();
        String tel = mTelInput.getText().toString().trim();
        String address = mAddressInput.getText().toString().trim();
        if (ExIs.getInstance().isEmpty(desc)) {
            SSToastUtil.getInstance().showRedOnTop(this, R.string.info_name_null);
        } else if (ExIs.getInstance().isEmpty(tel)) {
            SSToastUtil.getInstance().showRedOnTop(this, R.string.info_phone_null);
        } else {
            String body = SSUserNet.getInstance().getPostCommSupplementBody(desc, tel, address, mId);
            // The body is built from the trimmed fields and posted with the user's token; the
            // reply is routed under WHAT_GET_QUESTION_FEEDBACK.
            requestPostByBody(SSUserNet.getInstance().getQuestionFeedback("communities/postCommunitySupplement/<token>/", SSApplication.getInstance().getAdminUser().userInfo.token)
                    , body
                    , WHAT_GET_QUESTION_FEEDBACK, true);
        }
    }

    private void showHttpErrorToast() {
        SSToastUtil.getInstance().showBlackOnTop(this, R.string.common_default_net_error);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the submit view is handled here; clicks from other views fall through.
            case R.id.pub_click_view:
                getQuestionFeedback();
                break;
        }
    }

}
