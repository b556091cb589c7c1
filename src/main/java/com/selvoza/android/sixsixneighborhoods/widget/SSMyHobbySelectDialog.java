/*
 * Shows one shared dialog for choosing up to four hobbies from the local database's hobby list,
 * with the user's current hobbies marked at the start. getInstance(), showSelectDialog() and
 * setItemSelect() follow the same static dialog-and-activity pattern, and setItemSelect() finds
 * the views before calling setAdapter(). Taps toggle each row's isSelect flag. On confirm, more
 * than four flagged rows shows a hint in the header, which a Runnable posted through mHandler
 * hides after one second. Otherwise the dialog closes and the flagged hobbies are returned as
 * NetHobby objects.
 */
package com.selvoza.android.sixsixneighborhoods.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torsano.lib.core.utils.ExAndroid;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.callback.SSMyDataHobbyCallback;
import com.selvoza.android.sixsixneighborhoods.db.SSGenerateDB;
import com.selvoza.android.sixsixneighborhoods.entry.TBMainData;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetHobby;

import java.util.ArrayList;
import java.util.List;

public class SSMyHobbySelectDialog {

	/**
	 * TAG => SSMyHobbySelectDialog
	 */
	public static final String TAG = SSMyHobbySelectDialog.class.getSimpleName();

	private static Activity mActivity = null;
	private static Dialog mDialog = null;
	/**
	 * Hobby Adapter
	 */
	private HobbyArrayListAdapter<TBMainData> hobbyListAdapter;

	private TextView sure;
	private ListView mHobbyLv;
	private TextView header;

	/**
	 * The displayed database list, replaced in setAdapter(); listHobby collects the flagged
	 * entries on each confirm.
	 */
	List<TBMainData> list = new ArrayList<TBMainData>();
	List<TBMainData> listHobby;

	/**
	 * The only message this handler acts on; handling it hides the header hint.
	 */
	private static final int MSG_SHOW_TOAST = 0x2710;
	/**
	 * With no Looper argument, the Handler is bound to the looper of the thread that creates the
	 * shared instance, so header is changed on that thread.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SHOW_TOAST:
				header.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Posted with a one-second delay when too many hobbies are flagged; it only forwards the hide
	 * message to mHandler.
	 */
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			mHandler.sendEmptyMessage(MSG_SHOW_TOAST);
		}
	};

	/**
	 * get static instance
	 * 
	 * @return SSMyHobbySelectDialog
	 */
	public static SSMyHobbySelectDialog getInstance(Activity activity) {
		if (mDialog == null || mActivity != activity) {
			mDialog = new Dialog(activity, R.style.select_my_data_hobby);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Clears the field only when the dismissed dialog is the current one, so an
					// older dialog closing does not drop a newer one.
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
	public SSMyHobbySelectDialog showSelectDialog() {
		// If the dialog is already showing, its content and views are kept.
		if (!mDialog.isShowing()) {
			mDialog.setContentView(R.layout.activity_my_data_hobby);
			mDialog.show();
		}
		return OperationDialogHolder.mgr;
	}

	/*
	 * set ListView ItemListener
	 */
	public void setItemSelect(final List<NetHobby> listHobbys, final SSMyDataHobbyCallback callback) {

		sure = (TextView) mDialog.findViewById(R.id.sure);
		header = (TextView) mDialog.findViewById(R.id.header);
		mHobbyLv = (ListView) mDialog.findViewById(R.id.hobby_lv);

		// Must follow the view lookups, since setAdapter() binds mHobbyLv and its click listener
		// uses sure.
		setAdapter(listHobbys);

		/*
		 * sure listener
		 */
		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// While the button still shows the cancel text, nothing was tapped and pressing it
				// just closes the dialog.
				if (sure.getText().toString().equals(mActivity.getResources().getString(R.string.cancel))) {
					dismiss();
				} else {
					listHobby = new ArrayList<TBMainData>();
					sure.setTextColor(mActivity.getResources().getColor(R.color.ss_f7744a));
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).isSelect) {
							listHobby.add(list.get(i));
						}
					}
					// More than four flags rejects the confirm: with 5 flagged the hint shows and
					// the dialog stays open; with 4 it closes and the callback gets 4 hobbies.
					if (listHobby != null && listHobby.size() > 4) {
						listHobby.clear();
						header.setVisibility(View.VISIBLE);
						header.setText(mActivity.getResources().getString(R.string.person_hobby_hint));
						mHandler.postDelayed(mRunnable, 1000);
					} else {
						// The dialog is dismissed before the callback runs; only value and objId
						// are copied into each NetHobby.
						dismiss();
						List<NetHobby> temp = new ArrayList<NetHobby>();
						for (int i = 0; i < listHobby.size(); i++) {
							NetHobby hobby = new NetHobby();
							hobby.value = listHobby.get(i).getValue();
							hobby.objId = listHobby.get(i).getObjId();
							temp.add(hobby);
						}
						callback.onSelect(temp);
					}
				}
			}
		});
	}

	/*
	 * set Adapter List
	 */
	public void setAdapter(List<NetHobby> listHobbys) {
		// Replaces the list with the database's entries; the flags below are set on those returned
		// objects.
		list = SSGenerateDB.getInstance().getMainDataList();

		for (int i = 0; i < list.size(); i++) {
			// Each database entry whose objId equals any of the given hobbies is flagged,
			// comparing every pair.
			for (int j = 0; j < listHobbys.size(); j++) {
				if (list.get(i).getObjId().equals(listHobbys.get(j).objId)) {
					list.get(i).isSelect = true;
				}
			}
		}
		hobbyListAdapter = new HobbyArrayListAdapter<TBMainData>(mActivity,
				android.R.layout.simple_expandable_list_item_1, list);
		mHobbyLv.setAdapter(hobbyListAdapter);

		mHobbyLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Unlike the category picker, a tap toggles just this row, so several rows can
				// stay flagged.
				sure.setText(R.string.layout_success);
				sure.setTextColor(mActivity.getResources().getColor(R.color.ss_f7744a));
				TBMainData temp = list.get(position);
				if (temp.isSelect) {
					temp.isSelect = false;
				} else {
					temp.isSelect = true;
				}
				hobbyListAdapter.notifyDataSetChanged();
			}
		});

		mHobbyLv.setItemsCanFocus(true);
		mHobbyLv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}

	/*
	 * Hobby List Adapter
	 * 
	 * @param <T> data entity
	 */
	private class HobbyArrayListAdapter<T extends TBMainData> extends ArrayAdapter<T> {

		LayoutInflater mInflater;

		public HobbyArrayListAdapter(Context context, int textViewResourceId, List<T> objects) {

			super(context, textViewResourceId, objects);

			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
			if (item.isSelect == true) {
				etvContent.setTextColor(SSMyHobbySelectDialog.mActivity.getResources().getColor(
						R.color.ss_f7744a));
			} else {
				etvContent.setTextColor(SSMyHobbySelectDialog.mActivity.getResources().getColor(
						R.color.ss_000000));
			}

			etvContent.setText(item.getValue());
			// Sets the row background's alpha to 90 out of 255 each time a row is bound.
			convertView.getBackground().setAlpha(90);
			return convertView;
		}
	}

	/**
	 * Help to get static instance
	 */
	private static class OperationDialogHolder {
		private static final SSMyHobbySelectDialog mgr = new SSMyHobbySelectDialog();
	}
}
