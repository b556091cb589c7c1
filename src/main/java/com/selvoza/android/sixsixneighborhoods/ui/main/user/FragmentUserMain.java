/*
 * Drives the user's own profile page: it fills the header, counters and role tags from the server,
 * keeps the shared logged-in user record in step, and routes taps to the matching screens.
 * Requests go out through requestGet with a WHAT_GET_* id, get common parameters from onInitNet,
 * and come back to onSuccess, which parses by that id and calls configUI for user data. Broadcasts
 * from other screens arrive in onReceive and are posted to the handler, so exMessage does the
 * refresh work. onResume and the refresh broadcast both reload the user record and the statistics.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsano.lib.core.ible.ExNetIble;
import com.torsano.lib.core.ible.ExReceiveIble;
import com.torsano.lib.core.utils.ExAndroid;
import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExLog;
import com.torsano.lib.core.utils.ExPerference;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.google.gson.Gson;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseFragment;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSUserNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetNoDataBean;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetUserAuthList;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetUserInfo;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.AdminWebActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.WebActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSAuthValidateUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSClickUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSImageUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.util.ext.Utility;
import com.selvoza.android.sixsixneighborhoods.widget.SSProgressDegree;
import com.selvoza.android.sixsixneighborhoods.widget.ext.CircleImageView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.reflect.Field;
import java.util.Map;

public class FragmentUserMain extends SSBaseFragment implements View.OnClickListener, ExNetIble, ExReceiveIble {

	public static final String INIT = "init";
	public static final String TAG = FragmentUserMain.class.getSimpleName();
	/**
	 * The three action strings are prefixed with TAG so they are unique to this page;
	 * onInitReceive registers exactly these three.
	 */
	public static final String ACTION_V_STATUS_CHANGE = FragmentUserMain.TAG + "v_status_change";
	public static final String ACTION_REFRESH_UI = FragmentUserMain.TAG + "refresh_ui";
	public static final String ACTION_REFRESH_USER_ROLE = FragmentUserMain.TAG + "refresh_user_role";
	public static final String EXTRA_V_STATUS = FragmentUserMain.TAG + "v_status";

	// 背景图
	private Bitmap mHeadBgBitmap;
	
	/**
	 * Request ids passed to requestGet; onInitNet and onSuccess switch on the same values to pick
	 * parameters and the parser.
	 */
	private static final int WHAT_GET_USER_INFO_BY_ID = 1;
	private static final int WHAT_GET_APP_STATISTICS = 2;
	private static final int WHAT_GET_USER_PERMISSION_LIST = 3;
	private static final int WHAT_GET_USER_DUI_URL = 4;

	/**
	 * Handler message codes, kept apart from the request ids; onReceive turns each broadcast
	 * action into one of these.
	 */
	private static final int WHAT_MESSAGE_V_STATUS = 1000;
	private static final int WHAT_MESSAGE_REFRESH_UI = 1001;
	private static final int WHAT_MESSAGE_USER_ROLE = 1002;

	/**
	 * 群ID
	 */
	private String mGroupId = INIT;

	@ViewInject(R.id.fmu_user_icon_bg)
	private ImageView mIconBg;

	@ViewInject(R.id.iv_my_info_btn)
	private View mInfoView;

	@ViewInject(R.id.iv_settings_btn)
	private View mSettingsBtn;

	@ViewInject(R.id.fmu_iv_circle_icon)
	private CircleImageView mIvCircleIcon;

	@ViewInject(R.id.fmu_iv_export_icon)
	private View mVAuthView;// 头像右下角V字

	@ViewInject(R.id.fmu_tv_person_username)
	private TextView mTvUserName;

	@ViewInject(R.id.fmu_tv_person_home_code)
	private TextView mTvHomeCode;
	
	
	@ViewInject(R.id.fmu_view_moderator)
	private View mViewModerator;
	@ViewInject(R.id.fmu_rl_my_moderator)
	private RelativeLayout mRlMyModerator;

	// 雷锋标签
	@ViewInject(R.id.iv_usr_role_lei_feng)
	private View mUserRoleLei;

	@ViewInject(R.id.iv_usr_role_founder)
	private View mUserFounder;

	@ViewInject(R.id.fmu_tv_my_post)
	private TextView mTvMyPost;// 我的帖子

	@ViewInject(R.id.fmu_tv_my_reply)
	private TextView mTvMyReply;// 我的回复
	
	@ViewInject(R.id.fmu_second_hand)
	private TextView mTvSecondHand;// 我的二手

	@ViewInject(R.id.fmu_rl_my_attention)
	private RelativeLayout mRlMyAttention;

	@ViewInject(R.id.fmu_rl_my_collection)
	private RelativeLayout mRlMyCollection;

	@ViewInject(R.id.fmu_rl_my_founder)
	private RelativeLayout mRlMyFounder;

	@ViewInject(R.id.fmu_rl_my_inventing)
	private RelativeLayout mRlInventing;

	@ViewInject(R.id.fmu_rl_my_community)
	private RelativeLayout mRlMyCommunity;

	@ViewInject(R.id.fmu_rl_novice_task)
	private RelativeLayout mRlNoviceTask;

	@ViewInject(R.id.fmu_rl_v_other)
	private RelativeLayout mRlOtherView;

	@ViewInject(R.id.fmu_rl_v_commit)
	private RelativeLayout mRlVCommit;

	@ViewInject(R.id.fmu_my_progress)
	private SSProgressDegree mPbProgress;
	
	@ViewInject(R.id.fmu_my_task_progress)
	private SSProgressDegree mTaskProgress;

	/**
	 * Last user record from the server. configUI reads it without a null check, so it may only be
	 * called once this is set.
	 */
	private NetUserInfo userInfo;

	/**
	 * Set from the V-status broadcast, or -1 if the extra is missing, and copied into the user
	 * record when the permission list arrives.
	 */
	private int mVStatus;// V认证状态

	/**
	 * URL of the avatar last handed to the image loader; configUI compares against it so the
	 * avatar and blurred background load only when the URL changes.
	 */
	private String avatarURL;

	/**
	 * Can be called from any screen; an attached instance reloads the user record and statistics,
	 * the same work as onResume.
	 */
	public static void sendBroadcastRefreshUI(Context context) {
		ExAndroid.getInstance(context).sendBroadcast(ACTION_REFRESH_UI, null);
	}

	/**
	 * The status travels in the bundle under EXTRA_V_STATUS; onReceive drops this action if the
	 * intent has no extras.
	 */
	public static void sendBroadcastVStatusChanged(Context context,
			int vStatus) {
		Bundle bundle = new Bundle();
		bundle.putInt(EXTRA_V_STATUS, vStatus);
		ExAndroid.getInstance(context).sendBroadcast(ACTION_V_STATUS_CHANGE,
				bundle);
	}

	public static void sendBroadcastRefreshUserRole(Context context) {
		ExAndroid.getInstance(context).sendBroadcast(ACTION_REFRESH_USER_ROLE,
				null);
	}

	@Override
	protected int exInitLayout() {
		return R.layout.fragment_main_user_new;
	}

	@Override
	protected void exInitBundle() {
		// Registers this fragment as both the network callback and the broadcast receiver, which
		// the request and receive flows below rely on.
		initIble(this, this, null);
	}

	@Override
	protected void exInitView(View view) {
		//小红点
		boolean isShowPoint = ExPerference.getInstance(mActivity).getBoolean("family_red_point",true) ;
		if(isShowPoint){
		}
		
	}

	@Override
	protected void exInitAfter() {
		mTvMyPost.setOnClickListener(this);
		mTvMyReply.setOnClickListener(this);
		mInfoView.setOnClickListener(this);
		mRlNoviceTask.setOnClickListener(this);
		mRlMyCommunity.setOnClickListener(this);
		mRlOtherView.setOnClickListener(this);
		mRlMyAttention.setOnClickListener(this);
		mRlMyCollection.setOnClickListener(this);
		mRlMyFounder.setOnClickListener(this);
		mRlVCommit.setOnClickListener(this);
		mSettingsBtn.setOnClickListener(this);
		mRlMyModerator.setOnClickListener(this);
		mIvCircleIcon.setOnClickListener(this);
		mRlInventing.setOnClickListener(this);
		mTvSecondHand.setOnClickListener(this);
		// First statistics load passes false as the last requestGet argument; later refreshes pass
		// true.
		getUserScore(false);

	}

	@Override
	protected void exMessage(int what, Message msg) {
		switch (what) {

		case WHAT_MESSAGE_V_STATUS:
			// The bundle is the one onReceive attached to the message.
			Bundle bundle = (Bundle) msg.obj;
			if (bundle != null) {
				mVStatus = bundle.getInt(EXTRA_V_STATUS, -1);
				// A status change re-fetches the permission list; its response stores mVStatus
				// together with the new auth value.
				requestGet(SSUserNet.getInstance().getActionUserPermissionList(
						"users/getUserAuthList/<token>/", SSApplication
								.getInstance().getAdminUser().token),
						WHAT_GET_USER_PERMISSION_LIST, true);
				
				if (userInfo != null) {
					// The badge follows the cached authenticationStatus, not the new mVStatus, so
					// it only changes after a later user record load.
					mVAuthView.setVisibility(userInfo.authenticationStatus ? View.VISIBLE : View.GONE);
				}
				
			}
			break;
		case WHAT_MESSAGE_REFRESH_UI:
			// Shows the cached nickname at once, before the new user record comes back.
			mTvUserName.setText(SSApplication.getInstance().getAdminUser().userInfo.nickName);
			getUserInformation();
			getUserScore(true);
			break;
		default:
			break;
		}
	}

	@Override
	public Map<String, String> onInitNet(int what) {
		switch (what) {
		case WHAT_GET_USER_INFO_BY_ID:
		case WHAT_GET_APP_STATISTICS:
		case WHAT_GET_USER_PERMISSION_LIST:
		case WHAT_GET_USER_DUI_URL:
			// All four request ids use the same common parameter map; any other id gets null.
			return SSGenerateNet.getInstance().generateParamExt();
		}
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Recycles only the bitmap currently held; the check avoids recycling one twice.
		if (mHeadBgBitmap != null && !mHeadBgBitmap.isRecycled()) {
			mHeadBgBitmap.recycle();
		}
		mHeadBgBitmap = null;
	}

	@Override
	public void onSuccess(int what, String json, boolean isCache, String reqs) {
		// Every response is logged before parsing, including ones that fail.
		ExLog.getInstance().e(TAG + " ====> result:{" + json + "}" + "/what:{" + what + "}");
		if (ExIs.getInstance().isEmpty(json))
			return;
		RequestResult<?> net = ExConvert.getInstance().getString2Cls(json,
				RequestResult.class);
		// Status 1 is success. data is typed loosely, so each case turns it back into JSON with
		// Gson and parses that into the specific class.
		if (net != null && net.result.status == 1) {
			Gson gson = null;
			switch (what) {
			case WHAT_GET_USER_INFO_BY_ID:
				gson = new Gson();
				userInfo = ExConvert.getInstance().getString2Cls(gson.toJson(net.data), NetUserInfo.class);
				if (userInfo != null) {
					// 保存用户信息到数据库
					if (!SSApplication.getInstance().isLogin())
						return;
					
					// The token and auth come from the stored user, not the response, so they
					// survive the user record being replaced.
					userInfo.token = SSApplication.getInstance().getAdminUser().token;
					userInfo.auth = SSApplication.getInstance().getAdminUser().userInfo.auth;
					
					SSApplication.getInstance().getAdminUser().userInfo = userInfo;
					SSApplication.getInstance().getAdminUser().userName = userInfo.nickName;
					SSApplication.getInstance().getAdminUser().mobileNo = userInfo.mobilePhone;
					SSApplication.getInstance().saveUserInfoToDB();
					configUI();
				}
				break;
			case WHAT_GET_APP_STATISTICS:
				gson = new Gson();
				NetNoDataBean netNoDataBean = ExConvert.getInstance().getString2Cls(gson.toJson(net.data), NetNoDataBean.class);
				if (netNoDataBean != null) {
					// The counts are put into HTML format strings from resources, so each string
					// decides how its number is styled.
					mGroupId = netNoDataBean.groupId;
					mTvMyPost.setText(Html.fromHtml(mContext.getResources().getString(R.string.fmu_my_post, netNoDataBean.question)));
					mTvSecondHand.setText(Html.fromHtml(mContext.getResources().getString(R.string.fmu_second_hand, netNoDataBean.secondHand)));
					mTvMyReply.setText(Html.fromHtml(mContext.getResources().getString(R.string.fmu_my_reply, netNoDataBean.reply)));
					mPbProgress.setProgress(Integer.parseInt(netNoDataBean.process));
					isModerator = netNoDataBean.isModerator;
					opmUrl = netNoDataBean.opmUrl;
					// The moderator row needs both the flag and a non-empty URL; onClick checks
					// the same two fields again.
					if (isModerator && !ExIs.getInstance().isEmpty(opmUrl)) {
						mRlMyModerator.setVisibility(View.VISIBLE);
						mViewModerator.setVisibility(View.VISIBLE);
					} else {
						mRlMyModerator.setVisibility(View.GONE);
						mViewModerator.setVisibility(View.GONE);
					}
					// A negative taskProgress hides the novice-task row; 0 and up show it with
					// that progress.
					if (netNoDataBean.taskProgress >= 0) {// 任务进度
						mRlNoviceTask.setVisibility(View.VISIBLE);
						mTaskProgress.setProgress(netNoDataBean.taskProgress);
					} else {
						mRlNoviceTask.setVisibility(View.GONE);
					}
					// 给积分
					setPrice(netNoDataBean.score);
				}
				break;
			case WHAT_GET_USER_PERMISSION_LIST:
				gson = new Gson();
				NetUserAuthList userAuthList = ExConvert.getInstance().getString2Cls(gson.toJson(net.data),NetUserAuthList.class);
				// Saves only when the auth list is not empty and a user record is already loaded;
				// otherwise the response is ignored.
				if (userAuthList != null && !ExIs.getInstance().isEmpty(userAuthList.auth)) {

					// 保存用户信息到数据库
					if (userInfo != null) {
						userInfo.auth = userAuthList.auth;
						// Both the local record and the application's user get the same auth and
						// status, then both are saved.
						userInfo.vStatus = mVStatus;
						SSApplication.getInstance().getAdminUser().userInfo.auth = userAuthList.auth;
						SSApplication.getInstance().getAdminUser().userInfo.vStatus = mVStatus;
						SSApplication.getInstance().saveUserInfoToDB();
						configUI();
					}
				}
				break;
			case WHAT_GET_USER_DUI_URL:
				gson = new Gson();
				String mURL = ExConvert.getInstance().getString2Cls(gson.toJson(net.data), String.class);
				// Opens the URL from the response in the web screen.
				WebActivity.start(getActivity(), mURL, WebActivity.TYPE_URL, "600");
				break;
			}

		} else {
			if (net == null) {
				ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
			} else {
				ExLog.getInstance().e(TAG + " ====> 操作失败："+ "status:{" + net.result.status + "}/message:{"+ net.result.message + "}");
				// The server's message is shown to the user as well as logged; a null parse result
				// is only logged.
				SSToastUtil.getInstance().showBlackOnTop(mActivity,net.result.message);
			}
		}
	}

	@Override
	public void onError(int what, int status, String error, String reqs) {
		// Errors are only logged; the UI keeps whatever it showed before.
		ExLog.getInstance().e("Exception" + " " + TAG + "=e{" + status + "}"
				+ "/message{" + error + "}" + "/what{" + what + "}");
	}

	@Override
	public String[] onInitReceive() {
		return new String[] { ACTION_REFRESH_UI, ACTION_V_STATUS_CHANGE,ACTION_REFRESH_USER_ROLE };
	}

	@Override
	public void onReceive(Intent intent) {
		String action = intent.getAction();
		Bundle bundle = intent.getExtras();
		// Work is posted to mHandler rather than done here, so UI updates run on the handler's
		// thread.
		if (action.equals(ACTION_V_STATUS_CHANGE) && bundle != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = WHAT_MESSAGE_V_STATUS;
			msg.obj = bundle;
			mHandler.sendMessage(msg);
		} else if (action.equals(ACTION_REFRESH_UI)) {// 刷新UI
			mHandler.sendEmptyMessage(WHAT_MESSAGE_REFRESH_UI);
		} else if (action.equals(ACTION_REFRESH_USER_ROLE)) {// 刷新用户身份
			mHandler.sendEmptyMessage(WHAT_MESSAGE_USER_ROLE);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Assumes a logged-in user whose userInfo is set, as do getUserInformation and
		// getUserScore.
		mTvUserName.setText(SSApplication.getInstance().getAdminUser().userInfo.nickName);
		
		getUserInformation();
		getUserScore(true);
	}
	
	@Override
	public void onDetach() {
		try {
			// Reflection sets the support Fragment's private child-manager field to null before
			// detaching; any exception is ignored and super.onDetach still runs.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (Exception e) {
		}
		super.onDetach();
	}

	/** 配置UI */
	private void configUI() {

		// Responses can arrive after the fragment is detached; nothing is touched unless it is
		// still added.
		if (isAdded()) {

			if (!ExIs.getInstance().isEmpty(userInfo.images)) {
				if (avatarURL == null
						|| !avatarURL.equals(userInfo.images.get(0).imageURL)) {
					SSImageUtil.getInstance().displayImageUserByOptions(
							userInfo.images.get(0).imageURL, mIvCircleIcon,
							new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap bitmap) {
									// Builds a blurred copy of the loaded avatar for the header
									// background.
									mHeadBgBitmap = SSImageUtil
											.createBlurBitmap(bitmap);
									// Cross-fades only when the blur gave an unrecycled bitmap
									// distinct from the avatar itself.
									if (mHeadBgBitmap != null
											&& !mHeadBgBitmap.isRecycled()
											&& !mHeadBgBitmap.equals(bitmap)) {

										// Fades over 300 ms from the background now shown to the
										// new blurred one.
										TransitionDrawable td = new TransitionDrawable(
												new Drawable[] {
														mIconBg.getDrawable(),
														new BitmapDrawable(
																mContext.getResources(),
																mHeadBgBitmap) });
										mIconBg.setImageDrawable(td);
										td.startTransition(300);
									}

								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
								}
							});
				}
				// Remembered even when no load started, so an unchanged URL skips the next load.
				avatarURL = userInfo.images.get(0).imageURL;
			}

			if (!ExIs.getInstance().isEmpty(userInfo.gender)) {
				// Any gender text other than the female resource string gets the male icon;
				// setBounds is needed because setCompoundDrawables draws at the bounds given.
				if (userInfo.gender.equals(getResources().getString(R.string.person_female))) {
					Drawable nav_up = getResources().getDrawable(R.drawable.common_default_female);
					nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),nav_up.getMinimumHeight());
					mTvUserName.setCompoundDrawables(null, null, nav_up, null);
				} else {
					Drawable nav_up = getResources().getDrawable(R.drawable.common_default_male);
					nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),nav_up.getMinimumHeight());
					mTvUserName.setCompoundDrawables(null, null, nav_up, null);
				}
			}
			if (!ExIs.getInstance().isEmpty(userInfo.roomUnit)) {
				mTvHomeCode.setText(userInfo.roomUnit);
			}
			// A full room code replaces the unit alone, with no separator: unit "3" and number
			// "801" show "3801".
			if (!ExIs.getInstance().isEmpty(userInfo.roomUnit)&& !ExIs.getInstance().isEmpty(userInfo.roomNumber)) {
				mTvHomeCode.setText(userInfo.roomUnit+ userInfo.roomNumber);
			}

			// Both tags are hidden first so a role the user no longer has does not stay visible;
			// only 3 and 4 show a tag, and other values are ignored.
			mUserRoleLei.setVisibility(View.GONE);
			mUserFounder.setVisibility(View.GONE);
			if (!ExIs.getInstance().isEmpty(userInfo.userRole)) {
				for (int roleType : userInfo.userRole) {
					switch (roleType) {
					// 普通业主
					case 1:

						break;
					// 邻家雷锋
					case 3:
						mUserRoleLei.setVisibility(View.VISIBLE);
						break;
					// 创始业主
					case 4:
						mUserFounder.setVisibility(View.VISIBLE);
						break;
					}
				}
			}
			
			mVAuthView.setVisibility(userInfo.authenticationStatus ? View.VISIBLE : View.GONE);

		}
	}

	private void setPrice(String price) {
		// The score string is stored in preferences under "my_user_score" for other screens; it is
		// not shown here.
		ExPerference.getInstance(mContext).putString("my_user_score", price);
	}

	@Override
	public void onClick(View v) {
		// Taps that come too fast after the last one are dropped before any screen opens.
		if (Utility.isFastClick())
			return;
		switch (v.getId()) {
		// 关注
		case R.id.fmu_rl_my_attention:
			// Each tracked tap sends a numbered click event with its label before opening the
			// screen.
			SSClickUtil.clickEvent(mActivity, 29, "我的关注");
			MyAttentionActivity.start(mActivity);
			break;
		// 收藏
		case R.id.fmu_rl_my_collection:
			SSClickUtil.clickEvent(mActivity, 30, "我的收藏");
			MyCollectActivity.start(getActivity());
			break;
		// 头像
		case R.id.fmu_iv_circle_icon:
			SSClickUtil.clickEvent(mActivity, 20, "我的头像");
			PhotoGetActivity.start(getActivity());
			break;
		case R.id.iv_settings_btn:
			MySettingActivity.start(getActivity());
			break;
		case R.id.iv_my_info_btn:
			SSClickUtil.clickEvent(mActivity, 26, "我的档案");
			MyDataActivity.start(getActivity());
			break;
		case R.id.fmu_tv_my_post:
			SSClickUtil.clickEvent(mActivity, 22, "我的帖子");
			MyPostActivity.start(getActivity());
			break;
		case R.id.fmu_second_hand:
			SSClickUtil.clickEvent(mActivity, 23, "我的二手");
			MySecondHandActivity.start(mActivity);
			break;
		case R.id.fmu_tv_my_reply:
			SSClickUtil.clickEvent(mActivity, 24, "我的回复");
			MyReplyActivity.start(getActivity());
			break;
		case R.id.fmu_rl_novice_task:
			NoviceTaskActivity.start(getActivity());
			break;
		case R.id.fmu_rl_my_inventing:
			// Inviting needs V verification or the "authInvite" permission; otherwise the
			// verification screen opens instead.
			if (!SSAuthValidateUtil.getInstance().checkVAuthOrPermission("authInvite")){// 用户使用权限
				SSAuthValidateUtil.getInstance().startActivityV(mActivity);
				break;              //1.没认证
			}
			//就去领礼品
			InventingGiftActivity.start(getActivity(),"600");
			break;
		case R.id.fmu_rl_my_community:
			SSClickUtil.clickEvent(mActivity, 27, "我的小区");
			MyCommunityActivity.start(getActivity());
			break;
		case R.id.fmu_rl_my_founder:
			// 创始业主特权
			FounderActivity.start(mActivity);
			break;
		case R.id.fmu_rl_v_other:
			UserMoreActivity.start(mActivity);
			break;
		case R.id.fmu_rl_v_commit:
			SSClickUtil.clickEvent(mActivity, 31, "V认证");
			SSAuthValidateUtil.getInstance().startActivityVDirect(getActivity());
			break;
		case R.id.fmu_rl_my_moderator:
			// Adds the user id to the moderator URL with the right separator: "p?a=1" becomes
			// "p?a=1&userId=42", and "p" becomes "p?userId=42".
			if(isModerator && !ExIs.getInstance().isEmpty(opmUrl)){
				String url ;
				if(opmUrl.contains("?")){
					url = opmUrl+"&userId="+SSApplication.getInstance().getAdminUser().userInfo.objId;
				}else{
					url = opmUrl+"?userId="+SSApplication.getInstance().getAdminUser().userInfo.objId;
				}
				AdminWebActivity.start(getActivity(), url, AdminWebActivity.TYPE_URL, "600");
			}
			break;
		default:
			break;
		}

	}
	
	/**
	 * Both fields are filled from the statistics response and read by onClick for the moderator
	 * row.
	 */
	private String opmUrl = "";
	private boolean isModerator;

	/**
	 * 获取用户信息
	 */
	private void getUserInformation() {
		// The template's placeholders are filled with the stored user id and token; the response
		// arrives with WHAT_GET_USER_INFO_BY_ID.
		requestGet(SSUserNet.getInstance().getActionUserInfoById(
				"users/findById/<userId>/<token>/",
				SSApplication.getInstance().getAdminUser().userInfo.objId,
				SSApplication.getInstance().getAdminUser().userInfo.token),WHAT_GET_USER_INFO_BY_ID, true);
	}

	/**
	 * 我的应用数据
	 */
	private void getUserScore(boolean desc) {
		// The boolean goes straight through as the last requestGet argument; the response sets
		// counters, progress, moderator row and score.
		requestGet(SSUserNet.getInstance().getMyAppStatistics(
				"users/getMyAppStatistics/<token>/",
				SSApplication.getInstance().getAdminUser().userInfo.token),
				WHAT_GET_APP_STATISTICS, desc);
	}

}
