/*
 * Lets the user pick a province and a city on two linked wheels filled from region rows in the
 * local database, and passes the result to a callback. The calls run in this order:
 * getInstance(activity), then showSelectDialog, which sets the layout and shows it, then
 * setItemSelect, which looks up the wheels in that layout. The province list is loaded once for
 * the shared instance, and city lists are cached by province id. Wheel scrolling updates
 * mSelectProvince and mSelectCity, and the confirm button reads them to build the NetUserHomeTown
 * it passes on.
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
import com.selvoza.android.sixsixneighborhoods.callback.SSProvinceCityCallback;
import com.selvoza.android.sixsixneighborhoods.db.SSGenerateDB;
import com.selvoza.android.sixsixneighborhoods.entry.TBMainDataOfRegion;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetUserHomeTown;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SSProvinceCitySelectDialog {
	public static final String TAG = SSProvinceCitySelectDialog.class.getSimpleName();

	/**
	 * Static and set to null when dismissed, so getInstance must run before showSelectDialog or
	 * setItemSelect.
	 */
	private static Dialog mDialog;
	private static Activity mActivity;
	
	/**
	 * Filled from the database on the first setItemSelect and not reloaded after that.
	 */
	private ArrayList<TBMainDataOfRegion> mProvinceList = null;
	/**
	 * One list object reused for every province: the city adapter holds this reference, so the
	 * list is refilled in place.
	 */
	private ArrayList<TBMainDataOfRegion> mCityList;
	/**
	 * Maps province object ids to the city lists the database returned, so each province is
	 * queried at most once.
	 */
	private HashMap<String,List<TBMainDataOfRegion>> mCityCache;
	/**
	 * Current selections, changed by the wheel listener and read by the confirm handler.
	 */
	private TBMainDataOfRegion mSelectProvince;
	private TBMainDataOfRegion mSelectCity;
	private WheelView mProvinceWheel;
	private WheelView mCityWheel;
	private SelectAdapter mProvinceAdapter;
	private SelectAdapter mCityAdapter;


	public static SSProvinceCitySelectDialog getInstance(Activity activity)
	{
		// The dialog is built once and reused while it exists for the same activity. onDismiss
		// nulls it, so the next getInstance builds a new one for the given activity.
		if (mDialog == null || mActivity != activity)
		{
			mDialog = new Dialog(activity, R.style.ss_select_dialog);
			mDialog.setCanceledOnTouchOutside(true);
			Window win = mDialog.getWindow();
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();

			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			params.x = 0;
			params.y = 0;
			win.setAttributes(params);
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					if (mDialog == dialog)
					{
						mDialog = null;
					}
				}
			});
		}

		// Always replaced; a dialog built for an earlier activity was rebuilt above. The adapters
		// use it to create views and read colours.
		mActivity = activity;
		return OperationDialogHolder.mgr;
	}

	public void dismiss()
	{
		// Clears mDialog only when it was showing; the dismiss listener also clears it.
		if (mDialog != null && mDialog.isShowing())
		{
			mDialog.dismiss();
			mDialog = null;
		}
	}
	
	public SSProvinceCitySelectDialog showSelectDialog()
	{
		// The layout is set only when the dialog is hidden, so a dialog already on screen keeps
		// its current views and wheels.
		if (!mDialog.isShowing())
		{
			mDialog.setContentView(R.layout.widget_province_select_dialog);
			mDialog.show();
		}
		return OperationDialogHolder.mgr;
	}

	/**
	 * An empty or unknown name falls back to the first entry. For example, an empty province and
	 * city "X" selects the first province, then its city named "X", or that province's first city
	 * if there is none.
	 */
	public void setItemSelect(String provinceName, String cityName,
			final SSProvinceCityCallback callback)
	{
		//初始化查询
		if(mProvinceList == null)
		{
			mProvinceList = new ArrayList<TBMainDataOfRegion>();
			mProvinceList.addAll(SSGenerateDB.getInstance().getMainDataOfRegionList());
		}
		
		if(mCityList == null)
		{
			mCityList = new ArrayList<TBMainDataOfRegion>();
		}
		
		if(ExIs.getInstance().isEmpty(provinceName))
		{
			mSelectProvince = mProvinceList.get(0);
		}else
		{
			mSelectProvince = getProvinceByName(provinceName);
		}
		// The city list is rebuilt before the city lookup because getCityByName searches only
		// mCityList.
		mCityList.clear();
		mCityList.addAll(getCityList(mSelectProvince.getObjId()));
		
		if(ExIs.getInstance().isEmpty(cityName))
		{
			mSelectCity = mCityList.get(0);
		}else
		{
			mSelectCity = getCityByName(cityName);
		}
		
		TextView tvSuccess = (TextView) mDialog.findViewById(R.id.qtsd_tv_success);
		mProvinceWheel = (WheelView) mDialog.findViewById(R.id.qtsd_wv_left);
		mCityWheel 	   = (WheelView) mDialog.findViewById(R.id.qtsd_wv_right);
		
		// Must come after the lists and selections are set, since initView places both wheels by
		// index.
		initView();
		
		tvSuccess.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				// Dismisses the dialog first, then reports the selection to the callback.
				dismiss();
				NetUserHomeTown town = new NetUserHomeTown();
				
				town.province.objId = mSelectProvince.getObjId();
				town.province.name = mSelectProvince.getName();
				
				// If the city's parent id differs from the province id, that province's first city
				// is reported instead.
				if(!mSelectCity.getParentId().equals(mSelectProvince.getObjId()))
				{
					mSelectCity = getCityList(mSelectProvince.getObjId()).get(0);
				}
				town.city.objId = mSelectCity.getObjId();
				town.city.name = mSelectCity.getName();
				
				callback.onSelect(town);
			}
		});
	}
	
	private void initView()
	{
		// Three rows are visible at a time, with transparent background and foreground and a zero
		// shadow colour.
		mProvinceWheel.setVisibleItems(3);
		mProvinceWheel.setWheelBackground(R.color.transparent);
		mProvinceWheel.setWheelForeground(R.color.transparent);
		mProvinceWheel.setShadowColor(0, 0, 0);

		mProvinceAdapter = new SelectAdapter(mProvinceWheel, mProvinceList);
		mProvinceWheel.setViewAdapter(mProvinceAdapter);
		// indexOf finds the selection because mSelectProvince came from this same list.
		mProvinceWheel.setCurrentItem(mProvinceList.indexOf(mSelectProvince));
		// Both wheels share one listener, which tells them apart by comparing the wheel it is
		// given.
		mProvinceWheel.addChangingListener(mOnWheelChangedListener);
		

		mCityWheel.setVisibleItems(3);
		mCityWheel.setWheelBackground(R.color.transparent);
		mCityWheel.setWheelForeground(R.color.transparent);
		mCityWheel.setShadowColor(0, 0, 0);

		mCityAdapter = new SelectAdapter(mCityWheel, mCityList);
		mCityWheel.setViewAdapter(mCityAdapter);
		mCityWheel.setCurrentItem(mCityList.indexOf(mSelectCity));
		mCityWheel.addChangingListener(mOnWheelChangedListener);
	}

	OnWheelChangedListener mOnWheelChangedListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue)
		{
			// Changing province reloads its cities, sets the adapter again so the wheel reads the
			// refilled list, and moves the city wheel to index 0. For example, scrolling to
			// province 2 selects that province's first city.
			if (wheel.equals(mProvinceWheel))// 改变省份
			{
				mSelectProvince = mProvinceList.get(newValue);
				mCityList.clear();
				
				mCityList.addAll(getCityList(mSelectProvince.getObjId()));
				
				mCityWheel.setViewAdapter(mCityAdapter);
				mCityWheel.setCurrentItem(0);
				mSelectCity = mCityList.get(0);
				// Only views this adapter created or reused are recoloured, so the new centre row
				// shows the highlight colour.
				mProvinceAdapter.updateTextColor(newValue);
			}
			else if (wheel.equals(mCityWheel))
			{
				mSelectCity = mCityList.get(newValue);
				mCityAdapter.updateTextColor(newValue);
			}
		}
	};

	/**
	 * Linear scan for the first exact name match, falling back to the first province.
	 */
	private TBMainDataOfRegion getProvinceByName(String name)
	{
		TBMainDataOfRegion province = null;
		for (int i = 0; i < mProvinceList.size(); i++)
		{
			if (mProvinceList.get(i).getName().equals(name))
			{
				province = mProvinceList.get(i);
				break ;
			}
		}
		return province == null ? mProvinceList.get(0) : province;
	}
	
	private TBMainDataOfRegion getCityByName(String name)
	{
		TBMainDataOfRegion city = null;
		for (int i = 0; i < mCityList.size(); i++)
		{
			if (mCityList.get(i).getName().equals(name))
			{
				city = mCityList.get(i);
				break ;
			}
		}
		return city == null ? mCityList.get(0) : city;
	}

	/**
	 * Lists are fetched lazily and kept for the life of the instance, so later database changes
	 * are not seen.
	 */
	private List<TBMainDataOfRegion> getCityList(String parentCode)
	{
		if(mCityCache == null)
		{
			mCityCache = new HashMap<String, List<TBMainDataOfRegion>>();
		}
		
		List<TBMainDataOfRegion> cityList = null;
		if(mCityCache.containsKey(parentCode))
		{
			cityList = mCityCache.get(parentCode);
		}else
		{
			cityList = SSGenerateDB.getInstance().getMainDataOfRegionListByProvinceId(parentCode);
			mCityCache.put(parentCode, cityList);
		}
		return cityList;
	}
	
	private static class OperationDialogHolder
	{
		private static final SSProvinceCitySelectDialog mgr = new SSProvinceCitySelectDialog();
	}
	
	/**
	 * Wheel adapter over one region list; it remembers which index each view last showed.
	 */
	private class SelectAdapter extends AbstractWheelAdapter
	{
		private List<TBMainDataOfRegion> mList;
		private WheelView mWheel;
		/**
		 * A reused view is stored again with its new index, so each view maps to the row it last
		 * displayed.
		 */
		private HashMap<View, Integer> mViewMap = new HashMap<View, Integer>();

		public SelectAdapter(WheelView wheelView, List<TBMainDataOfRegion> province)
		{
			mWheel = wheelView;
			mList = province;
		}
		
		/** 
		 * 点击滑动后改变字体颜色  
		 * @param checkPoint
		 */  
		public void updateTextColor(int checkPoint)
		{
			// The view whose stored index equals checkPoint gets the highlight colour, and every
			// other tracked view gets grey.
			Iterator<View> it = mViewMap.keySet().iterator();
			while (it.hasNext())
			{
				View v = it.next();
				if (mViewMap.get(v) == checkPoint)
				{
					((TextView)v).setTextColor(mActivity.getResources().getColor(R.color.ss_f7744a));
				}else
				{
					((TextView)v).setTextColor(mActivity.getResources().getColor(R.color.ss_d8d8d8));
				}
			}
		}

		@Override
		public int getItemsCount()
		{
			return mList.size();
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent)
		{
			// Reuses the wheel's cached view; a new row is a centred TextView, 45dp high, with at
			// most two lines.
			if (cachedView == null)
			{
				TextView textView = new TextView(mActivity);
				textView.setHeight(ExConvert.getInstance().getDip2Px(mActivity, 45));
				textView.setGravity(Gravity.CENTER);
				textView.setTextColor(Color.GRAY);
				textView.setTextSize(20);
				textView.setMaxLines(2);
				cachedView = textView;
			}

			// Colours the row when it is bound, so rows scrolled into view match the current item.
			if(index == mWheel.getCurrentItem())
				((TextView)cachedView).setTextColor(mActivity.getResources().getColor(R.color.ss_f7744a));
			else
				((TextView)cachedView).setTextColor(mActivity.getResources().getColor(R.color.ss_d8d8d8));

			((TextView)cachedView).setText(mList.get(index).getName());
			mViewMap.put(cachedView, index);
			return cachedView;
		}
	}
}
