/*
 * An ImageView with one helper that has Glide load a URL into the view itself, with the request
 * tied to the view's context; a later call replaces the earlier load.
 */
package plb.pailebao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class BaseImageView extends ImageView {

    public BaseImageView(Context context) {
        this(context, null);
    }

    public BaseImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void loadImageDefault(String url) {
        Glide.with(getContext()).load(url).into(this);
    }
}
