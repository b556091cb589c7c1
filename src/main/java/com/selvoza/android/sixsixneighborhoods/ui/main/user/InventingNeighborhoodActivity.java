/*
 * Shows the signed-in user's invitation code and reward text, fetched once from a share endpoint,
 * and offers WeChat sharing plus a QR code dialog. exInitAfter opens a progress dialog and sends a
 * GET request tagged WHAT_GET_USER_INVITATION_CODE. onInitNet supplies that request's parameters,
 * and the response arrives in onSuccess or onError. A status-1 response is converted into
 * shareDataBean and rendered by configUI. shareDataBean is the shared state: the WeChat share does
 * nothing until it is set.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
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
import com.selvoza.android.sixsixneighborhoods.lib.UMengShare;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSUserNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetShareDataBean;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.util.SSAuthValidateUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;
import com.selvoza.android.sixsixneighborhoods.util.ext.HttpUtil;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;

import java.util.HashMap;
import java.util.Map;

public class InventingNeighborhoodActivity extends SSBaseActivity implements
		View.OnClickListener, ExNetIble, ExReceiveIble {

	public static final String TAG = InventingNeighborhoodActivity.class
			.getSimpleName();

	/**
	 * Request code that ties the invitation request to its branches in onInitNet, onSuccess and
	 * onError.
	 */
	public static final int WHAT_GET_USER_INVITATION_CODE = 1;

	@ViewInject(R.id.fmu_tv_inventing_neighborhood_title)
	SSTittleBar mInventingNeighborTitle;

	@ViewInject(R.id.invite_code_text)
	TextView invite_code_text;

	@ViewInject(R.id.invite_award_text)
	TextView invite_award_text;

	@ViewInject(R.id.wx_invent_icon)
	ImageView wx_invent_icon;

	@ViewInject(R.id.qr_invent_icon)
	ImageView qr_invent_icon;

	/**
	 * Null until a status-1 response arrives; configUI reads obj.prize and obj.invitationCode from
	 * it.
	 */
	private NetShareDataBean shareDataBean;

	public static void start(Activity activity) {
		ExActivity.getInstance(activity).start(InventingNeighborhoodActivity.class);
	}

	@Override
	protected int exInitLayout() {
		return R.layout.activity_inventing_neighborhoods;
	}

	@Override
	protected void exInitBundle() {
		// Passes this activity to initIble in both callback roles, with null as the third
		// argument.
		initIble(this, this, null);
	}

	@Override
	protected void exInitView() {
		super.exInitView();
		
	}

	@Override
	protected void exInitAfter() {
		mInventingNeighborTitle.setTitle(R.string.invite_neighbor_hoods, true);
		mInventingNeighborTitle.getBack();

		wx_invent_icon.setOnClickListener(this);
		qr_invent_icon.setOnClickListener(this);
		//获取邀请信息
		this.showCustomDialog();
		// The progress dialog opened above is closed in configUI after a successful response, in
		// onSuccess when the response is empty or failed, or in onError.
		getActionVoucherDetailList(true);
	}

	@Override
	public Map<String, String> onInitNet(int what) {
		// Unknown request codes get a null map; the invitation request uses the generic parameters
		// from generateParamExt.
		HashMap<String, String> map = null;
		switch (what) {
		case WHAT_GET_USER_INVITATION_CODE:
			map = SSGenerateNet.getInstance().generateParamExt();
			break;
		default:
			break;

		}
		return map;
	}

	@Override
	public void onSuccess(int what, String result, boolean isCache, String userDef) {
		ExLog.getInstance().e(TAG + " ====> result:{" + result + "}/what:{" + what + "}");
		// An empty body only closes the progress dialog; no toast is shown.
		if (ExIs.getInstance().isEmpty(result)) {
			this.dissmisCustomDialog();
			return;
		} else {
			// The body is parsed into a RequestResult, and only result.status == 1 counts as
			// success.
			RequestResult<?> net = ExConvert.getInstance().getString2Cls(
					result, RequestResult.class);
			if (net != null && net.result.status == 1) {
				switch (what) {
				case WHAT_GET_USER_INVITATION_CODE:
					// RequestResult is wildcard-typed, so net.data is serialized back to JSON with
					// Gson and parsed again as NetShareDataBean.
					shareDataBean = ExConvert.getInstance().getString2Cls(
							new Gson().toJson(net.data),
							NetShareDataBean.class);
					configUI();//显示主界面UI
					break;

				default:
					break;
				}
			} else {
				// On failure a null parse is only logged, while a non-1 status also shows the
				// server's message in a toast.
				this.dissmisCustomDialog();
				if (net == null) {
					ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
				}else{
					ExLog.getInstance().e(
							TAG + " ====> 操作失败：status:{" + net.result.status
									+ "}/message:{" + net.result.message + "}");
					SSToastUtil.getInstance(mActivity).showBlackOnTop(net.result.message);
				}
			}
		}
	}

	@Override
	public void onError(int what, int statusCode, String message, String userDef) {
		// Only the invitation request reacts to errors: it closes the dialog and shows the generic
		// network error toast.
		switch (what) {
		case WHAT_GET_USER_INVITATION_CODE:
			this.dissmisCustomDialog();
			showHttpErrorToast();
			break;
		default:
			break;
		}
	}

	@Override
	public String[] onInitReceive() {
		// No broadcast actions are subscribed, so onReceive stays empty.
		return new String[0];
	}

	@Override
	public void onReceive(Intent intent) {
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.wx_invent_icon:
			// 检验是否有网络链接
			if (!HttpUtil.isNetworkAvailable(this)) {
				SSToastUtil.getInstance(mActivity).showBlackOnTop(
						this.getResources().getString(
								R.string.common_default_net_error));
				return;
			}

			// Clicks made before the response has arrived are ignored without feedback.
			if (shareDataBean != null) {
				toShareFriend();
			}
			break;
		case R.id.qr_invent_icon:
			showDialogQrCode();
			break;
		default:
			break;
		}
	}

	private void configUI() {

		// An empty prize falls back to the invite_award_text_rule text, so the invite_award format
		// always gets an argument.
		if (!shareDataBean.obj.prize.equals("")) {
			invite_award_text.setText(this.getResources().getString(
					R.string.invite_award,
					shareDataBean.obj.prize));
		} else {
			invite_award_text.setText(this.getResources().getString(
					R.string.invite_award,
					getResources().getString(R.string.invite_award_text_rule)));
		}

		String inviteStr = getResources().getString(R.string.invite_code);
		// The spans run from the label's length to the end. For a 5-character label and code
		// "AB12", the text "label  AB12" has 11 characters and characters 5 to 11 are colored and
		// bold: the two spaces plus the code.
		String inviteCode = inviteStr + "  " + shareDataBean.obj.invitationCode;
		Spannable spannable = new SpannableString(inviteCode);
		spannable.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.ss_f7744a)), inviteStr.length(),
				inviteCode.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.setSpan(new StyleSpan(Typeface.BOLD), inviteStr.length(),
				inviteCode.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The code view is made visible only once there is data to show.
		this.invite_code_text.setVisibility(View.VISIBLE);
		invite_code_text.setText(spannable);

		// Closes the progress dialog opened in exInitAfter on the success path.
		this.dissmisCustomDialog();
	}

	private void toShareFriend() {
		// Users lacking the "authShare" permission are sent to the verification screen instead of
		// sharing.
		if (!SSAuthValidateUtil.getInstance().checkVAuthOrPermission(
				"authShare")) {
			// 转到认证校友界面
			SSAuthValidateUtil.getInstance().startActivityV(mActivity);
		} else {
			// 调用做分享功能
			if (shareDataBean != null) {
				UMengShare.getInstance(mActivity).shareWeChat(this.shareDataBean);
			}

		}
	}

	/**
	 * 显示二维码
	 */
	private void showDialogQrCode() {
		// Outside touches are disabled, so the cancel view inside the layout is the on-screen way
		// to close this dialog.
		final Dialog dialogQrCode = new Dialog(this, R.style.CustomDialog);
		View view = View.inflate(this, R.layout.layout_invite_qrcode, null);
		// 需要在显示view之前赋值
		dialogQrCode.setContentView(view);
		dialogQrCode.setCanceledOnTouchOutside(false);
		View cancelView = view.findViewById(R.id.invite_qr_code_cancel);
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogQrCode.dismiss();
			}
		});
		dialogQrCode.show();
	}
	
	
	/**
	 * 获取邀请码
	 */
	private void getActionVoucherDetailList(boolean isRefresh) {
		
		// Fills the URL template with the "wx_friends" target and the admin user's objId;
		// isRefresh is passed through to requestGet.
		requestGet(SSUserNet.getInstance().getAppShare("mobile/shares/app/getAppShare/<targetApp>/<userId>/",
                "wx_friends", SSApplication.getInstance()
                        .getAdminUser().userInfo.objId),
                WHAT_GET_USER_INVITATION_CODE, isRefresh);
	
	}
	
	/**
	 * Uses the same common_default_net_error string that the offline check in onClick shows.
	 */
	private void showHttpErrorToast() {
		SSToastUtil.getInstance(mActivity).showBlackOnTop(
				R.string.common_default_net_error);
	}
	
	

}
