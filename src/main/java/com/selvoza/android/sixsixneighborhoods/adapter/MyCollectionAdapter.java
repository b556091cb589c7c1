/*
 * Shows question posts as list rows: the author's avatar and name, time and community, a
 * description that may start with a clickable topic tag, one image or an image grid, an adopted
 * answer, and comment, like and share actions. getView first hides every optional part of a
 * recycled row, then shows only the parts the item has. Taps on the star, comment count, like
 * count and content go to one outside listener, and each of those views carries its NetQuestion as
 * its tag; taps on avatars, images, the topic and share open screens or a dialog directly. remove,
 * getQuestionById and the setData overloads find and merge entries by objId, and only remove
 * refreshes the list.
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
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetQuestion;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.DetailImageActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.pub.WebActivity;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.PersonInformationActivity;
import com.selvoza.android.sixsixneighborhoods.util.SSAuthValidateUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSExtUtil;
import com.selvoza.android.sixsixneighborhoods.util.SSImageUtil;
import com.selvoza.android.sixsixneighborhoods.widget.QImgGridLayout;
import com.selvoza.android.sixsixneighborhoods.widget.SSDetailShareDialog;
import com.selvoza.android.sixsixneighborhoods.widget.SSUserIcon;
import com.selvoza.android.sixsixneighborhoods.widget.ext.CircleImageView;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

public class MyCollectionAdapter extends BaseAdapter {

  public static final String TAG = MyCollectionAdapter.class.getSimpleName();
  public static final int TYPE_DEFAULT = 0;
  public static final int TYPE_SHOW_QUESTION_FLAG = 1;//是否展示问答标记
  private LayoutInflater mInflater;
  private Context mContext;
  /**
   * The caller's list is kept by reference, not copied, so remove and setData change that same
   * list object; it must hold only NetQuestion entries, because getView, remove and the lookups
   * cast every element.
   */
  private List mList;
  /**
   * One listener shared by the star, comment count, like count, content text and the share dialog;
   * it is read while a row is bound, so rows bound before setClickListener keep the older value
   * until they are bound again.
   */
  private View.OnClickListener mListener;
  private int mType = TYPE_DEFAULT;

  public void setClickListener(View.OnClickListener listener) {
    mListener = listener;
  }

  public MyCollectionAdapter(Context context, List list) {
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
    return position;
  }

  @Override
  public View getView(int position, View v, ViewGroup parent) {
    // A recycled row is reused as it is, so every view state set below must be set again or reset
    // for each item; otherwise one item's state would show on another row.
    if (v == null) {
      v = mInflater.inflate(R.layout.item_fsq_question_listview, null);
    }

    // item.createdBy and item.community are used below with no null check, so both must be set on
    // every question in the list.
    final NetQuestion item = (NetQuestion) getItem(position);
    final RelativeLayout rlGroupFlag =
        ExAndroid.getInstance(mContext).getViewHolder(v, R.id.ifql_rl_group_flag);
    final SSUserIcon suiIcon = ExAndroid.getInstance(mContext).getViewHolder(v, R.id.ifql_sui_user_icon);
    final TextView tvUserName =
        ExAndroid.getInstance(mContext).getViewHolder(v, R.id.ifql_tv_user_name);
    final ImageView tvUserLevel =
        ExAndroid.getInstance(mContext).getViewHolder(v, R.id.ifql_tv_user_level);
    final TextView tvUserRole =
        ExAndroid.getInstance(mContext).getViewHolder(v, R.id.ifql_tv_user_role);
    final TextView tvUserDan =
        ExAndroid.getInstance(mContext).getViewHolder(v, R.id.ifql_tv_user_dan);
    final TextView tvTime = ExAndroid.getInstance(mContext).getViewHolder(v, R.id.ifql_tv_time);
    final TextView tvFlagTopQuestion =
        ExAndroid.getInstance(mContext).getViewHolder(v, R.id.ifql_tv_flag_top_question);
    final EmojiconTextView etvContent =
        ExAndroid.getInstance(mContext).getViewHolder(v, R.id.ifql_etv_content);
    final TextView tvFlagContentMore =
        ExAndroid.getInstance(mContext).getViewHolder(v, R.id.ifql_tv_content_more);
    final ImageView starView =
        ExAndroid.getInstance(mContext).getViewHolder(v, R.id.ifql_tv_star);
    final LinearLayout llEndTime =
        ExAndroid.getInstance(mContext).getViewHolder(v, R.id.ifql_ll_end_time);
    final LinearLayout llDownTime =
        ExAndroid.getInstance(mContext).getViewHolder(v, R.id.ifql_ll_down_count);
    final TextView tvActivityFlag =
        ExAndroid.getInstance(mContext).getViewHolder(v, R.id.ifql_tv_ac_flag);
    final RelativeLayout rlImages =
        ExAndroid.getInstance(mContext).getViewHolder(v, R.id.ifql_ll_images);
    final QImgGridLayout sgvImages =
        ExAndroid.getInstance(mContext).getViewHolder(v, R.id.ifql_sgv_images);//多图
    final ImageView ivImageOne =
        ExAndroid.getInstance(mContext).getViewHolder(v, R.id.ifql_iv_one_image);//一张图
    final RelativeLayout rlQuestionUser =
        ExAndroid.getInstance(mContext).getViewHolder(v, R.id.ifql_rl_question_user);
    final CircleImageView civUserIconQuestion =
        ExAndroid.getInstance(mContext).getViewHolder(v, R.id.wfq_civ_user);
    final ImageView ivUserVQuestion =
        ExAndroid.getInstance(mContext).getViewHolder(v, R.id.wfq_iv_v);//是否大V
    final TextView tvUserNameQuestion =
        ExAndroid.getInstance(mContext).getViewHolder(v, R.id.ifql_tv_answer_user_name);
    final EmojiconTextView etvContentQuestion =
        ExAndroid.getInstance(mContext).getViewHolder(v, R.id.ifql_etv_answer_content);
    final TextView tvShareNum =
        ExAndroid.getInstance(mContext).getViewHolder(v, R.id.ifql_tv_share);
    final TextView tvCommentNum =
        ExAndroid.getInstance(mContext).getViewHolder(v, R.id.ifql_tv_comment_num);
    final TextView tvZanNum = ExAndroid.getInstance(mContext).getViewHolder(v, R.id.ifql_tv_zan_num);
    final RelativeLayout rlJoin =
        ExAndroid.getInstance(mContext).getViewHolder(v, R.id.ifql_rl_users);

    final RelativeLayout mFailLayout = ExAndroid.getInstance(mContext).getViewHolder(v, R.id.rl_send_failed_view);
    final View clickView = ExAndroid.getInstance(mContext).getViewHolder(v, R.id.v_click_view);
    final View loadingView = ExAndroid.getInstance(mContext).getViewHolder(v, R.id.rl_failed_loading);

    // Resets all optional parts of a possibly recycled row to GONE; each branch below turns back
    // on only what the current item needs.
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

    final boolean isOther = true;
    String mUserId = "";

    tvZanNum.setCompoundDrawablesWithIntrinsicBounds(ExAndroid.getInstance(mContext)
        .resources()
        .getDrawable(R.drawable.view_adopt_num), null, null, null);
    tvZanNum.setTextColor(ExAndroid.getInstance(mContext).resources().getColor(R.color.ss_a8a8a8));

    sgvImages.setClickable(false);
    sgvImages.setPressed(false);
    sgvImages.setEnabled(false);

    //用户头像
    if (!ExIs.getInstance().isEmpty(item.createdBy.images)) {
      suiIcon.displayImageUserIcon(item.createdBy.images.get(0).imageURL);
    } else {
      suiIcon.displayImageUserIcon(null);
    }
    suiIcon.setVisiblityByUserType(item.createdBy.userType);
    // The avatar listener reads the question from the view's tag rather than the captured item,
    // and opens the author's profile with the author's objId and userType; mContext must be an
    // Activity for this cast and the others below.
    suiIcon.setTag(item);
    suiIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        NetQuestion obj = (NetQuestion) v.getTag();
        if (obj != null) {
          PersonInformationActivity.start((Activity) mContext, obj.createdBy.objId, "",
              obj.createdBy.userType);
        }
      }
    });

    //小区，时间
    tvTime.setText(SSExtUtil.getInstance().getFriendlyTimeByUTC(item.dateCreated)+"  "+item.community.communityName);

    //户型
    if (!isOther) {
      if (!ExIs.getInstance().isEmpty(item.createdBy.roomUnit)) {
        tvUserDan.setVisibility(View.VISIBLE);
        tvUserDan.setText(item.createdBy.roomUnit);
      }
    }

    //用户等级
    tvUserLevel.setVisibility(View.GONE);

    if (isOther) {
      if (item.createdBy.objId.equals(mUserId)) {
        tvUserName.setTextColor(
            ExAndroid.getInstance(mContext).resources().getColor(R.color.ss_f7744a));
        tvUserName.setText(R.string.person_is_parti);
      } else {
        tvUserName.setTextColor(
            ExAndroid.getInstance(mContext).resources().getColor(R.color.ss_333333));
        tvUserName.setText(item.createdBy.nickName);
      }
    } else {
      if (item.createdBy.objId.equals(SSApplication.getInstance().getAdminUser().uid)) {
        tvUserName.setTextColor(
            ExAndroid.getInstance(mContext).resources().getColor(R.color.ss_f7744a));
        tvUserName.setText(R.string.layout_me);
        tvUserDan.setVisibility(View.GONE);
      } else {
        tvUserName.setTextColor(
            ExAndroid.getInstance(mContext).resources().getColor(R.color.ss_333333));
        tvUserName.setText(item.createdBy.nickName);
      }
    }

    // Pinned questions show the top marker, which was hidden above for every other item.
    if (item.isTop) {
      tvFlagTopQuestion.setVisibility(View.VISIBLE);
    }

    etvContent.setEllipsize(TextUtils.TruncateAt.END);
    String content = item.desc;
    // A description of 101 characters or more is cut to its first 99 characters before it is
    // shown; shorter text is left as it is.
    if (content.length() > 100) {
      content = content.substring(0, 99);
    }

    CharSequence cs = content;
    // A topic link is drawn only when the item has a topicUrl and the text starts with '#' and has
    // a second '#' after position 0; otherwise the plain text is shown.
    if(!ExIs.getInstance().isEmpty(item.topicUrl)) {
      if (content.startsWith("#")) {
        int index2 = content.indexOf("#", 1);
        if (index2 > 0) {
          // The span runs from 0 to index2+1 with an exclusive end, so it covers both '#' marks:
          // for "#Park#hello", index2 is 5 and the span covers characters 0 to 5, which is
          // "#Park#".
          SpannableString sb = new SpannableString(content);
          sb.setSpan(new ClickableSpan() {
            public void updateDrawState(TextPaint ds) {
              ds.setColor(mContext.getResources().getColor(R.color.ss_4471a1));
              ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
              // The text view stays non-clickable until the posted runnable runs on a later pass
              // of the UI thread, so during this tap it handles no click of its own, and only the
              // topic page opens.
              widget.setClickable(false);
              WebActivity.start((Activity) mContext, item.topicUrl, WebActivity.TYPE_URL, "601");
              final View target = widget;
              widget.post(new Runnable() {
                @Override
                public void run() {
                  target.setClickable(true);
                }
              });
            }
          }, 0, index2+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          cs = sb;
        }
      }
    }

    etvContent.setUserDef(false);
    etvContent.setText(cs);
    // The star is always shown in these rows; its tag lets the shared listener know which question
    // was tapped.
    starView.setVisibility(View.VISIBLE);//收藏红星需要显示出来
    starView.setOnClickListener(mListener);
    starView.setTag(item);
    // getLineCount only gives the real count after the text has been laid out, so the check is
    // posted to run after layout; the "more" marker shows only when the text needs more than 3
    // lines.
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
      // Screen width in pixels, used only for the size of the single image.
      int width = ExDevice.getInstance().getResolutionWidth((Activity) mContext);
      if (item.images.size() == 1) {
        ivImageOne.setVisibility(View.VISIBLE);
        sgvImages.setVisibility(View.GONE);

        RelativeLayout.LayoutParams params =
            (RelativeLayout.LayoutParams) ivImageOne.getLayoutParams();
        // The single image is a square half as wide as the screen less 40dp: on a 1080px-wide
        // screen with a density of 3, 40dp is 120px, so each side is (1080 - 120) / 2 = 480px.
        width = (width - ExConvert.getInstance().getDip2Px(mContext, 40)) / 2;
        params.width = width;
        params.height = width;

        // A placeholder color is set before loading, so a recycled view does not show the previous
        // item's picture while the new one loads.
        ivImageOne.setImageResource(R.color.ss_image_bg);
        SSImageUtil.getInstance()
            .displayImageByNoMem(
                SSImageUtil.getInstance().getImageMiddle(item.images.get(0).imageURL),
                ivImageOne);
        ivImageOne.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The thumbnail loads a middle-size URL, but the viewer gets the full imageURL as a
            // one-entry list opened at index 0.
            ArrayList<String> listUrls = new ArrayList<>();
            listUrls.add(item.images.get(0).imageURL);
            DetailImageActivity.start((Activity) mContext, 0, listUrls);
          }
        });
      } else {
        sgvImages.setVisibility(View.VISIBLE);
        ivImageOne.setVisibility(View.GONE);
        // Two or more images go to the grid, which was made non-clickable, unpressed and disabled
        // above.
        sgvImages.updateItem(item.images);
      }
    }

    //问答采纳
    if (item.adoptedReply != null && !ExIs.getInstance().isEmpty(item.adoptedReply.objId)) {
      // The adopted answer block is shown only when adoptedReply exists and has a non-empty objId;
      // its replier is then used with no further null check.
      rlQuestionUser.setVisibility(View.VISIBLE);
      if (!ExIs.getInstance().isEmpty(item.adoptedReply.repliedBy.images)) {
        SSImageUtil.getInstance()
            .displayImageUserByOptionsAndSize(item.adoptedReply.repliedBy.images.get(0).imageURL,
                civUserIconQuestion);
      } else {
        civUserIconQuestion.setImageResource(R.color.ss_image_bg);
      }
      if (item.adoptedReply.repliedBy.userType.equals("talent")) {
        ivUserVQuestion.setVisibility(View.VISIBLE);
      } else {
        // Non-talent repliers get INVISIBLE rather than GONE, so the badge's space is kept and the
        // layout does not shift.
        ivUserVQuestion.setVisibility(View.INVISIBLE);
      }
      civUserIconQuestion.setTag(item);
      civUserIconQuestion.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          NetQuestion obj = (NetQuestion) v.getTag();
          if (obj != null) {
            PersonInformationActivity.start((Activity) mContext, obj.adoptedReply.repliedBy.objId,
                "", obj.adoptedReply.repliedBy.userType);
          }
        }
      });
      tvUserNameQuestion.setText(item.adoptedReply.repliedBy.nickName);
      etvContentQuestion.setText(item.adoptedReply.replyDesc);
    }

    //评论
    tvCommentNum.setVisibility(View.VISIBLE);
    // When the formatted count comes back empty, the row shows the generic comment label instead
    // of a number.
    String replyCount = SSExtUtil.getInstance().dealEmptyAnd0(item.replyCountStr);
    if (ExIs.getInstance().isEmpty(replyCount)) {
      tvCommentNum.setText(R.string.comment);
    } else {
      tvCommentNum.setText(replyCount);
    }
    // The comment count and the like count carry the item as a tag, so the shared listener can
    // tell which question and which action was tapped.
    tvCommentNum.setTag(item);
    tvCommentNum.setOnClickListener(mListener);

      //赞过
      String likeCount = SSExtUtil.getInstance().dealEmptyAnd0(item.praiseCount);
      tvZanNum.setVisibility(View.VISIBLE);
      if (ExIs.getInstance().isEmpty(likeCount)) {
        tvZanNum.setText(R.string.layout_zan);
      } else {
        tvZanNum.setText(likeCount);
      }
      //判断赞过是否选中
      if (item.isPraise) {
        // The liked state sets both the icon and the text color; the two branches must stay paired
        // so a recycled row never shows one state's icon with the other state's color.
        tvZanNum.setCompoundDrawablesWithIntrinsicBounds(ExAndroid.getInstance(mContext)
                .resources()
                .getDrawable(R.drawable.view_adopt_num_sel), null, null, null);
        tvZanNum.setTextColor(ExAndroid.getInstance(mContext).resources().getColor(R.color.ss_f7744a));
      } else {
        tvZanNum.setCompoundDrawablesWithIntrinsicBounds(ExAndroid.getInstance(mContext)
                .resources()
                .getDrawable(R.drawable.view_adopt_num), null, null, null);
        tvZanNum.setTextColor(ExAndroid.getInstance(mContext).resources().getColor(R.color.ss_a8a8a8));
      }

    tvZanNum.setTag(item);
    tvZanNum.setOnClickListener(mListener);

    //分享
    tvShareNum.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Sharing first checks the "authShare" permission; without it the user is sent to the
        // verification screen, and no dialog is shown.
        if (!SSAuthValidateUtil.getInstance().checkVAuthOrPermission("authShare")) {
          SSAuthValidateUtil.getInstance().startActivityV((Activity) mContext);
        } else {
          SSDetailShareDialog.getInstance().show((Activity) mContext);
          // The dialog gets the shared listener and this row's item, so the share action is passed
          // back to the same outside listener.
          SSDetailShareDialog.getInstance().setListener(mListener, item);
        }
      }
    });

    //内容可以点击哦
    etvContent.setMovementMethod(EmojiconTextView.LocalLinkMovementMethod.getInstance());
    // The movement method lets the topic span take taps; taps on the rest of the text go to the
    // shared listener, which reads the question from this tag.
    etvContent.setTag(item);
    //内容点击交给外部监听
    etvContent.setOnClickListener(mListener);

    return v;
  }

  /**
   * Removes only the first entry whose objId equals the given one and stops; if nothing matches,
   * the list is unchanged but the view is still refreshed.
   */
  public void remove(String objId) {
    int length = mList.size();
    NetQuestion obj = null;
    for (int i = 0; i < length; i++) {
      obj = (NetQuestion) mList.get(i);
      if (obj.objId.equals(objId)) {
        mList.remove(i);
        break;
      }
    }
    notifyDataSetChanged();
  }

  /**
   * A linear scan that returns the first question with an equal objId, or null when none matches
   * or the list is empty.
   */
  public NetQuestion getQuestionById(String objId) {

    int length = mList.size();
    NetQuestion obj = null;
    for (int i = 0; i < length; i++) {
      obj = (NetQuestion) mList.get(i);
      if (obj.objId.equals(objId)) {
        return obj;
      }
    }
    return null;
  }

  /**
   * Appends each non-null incoming question whose objId is not already present; for existing [A,
   * B] and incoming [B, C], only C is added, giving [A, B, C]. It does not call
   * notifyDataSetChanged, so the caller must.
   */
  public void setData(List list) {

    int listSize = list.size();
    // The size is read once before appending, so each incoming item is checked only against the
    // entries already there, not against items added earlier in this same call.
    int mSize = mList.size();

    for (int i = 0; i < listSize; i++) {
      NetQuestion iObj = (NetQuestion) list.get(i);
      if (iObj != null) {
        boolean isRel = false;
        for (int j = 0; j < mSize; j++) {
          NetQuestion jObj = (NetQuestion) mList.get(j);
          if (iObj.objId.equals(jObj.objId)) {
            isRel = true;
            break;
          }
        }
        if (!isRel) {
          mList.add(list.get(i));
        }
      }
    }
  }

  /**
   * Entries are removed with removeAll, which matches by the elements' equals, not by objId; the
   * new items are then merged by objId through setData(list), which does not refresh the view
   * either.
   */
  public void setData(List removeList, List list) {
    if (!ExIs.getInstance().isEmpty(removeList)) {
      mList.removeAll(removeList);
    }
    setData(list);
  }
}
