/*
 * Lays out one list row as a content view with a menu view placed just past its right edge; a
 * horizontal offset slides both left together so the menu appears. setOffset clamps the offset to
 * the menu's measured width and moves the children directly. onMeasure sizes the row from the
 * content and gives the menu the same height, so the menu must be measured before an offset can be
 * nonzero.
 */
package com.torsano.lib.ext.widget.swipemenulistview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 一行: 内容在左, 菜单藏在右侧, 横向滑动时内容左移露出菜单
 */
public class SwipeMenuLayout extends ViewGroup {

    private View mContentView;
    private SwipeMenuView mMenuView;
    private int mOffset;
    private int mPosition;

    public SwipeMenuLayout(Context context, View contentView, SwipeMenuView menuView) {
        super(context);
        mMenuView = menuView;
        // The menu is added first; the content is then inserted at index 0, so the content is
        // child 0 and the menu child 1.
        addView(menuView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(contentView);
    }

    public View getContentView() {
        return mContentView;
    }

    public void setContentView(View contentView) {
        // Re-binding the same content view is a no-op, which is the usual case when the adapter
        // reuses the convertView.
        if (mContentView == contentView) {
            return;
        }
        if (mContentView != null) {
            removeView(mContentView);
        }
        // A fixed pixel height from the adapter's params is kept; MATCH_PARENT, WRAP_CONTENT or no
        // params become WRAP_CONTENT.
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        if (lp != null && lp.height > 0) {
            height = lp.height;
        }
        // A view still attached to another parent would make addView throw, so it is detached
        // first.
        if (contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        mContentView = contentView;
        addView(contentView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    public SwipeMenuView getMenuView() {
        return mMenuView;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        mPosition = position;
        mMenuView.setPosition(position);
    }

    public int getMenuWidth() {
        // This is 0 before the first measure, so setOffset clamps any offset to 0 until then.
        return mMenuView.getMeasuredWidth();
    }

    public boolean isOpen() {
        return mOffset > 0;
    }

    /**
     * 内容左移 offset 像素 (0 到菜单宽度之间)
     */
    public void setOffset(int offset) {
        // The offset is clamped between 0 and the menu width: with a 200px menu, 250 becomes 200
        // and -10 becomes 0.
        mOffset = Math.max(0, Math.min(offset, getMenuWidth()));
        // Children are repositioned at once instead of waiting for a layout pass, so the row
        // follows the finger on every move.
        layoutChildren();
        invalidate();
    }

    public int getOffset() {
        return mOffset;
    }

    public void openMenu() {
        setOffset(getMenuWidth());
    }

    public void closeMenu() {
        setOffset(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSpec = heightMeasureSpec;
        ViewGroup.LayoutParams lp = mContentView.getLayoutParams();
        // A fixed content height is enforced exactly, overriding the list's own height spec.
        if (lp != null && lp.height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        }
        mContentView.measure(widthMeasureSpec, heightSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Under an UNSPECIFIED width there is no size to use, so the content's own width is taken.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = mContentView.getMeasuredWidth();
        }
        int height = mContentView.getMeasuredHeight();
        // The menu takes its natural width but exactly the content's height, so its buttons fill
        // the whole row.
        mMenuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildren();
    }

    private void layoutChildren() {
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        // Both children shift left by mOffset; at offset 0 the menu starts at x=w, just outside
        // the row.
        mContentView.layout(-mOffset, 0, w - mOffset, h);
        mMenuView.layout(w - mOffset, 0, w - mOffset + mMenuView.getMeasuredWidth(), h);
    }
}
