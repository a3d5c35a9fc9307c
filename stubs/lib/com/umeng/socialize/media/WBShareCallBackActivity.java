// Stand-in for the Umeng social SDK (com.umeng.socialize): WBShareCallBackActivity, the Weibo share callback activity; it does
// nothing here.
package com.umeng.socialize.media;

import android.app.Activity;

public class WBShareCallBackActivity extends Activity {

    public WBShareCallBackActivity() {
    }
}
