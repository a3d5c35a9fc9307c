/*
 * Shows one ImageView per URL in an inner ViewPager and turns the page on a timer. setImages
 * builds the views and a new adapter. setDelayTime starts a Runnable that posts itself again,
 * advancing one page per tick and wrapping from the last page to the first. Nothing turns until
 * setDelayTime is called, and detaching from the window removes the pending tick. A click reports
 * the page's position to OnBannerClickListener.
 */
package plb.pailebao.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明：轮播图，每隔 delayTime 翻到下一页，到最后一页后从头开始
 */
public class Banner extends FrameLayout {

    private ViewPager viewPager;
    private final List<ImageView> imageViews = new ArrayList<>();
    private int delayTime;
    private OnBannerClickListener onBannerClickListener;

    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            // With one page or none there is nothing to turn, yet the task still posts itself
            // again. With 3 pages, current page 2 gives (2+1)%3 = 0, back to the first.
            if (imageViews.size() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % imageViews.size());
            }
            postDelayed(turnTask, delayTime);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImages(List<String> urls) {
        imageViews.clear();
        for (int i = 0; i < urls.size(); i++) {
            // A final copy for the click listener, set to i + 1 so that the listener never sees 0.
            final int position = i + 1;
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onBannerClickListener != null) {
                        onBannerClickListener.OnBannerClick(v, position);
                    }
                }
            });
            Glide.with(getContext()).load(urls.get(i)).into(imageView);
            imageViews.add(imageView);
        }
        viewPager.setAdapter(new BannerPagerAdapter());
    }

    /**
     * 不显示指示器，样式只是接收
     */
    public void setBannerStyle(int bannerStyle) {
    }

    /**
     * 不显示指示器，位置只是接收
     */
    public void setIndicatorGravity(int indicatorGravity) {
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
        // Removing the pending task first keeps a single chain running when the delay is set
        // again; the new delay applies from the next tick.
        removeCallbacks(turnTask);
        postDelayed(turnTask, delayTime);
    }

    public void setOnBannerClickListener(OnBannerClickListener onBannerClickListener) {
        this.onBannerClickListener = onBannerClickListener;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the cycle, so the posted task does not keep running after the view leaves the
        // window.
        removeCallbacks(turnTask);
        super.onDetachedFromWindow();
    }

    private class BannerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = imageViews.get(position);
            // The adapter hands out the stored views themselves, so destroyItem must remove each
            // one before the pager can add it again.
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    public interface OnBannerClickListener {
        /**
         * @param position 从 1 开始
         */
        void OnBannerClick(View view, int position);
    }
}
