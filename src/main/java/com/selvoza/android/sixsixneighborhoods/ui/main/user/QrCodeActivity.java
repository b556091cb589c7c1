/*
 * Shows the QR code layout under a title bar set from the layout_qr_code string, and opens through
 * start with an empty bundle. Clicks are not handled.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;

public class QrCodeActivity extends SSBaseActivity implements View.OnClickListener {

	@ViewInject(R.id.qr_code_title)
	private SSTittleBar mQrCodeTitle;

	public static void start(Activity context) {
		Bundle bundle = new Bundle();

		ExActivity.getInstance(context).start(QrCodeActivity.class, bundle);
	}

	@Override
	protected int exInitLayout() {
		return R.layout.erweima;
	}

	@Override
	protected void exInitView() {
		super.exInitView();

	}

	@Override
	protected void exInitAfter() {
		// The title is set after the views are injected, in exInitAfter.
		mQrCodeTitle.setTitle(R.string.layout_qr_code, true);

	}

	@Override
	public void onClick(View v) {

	}
}
