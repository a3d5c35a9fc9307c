/*
 * Shows toasts from any thread by posting a message to a Handler bound to the main looper. The
 * handler then creates or reuses one static Toast built on MyApp.instance. showLongToast and toast
 * send the same LONG message; showShortToast sends SHORT.
 */
package plb.pailebao.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import plb.pailebao.global.MyApp;

public class ToastUtil {
    public static Toast mToast;
    private static final int LONG = 1;
    private static final int SHORT = 2;


    /**
     * Because the handler is bound to Looper.getMainLooper(), handleMessage and all Toast calls
     * run on the UI thread, whatever thread the caller is on.
     */
    private static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LONG:
                    // One shared Toast is reused: later messages replace its text and set the
                    // duration of the call.
                    if (mToast == null) {
                        mToast = Toast.makeText(MyApp.instance, (String) msg.obj, Toast.LENGTH_LONG);
                    } else {
                        mToast.setText((String) msg.obj);
                        mToast.setDuration(Toast.LENGTH_LONG);
                    }
                    mToast.show();
                    break;
                case SHORT:
                    // Same reuse as the LONG branch, but with the short duration.
                    if (mToast == null) {
                        mToast = Toast.makeText(MyApp.instance, (String) msg.obj, Toast.LENGTH_SHORT);
                    } else {
                        mToast.setText((String) msg.obj);
                        mToast.setDuration(Toast.LENGTH_SHORT);
                    }
                    mToast.show();
                    break;
            }
        }
    };

    public static void showLongToast(String msg) {
        // Message.obtain takes a message from the shared pool instead of allocating one. The text
        // travels in obj and is cast back to String in the handler.
        Message message = Message.obtain();
        message.what = LONG;
        message.obj = msg;
        handler.sendMessage(message);
    }

    public static void showShortToast(String msg) {
        Message message = Message.obtain();
        message.what = SHORT;
        message.obj = msg;
        handler.sendMessage(message);
    }
    public static void toast(String msg) {
        Message message = Message.obtain();
        message.what = LONG;
        message.obj = msg;
        handler.sendMessage(message);
    }
}
