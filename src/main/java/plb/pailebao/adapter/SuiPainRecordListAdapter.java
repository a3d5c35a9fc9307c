/*
 * Binds challenge entries into list rows: each row gets a picture, a title, two counts and a coin
 * amount from one ChallengeListResp.ListBean. The library calls convert for each bound row and
 * reuses recycled holders, so every field is set again on each bind.
 */
package plb.pailebao.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import plb.pailebao.R;
import plb.pailebao.model.ChallengeListResp;
import plb.pailebao.view.BaseImageView;

public class SuiPainRecordListAdapter extends BaseQuickAdapter<ChallengeListResp.ListBean> {


    public SuiPainRecordListAdapter(int layoutResId, List<ChallengeListResp.ListBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, ChallengeListResp.ListBean listBean) {
        //图片
        if(!TextUtils.isEmpty(listBean.getCards_url())){
            ((BaseImageView)baseViewHolder.getView(R.id.imageview)).loadImageDefault(listBean.getCards_url());
        }else  if(!TextUtils.isEmpty(listBean.getChallenge_pic())){
            ((BaseImageView)baseViewHolder.getView(R.id.imageview)).loadImageDefault(listBean.getChallenge_pic());
        }
        //标题
        baseViewHolder.setText(R.id.tv_title,listBean.getChallenge_name());
        //已阅人数
        baseViewHolder.setText(R.id.tv_all_count,listBean.getChallenge_num());
        baseViewHolder.setText(R.id.tv_collect_count,listBean.getCou());
        //金币
        try {
            // The cast truncates toward zero, so "12.9" shows 12 and "-3.7" shows -3. A
            // non-numeric or null amount throws, and the catch shows the raw string instead.
            double temp = Double.parseDouble(listBean.getChallenge_money());
            int tempint = (int)temp;
            baseViewHolder.setText(R.id.tv_money,""+tempint);
        } catch (Exception e) {
            e.printStackTrace();
            baseViewHolder.setText(R.id.tv_money, listBean.getChallenge_money());
        }
    }
}
