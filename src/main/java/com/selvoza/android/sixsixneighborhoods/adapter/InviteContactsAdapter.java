/*
 * Drives an expandable contact list in which each group holds the contacts under one initial, and
 * each child row shows a contact's name and phone with an invite button. Two lists are kept:
 * mBackList holds the full data given to the constructor, and mCategoryList is what the list
 * currently shows. The filter builds a new group list from mBackList, swaps it into mCategoryList
 * and notifies the view; an empty query puts the full list back. getIndexByLetter maps a letter to
 * a group index in the list currently shown. Invite taps go to the caller's listener, which finds
 * the contact through the button's tag.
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
import com.selvoza.android.sixsixneighborhoods.entry.SSContact;
import com.selvoza.android.sixsixneighborhoods.entry.SSContactGroup;
import com.selvoza.android.sixsixneighborhoods.widget.ext.CircleImageView;

import java.util.ArrayList;

public class InviteContactsAdapter extends BaseExpandableListAdapter implements Filterable {
    private Context mContext;
    private ArrayList<SSContactGroup> mCategoryList;
    /**
     * Starts as the same list object as mCategoryList and is never reassigned, so every filter
     * pass starts from the full data.
     */
    private ArrayList<SSContactGroup> mBackList;
    private MyFilter mFilter;
    /**
     * Shared by every invite button; it identifies the contact through the clicked view's tag.
     */
    private View.OnClickListener mListener;

    public InviteContactsAdapter(Context context, ArrayList<SSContactGroup> categories, View.OnClickListener listener) {
        mContext = context;
        mCategoryList = categories;

        mBackList = categories;
        this.mListener = listener;
    }

    @Override
    public int getGroupCount() {
        return mCategoryList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mCategoryList.get(groupPosition).contacts.size();
    }

    @Override
    public SSContactGroup getGroup(int groupPosition) {
        return mCategoryList.get(groupPosition);
    }

    @Override
    public SSContact getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).contacts.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Packs group and child into one id; for example, group 2, child 5 gives 20005.
        return groupPosition * 10000 + childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Group headers are plain TextViews built in code, 28 dp high with 21 dp left padding. A
        // recycled header can therefore be cast straight back, and only its text needs setting.
        TextView tv = null;
        if (convertView == null) {
            tv = new TextView(mContext);
            tv.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            tv.setHeight(ExConvert.getInstance().getDip2Px(mContext, 28));
            tv.setTextColor(mContext.getResources().getColor(R.color.ss_4a4a4a));
            tv.setTextSize(15);
            // 设置Gravity
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setPadding(ExConvert.getInstance().getDip2Px(mContext, 21), 0, 0, 0);
            tv.setBackgroundColor(mContext.getResources().getColor(R.color.ss_f7f7f7));
        } else {
            tv = (TextView) convertView;
        }
        tv.setText(getGroup(groupPosition).initial);
        return tv;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_invite_contact, null);
        }

        TextView tvName = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.tv_user_name);
        TextView tvNumber = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.tv_phone_number);
        TextView btnInvite = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.tv_invite_btn);
        TextView btnAdd = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.tv_invite_add_btn);
        CircleImageView ivIcon = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.civ_head_icon);

        SSContact user = getChild(groupPosition, childPosition);
        // Visibility is reset on every bind: in this list the layout's add button and avatar are
        // always hidden, and the number and invite button are always shown.
        btnAdd.setVisibility(View.GONE);
        ivIcon.setVisibility(View.GONE);
        tvNumber.setVisibility(View.VISIBLE);
        btnInvite.setVisibility(View.VISIBLE);

        tvName.setText(user.name);
        tvNumber.setText(user.phone);
        // Contacts already added get a disabled button with the registered-status text, and the
        // others get an enabled invite button. Both states are set, so a recycled row never keeps
        // the other one.
        if (user.isAdded) { //  已添加的联系人直接禁用邀请按钮
            btnInvite.setEnabled(false);
            btnInvite.setText(R.string.fmu_inventing_degree_register_status);
        } else {
            btnInvite.setEnabled(true);
            btnInvite.setText(R.string.invite);
        }
        // The tag carries this row's contact to the shared listener.
        btnInvite.setTag(user);
        btnInvite.setOnClickListener(mListener);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are not selectable; the only interaction is through the invite button.
        return false;
    }

    /**
     * 通过字母返回索引
     *
     * @param letter
     * @return
     */
    public int getIndexByLetter(String letter) {
        // "#" maps to the first group. Any other letter maps to the first group whose initial's
        // first character is at or after the letter's, compared as char codes: with groups A, B,
        // D, "C" returns 2. An empty letter, or one after every initial, returns -1.
        if (!ExIs.getInstance().isEmpty(letter)) {
            if (letter.equals("#")) {
                return 0;
            } else {
                int asct = letter.charAt(0);
                for (int i = 0; i < mCategoryList.size(); i++) {
                    if (asct <= mCategoryList.get(i).initial.charAt(0)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    @Override
    public Filter getFilter() {
        // Created on first request and reused after that.
        if (mFilter == null) {
            mFilter = new MyFilter();
        }
        return mFilter;
    }

    class MyFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            ArrayList<SSContactGroup> list = new ArrayList<>();

            String key = null;
            if (prefix != null) {
                key = prefix.toString().trim().toLowerCase();
            }

            if (TextUtils.isEmpty(key)) {
                // A null or blank query returns the full list object itself.
                list = mBackList;
            } else {
                for (SSContactGroup category : mBackList) {
                    SSContactGroup temp = null;
                    for (SSContact city : category.contacts) {
                        if (city.name.toLowerCase().startsWith(key)
                                || city.pinyin.toLowerCase().startsWith(key)
                                || city.phone.startsWith(key)) {
                            if (temp == null) {
                                temp = new SSContactGroup();
                                temp.initial = category.initial;
                            }

                            temp.contacts.add(city);
                        }
                    }

                    if (temp != null) {
                        list.add(temp);
                    }
                }
            }

            results.values = list;
            results.count = list.size();
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence prefix, FilterResults results) {
            // Runs on the UI thread; the result replaces the shown list, which getGroupCount and
            // the other getters then read.
            ArrayList<SSContactGroup> list = (ArrayList<SSContactGroup>) results.values;
            mCategoryList = list;
            notifyDataSetChanged();
        }

    }
}
