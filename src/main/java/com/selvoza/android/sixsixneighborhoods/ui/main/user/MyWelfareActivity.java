/*
 * Shows a single voucher's details: a QR code made from its card URL, its card number, and the
 * retailers where it can be used. start passes the voucher id as a string extra, exInitBundle
 * reads it, and exInitAfter shows a loading placeholder and requests the detail using that id and
 * the user's token. A successful reply is parsed into myWelfare and given to configUI, which draws
 * the code and fills the retailer list. Empty, failed or incomplete replies go to setRefresh,
 * which puts a loading, error or empty placeholder into the list while there are no retailer rows.
 * The scroll callbacks only print positions.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torsano.lib.core.ible.ExNetIble;
import com.torsano.lib.core.ible.ExReceiveIble;
import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExLog;
import com.torsano.lib.ext.widget.SSScrollView;
import com.torsano.lib.ext.widget.pulltorefrsh.PullToRefreshBase;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.google.gson.Gson;
import com.google.zxing.WriterException;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.adapter.EmptyAdapter;
import com.selvoza.android.sixsixneighborhoods.adapter.EncodingHandler;
import com.selvoza.android.sixsixneighborhoods.adapter.MyWelfareAdapter;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSUserNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetMyWelfare;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetRetailerList;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.WebActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;
import com.selvoza.android.sixsixneighborhoods.widget.ext.ListViewForScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *@describe我的福利券(抵用券详情)
 *  
 */
public class MyWelfareActivity extends SSBaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>, ExNetIble, ExReceiveIble, SSScrollView.OnScrollListener {

	@ViewInject(R.id.fmu_iv_my_welfare_title)
	private SSTittleBar mMyWelfareTitle;
	@ViewInject(R.id.fmu_my_welfare_scrollView)
	SSScrollView mMyWelfareScrollView;
	@ViewInject(R.id.my_welfare_barcode)
	private ImageView mIvMyWelfareBarCode;
	@ViewInject(R.id.my_welfare_code)
	private TextView mTvMyWelfareCode;
	@ViewInject(R.id.fmu_my_welfare_listView)
	ListViewForScrollView mMyWelfareListView;

	private EmptyAdapter mEmptyAdapter;
	public static final String TAG = MyWelfareActivity.class.getSimpleName();
	/**
	 * This request id links the detail request to its branches in onInitNet, onSuccess and
	 * onError.
	 */
	private static final int WHAT_GET_USER_MY_VOUCHER_DETAIL = 1;
	/**
	 * There is no separator, so the key is "MyWelfareActivityvoucherId".
	 */
	public static final String EXTRA_VOUCHER_ID = TAG + "voucherId";
	private NetMyWelfare myWelfare;
	private String voucherId;
	MyWelfareAdapter myWelfareAdapter ;
	/**
	 * Holds the retailer list from the latest reply; configUI then points myWelfareAllList at the
	 * same list object.
	 */
	List<NetRetailerList> myWelfareList = new ArrayList<NetRetailerList>();
	List<NetRetailerList> myWelfareAllList = new ArrayList<NetRetailerList>();

	public static void start(Activity fromActivity,String voucherId) {
		
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_VOUCHER_ID, voucherId);
		ExActivity.getInstance(fromActivity).start(
				MyWelfareActivity.class,bundle);
	}

	@Override
	protected int exInitLayout() {
		return R.layout.activity_my_welfare;
	}

	@Override
	protected void exInitBundle() {
		super.exInitBundle();
		initIble(this, this, null);
		Intent intent = getIntent();
		if (intent != null) {
			// Is null if the extra is missing; the value goes into the request unchanged.
			voucherId = intent.getStringExtra(EXTRA_VOUCHER_ID);
		}
	}

	@Override
	protected void exInitView() {
		super.exInitView();
		
	}

	@Override
	protected void exInitAfter() {
		// The loading placeholder is in place before the title is set up and the request is sent.
		setRefresh(true, false, false);
		mMyWelfareTitle.setTitle(R.string.my_coupon_detail, true);
		mMyWelfareTitle.getBack();

		mMyWelfareTitle.getExt().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转至webActivity
				String mURL = SSApplication.getInstance().mServerHostResUrl + "/static/role/welfareTicketRule.html";
				WebActivity.start(MyWelfareActivity.this, mURL ,1,"");
			}
		});
		
		// 获取 我的福利券 详情
		getActionVoucherDetailList(voucherId, true);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	@Override
	public Map<String, String> onInitNet(int what) {
		Map<String, String> map = null;
		switch (what) {
		case WHAT_GET_USER_MY_VOUCHER_DETAIL:
			// Only the detail request gets the common parameters; any other id gets null.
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

		// An empty body shows the error placeholder.
		if (ExIs.getInstance().isEmpty(result)) {
			setRefresh(false, true, false);
		} else {
			RequestResult<?> net = ExConvert.getInstance().getString2Cls(result,
					RequestResult.class);
			// Only status 1 counts as success; any other status, or a body that does not parse,
			// shows the error placeholder.
			if (null != net && net.result.status == 1) {
				switch (what) {
				case WHAT_GET_USER_MY_VOUCHER_DETAIL:
					
					// net.data has no concrete type here, so Gson turns it back into JSON and it
					// is parsed again as NetMyWelfare.
					myWelfare = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), NetMyWelfare.class);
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
					SSToastUtil.getInstance().showBlackOnTop(this, net.result.message);
				}
				setRefresh(false, true, false);
			}
		}
	}

	@Override
	public void onError(int what, int statusCode, String message,
			String userDef) {
		switch (what) {
		case WHAT_GET_USER_MY_VOUCHER_DETAIL:
			// A network error hides the whole scroll view; no toast or placeholder is shown on
			// this path.
			mMyWelfareScrollView.setVisibility(View.GONE);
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
	 * 适配 我的福利券(抵用券详情界面)
	 * 
	 * @param 无参数
	 */
	private void configUI() {
		
		// 设置二维码的内容
		try {
			// Without voucher data, this shows the error placeholder, closes the dialog and
			// returns before the retailer list is read.
			if (null != myWelfare && null != myWelfare.voucher) {
				// The QR code is drawn from cardUrl with a size argument of 1000. If it throws
				// WriterException, the image and code text are left unset and the method goes on
				// to the retailer list.
				Bitmap qrCodeBitmap = EncodingHandler.createQRCode(
						myWelfare.voucher.cardUrl, 1000);
				mIvMyWelfareBarCode.setImageBitmap(qrCodeBitmap);
				mTvMyWelfareCode.setText(myWelfare.voucher.cardNo);
			} else {
				setRefresh(false, true, false);
				dissmisCustomDialog();
				return;
			}
		} catch (WriterException e) {
		
		}
		
		// 获取到适用商户的List
		myWelfareList = myWelfare.retailerList;
		// A null retailer list shows the empty placeholder; the block below is skipped, so the
		// scroll view's visibility is not changed.
		if (myWelfareList == null) {
			setRefresh(false, false, true);
		}
			
		if (myWelfareList != null) {
			mMyWelfareScrollView.setVisibility(View.VISIBLE);
			// Empties the list held from the previous reply, then takes the new list object
			// itself, without copying it.
			myWelfareAllList.clear();
			myWelfareAllList = myWelfareList;
			
			// An empty retailer list shows the empty placeholder, and the retailer adapter is
			// not attached to the list view.
			if (myWelfareAllList.size() == 0) {
				setRefresh(false, false, true);
			}
			
			myWelfareAdapter = new MyWelfareAdapter();
			myWelfareAdapter.setList(this,myWelfareAllList);
			if (myWelfareAllList.size() > 0) {
				mMyWelfareListView.setAdapter(myWelfareAdapter);
			}
			mMyWelfareListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
				}
			});
		}
		// Every path that gets past the voucher check reaches this, so the progress dialog is
		// always closed.
		dissmisCustomDialog();
	}

	@Override
	public void onScrollStateChanged(int scrollY, int state) {

		// State 0 with a non-zero offset means scrolling stopped away from the top; the check
		// below is only logged.
		if (scrollY != 0 && state == 0) {

			System.out.println("scrollY:::" + scrollY);
			System.out.println("isReadyForPullEnd :"
					+ isReadyForPullEnd(mMyWelfareScrollView, scrollY));
			if (isReadyForPullEnd(mMyWelfareScrollView, scrollY)) {
			}
		}
	}

	/**
	 * Returns true once scrollY reaches the child's height minus the view's height; with a 2400
	 * child and a 1600 view, that is from 800 onward. Returns false when there is no child.
	 */
	protected boolean isReadyForPullEnd(ScrollView scrollView, int scrollY) {
		View scrollViewChild = scrollView.getChildAt(0);
		if (null != scrollViewChild) {
			return scrollY >= (scrollViewChild.getHeight() - scrollView
					.getHeight());
		}
		return false;
	}

	@Override
	public void onScroll(int scrollY) {
		System.out.println("scrollY:" + scrollY);
	}

	private void getActionVoucherDetailList(String voucherId, boolean isRefresh) {
	
		// Sends the path template, the voucher id and the user's token to build the request URL.
		requestGet(SSUserNet.getInstance().getVoucherDetail(
				"users/getVoucherDetail/<voucherId>/<token>/", voucherId, SSApplication
						.getInstance().getAdminUser().userInfo.token),
				WHAT_GET_USER_MY_VOUCHER_DETAIL,isRefresh);
	}

	private void setRefresh(boolean isLoading, boolean isError,
			boolean isEmpty) {
		// Runs only while there are no retailer rows. Unlike the coupon list, this placeholder has
		// no click-to-retry listener.
		if (myWelfareAdapter == null || myWelfareAdapter.getCount() <= 0) {
			EmptyAdapter.Empty empty = new EmptyAdapter.Empty();
			empty.isLoading = isLoading;
			empty.isError = isError;
			empty.isEmpty = isEmpty;
			if (mEmptyAdapter == null) {
				// Attached to the list only the first time; later calls just update its data and
				// redraw.
				mEmptyAdapter = new EmptyAdapter(mActivity, empty,
						EmptyAdapter.TYPE_REFRESH);
				mMyWelfareListView.setAdapter(mEmptyAdapter);
			} else {
				mEmptyAdapter.setEmpty(empty);
				mEmptyAdapter.notifyDataSetChanged();
			}
		}
	}
}
