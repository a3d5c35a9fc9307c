/*
 * Shows the signed-in user's saved videos in a vertical list. The adapter starts empty, and a
 * single request using the stored user id and token fills it when the reply arrives.
 */
package plb.pailebao.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;

import plb.pailebao.R;
import plb.pailebao.adapter.MyCollectionAdapter;
import plb.pailebao.global.DialogCallBack;
import plb.pailebao.model.MyCollectionResp;
import plb.pailebao.model.UserModle;

public class MyCollectionActivity extends BaseActivity {

    private ImageView ivBack;
    private TextView tvText;
    private RecyclerView recycler;
    private MyCollectionAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvText = (TextView) findViewById(R.id.tv_text);
        tvText.setText("我的收藏");

        recycler = (RecyclerView) findViewById(R.id.recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(linearLayoutManager);
        // Built with no data, so the list is empty until setNewData in getData replaces it.
        mAdapter = new MyCollectionAdapter(R.layout.item_my_collection, null);
        mAdapter.setAcitivity(this);

        recycler.setAdapter(mAdapter);

        getData();
    }

    /**
     * UserModle must already hold the user info from sign-in, because its id and token are read
     * before the request is built. Asking for page 1 with a page size of 9999 fetches the whole
     * collection in one reply instead of paging.
     */
    private void getData() {
        OkHttpUtils
                .post()
                .url("http://203.0.113.1/plp/yk/plp/videolike/qindex")
                .addParams("user", UserModle.getInstance().getUserInfo().getIds())
                .addParams("token", UserModle.getInstance().getUserInfo().getUser_token())
                .addParams("pageSize", "9999")
                .addParams("pageNumber", "1")
                .build()
                .execute(new DialogCallBack(mContext) {
                    @Override
                    public void onResponse(String response) {
                        Log.i("cz", response);
                        MyCollectionResp myCollectionResp = new Gson().fromJson(response, MyCollectionResp.class);
                        // A reply without a list leaves the adapter unchanged, so a failed or
                        // empty answer does not clear what is shown.
                        if (myCollectionResp.getList() != null) {
                            mAdapter.setNewData(myCollectionResp.getList());
                        }
                    }
                });
    }
}
