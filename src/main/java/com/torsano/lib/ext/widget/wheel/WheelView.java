/*
 * Draws a vertical picker. A LinearLayout of item views from a WheelViewAdapter is never attached
 * to the view tree; it is measured, laid out and drawn by hand, shifted so the current item sits
 * in the middle band. buildItems fills that layout with a window around currentItem, measureItems
 * sets itemHeight from the real items, onMeasure sizes the wheel to visibleItems rows, and onDraw
 * translates by scrollingOffset before painting the center drawable and two shadow gradients.
 * Drags go through scrollBy, which steps currentItem each time the offset passes half an item, and
 * a tap without movement selects the touched row.
 */
package com.torsano.lib.ext.widget.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torsano.lib.ext.widget.wheel.adapters.WheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * Numeric wheel view. Shows the visible items around the current one, which sits in the
 * center band; dragging moves one item per item height, a tap on an item selects it.
 */
public class WheelView extends View {

    /** Default count of visible items */
    private static final int DEF_VISIBLE_ITEMS = 5;

    // Shadows colors
    private int[] shadowsColors = new int[]{0xFF111111, 0x00AAAAAA, 0x00AAAAAA};

    // Wheel Values
    private int currentItem = 0;
    /**
     * Rows shown; the measured height is itemHeight times this count plus padding.
     */
    private int visibleItems = DEF_VISIBLE_ITEMS;
    /**
     * Set by measureItems to the tallest real item, or the fallback height; stays 0 until the
     * first measure, and onTouchEvent ignores touches while it is 0.
     */
    private int itemHeight = 0;

    // Center Line
    private Drawable centerDrawable;
    // Wheel drawables
    private int wheelBackground;
    private int wheelForeground;

    // Scrolling
    private int scrollingOffset;
    /**
     * Y of the previous event, so each move scrolls only by the distance since then.
     */
    private float lastTouchY;
    /**
     * Y at ACTION_DOWN, compared against touchSlop to tell a drag from a tap.
     */
    private float downY;
    /**
     * Becomes true once the finger has left the slop and stays true for the rest of the gesture;
     * ACTION_UP treats the gesture as a tap only while it is false.
     */
    private boolean moved;
    private int touchSlop;

    // Items layout
    private LinearLayout itemsLayout;
    /**
     * Adapter index of the first child in itemsLayout; it can be negative near the start, and
     * buildItems and measureItems use it to tell real items from fillers.
     */
    private int firstItem;

    // View adapter
    private WheelViewAdapter viewAdapter;

    // Listeners
    private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

    // Adapter listener
    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Any data change rebuilds the items and clamps currentItem to the new count.
            invalidateWheel();
        }

        @Override
        public void onInvalidated() {
            invalidateWheel();
        }
    };

    public WheelView(Context context) {
        super(context);
        initData(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initData(context);
    }

    private void initData(Context context) {
        // Touch slop in pixels, already scaled for screen density.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // This layout is owned by the wheel alone and never added as a child, which is why layout
        // and drawing are done by hand.
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Set the shadow gradient color
     */
    public void setShadowColor(int start, int middle, int end) {
        // Read by onDraw, which builds new gradients from these colors on every draw.
        shadowsColors = new int[]{start, middle, end};
        invalidate();
    }

    /**
     * Set the wheel background resource (drawable or colour)
     */
    public void setWheelBackground(int resource) {
        wheelBackground = resource;
        setBackgroundResource(resource);
    }

    /**
     * Set the wheel foreground resource, drawn over the center (selected) item
     */
    public void setWheelForeground(int resource) {
        wheelForeground = resource;
        // Painted over the center band in onDraw with a height of one item.
        centerDrawable = getContext().getResources().getDrawable(resource);
        invalidate();
    }

    public int getVisibleItems() {
        return visibleItems;
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        // Dropping the observer from the old adapter keeps its later changes from rebuilding this
        // wheel.
        if (this.viewAdapter != null) {
            this.viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        this.viewAdapter = viewAdapter;
        if (this.viewAdapter != null) {
            this.viewAdapter.registerDataSetObserver(dataObserver);
        }
        // Removing the old views first keeps buildItems from handing them to the new adapter as
        // convertViews.
        itemsLayout.removeAllViews();
        invalidateWheel();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    protected void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Sets the current item. The scroll is immediate; animated is kept for the callers.
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = getItemsCount();
        // Out-of-range or empty cases return quietly, without notifying listeners.
        if (count == 0 || index < 0 || index >= count) {
            return;
        }
        // The drag offset is dropped even when the index is already current.
        scrollingOffset = 0;
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            // Listeners are called after currentItem is updated and the items are rebuilt.
            invalidateWheel();
            notifyChangingListeners(old, currentItem);
        }
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Rebuilds the item views and redraws
     */
    public void invalidateWheel() {
        int count = getItemsCount();
        // Clamps when the data shrank: currentItem 7 with 5 items becomes 4, and with 0 items
        // becomes 0; this clamp does not notify listeners.
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        buildItems();
        requestLayout();
        invalidate();
    }

    /**
     * Fills the items layout with the items from one above the first visible to one below
     * the last visible; indexes outside the adapter get empty items.
     */
    private void buildItems() {
        List<View> cached = new LinkedList<View>();
        // Only real item views are collected for reuse, judged by the previous firstItem before it
        // is recomputed below.
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            // only the adapter's own items go back to it, not the empty fillers
            if (firstItem + i >= 0 && firstItem + i < getItemsCount()) {
                cached.add(itemsLayout.getChildAt(i));
            }
        }
        itemsLayout.removeAllViews();
        if (viewAdapter == null) {
            return;
        }
        int half = visibleItems / 2;
        // With visibleItems 5 and currentItem 3: half is 2, firstItem 0 and lastItem 6, giving 7
        // children. The extra row above and below the visible rows lets a row that is partly
        // scrolled in be drawn.
        firstItem = currentItem - half - 1;
        int lastItem = currentItem + half + 1;
        int count = getItemsCount();
        for (int index = firstItem; index <= lastItem; index++) {
            // Cached views are reused in order, so a view may come back at a different index;
            // fillers always get null instead.
            View cachedView = cached.isEmpty() ? null : cached.remove(0);
            View view = null;
            if (index >= 0 && index < count) {
                view = viewAdapter.getItem(index, cachedView, itemsLayout);
            } else {
                view = viewAdapter.getEmptyItem(null, itemsLayout);
            }
            // A null from the adapter (AbstractWheelAdapter's getEmptyItem returns null) becomes a
            // blank View one item high.
            if (view == null) {
                view = new View(getContext());
                view.setMinimumHeight(getEmptyHeight());
            }
            // addView throws for a view that still has a parent, so a view the adapter returns
            // still attached is detached first.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            itemsLayout.addView(view, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private int getEmptyHeight() {
        if (itemHeight > 0) {
            return itemHeight;
        }
        // Fallback of 40dp used until a real item has been measured.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                getResources().getDisplayMetrics());
    }

    private void measureItems(int width) {
        // Builds lazily when measuring comes before any invalidateWheel.
        if (itemsLayout.getChildCount() == 0) {
            buildItems();
        }
        // A width of 0 measures unspecified, so items take their natural width.
        int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        itemsLayout.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int h = 0;
        int count = getItemsCount();
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            int index = firstItem + i;
            // Only real items set itemHeight, so filler heights cannot change it.
            if (index >= 0 && index < count) {
                h = Math.max(h, itemsLayout.getChildAt(i).getMeasuredHeight());
            }
        }
        itemHeight = h > 0 ? h : getEmptyHeight();
        boolean resized = false;
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            int index = firstItem + i;
            View child = itemsLayout.getChildAt(i);
            // Only views whose class is exactly View, as the blanks from buildItems are, get
            // stretched to itemHeight.
            if ((index < 0 || index >= count) && child.getClass() == View.class
                    && child.getMeasuredHeight() != itemHeight) {
                child.setMinimumHeight(itemHeight);
                resized = true;
            }
        }
        if (resized) {
            // Measures again so the new minimum heights take effect.
            itemsLayout.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        measureItems(widthMode == MeasureSpec.UNSPECIFIED ? 0 : widthSize);
        // An exact width is used as given; otherwise the items' natural width, capped by an
        // AT_MOST limit.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize : itemsLayout.getMeasuredWidth();
        if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }
        // With itemHeight 60, 5 visible rows and 10 px padding top and bottom, the wanted height
        // is 320 before resolveSize fits it to the parent's spec.
        int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Measures again with the final width, which may differ from the one used in onMeasure.
        measureItems(r - l);
        itemsLayout.layout(0, 0, r - l, itemsLayout.getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (getItemsCount() > 0) {
            // Lays out again when the width changed since the last layout, as happens after
            // scrollBy used getWidth.
            if (itemsLayout.getWidth() != width) {
                measureItems(width);
                itemsLayout.layout(0, 0, width, itemsLayout.getMeasuredHeight());
            }
            // the current item is the (half + 1)th child; put its center on the view's center
            int half = visibleItems / 2;
            // With height 300, half 2 and itemHeight 60, top is 150 - 210 = -60, so child 3 spans
            // 120 to 180 and is centered at 150; scrollingOffset shifts this while dragging.
            float top = height / 2f - (half + 1.5f) * itemHeight + scrollingOffset;
            canvas.save();
            // The layout is taller than the view because of the extra rows, so drawing is clipped
            // to the view bounds.
            canvas.clipRect(0, 0, width, height);
            canvas.translate(0, top);
            itemsLayout.draw(canvas);
            canvas.restore();
        }
        int center = height / 2;
        int offset = itemHeight / 2;
        if (centerDrawable != null) {
            centerDrawable.setBounds(0, center - offset, width, center + offset);
            centerDrawable.draw(canvas);
        }
        // The two gradients cover everything above and below the center band and are rebuilt on
        // every draw.
        GradientDrawable topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, shadowsColors);
        topShadow.setBounds(0, 0, width, center - offset);
        topShadow.draw(canvas);
        GradientDrawable bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, shadowsColors);
        bottomShadow.setBounds(0, center + offset, width, height);
        bottomShadow.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events are still consumed while disabled or empty; the itemHeight check keeps the tap
        // math below from dividing by 0.
        if (!isEnabled() || getItemsCount() == 0 || itemHeight == 0) {
            return true;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downY = lastTouchY = event.getY();
                moved = false;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the gesture mid-drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getY() - downY) > touchSlop) {
                    moved = true;
                }
                if (moved) {
                    // A positive delta (finger moving down) raises the offset, which scrollBy
                    // turns into earlier items.
                    scrollBy((int) (event.getY() - lastTouchY));
                }
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    // tap: select the item touched
                    int distance = (int) event.getY() - getHeight() / 2;
                    // Rounds the distance from the center to whole items. With itemHeight 60, a
                    // tap 100 px below the center gives (100 + 30) / 60 = 2 items down; a tap 20
                    // px away gives 0, so tapping the center band changes nothing.
                    int items = (distance + (distance > 0 ? itemHeight / 2 : -itemHeight / 2)) / itemHeight;
                    if (items != 0) {
                        // The target is clamped to the first and last item.
                        setCurrentItem(Math.max(0, Math.min(getItemsCount() - 1, currentItem + items)), true);
                    }
                }
                // The leftover offset is dropped on release, so the wheel snaps to the current
                // item without animation.
                scrollingOffset = 0;
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                scrollingOffset = 0;
                invalidate();
                break;
        }
        return true;
    }

    /**
     * Moves the items by delta pixels; each whole item height passed changes the current item
     */
    private void scrollBy(int delta) {
        // The offset is in pixels from the current item's centered position.
        scrollingOffset += delta;
        int count = getItemsCount();
        int newItem = currentItem;
        // With itemHeight 60 and offset 100, one step gives item - 1 and offset 40, and a second
        // gives item - 2 and offset -20, leaving the offset within half an item except at the
        // ends.
        while (scrollingOffset > itemHeight / 2 && newItem > 0) {
            newItem--;
            scrollingOffset -= itemHeight;
        }
        while (scrollingOffset < -itemHeight / 2 && newItem < count - 1) {
            newItem++;
            scrollingOffset += itemHeight;
        }
        // no scrolling beyond the first and the last item
        if (newItem == 0 && scrollingOffset > 0) {
            scrollingOffset = 0;
        }
        if (newItem == count - 1 && scrollingOffset < 0) {
            scrollingOffset = 0;
        }
        if (newItem != currentItem) {
            int old = currentItem;
            currentItem = newItem;
            // The window is rebuilt around the new item and laid out at the current width before
            // listeners are called, so they see a consistent view.
            buildItems();
            measureItems(getWidth());
            itemsLayout.layout(0, 0, getWidth(), itemsLayout.getMeasuredHeight());
            notifyChangingListeners(old, currentItem);
        }
        invalidate();
    }
}
