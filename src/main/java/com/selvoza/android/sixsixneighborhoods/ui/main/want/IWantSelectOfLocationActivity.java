/*
 * Lets the user pick a hometown province and city, then hands the choice to IWantResultActivity.
 * exInitAfter prefills from the signed-in user's stored hometown and enables the confirm button
 * when both names are present; otherwise it only seeds the picker with a default. The dialog
 * callback in checkHometown replaces the shared homeTownMyData, province and city fields and
 * enables the confirm button. Clicking confirm passes homeTownMyData on. The network and broadcast
 * callbacks do nothing.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.want;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torsano.lib.core.ible.ExNetIble;
import com.torsano.lib.core.ible.ExReceiveIble;
import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.callback.SSProvinceCityCallback;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetUserHomeTown;
import com.selvoza.android.sixsixneighborhoods.ui.main.MainActivity;
import com.selvoza.android.sixsixneighborhoods.widget.SSProvinceCitySelectDialog;
import com.selvoza.android.sixsixneighborhoods.widget.SSTittleBar;

import java.util.Map;

/**
 * 想找老乡---选择老乡家乡信息界面
 *
 */
public class IWantSelectOfLocationActivity extends SSBaseActivity implements
        ExNetIble, ExReceiveIble, View.OnClickListener {

    public static final String TAG = IWantSelectOfLocationActivity.class.getSimpleName();

    @ViewInject(R.id.ais_title_bar)
    SSTittleBar mTitleBar;

    @ViewInject(R.id.ais_tv_hometown_select)
    TextView mHometownInput;     //家乡
    @ViewInject(R.id.ais_tv_ok_btn)
    private TextView mCommitBtn;//确定按钮

    /**
     * Empty bundle: the screen takes no input and reads everything from the signed-in user.
     */
    public static void start(Activity activity) {
        Bundle bundle = new Bundle();
        ExActivity.getInstance(activity)
                .start(IWantSelectOfLocationActivity.class, bundle);
    }

    @Override
    protected int exInitLayout() {
        return R.layout.activity_iwant_select_location;
    }

    @Override
    protected void exInitBundle() {

    }

    @Override
    protected void exInitView() {
        // The title bar's extra view becomes a home button; its click reaches onClick as
        // pub_tv_ext.
        mTitleBar.setTitle(R.string.want_find_paisan, true);
        mTitleBar.getExt().setBackgroundResource(R.drawable.back_home);
        mTitleBar.getExt().setVisibility(View.VISIBLE);
        mTitleBar.getExt().setOnClickListener(this);

        mHometownInput.setOnClickListener(this);
        mCommitBtn.setOnClickListener(this);
    }

    /**
     * Hometown state shared by the prefill, the picker callback and the confirm click; province
     * and city also serve as the picker's initial selection.
     */
    private NetUserHomeTown homeTownMyData; // 家乡
    private String province;
    private String city;

    @Override
    protected void exInitAfter() {

        homeTownMyData = SSApplication.getInstance().getAdminUser().userInfo.homeTown;
        province = homeTownMyData.province.name;
        city = homeTownMyData.city.name;

        if (!ExIs.getInstance().isEmpty(province) && !ExIs.getInstance().isEmpty(city)) {
            mHometownInput.setText(getHometownText(province, city));
            //改变字体颜色
            mHometownInput.setTextColor(getResources().getColor(R.color.ss_want_content_color));
            //激活确定按键
            mCommitBtn.setEnabled(true);
            //改变确定按键的颜色
            mCommitBtn.setBackgroundColor(getResources().getColor(R.color.ss_fb714c));
        } else {
            // Both default to the same string, so the picker opens on it. homeTownMyData still
            // holds the stored hometown, and the confirm button is not enabled here.
            province = getResources().getString(R.string.person_beijing);
            city = getResources().getString(R.string.person_beijing);
        }
    }

    @Override
    public Map<String, String> onInitNet(int what) {
        return null;
    }

    @Override
    public void onSuccess(int what, String result, boolean isCache, String userDef) {

    }

    @Override
    public void onError(int what, int statusCode, String message, String userDef) {

    }

    @Override
    public String[] onInitReceive() {
        return new String[0];
    }

    @Override
    public void onReceive(Intent intent) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pub_tv_ext://返回首页
                MainActivity.startNew(mActivity);
                break;
            case R.id.ais_tv_hometown_select://家乡select
                checkHometown();
                break;
            case R.id.ais_tv_ok_btn://点击确定
                // Sends homeTownMyData as last set: either the stored hometown or the picker's
                // latest choice.
                IWantResultActivity.startByLocation(IWantSelectOfLocationActivity.this, homeTownMyData);
                break;
        }
    }

    /**
     * 家乡省市区选择的对话框弹出
     */
    private void checkHometown() {
        // The dialog opens with the current province and city preselected. Each selection
        // overwrites the stored state and refreshes the label and the confirm button in the same
        // way as the prefill.
        SSProvinceCitySelectDialog mDailog = SSProvinceCitySelectDialog.getInstance(this).showSelectDialog();
        mDailog.setItemSelect(province, city, new SSProvinceCityCallback() {
            @Override
            public void onSelect(NetUserHomeTown userHomeTown) {
                homeTownMyData = userHomeTown;

                province = homeTownMyData.province.name;
                city = homeTownMyData.city.name;

                mHometownInput.setText(getHometownText(homeTownMyData.province.name, homeTownMyData.city.name));
                //改变字体颜色
                mHometownInput.setTextColor(getResources().getColor(R.color.ss_want_content_color));
                //激活确定按键
                mCommitBtn.setEnabled(true);
                //改变确定按键的颜色
                mCommitBtn.setBackgroundColor(getResources().getColor(R.color.ss_fb714c));
            }
        });
    }

    /**
     * 设置省和市的显示格式
     *
     * @param prov 省份
     * @param city 城市
     * @return 处理后的省市显示方式
     */
    private String getHometownText(String prov, String city) {
        // A province equal to its city appears once, so Beijing/Beijing gives Beijing, while
        // Guangdong/Shenzhen gives Guangdong and Shenzhen joined by two spaces. prov must be
        // non-null, since equals is called on it.
        String returnHostText;

        if (prov.equals(city)) {
            returnHostText = prov;
        } else {
            returnHostText = prov + "  " + city;
        }
        return returnHostText;
    }
}
