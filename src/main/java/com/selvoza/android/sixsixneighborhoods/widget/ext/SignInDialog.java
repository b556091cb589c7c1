/*
 * Builds a sign-in result popup from a NetSignList. It shows a success or already-signed image,
 * depending on whether the server message equals a string resource. It fills up to seven day
 * slots, each with a styled score, a date and a signed or unsigned look, and puts the user's
 * points into a store link. The constructor does all the setup, including a day or night header
 * picked from the local hour and the window settings, so the popup only needs to be shown
 * afterwards. spanTextView formats each score label, and taps on the store link, the continue
 * button or the outer area dismiss the popup.
 */
package com.selvoza.android.sixsixneighborhoods.widget.ext;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.Time;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExIs;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetSignList;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.ScoreMarketInitActivity;

/**
 * Everything is inflated and wired once in the constructor and no method updates it later, so
 * showing different sign data means building a new instance.
 */
public class SignInDialog extends PopupWindow {

    /**
     * Inner panel; it gets a null click listener in the constructor so it takes taps itself.
     */
    private RelativeLayout mRlSignIn;
    /**
     * Area around the panel; a click on it dismisses the popup.
     */
    private RelativeLayout mRlSignOut;

    private TextView mGoToStore;
    private TextView mGoToContinue;
    /**
     * Header whose background is switched between the day and night drawables by the current hour.
     */
    private TextView tvSign;

    /**
     * context is an Activity because the store link starts ScoreMarketInitActivity from it.
     * netSignList must be non-null, as its fields are read directly, and integralScore is inserted
     * as-is into the store link text.
     */
    public SignInDialog(final Activity context, NetSignList netSignList, String integralScore) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null parent, so the root's own layout size is not applied; the width and
        // height set on the popup at the end decide its size.
        View view = inflater.inflate(R.layout.widget_user_sign_dialog_new, null);

        tvSign = (TextView) view.findViewById(R.id.wusd_tv_sign);
        // One score view and one date view per slot; entry i of dateList fills the pair for day
        // i+1.
        final TextView TvSignDayOne = (TextView) view.findViewById(R.id.wusd_tv_sign_day_one);
        final TextView TvSignDayTwo = (TextView) view.findViewById(R.id.wusd_tv_sign_day_two);
        final TextView TvSignDayThree = (TextView) view.findViewById(R.id.wusd_tv_sign_day_three);
        final TextView TvSignDayFour = (TextView) view.findViewById(R.id.wusd_tv_sign_day_four);
        final TextView TvSignDayFive = (TextView) view.findViewById(R.id.wusd_tv_sign_day_five);
        final TextView TvSignDaySix = (TextView) view.findViewById(R.id.wusd_tv_sign_day_six);
        final TextView TvSignDaySeven = (TextView) view.findViewById(R.id.wusd_tv_sign_day_seven);
        final TextView TvSignDayDateOne = (TextView) view.findViewById(R.id.wusd_tv_sign_day_date_one);
        final TextView TvSignDayDateTwo = (TextView) view.findViewById(R.id.wusd_tv_sign_day_date_two);
        final TextView TvSignDayDateThree = (TextView) view.findViewById(R.id.wusd_tv_sign_day_date_three);
        final TextView TvSignDayDateFour = (TextView) view.findViewById(R.id.wusd_tv_sign_day_date_four);
        final TextView TvSignDayDateFive = (TextView) view.findViewById(R.id.wusd_tv_sign_day_date_five);
        final TextView TvSignDayDateSix = (TextView) view.findViewById(R.id.wusd_tv_sign_day_date_six);
        final TextView TvSignDayDateSeven = (TextView) view.findViewById(R.id.wusd_tv_sign_day_date_seven);
        final ImageView tvSignResult = (ImageView) view.findViewById(R.id.wusd_tv_sign_result);

        mRlSignOut = (RelativeLayout) view.findViewById(R.id.wusd_rl_sign_out);
        mRlSignIn = (RelativeLayout) view.findViewById(R.id.wusd_rl_sign_in);
        mGoToStore = (TextView) view.findViewById(R.id.wusd_tv_go_integral);
        mGoToContinue = (TextView) view.findViewById(R.id.wusd_tv_go_continue);

        // Plain string comparison with the localized success text; any other message, including
        // null, shows the already-signed image.
        if(context.getString(R.string.layout_sign_success).equals(netSignList.signInMsg)){
            tvSignResult.setImageResource(R.drawable.view_sign_success);
        }else{
            tvSignResult.setImageResource(R.drawable.view_has_signed);
        }

        // When ExIs reports the list empty, no slot is touched and all keep their layout defaults.
        if (ExIs.getInstance().isEmpty(netSignList.dateList) == false) {
            // With fewer than seven entries the later slots keep their defaults; with more, the
            // loop still runs but only indexes 0 to 6 match a branch.
            for (int i = 0; i < netSignList.dateList.size(); i++) {

                if (i == 0) {

                    // The length of this text marks where the bold coloured part ends in
                    // spanTextView; e.g. score 10 gives "10", so characters 0 and 1 are styled.
                    String score = String.valueOf(netSignList.dateList.get(0).score);
                    // The fmh_sign_score suffix follows the number and gets the plain white
                    // styling.
                    String scoreNum = score + context.getResources().getString(R.string.fmh_sign_score);

                    TvSignDayOne.setText(spanTextView(context, score, scoreNum));

                    TvSignDayDateOne.setText(netSignList.dateList.get(0).date);

                    // Signed days get the view_bar_sign_ed background and the ss_f5a623 date
                    // colour, unsigned days view_bar_sign_un and ss_9b9b9b; every slot below
                    // follows the same rule.
                    if (netSignList.dateList.get(0).isSignIn) {
                        TvSignDayOne.setBackgroundResource(R.drawable.view_bar_sign_ed);
                        TvSignDayDateOne.setTextColor(context.getResources().getColor(R.color.ss_f5a623));

                    } else {
                        TvSignDayOne.setBackgroundResource(R.drawable.view_bar_sign_un);
                        TvSignDayDateOne.setTextColor(context.getResources().getColor(R.color.ss_9b9b9b));
                    }
                }

                if (i == 1) {

                    String score = String.valueOf(netSignList.dateList.get(1).score);
                    String scoreNum = score + context.getResources().getString(R.string.fmh_sign_score);

                    TvSignDayTwo.setText(spanTextView(context, score, scoreNum));

                    TvSignDayDateTwo.setText(netSignList.dateList.get(1).date);

                    if (netSignList.dateList.get(1).isSignIn) {
                        TvSignDayTwo.setBackgroundResource(R.drawable.view_bar_sign_ed);
                        TvSignDayDateTwo.setTextColor(context.getResources().getColor(R.color.ss_f5a623));

                    } else {
                        TvSignDayTwo.setBackgroundResource(R.drawable.view_bar_sign_un);
                        TvSignDayDateTwo.setTextColor(context.getResources().getColor(R.color.ss_9b9b9b));
                    }
                }

                if (i == 2) {

                    String score = String.valueOf(netSignList.dateList.get(2).score);
                    String scoreNum = score + context.getResources().getString(R.string.fmh_sign_score);

                    TvSignDayThree.setText(spanTextView(context, score, scoreNum));

                    TvSignDayDateThree.setText(netSignList.dateList.get(2).date);

                    if (netSignList.dateList.get(2).isSignIn) {
                        TvSignDayThree.setBackgroundResource(R.drawable.view_bar_sign_ed);
                        TvSignDayDateThree.setTextColor(context.getResources().getColor(R.color.ss_f5a623));

                    } else {
                        TvSignDayThree.setBackgroundResource(R.drawable.view_bar_sign_un);
                        TvSignDayDateThree.setTextColor(context.getResources().getColor(R.color.ss_9b9b9b));
                    }
                }

                if (i == 3) {

                    String score = String.valueOf(netSignList.dateList.get(3).score);
                    String scoreNum = score + context.getResources().getString(R.string.fmh_sign_score);

                    TvSignDayFour.setText(spanTextView(context, score, scoreNum));

                    TvSignDayDateFour.setText(netSignList.dateList.get(3).date);

                    if (netSignList.dateList.get(3).isSignIn) {
                        TvSignDayFour.setBackgroundResource(R.drawable.view_bar_sign_ed);
                        TvSignDayDateFour.setTextColor(context.getResources().getColor(R.color.ss_f5a623));

                    } else {
                        TvSignDayFour.setBackgroundResource(R.drawable.view_bar_sign_un);
                        TvSignDayDateFour.setTextColor(context.getResources().getColor(R.color.ss_9b9b9b));
                    }
                }

                if (i == 4) {

                    String score = String.valueOf(netSignList.dateList.get(4).score);
                    String scoreNum = score + context.getResources().getString(R.string.fmh_sign_score);

                    TvSignDayFive.setText(spanTextView(context, score, scoreNum));

                    TvSignDayDateFive.setText(netSignList.dateList.get(4).date);

                    if (netSignList.dateList.get(4).isSignIn) {
                        TvSignDayFive.setBackgroundResource(R.drawable.view_bar_sign_ed);
                        TvSignDayDateFive.setTextColor(context.getResources().getColor(R.color.ss_f5a623));

                    } else {
                        TvSignDayFive.setBackgroundResource(R.drawable.view_bar_sign_un);
                        TvSignDayDateFive.setTextColor(context.getResources().getColor(R.color.ss_9b9b9b));
                    }
                }

                if (i == 5) {

                    String score = String.valueOf(netSignList.dateList.get(5).score);
                    String scoreNum = score + context.getResources().getString(R.string.fmh_sign_score);

                    TvSignDaySix.setText(spanTextView(context, score, scoreNum));
                    TvSignDayDateSix.setText(netSignList.dateList.get(5).date);

                    if (netSignList.dateList.get(5).isSignIn) {
                        TvSignDaySix.setBackgroundResource(R.drawable.view_bar_sign_ed);
                        TvSignDayDateSix.setTextColor(context.getResources().getColor(R.color.ss_f5a623));

                    } else {
                        TvSignDaySix.setBackgroundResource(R.drawable.view_bar_sign_un);
                        TvSignDayDateSix.setTextColor(context.getResources().getColor(R.color.ss_9b9b9b));
                    }
                }

                // Index 6 is the last slot handled; no branch exists for higher indexes.
                if (i == 6) {

                    String score = String.valueOf(netSignList.dateList.get(6).score);

                    String scoreNum = score + context.getResources().getString(R.string.fmh_sign_score);

                    TvSignDaySeven.setText(spanTextView(context, score, scoreNum));
                    TvSignDayDateSeven.setText(netSignList.dateList.get(6).date);

                    if (netSignList.dateList.get(6).isSignIn) {
                        TvSignDaySeven.setBackgroundResource(R.drawable.view_bar_sign_ed);
                        TvSignDayDateSeven.setTextColor(context.getResources().getColor(R.color.ss_f5a623));

                    } else {
                        TvSignDaySeven.setBackgroundResource(R.drawable.view_bar_sign_un);
                        TvSignDayDateSeven.setTextColor(context.getResources().getColor(R.color.ss_9b9b9b));
                    }
                }
            }
        }

        // integralScore fills the format argument of hint_view_sign_integral, and the result is
        // parsed as HTML so markup in the resource renders instead of showing as text.
        mGoToStore.setText(Html.fromHtml(context.getResources().getString(R.string.hint_view_sign_integral, integralScore)));

        mGoToStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到积分商城
                ScoreMarketInitActivity.start(context);
                // The popup is closed right after the store activity is started, so it is not left
                // open behind it.
                dismiss();
            }
        });

        //点击继续浏览按钮
        mGoToContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        //点击对话框外部时，关闭对话框
        mRlSignIn.setOnClickListener(null);
        // The null listener given to mRlSignIn just above still marks that panel clickable on
        // Android, so taps inside it stop there instead of falling through to an enclosing
        // clickable view such as this dismissing one.
        mRlSignOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Time() uses the device's default time zone, so setToNow yields the local wall-clock
        // hour.
        Time now = new Time();
        now.setToNow();
        // Hours 5 through 18 use the day drawable; e.g. 18:59 is day, while 19:00 and 4:59 are
        // night.
        if (now.hour >= 5 && now.hour < 19) {
            tvSign.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.view_sign_day));
        } else {
            tvSign.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.view_sign_night));
        }

        // 设置弹出窗口的View
        this.setContentView(view);
        // 设置弹出窗口的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗口的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗口可点击
        this.setFocusable(true);
        // As a focusable window the popup takes key events, so Back closes it.
        this.setTouchable(true);
        // 设置弹出窗口动画
        this.setAnimationStyle(R.style.user_sign_anim);

        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置弹出窗口的背景
        this.setBackgroundDrawable(dw);
        // With the transparent ColorDrawable set just above, the window has a background but keeps
        // the layout's own look, and touches outside the content dismiss it.
        this.setOutsideTouchable(true);
    }

    /**
     * Returns scoreNum with its first score.length() characters bold in ss_f8e71c and the rest in
     * ss_ffffff, all at 10dp converted to pixels. For example, score "15" styles indexes 0 and 1
     * only. score must be a prefix of scoreNum, since the span ranges assume it.
     */
    private Spannable spanTextView(Context context, String score, String scoreNum) {

        Spannable spannable = new SpannableString(scoreNum);

        // 定义前景色
        ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(R.color.ss_f8e71c));
        // With EXCLUSIVE_EXCLUSIVE, text inserted at either edge is not covered; the text is never
        // edited here, so only the range matters.
        spannable.setSpan(span, 0, score.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan span1 = new ForegroundColorSpan(context.getResources().getColor(R.color.ss_ffffff));
        spannable.setSpan(span1, score.length(), scoreNum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        StyleSpan span2 = new StyleSpan(Typeface.BOLD);
        spannable.setSpan(span2, 0, score.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The one-argument AbsoluteSizeSpan takes pixels, hence the dip-to-pixel conversion
        // through ExConvert.
        AbsoluteSizeSpan span3 = new AbsoluteSizeSpan(ExConvert.getInstance().getDip2Px(context, 10));
        spannable.setSpan(span3, 0, scoreNum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }


}
