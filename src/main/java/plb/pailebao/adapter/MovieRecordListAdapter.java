/*
 * Shows a list of movie-viewing records, one row per record, with the record's comment in one text
 * view and its creation time in another; the list adapter library calls convert for each row it
 * binds.
 */
package plb.pailebao.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import plb.pailebao.R;
import plb.pailebao.model.MovieRecordResp;

public class MovieRecordListAdapter extends BaseQuickAdapter<MovieRecordResp.ListBean> {


    public MovieRecordListAdapter(int layoutResId, List<MovieRecordResp.ListBean> data) {
        super(layoutResId, data);
    }
    @Override
    protected void convert(BaseViewHolder baseViewHolder, final MovieRecordResp.ListBean listBean){

        // setText returns the same holder, so the two calls chain, and this expects the row layout
        // to contain tv_content and tv_time.
        baseViewHolder.
                setText(R.id.tv_content, listBean.getMoviesee_comment()).
                setText(R.id.tv_time, listBean.getCreatetime());

    }

}
