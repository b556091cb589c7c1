/*
 * Binds a list of NetQuestion entries to reusable ListView rows, filling in each row's author,
 * time, text, images, adopted reply, tags, counts and, for activity posts, the deadline and
 * participants. getView first hides every optional section, then shows only those the current item
 * needs, because a recycled row still carries the previous item's state. Two lists are kept: mList
 * holds the rows on screen, and mAddList records items inserted locally through add, addNew or
 * addCache. setData uses mAddList to drop a local copy when an item with the same objId arrives
 * later. Of the mutators, only deleteActivity calls notifyDataSetChanged itself, so callers must
 * refresh the list after the others.
 */
package com.selvoza.android.sixsixneighborhoods.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsano.lib.core.utils.ExAndroid;
import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExDevice;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.ext.widget.FlowLayout;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetCreateUser;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetQuestion;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetTag;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.DetailImageActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.question.TagListQuestionActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.PersonInformationActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSExtUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSImageUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSQuestionUtil;
import com.selvoza.android.sixsixneighborhoods.widget.QImgGridLayout;
import com.selvoza.android.sixsixneighborhoods.widget.SSUserIcon;
import com.selvoza.android.sixsixneighborhoods.widget.ext.CircleImageView;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

public class QuestionAdapter extends BaseAdapter {

    public static final String TAG = QuestionAdapter.class.getSimpleName();

    private Context mContext;

    /**
     * Rows shown by the adapter, as NetQuestion objects in a raw List. The constructor keeps the
     * caller's list instance, so every add or remove here also changes that list.
     */
    private List mList;

    /**
     * Items inserted locally and not yet matched by data from setData. When setData receives an
     * item with the same objId, the matching entry is removed from both this list and mList.
     */
    private List mAddList;

    private LayoutInflater mInflater;

    /**
     * Either TYPE_DEFAULT or TYPE_SHOW_QUESTION_FLAG. The flag mode adds the question icon with
     * indented text, and sends activity titles through the styled helper instead of plain text.
     */
    private int mType = 0;

    /**
     * Shared click handler from setListener, attached to the praise count and the content text.
     * Both views are tagged with their NetQuestion so the handler can read it back with
     * v.getTag().
     */
    private View.OnClickListener mListener;

    public static final int TYPE_DEFAULT = 0;

    public static final int TYPE_SHOW_QUESTION_FLAG = 1;

    /**
     * Used only when isOther is true: rows whose author objId equals this id show a fixed
     * highlighted string in place of the nickname.
     */
    private String mUserId;

    /**
     * Chooses how names are shown. True compares authors with mUserId and never shows the room
     * unit. False compares them with the logged-in admin user's uid.
     */
    private boolean isOther = false;

    /**
     * Only mAddList is created here. The list and the type are taken as given, and the listener
     * and the other-user mode are set later through their setters.
     */
    public QuestionAdapter(Context context, List list, int type) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mList = list;
        mType = type;
        mAddList = new ArrayList();
    }

    public void setOther(boolean isOther, String userId) {
        this.isOther = isOther;
        this.mUserId = userId;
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
        // The position doubles as the id, so ids move whenever items are inserted or removed
        // before a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is. Any view that a later branch can show must therefore be
        // reset below.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_fsq_question_listview, null);
        }

        final NetQuestion item = (NetQuestion) mList.get(position);

        final RelativeLayout rlGroupFlag = (RelativeLayout) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_rl_group_flag);
        final EmojiconTextView etvlGroupTitle = (EmojiconTextView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_tv_group_title);

        final SSUserIcon suiIcon = (SSUserIcon) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_sui_user_icon);
        final TextView tvUserName = (TextView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_tv_user_name);
        final TextView tvUserRole = (TextView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_tv_user_role);
        final TextView tvUserDan = (TextView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_tv_user_dan);
        final TextView tvTime = (TextView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_tv_time);
        final TextView tvFlagTopQuestion = (TextView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_tv_flag_top_question);

        final EmojiconTextView etvContent = (EmojiconTextView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_etv_content);
        final ImageView etvFlag = (ImageView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_etv_flag);
        final TextView tvFlagContentMore = (TextView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_tv_content_more);
        final LinearLayout llEndTime = (LinearLayout) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_ll_end_time);
        final LinearLayout llDownTime = (LinearLayout) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_ll_down_count);
        final TextView tvDownHour = (TextView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_tv_down_hour);
        final TextView tvDownMinute = (TextView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_tv_down_mintue);
        final TextView tvDay = (TextView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_tv_day);
        final TextView tvDayUnit = (TextView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_tv_day_unit);
        final TextView tvActivityFlag = (TextView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_tv_ac_flag);

        final RelativeLayout rlImages = (RelativeLayout) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_ll_images);
        final QImgGridLayout sgvImages = (QImgGridLayout) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_sgv_images);
        final ImageView ivImageOne = (ImageView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_iv_one_image);

        final RelativeLayout rlQuestionUser = (RelativeLayout) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_rl_question_user);
        final CircleImageView civUserIconQuestion = (CircleImageView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.wfq_civ_user);
        final ImageView ivUserVQuestion = (ImageView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.wfq_iv_v);
        final TextView tvUserNameQuestion = (TextView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_tv_answer_user_name);
        final EmojiconTextView etvContentQuestion = (EmojiconTextView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_etv_answer_content);

        final TextView tvCommentNum = (TextView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_tv_comment_num);
        final TextView tvZanNum = (TextView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_tv_zan_num);

        final RelativeLayout rlJoin = (RelativeLayout) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_rl_users);
        final TextView tvJoinFlag = (TextView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_tv_join_flag);
        final FlowLayout flJoinUser = (FlowLayout) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_fl_content);
        final LinearLayout llJoinNum = (LinearLayout) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_ll_join_num);
        final TextView tvJoinNum = (TextView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_tv_join_num);

        // Resets every optional section and the praise styling to its default. Without this, a
        // reused row could keep the countdown, images or badges of the item it showed before.
        tvUserRole.setVisibility(View.GONE);
        tvUserDan.setVisibility(View.GONE);
        tvFlagTopQuestion.setVisibility(View.GONE);
        rlImages.setVisibility(View.GONE);
        rlQuestionUser.setVisibility(View.GONE);
        rlJoin.setVisibility(View.GONE);
        llEndTime.setVisibility(View.GONE);
        llDownTime.setVisibility(View.GONE);
        tvActivityFlag.setVisibility(View.GONE);
        rlGroupFlag.setVisibility(View.GONE);
        tvZanNum.setCompoundDrawablesWithIntrinsicBounds(ExAndroid.getInstance(mContext).resources().getDrawable(R.drawable.view_adopt_num), null, null, null);
        tvZanNum.setTextColor(ExAndroid.getInstance(mContext).resources().getColor(R.color.ss_a8a8a8));

        // The multi-image grid is made non-clickable, unpressed and disabled, so the grid itself
        // does not respond to clicks on the row.
        sgvImages.setClickable(false);
        sgvImages.setPressed(false);
        sgvImages.setEnabled(false);

        //头像
        if (!ExIs.getInstance().isEmpty(item.createdBy.images)) {
            // Only the first image is used as the avatar. With no images, the default icon shows.
            suiIcon.displayImageUserIcon(item.createdBy.images.get(0).imageURL);
        } else {
            suiIcon.displayImageUserIcon(null);
        }
        // The row's item is stored as the icon's tag. The click reads it back and opens the
        // author's profile with their objId and userType, and a null tag does nothing.
        suiIcon.setVisiblityByUserType(item.createdBy.userType);
        suiIcon.setTag(item);
        suiIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetQuestion temp = (NetQuestion) v.getTag();
                if (temp != null) {
                    PersonInformationActivity.start((Activity) mContext, temp.createdBy.objId, "",temp.createdBy.userType);
                }
            }
        });

        //时间
        tvTime.setText(SSExtUtil.getInstance().getFriendlyTimeByUTC(item.dateCreated) + "  " + item.community.communityName);

        //任务和问题的单元
        if (!isOther) {
            // The room unit is shown only in own-feed mode and only when it is not empty. The name
            // branch below hides it again when the author is the logged-in user.
            if (!ExIs.getInstance().isEmpty(item.createdBy.roomUnit)) {
                tvUserDan.setVisibility(View.VISIBLE);
                tvUserDan.setText(item.createdBy.roomUnit);
            }
        }

        //用户名
        if (isOther) {
            // In other-user mode, a row written by the user given in setOther shows the
            // participation string in highlight color. Any other author shows their nickname in
            // the normal color.
            if (item.createdBy.objId.equals(mUserId)) {
                tvUserName.setTextColor(ExAndroid.getInstance(mContext).resources().getColor(R.color.ss_f7744a));
                tvUserName.setText(R.string.person_is_parti);
            } else {
                tvUserName.setTextColor(ExAndroid.getInstance(mContext).resources().getColor(R.color.ss_333333));
                tvUserName.setText(item.createdBy.nickName);
            }
        } else {
            // In own-feed mode, a row written by the logged-in user shows the "me" string in
            // highlight color and hides the unit. Other authors show their nickname.
            if (item.createdBy.objId.equals(SSApplication.getInstance().getAdminUser().uid)) {
                tvUserName.setTextColor(ExAndroid.getInstance(mContext).resources().getColor(R.color.ss_f7744a));
                tvUserName.setText(R.string.layout_me);
                tvUserDan.setVisibility(View.GONE);
            } else {
                tvUserName.setTextColor(ExAndroid.getInstance(mContext).resources().getColor(R.color.ss_333333));
                tvUserName.setText(item.createdBy.nickName);
            }
        }

        // Pinned posts show the top flag. Activity posts recompute this flag again further down.
        if (item.isTop) {
            tvFlagTopQuestion.setVisibility(View.VISIBLE);
        }

        etvContent.setMovementMethod(EmojiconTextView.LocalLinkMovementMethod.getInstance());
        etvContent.setEllipsize(TextUtils.TruncateAt.END);
        // The category-specific styling is applied first, and the text set just below then
        // overwrites the content.
        SSExtUtil.getInstance().getTypeByCategory(mContext, etvContent, item.category, item.desc);
        etvContent.setUserDef(false);
        // In flag mode, question categories show the flag icon and prefix the description with
        // twelve spaces. Every other case shows the plain description and hides the icon.
        if (mType == TYPE_SHOW_QUESTION_FLAG && SSQuestionUtil.getInstance().isQuestion(item.category)) {
            etvFlag.setVisibility(View.VISIBLE);
            etvContent.setText("            " + item.desc);
        } else {
            etvContent.setText(item.desc);
            etvFlag.setVisibility(View.GONE);
        }

        // The line count is known only after layout, so the check is posted to run later. For
        // example, a description that wraps to 4 lines shows the "more" marker, and one of 3 lines
        // hides it.
        etvContent.post(new Runnable() {
            @Override
            public void run() {
                if (etvContent.getLineCount() > 3) {
                    tvFlagContentMore.setVisibility(View.VISIBLE);
                } else {
                    tvFlagContentMore.setVisibility(View.GONE);
                }
            }
        });


        //图片
        if (!ExIs.getInstance().isEmpty(item.images)) {
            rlImages.setVisibility(View.VISIBLE);
            int screenWidth = ExDevice.getInstance().getResolutionWidth((Activity) mContext);
            if (item.images.size() == 1) {
                ivImageOne.setVisibility(View.VISIBLE);
                sgvImages.setVisibility(View.GONE);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ivImageOne.getLayoutParams();
                int w = (screenWidth - ExConvert.getInstance().getDip2Px(mContext, 40.0F)) / 2;
                lp.width = w;
                lp.height = w;
                // The background color is set first, so the square shows it while the middle-size
                // image loads instead of the previous row's picture.
                ivImageOne.setImageResource(R.color.ss_image_bg);
                SSImageUtil.getInstance().displayImageByNoMem(SSImageUtil.getInstance().getImageMiddle(item.images.get(0).imageURL), ivImageOne);
                ivImageOne.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the image viewer at index 0 with a one-element list holding the
                        // full image URL.
                        ArrayList<String> images = new ArrayList<>();
                        images.add(item.images.get(0).imageURL);
                        DetailImageActivity.start((Activity) mContext, 0, images);
                    }
                });
            } else {
                sgvImages.setVisibility(View.VISIBLE);
                ivImageOne.setVisibility(View.GONE);
                sgvImages.updateItem(item.images);
            }
        }


        // The adopted reply block is shown only when a reply object exists and its objId is not
        // empty. Its avatar is loaded only if the replier has images.
        if (item.adoptedReply != null && !ExIs.getInstance().isEmpty(item.adoptedReply.objId)) {
            rlQuestionUser.setVisibility(View.VISIBLE);

            if (!ExIs.getInstance().isEmpty(item.adoptedReply.repliedBy.images)) {
                SSImageUtil.getInstance().displayImageUserByOptionsAndSize(item.adoptedReply.repliedBy.images.get(0).imageURL, civUserIconQuestion);
            }
            // The "talent" user type shows the V badge. Other types use INVISIBLE, not GONE, so
            // the badge keeps its space in the layout.
            if (item.adoptedReply.repliedBy.userType.equals("talent")) {
                ivUserVQuestion.setVisibility(View.VISIBLE);
            } else {
                ivUserVQuestion.setVisibility(View.INVISIBLE);
            }
            civUserIconQuestion.setTag(item);
            civUserIconQuestion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NetQuestion temp = (NetQuestion) v.getTag();
                    if (temp != null) {
                        PersonInformationActivity.start((Activity) mContext, temp.adoptedReply.repliedBy.objId, "", temp.adoptedReply.repliedBy.userType);
                    }
                }
            });
            tvUserNameQuestion.setText(item.adoptedReply.repliedBy.nickName);
            etvContentQuestion.setText(item.adoptedReply.replyDesc);
        }

        // For each tag, its own tag view is inflated and labelled with the tag value. A click
        // opens the tag's question list using the tag's value and objId.
        if (!ExIs.getInstance().isEmpty(item.tag)) {
            int size = item.tag.size();
            for (int i = 0; i < size; i++) {
                final NetTag tag = item.tag.get(i);
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_fsq_question_tag_textview, null);
                TextView tvTab = (TextView) view.findViewById(R.id.ifqtt_tv_tag);
                tvTab.setText(tag.value);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TagListQuestionActivity.start((Activity) mContext, tag.value, tag.objId);
                    }
                });
            }
        }

        tvCommentNum.setVisibility(View.VISIBLE);
        // The reply count goes through dealEmptyAnd0. When the result is empty, the row shows the
        // plain "comment" label instead of a number.
        String replayNum = SSExtUtil.getInstance().dealEmptyAnd0(item.replyCountStr);
        if (ExIs.getInstance().isEmpty(replayNum)) {
            tvCommentNum.setText(R.string.comment);
        } else {
            tvCommentNum.setText(replayNum);
        }

        // Same rule for praise: an empty result from dealEmptyAnd0 shows the "zan" label instead
        // of a count.
        String praiseCount = SSExtUtil.getInstance().dealEmptyAnd0(item.praiseCount);
        tvZanNum.setVisibility(View.VISIBLE);
        if (ExIs.getInstance().isEmpty(praiseCount)) {
            tvZanNum.setText(R.string.layout_zan);
        } else {
            tvZanNum.setText(praiseCount);
        }

        // If the current user has praised the post, the selected icon and the highlight color are
        // used. Otherwise the defaults from the reset above are set again.
        if (item.isPraise) {
            tvZanNum.setCompoundDrawablesWithIntrinsicBounds(ExAndroid.getInstance(mContext).resources().getDrawable(R.drawable.view_adopt_num_sel), null, null, null);
            tvZanNum.setTextColor(ExAndroid.getInstance(mContext).resources().getColor(R.color.ss_f7744a));
        } else {
            tvZanNum.setCompoundDrawablesWithIntrinsicBounds(ExAndroid.getInstance(mContext).resources().getDrawable(R.drawable.view_adopt_num), null, null, null);
            tvZanNum.setTextColor(ExAndroid.getInstance(mContext).resources().getColor(R.color.ss_a8a8a8));
        }

        // Both views are tagged with the item before they get the shared listener, which tells
        // them apart by the clicked view.
        tvZanNum.setTag(item);
        tvZanNum.setOnClickListener(mListener);

        etvContent.setMovementMethod(EmojiconTextView.LocalLinkMovementMethod.getInstance());
        etvContent.setTag(item);
        etvContent.setOnClickListener(mListener);

        //活动类型
        if (SSQuestionUtil.getInstance().getTypeByCategory(item.category) == 5) {
            tvFlagTopQuestion.setVisibility(View.GONE);
            rlGroupFlag.setVisibility(View.VISIBLE);
            //置顶
            if (item.isTop) {
                tvFlagTopQuestion.setVisibility(View.VISIBLE);
            } else {
                tvFlagTopQuestion.setVisibility(View.GONE);
            }
            //标题
            if (mType != TYPE_SHOW_QUESTION_FLAG && item.activityType != 1) {
                etvlGroupTitle.setUserDef(false);
                etvlGroupTitle.setText(item.title);
            } else {
                etvlGroupTitle.setText("");
                SSExtUtil.getInstance().getTypeByCategory(mContext, etvlGroupTitle, item.category, item.activityType, item.title);
            }
            //活动详情
            if (item.activityStatus && !ExIs.getInstance().isEmpty(item.deadline)) {
                int day = SSExtUtil.getInstance().getDayToNow(item.deadline);
                if (day > -1) {
                    llEndTime.setVisibility(View.VISIBLE);
                    // When the count is 1, an hour:minute countdown is shown instead of a day
                    // number. For example, 5,400,000 ms gives 5400 s, hour = 1 and minute = 30,
                    // which are shown as "01" and "30".
                    if (day == 1) {
                        llDownTime.setVisibility(View.VISIBLE);
                        tvDay.setVisibility(View.GONE);
                        tvDayUnit.setVisibility(View.GONE);
                        long times = SSExtUtil.getInstance().getDayToNewMillis(item.deadline) / 1000;
                        int hour = (int) (times / 3600);
                        int minute = (int) ((times % 3600) / 60);
                        tvDownHour.setText(hour < 10 ? "0" + hour : "" + hour);
                        tvDownMinute.setText(minute < 10 ? "0" + minute : "" + minute);
                    } else {
                        tvDayUnit.setVisibility(View.VISIBLE);
                        tvDay.setVisibility(View.VISIBLE);
                        llDownTime.setVisibility(View.GONE);
                        // Counts other than 1, including 0, show the number of days with its unit.
                        tvDay.setText(day + "");
                    }
                } else {
                    llEndTime.setVisibility(View.GONE);
                    tvActivityFlag.setVisibility(View.VISIBLE);
                    tvActivityFlag.setText(R.string.layout_question_the_ended);
                }
            } else {
                llEndTime.setVisibility(View.GONE);
                tvActivityFlag.setVisibility(View.VISIBLE);
                tvActivityFlag.setText(R.string.layout_question_the_ended);
            }

            //参与人数
            if (!ExIs.getInstance().isEmpty(item.uList)) {
                rlJoin.setVisibility(View.VISIBLE);
                llJoinNum.setVisibility(View.VISIBLE);
                flJoinUser.setVisibility(View.VISIBLE);
                int size = item.uList.size();
                flJoinUser.removeAllViews();
                for (int i = 0; i < size; i++) {
                    final NetCreateUser user = item.uList.get(i);
                    View view = LayoutInflater.from(mContext).inflate(R.layout.item_fsq_question_user_imageview, null);
                    CircleImageView civIcon = (CircleImageView) view.findViewById(R.id.wfq_civ_user);
                    ImageView ivV = (ImageView) view.findViewById(R.id.wfq_iv_v);
                    if (!ExIs.getInstance().isEmpty(user.images)) {
                        SSImageUtil.getInstance().displayImageUserByOptionsAndSize(user.images.get(0).imageURL, civIcon);
                    }

                    // Same badge rule as the adopted reply: "talent" shows the V badge, and any
                    // other type hides it while keeping its space.
                    if (user.userType.equals("talent")) {
                        ivV.setVisibility(View.VISIBLE);
                    } else {
                        ivV.setVisibility(View.INVISIBLE);
                    }
                    civIcon.setTag(user);
                    civIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NetCreateUser temp = (NetCreateUser) v.getTag();
                            if (temp != null) {
                                PersonInformationActivity.start((Activity) mContext, temp.objId, "", temp.userType);
                            }
                        }
                    });
                    flJoinUser.addView(view);
                }
                // The participant count comes from partakeNum as given, not from the size of
                // uList.
                tvJoinNum.setText(item.partakeNum);
            }
        }
        return convertView;
    }

    /**
     * Must be set before the rows are bound, because getView attaches mListener at bind time.
     */
    public void setListener(View.OnClickListener listener) {
        mListener = listener;
    }

    /**
     * Appends the item and also records it as local, so a later setData can replace it. A null
     * item is ignored.
     */
    public void add(NetQuestion item) {
        if (item != null) {
            mAddList.add(item);
            mList.add(item);
        }
    }

    /**
     * Inserts at the given index. A negative index or one greater than the list size makes
     * List.add throw IndexOutOfBoundsException.
     */
    public void add(NetQuestion item, int location) {
        if (item != null) {
            mAddList.add(item);
            mList.add(location,item);
        }
    }

    /**
     * Records the item only as local, without showing it. A later setData carrying the same objId
     * clears that record.
     */
    public void addCache(NetQuestion item) {
        if (item != null) {
            mAddList.add(item);
        }
    }

    /**
     * Inserts the item just before the first post that is not pinned, keeping pinned posts at the
     * top, and returns that index. For [top, top, normal], the index is 2. If the list is empty or
     * all pinned, the item is appended at the old size. For null, nothing changes and 0 is
     * returned.
     */
    public int addNew(NetQuestion item) {
        int location = 0;
        if (item != null) {
            int size = mList.size();
            location = size;
            for(int i = 0 ; i < size ; i ++){
                NetQuestion question = (NetQuestion)mList.get(i);
                if(!question.isTop){
                    mList.add(i,item);
                    location = i;
                    break;
                }
            }
            if (location == size) {
                mList.add(item);
            }
            mAddList.add(item);
        }
        return location;
    }

    /**
     * Removes only the first row whose objId matches. The break matters because the loop bound was
     * read before the removal. An empty id leaves the list unchanged.
     */
    public void remove(String questionId) {
        if (!ExIs.getInstance().isEmpty(questionId)) {
            int length = mList.size();
            for (int i = 0; i < length; i++) {
                NetQuestion item = (NetQuestion) mList.get(i);
                if (item.objId.equals(questionId)) {
                    mList.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Only the visible rows are cleared. The local records in mAddList stay, so setData can still
     * match them later.
     */
    public void clear() {
        mList.clear();
    }

    /**
     * removeAll matches the entries to drop through NetQuestion's equals. After that, the new page
     * is merged in as described below.
     */
    public void setData(List removeList, List list) {
        if (!ExIs.getInstance().isEmpty(removeList)) {
            mList.removeAll(removeList);
        }
        setData(list);
    }

    /**
     * For each incoming non-null item, the first local record with the same objId is removed from
     * both mList and mAddList. All incoming items are then appended. For example, if addNew put
     * item A at the top and A later arrives in a page, the local A is removed and the page's A is
     * appended. An empty list leaves everything unchanged.
     */
    public void setData(List list) {
        if (!ExIs.getInstance().isEmpty(list)) {
            int size = list.size();
            NetQuestion iObj;
            NetQuestion jObj;
            for (int i = 0; i < size; i++) {
                iObj = (NetQuestion) list.get(i);
                if (iObj != null) {
                    for (int j = 0; j < mAddList.size(); j++) {
                        jObj = (NetQuestion) mAddList.get(j);
                        if (iObj.objId.equals(jObj.objId)) {
                            mList.remove(jObj);
                            mAddList.remove(j);
                            break;
                        }
                    }
                }
            }
            mList.addAll(list);
        }
    }

    /**
     * Linear search by objId that returns the first match, or null when no row matches.
     */
    public NetQuestion getQuestionById(String id) {
        int size = mList.size();
        NetQuestion dest = null;
        for (int i = 0; i < size; i++) {
            NetQuestion item = (NetQuestion) mList.get(i);
            if (item.objId.equals(id)) {
                dest = (NetQuestion) mList.get(i);
                break;
            }
        }
        return dest;
    }

    public void update(NetQuestion item) {
        if (item != null) {
            int size = mList.size();
            for (int i = 0; i < size; i++) {
                NetQuestion question = (NetQuestion) mList.get(i);
                if (question.objId.equals(item.objId)) {
                    break;
                }
            }
        }
    }

    /**
     * Removes the first row with a matching id and refreshes the list itself. The break stops the
     * loop before it reads indices that were shifted by the removal. A null or empty list returns
     * at once.
     */
    public void deleteActivity(String activityId){
        if(mList == null || mList.size() == 0) return;
        int size = mList.size();
        for(int i = 0 ; i < size ; i ++){
            NetQuestion item = (NetQuestion)mList.get(i);
            if(item.objId.equals(activityId)){
                mList.remove(item);
                notifyDataSetChanged();
                break;
            }
        }
    }

}
