/*
 * A Handler that shows short toasts through one cached Toast. init creates the shared instance
 * once and stores the context. showToast then queues a message, and handleMessage turns it into a
 * toast on the instance's looper thread, resolving resource ids through the stored context.
 */
package plb.pailebao.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

public class UIHelper extends Handler {


    private static final int TYPE_SHOW_TOAST_STRING = 0;
    private static final int TYPE_SHOW_TOAST_RES = 1;
    private static final int TYPE_PRODIALOG_SHOW = 2;
    private static final int TYPE_PRODIALOG_DISMISS = 3;

    private static UIHelper instance;
    private static Context context;
    private static Toast mToast;

    /**
     * 要使用UIHelper必须要先执行这个函数啊
     */
    public static void init(Context pContext) {
        if (instance == null) {
            // The no-arg Handler constructor binds to the Looper of the thread that calls init, so
            // init must run on a thread with a Looper, normally the main one.
            instance = new UIHelper();
        }
        // The context is replaced on every init call, while the instance is kept.
        UIHelper.context = pContext;
    }

    /**
     * 显示Toast
     */
    public static void showToast(int resId) {
        // The string is resolved here, on the caller's thread, and then sent on as text.
        String msg = context.getResources().getString(resId);
        showToast(msg);

    }

    /**
     * 显示Toast
     */
    public static void showToast(CharSequence text) {
        if (instance == null) {
            throw new IllegalArgumentException("UIHelper还未初始化....");
        }
        instance.sendMessage(instance.obtainMessage(TYPE_SHOW_TOAST_STRING, 0, 0, text));
    }

  @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case TYPE_SHOW_TOAST_STRING:
                if (msg != null && msg.obj != null) {
                    inShowToast(msg.obj.toString());
                }
                break;
            case TYPE_SHOW_TOAST_RES:
                inShowToast(msg.arg1);
                break;
        }
    }


    private void inShowToast(int resId) {

        String msg = context.getResources().getString(resId);
        inShowToast(msg);
    }

    private void inShowToast(CharSequence text) {
        // Null or empty text is dropped and nothing is shown.
        if (!TextUtils.isEmpty(text)) {
            if (mToast == null) {
                mToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            } else {
                mToast.setText(text);
                mToast.setDuration(Toast.LENGTH_SHORT);
            }
            mToast.show();
        }
    }

}
