/*
 * Shows a list of communities, each row with its name and distance, and passes taps on the name to
 * a listener set from outside. The tapped entry is carried as the view's tag. setData merges a new
 * batch into the held list, replacing older entries with the same objId, and leaves the refresh to
 * the caller.
 */
package com.selvoza.android.sixsixneighborhoods.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torsano.lib.core.utils.ExAndroid;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetSelectCommunityByCity;

import java.util.List;

public class SelectCommunityAdapter extends BaseAdapter {

    public final static String TAG = SelectCommunityAdapter.class.getSimpleName();

    private Context mContext;

    private LayoutInflater mInflater;

    private List mList;

    private View.OnClickListener mListener;

    public SelectCommunityAdapter(Context context, List list) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_acs_community_listview, null);
        }

        NetSelectCommunityByCity field = (NetSelectCommunityByCity) mList.get(position);

        TextView tvAddress = (TextView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.iacs_tv_address);
        TextView tvKM = (TextView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.iacs_tv_km);
        tvAddress.setText(field.communityName);
        tvKM.setText(field.distance);
        tvAddress.setTag(field);
        // Rows bound before setListener is called keep the earlier listener until they are bound
        // again.
        tvAddress.setOnClickListener(mListener);

        return convertView;
    }

    public void setListener(View.OnClickListener listener) {
        mListener = listener;
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must refresh the list view afterwards.
     */
    public void setData(List list) {
        int listSize = list.size();
        int mListSize = mList.size();

        // Only the tail of the current list is checked for duplicates. With 10 held and 3 new
        // entries, startIndex is 10 - 3 - 1 = 6, so indices 6 to 9 are scanned; a batch at least
        // as large as the list is scanned from 0.
        int startIndex = mListSize - listSize - 1;
        if (startIndex < 0) {
            startIndex = 0;
        }
        for (int i = 0; i < listSize; i++) {
            NetSelectCommunityByCity iObj = (NetSelectCommunityByCity) list.get(i);

            if (iObj != null) {
                for (int j = startIndex; j < mListSize; j++) {
                    NetSelectCommunityByCity jObj = (NetSelectCommunityByCity) mList.get(j);

                    // 对比list对象是否重复
                    if (iObj.objId.equals(jObj.objId)) {
                        // Drops the older entry with the same objId so the new entry, appended
                        // next, takes its place; only the first match is removed.
                        mList.remove(j);
                        break;
                    }
                }
                mList.add(list.get(i));
            }
        }
    }

}
