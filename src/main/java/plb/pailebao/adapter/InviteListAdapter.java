/*
 * Binds invite record rows, putting each item's invite comment and invite time into the two text
 * views of the given row layout.
 */
package plb.pailebao.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import plb.pailebao.R;
import plb.pailebao.model.InviteListResp;

public class InviteListAdapter extends BaseQuickAdapter<InviteListResp.ListBean> {


    public InviteListAdapter(int layoutResId, List<InviteListResp.ListBean> data) {
        super(layoutResId, data);
    }
    @Override
    protected void convert(BaseViewHolder baseViewHolder, final InviteListResp.ListBean listBean){

        // Both values go straight to setText, with no formatting or null handling here.
        baseViewHolder.
                setText(R.id.tv_content, listBean.getInvite_comment()).
                setText(R.id.tv_time, listBean.getInvite_time());

    }

}
