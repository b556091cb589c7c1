/*
 * Custom title bar that inflates its layout into itself and exposes its back, title, image,
 * extra-action and divider views. The back text hides the soft keyboard when the input method is
 * active and then finishes the hosting Activity, so the bar must be built with an Activity
 * context. The setters set text and switch between VISIBLE and INVISIBLE, so a hidden part keeps
 * its space and the title stays in place.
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

/**
 * 全局公共标题栏
 *
 */
public class SSTittleBar extends LinearLayout {
    public static final String TAG = SSTittleBar.class.getSimpleName();

    private TextView mTvBack;
    private TextView mTvTitle;
    private ImageView mIvTitle;
    private TextView mTvExt;
    private View mVLine;
    private Context mContext;

    /**
     * Passing this as the root with attachToRoot true adds the layout's views as children, which
     * init then looks up by id.
     */
    public SSTittleBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.widget_title_bar, this, true);

        init();
    }

    private void init() {
        View container = findViewById(R.id.pub_rl_container);
        mTvBack = (TextView) findViewById(R.id.pub_tv_back);
        mTvTitle = (TextView) findViewById(R.id.pub_tv_title);
        mIvTitle = (ImageView) findViewById(R.id.pub_iv_title);
        mTvExt = (TextView) findViewById(R.id.pub_tv_ext);
        mVLine = findViewById(R.id.pub_v_line);

        mTvBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is closed through this view's application window token before the
                // Activity finishes. The cast below throws if the context is not an Activity.
                InputMethodManager mgr = (InputMethodManager) v.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (mgr.isActive()) {
                    mgr.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                ((Activity) mContext).finish();
            }
        });

        // Setting a listener, even a null one, marks the container clickable, so taps on empty
        // parts of the bar are consumed and do not reach views behind it.
        container.setOnClickListener(null);
    }

    public ImageView getImageViewTitle() {
        return mIvTitle;
    }

    public void setTitle(String title, boolean isShow) {
        mTvTitle.setText(title);

        if (isShow) {
            mTvTitle.setVisibility(View.VISIBLE);
        } else {
            mTvTitle.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Resolves the string resource id through ExAndroid and hands off to the String overload, so
     * the visibility rules stay in one place.
     */
    public void setTitle(int title, boolean isShow) {
        setTitle(ExAndroid.getInstance(mContext).string(title), isShow);
    }

    public void setBack(String back, boolean isShow) {
        mTvBack.setText(back);

        if (isShow) {
            mTvBack.setVisibility(View.VISIBLE);
        } else {
            mTvBack.setVisibility(View.INVISIBLE);
        }
    }

    public void setExt(String ext, boolean isShow, View.OnClickListener listener) {
        mTvExt.setText(ext);
        mTvExt.setOnClickListener(listener);

        if (isShow) {
            mTvExt.setVisibility(View.VISIBLE);
        } else {
            mTvExt.setVisibility(View.INVISIBLE);
        }
    }

    public void setExt(int ext, boolean isShow, View.OnClickListener listener) {
        setExt(ExAndroid.getInstance(mContext).string(ext), isShow, listener);
    }

    /**
     * Always shows the extra text, resolving the resource id through TextView's own lookup, and
     * leaves the current click listener unchanged.
     */
    public void setExt(int ext) {
        mTvExt.setVisibility(View.VISIBLE);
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

    public View getLine() {
        return mVLine;
    }
}
