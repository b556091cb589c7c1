/*
 * An ImageView that clips what it draws to a rounded rectangle. init sets the default corner
 * radius to 4dp from the screen density, setRadius changes it and redraws, and onDraw rebuilds the
 * clip path on each pass.
 */
package com.selvoza.android.sixsixneighborhoods.widget.ext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角矩形ImageView
 */
public class RoundRectImageView extends ImageView {

    private final Path mClipPath = new Path();
    private final RectF mRect = new RectF();
    private float mRadius;

    public RoundRectImageView(Context context) {
        super(context);
        init(context);
    }

    public RoundRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RoundRectImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // 4 dp becomes pixels through density, so at density 2.0 the radius is 8 px.
        mRadius = 4 * context.getResources().getDisplayMetrics().density;
    }

    public void setRadius(float radius) {
        mRadius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The rectangle and path are rebuilt on every draw, so the clip follows the current view
        // size after any resize.
        mRect.set(0, 0, getWidth(), getHeight());
        mClipPath.reset();
        mClipPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
        // save and restore limit the clip to the image content, so drawing after onDraw is not
        // clipped.
        canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
