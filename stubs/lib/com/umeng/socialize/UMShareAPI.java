// Stand-in for the Umeng social SDK (com.umeng.socialize): UMShareAPI. No sign-in service is here: doOauthVerify keeps the
// platform and listener and reports nothing; a test reads them and delivers a result to the listener itself.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {

    private static UMShareAPI instance;

    private SHARE_MEDIA authPlatform;
    private UMAuthListener authListener;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        authPlatform = platform;
        authListener = listener;
    }

    /**
     * This is empty here, so nothing reaches a listener. Umeng's version passes the result to the
     * platform handler, which then calls the listener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** The platform of the last doOauthVerify call, or null. */
    public SHARE_MEDIA getAuthPlatform() {
        return authPlatform;
    }

    /** The listener of the last doOauthVerify call, or null. */
    public UMAuthListener getAuthListener() {
        return authListener;
    }
}
