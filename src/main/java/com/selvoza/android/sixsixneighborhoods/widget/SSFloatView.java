/*
 * Shows a short text value in a small overlay window at the bottom right of the screen and removes
 * it again after three seconds. The constructor inflates the view, sets its text, builds the
 * window parameters and sends the refresh broadcast from FragmentUserMain. show() adds the view to
 * the WindowManager. The instance's Timer later posts the removal back to the view's thread, which
 * lets the same instance be shown again.
 */
package com.selvoza.android.sixsixneighborhoods.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.torsano.lib.core.utils.ExConvert;
import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.ui.main.user.FragmentUserMain;

import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>描述：SSFloatView</p>
 * <p>用途：邻里值浮动View<p>
 */
public class SSFloatView {

    public static final String TAG = SSFloatView.class.getSimpleName();

    /**
     * Display time in milliseconds: 3000 means the view is removed about 3 seconds after show().
     */
    private static final int CONSTANT_MAX_TIME = 3000;

    private Context mContext;
    private View mToastView;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mParams;
    private Timer mTimer;
    /**
     * Guards against adding the same view twice while it is still attached to the window manager.
     */
    private boolean mIsShow = false;

    public SSFloatView(Context context, String val) {
        mContext = context;
        mIsShow = false;
        // One Timer per instance. Its background thread runs the delayed removal task.
        mTimer = new Timer();
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mToastView = LayoutInflater.from(context).inflate(R.layout.item_fvd_floatview, null);
        TextView tvValue = (TextView) mToastView.findViewById(R.id.iff_tv_value);
        tvValue.setText(val);
        setParams();
        // The broadcast goes out when the view is built, not when it is shown.
        FragmentUserMain.sendBroadcastRefreshUI(context);

    }


    private void setParams() {
        mParams = new WindowManager.LayoutParams();
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;

        mParams.format = PixelFormat.TRANSLUCENT;
        mParams.type = WindowManager.LayoutParams.TYPE_TOAST;

        // Because the window is not focusable or touchable, touches and key input pass through to
        // the windows below. The screen also stays on while the view is visible.
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        mParams.windowAnimations = R.style.float_view_anim;
        mParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;

        // With bottom gravity, y is the gap from the bottom edge. It is 54 dp converted to pixels
        // by ExConvert.
        mParams.y = ExConvert.getInstance().getDip2Px(mContext, 54.0F);
    }

    public void show() {
        if (!mIsShow) {
            mIsShow = true;
            mWindowManager.addView(mToastView, mParams);
            // After CONSTANT_MAX_TIME the Timer hands the removal to the UI thread. Resetting
            // mIsShow lets show() add the view again.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The TimerTask runs on the Timer thread. Posting to the view moves removeView
                    // and the mIsShow reset onto the thread that owns the view.
                    mToastView.post(new Runnable() {
                        @Override
                        public void run() {
                            mWindowManager.removeView(mToastView);
                            mIsShow = false;
                        }
                    });
                }
            }, CONSTANT_MAX_TIME);
        }
    }
}
