/*
 * Screen for typing a group message for one activity and handing it off as a broadcast. start
 * packs the activity id and a count into a Bundle, and exInitBundle reads them back. exInitView
 * warns when that count is 0, sets up a title bar whose send button starts disabled, and attaches
 * a text watcher. The watcher enables send only for 1 to 36 characters and marks overlong text.
 * Tapping send passes the trimmed text to ActivityItemFragment.sendGroupMsgBroadCast and closes
 * the screen.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;

/**
 * 标题：发送群消息界面
 */
public class GroupMessageActivity extends SSBaseActivity implements View.OnClickListener {

    private static final String TAG = GroupMessageActivity.class.getSimpleName();
    /**
     * Key for the activity id, read back in exInitBundle; the count key is private, so outside
     * callers pass the count through start.
     */
    public static final String EXTRA_ACTIVITY_ID = TAG + "_extra.activity.id";
    private static final String EXTRA_GROUP_MSG_COUNT = TAG + "_extra.group.msg.count";
    @ViewInject(R.id.pub_bar_title)
    private SSTittleBar mTbTitle;

    @ViewInject(R.id.et_content)
    private TextView mContent;

    /**
     * 最大字数
     */
    private int mMaxShowNum = 36;

    /**
     * Count passed in by start; it is 0 when the extra is absent, and 0 triggers the warning
     * toast.
     */
    private int mCount;

    /**
     * Null if the extra was not supplied; it is passed to the broadcast as it is.
     */
    private String mActivityID;

    /**
     * 启动界面
     *
     * @param activity
     */
    public static void start(Activity activity, String activityID, int num) {
        // Both values travel under the keys above, which exInitBundle reads back from the
        // launching Intent.
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_ACTIVITY_ID, activityID);
        bundle.putInt(EXTRA_GROUP_MSG_COUNT, num);
        ExActivity.getInstance(activity).start(GroupMessageActivity.class, bundle);
    }

    @Override
    protected int exInitLayout() {
        return R.layout.activity_group_message;
    }

    @Override
    protected void exInitBundle() {
        Intent intent = getIntent();
        if (intent != null) {
            mActivityID = intent.getStringExtra(EXTRA_ACTIVITY_ID);
            // A missing count falls back to 0, the same as an explicit zero.
            mCount = intent.getIntExtra(EXTRA_GROUP_MSG_COUNT, 0);
        }
    }

    private String getContent() {
        return mContent.getText().toString();
    }

    /**
     * Toggles the title bar's extra view, which is the send button that onClick handles.
     */
    private void enableProposeBtn(boolean enable) {
        mTbTitle.getExt().setEnabled(enable);
    }

    @Override
    protected void exInitView() {
        // A zero count only shows a toast; the screen still opens, and send still works once the
        // text is valid.
        if (mCount == 0) {
            SSToastUtil.getInstance().showOrangeOnTop(this, R.string.weixin_user_cannot_show);
        }
        mTbTitle.setTitle(getResources().getString(R.string.group_message_send_title), true);
        mTbTitle.setExt(R.string.send_msg, true, this);
        mTbTitle.getExt().setTextColor(getResources().getColorStateList(R.color.ss_title_bar_pub_tv_color_selector));
        // Send starts disabled; only the text watcher can enable it, so an empty message cannot be
        // sent before any typing.
        mTbTitle.getExt().setEnabled(false);
        mContent.addTextChangedListener(mCounterWatcher);
    }

    @Override
    protected void exInitAfter() {
        super.exInitAfter();
    }

    @Override
    protected void exMessage(int what, Message msg) {
        super.exMessage(what, msg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The watcher checks the untrimmed length, while the text that is sent is trimmed.
            case R.id.pub_tv_ext:
                //发送信息
                ActivityItemFragment.sendGroupMsgBroadCast(this, mActivityID, mContent.getText().toString().trim());
                // Closes right after the broadcast call; nothing waits for the message to be
                // delivered.
                finish();
                break;
        }
    }

    /**
     * 计数器监听
     */
    private TextWatcher mCounterWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Runs after every edit. With the limit of 36, 0 characters gives a white background
            // and a disabled send, 20 gives white and enabled, and 40 gives the invalid background
            // and disabled.
            String content = getContent();
            int count = content.length();

            if (count <= mMaxShowNum) {
                mContent.setBackgroundResource(R.color.white);
            } else {
                mContent.setBackgroundResource(R.drawable.rounded_et_background_invalid);
            }

            // Both bounds are inclusive at the top: exactly 36 characters is still sendable, and
            // 37 is not.
            boolean enable = (count > 0 && count <= mMaxShowNum);
            enableProposeBtn(enable);
        }
    };

}
