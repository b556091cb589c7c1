/*
 * Same title bar as SSTittleBar but inflated from the white layout, with no divider view and no
 * click handling on the container. Its back text hides the soft keyboard when the input method is
 * active and then finishes the hosting Activity, so the bar needs an Activity context. The title,
 * back and extra setters set text and switch between VISIBLE and INVISIBLE, so a hidden part still
 * takes up its space.
 */
package com.selvoza.android.sixsixneighborhoods.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsano.lib.core.utils.ExAndroid;
import com.selvoza.android.sixsixneighborhoods.R;

public class SSTittleBarWhite extends LinearLayout {
    public static final String TAG = SSTittleBarWhite.class.getSimpleName();

    private TextView mTvBack;
    private TextView mTvTitle;
    private ImageView mIvTitle;
    private TextView mTvExt;

    private Context mContext;

    public SSTittleBarWhite(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.widget_title_bar_white, this, true);
        init();
    }

    private void init() {
        mTvBack = (TextView) findViewById(R.id.pub_tv_back);
        mTvTitle = (TextView) findViewById(R.id.pub_tv_title);
        mIvTitle = (ImageView) findViewById(R.id.pub_iv_title);
        mTvExt = (TextView) findViewById(R.id.pub_tv_ext);

        // Closes the keyboard through the application window token before finishing. The cast of
        // mContext throws if the bar was inflated with a non-Activity context.
        mTvBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager mgr = (InputMethodManager) v
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                if (mgr.isActive()) {
                    mgr.hideSoftInputFromWindow(
                            v.getApplicationWindowToken(), 0);
                }
                ((Activity) mContext).finish();
            }
        });
    }

    public ImageView getImageViewTitle() {
        return mIvTitle;
    }

    public void setTitle(String title, boolean isShow) {
        mTvTitle.setText(title);

        if (isShow) {
            mTvTitle.setVisibility(VISIBLE);
        } else {
            mTvTitle.setVisibility(INVISIBLE);
        }
    }

    /**
     * Resolves the string resource through ExAndroid and reuses the String overload, so the
     * visibility handling stays in one place.
     */
    public void setTitle(int title, boolean isShow) {
        setTitle(ExAndroid.getInstance(mContext).string(title), isShow);
    }

    public void setBack(String back, boolean isShow) {
        mTvBack.setText(back);

        if (isShow) {
            mTvBack.setVisibility(VISIBLE);
        } else {
            mTvBack.setVisibility(INVISIBLE);
        }
    }

    /**
     * The listener replaces any earlier one. Passing null removes the click action, while the text
     * can still stay visible.
     */
    public void setExt(String ext, boolean isShow, View.OnClickListener listener) {
        mTvExt.setText(ext);
        mTvExt.setOnClickListener(listener);

        if (isShow) {
            mTvExt.setVisibility(VISIBLE);
        } else {
            mTvExt.setVisibility(INVISIBLE);
        }
    }

    public void setExt(int ext, boolean isShow, View.OnClickListener listener) {
        setExt(ExAndroid.getInstance(mContext).string(ext), isShow, listener);
    }

    /**
     * Unlike the other overloads, this always shows the text and keeps the current listener.
     */
    public void setExt(int ext) {
        mTvExt.setVisibility(VISIBLE);
        mTvExt.setText(ext);
    }

    public TextView getExt() {
        return mTvExt;
    }

    public TextView getTitle() {
        return mTvTitle;
    }

    public TextView getBack() {
        return mTvBack;
    }
}
