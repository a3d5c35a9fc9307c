package plb.pailebao.activity.h5;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

import plb.pailebao.R;
import plb.pailebao.activity.BaseActivity;
import plb.pailebao.adapter.SuiPainRecordListAdapter;
import plb.pailebao.global.DialogCallBack;
import plb.pailebao.model.ChallengeListResp;
import plb.pailebao.model.UserModle;
import plb.pailebao.util.CommonUtils;
import plb.pailebao.util.Logger;
import plb.pailebao.view.AutoLoadRecyclerView;
import plb.pailebao.view.overscrollview.OverScrollView;

/**
 * 说明： 碎片账户
 */
public class AccountPicActivity extends BaseActivity implements OverScrollView.OnScrollBottomListener {

    private TextView tvNum;
    private AutoLoadRecyclerView recyRecord;
    private OverScrollView ss;
    private SuiPainRecordListAdapter mAdapter;
    private boolean isBottom = false;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_account_record);
        initActionBackBarAndTitle("碎片账户");

        tvNum = (TextView) findViewById(R.id.tv_num);
        recyRecord = (AutoLoadRecyclerView) findViewById(R.id.recy_record);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyRecord.setLayoutManager(layoutManager);
        mAdapter = new SuiPainRecordListAdapter(R.layout.item_suipian_record_list, null);
        recyRecord.setAdapter(mAdapter);
        ss = (OverScrollView) findViewById(R.id.ss);
        ss.setScrollBottomListener(this);

        tvNum.setText(CommonUtils.getGold(UserModle.getInstance().getUserInfo().getSuipian()) + "枚");
        getData();
    }

    /**
     * 请求列表数据  碎片记录
     */
    private void getData() {
        OkHttpUtils.post()
                .url("http://203.0.113.1/plp/yk/plp/challenges/qindex")
                .addParams("user", UserModle.getInstance().getUserInfo().getIds())
                .addParams("token", UserModle.getInstance().getUserInfo().getUser_token())
                .addParams("pageSize", String.valueOf(pageSize))
                .addParams("pageNumber", String.valueOf(page))
                .build()
                .execute(new DialogCallBack(mContext) {
                    @Override
                    public void onResponse(String response) {
                        Logger.e("response:" + response);
                        ChallengeListResp resp = new Gson().fromJson(response, ChallengeListResp.class);
                        if (resp.getList() != null) {
                            if (page == 1) {
                                mAdapter.setNewData(resp.getList());
                            } else {
                                mAdapter.addData(resp.getList());
                            }
                        }
                        if ((resp.getList() == null || resp.getList().size() == 0) && page != 1) {
                            toast("没有更多数据了...");
                            isBottom = true;
                        } else {
                            recyRecord.loadFinish(null);
                            page++;
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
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
