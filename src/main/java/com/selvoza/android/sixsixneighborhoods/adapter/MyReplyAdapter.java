/*
 * Binds NetMyReplyItem entries, each a reply paired with the question it answers, to rows of a
 * list. It also keeps a side list of items inserted locally so that a later server page can
 * replace them. getView fills each row from the item at its position: shortened question text with
 * an optional clickable leading #topic# span, shortened reply text, times, category, a good-reply
 * flag, the asker's avatar and name, and the first question image. addNew inserts after pinned
 * items and records the item; setData then drops a recorded local item once its question id
 * arrives from the server. remove and removeReply refresh the view themselves, while addNew and
 * setData leave notifyDataSetChanged to the caller.
 */
package com.selvoza.android.sixsixneighborhoods.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsano.lib.core.utils.ExAndroid;
import com.torsano.lib.core.utils.ExIs;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetMyReplyItem;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.WebActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.question.DetailPublicQuestionActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSExtUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSImageUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSQuestionUtil;
import com.selvoza.android.sixsixneighborhoods.widget.SSUserIcon;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

public class MyReplyAdapter extends BaseAdapter {

	public static final String TAG = MyReplyAdapter.class.getSimpleName();

	private LayoutInflater mInflater;

	/**
	 * Holds the caller's list reference itself, so every insert and removal here changes that same
	 * list.
	 */
	private List mList;
	/**
	 * Items inserted through addNew and not yet matched by an incoming server item in setData.
	 */
	private List mAddList;

	private Context mContext;

	/**
	 * Shared by all rows and attached to llMyReplyIcon on each bind, so rows bound before
	 * setClickListener get it only when they are bound again.
	 */
	private View.OnClickListener listener;

	public void setClickListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	public MyReplyAdapter(Context context, List netMyReplyability) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mList = netMyReplyability;
		mAddList = new ArrayList();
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

		if (null == convertView) {
			convertView = mInflater
					.inflate(R.layout.item_my_reply_listview, null);
		}
		// The list is raw, so any element that is not a NetMyReplyItem fails here with a
		// ClassCastException.
		final NetMyReplyItem item = (NetMyReplyItem) mList.get(position);
		TextView tvMyReplyTime = ExAndroid.getInstance(mContext).getViewHolder(
				convertView, R.id.fmu_my_reply_tv_time);// 回复时间
		TextView etvMyReplyContent = ExAndroid.getInstance(mContext) // 回复内容
				.getViewHolder(convertView,R.id.fmu_my_reply_emt_content);
		ImageView IvMyReplyIcon = ExAndroid.getInstance(mContext) // 问题图片
				.getViewHolder(convertView,R.id.fmu_my_reply_iv);
		EmojiconTextView etvMyReplyContentIcon = ExAndroid.getInstance(mContext) // 问题内容
				.getViewHolder(convertView,R.id.fmu_my_reply_emt_content_icon);
		SSUserIcon suiMyReplyIcon = ExAndroid.getInstance(mContext) // 用户头像
				.getViewHolder(convertView,R.id.fmu_my_reply_sui_icon);
		TextView tvMyReplyUserName = ExAndroid.getInstance(mContext) // 用户昵称
				.getViewHolder(convertView,R.id.fmu_my_reply_emt_icon);
		TextView tvMyReplyIssueTime = ExAndroid.getInstance(mContext) // 问题发表时间
				.getViewHolder(convertView,R.id.fmu_my_reply_tv_time_issue);
		TextView etvMyReplyStyle = ExAndroid.getInstance(mContext) // 问题分类
				.getViewHolder(convertView,R.id.fmu_my_reply_tv_style);
		LinearLayout llMyReplyIcon = ExAndroid.getInstance(mContext) // 按钮点击事件
				.getViewHolder(convertView,R.id.fmu_my_reply_ll_icon);
		TextView tvCommentFlag = ExAndroid.getInstance(mContext) // 优质回复标记
				.getViewHolder(convertView,R.id.iadqcl_tv_flag);

		// 设置item的背景色
		convertView.setBackgroundColor(ExAndroid.getInstance(mContext)
				.resources().getColor(R.color.white));

		// The tag carries this row's item, so the one shared listener can tell which row was
		// tapped.
		llMyReplyIcon.setTag(item);
		llMyReplyIcon.setOnClickListener(listener);

		// Text longer than 100 characters is cut to its first 99 (substring end 99). A
		// 150-character description shows 99 characters, while one of exactly 100 is kept whole.
		String qsContent = item.question.desc;
		if (item.question.desc.length() > 100) {
			qsContent = item.question.desc.substring(0, 100-1);
		}
		CharSequence spanner = qsContent;
		// A span is made only when topicUrl is non-empty, the text starts with '#' and a second
		// '#' follows. For "#Parking# where", indexOf gives 8 and the span covers 0 to 9, both
		// hashes included. If truncation cut off the closing '#', no span is made.
		if (!ExIs.getInstance().isEmpty(item.question.topicUrl)) {
			// 以#开头
			if (qsContent.startsWith("#")) {
				int index = qsContent.indexOf("#", 1);
				if (index > 0) {
					SpannableString s = new SpannableString(qsContent);

					ClickableSpan clickableSpan = new ClickableSpan() {

						@Override
						public void updateDrawState(TextPaint ds) {
							ds.setColor(mContext.getResources().getColor(
									R.color.ss_4471a1));
							ds.setUnderlineText(false);
						}

						// Casts mContext to Activity, so a topic link tapped under a non-Activity
						// context would throw. The 1 and "501" arguments go to WebActivity.start
						// as given.
						@Override
						public void onClick(View widget) {
							widget.setClickable(false);
							// 此处处理WEB点击
							WebActivity.start((Activity) mContext,
									item.question.topicUrl,
									1,
									"501");
						}

					};
					s.setSpan(clickableSpan, 0, index + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

					spanner = s;
				}
			}
		}

		// Without this movement method the ClickableSpan would not receive taps. It is set on
		// every row, with or without a span.
		etvMyReplyContentIcon.setMovementMethod(EmojiconTextView.LocalLinkMovementMethod.getInstance());
		etvMyReplyContentIcon.setText(spanner);

		tvMyReplyTime.setText(SSExtUtil.getInstance().getFriendlyTimeByUTC(
				item.reply.dateReplied));

		// Null or empty reply text is passed through unchanged. Longer than 200 characters keeps
		// the first 200, so a 250-character reply shows 200.
		String content = item.reply.replyDesc;
		if (!ExIs.getInstance().isEmpty(item.reply.replyDesc)) {
			if (item.reply.replyDesc.length() > 200) {
				content = item.reply.replyDesc.substring(0, 200);
			}
		}

		etvMyReplyContent.setText(content);
		tvMyReplyIssueTime.setText(SSExtUtil.getInstance()
				.getFriendlyTimeByUTC(item.question.dateCreated));

		etvMyReplyStyle.setText(SSQuestionUtil.getInstance().getNameByCategory(
				item.question.category));

		// Calling equals on the resource string means a null replyStatus just counts as not
		// flagged. INVISIBLE keeps the flag's space, so row layout does not shift.
		if (mContext.getString(R.string.layout_comment_oper_gooded).equals(item.reply.replyStatus)) {
			tvCommentFlag.setVisibility(View.VISIBLE);
			tvCommentFlag.setText(R.string.layout_question_flag_good);
			tvCommentFlag.setBackgroundColor(mContext.getResources().getColor(
					R.color.ss_f7744a));
		} else {
			tvCommentFlag.setVisibility(View.INVISIBLE);
		}

		// The avatar uses the middle-size URL of the creator's first image, or null when there is
		// none. The name is cleared when there is no creator, so a reused row shows no stale name.
		if (null != item.question.createdBy) {
			if (!ExIs.getInstance().isEmpty(item.question.createdBy.images)) {
				suiMyReplyIcon.displayImageUserIcon(SSImageUtil.getInstance()
						.getImageMiddle(item.question.createdBy.images.get(0).imageURL));
			} else {
				suiMyReplyIcon.displayImageUserIcon(null);
			}
			tvMyReplyUserName.setText(item.question.createdBy.nickName);
		} else {
			suiMyReplyIcon.displayImageUserIcon(null);
			tvMyReplyUserName.setText("");
		}

		// Hidden first so a reused row that last showed a question with pictures doesn't keep that
		// image.
		IvMyReplyIcon.setVisibility(View.GONE);
		if (!ExIs.getInstance().isEmpty(item.question.images)) {
			if (item.question.images.size() > 0) {
				IvMyReplyIcon.setVisibility(View.VISIBLE);
				SSImageUtil.getInstance().displayImageByOptions(
						SSImageUtil.getInstance().getImageMiddle(item.question.images.get(0).imageURL),
						IvMyReplyIcon);
			} else {
				IvMyReplyIcon.setVisibility(View.GONE);
			}
		}

		// Tapping the reply text and tapping the whole row both open the question detail. Each
		// passes categoryName, objId and "603", and needs mContext to be an Activity.
		etvMyReplyContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != item) {
					if (null != item.question) {
						DetailPublicQuestionActivity.start(
								(Activity) mContext,
								item.question.categoryName,
								item.question.objId ,"603");
					}
				}
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != item) {
					if (null != item.question) {
						DetailPublicQuestionActivity.start(
								(Activity) mContext,
								item.question.categoryName,
								item.question.objId ,"603");
					}
				}
			}
		});

		return convertView;
	}

	/**
	 * Finds the first item that is not pinned (isTop) and inserts before it. [top, top, normal]
	 * gives index 2, while an empty or all-pinned list gives size, the end. A null argument
	 * inserts nothing and returns 0.
	 */
	public int addNew(NetMyReplyItem question) {
		int index = 0;

		if (null != question) {
			// 判断置顶
			int size = mList.size();
			index = size;
			for (int i = 0; i < size; i++) {
				NetMyReplyItem qs = (NetMyReplyItem) mList.get(i);
				if (!qs.question.isTop) {
					index = i ;
					break;
				}
			}
			mList.add(index, question);
			mAddList.add(question);//记录本地发表问题
		}
		return index;
	}

	/**
	 * Removes only the first item whose question objId equals id, then refreshes even when nothing
	 * matched.
	 */
	public void remove(String id) {
		int size = mList.size();
		for (int i = 0; i < size; i++) {
			NetMyReplyItem qs = (NetMyReplyItem) mList.get(i);
			if (qs.question.objId.equals(id)) {
				mList.remove(i);
				break;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Same as remove but matches on the reply's objId, so one reply goes while other replies to
	 * the same question stay.
	 */
	public void removeReply(String id) {
		int size = mList.size();
		for (int i = 0; i < size; i++) {
			NetMyReplyItem qs = (NetMyReplyItem) mList.get(i);
			if (qs.reply.objId.equals(id)) {
				mList.remove(i);
				break;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * For each non-null incoming item, the first local copy with the same question id is taken out
	 * of both lists. The whole page, including any null entries, is then appended. A null or empty
	 * page changes nothing.
	 */
	public void setData(List list) {
		if (!ExIs.getInstance().isEmpty(list) ) {
			int size = list.size();
			for (int i = 0; i < size; i++) {
				NetMyReplyItem iObj = (NetMyReplyItem) list.get(i);
				if (null != iObj) {
					for (int j = 0; j < mAddList.size(); j++) {
						NetMyReplyItem jObj = (NetMyReplyItem) mAddList.get(j);
						if (iObj.question.objId.equals(jObj.question.objId)) {
							// 服务器已经返回,清除本地数据
							mList.remove(jObj);
							mAddList.remove(j);
							break;
						}
					}
				}
			}

			// 添加数据
			mList.addAll(list);
		}
	}

	/**
	 * removeList entries are removed by equals before the new page is merged and appended.
	 */
	public void setData(List removeList, List addList) {
		if (!ExIs.getInstance().isEmpty(removeList)) {
			mList.removeAll(removeList);
		}
		setData(addList);
	}
}
