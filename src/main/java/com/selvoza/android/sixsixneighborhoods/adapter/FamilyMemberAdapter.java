/*
 * Shows the members of a family group, one row each with avatar, name, phone, role label and an
 * invite action, and tells the swipe list which rows may swipe. The current user's id is read from
 * SSApplication's admin user in the constructor. That user's row hides the invite action and is
 * the only row allowed to swipe. Taps on the avatar and the invite action go to the listener
 * passed in, with the member stored as the view's tag so the listener can tell which row was
 * tapped.
 */
package com.selvoza.android.sixsixneighborhoods.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torsano.lib.core.utils.ExAndroid;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.ext.widget.pulltorefrsh.SwipeBackgroundSelector;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetFamilyMember;
import com.selvoza.android.sixsixneighborhoods.util.SSImageUtil;
import com.selvoza.android.sixsixneighborhoods.widget.ext.CircleImageView;

import java.util.ArrayList;

public class FamilyMemberAdapter extends BaseAdapter implements
		SwipeBackgroundSelector{

	private Context mContext;
	private ArrayList<NetFamilyMember> mMemberList;
	private View.OnClickListener mClickListener;
    private static final int MSG_TYPE_SYSTEM = 0;
    private static final int MSG_TYPE_NORMAL = 1;
	/**
	 * Captured once at construction; getView checks the displayed name against the live admin
	 * user, while the invite and swipe checks use this copy.
	 */
	private String mUserId;
	
	public FamilyMemberAdapter(Context context,
			ArrayList<NetFamilyMember> memberList, View.OnClickListener clickListener) {
		mContext = context;
		mMemberList = memberList;
		mClickListener = clickListener;
		mUserId = SSApplication.getInstance().getAdminUser().uid;
	}

	@Override
	public int getCount() {
		return mMemberList.size();
	}

	@Override
	public NetFamilyMember getItem(int position) {
		return mMemberList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_family_member,
					null);
		}

		CircleImageView headIcon = (CircleImageView) ExAndroid.getInstance(mContext)
				.getViewHolder(convertView, R.id.civ_head_icon);
		TextView userName = (TextView) ExAndroid.getInstance(mContext).getViewHolder(
				convertView, R.id.tv_user_name);
		TextView userRole = (TextView) ExAndroid.getInstance(mContext).getViewHolder(
				convertView, R.id.tv_user_role);
		TextView phoneNumber = (TextView) ExAndroid.getInstance(mContext).getViewHolder(
				convertView, R.id.tv_phone_number);
		TextView inviteContact = (TextView) ExAndroid.getInstance(mContext).getViewHolder(
				convertView, R.id.tv_invite_contact);
		
		final NetFamilyMember member = mMemberList.get(position);
		
		if (member.user != null) {
			// The role label is hidden when status is 1 and shown for any other status.
			userRole.setVisibility(member.status == 1?View.GONE:View.VISIBLE);
			if(SSApplication.getInstance().getAdminUser().uid.equals(member.user.objId)){
				userName.setText(R.string.title_me);
			}else{
				userName.setText(member.user.nickName);
			}
			phoneNumber.setText(member.user.mobilePhone);
            // member.user.objId must be non-null here.
            if(!member.user.objId.equals(mUserId)){
                inviteContact.setEnabled(true);
                inviteContact.setTag(member);
                inviteContact.setOnClickListener(mClickListener);
            }else{
                // This view is never made visible again in getView. Other rows are kept apart by
                // the two view types, because the current user's recycled view is only reused for
                // rows of the same type.
                inviteContact.setVisibility(View.GONE);
            }
			

			// The user's first image is shown; with no images, the default icon is used.
			if(!ExIs.getInstance().isEmpty(member.user.images)){
				SSImageUtil.getInstance().displayImageUserByOptionsAndSize(member.user.images.get(0).imageURL, headIcon);
			}else{
				headIcon.setImageResource(R.drawable.view_user_default_icon);
			}

			headIcon.setTag(member);
			headIcon.setOnClickListener(mClickListener);
		}else{
			headIcon.setOnClickListener(null);
			userRole.setVisibility(View.GONE);
			inviteContact.setEnabled(false);
		}

		return convertView;
	}

	@Override
	public ArrayList<Drawable> getBackgroundList(int position) {
		return null;
	}

	@Override
	public Drawable getSpacingBackground(int position) {
		return null;
	}

	@Override
	public boolean notSwipe(int position) {
		// Rows with no user data and rows of other users return true; only the row whose user id
		// equals mUserId returns false.
		NetFamilyMember netFamilyMember = getItem(position);
		return netFamilyMember.user==null?true:!netFamilyMember.user.objId.equals(mUserId);
	}

    @Override
    public int getItemViewType(int position) {
        // Type 0 for rows where notSwipe is true and type 1 for the current user's row, so
        // ListView recycles views only within the same kind.
        return notSwipe(position)?MSG_TYPE_SYSTEM:MSG_TYPE_NORMAL;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two distinct values getItemViewType returns.
        return 2;
    }
}
