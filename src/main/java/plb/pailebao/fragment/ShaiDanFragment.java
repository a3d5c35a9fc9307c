/*
 * Shows a paged vertical list of user posts and lets the user share an invite link or open the
 * upload screen. init wires the views and makes the first request. loadMore and onHiddenChanged
 * fetch later pages through getData, using the inherited page and pageSize counters. The response
 * either replaces or appends adapter data, depending on the page that was requested.
 */
package plb.pailebao.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;

import plb.pailebao.R;
import plb.pailebao.activity.uploadshaidan.UpLoadShaiDanAcitivity;
import plb.pailebao.adapter.ShaiDanListAdapter;
import plb.pailebao.global.DialogCallBack;
import plb.pailebao.model.ShaiDanListResp;
import plb.pailebao.model.UserModle;
import plb.pailebao.util.UmengShareHelper;
import plb.pailebao.view.AutoLoadRecyclerView;
import plb.pailebao.view.inter.LoadMoreListener;

public class ShaiDanFragment extends BaseFragment implements LoadMoreListener {
    private TextView tvShare;
    private TextView tvText;
    private AutoLoadRecyclerView recyShaidan;
    private ShaiDanListAdapter mAdapter;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }


    protected void init() {
        tvText = (TextView) findViewById(R.id.tv_text);
        tvShare = (TextView) findViewById(R.id.tv_share);
        tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The invite link carries the current user's invite code, so user info must
                // already be loaded when the share button is tapped.
                String url = "http://203.0.113.10/plp/invite.jsp?invite_code=" + UserModle.getInstance().getUserInfo().getInvite_code();
                UmengShareHelper.getInstance().share(_mActivity, "开心TV环球笑点引擎引爆你的笑点", "美女撩骚、街头整蛊、动物搞笑、笑傲舞林、鲜肉放电等等栏目，总有一款适合您!", url,null);
            }
        });
        recyShaidan =(AutoLoadRecyclerView) findViewById(R.id.recy_shaidan);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyShaidan.setLayoutManager(layoutManager);
        // The adapter starts with no data; getData fills it when the first response arrives.
        mAdapter = new ShaiDanListAdapter(R.layout.item_shaidan_list, null);
        recyShaidan.setAdapter(mAdapter);
        recyShaidan.setLoadMoreListener(this);
        TextView shaidan =(TextView) findViewById(R.id.shaidan);
        shaidan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(_mActivity,UpLoadShaiDanAcitivity.class));
            }
        });
        // The progress bar opened here is closed in the request's onAfter.
        startProgressBar("正在加载数据...");
        getData();
    }

    private void getData() {
        // This snapshot keeps the page the request was made for. If loadMore bumps page before
        // this response arrives, the callback still knows whether it asked for page 1 (replace the
        // list) or a later page (append).
        final int requestPage = page;
        OkHttpUtils.post().url("http://203.0.113.10/plp/yk/plp/displays/qindex")
                .addParams("user", UserModle.getInstance().getUserInfo().getIds())
                .addParams("token", UserModle.getInstance().getUserInfo().getUser_token())
                .addParams("pageNumber",page+"")
                .addParams("pageSize",pageSize+"")
                .build().execute(new DialogCallBack(mContext) {
            @Override
            public void onResponse(String response) {
                ShaiDanListResp shaiDanListResp = new Gson().fromJson(response, ShaiDanListResp.class);
                if(shaiDanListResp.getList() != null){
                    if(requestPage == 1)
                        mAdapter.setNewData(shaiDanListResp.getList());
                    else
                        mAdapter.addData(shaiDanListResp.getList());
                }
                // An empty but non-null list means the requested page has nothing and shows the
                // message. A null list leaves the adapter untouched and shows nothing.
                if(shaiDanListResp.getList() != null && shaiDanListResp.getList().size() == 0){
                    toast("没有更多数据了...");
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
                closePrograssBar();
                // Ends both the progress bar and the recycler's load-more state once the request
                // has finished.
                recyShaidan.loadFinish(null);
            }
        });

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_shai_dan;
    }

    @Override
    public void loadMore() {
        // Advances to the next page before fetching, so page 2 becomes 3 and that response is
        // appended.
        page ++;
        getData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            // Each time the fragment becomes visible again the list restarts at page 1, so the
            // response replaces rather than appends.
            page =1;
            getData();
        }
    }


}
