/*
 * Shows each shade image only on a side where the strip can still scroll. setParam keeps the two
 * shades and refreshes them, and every layout and scroll change refreshes them again.
 */
package plb.pailebao.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * 说明：频道栏，左右还能滚动的一侧显示阴影
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {

    private ImageView shadeLeft;
    private ImageView shadeRight;

    public ColumnHorizontalScrollView(Context context) {
        this(context, null);
    }

    public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColumnHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setParam(Activity activity, int screenWidth, LinearLayout content, ImageView shadeLeft,
                         ImageView shadeRight, LinearLayout moreColumns, RelativeLayout column) {
        this.shadeLeft = shadeLeft;
        this.shadeRight = shadeRight;
        updateShades();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Layout repeats the check because the content width, and so whether the strip can scroll,
        // is only known after layout.
        updateShades();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateShades();
    }

    /**
     * canScrollHorizontally(-1) is true once the strip is scrolled away from its start, and (1)
     * while content remains to the right; content no wider than the view hides both shades. Until
     * setParam runs the shades are null and nothing changes.
     */
    private void updateShades() {
        if (shadeLeft != null) {
            shadeLeft.setVisibility(canScrollHorizontally(-1) ? VISIBLE : GONE);
        }
        if (shadeRight != null) {
            shadeRight.setVisibility(canScrollHorizontally(1) ? VISIBLE : GONE);
        }
    }
}
