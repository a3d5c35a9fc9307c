/*
 * Binds challenge rows: each row shows the challenge name, a reward line and a progress line of
 * collected over required pieces. Tapping the image opens a detail fragment for that row's item
 * inside a holder activity. The image is the cards picture when one is present, otherwise the
 * challenge picture.
 */
package plb.pailebao.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import plb.pailebao.R;
import plb.pailebao.activity.FragmentHolderActivity;
import plb.pailebao.fragment.ChallengeDetailFragment;
import plb.pailebao.model.ChallengeListResp;

public class ChallengeListAdapter extends BaseQuickAdapter<ChallengeListResp.ListBean> {

    private Activity activity;
    public ChallengeListAdapter(int layoutResId, List<ChallengeListResp.ListBean> data) {
        super(layoutResId, data);
    }



    /**
     * Must be called before any image tap, because the click handler hands this activity on and it
     * stays null otherwise.
     */
    public void setAcitivity(Activity activity){
        this.activity = activity;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, final ChallengeListResp.ListBean listBean){
        // Example: getCou 3 and getChallenge_num 6 give "所需拼图数量：3/6". The reward is shown as
        // getChallenge_money followed by 元.
        baseViewHolder.
                setText(R.id.tv_name, listBean.getChallenge_name()).
                setText(R.id.tv_reward,"视频挑战报酬："+listBean.getChallenge_money()+"元").
                setText(R.id.tv_count,"所需拼图数量："+listBean.getCou()+"/"+listBean.getChallenge_num());


        baseViewHolder.setOnClickListener(R.id.iv_img, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentHolderActivity.startFragmentInActivity(activity, ChallengeDetailFragment.newInstance(listBean));
            }
        });
        // A null cards value falls back to the challenge picture; a non-null but empty one is
        // still passed to Glide.
        if (listBean.getCards() != null) {
            Glide.with(mContext).load(listBean.getCards()).into((ImageView) baseViewHolder.getView(R.id.iv_img));
        } else {
            Glide.with(mContext).load(listBean.getChallenge_pic()).into((ImageView) baseViewHolder.getView(R.id.iv_img));
        }
    }
}
