/*
 * Shows Q&A search results. A result with a non-blank imageURL is drawn as an activity-style row
 * with a picture and an HTML description; any other result is a question-style row with HTML text
 * only. Child views are looked up once per inflated row and cached in a ViewHolder kept as the
 * row's tag, which recycled rows reuse. Each row also carries its NetQaSearchItem under the
 * child_position tag key.
 */
package com.selvoza.android.sixsixneighborhoods.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsano.lib.core.utils.ExIs;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetQaSearchItem;
import com.selvoza.android.sixsixneighborhoods.util.SSExtUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSImageUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSQuestionUtil;
import com.selvoza.android.sixsixneighborhoods.util.ext.StringUtils;
import com.selvoza.android.sixsixneighborhoods.widget.ext.CircleImageView;

import java.util.ArrayList;

public class QaSearshAdapter extends BaseAdapter {

	/**
	 * The constructor discards this initial empty list and stores the caller's list by reference.
	 */
	private ArrayList<NetQaSearchItem> mSearchResults = new ArrayList<NetQaSearchItem>();
	private Activity mActivity;

	public QaSearshAdapter(Activity activity,
			ArrayList<NetQaSearchItem> searchResults) {
		mActivity = activity;
		mSearchResults = searchResults;
	}

	@Override
	public int getCount() {
		return mSearchResults.size();
	}

	@Override
	public Object getItem(int position) {
		return mSearchResults.get(position);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	/**
	 * Cache of a row's child views, filled once when the row is inflated.
	 */
	private class ViewHolder {
		public View pubContentContainer;
		public ImageView pubContentImage;
		public TextView pubContentQuestion;
		public TextView pubTitleActivity;
		public TextView pubTitleActivityTag;
		public TextView pubContentActivity;

		public View pubUserInfo;
		public CircleImageView pubAvatar;
		public TextView pubNickName;
		public TextView pubTime;
		public TextView pubCase;
		public TextView pubFrom;
		public TextView replyCount;
		public TextView partakeCount;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// Only newly inflated rows call findViewById; recycled rows get their holder back from the
		// default tag slot.
		if (convertView == null) {
			convertView = View.inflate(mActivity, R.layout.item_qa_search, null);
			vh = new ViewHolder();
			vh.pubContentContainer = convertView.findViewById(R.id.qs_ll_content);
			vh.pubContentImage = (ImageView) convertView.findViewById(R.id.qs_iv_content_image);
			vh.pubContentQuestion = (TextView) convertView.findViewById(R.id.qs_tv_content_question);
			vh.pubTitleActivity = (TextView) convertView.findViewById(R.id.qs_tv_title_activity);
			vh.pubTitleActivityTag = (TextView) convertView.findViewById(R.id.qs_tv_title_activity_tag);
			vh.pubContentActivity = (TextView) convertView.findViewById(R.id.qs_tv_content_activity);

			vh.pubUserInfo = convertView.findViewById(R.id.qs_ll_user_info);
			vh.pubAvatar = (CircleImageView) convertView.findViewById(R.id.qs_iv_avatar);
			vh.pubNickName = (TextView) convertView.findViewById(R.id.qs_tv_nickname);
			vh.pubTime = (TextView) convertView.findViewById(R.id.qs_tv_time);
			vh.pubCase = (TextView) convertView.findViewById(R.id.qs_tv_case);
			vh.pubFrom = (TextView) convertView.findViewById(R.id.qs_tv_from);
			vh.replyCount = (TextView) convertView.findViewById(R.id.qs_tv_reply_count);
			vh.partakeCount = (TextView) convertView.findViewById(R.id.qs_tv_partake_count);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		NetQaSearchItem item = mSearchResults.get(position);

		// Each branch sets the visibility of the views it uses, because recycled rows can switch
		// between activity and question layouts.
		if (!StringUtils.isBlank(item.imageURL)) {
			// 活动
			vh.pubContentContainer.setVisibility(View.VISIBLE);
			vh.pubTitleActivity.setVisibility(View.GONE);

			vh.pubContentImage.setVisibility(View.VISIBLE);
			SSImageUtil.getInstance().displayImageByOptions(item.imageURL, vh.pubContentImage);

			vh.pubContentQuestion.setVisibility(View.GONE);
			vh.pubContentActivity.setVisibility(View.VISIBLE);

			// A blank desc clears the text instead of parsing it, so a recycled row never keeps
			// the previous result's description; otherwise desc is rendered as HTML.
			if (StringUtils.isBlank(item.desc)) {
				vh.pubContentActivity.setText(null);
			} else {
				vh.pubContentActivity.setText(Html.fromHtml(item.desc));
			}

		} else {
			// 提问
			vh.pubContentContainer.setVisibility(View.GONE);
			vh.pubContentQuestion.setVisibility(View.VISIBLE);

			if (StringUtils.isBlank(item.desc)) {
				vh.pubContentQuestion.setText(null);
			} else {
				vh.pubContentQuestion.setText(Html.fromHtml(item.desc));
			}

		}

		// Set reply count
		vh.partakeCount.setVisibility(View.GONE);
		// The reply count is shown from a preformatted string, and the partake count is always
		// hidden.
		vh.replyCount.setText(item.replyCountStr);

		// Set avatar
		if (!ExIs.getInstance().isEmpty(item.createdBy.images)) {
			// item.createdBy is dereferenced without a null check, so every result must have a
			// creator; only its first image is used as the avatar.
			SSImageUtil.getInstance().displayImageUserByOptionsAndSize(
					item.createdBy.images.get(0).imageURL, vh.pubAvatar);
		} else {
			// Falls back to the default icon, or a recycled row would keep the previous user's
			// avatar.
			vh.pubAvatar.setImageResource(R.drawable.view_user_default_icon);
		}

		// Set nick name
		vh.pubNickName.setText(item.createdBy.nickName);
		// Set pub from
		vh.pubFrom.setText(SSQuestionUtil.getInstance().getNameByCategory(item.category));
		// Set create time
		vh.pubTime.setText(SSExtUtil.getInstance().getFriendlyTimeByUTC(item.dateCreated));

		// Save child items
		convertView.setTag(R.id.child_position, item);

		// The item was stored under the child_position key, a tag slot separate from the
		// ViewHolder's default tag, so code holding the row can get the item without replacing the
		// holder.
		return convertView;
	}
}
