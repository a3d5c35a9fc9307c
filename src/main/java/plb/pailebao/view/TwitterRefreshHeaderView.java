/*
 * Refresh header for SwipeToLoadLayout that shows the pull state in a status TextView and can show
 * an ad image loaded by Glide. The layout calls onPrepare, onMove, onRelease, onRefresh,
 * onComplete and onReset as a pull goes on. The rotated flag records whether the pull has passed
 * mHeaderHeight, so the text changes only when that line is crossed.
 */
package plb.pailebao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeRefreshHeaderLayout;
import com.bumptech.glide.Glide;

import plb.pailebao.R;

public class TwitterRefreshHeaderView extends SwipeRefreshHeaderLayout {

    private TextView tvRefresh;
    private ImageView iv_ad;
    private boolean rotated = false;
    /**
     * A dimension resource in pixels, used as the threshold for the pull distance y in onMove.
     */
    private int mHeaderHeight = getResources().getDimensionPixelOffset(R.dimen.refresh_header_height_twitter);


    /**
     * Shows the ad picture at the given url.
     */
    public void setAdImage(String url) {
        // iv_ad is assigned only in onFinishInflate, so call this after the view has been
        // inflated.
        Glide.with(getContext()).load(url).into(iv_ad);
    }


    public TwitterRefreshHeaderView(Context context) {
        this(context, null);
    }

    public TwitterRefreshHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwitterRefreshHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child views can be found only once the XML content has been inflated.
        tvRefresh = (TextView) findViewById(R.id.tvRefresh);
        iv_ad = (ImageView) findViewById(R.id.iv_ad);
    }

    @Override
    public void onRefresh() {
        tvRefresh.setText("正在刷新....");
    }

    @Override
    public void onPrepare() {
        tvRefresh.setText("继续下拉以刷新");
        Log.d("TwitterRefreshHeader","onPrepare()");
    }



    @Override
    public void onMove(int y, boolean isComplete, boolean automatic) {
            // Moves reported after completion are ignored. y above the threshold switches to the
            // release prompt once, and y below switches back once. y exactly equal to
            // mHeaderHeight changes nothing.
            if (!isComplete) {
                if (y > mHeaderHeight) {
                    if (!rotated) {
                        tvRefresh.setText("释放后开始刷新...");
                        rotated = true;
                    }
                } else if (y < mHeaderHeight) {
                    if (rotated) {
                        Log.d("TwitterRefreshHeader","y < mHeaderHeight()");
                        tvRefresh.setText("继续下拉以刷新");
                        rotated = false;
                    }
                }
            }


    }


    @Override
    public void onRelease() {
        Log.d("TwitterRefreshHeader","onRelease()");
    }

    @Override
    public void onComplete() {
        Log.d("TwitterRefreshHeader","onComplete()");
        // Cleared so that the next pull starts in the below-threshold state.
        rotated = false;
        tvRefresh.setText("刷新成功！");
    }

    @Override
    public void onReset() {
        Log.d("TwitterRefreshHeader","onReset()");
        tvRefresh.setText("继续下拉以刷新");
        rotated = false;
    }
}
