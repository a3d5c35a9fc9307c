/*
 * Base screen for an account: it shows a title and a balance supplied by the subclass, then loads
 * the record list page by page into a RecyclerView. onCreate wires the adapter and the
 * scroll-bottom listener before the first getData(); each later page is requested when
 * OverScrollView reports the bottom. Subclasses give the request, the adapter and the parser,
 * while this class adds user, token, pageSize and pageNumber from the inherited page fields and
 * decides when to stop.
 */
package plb.pailebao.activity.h5;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.util.List;

import okhttp3.Call;

import plb.pailebao.R;
import plb.pailebao.activity.BaseActivity;
import plb.pailebao.global.DialogCallBack;
import plb.pailebao.model.UserModle;
import plb.pailebao.util.Logger;
import plb.pailebao.view.AutoLoadRecyclerView;
import plb.pailebao.view.overscrollview.OverScrollView;

/**
 * 说明： 账户：传入的余额，以及滚动到底部分页加载的记录
 */
public abstract class AccountRecordActivity<T> extends BaseActivity implements OverScrollView.OnScrollBottomListener {

    private AutoLoadRecyclerView recyRecord;
    private BaseQuickAdapter<T> mAdapter;
    /**
     * Set once a later page comes back empty; from then on reaching the bottom sends no request.
     */
    private boolean isBottom = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_record);
        initActionBackBarAndTitle(getAccountTitle());

        recyRecord = (AutoLoadRecyclerView) findViewById(R.id.recy_record);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyRecord.setLayoutManager(layoutManager);
        mAdapter = createAdapter();
        recyRecord.setAdapter(mAdapter);
        ((OverScrollView) findViewById(R.id.ss)).setScrollBottomListener(this);

        ((TextView) findViewById(R.id.tv_num)).setText(getBalance());
        getData();
    }

    protected abstract String getAccountTitle();

    protected abstract String getBalance();

    protected abstract BaseQuickAdapter<T> createAdapter();

    /**
     * 记录列表的请求（用户与分页参数另加）
     */
    protected abstract PostFormBuilder createRequest();

    protected abstract List<T> parseList(String response);

    /**
     * 请求列表数据
     */
    private void getData() {
        createRequest()
                .addParams("user", UserModle.getInstance().getUserInfo().getIds())
                .addParams("token", UserModle.getInstance().getUserInfo().getUser_token())
                .addParams("pageSize", String.valueOf(pageSize))
                .addParams("pageNumber", String.valueOf(page))
                .build()
                .execute(new DialogCallBack(mContext) {
                    @Override
                    public void onResponse(String response) {
                        Logger.e("response:" + response);
                        List<T> list = parseList(response);
                        if (list != null) {
                            // The first page replaces whatever rows the adapter had; later pages
                            // are appended.
                            if (page == 1) {
                                mAdapter.setNewData(list);
                            } else {
                                mAdapter.addData(list);
                            }
                        }
                        // Stop rule, e.g. page 3 returning an empty or missing list sets isBottom
                        // and leaves page at 3, while an empty first page takes the else branch
                        // and still moves page to 2.
                        if ((list == null || list.size() == 0) && page != 1) {
                            toast("没有更多数据了...");
                            isBottom = true;
                        } else {
                            recyRecord.loadFinish(null);
                            page++;
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // super toasts the error and closes the progress dialog; loadFinish is
                        // then called as on success, but page is not advanced, so the next bottom
                        // scroll asks for the same page again.
                        super.onError(call, e);
                        recyRecord.loadFinish(null);
                    }
                });
    }

    /**
     * 滚动到底部监听
     */
    @Override
    public void scrollBottom() {
        if (!isBottom) {
            getData();
        }
    }
}
