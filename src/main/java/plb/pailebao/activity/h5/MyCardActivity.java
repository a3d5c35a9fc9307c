/*
 * Shows the user's balance and transfer records for one of six electronic card kinds, and lets the
 * user request an exchange. Tapping a card row sets the kind key, display name and dialog type,
 * resets paging and calls getData, which starts the balance request and the first records page
 * back to back. Scrolling to the bottom of the OverScrollView fetches further pages until a short
 * page sets isLoadComplete. The change button opens a dialog that is built once; its commit posts
 * the exchange and, on success, reloads everything from page 1.
 */
package plb.pailebao.activity.h5;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import plb.pailebao.R;
import plb.pailebao.activity.BaseActivity;
import plb.pailebao.adapter.ECardRecordListAdapter;
import plb.pailebao.global.DialogCallBack;
import plb.pailebao.model.ECardRecordResp;
import plb.pailebao.model.SixCardInfo;
import plb.pailebao.model.UserModle;
import plb.pailebao.util.Logger;
import plb.pailebao.util.ScreenUtils;
import plb.pailebao.view.AutoLoadRecyclerView;
import plb.pailebao.view.CommonDialog;
import plb.pailebao.view.overscrollview.OverScrollView;

/**
 * Acts as its own click listener for the six card rows and as the scroll-bottom listener that
 * drives record paging.
 */
public class MyCardActivity extends BaseActivity implements View.OnClickListener, OverScrollView.OnScrollBottomListener{
    private LinearLayout llECard1;
    private LinearLayout llECard2;
    private LinearLayout llECard3;
    private LinearLayout llECard4;
    private LinearLayout llECard5;
    private LinearLayout llECard6;
    private ImageView iconClose;
    private TextView tvTitle;
    private  EditText etPhone;
    private EditText etName;
    private TextView tvCommit;
    /**
     * Dialog-title selectors; SIXCARD_TYPE holds the one matching the last tapped card row and
     * starts at type 1.
     */
    private final int SIXCARD_TYPE_1 = 1;
    private final int SIXCARD_TYPE_2 = 2;
    private final int SIXCARD_TYPE_3 = 3;
    private final int SIXCARD_TYPE_4 = 4;
    private final int SIXCARD_TYPE_5 = 5;
    private final int SIXCARD_TYPE_6 = 6;
    private int SIXCARD_TYPE = SIXCARD_TYPE_1;
    /**
     * Card kind key sent with all three requests; it stays null until a row is clicked, which
     * onCreate forces for row 1.
     */
    private String sixcards;
    private CommonDialog changeDialog;
    private AutoLoadRecyclerView recyRecord;
    private ECardRecordListAdapter mAdapter;
    private TextView tvMoney;
    private TextView tvExplain;
    private TextView tv_change;
    /**
     * Current balance and exchange threshold from the last getSixCard response; the change button
     * compares them, so both stay 0.0 until that response arrives.
     */
    private double count;
    private double count_limit;
    /**
     * Display name of the selected card kind, placed at the start of the explanation text.
     */
    private String sixcardsStr;
    private OverScrollView ss;
    private boolean isLoadComplete = false;//没有更多数据时为true

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_e_card);

        initActionBackBarAndTitle("我的电子卡");

        recyRecord = (AutoLoadRecyclerView) findViewById(R.id.recy_record);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyRecord.setLayoutManager(linearLayoutManager);
        // The adapter starts with no data; the first records page replaces it through setNewData.
        mAdapter = new ECardRecordListAdapter(R.layout.item_invite_list, null);
        recyRecord.setAdapter(mAdapter);

        llECard1 = (LinearLayout) findViewById(R.id.ll_e_card_1);
        llECard2 = (LinearLayout) findViewById(R.id.ll_e_card_2);
        llECard3 = (LinearLayout) findViewById(R.id.ll_e_card_3);
        llECard4 = (LinearLayout) findViewById(R.id.ll_e_card_4);
        llECard5 = (LinearLayout) findViewById(R.id.ll_e_card_5);
        llECard6 = (LinearLayout) findViewById(R.id.ll_e_card_6);
        tvMoney = (TextView) findViewById(R.id.tv_money);
        tvExplain = (TextView) findViewById(R.id.tv_explain);
        recyRecord = (AutoLoadRecyclerView) findViewById(R.id.recy_record);
        tv_change = (TextView) findViewById(R.id.tv_change);
        ss = (OverScrollView)findViewById(R.id.ss);

        // Must run before performClick, because performClick only reaches onClick when a listener
        // is set, and that click selects card 1 and triggers the first load.
        setListener();

        llECard1.performClick();

    }

    private void setListener() {
        llECard1.setOnClickListener(this);
        llECard2.setOnClickListener(this);
        llECard3.setOnClickListener(this);
        llECard4.setOnClickListener(this);
        llECard5.setOnClickListener(this);
        llECard6.setOnClickListener(this);
        tv_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exchange is offered only once the balance reaches the threshold: a balance of
                // 50.0 against a limit of 50.0 opens the dialog, while 30.0 shows the
                // insufficient-balance toast.
                if (count>=count_limit){
                    showChangeDialog();
                }else{
                    toast("您的余额不足");
                }
            }
        });
        ss.setScrollBottomListener(this);
    }

    @Override
    public void onClick(View v) {
        // Resetting page and isLoadComplete makes the new card's first page replace the old list
        // instead of being appended, and re-enables paging that a previous card may have stopped.
        page =1;
        isLoadComplete =false;
        switch (v.getId()){
            case R.id.ll_e_card_1:
                sixcards = "phonemoney";
                sixcardsStr ="电话充值卡";
                SIXCARD_TYPE = SIXCARD_TYPE_1;
                break;
            case R.id.ll_e_card_2:
                sixcards = "flowcount";
                sixcardsStr ="流量充值卡";
                SIXCARD_TYPE = SIXCARD_TYPE_2;
                break;
            case R.id.ll_e_card_3:
                sixcards = "guomei";
                sixcardsStr ="国美电子卡";
                SIXCARD_TYPE = SIXCARD_TYPE_3;
                break;
            case R.id.ll_e_card_4:
                sixcards = "suning";
                sixcardsStr ="苏宁电子卡";
                SIXCARD_TYPE = SIXCARD_TYPE_4;
                break;
            case R.id.ll_e_card_5:
                sixcards = "jingdong";
                sixcardsStr ="京东电子卡";
                SIXCARD_TYPE = SIXCARD_TYPE_5;
                break;
            case R.id.ll_e_card_6:
                sixcards = "tianmao";
                sixcardsStr ="天猫电子卡";
                SIXCARD_TYPE = SIXCARD_TYPE_6;
                break;
        }
        getData();
    }

    /**
     * Both requests read sixcards when they are called, so it must already be set, and each shows
     * and closes the progress bar on its own.
     */
    public void getData(){
        getSixCard();
        getSixCardRecords();
    }
    //获取电子卡信息
    public void getSixCard(){
        startProgressBar("正在加载数据...");
        OkHttpUtils.post()
                .url("http://203.0.113.1/plp/yk/plp/usersixcards/getByUser")
                .addParams("user", UserModle.getInstance().getUserInfo().getIds())
                .addParams("token", UserModle.getInstance().getUserInfo().getUser_token())
                .addParams("sixcards", sixcards)
                .build()
                .execute(new DialogCallBack(mContext) {
                    @Override
                    public void onResponse(String response) {
                        Logger.e("response:" + response);
                        SixCardInfo sixCardInfo = new Gson().fromJson(response,SixCardInfo.class);
                        SixCardInfo.DataBean.SixcardsBean sixcardsBean =  sixCardInfo.getData().getSixcards();
                        // When the response carries no sixcards object, the else branch shows 0.0
                        // yuan but still takes the threshold from data.
                        if (sixcardsBean!=null) {
                            count = sixcardsBean.getCard_num();
                            count_limit = sixCardInfo.getData().getXiane();
                            tvMoney.setText(sixcardsBean.getCard_num()+"元");
                            String explain = sixcardsStr+"累计金额满"+sixCardInfo.getData().getXiane()+"即可提现";
                            tvExplain.setText(explain);
                        } else {
                            count = 0;
                            count_limit = sixCardInfo.getData().getXiane();
                            tvMoney.setText("0.0元");
                            tvExplain.setText(sixcardsStr+"累计金额满"+sixCardInfo.getData().getXiane()+"即可提现");
                        }
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        // onAfter closes the progress bar on both the success and the error path.
                        closePrograssBar();
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        super.onError(call, e);
                    }
                });
    }

    //获取转卡记录
    public void getSixCardRecords(){
        startProgressBar("正在加载数据...");
        OkHttpUtils.post()
                .url("http://203.0.113.1/plp/yk/plp/sixcards/qindex")
                .addParams("user", UserModle.getInstance().getUserInfo().getIds())
                .addParams("token", UserModle.getInstance().getUserInfo().getUser_token())
                .addParams("pageSize", String.valueOf(pageSize))
                .addParams("pageNumber", String.valueOf(page))
                .addParams("sixcards", sixcards)
                .build()
                .execute(new DialogCallBack(mContext) {
                    @Override
                    public void onResponse(String response) {
                        Logger.e("response:" + response);
                        ECardRecordResp eCardRecordResp = new Gson().fromJson(response,ECardRecordResp.class);
                        // Page 1 replaces the adapter contents and later pages append; a null list
                        // leaves the adapter unchanged.
                        if (eCardRecordResp.getList()!=null){
                            if (page == 1) {
                                mAdapter.setNewData(eCardRecordResp.getList());
                            } else {
                                mAdapter.addData(eCardRecordResp.getList());
                            }
                        }

                        //判断数据是否加载完毕
                        if (eCardRecordResp.getList()==null||eCardRecordResp.getList().size()<pageSize){
                            isLoadComplete =true;
                        }else{
                            recyRecord.loadFinish(null);
                        }

                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        super.onError(call, e);
                        // Also ends the recycler's loading state when the request fails.
                        recyRecord.loadFinish(null);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        closePrograssBar();
                    }
                });
    }
    //兑换电子卡
    public void changeSixCard(String phone,String name){
        // Phone and name are added only when non-empty; from the dialog's commit button both are
        // always non-empty.
        startProgressBar("正在加载数据...");

        PostFormBuilder postFormBuilder =  OkHttpUtils.post()
                .url("http://203.0.113.1/plp/yk/plp/usersixcards/duihuan")
                .addParams("user", UserModle.getInstance().getUserInfo().getIds())
                .addParams("token", UserModle.getInstance().getUserInfo().getUser_token())
                .addParams("sixcard", sixcards);
        if (!TextUtils.isEmpty(phone)){
             postFormBuilder.addParams("user_phone",phone);
        }
        if (!TextUtils.isEmpty(name)){
            postFormBuilder.addParams("user_name",name);
        }
       postFormBuilder.build()
                .execute(new DialogCallBack(mContext) {
                    @Override
                    public void onResponse(String response) {
                        Logger.e("response:" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The code is compared as a string; optString turns a numeric 200 in
                            // the JSON into "200", so that form matches too.
                            String code = jsonObject.optString("code");
                            String message = jsonObject.optString("message");
                            // The server message is toasted whether or not the exchange succeeded.
                            toast(message);
                            if ("200".equals(code)){
                                if (changeDialog!=null&&changeDialog.isShowing()){
                                    changeDialog.dismiss();
                                }
                                // On success the dialog closes and paging resets, so the updated
                                // balance and the record list reload from page 1.
                                page = 1;
                                isLoadComplete = false;
                                getData();
                            }

                        } catch (JSONException e) {
                            // A reply that is not JSON is only logged; the dialog stays open and
                            // nothing reloads.
                            e.printStackTrace();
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
    public void scrollBottom() {
        // Does nothing once a short page has marked the list complete; otherwise it fetches the
        // next page, which getSixCardRecords appends because page is above 1.
        if (!isLoadComplete){
            page ++;
            getSixCardRecords();
        }
    }

    private void showChangeDialog(){
        // The dialog and its views are built once and cached in fields; later calls only retitle
        // and reshow it, and nothing here clears the typed phone and name.
        if (changeDialog ==null){
            // Width is the screen width minus 60dp; height wraps content and the dialog is
            // centred.
            changeDialog = new CommonDialog(this, LayoutInflater.from(this).inflate(R.layout.layout_change_dialog,null),ScreenUtils.getSreenWidth(this)-ScreenUtils.dip2px(this,60f),ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            // Outside taps do not cancel it; only the close icon or a successful exchange
            // dismisses it.
            changeDialog.setCanceledOnTouchOutside(false);
            tvTitle = (TextView) changeDialog.findViewById(R.id.tv_title);
            etPhone = (EditText) changeDialog.findViewById(R.id.et_phone);
            etName = (EditText) changeDialog.findViewById(R.id.et_name);
            tvCommit = (TextView) changeDialog.findViewById(R.id.tv_commit);
            iconClose = (ImageView) changeDialog.findViewById(R.id.icon_close);
            iconClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (changeDialog!=null&&changeDialog.isShowing()){
                        changeDialog.dismiss();
                    }
                }
            });

            tvCommit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String phone = etPhone.getText().toString().trim();
                    String name = etName.getText().toString().trim();
                    // Both fields are required here, even though changeSixCard treats them as
                    // optional.
                    if (TextUtils.isEmpty(phone)||TextUtils.isEmpty(name)){
                        toast("用户名和手机号码位必填项");
                        return;
                    }
                    changeSixCard(phone,name);

                }
            });



        }
        // The title follows the card last selected, so reopening the dialog after switching cards
        // shows the matching name.
        switch (SIXCARD_TYPE){
            case SIXCARD_TYPE_1:
                tvTitle.setText("兑换电话充值卡");
                break;
            case SIXCARD_TYPE_2:
                tvTitle.setText("兑换流量充值卡");
                break;
            case SIXCARD_TYPE_3:
                tvTitle.setText("兑换国美充值卡");
                break;
            case SIXCARD_TYPE_4:
                tvTitle.setText("兑换苏宁充值卡");
                break;
            case SIXCARD_TYPE_5:
                tvTitle.setText("兑换京东充值卡");
                break;
            case SIXCARD_TYPE_6:
                tvTitle.setText("兑换天猫充值卡");
                break;
        }
        changeDialog.show();
    }
}
