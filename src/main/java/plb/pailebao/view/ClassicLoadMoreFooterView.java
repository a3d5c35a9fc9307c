/*
 * Acts as the load-more footer of a SwipeToLoadLayout and switches its one text through the
 * layout's callbacks: prepare, move, load, complete and reset. It also shows an image loaded from
 * a URL. The child views are found in onFinishInflate, so the view must be inflated from a layout
 * with tvLoadMore and iv_ad_footer before any callback or setAdImage runs. mFooterHeight comes
 * from a field initializer, which runs after the superclass constructor, so getResources already
 * works there.
 */
package plb.pailebao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeLoadMoreFooterLayout;
import com.bumptech.glide.Glide;

import plb.pailebao.R;

public class ClassicLoadMoreFooterView extends SwipeLoadMoreFooterLayout {

    private TextView tvLoadMore;
    private ImageView iv_ad_footer;
    /**
     * Pull distance in pixels past which the text prompts the user to release.
     */
    private int mFooterHeight = getResources().getDimensionPixelOffset(R.dimen.refresh_header_height_twitter);

    public void setAdImage(String url) {
        Glide.with(getContext()).load(url).into(iv_ad_footer);
    }

    public ClassicLoadMoreFooterView(Context context) {
        this(context, null);
    }

    public ClassicLoadMoreFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClassicLoadMoreFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tvLoadMore = (TextView) findViewById(R.id.tvLoadMore);
        iv_ad_footer = (ImageView) findViewById(R.id.iv_ad_footer);
    }

    @Override
    public void onLoadMore() {
        tvLoadMore.setText("正在加载...");
    }

    @Override
    public void onPrepare() {
        tvLoadMore.setText("上拉加载更多");
    }

    @Override
    public void onMove(int y, boolean isComplete, boolean automatic) {
        // Once the load is complete, the text set by onComplete stays. Before that, the prompt
        // flips as the pull crosses mFooterHeight, and a pull of exactly that height already
        // counts as far enough.
        if (!isComplete) {
            if (y >= mFooterHeight) {
                tvLoadMore.setText("释放加载");
            } else {
                tvLoadMore.setText("上拉加载更多");
            }
        }
    }

    @Override
    public void onComplete() {
        tvLoadMore.setText("加载完成");
    }

    @Override
    public void onReset() {
        tvLoadMore.setText("上拉加载更多");
    }
}
