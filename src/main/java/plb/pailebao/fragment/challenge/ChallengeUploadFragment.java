/*
 * Collects a person's name, ID number, phone, two ID card photos and one of three payout accounts,
 * then posts them as a multipart form together with the challenge item passed to newInstance.
 * Clicks on the three payment rows or checkboxes set PAY_WAY and check exactly one box, and
 * onCheckedChanged then shows the matching input area and clears the areas left behind. Each photo
 * button stores its slot in UPLOAD_PIC and opens a picker dialog; the camera or album result that
 * reaches onActivityResult goes to crop, and the crop result writes the source file name into that
 * slot's field. commit checks the fields in a fixed order and only then calls uploadData, which
 * sends the cropped temp files and the non-empty fields and pops this fragment when the reply code
 * is "200".
 */
package plb.pailebao.fragment.challenge;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import plb.pailebao.ConstantValue;
import plb.pailebao.R;
import plb.pailebao.fragment.BaseFragment;
import plb.pailebao.fragment.HelpFragment;
import plb.pailebao.global.DialogCallBack;
import plb.pailebao.model.ChallengeListResp;
import plb.pailebao.model.UserModle;
import plb.pailebao.util.FileUtil;
import plb.pailebao.util.Logger;
import plb.pailebao.util.ScreenUtils;
import plb.pailebao.view.CommonDialog;

/**
 * One instance is both the click listener and the checked-change listener for every control, so
 * onClick and onCheckedChanged pick their branch from the view id.
 */
public class ChallengeUploadFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {


    private EditText etName;
    private EditText etIdNumber;
    private EditText etPhone;
    private LinearLayout llUnionpay;
    private CheckBox cbUnionpay;
    private LinearLayout llWechat;
    private CheckBox cbWechat;
    private LinearLayout llAlipay;
    private CheckBox cbAlipay;
    private EditText etUnionpayAccount;
    private CheckBox cbAgreement;
    private TextView tvAgreement;
    private TextView btnCommit;
    /**
     * Challenge item read back from the arguments in onViewCreated; its challenge_num and ids
     * become the c.quan and c.challenges form fields.
     */
    ChallengeListResp.ListBean bean;

    /**
     * Values stored in PAY_WAY; 0 there means no payment way has been chosen yet.
     */
    private final int PAYWAY_UNIONPAY = 1;
    private final int PAYWAY_WECHAT = 2;
    private final int PAYWAY_ALIPAY = 3;

    private LinearLayout layoutUnionpay;
    private EditText etUnionpayType;

    private CommonDialog picImageDialog;
    /**
     * MediaStore row created in camera and queried again on the REQ_FROM_CAM result, so it must
     * keep its value between those two calls.
     */
    private Uri photoUri;
    /**
     * Crop output file chosen by crop for the current slot; the REQ_CROP branch checks that it
     * exists before filling a field.
     */
    private File fileAvatar = null;
    /**
     * Slot codes stored in UPLOAD_PIC to tell which photo a picker result belongs to.
     */
    private final int UPLOAD_PIC_ID_CARD = 4;
    private final int UPLOAD_PIC_ID_CARD_ISO = 5;
    private final int UPLOAD_PIC_UNIONPAY = 6;

    /**
     * Names of the picked source images: used as the upload file name and shown in the slot's
     * field; a null or empty name keeps that slot's file out of the form.
     */
    private String fileName_card;
    private String fileName_card_iso;
    private String fileName_unionpay;
    /**
     * Fixed crop targets in the temp dir; each new crop for a slot overwrites the same file, so a
     * file from an earlier pick can still exist on disk.
     */
    private File fileAvatar_card = new File(FileUtil.getTmpDir(), "image_temp_card.jpg");
    private File fileAvatar_card_iso = new File(FileUtil.getTmpDir(), "image_temp_card_iso.jpg");
    private File fileAvatar_unionpay = new File(FileUtil.getTmpDir(), "image_temp_unionpay.jpg");

    private TextInputLayout layoutAlipay;
    private TextInputLayout layoutWechat;
    private EditText etWechatAccount;
    private EditText etUnionpayPic;
    private TextView btnSendPicUnion;
    private EditText etAlipayAccount;
    private EditText etPic;
    private TextView btnSendPicCard;
    private EditText etPicIso;
    private TextView btnSendPicCardIso;
    private static final String BEAN = "BEAN";
    /**
     * Current payment way, one of the PAYWAY constants, or 0 until a payment row or box is
     * clicked.
     */
    private int PAY_WAY = 0;
    /**
     * Slot of the pending photo pick; it is set before the dialog opens and read later by crop and
     * by the REQ_CROP branch, so it must not change in between.
     */
    private int UPLOAD_PIC = 0;


    /**
     * The bean travels as a Serializable under BEAN; onViewCreated reads it back, so the fragment
     * must get its arguments here, or getArguments returns null and the cast line throws.
     */
    public static ChallengeUploadFragment newInstance(ChallengeListResp.ListBean bean) {
        Bundle args = new Bundle();
        args.putSerializable(BEAN, bean);
        ChallengeUploadFragment fragment = new ChallengeUploadFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bean = (ChallengeListResp.ListBean) getArguments().getSerializable(BEAN);
        initActionBackBarAndTitle("个人冰桶挑战");
        etName = (EditText) findViewById(R.id.et_name);
        etIdNumber = (EditText) findViewById(R.id.et_id_number);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etPic = (EditText) findViewById(R.id.et_pic);
        btnSendPicCard = (TextView) findViewById(R.id.btn_send_pic_card);

        etPicIso = (EditText) findViewById(R.id.et_pic_iso);
        btnSendPicCardIso = (TextView) findViewById(R.id.btn_send_pic_card_iso);

        llWechat = (LinearLayout) findViewById(R.id.ll_wechat);
        cbWechat = (CheckBox) findViewById(R.id.cb_wechat);
        layoutWechat = (TextInputLayout) findViewById(R.id.layout_wechat);
        etWechatAccount = (EditText) findViewById(R.id.et_wechat_account);

        llAlipay = (LinearLayout) findViewById(R.id.ll_alipay);
        cbAlipay = (CheckBox) findViewById(R.id.cb_alipay);
        layoutAlipay = (TextInputLayout) findViewById(R.id.layout_alipay);
        etAlipayAccount = (EditText) findViewById(R.id.et_alipay_account);

        llUnionpay = (LinearLayout) findViewById(R.id.ll_unionpay);
        cbUnionpay = (CheckBox) findViewById(R.id.cb_unionpay);
        layoutUnionpay = (LinearLayout) findViewById(R.id.layout_unionpay);
        etUnionpayAccount = (EditText) findViewById(R.id.et_unionpay_account);
        etUnionpayType = (EditText) findViewById(R.id.et_unionpay_type);
        etUnionpayPic = (EditText) findViewById(R.id.et_unionpay_pic);
        btnSendPicUnion = (TextView) findViewById(R.id.btn_send_pic_union);

        cbAgreement = (CheckBox) findViewById(R.id.cb_agreement);
        tvAgreement = (TextView) findViewById(R.id.tv_agreement);
        btnCommit = (TextView) findViewById(R.id.btn_commit);

        // Called after every view is bound, because it registers listeners on those fields.
        setListener();
    }

    /**
     * Each payment row and its checkbox both go to onClick; the checkboxes also report checked
     * changes so the input areas follow their state. cbAgreement has no case in onCheckedChanged,
     * so its state is only read in uploadData.
     */
    private void setListener() {
        llUnionpay.setOnClickListener(this);
        cbUnionpay.setOnClickListener(this);

        llWechat.setOnClickListener(this);
        cbWechat.setOnClickListener(this);

        llAlipay.setOnClickListener(this);
        cbAlipay.setOnClickListener(this);

        btnSendPicCard.setOnClickListener(this);
        btnSendPicCardIso.setOnClickListener(this);
        btnSendPicUnion.setOnClickListener(this);

        tvAgreement.setOnClickListener(this);
        btnCommit.setOnClickListener(this);

        cbUnionpay.setOnCheckedChangeListener(this);
        cbWechat.setOnCheckedChangeListener(this);
        cbAlipay.setOnCheckedChangeListener(this);

        cbAgreement.setOnCheckedChangeListener(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_challenge_upload;
    }

    @Override
    public void onClick(View v) {
        // A tap on a checkbox toggles it before onClick runs; re-checking it here keeps one box
        // checked. Tapping the already checked cbWechat unchecks it (its area hides but its text
        // stays, since PAY_WAY is still 2), then onClick checks it again and the area shows.
        switch (v.getId()) {
            case R.id.ll_unionpay:
            case R.id.cb_unionpay:
                // PAY_WAY is updated before the setChecked calls so onCheckedChanged sees the new
                // way. Going from wechat to unionpay sets PAY_WAY to 1, and
                // cbWechat.setChecked(false) then clears etWechatAccount.
                PAY_WAY = PAYWAY_UNIONPAY;
                cbUnionpay.setChecked(true);
                cbWechat.setChecked(false);
                cbAlipay.setChecked(false);
                break;
            case R.id.ll_wechat:
            case R.id.cb_wechat:
                PAY_WAY = PAYWAY_WECHAT;
                cbUnionpay.setChecked(false);
                cbWechat.setChecked(true);
                cbAlipay.setChecked(false);
                break;
            case R.id.ll_alipay:
            case R.id.cb_alipay:
                PAY_WAY = PAYWAY_ALIPAY;
                cbUnionpay.setChecked(false);
                cbWechat.setChecked(false);
                cbAlipay.setChecked(true);
                break;
            case R.id.tv_agreement:
                // Opens HelpFragment on a page bundled in the app assets.
                start(HelpFragment.newInstance("file:///android_asset/z_ptxy.html", "开心TV拼图协议"));
                break;
            case R.id.btn_send_pic_card:
                // The slot is recorded before the dialog so the later crop and result steps know
                // which field and temp file to use.
                UPLOAD_PIC = UPLOAD_PIC_ID_CARD;
                showPicImageDialog();
                break;

            case R.id.btn_send_pic_card_iso:
                UPLOAD_PIC = UPLOAD_PIC_ID_CARD_ISO;
                showPicImageDialog();
                break;
            case R.id.btn_send_pic_union:
                UPLOAD_PIC = UPLOAD_PIC_UNIONPAY;
                showPicImageDialog();
                break;
            case R.id.btn_commit:
                commit();
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in a fixed order and the first failure shows a toast and returns. Values are
     * trimmed first, so a field holding only spaces counts as empty. The agreement box is not
     * required here; uploadData only sends its state.
     */
    private void commit() {
        String username = etName.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            toast("用户名不能为空");
            return;
        } else {
            String idNumber = etIdNumber.getText().toString().trim();
            if (TextUtils.isEmpty(idNumber)) {
                toast("身份证号码不能为空");
                return;
            } else {
                String phone = etPhone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    toast("手机号不能为空");
                    return;
                } else {
                    // These fields hold the source file name written by onActivityResult after a
                    // crop, so an empty field means that photo has not been picked.
                    String pic = etPic.getText().toString().trim();
                    String pic_iso = etPicIso.getText().toString().trim();

                    if (TextUtils.isEmpty(pic)) {
                        toast("身份证正面照片还未上传");
                        return;
                    } else if (TextUtils.isEmpty(pic_iso)) {
                        toast("身份证反面照片还未上传");
                        return;
                    } else if (PAY_WAY == 0) {
                        toast("还未选择支付方式");
                        return;
                    } else {

                        if (PAY_WAY == PAYWAY_WECHAT) {
                            String wechatId = etWechatAccount.getText().toString().trim();
                            if (TextUtils.isEmpty(wechatId)) {
                                toast("微信号不能为空");
                                return;
                            }
                        }

                        if (PAY_WAY == PAYWAY_ALIPAY) {
                            String aliPayId = etAlipayAccount.getText().toString().trim();
                            if (TextUtils.isEmpty(aliPayId)) {
                                toast("支付宝账号不能为空");
                                return;
                            }
                        }

                        // Unionpay needs the card number, the card type and a card photo name; the
                        // wechat and alipay ways each need one account field.
                        if (PAY_WAY == PAYWAY_UNIONPAY) {
                            String unionPayId = etUnionpayAccount.getText().toString().trim();
                            if (TextUtils.isEmpty(unionPayId)) {
                                toast("银行卡号不能为空");
                                return;
                            }
                            String unionPayType = etUnionpayType.getText().toString().trim();
                            if (TextUtils.isEmpty(unionPayType)) {
                                toast("银行卡类型不能为空");
                                return;
                            }
                            String unionPic = etUnionpayPic.getText().toString().trim();
                            if (TextUtils.isEmpty(unionPic)) {
                                toast("请上传银行卡正面照片");
                                return;
                            }

                        }
                        // Reached only when the common fields and the fields of the chosen way are
                        // all filled.
                        uploadData();
                    }

                }
            }
        }
    }

    /**
     * User ids and token come from UserModle's current user; the other parameters are added only
     * when non-empty. Fields of ways not chosen are normally empty, since onCheckedChanged clears
     * them when their box is unchecked.
     */
    private void uploadData() {
        PostFormBuilder postFormBuilder = OkHttpUtils.post().url("http://203.0.113.10/plp/yk/plp/userchallenge/qsave")
                .addParams("user", UserModle.getInstance().getUserInfo().getIds())
                .addParams("c.user", UserModle.getInstance().getUserInfo().getIds())
                .addParams("token", UserModle.getInstance().getUserInfo().getUser_token());

        // The bean's fields are optional; an empty value leaves its parameter out.
        if (!TextUtils.isEmpty(bean.getChallenge_num()))
            postFormBuilder.addParams("c.quan", bean.getChallenge_num());
        if (!TextUtils.isEmpty(bean.getIds()))
            postFormBuilder.addParams("c.challenges", bean.getIds());

        // The agreement state is always sent, as "1" when checked and "0" otherwise.
        postFormBuilder.addParams("c.isagree", cbAgreement.isChecked() ? "1" : "0");
        // A photo is attached only when the temp file exists and a name was recorded; the part
        // carries the source file name but the cropped temp file's content.
        if (fileAvatar_card.exists() && !TextUtils.isEmpty(fileName_card))
            postFormBuilder.addFile("idacard_o", fileName_card, fileAvatar_card);
        if (fileAvatar_card_iso.exists() && !TextUtils.isEmpty(fileName_card_iso))
            postFormBuilder.addFile("idacard_iso", fileName_card_iso, fileAvatar_card_iso);
        // Card number and type are read from the fields whatever PAY_WAY is, so anything left in
        // them is sent.
        String unionPay_number = etUnionpayAccount.getText().toString().trim();
        if (!TextUtils.isEmpty(unionPay_number))
            postFormBuilder.addParams("c.creditcard", unionPay_number);

        String unionPay_type = etUnionpayType.getText().toString().trim();
        if (!TextUtils.isEmpty(unionPay_type))
            postFormBuilder.addParams("c.credit", unionPay_type);

        // fileName_unionpay is nulled when the unionpay box is unchecked for another way, so a
        // leftover card crop stays out of the form.
        if (fileAvatar_unionpay.exists() && !TextUtils.isEmpty(fileName_unionpay))
            postFormBuilder.addFile("creditcard_pic", fileName_unionpay, fileAvatar_unionpay);

        String wechatId = etWechatAccount.getText().toString().trim();
        if (!TextUtils.isEmpty(wechatId))
            postFormBuilder.addParams("c.wx", wechatId);

        String alipayId = etAlipayAccount.getText().toString().trim();
        if (!TextUtils.isEmpty(alipayId))
            postFormBuilder.addParams("c.zhifubao", alipayId);

        // Name, phone and ID number were already checked non-empty in commit before this method
        // runs.
        String username = etName.getText().toString().trim();
        if (!TextUtils.isEmpty(username))
            postFormBuilder.addParams("c.user_name", username);

        String phone = etPhone.getText().toString().trim();
        if (!TextUtils.isEmpty(username))
            postFormBuilder.addParams("c.user_phone", phone);

        String idNumber = etIdNumber.getText().toString().trim();
        if (!TextUtils.isEmpty(idNumber))
            postFormBuilder.addParams("c.idcard", idNumber);

        // The progress bar opened here is closed in the callback's onAfter.
        startProgressBar("正在上传资料...");
        postFormBuilder.build().execute(new DialogCallBack(_mActivity) {
            @Override
            public void onResponse(String response) {
                // The body is parsed as JSON; code "200" pops this fragment, the message is
                // toasted in any case, and a body that is not JSON is only printed, with no toast.
                Logger.e("response:" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    if ("200".equals(code)) {
                        pop();
                    }
                    toast(message);
                } catch (JSONException e) {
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

    /**
     * Visibility follows the checked state. Clearing is skipped for the current PAY_WAY, so when
     * onClick unchecks and re-checks the chosen box its typed values survive; boxes unchecked for
     * another way lose their values.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_unionpay:
                layoutUnionpay.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                if (PAY_WAY == PAYWAY_UNIONPAY)
                    break;
                etUnionpayAccount.getEditableText().clear();
                etUnionpayType.getEditableText().clear();
                etUnionpayPic.getEditableText().clear();
                // Dropping the name keeps uploadData from attaching a card crop left from an
                // earlier pick.
                fileName_unionpay = null;
                break;
            case R.id.cb_wechat:
                layoutWechat.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                if (PAY_WAY == PAYWAY_WECHAT)
                    break;
                etWechatAccount.getEditableText().clear();
                break;
            case R.id.cb_alipay:
                layoutAlipay.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                if (PAY_WAY == PAYWAY_ALIPAY)
                    break;
                etAlipayAccount.getEditableText().clear();
                break;
            default:
                break;
        }
    }

    /**
     * The dialog is built once and reused; each option dismisses it before acting. It is the
     * screen width less 15 dp wide and sits at the bottom center.
     */
    private void showPicImageDialog() {
        if (picImageDialog == null) {
            picImageDialog = new CommonDialog(_mActivity, LayoutInflater.from(_mActivity).inflate(R.layout.pic_pick_dialog, null),
                    ScreenUtils.getSreenWidth(_mActivity) - ScreenUtils.dip2px(_mActivity, 15), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            ButterKnife.findById(picImageDialog, R.id.tv_camera).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (picImageDialog != null && picImageDialog.isShowing()) {
                        picImageDialog.dismiss();
                    }
                    camera();
                }
            });
            ButterKnife.findById(picImageDialog, R.id.tv_album).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (picImageDialog != null && picImageDialog.isShowing()) {
                        picImageDialog.dismiss();
                    }
                    album();
                }
            });
            ButterKnife.findById(picImageDialog, R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (picImageDialog != null && picImageDialog.isShowing()) {
                        picImageDialog.dismiss();
                    }
                }
            });
        }
        picImageDialog.show();
    }

    /**
     * An empty MediaStore image row is inserted so the camera writes its photo there; photoUri
     * keeps that row for the REQ_FROM_CAM result.
     */
    public void camera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        photoUri = _mActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        _mActivity.startActivityForResult(intent, ConstantValue.REQ_FROM_CAM);
    }

    /**
     * Picks an existing image from external MediaStore images; the chosen content uri arrives with
     * REQ_FROM_GALLERY.
     */
    public void album() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        _mActivity.startActivityForResult(intent, ConstantValue.REQ_FROM_GALLERY);
    }

    /**
     * Maps the current slot to its name field and temp file. For example, UPLOAD_PIC 4 with path
     * ".../IMG_1.jpg" sets fileName_card to "IMG_1.jpg" and has the crop written to
     * image_temp_card.jpg.
     */
    private void crop(String path) {
        File fileIn = new File(path);
        if (UPLOAD_PIC == UPLOAD_PIC_ID_CARD) {
            fileName_card = fileIn.getName();
            fileAvatar = fileAvatar_card;
        } else if (UPLOAD_PIC == UPLOAD_PIC_UNIONPAY) {
            fileName_unionpay = fileIn.getName();
            fileAvatar = fileAvatar_unionpay;
        } else if (UPLOAD_PIC == UPLOAD_PIC_ID_CARD_ISO) {
            fileName_card_iso = fileIn.getName();
            fileAvatar = fileAvatar_card_iso;
        }
        // The crop is asked for a 512 by 512 output.
        cropImageByUri(_mActivity, Uri.fromFile(fileIn), Uri.fromFile(fileAvatar), 512, 512, ConstantValue.REQ_CROP);
    }

    /**
     * Builds the crop intent with a 1:1 aspect and scaling, and has the JPEG written to uriOutput
     * instead of returned in the result data, so the caller reads the file afterward.
     */
    public static void cropImageByUri(Activity activity, Uri uriInput, Uri uriOutput, int outputX, int outputY, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uriInput, "image/*");
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriOutput);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Results with RESULT_OK from the album or camera go on to crop; the REQ_CROP branch runs for
     * any result that is not canceled and only checks that the output file exists.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String imgToSend = null;
        if (resultCode != Activity.RESULT_CANCELED) {
            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                    case ConstantValue.REQ_FROM_GALLERY:
                        // The file path is read from the DATA column of the picked row; if the
                        // query or read throws, the uri's own path is used instead.
                        Uri uri = data.getData();
                        Cursor cursor = _mActivity.getContentResolver().query(uri, null, null, null, null);
                        try {
                            cursor.moveToFirst();
                            imgToSend = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        } catch (Exception e) {
                            e.printStackTrace();
                            imgToSend = uri.getPath();
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                        crop(imgToSend);
                        break;

                    case ConstantValue.REQ_FROM_CAM:
                        ContentResolver contentResolver = _mActivity.getContentResolver();
                        // The camera photo's path is read back from the row created in camera; if
                        // the query returns null, no crop is started.
                        Cursor mCursor = contentResolver.query(photoUri, null, null, null, null);
                        if (mCursor != null) {
                            // 将游标移至开头
                            mCursor.moveToFirst();
                            String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                            mCursor.close();
                            crop(path);
                        }
                        break;
                    default:
                        break;
                }
            }

            switch (requestCode) {
                case ConstantValue.REQ_CROP:
                    // Because the temp files are fixed, a file left by an earlier crop of the same
                    // slot also passes this check.
                    if (fileAvatar != null && fileAvatar.exists()) {
                        String path = fileAvatar.getPath();
                        Logger.e("path:" + path);
                        // Writing the source name into the slot's field is what lets commit treat
                        // that photo as picked.
                        if (UPLOAD_PIC == UPLOAD_PIC_ID_CARD) {
                            etPic.setText(fileName_card);
                        } else if (UPLOAD_PIC == UPLOAD_PIC_ID_CARD_ISO) {
                            etPicIso.setText(fileName_card_iso);
                        } else if (UPLOAD_PIC == UPLOAD_PIC_UNIONPAY) {
                            etUnionpayPic.setText(fileName_unionpay);
                        }
                    }
                    break;
                default:
                    break;
            }

        }
    }
}
