/*
 * Binds user post rows: poster name, post text, a shortened creation time from
 * CommonUtils.getShortTime, and, through Glide, the poster's avatar and the first post picture.
 */
package plb.pailebao.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import plb.pailebao.R;
import plb.pailebao.model.ShaiDanListResp;
import plb.pailebao.util.CommonUtils;

public class ShaiDanListAdapter extends BaseQuickAdapter<ShaiDanListResp.ListBean> {
    /**
     * Holds the time this adapter was created, formatted in the default time zone and locale. It
     * does not change as rows bind later.
     */
    private final String nowDate;

    public ShaiDanListAdapter(int layoutResId, List<ShaiDanListResp.ListBean> data) {
        super(layoutResId, data);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式

        nowDate = df.format(new Date());
    }


    @Override
    protected void convert(BaseViewHolder baseViewHolder, final ShaiDanListResp.ListBean listBean){

        baseViewHolder.
                setText(R.id.tv_name, listBean.getUser()).
                setText(R.id.tv_content, listBean.getDisplays_text()).
                setText(R.id.tv_time, CommonUtils.getShortTime(listBean.getCreatetime()));

        // Both images are loaded on every bind, with the url handed to Glide as is.
        Glide.with(mContext).load(listBean.getUser_pic()).into((ImageView) baseViewHolder.getView(R.id.civ_photo));


        Glide.with(mContext).load(listBean.getPic1()).into((ImageView) baseViewHolder.getView(R.id.iv_img));

    }

}
