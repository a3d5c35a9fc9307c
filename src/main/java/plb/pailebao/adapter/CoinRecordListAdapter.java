/*
 * Binds coin record rows, putting each item's comment text and creation time into the two text
 * views of the given row layout.
 */
package plb.pailebao.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import plb.pailebao.R;
import plb.pailebao.model.CoinRecordResp;

public class CoinRecordListAdapter extends BaseQuickAdapter<CoinRecordResp.ListBean> {


    public CoinRecordListAdapter(int layoutResId, List<CoinRecordResp.ListBean> data) {
        super(layoutResId, data);
    }
    @Override
    protected void convert(BaseViewHolder baseViewHolder, final CoinRecordResp.ListBean listBean){

        // Both values go straight to setText, with no formatting or null handling here.
        baseViewHolder.
                setText(R.id.tv_content, listBean.getSixcards_comment()).
                setText(R.id.tv_time, listBean.getCreatetime());

    }

}
