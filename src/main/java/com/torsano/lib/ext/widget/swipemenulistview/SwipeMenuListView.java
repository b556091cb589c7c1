/*
 * Lets list rows slide left to reveal a menu. setAdapter wraps the caller's adapter so that each
 * row becomes a SwipeMenuLayout with a menu built by the creator. The touch methods share
 * per-gesture state: down picks the row and its starting offset, the first move past the slop
 * locks the gesture to horizontal or vertical, horizontal moves set the row offset, and up snaps
 * the row open or closed. At most one open row is tracked in mOpenView, and a down elsewhere
 * closes it.
 */
package com.torsano.lib.ext.widget.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * 可向左滑出菜单的ListView
 */
public class SwipeMenuListView extends ListView {

    /**
     * 菜单项点击. position 为行在适配器中的位置, index 为菜单项的序号; 返回 false 时收起菜单
     */
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * Per-gesture lock: NONE until a move passes the slop, then X for a row swipe or Y for list
     * scrolling.
     */
    private static final int TOUCH_STATE_NONE = 0;
    private static final int TOUCH_STATE_X = 1;
    private static final int TOUCH_STATE_Y = 2;

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private ListAdapter mOriginalAdapter;

    private int mTouchSlop;
    private float mDownX, mDownY;
    private int mTouchState;
    /**
     * The row's offset at down, so dragging an already open row continues from where it stands.
     */
    private int mStartOffset;
    /**
     * Set when a down only closed an open menu; the rest of that gesture is swallowed.
     */
    private boolean mConsumeGesture;
    private SwipeMenuLayout mTouchView;
    /**
     * The single row tracked as open; it is cleared when the row is closed, rebound or the adapter
     * changes.
     */
    private SwipeMenuLayout mOpenView;

    public SwipeMenuListView(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    /**
     * 调用者设置的适配器 (未包装的)
     */
    public ListAdapter getOriginalAdapter() {
        return mOriginalAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The wrapper captures the creator at this moment, so a later setMenuCreator does not
        // affect rows of this adapter.
        mOriginalAdapter = adapter;
        mOpenView = null;
        super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(adapter, mMenuCreator));
    }

    /**
     * 该行能否滑动, 子类可按行决定
     */
    protected boolean canSwipe(int position) {
        return true;
    }

    /**
     * 每次绑定一行时调用, 子类可按行修改菜单
     */
    protected void onBindMenu(SwipeMenuView menuView, int position) {
    }

    /**
     * The listener gets the row position and menu held by the menu view; with no listener keepOpen
     * stays false, so the tracked open row closes.
     */
    void onMenuItemClick(SwipeMenuView menuView, int index) {
        boolean keepOpen = false;
        if (mOnMenuItemClickListener != null) {
            keepOpen = mOnMenuItemClickListener.onMenuItemClick(menuView.getPosition(), menuView.getMenu(), index);
        }
        if (!keepOpen && mOpenView != null) {
            mOpenView.closeMenu();
            mOpenView = null;
        }
    }

    private SwipeMenuLayout findRow(float x, float y) {
        // pointToPosition counts header rows too, so subtracting the first visible position gives
        // the child index; a header is not a SwipeMenuLayout and yields null.
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mConsumeGesture = false;
                mDownX = ev.getX();
                mDownY = ev.getY();
                mTouchState = TOUCH_STATE_NONE;
                mTouchView = findRow(mDownX, mDownY);
                // A down outside any row starts from offset 0.
                mStartOffset = mTouchView == null ? 0 : mTouchView.getOffset();
                // 菜单打开时, 点在别的行或本行的内容上都先收起菜单, 这次触摸不再往下传
                if (mOpenView != null && mOpenView.isOpen() && (mOpenView != mTouchView
                        || mDownX < mOpenView.getWidth() - mOpenView.getOffset())) {
                    // The down lands left of the visible menu: with width 1080 and offset 200,
                    // x<880 closes the menu, while x>=880 falls on the menu and passes through.
                    mOpenView.closeMenu();
                    mOpenView = null;
                    mConsumeGesture = true;
                    // Intercepting here sends the remaining events to onTouchEvent, where
                    // mConsumeGesture drops them.
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a swipe is decided, intercepting takes the gesture away from the row's
                // children.
                if (checkSwipeStart(ev)) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private boolean checkSwipeStart(MotionEvent ev) {
        // The direction is decided only once per gesture; later calls just report it.
        if (mTouchState != TOUCH_STATE_NONE) {
            return mTouchState == TOUCH_STATE_X;
        }
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        // Vertical is checked first: with a slop of 8, dx=10 and dy=12 lock to scrolling, and the
        // row can no longer swipe during this gesture.
        if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
            mTouchState = TOUCH_STATE_Y;
        } else if (Math.abs(dx) > mTouchSlop && mTouchView != null
                && mTouchView.getMenuView().getChildCount() > 0
                && canSwipe(mTouchView.getPosition())) {
            mTouchState = TOUCH_STATE_X;
            if (getParent() != null) {
                // Keeps ancestors such as a pull-to-refresh container from taking over while the
                // row is sliding.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        if (mConsumeGesture) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mConsumeGesture = false;
            }
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // Records whether this move is the one that decides the direction here; if
                // onInterceptTouchEvent already decided it, the state is already X.
                boolean wasNone = mTouchState == TOUCH_STATE_NONE;
                checkSwipeStart(ev);
                if (mTouchState == TOUCH_STATE_X) {
                    if (wasNone) {
                        // the list stops its own tap / long press
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        // The list gets a cancel so it drops a pending tap or long press on the
                        // row.
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                    // Moving left makes dx negative and the offset larger: start 0 with dx -120
                    // gives 120, and an open row at 200 dragged right by 50 gives 150.
                    mTouchView.setOffset(mStartOffset - (int) (ev.getX() - mDownX));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mTouchState == TOUCH_STATE_X) {
                    mTouchState = TOUCH_STATE_NONE;
                    // The row snaps open past half its menu width: with a 200px menu, 101 opens
                    // and 100 closes.
                    if (mTouchView.getOffset() > mTouchView.getMenuWidth() / 2) {
                        mTouchView.openMenu();
                        mOpenView = mTouchView;
                    } else {
                        mTouchView.closeMenu();
                        if (mOpenView == mTouchView) {
                            mOpenView = null;
                        }
                    }
                    // The list's own handling is cancelled so that lifting the finger after a
                    // swipe is not taken as a row click.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 包装调用者的适配器: 每一行外加一个侧滑菜单
     */
    private class SwipeMenuAdapter implements WrapperListAdapter {
        private final ListAdapter mAdapter;
        private final SwipeMenuCreator mCreator;

        SwipeMenuAdapter(ListAdapter adapter, SwipeMenuCreator creator) {
            mAdapter = adapter;
            mCreator = creator;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeMenuLayout layout;
            // Reused rows keep the menu built for them, since the list hands back a convertView
            // only for the same view type; the content view is passed on for the caller's adapter
            // to reuse.
            if (convertView instanceof SwipeMenuLayout) {
                layout = (SwipeMenuLayout) convertView;
                layout.closeMenu();
                View content = mAdapter.getView(position, layout.getContentView(), parent);
                layout.setContentView(content);
            } else {
                View content = mAdapter.getView(position, null, parent);
                SwipeMenu menu = new SwipeMenu(getContext());
                // The view type is set before create so the creator can build a menu for each kind
                // of row.
                menu.setViewType(mAdapter.getItemViewType(position));
                if (mCreator != null) {
                    mCreator.create(menu);
                }
                layout = new SwipeMenuLayout(getContext(), content, new SwipeMenuView(menu, SwipeMenuListView.this));
            }
            // A reused row now shows another item and has just been closed, so it is no longer
            // tracked as open.
            if (layout == mOpenView) {
                mOpenView = null;
            }
            layout.setPosition(position);
            // Backgrounds are reset before onBindMenu so that per-row backgrounds from the
            // previous item do not remain.
            layout.getMenuView().resetBackgrounds();
            onBindMenu(layout.getMenuView(), position);
            return layout;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go straight to the caller's adapter, so its data change notifications
            // reach the list.
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // Passing view types through keeps recycling per type, which the menu reuse in getView
            // relies on.
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
