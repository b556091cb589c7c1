/*
 * Draws a rounded horizontal bar whose filled part is mProgress out of 100, with the percentage
 * written to its right. setProgress clamps the value and triggers a redraw. onMeasure sizes the
 * height from the bar and the text line. onDraw recomputes the bar and label positions from the
 * current width on every draw.
 */
package com.selvoza.android.sixsixneighborhoods.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.torsano.lib.core.utils.ExConvert;
import com.selvoza.android.sixsixneighborhoods.R;

/**
 * <p>描述：SSProgressDegree</p>
 * <p>用途：进度条（灰色底、橙色进度，右侧显示百分比）<p>
 */
public class SSProgressDegree extends View {

    public static final String TAG = SSProgressDegree.class.getSimpleName();

    private static final int MAX = 100;

    private int mProgress = 0;
    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final int mBarHeight;
    private final int mPadding;

    public SSProgressDegree(Context context) {
        this(context, null);
    }

    public SSProgressDegree(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The bar height and the padding are each 8dp, and the text size is 12dp; all three are
        // converted to pixels once, at construction.
        mBarHeight = ExConvert.getInstance().getDip2Px(context, 8);
        mPadding = ExConvert.getInstance().getDip2Px(context, 8);
        mBgPaint.setColor(context.getResources().getColor(R.color.ss_d8d8d8));
        mProgressPaint.setColor(context.getResources().getColor(R.color.ss_f7744a));
        mTextPaint.setColor(context.getResources().getColor(R.color.ss_666666));
        mTextPaint.setTextSize(ExConvert.getInstance().getDip2Px(context, 12));
    }

    /**
     * 设置进度（0~100，超出范围取边界值）
     *
     * @param progress
     */
    public void setProgress(int progress) {
        // Values outside 0..MAX are clamped: setProgress(150) stores 100 and setProgress(-5)
        // stores 0.
        if (progress < 0) {
            progress = 0;
        } else if (progress > MAX) {
            progress = MAX;
        }
        mProgress = progress;
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height is the taller of the bar and one text line, plus padding above and below. The
        // width is whatever size the parent's spec gives. resolveSize applies an exact or at-most
        // height limit from the parent.
        int height = Math.max(mBarHeight, (int) (mTextPaint.descent() - mTextPaint.ascent())) + mPadding * 2;
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String text = mProgress + "%";
        float textWidth = mTextPaint.measureText(text);
        float left = mPadding;
        // The bar stops early enough to leave room for a gap, the text and a trailing padding. For
        // example, with width 300, padding 16 and text width 40, the bar runs from 16 to 228 and
        // the text from 244 to 284, leaving 16 on the right.
        float right = getWidth() - mPadding * 2 - textWidth;
        // If the view is too narrow for this, the bar collapses to zero width instead of having
        // its ends reversed.
        if (right < left) {
            right = left;
        }
        float top = (getHeight() - mBarHeight) / 2f;
        float radius = mBarHeight / 2f;
        mRect.set(left, top, right, top + mBarHeight);
        canvas.drawRoundRect(mRect, radius, radius, mBgPaint);
        // The fill length is proportional to progress. At 50% on the bar from 16 to 228, the fill
        // ends at 16 + 212 * 50 / 100 = 122.
        mRect.set(left, top, left + (right - left) * mProgress / MAX, top + mBarHeight);
        canvas.drawRoundRect(mRect, radius, radius, mProgressPaint);
        // The ascent is negative and the descent positive, so subtracting half their sum from the
        // centre line centres the text vertically.
        float baseline = getHeight() / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
        canvas.drawText(text, right + mPadding, baseline, mTextPaint);
    }
}
