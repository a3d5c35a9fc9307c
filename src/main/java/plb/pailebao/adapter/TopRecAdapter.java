/*
 * Shows each channel entry's type name as the text of a list row.
 */
package plb.pailebao.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import plb.pailebao.R;
import plb.pailebao.model.ChannelListResp;

public class TopRecAdapter extends BaseQuickAdapter<ChannelListResp.ListBean> {


    public TopRecAdapter(int layoutResId, List<ChannelListResp.ListBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, ChannelListResp.ListBean listBean) {

        // The guard tests videotype but displays videotype_name. When videotype is null the text
        // is not set, and a recycled row keeps its previous label.
        if (listBean.getVideotype() != null) {
            baseViewHolder.setText(R.id.tv_channel, listBean.getVideotype_name());
        }
    }
}
