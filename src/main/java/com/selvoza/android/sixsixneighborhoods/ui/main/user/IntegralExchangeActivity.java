/*
 * Collects a delivery contact for redeeming one product with points and posts the exchange
 * request. The price and product id arrive as extras packed by start and are read back in
 * exInitBundle. exInitAfter prefills the form from the logged-in user. The confirm button checks
 * the four fields, then posts a body under WHAT_GET_EXCHANGE_GOODS, whose shared parameters come
 * from onInitNet. A status-1 reply that parses to NetExchangeGoods sends a success toast through
 * IntegralMallActivity's broadcast and closes the screen; a server failure or network error shows
 * a toast and keeps the form open.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSUserNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetExchangeGoods;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;

import java.util.HashMap;
import java.util.Map;

public class IntegralExchangeActivity extends SSBaseActivity implements ExNetIble, ExReceiveIble, View.OnClickListener {

    public static final String TAG = IntegralExchangeActivity.class.getSimpleName();
    /**
     * Both extra keys are prefixed with TAG, so EXTRA_PRICE is "IntegralExchangeActivityprice";
     * start writes them and exInitBundle reads them with the same constants.
     */
    public static final String EXTRA_PRICE = TAG + "price";
    public static final String EXTRA_PRODUCT_ID = TAG + "product_id";

    /**
     * Request code passed to requestPostByBody and matched again in onInitNet, onSuccess and
     * onError.
     */
    private static final int WHAT_GET_EXCHANGE_GOODS = 1;

    @ViewInject(R.id.fmu_iv_integral_exchange_close)
    private ImageView mIvClose;
    @ViewInject(R.id.fmu_iv_integral_text_price)
    private TextView mTvTextPrice;
    @ViewInject(R.id.fmu_integral_exchange_contact_person_edit)
    private EditText mTvContactPerson;
    @ViewInject(R.id.fmu_integral_exchange_mobile_phone_edit)
    private EditText mTvMobilePhone;
    @ViewInject(R.id.fmu_integral_exchange_single_edit)
    private EditText mTvSingle;
    @ViewInject(R.id.fmu_integral_exchange_home_edit)
    private EditText mTvHome;
    @ViewInject(R.id.fmu_btn_integral_exchange_ok)
    private Button mBtnExchangeOk;

    private String mPrice;
    private String mProductId;
    /**
     * Parsed body of the last successful exchange; only its non-null check matters before the
     * screen closes.
     */
    private NetExchangeGoods exchangeGoods;

    public static void start(Activity activity, String price, String productId) {
        Bundle extras = new Bundle();
        extras.putString(EXTRA_PRICE, price);
        extras.putString(EXTRA_PRODUCT_ID, productId);
        ExActivity.getInstance(activity).start(IntegralExchangeActivity.class, extras);
    }

    @Override
    protected int exInitLayout() {
        return R.layout.activity_integral_exchange;
    }

    @Override
    protected void exInitBundle() {
        super.exInitBundle();
        // Passes this activity for the ExNetIble and ExReceiveIble roles it implements.
        initIble(this, this, null);
        Intent intent = getIntent();
        // Without an intent, mPrice and mProductId stay null.
        if (intent != null) {
            mPrice = intent.getStringExtra(EXTRA_PRICE);
            mProductId = intent.getStringExtra(EXTRA_PRODUCT_ID);
        }
    }

    @Override
    protected void exInitView() {
        super.exInitView();
    }

    @Override
    protected void exInitAfter() {
        mTvTextPrice.setText(mPrice);
        // Contact fields are prefilled so the user usually only confirms; an empty address, unit
        // or user name leaves that field as laid out.
        mTvMobilePhone.setText(SSApplication.getInstance().getAdminUser().userInfo.mobilePhone);
        String address = SSApplication.getInstance().getAdminUser().userInfo.roomNumber;
        if (!ExIs.getInstance().isEmpty(address)) {
            mTvHome.setText(address);
        }
        if (SSApplication.getInstance().getAdminUser().userInfo != null && !ExIs.getInstance().isEmpty(SSApplication.getInstance().getAdminUser().userInfo.roomUnit)) {
            mTvSingle.setText(SSApplication.getInstance().getAdminUser().userInfo.roomUnit);
        }
        if (!ExIs.getInstance().isEmpty(SSApplication.getInstance().getAdminUser().userName)) {
            mTvContactPerson.setText(SSApplication.getInstance().getAdminUser().userName);
        }
        mIvClose.setOnClickListener(this);
        mBtnExchangeOk.setOnClickListener(this);
    }

    @Override
    protected void exMessage(int what, Message msg) {
        super.exMessage(what, msg);
    }

    @Override
    public Map<String, String> onInitNet(int what) {
        HashMap<String, String> mapParam = null;
        switch (what) {
            case WHAT_GET_EXCHANGE_GOODS:
                mapParam = SSGenerateNet.getInstance().generateParamExt();
                break;
        }
        return mapParam;
    }

    @Override
    public void onSuccess(int what, String result, boolean isCache, String userDef) {
        ExLog.getInstance().e(TAG + " ====> result:{" + result + "}/what:{" + what + "}");
        // An empty reply is dropped with no toast and no logging beyond the line above.
        if (!ExIs.getInstance().isEmpty(result)) {
            // The envelope is parsed first with untyped data, which is then turned back into JSON
            // with Gson and parsed again as NetExchangeGoods.
            RequestResult<?> net = ExConvert.getInstance().getString2Cls(result, RequestResult.class);
            // Only status 1 counts as success; any other status logs and shows the server's
            // message, leaving the form open for another try.
            if (net != null && net.result.status == 1) {
                switch (what) {
                    case WHAT_GET_EXCHANGE_GOODS:
                        exchangeGoods = ExConvert.getInstance().getString2Cls(new Gson().toJson(net.data), NetExchangeGoods.class);
                        if (exchangeGoods != null) {
                            // The toast goes out as IntegralMallActivity's broadcast, whose
                            // receiver shows it in green, because this screen finishes on the next
                            // line.
                            IntegralMallActivity.sendBroadcastOfToast(this, getResources().getString(R.string.integral_exchange_success));
                            finish();
                        }
                        break;

                }
            } else if (net == null) {
                ExLog.getInstance().e(TAG + " ====> 操作失败：net == null");
            } else {
                ExLog.getInstance().e(TAG + " ====> 操作失败：status:{" + net.result.status + "}/message:{" + net.result.message + "}");
                SSToastUtil.getInstance().showBlackOnTop(this, net.result.message);
            }
        }
    }

    @Override
    public void onError(int what, int statusCode, String message, String userDef) {
        switch (what) {
            case WHAT_GET_EXCHANGE_GOODS:
                // Re-enables the confirm button and shows the generic network-error toast; other
                // request codes are ignored.
                mBtnExchangeOk.setEnabled(true);
                showHttpErrorToast();
                break;
        }
    }

    @Override
    public String[] onInitReceive() {
        // No broadcast actions are listened for, so onReceive has nothing to handle.
        return new String[0];
    }

    @Override
    public void onReceive(Intent intent) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fmu_iv_integral_exchange_close:
                finish();
                break;
            case R.id.fmu_btn_integral_exchange_ok:
                // Fields are checked in the order contact, phone, unit, home, and only the first
                // blank one is reported; trim makes whitespace-only input count as blank.
                if (mTvContactPerson.getText().toString().trim().equals("")) {
                    SSToastUtil.getInstance().showRedOnTop(this, R.string.integral_exchange_not_contact);
                } else if (mTvMobilePhone.getText().toString().trim().equals("")) {
                    SSToastUtil.getInstance().showRedOnTop(this, R.string.integral_exchange_not_phone);
                } else if (mTvSingle.getText().toString().trim().equals("")) {
                    SSToastUtil.getInstance().showRedOnTop(this, R.string.integral_exchange_not_single);
                } else if (mTvHome.getText().toString().trim().equals("")) {
                    SSToastUtil.getInstance().showRedOnTop(this, R.string.integral_exchange_not_home);
                } else {
                    // Quantity is fixed at 1, and every value is trimmed as in the checks above.
                    String bodyStr = SSUserNet.getInstance().getBodyExchangeGoods(mProductId, 1, mTvMobilePhone.getText().toString().trim(), mTvSingle.getText().toString().trim(),
                            mTvHome.getText().toString().trim(), mTvContactPerson.getText().toString().trim());
                    // The action path holds a <token> placeholder that getActionExchangeGoods
                    // receives together with the logged-in user's token.
                    requestPostByBody(SSUserNet.getInstance().getActionExchangeGoods("Score/exchangeGoods/<token>/", SSApplication.getInstance().getAdminUser().userInfo.token), bodyStr, WHAT_GET_EXCHANGE_GOODS, true);
                }
                break;
        }
    }

    private void showHttpErrorToast() {
        SSToastUtil.getInstance().showBlackOnTop(this, R.string.common_default_net_error);
    }
}
