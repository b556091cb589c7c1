/*
 * Binds a list of NetQuestion posts to recycled list rows. For each post a row shows the author's
 * time and community, a text preview with an optional clickable topic tag, the score, images, the
 * adopted reply, and the comment and like counts. getView first hides every optional part and then
 * turns back on only what the current item needs. The single listener given to setClickListener
 * receives clicks on the content, comment and like views, and on the share dialog, with the
 * NetQuestion passed along as the view tag. remove, getQuestionById and both setData overloads
 * change or search the same backing list, matching items by objId.
 */
package com.selvoza.android.sixsixneighborhoods.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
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
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetQuestion;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.DetailImageActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.WebActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.PersonInformationActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSAuthValidateUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSExtUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSImageUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSQuestionUtil;
import com.selvoza.android.sixsixneighborhoods.widget.QImgGridLayout;
import com.selvoza.android.sixsixneighborhoods.widget.SSDetailShareDialog;
import com.selvoza.android.sixsixneighborhoods.widget.SSUserIcon;
import com.selvoza.android.sixsixneighborhoods.widget.ext.CircleImageView;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

public class MyPostQuestionAdapter extends BaseAdapter {
    public static final String TAG = MyPostQuestionAdapter.class.getSimpleName();
    /**
     * Several click paths cast this to Activity to start screens, so the adapter must be built
     * with an Activity context.
     */
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The caller's list is kept as given, not copied, and every element is cast to NetQuestion
     * when read.
     */
    private List mList;
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_SHOW_QUESTION_FLAG = 1;
    private int mType;
    /**
     * Shared by the content, comment and like views and by the share dialog. getView attaches
     * whatever is set at bind time, so call setClickListener before rows are bound, or those views
     * get a null listener.
     */
    private View.OnClickListener mListener;

    public void setClickListener(View.OnClickListener listener) {
        this.mListener = listener;
    }

    public MyPostQuestionAdapter(Context context, List list) {
        mInflater = LayoutInflater.from(context);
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
        // The id is only the position, so it changes whenever items are removed or merged in.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, which is why every optional view is reset to GONE
        // further down before the item decides what to show.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_fsq_question_listview, null);
        }
        final NetQuestion item = (NetQuestion) getItem(position);

        final RelativeLayout rlGroupFlag = (RelativeLayout) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_rl_group_flag);
        final EmojiconTextView tvGroupTitle = (EmojiconTextView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_tv_group_title);
        final SSUserIcon suiIcon = (SSUserIcon) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_sui_user_icon);
        final View tvUserName = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_ll_user_container);
        final ImageView tvUserLevel = (ImageView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_tv_user_level);
        final TextView tvUserRole = (TextView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_tv_user_role);
        final TextView tvUserDan = (TextView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_tv_user_dan);
        final TextView tvTime = (TextView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_tv_time);
        final TextView tvFlagTopQuestion = (TextView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_tv_flag_top_question);
        final EmojiconTextView etvContent = (EmojiconTextView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_etv_content);
        final TextView tvFlagContentMore = (TextView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_tv_content_more);
        //积分
        final TextView scoreView = (TextView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_tv_score);
        final LinearLayout llEndTime = (LinearLayout) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_ll_end_time);
        final LinearLayout llDownTime = (LinearLayout) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_ll_down_count);
        final TextView endTimeFlag = (TextView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_tv_ac_flag);
        final RelativeLayout rlImages = (RelativeLayout) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_ll_images);
        final QImgGridLayout sgvImages = (QImgGridLayout) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_sgv_images);
        final ImageView ivImageOne = (ImageView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_iv_one_image);
        //已解决问题
        final RelativeLayout rlQuestionUser = (RelativeLayout) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_rl_question_user);
        final CircleImageView civUserIconQuestion = (CircleImageView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.wfq_civ_user);
        final ImageView ivUserVQuestion = (ImageView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.wfq_iv_v);
        final TextView tvUserNameQuestion = (TextView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_tv_answer_user_name);
        final EmojiconTextView etvContentQuestion = (EmojiconTextView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_etv_answer_content);
        final TextView tvShareNum = (TextView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_tv_share);
        //评论
        final TextView tvCommentNum = (TextView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_tv_comment_num);
        //点赞
        final TextView tvZanNum = (TextView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_tv_zan_num);
        //展示参与用户
        final RelativeLayout rlJoin = (RelativeLayout) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_rl_users);
        final RelativeLayout mFailLayout = (RelativeLayout) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.rl_send_failed_view);
        final View clickView = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.v_click_view);
        final View loadingView = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.rl_failed_loading);

        // Rows are recycled, so anything a previous item made visible must be hidden here first.
        // Otherwise a post without images or an adopted reply would keep showing the old row's
        // content.
        tvUserRole.setVisibility(View.GONE);
        tvUserDan.setVisibility(View.GONE);
        tvFlagTopQuestion.setVisibility(View.GONE);
        rlImages.setVisibility(View.GONE);
        rlQuestionUser.setVisibility(View.GONE);
        rlJoin.setVisibility(View.GONE);
        llEndTime.setVisibility(View.GONE);
        llDownTime.setVisibility(View.GONE);
        endTimeFlag.setVisibility(View.GONE);
        rlGroupFlag.setVisibility(View.GONE);
        mFailLayout.setVisibility(View.GONE);
        clickView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        suiIcon.setVisibility(View.GONE);
        tvUserName.setVisibility(View.GONE);
        tvZanNum.setCompoundDrawablesWithIntrinsicBounds(ExAndroid.getInstance(mContext).resources().getDrawable(R.drawable.view_adopt_num), null, null, null);
        tvZanNum.setTextColor(ExAndroid.getInstance(mContext).resources().getColor(R.color.ss_a8a8a8));

        // The multi-image grid is made inert here, so taps on it do nothing through the grid
        // itself.
        sgvImages.setClickable(false);
        sgvImages.setPressed(false);
        sgvImages.setEnabled(false);

        // Shows the friendly creation time, two spaces, then the community name.
        tvTime.setText(SSExtUtil.getInstance().getFriendlyTimeByUTC(item.dateCreated) + "  " + item.community.communityName);
        //用户等级
        tvUserLevel.setVisibility(View.GONE);
        if (item.isTop) {//置顶问题标识
            tvFlagTopQuestion.setVisibility(View.VISIBLE);
        }
        etvContent.setMovementMethod(EmojiconTextView.LocalLinkMovementMethod.getInstance());
        etvContent.setEllipsize(TextUtils.TruncateAt.END);
        String content;
        // Only a prefix of the description is shown. For example, a 150-character description
        // keeps characters 0 to 98, which is its first 99.
        if (item.desc.length() > 100) {
            content = item.desc.substring(0, 99);
        } else {
            content = item.desc;
        }
        Spannable sp = null;

        // A topic link is built only when the post has a topic URL and the preview starts with
        // "#". The search for the closing "#" starts at index 1 so the opening one is skipped.
        // indexOf returns -1 when there is no closing tag, which leaves sp null and the text
        // plain.
        if (!ExIs.getInstance().isEmpty(item.topicUrl) && content.startsWith("#")) {
            int start = content.indexOf("#", 1);
            if (start > 0) {
                sp = new SpannableString(content);
                ClickableSpan urlSpan = new ClickableSpan() {

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Draws the topic in the link color without an underline, overriding
                        // ClickableSpan's default look.
                        ds.setColor(mContext.getResources().getColor(R.color.ss_4471a1));
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(View widget) {
                        // The widget stays non-clickable until the posted runnable runs on a later
                        // pass of the UI message queue, so the rest of this tap's handling sees it
                        // as non-clickable.
                        widget.setClickable(false);
                        WebActivity.start((Activity) mContext, item.topicUrl, WebActivity.TYPE_URL, "602");
                        final View target = widget;
                        widget.post(new Runnable() {
                            @Override
                            public void run() {
                                target.setClickable(true);
                            }
                        });
                    }
                };
                // The end index is exclusive, so start + 1 includes the closing "#". For
                // "#abc#rest", start is 4 and the span covers "#abc#".
                sp.setSpan(urlSpan, 0, start + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        etvContent.setUserDef(false);
        etvContent.setText(sp != null ? sp : content);

        //判断是否是问题
        if (SSQuestionUtil.getInstance().isQuestion(item.category)) {
            //积分设置
            if (item.score > 0) {
                scoreView.setVisibility(View.VISIBLE);
                scoreView.setText(String.valueOf(item.score));
            } else {
                scoreView.setVisibility(View.GONE);
            }

            // The resolved state is found by comparing the status text with a string resource, so
            // the server value must match that resource exactly.
            if (mContext.getString(R.string.has_resolved).equals(item.status)) {
                scoreView.setEnabled(false);
            } else {
                scoreView.setEnabled(true);
            }
        } else {
            scoreView.setVisibility(View.GONE);
        }

        // The line count is only known after the text has been laid out, so the check is posted to
        // run after layout. More than three lines shows the "more" flag.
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

        //图片显示
        if (!ExIs.getInstance().isEmpty(item.images)) {
            rlImages.setVisibility(View.VISIBLE);


            // Casting mContext to Activity here fails for any non-Activity context whenever a post
            // has images.
            int screenWidth = ExDevice.getInstance().getResolutionWidth((Activity) mContext);
            //只有一张图片
            if (item.images.size() == 1) {
                ivImageOne.setVisibility(View.VISIBLE);
                sgvImages.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivImageOne.getLayoutParams();
                // Each side of the square single image is half of the screen width minus 40
                // converted by getDip2Px. For example, on a 1080-pixel-wide screen where 40
                // converts to 120 px, each side is (1080 − 120) / 2 = 480.
                int width = (screenWidth - ExConvert.getInstance().getDip2Px(mContext, 40)) / 2;
                params.width = width;
                params.height = width;
                // The background color is set first so a recycled row doesn't show the previous
                // item's picture while the new one loads.
                ivImageOne.setImageResource(R.color.ss_image_bg);
                SSImageUtil.getInstance().displayImageByNoMem(SSImageUtil.getInstance().getImageMiddle(item.images.get(0).imageURL), ivImageOne);
                ivImageOne.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<String> list = new ArrayList<String>();
                        list.add(item.images.get(0).imageURL);
                        // Opens the viewer at index 0 with a one-element list holding the full
                        // imageURL. The thumbnail above uses the middle-size form of that URL.
                        DetailImageActivity.start((Activity) mContext, 0, list);
                    }
                });
            } else {
                // Two or more images go to the grid, which receives the whole image list.
                sgvImages.setVisibility(View.VISIBLE);
                ivImageOne.setVisibility(View.GONE);
                sgvImages.updateItem(item.images);
            }

        }

        // The adopted-reply block shows only when there is a reply with a non-empty objId. Its
        // repliedBy field is then read without a null check.
        if (item.adoptedReply != null && !ExIs.getInstance().isEmpty(item.adoptedReply.objId)) {
            rlQuestionUser.setVisibility(View.VISIBLE);

            if (!ExIs.getInstance().isEmpty(item.adoptedReply.repliedBy.images)) {
                SSImageUtil.getInstance().displayImageUserByOptionsAndSize(item.adoptedReply.repliedBy.images.get(0).imageURL, civUserIconQuestion);
            } else {
                civUserIconQuestion.setImageResource(R.color.ss_image_bg);
            }

            if (item.adoptedReply.repliedBy.userType.equals("talent")) {
                ivUserVQuestion.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the badge's space, so the layout does not shift
                // between talent and other users.
                ivUserVQuestion.setVisibility(View.INVISIBLE);
            }
            // The item is stored on the view and read back in the click handler, so a recycled row
            // opens the profile of the replier it currently shows.
            civUserIconQuestion.setTag(item);
            civUserIconQuestion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NetQuestion item = (NetQuestion) v.getTag();
                    if (item != null) {
                        PersonInformationActivity.start((Activity) mContext, item.adoptedReply.repliedBy.objId, "", item.adoptedReply.repliedBy.userType);
                    }
                }
            });

            tvUserNameQuestion.setText(item.adoptedReply.repliedBy.nickName);
            etvContentQuestion.setText(item.adoptedReply.replyDesc);
        }


        tvCommentNum.setVisibility(View.VISIBLE);
        // If dealEmptyAnd0 returns an empty string, the plain "comment" label is shown in place of
        // a number. The like count below follows the same rule.
        String ss = SSExtUtil.getInstance().dealEmptyAnd0(item.replyCountStr);
        if (ExIs.getInstance().isEmpty(ss)) {
            tvCommentNum.setText(R.string.comment);
        } else {
            tvCommentNum.setText(ss);
        }
        // The tag carries the item to the shared listener, which has to read it from the clicked
        // view.
        tvCommentNum.setTag(item);
        tvCommentNum.setOnClickListener(mListener);

        String zanNum = SSExtUtil.getInstance().dealEmptyAnd0(item.praiseCount);
        tvZanNum.setVisibility(View.VISIBLE);
        if (ExIs.getInstance().isEmpty(zanNum)) {
            tvZanNum.setText(R.string.layout_zan);
        } else {
            tvZanNum.setText(zanNum);
        }

        // The liked and not-liked states use different icons and text colors. Both are set here,
        // so the result does not depend on the reset done earlier.
        if (item.isPraise) {//已点赞
            tvZanNum.setCompoundDrawablesWithIntrinsicBounds(ExAndroid.getInstance(mContext).resources().getDrawable(R.drawable.view_adopt_num_sel), null, null, null);
            tvZanNum.setTextColor(ExAndroid.getInstance(mContext).resources().getColor(R.color.ss_f7744a));
        } else {
            tvZanNum.setCompoundDrawablesWithIntrinsicBounds(ExAndroid.getInstance(mContext).resources().getDrawable(R.drawable.view_adopt_num), null, null, null);
            tvZanNum.setTextColor(ExAndroid.getInstance(mContext).resources().getColor(R.color.ss_a8a8a8));
        }
        tvZanNum.setTag(item);
        tvZanNum.setOnClickListener(mListener);

        tvShareNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Users without the "authShare" permission are sent through startActivityV. Only
                // the others get the share dialog.
                if (!SSAuthValidateUtil.getInstance().checkVAuthOrPermission("authShare")) {
                    SSAuthValidateUtil.getInstance().startActivityV((Activity) mContext);
                } else {
                    // The dialog is a shared instance, so the listener and item are attached right
                    // after show. Whatever is attached last is what the dialog acts on.
                    SSDetailShareDialog.getInstance().show((Activity) mContext);
                    SSDetailShareDialog.getInstance().setListener(mListener, item);
                }
            }
        });

        // The link movement method is set again before the click listener is added. The tag lets
        // the shared listener know which post's content was tapped.
        etvContent.setMovementMethod(EmojiconTextView.LocalLinkMovementMethod.getInstance());
        etvContent.setTag(item);
        etvContent.setOnClickListener(mListener);

        return convertView;
    }

    /**
     * Removes only the first item whose objId matches. The loop breaks right after remove, so the
     * index shift caused by removing never matters.
     */
    public void remove(String objId) {
        int size = mList.size();
        for (int i = 0; i < size; i++) {
            NetQuestion item = (NetQuestion) mList.get(i);
            if (item.objId.equals(objId)) {
                mList.remove(i);
                break;
            }
        }
        // This runs even when nothing matched, which just redraws the list.
        notifyDataSetChanged();
    }

    /**
     * Drops the items in list from the backing list, using equals, then merges newList by objId.
     * Unlike remove, this does not call notifyDataSetChanged, so the caller must refresh the view.
     */
    public void setData(List list, List newList) {
        if (!ExIs.getInstance().isEmpty(list)) {
            this.mList.removeAll(list);
        }
        setData(newList);
    }

    /**
     * Linear search by objId. It returns the first match or null when none is found. Every stored
     * item must have a non-null objId, or the equals call throws.
     */
    public NetQuestion getQuestionById(String questionId) {
        int size = mList.size();
        for (int i = 0; i < size; i++) {
            NetQuestion item = (NetQuestion) mList.get(i);
            if (item.objId.equals(questionId)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Appends each non-null entry of newList whose objId is not already in the backing list,
     * keeping newList's order. size is read once before the loop, so items appended here are not
     * compared. Two entries in newList with the same new objId are therefore both added.
     */
    public void setData(List newList) {
        int newSize = newList.size();
        int size = mList.size();
        NetQuestion newItem;
        NetQuestion item;
        boolean isRel;
        for (int i = 0; i < newSize; i++) {
            newItem = (NetQuestion) newList.get(i);
            if (newItem != null) {
                isRel = false;
                for (int j = 0; j < size; j++) {
                    item = (NetQuestion) mList.get(j);
                    if (newItem.objId.equals(item.objId)) {
                        isRel = true;
                        break;
                    }
                }
                if (!isRel) {
                    // The entry is appended to the end. No notifyDataSetChanged follows, so
                    // callers must call it themselves to show the merged rows.
                    mList.add(newList.get(i));
                }
            }
        }
    }
}
