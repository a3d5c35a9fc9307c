/*
 * Serves as the common base for the app's activities. It tracks each activity in
 * ActivityManagerStack from creation to destruction and holds shared paging defaults. It also
 * provides a lazily built progress dialog, a toast helper and a title bar with a back button.
 * Subclasses call setContentView before initActionBackBarAndTitle, because that method looks up
 * views in the current layout.
 */
package plb.pailebao.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import plb.pailebao.R;
import plb.pailebao.global.ActivityManagerStack;
import plb.pailebao.global.MyApp;
import plb.pailebao.model.UserInfoBean;
import plb.pailebao.model.UserModle;
import plb.pailebao.util.ToastUtil;

import yokeyword.fragmentation.SupportActivity;

public class BaseActivity extends SupportActivity {

    /**
     * Paging state shared with subclasses: page starts at 1, and subclasses such as
     * AccountPayActivity advance and reset it. pageSize is the number of rows asked for per
     * request.
     */
    protected int page = 1;
    protected int pageSize = 20;

    public MyApp app;
    protected Context mContext;

    public void toast(String message) {
        ToastUtil.toast(message);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // mContext and app are assigned before super.onCreate, so they are already set for
        // anything that runs during the parent's creation.
        mContext = this;
        app = (MyApp) getApplication();
        // Each activity is pushed on creation and pulled in onDestroy, so the stack holds only
        // activities that have not been destroyed.
        ActivityManagerStack.getInstance().pushActivity(this);
        super.onCreate(savedInstanceState);
    }

    protected UserInfoBean getUserInfoBean() {
        return UserModle.getInstance().getUserInfo();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManagerStack.getInstance().pullActivity(this);
    }

    protected ProgressDialog progressDialog;

    /**
     * One dialog per activity is created on first use and reused. Repeated calls only change its
     * message and never stack several dialogs.
     */
    public synchronized void startProgressBar(final String str) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(true);
        }
        // A null or empty message falls back to a default wait text.
        if (!TextUtils.isEmpty(str)) {
            progressDialog.setMessage(str);
        } else {
            progressDialog.setMessage("请稍等....");
        }
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    public void closePrograssBar() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 设置界面顶部的标题栏：左边是一个返回的图标，中间是显示title的。
     *
     * @param mTitle
     */
    protected void initActionBackBarAndTitle(String mTitle) {
        initActionBackBarAndTitle(mTitle, true);
    }

    /**
     * Looks up the back icon and title views in the current layout and skips either one if this
     * layout lacks it. The back icon simply finishes the activity.
     */
    protected void initActionBackBarAndTitle(String mTitle, boolean isShowBack) {
        ImageView ic_actionbar_back = (ImageView) findViewById(R.id.iv_back);
        TextView ic_actionbar_title = (TextView) findViewById(R.id.tv_text);

        if (ic_actionbar_back != null)
            ic_actionbar_back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    BaseActivity.this.finish();
                }

            });

        if (ic_actionbar_title != null) {
            ic_actionbar_title.setText(mTitle);
        }
        if (ic_actionbar_back != null) {
            ic_actionbar_back.setVisibility(isShowBack ? View.VISIBLE : View.GONE);
        }
    }

    protected void initActionBackBarAndTitle(int resId) {
        initActionBackBarAndTitle(this.getResources().getString(resId));
    }

    protected void initActionBackBarAndTitle(int resId, boolean isShowBack) {
        initActionBackBarAndTitle(this.getResources().getString(resId), isShowBack);
    }

    /**
     * Dismisses a dialog that is still showing when the window goes away, so it does not outlive
     * its activity's window.
     */
    @Override
    public void onDetachedFromWindow() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDetachedFromWindow();
    }
}
