/*
 * Presents a secondary user screen with a title bar and attention and collection rows, and renders
 * a QR code bitmap off the main thread. exInitView computes the pixel size first, then starts
 * QrTask, whose worker reads that size and configures the shared ExQuer helper before generating
 * the image. Row taps go to onClick, which records a numbered click event and then opens the
 * matching screen.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.user;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExQuer;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSAuthValidateUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSClickUtil;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;

public class UserMoreActivity extends SSBaseActivity implements View.OnClickListener {

    @ViewInject(R.id.tb_title_bar)
    private SSTittleBar mTitleBar;
    @ViewInject(R.id.iv_icon_logo)
    private ImageView mLogoIcon;
    @ViewInject(R.id.iv_qr_code)
    private ImageView mQrView;
    @ViewInject(R.id.fmu_rl_my_attention)
    private RelativeLayout mRlMyAttention;
    @ViewInject(R.id.fmu_rl_my_collection)
    private RelativeLayout mRlMyCollection;

    /**
     * Edge length in pixels of the square QR image; written in exInitView before the task is
     * executed and read inside doInBackground, so it must be set first.
     */
    private int mQrSize;

    /**
     * Opens this screen through the ExActivity helper without any extras.
     */
    public static void start(Activity activity) {
        ExActivity.getInstance(activity)
                .start(UserMoreActivity.class);
    }


    @Override
    protected int exInitLayout() {
        return R.layout.activity_user_more;
    }

    @Override
    protected void exInitBundle() {
        super.exInitBundle();
    }

    @Override
    protected void exInitView() {
        mTitleBar.setTitle(R.string.other, true);
        mRlMyAttention.setOnClickListener(this);
        mRlMyCollection.setOnClickListener(this);

        // The 160 dp value is passed through ExConvert's dip-to-pixel conversion so the QR edge is
        // given to the generator in pixels.
        mQrSize = ExConvert.getInstance().getDip2Px(this, 160.0F);
        // A fresh task is created for each call because an AsyncTask instance can be executed only
        // once.
        QrTask qrTask = new QrTask();
        qrTask.execute(new String[]{"http://download.example/app"});
    }

    @Override
    protected void exInitAfter() {
        super.exInitAfter();

    }

    private class QrTask extends AsyncTask<String, Integer, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... params) {
            // Width and height are set on the ExQuer singleton just before generation because that
            // shared instance holds the size used by getQRBitmapByStr.
            ExQuer.getInstance().setQRWidth(mQrSize);
            ExQuer.getInstance().setQRHeight(mQrSize);
            return ExQuer.getInstance().getQRBitmapByStr(params[0]);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
        }

    }

    @Override
    public void onClick(View v) {
        // Each branch records a click event with its own number and label, then opens the
        // destination screen; ids without a case are ignored.
        switch (v.getId()) {
            case R.id.fmu_rl_my_community:
                SSClickUtil.clickEvent(mActivity, 27, "我的小区");
                MyCommunityActivity.start(this);
                break;

            case R.id.fmu_rl_my_attention:
                SSClickUtil.clickEvent(mActivity, 29, "我的关注");
                MyAttentionActivity.start(mActivity);
                break;

            case R.id.fmu_rl_my_collection:
                SSClickUtil.clickEvent(mActivity, 30, "我的收藏");
                MyCollectActivity.start(this);
                break;

            case R.id.fmu_rl_v_commit:
                SSClickUtil.clickEvent(mActivity, 31, "V认证");
                SSAuthValidateUtil.getInstance().startActivityVDirect(this);
                break;
        }
    }

}
