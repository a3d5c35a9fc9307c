/*
 * Fills the generic account screen for viewing tickets. The balance is formatted from the "juan"
 * intent extra with the 张 unit, records come from the moviesee list request with no extra
 * parameter, and each page's reply is parsed as a MovieRecordResp and shown by
 * MovieRecordListAdapter. A reply without a list adds no rows.
 */
package plb.pailebao.activity.h5;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.util.List;

import plb.pailebao.R;
import plb.pailebao.adapter.MovieRecordListAdapter;
import plb.pailebao.model.MovieRecordResp;
import plb.pailebao.util.CommonUtils;

/**
 * 说明： 观影券账户
 */
public class AccountJuanActivity extends AccountRecordActivity<MovieRecordResp.ListBean> {

    @Override
    protected String getAccountTitle() {
        return "观影券账户";
    }

    @Override
    protected String getBalance() {
        return CommonUtils.getGold(getIntent().getStringExtra("juan")) + "张";
    }

    @Override
    protected BaseQuickAdapter<MovieRecordResp.ListBean> createAdapter() {
        return new MovieRecordListAdapter(R.layout.item_movie_record_list, null);
    }

    @Override
    protected PostFormBuilder createRequest() {
        return OkHttpUtils.post().url("http://203.0.113.1/plp/yk/plp/moviesee/qindex");
    }

    @Override
    protected List<MovieRecordResp.ListBean> parseList(String response) {
        return new Gson().fromJson(response, MovieRecordResp.class).getList();
    }
}
