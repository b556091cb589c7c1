/*
 * Inflates the thanks-card layout, which holds a score input and two text actions, into a
 * full-width PopupWindow sized to its content. The 'again' action dismisses the popup. The window
 * is focusable, has a transparent background and closes on outside taps.
 */
package com.selvoza.android.sixsixneighborhoods.widget.ext;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selvoza.android.sixsixneighborhoods.R;

public class IntegralScoreDialog extends PopupWindow {

    private Activity mActivity;

    public IntegralScoreDialog(Activity context) {
        super(context);
        mActivity = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.widget_thanks_card_dialog, null);
        // Declared final so that the anonymous listener on the score action can read it.
        final EditText tvEditScore = (EditText) view.findViewById(R.id.fmu_edit_score);
        TextView tvAgain = (TextView) view.findViewById(R.id.fmu_integral_again);
        TextView tvScore = (TextView) view.findViewById(R.id.fmu_integral_score);

        // This is the only control in the layout that closes the popup; outside taps and the back
        // key close it through the window settings below.
        tvAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        tvScore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvEditScore.getText().toString();
            }
        });


        this.setContentView(view);

        // 设置弹出窗体的宽
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // The transparent, non-null background set below, together with setOutsideTouchable, lets
        // a tap outside the content close the window.
        this.setTouchable(true);
        // 动画效果
        this.setAnimationStyle(R.style.user_community_card);
        // 实例化一个 ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // 设置弹出窗体进外可点击
        this.setOutsideTouchable(true);
    }
}
