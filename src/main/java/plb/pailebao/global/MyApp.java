/*
 * Keeps the Application in a static field that SPUtils depends on, and on start stores the
 * service_qq string resource under "qq" only when nothing is saved there yet, so a value saved
 * earlier survives restarts.
 */
package plb.pailebao.global;

import android.app.Application;

import plb.pailebao.R;
import plb.pailebao.model.UserInfoBean;
import plb.pailebao.model.UserModle;

public class MyApp extends Application {

    public static MyApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        if (SPUtils.getString("qq") == null) {
            SPUtils.putString("qq", getString(R.string.service_qq));
        }
    }

    public UserInfoBean getUserBean() {
        return UserModle.getInstance().getUserInfo();
    }
}
