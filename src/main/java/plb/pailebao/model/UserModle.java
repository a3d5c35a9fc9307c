/*
 * Keeps the logged-in user in one lazily created instance, split in two. The login name, its
 * source and the password hash go through SPUtils under three fixed keys, so they outlive a
 * restart. The parsed UserInfoBean lives only in memory and is null after a restart until a login
 * or setUserBean puts it back. refreshUserBeanInfo reads that bean's ids and token, asks
 * user/qview again and replaces the bean, and logOut clears both parts.
 */
package plb.pailebao.model;

import android.content.Context;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;

import plb.pailebao.global.DialogCallBack;
import plb.pailebao.global.SPUtils;

/**
 * The logged-in user. The login name, its third-party source and the password's hash as user/login
 * takes it (never the typed password) are kept in the app's preferences (auto-login reads them after a
 * restart); the user's data is kept in memory.
 */
public class UserModle {

    private static final String KEY_USER_NAME = "userName";
    private static final String KEY_FROM = "from";
    private static final String KEY_PWD = "pwd";

    private static UserModle instance;

    private UserInfoBean userInfoBean;

    private UserModle() {
    }

    /**
     * Synchronized so that two threads calling it first at the same moment cannot each create an
     * instance.
     */
    public static synchronized UserModle getInstance() {
        if (instance == null) {
            instance = new UserModle();
        }
        return instance;
    }

    public String getUserName() {
        return SPUtils.getString(KEY_USER_NAME);
    }

    public void setUserName(String userName) {
        SPUtils.putString(KEY_USER_NAME, userName);
    }

    public String getFrom() {
        return SPUtils.getString(KEY_FROM);
    }

    public void setFrom(String from) {
        SPUtils.putString(KEY_FROM, from);
    }

    public String getPwd() {
        return SPUtils.getString(KEY_PWD);
    }

    public void setPwd(String pwd) {
        SPUtils.putString(KEY_PWD, pwd);
    }

    public UserInfoBean getUserInfo() {
        return userInfoBean;
    }

    public void setUserBean(UserInfoBean userInfoBean) {
        this.userInfoBean = userInfoBean;
    }

    /**
     * Clears the three stored keys and the bean, so a later start finds no name to log in with
     * automatically.
     */
    public void logOut() {
        SPUtils.putString(KEY_USER_NAME, null);
        SPUtils.putString(KEY_FROM, null);
        SPUtils.putString(KEY_PWD, null);
        userInfoBean = null;
    }

    /**
     * Fetches the user's data again, stores it and hands it to the callback.
     */
    public void refreshUserBeanInfo(Context context, final UserBeanCallBack callBack) {
        // Needs a bean set beforehand, since its ids and token are read while the request is
        // built. Only a response whose code is "200" replaces the bean and reaches the callback;
        // any other code leaves the current user as it was and calls nothing.
        OkHttpUtils
                .post()
                .url("http://203.0.113.1/plp/yk/plp/user/qview")
                .addParams("user", userInfoBean.getIds())
                .addParams("token", userInfoBean.getUser_token())
                .build()
                .execute(new DialogCallBack(context) {
                    @Override
                    public void onResponse(String response) {
                        UserDataResp userDataResp = new Gson().fromJson(response, UserDataResp.class);
                        if ("200".equals(userDataResp.getCode())) {
                            setUserBean(userDataResp.getData());
                            if (callBack != null) {
                                callBack.onCall(userDataResp.getData());
                            }
                        }
                    }
                });
    }

    public interface UserBeanCallBack {
        void onCall(UserInfoBean userInfoBean);
    }
}
