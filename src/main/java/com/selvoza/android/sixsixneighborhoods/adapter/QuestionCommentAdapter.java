/*
 * Backs a list of NetComment replies on a question or activity detail screen: getView binds each
 * row, and the other methods keep the shared list in step as comments are loaded, posted or
 * deleted. Each bind first resets every optional part of a recycled row. It then shows the quote,
 * role badges, reply target, images and the adopt and thank controls, based on the item, the owner
 * type, mStatus and the mIsGood flag. All row clicks go to the one listener from setListener,
 * which reads its data from view tags. Comments posted locally are kept in mAddList, so add skips
 * repeats and setData can swap them for the copy the server returns.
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
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.ext.widget.SeeGridView;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetComment;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetCommentReply;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.PersonInformationActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSAtStringUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSExtUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSQuestionUtil;
import com.selvoza.android.sixsixneighborhoods.widget.SSDetailCommentDialog;
import com.selvoza.android.sixsixneighborhoods.widget.SSUserIcon;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

public class QuestionCommentAdapter extends BaseAdapter {

    public static final String TAG = QuestionCommentAdapter.class.getSimpleName();
    /**
     * Values for mType: the two owner values let getView show the operation bar (llOpera) for
     * other users' comments, and TYPE_DEFAULT leaves it hidden.
     */
    public static final int TYPE_OWNER_QUESTION = 0x01;
    public static final int TYPE_OWNER_ACTIVITY = 0x02;
    public static final int TYPE_DEFAULT = 0x03;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Held by reference, not copied, so the caller's list and this adapter change together; no
     * method here notifies observers, so the caller refreshes the view after changing the list.
     */
    private List mCommentList;
    /**
     * Once getView sets this to true it stays true for every later row bound, because getView
     * never clears it; only setIsGood can reset it.
     */
    private boolean mIsGood = false;
    /**
     * External adopt control that getView disables once it binds a row whose replyStatus matches
     * the "gooded" string.
     */
    private View mAdoptView = null;
    private View.OnClickListener mListener;
    private int mType;
    /**
     * Comments added through add(), used for de-duplication in isAdd and dropped again in setData
     * when the server returns a comment with the same objId.
     */
    private List mAddList;
    private String mQuestionId;
    /**
     * Compared with the has_resolved string on each bind; a match forces mIsGood to true.
     */
    private String mStatus = "";
    /**
     * Copied into every NetCommentReply tag; the value 100 also makes the whole row clickable for
     * replying.
     */
    private int mTypeComment;
    private String mQuestionCategory;

    /**
     * Several click handlers cast mContext to Activity, so the context passed here must be an
     * Activity or those clicks throw ClassCastException.
     */
    public QuestionCommentAdapter(Context context, List list, int type, String questionId, String questionCategory, int commentFrom) {
        this.mInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mCommentList = list;
        this.mType = type;
        this.mQuestionId = questionId;
        this.mTypeComment = commentFrom;
        this.mQuestionCategory = questionCategory;
        mAddList = new ArrayList();
    }

    @Override
    public int getCount() {
        return mCommentList.size();
    }

    @Override
    public Object getItem(int position) {
        return mCommentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Stored without being touched; it is only disabled later, when a row with adopted status is
     * bound.
     */
    public void setAdoptView(TextView adoptView) {
        mAdoptView = adoptView;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every view state set below must be reset on each bind, or values
        // from the previous item would remain.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_aqd_detail_question_comment_listview, null);
        }

        final NetComment item = (NetComment)mCommentList.get(position);
        SSUserIcon suiIcon = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.iadqcl_sui_user_icon);
        EmojiconTextView etvUserName = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.iadqcl_tv_user_name);
        TextView tvReplyFlag = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.iadqcl_tv_flag_reply);
        EmojiconTextView etvReplyUserName = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.iadqcl_etv_replay_user_name);
        TextView tvTime = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.iadqcl_tv_time);
        EmojiconTextView etvContent = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.iadqcl_etv_content);
        SeeGridView sgvImages = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.iadqcl_sgv_images);
        EmojiconTextView tvQuote = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.iadqcl_tv_quote);
        ImageView ivArrow = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.iadqcl_iv_images);
        TextView tvCommentFlag = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.iadqcl_tv_flag);
        LinearLayout llOpera = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.iadqcl_ll_oper);
        TextView rlGoodClick = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.iadqcl_tv_good_click);
        LinearLayout llGood = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.iadqcl_ll_good_click);
        LinearLayout llThank = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.iadqcl_ll_thanks_click);
        TextView tvThanksClick = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.iadqcl_tv_thanks_click);
        View vLineGood = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.iadql_v_line_good);
        RelativeLayout contentView=ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.iadqcl_rl_all_content);
        View userRoleLei=ExAndroid.getInstance(mContext).getViewHolder(convertView,R.id.iv_usr_role_lei_feng);
        View userRoleFounder=ExAndroid.getInstance(mContext).getViewHolder(convertView,R.id.iv_usr_role_founder);
        // Hide every optional element first; the branches below only switch on what the current
        // item needs.
        tvReplyFlag.setVisibility(View.GONE);
        etvReplyUserName.setVisibility(View.GONE);
        sgvImages.setVisibility(View.GONE);
        llOpera.setVisibility(View.GONE);
        tvQuote.setVisibility(View.GONE);
        ivArrow.setVisibility(View.GONE);
        userRoleLei.setVisibility(View.GONE);
        userRoleFounder.setVisibility(View.GONE);
        tvCommentFlag.setVisibility(View.INVISIBLE);
        vLineGood.setVisibility(View.INVISIBLE);
        convertView.setBackgroundResource(R.color.white);

        // 引用回复
        if (!ExIs.getInstance().isEmpty(item.quote)) {
            ivArrow.setVisibility(View.VISIBLE);
            tvQuote.setVisibility(View.VISIBLE);
            tvQuote.setText(item.quote);
        }
        if(mContext.getString(R.string.has_resolved).equals(mStatus)) {
            mIsGood = true;
        }

        //是否称号用户
        if(!ExIs.getInstance().isEmpty(item.repliedBy.userRole)){
            for (int roleType : item.repliedBy.userRole)
                switch (roleType){
                    case 1:
                        break;
                    case 3:
                        userRoleLei.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        userRoleFounder.setVisibility(View.VISIBLE);
                        break;
                }
        }
        // 好评回复只能发布者操作
        if (mType == TYPE_OWNER_QUESTION || mType == TYPE_OWNER_ACTIVITY) {
            // In owner mode, an adopted status on the first row (position 0) turns mIsGood on,
            // which greys out the adopt button on this row and on the rows bound after it.
            if (item.replyStatus.equals("已采纳") && position == 0) {
                mIsGood = true;
            }
            // The operation bar is never shown on the current user's own comments, even in owner
            // mode.
            if (!item.repliedBy.objId.equals(SSApplication.getInstance().getAdminUser().uid)) {
                llOpera.setVisibility(View.VISIBLE);
            }
        }

        // 好评回复
        llGood.setVisibility(View.GONE);
        if (SSQuestionUtil.getInstance().isQuestion(mQuestionCategory)) {
            llGood.setVisibility(View.VISIBLE);
            llGood.setTag(item);
            llGood.setOnClickListener(mListener);
        }

        // 用户头像
        if (item.repliedBy != null && !ExIs.getInstance().isEmpty(item.repliedBy.images)) {
            suiIcon.displayImageUserIcon(item.repliedBy.images.get(0).imageURL);
        } else {
            suiIcon.displayImageUserIcon(null);
        }
        suiIcon.setVisiblityByUserType(item.repliedBy.userType);
        suiIcon.setTag(item);
        // The item is read from the tag at click time, not captured, so a recycled row opens the
        // profile of the item it shows now.
        suiIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetComment tag = (NetComment)v.getTag();
                if (tag != null) {
                    PersonInformationActivity.start((Activity)mContext, tag.repliedBy.objId, "", tag.repliedBy.userType, tag.community.objId);
                }
            }
        });

        // 用户名
        if (item.repliedBy.objId.equals(SSApplication.getInstance().getAdminUser().uid)) {
            etvUserName.setTextColor(ExAndroid.getInstance(mContext).resources().getColor(R.color.ss_f7744a));
            etvUserName.setText(R.string.layout_me);
        } else {
            etvUserName.setTextColor(ExAndroid.getInstance(mContext).resources().getColor(R.color.ss_333333));
            etvUserName.setText(item.repliedBy.nickName);
        }

        // 回复
        if (!ExIs.getInstance().isEmpty(item.replyTo.objId) && !item.repliedBy.objId.equals(item.replyTo.objId)) {
            tvReplyFlag.setVisibility(View.VISIBLE);
            etvReplyUserName.setVisibility(View.VISIBLE);
            if (item.replyTo.objId.equals(SSApplication.getInstance().getAdminUser().uid)) {
                etvReplyUserName.setTextColor(ExAndroid.getInstance(mContext).resources().getColor(R.color.ss_f7744a));
                etvReplyUserName.setText(R.string.layout_me);
            } else {
                etvReplyUserName.setTextColor(ExAndroid.getInstance(mContext).resources().getColor(R.color.ss_333333));
                etvReplyUserName.setText(item.replyTo.nickName);
            }
        }

        // 时间
        tvTime.setText(SSExtUtil.getInstance().getFriendlyTimeByUTC(item.dateReplied) + "  " + item.community.communityName);
        if (!ExIs.getInstance().isEmpty(item.distance)) {
            tvTime.append("  " + item.distance + "");
        }

        // 内容
        if (!ExIs.getInstance().isEmpty(item.uList)) {
            SSAtStringUtil.getInstance().setAtString((Activity) mContext, item.replyDesc, item.uList, etvContent);
        } else {
            etvContent.setText(item.replyDesc);
            etvContent.setMovementMethod(EmojiconTextView.LocalLinkMovementMethod.getInstance());
        }

        // 图片列表
        if (!ExIs.getInstance().isEmpty(item.images)) {
            sgvImages.setVisibility(View.VISIBLE);
            QListImageAdapter adapter = new QListImageAdapter(mContext, item.images);
            sgvImages.setAdapter(adapter);
        }

        // 长按内容弹出评论操作对话框
        etvContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                SSDetailCommentDialog.getInstance().show((Activity)mContext);
                if (item.repliedBy.objId.equals(SSApplication.getInstance().getAdminUser().uid)) {
                    SSDetailCommentDialog.getInstance().setVisibility(true, true);
                }
                SSDetailCommentDialog.getInstance().setListener(mListener, ((TextView)v).getText().toString(), item);
                return true;
            }
        });

        //已感谢过，禁用 (显示绿色底)
        llThank.setTag(item);
        llThank.setOnClickListener(mListener);
        if (item.isThank.equals("true")) {
            tvThanksClick.setEnabled(false);
            tvThanksClick.setTextColor(mContext.getResources().getColor(R.color.ss_cecece));
            tvThanksClick.setCompoundDrawablesWithIntrinsicBounds(ExAndroid.getInstance(mContext).resources().getDrawable(R.drawable.view_bar_thanks_grey), null, null, null);
            llThank.setOnClickListener(null);
            tvCommentFlag.setVisibility(View.VISIBLE);
            tvCommentFlag.setText(R.string.layout_question_flag_thanks);
            tvCommentFlag.setBackgroundColor(mContext.getResources().getColor(R.color.ss_7ed321));
            llThank.setOnClickListener(null);

            // 点击感谢后隐藏底部点赞栏
            if (!SSQuestionUtil.getInstance().isQuestion(mQuestionCategory)) {
                llOpera.setVisibility(View.GONE);
            }
        } else {
            tvThanksClick.setEnabled(true);
            tvThanksClick.setTextColor(mContext.getResources().getColor(R.color.ss_7ed321));
            tvThanksClick.setCompoundDrawablesWithIntrinsicBounds(ExAndroid.getInstance(mContext).resources().getDrawable(R.drawable.view_bar_thanks), null, null, null);
        }

        // 如果已经采纳回复，点赞按钮置灰
        if (mContext.getString(R.string.layout_comment_oper_gooded).equals(item.replyStatus)) {
            mIsGood = true;
            llOpera.setVisibility(View.GONE);
            tvCommentFlag.setVisibility(View.VISIBLE);
            tvCommentFlag.setText(R.string.layout_question_flag_good);
            tvCommentFlag.setBackgroundColor(mContext.getResources().getColor(R.color.ss_f7744a));

            if (mAdoptView != null) {
                mAdoptView.setEnabled(false);
            }
        }
        // This is the shared adopt lock, reached through mStatus, an adopted first row, an adopted
        // status or setIsGood; the bar is hidden only when the comment is both adopted-locked and
        // thanked.
        if (mIsGood) {
            rlGoodClick.setEnabled(false);
            rlGoodClick.setTextColor(mContext.getResources().getColor(R.color.ss_cecece));
            rlGoodClick.setCompoundDrawablesWithIntrinsicBounds(ExAndroid.getInstance(mContext).resources().getDrawable(R.drawable.view_bar_adopt_select), null, null, null);
            llGood.setOnClickListener(null);
            if (item.isThank.equals("true")) {
                llOpera.setVisibility(View.GONE);
            }
        }

        // When linkHit is false, the reply data (author id, question id, comment id,
        // mention-formatted text) is stored under R.id.comment_reply so mListener can open a reply
        // to this comment.
        if (!etvContent.linkHit) {
            NetCommentReply netCommentReply = new NetCommentReply();
            netCommentReply.replyObjId = item.repliedBy.objId;                                          // 被回复
            netCommentReply.nickName = item.repliedBy.nickName;
            netCommentReply.mQuestionId = mQuestionId;                                                  // 问题ID
            netCommentReply.mTypeComment = mTypeComment;
            netCommentReply.objId = item.objId;                                                         // 评论ID
            netCommentReply.content = SSAtStringUtil.getInstance().getAtString(item.replyDesc, item.uList);// 评论文字
            etvContent.setTag(R.id.comment_reply, netCommentReply);
            etvContent.setOnClickListener(mListener);
        }
        // When mTypeComment is 100, the same reply data is also placed on the whole content area,
        // so tapping anywhere in the row starts a reply.
        if (mTypeComment == 100) {      // 点击整个评论项都能回复
            NetCommentReply netCommentReply = new NetCommentReply();
            netCommentReply.replyObjId = item.repliedBy.objId;                                          // 被回复
            netCommentReply.nickName = item.repliedBy.nickName;
            netCommentReply.mQuestionId = mQuestionId;                                                  // 问题ID
            netCommentReply.mTypeComment = mTypeComment;
            netCommentReply.objId = item.objId;                                                         // 评论ID
            netCommentReply.content = SSAtStringUtil.getInstance().getAtString(item.replyDesc, item.uList);// 评论文字
            contentView.setTag(R.id.comment_reply, netCommentReply);
            contentView.setOnClickListener(mListener);
        }
        return convertView;
    }

    /**
     * Read on each bind, so it must be set before rows are drawn; clicks from llGood, llThank,
     * etvContent and contentView all reach this one listener.
     */
    public void setListener(View.OnClickListener mListener) {
        this.mListener = mListener;
    }

    public void setIsGood(boolean isGood) {
        this.mIsGood = isGood;
    }

    /**
     * De-duplication checks mAddList only, so an id already loaded from the server but never added
     * locally is not caught here.
     */
    public void add(NetComment item) {
        if (item != null && !isAdd(item.objId)) {
            mAddList.add(item);
            mCommentList.add(item);
        }
    }

    public void add(NetComment item, int index) {
        if (item != null && !isAdd(item.objId)) {
            mAddList.add(item);
            mCommentList.add(index, item);
        }
    }

    /**
     * Compares by objId against mAddList only; a null id throws when mAddList is non-empty.
     */
    public boolean isAdd(String id) {
        int size = mAddList.size();
        boolean isAdd = false;
        for (int i = 0; i < size; i++) {
            NetComment jItem = (NetComment)mAddList.get(i);
            if (id.equals(jItem.objId)) {
                isAdd = true;
                break;
            }
        }
        return isAdd;
    }

    /**
     * Removes only the first match and only from mCommentList; mAddList keeps the id, so a later
     * add with that id is still skipped.
     */
    public void remove(String id) {
        if (ExIs.getInstance().isEmpty(id)) {
            return;
        }
        int size = mCommentList.size();
        for (int i = 0; i < size; i++) {
            NetComment item = (NetComment)mCommentList.get(i);
            if (item.objId.equals(id)) {
                mCommentList.remove(i);
                break;
            }
        }
    }

    /**
     * Items in removeList are dropped before the merge, letting a reload replace a page in one
     * call.
     */
    public void setData(List removeList, List data) {
        if (!ExIs.getInstance().isEmpty(removeList)) {
            mCommentList.removeAll(removeList);
        }
        setData(data);
    }

    // 列表加载处理
    public void setData(List data) {
        // For each incoming comment, a locally added copy with the same objId is removed from both
        // lists, so the server copy replaces it.
        if (!ExIs.getInstance().isEmpty(data)) {
            int size = data.size();
            int allSize = mCommentList.size();
            for (int i = 0; i < size; i++) {
                NetComment iItem = (NetComment)data.get(i);
                if (iItem != null) {
                    for (int j = 0; j < mAddList.size(); j++) {
                        NetComment jItem = (NetComment)mAddList.get(j);
                        if (iItem.objId.equals(jItem.objId)) {
                            mCommentList.remove(jItem);
                            mAddList.remove(j);
                            break;
                        }
                    }

                    // allSize is taken before the loop; when the list held fewer than 20 items,
                    // any existing copy is also removed, e.g. 5 items holding A plus data holding
                    // A leaves A only once, at the end, while at 25 items only locally added
                    // duplicates are dropped.
                    if (allSize < 20) { // 先去除重复数据
                        for (int j = 0; j < mCommentList.size(); j++) {
                            NetComment jItem = (NetComment)mCommentList.get(j);
                            if (iItem.objId.equals(jItem.objId)) {
                                mCommentList.remove(jItem);
                                break;
                            }
                        }
                    }
                }
            }
            mCommentList.addAll(data);
        }
    }

    /**
     * Returns the first comment whose objId matches, or null when there is none.
     */
    public NetComment getCommentById(String id) {
        NetComment result = null;
        int size = mCommentList.size();
        for (int i = 0; i < size; i++) {
            NetComment item = (NetComment)mCommentList.get(i);
            if (item.objId.equals(id)) {
                result = item;
                break;
            }
        }
        return result;
    }

    public void update(NetComment question) {
        if (question != null) {
            int size = mCommentList.size();
            for (int i = 0; i < size; i++) {
                NetComment item = (NetComment)mCommentList.get(i);
                if (item.objId.equals(question.objId)) {
                    break;
                }
            }
        }
    }

}
