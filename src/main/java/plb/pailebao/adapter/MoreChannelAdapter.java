/*
 * Binds channel chooser buttons. Each button shows a channel name and is drawn pressed when its
 * item is marked chosen. A tap hands that channel's ids back to the calling screen and closes it.
 */
package plb.pailebao.adapter;

import android.content.Intent;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import plb.pailebao.R;
import plb.pailebao.activity.BaseActivity;
import plb.pailebao.activity.MoreChannelActivity;
import plb.pailebao.model.ChannelListResp;

public class MoreChannelAdapter extends BaseQuickAdapter<ChannelListResp.ListBean> {

    private BaseActivity activity;
    public MoreChannelAdapter(int layoutResId, List<ChannelListResp.ListBean> data) {
        super(layoutResId, data);
    }



    /**
     * Until this is called, taps on a channel do nothing.
     */
    public void setActivity(BaseActivity activity){
        this.activity = activity;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, final ChannelListResp.ListBean listBean){
        baseViewHolder.setText(R.id.btn_channel, listBean.getVideotype_name());
        // Both branches set the pressed state, because a recycled row would otherwise keep the
        // previous item's state.
        if (listBean.ischoose){
            baseViewHolder.convertView.findViewById(R.id.btn_channel).setPressed(true);
        }else {
            baseViewHolder.convertView.findViewById(R.id.btn_channel).setPressed(false);
        }
        baseViewHolder.setOnClickListener(R.id.btn_channel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity != null){
                    Intent intent = new Intent();
                    intent.putExtra(MoreChannelActivity.CHANNELKEY,listBean.getIds());
                    // The result code is 200, not RESULT_OK, so the caller must check for 200 and
                    // read the MoreChannelActivity.CHANNELKEY extra.
                    activity.setResult(200,intent);
                    activity.finish();
                }
            }
        });

    }

}
