/*
 * Binds NetQuestion posts into feed rows. Each row shows the time and community, the text with an
 * optional tappable leading #topic# span, a score badge for question categories, either one large
 * image or an image grid, an adopted-reply block, and comment, praise and share buttons. Taps on
 * the comment count, praise count and content text all go to one listener set by setClickListener;
 * each of those views carries its NetQuestion as its tag. The backing list is held by reference.
 * remove, the two setData overloads and getQuestionById work on it by objId; only remove calls
 * notifyDataSetChanged.
 */
package com.selvoza.android.sixsixneighborhoods.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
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

/**
 * 动态列表
 */
public class OtherPostAdapter extends BaseAdapter {
    public final static int TYPE_SHOW_QUESTION_FLAG = 1;
    public final static int TYPE_DEFAULT = 0;
    public static final String TAG = OtherPostAdapter.class.getSimpleName();

    /**
     * Raw list, but every read casts its elements to NetQuestion, in getView, remove,
     * getQuestionById and setData. Any other element type throws ClassCastException.
     */
    private List mList;

    private Context mContext;
    private LayoutInflater mInflater;
    private int mType;
    /**
     * Shared by the comment, praise and content views, and handed to the share dialog. It is read
     * only when a row binds, so rows bound before setClickListener is called keep a null listener
     * until they are rebound.
     */
    private View.OnClickListener mListener;

    public void setClickListener(View.OnClickListener listener) {
        this.mListener = listener;
    }

    /**
     * The context is cast to Activity for the screen width and for every activity start and dialog
     * here, so it must be an Activity.
     */
    public OtherPostAdapter(Context context, List list) {
        this.mInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mList = list;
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
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_fsq_question_listview, null);
        }
        // Each element is cast to NetQuestion, the type this row layout binds.
        final NetQuestion item = (NetQuestion) getItem(position);
        RelativeLayout rlGroupFlag = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_rl_group_flag);
        SSUserIcon suiIcon = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_sui_user_icon);
        View tvUserName = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_ll_user_container);
        ImageView tvUserLevel = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_tv_user_level);
        TextView tvUserRole = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_tv_user_role);
        TextView tvUserDan = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_tv_user_dan);
        TextView tvTime = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_tv_time);
        TextView tvFlagTopQuestion = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_tv_flag_top_question);
        final EmojiconTextView etvContent = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_etv_content);
        final TextView tvFlagContentMore = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_tv_content_more);
        TextView scoreView = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_tv_score);
        LinearLayout llEndTime = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_ll_end_time);
        LinearLayout llDownTime = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_ll_down_count);
        TextView tvActivityFlag = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_tv_ac_flag);

        RelativeLayout rlImages = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_ll_images);
        QImgGridLayout sgvImages = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_sgv_images);
        ImageView ivImageOne = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_iv_one_image);

        RelativeLayout rlQuestionUser = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_rl_question_user);
        CircleImageView civUserIconQuestion = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.wfq_civ_user);
        ImageView ivUserVQuestion = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.wfq_iv_v);
        TextView tvUserNameQuestion = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_tv_answer_user_name);
        EmojiconTextView etvContentQuestion = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_etv_answer_content);

        TextView tvShareNum = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_tv_share);
        TextView tvCommentNum = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_tv_comment_num);
        TextView tvZanNum = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_tv_zan_num);
        RelativeLayout rlJoin = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.ifql_rl_users);

        //重发
        RelativeLayout mFailLayout = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.rl_send_failed_view);
        View clickView = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.v_click_view);
        View loadingView = ExAndroid.getInstance(mContext).getViewHolder(convertView, R.id.rl_failed_loading);

        // Every optional part of the row is hidden first because rows are recycled. The branches
        // below turn on only what this item needs, so nothing is left over from the previous item.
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

        mFailLayout.setVisibility(View.GONE);
        clickView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);

        suiIcon.setVisibility(View.GONE);
        tvUserName.setVisibility(View.GONE);
        tvZanNum.setCompoundDrawablesWithIntrinsicBounds(
                ExAndroid.getInstance(mContext).resources().getDrawable(R.drawable.view_adopt_num), null,
                null, null);
        tvZanNum.setTextColor(ExAndroid.getInstance(mContext).resources().getColor(R.color.ss_a8a8a8));

        sgvImages.setClickable(false);
        sgvImages.setPressed(false);
        sgvImages.setEnabled(false);

        // The line reads friendly time, two spaces, then the community name. item.community must
        // be non-null.
        tvTime.setText(SSExtUtil.getInstance().getFriendlyTimeByUTC(item.dateCreated) + "  " + item.community.communityName);

        tvUserLevel.setVisibility(View.GONE);
        if (item.isTop) {
            tvFlagTopQuestion.setVisibility(View.VISIBLE);
        }

        etvContent.setEllipsize(TextUtils.TruncateAt.END);
        SSExtUtil.getInstance().getTypeByCategory(mContext, etvContent, item.category, item.desc);

        // Long text is cut before spans are applied. Text longer than 100 characters keeps its
        // first 99: a 150-character desc becomes 99 characters, while exactly 100 characters is
        // kept whole. desc must be non-null.
        String content = item.desc.length() > 100 ? item.desc.substring(0, 99) : item.desc;
        CharSequence ellipsizeStr = content;
        // A topic link is made only when topicUrl is set and the text starts with "#". The span
        // runs from the first "#" through the next "#". For "#Park# nice" the next "#" is at index
        // 5, so the span covers characters 0 to 5, "#Park#". With no closing "#", or one cut off
        // by the 99-character limit, indexOf returns -1 and the text stays plain.
        if (!ExIs.getInstance().isEmpty(item.topicUrl) && content.startsWith("#")) {
            int index = content.indexOf("#", 1);
            if (index > 0) {
                SpannableString ss = new SpannableString(content);
                ss.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Topic text is drawn in the link color with no underline.
                        ds.setColor(mContext.getResources().getColor(R.color.ss_4471a1));
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(View widget) {
                        // The widget is made unclickable before the topic page starts and made
                        // clickable again in a posted Runnable, which runs after the current click
                        // has been handled.
                        widget.setClickable(false);
                        WebActivity.start((Activity) mContext, item.topicUrl, WebActivity.TYPE_URL, "501");
                        final View target = widget;
                        widget.post(new Runnable() {
                            @Override
                            public void run() {
                                target.setClickable(true);
                            }
                        });
                    }
                }, 0, index + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ellipsizeStr = ss;
            }
        }
        etvContent.setUserDef(false);
        etvContent.setText(ellipsizeStr);

        // The score badge appears only for question categories with a score above zero. It is
        // disabled when status equals the localized has_resolved string, so that comparison
        // depends on the device's language resources.
        if (SSQuestionUtil.getInstance().isQuestion(item.category)) {
            if (item.score > 0) {
                scoreView.setVisibility(View.VISIBLE);
                scoreView.setText(String.valueOf(item.score));
            } else {
                scoreView.setVisibility(View.GONE);
            }
            if (mContext.getString(R.string.has_resolved).equals(item.status)) {
                scoreView.setEnabled(false);
            } else {
                scoreView.setEnabled(true);
            }
        } else {
            scoreView.setVisibility(View.GONE);
        }

        // The line count is known only after layout, so the check is posted. The "more" marker
        // shows when the text wraps to more than 3 lines.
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

        // With no images the container stays hidden from the reset above. One image gets its own
        // view; more than one go to the grid.
        if (!ExIs.getInstance().isEmpty(item.images)) {
            rlImages.setVisibility(View.VISIBLE);
            int screenWith = ExDevice.getInstance().getResolutionWidth((Activity) mContext);
            if (item.images.size() == 1) {
                ivImageOne.setVisibility(View.VISIBLE);
                sgvImages.setVisibility(View.GONE);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ivImageOne.getLayoutParams();
                // The single image is a square whose side is half of (screen width minus 40dp).
                // For example, a 1080px screen at density 3 gives (1080 - 120) / 2 = 480px.
                int h = (screenWith - ExConvert.getInstance().getDip2Px(mContext, 40)) / 2;
                lp.width = h;
                lp.height = h;
                // The background color is set first so that a recycled row does not show the
                // previous image while the new one loads.
                ivImageOne.setImageResource(R.color.ss_image_bg);
                SSImageUtil.getInstance().displayImageByNoMem(
                        SSImageUtil.getInstance().getImageMiddle(item.images.get(0).imageURL),
                        ivImageOne);
                ivImageOne.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The image viewer opens with a one-entry list at index 0.
                        ArrayList<String> lst = new ArrayList<String>();
                        lst.add(item.images.get(0).imageURL);
                        DetailImageActivity.start((Activity) mContext, 0, lst);
                    }
                });
            } else {
                sgvImages.setVisibility(View.VISIBLE);
                ivImageOne.setVisibility(View.GONE);
                sgvImages.updateItem(item.images);
            }
        }

        // 回答部分处理
        if (item.adoptedReply != null && !ExIs.getInstance().isEmpty(item.adoptedReply.objId)) {
            // Shown only when an adopted reply with an objId exists. repliedBy and its userType
            // must then be non-null. With no avatar images, the view shows the placeholder.
            rlQuestionUser.setVisibility(View.VISIBLE);
            if (!ExIs.getInstance().isEmpty(item.adoptedReply.repliedBy.images)) {
                SSImageUtil.getInstance().displayImageUserByOptionsAndSize(
                        item.adoptedReply.repliedBy.images.get(0).imageURL,
                        civUserIconQuestion);
            } else {
                civUserIconQuestion.setImageResource(R.color.ss_image_bg);
            }
            // Non-talent users get INVISIBLE rather than GONE, so the badge keeps its space in the
            // layout.
            if (item.adoptedReply.repliedBy.userType.equals("talent")) {
                ivUserVQuestion.setVisibility(View.VISIBLE);
            } else {
                ivUserVQuestion.setVisibility(View.INVISIBLE);
            }
            // The item is stored in the tag, and the listener reads the post from the view's tag.
            // It then opens the profile of the reply's author using the author's objId and
            // userType.
            civUserIconQuestion.setTag(item);
            civUserIconQuestion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NetQuestion obj = (NetQuestion) v.getTag();
                    if (obj != null) {
                        PersonInformationActivity.start((Activity) mContext, obj.adoptedReply.repliedBy.objId, "", obj.adoptedReply.repliedBy.userType);
                    }
                }
            });
            tvUserNameQuestion.setText(item.adoptedReply.repliedBy.nickName);
            etvContentQuestion.setText(item.adoptedReply.replyDesc);
        }

        // When the helper returns an empty string, the generic comment label is shown instead of a
        // count.
        tvCommentNum.setVisibility(View.VISIBLE);
        String comment = SSExtUtil.getInstance().dealEmptyAnd0(item.replyCountStr);
        if (ExIs.getInstance().isEmpty(comment)) {
            tvCommentNum.setText(R.string.comment);
        } else {
            tvCommentNum.setText(comment);
        }
        // The shared listener tells which post was tapped from the tag on the view it receives.
        tvCommentNum.setTag(item);
        tvCommentNum.setOnClickListener(mListener);

        String zan = SSExtUtil.getInstance().dealEmptyAnd0(item.praiseCount);
        tvZanNum.setVisibility(View.VISIBLE);
        if (ExIs.getInstance().isEmpty(zan)) {
            tvZanNum.setText(R.string.layout_zan);
        } else {
            tvZanNum.setText(zan);
        }

        // Praised posts get the selected icon and the highlight color; others get the default icon
        // and grey.
        if (item.isPraise) {
            tvZanNum.setCompoundDrawablesWithIntrinsicBounds(
                    ExAndroid.getInstance(mContext).resources().getDrawable(R.drawable.view_adopt_num_sel),
                    null,
                    null, null);
            tvZanNum.setTextColor(ExAndroid.getInstance(mContext).resources().getColor(R.color.ss_f7744a));
        } else {
            tvZanNum.setCompoundDrawablesWithIntrinsicBounds(
                    ExAndroid.getInstance(mContext).resources().getDrawable(R.drawable.view_adopt_num),
                    null,
                    null, null);
            tvZanNum.setTextColor(ExAndroid.getInstance(mContext).resources().getColor(R.color.ss_a8a8a8));
        }
        tvZanNum.setTag(item);
        tvZanNum.setOnClickListener(mListener);

        // Without the "authShare" permission the user is sent to the verification screen.
        // Otherwise the singleton share dialog opens and receives the shared listener and this
        // row's post.
        tvShareNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!SSAuthValidateUtil.getInstance().checkVAuthOrPermission("authShare")) {
                    SSAuthValidateUtil.getInstance().startActivityV((Activity) mContext);
                } else {
                    SSDetailShareDialog.getInstance().show((Activity) mContext);
                    SSDetailShareDialog.getInstance().setListener(mListener, item);
                }
            }
        });

        // A link movement method is needed for the topic ClickableSpan to receive taps. Taps
        // elsewhere on the text go through the tag and the shared listener.
        etvContent.setMovementMethod(EmojiconTextView.LocalLinkMovementMethod.getInstance());
        etvContent.setTag(item);
        etvContent.setOnClickListener(mListener);

        return convertView;
    }

    /**
     * Only the first element whose objId equals id is removed. Each element's objId must be
     * non-null. The list is refreshed even when nothing matched.
     */
    public void remove(String id) {
        int nSize = mList.size();
        for (int iCol = 0; iCol < nSize; iCol++) {
            NetQuestion obj = (NetQuestion) mList.get(iCol);
            if (obj.objId.equals(id)) {
                mList.remove(iCol);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Elements equal to those in removeList are dropped first, then list is merged in by objId,
     * without a refresh.
     */
    public void setData(List removeList, List list) {
        if (!ExIs.getInstance().isEmpty(removeList)) {
            mList.removeAll(removeList);
        }
        setData(list);
    }

    /**
     * Linear search for the first element with a matching objId. Returns null when none matches.
     */
    public NetQuestion getQuestionById(String objId) {
        NetQuestion question = null;
        int nSize = mList.size();
        for (int iCol = 0; iCol < nSize; iCol++) {
            NetQuestion obj = (NetQuestion) mList.get(iCol);
            if (obj.objId.equals(objId)) {
                question = obj;
                break;
            }
        }
        return question;
    }

    /**
     * Appends each non-null entry of list whose objId is not already present. nSizeM is captured
     * before the loop, so entries appended in this call are not checked against each other. With
     * mList holding A and B, an input of A, C, C appends C twice. This method does not call
     * notifyDataSetChanged, so the view refreshes only when the caller triggers it.
     */
    public void setData(List list) {
        int nSize = list.size();
        int nSizeM = mList.size();
        for (int iCol = 0; iCol < nSize; iCol++) {
            NetQuestion iObj = (NetQuestion) list.get(iCol);
            if (iObj != null) {
                boolean isRel = false;
                for (int jCol = 0; jCol < nSizeM; jCol++) {
                    NetQuestion jObj = (NetQuestion) mList.get(jCol);
                    if (iObj.objId.equals(jObj.objId)) {
                        isRel = true;
                        break;
                    }
                }
                if (!isRel) {//不关联
                    mList.add(list.get(iCol));
                }
            }
        }
    }

}
