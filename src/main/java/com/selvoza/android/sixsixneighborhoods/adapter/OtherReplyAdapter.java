/*
 * Binds a list of NetQuestion entries, each carrying the current user's own reply, into list rows.
 * Each row shows the question text, its first image, the asker's avatar and name, the creation and
 * reply times, and the category name. The backing list is the caller's own list object and is
 * changed in place by remove, removeReply, addNew and setData. Only remove and removeReply call
 * notifyDataSetChanged, so callers of addNew and setData must refresh the list themselves. addNew
 * records each inserted item in a second list so a later setData can drop that local copy when the
 * same objId arrives in a load. Tapping a row or its reply text opens the question detail screen,
 * and the name area forwards to the listener given to setClickListener.
 */
package com.selvoza.android.sixsixneighborhoods.adapter;

import android.app.Activity;
import android.content.Context;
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
import com.selvoza.android.sixsixneighborhoods.net.entry.NetQuestion;
import com.selvoza.android.sixsixneighborhoods.ui.main.question.DetailPublicQuestionActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSExtUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSImageUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSQuestionUtil;
import com.selvoza.android.sixsixneighborhoods.widget.SSUserIcon;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我回复过的列表 Adapter
 *
 */
public class OtherReplyAdapter extends BaseAdapter {

    @SuppressWarnings("unused")
	public static final String TAG = OtherReplyAdapter.class.getSimpleName();

    /**
     * List of NetQuestion owned by the caller and kept by reference, so every removal or insertion
     * here also changes the caller's list.
     */
    private List mList;
    /**
     * Items inserted through addNew that no later setData load has yet matched by objId.
     */
    private List mAddList;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Attached to each row's name area, with the row's NetQuestion set as that view's tag so the
     * listener can read it; while unset, the name area gets a null listener.
     */
    private View.OnClickListener listener;

    /**
     * getView reads this field on every bind, so only rows bound after the call use the new
     * listener.
     */
    public void setClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public OtherReplyAdapter(Context context, List list) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mList = list;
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
        // A recycled row keeps the previous item's state, which is why visibility and text are
        // reset further down before new data is applied.
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.item_other_reply_listview, null);
        }

        final NetQuestion item = (NetQuestion) mList.get(position);

        TextView tvLatestTime = ExAndroid.getInstance(mContext)
                .getViewHolder(convertView, R.id.fmu_other_reply_tv_latest_time);
        TextView etvContent = ExAndroid.getInstance(mContext)
                .getViewHolder(convertView, R.id.fmu_other_reply_emt_content);
        ImageView ivAnswerImage = ExAndroid.getInstance(mContext)
                .getViewHolder(convertView, R.id.fmu_other_reply_sui_user_icon);
        EmojiconTextView etContent = ExAndroid.getInstance(mContext)
                .getViewHolder(convertView, R.id.fmu_other_reply_sui_user_content);
        SSUserIcon ivIcon = ExAndroid.getInstance(mContext)
                .getViewHolder(convertView, R.id.fmu_other_reply_sui_icon);
        TextView tvUserName = ExAndroid.getInstance(mContext)
                .getViewHolder(convertView, R.id.fmu_other_reply_emt_icon);
        TextView tvTime = ExAndroid.getInstance(mContext)
                .getViewHolder(convertView, R.id.fmu_other_reply_tv_time);
        TextView tvStyle = ExAndroid.getInstance(mContext)
                .getViewHolder(convertView, R.id.fmu_other_reply_tv_style);
        LinearLayout llUsername = ExAndroid.getInstance(mContext)
                .getViewHolder(convertView, R.id.fmu_other_reply_ll_icon);

        // Reset the answer image, avatar, name and background to their defaults because a recycled
        // row may still show another item's values; the branches below turn these back on only
        // when this item has data.
        ivAnswerImage.setVisibility(View.GONE);
        ivIcon.setVisibility(View.INVISIBLE);
        tvUserName.setText("");
        convertView.setBackgroundColor(ExAndroid.getInstance(mContext).resources()
                .getColor(R.color.white));

        llUsername.setTag(item);
        llUsername.setOnClickListener(listener);

        // item.myReply is dereferenced without a null check, so every item in the list must carry
        // a reply.
        etContent.setText(item.desc);
        tvLatestTime.setText(SSExtUtil.getInstance()
                .getFriendlyTimeByUTC(item.myReply.dateReplied));
        etvContent.setText(item.myReply.replyDesc);
        tvTime.setText(SSExtUtil.getInstance().getFriendlyTimeByUTC(item.dateCreated));
        tvStyle.setText(SSQuestionUtil.getInstance().getNameByCategory(item.category));

        // With no creator, the avatar stays INVISIBLE and the name stays blank from the reset
        // above.
        if (null != item.createdBy) {
            if (!ExIs.getInstance().isEmpty(item.createdBy.images)) {
                ivIcon.setVisibility(View.VISIBLE);
                ivIcon.displayImageUserIcon(item.createdBy.images.get(0).imageURL);
            } else {
                // With no creator images, the avatar widget is given a null URL and stays
                // INVISIBLE.
                ivIcon.displayImageUserIcon(null);
            }

            tvUserName.setText(item.createdBy.nickName);
        }

        // Only the first image is shown, using the middle size URL from getImageMiddle; with no
        // images the reset above keeps the view GONE.
        if (!ExIs.getInstance().isEmpty(item.images)) {
            if (item.images.size() > 0) {
                ivAnswerImage.setVisibility(View.VISIBLE);
                SSImageUtil.getInstance().displayImageByOptions(SSImageUtil.getInstance()
                        .getImageMiddle(item.images.get(0).imageURL), ivAnswerImage);
            } else {
                ivAnswerImage.setVisibility(View.GONE);
            }
        }

        // The whole row and the reply text both open the detail screen for this question's
        // categoryName and objId; mContext must be an Activity because of the cast.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != item) {
                    DetailPublicQuestionActivity.start((Activity) mContext,
                            item.categoryName,
                            item.objId, "502");
                }
            }
        });

        etvContent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != item) {
                    DetailPublicQuestionActivity.start((Activity) mContext,
                            item.categoryName,
                            item.objId, "502");
                }
            }
        });

        return convertView;
    }

    /**
     * 移除Item
     */
    public void remove(String objId) {
        // Removes only the first item whose objId matches. The break is required because count is
        // cached and removal shifts later items down, so continuing the loop would read past the
        // end.
        for (int i = 0, count = mList.size(); i < count; i++) {
            NetQuestion item = (NetQuestion) mList.get(i);

            if (item.objId.equals(objId)) {
                mList.remove(i);
                break;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Works like remove but matches on the reply's objId, so it drops the question row that holds
     * a given reply; every item must have a non-null myReply.
     */
    public void removeReply(String objId) {
        for (int i = 0, count = mList.size(); i < count; i++) {
            NetQuestion item = (NetQuestion) mList.get(i);

            if (item.myReply.objId.equals(objId)) {
                mList.remove(i);
                break;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * 添加新内容
     */
    public int addNew(NetQuestion net) {
        // Returns the index where net was placed, or 0 when net is null and nothing is added.
        int count = 0;

        if (null != net) {
            int size = mList.size();
            count = size;

            // Inserts before the first item whose isTop is false, so pinned items stay at the
            // head. For example, with [top, top, normal] net goes to index 2 and 2 is returned. If
            // the list is empty or all items are pinned, count stays equal to size and net is
            // appended at the end.
            for (int i = 0; i < size; i++) {
                NetQuestion top = (NetQuestion) mList.get(i);

                if (!top.isTop) {
                    count = i;
                    mList.add(i, net);

                    break;
                }
            }

            if (count == size) {
                mList.add(net);
            }

            // Remembered so a later setData can remove this local copy when the loaded copy with
            // the same objId arrives.
            mAddList.add(net);
        }

        return count;
    }

    /**
     * 设置数据集
     */
    public void setData(List list) {
        // A null or empty list leaves the data unchanged.
        if (!ExIs.getInstance().isEmpty(list)) {

            for (int i = 0, count = list.size(); i < count; i++) {
                NetQuestion questionLoad = (NetQuestion) list.get(i);

                if (null != questionLoad) {
                    /** 去除两个列表中重复数据 **/
                    for (int j = 0; j < mAddList.size(); j++) {
                        // For each loaded item, the first locally added item with the same objId
                        // is removed from mList by object and from mAddList by index. For example,
                        // if addNew(A) put A at index 0 and a later load contains A, the local A
                        // is removed and A appears once, at its loaded position.
                        NetQuestion questionAdd = (NetQuestion) mAddList.get(j);

                        if (questionLoad.objId.equals(questionAdd.objId)) {
                            mList.remove(questionAdd);
                            mAddList.remove(j);
                            break;
                        }
                    }
                }

            }

            // Appends the whole incoming list, including any null entries skipped by the check
            // above; no notifyDataSetChanged is issued here.
            mList.addAll(list);
        }
    }

    /**
     * 设置数据集
     * @param removeList 要移除的项
     */
    public void setData(List removeList, List list) {
        // removeAll matches using NetQuestion.equals and runs before the duplicate check in
        // setData(list).
        if (!ExIs.getInstance().isEmpty(removeList)) {
            mList.removeAll(removeList);
        }

        setData(list);
    }
}
