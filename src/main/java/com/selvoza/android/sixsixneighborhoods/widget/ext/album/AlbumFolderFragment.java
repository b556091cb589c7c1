/*
 * Shows image buckets in a two-column grid, with a text view for the empty state. Buckets may
 * arrive before or after the view exists. setData stores them and updates the adapter only once
 * the fragment is added, and onCreateView gives the stored list to the adapter when the view is
 * built.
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
import com.selvoza.android.sixsixneighborhoods.widget.ext.album.adapter.AlbumFolderAdapter;
import com.selvoza.android.sixsixneighborhoods.widget.ext.album.bean.ImageBucket;

import java.util.List;

public class AlbumFolderFragment extends Fragment {

	private GridView mGridView;
	private TextView mEmptyView;

	private AlbumFolderAdapter mAdapter;

	private List<ImageBucket> buckets;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Created at attach so setData can reach it even before the view exists.
		mAdapter = new AlbumFolderAdapter(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.album_fragment_layout_grid, container, false);

        mGridView = (GridView) rootView.findViewById(R.id.myGrid);
        mEmptyView = (TextView) rootView.findViewById(R.id.myText);

		mGridView.setNumColumns(2);
		mGridView.setEmptyView(mEmptyView);
		mGridView.setAdapter(mAdapter);

		mAdapter.setDatas(buckets);
		return rootView;
	}
	
	public void setData(List<ImageBucket> buckets) {
		this.buckets = buckets;
		// Before attach the list is only kept, and onCreateView applies it.
		if (isAdded() && null != mAdapter) {
			mAdapter.setDatas(buckets);
		}
	}
}
