/*
 * Lets the user pick a video channel from a four-column grid and returns the pick to the caller.
 * It also opens ThirdAppFragment categories from a "more" row and four hot labels. The channel
 * list arrives as JSON in the "channelListJson" extra. Before the adapter shows the list, the
 * entry whose ids equals the CHANNEL extra is flagged as chosen. Tapping a child view in a grid
 * item ends the screen with result code 200 and that entry's ids under CHANNELKEY.
 */
package plb.pailebao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import plb.pailebao.R;
import plb.pailebao.adapter.MoreChannelAdapter;
import plb.pailebao.fragment.ThirdAppFragment;
import plb.pailebao.model.ChannelListResp;
import plb.pailebao.view.tag.Tag;

public class MoreChannelActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys. CHANNEL brings the currently chosen channel id in, and CHANNELKEY carries
     * the picked id back out.
     */
    public static final String CHANNEL = "CHANNEL";
    public static final String CHANNELKEY = "CHANNELKEY";
    RecyclerView recyMore;
    private final List<Tag> mTags = new ArrayList<>();
    private ImageView ivBack;
    private TextView tvText;
    private LinearLayout more;
    private TextView tvHot1;
    private TextView tvHot2;
    private TextView tvHot3;
    private TextView tvHot4;
    /**
     * Stays null when no JSON extra was given, and then no adapter or pick handler is set.
     */
    private List<ChannelListResp.ListBean> channlelist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_channel);

        recyMore = (RecyclerView) findViewById(R.id.recy_more);
        setUpData();

        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvText = (TextView) findViewById(R.id.tv_text);
        tvText.setText("更多视频");
        more = (LinearLayout) findViewById(R.id.more);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHolderActivity.startFragmentInActivity(MoreChannelActivity.this, ThirdAppFragment.newInstance(ThirdAppFragment.APP));
            }
        });
        tvHot1 = (TextView) findViewById(R.id.tv_hot_1);
        tvHot2 = (TextView) findViewById(R.id.tv_hot_2);
        tvHot3 = (TextView) findViewById(R.id.tv_hot_3);
        tvHot4 = (TextView) findViewById(R.id.tv_hot_4);

        setListener();

    }

    private void setListener() {
        tvHot1.setOnClickListener(this);
        tvHot2.setOnClickListener(this);
        tvHot3.setOnClickListener(this);
        tvHot4.setOnClickListener(this);
    }

    private void setUpData() {
        String channelListJson = getIntent().getStringExtra("channelListJson");
        String channle = getIntent().getStringExtra(CHANNEL);

        // With an empty extra the grid stays empty and no pick can be returned, but the hot labels
        // and the "more" row still work.
        if (!TextUtils.isEmpty(channelListJson)) {
            channlelist = new Gson().fromJson(channelListJson, ChannelListResp.class).getList();
            if (!TextUtils.isEmpty(channle)) {
                // Every entry whose id matches is flagged. Ids are compared exactly as given.
                for (ChannelListResp.ListBean listBean : channlelist) {
                    if (channle.equals(listBean.getIds())) {
                        listBean.ischoose = true;
                    }
                }
            }

            GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 4);
            recyMore.setLayoutManager(gridLayoutManager);
            MoreChannelAdapter adapter = new MoreChannelAdapter(R.layout.item_more_channel, channlelist);
            adapter.setActivity(MoreChannelActivity.this);

            recyMore.setAdapter(adapter);
            // Only clicks on child views reach here, not clicks on whole items. The position
            // indexes channlelist directly because the adapter was built on that same list.
            adapter.setOnRecyclerViewItemChildClickListener(new BaseQuickAdapter.OnRecyclerViewItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    Intent intent = new Intent();
                    intent.putExtra(CHANNELKEY, channlelist.get(position).getIds());
                    // Callers must look for result code 200, not RESULT_OK, before they read
                    // CHANNELKEY.
                    setResult(200, intent);
                    finish();
                }
            });
        }

    }

    @Override
    public void onClick(View v) {
        // Each label opens the same fragment with a different category constant. The "more" row
        // repeats the first one, APP.
        switch (v.getId()) {
            case R.id.tv_hot_1:
                FragmentHolderActivity.startFragmentInActivity(MoreChannelActivity.this,
                        ThirdAppFragment.newInstance(ThirdAppFragment.APP));
                break;
            case R.id.tv_hot_2:
                FragmentHolderActivity.startFragmentInActivity(MoreChannelActivity.this,
                        ThirdAppFragment.newInstance(ThirdAppFragment.GAME));
                break;
            case R.id.tv_hot_3:
                FragmentHolderActivity.startFragmentInActivity(MoreChannelActivity.this,
                        ThirdAppFragment.newInstance(ThirdAppFragment.LIVE));
                break;
            case R.id.tv_hot_4:
                FragmentHolderActivity.startFragmentInActivity(MoreChannelActivity.this,
                        ThirdAppFragment.newInstance(ThirdAppFragment.GOLD));
                break;
        }
    }
}
