/*
 * A horizontally scrollable row of text tabs bound to one ViewPager. setViewPager registers this
 * view as the pager's page-change listener and, through notifyDataSetChanged, creates one tab per
 * adapter page. Tapping a tab sets the pager's current page. The pager's onPageSelected then calls
 * setCurrentItem, which recolours the tabs, scrolls the selected tab towards the centre and moves
 * the underline that dispatchDraw paints. Any listener passed to setOnPageChangeListener receives
 * every pager callback after this view handles it. onMeasure decides on each pass whether the tabs
 * share the width equally or take their natural widths.
 */
package com.selvoza.android.sixsixneighborhoods.widget.ext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 标签页指示器: 每页一个标签(标题取自适配器的 getPageTitle), 点击标签翻页, 翻页时选中对应标签
 * 并在其下方画一条横线. 标签放得下时平分宽度, 放不下时可横向滚动.
 */
public class CommonTabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    private static final int COLOR_SELECTED = 0xFFF7744A;
    private static final int COLOR_NORMAL = 0xFF666666;

    /**
     * The scroll view's only child; it holds one TextView per page.
     */
    private final LinearLayout mTabLayout;
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    /**
     * The index of the underlined tab. dispatchDraw checks it against the child count, so -1 or a
     * stale index draws no line.
     */
    private int mSelectedTabIndex;

    private final View.OnClickListener mTabClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // The tag is the page index set in notifyDataSetChanged. Changing the pager's page
            // leads back to onPageSelected, which updates the tabs.
            int newSelected = (Integer) view.getTag();
            mViewPager.setCurrentItem(newSelected);
        }
    };

    public CommonTabPageIndicator(Context context) {
        this(context, null);
    }

    public CommonTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill-viewport stretches the tab row to the scroll view's width when it is narrower,
        // which lets the equal weights spread the tabs across it.
        setFillViewport(true);
        mTabLayout = new LinearLayout(context);
        mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mLinePaint.setColor(COLOR_SELECTED);
        setWillNotDraw(false);
    }

    /**
     * This converts dp to pixels with truncation; 12dp at density 2.0 becomes 24px.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager view) {
        // Binding the same pager again does nothing and does not rebuild the tabs.
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            // The old pager's listener is cleared so it no longer drives this indicator.
            mViewPager.setOnPageChangeListener(null);
        }
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        mViewPager = view;
        view.setOnPageChangeListener(this);
        // This needs mViewPager already assigned, because notifyDataSetChanged reads the adapter
        // from it.
        notifyDataSetChanged();
    }

    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    /**
     * 按适配器重建标签
     */
    public void notifyDataSetChanged() {
        // Call this after the adapter's page count, titles or icons change; it requires a bound
        // pager.
        mTabLayout.removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        IconPagerAdapter iconAdapter = adapter instanceof IconPagerAdapter ? (IconPagerAdapter) adapter : null;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            // A page with no title gets a tab with empty text.
            if (title == null) {
                title = "";
            }
            TextView tab = new TextView(getContext());
            tab.setTag(i);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setPadding(dp(12), 0, dp(12), 0);
            tab.setText(title);
            tab.setFocusable(true);
            tab.setOnClickListener(mTabClickListener);
            if (iconAdapter != null) {
                int iconResId = iconAdapter.getIconResId(i);
                // An icon id of 0 means no icon; any other id is drawn to the left of the title.
                if (iconResId != 0) {
                    tab.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
                }
            }
            mTabLayout.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        if (mSelectedTabIndex >= count) {
            mSelectedTabIndex = count - 1;
        }
        // The pager's current page is selected again, so the new tabs get the right colour, scroll
        // position and underline.
        setCurrentItem(mViewPager.getCurrentItem());
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 标签平分宽度; 放不下时每个标签按内容宽度排开
        int count = mTabLayout.getChildCount();
        // For example, 360px of width and 4 tabs give a share of 90. If any tab's natural width,
        // its text plus 24dp of padding, is over 90, every tab switches to its content width and
        // the row scrolls.
        int available = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        boolean fit = true;
        // Under an UNSPECIFIED width spec there is no share to compare against, so the
        // equal-weight layout is kept.
        if (count > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int share = available / count;
            for (int i = 0; i < count; i++) {
                View tab = mTabLayout.getChildAt(i);
                // Each tab is measured without limits to get its natural width.
                tab.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                if (tab.getMeasuredWidth() > share) {
                    fit = false;
                }
            }
        }
        for (int i = 0; i < count; i++) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLayout.getChildAt(i).getLayoutParams();
            // The layout params are changed before super.onMeasure, so the current measure pass
            // already uses them.
            lp.width = fit ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.weight = fit ? 1 : 0;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        // The index is stored before the pager is updated. If the page actually changes, the pager
        // calls onPageSelected, which re-enters this method with the same item. On that second
        // pass the page is already current, so the pager does not fire the callback again.
        mSelectedTabIndex = item;
        mViewPager.setCurrentItem(item);
        int count = mTabLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            TextView child = (TextView) mTabLayout.getChildAt(i);
            // An item outside 0..count-1 selects no tab and draws no underline.
            boolean isSelected = (i == item);
            child.setSelected(isSelected);
            child.setTextColor(isSelected ? COLOR_SELECTED : COLOR_NORMAL);
            if (isSelected) {
                animateToTab(child);
            }
        }
        invalidate();
    }

    private void animateToTab(final View tabView) {
        post(new Runnable() {
            public void run() {
                // This centres the tab in the visible area. For example, a tab at left 500 with
                // width 100 in a 360px view gives 500 - 130 = 370, and smoothScrollTo keeps the
                // position within the scrollable range. Posting the work waits until the layout
                // has given the tab its position.
                int scrollPos = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
                smoothScrollTo(scrollPos, 0);
            }
        });
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mSelectedTabIndex >= 0 && mSelectedTabIndex < mTabLayout.getChildCount()) {
            View tab = mTabLayout.getChildAt(mSelectedTabIndex);
            // Adding the row's left to the tab's left gives content coordinates, which the
            // scrolled canvas uses, so the 2dp line moves with the tabs.
            int left = mTabLayout.getLeft() + tab.getLeft();
            int height = getHeight();
            canvas.drawRect(left, height - dp(2), left + tab.getWidth(), height, mLinePaint);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The tabs are updated first, then the callback is passed on to the outside listener.
        setCurrentItem(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }
}
