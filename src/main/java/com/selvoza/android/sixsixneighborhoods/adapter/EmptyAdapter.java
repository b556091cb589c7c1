/*
 * Fills a list with a single placeholder row that shows either a no-comment message or a refresh
 * layout reporting a loading, error or empty state. mType picks the mode (TYPE_COMMENT or
 * TYPE_REFRESH). The state flags come from the Empty holder given at construction or through
 * setEmpty. Setters do not notify the list themselves, so changes show only when the list redraws.
 * In the error state, taps on the refresh layout's main content go to the listener from
 * setListener.
 */
package com.selvoza.android.sixsixneighborhoods.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsano.lib.core.utils.ExAndroid;
import com.torsano.lib.core.utils.ExIs;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.widget.SSRefreshLayout;

public class EmptyAdapter extends BaseAdapter{
	public static final String TAG = EmptyAdapter.class.getSimpleName();
	
	public static final int TYPE_COMMENT = 1;
	public static final int TYPE_REFRESH = 2;

	private Context mContext;
	private int count;
	private int mType;
	private Empty mEmpty;

	private View.OnClickListener mListener;

	/**
	 * -1 means no override; only values above zero are passed on to SSRefreshLayout.
	 */
	private int mEmptyType = -1;

	private String mEmptyText;

	public EmptyAdapter(Context context, Empty empty, int type,String mEmptyText) {
		mContext = context;
		this.mEmpty = empty;
		mType = type;
		// There is one row when a context is given and none when it is null, because getView needs
		// the context to inflate.
		count = mContext == null ? 0 : 1;
		this.mEmptyText = mEmptyText;
	}

	public EmptyAdapter(Context context, Empty empty, int type) {
		this(context ,empty ,type ,null);
	}
	
	public void setType(int type) {
		this.mType = type;
	}
	/***需要的控制空页面类型 */
	public void changeEmptyType(int emptyType){
		this.mEmptyType = emptyType;
	}
	
	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return mEmpty;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = View.inflate(mContext,R.layout.item_pub_empty_listview, null);
		}

		TextView tvComment = (TextView) ExAndroid.getInstance(mContext).getViewHolder(
				convertView, R.id.ipel_tv_comment);
		SSRefreshLayout sflRefresh = (SSRefreshLayout) ExAndroid.getInstance(mContext)
				.getViewHolder(convertView, R.id.pub_sfl_refresh);
		LinearLayout LlNoComment = (LinearLayout) ExAndroid.getInstance(mContext)
				.getViewHolder(convertView, R.id.pub_no_comment);
		// Only a non-empty text replaces the layout's default comment text.
		if(!ExIs.getInstance().isEmpty(mEmptyText)){
			tvComment.setText(mEmptyText);
		}
		// All three parts are hidden first, so a type other than the two constants shows nothing.
		LlNoComment.setVisibility(View.GONE);
		tvComment.setVisibility(View.GONE);
		sflRefresh.setVisibility(View.GONE);
		
		if(mEmptyType >0 ){
			sflRefresh.setEmptyType(mEmptyType);
		}

		if (mType == TYPE_COMMENT) {
			// INVISIBLE keeps the refresh layout's space in the row while hiding it.
			sflRefresh.setVisibility(View.INVISIBLE);
			LlNoComment.setVisibility(View.VISIBLE);
			tvComment.setVisibility(View.VISIBLE);
		}

		if (mType == TYPE_REFRESH) {
			sflRefresh.setVisibility(View.VISIBLE);
			// mEmpty must be non-null in this mode; the three flags are handed to SSRefreshLayout,
			// which decides what to show.
			sflRefresh.setVisibility(mEmpty.isLoading, mEmpty.isError,
					mEmpty.isEmpty);
			if (mEmpty.isError) {
				sflRefresh.getMainContent().setOnClickListener(mListener);
			} else {
				sflRefresh.getMainContent().setOnClickListener(null);
			}
		}

		return convertView;
	}

	public void setEmpty(Empty empty) {
		this.mEmpty = empty;
	}

	public void setListener(View.OnClickListener listener) {
		this.mListener = listener;
	}

	public static class Empty {
		public boolean isLoading;
		public boolean isError;
		public boolean isEmpty;
		public String message;
	}
}
