/*
 * Sets the given view as a Dialog's content and applies the width, height and gravity to its
 * window; both constructors lead to the same init.
 */
package plb.pailebao.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 说明：以传入的 view 为内容的对话框，宽、高和位置设置在窗口上
 */
public class CommonDialog extends Dialog {

    public CommonDialog(Context context, View view, int width, int height, int gravity) {
        super(context);
        init(view, width, height, gravity);
    }

    public CommonDialog(Context context, View view, int width, int height, int gravity, int themeResId) {
        super(context, themeResId);
        init(view, width, height, gravity);
    }

    private void init(View view, int width, int height, int gravity) {
        // The platform throws if a window feature is requested after content has been set, so this
        // must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Either pixel sizes or the MATCH_PARENT and WRAP_CONTENT constants.
        params.width = width;
        params.height = height;
        params.gravity = gravity;
        window.setAttributes(params);
    }
}
