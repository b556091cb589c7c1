/*
 * A process-wide single popup that fills the screen and slides a container up from the bottom,
 * with three action views and a close button. The first show inflates the popup from that call's
 * activity and caches it, and it wires that call's click listener into the action views. Later
 * calls reuse the cached popup and ignore their listener until clear() drops the cache. Each show
 * attaches a fresh 200 ms slide-up animation and anchors the window at the bottom of the given
 * parent.
 */
package com.selvoza.android.sixsixneighborhoods.widget;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;

import com.selvoza.android.sixsixneighborhoods.R;

public class SSPublishWindow {
    private PopupWindow popupWindow;

    /**
     * The JVM initializes Holder only on the first getInstance call, so the single instance is
     * created lazily and exactly once without locking.
     */
    private static class Holder {
        private static final SSPublishWindow mgr = new SSPublishWindow();
    }

    public static SSPublishWindow getInstance() {
        return Holder.mgr;
    }

    /**
     * 显示popupwindow
     */
    public void show(Activity activity,
                     View xmlParent,
                     final View.OnClickListener clickListener) {
        // Runs only while nothing is cached, so the activity and clickListener captured below come
        // from the first call after construction or after clear().
        if (popupWindow == null) {
            View contentView = View.inflate(activity, R.layout.layout_publish_window, null);
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            popupWindow.setAnimationStyle(R.style.popwin_anim_style);
            View close = contentView.findViewById(R.id.iv_close);
            View share = contentView.findViewById(R.id.fmu_tv_help);
            View help = contentView.findViewById(R.id.fmu_tv_talk);
            View goods = contentView.findViewById(R.id.fmu_tv_share);

            // Shared by the three action views: it dismisses first, then passes the tapped view
            // on, so the caller tells the actions apart by the view's id.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow != null)
                        popupWindow.dismiss();
                    if (clickListener != null)
                        clickListener.onClick(v);
                }
            };
            share.setOnClickListener(listener);
            help.setOnClickListener(listener);
            goods.setOnClickListener(listener);

            // The close button only dismisses and never reaches the caller's listener.
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow != null)
                        popupWindow.dismiss();
                }
            });
        }

        View content = popupWindow.getContentView();
        View realView = content.findViewById(R.id.ll_pub_container);
        // Fractions are relative to the container's own size. Y runs from 1 (one full height below
        // its place) to 0, and X stays at 0, so the container slides straight up.
        Animation anim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF,
                1, TranslateAnimation.RELATIVE_TO_SELF, 0);
        anim.setDuration(200);
        realView.setAnimation(anim);

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A non-null background is what lets outside touches and the back key dismiss a
        // PopupWindow on older Android versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(xmlParent,
                Gravity.BOTTOM, 0, 0);
    }

    /**
     * Only forgets the cached window and does not dismiss it, so the next show inflates a new one
     * with that call's activity and listener.
     */
    public void clear() {
        popupWindow = null;
    }
}
