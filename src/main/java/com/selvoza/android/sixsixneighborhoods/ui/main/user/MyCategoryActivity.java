/*
 * A dialog-sized screen lists style categories read from the local database, filtered by gender,
 * and returns the one the user picks. startForResult passes the current category and gender as
 * extras, and exInitBundle reads them back. exInitAfter builds mMyCategoryList, marks any entry
 * whose value matches the category, then binds the adapter. Row clicks keep one isSelect flag set,
 * and the confirm view returns that entry's value, objId, portraitURL and the gender. The network
 * and broadcast callbacks do nothing.
 */
package com.selvoza.android.sixsixneighborhoods.ui.main.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torsano.lib.core.ible.ExNetIble;
import com.torsano.lib.core.ible.ExReceiveIble;
import com.torsano.lib.core.utils.ExActivity;
import com.torsano.lib.core.utils.ExAndroid;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.ext.xutils.annotation.ViewInject;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.base.SSBaseActivity;
import com.selvoza.android.sixsixneighborhoods.db.SSGenerateDB;
import com.selvoza.android.sixsixneighborhoods.entry.TBMainDataOfStyle;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetUserPortrait;
import com.selvoza.android.sixsixneighborhoods.util.SSToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyCategoryActivity extends SSBaseActivity implements
		View.OnClickListener, ExNetIble, ExReceiveIble {
	public static final String TAG = MyCategoryActivity.class.getSimpleName();

	/**
	 * Extra keys are prefixed with TAG so they stay specific to this screen.
	 */
	public static final String EXTRA_CATEGORY = TAG + "category";
	
	public static final String EXTRA_GENDER = TAG + "gender";

	@ViewInject(R.id.my_category_list_view)
	private ListView mMyCategoryListView;

	private HobbyArrayListAdapter<NetUserPortrait> mMyCategoryAdapter;

	@ViewInject(R.id.sure)
	private TextView sure;

	/**
	 * Row models; their isSelect flag drives both the adapter's text color and which entry the
	 * confirm button returns.
	 */
	private List<NetUserPortrait> mMyCategoryList;

	/**
	 * Filled only when no gender extra is given, with the objIds of the female styles.
	 */
	private List<String> mMyCategoryListObjId;

	private String category;
	
	private List<TBMainDataOfStyle> mMyCategoryStyles;
	
	private String gender;
	
	/**
	 * The picked entry comes back to the caller under requestCode with RESULT_OK.
	 */
	public static void startForResult(Activity activity, int requestCode, String category, String gender) {
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_CATEGORY, category);
		bundle.putString(EXTRA_GENDER, gender);
		ExActivity.getInstance(activity).startForResult(
				MyCategoryActivity.class, bundle,requestCode);
	}

	/**
	 * Starts without extras, so category and gender stay null: the list falls back to female
	 * styles with nothing preselected.
	 */
	public static void start(Activity activity) {
		ExActivity.getInstance(activity).start(MyCategoryActivity.class);
	}

	@Override
	protected int exInitLayout() {
		return R.layout.activity_my_category;
	}

	@Override
	protected void exInitBundle() {
		super.exInitBundle();
		initIble(this, this, null);

		Intent intent = getIntent();
		if (intent != null) {
			category = intent.getStringExtra(EXTRA_CATEGORY);
			gender = intent.getStringExtra(EXTRA_GENDER);
		}
	}

	@Override
	protected void exInitView() {
		super.exInitView();
		// Sizes the window to full width and content height, so the activity appears as a panel.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void exInitAfter() {
		mMyCategoryList = new ArrayList<NetUserPortrait>();
		mMyCategoryListObjId = new ArrayList<String>();
		
		mMyCategoryStyles  = SSGenerateDB.getInstance().getMainDataOfStyleList();
		// With a gender extra, styles whose gender equals it are kept; otherwise styles matching
		// the person_female string are kept.
		if(!ExIs.getInstance().isEmpty(gender)){
			for(int i = 0;i<mMyCategoryStyles.size();i++){
				if(mMyCategoryStyles.get(i).getGender().equals(gender)){
					NetUserPortrait bean = new NetUserPortrait();
					bean.value = mMyCategoryStyles.get(i).getValue();
					bean.portraitURL = mMyCategoryStyles.get(i).getPortraitURL();
					bean.isSelect = false;
					bean.objId = mMyCategoryStyles.get(i).getObjId();
					mMyCategoryList.add(bean);
				}
			}
		}else{
			for (int i = 0; i < mMyCategoryStyles.size(); i++) {
				if (mMyCategoryStyles.get(i).getGender()
						.equals(getResources().getString(R.string.person_female))) {
					mMyCategoryListObjId.add(mMyCategoryStyles.get(i).getObjId());
					NetUserPortrait bean = new NetUserPortrait();
					bean.value = mMyCategoryStyles.get(i).getValue();
					bean.objId = mMyCategoryStyles.get(i).getObjId();
					bean.portraitURL = mMyCategoryStyles.get(i).getPortraitURL();
					bean.isSelect = false;
					mMyCategoryList.add(bean);
				}
			}
		}
		// Every entry whose value equals category is marked, so duplicate values would start with
		// several rows selected until the first click.
		if (!ExIs.getInstance().isEmpty(category)) {
			for (int i = 0; i < mMyCategoryList.size(); i++) {
				if (mMyCategoryList.get(i).value.toString().equals(category)) {
					mMyCategoryList.get(i).isSelect = true;
				}
			}
		}
		
		// Single choice mode is set, but the visible selection comes from isSelect flags redrawn
		// by the adapter.
		mMyCategoryListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mMyCategoryListView.setItemsCanFocus(true);
		mMyCategoryAdapter = new HobbyArrayListAdapter<NetUserPortrait>(this,
				android.R.layout.simple_expandable_list_item_1, mMyCategoryList);
		mMyCategoryListView.setAdapter(mMyCategoryAdapter);

		mMyCategoryListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Any row click relabels the confirm view with layout_success and colors
						// it ss_f7744a.
						sure.setText(MyCategoryActivity.this
								.getString(R.string.layout_success));
						sure.setTextColor(getResources().getColor(
								R.color.ss_f7744a));

						// 设置选择效果
						NetUserPortrait bean = mMyCategoryList.get(position);
						// Both branches clear every flag and then set the clicked one. With A
						// selected and B clicked, A ends false and B true, so one row is selected
						// after any click.
						if (bean.isSelect) {
							for (int i = 0; i < mMyCategoryList.size(); i++) {
								mMyCategoryList.get(i).isSelect = false;
							}
							bean.isSelect = true;
							mMyCategoryAdapter.notifyDataSetChanged();
						} else {
							for (int i = 0; i < mMyCategoryList.size(); i++) {
								mMyCategoryList.get(i).isSelect = false;
							}
							bean.isSelect = true;
							mMyCategoryAdapter.notifyDataSetChanged();
						}
					}
				});
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toast appears only when no categories were loaded for the gender, not when
				// none is selected.
				if (ExIs.getInstance().isEmpty(mMyCategoryList)) {
					SSToastUtil
							.getInstance(MyCategoryActivity.this)
							.showRedOnTop(
									getResources().getString(
											R.string.least_one_my_category));
				} else {
					// Each selected entry sets RESULT_OK with extras "value", "objId",
					// "portraitURL" and "gender". With no selection, finish closes the screen
					// without setting a result, so the caller gets RESULT_CANCELED.
					for (int i = 0; i < mMyCategoryList.size(); i++) {
						if (mMyCategoryList.get(i).isSelect) {
							Intent intent = new Intent();
							intent.putExtra("value",
									mMyCategoryList.get(i).value);
							if(mMyCategoryList != null){
								intent.putExtra("objId",
										mMyCategoryList.get(i).objId);
								intent.putExtra("portraitURL",
										mMyCategoryList.get(i).portraitURL);
								intent.putExtra("gender", gender);
							}
							setResult(RESULT_OK, intent);
							finish();
						}
					}
					finish();
				}
			}
		});
	}

	@Override
	protected void exMessage(int what, Message msg) {
		super.exMessage(what, msg);
	}

	@Override
	public Map<String, String> onInitNet(int what) {
		return null;
	}

	@Override
	public void onSuccess(int what, String result, boolean isCache,
			String userDef) {
	}

	@Override
	public void onError(int what, int statusCode, String message,
			String userDef) {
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

	}

	/**
	 * Rows are inflated from item_my_hobby_listview regardless of the resource id passed in, and
	 * recycled views are reused.
	 */
	public class HobbyArrayListAdapter<T extends NetUserPortrait> extends
			ArrayAdapter<T> {

		LayoutInflater mInflater;
		int mResource;

		public HobbyArrayListAdapter(Context context, int textViewResourceId,
				List<T> objects) {
			super(context, textViewResourceId, objects);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mResource = textViewResourceId;

			// The passed resource id is used only as the drop-down view resource.
			setDropDownViewResource(mResource);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (null == convertView) {
				convertView = mInflater.inflate(
						R.layout.item_my_hobby_listview, null);
			}

			final TextView etvContent = (TextView) ExAndroid
					.getInstance(mContext)
					.getViewHolder(convertView, R.id.fmu_my_hobby_data);

			NetUserPortrait bean = (NetUserPortrait) getItem(position);
			// The color is set on both branches because a recycled row would otherwise keep the
			// previous row's color.
			if (bean.isSelect) {
				etvContent
						.setTextColor(getResources().getColor(
								R.color.ss_f7744a));
			} else {
				etvContent
						.setTextColor(getResources().getColor(
								R.color.ss_000000));
			}
			etvContent.setText(bean.value);
			return convertView;
		}
	}
}
