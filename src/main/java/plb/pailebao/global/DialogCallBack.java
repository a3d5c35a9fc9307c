/*
 * Base callback for requests made under a progress dialog: an error closes the dialog and toasts
 * the exception message, and onAfter closes it again after every request. Only a BaseActivity
 * context gets its dialog closed; any other context is used only for the toast.
 */
package plb.pailebao.global;

import android.content.Context;

import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import plb.pailebao.activity.BaseActivity;
import plb.pailebao.util.CommonUtils;

/**
 * A String callback for requests shown with a progress dialog: a failure is toasted, and the
 * progress dialog of the calling BaseActivity is closed once the request is over.
 */
public abstract class DialogCallBack extends StringCallback {

    private Context context;

    public DialogCallBack(Context context) {
        this.context = context;
    }

    @Override
    public void onError(Call call, Exception e) {
        closeProgress();
        CommonUtils.showToast("网络错误:" + e.getMessage(), context);
    }

    @Override
    public void onAfter() {
        super.onAfter();
        closeProgress();
    }

    private void closeProgress() {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).closePrograssBar();
        }
    }
}
