/*
 * Drives an expandable city picker whose groups are the hot-city categories first, then the letter
 * categories. Any group index below mHostList.size() is a hot group, and larger indexes are offset
 * by that size into mCategoryList. A hot group has one child row with up to four city buttons, and
 * a letter group has one row per city. Every city view carries its NetCity as a tag and reports
 * clicks to the constructor's listener. The filter rebuilds mCategoryList from mBackList and hides
 * the hot groups while search text is present, and setHostList keeps a backup so they return when
 * the search is cleared.
 */
package com.selvoza.android.sixsixneighborhoods.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.torsano.lib.core.utils.ExAndroid;
import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExIs;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetCity;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetCityCategory;

import java.util.ArrayList;
import java.util.List;

public class CitySelectAdapter extends BaseExpandableListAdapter implements Filterable {
    /**
     * Ids of the four hot-city buttons in one child row; a hot category with more than four cities
     * shows only its first four.
     */
    private static final int[] HOST_BTN_RES = { R.id.tv_host_city_01, R.id.tv_host_city_02, R.id.tv_host_city_03,
            R.id.tv_host_city_04 };

    private ArrayList<NetCityCategory> mCategoryList;
    private ArrayList<NetCityCategory> mHostList = new ArrayList<NetCityCategory>();
    /**
     * After the first setHostList outside a search, mHostList points to this same list, so later
     * clear and addAll calls update the shown hot groups in place.
     */
    private ArrayList<NetCityCategory> mHostListBuk = new ArrayList<NetCityCategory>(); //用于存放一个热门城市列表备份
    /**
     * Every filter pass starts from this list, while mCategoryList holds the current result.
     */
    private ArrayList<NetCityCategory> mBackList;

    private Context mContext;
    private View.OnClickListener mListener;

    private MyFilter mFilter;

    public CitySelectAdapter(Context context, ArrayList<NetCityCategory> list, View.OnClickListener listener) {
        this.mContext = context;
        this.mCategoryList = list;
        this.mBackList = list;
        this.mListener = listener;
    }

    // isSearch标志当前是否进行搜索
    private boolean isSearch = false;

    /**
     * The new hot cities always go into the backup. They show at once only when no search is
     * active; otherwise publishResults brings them back when the search text is cleared.
     */
    public void setHostList(ArrayList<NetCityCategory> list) {
        mHostListBuk.clear();
        mHostListBuk.addAll(list);
        if (!isSearch) {
            mHostList = mHostListBuk;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return mHostList.size() + mCategoryList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Example: with 2 hot groups and categories A and B, position 1 is a hot group with 1
        // child, and position 3 is B with one child per city.
        return groupPosition < mHostList.size() ? 1 : mCategoryList.get(groupPosition - mHostList.size()).list.size();
    }

    @Override
    public NetCityCategory getGroup(int groupPosition) {
        return groupPosition < mHostList.size() ? mHostList.get(groupPosition) : mCategoryList.get(groupPosition
                - mHostList.size());
    }

    @Override
    public NetCity getChild(int groupPosition, int childPosition) {
        return groupPosition < mHostList.size() ? mHostList.get(groupPosition).list.get(childPosition) : mCategoryList
                .get(groupPosition - mHostList.size()).list.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Packs both positions into one id, e.g. group 3, child 5 gives 30005; ids stay distinct
        // only while a group has fewer than 10000 children.
        return groupPosition * 10000 + childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView group = null;
        // Group headers are plain TextViews built in code, 28dp high with a 21dp left inset; a
        // recycled header only gets new text.
        if (convertView == null) {
            group = new TextView(mContext);
            group.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            group.setHeight(ExConvert.getInstance().getDip2Px(mContext, 28));
            group.setTextColor(mContext.getResources().getColor(R.color.ss_4a4a4a));
            group.setTextSize(15);
            group.setGravity(Gravity.CENTER_VERTICAL);
            group.setPadding(ExConvert.getInstance().getDip2Px(mContext, 21), 0, 0, 0);
            group.setBackgroundColor(mContext.getResources().getColor(R.color.ss_f7f7f7));
        } else {
            group = (TextView) convertView;
        }
        group.setText(getGroup(groupPosition).initial);

        return group;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_child_city_select, null);
        }

        View llContainer01 = ExAndroid.getInstance(mContext)
                .getViewHolder(convertView, R.id.ll_host_container);
        View llContainer02 = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ll_item_container);

        NetCityCategory category = getGroup(groupPosition);
        // For a hot group only the button container shows. Buttons past the end of the list are
        // made invisible, not gone, so the other buttons keep their places.
        if (groupPosition < mHostList.size()) {
            llContainer01.setVisibility(View.VISIBLE);
            llContainer02.setVisibility(View.GONE);
            for (int i = 0; i < HOST_BTN_RES.length; i++) {
                TextView host = (TextView) ExAndroid.getInstance(mContext).getViewHolder(convertView, HOST_BTN_RES[i]);
                if (i < category.list.size()) {
                    host.setVisibility(View.VISIBLE);
                    host.setText(category.list.get(i).name);
                    host.setTag(category.list.get(i));
                    host.setOnClickListener(mListener);
                } else {
                    host.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            llContainer01.setVisibility(View.GONE);
            llContainer02.setVisibility(View.VISIBLE);
            TextView name = (TextView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.tv_city_name);
            View line = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.v_line);
            name.setText(category.list.get(childPosition).name);
            // The divider is hidden under the last city of a letter group.
            line.setVisibility(childPosition == category.list.size() - 1 ? View.INVISIBLE : View.VISIBLE);

            name.setTag(category.list.get(childPosition));
            name.setOnClickListener(mListener);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable, so city picks arrive only through the click listener on the
        // tagged views.
        return false;
    }

    /**
     * Maps an index-bar letter to a group position. "#" gives 0. Other text finds the first
     * category whose initial is at or after its first character, e.g. "C" with A, B, D gives the
     * hot count plus 2. Empty text or no such category gives -1.
     */
    public int getIndexByLetter(String str) {
        int c = 0;
        if (!ExIs.getInstance().isEmpty(str)) {
            if (str.equals("#")) {
                return 0;
            } else {
                c = str.charAt(0);

                for (int i = 0; i < mCategoryList.size(); i++) {
                    if (c <= mCategoryList.get(i).initial.charAt(0)) {
                        return mHostList.size() + i;
                    }
                }
            }
        }
        return -1;
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new MyFilter();
        }
        return mFilter;
    }

    class MyFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            List<NetCityCategory> category = new ArrayList<NetCityCategory>();
            String contraintStr = null;
            if (constraint != null) {
                // The trimmed, lower-cased text is matched as a prefix of each city's name or
                // pinyin.
                contraintStr = constraint.toString().trim().toLowerCase();
            }
            if (TextUtils.isEmpty(contraintStr)) {
                category = mBackList;
            } else {
                for (NetCityCategory info : mBackList) {
                    NetCityCategory tmpInfo = null;
                    for (NetCity item : info.list) {
                        if (item.name.startsWith(contraintStr)
                                || (item.pinyin != null && item.pinyin.startsWith(contraintStr))) {
                            if (tmpInfo == null) {
                                // A category is copied only when one of its cities matches; the
                                // copy keeps the initial and lists just the matches.
                                tmpInfo = new NetCityCategory();
                                tmpInfo.initial = info.initial;
                            }
                            tmpInfo.list.add(item);
                        }
                    }
                    if (tmpInfo != null) {
                        category.add(tmpInfo);
                    }
                }
            }

            filterResults.values = category;
            filterResults.count = category.size();
            return filterResults;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults filterResults) {
            // As with any Filter, this runs on the UI thread after performFiltering, so the list
            // swap and the hot-group change land together with the refresh below.
            mCategoryList = (ArrayList<NetCityCategory>) filterResults.values;
            String contraintStr = null;
            if (constraint != null) {
                contraintStr = constraint.toString().trim().toLowerCase();
            }
            if (TextUtils.isEmpty(contraintStr)) {
                mHostList = mHostListBuk;

                isSearch = false;
            } else {
                // While searching, the hot groups become an empty list so positions start at the
                // filtered categories, and isSearch stops setHostList from restoring them early.
                mHostList = new ArrayList<NetCityCategory>();

                isSearch = true;
            }
            notifyDataSetChanged();
        }

    }
}
