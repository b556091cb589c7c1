/*
 * Shows album images in a selectable grid by handing stored data to an AlbumGridViewAdapter bound
 * to a GridView. The adapter is created in onAttach, so it already exists when onCreateView runs.
 * Data and listener may arrive before or after the view is built. setDataAndListener always keeps
 * them in fields and, once the fragment is added, also pushes them straight into the adapter. If
 * they arrive first, onCreateView applies the stored values instead.
 */
package com.selvoza.android.sixsixneighborhoods.widget.ext.album;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.widget.ext.album.adapter.AlbumGridViewAdapter;
import com.selvoza.android.sixsixneighborhoods.widget.ext.album.bean.ImageItem;
import com.selvoza.android.sixsixneighborhoods.widget.ext.album.listener.OnImageNumChangedListener;

import java.util.List;

/**
 * @description 相册图片列表
 */
public class AlbumFragment extends Fragment {
	private final static String TAG = "AlbumFragment";
	private AlbumGridViewAdapter mAdapter;
	private GridView mGridView;
	private OnImageNumChangedListener listener;
	private int max;
	/**
	 * The selected list is shared by reference with the adapter, which adds and removes items on
	 * each toggle, so the caller sees the selection in this same list.
	 */
	private List<ImageItem> imageItems;
	private List<ImageItem> selectedImageItems;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// 初始化GridViewAdapter
		mAdapter = new AlbumGridViewAdapter(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.album_fragment_layout_grid, container, false);
		mGridView = (GridView) rootView.findViewById(R.id.myGrid);
		TextView mEmptyView =  (TextView) rootView.findViewById(R.id.myText);
		// While the grid has no adapter or an empty one, the text view is shown in its place.
		mGridView.setEmptyView(mEmptyView);
		// The adapter is only attached when there is at least one image, so an empty or missing
		// list leaves the empty view visible.
		if(imageItems!=null && imageItems.size()>0){
			mAdapter.setMaxNum(max);
			mAdapter.setDatas(imageItems, selectedImageItems);
			mAdapter.setListener(listener);
			mGridView.setAdapter(mAdapter);
		}
		return rootView;
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	public void setDataAndListener(int max, List<ImageItem> imageItems, List<ImageItem> selectedImageItems,OnImageNumChangedListener listener) {
		this.max = max;
		this.imageItems = imageItems;
		this.selectedImageItems = selectedImageItems;
		this.listener = listener;
		if (isAdded() && mAdapter != null) {
			mAdapter.setMaxNum(max);
			mAdapter.setDatas(imageItems, selectedImageItems);
			mAdapter.setListener(listener);
			// The first call after the view exists attaches the adapter. Later calls only ask the
			// existing grid to redraw with the new lists.
			if (mGridView.getAdapter() == null) {
				mGridView.setAdapter(mAdapter);
			} else {
				mAdapter.notifyDataSetChanged();
			}
		}
	}
}
