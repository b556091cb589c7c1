/*
 * Shows another user's profile. It reads a user id and an optional community id from the launching
 * intent, fetches the profile once behind a loading dialog, and fills the header, counters, role
 * badges and follow and chat buttons from the parsed response. Follow and unfollow requests go
 * through the same onInitNet, onSuccess and onError callbacks, told apart by request code. On
 * success they swap which button is visible and broadcast the change to the attention lists. The
 * current user's uid from SSApplication hides follow and chat on one's own profile. configUI
 * stores userInfo, and most click actions do nothing until it is set.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSUserNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetPersonInformation;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetUserInfo;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetUsers;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.ui.main.message.ChatActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.DetailImageActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSAuthValidateUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSClickUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSImageUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSNoticeUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.util.ext.HttpUtil;
import com.selvoza.android.sixsixneighborhoods.util.ext.StringUtils;
import com.selvoza.android.sixsixneighborhoods.widget.ext.CircleImageView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * @description : 个人详细资料
 */
public class PersonInformationActivity extends SSBaseActivity implements View.OnClickListener, ExNetIble, ExReceiveIble {

    public static final String TAG = PersonInformationActivity.class.getSimpleName();
    /**
     * Extra keys are prefixed with the class's simple name, giving keys such as
     * "PersonInformationActivity.userId".
     */
    public static final String EXTRA_USER_ID = TAG + ".userId";
    public static final String EXTRA_PERSON = TAG + ".person";
    public static final String EXTRA_COMMUNITY_ID = TAG + ".community.id";

    /**
     * Request codes passed with each request and handed back to onInitNet, onSuccess and onError,
     * which switch on them to tell the three calls apart.
     */
    private final static int WHAT_GET_USER_PROFILE = 1;
    private static final int WHAT_USER_GET_FOLLOW_UP = 2;
    private static final int WHAT_USER_GET_CANCEL_FOLLOW_UP = 3;
    // id
    private String userId;
    /**
     * Optional community id. When present it is added to the profile request parameters and passed
     * on to the detail, question and second-hand screens.
     */
    private String mCommunityId;

    private String mPerson;
    //个人信息
    private NetPersonInformation personInformation;
    /**
     * Taken from personInformation.user in configUI. It stays null until a successful profile
     * response carrying a user arrives, which is why the post, follow and unfollow handlers check
     * it first.
     */
    private NetUserInfo userInfo;

    // 头像背景
    @ViewInject(R.id.input_container_layout)
    private View mRootView;
    @ViewInject(R.id.fmu_user_icon_bg)
    private ImageView mIconBg;
    /**
     * Blurred copy of the loaded avatar, shown as the header background. This activity owns it and
     * recycles it when it is replaced and in exRelease.
     */
    private Bitmap mHeadBgBitmap;
    //圆形头像
    @ViewInject(R.id.fmu_person_information_circle_icon)
    private CircleImageView mPersonCircleIcon;
    //返回按钮
    @ViewInject(R.id.fmu_person_information_back)
    private TextView mPersonBack;
    //姓名
    @ViewInject(R.id.fmu_person_information_username)
    private TextView mPersonUserName;
    //地址
    @ViewInject(R.id.fmu_person_information_community)
    private TextView mCommunityView;
    //关注
    @ViewInject(R.id.fmu_person_information_attention)
    private TextView mPersonAttention;
    //取消关注
    @ViewInject(R.id.fmu_person_information_cancel_attention)
    private TextView mPersonAttentionCancel;
    //聊天
    @ViewInject(R.id.fmu_person_information_chat)
    private TextView mPersonChat;
    //个人资料
    @ViewInject(R.id.fmu_rl_other_information)
    private RelativeLayout mPersonInformation;
    // 二手
    @ViewInject(R.id.fmu_rl_my_attention)
    private RelativeLayout mSecondHandBtn;
    //个人提问
    @ViewInject(R.id.fmu_rl_other_post)
    private RelativeLayout mRLPersonPost;
    // V认证标识
    @ViewInject(R.id.fmu_iv_export_icon)
    private View mVAuthView;
    //采纳
    @ViewInject(R.id.fmu_tv_adopt)
    private TextView mAdoptView;
    //感谢
    @ViewInject(R.id.fmu_tv_thank)
    private TextView mThankView;
    //获赞
    @ViewInject(R.id.fmu_tv_praise)
    private TextView mPraiseView;

    // 雷锋
    @ViewInject(R.id.iv_usr_role_lei_feng)
    private View mUserRoleLei;

    // 创始人
    @ViewInject(R.id.iv_usr_role_founder)
    private View mUserRoleFounder;

    /**
     * Same as the five-argument start with no community id, so no community extra is written.
     */
    public static void start(Activity activity, String userId, String person,String userType) {
        start(activity, userId, person, userType,null);
    }

    /**
     * Nothing is launched when userId is null per StringUtils.isNull. The community extra is only
     * written when non-empty, so exInitBundle reads null for it otherwise.
     */
    public static void start(Activity activity, String userId, String person,String userType, String communityId) {
        if(!StringUtils.isNull(userId)) {
            Bundle b = new Bundle();
            b.putString(EXTRA_USER_ID, userId);
            b.putString(EXTRA_PERSON,person);
            if (!ExIs.getInstance().isEmpty(communityId)) {
                b.putString(EXTRA_COMMUNITY_ID, communityId);
            }
            ExActivity.getInstance(activity).start(PersonInformationActivity.class, b);
        }
    }

    @Override
    protected int exInitLayout() {
        return R.layout.activity_my_person_information_new;
    }

    @Override
    protected void exInitBundle() {
        super.exInitBundle();
        // Registers this activity as the network and receive callback before the extras are read,
        // so the requests made in exInitAfter report back here.
        initIble(this,this, null);
        Intent intent = getIntent();
        if (intent != null) {
            userId = intent.getStringExtra(EXTRA_USER_ID);
            mPerson = intent.getStringExtra(EXTRA_PERSON);
            mCommunityId = intent.getStringExtra(EXTRA_COMMUNITY_ID);
        }
    }

    @Override
    protected void exInitView() {
        super.exInitView();

    }

    @Override
    protected void exInitAfter() {
        super.exInitAfter();
        // userId must be non-null here, which start guarantees. On one's own profile, follow,
        // unfollow and chat are hidden before the profile loads.
        if(userId.equals(SSApplication.getInstance().getAdminUser().uid)){
            mPersonAttention.setVisibility(View.GONE);
            mPersonAttentionCancel.setVisibility(View.GONE);
            mPersonChat.setVisibility(View.GONE);
        }
        // The dialog stays up until configUI runs, a request fails, or a response is empty, does
        // not parse or carries a failing status.
        showCustomDialog();
        // The profile request is the only network call made on open; configUI runs when it
        // succeeds.
        getOtherUserPage(true);
        //点击监听
        mPersonAttention.setOnClickListener(this);
        mPersonAttentionCancel.setOnClickListener(this);
        mPersonCircleIcon.setOnClickListener(this);
        mPersonChat.setOnClickListener(this);
        //个人资料
        mPersonInformation.setOnClickListener(this);
        //二手
        mSecondHandBtn.setOnClickListener(this);
        //个人提问
        mRLPersonPost.setOnClickListener(this);
        mPersonBack.setOnClickListener(this);

        // Both role badges start hidden. configUI only turns them on, so this reset is what keeps
        // them hidden for users without those roles.
        mUserRoleLei.setVisibility(View.GONE);
        mUserRoleFounder.setVisibility(View.GONE);
    }

    @Override
    protected void exRelease() {
        super.exRelease();
        // The recycled check avoids a second recycle if the image callback already released this
        // bitmap.
        if (mHeadBgBitmap != null && !mHeadBgBitmap.isRecycled()) {
            mHeadBgBitmap.recycle();
        }
        mHeadBgBitmap = null;
    }

    @Override
    public Map<String, String> onInitNet(int what) {
        // Unknown codes fall through and return null parameters.
        HashMap<String, String> param = null;
        switch (what) {
            case WHAT_GET_USER_PROFILE:
                param = SSGenerateNet.getInstance().generateParamExt();
                // communityId is only sent when set, so a profile opened without one is requested
                // with the base parameters alone.
                if(!ExIs.getInstance().isEmpty(mCommunityId)){
                    param.put("communityId",mCommunityId);
                }
                break;

            case WHAT_USER_GET_FOLLOW_UP:
            case WHAT_USER_GET_CANCEL_FOLLOW_UP:
                param = SSGenerateNet.getInstance().generateParamExt();
                break;
        }

        return param;
    }

    @Override
    public void onSuccess(int what, String result, boolean isCache, String userDef) {
        ExLog.getInstance().e(TAG + " ====> result:{" + result + "}/what:{" + what + "}");
        if(!ExIs.getInstance().isEmpty(result)) {
            // A parse failure yields null. Status 1 is the only value treated as success.
            RequestResult<?> net = ExConvert.getInstance().getString2Cls(result, RequestResult.class);
            if (net != null && net.result.status == 1) {
                switch (what) {
                    case WHAT_GET_USER_PROFILE:
                        // The generic data field is serialized back to JSON and parsed again as
                        // NetPersonInformation. configUI then runs even if that parse gives null,
                        // so the dialog still closes.
                        personInformation = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), NetPersonInformation.class);
                        configUI();
                        break;
                    case WHAT_USER_GET_FOLLOW_UP:
                        //设置关注和取消关注按钮状态
                        mPersonAttentionCancel.setVisibility(View.VISIBLE);
                        mPersonAttentionCancel.setEnabled(true);
                        mPersonAttention.setVisibility(View.GONE);
                        SSToastUtil.getInstance().showGreenOnTop(this,getString(R.string.person_attention_success));
                        // Copies the followed user's fields into a NetUsers so MyAttentionFragment
                        // can add it to its list. MyAttentionBeFragment only receives true and the
                        // object id.
                        NetUsers user = new NetUsers();
                        user.objId = userInfo.objId;
                        user.nickName = userInfo.nickName;
                        user.gender = userInfo.gender;
                        user.images = userInfo.images;
                        user.userType = userInfo.userType;
                        user.roomUnit = userInfo.roomUnit;
                        MyAttentionFragment.sendBroadcastAttention(mContext,user);

                        MyAttentionBeFragment.sendBroadcastAttention(mContext,true,user.objId);
                        break;
                    case WHAT_USER_GET_CANCEL_FOLLOW_UP:
                        //设置关注和取消关注按钮状态
                        mPersonAttentionCancel.setVisibility(View.GONE);
                        mPersonAttention.setVisibility(View.VISIBLE);
                        mPersonAttention.setEnabled(true);
                        SSToastUtil.getInstance().showGreenOnTop(this,getString(R.string.person_attention_cancel_success));
                        // Unfollow mirrors follow: the cancel broadcast carries only the object
                        // id, and MyAttentionBeFragment gets false.
                        MyAttentionFragment.sendBroadcastCancelAttention(mContext,userInfo.objId);
                        MyAttentionBeFragment.sendBroadcastAttention(mContext,false,userInfo.objId);
                        break;
                }
            } else {
                // A body that doesn't parse is only logged. A failing status also shows the server
                // message. Either way the dialog closes.
                if(net == null){
                    ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
                }else{
                    ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + net.result.status + "}/message:{" + net.result.message + "}");
                    SSToastUtil.getInstance().showBlackOnTop(this, net.result.message);
                }
                dissmisCustomDialog();
                // Re-enables the follow or unfollow button that the tap disabled. For the profile
                // code it does nothing.
                restoreFollowButton(what);
            }
        } else {
            // An empty body is handled like a failure, except that nothing is logged or toasted.
            dissmisCustomDialog();
            restoreFollowButton(what);
        }
    }

    @Override
    public void onError(int what, int statusCode, String message, String userDef) {
        // All three requests close the dialog and show the network error toast; follow and
        // unfollow also re-enable their button.
        switch (what) {
            case WHAT_GET_USER_PROFILE:
                dissmisCustomDialog();
                showHttpErrorToast();
                break;
            case WHAT_USER_GET_FOLLOW_UP:
                dissmisCustomDialog();
                showHttpErrorToast();
                mPersonAttention.setEnabled(true);
                break;
            case WHAT_USER_GET_CANCEL_FOLLOW_UP:
                dissmisCustomDialog();
                showHttpErrorToast();
                mPersonAttentionCancel.setEnabled(true);
                break;
        }
    }

    @Override
    public String[] onInitReceive() {
        // No broadcast actions are subscribed, so onReceive has nothing to handle.
        return new String[0];
    }

    @Override
    public void onReceive(Intent intent) {

    }

    @Override
    public void onClick(View v) {
        // Each case is keyed on the view id of one of the listeners set in exInitAfter.
        switch (v.getId()) {
            //圆形头像
            case R.id.fmu_person_information_circle_icon:
                CircleIcon();
                break;
            //个人资料
            case R.id.fmu_rl_other_information:
                // The detail and second-hand screens take userId directly, so they open even
                // before the profile has loaded. The question screen needs the loaded userInfo.
                PersonInformationDetailActivity.start(this, userId,mCommunityId);
                break;
            //个人提问
            case R.id.fmu_rl_other_post:
                if (userInfo != null) {
                    OtherQuestionActivity.start(this, userInfo,mCommunityId);
                }
                break;
            //二手
            case R.id.fmu_rl_my_attention:
                OtherSecondHandActivity.start(this, userId,mCommunityId);
                break;
            //关注
            case R.id.fmu_person_information_attention:
                //不能关注自己
                if(SSApplication.getInstance().getAdminUser().uid.equals(userId)){
                    SSToastUtil.getInstance().showRedOnTop(this,getString(R.string.person_attention_no_attention_myself));
                }else{
                    if(userInfo!=null&&!ExIs.getInstance().isEmpty(userInfo.objId)) {
                        // Connectivity is checked before disabling, so an offline tap leaves the
                        // button enabled and only shows the toast.
                        if (!HttpUtil.isNetworkAvailable(this)) {
                            SSToastUtil.getInstance().showBlackOnTop(this, getString(R.string.common_default_net_error));
                        } else {
                            // Disabled to stop repeat taps while the request runs. It is
                            // re-enabled when the request succeeds or fails.
                            mPersonAttention.setEnabled(false);
                            getFollowUp("user", userInfo.objId);
                        }
                    }
                }

                break;
            //取消关注
            case R.id.fmu_person_information_cancel_attention:
                //不能关注自己
                if(!SSApplication.getInstance().getAdminUser().uid.equals(userId)){
                    if(userInfo!=null&&!ExIs.getInstance().isEmpty(userInfo.objId)) {
                        if (!HttpUtil.isNetworkAvailable(this)) {
                            SSToastUtil.getInstance().showBlackOnTop(this, getString(R.string.common_default_net_error));
                        } else {
                            // Same guard as Follow: disabled until the unfollow completes.
                            mPersonAttentionCancel.setEnabled(false);
                            getCancelFollowUp("user", userInfo.objId);
                        }
                    }
                }
                break;
            //聊天
            case R.id.fmu_person_information_chat:
                //不能和自己聊天
                if (!SSApplication.getInstance().getAdminUser().uid.equals(userId) && personInformation!=null && !ExIs.getInstance().isEmpty(personInformation.user.huanxinUserName)) {
                    if (!ExIs.getInstance().isEmpty(personInformation.user.nickName)) {
                        String userSmallIconURL = null;
                        // The first profile image's URL, if any, is used as the chat avatar. With
                        // no images it stays null.
                        if (userInfo.images.size() > 0) {
                            userSmallIconURL = userInfo.images.get(0).imageURL;
                        }

                        String huanxinId;
                        // Users of type "service" are routed to the configured customer-service id
                        // when one exists, otherwise to the fixed id "superservice". These skip
                        // the permission check.
                        if ("service".equals(personInformation.user.userType)) {
                            if (SSNoticeUtil.getInstance().isCustomServiceExist()) {
                                huanxinId = SSNoticeUtil.getInstance().getCustomServiceId();
                            }else {
                                huanxinId = "superservice";
                            }
                        } else {
                            // Other users need V-auth or the "authChatPerson" permission. Without
                            // it the verification screen opens and the method returns, so no click
                            // event is recorded.
                            if (!SSAuthValidateUtil.getInstance().checkVAuthOrPermission("authChatPerson")) {
                                SSAuthValidateUtil.getInstance().startActivityV(this);
                                return;
                            } else {
                                // The chat id is the huanxin user name lowercased with the default
                                // locale.
                                huanxinId = personInformation.user.huanxinUserName.toLowerCase(Locale.getDefault());
                            }
                        }
                        ChatActivity.start(this, huanxinId, personInformation.user.objId, userSmallIconURL, personInformation.user.nickName);
                    }
                    // Reached whenever the outer chat conditions hold, including when the nickname
                    // is empty.
                    SSClickUtil.clickEvent(mActivity, 36, "联系TA（私信）", ExConvert.getInstance().getString2Int("504", 0));
                }
                break;
            case R.id.fmu_person_information_back:
                finish();
                break;
        }
    }

    /**
     * Applies the parsed profile to the views and always closes the loading dialog at the end,
     * even when personInformation is null.
     */
    void configUI() {
        //设置关注和取消关注按钮状态
        if(personInformation !=null) {
            //不能关注自己
            if (!userId.equals(SSApplication.getInstance().getAdminUser().uid)) {
                // isFollowup is a string. "false" shows follow, "true" shows unfollow and "" hides
                // both. Null or any other value leaves both buttons as they were.
                if (!ExIs.getInstance().isEmpty(personInformation.isFollowup) && personInformation.isFollowup.equals("false")) {
                    mPersonAttentionCancel.setVisibility(View.GONE);
                    mPersonAttention.setVisibility(View.VISIBLE);
                } else if (!ExIs.getInstance().isEmpty(personInformation.isFollowup) && personInformation.isFollowup.equals("true")) {
                    mPersonAttentionCancel.setVisibility(View.VISIBLE);
                    mPersonAttention.setVisibility(View.GONE);
                } else if (personInformation.isFollowup != null && personInformation.isFollowup.equals("")) {
                    mPersonAttentionCancel.setVisibility(View.GONE);
                    mPersonAttention.setVisibility(View.GONE);
                }
            }
            if (personInformation.user != null) {
                userInfo = personInformation.user;
                // The community line is hidden unless a community name exists. A city is prefixed
                // with a space: city "CityA" and name "Garden" display as "CityA Garden", and with
                // no city just "Garden".
                if (userInfo.community != null && !ExIs.getInstance().isEmpty(userInfo.community.communityName)) {
                    mCommunityView.setVisibility(View.VISIBLE);
                    String cell = userInfo.community.communityName;
                    if (!ExIs.getInstance().isEmpty(userInfo.community.city)) {
                        cell = userInfo.community.city + " " + cell;
                    }
                    mCommunityView.setText(cell);
                } else {
                    mCommunityView.setVisibility(View.GONE);
                }

                // isShow from the response decides whether the question row appears at all.
                mRLPersonPost.setVisibility(personInformation.isShow ? View.VISIBLE : View.GONE);
                if (!ExIs.getInstance().isEmpty(userInfo.images)) {
                    // Loads the first image into the round avatar. When loading completes, a
                    // blurred copy becomes the header background.
                    SSImageUtil.getInstance().displayImageUserByOptions(userInfo.images.get(0).imageURL, mPersonCircleIcon, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // The previous blur is recycled unless it is the very bitmap just
                            // loaded, so the image loader's bitmap is never recycled here.
                            if (mHeadBgBitmap != null && !mHeadBgBitmap.isRecycled() && !mHeadBgBitmap.equals(loadedImage)) {
                                mHeadBgBitmap.recycle();
                            }
                            mHeadBgBitmap = SSImageUtil.createBlurBitmap(loadedImage);
                            // The cross-fade is skipped when blurring returned null or the loaded
                            // bitmap itself. Otherwise it fades from the current header drawable
                            // to the blur over 300 ms.
                            if (mHeadBgBitmap != null && !
                                    mHeadBgBitmap.isRecycled() && !mHeadBgBitmap.equals(loadedImage)) {
                                TransitionDrawable td = new TransitionDrawable(new Drawable[]{mIconBg.getDrawable(), new BitmapDrawable(mContext.getResources(), mHeadBgBitmap)});
                                mIconBg.setImageDrawable(td);
                                td.startTransition(300);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                }

                if (!ExIs.getInstance().isEmpty(userInfo.nickName)) {
                    mPersonUserName.setText(userInfo.nickName);
                } else {
                    // An empty nickname clears any earlier text rather than leaving it.
                    mPersonUserName.setText("");
                }
                Drawable drawable;
                // Gender is compared to the localized female string. Any other non-empty value
                // gets the male icon, and an empty gender leaves no icon.
                if (!ExIs.getInstance().isEmpty(userInfo.gender)) {
                    if (userInfo.gender.equals(getResources().getString(R.string.person_female))) {
                        drawable = getResources().getDrawable(R.drawable.common_default_female);
                        // setCompoundDrawables uses the drawable's existing bounds, so they are
                        // set to its minimum size first, or the icon would not show.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                                drawable.getMinimumHeight());
                        mPersonUserName.setCompoundDrawables(null, null, drawable, null);
                    } else {
                        drawable = getResources().getDrawable(R.drawable.common_default_male);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                                drawable.getMinimumHeight());
                        mPersonUserName.setCompoundDrawables(null, null, drawable, null);
                    }
                }
                if(personInformation.statistics!= null) {
                    // Each count is formatted into its string resource and passed through
                    // Html.fromHtml, so markup in those resources is rendered. Without statistics
                    // the views keep their layout text.
                    mAdoptView.setText(Html.fromHtml(getString(R.string.pi_adopt_num, personInformation.statistics.adopt)));
                    mThankView.setText(Html.fromHtml(getString(R.string.pi_thank_num, personInformation.statistics.thank)));
                    mPraiseView.setText(Html.fromHtml(getString(R.string.pi_praise_num, personInformation.statistics.praise)));
                }

                if(!ExIs.getInstance().isEmpty(userInfo.userRole)){
                    // Badges are shown for role codes 3 and 4 only. Other codes are ignored, and a
                    // user may show both badges.
                    for(int roleType : userInfo.userRole){
                        // 雷锋
                        if(roleType == 3){
                            mUserRoleLei.setVisibility(View.VISIBLE);

                        }
                        // 创始人
                        if(roleType == 4){
                            mUserRoleFounder.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // 设置V认证状态
                mVAuthView.setVisibility(userInfo.authenticationStatus ? View.VISIBLE : View.GONE);

            }
        }

        dissmisCustomDialog();
    }

    /**
     * 获取用户信息
     */
    private void getOtherUserPage(boolean isRefresh) {
        if(userId != null) {
            // The token comes from the current admin user. SSUserNet fills the path placeholders
            // with userId and the token.
            requestGet(SSUserNet.getInstance().getOtherUserPage("users/otherUserPageNew/<userId>/<token>/", userId, SSApplication.getInstance().getAdminUser().userInfo.token), WHAT_GET_USER_PROFILE, isRefresh);
        }
    }

    /**
     * 关注
     */
    private void getFollowUp(String category,String objectId) {
        // Follow is sent as a POST with the shared body, and unfollow as a PUT. Both report back
        // under their own request code.
        requestPostByBody(SSUserNet.getInstance().getFollowup("users/followup/<category>/<objectId>/<token>/", category, objectId, SSApplication.getInstance().getAdminUser().userInfo.token), SSGenerateNet.getInstance().getBody(), WHAT_USER_GET_FOLLOW_UP, true);
    }

    /**
     * 取消关注
     */
    private void getCancelFollowUp(String category,String objectId) {
        requestPutByBody(SSUserNet.getInstance().getCancelFollowup("users/cancelFollowup/<category>/<id>/<token>/", category, objectId, SSApplication.getInstance().getAdminUser().userInfo.token), SSGenerateNet.getInstance().getBody(), WHAT_USER_GET_CANCEL_FOLLOW_UP, true);
    }

    /**
     * 查看头像大图
     */
    void CircleIcon(){
        // With one image, that image opens full size. With two, the first image's small version is
        // the thumbnail and the second is the full image. Any other count does nothing.
        if(userInfo != null && userInfo.images != null){
            if(userInfo.images.size() == 1){
                //查看大图
                startImagePagerActivity(0);
            }else if(userInfo.images.size() == 2){

                ArrayList<String> thumbUrls = new ArrayList<>();
                thumbUrls.add(SSImageUtil.getInstance().getImageSmall(userInfo.images.get(0).imageURL));

                ArrayList<String> imageUrls = new ArrayList<>();
                imageUrls.add(userInfo.images.get(1).imageURL);

                DetailImageActivity.start(this, 0,imageUrls, thumbUrls);
            }
        }
    }
    protected void startImagePagerActivity(int position) {
        ArrayList<String> imageUrls = new ArrayList<>();
        // position must index an existing image; only that one image is shown.
        imageUrls.add(userInfo.images.get(position).imageURL);

        DetailImageActivity.start(this, 0,imageUrls, 3);
    }

    private void showHttpErrorToast() {
        SSToastUtil.getInstance().showBlackOnTop(this,R.string.common_default_net_error);
    }

    /**
     * Only the button whose request failed is re-enabled. Visibility is not changed, so the button
     * the user tapped reappears usable.
     */
    private void restoreFollowButton(int what) {
        if (what == WHAT_USER_GET_FOLLOW_UP) {
            mPersonAttention.setEnabled(true);
        } else if (what == WHAT_USER_GET_CANCEL_FOLLOW_UP) {
            mPersonAttentionCancel.setEnabled(true);
        }
    }

}
