/*
 * Shows the invitation-reward screen: avatars of invited users, counts of verified and registered
 * invitees, a ranking list, and buttons that share an invitation through WeChat, WeChat Moments
 * and QQ. Three GET requests are tagged with the WHAT_ codes. onInitNet supplies each request's
 * parameters by code, and onSuccess or onError receive its reply under the same code. exInitAfter
 * starts the invitation-record and share-data requests. The ranking request goes out only after a
 * successful record reply, so the list stays empty if the record fails. A successful share reply
 * lands in shareDataBean, which onClick copies into a fresh bean for each share.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.selvoza.android.sixsixneighborhoods.adapter.InventingRankAdapter;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.lib.UMengShare;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSUserNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetInventingGift;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetInventingRankList;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetShareDataBean;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.util.SSAuthValidateUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSClickUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSImageUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.widget.SSDetailShareDialog;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;
import com.selvoza.android.sixsixneighborhoods.widget.SSUserIcon;

import java.util.HashMap;
import java.util.Map;

//邀请有礼
public class InventingGiftActivity extends SSBaseActivity implements View.OnClickListener,ExNetIble,ExReceiveIble {

    /**
     * Used as the prefix of every log line and as the base of the extra key below.
     */
    public static final String TAG = InventingGiftActivity.class.getSimpleName();
    /**
     * Bundle key for the caller's click source. There is no separator, so the key is the simple
     * class name directly followed by click_source.
     */
    public static final String EXTRA_CLICK_SOURCE = TAG + "click_source";

    /**
     * Request codes passed to requestGet and matched in onInitNet, onSuccess and onError: 1 is the
     * invitation record, 2 the ranking, 3 the share data. A new or changed code must be kept in
     * step across all four places.
     */
    public static final int WHAT_GET_USER_INVENTING_GIFT = 1;
    public static final int WHAT_GET_USER_INVENTING_RANK = 2;
    public static final int WHAT_GET_USER_INVITATION_CODE = 3;


    /**
     * Views bound by id through the xutils ViewInject annotation. Icons one to five are SSUserIcon
     * slots for invited users' avatars. Icon six is a plain ImageView that configUI shows only
     * when more than four users come back.
     */
    @ViewInject(R.id.fmu_inventing_gift_title)
    SSTittleBar mInventingGiftTitle;
    @ViewInject(R.id.fmu_rl_inventing_gift_icon_degree)
    RelativeLayout mRlInventingGiftIconDegree;
    @ViewInject(R.id.fmu_tv_inventing_gift_icon_one)
    SSUserIcon mInventingGiftIconOne;
    @ViewInject(R.id.fmu_tv_inventing_gift_icon_two)
    SSUserIcon mInventingGiftIconTwo;
    @ViewInject(R.id.fmu_tv_inventing_gift_icon_three)
    SSUserIcon mInventingGiftIconThree;
    @ViewInject(R.id.fmu_tv_inventing_gift_icon_four)
    SSUserIcon mInventingGiftIconFour;
    @ViewInject(R.id.fmu_tv_inventing_gift_icon_five)
    SSUserIcon mInventingGiftIconFive;
    @ViewInject(R.id.fmu_tv_inventing_gift_icon_six)
    ImageView mInventingGiftIconSix;
    @ViewInject(R.id.fmu_tv_inventing_gift_auth)
    TextView mInventingGiftAuth;
    @ViewInject(R.id.fmu_tv_inventing_gift_register)
    TextView mInventingGiftRegister;
    @ViewInject(R.id.fmu_inventing_gift_scrollview)
    ScrollView mSlInventingGift;
    @ViewInject(R.id.fmu_rl_inventing_gift_auth)
    RelativeLayout mRlInventingGiftAuth;
    @ViewInject(R.id.fmu_rl_inventing_gift_icon)
    RelativeLayout mRlInventingGiftIcon;
    @ViewInject(R.id.fmu_inventing_gift_lv)
    ListView mLvInventingGift;

    /**
     * Read from the launch extras. It stays null when start was given an empty source, because the
     * extra is then never put. Sent as the ranking request's parameter.
     */
    private String mClickSource;

    /**
     * Share buttons whose ids onClick switches on. Each builds its own NetShareDataBean from
     * shareDataBean.
     */
    @ViewInject(R.id.wdmp_tv_wechat_circles)
    private View mWechatCircleBtn;

    @ViewInject(R.id.wdmp_tv_wechat_friend)
    private View mWechatBtn;

    @ViewInject(R.id.wdmp_tv_qq)
    private View mQQBtn;


    /**
     * Replaced by a new adapter on every ranking reply that has a non-empty list.
     */
    private InventingRankAdapter inventingRankAdapter;

    /**
     * Filled by a successful share-data reply (code 3). It is null before that or if that reply
     * failed. In that case the QQ buttons do nothing and the WeChat buttons share a bare bean.
     */
    private NetShareDataBean shareDataBean;

    /**
     * Opens this screen with a Bundle that carries the click source only when it is non-empty. An
     * empty source yields an empty Bundle, and the activity then reads null.
     */
    public static void start(Activity activity, String clickSource){
        Bundle bundle = new Bundle();

        if (!ExIs.getInstance().isEmpty(clickSource)){
            bundle.putString(InventingGiftActivity.EXTRA_CLICK_SOURCE,clickSource);
        }

        ExActivity.getInstance(activity).start(InventingGiftActivity.class,bundle);
    }

    @Override
    protected int exInitLayout() {
        return R.layout.activity_inventing_gift;
    }

    @Override
    protected void exInitBundle() {
        // Passes this activity as the first two arguments, matching its ExNetIble and
        // ExReceiveIble roles, with null as the third.
        initIble(this,this,null);

        Intent intent = getIntent();
        if (intent != null){
            // getStringExtra gives null when start left the extra out.
            mClickSource = intent.getStringExtra(InventingGiftActivity.EXTRA_CLICK_SOURCE);

        }
    }

    @Override
    protected void exInitView() {
        super.exInitView();
    }

    @Override
    protected void exInitAfter() {
        // Scrolls 20 pixels down from the top, with animation.
        mSlInventingGift.smoothScrollTo(0, 20);
        mInventingGiftTitle.setTitle(R.string.layout_menu_invite, true);
        mInventingGiftTitle.getBack();

        // Routes the three registered share buttons and the verification row to onClick.
        mWechatBtn.setOnClickListener(this);
        mWechatCircleBtn.setOnClickListener(this);
        mQQBtn.setOnClickListener(this);
        mRlInventingGiftIconDegree.setOnClickListener(this);

        // The dialog is shown before the first request. A gift or rank reply, or onError, closes
        // it.
        showCustomDialog();

        // The gift record goes first. Its success handler chains the ranking request, so the
        // ranking is never fetched directly from here. The share-data request runs alongside and
        // does not close the dialog when it succeeds.
        getMyInvitation(true);

        getAppShare();
    }

    @Override
    public void onSuccess(int what, String result, boolean isCache, String userDef) {
        // Logs every reply with its code, cached ones included. isCache and userDef are not read
        // anywhere in this method.
        ExLog.getInstance().e(TAG + " ====> result:{" + result + "}/what:{" + what + "}");

        // A gift or rank reply closes the loading dialog, whether it succeeded or not.
        if (what != WHAT_GET_USER_INVITATION_CODE) {
            dissmisCustomDialog();
        }
        if (!ExIs.getInstance().isEmpty(result)) {
            // Parses the common envelope. The payload in net.data is then handled per request code
            // below.
            RequestResult net = ExConvert.getInstance().getString2Cls(result, RequestResult.class);
            // Only a status of 1 counts as success. Any other status logs and toasts the server
            // message, and no branch below runs. An empty result string is dropped silently, with
            // no toast.
            if (net != null && net.result.status == 1) {
                switch (what) {
                    case InventingGiftActivity.WHAT_GET_USER_INVENTING_GIFT:
                        dissmisCustomDialog();
                        mSlInventingGift.setVisibility(View.VISIBLE);
                        // net.data is turned back into JSON with Gson and parsed a second time
                        // into NetInventingGift, so the envelope parse does not need the payload
                        // type. The scroll view is first made visible here, and configUI runs
                        // before the ranking request goes out.
                        NetInventingGift netInventingGift = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), NetInventingGift.class);
                        configUI(netInventingGift);
                        getMyInvitationRank(true);
                        break;
                    case InventingGiftActivity.WHAT_GET_USER_INVENTING_RANK:
                        dissmisCustomDialog();
                        // Same re-parse as the gift case, this time into the ranking list type.
                        NetInventingRankList netInventingRankList = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), NetInventingRankList.class);
                        configRank(netInventingRankList);
                        break;
                    case InventingGiftActivity.WHAT_GET_USER_INVITATION_CODE:
                        // Kept for onClick and replaced by each later successful share reply.
                        shareDataBean = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), NetShareDataBean.class);
                        if (shareDataBean!=null && shareDataBean.obj!=null){
                        }
                        break;
                    default:
                        break;
                }
            } else if (net == null) {
                ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
            } else {
                ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + net.result.status + "}/message:{" + net.result.message + "}");
                SSToastUtil.getInstance().showBlackOnTop(this, net.result.message);
            }
        }
    }

    @Override
    public Map<String, String> onInitNet(int what) {
        // Stays null for an unknown code, so such a request gets no parameter map.
        HashMap<String, String> params = null;

        switch (what) {
            case WHAT_GET_USER_INVENTING_GIFT:
            case WHAT_GET_USER_INVITATION_CODE:
                params = SSGenerateNet.getInstance().generateParamExt();
                break;

            case WHAT_GET_USER_INVENTING_RANK:
                // Only the ranking request carries the click source, and mClickSource may be null
                // here.
                params = SSGenerateNet.getInstance().generateParamExt(mClickSource);
                break;
            default:
                break;
        }
        return params;
    }

    @Override
    public void onError(int what, int statusCode, String message, String userDef) {
        // All three codes close the dialog and show the generic network error toast; other codes
        // are ignored. An error on the record request means the ranking is never requested.
        switch (what) {
            case WHAT_GET_USER_INVENTING_GIFT:
            case WHAT_GET_USER_INVENTING_RANK:
            case WHAT_GET_USER_INVITATION_CODE:
                dissmisCustomDialog();
                showHttpErrorToast();
                break;
            default:
                break;
        }
    }

    @Override
    public String[] onInitReceive() {
        // Returns an empty action list, so this screen registers for no broadcasts and onReceive
        // stays empty.
        return new String[0];
    }

    @Override
    public void onReceive(Intent intent) {

    }

    /**
     * Shows the ranking only when the rank list is non-empty. An empty list leaves the ListView's
     * current adapter in place, which is none on first load.
     */
    private void configRank(NetInventingRankList netInventingRankList) {
        if (!ExIs.getInstance().isEmpty(netInventingRankList.rank)) {
            inventingRankAdapter = new InventingRankAdapter(this, netInventingRankList.rank);
            mLvInventingGift.setAdapter(inventingRankAdapter);
        }

    }

    /**
     * Fills the counts section and the avatar row from the record reply. It reads vCount, rCount,
     * totalCount and users.
     */
    private void configUI(NetInventingGift netInventingGift) {

        // Example: vCount 0 and rCount 3 shows the section but hides the verified line. vCount 0
        // and rCount 0 hides the whole section. Lines hidden here are not made visible again by
        // this method.
        if (netInventingGift.vCount == 0 && netInventingGift.rCount == 0) {
            mRlInventingGiftAuth.setVisibility(View.GONE);
        } else {
            mRlInventingGiftAuth.setVisibility(View.VISIBLE);
            if (netInventingGift.vCount == 0) {
                mInventingGiftAuth.setVisibility(View.GONE);
            }
            if (netInventingGift.rCount == 0) {
                mInventingGiftRegister.setVisibility(View.GONE);
            }
            // The register line is formatted with totalCount, not rCount.
            mInventingGiftRegister.setText(getString(R.string.fmu_inventing_gift_register, netInventingGift.totalCount));
        }

        // The avatar row shows at most five avatars, chosen by users.size() in the branches below.
        if (!ExIs.getInstance().isEmpty(netInventingGift.users)) {
            mRlInventingGiftIcon.setVisibility(View.VISIBLE);
            // Each pass reads only the list size, not i, so every pass takes the same branch and
            // repeats the same work.
            for (int i = 0; i < netInventingGift.users.size(); i++) {

                // Every branch reads users.get(k).images.get(0), so each user shown needs at least
                // one image. An empty imageURL skips loading for that slot and leaves its current
                // picture. Otherwise the URL goes through getImageMiddle before it is loaded into
                // the icon's inner view.
                if (netInventingGift.users.size() == 1) {
                    mInventingGiftIconOne.setVisibility(View.VISIBLE);
                    mInventingGiftIconTwo.setVisibility(View.GONE);
                    mInventingGiftIconThree.setVisibility(View.GONE);
                    mInventingGiftIconFour.setVisibility(View.GONE);
                    mInventingGiftIconFive.setVisibility(View.GONE);
                    mInventingGiftIconSix.setVisibility(View.GONE);

                    String imagesUrl = netInventingGift.users.get(0).images.get(0).imageURL;
                    if (!ExIs.getInstance().isEmpty(imagesUrl)) {
                        SSImageUtil.getInstance().displayImageByOptions(SSImageUtil.getInstance().getImageMiddle(imagesUrl), mInventingGiftIconOne.getUserIconView());

                    }

                } else if (netInventingGift.users.size() == 2) {
                    mInventingGiftIconOne.setVisibility(View.VISIBLE);
                    mInventingGiftIconTwo.setVisibility(View.VISIBLE);
                    mInventingGiftIconThree.setVisibility(View.GONE);
                    mInventingGiftIconFour.setVisibility(View.GONE);
                    mInventingGiftIconFive.setVisibility(View.GONE);
                    mInventingGiftIconSix.setVisibility(View.GONE);

                    String imagesUrlOne = netInventingGift.users.get(0).images.get(0).imageURL;
                    String imagesUrlTwo = netInventingGift.users.get(1).images.get(0).imageURL;

                    if (!ExIs.getInstance().isEmpty(imagesUrlOne)) {
                        SSImageUtil.getInstance().displayImageByOptions(SSImageUtil.getInstance().getImageMiddle(imagesUrlOne), mInventingGiftIconOne.getUserIconView());
                    }
                    if (!ExIs.getInstance().isEmpty(imagesUrlTwo)) {
                        SSImageUtil.getInstance().displayImageByOptions(SSImageUtil.getInstance().getImageMiddle(imagesUrlTwo), mInventingGiftIconTwo.getUserIconView());
                    }

                } else if (netInventingGift.users.size() == 3) {
                    mInventingGiftIconOne.setVisibility(View.VISIBLE);
                    mInventingGiftIconTwo.setVisibility(View.VISIBLE);
                    mInventingGiftIconThree.setVisibility(View.VISIBLE);
                    mInventingGiftIconFour.setVisibility(View.GONE);
                    mInventingGiftIconFive.setVisibility(View.GONE);
                    mInventingGiftIconSix.setVisibility(View.GONE);

                    String imagesUrlOne = netInventingGift.users.get(0).images.get(0).imageURL;
                    String imagesUrlTwo = netInventingGift.users.get(1).images.get(0).imageURL;
                    String imagesUrlThree = netInventingGift.users.get(2).images.get(0).imageURL;


                    if (!ExIs.getInstance().isEmpty(imagesUrlOne)) {
                        SSImageUtil.getInstance().displayImageByOptions(SSImageUtil.getInstance().getImageMiddle(imagesUrlOne), mInventingGiftIconOne.getUserIconView());
                    }
                    if (!ExIs.getInstance().isEmpty(imagesUrlTwo)) {
                        SSImageUtil.getInstance().displayImageByOptions(SSImageUtil.getInstance().getImageMiddle(imagesUrlTwo), mInventingGiftIconTwo.getUserIconView());
                    }
                    if (!ExIs.getInstance().isEmpty(imagesUrlThree)) {
                        SSImageUtil.getInstance().displayImageByOptions(SSImageUtil.getInstance().getImageMiddle(imagesUrlThree), mInventingGiftIconThree.getUserIconView());
                    }

                } else if (netInventingGift.users.size() == 4) {
                    mInventingGiftIconOne.setVisibility(View.VISIBLE);
                    mInventingGiftIconTwo.setVisibility(View.VISIBLE);
                    mInventingGiftIconThree.setVisibility(View.VISIBLE);
                    mInventingGiftIconFour.setVisibility(View.VISIBLE);
                    mInventingGiftIconFive.setVisibility(View.GONE);
                    mInventingGiftIconSix.setVisibility(View.GONE);

                    String imagesUrlOne = netInventingGift.users.get(0).images.get(0).imageURL;
                    String imagesUrlTwo = netInventingGift.users.get(1).images.get(0).imageURL;
                    String imagesUrlThree = netInventingGift.users.get(2).images.get(0).imageURL;
                    String imagesUrlFour = netInventingGift.users.get(3).images.get(0).imageURL;

                    if (!ExIs.getInstance().isEmpty(imagesUrlOne)) {
                        SSImageUtil.getInstance().displayImageByOptions(SSImageUtil.getInstance().getImageMiddle(imagesUrlOne), mInventingGiftIconOne.getUserIconView());
                    }
                    if (!ExIs.getInstance().isEmpty(imagesUrlTwo)) {
                        SSImageUtil.getInstance().displayImageByOptions(SSImageUtil.getInstance().getImageMiddle(imagesUrlTwo), mInventingGiftIconTwo.getUserIconView());
                    }
                    if (!ExIs.getInstance().isEmpty(imagesUrlThree)) {
                        SSImageUtil.getInstance().displayImageByOptions(SSImageUtil.getInstance().getImageMiddle(imagesUrlThree), mInventingGiftIconThree.getUserIconView());
                    }
                    if (!ExIs.getInstance().isEmpty(imagesUrlFour)) {
                        SSImageUtil.getInstance().displayImageByOptions(SSImageUtil.getInstance().getImageMiddle(imagesUrlFour), mInventingGiftIconFour.getUserIconView());
                    }

                } else if (netInventingGift.users.size() > 4) {
                    mInventingGiftIconOne.setVisibility(View.VISIBLE);
                    mInventingGiftIconTwo.setVisibility(View.VISIBLE);
                    mInventingGiftIconThree.setVisibility(View.VISIBLE);
                    mInventingGiftIconFour.setVisibility(View.VISIBLE);
                    mInventingGiftIconFive.setVisibility(View.VISIBLE);
                    mInventingGiftIconSix.setVisibility(View.VISIBLE);

                    String imagesUrlOne = netInventingGift.users.get(0).images.get(0).imageURL;
                    String imagesUrlTwo = netInventingGift.users.get(1).images.get(0).imageURL;
                    String imagesUrlThree = netInventingGift.users.get(2).images.get(0).imageURL;
                    String imagesUrlFour = netInventingGift.users.get(3).images.get(0).imageURL;
                    String imagesUrlFive = netInventingGift.users.get(4).images.get(0).imageURL;

                    if (!ExIs.getInstance().isEmpty(imagesUrlOne)) {
                        SSImageUtil.getInstance().displayImageByOptions(SSImageUtil.getInstance().getImageMiddle(imagesUrlOne), mInventingGiftIconOne.getUserIconView());
                    }
                    if (!ExIs.getInstance().isEmpty(imagesUrlTwo)) {
                        SSImageUtil.getInstance().displayImageByOptions(SSImageUtil.getInstance().getImageMiddle(imagesUrlTwo), mInventingGiftIconTwo.getUserIconView());
                    }
                    if (!ExIs.getInstance().isEmpty(imagesUrlThree)) {
                        SSImageUtil.getInstance().displayImageByOptions(SSImageUtil.getInstance().getImageMiddle(imagesUrlThree), mInventingGiftIconThree.getUserIconView());
                    }
                    if (!ExIs.getInstance().isEmpty(imagesUrlFour)) {
                        SSImageUtil.getInstance().displayImageByOptions(SSImageUtil.getInstance().getImageMiddle(imagesUrlFour), mInventingGiftIconFour.getUserIconView());
                    }
                    if (!ExIs.getInstance().isEmpty(imagesUrlFive)) {
                        SSImageUtil.getInstance().displayImageByOptions(SSImageUtil.getInstance().getImageMiddle(imagesUrlFive), mInventingGiftIconFive.getUserIconView());
                    }

                }
            }

        } else {
            // With no users, both the avatar row and icon six are hidden.
            mRlInventingGiftIcon.setVisibility(View.GONE);
            mInventingGiftIconSix.setVisibility(View.GONE);
        }


    }

    @Override
    public void onClick(View v) {
        // Share cases build a new NetShareDataBean per click. They copy obj and feedsId from
        // shareDataBean and set feedsType to app and userId to the logged-in admin user's uid.
        switch (v.getId()) {
            case R.id.wdmp_tv_wechat_circles:
                // The WeChat branches share even when shareDataBean is null, passing a bean with
                // none of these fields set here.
                NetShareDataBean shareInventingDataBean = new NetShareDataBean();
                if (shareDataBean != null) {
                    shareInventingDataBean.obj = shareDataBean.obj;
                    shareInventingDataBean.share.feedsId = shareDataBean.share.feedsId;
                    shareInventingDataBean.share.feedsType = "app";
                    shareInventingDataBean.share.userId = SSApplication.getInstance().getAdminUser().uid;
                }

                UMengShare.getInstance(mActivity).shareInventingWeChatMoments(shareInventingDataBean);
                // Closes the share dialog singleton and records the share click event with the
                // given arguments.
                SSDetailShareDialog.getInstance().dismiss();
                SSClickUtil.clickEvent(mActivity, 16, "分享", ExConvert.getInstance().getString2Int("905", 0));

                break;
            case R.id.wdmp_tv_wechat_friend:
                // Same as the Moments case, but it shares to a WeChat friend instead.
                NetShareDataBean shareInventingData = new NetShareDataBean();
                if (shareDataBean != null) {
                    shareInventingData.obj = shareDataBean.obj;
                    shareInventingData.share.feedsId = shareDataBean.share.feedsId;
                    shareInventingData.share.feedsType = "app";
                    shareInventingData.share.userId = SSApplication.getInstance().getAdminUser().uid;
                }

                UMengShare.getInstance(mActivity).shareInventingWeChat(shareInventingData);
                SSDetailShareDialog.getInstance().dismiss();
                SSClickUtil.clickEvent(mActivity, 16, "分享", ExConvert.getInstance().getString2Int("905", 0));
                break;
            case R.id.fmu_rl_inventing_gift_icon_degree:
                // Opens the screen launched by startActivityV only when checkVAuthOrPermission
                // fails for authInvite. Otherwise the tap does nothing.
                if (!SSAuthValidateUtil.getInstance().checkVAuthOrPermission("authInvite")){
                    SSAuthValidateUtil.getInstance().startActivityV(mActivity);
                }
                break;
            case R.id.wdmp_tv_qq:
                NetShareDataBean shareInventingQQ = new NetShareDataBean();
                // Unlike the WeChat branches, QQ shares only after the share data has loaded.
                // Before that the tap does nothing, and no click event is recorded.
                if (shareDataBean != null) {
                    shareInventingQQ.obj = shareDataBean.obj;
                    shareInventingQQ.share.feedsId = shareDataBean.share.feedsId;
                    shareInventingQQ.share.feedsType = "app";
                    shareInventingQQ.share.userId = SSApplication.getInstance().getAdminUser().uid;
                    UMengShare.getInstance(mActivity).shareInventingQQ(shareInventingQQ);
                    SSDetailShareDialog.getInstance().dismiss();
                    SSClickUtil.clickEvent(mActivity, 16, "分享", ExConvert.getInstance().getString2Int("905", 0));
                }
                break;
            case R.id.wdmp_tv_qq_zone:
                NetShareDataBean shareInventingQz = new NetShareDataBean();
                // Same guard as the QQ case: no share, no dialog dismissal and no click event
                // until shareDataBean is set.
                if (shareDataBean != null) {
                    shareInventingQz.obj = shareDataBean.obj;
                    shareInventingQz.share.feedsId = shareDataBean.share.feedsId;
                    shareInventingQz.share.feedsType = "app";
                    shareInventingQz.share.userId = SSApplication.getInstance().getAdminUser().uid;
                    UMengShare.getInstance(mActivity).shareInventingQZone(shareInventingQz);
                    SSDetailShareDialog.getInstance().dismiss();
                    SSClickUtil.clickEvent(mActivity, 16, "分享", ExConvert.getInstance().getString2Int("905", 0));
                }
                break;
            default:
                break;
        }
    }


    /**
     * Passes the path template with its <token> placeholder together with the admin user's token,
     * and forwards isRefresh to requestGet.
     */
    private void getMyInvitation(boolean isRefresh) {
        requestGet(SSUserNet.getInstance().myInvitation("app/myInvitation/partRecord/<token>/",
                SSApplication.getInstance().getAdminUser().userInfo.token), WHAT_GET_USER_INVENTING_GIFT, isRefresh);
    }

    /**
     * Same pattern for the ranking path. It is only called from a successful gift reply.
     */
    private void getMyInvitationRank(boolean isRefresh) {
        requestGet(SSUserNet.getInstance().myInvitationRank("app/myInvitation/rank/<token>/",
                SSApplication.getInstance().getAdminUser().userInfo.token), WHAT_GET_USER_INVENTING_RANK, isRefresh);
    }

    /**
     * Requests share data with target app wx_friends and the admin user's objId, always as a
     * refresh. onClick reuses this one result for the WeChat and QQ buttons alike.
     */
    private void getAppShare() {

        requestGet(SSUserNet.getInstance().getAppShare("mobile/shares/app/getAppShare/<targetApp>/<userId>/",
                "wx_friends",
                SSApplication.getInstance().getAdminUser().userInfo.objId), WHAT_GET_USER_INVITATION_CODE, true);
    }

    /**
     * Generic network error toast, shown by onError for all three request codes.
     */
    private void showHttpErrorToast() {
        SSToastUtil.getInstance().showBlackOnTop(this, R.string.common_default_net_error);
    }


}
