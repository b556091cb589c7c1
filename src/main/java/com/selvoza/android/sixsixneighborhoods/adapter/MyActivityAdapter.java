/*
 * Renders a list of activity entries (NetQuestion) as rows, each showing the creator, content,
 * images, adopted reply, counts, a deadline badge and participant avatars. It also shows one of
 * two action blocks: owner controls (group message, close, edit or restart) when mIsReleased is
 * true, and the user's own note and quantity otherwise. Tapping close, exit or group message
 * records the action in mStatus and the row in mCurrPos. Close and exit then confirm through
 * showDialog, which broadcasts through ActivityItemFragment; the caller later reports the outcome
 * through updatePosition, which applies it to the recorded row. The other update methods find an
 * entry by objId through getActivityId, change its fields in place and call notifyDataSetChanged.
 */
package com.selvoza.android.sixsixneighborhoods.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsano.lib.core.utils.ExAndroid;
import com.torsano.lib.core.utils.ExDevice;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.ext.widget.FlowLayout;
import com.torsano.lib.ext.widget.SeeGridView;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.callback.SSDialogCallback;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetCreateUser;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetQuestion;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetTag;
import com.selvoza.android.sixsixneighborhoods.ui.main.activity.ActivityItemFragment;
import com.selvoza.android.sixsixneighborhoods.ui.main.activity.GroupMessageActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.activity.ParticipantListActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.DetailImageActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.QuestionActivitySendActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.question.TagListQuestionActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.PersonInformationActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSExtUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSImageUtil;
import com.selvoza.android.sixsixneighborhoods.util.ext.StringUtils;
import com.selvoza.android.sixsixneighborhoods.widget.SSGenerateDialog;
import com.selvoza.android.sixsixneighborhoods.widget.SSUserIcon;
import com.selvoza.android.sixsixneighborhoods.widget.ext.CircleImageView;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 我的活动列表适配器
 * 
 */

public class MyActivityAdapter extends BaseAdapter {
    /**
     * Values for mStatus naming the last row action started. updatePosition switches on them to
     * decide how to apply the outcome to the row at mCurrPos.
     */
    private final static int EXIT = 0;
    private final static int CLOSE = 1;
    private final static int GROUP_MSG = 2;
    /**
     * The initial -1 matches no case in updatePosition, and an mCurrPos of -1 makes updatePosition
     * return before the switch, so nothing happens until a row action has been clicked.
     */
    private int mStatus = -1;
    private int mCurrPos = -1;

    /**
     * Holds the caller's list by reference, as given to setList, so the in-place edits and
     * removals below also change the caller's list.
     */
    private List<NetQuestion> mList;
    private Activity mContext;
    /**
     * Attached to each row's praise count view after the row's NetQuestion is stored as that
     * view's tag.
     */
    private OnClickListener mListener;

    /**
     * True shows the owner controls block in every row; false shows the note and purchase quantity
     * block instead.
     */
    private boolean mIsReleased;

    public MyActivityAdapter(Activity context) {
        mContext = context;
    }

    /**
     * 是否是我发布的活动 true 是自己发布的
     */
    public void setIsParticipated(boolean isReleased) {
        // Affects only rows bound after this call; rows already on screen change only after
        // notifyDataSetChanged.
        this.mIsReleased = isReleased;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows until setList supplies
        // one.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList != null ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids move whenever an entry is removed or inserted
        // above.
        return position;
    }

    /**
     * Applies the outcome of the last recorded row action. EXIT drops the row and CLOSE sets
     * activityStatus false so the row renders as ended. GROUP_MSG stores the new counts; for
     * example, pushCount 3 and totalCount 5 make the label read "... 3/5" on the next bind. Both
     * count arguments are read only in the GROUP_MSG case.
     */
    public void updatePosition(int pushCount, int totalCount) {
        if (mCurrPos == -1 || (mList == null || mList.size() == 0)) {
            return;
        }
        switch (mStatus) {
        case EXIT:
            // mCurrPos is the position captured at click time; removing it shifts every later
            // entry up by one.
            mList.remove(mCurrPos);
            notifyDataSetChanged();
            break;
        case CLOSE:
            if (mList.get(mCurrPos) != null) {
                mList.get(mCurrPos).activityStatus = false;
                notifyDataSetChanged();
            }
            break;
        case GROUP_MSG:
            if (mList.get(mCurrPos) != null) {
                mList.get(mCurrPos).pushCount = pushCount;
                mList.get(mCurrPos).totalPushCount = totalCount;
                notifyDataSetChanged();
            }
            break;
        }
    }

    /**
     * 显示对话框
     */
    private void showDialog(final String activityId, final boolean exit, String okString) {
        String message;
        if (exit) { // 退出
            message = mContext.getResources().getString(R.string.make_sure_to_exit_activity);
        } else { // 结束
            message = mContext.getResources().getString(R.string.make_sure_to_close_activity);
        }

        String cancelString = mContext.getResources().getString(R.string.layout_cannel);

        SSGenerateDialog.getInstance().showOperation(mContext, message, cancelString, okString, new SSDialogCallback() {
            @Override
            public void onClick(int type, Object arg) {
                if (type == SSDialogCallback.DIALOG_RIGHT) {
                    if (exit) { // 退出
                        ActivityItemFragment.sendExitBroadCast(mContext, activityId);
                    } else { // 结束
                        ActivityItemFragment.sendCloseBroadCast(mContext, activityId);
                    }
                }
            }
        });
    }

    /**
     * 
     * 数据设置
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep whatever the previous item set. This is why the code below resets
        // visibility, enablement, colours and listeners on every bind before applying the current
        // item.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_fsq_activity_listview, null);
        }

        // getView is only asked for positions below getCount, which is the list size, so mList is
        // not null here.
        final NetQuestion item = mList.get(position);

        RelativeLayout rlGroupFlag = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_rl_group_flag);
        // 活动标题
        EmojiconTextView etvlGroupTitle = ExAndroid.getInstance(mContext).getViewHolder(convertView,
                R.id.ifql_tv_group_title);
        // 用户icon
        SSUserIcon suiIcon = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_sui_user_icon);
        // 用户名称
        TextView tvUserName = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_tv_user_name);
        // 房号
        TextView tvUserDan = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_tv_user_dan);
        // 发布时间&发布地点
        TextView tvTime = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_tv_time);
        // 置顶标记
        TextView tvFlagTopQuestion = ExAndroid.getInstance(mContext).getViewHolder(convertView,
                R.id.ifql_tv_flag_top_question);
        // 内容
        EmojiconTextView etvContent = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_etv_content);
        // 活动结束时间
        LinearLayout llEndTime = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_ll_end_time);
        // 活动结束时间_小时
        LinearLayout llDownTime = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_ll_down_count);
        TextView tvDownHour = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_tv_down_hour);
        TextView tvDownMinute = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_tv_down_mintue);
        // 活动结束时间_天
        TextView tvDay = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_tv_day);
        TextView tvDayUnit = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_tv_day_unit);
        // 活动结束时间_已经结束
        TextView tvActivityFlag = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_tv_ac_flag);
        // 图片区
        RelativeLayout rlImages = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_ll_images);
        // GridView
        SeeGridView sgvImages = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_sgv_images);
        // ImageView
        ImageView ivImageOne = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_iv_one_image);
        // 活动（采纳）回复用户布局
        RelativeLayout rlQuestionUser = ExAndroid.getInstance(mContext).getViewHolder(convertView,
                R.id.ifql_rl_question_user);
        // 用户头像
        CircleImageView civUserIconQuestion = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.wfq_civ_user);
        // 达人标识
        ImageView ivUserVQuestion = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.wfq_iv_v);
        // 回复用户名
        TextView tvUserNameQuestion = ExAndroid.getInstance(mContext).getViewHolder(convertView,
                R.id.ifql_tv_answer_user_name);
        // 回复内容
        EmojiconTextView etvContentQuestion = ExAndroid.getInstance(mContext).getViewHolder(convertView,
                R.id.ifql_etv_answer_content);
        // 跟帖数
        TextView tvCommentNum = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_tv_comment_num);
        // 活动点赞数
        TextView tvZanNum = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_tv_zan_num);
        // 已参与的用户
        RelativeLayout rlJoin = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_rl_users);
        // 已参与
        TextView tvJoinFlag = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_tv_join_flag);
        // 展示已参与用户容器
        FlowLayout flJoinUser = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_fl_content);
        // 已参与用户
        LinearLayout llJoinNum = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_ll_join_num);
        // 参与人数
        TextView tvJoinNum = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_tv_join_num);

        // 修改布局
        View editLayout = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.my_activity_editor);
        // 备注/数量
        View noteLayout = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.activity_note_layout);
        // 群消息
        TextView groupMsgTextView = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.group_msg_send);
        // 结束
        TextView closeAcctivityTextView = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.close_parte_activity);
        // 修改/重新开始
        TextView editActivityTextView = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.activity_edit);
        // 备注
        TextView noteTextView = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.activity_note);
        // 备注内容
        TextView noteDescTextView = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.activity_note_desc);
        // 购买数量
        TextView purchaseCountTextView = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.activity_purchase_count);
        // 退出
        TextView exitActivityView = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.exit_activity);

        // Both action blocks start hidden, and only the one matching mIsReleased is shown.
        editLayout.setVisibility(View.GONE);
        noteLayout.setVisibility(View.GONE);
        if (mIsReleased) {
            editLayout.setVisibility(View.VISIBLE);
            boolean isOver = !item.activityStatus;
            // 群发消息（已发/总人数）
            groupMsgTextView.setText(mContext.getString(R.string.group_message_send) + " " + item.pushCount + "/" + item.totalPushCount);
            // Group messaging stays enabled only while sends remain and there are participants.
            // With pushCount 2, totalPushCount 5 and a non-empty uList it is enabled; at 5/5, or
            // with an empty or null uList, it is disabled.
            if (item.pushCount < item.totalPushCount && item.uList != null && item.uList.size() != 0) {
                groupMsgTextView.setEnabled(true);
            } else {
                groupMsgTextView.setEnabled(false);
            }
            // 结束/重新开始
            int day = SSExtUtil.getInstance().getDayToNow(item.deadline);
            // The activity counts as ended when the server flag is false or the day value is -1 or
            // below. In that case the close action is blanked and disabled, and the edit action is
            // relabelled as restart.
            if (isOver || day <= -1) { // 活动已结束
                closeAcctivityTextView.setText("");
                closeAcctivityTextView.setEnabled(false);
                editActivityTextView.setText(mContext.getResources().getString(R.string.activity_restart));
            } else {
                closeAcctivityTextView.setText(mContext.getResources().getString(R.string.close_parte_activity));
                closeAcctivityTextView.setEnabled(true);
                editActivityTextView.setText(mContext.getResources().getString(R.string.activity_edit));
            }
        } else {
            noteLayout.setVisibility(View.VISIBLE);
            // The note label and the note text are hidden or shown together, depending on whether
            // myNote is empty by StringUtils.isNull.
            if (StringUtils.isNull(item.myNote)) {
                noteDescTextView.setVisibility(View.GONE);
                noteTextView.setVisibility(View.GONE);
            } else {
                noteDescTextView.setVisibility(View.VISIBLE);
                noteTextView.setVisibility(View.VISIBLE);
                noteDescTextView.setText(item.myNote);
            }
            // For example, myNumber 3 shows as "x3".
            purchaseCountTextView.setText("x" + item.myNumber);
        }

        // 结束
        closeAcctivityTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mStatus = CLOSE;
                mCurrPos = position;
                showDialog(item.objId, false, mContext.getResources().getString(R.string.close_activity));
            }
        });
        // 群消息
        groupMsgTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mStatus = GROUP_MSG;
                mCurrPos = position;
                // The new counts come back through updatePosition, which runs with GROUP_MSG as
                // the recorded status.
                GroupMessageActivity.start(mContext, item.objId, item.pushCount);
            }
        });
        // 编辑
        editActivityTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as the label: the server flag or a passed deadline means restart.
                boolean isOver = !item.activityStatus || SSExtUtil.getInstance().getDayToNow(item.deadline) <= -1;
                // Ended activities open the send screen through restart; running ones open it with
                // ACTION_EDIT_ACTIVITY for editing.
                if (isOver) {
                    QuestionActivitySendActivity.restart(mContext, item.objId, 2);
                } else {
                    String action = QuestionActivitySendActivity.ACTION_EDIT_ACTIVITY;
                    QuestionActivitySendActivity.start(mContext, action, item.objId);
                }
            }
        });

        // Every optional part starts hidden, so a recycled row shows none of the previous item's
        // extras. Each part is made visible again below only when the current item has data for
        // it.
        tvUserDan.setVisibility(View.GONE);
        tvFlagTopQuestion.setVisibility(View.GONE);
        rlImages.setVisibility(View.GONE);
        rlQuestionUser.setVisibility(View.GONE);
        rlJoin.setVisibility(View.GONE);
        llEndTime.setVisibility(View.GONE);
        llDownTime.setVisibility(View.GONE);
        tvActivityFlag.setVisibility(View.GONE);
        rlGroupFlag.setVisibility(View.GONE);
        // These restore the unselected praise drawable and grey text; the selected look is applied
        // further down only when isPraise is true.
        tvZanNum.setCompoundDrawablesWithIntrinsicBounds(ExAndroid.getInstance(mContext).resources()
                .getDrawable(R.drawable.view_adopt_num), null, null, null);
        tvZanNum.setTextColor(ExAndroid.getInstance(mContext).resources().getColor(R.color.ss_a8a8a8));
        sgvImages.setClickable(false);
        sgvImages.setPressed(false);
        sgvImages.setEnabled(false);
        // Exit starts enabled on every bind; the deadline block further down disables it for ended
        // activities.
        exitActivityView.setEnabled(true);

        // Without creator images the icon is given null, and the user type badge is set only when
        // an image exists.
        if (!ExIs.getInstance().isEmpty(item.createdBy.images)) {
            suiIcon.displayImageUserIcon(item.createdBy.images.get(0).imageURL);
            suiIcon.setVisiblityByUserType(item.createdBy.userType);
        } else {
            suiIcon.displayImageUserIcon(null);
        }
        if (!ExIs.getInstance().isEmpty(item.createdBy.roomUnit)) {
            tvUserDan.setVisibility(View.VISIBLE);
            tvUserDan.setText(item.createdBy.roomUnit);
        }
        tvTime.setText(SSExtUtil.getInstance().getFriendlyTimeByUTC(item.dateCreated) + " " + item.community.communityName);
        // When the creator matches the logged-in admin user's uid, the name shows as "me" in the
        // accent colour. The room unit is hidden again, even if it was shown just above.
        if (item.createdBy.objId.equals(SSApplication.getInstance().getAdminUser().uid)) {
            tvUserName.setTextColor(ExAndroid.getInstance(mContext).resources().getColor(R.color.ss_f7744a));
            tvUserName.setText(R.string.layout_me);
            tvUserDan.setVisibility(View.GONE);
        } else {
            tvUserName.setTextColor(ExAndroid.getInstance(mContext).resources().getColor(R.color.ss_333333));
            tvUserName.setText(item.createdBy.nickName);
        }

        // 用户点击事件
        suiIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonInformationActivity.start(mContext, item.createdBy.objId, "", item.createdBy.userType);
            }
        });

        // This top flag is reset and set again from isTop in the activity section further down, so
        // that later block decides its final state.
        if (item.isTop) {
            tvFlagTopQuestion.setVisibility(View.VISIBLE);
        }
        etvContent.setText(item.desc);
        if (!ExIs.getInstance().isEmpty(item.images)) {
            rlImages.setVisibility(View.VISIBLE);

            // A single image goes into the lone ImageView at middle size. Tapping it opens
            // DetailImageActivity at index 0 with a one-element list holding the image URL.
            if (item.images.size() == 1) {
                ivImageOne.setVisibility(View.VISIBLE);
                sgvImages.setVisibility(View.GONE);

                // The placeholder colour is set first so a recycled row does not show the previous
                // item's picture until the new one is displayed.
                ivImageOne.setImageResource(R.color.ss_image_bg);
                SSImageUtil.getInstance().displayImageByNoMem(SSImageUtil.getInstance().getImageMiddle(item.images.get(0).imageURL),
                        ivImageOne);

                ivImageOne.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<String> list = new ArrayList<String>();
                        list.add(item.images.get(0).imageURL);
                        DetailImageActivity.start(mContext, 0, list);
                    }
                });
            } else {
                sgvImages.setVisibility(View.VISIBLE);
                ivImageOne.setVisibility(View.GONE);

                // Four images use a two-column grid at two thirds of the reduced width. For
                // example, a resolution width of 1080 gives (1080-180)*2/3 = 600, in integer
                // arithmetic. Any other count of two or more uses three columns at 1080-140 = 940.
                if (item.images.size() == 4) {
                    sgvImages.setNumColumns(2);
                    ViewGroup.LayoutParams params = sgvImages.getLayoutParams();
                    params.width = (ExDevice.getInstance().getResolutionWidth(mContext) - 180) * 2 / 3;
                    sgvImages.setLayoutParams(params);
                } else {
                    sgvImages.setNumColumns(3);
                    ViewGroup.LayoutParams params = sgvImages.getLayoutParams();
                    params.width = ExDevice.getInstance().getResolutionWidth(mContext) - 140;
                    sgvImages.setLayoutParams(params);
                }

                // A new image adapter is built on each bind, so the grid always reflects this
                // item's image list.
                QListImageAdapter adapter = new QListImageAdapter(mContext, item.images);
                sgvImages.setAdapter(adapter);
            }
        }

        // The adopted reply block appears only when a reply with a non-empty objId exists.
        if (item.adoptedReply != null && !StringUtils.isNull(item.adoptedReply.objId)) {
            rlQuestionUser.setVisibility(View.VISIBLE);
            if (!ExIs.getInstance().isEmpty(item.adoptedReply.repliedBy.images)) {
                SSImageUtil.getInstance().displayImageUserByOptionsAndSize(item.adoptedReply.repliedBy.images.get(0).imageURL,
                        civUserIconQuestion);
            }
            // "talent" users get the badge. Other users get INVISIBLE rather than GONE, so the
            // badge keeps its space in the layout.
            if (item.adoptedReply.repliedBy.userType.equals("talent")) {
                ivUserVQuestion.setVisibility(View.VISIBLE);
            } else {
                ivUserVQuestion.setVisibility(View.INVISIBLE);
            }

            // 回复用户事件
            civUserIconQuestion.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PersonInformationActivity.start(mContext, item.adoptedReply.repliedBy.objId, "", item.adoptedReply.repliedBy.userType);
                }
            });

            tvUserNameQuestion.setText(item.adoptedReply.repliedBy.nickName);
            etvContentQuestion.setText(item.adoptedReply.replyDesc);
        }

        if (!ExIs.getInstance().isEmpty(item.tag)) {
            int size = item.tag.size();

            for (int i = 0; i < size; i++) {
                final NetTag tag = item.tag.get(i);
                View layout = LayoutInflater.from(mContext).inflate(R.layout.item_fsq_question_tag_textview, null);

                TextView tvTab = (TextView) layout.findViewById(R.id.ifqtt_tv_tag);
                tvTab.setText(tag.value);

                layout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TagListQuestionActivity.start(mContext, tag.value, tag.objId);
                    }
                });
            }
        }

        tvCommentNum.setVisibility(View.VISIBLE);
        tvZanNum.setVisibility(View.VISIBLE);
        tvCommentNum.setText(SSExtUtil.getInstance().dealEmptyAnd0(item.replyCountStr));
        tvZanNum.setText(SSExtUtil.getInstance().dealEmptyAnd0(item.praiseCount));
        if (item.isPraise) {
            tvZanNum.setCompoundDrawablesWithIntrinsicBounds(
                    ExAndroid.getInstance(mContext).resources().getDrawable(R.drawable.view_adopt_num_sel), null, null, null);
            tvZanNum.setTextColor(ExAndroid.getInstance(mContext).resources().getColor(R.color.ss_f7744a));
        }
        // The row's entry is stored as the tag so mListener can tell which NetQuestion's praise
        // count was tapped.
        tvZanNum.setTag(item);
        tvZanNum.setOnClickListener(mListener);

        // 活动
        tvFlagTopQuestion.setVisibility(View.GONE);
        rlGroupFlag.setVisibility(View.VISIBLE);
        if (item.isTop) { // 置顶
            tvFlagTopQuestion.setVisibility(View.VISIBLE);
        } else {
            tvFlagTopQuestion.setVisibility(View.GONE);
        }
        // For activityType 1, the title is cleared and then built by getTypeByCategory from the
        // category, type and title. Other types get the plain title with setUserDef(false).
        if (item.activityType == 1) {
            etvlGroupTitle.setText("");
            SSExtUtil.getInstance().getTypeByCategory(mContext, etvlGroupTitle, item.category, item.activityType, item.title);
        } else {
            etvlGroupTitle.setUserDef(false);
            etvlGroupTitle.setText(item.title);
        }
        etvContent.setText(item.desc);

        // The deadline badge is chosen as follows. With no deadline, neither the countdown nor the
        // ended badge is shown. With activityStatus false, the ended badge is shown whatever the
        // date. Otherwise a day value of -1 or below also shows the ended badge, 1 shows hours and
        // minutes, and any other value, including 0, shows the day count.
        if (ExIs.getInstance().isEmpty(item.deadline)) { // 无结束时间
            llEndTime.setVisibility(View.GONE);
            tvActivityFlag.setVisibility(View.GONE);
        } else {
            if (!item.activityStatus) {
                // 已结束
                exitActivityView.setEnabled(false);

                llEndTime.setVisibility(View.GONE);
                tvActivityFlag.setVisibility(View.VISIBLE);
                tvActivityFlag.setText(R.string.layout_question_the_ended);
                tvActivityFlag.setBackgroundResource(R.drawable.shape_button_f7744a_question_activity_flag_end);
                tvActivityFlag.setTextColor(Color.WHITE);
            } else {
                int day = SSExtUtil.getInstance().getDayToNow(item.deadline);
                if (day <= -1) { // 已过截止时间
                    // 已结束
                    exitActivityView.setEnabled(false);

                    llEndTime.setVisibility(View.GONE);
                    tvActivityFlag.setVisibility(View.VISIBLE);
                    tvActivityFlag.setText(R.string.layout_question_the_ended);
                    tvActivityFlag.setBackgroundResource(R.drawable.shape_button_f7744a_question_activity_flag_end);
                    tvActivityFlag.setTextColor(Color.WHITE);
                } else { // 未结束
                    llEndTime.setVisibility(View.VISIBLE);
                    if (day == 1) { // 一天内结束
                        llDownTime.setVisibility(View.VISIBLE);
                        tvDay.setVisibility(View.GONE);
                        tvDayUnit.setVisibility(View.GONE);

                        // Worked example: 5,430,000 ms gives 5430 seconds, so hour = 5430/3600 = 1
                        // and minute = 5430%3600/60 = 30, shown as "01" and "30".
                        long time = SSExtUtil.getInstance().getDayToNewMillis(item.deadline) / 1000;
                        int hour = (int) (time / 3600);
                        int minute = (int) (time % 3600 / 60);
                        // Single digits get a leading zero; values of ten or more are shown
                        // unchanged.
                        tvDownHour.setText((hour < 10 ? ("0" + hour) : ("" + hour)));
                        tvDownMinute.setText((minute < 10 ? ("0" + minute) : ("" + minute)));
                    } else {
                        tvDayUnit.setVisibility(View.VISIBLE);
                        tvDay.setVisibility(View.VISIBLE);
                        llDownTime.setVisibility(View.GONE);
                        // For example, a day value of 3 shows "3" next to the day unit.
                        tvDay.setText("" + day);
                    }
                }
            }

        }

        exitActivityView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mStatus = EXIT;
                mCurrPos = position;
                showDialog(item.objId, true, mContext.getResources().getString(R.string.quit_activity));
            }
        });

        // Avatars are cleared before refilling so a recycled row does not pile up the previous
        // item's participants. With no participants the container is left as it was, but rlJoin
        // stays hidden from the reset above.
        if (!ExIs.getInstance().isEmpty(item.uList)) {
            rlJoin.setVisibility(View.VISIBLE);
            llJoinNum.setVisibility(View.VISIBLE);
            flJoinUser.setVisibility(View.VISIBLE);
            int size = item.uList.size();
            flJoinUser.removeAllViews();

            for (int i = 0; i < size; i++) {
                final NetCreateUser user = item.uList.get(i);
                View layout = LayoutInflater.from(mContext).inflate(R.layout.item_fsq_question_user_imageview, null);

                CircleImageView civIcon = (CircleImageView) layout.findViewById(R.id.wfq_civ_user);
                ImageView ivV = (ImageView) layout.findViewById(R.id.wfq_iv_v);

                // A participant without images keeps the default of the freshly inflated view.
                if (!ExIs.getInstance().isEmpty(user.images)) {
                    SSImageUtil.getInstance().displayImageByOptions(SSImageUtil.getInstance().getImageMiddle(user.images.get(0).imageURL),
                            civIcon);
                }
                // "talent" participants get the badge. Others get INVISIBLE, which keeps their
                // avatars evenly sized.
                if (user.userType.equals("talent")) {
                    ivV.setVisibility(View.VISIBLE);
                } else {
                    ivV.setVisibility(View.INVISIBLE);
                }

                layout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PersonInformationActivity.start(mContext, user.objId, "", user.userType);
                    }
                });

                flJoinUser.addView(layout);
            }

            tvJoinNum.setText(item.partakeNum);
        }

        // This is attached on every bind, but it can only be tapped when rlJoin is visible, which
        // happens only when uList is non-empty.
        rlJoin.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ParticipantListActivity.start(mContext, item.objId, item.createdBy.objId);
            }
        });
        return convertView;
    }

    /**
     * Only rows bound after this call receive the listener; rows bound earlier keep the one they
     * were given.
     */
    public void setListener(OnClickListener listener) {
        this.mListener = listener;
    }

    /**
     * 
     * 根据Id匹配item对应对象
     */
    public NetQuestion getQuestionById(String id) {
        int size = mList.size();
        NetQuestion item;
        NetQuestion result = null;

        for (int i = 0; i < size; i++) {
            item = mList.get(i);
            if (item.objId.equals(id)) {
                result = item;
                break;
            }
        }

        return result;
    }

    /**
     * 
     * 删除活动
     */
    public void deleteActivity(String activityId) {
        if (mList == null || mList.size() == 0) {
            return;
        }

        int size = mList.size();
        NetQuestion item;

        // The loop stops right after the removal, so it never reads beyond the shortened list with
        // the stale size.
        for (int i = 0; i < size; i++) {
            item = mList.get(i);
            if (item.objId.equals(activityId)) {
                mList.remove(item);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * 
     * 修改活动
     */
    public void updateActivity(String activityId, NetQuestion item) {
        // Only deadline, images and desc are copied from the given item; its other fields are
        // ignored. Nothing happens when the id is not in the list.
        int pos = getActivityId(activityId);

        if (pos != -1) {
            NetQuestion question = mList.get(pos);
            question.deadline = item.deadline;
            question.images = item.images;
            question.desc = item.desc;

            notifyDataSetChanged();
        }
    }

    /**
     * 
     * 修改用户备注
     */
    public void updateActivityPartiStatus(String activityId, NetQuestion item) {
        // Copies only the user's note and purchase quantity, which feed the non-owner block in
        // getView.
        int pos = getActivityId(activityId);

        if (pos != -1) {
            NetQuestion question = mList.get(pos);
            question.myNote = item.myNote;
            question.myNumber = item.myNumber;
            notifyDataSetChanged();
        }
    }

    /**
     * 
     * 插入列表数据
     */
    public void setList(List<NetQuestion> list) {
        // The list is stored without notifying, so the view refreshes only when the caller calls
        // notifyDataSetChanged.
        mList = list;
    }

    /**
     * 
     * 添加活动
     */
    public void addActivity(NetQuestion item) {
        // Inserts at the top, which shifts every existing position down by one. A null item is
        // ignored, and mList must already be set.
        if (item != null) {
            mList.add(0, item);
            notifyDataSetChanged();
        }
    }

    /**
     * 
     * 根据id得到位置
     */
    private int getActivityId(String activityId) {
        // getActivityId returns the index of the first entry whose objId matches, or -1 for a null
        // or empty list or no match. Every update method skips its change on -1.
        if (mList == null || mList.size() == 0) {
            return -1;
        }

        NetQuestion item;
        int size = mList.size();
        int pos = -1;

        for (int i = 0; i < size; i++) {
            item = mList.get(i);
            if (item.objId.equals(activityId)) {
                pos = i;
                break;
            }
        }

        return pos;
    }

    /**
     * 
     * 活动评论数量
     */
    public void updateCommentCount(String questionId, String commentCount) {
        int pos = getActivityId(questionId);

        if (pos != -1) {
            NetQuestion question = mList.get(pos);
            // The count is stored as given; getView passes it through dealEmptyAnd0 before showing
            // it.
            question.replyCountStr = commentCount;
            notifyDataSetChanged();
        }
    }

    /**
     * 
     * 活动点赞数
     */
    public void updatePraiseCount(String questionId, String praiseCount, boolean ispraise) {
        int pos = getActivityId(questionId);

        if (pos != -1) {
            NetQuestion question = mList.get(pos);
            // Stores the new count and whether the current user has praised the entry. isPraise
            // chooses the selected drawable and accent colour on the next bind.
            question.praiseCount = praiseCount;
            question.isPraise = ispraise;
            notifyDataSetChanged();
        }
    }
}
