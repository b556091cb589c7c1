/*
 * Binds a ListView feed of NetQuestion rows that come from three lists, shown in the order pinned,
 * then drafts, then the main list. getItem maps a flat position onto those lists, and getView
 * inflates either a banner row or a full question row, resetting every optional part of a recycled
 * row before filling it. Draft rows show a loading overlay or a failed-send bar, depending on
 * whether their objId is in mSending. Most taps on comment, praise, content, delete, resend and
 * the share dialog go to the single listener passed to setListener, and views carry a tag that
 * tells that listener which row or objId was hit.
 */
package com.selvoza.android.sixsixneighborhoods.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetImage;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetQuestion;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.DetailImageActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.WebActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.PersonInformationActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSAuthValidateUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSExtUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSImageUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSQuestionUtil;
import com.selvoza.android.sixsixneighborhoods.widget.QImgGridLayout;
import com.selvoza.android.sixsixneighborhoods.widget.SSBannerView;
import com.selvoza.android.sixsixneighborhoods.widget.SSDetailShareDialog;
import com.selvoza.android.sixsixneighborhoods.widget.SSUserIcon;
import com.selvoza.android.sixsixneighborhoods.widget.ext.CircleImageView;
import com.selvoza.android.sixsixneighborhoods.widget.ext.VerticalImageSpan;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AllQuestionAdapter extends BaseAdapter {

    public static final int TYPE_DEFAULT = 0;
    public static final String TAG = AllQuestionAdapter.class.getSimpleName();

    /**
     * These two values are the only results of getItemViewType, and they must stay within the
     * range 0 to getViewTypeCount() - 1.
     */
    public static final int ITEM_TYPE_NORMAL = 0;
    public static final int ITEM_TYPE_BANNER = 1;

    /**
     * Shared click handler. Rows capture it when they are bound, so a row bound before setListener
     * is called keeps the old value until it is bound again.
     */
    private View.OnClickListener mListener;
    private LayoutInflater mInflater;
    /**
     * Rows still to be sent. The constructor swaps a null argument for an empty list, but it does
     * not do this for the other two lists.
     */
    private List<NetQuestion> mDraftQuestions;
    private List<NetQuestion> mTopQuestions;
    private List<NetQuestion> mAllList;

    /**
     * Used as a set of draft objIds that are being sent right now. Only the keys are ever read.
     */
    private HashMap<String, Boolean> mSending = new HashMap<>();

    /**
     * Set by setOther. When true, rows created by mUserId get a highlighted label in place of the
     * nickname.
     */
    private boolean isOther;
    private String mUserId;

    private Context mContext;
    /**
     * Badge texts loaded once in the constructor. getView covers each of them with an icon span.
     */
    private String atTop;
    private String elite;
    private String questionQ;
    private String mClickSource;

    /**
     * The adapter keeps the given lists themselves. Callers can change them and then refresh the
     * view, and remove() changes list directly.
     */
    public AllQuestionAdapter(Context context, List<NetQuestion> list, String source, 
            List<NetQuestion> draftQuestions, List<NetQuestion> topQuestions) {
        this.mInflater = LayoutInflater.from(context);
        mContext = context;
        mClickSource = source;
        mDraftQuestions = draftQuestions;
        if (mDraftQuestions == null) {
            mDraftQuestions = new ArrayList<>();
        }
        mTopQuestions = topQuestions;
        mAllList = list;
        atTop = context.getString(R.string.at_top);
        elite = context.getString(R.string.elite);
        questionQ = context.getString(R.string.question_q);
    }

    /**
     * Call this before the list is drawn. getView reads both values every time it binds a row.
     */
    public void setOther(boolean other, String uid) {
        isOther = other;
        mUserId = uid;
    }

    @Override
    public int getCount() {
        // The total counts all three lists, so top and list must not be null. For example, 2
        // pinned, 1 draft and 10 regular rows give 13.
        return mDraftQuestions.size() + mTopQuestions.size() + mAllList.size();
    }

    @Override
    public Object getItem(int position) {
        // With t = 2 pinned and 1 draft, d is 3. Positions 0 and 1 are pinned, position 2 is draft
        // index 0, and position 3 is list index 0.
        int t = mTopQuestions.size();
        int d = t + mDraftQuestions.size();
        return position < t ? mTopQuestions.get(position) : position < d ? mDraftQuestions.get(position - t) : mAllList.get(position - d);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public int getItemViewType(int position) {
        // A row is a banner only when its category is exactly "banner". Every other category uses
        // the normal layout.
        NetQuestion item = (NetQuestion) getItem(position);
        if("banner".equals(item.category)) {
            return ITEM_TYPE_BANNER;
        }
        return ITEM_TYPE_NORMAL;
    }
    
    /**
     * Matches the two ITEM_TYPE values. The ListView then only recycles a convertView into a row
     * of the same layout.
     */
    @Override
	public int getViewTypeCount() {
		return 2;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final NetQuestion item = (NetQuestion) getItem(position);
        // A banner row shows only the banner view. None of the question-row fields below are
        // touched for it.
        if("banner".equals(item.category)) {
            if(convertView == null) {
                convertView = mInflater.inflate(R.layout.item_fsq_banner_listview, null);
            }
            // Views are looked up through ExAndroid.getViewHolder on the convertView each time, in
            // place of a separate holder class.
            SSBannerView mBannerView = (SSBannerView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.fmh_rl_banner);
            mBannerView.setList(item.bannerList);
        }else {
            if(convertView == null) {
                convertView = mInflater.inflate(R.layout.item_fsq_question_listview, null);
            }
            RelativeLayout mGroupFlag = (RelativeLayout) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_rl_group_flag);
            SSUserIcon mUserIcon = (SSUserIcon) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_sui_user_icon);
            TextView mUserName = (TextView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_tv_user_name);
            ImageView mUserLevel = (ImageView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_tv_user_level);
            View mUserRoleLeiFeng = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.iv_usr_role_lei_feng);
            View mUserRoleFounder = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.iv_usr_role_founder);
            TextView mTime = (TextView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_tv_time);
            final EmojiconTextView mEtvContent = (EmojiconTextView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_etv_content);
            
            final TextView tvFlagContentMore = (TextView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_tv_content_more);
            
            TextView mScore = (TextView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_tv_score);
            LinearLayout mEndTime = (LinearLayout) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_ll_end_time);
            LinearLayout mDownTime = (LinearLayout) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_ll_down_count);
            TextView mACFlag = (TextView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_tv_ac_flag);
            RelativeLayout rlImages = (RelativeLayout) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_ll_images);
            QImgGridLayout sgvImages = (QImgGridLayout) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_sgv_images);
            ImageView ivOneImage = (ImageView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_iv_one_image);
            RelativeLayout rlQuestionUser = (RelativeLayout) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_rl_question_user);
            TextView adFlag = (TextView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_tv_question_flag);
            CircleImageView civUserIcon = (CircleImageView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.wfq_civ_user);
            ImageView ivV = (ImageView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.wfq_iv_v);
            TextView tvUserName = (TextView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_tv_answer_user_name);
            EmojiconTextView etvContent = (EmojiconTextView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_etv_answer_content);
            TextView mShare = (TextView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_tv_share);
            TextView mCommentNum = (TextView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_tv_comment_num);
            TextView mZanNum = (TextView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_tv_zan_num);
            RelativeLayout rlJoin = (RelativeLayout) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_rl_users);

            // 发送失败初始化
            RelativeLayout mFailLayout = (RelativeLayout) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.rl_send_failed_view);
            TextView mFailDeleteView = (TextView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.tv_failed_delete);
            TextView mFailResendView = (TextView) ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.tv_failed_resend);
            View clickView = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.v_click_view);
            View loadingView = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.rl_failed_loading);

            // 各种都隐藏
            mUserRoleLeiFeng.setVisibility(View.GONE);
            mUserRoleFounder.setVisibility(View.GONE);

            rlImages.setVisibility(View.GONE);
            rlQuestionUser.setVisibility(View.GONE);
            rlJoin.setVisibility(View.GONE);

            mEndTime.setVisibility(View.GONE);
            mDownTime.setVisibility(View.GONE);
            mACFlag.setVisibility(View.GONE);
            mGroupFlag.setVisibility(View.GONE);
            
            mFailLayout.setVisibility(View.GONE);
            clickView.setVisibility(View.GONE);
            // An empty listener lets the overlay take taps, so that while it is visible a tap does
            // not reach the row beneath it.
            clickView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // 如果是点击事件被拦截了的话什么都不用做
                }
            });
            loadingView.setVisibility(View.GONE);

            // 判断是否是草稿，用于取消发送
            if (mDraftQuestions.contains(item)) {
                // 如果在发送队列中的话,就显示为loading界面
                if (mSending.containsKey(item.objId)) {
                    clickView.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.VISIBLE);
                } else {
                    mFailLayout.setVisibility(View.VISIBLE);
                    // Both buttons are tagged with the objId String rather than the NetQuestion.
                    // The shared listener has to read the tag by the view's id.
                    mFailDeleteView.setOnClickListener(mListener);
                    mFailDeleteView.setTag(item.objId);
                    mFailResendView.setOnClickListener(mListener);
                    mFailResendView.setTag(item.objId);
                    clickView.setVisibility(View.VISIBLE);
                }
            }

            // The praise count always starts in its un-praised look. It is set again further down
            // from item.isPraise.
            Drawable icon_num = ExAndroid.getInstance(mContext).resources().getDrawable(R.drawable.view_adopt_num);
            mZanNum.setCompoundDrawablesWithIntrinsicBounds(icon_num, null, null, null);
            mZanNum.setTextColor(ExAndroid.getInstance(mContext).resources().getColor(R.color.ss_a8a8a8));
            
            // 取消图片组的点击，用于在列表里面不让图片被点击
            sgvImages.setClickable(false);
            sgvImages.setPressed(false);
            sgvImages.setEnabled(false);

            mUserIcon.setVisiblityByUserType(item.createdBy.userType);
            mUserIcon.setVisiblity(item.createdBy.authenticationStatus);
            // 用户头像
            mUserIcon.setTag(item);
            mUserIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NetQuestion question = (NetQuestion) v.getTag();
                    if(question != null) {
                        PersonInformationActivity.start((Activity)mContext, question.createdBy.objId, "", question.createdBy.userType, question.community.objId);
                    }
                }
            });
            // The text is the friendly time, two spaces, then the community name. The distance is
            // added the same way only when it is not empty.
            mTime.setText(SSExtUtil.getInstance().getFriendlyTimeByUTC(item.dateCreated) + "  " + item.community.communityName);
            if(!ExIs.getInstance().isEmpty(item.distance)) {
                mTime.append("  " + item.distance);
            }

            mUserLevel.setVisibility(View.GONE);
            // This defaults to the author's own images. For the signed-in user it is replaced by
            // the app's copy of their profile images, if that copy exists.
            List<NetImage> images = item.createdBy.images;
            // When viewing another person's list, a row by that person gets the person_is_parti
            // label. Otherwise a row by the signed-in user is labelled layout_me.
            if (isOther) {
                if(item.createdBy.objId.equals(mUserId)) {
                    mUserName.setTextColor(ExAndroid.getInstance(mContext).resources().getColor(R.color.ss_f7744a));
                    mUserName.setText(R.string.person_is_parti);
                }else {
                    mUserName.setTextColor(ExAndroid.getInstance(mContext).resources().getColor(R.color.ss_333333));
                    mUserName.setText(item.createdBy.nickName);
                }
            } else if (item.createdBy.objId.equals(SSApplication.getInstance().getAdminUser().uid)) {
                mUserName.setTextColor(ExAndroid.getInstance(mContext).resources().getColor(R.color.ss_f7744a));
                mUserName.setText(R.string.layout_me);
                if(SSApplication.getInstance().getAdminUser().userInfo != null) {
                    images = SSApplication.getInstance().getAdminUser().userInfo.images;
                }
            } else {
                mUserName.setTextColor(ExAndroid.getInstance(mContext).resources().getColor(R.color.ss_333333));
                mUserName.setText(item.createdBy.nickName);
            }

            // Only the first image is used as the avatar. An empty list resets the icon so a
            // recycled row does not keep an old face.
            if (!ExIs.getInstance().isEmpty(images)) {
                mUserIcon.displayImageUserIcon(images.get(0).imageURL);
            } else {
                mUserIcon.resetUserIcon();
            }

            if (!ExIs.getInstance().isEmpty(item.createdBy.userRole)) {
                // Role 3 shows the LeiFeng badge and role 4 the founder badge. Role 1 and any
                // other value show nothing, and several roles can show both badges.
                for (int tag : item.createdBy.userRole) {
                    switch (tag) {
                        case 1:
                            break;
                        case 3:
                            mUserRoleLeiFeng.setVisibility(View.VISIBLE);
                            break;
                        case 4:
                            mUserRoleFounder.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            }

            mEtvContent.setMovementMethod(EmojiconTextView.LocalLinkMovementMethod.getInstance());
            mEtvContent.setEllipsize(TextUtils.TruncateAt.END);
            
            
            String dealDesc;
            // Text longer than 100 characters is cut to its first 99. For example, 150 characters
            // become 99, while exactly 100 are kept whole.
            if(item.desc.length() > 100) {
                dealDesc = item.desc.substring(0, 99);
            }else {
                dealDesc = item.desc;
            }
            CharSequence csDesc = dealDesc;
            // A topic link needs a topicUrl and text that begins with "#". For "#abc# hello",
            // indexTwo is 4 and the span covers 0 to 5, which is "#abc#".
            if(!ExIs.getInstance().isEmpty(item.topicUrl) && dealDesc.startsWith("#")) {
                int indexTwo = dealDesc.indexOf("#", 1);
                // If there is no second "#", indexTwo is -1, and the text stays plain with no
                // link.
                if(indexTwo > 0) {
                    SpannableString spannableTopic = new SpannableString(dealDesc);
                    spannableTopic.setSpan(
                            new ClickableSpan() {
                                
                                @Override
                                public void updateDrawState(TextPaint ds) {
                                    ds.setColor(mContext.getResources().getColor(R.color.ss_4471a1));
                                    ds.setUnderlineText(false);
                                }
                                
                                @Override
                                public void onClick(View widget) {
                                    // The TextView is unclickable for the rest of this tap, so the
                                    // tap on the topic does not also fire mListener on the same
                                    // view. The posted runnable turns clicks back on afterwards.
                                    widget.setClickable(false);
                                    WebActivity.start((Activity) mContext, item.topicUrl, WebActivity.TYPE_URL, mClickSource);
                                    final View target = widget;
                                    widget.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            target.setClickable(true);
                                        }
                                    });
                                }
                            }, 
                            0, indexTwo + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    csDesc = spannableTopic;
                }
            }
            
            mEtvContent.setUserDef(false);
            // The text is cleared first so the badges can be appended in a fixed order: pinned,
            // elite, question mark, then the body.
            mEtvContent.setText("");
            if (mTopQuestions.contains(item)) {

                // The image span covers the whole badge string, so only the icon is drawn in place
                // of the atTop text.
                SpannableString sp = new SpannableString(atTop);
                VerticalImageSpan imageSpan = new VerticalImageSpan(mContext, R.drawable.icon_top);
                sp.setSpan(imageSpan, 0, atTop.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mEtvContent.append(sp);
            }

            // Only level 1 adds the elite badge. Every other level adds none.
            if (item.level == 1) {
                SpannableString sp = new SpannableString(elite);
                VerticalImageSpan imageSpan = new VerticalImageSpan(mContext, R.drawable.icon_elite);
                sp.setSpan(imageSpan, 0, elite.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mEtvContent.append(sp);
            }
            
            if (SSQuestionUtil.getInstance().isQuestion(item.category)) {
                SpannableString sp = new SpannableString(questionQ);
                VerticalImageSpan imageSpan = new VerticalImageSpan(mContext, R.drawable.icon_question);
                sp.setSpan(imageSpan, 0, questionQ.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mEtvContent.append(sp);
            }
            
            mEtvContent.append(csDesc);
            
            if (SSQuestionUtil.getInstance().isQuestion(item.category)) { // 判断加问标志
                // A score of 0 or less hides the reward number. The view is shown or hidden in
                // each branch because the row may be recycled.
                if (item.score > 0) {
                    mScore.setVisibility(View.VISIBLE);
                    mScore.setText(String.valueOf(item.score));
                }else {
                    mScore.setVisibility(View.GONE);
                }

                // The row counts as resolved only when status equals the has_resolved string. In
                // that case the score stays visible but disabled.
                if (mContext.getString(R.string.has_resolved).equals(item.status)) {
                    mScore.setEnabled(false);
                } else {
                    mScore.setEnabled(true);
                }
            }else {
                mScore.setVisibility(View.GONE);
            }
            
            // Line count is known only after layout, so the check is posted to run once the text
            // has been measured. More than 3 lines shows the "more" flag.
            mEtvContent.post(new Runnable() {
                
                @Override
                public void run() {
                    if(mEtvContent.getLineCount() > 3) {
                        tvFlagContentMore.setVisibility(View.VISIBLE);
                    }else {
                        tvFlagContentMore.setVisibility(View.GONE);
                    }
                }
            });
            
            
            // With no images the image area stays hidden, as set at the reset above.
            if (!ExIs.getInstance().isEmpty(item.images)) {
                rlImages.setVisibility(View.VISIBLE);
                int scrWidth = ExDevice.getInstance().getResolutionWidth((Activity) mContext);
                if (item.images.size() == 1) {
                    ivOneImage.setVisibility(View.VISIBLE);
                    sgvImages.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivOneImage.getLayoutParams();
                    // The single image is a square, half of the screen width less 40dp. On a 1080
                    // px screen at density 3, that is (1080 - 120) / 2 = 480 px.
                    int w = (scrWidth - ExConvert.getInstance().getDip2Px(mContext, 40)) / 2;
                    layoutParams.width = w;
                    layoutParams.height = w;
                    // A background color is shown first, so a recycled view does not flash the old
                    // picture while the new one loads.
                    ivOneImage.setImageResource(R.color.ss_image_bg);
                    SSImageUtil.getInstance().displayImageByNoMem(SSImageUtil.getInstance().getImageMiddle(item.images.get(0).imageURL), ivOneImage);
                    ivOneImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The viewer opens at index 0 with a list of only the full-size URL of
                            // the one image.
                            ArrayList<String> list = new ArrayList<String>();
                            list.add(item.images.get(0).imageURL);
                            DetailImageActivity.start((Activity) mContext, 0, list);
                        }
                    });
                } else {
                    sgvImages.setVisibility(View.VISIBLE);
                    ivOneImage.setVisibility(View.GONE);
                    sgvImages.updateItem(item.images);
                }
            }
            
            // 判断是否有采纳的答案
            if(item.adoptedReply != null && !ExIs.getInstance().isEmpty(item.adoptedReply.objId)) {
                rlQuestionUser.setVisibility(View.VISIBLE);
                adFlag.setBackgroundColor(mContext.getResources().getColor(R.color.ss_fb714c));
                if (!ExIs.getInstance().isEmpty(item.adoptedReply.repliedBy.images)) {
                    SSImageUtil.getInstance().displayImageUserByOptionsAndSize(item.adoptedReply.repliedBy.images.get(0).imageURL, civUserIcon);
                } else {
                    civUserIcon.setImageDrawable(null);
                }
                // INVISIBLE rather than GONE keeps the badge's space, so the layout stays the same
                // with or without it.
                if (item.adoptedReply.repliedBy.userType.equals("talent")) {
                    ivV.setVisibility(View.VISIBLE);
                }else {
                    ivV.setVisibility(View.INVISIBLE);
                }
                civUserIcon.setTag(item);
                civUserIcon.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        NetQuestion question = (NetQuestion) v.getTag();
                        if(question != null) {
                            PersonInformationActivity.start((Activity)mContext, question.adoptedReply.repliedBy.objId, "", question.adoptedReply.repliedBy.userType, question.community.objId);
                        }
                    }
                });
                tvUserName.setText(item.adoptedReply.repliedBy.nickName);
                etvContent.setText(item.adoptedReply.replyDesc);
            }
            
            
            mCommentNum.setVisibility(View.VISIBLE);
            
            // When dealEmptyAnd0 gives an empty string, the comment label is shown in place of a
            // number.
            String showCommentCount = SSExtUtil.getInstance().dealEmptyAnd0(item.replyCountStr);
            if (ExIs.getInstance().isEmpty(showCommentCount)) {
                mCommentNum.setText(R.string.comment);
            } else {
                mCommentNum.setText(showCommentCount);
            }
            // The comment, praise and content views are tagged with the whole NetQuestion. This
            // differs from the objId String on the draft buttons.
            mCommentNum.setTag(item);
            mCommentNum.setOnClickListener(mListener);

            // 判断是否点过赞
            String showZanCount = SSExtUtil.getInstance().dealEmptyAnd0(item.praiseCount);
            mZanNum.setVisibility(View.VISIBLE);
            if (ExIs.getInstance().isEmpty(showZanCount)) {
                // A praised item with no count writes "1" back into item.praiseCount. The model
                // itself changes, not only the text shown.
                if (item.isPraise) {
                    item.praiseCount = String.valueOf(1);
                    mZanNum.setText(item.praiseCount);
                } else {
                    mZanNum.setText(R.string.layout_zan);
                }
            } else {
                mZanNum.setText(showZanCount);
            }
            // Icon and color are set in both branches so a recycled row never keeps the other
            // state.
            if (item.isPraise) {
                Drawable icon_num_sel = ExAndroid.getInstance(mContext).resources().getDrawable(R.drawable.view_adopt_num_sel);
                mZanNum.setCompoundDrawablesWithIntrinsicBounds(icon_num_sel, null, null, null);
                mZanNum.setTextColor(ExAndroid.getInstance(mContext).resources().getColor(R.color.ss_f7744a));
            } else {
                Drawable icon_num_normal = ExAndroid.getInstance(mContext).resources().getDrawable(R.drawable.view_adopt_num);
                mZanNum.setCompoundDrawablesWithIntrinsicBounds(icon_num_normal, null, null, null);
                mZanNum.setTextColor(ExAndroid.getInstance(mContext).resources().getColor(R.color.ss_a8a8a8));
            }
            mZanNum.setTag(item);
            mZanNum.setOnClickListener(mListener);

            mShare.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 未认证用户不能转发
                    if (!SSAuthValidateUtil.getInstance().checkVAuthOrPermission("authShare")) {
                        SSAuthValidateUtil.getInstance().startActivityV((Activity) mContext);
                        return;
                    }
                    // The dialog is a shared instance. It is given the listener and this item
                    // after it is shown, so its buttons act on the last row whose share was
                    // tapped.
                    SSDetailShareDialog.getInstance().show((Activity) mContext);
                    SSDetailShareDialog.getInstance().setListener(mListener, item);
                }
            });
            
            // Set again after the text is filled in, so the topic span's link handling is still
            // active when the view's click listener is added.
            mEtvContent.setMovementMethod(EmojiconTextView.LocalLinkMovementMethod.getInstance());
            mEtvContent.setTag(item);
            mEtvContent.setOnClickListener(mListener);
        }
        return convertView;
    }

    public void setListener(View.OnClickListener listener) {
        mListener = listener;
    }

    /**
     * Only the main list is searched. Pinned and draft rows are never removed here, and an empty
     * id does nothing.
     */
    public void remove(String objId) {
        if(ExIs.getInstance().isEmpty(objId)) {
            return;
        }
        int length = mAllList.size();
        for(int i=0;i<length;i++) {
            NetQuestion question = mAllList.get(i);
            // The loop stops after the first match, so removing by index never skips a row or goes
            // past the shrunk list. The adapter does not redraw itself; the caller must refresh
            // it.
            if(question.objId.equals(objId)) {
                mAllList.remove(i);
                break;
            }
        }
    }
    
    /**
     * Pinned rows are searched first, then the main list, and drafts are never searched. A
     * question in both lists is returned from the pinned list. null means no match.
     */
    public NetQuestion getQuestionById(String objId) {
        if(!ExIs.getInstance().isEmpty(mTopQuestions)) {
            for(NetQuestion question : mTopQuestions) {
                if(question.objId.equals(objId)) {
                    return question;
                }
            }
        }
        if(!ExIs.getInstance().isEmpty(mAllList)) {
            for(NetQuestion question : mAllList) {
                if(question.objId.equals(objId)) {
                    return question;
                }
            }
        }
        return null;
    }
    
    /**
     * A true result makes getView show a draft with this id as loading rather than failed.
     */
    public boolean isSending(String id) {
        return mSending.containsKey(id);
    }

    /**
     * Empty ids are ignored, and adding the same id twice keeps one entry. The row changes only
     * after the list is redrawn.
     */
    public void addSending(String id) {
        if(!ExIs.getInstance().isEmpty(id)) {
            mSending.put(id, true);
        }
    }

    /**
     * After removal, a draft that is still listed is drawn with the failed bar and the resend and
     * delete buttons.
     */
    public void removeSending(String id) {
        mSending.remove(id);
    }
}
