/*
 * A RelativeLayout that lays loading, error and empty states over a main container.
 * setVisibility(loading, error, empty) first hides every state view and stops the dot ticker, then
 * reveals each requested state, so callers pass the full state each time. Loading runs a frame
 * animation plus a handler runnable that lights three dot images in turn, and attach and detach
 * remove or repost that runnable. The empty state is either the built-in text view, whose icon and
 * message setEmptyType(int) picks, or a caller's view set through setEmptyType(View).
 */
package com.selvoza.android.sixsixneighborhoods.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsano.lib.core.utils.ExAndroid;
import com.selvoza.android.sixsixneighborhoods.R;

public class SSRefreshLayout extends RelativeLayout
{
    public static final String TAG = SSRefreshLayout.class.getSimpleName();

    /**
     * Values for setEmptyType(int); any value not matched below, EMPTY_TYPE_NORMAL included, gets
     * the default empty icon.
     */
    public static final int EMPTY_TYPE_NORMAL = 0; // 缺省
    public static final int EMPTY_TYPE_MSG = 1; // 消息
    public static final int EMPTY_TYPE_ATTENTION = 2; // 关注
    public static final int EMPTY_TYPE_SEARCH = 3; // 搜索
    public static final int EMPTY_TYPE_SEARCH_NEIGHBOR = 4; // 搜索邻居
    public static final int EMPTY_TYPE_NO_CONTACT_PERMISSION = 5; // 无通讯录权限

    private RelativeLayout mRlMain;
    private ImageView mTvLoading;
    private LinearLayout mTvError;
    private TextView mTvEmpty;
    private View mEmpty;

    private LinearLayout mLlLoadingMain;
    private LinearLayout mLlLoading;

    private ImageView mIv001, mIv002, mIv003;
    /**
     * Handler() binds to the looper of the thread that constructs the view, so the dot ticks run
     * on that thread.
     */
    private Handler mHandle = new Handler();
    private static final int CONSTANT_TIME = 300;
    /**
     * Dot position 0..3 kept between ticks. setVisibility neither resets it nor hides the dots, so
     * a restarted ticker continues where it stopped.
     */
    private int mIndex;
    private Context mContext;

    /**
     * Changes only the built-in text view, which is not shown while a custom empty view is set.
     * MSG, ATTENTION and the default change only the icon and keep the current message, while the
     * two search types and the permission type also set the text.
     */
    public void setEmptyType(int type)
    {
        if (type == EMPTY_TYPE_MSG)
        {
            mTvEmpty.setCompoundDrawablesWithIntrinsicBounds(null, ExAndroid.getInstance(mContext)
                    .resources().getDrawable(R.drawable.view_refresh_empty_msg), null, null);
        }
        else if (type == EMPTY_TYPE_ATTENTION)
        {
            mTvEmpty.setCompoundDrawablesWithIntrinsicBounds(null, ExAndroid.getInstance(mContext)
                    .resources().getDrawable(R.drawable.view_refresh_empty_attention), null, null);
        }
        else if (type == EMPTY_TYPE_SEARCH)
        {
            mTvEmpty.setCompoundDrawablesWithIntrinsicBounds(null, ExAndroid.getInstance(mContext)
                    .resources().getDrawable(R.drawable.view_refresh_search), null, null);
            mTvEmpty.setText(R.string.no_search_question);
        }
        else if (type == EMPTY_TYPE_SEARCH_NEIGHBOR)
        {
            mTvEmpty.setCompoundDrawablesWithIntrinsicBounds(null, ExAndroid.getInstance(mContext)
                    .resources().getDrawable(R.drawable.view_refresh_search), null, null);
            mTvEmpty.setText(R.string.no_relative_person);
        }
        else if (type == EMPTY_TYPE_NO_CONTACT_PERMISSION)
        {
            mTvEmpty.setCompoundDrawablesWithIntrinsicBounds(null, ExAndroid.getInstance(mContext)
                    .resources().getDrawable(R.drawable.icon_contact_no), null, null);
            mTvEmpty.setText(R.string.no_contact_permission);
        }
        else
        {
            mTvEmpty.setCompoundDrawablesWithIntrinsicBounds(null, ExAndroid.getInstance(mContext)
                    .resources().getDrawable(R.drawable.view_refresh_empty), null, null);
        }
    }

    /**
     * Removes any earlier custom view from the container before storing the new one. Passing null
     * goes back to the built-in text view, and a new view is added hidden, filling the container,
     * until setVisibility is called with empty set to true.
     */
    public void setEmptyType(View view)
    {
        if (mEmpty != null)
        {
            mRlMain.removeView(mEmpty);
        }

        mEmpty = view;
        if (mEmpty == null)
        {
            return;
        }

        // Hides the built-in text so the two empty views are never shown at once.
        mTvEmpty.setVisibility(GONE);
        mEmpty.setVisibility(GONE);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mRlMain.addView(view, params);
    }

    private AnimationDrawable animationDrawable;

    /**
     * The layout is inflated into this view (attachToRoot true), so the lookups in init find its
     * children; every other method relies on those fields.
     */
    public SSRefreshLayout(Context context)
    {
        super(context);
        mContext = context;

        LayoutInflater.from(mContext).inflate(R.layout.widget_refresh_layout, this, true);
        init();
    }

    public SSRefreshLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;

        LayoutInflater.from(mContext).inflate(R.layout.widget_refresh_layout, this, true);
        init();
    }

    private void init()
    {
        mRlMain = (RelativeLayout) findViewById(R.id.wrl_rl_main);
        mTvLoading = (ImageView) findViewById(R.id.wrl_tv_loading);
        mTvError = (LinearLayout) findViewById(R.id.wrl_ll_loading_error);
        mTvEmpty = (TextView) findViewById(R.id.wrl_tv_empty);
        mLlLoadingMain = (LinearLayout) findViewById(R.id.wrl_ll_loading_mian);
        mLlLoading = (LinearLayout) findViewById(R.id.wrl_ll_loading);

        mIv001 = (ImageView) findViewById(R.id.wrl_iv_01);
        mIv002 = (ImageView) findViewById(R.id.wrl_iv_02);
        mIv003 = (ImageView) findViewById(R.id.wrl_iv_03);
    }

    public void show()
    {
        mRlMain.setVisibility(VISIBLE);
    }

    public void hide()
    {
        mRlMain.setVisibility(GONE);
    }

    public View getMainContent()
    {
        return mRlMain;
    }

    public View getLoading()
    {
        return mTvLoading;
    }

    public View getError()
    {
        return mTvError;
    }

    /**
     * A custom empty view set through setEmptyType(View) takes the place of the built-in text.
     */
    public View getEmpty()
    {
        return mEmpty != null ? mEmpty : mTvEmpty;
    }

    /**
     * For example, (true, false, false) hides everything, shows the loading group, starts the
     * frame animation and schedules the first dot tick 300 ms later.
     */
    public void setVisibility(boolean loading, boolean error, boolean empty)
    {
        mTvLoading.setVisibility(View.GONE);
        mTvError.setVisibility(View.GONE);
        mTvEmpty.setVisibility(View.GONE);
        mLlLoading.setVisibility(View.GONE);
        mLlLoadingMain.setVisibility(View.GONE);
        if (mEmpty != null)
        {
            mEmpty.setVisibility(View.GONE);
        }
        // Removing any pending tick first keeps repeated loading calls from stacking several tick
        // chains, which would light the dots faster.
        mHandle.removeCallbacks(mImageRun);

        if (loading)
        {
            mLlLoadingMain.setVisibility(View.VISIBLE);
            mTvLoading.setVisibility(View.VISIBLE);
            mLlLoading.setVisibility(View.VISIBLE);
            // The resource is set again on each call so that a drawable is there to start. The
            // cast needs R.drawable.animation to be an animation-list.
            mTvLoading.setImageResource(R.drawable.animation);
            animationDrawable = (AnimationDrawable) mTvLoading.getDrawable();
            animationDrawable.start();
            mHandle.postDelayed(mImageRun, CONSTANT_TIME);
        }

        if (error)
        {
            mTvError.setVisibility(View.VISIBLE);
        }
        if (empty)
        {
            // A custom empty view is shown in place of the built-in text.
            if (mEmpty == null)
            {
                mTvEmpty.setVisibility(View.VISIBLE);
            }
            else
            {
                mEmpty.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * One tick every 300 ms. With mIndex at 0, 1 and 2 it reveals dots one to three. The fourth
     * tick moves it to 4, which hides all dots and resets it to 0, leaving 300 ms blank. A full
     * cycle is 4 × 300 = 1200 ms. It reposts itself until setVisibility removes it or the view is
     * detached.
     */
    private Runnable mImageRun = new Runnable()
    {
        @Override
        public void run()
        {
            if (mIndex == 0)
            {
                mIv001.setVisibility(View.VISIBLE);
            }

            if (mIndex == 1)
            {
                mIv002.setVisibility(View.VISIBLE);
            }

            if (mIndex == 2)
            {
                mIv003.setVisibility(View.VISIBLE);
            }

            mIndex++;
            if (mIndex > 3)
            {
                mIndex = 0;
                mIv001.setVisibility(View.INVISIBLE);
                mIv002.setVisibility(View.INVISIBLE);
                mIv003.setVisibility(View.INVISIBLE);
            }

            mHandle.postDelayed(this, CONSTANT_TIME);
        }
    };

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Detaching removed the ticks, so this starts them again only if loading is still showing.
        // It removes first so that a tick still pending is not doubled.
        if (mLlLoading.getVisibility() == View.VISIBLE)
        {
            mHandle.removeCallbacks(mImageRun);
            mHandle.postDelayed(mImageRun, CONSTANT_TIME);
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Stops the self-reposting ticker so that no ticks run while the view is off the window.
        mHandle.removeCallbacks(mImageRun);
        super.onDetachedFromWindow();
    }

}
