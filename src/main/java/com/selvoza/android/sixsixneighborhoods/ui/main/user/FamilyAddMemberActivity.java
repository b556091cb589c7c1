/*
 * Lets the user invite phone contacts into the family group whose id arrives in the launch intent.
 * After the views are set up, initCityList reads the phone's contacts on a background task,
 * reduces them to name and phone pairs, and posts them to the server. The reply marks which
 * contacts are already users. Those go to the adapter's host list, and the rest are sorted by
 * letter into mContactList, with a side letter bar and a search box driving scrolling and
 * filtering. Row taps come back through onClick, and every network reply returns to onSuccess or
 * onError keyed by the request code.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.torsano.lib.core.ible.ExNetIble;
import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExLog;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.google.gson.Gson;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.adapter.FamilyMemberAddAdapter;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.entry.SSContact;
import com.selvoza.android.sixsixneighborhoods.entry.SSContactBase;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSUserNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetInviteContacts;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.util.SSContactsUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.widget.SSRefreshLayout;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;
import com.selvoza.android.sixsixneighborhoods.widget.ext.LetterSortAView;
import com.selvoza.android.sixsixneighborhoods.widget.ext.LetterSortView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 家庭成员邀请加入家庭界面
 */
public class FamilyAddMemberActivity extends SSBaseActivity implements View.OnClickListener, ExNetIble {

    /**
     * Request codes passed to requestPostByBody and read back in onInitNet, onSuccess and onError
     * to tell the three replies apart.
     */
    private static final int WHAT_MSG_GET_CONTACT_STATUS = 0;//获取联系人状态的列表
    private static final int WHAT_MSG_INVITE_USER = 1;//邀请用户家庭成员
    private static final int WHAT_MSG_INVITE_SMS_CLICK = 2;//点击短信邀请按钮

    private View mEmptyView;
    private String mGroupId;

    @ViewInject(R.id.tb_title_bar)
    private SSTittleBar mTitleBar;
    @ViewInject(R.id.pub_sv_search)
    private SearchView mSearchView;
    @ViewInject(R.id.tv_search_hint)
    private TextView mSearchHint;
    @ViewInject(R.id.iv_search_btn)
    private ImageView mSearchIcon;
    @ViewInject(R.id.iv_search_btn_focus)
    private ImageView mSearchIconFocus;

    @ViewInject(R.id.elv_city_list)
    private ExpandableListView mContentView;
    @ViewInject(R.id.lsv_sort_side)
    private LetterSortAView mSortView;
    @ViewInject(R.id.tv_mid_letter)
    private TextView mMidLetterText;
    @ViewInject(R.id.rl_sort_container)
    private View mSortContainer;
    @ViewInject(R.id.rl_no_permission)
    private SSRefreshLayout mPermissionView;

    private String mMessageContent; //发送短信的消息内容
    private FamilyMemberAddAdapter mAdapter;
    /**
     * The adapter is built over this list object and the field is never reassigned, so lettered
     * contacts reach the adapter only by being written into this same list.
     */
    private ArrayList<SSContact> mContactList = new ArrayList<SSContact>();
    /**
     * Filled by the background read in initCityList; after a successful status reply, contacts
     * matched as users are removed from it.
     */
    private ArrayList<SSContact> mAllContactList; //所有的联系人

    private static final String TAG = FamilyAddMemberActivity.class.getSimpleName();
    public static final String EXTRA_GROUP_ID = TAG + ".group.id";

    /**
     * 启动方法
     */
    public static void start(Activity activity, String groupId) {
        // The group id travels as an intent extra and is read back in exInitBundle.
        Bundle extras = new Bundle();
        extras.putString(EXTRA_GROUP_ID, groupId);
        ExActivity.getInstance(activity).start(FamilyAddMemberActivity.class, extras);
    }

    @Override
    protected int exInitLayout() {
        return R.layout.activity_add_family;
    }

    @Override
    protected void exInitBundle() {
        // initIble receives this activity as its ExNetIble before any request is made.
        initIble(this, null, null);
        //获取部分信息
        mGroupId = getIntent().getStringExtra(EXTRA_GROUP_ID);
    }

    @Override
    protected void exInitView() {
        mTitleBar.setTitle(R.string.add_family_member, true);
        //去掉SearchView输入框区域的背景
        int searchPlateId = mSearchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        View searchPlate = mSearchView.findViewById(searchPlateId);
        searchPlate.setBackgroundColor(Color.TRANSPARENT);
        //获取到搜索图标并设置不可点击和无图片
        View mSearchBtn = mSearchView.findViewById(mSearchView.getContext().getResources().getIdentifier("android:id/search_button", null, null));
        // The built-in search icon gets a transparent image and is disabled; the separate
        // mSearchIcon and mSearchIconFocus views show the icon instead.
        if (mSearchBtn != null && mSearchBtn instanceof ImageView) {
            ((ImageView) mSearchBtn).setImageResource(R.color.transparent);
            mSearchBtn.setEnabled(false);
        }
        int searchSrcTextId = mSearchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        EditText mSearchText = (EditText) mSearchView.findViewById(searchSrcTextId);
        mSearchText.setHint(R.string.search_contacts);
        mSearchText.setTextSize(16);
        // The cast expects the text field's parent to be a LinearLayout; its gravity is set so the
        // text sits vertically centred.
        LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) mSearchText.getLayoutParams();
        lParams.gravity = Gravity.CENTER_VERTICAL;
        mSearchText.setLayoutParams(lParams);
        mSearchText.setHintTextColor(getResources().getColor(R.color.line_color));
        // Closing restores the unfocused look: hint shown, plain icon, normal background.
        // Returning false leaves SearchView's default close behaviour in place.
        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                mSearchHint.setVisibility(View.VISIBLE);
                mSearchIconFocus.setVisibility(View.GONE);
                mSearchIcon.setVisibility(View.VISIBLE);
                mSearchView.setBackgroundResource(R.drawable.shape_button_bg_search_city);
                return false;
            }
        });
        // Shared by the SearchView and the hint text, so a tap on either expands the field with
        // setIconified(false) and switches to the focused look.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchView.setIconified(false);
                mSearchHint.setVisibility(View.GONE);
                mSearchIconFocus.setVisibility(View.VISIBLE);
                mSearchIcon.setVisibility(View.GONE);
                mSearchView.setBackgroundResource(R.drawable.shape_button_bg_search_city_focus);
            }
        };
        mSearchView.setOnClickListener(listener);
        mSearchHint.setOnClickListener(listener);
        mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only gaining focus is handled here; the unfocused look is restored by the close
                // listener.
                if (hasFocus) {
                    mSearchHint.setVisibility(View.GONE);
                    mSearchIconFocus.setVisibility(View.VISIBLE);
                    mSearchIcon.setVisibility(View.GONE);
                    mSearchView.setBackgroundResource(R.drawable.shape_button_bg_search_city_focus);
                }
            }
        });
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning true marks submit as handled, so SearchView takes no default action;
                // filtering happens as the text changes.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // An empty query clears the filter and shows the letter bar again; any other text
                // filters the adapter and hides the letter bar while the query is active.
                if (TextUtils.isEmpty(newText)) {
                    mAdapter.getFilter().filter(null);
                    mSortContainer.setVisibility(View.VISIBLE);
                } else {
                    mAdapter.getFilter().filter(newText);
                    mSortContainer.setVisibility(View.GONE);
                }
                return true;
            }
        });

        //初始化Adapter
        mAdapter = new FamilyMemberAddAdapter(FamilyAddMemberActivity.this, mContactList, this) {
            // Every refresh first expands all groups, so sections are always open after data
            // changes; the group click listener below keeps them from being collapsed by a tap.
            @Override
            public void notifyDataSetChanged() {
                for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                    mContentView.expandGroup(i);
                }
                super.notifyDataSetChanged();
            }
        };

        //初始化ExpandableListView相关
        mEmptyView = findViewById(R.id.v_empty_view);
        mContentView.setEmptyView(mEmptyView);
        mContentView.setAdapter(mAdapter);
        mContentView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Consuming every group click stops headers from toggling their group open or
                // closed.
                return true;
            }
        });
        mContentView.setTextFilterEnabled(true);

        //初始化右侧的字母表
        mSortView.setTextView(mMidLetterText);
        mSortView.setOnLetterChangedListener(new LetterSortView.OnLetterChangedListener() {
            @Override
            public void onLetterChanged(String s) {
                // A negative index jumps to the first group. Otherwise the child is selected in
                // the last group: with three groups, group is 2. With no groups, group is -1 and
                // nothing moves.
                int index = mAdapter.getIndexByLetter(s);
                if (index < 0) {
                    mContentView.setSelectedGroup(0);
                } else {
                    int group = mAdapter.getGroupCount() - 1;
                    if (group >= 0) {
                        mContentView.setSelectedChild(group, index, true);
                    }
                }
            }
        });
    }

    @Override
    protected void exInitAfter() {
        initCityList();
    }

    /**
     * 读取手机联系人并向服务器获取联系人状态
     */
    private void initCityList() {
        mPermissionView.setEmptyType(5);
        // The loading state is shown while contacts are read and the status request runs.
        setRefresh(true, false, false);

        // Reading contacts runs in doInBackground off the main thread and writes mAllContactList;
        // onPostExecute then reads it on the main thread. The Boolean result is always null and
        // unused.
        new AsyncTask<String, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                //获取到所有的联系人
                mAllContactList = SSContactsUtil.getPhoneContacts(FamilyAddMemberActivity.this);
                return null;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                // With no contacts, the empty state is shown and no request is sent.
                if (ExIs.getInstance().isEmpty(mAllContactList)) {
                    setRefresh(false, false, true);
                } else {
                    // Only name and phone are copied into SSContactBase for the request body.
                    ArrayList<SSContactBase> contactBases = new ArrayList<SSContactBase>();
                    for (SSContact contact : mAllContactList) {
                        SSContactBase base = new SSContactBase();
                        base.name = contact.name;
                        base.phone = contact.phone;
                        contactBases.add(base);
                    }
                    String body = SSUserNet.getInstance().getContactStatusBody(contactBases);
                    requestPostByBody(SSUserNet.getInstance().getContactAction("group/contacts/<groupId>/<token>/", mGroupId, SSApplication.getInstance().getAdminUser().token), body, WHAT_MSG_GET_CONTACT_STATUS, true);
                }
            }
        }.execute();
    }

    @Override
    public Map<String, String> onInitNet(int what) {
        // All three request codes get the same generateParamExt map; any other code gets null.
        Map<String, String> map = null;
        switch (what) {
            case WHAT_MSG_INVITE_USER:
            case WHAT_MSG_GET_CONTACT_STATUS:
            case WHAT_MSG_INVITE_SMS_CLICK:
                map = SSGenerateNet.getInstance().generateParamExt();
                break;
        }
        return map;
    }

    @Override
    public void onSuccess(int what, String result, boolean isCache, String userDef) {
        ExLog.getInstance().e(TAG + " ====> result:{" + result + "}/what:{" + what + "}");
        // An empty result leaves the dialog as it is; only the contact-status request shows its
        // error state.
        if (!ExIs.getInstance().isEmpty(result)) {
            // The reply is parsed into RequestResult; a status of 1 takes the success branch, and
            // anything else or a failed parse takes the else branch.
            RequestResult<?> net = ExConvert.getInstance().getString2Cls(result, RequestResult.class);
            if (net != null && net.result.status == 1) {
                switch (what) {
                    case WHAT_MSG_GET_CONTACT_STATUS:
                        mPermissionView.setVisibility(View.GONE);
                        // net.data was parsed without a concrete type, so it is written back to
                        // JSON with Gson and parsed again as NetInviteContacts.
                        NetInviteContacts inviteContacts = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), NetInviteContacts.class);
                        if (inviteContacts != null) {
                            //获取到所有邀请内容的消息内容
                            mMessageContent = inviteContacts.message;
                            //此时需要将当前返回的结果与手机联系人进行匹配
                            ArrayList<SSContact> rContact = new ArrayList<SSContact>();
                            // Each phone contact is checked against the server's users by exact
                            // string equality of phone numbers. The first match copies nickName,
                            // images, objId and isAdded onto the local contact and adds it to
                            // rContact. With 200 contacts and 10 users that is at most 2000
                            // comparisons.
                            if (!ExIs.getInstance().isEmpty(inviteContacts.users)) {
                                for (SSContact r : mAllContactList) {
                                    for (SSContact l : inviteContacts.users) {
                                        //比较两个电话号码是否相同，相同则为用户
                                        if (r.phone.equals(l.phone)) {
                                            r.nickName = l.nickName;
                                            r.images = l.images;
                                            r.objId = l.objId;
                                            r.isAdded = l.isAdded;
                                            rContact.add(r);
                                            break;
                                        }
                                    }
                                }
                                // Matched contacts are taken out so they appear only in the host
                                // list, not also in the lettered list.
                                mAllContactList.removeAll(rContact);
                                SSContactsUtil.getLetterContacts(mContactList, mAllContactList);
                                mAdapter.setHostList(rContact);
                                mAdapter.notifyDataSetChanged();
                                // Leaves the switch so the fallback below does not run a second
                                // time.
                                break;
                            }
                        }
                        // When inviteContacts is null or lists no users, every phone contact goes
                        // to the lettered list and the host list is left unchanged.
                        SSContactsUtil.getLetterContacts(mContactList, mAllContactList);
                        mAdapter.notifyDataSetChanged();
                        break;
                    case WHAT_MSG_INVITE_USER:
                        // A successful invitation tells FamilyMemberActivity to refresh; a
                        // successful SMS-record reply has no case and does nothing.
                        FamilyMemberActivity.sendBroadcastRefreshUI(this);
                        break;
                }
            } else {
                // A failed parse is only logged, while a server refusal also toasts its message.
                // Either way the dialog is dismissed, and the contact-status request also switches
                // to the error state.
                if (net == null) {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
                } else {
                    ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + net.result.status + "}/message:{" + net.result.message + "}");
                    SSToastUtil.getInstance().showBlackOnTop(this, net.result.message);
                }
                dissmisCustomDialog();
                if (what == WHAT_MSG_GET_CONTACT_STATUS) {
                    setRefresh(false, true, false);
                }
            }
        } else if (what == WHAT_MSG_GET_CONTACT_STATUS) {
            setRefresh(false, true, false);
        }
    }

    @Override
    public void onError(int what, int statusCode, String message, String userDef) {
        // Every network error shows the generic toast; only the contact-status request also
        // switches the layout to its error state.
        SSToastUtil.getInstance().showBlackOnTop(this, R.string.common_default_net_error);
        switch (what) {
            case WHAT_MSG_GET_CONTACT_STATUS:
                setRefresh(false, true, false);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_invite_btn:
                // The tapped view's tag is read as the SSContact of its row.
                SSContact contact = (SSContact) v.getTag();
                // An smsto URI with an sms_body extra opens a messaging app addressed to the
                // contact and prefilled with the server's invite text from the status reply.
                Uri uri = Uri.parse("smsto:" + contact.phone);
                Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
                sendIntent.putExtra("sms_body", mMessageContent);
                startActivity(sendIntent);
                //通知服务器记录
                String body = SSUserNet.getInstance().getBodyInviteFamilyPhone(mGroupId, contact.phone, 2);
                requestPostByBody(SSUserNet.getInstance().getActionCommon("group/recordInvite/<token>/", SSApplication.getInstance().getAdminUser().token), body, WHAT_MSG_INVITE_SMS_CLICK, true);
                break;
            case R.id.tv_invite_add_btn:
                SSContact contact1 = (SSContact) v.getTag();
                // isClick is set and the list refreshed before the request is sent, so the row can
                // redraw at once.
                contact1.isClick = true;
                mAdapter.notifyDataSetChanged();
                //通知服务器邀请用户加入家庭
                String body1 = SSUserNet.getInstance().getBodyInviteFamily(mGroupId, contact1.objId);
                requestPostByBody(SSUserNet.getInstance().getActionCommon("group/invitation/<token>/", SSApplication.getInstance().getAdminUser().token), body1, WHAT_MSG_INVITE_USER, true);
                break;
            case R.id.civ_head_icon:
                SSContact item = (SSContact) v.getTag();
                // Opens the matched user's profile by objId, passing empty strings for the other
                // three arguments.
                PersonInformationActivity.start(this, item.objId, "", "", "");
                break;
        }
    }

    /**
     * Shows the layout, then sets its state; callers pass exactly one true flag, for loading,
     * error or empty.
     */
    private void setRefresh(boolean isLoading, boolean isError, boolean isEmpty) {
        mPermissionView.show();
        mPermissionView.setVisibility(isLoading, isError, isEmpty);
    }
}
