/*
 * Fills rows of an app list with each entry's name, description, star rating and icon, and makes
 * the download button open the entry's link. The adapter is built once with its layout and data,
 * and convert runs for each bound row.
 */
package plb.pailebao.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import plb.pailebao.R;
import plb.pailebao.model.hot.HotApp;

public class ThirdAppAdapter extends BaseQuickAdapter<HotApp.AppBean> {

    private final String nowDate;

    public ThirdAppAdapter(int layoutResId, List<HotApp.AppBean> data) {
        super(layoutResId, data);
        // Formatted once in the constructor, so nowDate holds the adapter's creation time and is
        // the same for every row.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式

        nowDate = df.format(new Date());
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, final HotApp.AppBean listBean) {

        baseViewHolder.setText(R.id.name, listBean.app_name)
                .setText(R.id.des, listBean.app_text)
                .setRating(R.id.gameScoreRB, listBean.app_star);
        // The bean is final so the listener can capture it. ACTION_VIEW with a parsed URI lets the
        // system choose which installed app handles the link.
        baseViewHolder.setOnClickListener(R.id.download, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse(listBean.app_url);
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                mContext.startActivity(intent);
            }
        });
        Glide.with(mContext).load(listBean.app_pic).into((ImageView) baseViewHolder.getView(R.id.iv_icon));
    }
}
