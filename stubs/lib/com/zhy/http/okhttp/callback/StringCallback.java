// Stand-in for the okhttputils library (com.zhy.http.okhttp): StringCallback, the String-body callback, called on the main looper.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

public abstract class StringCallback {

    public abstract void onResponse(String response);

    public abstract void onError(Call call, Exception e);

    /** Called after onResponse or onError. */
    public void onAfter() {
    }
}
