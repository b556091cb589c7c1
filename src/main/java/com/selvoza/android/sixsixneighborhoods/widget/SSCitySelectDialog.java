/*
 * Runs a single-wheel dialog for picking one city from a NetCityLists. On confirm it marks the
 * chosen city's isSelect flag in that list and hands the callback a new NetCityItem holding only
 * its cityId and name. As in the city-county picker, one holder-created instance shares a static
 * Dialog and Activity, and the call order is getInstance, showSelectDialog, then setItemSelect.
 * Here, though, getInstance keeps the dialog whenever one exists. Closing through dismiss or the
 * dismiss listener calls releaseViews, which drops the activity, wheel and adapter references.
 */
package com.selvoza.android.sixsixneighborhoods.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.ext.widget.wheel.OnWheelChangedListener;
import com.torsano.lib.ext.widget.wheel.WheelView;
import com.torsano.lib.ext.widget.wheel.adapters.AbstractWheelAdapter;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.callback.SSCityCallback;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetCityItem;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetCityLists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SSCitySelectDialog {
    public static final String TAG = SSCitySelectDialog.class.getSimpleName();

    private static Dialog   mDialog;
    private static Activity mActivity;

    private WheelView    mCityWheel;
    private SelectAdapter mCityAdapter;

    private NetCityItem      mSelectCity;
    private HashMap<String, List<NetCityItem>> mCityCache;
    private List<NetCityItem>          mCityList;

    /**
     * 单例模式
     */
    public static SSCitySelectDialog getInstance(Activity activity){
        // Only a missing dialog causes a rebuild; a call from another activity keeps the existing
        // dialog and just replaces mActivity.
        if (mDialog == null) {

            mDialog = new Dialog(activity, R.style.ss_select_dialog);
            mDialog.setCanceledOnTouchOutside(true);
            Window win = mDialog.getWindow();
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.x = 0;
            params.y = 0;
            win.setAttributes(params);

            // dialog dismiss回调
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog){
                    // The view references are released only for the current dialog, but mDialog is
                    // cleared in every case.
                    if (dialog == mDialog) {
                        releaseViews();
                    }
                    mDialog = null;
                }
            });
        }
        mActivity = activity;
        return OperationDialogHolder.mgr;
    }

    private static class OperationDialogHolder {
        private final static SSCitySelectDialog mgr = new SSCitySelectDialog();
    }

    /**
     * 取消dialog
     */
    public void dismiss(){
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
            // releaseViews runs directly here as well as from the dismiss listener.
            releaseViews();
        }
    }

    /**
     * Drops the activity and the wheel and adapter built for the last dialog. mCityList and
     * mSelectCity stay, and the next setItemSelect rebuilds the views.
     */
    private static void releaseViews(){
        mActivity = null;
        OperationDialogHolder.mgr.mCityWheel = null;
        OperationDialogHolder.mgr.mCityAdapter = null;
    }

    /**
     * 显示dialog
     */
    public SSCitySelectDialog showSelectDialog(){
        if (!mDialog.isShowing()) {
            mDialog.setContentView(R.layout.widget_city_select_dialog);
            mDialog.show();
        }
        return OperationDialogHolder.mgr;
    }

    public void setItemSelect(String cityName,
        final NetCityLists netCityLists,
        final SSCityCallback callback){
        // The list object is created once and refilled on each call.
        if (mCityList == null) {
            mCityList = new ArrayList<>();
        }

        mCityList.clear();
        // Holds the same NetCityItem objects as netCityLists.cityList, so the isSelect flags set
        // on confirm change the caller's items. The list needs at least one city, because either
        // branch below may read position 0.
        mCityList.addAll(netCityLists.cityList);
        if (ExIs.getInstance().isEmpty(cityName)) {
            mSelectCity = mCityList.get(0);
        } else {
            mSelectCity = getCityByName(cityName);
        }



        TextView tvSuccess = (TextView) mDialog.findViewById(R.id.qtsd_tv_success);

        mCityWheel = (WheelView) mDialog.findViewById(R.id.qtsd_wv_right);
        initView();

        tvSuccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // dismiss runs releaseViews, but mSelectCity and mCityList are still set, and the
                // code below reads them.
                dismiss();
                /** 如果用户点击的那个已经是选中状态的  那个就不进行列表更新 **/
                NetCityItem netCityItem = new NetCityItem();;

                // If the chosen city is already flagged, the flags stay as they are. Otherwise
                // entries whose cityId equals the choice get true and all others false; with A, B,
                // C and B flagged, choosing C sets C true and A and B false.
                if (!mSelectCity.isSelect) {
                    for (int i = 0;i<mCityList.size();i++){
                        if(mSelectCity.cityId.equals(mCityList.get(i).cityId)){
                            mCityList.get(i).isSelect = true ;
                        }else{
                            mCityList.get(i).isSelect = false;
                        }
                    }
                }
                // The callback receives a new object carrying only cityId and name, not the list
                // entry itself.
                netCityItem.cityId = mSelectCity.cityId;
                netCityItem.name = mSelectCity.name;

                /**设置选择的城市**/
                callback.onSelect(netCityItem);
            }
        });
    }

    private void initView(){
        mCityWheel.setVisibleItems(3);
        mCityWheel.setWheelBackground(R.color.transparent);
        mCityWheel.setWheelForeground(R.color.transparent);
        mCityWheel.setShadowColor(0, 0, 0);

        mCityAdapter = new SelectAdapter(mCityWheel, mCityList);
        mCityWheel.setViewAdapter(mCityAdapter);
        // The wheel opens on the position of the selected object.
        mCityWheel.setCurrentItem(mCityList.indexOf(mSelectCity));
        mCityWheel.addChangingListener(mOnWheelChangedListener);

    }

    OnWheelChangedListener mOnWheelChangedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue){

            if (wheel.equals(mCityWheel)) {
                mSelectCity = mCityList.get(newValue);
                mCityAdapter.updateTextColor(newValue);
            }
        }
    };

    /**
     * Wheel adapter over mCityList. It builds one TextView per row, and mViewMap records the index
     * each view shows so updateTextColor can recolour rows in place.
     */
    private class SelectAdapter extends AbstractWheelAdapter {

        // wheel view
        private WheelView mWheel;

        private List<NetCityItem>    mList;
        private HashMap<View, Integer> mViewMap = new HashMap<View, Integer>();

        public SelectAdapter(WheelView wheelView, List<NetCityItem> list){
            super();
            mWheel = wheelView;
            mList = list;
        }

        public void updateTextColor(int value){
            for (View iterable_element : mViewMap.keySet()) {
                if (mViewMap.get(iterable_element) == value) {
                    ((TextView) iterable_element).setTextColor(mActivity.getResources().getColor(
                            R.color.ss_f7744a));
                } else {
                    ((TextView) iterable_element).setTextColor(mActivity.getResources().getColor(
                            R.color.ss_d8d8d8));
                }
            }
        }

        @Override
        public int getItemsCount(){
            return mList.size();
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent){
            TextView view = null;

            if (convertView == null) {
                view = new TextView(mActivity);
                view.setHeight(ExConvert.getInstance().getDip2Px(mActivity, 45));
                view.setGravity(Gravity.CENTER);
                view.setTextColor(Color.GRAY);
                view.setTextSize(20);
                view.setMaxLines(2);
                convertView = view;
            }
            // Highlight colour for the wheel's current index and the dim colour for others,
            // reapplied on each bind because views are reused.
            if (index == mWheel.getCurrentItem()) {
                ((TextView) convertView).setTextColor(mActivity.getResources().getColor(
                        R.color.ss_f7744a));
            } else {
                ((TextView) convertView).setTextColor(mActivity.getResources().getColor(
                        R.color.ss_d8d8d8));
            }
            ((TextView) convertView).setText(mList.get(index).name);

            mViewMap.put(convertView, index);
            return convertView;
        }
    }

    /**
     * Returns the first city whose name equals name, or the first city when none matches; an
     * unknown name yields mCityList.get(0).
     */
    private NetCityItem getCityByName(String name){
        for(int i = 0 ;i<mCityList.size();i++){
            if(mCityList.get(i).name.equals(name)){
                return mCityList.get(i);
            }
        }
        return mCityList.get(0);
    }

}
