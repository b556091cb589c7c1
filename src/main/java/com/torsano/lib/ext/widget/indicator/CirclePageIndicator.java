/*
 * Draws one dot per page of a bound ViewPager, outlining every dot and filling the one for the
 * current page. setViewPager registers the indicator as the pager's page listener and must come
 * before setCurrentItem. Page events update mCurrentPage, trigger a redraw and are then forwarded
 * to the optional listener. The dot count is read from the pager's adapter each time the view is
 * measured or drawn.
 */
package com.torsano.lib.ext.widget.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Draws circles (one for each view). The current view position is filled and
 * others are only stroked.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private float mRadius;
    private final Paint mPaintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // A radius of 3 dp; centers sit three radii apart, which leaves one radius of gap between
        // dots.
        mRadius = 3 * density;
        mPaintPageFill.setStyle(Paint.Style.FILL);
        // Fully transparent, so onDraw skips the background fill of each dot.
        mPaintPageFill.setColor(0x00000000);
        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintStroke.setColor(0xFFDDDDDD);
        mPaintStroke.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                context.getResources().getDisplayMetrics()));
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(0xFFFFFFFF);
    }

    public void setViewPager(ViewPager view) {
        // Rebinding the same pager does nothing; a different pager first takes the listener off
        // the old one.
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            mViewPager.setOnPageChangeListener(null);
        }
        // An adapter is required because the dot count comes from it.
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        mViewPager = view;
        mViewPager.setOnPageChangeListener(this);
        // Starts from the pager's current page; requestLayout is needed because the measured width
        // depends on the page count.
        mCurrentPage = mViewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        // Moves the pager as well as the filled dot.
        setCurrentItem(initialPosition);
    }

    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        mViewPager.setCurrentItem(item);
        mCurrentPage = item;
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    private int getCount() {
        if (mViewPager == null) {
            return 0;
        }
        PagerAdapter adapter = mViewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        // Clamps a page index left over from a larger adapter.
        if (mCurrentPage >= count) {
            mCurrentPage = count - 1;
        }
        float threeRadius = mRadius * 3;
        float available = getWidth() - getPaddingLeft() - getPaddingRight();
        // count*3r - r is the span from the first dot's left edge to the last dot's right edge.
        // Half the leftover space centers the row, and adding r gives the first center. For
        // example, 4 dots with r = 6 span 66, so in 100 px of content the first center is at
        // padding + 17 + 6.
        float left = getPaddingLeft() + (available - (count * threeRadius - mRadius)) / 2 + mRadius;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // The stroke is centered on mRadius, so this fill radius reaches only the stroke's inner
        // edge.
        float pageFillRadius = mRadius - mPaintStroke.getStrokeWidth() / 2f;
        for (int i = 0; i < count; i++) {
            float cx = left + i * threeRadius;
            if (mPaintPageFill.getAlpha() > 0) {
                canvas.drawCircle(cx, cy, pageFillRadius, mPaintPageFill);
            }
            canvas.drawCircle(cx, cy, mRadius, mPaintStroke);
        }
        // Drawn last, so the filled dot covers the current page's outline.
        canvas.drawCircle(left + mCurrentPage * threeRadius, cy, mRadius, mPaintFill);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // The same span as onDraw, plus one pixel: 4 dots with r = 6 need 48 + 18 + 1 = 67 px
        // before padding, and zero pages leave just the padding plus one.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius
                + (count > 0 ? (count - 1) * mRadius : 0) + 1);
        int height = (int) (2 * mRadius + getPaddingTop() + getPaddingBottom() + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
