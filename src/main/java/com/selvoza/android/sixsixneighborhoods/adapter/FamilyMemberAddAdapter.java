/*
 * Drives an expandable contact picker with up to two groups: users already in the current
 * community (the host list) first, then phone contacts, with each group left out when its list is
 * empty. Every group and child lookup uses the same test: a non-empty host list with group 0 means
 * the host list, and anything else means the contacts list, so the contacts move to group 0 when
 * the host list is empty. The filter narrows both lists by a typed prefix and swaps the results
 * into mHostList and mCategoryList. mHostListBuk and mBackList keep the full data to filter from
 * and to restore. Row buttons pass their SSContact as the view tag to the single listener given to
 * the constructor.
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
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.entry.SSContact;
import com.selvoza.android.sixsixneighborhoods.util.SSImageUtil;
import com.selvoza.android.sixsixneighborhoods.widget.ext.CircleImageView;

import java.util.ArrayList;

public class FamilyMemberAddAdapter extends BaseExpandableListAdapter implements
		Filterable{
	
	private Context mContext;
	private ArrayList<SSContact> mCategoryList;
	private View.OnClickListener mListener;
	/** 当前小区 */
	private ArrayList<SSContact> mHostList = new ArrayList<>();
	/** 当前小区 */
	private ArrayList<SSContact> mHostListBuk = new ArrayList<>();
	
	private MyFilter mFilter;
	/** 联系人 */
	private ArrayList<SSContact> mBackList;
	
	
	public FamilyMemberAddAdapter(Context context,
			ArrayList<SSContact> categoryList, View.OnClickListener listener) {
		mContext = context;
		mCategoryList = categoryList;
		// Both fields start as the same list; filtering later replaces only mCategoryList, so
		// mBackList stays the unfiltered source.
		mBackList = categoryList;
		mListener = listener;
	}

	/**
	 * 初始化当前数据
	 * @param list
	 */
	public void setHostList(ArrayList<SSContact> list){
		// A copy is taken, so later changes to the caller's list do not reach the adapter. The
		// shown list and the backup start as the same instance, so any earlier filter result for
		// this group is replaced by the full list.
		mHostListBuk = new ArrayList<>(list);
		mHostList = mHostListBuk;
		notifyDataSetChanged();
	}
	
	@Override
	public int getGroupCount() {
		// Gives 0, 1 or 2 groups, one for each non-empty list.
		int counGroup = 0;
		if(!ExIs.getInstance().isEmpty(mHostList)){
			counGroup++;
		} 
		if(!ExIs.getInstance().isEmpty(mCategoryList)){
			counGroup++;
		}
		return counGroup;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// With 3 host users and 40 contacts, group 0 returns 3 and group 1 returns 40; with no
		// host users, group 0 returns 40.
		return !ExIs.getInstance().isEmpty(mHostList)&&groupPosition==0?mHostList.size():mCategoryList.size();
	}

	@Override
	public ArrayList<SSContact> getGroup(int groupPosition) {
		return !ExIs.getInstance().isEmpty(mHostList)&&groupPosition==0?mHostList:mCategoryList;
	}

	@Override
	public SSContact getChild(int groupPosition, int childPosition) {
		return !ExIs.getInstance().isEmpty(mHostList)&&groupPosition==0?mHostList.get(childPosition):mCategoryList.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Packs both positions into one id, so group 1, child 5 gives 10005. Ids stay distinct
		// while a group has fewer than 10000 children, and hasStableIds returns false anyway.
		return groupPosition * 10000 + childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		TextView groupView;
		
		if (convertView==null) {
			// The header is built in code rather than inflated; its 28dp height and 21dp left
			// padding are converted to pixels.
			groupView = new TextView(mContext);
			groupView.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			groupView.setHeight(ExConvert.getInstance().getDip2Px(mContext, 28f));
			groupView.setTextColor(mContext.getResources().getColor(R.color.ss_4a4a4a));
			groupView.setTextSize(15);
			groupView.setGravity(Gravity.CENTER_VERTICAL);
			groupView.setPadding(ExConvert.getInstance().getDip2Px(mContext, 21f), 0, 0, 0);
			groupView.setBackgroundColor(mContext.getResources().getColor(R.color.ss_f7f7f7));
		}else{
			groupView = (TextView) convertView;
		}
		
		if(!ExIs.getInstance().isEmpty(mHostList)&&groupPosition==0){
			// The count comes from the unfiltered backup, so it shows the full number even while a
			// filter hides some entries.
			groupView.setText(mContext.getString(R.string.has_f_into_comm,mHostListBuk.size()));
		}else{
			groupView.setText(R.string.invite_contacts);
		}
		
		return groupView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_invite_contact,
					null);
		}

		TextView userName = (TextView) ExAndroid.getInstance(mContext).getViewHolder(
				convertView, R.id.tv_user_name);
		TextView phoneNum = (TextView) ExAndroid.getInstance(mContext).getViewHolder(
				convertView, R.id.tv_phone_number);
		TextView inviteBtn = (TextView) ExAndroid.getInstance(mContext).getViewHolder(
				convertView, R.id.tv_invite_btn);
		TextView inviteAddBtn = (TextView) ExAndroid.getInstance(mContext).getViewHolder(
				convertView, R.id.tv_invite_add_btn);
		CircleImageView headIcon = (CircleImageView) ExAndroid.getInstance(mContext)
				.getViewHolder(convertView, R.id.civ_head_icon);
		
		
		Object contact = getChild(groupPosition, childPosition);
		SSContact item = (SSContact) contact;
		if(!ExIs.getInstance().isEmpty(mHostList)&&groupPosition==0){
			inviteBtn.setVisibility(View.GONE);
			inviteAddBtn.setVisibility(View.VISIBLE);
			headIcon.setVisibility(View.VISIBLE);
			phoneNum.setVisibility(View.VISIBLE);
			
			if(ExIs.getInstance().isEmpty(item.images)){
				headIcon.setImageResource(R.drawable.view_user_default_icon);
			}else{
				SSImageUtil.getInstance().displayImageUserByOptionsAndSize(item.images.get(0).imageURL, headIcon);
			}

			headIcon.setTag(item);
			headIcon.setOnClickListener(mListener);
			
			// The current user's own entry shows the title_me string instead of a name; item.objId
			// is compared with the admin user's uid.
			if(SSApplication.getInstance().getAdminUser().uid.equals(item.objId)){
				userName.setText(R.string.title_me);
			}else{
				userName.setText(item.name);
			}
			// In this group the second text line shows the nickname rather than a phone number.
			phoneNum.setText(item.nickName);
			inviteAddBtn.setTag(item);
			// Added takes precedence over invited. Only rows in neither state get an enabled add
			// button wired to the listener.
			if(item.isAdded){
				inviteAddBtn.setEnabled(false);
				inviteAddBtn.setText(R.string.has_added);
				inviteAddBtn.setOnClickListener(null);
			}else if(item.isClick){
				inviteAddBtn.setEnabled(false);
				inviteAddBtn.setText(R.string.has_invited);
				inviteAddBtn.setOnClickListener(null);
			}else{
				inviteAddBtn.setEnabled(true);
				inviteAddBtn.setText(R.string.add);
				inviteAddBtn.setOnClickListener(mListener);
			}
		}else{
			inviteAddBtn.setVisibility(View.GONE);
			headIcon.setVisibility(View.GONE);
			// Entries flagged as group act as letter section headers inside the contacts list:
			// they show only their initial, with no phone or invite button.
			if (item.group) {
				phoneNum.setVisibility(View.GONE);
				inviteBtn.setVisibility(View.GONE);
				userName.setText(item.initial);
			} else {
				phoneNum.setVisibility(View.VISIBLE);	
				inviteBtn.setVisibility(View.VISIBLE);
				userName.setText(item.name);
				phoneNum.setText(item.phone);
				inviteBtn.setTag(item);
				inviteBtn.setOnClickListener(mListener);
			}
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	public int getIndexByLetter(String letter) {
		if (!ExIs.getInstance().isEmpty(letter)) {
			// The special marker letter maps to -1, and "#" maps to the first position.
			if(letter.equals("\u2606")){
				return -1;
			}
			if(letter.equals("#")){
				return 0;
			}
			// Returns the first contact whose initial's first character is not below the letter's.
			// For example, "C" against initials A, B, D gives 2, and a letter past every initial
			// gives -1. The index is within mCategoryList, and every initial must be non-empty.
			int code = letter.charAt(0);
			for (int i = 0; i < mCategoryList.size(); i++) {
				int firstCode = mCategoryList.get(i).initial.charAt(0);
				if (code <= firstCode) {
					return i;
				}
			}
		}
		return -1;
	}

	@Override
	public Filter getFilter() {
		// One filter is created on first use and reused after that.
		if(mFilter ==null){
			mFilter = new MyFilter();
		}
		return mFilter;
	}
	
	/**
	 * 过滤当前的ListView数据
	 */
	class MyFilter extends Filter{

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults filterResults = new FilterResults();
			FilterList list = new FilterList();
			String word = null;
			if(constraint != null){
				// The word is trimmed and lowercased, and stored text is lowercased before the
				// prefix match. name, pinyin and phone must all
				// be non-null.
				word = constraint.toString().trim().toLowerCase();
			}
			
			// A null or blank word restores both full lists instead of matching.
			if(TextUtils.isEmpty(word)){
				list.mainList = mBackList;
				list.hostList = mHostListBuk;
			}else{
				// Matches by prefix on name, pinyin or phone, so typing 138 keeps every contact
				// whose phone starts with 138. Both lists keep their original order.
				for (SSContact  contact: mHostListBuk) {
					if(contact.name.toLowerCase().startsWith(word)
						||contact.pinyin.toLowerCase().startsWith(word)
						||contact.phone.toLowerCase().startsWith(word)){
						list.hostList.add(contact);
					}
				}
				
				for (SSContact  contact: mBackList) {
					if(contact.name.toLowerCase().startsWith(word)
						||contact.pinyin.toLowerCase().startsWith(word)
						||contact.phone.toLowerCase().startsWith(word)){
						list.mainList.add(contact);
					}
				}
			}
			
			// count is fixed at 1; publishResults reads only values.
			filterResults.values = list;
			filterResults.count = 1;
			return filterResults;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// performFiltering runs on Filter's worker thread and reads only the backup lists; the
			// shown lists change here on the UI thread, followed by a refresh.
			FilterList list = (FilterList) results.values;
			
			mHostList = list.hostList;
			mCategoryList = list.mainList;
			
			notifyDataSetChanged();
		}
		
	}
	
	/**
	 * 用于过滤的数据列表，包括主体数据和追加的数据
	 */
	class FilterList{
		/** 所有于当前小区后加入或者申请加入的用户  */
		ArrayList<SSContact> hostList = new ArrayList<>();
		/** 联系人信息 */
		ArrayList<SSContact> mainList = new ArrayList<>();
	}
}
