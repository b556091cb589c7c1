/*
 * Binds the user's own posts (NetQuestion) into list rows with text, images, praise count, comment
 * count, community, relative time and clickable tags. Tapping the text or the row opens a detail
 * screen chosen by category, tags open a tag list, and a single image opens an image viewer. The
 * praise label forwards taps to the listener given to setClickListener, with the post stored as
 * that view's tag. mList is the caller's list, changed in place by remove and setData, and setData
 * adds only posts whose objId is not shown yet. The context must be an Activity, because click
 * handlers and the width calculation cast it.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsano.lib.core.utils.ExAndroid;
import com.torsano.lib.core.utils.ExDevice;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.ext.widget.SeeGridView;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetQuestion;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetTag;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.DetailImageActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.question.DetailActivityQuestionActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.question.DetailPublicQuestionActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.question.TagListQuestionActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSExtUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSImageUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSQuestionUtil;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

public class MyPostAdapter extends BaseAdapter {

    public static final String TAG = MyPostAdapter.class.getSimpleName();

    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Holds the caller's list by reference; it must be non-null and mutable, because remove and
     * setData modify it.
     */
    private List mList;//要显示的数据列表

     /** 点赞按钮的点击事件处理 */
    private View.OnClickListener listener;

    /**
     * Set this before rows are bound: each bind passes the current value to the praise label, so
     * rows already bound keep the older listener.
     */
    public
    void setClickListener(View.OnClickListener clickListener)
    {
        this.listener = clickListener;
    }

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param list 要显示的数据列表
     */
    public MyPostAdapter(Context context, List list) {
        this.mInflater = LayoutInflater.from(context);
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            // A new row is inflated only when no recycled view is offered; the resets that follow
            // clear state left from an earlier post.
            view = mInflater.inflate(R.layout.item_my_post_listview, null);
        }

        final NetQuestion item = (NetQuestion) mList.get(position);

        EmojiconTextView etvMyPostContent = (EmojiconTextView) ExAndroid.getInstance(mContext).getViewHolder(view, R.id.fmu_my_post_etv_content);

        RelativeLayout rlMyPostImages = (RelativeLayout) ExAndroid.getInstance(mContext).getViewHolder(view, R.id.fmu_my_post_ll_images);
        SeeGridView sgvMyPostImages = (SeeGridView) ExAndroid.getInstance(mContext).getViewHolder(view, R.id.fmu_my_post_sgv_images);
        ImageView ivMyPostImageOne = (ImageView) ExAndroid.getInstance(mContext).getViewHolder(view, R.id.fmu_my_post_iv_one_image);

        LinearLayout llMyPostTags = (LinearLayout) ExAndroid.getInstance(mContext).getViewHolder(view, R.id.fmu_my_post_ll_tags);

        TextView tvMyPostLatestTime = (TextView) ExAndroid.getInstance(mContext).getViewHolder(view, R.id.fmu_my_post_latest_time);
        TextView tvMyPostCommunity = (TextView) ExAndroid.getInstance(mContext).getViewHolder(view, R.id.fmu_my_post_community);
        TextView tvMyPostCommentNum = (TextView) ExAndroid.getInstance(mContext).getViewHolder(view, R.id.fmu_my_post_tv_comment_num);
        TextView tvMyPostAdoptNum = (TextView) ExAndroid.getInstance(mContext).getViewHolder(view, R.id.fmu_my_post_tv_adopt_num);

        // Images, tags and the praise icon start in their default state so a recycled row shows
        // nothing from its previous post.
        rlMyPostImages.setVisibility(View.GONE);

        llMyPostTags.setVisibility(View.GONE);
        tvMyPostAdoptNum.setCompoundDrawablesWithIntrinsicBounds
                (ExAndroid.getInstance(mContext).resources().getDrawable(R.drawable.view_adopt_num), null, null, null);

        view.setBackgroundColor(ExAndroid.getInstance(mContext).resources().getColor(R.color.white));

        // The image grid is made non-clickable, not pressed and disabled, so the grid itself does
        // not respond to touches.
        sgvMyPostImages.setClickable(false);
        sgvMyPostImages.setPressed(false);
        sgvMyPostImages.setEnabled(false);


        tvMyPostLatestTime.setText(SSExtUtil.getInstance().getFriendlyTimeByUTC(item.dateCreated));
        // community must be non-null, because its name is read directly.
        tvMyPostCommunity.setText(item.community.communityName);

        //主要元素
        if (!ExIs.getInstance().isEmpty(item.images)) {
            rlMyPostImages.setVisibility(View.VISIBLE);
            if (item.images.size() == 1) {
                // One image uses the single ImageView: it is filled with the background colour
                // first, so the previous post's picture is not shown while the middle-size image
                // loads.
                ivMyPostImageOne.setVisibility(View.VISIBLE);
                sgvMyPostImages.setVisibility(View.GONE);
                ivMyPostImageOne.setImageResource(R.color.ss_image_bg);
                SSImageUtil.getInstance().displayImageByNoMem(
                        SSImageUtil.getInstance().getImageMiddle(item.images.get(0).imageURL), ivMyPostImageOne);
                ivMyPostImageOne.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<String> result = new ArrayList<>();
                        result.add(item.images.get(0).imageURL);
                        // The viewer opens at index 0 with a one-element list holding the full
                        // image URL.
                        DetailImageActivity.start((Activity) mContext, 0, result);
                    }
                });
            } else {
                sgvMyPostImages.setVisibility(View.VISIBLE);
                ivMyPostImageOne.setVisibility(View.GONE);

                ViewGroup.LayoutParams layoutParams;
                // Four images get 2 columns at (screenWidth - 180) * 2 / 3 pixels; on a 1080-pixel
                // screen that is 900 * 2 / 3 = 600. Other counts get 3 columns at screenWidth -
                // 140, which is 940 on the same screen.
                if (item.images.size() == 4) {
                    sgvMyPostImages.setNumColumns(2);
                    layoutParams = sgvMyPostImages.getLayoutParams();
                    layoutParams.width = (ExDevice.getInstance().getResolutionWidth((Activity) mContext) - 180) * 2 / 3;
                    sgvMyPostImages.setLayoutParams(layoutParams);
                } else {
                    sgvMyPostImages.setNumColumns(3);
                    layoutParams = sgvMyPostImages.getLayoutParams();
                    layoutParams.width = ExDevice.getInstance().getResolutionWidth((Activity) mContext) - 140;
                    sgvMyPostImages.setLayoutParams(layoutParams);
                }
                // A new QListImageAdapter is created on every bind for this post's images.
                QListImageAdapter adapter = new QListImageAdapter(mContext, item.images);
                sgvMyPostImages.setAdapter(adapter);
            }
        }

        //适用 点赞信息
        tvMyPostAdoptNum.setText(SSExtUtil.getInstance().dealEmptyAnd0(item.praiseCount));
        //如果赞 则显示
        tvMyPostAdoptNum.setTextColor(ExAndroid.getInstance(mContext).resources().getColor(R.color.ss_cccccc));
        // The praised post gets the selected icon and highlight colour; otherwise the grey colour
        // and default icon set above remain.
        if (item.isPraise) {
            tvMyPostAdoptNum.setCompoundDrawablesWithIntrinsicBounds
                    (ExAndroid.getInstance(mContext).resources().getDrawable(R.drawable.view_adopt_num_sel), null, null, null);
            tvMyPostAdoptNum.setTextColor(ExAndroid.getInstance(mContext).resources().getColor(R.color.ss_f7744a));
        }
        // The shared listener finds out which post was tapped from this tag.
        tvMyPostAdoptNum.setTag(item);
        tvMyPostAdoptNum.setOnClickListener(listener);

        // tag标签信息
        if (!ExIs.getInstance().isEmpty(item.tag)) {
            llMyPostTags.setVisibility(View.VISIBLE);

            int size = item.tag.size();
            // Clears tag views left from a recycled row before adding this post's tags.
            llMyPostTags.removeAllViews();
            for (int i = 0; i < size; i++) {
                final NetTag tag = item.tag.get(i);
                View layoutTag = LayoutInflater.from(mContext).inflate(R.layout.item_fsq_question_tag_textview, null);
                TextView tvTag = (TextView) layoutTag.findViewById(R.id.ifqtt_tv_tag);
                tvTag.setText(tag.value);
                // Each tag opens the tag list with its value and objId.
                layoutTag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TagListQuestionActivity.start((Activity) mContext, tag.value, tag.objId);
                    }
                });
                llMyPostTags.addView(layoutTag);
            }
        }

        //内容
        tvMyPostCommentNum.setVisibility(View.VISIBLE);
        tvMyPostCommentNum.setText(SSExtUtil.getInstance().dealEmptyAnd0(item.replyCountStr));
        etvMyPostContent.setUserDef(false);
        etvMyPostContent.setText(item.desc);
        etvMyPostContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item != null) {
                    // A category that SSQuestionUtil maps to type 5 opens the activity detail
                    // screen; any other category opens the public post detail screen. Both receive
                    // the literal "602".
                    if (SSQuestionUtil.getInstance().getTypeByCategory(item.category) == 5) {
                        //活动详情
                        DetailActivityQuestionActivity.start((Activity) mContext, item.categoryName,
                                item.objId, "602");
                    } else {
                        DetailPublicQuestionActivity.start((Activity) mContext, item.categoryName,
                                item.objId, "602");
                    }
                }
            }
        });

        //跳到详情页
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(item!= null) {
                    if (SSQuestionUtil.getInstance().getTypeByCategory(item.category) == 5) {
                        //活动详情
                        DetailActivityQuestionActivity.start((Activity) mContext, item.categoryName,
                                item.objId, "602");
                    } else {
                        DetailPublicQuestionActivity.start((Activity) mContext, item.categoryName,
                                item.objId, "602");
                    }
                }
            }
        });

        return view;
    }


    /**
     * Removes only the first post whose objId equals id, then refreshes the list; an unknown id
     * just triggers the refresh.
     */
    public void remove(String id) {
        int size = mList.size();
        for(int i = 0; i < size; i++){
            NetQuestion question = (NetQuestion) mList.get(i);
            if(question.objId.equals(id)){
                mList.remove(i);
                break;
            }
        }

        notifyDataSetChanged();
    }

    public void setData(List removeList, List list) {
        if (!ExIs.getInstance().isEmpty(removeList)) {
            // removeAll matches entries by NetQuestion equality, not by objId.
            mList.removeAll(removeList);
        }

        setData(list);
    }

    /**
     * 依据帖子ID 获取帖子信息
     */
    public NetQuestion getQuestionById(String id) {
        // Linear search by objId; returns null when no post matches.
        NetQuestion question = null;
        int size = mList.size();
        for(int i = 0; i < size; i++){
            NetQuestion temp = (NetQuestion) mList.get(i);
            if(temp.objId.equals(id)){
                question = temp;
                break;
            }
        }
        return question;
    }

    public void setData(List list) {
        // list must be non-null, since its size is read without a check.
        int size = list.size();
        // The shown size is taken before any adds, so incoming posts are checked only against
        // posts shown before this call: if mList holds ids [1, 2] and list holds [2, 3, 3], both
        // 3s are appended and 2 is skipped.
        int sizeM = mList.size();
        for (int i = 0; i < size; i++) {
            NetQuestion iObj = (NetQuestion) list.get(i);
            if (iObj == null) {
                continue;
            }

            boolean isRel = false;
            //已在显示列表中的数据不重复添加
            for (int j = 0; j < sizeM; j++) {
                NetQuestion jObj = (NetQuestion) mList.get(j);
                if (iObj.objId.equals(jObj.objId)) {
                    isRel = true;
                    break;
                }
            }

            // Only posts with a new objId are appended; this method does not call
            // notifyDataSetChanged.
            if(!isRel){
                mList.add(list.get(i));
            }
        }

    }
}
