/*
 * Shows one shared, full-screen category picker and reports the chosen category to a callback when
 * the dialog closes. show() creates the Dialog if none exists, copies the caller's categories into
 * mCategoryList, and finds the index of the preselected item. It then binds a CategoryAdapter that
 * reads that same list and index. Tapping a row only moves mSelectItem and redraws the list. The
 * callback runs from the dismiss listener, so the selection is delivered however the dialog
 * closes, including a touch outside, because cancelling also dismisses.
 */
package com.selvoza.android.sixsixneighborhoods.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torsano.lib.core.utils.ExAndroid;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.callback.SSMarketCategoryCallback;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetCategory;

import java.util.ArrayList;

public class SSMarketCategoryDialog {

	public static final String TAG = SSMarketCategoryDialog.class.getSimpleName();

	/**
	 * Working copy of the categories, refilled on every show() and read by both the adapter and
	 * the dismiss listener.
	 */
	private ArrayList<NetCategory> mCategoryList;
	private Dialog mDialog;

	/**
	 * 选中项
	 */
	private int mSelectItem;

	/**
	 * The holder class creates the single instance the first time this is called, so every caller
	 * shares the same dialog state.
	 */
	public static SSMarketCategoryDialog getInstance() {
		return DialogHolder.mgr;
	}

	public Dialog getContentView() {
		return mDialog;
	}

	/**
	 * 消失
	 */
	public void dismiss() {

		// Clearing mDialog makes the next show() build a new Dialog; the dismiss listener clears
		// it as well.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	/**
	 * 显示分类Dialog
	 * 
	 * @param activity
	 * @param selectedItem
	 * @param categoryList
	 * @param callback
	 */
	public void show(Activity activity, NetCategory selectedItem, ArrayList<NetCategory> categoryList,
			final SSMarketCategoryCallback callback) {

		// 创建DialogContext
		if (mDialog == null) {
			// A new Dialog is built only when none exists, so a show() while one is open reuses
			// it.
			mDialog = new Dialog(activity, R.style.ss_operation_dialog);
			mDialog.setCanceledOnTouchOutside(true);
			Window win = mDialog.getWindow();
			win.setGravity(Gravity.CENTER);
			win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			// A fresh LayoutParams with MATCH_PARENT width and height and zero x and y offsets
			// makes the window fill the screen.
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.MATCH_PARENT;
			params.x = 0;
			params.y = 0;
			win.setAttributes(params);
		}

		// 加载分类列表
		if (mCategoryList == null) {
			mCategoryList = new ArrayList<NetCategory>();
		}
		// The list is cleared and refilled rather than replaced, so the object that the adapter
		// and listener read stays the same.
		mCategoryList.clear();
		mCategoryList.addAll(categoryList);
		// -1 means no selection. The loop does not break, so the last match wins: if entries 1 and
		// 3 share the selected objId, mSelectItem ends as 3.
		mSelectItem = -1;
		if (selectedItem != null) {
			for (int i = 0; i < mCategoryList.size(); i++) {
				if (mCategoryList.get(i).objId.equals(selectedItem.objId)) {
					mSelectItem = i;
				}
			}
		}

		// Dismiss时回调
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// The bounds check skips the callback when nothing was chosen, that is when the
				// index is still -1.
				if (mSelectItem >= 0 && mSelectItem < mCategoryList.size()) {
					callback.onSelected(mCategoryList.get(mSelectItem));
				}
				// Clearing the field means the next show() creates a new Dialog and listeners.
				mDialog = null;
			}
		});
		// The content is inflated only when the dialog is not yet showing; otherwise the existing
		// views are kept and only rebound below.
		if (!mDialog.isShowing()) {
			mDialog.setContentView(R.layout.widget_market_category_dialog);
			mDialog.show();
		}
		ListView listView = (ListView) mDialog.findViewById(R.id.lv_market_category_list);
		// Each show() binds a new adapter, which shares the outer list and index.
		final CategoryAdapter adapter = new CategoryAdapter(activity);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the index changes and the rows are recoloured; the callback waits until the
				// dialog is dismissed.
				mSelectItem = position;
				adapter.notifyDataSetChanged();
			}
		});
		// Tapping the content root closes the dialog, which fires the dismiss listener with the
		// current selection.
		mDialog.findViewById(R.id.wdmp_rl_content).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * 分类适配器
	 */
	private class CategoryAdapter extends BaseAdapter {

		private Context mContext;

		public CategoryAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			// Returns zero until the first show() has created the list.
			return mCategoryList == null ? 0 : mCategoryList.size();
		}

		@Override
		public Object getItem(int position) {
			return mCategoryList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row position serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when the list has no recycled view to reuse.
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.item_market_caterory, null);
			}
			// 显示内容
			TextView categoryView = (TextView) ExAndroid.getInstance(null).getViewHolder(convertView,
					R.id.tv_market_category);
			NetCategory category = mCategoryList.get(position);
			categoryView.setText(category.name);
			// The selected row gets the highlight colour and every other row the plain colour, so
			// recycled rows never keep a stale highlight.
			if (position == mSelectItem) {
				categoryView.setTextColor(mContext.getResources().getColor(R.color.ss_fb714c));
			} else {
				categoryView.setTextColor(mContext.getResources().getColor(R.color.ss_4a4a4a));
			}
			return convertView;
		}
	}

	private static class DialogHolder {
		private static final SSMarketCategoryDialog mgr = new SSMarketCategoryDialog();
	}
}
