/*
 * Calls its listener whenever a scroll change leaves the bottom of the first child in view; with
 * no child or no listener, nothing happens.
 */
package plb.pailebao.view.overscrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 说明：滚动到底部时回调 OnScrollBottomListener
 */
public class OverScrollView extends ScrollView {

    private OnScrollBottomListener scrollBottomListener;

    public OverScrollView(Context context) {
        this(context, null);
    }

    public OverScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollBottomListener(OnScrollBottomListener scrollBottomListener) {
        this.scrollBottomListener = scrollBottomListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // A child 2000 high in a view 800 high at scrollY 1200 gives 1200 + 800 >= 2000, which
        // fires; every later change that stays at the bottom fires again.
        if (scrollBottomListener != null && getChildCount() > 0
                && getScrollY() + getHeight() >= getChildAt(0).getHeight()) {
            scrollBottomListener.scrollBottom();
        }
    }

    public interface OnScrollBottomListener {
        void scrollBottom();
    }
}
