/*
 * Shows the user's score consumption records as a paged list with pull-to-refresh at both ends.
 * Each pull sends a GET for pageNo, and onSuccess either rolls pageNo back or hands the page to
 * configUI. configUI replaces or appends to the accumulated list. setRefresh shows an EmptyAdapter
 * placeholder for loading, error or empty states while no records are shown. A "no more" footer
 * marks the end of the pages.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.user;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torsano.lib.core.ible.ExNetIble;
import com.torsano.lib.core.ible.ExReceiveIble;
import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExLog;
import com.torsano.lib.ext.widget.pulltorefrsh.PullToRefreshBase;
import com.torsano.lib.ext.widget.pulltorefrsh.PullToRefreshListView;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.google.gson.Gson;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.adapter.ConsumptionRecordsAdapter;
import com.selvoza.android.sixsixneighborhoods.adapter.EmptyAdapter;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseFragment;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSUserNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetConsumeRecord;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.widget.SSNoMoreLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ScoreConsumeFragment extends SSBaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>,ExNetIble, ExReceiveIble {
	
	/**
	 * Prefix for this fragment's log lines.
	 */
	public static final String TAG = ScoreConsumeFragment.class
			.getSimpleName();
	
	private final static int WHAT_USER_SCORE_CONSUME_RECORD = 1;
	
	@ViewInject(R.id.fmu_lv_my_issue)
	private PullToRefreshListView mMyIssueListView;
	/**
	 * One-based page to request next. A pull-up raises it before asking, and a failed or empty
	 * reply lowers it again for pages above 1. Example: page 3 fails, so it returns to 2 and the
	 * next pull-up asks for 3 again.
	 */
	private int pageNo = 1;
	/**
	 * Records from the latest reply only.
	 */
	private List<NetConsumeRecord> consumptionRecordList;
	/**
	 * All records loaded so far; the records adapter is backed by this list.
	 */
	private List<NetConsumeRecord> consumptionRecordAllList;
	private ConsumptionRecordsAdapter consumptionRecordsAdapter;
	private EmptyAdapter mEmptyAdapter;
	/**
	 * Footer telling the user no more pages exist; created on first use.
	 */
	private SSNoMoreLayout mVNoMore;
	
	@Override
	protected void exInitView(View rootView) {
			
	}

	@Override
	protected int exInitLayout() {
		return R.layout.fragment_my_qa;
	}

	@Override
	protected void exInitBundle() {
		initIble(this, this, null);
	}

	@Override
	protected void exInitAfter() {
		consumptionRecordAllList = new ArrayList<NetConsumeRecord>();
		// BOTH lets the user pull down to reload page 1 and pull up for the next page.
		mMyIssueListView.setMode(PullToRefreshBase.Mode.BOTH);
		ListView mlistView = mMyIssueListView.getRefreshableView();
		mlistView.setHeaderDividersEnabled(false);
		mMyIssueListView.onRefreshComplete();
		mMyIssueListView.setOnRefreshListener(this);
		mMyIssueListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}

		});
		
		// The loading placeholder goes in before the first page is requested.
		setRefresh(true, false, false);
		getUserScoreConsumeRecord(pageNo, false);

	}

	@Override
	protected void exMessage(int what, Message msg) {
		super.exMessage(what, msg);

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Resetting to 1 makes configUI replace the list instead of appending.
		pageNo = 1;
		getUserScoreConsumeRecord(pageNo, false); 
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageNo = pageNo + 1;
		getUserScoreConsumeRecord(pageNo, true); 

	}
	
	@Override
	public Map<String, String> onInitNet(int what) {
		switch (what) {
		case WHAT_USER_SCORE_CONSUME_RECORD:
			Map<String, String> params = SSGenerateNet.getInstance().generateParamExt();
			return params;
		default:
			break;
		}
		return null;
	}

	@Override
	public void onSuccess(int what, String result, boolean isCache,
			String userDef) {

		ExLog.getInstance().e(TAG + " ====> result:{" + result + "}/what:{" + what + "}");

		// An empty reply is handled like a failure: page rollback and the error placeholder.
		if (ExIs.getInstance().isEmpty(result)) {
			if (pageNo > 1) {
				pageNo = pageNo - 1;
			}
			stopRefreshing();
			setRefresh(false, true, false);
			return;
		}
		
		RequestResult<?> requestResult = ExConvert.getInstance().getString2Cls(result, RequestResult.class);
		
		// A null parse only logs. A status other than 1 also shows the server message in a toast.
		if (requestResult == null || requestResult.result.status != 1) {
			if (requestResult == null) {
				ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
			} else {
				ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + requestResult.result.status + "}/message:{" + requestResult.result.message + "}");
				SSToastUtil.getInstance().showRedOnTop(mActivity, requestResult.result.message);
			}
			if (pageNo > 1) {
				pageNo = pageNo - 1;
			}
			stopRefreshing();
			
			setRefresh(false, true, false);
			return;
		}
		
		switch (what) {
		case WHAT_USER_SCORE_CONSUME_RECORD:
			// The untyped data is turned back into JSON so it can be read as a list of
			// NetConsumeRecord.
			consumptionRecordList = ExConvert.getInstance().getString2List(new Gson().toJson(requestResult.data), NetConsumeRecord.class);
			
			mMyIssueListView.onRefreshComplete();
			// isCache reaches configUI so that an empty cached page beyond the first does not add
			// the "no more" footer.
			configUI(isCache);

			break;
		default:
			break;
		}
	}

	@Override
	public void onError(int what, int statusCode, String message,
			String userDef) {

		switch (what) {
		case WHAT_USER_SCORE_CONSUME_RECORD:
			ExLog.getInstance().e("Exception " + TAG + "=e{" + statusCode + "}/mesaage{" + message + "}/what{" + what + "}");
			SSToastUtil.getInstance().showBlackOnTop(mActivity, R.string.tip_net_error);
			// Rollback as in onSuccess, so a failed pull-up does not skip a page.
			if (pageNo > 1) {
				pageNo = pageNo - 1;
			}
			stopRefreshing();
			setRefresh(false, true, false);
			break;
		default:
			break;
		}

	}

	private void stopRefreshing() {
		mMyIssueListView.onRefreshComplete();
	}

	
	void configUI(boolean isCache) {

		try {
			if (consumptionRecordList == null) {

				setRefresh(false, false, true);
			}
			// An empty page 1 clears everything and shows the empty placeholder with pull-up
			// turned off. An empty later page from the network adds the "no more" footer and also
			// turns pull-up off.
			if (consumptionRecordList.size() == 0) {
				if (pageNo == 1) {
					consumptionRecordAllList.clear();
					// Nulling both adapters makes setRefresh build and attach a fresh placeholder,
					// since it only does so when mEmptyAdapter is null and no records adapter has
					// rows.
					consumptionRecordsAdapter = null;
					mEmptyAdapter = null;
					setRefresh(false, false, true);
					mMyIssueListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
				if (pageNo > 1 && !isCache) {
					setNoMore(mMyIssueListView.getRefreshableView());
					mMyIssueListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			} else {
				// A non-empty page removes the footer and enables pull-up again.
				removeNoMore(mMyIssueListView.getRefreshableView());
				mMyIssueListView.setMode(PullToRefreshBase.Mode.BOTH);
				if (consumptionRecordList != null) {
					// Page 1 clears the list and attaches a new records adapter in place of the
					// placeholder. Later pages append and only notify the existing adapter.
					if (pageNo == 1) {
						consumptionRecordAllList.clear();
						consumptionRecordAllList.addAll(consumptionRecordList);
						if(consumptionRecordAllList != null && consumptionRecordAllList.size() == 0){
						}//添加成功的话显示新的数据状态
						consumptionRecordsAdapter = new ConsumptionRecordsAdapter();
						consumptionRecordsAdapter.setList(mActivity,consumptionRecordAllList);
						mMyIssueListView.setAdapter(consumptionRecordsAdapter);	
					} else {
						consumptionRecordAllList.addAll(consumptionRecordList);
						consumptionRecordsAdapter.notifyDataSetChanged();
					}
				}

			}
		} catch (Exception e) {
		}
	}

	@Override
	public String[] onInitReceive() {
		// The fragment subscribes to no broadcast actions.
		return new String[0];
	}

	@Override
	public void onReceive(Intent intent) {

	}

	private void showHttpErrorToast() {
		SSToastUtil.getInstance().showBlackOnTop(mActivity, R.string.common_default_net_error);
	}
	
	private void getUserScoreConsumeRecord(int pageNo, boolean isShow) {
		// The URL template is filled with the page number and the user's token.
		String url = SSUserNet.getInstance().getUserScoreConsumeRecord("Score/getUserScoreConsumeRecord/<pageNo>/<token>/", String.valueOf(pageNo),  SSApplication.getInstance().getAdminUser().userInfo.token);
		requestGet(url, WHAT_USER_SCORE_CONSUME_RECORD, isShow);
	}
	
	private void setRefresh(boolean isLoading, boolean isError, boolean isEmpty) {
		// While the records adapter has rows, states are ignored, so a failed refresh keeps the
		// list on screen.
		if (consumptionRecordsAdapter != null && consumptionRecordsAdapter.getCount() > 0) {

		} else {
			if (isError) {
				// An error with no rows disables pulling. Tapping the placeholder reloads page 1,
				// and configUI sets BOTH again once rows arrive.
				mMyIssueListView.setMode(PullToRefreshBase.Mode.DISABLED);
			}
			EmptyAdapter.Empty empty = new EmptyAdapter.Empty();
			empty.isLoading = isLoading;
			empty.isError = isError;
			empty.isEmpty = isEmpty;
			// The empty adapter is created and attached when none exists. Later calls only update its state.
			if (mEmptyAdapter == null) {
				mEmptyAdapter = new EmptyAdapter(mActivity, empty, EmptyAdapter.TYPE_REFRESH);
				mMyIssueListView.getRefreshableView().setFooterDividersEnabled(false);
				mEmptyAdapter.setListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) { 
						onPullDownToRefresh(mMyIssueListView);
					}
				});
				mMyIssueListView.setAdapter(mEmptyAdapter);
			} else {
				mEmptyAdapter.setEmpty(empty);
				mEmptyAdapter.notifyDataSetChanged();
			}
		}

	}
	
	private void setNoMore(ListView listView) {
		if (mVNoMore == null) {
			mVNoMore = new SSNoMoreLayout(mContext);
		}
		// Removing before adding keeps the footer from being attached twice when pull-up reaches
		// the end more than once.
		listView.removeFooterView(mVNoMore);
		listView.addFooterView(mVNoMore);
	}

	private void removeNoMore(ListView listView) {
		if (mVNoMore != null) {
			listView.removeFooterView(mVNoMore);
			// Dropping the reference makes the next setNoMore create a new footer view.
			mVNoMore = null;
		} 
	}
}
