/*
 * Fills a list of nearby communities, each row showing a name and a formatted resident count. A
 * second list of selected communities sets each row's hidden checkbox state through contains,
 * which relies on the info type's equals. setCommunitys and setSelectedCommunitys replace either
 * list and refresh the view, and getSelectedCommunitys hands back the selection list itself rather
 * than a copy.
 */
package com.selvoza.android.sixsixneighborhoods.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetAroundCommunityInfo;

import java.util.ArrayList;
import java.util.List;

public class AroundCommunityAdapter extends BaseAdapter {
    private List<NetAroundCommunityInfo> mList;
    private Context mContext;
    private ArrayList<NetAroundCommunityInfo> mSelectedList;

    public AroundCommunityAdapter(Context context, List<NetAroundCommunityInfo> list,
            ArrayList<NetAroundCommunityInfo> selectelist) {
        this.mContext = context;
        this.mList = list;
        this.mSelectedList = selectelist;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before setCommunitys
        // supplies data.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList != null ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // The row is inflated with parent but not attached to it, and its layout params are
            // then replaced with full width and the ss_dp_50 dimension in pixels.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_community_name_num, parent, false);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.community_selected_btn);
            viewHolder.communityNum = (TextView) convertView.findViewById(R.id.community_persons);
            viewHolder.communityName = (TextView) convertView.findViewById(R.id.community_name);
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mContext
                    .getResources().getDimensionPixelSize(R.dimen.ss_dp_50)));
            // The holder is stored as the tag, so a recycled row skips the findViewById lookups in
            // the else branch.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        NetAroundCommunityInfo info = mList.get(position);
        viewHolder.communityNum.setText(getPersons(info.num));
        viewHolder.communityName.setText(info.name);
        // The checkbox stays hidden, yet its checked state is still kept in step with
        // mSelectedList below.
        viewHolder.checkBox.setVisibility(View.GONE);// 隐藏checkBox控件
        //判断该小区是否在已经选中的小区列表中
        if (mSelectedList.contains(info)) {
            viewHolder.checkBox.setChecked(true);
        } else {
            viewHolder.checkBox.setChecked(false);
        }
        // Every row is disabled whatever its data.
        convertView.setEnabled(false);
        return convertView;
    }

    private String getPersons(int number) {
        // Formats the count into the community_persons string resource, boxing the int as the
        // format argument.
        return mContext.getResources().getString(R.string.community_persons, Integer.valueOf(number));
    }

    static class ViewHolder {
        CheckBox checkBox;
        TextView communityName;
        TextView communityNum;
    }

    public void setSelectedCommunitys(ArrayList<NetAroundCommunityInfo> mSelectedList) {
        // A null selection becomes a new empty list, so contains in getView has a list to search
        // after this call.
        this.mSelectedList = mSelectedList == null ? new ArrayList<NetAroundCommunityInfo>() : mSelectedList;
        notifyDataSetChanged();
    }

    public void setCommunitys(List<NetAroundCommunityInfo> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    public ArrayList<NetAroundCommunityInfo> getSelectedCommunitys() {
        return mSelectedList;
    }
}
