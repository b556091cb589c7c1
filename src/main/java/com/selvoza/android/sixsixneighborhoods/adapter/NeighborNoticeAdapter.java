/*
 * Shows neighbor notices with a ViewHolder kept in each row's tag. Each row shows the sender's
 * name and avatar, creation time, the quoted question text when present, and the reply text or a
 * fallback string. An unread dot follows readFlag, and tapping the avatar opens the sender's
 * profile.
 */
package com.selvoza.android.sixsixneighborhoods.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetNeighborNotice;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.PersonInformationActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSExtUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSImageUtil;
import com.selvoza.android.sixsixneighborhoods.util.ext.StringUtils;
import com.selvoza.android.sixsixneighborhoods.widget.ext.CircleImageView;

import java.util.ArrayList;

public class NeighborNoticeAdapter extends BaseAdapter {
	private Activity mActivity;
	private ArrayList<NetNeighborNotice> mNoticeList;

	public NeighborNoticeAdapter(Activity activity,
			ArrayList<NetNeighborNotice> list) {
		mActivity = activity;
		mNoticeList = list;
	}

	@Override
	public int getCount() {
		return mNoticeList.size();
	}

	@Override
	public Object getItem(int position) {
		return mNoticeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views are looked up once per inflated row, stored with setTag, and fetched back from the
		// tag when a row is reused.
		ViewHolder holder = null;
		 // Captured as final so the avatar click listener, which runs later, uses this row's
		 // sender.
		 final NetNeighborNotice.FromUser fromUser = mNoticeList.get(position).fromUser;

		if (convertView == null) {

			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.item_neighbor_notice, null);
			holder = new ViewHolder();

			holder.content = (TextView) convertView
					.findViewById(R.id.an_tv_content);
			holder.time = (TextView) convertView.findViewById(R.id.an_tv_time);
			holder.name = (TextView) convertView.findViewById(R.id.an_tv_title);
			holder.reply = (TextView) convertView
					.findViewById(R.id.an_tv_reply);
			holder.type = (ImageView) convertView
					.findViewById(R.id.message_discuss_type_iv);
			holder.headIcon = (CircleImageView) convertView
					.findViewById(R.id.an_iv_head_icon);
			holder.ivMessageRedOrNot = (ImageView) convertView.findViewById(R.id.an_iv_unread_icon);
			holder.rl_replay = (RelativeLayout) convertView.findViewById(R.id.an_tv_reply_desc);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		// Hidden first and shown only when the sender exists and questionDesc is not blank. A
		// reused row therefore never shows another notice's question.
		holder.rl_replay.setVisibility(View.GONE);
		if (mNoticeList != null && mNoticeList.size() > 0 &&  fromUser !=null) {

			if (mNoticeList != null && mNoticeList.get(position).content!= null &&
					mNoticeList.get(position).content.questionDesc!=null){
				if (mNoticeList.get(position).content != null && !StringUtils.isBlank(mNoticeList.get(position).content.questionDesc)) {
					holder.rl_replay.setVisibility(View.VISIBLE);
					holder.content.setText(mNoticeList.get(position).content.questionDesc);
				} else {
					holder.rl_replay.setVisibility(View.GONE);
				}
			}
		}
		// Cleared before binding, so a null date or nickname leaves the field empty instead of
		// stale.
		holder.time.setText("");
		holder.name.setText("");
		if (mNoticeList.get(position).dateCreated != null) {
			holder.time.setText(SSExtUtil.getInstance().getFriendlyTimeByUTC(
					mNoticeList.get(position).dateCreated));
		}
		if (fromUser !=null){
		if (fromUser.nickName != null) {
			holder.name.setText(fromUser.nickName);
		}
		}
		// The avatar loads only with a sender, a non-empty image list and a non-null first URL;
		// otherwise the default icon is shown.
		if (fromUser != null && fromUser.images != null && !fromUser.images.isEmpty() && fromUser.images.get(0).imageURL!=null) {
			SSImageUtil.getInstance().displayImageUserByOptionsAndSize(fromUser.images.get(0).imageURL,
					holder.headIcon);
		} else {
			holder.headIcon.setImageResource(R.drawable.view_user_default_icon);
		}
		// A new listener is set on every bind; when the sender is null, the tap does nothing.
		holder.headIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (fromUser == null) {
					return;
				}
				// 跳至用户详情界面
				PersonInformationActivity.start(mActivity, fromUser.objId,"",fromUser.userType);//没有entity id是空字符串
			}
		});

		// Null content, a null replyDesc or an empty replyDesc all fall back to the
		// my_issue_picture string.
		String replydest = mNoticeList.get(position).content != null
				? mNoticeList.get(position).content.replyDesc : null;
		//回复的内容
		if (replydest != null && !replydest.isEmpty()) {
			holder.reply.setText(replydest);
		} else {
			holder.reply.setText(R.string.my_issue_picture);
		}

		//判断是否已读
		if (mNoticeList.get(position).readFlag != null) {
			if (mNoticeList.get(position).readFlag == true) {
				holder.ivMessageRedOrNot.setVisibility(View.GONE);
			} else {
				holder.ivMessageRedOrNot.setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}
	private class ViewHolder {//显示的内容

		TextView content;
		TextView time;
		TextView name;
		TextView reply;
		ImageView type;
		CircleImageView headIcon;
		ImageView ivMessageRedOrNot;
		RelativeLayout rl_replay;
	}
}
