/*
 * Settings screen with rows for account management, version info and clearing the image cache. All
 * rows share one click handler. Clearing the cache first measures Glide's photo cache directory
 * and asks for confirmation. It then clears the disk cache on a worker thread and hands back to
 * the UI thread through mHandler to show the result and close the progress bar.
 */
package plb.pailebao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;

import java.io.File;

import plb.pailebao.R;
import plb.pailebao.util.CommonUtils;
import plb.pailebao.util.FileUtil;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvAccountManage;
    private CheckBox cbWifiOnly;
    private TextView tvUpdate;
    private TextView tvCleanCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initActionBackBarAndTitle("设置");
        tvAccountManage = (TextView) findViewById(R.id.tv_account_manage);
        cbWifiOnly = (CheckBox) findViewById(R.id.cb_wifi_only);
        tvUpdate = (TextView) findViewById(R.id.tv_update);
        tvCleanCache = (TextView) findViewById(R.id.tv_clean_cache);
        initListener();
    }

    private void initListener() {
        tvAccountManage.setOnClickListener(this);
        cbWifiOnly.setOnClickListener(this);
        tvUpdate.setOnClickListener(this);
        tvCleanCache.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_account_manage:
                startActivity(new Intent(this, AccountManagerActivity.class));
                break;
            case R.id.tv_update:
                // Only shows the installed version name in a dialog; no update request is made
                // here.
                String versionName = CommonUtils.getVersionName(this);
                MaterialDialog materialDialog = new MaterialDialog.Builder(this)
                        .content("当前版本为V" + versionName)
                        .positiveText("确定").callback(new MaterialDialog.Callback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {

                            }
                        }).build();
                materialDialog.show();
                break;
            case R.id.tv_clean_cache:
                // The size is measured before the user confirms, so it reflects the cache at that
                // moment.
                File cacheFile = Glide.getPhotoCacheDir(this);
                String memorySize = FileUtil.getDirSizeStr(cacheFile);
                MaterialDialog dialog = new MaterialDialog.Builder(this)
                        .title("提示")
                        .content("缓存数据" + memorySize + "，是否删除缓存")
                        .positiveText("确定")
                        .negativeText("取消")
                        .callback(new MaterialDialog.Callback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                dialog.dismiss();
                                clearCache();
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                dialog.dismiss();
                            }
                        }).build();
                dialog.show();
                break;
        }
    }

    private void clearCache() {
        startProgressBar("正在清除缓存");
        // Glide's clearDiskCache must run off the main thread, hence the plain worker thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                Glide.get(SettingsActivity.this).clearDiskCache();
                // The worker thread cannot touch views, so it signals mHandler instead; the
                // message's what value is not read.
                mHandler.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * Created while the activity is constructed on the main thread, so its messages are handled
     * there. Any message shows the success dialog and closes the progress bar.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            showCleanSuccDialog();
            closePrograssBar();
        }
    };

    /**
     * Confirms that clearing finished; it has only a positive button, which dismisses it.
     */
    public void showCleanSuccDialog() {
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title("提示")
                .content("清理成功")
                .positiveText("确定")
                .callback(new MaterialDialog.Callback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                    }
                }).build();
        dialog.show();
    }
}
