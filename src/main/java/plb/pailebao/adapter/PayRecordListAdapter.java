/*
 * Shows a list of payment records, one row per record, with the payment comment in one text view
 * and the payment time in another, using the same two view ids as the movie record list.
 */
package plb.pailebao.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import plb.pailebao.R;
import plb.pailebao.model.PayRecordResp;

public class PayRecordListAdapter extends BaseQuickAdapter<PayRecordResp.ListBean> {


    public PayRecordListAdapter(int layoutResId, List<PayRecordResp.ListBean> data) {
        super(layoutResId, data);
    }
    @Override
    protected void convert(BaseViewHolder baseViewHolder, final PayRecordResp.ListBean listBean){

        // Both values are set exactly as returned by the record, with no formatting of the time
        // string.
        baseViewHolder.
                setText(R.id.tv_content, listBean.getPay_comment()).
                setText(R.id.tv_time, listBean.getPay_time());

    }

}
