/*
 * Shows another user's profile as read-only text fields. A caller launches it through start with a
 * user id and an optional community id, and exInitBundle reads both back from the intent.
 * exInitAfter then shows a loading dialog and issues one GET for the profile. The base class's
 * network layer calls onInitNet for the extra parameters, then onSuccess or onError with the
 * reply. A successful reply is parsed into userInfo, the only state shared between the reply
 * handler and configUI, which copies it into the views.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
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
import com.selvoza.android.sixsixneighborhoods.net.entry.NetUserInfo;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.util.ext.Utility;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PersonInformationDetailActivity extends
		SSBaseActivity implements
		View.OnClickListener, ExNetIble, ExReceiveIble {

	/**
	 * Request id passed to requestGet and switched on in onInitNet, onSuccess and onError.
	 */
	private static final int WHAT_GET_USER_PROFILE = 1;

	public static final String TAG = PersonInformationDetailActivity.class.getSimpleName();
	public static final String EXTRA_USER_ID = TAG + "userId";
	public static final String EXTRA_COMMUNITY_ID = TAG + ".community.id";

	@ViewInject(R.id.pub_title_bar)
	private SSTittleBar mTitleBar;
	@ViewInject(R.id.fmu_person_category)
	TextView mPersonCategory;
	@ViewInject(R.id.fmu_person_job)
	TextView mPersonJob;
	@ViewInject(R.id.fmu_person_hometown)
	TextView mPersonHometown;
	@ViewInject(R.id.fmu_person_state)
	TextView mPersonState;
	@ViewInject(R.id.fmu_person_like)
	TextView mPersonLike;
	@ViewInject(R.id.fmu_person_school)
	TextView mPersonSchool;
	@ViewInject(R.id.fmu_person_birthday)
	TextView mPersonBirthday;


	private String mUserId;
	private String mCommunityId;

	/**
	 * The community id goes into the bundle only when it is non-empty; otherwise the activity
	 * reads null for it and onInitNet sends no communityId parameter.
	 */
	public static void start(Activity activity, String userId, String communityId){
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_USER_ID, userId);
		if(!ExIs.getInstance().isEmpty(communityId)) {
			bundle.putString(EXTRA_COMMUNITY_ID, communityId);
		}
		ExActivity.getInstance(activity).start(PersonInformationDetailActivity.class, bundle);
	}

	@Override
	protected void exInitView() {
		mTitleBar.setTitle(R.string.fmu_other_information, true);
	}

	@Override
	protected void exInitBundle() {
		super.exInitBundle();

		// Registers this activity as the network and receive callback here, so the callbacks are
		// in place before exInitAfter sends the request.
		initIble(this, this, null);

		Intent intent = this.getIntent();
		if(intent != null) {
			mUserId = intent.getStringExtra(EXTRA_USER_ID);
			mCommunityId = intent.getStringExtra(EXTRA_COMMUNITY_ID);
		}
	}

	@Override
	protected int exInitLayout() {
		return R.layout.fmu_user_layout_person_information;
	}

	/**
	 * Set only by onSuccess and read by configUI; it stays null until a profile reply parses.
	 */
	private NetUserInfo userInfo;

	@Override
	protected void exInitAfter() {
		super.exInitAfter();

		// The loading dialog is dismissed at the end of configUI, in onError, or when onSuccess
		// cannot show the profile.
		showCustomDialog();
		getOtherUserProfile(true);
	}

	@Override
	public void onClick(View v) {}


	/**
	 * 配置UI
	 */
	private void configUI(){
		//分类
		if (userInfo.userPortrait != null && !ExIs.getInstance().isEmpty(userInfo.userPortrait.value)){
			// Each field below falls back to the person_empty string when its value is missing.
			// The birthday is the exception: it keeps its current text when the date fails to
			// parse.
			mPersonCategory.setText(userInfo.userPortrait.value);
		}else {
			mPersonCategory.setText(R.string.person_empty);
		}
		//职业
		if (!ExIs.getInstance().isEmpty(userInfo.job)){
			mPersonJob.setText(userInfo.job);
		}else{
			mPersonJob.setText(R.string.person_empty);
		}
		//家乡
		if(userInfo.homeTown != null && userInfo.homeTown.province != null && userInfo.homeTown.city != null && !ExIs.getInstance().isEmpty(userInfo.homeTown.province.name)
				&& !ExIs.getInstance().isEmpty(userInfo.homeTown.city.name)){
			// When the province equals one of the four municipality names from resources, the
			// province alone is shown. Otherwise the province and city are joined by two spaces,
			// so province P and city C give "P  C".
			final String province = userInfo.homeTown.province.name;
			String city = userInfo.homeTown.city.name;
			//直辖市家乡显示
			if(province.equals(getResources().getString(R.string.person_shanghai)) || province.equals(getResources().getString(R.string.person_beijing))
				|| province.equals(getResources().getString(R.string.person_tianjin)) || province.equals(getResources().getString(R.string.person_chongqing))){
				mPersonHometown.setText(province);
			}else{
				mPersonHometown.setText(province + "  " + city);
			}
		}else{
			mPersonHometown.setText(R.string.person_empty);
		}
		//状态
		if (!ExIs.getInstance().isEmpty(userInfo.maritalStatus)){
			mPersonState.setText(userInfo.maritalStatus);
		}else{
			mPersonState.setText(R.string.person_empty);
		}
		//爱好
		if (!ExIs.getInstance().isEmpty(userInfo.hobbies)){
			// Each hobby value is followed by a comma, and the last character is then cut off, so
			// values A and B build "A,B," (length 4) and show "A,B". A single empty value builds
			// just ",", which has length 1 and falls back to person_empty.
			StringBuilder sb = new StringBuilder();
			for (int i=0; i<userInfo.hobbies.size(); i++){
				sb.append(userInfo.hobbies.get(i).value);
				sb.append(",");
			}
			if(sb.length()>1){
				mPersonLike.setText(sb.toString().substring(0, sb.length()-1));
			}else{
				mPersonLike.setText(R.string.person_empty);
			}
		}else{
			mPersonLike.setText(R.string.person_empty);
		}
		//学校
		if (!ExIs.getInstance().isEmpty(userInfo.school)){
			mPersonSchool.setText(userInfo.school);
		}else{
			mPersonSchool.setText(R.string.person_empty);
		}
		//生日
		if (!ExIs.getInstance().isEmpty(userInfo.birthDate)){
			try {
				// Utility.format both parses the stored date and formats it again, but only the
				// month and day are displayed. Calendar.MONTH is zero-based, so a March date gives
				// 2 and is shown as 3, then person_month, then the day and person_day. On a
				// ParseException the stack trace is printed and the birthday view is left
				// unchanged.
				Date date = Utility.format.parse(userInfo.birthDate);
				Calendar oCalendar = Calendar.getInstance();
				oCalendar.setTime(date);
				oCalendar.set(oCalendar.get(Calendar.YEAR), oCalendar.get(Calendar.MONTH), oCalendar.get(Calendar.DATE));
				Date currentDate = oCalendar.getTime();
				String current = Utility.format.format(currentDate);
				if (!ExIs.getInstance().isEmpty(current)){
					mPersonBirthday.setText((oCalendar.get(Calendar.MONTH)+1)+getResources().getString(R.string.person_month)+oCalendar.get(Calendar.DAY_OF_MONTH)+getResources().getString(R.string.person_day));
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}else{
			mPersonBirthday.setText(R.string.person_empty);
		}
		// The birthday catch does not return, so this line still runs after a parse failure.
		dissmisCustomDialog();
	}

	@Override
	protected void exMessage(int what, Message msg) {}

	@Override
	public Map<String, String> onInitNet(int requestID) {
		// Returns null for unknown ids. For the profile request it adds communityId only when one
		// was passed to start.
		Map<String, String> map = null;
		switch (requestID) {
			case WHAT_GET_USER_PROFILE:
				map = SSGenerateNet.getInstance().generateParamExt();
				if(!ExIs.getInstance().isEmpty(mCommunityId)) {
					map.put("communityId",mCommunityId);
				}
				break;
			default:
				break;
		}
		return map;
	}

	@Override
	public void onSuccess(int requestId, String data, boolean isCache,String userDef) {
		ExLog.getInstance().e(TAG + " ====> result:{" + data + "}/what:{" + requestId + "}");
		if (!ExIs.getInstance().isEmpty(data)) {
			// The reply is parsed with the raw RequestResult class, so net.data has no concrete
			// type. It is turned back into JSON and parsed again as NetUserInfo. Status 1 is the
			// only value handled as success; any other status shows the server's message in a red
			// toast.
			RequestResult<?> net = ExConvert.getInstance().getString2Cls(data, RequestResult.class);
			if (null != net && net.result.status == 1) {
				switch (requestId) {
					case WHAT_GET_USER_PROFILE:
						String strUserinfo = new Gson().toJson(net.data);
						userInfo = ExConvert.getInstance().getString2Cls(strUserinfo, NetUserInfo.class);
						if(null != userInfo)
							configUI();
						else
							dissmisCustomDialog();
						break;
				}
			} else {
				if (null == net) {
					ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
				} else {
					ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + net.result.status + "}/message:{" + net.result.message + "}");
					SSToastUtil.getInstance().showRedOnTop(this, net.result.message);
				}
				dissmisCustomDialog();
			}
		} else {
			dissmisCustomDialog();
		}
	}

	@Override
	public void onError(int requestId, int statusCode, String data,String userDef) {
		switch (requestId) {
			case WHAT_GET_USER_PROFILE:
				SSToastUtil.getInstance().showBlackOnTop(PersonInformationDetailActivity.this, R.string.common_default_net_error);
				dissmisCustomDialog();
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

	//获取用户详细信息
	private void getOtherUserProfile(boolean isVisibilityLoading) {
		// Nothing is requested when no user id was passed in.
		if(null != mUserId) {
			// SSUserNet fills the placeholders in the path template from the target user id and
			// the logged-in user's token. This requires getAdminUser() and its userInfo to be
			// non-null.
			String url = SSUserNet.getInstance().getOtherUserProfile("users/otherUserProfile/<userId>/<token>/", mUserId, SSApplication.getInstance().getAdminUser().userInfo.token);
			requestGet(url, WHAT_GET_USER_PROFILE, isVisibilityLoading);
		}
	}
}
