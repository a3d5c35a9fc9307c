/*
 * Fills the generic account screen for fragments from the challenge list request, parsing each
 * page as a ChallengeListResp and showing it with SuiPainRecordListAdapter. Unlike the gold and
 * ticket screens, the balance is not read from the intent but from the cached user info's suipian
 * value, so it shows whatever UserModle holds when the screen opens.
 */
package plb.pailebao.activity.h5;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.util.List;

import plb.pailebao.R;
import plb.pailebao.adapter.SuiPainRecordListAdapter;
import plb.pailebao.model.ChallengeListResp;
import plb.pailebao.model.UserModle;
import plb.pailebao.util.CommonUtils;

/**
 * 说明： 碎片账户
 */
public class AccountPicActivity extends AccountRecordActivity<ChallengeListResp.ListBean> {

    @Override
    protected String getAccountTitle() {
        return "碎片账户";
    }

    @Override
    protected String getBalance() {
        return CommonUtils.getGold(UserModle.getInstance().getUserInfo().getSuipian()) + "枚";
    }

    @Override
    protected BaseQuickAdapter<ChallengeListResp.ListBean> createAdapter() {
        return new SuiPainRecordListAdapter(R.layout.item_suipian_record_list, null);
    }

    @Override
    protected PostFormBuilder createRequest() {
        return OkHttpUtils.post().url("http://203.0.113.1/plp/yk/plp/challenges/qindex");
    }

    @Override
    protected List<ChallengeListResp.ListBean> parseList(String response) {
        return new Gson().fromJson(response, ChallengeListResp.class).getList();
    }
}
