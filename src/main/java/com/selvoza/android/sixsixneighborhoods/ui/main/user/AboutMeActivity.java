package com.selvoza.android.sixsixneighborhoods.ui.main.user;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.util.ext.StringUtils;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;

/**
 * 说明:    关于我
 */
public class AboutMeActivity extends SSBaseActivity implements View.OnClickListener {
    public static final String TAG = AboutMeActivity.class.getSimpleName();

    @ViewInject(R.id.about_me_title)
    private SSTittleBar mAboutMeTitle;// 标题栏

    @ViewInject(R.id.about_66)
    private TextView mAboutMe;// 关于66

    @ViewInject(R.id.fmu_tv_version)
    TextView mIvAboutMeVersion;

    @ViewInject(R.id.about_me_layout)
    private View mLayout;

    @ViewInject(R.id.cooperation_tv)
    private TextView mTvCooperation;

    @ViewInject(R.id.cooperation_tv4)
    private TextView cooperationText;

    @ViewInject(R.id.about_me_msg)
    private TextView mAboutMeMsg;

    @ViewInject(R.id.copyright_about_me)
    private TextView copyRightAboutMe;

    /**
     * Set to this activity in exInitView, and later passed as the launching context to
     * QrCodeActivity.start from onClick.
     */
    private Activity mActivity;

    /**
     * Static entry point so callers open this screen through the ExActivity helper instead of
     * building an Intent themselves.
     */
    public static void start(Activity activity) {
        ExActivity.getInstance(activity).start(AboutMeActivity.class);
    }

    @Override
    protected int exInitLayout() {
        return R.layout.activity_about_me;
    }

    @Override
    protected void exInitBundle() {
        super.exInitBundle();
    }

    @Override
    protected void exInitView() {
        super.exInitView();
        // Assigned before any listener is registered, so a click can never see it as null.
        mActivity = this;

        // 合作电话
        String dhStr = SSApplication.getInstance().getAppConfig().cooperation;
        if (!StringUtils.isNull(dhStr)) {
        }

        // 合作网页
        String cooperationWeb = SSApplication.getInstance().getAppConfig().website;
        if (!StringUtils.isNull(cooperationWeb)) {
        }

        // 合作微信号
        String weChat = SSApplication.getInstance().getAppConfig().serviceWechat;
        if (!StringUtils.isNull(weChat)) {
        }

        mAboutMeTitle.setTitle(getString(R.string.about_me), true);

        /* 自动获取APP的版本号 */
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo;
        // Reads this app's own PackageInfo with flags 0, which is enough for versionName; the
        // version text is the label string followed directly by versionName, with no separator
        // added.
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            String version = packInfo.versionName;
            mIvAboutMeVersion.setText(getString(R.string.about_me_version) + version);
        } catch (PackageManager.NameNotFoundException e) {
            // Only logged, so on failure the version view keeps whatever text the layout gives it.
            e.printStackTrace();
        }

        mAboutMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayout.setVisibility(View.GONE);
                mAboutMeMsg.setVisibility(View.VISIBLE);
                mAboutMeMsg.setText(R.string.about_66_msg);
                copyRightAboutMe.setVisibility(View.VISIBLE);
                mAboutMeTitle.setTitle(getString(R.string.about_66), true);
            }
        });

        cooperationText.setOnClickListener(this);

        // Mirrors onBackPressed line for line, so a change to either back path must be made in
        // both places.
        mAboutMeTitle.getBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAboutMeMsg.getVisibility() == View.VISIBLE) {
                    mAboutMeMsg.setVisibility(View.GONE);
                    copyRightAboutMe.setVisibility(View.GONE);
                    mLayout.setVisibility(View.VISIBLE);
                    mAboutMeTitle.setTitle(getString(R.string.about_me), true);
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (mAboutMeMsg.getVisibility() == View.VISIBLE) {
            mAboutMeMsg.setVisibility(View.GONE);
            copyRightAboutMe.setVisibility(View.GONE);
            mLayout.setVisibility(View.VISIBLE);
            mAboutMeTitle.setTitle(getString(R.string.about_me), true);
        } else {
            finish();
        }
    }

    /**
     * Only cooperation_tv4 is registered with this listener, so any other id falls through and
     * does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cooperation_tv4:
                QrCodeActivity.start(mActivity);
                break;
        }
    }

}
