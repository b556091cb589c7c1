/*
 * Avatar view that inflates a circular user image and a separate badge image, keeping the badge
 * hidden until setVisiblity is called with true. Images load from a URL through SSImageUtil, and
 * the default drawable can be restored at any time.
 */
package com.selvoza.android.sixsixneighborhoods.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selvoza.android.sixsixneighborhoods.R;
import com.selvoza.android.sixsixneighborhoods.util.SSImageUtil;
import com.selvoza.android.sixsixneighborhoods.widget.ext.CircleImageView;

public class SSUserIcon extends RelativeLayout {
    public static final String TAG = SSUserIcon.class.getSimpleName();

    private ImageView mIvUserV;
    private CircleImageView mCivUserIcon;

    private Context mContext;

    public SSUserIcon(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.mContext = context;
        LayoutInflater.from(mContext)
                .inflate(R.layout.widget_user_icon, this, true);

        init();
    }

    private void init() {
        mIvUserV = (ImageView) findViewById(R.id.wui_iv_v);
        mCivUserIcon = (CircleImageView) findViewById(R.id.wui_civ_user);

        // The badge starts hidden but keeps its space in the layout, so showing it later does not
        // shift the avatar.
        mIvUserV.setVisibility(View.INVISIBLE);
    }

    public void setVisiblity(boolean isVAuth) {
        if (isVAuth) {
            mIvUserV.setVisibility(View.VISIBLE);
        } else {
            mIvUserV.setVisibility(View.INVISIBLE);
        }
    }

    public void setVisiblityByUserType(String userType) {
    }

    /**
     * Resets the image to the default drawable on every call before returning the view, so any
     * image loaded earlier is replaced.
     */
    public CircleImageView getUserIconView() {
        mCivUserIcon.setImageResource(R.drawable.view_user_default_icon);
        return mCivUserIcon;
    }

    public void resetUserIcon() {
        mCivUserIcon.setImageResource(R.drawable.view_user_default_icon);
    }

    public void displayImageUserIcon(String url) {
        SSImageUtil.getInstance()
                .displayImageUserByOptionsAndSize(url, mCivUserIcon);
    }
}
