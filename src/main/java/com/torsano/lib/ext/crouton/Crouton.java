/*
 * Shows a text banner as a TextView added over an Activity's content, pinned to the top with the
 * Style's colors and margin. The banner is removed after the Configuration's duration or on a
 * click. Each shown instance stays in the static SHOWING list until hide runs, which is how the
 * static cancel methods find it. show and hide touch views and the shared list without locking, so
 * both belong on the main thread, where the Handler also runs the timed removal.
 */
package com.torsano.lib.ext.crouton;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 在Activity顶部显示一条彩色提示文字，显示时长到后自动移除
 */
public final class Crouton {

    /** 正在显示的Crouton */
    private static final List<Crouton> SHOWING = new ArrayList<Crouton>();
    /**
     * Bound to the main looper, so the delayed hide runs on the UI thread whichever thread loaded
     * the class.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private final Activity activity;
    private final CharSequence text;
    private final Style style;
    private Configuration configuration = Configuration.DEFAULT;
    private View.OnClickListener onClickListener;
    private TextView view;

    /**
     * One Runnable per instance lets hide cancel exactly this crouton's pending timer.
     */
    private final Runnable removeRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private Crouton(Activity activity, CharSequence text, Style style) {
        this.activity = activity;
        this.text = text;
        // A null style falls back to STYLE_BLACK_TOP, so style is never null when show reads it.
        this.style = style == null ? Style.STYLE_BLACK_TOP : style;
    }

    /**
     * 创建Crouton
     *
     * @param activity 显示在其上的Activity
     * @param text     提示文字
     * @param style    样式
     */
    public static Crouton makeText(Activity activity, CharSequence text, Style style) {
        return new Crouton(activity, text, style);
    }

    public Crouton setConfiguration(Configuration configuration) {
        this.configuration = configuration == null ? Configuration.DEFAULT : configuration;
        return this;
    }

    public Crouton setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }

    /**
     * 显示(在主线程调用)
     */
    public void show() {
        // A non-null view means this instance is already showing, so a second show is ignored.
        // After hide clears view, the crouton can be shown again.
        if (activity == null || activity.isFinishing() || view != null) {
            return;
        }
        float density = activity.getResources().getDisplayMetrics().density;
        int padding = (int) (10 * density);
        view = new TextView(activity);
        view.setText(text);
        view.setTextColor(style.textColorValue);
        view.setBackgroundColor(style.backgroundColorValue);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setGravity(Gravity.CENTER);
        view.setPadding(padding, padding, padding, padding);
        // A click runs the listener, if any, and always closes the crouton.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
                hide();
            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        // Pixel and dp margins add up. STYLE_BLACK has 48 dp and 0 px, so at density 2.0 the
        // banner sits 96 px from the top.
        params.topMargin = style.topMarginPixels + (int) (style.topMarginDip * density);
        activity.addContentView(view, params);
        SHOWING.add(this);
        if (configuration.durationInMilliseconds != Configuration.DURATION_INFINITE) {
            HANDLER.postDelayed(removeRunnable, configuration.durationInMilliseconds);
        }
    }

    /**
     * 移除
     */
    private void hide() {
        // Dropping the timer first stops a crouton closed by a click from running hide again
        // later. Calling hide twice does nothing more.
        HANDLER.removeCallbacks(removeRunnable);
        SHOWING.remove(this);
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
    }

    /**
     * 取消所有正在显示的Crouton
     */
    public static void cancelAllCroutons() {
        // Iterates over a copy because hide removes entries from SHOWING during the loop.
        for (Crouton crouton : new ArrayList<Crouton>(SHOWING)) {
            crouton.hide();
        }
    }

    /**
     * 取消指定Activity上的所有Crouton
     */
    public static void clearCroutonsForActivity(Activity activity) {
        for (Crouton crouton : new ArrayList<Crouton>(SHOWING)) {
            // Matches by reference, so only croutons made for this exact Activity instance are
            // removed.
            if (crouton.activity == activity) {
                crouton.hide();
            }
        }
    }
}
