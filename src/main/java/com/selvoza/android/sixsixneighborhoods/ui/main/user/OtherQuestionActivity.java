/*
 * Shows another user's posts by hosting OtherPostFragment under a title bar. start packs the
 * user's NetUserInfo and an optional community id into the launch bundle, and exInitBundle reads
 * them back. initFragments then passes the user's objId and the community id to the fragment's
 * arguments before placing the fragment in the container.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.user;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetUserInfo;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;

/**
 * @ 聊邻问吧：他人的发帖activity
 */
public class OtherQuestionActivity extends SSBaseActivity implements View.OnClickListener {

	public static final String TAG = OtherQuestionActivity.class.getSimpleName();
	/**
	 * Key under which start stores the whole NetUserInfo parcelable, not only an id.
	 */
	public static final String EXTRA_USER_ID = TAG + "userId";
	@ViewInject(R.id.tb_title_bar)
	private SSTittleBar mTitleBar;

	private NetUserInfo userInfo;
	private String mCommunityId;
	/**
	 * 启动 他人的发帖
	 * 
	 * @param activity
	 * @param userInfo
	 * @param communityId
	 */
	public static void start(Activity activity, NetUserInfo userInfo, String communityId) {
		Bundle bundle = new Bundle();
		bundle.putParcelable(EXTRA_USER_ID, userInfo);
		// An empty community id is left out, so the fragment receives no community key at all.
		if (!ExIs.getInstance().isEmpty(communityId)) {
			bundle.putString(OtherPostFragment.EXTRA_COMMUNITY_ID, communityId);
		}
		ExActivity.getInstance(activity).start(OtherQuestionActivity.class, bundle);
	}

	@Override
	protected void exInitBundle() {
		super.exInitBundle();
		if (getIntent() != null) {
			// Fills the fields initFragments relies on; if the user extra is missing, userInfo
			// stays null and initFragments throws when it reads objId.
			userInfo = getIntent().getParcelableExtra(EXTRA_USER_ID);
			mCommunityId = getIntent().getStringExtra(OtherPostFragment.EXTRA_COMMUNITY_ID);
		}
	}

	@Override
	protected void exInitView() {
		mTitleBar.setTitle(R.string.fmu_other_post, true);
		initFragments();

	}

	@Override
	protected int exInitLayout() {
		return R.layout.activity_other_question;
	}

	@Override
	protected void exInitAfter() {
		super.exInitAfter();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void initFragments() {
		OtherPostFragment mOtherPostFragment = new OtherPostFragment();
		Bundle bundle = new Bundle();
		// The fragment receives only the user's objId, not the whole NetUserInfo.
		bundle.putString(OtherPostFragment.EXTRA_OTHER_POST_USER_ID, userInfo.objId);
		if (!ExIs.getInstance().isEmpty(mCommunityId)) {
			bundle.putString(OtherPostFragment.EXTRA_COMMUNITY_ID, mCommunityId);
		}
		mOtherPostFragment.setArguments(bundle);
		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		// replace removes any fragment already in the container instead of stacking another one on
		// top.
		t.replace(R.id.fl_question_container, mOtherPostFragment);
		t.commit();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}

}
