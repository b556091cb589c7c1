/*
 * Lists the user's score consumption records in a paged pull-to-refresh list, using one GET per
 * page. onSuccess parses each page, and configUI either starts consumptionRecordAllList over and
 * builds a new ConsumptionRecordsAdapter (page 1) or appends the page and notifies that adapter
 * (later pages). Pulling down resets pageNo to 1 and pulling up raises it. Failure paths lower it
 * again for pages after the first. While no records are shown, an EmptyAdapter placeholder stands
 * in for the loading, empty and error states.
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
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSUserNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetConsumeRecord;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.widget.SSNoMoreLayout;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的兑换记录
 */
public class MyIntegralExchangeActivity extends SSBaseActivity implements
         PullToRefreshBase.OnRefreshListener2<ListView>,ExNetIble,
         ExReceiveIble{
    public static final String TAG = MyIntegralExchangeActivity.class.getSimpleName();
	private static final int WHAT_USER_SCORE_CONSUME_RECORD = 1;
	@ViewInject(R.id.fmu_lv_my_issue)
	private PullToRefreshListView mMyIssueListView;
    @ViewInject(R.id.my_exchange_record_title)
    SSTittleBar mExchangeRecordTitle;
    private SSNoMoreLayout mVNoMore;
    private EmptyAdapter mEmptyAdapter;
	private int pageNo = 1;
	private List<NetConsumeRecord> consumptionRecordList;
	/**
	 * Rows from every page loaded since the last page 1. Later pages are appended here, followed
	 * by notifyDataSetChanged, with no new setList call.
	 */
	private List<NetConsumeRecord> consumptionRecordAllList;
	private ConsumptionRecordsAdapter consumptionRecordsAdapter;

	@Override
	protected void exInitView() {
		super.exInitView();
	}

	@Override
	protected int exInitLayout() {
		return R.layout.fragment_my_qa;
	}

	@Override
	protected void exInitBundle() {
		initIble(this, this,null);
	}

	@Override
	protected void exInitAfter() {
        mExchangeRecordTitle.setVisibility(View.VISIBLE);
		mExchangeRecordTitle.setTitle(getString(R.string.integral_record), true);
        mExchangeRecordTitle.getBack();
		// Created before the first request because configUI clears and appends to it.
		consumptionRecordAllList = new ArrayList<>();
		mMyIssueListView.setMode(PullToRefreshBase.Mode.BOTH);
        ListView listView = mMyIssueListView.getRefreshableView();
        listView.setHeaderDividersEnabled(false);
		mMyIssueListView.onRefreshComplete();
		mMyIssueListView.setOnRefreshListener(this);
		// Item clicks are caught but do nothing.
		mMyIssueListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		// No record adapter exists yet, so this shows the loading placeholder.
		setRefresh(true, false, false);
		getUserScoreConsumeRecord(pageNo, false);
	}

	@Override
	protected void exMessage(int what, Message msg) {
		super.exMessage(what, msg);

	}




	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageNo = 1;
		// Page 1 is requested with false as the isRefresh flag. Pull-up passes true.
		getUserScoreConsumeRecord(pageNo, false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageNo++;
		getUserScoreConsumeRecord(pageNo,true);
	}


	@Override
	public Map<String, String> onInitNet(int what) {
		switch (what) {
			case WHAT_USER_SCORE_CONSUME_RECORD:
				return SSGenerateNet.getInstance().generateParamExt();
		}
		return null;
	}

	@Override
	public void onSuccess(int what, String result, boolean isCache, String userDef) {
		ExLog.getInstance().e(TAG+" ====> result:{"+result+"}/what:{"+what+"}");

		if (ExIs.getInstance().isEmpty(result)) {
			stopRefreshing();
			// Only fresh responses roll the page back. For example, a non-cache empty body for
			// page 2 sets pageNo to 1, so the next pull-up asks for 2 again.
			if (!isCache && pageNo > 1) pageNo--;
			setRefresh(false, true, false);

		} else {
			RequestResult<?> net = ExConvert.getInstance().getString2Cls(result, RequestResult.class);

			if (null != net && 1 == net.result.status) {
				switch (what) {
					case WHAT_USER_SCORE_CONSUME_RECORD:

						// net.data is re-serialised to JSON and parsed as a list of
						// NetConsumeRecord.
						consumptionRecordList = ExConvert.getInstance().getString2List(new Gson().toJson(net.data), NetConsumeRecord.class);
						mMyIssueListView.onRefreshComplete();
						configUI(isCache);
						break;
				}
			}else {
				if (net == null) {
					ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
				} else {
					ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + net.result.status + "}/message:{" + net.result.message + "}");
					// The server's message is shown in a red toast. Network errors use the black
					// one instead.
					SSToastUtil.getInstance(this).showRedOnTop(net.result.message);

				}
				stopRefreshing();
				if (!isCache && pageNo > 1) pageNo--;
				setRefresh(false, true, false);
			}
		}
	}


	@Override
	public void onError(int what, int statusCode, String message, String userDef) {
		switch (what) {
			case WHAT_USER_SCORE_CONSUME_RECORD: {
				ExLog.getInstance().e("Exception " + TAG + "=e{" + statusCode + "}/mesaage{" + message + "}/what{" + what + "}");
				SSToastUtil.getInstance(mActivity).showBlackOnTop(R.string.tip_net_error);
				stopRefreshing();
				// Errors that are not cached still roll back later pages, just like the failure
				// paths in onSuccess.
				if (pageNo > 1) pageNo--;
				setRefresh(false, true, false);
			}
			break;
		}
	}

	private void stopRefreshing() {
		mMyIssueListView.onRefreshComplete();
	}

	@Override
	public String[] onInitReceive() {
		return new String[0];
	}

	@Override
	public void onReceive(Intent intent) {

	}
	void configUI(boolean isCache) {
		try {
			// A failed conversion requests the empty placeholder.
			if (consumptionRecordList == null) {
				setRefresh(false, false, true);
			}

			if (consumptionRecordList.size() == 0) {
				// An empty first page drops all rows and the adapter, so the guard in setRefresh
				// passes. The placeholder is then re-attached and only pull-down is allowed.
				if (pageNo == 1) {
					consumptionRecordAllList.clear();
					consumptionRecordsAdapter = null;
					setRefresh(false, false, true);
					mMyIssueListView.setAdapter(mEmptyAdapter);
					mMyIssueListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

				}
				// An empty later page from a fresh response adds the "no more" footer and turns
				// off pull-up.
				if (pageNo > 1 && !isCache) {
					setNoMore(mMyIssueListView.getRefreshableView());
					mMyIssueListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			} else {
				removeNoMore(mMyIssueListView.getRefreshableView());
				mMyIssueListView.setMode(PullToRefreshBase.Mode.BOTH);
				if (consumptionRecordList != null) {
					// Page 1 replaces the accumulated rows and later pages extend them. For
					// example, 10 rows on page 1 and 10 on page 2 leave 20 in
					// consumptionRecordAllList.
					if (pageNo == 1) {
						consumptionRecordAllList.clear();
						consumptionRecordAllList.addAll(consumptionRecordList);
						if (consumptionRecordAllList != null && consumptionRecordAllList.size() == 0) {
						}
						consumptionRecordsAdapter = new ConsumptionRecordsAdapter();
						consumptionRecordsAdapter.setList(this, consumptionRecordAllList);
						mMyIssueListView.setAdapter(consumptionRecordsAdapter);
					} else {
						consumptionRecordAllList.addAll(consumptionRecordList);
						// Relies on the adapter built when page 1 arrived with rows.
						consumptionRecordsAdapter.notifyDataSetChanged();
					}

				}
			}
		} catch (Exception e) {

		}

	}

	private void showHttpErrorToast() {
		// Shows the common network-error string in a black toast.
		SSToastUtil.getInstance(this).showBlackOnTop(R.string.common_default_net_error);
	}


	/**
	 * 获取用户积分兑换记录特殊的基本信息
	 */
	private void getUserScoreConsumeRecord(int pageNo, boolean isRefresh) {
		// The page number and the admin user's token are filled into the request path.
		requestGet(SSUserNet.getInstance().getUserScoreConsumeRecord("Score/getUserScoreConsumeRecord/<pageNo>/<token>/", String.valueOf(pageNo), SSApplication.getInstance().getAdminUser().userInfo.token),
				WHAT_USER_SCORE_CONSUME_RECORD, isRefresh);
	}

	private void setRefresh(boolean isLoading, boolean isError, boolean isEmpty) {
		// The placeholder is updated only while no consumption rows are shown.
		if (consumptionRecordsAdapter == null || consumptionRecordsAdapter.getCount() <= 0) {
			if (isError) {
				// Errors turn off pulling, so tapping the placeholder is then the way to reload.
				mMyIssueListView.setMode(PullToRefreshBase.Mode.DISABLED);

			}
			EmptyAdapter.Empty empty = new EmptyAdapter.Empty();
			empty.isLoading = isLoading;
			empty.isError = isError;
			empty.isEmpty = isEmpty;
			if (mEmptyAdapter == null) {
				mEmptyAdapter = new EmptyAdapter(mActivity, empty, EmptyAdapter.TYPE_REFRESH);
				// Footer dividers are turned off only when the placeholder is first created.
				mMyIssueListView.getRefreshableView().setFooterDividersEnabled(false);
				mEmptyAdapter.setListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A tap on the placeholder acts like a pull-down and reloads page 1.
						MyIntegralExchangeActivity.this.onPullDownToRefresh(mMyIssueListView);
					}
				});
				mMyIssueListView.setAdapter(mEmptyAdapter);
			} else {
				mEmptyAdapter.setEmpty(empty);
				mEmptyAdapter.notifyDataSetChanged();
			}
		}
	}

	// 显示没有更多
	private void setNoMore(ListView listView) {
		// The footer is created lazily and removed before being added, so repeated calls do not
		// add it twice.
		if (mVNoMore == null) {
			mVNoMore = new SSNoMoreLayout(mContext);
		}
		listView.removeFooterView(mVNoMore);
		listView.addFooterView(mVNoMore);
	}

	// 移除没有更多
	private void removeNoMore(ListView listView) {
		if (mVNoMore != null) {
			listView.removeFooterView(mVNoMore);
			// Cleared so that setNoMore later builds a new footer.
			mVNoMore = null;
		}
	}
}
