/*
 * Shared base for the app's fragments. onCreateView inflates the layout that each subclass names
 * through getLayoutResId, then caches the root view, the app instance and the host activity as
 * context. The helpers below all read those fields, so findViewById and the title-bar setup only
 * work once the view exists. The class also keeps one progress dialog, built on first use and
 * shared by startProgressBar and closePrograssBar, and a page counter that list subclasses advance
 * for paged requests.
 */
package plb.pailebao.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import plb.pailebao.R;
import plb.pailebao.global.MyApp;
import plb.pailebao.model.UserInfoBean;
import plb.pailebao.model.UserModle;
import plb.pailebao.util.ToastUtil;

import yokeyword.fragmentation.SupportFragment;

public abstract class BaseFragment extends SupportFragment {
    protected ViewGroup mRootViewGroup;
    /**
     * Starts at 1. List subclasses treat 1 as the first page and set it back to 1 to reload.
     */
    protected int page = 1;
    protected int pageSize = 12;
    protected MyApp app;
    protected ProgressDialog progressDialog;
    protected Context mContext;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    // 如果登陆后 可以直接用该方法获得用户数据
    protected UserInfoBean getUserInfoBean() {
       return UserModle.getInstance().getUserInfo();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootViewGroup = (ViewGroup) inflater.inflate(getLayoutResId(), null);
        // A clickable root consumes taps on its blank areas, so they don't fall through to a
        // fragment shown beneath it.
        mRootViewGroup.setClickable(true);
        app = MyApp.instance;
        // mContext is only set here, so it is null until the view has been created.
        mContext = _mActivity;
        return mRootViewGroup;

    }

    @LayoutRes
    abstract protected int getLayoutResId();


    protected void toast(String msg) {
        ToastUtil.toast(msg);
    }

    protected View findViewById(@IdRes int id) {
        // Returns null instead of throwing when called before onCreateView, and callers such as
        // initActionBackBarAndTitle check for that null.
        return mRootViewGroup == null ? null : mRootViewGroup.findViewById(id);
    }


    //  设置切换动画
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // Runs right after the launch so the new screen slides in from the right while this one
        // slides out to the left.
        _mActivity.overridePendingTransition(R.anim.umeng_fb_slide_in_from_right, R.anim.umeng_fb_slide_out_from_left);
    }


    public void startProgressBar(String msg) {
        startProgressBar(msg, true);
    }

    /**
     * Does nothing unless the fragment is attached. The dialog is built once and reused, so
     * isCancle only takes effect on the first call. Later calls just update the message, falling
     * back to a default wait text when msg is null or empty, and show the dialog if it is hidden.
     */
    public void startProgressBar(String msg, boolean isCancle) {
        if (isAdded()) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(_mActivity);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(isCancle);
            }
            if (!TextUtils.isEmpty(msg)) {
                progressDialog.setMessage(msg);
            } else {
                progressDialog.setMessage("请稍等....");
            }
            if (!progressDialog.isShowing())
                progressDialog.show();
        }
    }

    /**
     * 取消进度条
     */
    public void closePrograssBar() {
        // Does nothing when no dialog was ever built or it is already hidden, so request
        // completion handlers can call it unconditionally.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

    }

    //如果界面首部使用本界面
    protected void initActionBackBarAndTitle(String title) {
        initActionBackBarAndTitle(title, true);
    }

    /**
     * Both views are optional: a layout without iv_back or tv_text just skips that part. The back
     * arrow pops to the previous fragment in this activity, or finishes the activity when there is
     * none. isShowBack only changes visibility; the listener is attached either way.
     */
    protected void initActionBackBarAndTitle(String title, boolean isShowBack) {
        ImageView ic_actionbar_back = (ImageView) findViewById(R.id.iv_back);
        TextView ic_actionbar_title = (TextView) findViewById(R.id.tv_text);
        if (ic_actionbar_back != null) {
            ic_actionbar_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getPreFragment() != null) {
                        pop();
                    } else {
                        getActivity().finish();
                    }
                }
            });
        }

        if (ic_actionbar_title!= null) {
            ic_actionbar_title.setText(title);
        }
        if (ic_actionbar_back != null) {
            ic_actionbar_back.setVisibility(isShowBack ? View.VISIBLE : View.GONE);

        }

    }

    protected void initActionBackBarAndTitle(int resId) {
        initActionBackBarAndTitle(getResources().getString(resId));
    }

    protected void initActionBackBarAndTitle(int resId, boolean isShowBack) {
        initActionBackBarAndTitle(getResources().getString(resId), isShowBack);
    }

}
