/*
 * Shows nearby communities in a list, one row per NetAroundCommunityInfo with its name and
 * distance text. The constructor keeps the caller's list by reference, and getCount and getView
 * read it directly, so the caller's list decides what the rows show.
 */
package com.selvoza.android.sixsixneighborhoods.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torsano.lib.core.utils.ExAndroid;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetAroundCommunityInfo;

import java.util.ArrayList;

public class AroundCommAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<NetAroundCommunityInfo> mAroundList = new ArrayList<>();

    /**
     * The given list replaces the empty default, so the caller keeps ownership and changes to it
     * appear after the list view is refreshed.
     */
    public AroundCommAdapter(Context context, ArrayList<NetAroundCommunityInfo> list) {
        this.mContext = context;
        this.mAroundList = list;
    }

    @Override
    public int getCount() {
        return mAroundList.size();
    }

    @Override
    public Object getItem(int position) {
        return mAroundList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_around_comm, null);
        }

        // The child views are looked up by id on every call, so a recycled row is simply refilled
        // with the new item.
        TextView name = (TextView) ExAndroid.getInstance(null).getViewHolder(convertView, R.id.tv_comm_name);
        TextView distance = (TextView) ExAndroid.getInstance(null).getViewHolder(convertView, R.id.tv_comm_distance);

        NetAroundCommunityInfo item = mAroundList.get(position);
        name.setText(item.name);
        distance.setText(item.distance);
        return convertView;
    }
}
