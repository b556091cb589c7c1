/*
 * Lists the signed-in user's vouchers in a pull-to-refresh list and opens a voucher's detail
 * screen when one is tapped. exInitAfter wires up the title bar, the list and the placeholder,
 * then sends the list request; onInitNet supplies that request's common parameters, and onSuccess
 * or onError receives the outcome. A parsed list goes to configUI, which installs the real
 * adapter. An empty, failed or unparsable reply goes to setRefresh, which shows a loading, error
 * or empty placeholder, but only while the list has no real rows.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.user;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsano.lib.core.ible.ExNetIble;
import com.torsano.lib.core.ible.ExReceiveIble;
import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExLog;
import com.torsano.lib.ext.widget.pulltorefrsh.PullToRefreshBase;
import com.torsano.lib.ext.widget.pulltorefrsh.PullToRefreshListView;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.google.gson.Gson;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.adapter.CouponListAdapter;
import com.selvoza.android.sixsixneighborhoods.adapter.EmptyAdapter;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSUserNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetMyCoupon;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetMyCouponList;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.WebActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;

import java.util.HashMap;
import java.util.Map;

/**
 *@describe我的抵用券
 *  
 */

public class MyCouponActivity extends SSBaseActivity implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, ExNetIble,
		ExReceiveIble {

	public static final String TAG = MyCouponActivity.class.getSimpleName();
	
	@ViewInject(R.id.my_coupon_title)
	private SSTittleBar mMyCouponTitle;
	@ViewInject(R.id.fmu_lv_my_coupon)
	PullToRefreshListView myCouponListView;
	@ViewInject(R.id.layout_empty)
	RelativeLayout mRlMyCouponEmpty;
	@ViewInject(R.id.my_coupon_tv_empty)
	TextView mTvMyCouponEmpty;
	@ViewInject(R.id.my_coupon_invite)
	Button mBtnMyCouponInvite;

	private EmptyAdapter mEmptyAdapter;
	/**
	 * This request id links the list request to its branches in onInitNet, onSuccess and onError.
	 */
	private static final int WHAT_GET_USER_MY_VOUCHER_LIST = 1;

	private NetMyCouponList netMyCouponList;
	private CouponListAdapter couponListAdapter;

	public static void start(Activity fromActivity) {
		ExActivity.getInstance(fromActivity).start(MyCouponActivity.class);
	}

	@Override
	protected int exInitLayout() {
		return R.layout.activity_my_coupon;
	}

	@Override
	protected void exInitBundle() {
		super.exInitBundle();
		initIble(this, this, null);
	}

	@Override
	protected void exInitView() {
		super.exInitView();
	}

	@Override
	protected void exInitAfter() {
		mMyCouponTitle.setTitle(R.string.my_coupon, true);
		mMyCouponTitle.getBack();
		mMyCouponTitle.getExt().setText(R.string.my_coupon_rules);
		mMyCouponTitle.getExt().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转至webActivity
				String mURL = SSApplication.getInstance().mServerHostResUrl + "/static/role/welfareTicketRule.html";
				WebActivity.start(MyCouponActivity.this, mURL ,1,"");
			}
		});
		
		// Only pull-from-top is enabled, and onPullUpToRefresh does nothing.
		myCouponListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		myCouponListView.setOnRefreshListener(this);
		myCouponListView.setEmptyView(mRlMyCouponEmpty);
		// The empty layout stays hidden until configUI finds the returned list empty.
		mRlMyCouponEmpty.setVisibility(View.GONE);
		myCouponListView.onRefreshComplete();

		mBtnMyCouponInvite.setOnClickListener(this);
		
		// Shows the placeholder in its loading state before the first request, while no real
		// adapter exists.
		setRefresh(true,false,false);

		// Passes true as the isRefresh flag of requestGet.
		getActionUserVoucherList(true);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// 邀请公司的同事、朋友来体验吧
		case R.id.my_coupon_invite:
			
			break;
		default:
			break;
		}

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pulling down re-sends the same list request; tapping the placeholder also ends up here.
		getActionUserVoucherList(true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public Map<String, String> onInitNet(int what) {
		// Any request id other than the list request gets null parameters.
		Map<String, String> map = null;
		switch (what) {
		case WHAT_GET_USER_MY_VOUCHER_LIST:
			map = SSGenerateNet.getInstance().generateParamExt();
			break;
		default:
			break;
		}
		return map;
	}

	@Override
	public void onSuccess(int what, String result, boolean isCache,
			String userDef) {
		ExLog.getInstance().e(TAG + " ====> result:{" + result + "}/what:{" + what + "}");

		// An empty body counts as an error: the refresh spinner stops and the error placeholder is
		// shown.
		if (ExIs.getInstance().isEmpty(result)) {
			myCouponListView.onRefreshComplete();
			setRefresh(false, true, false);
		} else {
			RequestResult<?> net = ExConvert.getInstance().getString2Cls(result,
					RequestResult.class);
			// Only status 1 counts as success; any other status, or a body that does not parse,
			// takes the failure branch.
			if (null != net && net.result.status == 1) {
				switch (what) {
				case WHAT_GET_USER_MY_VOUCHER_LIST:
					myCouponListView.onRefreshComplete();
					// net.data has no concrete type here, so Gson turns it back into JSON and it
					// is parsed again as NetMyCouponList.
					netMyCouponList = ExConvert.getInstance().getString2Cls(
							new Gson().toJson(net.data),
							NetMyCouponList.class);
				
					
					configUI();
					
					break;
				default:
					break;
				}
			} else {
				if (null == net) {
					ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
				} else {
					ExLog.getInstance().e(
							TAG + " ====> 操作失败：status:{" + net.result.status
									+ "}/message:{" + net.result.message + "}");
					// The server's message is shown to the user; when net is null, the failure is
					// only logged.
					SSToastUtil.getInstance().showBlackOnTop(this, net.result.message);
				}
				myCouponListView.onRefreshComplete();
				
				setRefresh(false, true, false);
			}
		}
	}

	@Override
	public void onError(int what, int statusCode, String message,
			String userDef) {
		switch (what) {
		case WHAT_GET_USER_MY_VOUCHER_LIST:
			ExLog.getInstance().e(
					"Exception " + TAG + "=e{" + statusCode + "}/mesaage{"
							+ message + "}/what{" + what + "}");
			// A network failure shows a toast, stops the spinner and shows the error placeholder
			// if the list has no rows yet.
			SSToastUtil.getInstance().showBlackOnTop(this, R.string.tip_net_error);
			myCouponListView.onRefreshComplete();
			setRefresh(false,true,false);
			break;
		default:
			break;
		}
	}

	@Override
	public String[] onInitReceive() {
		return new String[] {};
	}

	@Override
	public void onReceive(Intent intent) {

	}

	/*
	 * 适配 我的抵用券
	 * 
	 * @param 无参数
	 */
	private void configUI() {
		// 判断返回的 我的抵用券 List是否为空,如果为空则显示邀请按钮
		if (netMyCouponList.voucherList.isEmpty()) {
			// An empty list shows the empty layout, its text and the invite button; an adapter
			// with no rows is still built below.
			mRlMyCouponEmpty.setVisibility(View.VISIBLE);
			mTvMyCouponEmpty.setText(R.string.my_coupon_no_coupon);
			mBtnMyCouponInvite.setVisibility(View.VISIBLE);
		}
		// A new adapter replaces the placeholder for every list received; the next lines restore
		// pull-from-start, which setRefresh may have disabled.
		couponListAdapter = new CouponListAdapter();
		couponListAdapter.setList(this, netMyCouponList.voucherList);
		myCouponListView.setAdapter(couponListAdapter);
		myCouponListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		// 为抵用券列表添加监听,跳转到 我的福利券(抵用券详情界面)
		myCouponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// 跳转至抵用券详情界面(我的福利券)
				NetMyCoupon couponInfo = (NetMyCoupon) couponListAdapter
						.getItem(position - 1);
				// The tapped item is read at position - 1, so position 1 gives the first coupon;
				// its id is passed on as a string.
				MyWelfareActivity.start(MyCouponActivity.this,couponInfo.id + "");
				
			}
		});
		
		myCouponListView.onRefreshComplete();
		// Closes the progress dialog once the list is shown.
		dissmisCustomDialog();
	}

	private void getActionUserVoucherList(boolean isRefresh) {
		// Sends the path template and the token of the user from getAdminUser() to build the
		// request URL.
		requestGet(SSUserNet.getInstance().getActionUserVoucherList(
				"users/getMyVoucherList/<token>/", SSApplication
						.getInstance().getAdminUser().userInfo.token),
				WHAT_GET_USER_MY_VOUCHER_LIST,isRefresh);
	}

	private void showHttpErrorToast() {
		SSToastUtil.getInstance().showBlackOnTop(this,
				R.string.common_default_net_error);
	}
	/**
	 * 是否加载
	 * @param isLoading
	 * @param isError
	 * @param isEmpty
	 */
	private void setRefresh(boolean isLoading, boolean isError,
			boolean isEmpty) {
		// Placeholder states apply only while there are no coupon rows; once couponListAdapter has
		// items, these calls change nothing.
		if (couponListAdapter == null || couponListAdapter.getCount() <= 0) {
			if (isError) {
				// After an error with no rows, pulling is turned off, and the user retries by
				// tapping the placeholder.
				myCouponListView.setMode(PullToRefreshBase.Mode.DISABLED);
			}

			EmptyAdapter.Empty empty = new EmptyAdapter.Empty();
			empty.isLoading = isLoading;
			empty.isError = isError;
			empty.isEmpty = isEmpty;
			if (mEmptyAdapter == null) {
				// The placeholder adapter is created once. Later states reuse it, refresh its data
				// and attach it again.
				mEmptyAdapter = new EmptyAdapter(mActivity, empty,
						EmptyAdapter.TYPE_REFRESH);
				// Tapping the placeholder runs onPullDownToRefresh, which re-sends the list
				// request.
				mEmptyAdapter.setListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onPullDownToRefresh(myCouponListView);
					}
				});
				myCouponListView.setAdapter(mEmptyAdapter);
			} else {
				mEmptyAdapter.setEmpty(empty);
				mEmptyAdapter.notifyDataSetChanged();
				myCouponListView.setAdapter(mEmptyAdapter);
			}
		}
	}
}
