/*
 * Shows one shared dialog where the user picks a single style entry from the local database,
 * filtered by gender, and returns it as a NetUserPortrait. The dialog and its activity live in
 * static fields that getInstance(), a static method, fills for the holder-created instance.
 * setItemSelect() finds the views and calls setAdapter(), which flags the entry matching the
 * current portrait. A row tap flags only that entry and changes the sure button's label. Pressing
 * sure then either just dismisses or reports the flagged entry before dismissing.
 */
package com.selvoza.android.sixsixneighborhoods.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torsano.lib.core.utils.ExAndroid;
import com.torsano.lib.core.utils.ExIs;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.callback.SSMyCategoryCallback;
import com.selvoza.android.sixsixneighborhoods.db.SSGenerateDB;
import com.selvoza.android.sixsixneighborhoods.entry.TBMainDataOfStyle;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetUserPortrait;

import java.util.ArrayList;
import java.util.List;

public class SSMyCategorySelectDialog {

	/**
	 * TAG => SSMyCategorySelectDialog
	 */
	public static final String TAG = SSMyCategorySelectDialog.class.getSimpleName();

	/**
	 * Static so that getInstance() can keep them; the adapter also reads mActivity for its
	 * colours.
	 */
	private static Activity mActivity = null;
	private static Dialog mDialog = null;
	/**
	 * Category Adapter
	 */
	private HobbyArrayListAdapter<TBMainDataOfStyle> mMyCategoryAdapter;

	/**
	 * Category List
	 */
	private List<TBMainDataOfStyle> mMyCategoryStyleList;
	/**
	 * The full, unfiltered style list from the database; mMyCategoryStyleList holds the
	 * gender-filtered entries that are shown.
	 */
	private List<TBMainDataOfStyle> mMyCategoryStyles;

	private TextView sure;
	private ListView myCategoryLv;

	/**
	 * get static instance
	 * 
	 * @return SSMyCategorySelectDialog
	 */
	public static SSMyCategorySelectDialog getInstance(Activity activity) {
		// A dialog is built only when none exists for the given activity; onDismiss clears it, so
		// the next call builds a fresh one. Expected order: getInstance(), then
		// showSelectDialog(), then setItemSelect().
		if (mDialog == null || mActivity != activity) {
			// Width fills the screen while height wraps the content.
			mDialog = new Dialog(activity, R.style.select_my_data_hobby);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Drops the activity and view references held by the shared instance so that
					// the next setItemSelect() looks them up again.
					if (mDialog == null || mDialog == dialog) {
						mActivity = null;
						OperationDialogHolder.mgr.sure = null;
						OperationDialogHolder.mgr.myCategoryLv = null;
						OperationDialogHolder.mgr.mMyCategoryAdapter = null;
					}
					mDialog = null;
				}
			});
		}
		// Stored even when the existing dialog is reused, so listeners read the latest activity.
		mActivity = activity;

		return OperationDialogHolder.mgr;
	}

	/**
	 * Dismiss showing dialog
	 */
	public void dismiss() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	/**
	 * Show select dialog
	 */
	public SSMyCategorySelectDialog showSelectDialog() {
		// The content is set only when the dialog is not showing, so a repeated call keeps the
		// current views and adapter.
		if (!mDialog.isShowing()) {
			mDialog.setContentView(R.layout.activity_my_category);
			mDialog.show();
		}
		return OperationDialogHolder.mgr;
	}

	/*
	 * set ListView ItemListener
	 */
	public void setItemSelect(String myPortraitGender, String myPortrait, final SSMyCategoryCallback callback) {

		// These lookups find views only once the dialog's content has been set.
		sure = (TextView) mDialog.findViewById(R.id.sure);
		myCategoryLv = (ListView) mDialog.findViewById(R.id.my_category_list_view);

		// Must run after myCategoryLv is assigned, since setAdapter() configures that list view.
		setAdapter(myPortraitGender, myPortrait);

		myCategoryLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The first tap swaps the label away from the cancel text, which switches the sure
				// button from closing the dialog to confirming.
				sure.setText(mActivity.getString(R.string.layout_success));
				sure.setTextColor(mActivity.getResources().getColor(R.color.ss_f7744a));

				TBMainDataOfStyle temp = mMyCategoryStyleList.get(position);
				// All flags are cleared before one is set, which keeps the selection single:
				// tapping row 2 after row 0 leaves only row 2 flagged.
				for (int i = 0; i < mMyCategoryStyleList.size(); i++) {
					mMyCategoryStyleList.get(i).isSelect = false;
				}

				temp.isSelect = true;
				mMyCategoryAdapter.notifyDataSetChanged();
			}
		});

		/*
		 * sure listener
		 */
		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The button's action follows its current label. While it still shows the cancel
				// text, pressing it only closes the dialog.
				if (sure.getText().toString().equals(mActivity.getResources().getString(R.string.cancel))) {
					dismiss();
				} else {
					// The first flagged entry is copied field by field into a NetUserPortrait. The
					// break sends at most one result, and if nothing is flagged only the dismiss
					// happens.
					for (int i = 0; i < mMyCategoryStyleList.size(); i++) {
						if (mMyCategoryStyleList.get(i).isSelect == true) {
							NetUserPortrait temp = new NetUserPortrait();
							temp.objId = mMyCategoryStyleList.get(i).getObjId();
							temp.portraitURL = mMyCategoryStyleList.get(i).getPortraitURL();
							temp.value = mMyCategoryStyleList.get(i).getValue();
							temp.gender = mMyCategoryStyleList.get(i).getGender();

							callback.onSelect(temp);
							break;
						}
					}
					dismiss();
				}
			}
		});
	}

	/*
	 * set Adapter List
	 */
	public void setAdapter(String gender, String myPortrait) {

		// A new filtered list is built on each call; it holds the same element objects as the
		// database list, so the isSelect flags set here are on those objects.
		mMyCategoryStyleList = new ArrayList<TBMainDataOfStyle>();
		mMyCategoryStyles = SSGenerateDB.getInstance().getMainDataOfStyleList();

		// An empty gender leaves the filtered list empty, so no rows appear.
		if (!ExIs.getInstance().isEmpty(gender)) {
			for (int i = 0; i < mMyCategoryStyles.size(); i++) {
				if (mMyCategoryStyles.get(i).getGender().equals(gender)) {
					mMyCategoryStyleList.add(mMyCategoryStyles.get(i));
				}
			}
		}

		if (!ExIs.getInstance().isEmpty(myPortrait)) {
			for (int i = 0; i < mMyCategoryStyleList.size(); i++) {
				// getValue() is converted to a string and compared with myPortrait; every matching
				// entry is flagged as the starting selection.
				if (mMyCategoryStyleList.get(i).getValue().toString().equals(myPortrait)) {
					mMyCategoryStyleList.get(i).isSelect = true;
				}
			}
		}

		// 设置单选
		myCategoryLv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// 设置可以获得焦点
		myCategoryLv.setItemsCanFocus(true);

		// The platform layout id is passed to the base adapter and used as the drop-down resource,
		// but getView() inflates its own row layout.
		mMyCategoryAdapter = new HobbyArrayListAdapter<TBMainDataOfStyle>(mActivity,
				android.R.layout.simple_expandable_list_item_1, mMyCategoryStyleList);
		myCategoryLv.setAdapter(mMyCategoryAdapter);

	}

	/*
	 * Hobby List Adapter
	 * 
	 * @param <T> data entity
	 */
	private class HobbyArrayListAdapter<T extends TBMainDataOfStyle> extends ArrayAdapter<T> {

		LayoutInflater mInflater;
		int mResource;

		public HobbyArrayListAdapter(Context context, int textViewResourceId, List<T> objects) {

			super(context, textViewResourceId, objects);

			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mResource = textViewResourceId;
			setDropDownViewResource(mResource);
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_my_hobby_listview, null);
			}

			TextView etvContent = ExAndroid.getInstance(mActivity).getViewHolder(convertView,
					R.id.fmu_my_hobby_data);
			T item = getItem(position);
			// Colour alone marks the selected row, recomputed on every bind so recycled rows stay
			// correct.
			if (item.isSelect == true) {
				etvContent.setTextColor(SSMyCategorySelectDialog.mActivity.getResources()
						.getColor(R.color.ss_f7744a));
			} else {
				etvContent.setTextColor(SSMyCategorySelectDialog.mActivity.getResources()
						.getColor(R.color.ss_000000));
			}

			etvContent.setText(item.getValue());

			return convertView;
		}
	}

	/**
	 * Help to get static  instance
	 */
	private static class OperationDialogHolder {
		private static final SSMyCategorySelectDialog mgr = new SSMyCategorySelectDialog();
	}
}
