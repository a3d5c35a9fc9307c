/*
 * Paged list of challenges, shown as a screen without a back arrow. init sets up the list and
 * requests page 1 behind a progress dialog. Scrolling to the end calls loadMore, which advances
 * page and requests again. Becoming visible again resets page to 1 and reloads. All of these go
 * through getData, which replaces or appends the adapter's data depending on page.
 */
package plb.pailebao.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;

import plb.pailebao.R;
import plb.pailebao.adapter.ChallengeListAdapter;
import plb.pailebao.global.DialogCallBack;
import plb.pailebao.model.ChallengeListResp;
import plb.pailebao.util.Logger;
import plb.pailebao.view.AutoLoadRecyclerView;
import plb.pailebao.view.inter.LoadMoreListener;

public class ChallengeFragment extends BaseFragment implements LoadMoreListener {
    private ChallengeListAdapter mAdapter;
    private AutoLoadRecyclerView recyChallenge;
    private TextView tvText;
    private ImageView ivBack;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    protected void init() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvText = (TextView) findViewById(R.id.tv_text);
        recyChallenge = (AutoLoadRecyclerView) findViewById(R.id.recy_challenge);
        tvText.setText("视频挑战");
        ivBack.setVisibility(View.GONE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyChallenge.setLayoutManager(layoutManager);
        // The adapter starts empty and is filled from getData.
        mAdapter = new ChallengeListAdapter(R.layout.item_challenge_list, null);
        mAdapter.setAcitivity(_mActivity);
        recyChallenge.setAdapter(mAdapter);
        recyChallenge.setLoadMoreListener(this);

        startProgressBar("正在加载数据...");
        getData();

    }

    /**
     * Sends the shared page and pageSize, e.g. pageNumber 3 with pageSize 12 on the second scroll
     * load. Page 1 replaces the adapter's list, and later pages append to it. An empty or missing
     * list beyond page 1 shows a no-more-data toast and skips loadFinish; otherwise loadFinish
     * ends the load-more state.
     */
    private void getData() {
        OkHttpUtils
                .post()
                .url("http://203.0.113.10/plp/yk/plp/challenges/qindex")
                .addParams("user", app.getUserBean().getIds())
                .addParams("token", app.getUserBean().getUser_token())
                .addParams("pageSize", String.valueOf(pageSize))
                .addParams("pageNumber", String.valueOf(page))
                .build()
                .execute(new DialogCallBack(mContext) {
                    @Override
                    public void onResponse(String response) {
                        Logger.d(response);
                        ChallengeListResp challengeListResp = new Gson().fromJson(response, ChallengeListResp.class);
                        if (challengeListResp.getList() != null) {
                            if (page == 1) {
                                mAdapter.setNewData(challengeListResp.getList());
                            } else {
                                mAdapter.addData(challengeListResp.getList());
                            }
                        }
                        if ((challengeListResp.getList() == null || challengeListResp.getList().size() == 0) && page != 1) {
                            toast("没有更多数据了...");
                        } else {
                            recyChallenge.loadFinish(null);
                        }

                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        closePrograssBar();
                    }
                });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads from page 1 each time the screen is shown again, replacing what was loaded
        // before.
        if (!hidden) {
            page = 1;
            getData();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_challenge;
    }

    @Override
    public void loadMore() {
        // The page is advanced before the request and is not rolled back when the request fails or
        // returns nothing.
        page++;
        getData();
    }
}
