package plb.pailebao.global;

import android.app.Application;

import plb.pailebao.model.UserInfoBean;
import plb.pailebao.model.UserModle;

public class MyApp extends Application {

    public static MyApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public UserInfoBean getUserBean() {
        return UserModle.getInstance().getUserInfo();
    }
}
