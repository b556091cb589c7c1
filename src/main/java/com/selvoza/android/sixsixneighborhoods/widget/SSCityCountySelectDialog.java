/*
 * Runs a two-wheel picker dialog for choosing a city and then one of its counties, and returns
 * both through SSCityCountyCallback when the confirm text is tapped. A single instance lives in a
 * lazy holder, while the Dialog and Activity are static and are rebuilt for each new activity.
 * Callers must call getInstance, then showSelectDialog, which sets the content view, then
 * setItemSelect, which looks up the wheels inside that content. The city wheel's change listener
 * refills the shared county list in place, so the county adapter, which holds the same list,
 * follows the city choice.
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
import com.torsano.lib.ext.widget.wheel.OnWheelChangedListener;
import com.torsano.lib.ext.widget.wheel.WheelView;
import com.torsano.lib.ext.widget.wheel.adapters.AbstractWheelAdapter;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.callback.SSCityCountyCallback;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetCityItem;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetCountyItem;
import com.selvoza.android.sixsixneighborhoods.util.SSUserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SSCityCountySelectDialog {
    public static final String TAG = SSCityCountySelectDialog.class.getSimpleName();

    /**
     * Both are static, so the dialog and its activity outlive any single call and are shared by
     * every caller of the singleton.
     */
    private static Dialog   mDialog;
    private static Activity mActivity;

    private WheelView        mCityWheel, mCountyWheel;
    private CitySelectAdapter   mCityAdapter;
    private CountySelectAdapter mCountyAdapter;

    private NetCityItem    mSelectCity;
    private NetCountyItem    mSelectCounty;

    public List<NetCountyItem> mCountyList;
    public List<NetCityItem> mCityList;

    /**
     * 单例模式
     */
    public static SSCityCountySelectDialog getInstance(Activity activity){
        // A new Dialog is built when none exists, for example after a dismissal, or when a
        // different activity asks, since a Dialog is tied to the context it was created with.
        if (mDialog == null || mActivity != activity) {

            mDialog = new Dialog(activity, R.style.ss_select_dialog);
            mDialog.setCanceledOnTouchOutside(true);
            Window win = mDialog.getWindow();
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            // The window is full width and as tall as its content, at offset 0,0.
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.x = 0;
            params.y = 0;
            win.setAttributes(params);

            // dialog dismiss回调
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog){
                    // The static field is cleared only if it still points at this dialog, so a
                    // dismiss from an older dialog cannot drop a newer one.
                    if (mDialog == dialog) {
                        mDialog = null;
                    }
                }
            });
        }
        mActivity = activity;
        return OperationDialogHolder.mgr;
    }

    /**
     * Initialization-on-demand holder: the JVM creates mgr once, on first access to this class, so
     * every getInstance call returns the same object.
     */
    private static class OperationDialogHolder {
        private final static SSCityCountySelectDialog mgr = new SSCityCountySelectDialog();
    }

    /**
     * 取消dialog
     */
    public void dismiss(){
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            // The field is also cleared here, so the next getInstance builds a fresh dialog.
            mDialog = null;
        }
    }

    /**
     * 显示dialog
     */
    public SSCityCountySelectDialog showSelectDialog(){
        // The content view is set only when the dialog is not showing yet. setItemSelect relies on
        // this layout's wheel and button ids, so it must be called after this method.
        if (!mDialog.isShowing()) {
            mDialog.setContentView(R.layout.widget_province_select_dialog);
            mDialog.show();
        }
        return OperationDialogHolder.mgr;
    }

    public void setItemSelect(String cityName, String countyName, final SSCityCountyCallback callback){

        // Same as the four-argument form, without the extra entry.
        setItemSelect(cityName,countyName,false,callback);
    }
    public void setItemSelect(String cityName, String countyName,boolean isAddOther, final SSCityCountyCallback callback){
        // A fresh list on each call, so the extra entry appended below never reaches SSUserUtil's
        // shared list.
        mCityList = new ArrayList<>();
        mCityList.addAll(SSUserUtil.getInstance().mCityList);

        // Appends a city named by R.string.other with cityId "0". It gets one county whose objId
        // is "0" and whose name is empty, so the county wheel still has a row for it.
        if(isAddOther){
            String other  = mActivity.getString(R.string.other);
            NetCityItem netCityItem = new NetCityItem();
            netCityItem.cityId = "0";
            netCityItem.name = other;

            NetCountyItem countyItem = new NetCountyItem();
            countyItem.objId = "0";
            countyItem.name = "";
            netCityItem.countyList = new ArrayList<>();
            netCityItem.countyList.add(countyItem);

            mCityList.add(netCityItem);

        }

        // The first city whose name equals cityName becomes the selection.
        for (NetCityItem item : mCityList) {
            if (cityName.equals(item.name)) {
                mSelectCity = item;
                break;
            }
        }

        // A new list owned by this object. The county adapter and the wheel listener both work on
        // it, and later city changes refill it in place.
        mCountyList = new ArrayList<>();
        mCountyList.addAll(mSelectCity.countyList);
        // If no county matches, the first county of the selected city is used.
        mSelectCounty = mCountyList.isEmpty() ? null : mCountyList.get(0);
        for (NetCountyItem item : mCountyList) {
            if (countyName.equals(item.name)) {
                mSelectCounty = item;
                break;
            }
        }


        // These ids come from widget_province_select_dialog, which showSelectDialog set as the
        // content view.
        TextView tvSuccess = (TextView) mDialog.findViewById(R.id.qtsd_tv_success);
        mCityWheel = (WheelView) mDialog.findViewById(R.id.qtsd_wv_left);
        mCountyWheel = (WheelView) mDialog.findViewById(R.id.qtsd_wv_right);
        initView();

        tvSuccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // The dialog is dismissed before the callback runs, and the callback gets the last
                // city and county the wheels reported.
                dismiss();
                callback.onSelect(mSelectCity,mSelectCounty);
            }
        });
    }

    private void initView(){
        mCityWheel.setVisibleItems(3);
        mCityWheel.setWheelBackground(R.color.transparent);
        mCityWheel.setWheelForeground(R.color.transparent);
        mCityWheel.setShadowColor(0, 0, 0);

        mCityAdapter = new CitySelectAdapter(mCityWheel, mCityList);
        mCityWheel.setViewAdapter(mCityAdapter);
        // indexOf finds the position of the matched object, so the wheel opens on it; a match at
        // position 4, for example, starts the wheel at 4.
        mCityWheel.setCurrentItem(mCityList.indexOf(mSelectCity));
        // The same listener goes on both wheels and tells them apart by instance.
        mCityWheel.addChangingListener(mOnWheelChangedListener);

        mCountyWheel.setVisibleItems(3);
        mCountyWheel.setWheelBackground(R.color.transparent);
        mCountyWheel.setWheelForeground(R.color.transparent);
        mCountyWheel.setShadowColor(0, 0, 0);
        mCountyAdapter = new CountySelectAdapter(mCountyWheel, mCountyList);
        mCountyWheel.setViewAdapter(mCountyAdapter);
        mCountyWheel.setCurrentItem(mCountyList.indexOf(mSelectCounty));
        mCountyWheel.addChangingListener(mOnWheelChangedListener);
    }

    OnWheelChangedListener mOnWheelChangedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue){

            if (wheel.equals(mCityWheel)) {
                mSelectCity = mCityList.get(newValue);

                // Picking a city replaces the counties inside the list the county adapter already
                // holds. The adapter is then re-set so the wheel redraws with the new count, and
                // both the wheel and mSelectCounty go back to the first county.
                mCountyList.clear();
                mCountyList.addAll(mSelectCity.countyList);
                mCountyWheel.setViewAdapter(mCountyAdapter);
                mCountyWheel.setCurrentItem(0);
                mSelectCounty = mCountyList.get(0);

                // Recolours the rendered rows, so the new position gets the highlight colour and
                // the others the dim one.
                mCityAdapter.updateTextColor(newValue);
            } else if (wheel.equals(mCountyWheel)) {
                mSelectCounty = mCountyList.get(newValue);
                mCountyAdapter.updateTextColor(newValue);
            }
        }
    };

    /**
     * Wheel adapter for cities. It builds one TextView per row and remembers which index each view
     * last showed, so updateTextColor can recolour rows without the wheel rebuilding them.
     */
    private class CitySelectAdapter extends AbstractWheelAdapter {

        // wheel view
        private WheelView mWheel;

        private List<NetCityItem>    mList;
        /**
         * Keyed by view. A reused view is put again with its new index, so each view maps to the
         * row it now shows.
         */
        private HashMap<View, Integer> mViewMap = new HashMap<View, Integer>();

        public CitySelectAdapter(WheelView wheelView, List<NetCityItem> list){
            super();
            mWheel = wheelView;
            mList = list;
        }

        public void updateTextColor(int value){
            for (View iterable_element : mViewMap.keySet()) {
                // The Integer is unboxed here, so this compares numbers, not references.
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

            // Rows are built only when the wheel has no view to reuse: 45 dp high, centred, 20 sp
            // text, up to two lines.
            if (convertView == null) {
                view = new TextView(mActivity);
                view.setHeight(ExConvert.getInstance().getDip2Px(mActivity, 45));
                view.setGravity(Gravity.CENTER);
                view.setTextColor(Color.GRAY);
                view.setTextSize(20);
                view.setMaxLines(2);
                convertView = view;
            }
            // The colour is set on every bind, because a reused view may have been highlighted for
            // another index.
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
     * Same row building and highlighting as CitySelectAdapter, over the county list shared with
     * the outer class.
     */
    private class CountySelectAdapter extends AbstractWheelAdapter {

        // wheel view
        private WheelView mWheel;

        private List<NetCountyItem> mList;

        private HashMap<View, Integer> mViewMap = new HashMap<View, Integer>();

        public CountySelectAdapter(WheelView wheelView, List<NetCountyItem> list){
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
}
