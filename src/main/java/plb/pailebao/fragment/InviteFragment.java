/*
 * Shows the signed-in user's invite screen: the invite code as text and as a QR code, a share
 * button, and a list of past invitations fetched from the server. onViewCreated calls init, which
 * binds the views, wires the back and share buttons, builds the QR code and starts the history
 * request, whose callback fills the list adapter. Every step reads user data from the UserModle
 * singleton at the moment it runs, so that model must already hold the user before this fragment
 * is shown.
 */
package plb.pailebao.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;

import plb.pailebao.R;
import plb.pailebao.activity.LoginActivity;
import plb.pailebao.adapter.InviteListAdapter;
import plb.pailebao.global.ActivityManagerStack;
import plb.pailebao.global.DialogCallBack;
import plb.pailebao.model.InviteListResp;
import plb.pailebao.model.UserModle;
import plb.pailebao.util.UmengShareHelper;

import zxing.encoding.EncodingUtils;

public class InviteFragment extends BaseFragment {

    private ImageView ivBack;
    private TextView tvText;
    private ImageView tvShare;
    private TextView tvScan;
    private ImageView ivQrcode;
    private TextView tvCodeText;
    private TextView tvCode;
    private RecyclerView recyInvite;

    /**
     * TITLE and CONTENT are the title and body handed to UmengShareHelper when sharing; INVATEURL
     * is the prefix that the user's invite code is appended to, forming the shared link.
     */
    public static final String TITLE = "开心TV环球笑点引擎引爆你的笑点";
    public static final String CONTENT = "美女撩骚、街头整蛊、动物搞笑、笑傲舞林、鲜肉放电等等栏目，总有一款适合您!";
    public static final String INVATEURL = "http://203.0.113.10/plp/invite.jsp?invite_code=";


    /**
     * Created with no data in init and given the invitation list only when getData's response
     * arrives, so the list is empty until then.
     */
    private InviteListAdapter mAdapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_invite;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    protected void init() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pops this fragment when another fragment sits below it, otherwise finishes the
                // hosting activity, so the back button works whether the screen was pushed onto a
                // stack or is the only content of its activity.
                if (getPreFragment() != null) {
                    pop();
                } else {
                    getActivity().finish();
                }
            }
        });
        tvText = (TextView) findViewById(R.id.tv_text);
        tvText.setText("好友邀请");
        tvScan = (TextView) findViewById(R.id.tv_scan);
        tvScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        tvShare = (ImageView) findViewById(R.id.tv_share);
        tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing needs a phone number on the account; with an empty or null phone number
                // the share is skipped and a dialog offers to go and add one instead.
                if (!TextUtils.isEmpty(UserModle.getInstance().getUserInfo().getUser_phone())){
                    String url = INVATEURL + UserModle.getInstance().getUserInfo().getInvite_code();
                    UmengShareHelper.getInstance().share(_mActivity, TITLE, CONTENT, url,null);
                }else{
                    MaterialDialog materialDialog = new MaterialDialog.Builder(_mActivity)
                            .title("提示")
                            .content("请先补充手机号!")
                            .positiveText("现在就去")
                            .negativeText("算了")
                            .callback(new MaterialDialog.Callback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    dialog.dismiss();
                                    // Choosing to add a phone number ends the session: all tracked
                                    // activities are finished, the cached user bean is cleared and
                                    // logOut is called, then LoginActivity is opened with the
                                    // ACTION extra "toregist".
                                    ActivityManagerStack.getInstance().finishAllActivity();
                                    UserModle.getInstance().setUserBean(null);
                                    UserModle.getInstance().logOut();
                                    Intent intent = new Intent(_mActivity, LoginActivity.class);
                                    intent.putExtra("ACTION", "toregist");
                                    startActivity(intent);
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    dialog.dismiss();
                                }
                            })
                            .build();
                    materialDialog.show();
                }
            }
        });
        ivQrcode = (ImageView) findViewById(R.id.iv_qrcode);
        tvCodeText = (TextView) findViewById(R.id.tv_code_text);
        tvCode = (TextView) findViewById(R.id.tv_code);
        // The code shown as text and the QR payload built below both come from the same invite
        // code in UserModle.
        tvCode.setText(UserModle.getInstance().getUserInfo().getInvite_code());
        recyInvite = (RecyclerView) findViewById(R.id.recy_invite);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyInvite.setLayoutManager(layoutManager);
        // A null data list starts the adapter empty; getData later supplies the items through
        // setNewData.
        mAdapter = new InviteListAdapter(R.layout.item_invite_list, null);
        mAdapter.openLoadAnimation(2);
        recyInvite.setAdapter(mAdapter);
        // The QR payload is a separate link from the shared one, built from its own fixed prefix
        // plus the invite code.
        String url = "http://203.0.113.10/plp/yk/plp/" + "prefix_url/invite.jsp?invite_code=" + UserModle.getInstance().getUserInfo().getInvite_code();
        createQrCodeImg(url);
        getData();
    }

    /**
     * 创建邀请二维码
     *
     * @param param 二维码内容
     */
    private void createQrCodeImg(final String param) {
        // Posting to the view delays the work until after layout; run directly during init,
        // getMeasuredWidth and getMeasuredHeight would still be 0 because the view has not been
        // measured yet.
        ivQrcode.post(new Runnable() {
            @Override
            public void run() {
                // The bitmap is sized to the measured view, so it fills the ImageView exactly, and
                // the launcher icon is passed as the fourth argument to createQRCode.
                Bitmap qrCodeImg = EncodingUtils.createQRCode(param, ivQrcode.getMeasuredWidth(), ivQrcode.getMeasuredHeight(), BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                ivQrcode.setImageBitmap(qrCodeImg);
            }
        });

    }

    /**
     * Posts the user id and token and lists the invitations returned; the response is handled only
     * in onResponse.
     */
    private void getData() {
        OkHttpUtils.post().url("http://203.0.113.10/plp/yk/plp/invitehistory/qindex")
                .addParams("user", UserModle.getInstance().getUserInfo().getIds())
                .addParams("token", UserModle.getInstance().getUserInfo().getUser_token())
                .build()
                .execute(new DialogCallBack(mContext) {
                    @Override
                    public void onResponse(String response) {
                        // A null list leaves the adapter as it was; an empty list shows a toast
                        // saying no friends have been invited yet and is still passed to
                        // setNewData, so the list shows nothing.
                        InviteListResp inviteListResp = new Gson().fromJson(response, InviteListResp.class);
                        if (inviteListResp.getList() != null) {
                            if (inviteListResp.getList().size() == 0){
                                toast("您还没有邀请过任何好友");
                            }
                            mAdapter.setNewData(inviteListResp.getList());
                        }
                    }
                });
    }
}
