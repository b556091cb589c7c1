/*
 * Collects a free-text message on one screen, posts it to the server, then reports the outcome
 * with a toast. start packs an optional telephone value into the launch bundle, and exInitBundle
 * reads it back. exInitAfter uses only whether that value is present to pick the title and hint,
 * then wires the send action and the character counter. A tap on send builds the body and the
 * token URL in getQuestionFeedback and posts it under WHAT_GET_QUESTION_FEEDBACK. onInitNet,
 * onError and onSuccess all switch on that same code to supply parameters and handle the reply.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

public class QuestionFeedBackActivity extends SSBaseActivity implements ExNetIble, ExReceiveIble {
    public static final String           TAG             = QuestionFeedBackActivity.class.getSimpleName();
    /**
     * Bundle key for the telephone extra; prefixing it with TAG gives
     * "QuestionFeedBackActivitytelephone", tying the key to this class name.
     */
    public static final String           EXTRA_TELEPHONE = TAG + "telephone";
    @ViewInject(R.id.fmu_question_feedback_title)
    private SSTittleBar                  mFeedbackTitle;
    @ViewInject(R.id.fmu_et_question_feedback)
    private EditText                     mEtQuestionFeedback;
    @ViewInject(R.id.fmu_tv_feedback_limit_num)
    private TextView                     mTvFeedbackLimitNum;
    /**
     * Null when the launching intent carried no telephone extra. This class reads only whether it
     * is null, to choose between the supplement title with its hint and the plain feedback title.
     */
    private String                       telephone;
    //--------------------------------------------HTTP_REQUEST_WHAT-------------------------------------------//
    private static final int             WHAT_GET_QUESTION_FEEDBACK = 0x01;

    public QuestionFeedBackActivity() {

    }

    /**
     * A null telephone is stored as a null extra and read back as null, which opens the plain
     * feedback mode.
     */
    public static void start(Activity mActivity, String telephone) {
        Bundle mBundle = new Bundle();
        mBundle.putString(EXTRA_TELEPHONE, telephone);
        ExActivity.getInstance(mActivity).start(QuestionFeedBackActivity.class, mBundle);
    }

    @Override
    protected int exInitLayout() {
        return R.layout.activity_question_feedback;
    }

    @Override
    protected void exInitBundle() {
        // Calls the base class's initIble with this activity as its first two arguments, before
        // the intent is read.
        super.initIble(this, this, null);
        Intent mIntent = getIntent();
        // The null check keeps telephone null when there is no intent.
        if (mIntent != null) {
            this.telephone = mIntent.getStringExtra(EXTRA_TELEPHONE);
        }
    }

    @Override
    protected void exInitView() {
        super.exInitView();
    }

    @Override
    protected void exInitAfter() {
        if (telephone != null) {
            mFeedbackTitle.setTitle(getString(R.string.my_community_supple_update), true);
            mEtQuestionFeedback.setHint(getString(R.string.my_community_feedback_hint));
        } else {
            mFeedbackTitle.setTitle(getString(R.string.my_community_question_feedback), true);
        }
        // The title bar's extra view serves as the send button.
        mFeedbackTitle.getExt().setText(getString(R.string.my_community_send));
        mFeedbackTitle.getExt().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty string is rejected with the red toast; whitespace-only
                // text such as "  " is still sent.
                if ("".equals(mEtQuestionFeedback.getText().toString())) {
                    SSToastUtil.getInstance(mActivity).showRedOnTop(getString(R.string.my_community_feedback_update));
                } else {
                    getQuestionFeedback(mEtQuestionFeedback.getText().toString());
                }
            }
        });

        mEtQuestionFeedback.setFocusable(true);
        mEtQuestionFeedback.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole current text rather than the change arguments, so pastes and
                // deletions both show the full length: 12 characters show "12/500". The listener
                // only updates this label and does not trim the text.
                String content = mEtQuestionFeedback.getText().toString();
                mTvFeedbackLimitNum.setText(content.length() + "/500");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public Map<String, String> onInitNet(int method) {
        // Only the feedback request gets the shared extended parameter map; any other code returns
        // null.
        Map<String, String> mNet = null;
        switch (method) {
            case WHAT_GET_QUESTION_FEEDBACK:
                mNet = SSGenerateNet.getInstance().generateParamExt();
                break;
        }
        return mNet;
    }

    @Override
    public void onError(int method, int responseStatus, String errorMsg, String moreMsg) {
        switch (method) {
            case WHAT_GET_QUESTION_FEEDBACK:
                showHttpErrorToast();
                break;
        }
    }

    @Override
    public void onSuccess(int method, String method_result, boolean isCache, String moreMsg) {
        ExLog.getInstance().e(TAG + " ====> result:{" + method_result + "}/what:{" + method + "}");
        // An empty response body is dropped without a toast.
        if (ExIs.getInstance().isEmpty(method_result)) {
            return;
        }
        RequestResult mResult = ExConvert.getInstance().getString2Cls(method_result, RequestResult.class);
        // The null test comes first because the else branch reads mResult.result. Status 1 is the
        // only value treated as success; any other status shows the server's message and keeps the
        // screen open.
        if (mResult == null || mResult.result.status != 1) {
            if (mResult == null) {
                ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
                return;
            } else {
                ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + mResult.result.status + "}/message:{" + mResult.result.message + "}");
                SSToastUtil.getInstance(mActivity).showBlackOnTop(mResult.result.message);
                return;
            }
        }
        switch (method) {
            case WHAT_GET_QUESTION_FEEDBACK:
                // On success the screen closes right after the green toast, returning the user to
                // the previous screen.
                SSToastUtil.getInstance(this).showGreenOnTop(R.string.my_community_supple_success);
                this.finish();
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
     * 问题反馈
     */
    private void getQuestionFeedback(String desc) {
        // The body comes from the raw description. The URL is built from the path template and the
        // admin user's token, so that user and token must be available at send time.
        String mBody = SSUserNet.getInstance().sendQuestionFeedback(desc);
        String mFeedbackUrl = SSUserNet.getInstance().getQuestionFeedback("communities/postCommunitySupplement/<token>/", SSApplication.getInstance().getAdminUser().userInfo.token);
        // The reply arrives in onSuccess or onError under WHAT_GET_QUESTION_FEEDBACK.
        requestPostByBody(mFeedbackUrl, mBody, WHAT_GET_QUESTION_FEEDBACK, true);
    }

    private void showHttpErrorToast() {
        SSToastUtil.getInstance(mActivity).showBlackOnTop(R.string.common_default_net_error);
    }
}
