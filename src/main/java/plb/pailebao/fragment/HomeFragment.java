/*
 * Shows the home screen: a row of video-category tabs, a pull-to-refresh video list with ad rows
 * mixed in, and five ad image slots. On creation it builds the tabs from cached data and then from
 * the server, loads ads, and requests page 1 of videos. Tab clicks, pull-to-refresh, load-more and
 * a category returned from MoreChannelActivity all do the same thing: set videoType and page, then
 * call getViedeoListData. That method either replaces or appends adapter data, depending on page.
 * The adStrs list is shared by the list, the refresh header and the load-more footer, which take
 * turns pulling ads from it through getAdItem.
 */
package plb.pailebao.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plb.pailebao.R;
import plb.pailebao.activity.MainActivity;
import plb.pailebao.activity.MoreChannelActivity;
import plb.pailebao.activity.PicPlayActivity;
import plb.pailebao.activity.VideoPlayActivity;
import plb.pailebao.activity.WebVideoActivity;
import plb.pailebao.adapter.VideoListAdapter;
import plb.pailebao.global.DialogCallBack;
import plb.pailebao.global.SPUtils;
import plb.pailebao.model.HomeAdResp;
import plb.pailebao.model.UserModle;
import plb.pailebao.model.VideoInfoResp;
import plb.pailebao.model.VideoListResp;
import plb.pailebao.model.bean.ChannelItem;
import plb.pailebao.util.CommonUtils;
import plb.pailebao.util.Logger;
import plb.pailebao.util.ScreenUtils;
import plb.pailebao.view.ClassicLoadMoreFooterView;
import plb.pailebao.view.ColumnHorizontalScrollView;
import plb.pailebao.view.CommonDialog;
import plb.pailebao.view.TwitterRefreshHeaderView;

/**
 * The fragment is its own item-click listener for the adapter and its own refresh and load-more
 * listener for the SwipeToLoadLayout, so the callbacks below are driven by those two objects.
 */
public class HomeFragment extends BaseFragment implements BaseQuickAdapter.OnRecyclerViewItemClickListener, OnRefreshListener, OnLoadMoreListener {

    private RecyclerView recyclerView;
    private SwipeToLoadLayout swipeToLoadLayout;
    private RecyclerView swipeTarget;
    private ClassicLoadMoreFooterView footerView;
    private TwitterRefreshHeaderView headerView;
    private VideoListAdapter videoListAdapter;
    private ImageView iv1, iv2, iv3, iv4, iv5;
    /**
     * Holds iv1 to iv5 in display order, the same order downloadAdsImgs fills them.
     */
    private List<ImageView> ivs = new ArrayList<ImageView>();
    /**
     * Ad pool shared by network callbacks, list building, header and footer; getAdItem rotates it
     * in place instead of consuming it.
     */
    private volatile List<HomeAdResp.DataBean> adStrs;
    private HomeAdResp homeAdResp;
    private ImageView ivAd;
    /**
     * One-based page number sent as pageNumber; 1 means replace the list, anything higher means
     * append.
     */
    private int page = 1;
    private TextView tvRefresh;
    /**
     * Category filter sent as _query.videotype; it starts empty and is set from a tab's ids or
     * from the MoreChannelActivity result.
     */
    private volatile String videoType = "";
    /**
     * Raw category JSON from the last successful server fetch, passed on to MoreChannelActivity;
     * it stays null until that fetch answers, because the cached copy read in initRecTop does not
     * set it.
     */
    private String channelListJson;
    /**
     * Index i in this list matches the view id i of the tab built from it, which is how tab clicks
     * and selectTab find their category.
     */
    private List<ChannelItem> userChannelList = new ArrayList<ChannelItem>();
    private TextView tvMore;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        for (int i = 0; i < 100; i++) {

            data.add("这是第" + i + "条数据");
        }

        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        ivAd = (ImageView) findViewById(R.id.iv_ad);
        tvRefresh = (TextView) findViewById(R.id.tvRefresh);
        swipeTarget = (RecyclerView) findViewById(R.id.swipe_target);
        tvRefresh = (TextView) findViewById(R.id.tvRefresh);
        ivAd = (ImageView) findViewById(R.id.iv_ad);

        iv1 = (ImageView) findViewById(R.id.iv1);
        iv2 = (ImageView) findViewById(R.id.iv2);
        iv3 = (ImageView) findViewById(R.id.iv3);
        iv4 = (ImageView) findViewById(R.id.iv4);
        iv5 = (ImageView) findViewById(R.id.iv5);

        ivs.add(iv1);
        ivs.add(iv2);
        ivs.add(iv3);
        ivs.add(iv4);
        ivs.add(iv5);

        // Screen width is used both by the tab scroll view and by selectTab to center the chosen
        // tab.
        mScreenWidth = CommonUtils.getWindowsWidth(_mActivity);
        tvMore = (TextView) findViewById(R.id.tv_more);
        tvMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the category JSON and the current videoType under request code 200, so
                // onActivityResult can tell this screen's result apart only by its result code,
                // also 200.
                Intent intent = new Intent(mContext, MoreChannelActivity.class);
                intent.putExtra("channelListJson", channelListJson);
                intent.putExtra(MoreChannelActivity.CHANNEL, videoType);
                startActivityForResult(intent, 200);
            }
        });
        mColumnHorizontalScrollView = (ColumnHorizontalScrollView) findViewById(R.id.mColumnHorizontalScrollView);
        mRadioGroup_content = (LinearLayout) findViewById(R.id.mRadioGroup_content);
        ll_more_columns = (LinearLayout) findViewById(R.id.ll_more_columns);
        rl_column = (RelativeLayout) findViewById(R.id.rl_column);
        shade_left = (ImageView) findViewById(R.id.shade_left);
        shade_right = (ImageView) findViewById(R.id.shade_right);
        // Order matters: the tabs and ads start loading before initVideoList, so cached ads are
        // already in adStrs when the first video page is mixed with ads.
        initRecTop();
        loadAds();
        loadInnerAds();
        initVideoList();
    }

    /**
     * Returns the head of adStrs and moves it to the tail, so repeated calls cycle through the
     * pool: with [A, B, C] it returns A and leaves [B, C, A]. It returns null when the pool is
     * empty or not yet created.
     */
    private HomeAdResp.DataBean getAdItem() {
        HomeAdResp.DataBean bean = null;
        if (adStrs != null && adStrs.size() > 0) {
            bean = adStrs.get(0);
            adStrs.remove(0);
            adStrs.add(bean);
        }
        return bean;
    }

    /**
     * Resets the ad pool to the cached "HOMEADS" response and then requests fresh ads. Replies
     * arrive later through callbacks, so the image slots filled at the end of this method show the
     * cached ads.
     */
    private void loadAds() {
        if (adStrs == null) {
            adStrs = new ArrayList<>();
        }

        // Clearing first keeps repeated calls from refresh or load-more from piling duplicates
        // onto the cached entries.
        adStrs.clear();

        String adtemp = SPUtils.getString("HOMEADS");
        if (!TextUtils.isEmpty(adtemp)) {
            homeAdResp = new Gson().fromJson(adtemp, HomeAdResp.class);
            adStrs.addAll(homeAdResp.getData());
        }

        // Asks for five picture ads. The reply is cached under "HOMEADS" for the next start and
        // appended to the pool, so the pool can hold both cached and fresh entries until the next
        // loadAds call.
        OkHttpUtils
                .post()
                .url("http://203.0.113.10/plp/yk/plp/advertise/rand")
                .addParams("advertise_type", "pic")
                .addParams("pageSize", "5")
                .addParams("user", UserModle.getInstance().getUserInfo().getIds())
                .addParams("token", UserModle.getInstance().getUserInfo().getUser_token())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        homeAdResp = new Gson().fromJson(response, HomeAdResp.class);
                        SPUtils.putString("HOMEADS", response);
                        adStrs.addAll(homeAdResp.getData());
                    }
                });


        // Asks for one video ad and only caches the raw reply under "HOMEVIDEOADS"; nothing in
        // this class reads that key.
        OkHttpUtils
                .post()
                .url("http://203.0.113.10/plp/yk/plp/advertise/rand")
                .addParams("advertise_type", "video")
                .addParams("pageSize", "1")
                .addParams("user", UserModle.getInstance().getUserInfo().getIds())
                .addParams("token", UserModle.getInstance().getUserInfo().getUser_token())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {

                        SPUtils.putString("HOMEVIDEOADS", response);
                    }
                });

        // Runs synchronously, before either request above has answered.
        downloadAdsImgs();

    }


    /**
     * Fetches five picture ads for the "advertiseno" position and stores the raw reply under
     * "INNER"; this class never reads it back.
     */
    private void loadInnerAds() {
        OkHttpUtils
                .post()
                .url("http://203.0.113.10/plp/yk/plp/advertise/rand")
                .addParams("advertise_type", "pic")
                .addParams("pageSize", "5")
                .addParams("_query.advertise_posi", "advertiseno")
                .addParams("user", UserModle.getInstance().getUserInfo().getIds())
                .addParams("token", UserModle.getInstance().getUserInfo().getUser_token())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {

                        SPUtils.putString("INNER", response);


                    }
                });

    }

    private void downloadAdsImgs() {
        // Needs all five entries because each slot reads a fixed index 0 to 4, and it skips the
        // work when the hosting activity is missing or destroyed, since Glide is bound to that
        // activity.
        if (adStrs.size() < 5 || _mActivity == null || _mActivity.isDestroy) {
            return;
        }
        if (adStrs.get(0) != null) {
            String url = adStrs.get(0).getAdvertise_url();
            Glide.with(_mActivity).load(url).into(iv1);
        }

        if (adStrs.get(1) != null) {
            String url = adStrs.get(1).getAdvertise_url();
            Glide.with(_mActivity).load(url).into(iv2);
        }

        if (adStrs.get(2) != null) {
            String url = adStrs.get(2).getAdvertise_url();
            Glide.with(_mActivity).load(url).into(iv3);
        }
        if (adStrs.get(3) != null) {
            String url = adStrs.get(3).getAdvertise_url();
            Glide.with(_mActivity).load(url).into(iv4);
        }
        if (adStrs.get(4) != null) {
            String url = adStrs.get(4).getAdvertise_url();
            Glide.with(_mActivity).load(url).into(iv5);
        }


    }

    private void initVideoList() {
        footerView = (ClassicLoadMoreFooterView) findViewById(R.id.swipe_load_more_footer);
        headerView = (TwitterRefreshHeaderView) findViewById(R.id.swipe_refresh_header);
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        // When scrolling stops and the list cannot scroll further down (direction 1), load-more is
        // switched on programmatically, so the end of the list triggers onLoadMore without a drag
        // on the footer.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !ViewCompat.canScrollVertically(recyclerView, 1)) {
                    swipeToLoadLayout.setLoadingMore(true);
                }
            }
        });

        // The adapter starts without data; the first getViedeoListData reply fills it through
        // setNewData.
        videoListAdapter = new VideoListAdapter(null);
        videoListAdapter.setActivity((MainActivity) _mActivity);
        recyclerView.setAdapter(videoListAdapter);
        // Adds a white 24-pixel gap between rows.
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(_mActivity).color(Color.WHITE).size(24).build());
        videoListAdapter.setOnRecyclerViewItemClickListener(this);
        getViedeoListData();
    }


    /**
     * Requests one page of five videos for the current page and videoType. It inserts ads from the
     * rotating pool, then replaces the list on page 1 or appends otherwise. Both listeners'
     * spinners are stopped on success and on failure.
     */
    private void getViedeoListData() {
        Logger.e("_query.videotype:" + videoType);
        swipeToLoadLayout.setRefreshing(true);
        OkHttpUtils
                .post()
                .url("http://203.0.113.10/plp/yk/plp/video/qindex")
                .addParams("user", UserModle.getInstance().getUserInfo().getIds())
                .addParams("token", UserModle.getInstance().getUserInfo().getUser_token())
                .addParams("pageNumber", String.valueOf(page))
                .addParams("pageSize", "5")
                .addParams("_query.videotype", videoType)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        CommonUtils.showToast("网络异常，请重试", mContext);
                        swipeToLoadLayout.setRefreshing(false);
                        swipeToLoadLayout.setLoadingMore(false);
                        // onLoadMore raises page before calling here, so after a failure the page
                        // is stepped back and the next load-more asks for the same page again;
                        // page 1 is never lowered.
                        if (page > 1) {
                            page--;
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        Logger.e(response);
                        swipeToLoadLayout.setRefreshing(false);
                        swipeToLoadLayout.setLoadingMore(false);
                        VideoListResp videoListResp = new Gson().fromJson(response, VideoListResp.class);
                        List<VideoListResp.ListBean> list = videoListResp.getList();

                        // Puts one pool ad after every fifth video, using a one-based counter.
                        // With the usual five results, i = 5 inserts at index 5, so the ad becomes
                        // the sixth row and the loop ends because i is never 10. Ads are tagged
                        // with the "ad" video type before insertion.
                        for (int i = 1; i <= list.size(); i++) {
                            if (i >= 5 && i % 5 == 0) {
                                HomeAdResp.DataBean dataBean = getAdItem();
                                if (dataBean != null) {
                                    dataBean.setVideo_type("ad");
                                    list.add(i, dataBean);
                                }
                            }
                        }

                        // A first page also reloads the ad pool, so every refresh or category
                        // change starts from the cached ads and requests fresh ones.
                        if (page == 1) {
                            videoListAdapter.setNewData(list);
                            loadAds();
                        } else {
                            videoListAdapter.addData(list);
                        }
                        Logger.e("list.size():" + list.size());
                        // An empty page still goes through addData and only shows the "no more"
                        // toast.
                        if (list.size() == 0) {
                            toast("没有更多了...");
                        }
                    }
                });
    }

    LinearLayout mRadioGroup_content;
    /**
     * 自定义HorizontalScrollView
     */
    private ColumnHorizontalScrollView mColumnHorizontalScrollView;
    /**
     * 左阴影部分
     */
    public ImageView shade_left;
    /**
     * 右阴影部分
     */
    public ImageView shade_right;
    /**
     * 布局右侧图片部分
     */
    LinearLayout ll_more_columns;
    /**
     * 整个布局
     */
    RelativeLayout rl_column;
    /**
     * 屏幕宽度
     */
    private int mScreenWidth = 0;
    /**
     * 当前选中的栏目
     */
    private int columnSelectIndex = 0;
    private List<String> data = new ArrayList<>();

    /**
     * Builds the tabs twice: once right away from the "TAGLIST" cache so they appear without
     * waiting, and again when the server reply arrives, which replaces both the cache and
     * userChannelList.
     */
    private void initRecTop() {

        String cachedChannels = SPUtils.getString("TAGLIST");
        if (cachedChannels != null) {
            try {
                JSONObject jsonObject = new JSONObject(cachedChannels);
                // optJSONArray returns null when "list" is absent, and that null is handed to
                // ChannelItem.parse as is.
                JSONArray jsonArray = jsonObject.optJSONArray("list");

                userChannelList = ChannelItem.parse(jsonArray);
                Logger.e("userChannelList.size():" + userChannelList.size());
                initTabColumn();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


        OkHttpUtils
                .get()
                .url("http://203.0.113.10/plp/yk/plp/videotype/qindex?pageSize=100&_query.isfirst=1")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {

                        channelListJson = response;
                        SPUtils.putString("TAGLIST", response);

                        Logger.e("response:" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.optJSONArray("list");
                            userChannelList = ChannelItem.parse(jsonArray);
                            Logger.e("userChannelList.size():" + userChannelList.size());
                            // The reply can come back after the fragment has been detached;
                            // rebuilding the tabs then would touch views that are gone, so it is
                            // skipped.
                            if (isAdded()) {
                                initTabColumn();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 初始化Column栏目项
     */
    private void initTabColumn() {
        // Clears the old tabs first so that a second build, after the server reply, does not add
        // to the cached set.
        mRadioGroup_content.removeAllViews();
        int count = userChannelList.size();
        mColumnHorizontalScrollView.setParam(_mActivity, mScreenWidth, mRadioGroup_content, shade_left, shade_right,
                ll_more_columns, rl_column);
        // Each tab gets its list index as its view id; the click handler and selectTab both depend
        // on id, child position and list index being equal.
        for (int i = 0; i < count; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.leftMargin = 5;
            params.rightMargin = 5;
            TextView columnTextView = new TextView(_mActivity);
            columnTextView.setTextAppearance(_mActivity, R.style.top_category_scroll_view_item_text);
            columnTextView.setBackgroundResource(R.color.trans);
            columnTextView.setGravity(Gravity.CENTER);
            columnTextView.setTextSize(18f);
            columnTextView.setPadding(16, 5, 16, 5);
            columnTextView.setId(i);
            columnTextView.setText(userChannelList.get(i).getName());
            columnTextView.setTextColor(_mActivity.getResources().getColorStateList(R.color.white));
            if (columnSelectIndex == i) {

            }
            columnTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Marks only the clicked tab as selected, then switches category: videoType
                    // comes from the tab's list entry, page goes back to 1 and the list jumps to
                    // the top before page 1 of the new category is requested.
                    for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
                        View localView = mRadioGroup_content.getChildAt(i);
                        if (localView != v)
                            localView.setSelected(false);
                        else {
                            localView.setSelected(true);
                        }
                    }
                    selectTab(v.getId());
                    videoType = userChannelList.get(v.getId()).getIds();
                    page = 1;
                    recyclerView.scrollToPosition(0);
                    getViedeoListData();
                }
            });

            mRadioGroup_content.addView(columnTextView, i, params);
        }

    }


    /**
     * 选择的Column里面的Tab
     */
    private void selectTab(int tabPosition) {
        // Recolors every tab white, colors the chosen one, and scrolls the strip so that the tab's
        // center sits at the screen's center. For example, left 600, width 100 and a 1080-pixel
        // screen give 600 + 50 - 540 = 110.
        columnSelectIndex = tabPosition;
        for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
            TextView checkView = (TextView) mRadioGroup_content.getChildAt(i);
            checkView.setTextColor(getResources().getColor(R.color.white));
        }
        TextView selectedView = (TextView) mRadioGroup_content.getChildAt(tabPosition);
        selectedView.setTextColor(getResources().getColor(R.color.timepicker_toolbar_bg));
        // Uses measured width and left position, which are only set after layout, so this must run
        // once the tabs are laid out.
        int width = selectedView.getMeasuredWidth();
        int left = selectedView.getLeft();
        int scrollX = left + width / 2 - mScreenWidth / 2;
        mColumnHorizontalScrollView.smoothScrollTo(scrollX, 0);

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_home;
    }

    @Override
    public void onItemClick(View view, int position) {
        // position indexes the adapter data, which includes inserted ad rows, so ads reach this
        // method too and are routed by item type.
        VideoListResp.ListBean bean = videoListAdapter.getData().get(position);
        switch (bean.getItemType()) {
            case 1:
                // Type 1 plays at once when the item is already marked isyue or its type contains
                // "nomoney". Otherwise it plays without a prompt only if the user has chosen not
                // to be asked again ("NOTIPBUY"), and shows the purchase prompt in every other
                // case.
                if (bean.getIsyue() > 0 || bean.getVideo_type().contains("nomoney")) {
                    jump2play(bean);
                } else {
                    if (SPUtils.getBoolean("NOTIPBUY")) {
                        jump2play(bean);
                    } else {
                        showBuy(bean);
                    }
                }
                break;
            case 3:
                jump2pic(bean);
                break;
            case 4:
                String url = bean.getVideo_url();

                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        url = "http://" + url;
                    }
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    startActivity(intent);
                }
                break;
        }

    }

    /**
     * Created on first use and then reused; the button listeners are set again on every show so
     * that they act on the current bean.
     */
    CommonDialog showBuydialog;

    private void showBuy(VideoListResp.ListBean bean) {

        if (showBuydialog == null) {
            // The dialog is 80 dp narrower than the screen and as tall as its content.
            showBuydialog = new CommonDialog(_mActivity, LayoutInflater
                    .from(_mActivity).inflate(R.layout.dialog_buy_video, null),
                    ScreenUtils.getSreenWidth(_mActivity) - ScreenUtils.dip2px(_mActivity, 80),
                    LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER,
                    R.style.dialog);
        }

        TextView no = (TextView) showBuydialog.findViewById(R.id.no);
        TextView tvTip = (TextView) showBuydialog.findViewById(R.id.tip_text);
        tvTip.setText("观看此视频需要1张观影券");
        TextView yes = (TextView) showBuydialog.findViewById(R.id.yes);
        TextView notip = (TextView) showBuydialog.findViewById(R.id.notip);
        yes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                jump2play(bean);
                showBuydialog.dismiss();
            }
        });
        notip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores the don't-ask flag before playing, so later paid items in onItemClick
                // skip this dialog.
                SPUtils.putBoolean("NOTIPBUY", true);
                jump2play(bean);
                showBuydialog.dismiss();
            }
        });

        no.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showBuydialog.dismiss();
            }
        });

        showBuydialog.show();

    }

    /**
     * Asks the server for the video's details and, on code "200", opens a player. A URL ending in
     * ".mp4" goes to VideoPlayActivity and any other goes to WebVideoActivity, with the same four
     * extras. Other codes show the server's message.
     */
    private void jump2play(final VideoListResp.ListBean bean) {
        startProgressBar("正在获取视频信息....");
        OkHttpUtils
                .post()
                .url("http://203.0.113.10/plp/yk/plp/video/qview/")
                .addParams("user", UserModle.getInstance().getUserInfo().getIds())
                .addParams("token", UserModle.getInstance().getUserInfo().getUser_token())
                .addParams("video", bean.getIds())
                .build()
                .execute(new DialogCallBack(mContext) {
                    @Override
                    public void onResponse(String response) {
                        Logger.e("response:" + response);
                        closePrograssBar();
                        VideoInfoResp videoInfoResp = new Gson().fromJson(response, VideoInfoResp.class);
                        VideoInfoResp.DataBean data = videoInfoResp.getData();

                        if (videoInfoResp.getCode().equals("200")) {
                            // Marking the item as isyue and refreshing the list means a second tap
                            // on it plays without the purchase prompt.
                            bean.setIsyue(1);
                            videoListAdapter.notifyDataSetChanged();
                            if (data.getVideo().getVideo_url().endsWith(".mp4")) {
                                Intent intent = new Intent(mContext, VideoPlayActivity.class);
                                intent.putExtra("VideoText", data.getVideo().getVideo_url());
                                intent.putExtra("VideoId", data.getVideo().getIds());
                                intent.putExtra("VideoType", bean.getVideo_type());
                                intent.putExtra("VideoHistory", data.getVideohistory());
                                // Uses request code 200, the same code as the category picker, so
                                // onActivityResult depends on the result code to tell the two
                                // apart.
                                startActivityForResult(intent, 200);
                            } else {
                                Intent web = new Intent(mContext, WebVideoActivity.class);

                                web.putExtra("VideoText", data.getVideo().getVideo_url());
                                web.putExtra("VideoId", data.getVideo().getIds());
                                web.putExtra("VideoType", bean.getVideo_type());
                                web.putExtra("VideoHistory", data.getVideohistory());
                                startActivityForResult(web, 200);
                            }
                        } else {
                            closePrograssBar();
                            Toast.makeText(mContext, videoInfoResp.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                    }
                });

    }

    /**
     * Same details request as jump2play but opens PicPlayActivity. Any failure while parsing or
     * reading the reply is caught and shown as a toast instead of being thrown.
     */
    private void jump2pic(final VideoListResp.ListBean bean) {
        startProgressBar("正在获取图片信息....");
        OkHttpUtils
                .post()
                .url("http://203.0.113.10/plp/yk/plp/video/qview/")
                .addParams("user", UserModle.getInstance().getUserInfo().getIds())
                .addParams("token", UserModle.getInstance().getUserInfo().getUser_token())
                .addParams("video", bean.getIds())
                .build()
                .execute(new DialogCallBack(mContext) {
                    @Override
                    public void onResponse(String response) {
                        Logger.e("response:" + response);
                        closePrograssBar();
                        try {
                            VideoInfoResp videoInfoResp = new Gson().fromJson(response, VideoInfoResp.class);
                            VideoInfoResp.DataBean data = videoInfoResp.getData();

                            if (videoInfoResp.getCode().equals("200")) {
                                Intent intent = new Intent(mContext, PicPlayActivity.class);
                                // The check is on the list item's shortcut, but the value passed
                                // on is the one from the server reply: its shortcut when the list
                                // item has one, otherwise its URL.
                                if (!TextUtils.isEmpty(bean.getVideo_shortcut())) {
                                    intent.putExtra("VideoText", data.getVideo().getVideo_shortcut());
                                } else {
                                    intent.putExtra("VideoText", data.getVideo().getVideo_url());
                                }
                                intent.putExtra("VideoId", data.getVideo().getIds());
                                intent.putExtra("VideoType", bean.getVideo_type());
                                intent.putExtra("VideoHistory", data.getVideohistory());
                                startActivityForResult(intent, 200);
                            } else {
                                closePrograssBar();
                                Toast.makeText(mContext, videoInfoResp.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            toast("获取图片信息失败");
                        }


                    }
                });
    }

    @Override
    public void onRefresh() {
        page = 1;
        final HomeAdResp.DataBean ad = getAdItem();
        if (ad != null) {
            String url = ad.getAdvertise_url();
            if (url != null) {
                headerView.setAdImage(url);
                headerView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = ad.getAdvertise_clickurl();

                        if (!TextUtils.isEmpty(url)) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                                url = "http://" + url;
                            }
                            Uri content_url = Uri.parse(url);
                            intent.setData(content_url);
                            startActivity(intent);
                        }
                    }
                });
            }
        }else{
            loadAds();
        }

        // The list request is posted with a 1 ms delay, so it runs on a later message-loop pass
        // rather than inside the listener call.
        headerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                getViedeoListData();
            }
        }, 1);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onLoadMore() {
        final HomeAdResp.DataBean ad = getAdItem();
        String url = ad != null ? ad.getAdvertise_url() : null;
        if (url != null) {
            footerView.setAdImage(url);
            footerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = ad.getAdvertise_clickurl();

                    if (!TextUtils.isEmpty(url)) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        if (!url.startsWith("http://") && !url.startsWith("https://")) {
                            url = "http://" + url;
                        }
                        Uri content_url = Uri.parse(url);
                        intent.setData(content_url);
                        startActivity(intent);
                    }
                }
            });
        }else{
            loadAds();
        }
        page++;
        footerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                getViedeoListData();
            }
        }, 1);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on request code 200 and result code 200; returns from the player activities
        // with other result codes are ignored.
        if (requestCode == 200 && resultCode == 200) {

            videoType = data.getStringExtra(MoreChannelActivity.CHANNELKEY);
            Logger.d(videoType);
            // Posted so that selectTab, which reads layout positions, runs after pending layout.
            swipeToLoadLayout.post(new Runnable() {
                @Override
                public void run() {
                    // Finds the tab whose category matches the returned videoType; if none
                    // matches, the current tab stays highlighted while videoType still holds the
                    // new value.
                    int tab = columnSelectIndex;
                    int count = userChannelList.size();
                    for (int i = 0; i < count; i++) {
                        if (userChannelList.get(i).getIds().equals(videoType)) {
                            tab = i;
                            break;
                        }
                    }
                    selectTab(tab);
                    recyclerView.scrollToPosition(0);
                    page = 1;
                    // No request is made here directly; with page reset to 1, the reload is left
                    // to the layout's refreshing state.
                    swipeToLoadLayout.setRefreshing(true);
                }
            });
        }
    }
}
