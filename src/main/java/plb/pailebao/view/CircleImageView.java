/*
 * Clips whatever the ImageView draws to the largest circle centred in the view, and loads URLs
 * with Glide.
 */
package plb.pailebao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 说明：圆形的 ImageView（绘制时裁成圆形）
 */
public class CircleImageView extends ImageView {

    private final Path clipPath = new Path();

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void loadImageDefault(String url) {
        Glide.with(getContext()).load(url).into(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the shorter side: a 100 x 60 view gets radius 30 around (50, 30), so the circle
        // always fits inside the view.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        // The single path is reset and refilled on each draw, so it follows size changes without
        // allocating in onDraw.
        clipPath.reset();
        clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        // save and restore confine the clip to this image's own drawing.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
