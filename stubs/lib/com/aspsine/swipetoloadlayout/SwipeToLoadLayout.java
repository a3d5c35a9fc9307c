// Stand-in for the SwipeToLoadLayout library (com.aspsine.swipetoloadlayout): SwipeToLoadLayout, a layout holding a refresh
// header above its target and a load-more footer below it; a pull at either end, or setRefreshing/setLoadingMore, turns
// refreshing / loading-more on and tells the header or footer and the listener; one at a time: neither turns on while the
// other is on.
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SwipeToLoadLayout extends ViewGroup {

    private static final int DRAG_NONE = 0;
    private static final int DRAG_DOWN = 1;
    private static final int DRAG_UP = 2;

    private final int mTouchSlop;
    private View mHeaderView;
    private View mTargetView;
    private View mFooterView;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mRefreshing;
    private boolean mLoadingMore;
    private float mDownY;
    private int mDrag = DRAG_NONE;
    private int mDragOffset;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the children with these ids are looked up, and the child count is never checked,
        // whereas the library throws an IllegalStateException when the layout holds more than
        // three children.
        mHeaderView = findChild("swipe_refresh_header");
        mTargetView = findChild("swipe_target");
        mFooterView = findChild("swipe_load_more_footer");
    }

    private View findChild(String idName) {
        int id = getResources().getIdentifier(idName, "id", getContext().getPackageName());
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (id != 0 && child.getId() == id) {
                return child;
            }
        }
        return null;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    /**
     * Every change takes effect at once: the header hooks and the listener run synchronously
     * inside this call, whereas the library first scrolls the header into place with an animation
     * and only then reports refreshing.
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshing == mRefreshing || refreshing && mLoadingMore) {
            return;
        }
        mRefreshing = refreshing;
        SwipeRefreshHeaderLayout header = header();
        if (refreshing) {
            if (header != null) {
                header.onPrepare();
                header.onMove(header.getMeasuredHeight(), false, true);
                header.onRelease();
                header.onRefresh();
            }
            requestLayout();
            if (mRefreshListener != null) {
                mRefreshListener.onRefresh();
            }
        } else {
            if (header != null) {
                header.onComplete();
                header.onReset();
            }
            requestLayout();
        }
    }

    public void setLoadingMore(boolean loadingMore) {
        if (loadingMore == mLoadingMore || loadingMore && mRefreshing) {
            return;
        }
        mLoadingMore = loadingMore;
        SwipeLoadMoreFooterLayout footer = footer();
        if (loadingMore) {
            if (footer != null) {
                footer.onPrepare();
                footer.onMove(footer.getMeasuredHeight(), false, true);
                footer.onRelease();
                footer.onLoadMore();
            }
            requestLayout();
            if (mLoadMoreListener != null) {
                mLoadMoreListener.onLoadMore();
            }
        } else {
            if (footer != null) {
                footer.onComplete();
                footer.onReset();
            }
            requestLayout();
        }
    }

    private SwipeRefreshHeaderLayout header() {
        return mHeaderView instanceof SwipeRefreshHeaderLayout ? (SwipeRefreshHeaderLayout) mHeaderView : null;
    }

    private SwipeLoadMoreFooterLayout footer() {
        return mFooterView instanceof SwipeLoadMoreFooterLayout ? (SwipeLoadMoreFooterLayout) mFooterView : null;
    }

    private static int heightOf(View view) {
        return view == null ? 0 : view.getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mTargetView != null) {
            measureChild(mTargetView, widthMeasureSpec, heightMeasureSpec);
        }
        int width = resolveSize(mTargetView == null ? 0 : mTargetView.getMeasuredWidth()
                + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(heightOf(mTargetView) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        if (mTargetView != null) {
            mTargetView.measure(
                    MeasureSpec.makeMeasureSpec(Math.max(0, width - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, height - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY));
        }
        if (mHeaderView != null) {
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
        }
        if (mFooterView != null) {
            measureChild(mFooterView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    /** How far the target is moved down (positive) or up (negative). */
    private int targetOffset() {
        if (mDrag != DRAG_NONE) {
            return mDragOffset;
        }
        if (mRefreshing) {
            return heightOf(mHeaderView);
        }
        if (mLoadingMore) {
            return -heightOf(mFooterView);
        }
        return 0;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int targetTop = getPaddingTop() + targetOffset();
        int targetBottom = targetTop + (mTargetView == null
                ? getHeight() - getPaddingTop() - getPaddingBottom() : mTargetView.getMeasuredHeight());
        if (mTargetView != null) {
            mTargetView.layout(left, targetTop, left + mTargetView.getMeasuredWidth(), targetBottom);
        }
        if (mHeaderView != null) {
            mHeaderView.layout(left, targetTop - mHeaderView.getMeasuredHeight(),
                    left + mHeaderView.getMeasuredWidth(), targetTop);
        }
        if (mFooterView != null) {
            mFooterView.layout(left, targetBottom, left + mFooterView.getMeasuredWidth(),
                    targetBottom + mFooterView.getMeasuredHeight());
        }
    }

    private boolean canScroll(int direction) {
        return mTargetView != null && ViewCompat.canScrollVertically(mTargetView, direction);
    }

    /** Starts a drag once the finger has moved past the touch slop towards an end the target cannot scroll to. */
    private boolean startDrag(float dy) {
        if (mDrag != DRAG_NONE) {
            return true;
        }
        if (dy > mTouchSlop && !mRefreshing && !canScroll(-1)) {
            mDrag = DRAG_DOWN;
            if (header() != null) {
                header().onPrepare();
            }
        } else if (dy < -mTouchSlop && !mLoadingMore && !canScroll(1)) {
            mDrag = DRAG_UP;
            if (footer() != null) {
                footer().onPrepare();
            }
        }
        return mDrag != DRAG_NONE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDrag = DRAG_NONE;
                mDragOffset = 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                return startDrag(ev.getY() - mDownY);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDrag = DRAG_NONE;
                mDragOffset = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (startDrag(dy)) {
                    if (mDrag == DRAG_DOWN) {
                        // The offset follows the finger one to one, while the library damps the
                        // pull by a drag ratio (one half by default), so here a release turns
                        // refreshing or loading-more on after a shorter pull.
                        mDragOffset = Math.max(0, (int) dy);
                        if (header() != null) {
                            header().onMove(mDragOffset, false, false);
                        }
                    } else {
                        mDragOffset = Math.min(0, (int) dy);
                        if (footer() != null) {
                            footer().onMove(-mDragOffset, false, false);
                        }
                    }
                    requestLayout();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean released = ev.getActionMasked() == MotionEvent.ACTION_UP;
                int drag = mDrag;
                int offset = mDragOffset;
                mDrag = DRAG_NONE;
                mDragOffset = 0;
                if (drag == DRAG_DOWN) {
                    if (released && offset > heightOf(mHeaderView)) {
                        setRefreshing(true);
                    } else if (header() != null) {
                        header().onReset();
                    }
                } else if (drag == DRAG_UP) {
                    if (released && -offset > heightOf(mFooterView)) {
                        setLoadingMore(true);
                    } else if (footer() != null) {
                        footer().onReset();
                    }
                }
                requestLayout();
                return true;
            default:
                return true;
        }
    }
}
