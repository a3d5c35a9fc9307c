/*
 * Fills the generic account screen for gold. The balance is formatted from the "coin" intent extra
 * with the 个 unit, the records come from the sixcards list request with sixcards set to golds, and
 * each page's reply is parsed as a CoinRecordResp and shown by CoinRecordListAdapter. The parent
 * adds user, token and paging to the request and calls parseList once per page.
 */
package plb.pailebao.activity.h5;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.util.List;

import plb.pailebao.R;
import plb.pailebao.adapter.CoinRecordListAdapter;
import plb.pailebao.model.CoinRecordResp;
import plb.pailebao.util.CommonUtils;

/**
 * 说明： 金币账户
 */
public class AccountCoinActivity extends AccountRecordActivity<CoinRecordResp.ListBean> {

    @Override
    protected String getAccountTitle() {
        return "金币账户";
    }

    @Override
    protected String getBalance() {
        return CommonUtils.getGold(getIntent().getStringExtra("coin")) + "个";
    }

    @Override
    protected BaseQuickAdapter<CoinRecordResp.ListBean> createAdapter() {
        return new CoinRecordListAdapter(R.layout.item_coin_record_list, null);
    }

    @Override
    protected PostFormBuilder createRequest() {
        return OkHttpUtils.post().url("http://203.0.113.1/plp/yk/plp/sixcards/qindex").addParams("sixcards", "golds");
    }

    @Override
    protected List<CoinRecordResp.ListBean> parseList(String response) {
        return new Gson().fromJson(response, CoinRecordResp.class).getList();
    }
}
