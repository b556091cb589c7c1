/*
 * Shows Crouton banners in black, green, red or orange through ExCrouton, from either a text
 * string or a string resource id. Each color comes as a preset style, a preset top style, or a
 * style built with a fixed background color value and a caller-given top margin. Every method does
 * nothing when its activity is null. The shared instance from getInstance() carries no activity,
 * so its single-argument OnTop methods show nothing; getInstance(Activity) gives a separate
 * instance bound to one activity for those.
 */
package com.selvoza.android.sixsixneighborhoods.util;

import android.app.Activity;
import android.view.View;

import com.torsano.lib.core.utils.ExCrouton;
import com.torsano.lib.ext.crouton.Crouton;
import com.torsano.lib.ext.crouton.Style;

public class SSToastUtil {
    /**
     * Shared instance; mActivity is never set on it.
     */
    private static SSToastUtil INSTANCE;

    public static SSToastUtil getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SSToastUtil();
        }
        return INSTANCE;
    }

    /**
     * Only set by getInstance(Activity); the single-argument OnTop methods pass it on, so on any
     * other instance they hit the null check and show nothing.
     */
    private Activity mActivity;

    /**
     * The older form: bound to one activity, then the OnTop methods take no activity.
     */
    public static SSToastUtil getInstance(Activity activity) {
        // A new instance on each call, not the shared INSTANCE, so binding an activity here never
        // affects other callers.
        SSToastUtil util = new SSToastUtil();
        util.mActivity = activity;
        return util;
    }

    /**
     * Same as the two-argument form, using the bound activity.
     */
    public void showBlackOnTop(String content) {
        showBlackOnTop(mActivity, content);
    }

    public void showBlackOnTop(int resId) {
        showBlackOnTop(mActivity, resId);
    }

    public void showGreenOnTop(String content) {
        showGreenOnTop(mActivity, content);
    }

    public void showGreenOnTop(int resId) {
        showGreenOnTop(mActivity, resId);
    }

    public void showRedOnTop(String content) {
        showRedOnTop(mActivity, content);
    }

    /**
     * These use the plain preset styles; the OnTop methods further down use the matching _TOP
     * presets.
     */
    public void showBlack(Activity activity, String content) {
        if (activity != null) {
            ExCrouton.getInstance().show(activity, content, Style.STYLE_BLACK);
        }
    }

    public void showGreen(Activity activity, String content) {
        if (activity != null) {
            ExCrouton.getInstance().show(activity, content, Style.STYLE_GREEN);
        }
    }

    public void showRed(Activity activity, String content) {
        if (activity != null) {
            ExCrouton.getInstance().show(activity, content, Style.STYLE_RED);
        }
    }

    public void showOrange(Activity activity, String content) {
        if (activity != null) {
            ExCrouton.getInstance().show(activity, content, Style.STYLE_ORANGE);
        }
    }

    public void showBlackOnTop(Activity activity, String content) {
        if (activity != null) {
            ExCrouton.getInstance().show(activity, content, Style.STYLE_BLACK_TOP);
        }
    }

    public void showGreenOnTop(Activity activity, String content) {
        if (activity != null) {
            ExCrouton.getInstance().show(activity, content, Style.STYLE_GREEN_TOP);
        }
    }

    public void showRedOnTop(Activity activity, String content) {
        if (activity != null) {
            ExCrouton.getInstance().show(activity, content, Style.STYLE_RED_TOP);
        }
    }

    public void showOrangeOnTop(Activity activity, String content) {
        if (activity != null) {
            ExCrouton.getInstance().show(activity, content, Style.STYLE_ORANGE_TOP);
        }
    }

    public void showBlack(Activity activity, int resId) {
        if (activity != null) {
            ExCrouton.getInstance().show(activity, resId, Style.STYLE_BLACK);
        }
    }

    public void showGreen(Activity activity, int resId) {
        if (activity != null) {
            ExCrouton.getInstance().show(activity, resId, Style.STYLE_GREEN);
        }
    }

    public void showRed(Activity activity, int resId) {
        if (activity != null) {
            ExCrouton.getInstance().show(activity, resId, Style.STYLE_RED);
        }
    }

    public void showOrange(Activity activity, int resId) {
        if (activity != null) {
            ExCrouton.getInstance().show(activity, resId, Style.STYLE_ORANGE);
        }
    }

    /**
     * Builds a new Style on each call from a fixed background color value and the given top margin
     * in pixels, rather than using a preset.
     */
    public void showBlack(Activity activity, int resId, int topMarginPixel) {
        if (activity != null) {
            ExCrouton.getInstance().show(activity, resId, new Style.Builder().setBackgroundColorValue(-16777216).setTopMarginPixels(topMarginPixel).build());
        }
    }

    public void showGreen(Activity activity, int resId, int topMarginPixel) {
        if (activity != null) {
            ExCrouton.getInstance().show(activity, resId, new Style.Builder().setBackgroundColorValue(-8465631).setTopMarginPixels(topMarginPixel).build());
        }
    }

    public void showRed(Activity activity, int resId, int topMarginPixel) {
        if (activity != null) {
            ExCrouton.getInstance().show(activity, resId, new Style.Builder().setBackgroundColorValue(-3145189).setTopMarginPixels(topMarginPixel).build());
        }
    }

    public void showOrange(Activity activity, int resId, int topMarginPixel) {
        if (activity != null) {
            ExCrouton.getInstance().show(activity, resId, new Style.Builder().setBackgroundColorValue(-298676).setTopMarginPixels(topMarginPixel).build());
        }
    }

    /**
     * Text versions of the margin methods above, with the same color value for each color name, so
     * both forms look alike.
     */
    public void showBlack(Activity activity, String content, int topMarginPixel) {
        if (activity != null) {
            ExCrouton.getInstance().show(activity, content, new Style.Builder().setBackgroundColorValue(-16777216).setTopMarginPixels(topMarginPixel).build());
        }
    }

    public void showGreen(Activity activity, String content, int topMarginPixel) {
        if (activity != null) {
            ExCrouton.getInstance().show(activity, content, new Style.Builder().setBackgroundColorValue(-8465631).setTopMarginPixels(topMarginPixel).build());
        }
    }

    public void showRed(Activity activity, String content, int topMarginPixel) {
        if (activity != null) {
            ExCrouton.getInstance().show(activity, content, new Style.Builder().setBackgroundColorValue(-3145189).setTopMarginPixels(topMarginPixel).build());
        }
    }

    public void showOrange(Activity activity, String content, int topMarginPixel) {
        if (activity != null) {
            ExCrouton.getInstance().show(activity, content, new Style.Builder().setBackgroundColorValue(-298676).setTopMarginPixels(topMarginPixel).build());
        }
    }

    /**
     * Resource-id versions of the OnTop methods, with the same _TOP presets as the text versions.
     */
    public void showBlackOnTop(Activity activity, int resId) {
        if (activity != null) {
            ExCrouton.getInstance().show(activity, resId, Style.STYLE_BLACK_TOP);
        }
    }

    public void showGreenOnTop(Activity activity, int resId) {
        if (activity != null) {
            ExCrouton.getInstance().show(activity, resId, Style.STYLE_GREEN_TOP);
        }
    }

    public void showRedOnTop(Activity activity, int resId) {
        if (activity != null) {
            ExCrouton.getInstance().show(activity, resId, Style.STYLE_RED_TOP);
        }
    }

    public void showOrangeOnTop(Activity activity, int resId) {
        if (activity != null) {
            ExCrouton.getInstance().show(activity, resId, Style.STYLE_ORANGE_TOP);
        }
    }

    /**
     * Passes a click listener instead of a style, so the look comes from ExCrouton's listener
     * overload, not from a style chosen here.
     */
    public void showOrangeClick(Activity activity, String content, View.OnClickListener listener) {
        if (activity != null) {
            ExCrouton.getInstance().show(activity, content, listener);
        }
    }

    public void showOrangeClick(Activity activity, int resId, View.OnClickListener listener) {
        if (activity != null) {
            ExCrouton.getInstance().show(activity, resId, listener);
        }
    }

    /**
     * Goes to the Crouton library directly rather than through ExCrouton, removing every banner
     * held for this activity.
     */
    public void clearCroutonsForActivity(Activity activity) {
        if (activity != null) {
            Crouton.clearCroutonsForActivity(activity);
        }
    }
}
