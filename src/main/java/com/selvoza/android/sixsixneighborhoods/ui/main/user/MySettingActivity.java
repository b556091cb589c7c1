/*
 * Hosts the user settings screen: the do-not-disturb switch and its start and end times, cache
 * size and clearing, update checks, password change, about and feedback pages, and logout. Setting
 * edits are written into the shared admin user held by SSApplication and set the isChanged flag.
 * They are uploaded only when the user leaves through the title bar back button or the system back
 * key. Logout confirms, sends a request and clears local state only when a successful reply
 * arrives while the screen is still resumed. Background work reports back through an AsyncTask or
 * a handler message.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.user;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.androidquery.util.AQUtility;
import com.torsano.lib.core.ible.ExNetIble;
import com.torsano.lib.core.ible.ExReceiveIble;
import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.core.utils.ExAndroid;
import com.torsano.lib.core.utils.ExCacheLru;
import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExLog;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.callback.SSDialogCallback;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.lib.EasemobHxHelper;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSUserNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetUserT;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.message.ChatActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSExtUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSImageUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSListCacheUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSNoticeUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.util.ext.FileUtils;
import com.selvoza.android.sixsixneighborhoods.util.ext.HttpUtil;
import com.selvoza.android.sixsixneighborhoods.widget.SSGenerateDialog;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;
import com.selvoza.android.sixsixneighborhoods.wxapi.WXLoginActivity;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.Calendar;
import java.util.Map;

/**
 * 我的 设置页面
 *
 */
public class MySettingActivity extends SSBaseActivity implements View.OnClickListener, ExNetIble, ExReceiveIble {
	/**
	 * Used as the log prefix and as the prefix of the broadcast action and extra key, so those
	 * keys belong to this screen.
	 */
	public static final String TAG = MySettingActivity.class.getSimpleName();

	@ViewInject(R.id.fmu_my_setting_title)
	SSTittleBar mMySettingTitle;

	@ViewInject(R.id.set_cb_hintwurao)
	private CheckBox mNotDisturb;// 消息免打扰

	@ViewInject(R.id.fmu_tv_setting_logout)
	TextView mTvSettingLogout;// 退出登录

	@ViewInject(R.id.fmu_rl_setting_check_update)
	RelativeLayout mRlSettingCheckUpdate;

	@ViewInject(R.id.fmu_tv_switch_password)
	TextView mTvSwitchPassWord;

	@ViewInject(R.id.fmu_ll_switch_password_container)
	View mSwitchPasswordContainer;

	@ViewInject(R.id.fmu_tv_cache_size)
	private TextView mCacheSizeView;

	@ViewInject(R.id.fmu_rl_setting_clear_cache)
	RelativeLayout mRlClearCacheItem;

	@ViewInject(R.id.fmu_tv_setting_start_time)
	TextView mTvSettingStartTime;// 开始时间
	@ViewInject(R.id.fmu_rl_setting_start_time)
	RelativeLayout mRlSettingStartTime;

	@ViewInject(R.id.fmu_tv_setting_end_time)
	TextView mTvSettingEndTime;// 结束时间
	@ViewInject(R.id.fmu_rl_setting_end_time)
	RelativeLayout mRlSettingEndTime;

	@ViewInject(R.id.setting_about_me)
	private TextView mAboutMe;

	@ViewInject(R.id.setting_problem_feedback)
	private TextView mFeedBack;

	/**
	 * Set to the current time each time a picker is built, only to give the picker its initial
	 * hour and minute.
	 */
	private Calendar c = null;

	private Dialog dialog;
	/**
	 * Ids passed to showDialog and switched on in onCreateDialog.
	 */
	private static final int TIME_DIALOG_START_TIME = 0;
	private static final int TIME_DIALOG_END_TIME = 1;

	/**
	 * Shown and stored when do-not-disturb is on but the saved time is empty.
	 */
	public static final String START_TIME_DEFAULT = "22:00";
	public static final String END_TIME_DEFAULT = "08:00";

	/**
	 * Request ids shared by onInitNet, onSuccess and onError to tell the two server calls apart.
	 */
	private static final int WHAT_GET_LOGOUT = 1;// 退出登录
	private static final int WHAT_GET_USER_UPDATE = 2;// 更新用户信息

	/**
	 * Handler message ids read in exMessage, kept apart from the request ids above.
	 */
	private static final int WHAT_CLEAR_CACHE_SUCCESS = 1001;
	private static final int WHAT_GET_CACHE_SIZE = 1002; // 获取缓存数据

	private NetUserT mUser;

	/** 设置是否已修改，修改后才上传 */
	private boolean isChanged = false;

	/**
	 * Action and extra key used by sendBroadcastShowToast and read back in onReceive.
	 */
	public static final String EXTRA_BUNDLE_SHOW_TOAST = TAG + "extra_toast";
	public static final String ACTION_RECEIVE_SHOW_TOAST = TAG + "receive_toast";

	public static void start(Activity activity) {
		ExActivity.getInstance(activity).start(MySettingActivity.class);
	}

	/**
	 * Lets other screens make this screen show a green toast; the text travels under
	 * EXTRA_BUNDLE_SHOW_TOAST.
	 */
	public static void sendBroadcastShowToast(Context context, String text) {
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_BUNDLE_SHOW_TOAST, text);
		ExAndroid.getInstance(context).sendBroadcast(ACTION_RECEIVE_SHOW_TOAST, bundle);
	}

	@Override
	protected int exInitLayout() {
		return R.layout.activity_my_setting;
	}

	@Override
	protected void exInitBundle() {
		initIble(this, this, null);
	}

	/**
	 * Shows or hides the two time rows. When shown, it writes the defaults into the shared admin
	 * user if a time is empty, so an empty start time becomes "22:00" both in the model and on
	 * screen.
	 */
	private void setNotDisturbStatus(boolean isDisturb) {
		if (isDisturb) {
			mRlSettingStartTime.setVisibility(View.VISIBLE);
			mRlSettingEndTime.setVisibility(View.VISIBLE);
			if (ExIs.getInstance().isEmpty(SSApplication.getInstance().getAdminUser().userInfo.appSetting.notDisturb.startTime)) {
				SSApplication.getInstance().getAdminUser().userInfo.appSetting.notDisturb.startTime = START_TIME_DEFAULT;
			}
			if (ExIs.getInstance().isEmpty(SSApplication.getInstance().getAdminUser().userInfo.appSetting.notDisturb.endTime)) {
				SSApplication.getInstance().getAdminUser().userInfo.appSetting.notDisturb.endTime = END_TIME_DEFAULT;
			}

			mTvSettingStartTime.setText(SSApplication.getInstance().getAdminUser().userInfo.appSetting.notDisturb.startTime);
			mTvSettingEndTime.setText(SSApplication.getInstance().getAdminUser().userInfo.appSetting.notDisturb.endTime);
		} else {
			mRlSettingStartTime.setVisibility(View.GONE);
			mRlSettingEndTime.setVisibility(View.GONE);
		}
	}

	@Override
	protected void exInitView() {
		// A fresh, otherwise empty user object whose only job is to carry the do-not-disturb
		// fields into the update body.
		mUser = new NetUserT();

		boolean isDisturb = SSApplication.getInstance().getAdminUser().userInfo.appSetting.notDisturb.on;

		mNotDisturb.setChecked(isDisturb);
		setNotDisturbStatus(isDisturb);

		// The listener is attached after setChecked, so restoring the saved state does not fire it
		// or mark the settings changed.
		mNotDisturb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SSApplication.getInstance().getAdminUser().userInfo.appSetting.notDisturb.on = isChecked;
				setNotDisturbStatus(isChecked);
				isChanged = true;
			}
		});

		// 非手机号登录时隐藏修改密码
		if (SSApplication.getInstance().getAdminUser().loginType != 1) {
			mSwitchPasswordContainer.setVisibility(View.GONE);
		}

		// Computes the cache size off the main thread; the label is filled when the task finishes.
		new CacheSizeTask().execute();
	}

	private class CacheSizeTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... params) {
			return SSExtUtil.getInstance().getCacheSizeTotal(MySettingActivity.this);
		}

		@Override
		protected void onPostExecute(String s) {
			// The view is checked for null because the result can arrive late.
			if (mCacheSizeView != null)
				mCacheSizeView.setText(s);
		}
	}

	@Override
	protected void exInitAfter() {
		mMySettingTitle.setTitle(getString(R.string.setting), true);

		// The title bar back button uploads pending changes before closing, just like
		// onBackPressed.
		mMySettingTitle.getBack().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				uploadUserSetting();
				finish();
			}
		});

		mRlSettingStartTime.setOnClickListener(this);
		mRlSettingEndTime.setOnClickListener(this);
		mTvSettingLogout.setOnClickListener(this);
		mRlSettingCheckUpdate.setOnClickListener(this);
		mTvSwitchPassWord.setOnClickListener(this);
		mRlClearCacheItem.setOnClickListener(this);
		mAboutMe.setOnClickListener(this);
		mFeedBack.setOnClickListener(this);

	}

	/** 修改用户设置 */
	private void uploadUserSetting() {
		// Does nothing unless a toggle or time pick set isChanged. The on-screen times and the
		// checkbox state are copied both into mUser for the request and into the shared admin
		// user, which is then saved to the database before the request goes out.
		if (isChanged) {

			mUser.appSetting.notDisturb.startTime = mTvSettingStartTime.getText().toString();
			SSApplication.getInstance().getAdminUser().userInfo.appSetting.notDisturb.startTime = mTvSettingStartTime.getText().toString();

			mUser.appSetting.notDisturb.endTime = mTvSettingEndTime.getText().toString();
			SSApplication.getInstance().getAdminUser().userInfo.appSetting.notDisturb.endTime = mTvSettingEndTime.getText().toString();

			mUser.appSetting.notDisturb.on = mNotDisturb.isChecked();
			SSApplication.getInstance().getAdminUser().userInfo.appSetting.notDisturb.on = mNotDisturb.isChecked();

			// The body is built from mUser, so only the fields set just above are sent.
			String body = SSUserNet.getInstance().getBodyUserUpdateData(mUser);

			SSApplication.getInstance().saveUserInfoToDB();

			// Uses the template path with the admin user's id and token; the reply is handled
			// under WHAT_GET_USER_UPDATE.
			requestPutByBody(SSUserNet.getInstance().getUserTUpdateData("users/updateUser/<userId>/<token>/",
					SSApplication.getInstance().getAdminUser().userInfo.objId, SSApplication.getInstance().getAdminUser().userInfo.token), body,
					WHAT_GET_USER_UPDATE, true);
		}
	}

	@Override
	public Map<String, String> onInitNet(int what) {
		// Both requests use the same generated parameter map; any other id gets null.
		switch (what) {
		case WHAT_GET_LOGOUT:
		case WHAT_GET_USER_UPDATE:
			return SSGenerateNet.getInstance().generateParamExt();

		}
		return null;
	}

	/**
	 * True between onResume and onStop; it keeps a late logout reply from acting on a screen that
	 * is no longer in front.
	 */
	private boolean isResumed = false;

	@Override
	public void onResume() {
		super.onResume();
		isResumed = true;
	}

	@Override
	public void onSuccess(int what, String result, boolean isCache, String userDef) {
		ExLog.getInstance().e(TAG + " ====> result:{" + result + "}/what:{" + what + "}");
		if (!ExIs.getInstance().isEmpty(result)) {
			RequestResult<?> net = ExConvert.getInstance().getString2Cls(result, RequestResult.class);
			// Status 1 is treated as success. Only logout has a success branch; a successful
			// update reply is just logged.
			if (net != null && net.result.status == 1) {
				switch (what) {
				case WHAT_GET_LOGOUT:
					dissmisCustomDialog();

					// 页面可见且未结束时才执行退出登录
					if (isResumed && !isFinishing()) {
						// Clears the stored user first, then logs out of the chat helper, closes
						// every tracked activity, tells MainActivity to finish, opens the login
						// screen and finishes this one.
						SSApplication.getInstance().clearUserInfoToDB();
						EasemobHxHelper.getInstance().logout(null);
						// 关闭其他activity
						ExActivity.getInstance(mActivity).finishAll();
						MainActivity.sendBroadcastActionFinish(this);
						WXLoginActivity.start(mActivity, 1);
						finish();
					}

					break;
				}
			} else {
				// Any request id ends here on a failed status, so a failed update also shows the
				// server message as a black toast.
				if (net == null) {
					ExLog.getInstance().e(TAG + " ====> \u64cd\u4f5c\u5931\u8d25\uff1anet == null");
				} else {
					ExLog.getInstance().e(TAG + " ====> \u64cd\u4f5c\u5931\u8d25\uff1astatus:{" + net.result.status + "}/message:{" + net.result.message + "}");
					SSToastUtil.getInstance().showBlackOnTop(this, net.result.message);
				}
			}
		}
	}

	@Override
	public void onError(int what, int statusCode, String message, String userDef) {
		// Only the logout request reacts to network errors; the progress dialog is closed and a
		// generic network error toast is shown.
		switch (what) {
		case WHAT_GET_LOGOUT:
			dissmisCustomDialog();
			showHttpErrorToast();
			break;
		}
	}

	@Override
	public String[] onInitReceive() {
		return new String[] { ACTION_RECEIVE_SHOW_TOAST };
	}

	@Override
	public void onReceive(Intent intent) {
		// Only the toast action is acted on; a missing text extra shows nothing.
		String action = intent.getAction();
		Bundle bundle = intent.getExtras();
		if (action.equals(ACTION_RECEIVE_SHOW_TOAST)) {
			String text = bundle.getString(EXTRA_BUNDLE_SHOW_TOAST, null);
			if (text != null) {
				SSToastUtil.getInstance().showGreenOnTop(this, text);
			}
		}
	}

	@Override
	protected void exMessage(int what, Message msg) {
		// Runs after the cache clearing thread posts its message; the label is set straight to
		// "0B" instead of measuring the cache again.
		switch (what) {
		case WHAT_CLEAR_CACHE_SUCCESS:
			dissmisCustomDialog();
			SSToastUtil.getInstance().showGreenOnTop(this, R.string.cache_clear_finish);
			// 清空缓存后 刷新数据
			mCacheSizeView.setText("0B");
			break;

		}
	}

	@Override
	public void onClick(View v) {
		// The time rows open managed dialogs through showDialog, which calls onCreateDialog below.
		switch (v.getId()) {
		case R.id.fmu_rl_setting_start_time:
			showDialog(TIME_DIALOG_START_TIME);
			break;
		case R.id.fmu_rl_setting_end_time:
			showDialog(TIME_DIALOG_END_TIME);
			break;
		case R.id.fmu_rl_setting_clear_cache:
			showClearCacheDialog();
			break;
		case R.id.fmu_rl_setting_check_update: // 检查更新
			checkUpdate();
			break;
		case R.id.setting_about_me:
			AboutMeActivity.start(this);
			break;
		case R.id.setting_problem_feedback:
			// Feedback opens a chat with the customer service id only when one exists; otherwise
			// the tap does nothing.
			if (SSNoticeUtil.getInstance().isCustomServiceExist()) {
				ChatActivity.start(this, SSNoticeUtil.getInstance().getCustomServiceId(), 1);
			}
			break;
		case R.id.fmu_tv_switch_password:
			ChangePasswordActivity.start(this);
			break;
		case R.id.fmu_tv_setting_logout: // 退出登录
			// Logout needs the right-hand confirm button and an available network. It then shows
			// progress, cancels all of this app's notifications and sends the logout request,
			// whose reply is handled in onSuccess.
			SSGenerateDialog.getInstance().showOperationByOkCancel(mActivity, R.string.my_setting_exit_login_out, new SSDialogCallback() {

				@Override
				public void onClick(int code, Object obj) {
					if (code == SSDialogCallback.DIALOG_RIGHT) {
						if (!HttpUtil.isNetworkAvailable(MySettingActivity.this)) {
							showHttpErrorToast();
						} else {
							showCustomDialog();

							NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
							notificationManager.cancelAll();

							getUserLogout();
						}
					}
				}
			});

			break;

		}

	}

	/**
	 * After confirmation, the list, LRU, image disk, AQuery and temp file caches are cleared on a
	 * plain thread, with the progress dialog shown until the handler message arrives.
	 */
	private void showClearCacheDialog() {
		SSGenerateDialog.getInstance().showOperationByOkCancel(this, R.string.sure_clear_cache, new SSDialogCallback() {

			@Override
			public void onClick(int code, Object obj) {
				if (code == SSDialogCallback.DIALOG_RIGHT) {
					showCustomDialog();
					new Thread(new Runnable() {
						@Override
						public void run() {
							// 在清除缓存的时候，把列表信息一起清除
							// 列表缓存
							SSListCacheUtil.getInstance().clearListCache();
							// LRU 缓存
							ExCacheLru.getInstance(MySettingActivity.this).delete();
							// 图片磁盘缓存
							SSImageUtil.getInstance().clearDiskCache();
							// AQuery 缓存
							AQUtility.cleanCacheAsync(MySettingActivity.this);
							// 缓存文件清理
							FileUtils.clearTempFiles(MySettingActivity.this);

							// The thread cannot touch views, so it posts WHAT_CLEAR_CACHE_SUCCESS
							// for exMessage to handle on the main thread.
							mHandler.sendEmptyMessage(WHAT_CLEAR_CACHE_SUCCESS);

						}
					}).start();
				}
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Android calls this only the first time each id is shown and then reuses the dialog, so a
		// picker starts at the time of its first opening, not at the time shown in the row.
		switch (id) {
		case TIME_DIALOG_START_TIME:
			c = Calendar.getInstance();
			return new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
				@Override
				// 重写onTimeSet方法，当时间被选择的时候，回调该方法
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					// The hour is not padded but the minute is: 8:05 becomes "8:05", 22:30 becomes
					// "22:30" and 7:09 becomes "7:09".
					mTvSettingStartTime.setText(new StringBuilder().append(hourOfDay).append(":")
							.append((minute > 9 ? minute : "0" + minute)).toString());

					isChanged = true;
				}
			}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);

		case TIME_DIALOG_END_TIME:
			c = Calendar.getInstance();
			return new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
				@Override
				// 重写onTimeSet方法，当时间被选择的时候，回调该方法
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					mTvSettingEndTime.setText(new StringBuilder().append(hourOfDay).append(":")
							.append((minute > 9 ? minute : "0" + minute)).toString());
					isChanged = true;
				}
			}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
		}
		return null;
	}

	/** 退出登录 */
	private void getUserLogout() {
		// The reply comes back under WHAT_GET_LOGOUT, and onSuccess does the local sign-out.
		requestGet(SSUserNet.getInstance().getActionUserLogout(
				"users/logout/<userId>/<token>/", SSApplication.getInstance().getAdminUser().userInfo.objId,
				SSApplication.getInstance().getAdminUser().userInfo.token), WHAT_GET_LOGOUT, true);
	}

	private void showHttpErrorToast() {
		SSToastUtil.getInstance().showBlackOnTop(this, R.string.common_default_net_error);
	}

	private void checkUpdate() {

		showCustomDialog();

		// Turning off auto popup hands the decision to the listener below; update-only-on-wifi is
		// also off, so the check runs on any network.
		UmengUpdateAgent.setUpdateAutoPopup(false);

		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				// Status 0 and 2 show the update dialog, 1 reports the app is current and 3
				// reports a timeout; each of these closes the progress dialog.
				switch (updateStatus) {
				case 0: // has update

					UmengUpdateAgent.showUpdateDialog(mActivity, updateInfo);
					dissmisCustomDialog();

					break;
				case 1: // has no update
					SSToastUtil.getInstance().showRedOnTop(MySettingActivity.this, R.string.tip_update_is_new);
					dissmisCustomDialog();

					break;
				case 2: // none wifi
					UmengUpdateAgent.showUpdateDialog(mActivity, updateInfo);
					dissmisCustomDialog();
					break;
				case 3: // time out
					SSToastUtil.getInstance().showBlackOnTop(MySettingActivity.this, R.string.tip_update_net_error);
					dissmisCustomDialog();
					break;
				}
				// After one result, auto popup is turned back on and the listener is removed, so
				// later automatic checks behave as before.
				UmengUpdateAgent.setUpdateAutoPopup(true);
				UmengUpdateAgent.setUpdateListener(null);
			}
		});
		UmengUpdateAgent.update(mContext);
	}

	@Override
	public void onBackPressed() {
		// Pending changes are uploaded before the activity closes.
		uploadUserSetting();
		super.onBackPressed();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cleared here so a logout reply that arrives after the screen stops does not sign out.
		isResumed = false;
	}
}
