/*
 * Displays one category of hot third-party apps (apps, games, live streams or investment) as a
 * vertical list loaded in a single request. newInstance stores the category code in the arguments,
 * and onViewCreated reads it back. onViewCreated then sets the title, maps the code to the
 * server's app_type string, posts one request and hands the parsed list to the adapter. The
 * progress bar started before the request is closed from the callback.
 */
package plb.pailebao.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import plb.pailebao.R;
import plb.pailebao.adapter.ThirdAppAdapter;
import plb.pailebao.model.hot.HotApp;
import plb.pailebao.util.Logger;

public class ThirdAppFragment extends BaseFragment {
    /**
     * Argument key under which newInstance stores the category and onViewCreated reads it.
     */
    private static final String TYPE = "type_";
    /**
     * Category codes passed to newInstance. Each maps to a title and to one of the app_type
     * strings declared below.
     */
    public static final int APP = 1;
    public static final int GAME = 2;
    public static final int LIVE = 3;
    public static final int GOLD = 4;
    private int type;
    private ImageView ivBack;
    private TextView tvText;
    private RecyclerView recycler;
    private ThirdAppAdapter mAdapter;

    /**
     * Creates a fragment listing hot apps of the given category.
     */
    public static ThirdAppFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt(TYPE, type);
        ThirdAppFragment fragment = new ThirdAppFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getInt returns 0 when the key is absent, which matches no case below. The title then
        // stays at the text set just after, and apptype keeps its field default.
        type = getArguments().getInt(TYPE);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pops back when another fragment sits below this one; as the only fragment it
                // closes the host activity instead.
                if (getPreFragment() != null) {
                    pop();
                } else {
                    getActivity().finish();
                }
            }
        });
        tvText = (TextView) findViewById(R.id.tv_text);
        tvText.setText("热门下载");
        recycler = (RecyclerView) findViewById(R.id.recycler);
        switch (type){
            case APP :
                tvText.setText("热门应用");
                break;
            case GAME:
                tvText.setText("热门游戏");

                break;
            case GOLD:
                tvText.setText("热门投资");

                break;
            case LIVE:
                tvText.setText("热门直播");

                break;
        }
        // Translates the category code into the string the server expects, so GAME (2) becomes
        // PLAYGAMES, sent as _query.app_type.
        switch (type){
            case APP :
                apptype = APPLICATION;
                break;
            case GAME:
                apptype = PLAYGAMES;

                break;
            case GOLD:
                apptype = INVESTMENT;

                break;
            case LIVE:
                apptype = BROADCAST;

                break;
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(layoutManager);
        mAdapter = new ThirdAppAdapter(R.layout.item_hotapp_list, null);
        recycler.setAdapter(mAdapter);
        startProgressBar("正在加载数据...");
        // Only page 1 with 30 items for the selected app_type is requested, and there is no
        // load-more, so further entries are never shown.
        OkHttpUtils.post()
                .url("http://203.0.113.10/plp/yk/plp/otherapps/qindex")
                .addParams("user", app.getUserBean().getIds())
                .addParams("token", app.getUserBean().getUser_token())
                .addParams("pageSize", "30")
                .addParams("pageNumber", "1")
                .addParams("_query.app_type", apptype)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        Logger.d(response);
                        closePrograssBar();
                        HotApp hotApp = new Gson().fromJson(response, HotApp.class);
                        // A missing list leaves the adapter as it was instead of clearing it.
                        if (hotApp.list != null) {
                            mAdapter.setNewData(hotApp.list);
                        }

                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        closePrograssBar();
                    }

                    // On error the progress bar is dismissed and the list stays as it was, with no
                    // message shown.
                    @Override
                    public void onError(Call call, Exception e) {
                        closePrograssBar();
                    }
                });
    }

    /**
     * The field initializer runs at construction, before onViewCreated, so APPLICATION is sent
     * when the category code matches no case.
     */
    private String apptype = APPLICATION;
    public static final String APPLICATION = "application"; //应用
    public static final String PLAYGAMES = "playgames"; //游戏
    public static final String BROADCAST = "broadcast"; //直播
    public static final String INVESTMENT = "investment"; //投资


    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_thirdapp;
    }
}
