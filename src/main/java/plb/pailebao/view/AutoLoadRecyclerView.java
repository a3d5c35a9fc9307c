/*
 * Asks its LoadMoreListener for more data once, when a downward scroll shows the last item, and
 * then waits. isLoading stays set until loadFinish is called, so the caller must call it after
 * every load, successful or not, or no further loads are asked for.
 */
package plb.pailebao.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import plb.pailebao.view.inter.LoadMoreListener;

/**
 * 说明：向下滚动到最后一项时调用一次 loadMore()，loadFinish 之后才会再次调用
 */
public class AutoLoadRecyclerView extends RecyclerView {

    private LoadMoreListener loadMoreListener;
    private boolean isLoading = false;

    public AutoLoadRecyclerView(Context context) {
        this(context, null);
    }

    public AutoLoadRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoLoadRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void loadFinish(Object obj) {
        isLoading = false;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // In a ScrollView (unspecified height) lay out every item, not only those that fit the rest of the screen
        if (MeasureSpec.getMode(heightSpec) == MeasureSpec.UNSPECIFIED) {
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        super.onMeasure(widthSpec, heightSpec);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // A dy of 0 or less (an upward scroll or no scroll) never triggers, and nothing triggers
        // while a load is pending.
        if (loadMoreListener == null || isLoading || dy <= 0) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        // Only LinearLayoutManager and its subclasses count. With 20 items, the trigger is the
        // last visible position reaching 19.
        if (layoutManager instanceof LinearLayoutManager && layoutManager.getItemCount() > 0
                && ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() == layoutManager.getItemCount() - 1) {
            // Set before the call, so scroll events raised while the listener runs cannot start a
            // second load.
            isLoading = true;
            loadMoreListener.loadMore();
        }
    }
}
