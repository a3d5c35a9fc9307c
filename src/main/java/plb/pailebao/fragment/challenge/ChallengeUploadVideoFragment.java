/*
 * Lets the user write a challenge declaration, attach a cropped cover image and a video, then
 * posts them as one multipart form. onViewCreated reads the arguments and binds the views, and
 * onClick sends each button to validation and upload, to the camera/album dialog or to the video
 * chooser. Every picker is started through the host activity's startActivityForResult, so results
 * land in the activity, which has to pass them on to this fragment's onActivityResult. That method
 * fills the shared state (fileAvatar, photoUri, videoFile) and writes file names into etPic and
 * etVideo. commit later reads those names to decide whether anything was picked.
 */
package plb.pailebao.fragment.challenge;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.io.File;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import plb.pailebao.ConstantValue;
import plb.pailebao.R;
import plb.pailebao.activity.uploadshaidan.FileUtils;
import plb.pailebao.fragment.BaseFragment;
import plb.pailebao.global.DialogCallBack;
import plb.pailebao.model.ChallengeListResp;
import plb.pailebao.model.UserModle;
import plb.pailebao.util.FileUtil;
import plb.pailebao.util.Logger;
import plb.pailebao.util.ScreenUtils;
import plb.pailebao.view.CommonDialog;

public class ChallengeUploadVideoFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Argument key for the serialized list bean; newInstance writes it and onViewCreated reads it
     * back.
     */
    private static final String BEAN = "BEAN";

    private TextView btnSendPic;
    private TextView btnSendVideo;
    private TextView btnCommit;

    private EditText etTitle;
    private EditText etPic;
    private ImageView ivShow;

    private EditText etVideo;

    private CheckBox cbAgreement;
    private TextView tvAgreement;


    private final int PAYWAY_UNIONPAY = 1;
    private final int PAYWAY_WECHAT = 2;
    private final int PAYWAY_ALIPAY = 3;
    private final int UPLOAD_PIC_ID_CARD = 4;
    private final int UPLOAD_PIC_ID_CARD_ISO = 5;
    private final int UPLOAD_PIC_UNIONPAY = 6;

    private int PAY_WAY = 0;
    private int UPLOAD_PIC = 0;

    /**
     * Fixed temp file used as the crop output and as the cover upload source; because the name
     * never changes, each crop overwrites the same file.
     */
    private File fileAvatar = new File(FileUtil.getTmpDir(), "image_temp.jpg");
    /**
     * Stays null until a video is picked in onActivityResult; commit refuses to upload while it is
     * null.
     */
    private File videoFile = null;

    private CommonDialog picImageDialog;
    /**
     * MediaStore row created just before the camera starts; the camera branch of onActivityResult
     * queries it to find the photo's file path.
     */
    private Uri photoUri;//相机的uri
    ChallengeListResp.ListBean bean;
    /**
     * Optional; uploadData sends it as c.ids only when it is non-empty.
     */
    private String ids;

    /**
     * Arguments are stored in a Bundle rather than in fields so they survive fragment recreation
     * and are read again in onViewCreated.
     */
    public static ChallengeUploadVideoFragment newInstance(ChallengeListResp.ListBean bean, String ids) {
        Bundle args = new Bundle();
        args.putSerializable(BEAN, bean);
        args.putString("ids", ids);
        ChallengeUploadVideoFragment fragment = new ChallengeUploadVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bean = (ChallengeListResp.ListBean) getArguments().getSerializable(BEAN);
        ids = getArguments().getString("ids");
        initActionBackBarAndTitle("上传挑战视频");
        etTitle = (EditText) findViewById(R.id.et_title);

        ivShow = (ImageView) findViewById(R.id.iv_show);
        etPic = (EditText) findViewById(R.id.et_pic);
        btnSendPic = (TextView) findViewById(R.id.btn_send_pic);

        etVideo = (EditText) findViewById(R.id.et_video);
        btnSendVideo = (TextView) findViewById(R.id.btn_send_video);

        cbAgreement = (CheckBox) findViewById(R.id.cb_agreement);
        tvAgreement = (TextView) findViewById(R.id.tv_agreement);

        btnCommit = (TextView) findViewById(R.id.btn_commit);
        setListener();
    }

    private void setListener() {
        btnSendPic.setOnClickListener(this);
        btnSendVideo.setOnClickListener(this);
        btnCommit.setOnClickListener(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_challenge_upload_video;
    }

    @Override
    public void onClick(View v) {
        // Only the three buttons registered in setListener reach this switch; other ids fall
        // through and do nothing.
        switch (v.getId()) {
            case R.id.btn_commit:
                commit();
                break;
            case R.id.btn_send_pic:
                showPicImageDialog();
                break;
            case R.id.btn_send_video:
                fileChooser();
                break;
        }

    }

    /**
     * Checks run in a fixed order (title, cover name, video name plus file, agreement box); the
     * first failure shows a toast and returns, so later checks and the upload never run.
     */
    private void commit() {
        String title = etTitle.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            toast("请输入挑战宣言...");
            return;
        }
        String pic = etPic.getText().toString().trim();
        if (TextUtils.isEmpty(pic)) {
            toast("请上传封面图");
            return;
        }
        String video = etVideo.getText().toString().trim();
        if (TextUtils.isEmpty(video) || videoFile == null) {
            toast("请上传挑战视频");
            return;
        }
        if (!cbAgreement.isChecked()) {
            toast("请先同意挑战协议");
            return;
        }
        uploadData();


    }

    private void uploadData() {
        // Every request carries the logged-in user's id and token taken from UserModle.
        PostFormBuilder postFormBuilder = OkHttpUtils.post().url("http://203.0.113.10/plp/yk/plp/userchallenge/qsave")
                .addParams("user", UserModle.getInstance().getUserInfo().getIds())
                .addParams("token", UserModle.getInstance().getUserInfo().getUser_token());
        // The title is read again from the field instead of being passed in from commit.
        String title = etTitle.getText().toString().trim();
        postFormBuilder.addParams("c.user_text", title);
        if (!TextUtils.isEmpty(ids)) {
            postFormBuilder.addParams("c.ids", ids);
        }

        // File parts are added only for files that exist on disk at send time.
        if (fileAvatar.exists()) {
            postFormBuilder.addFile("pic", fileAvatar.getName(), fileAvatar);
        }

        if (videoFile.exists()) {
            postFormBuilder.addFile("video", videoFile.getName(), videoFile);
        }

        // The progress bar opened here is closed in onAfter, whatever the outcome.
        startProgressBar("正在上传...", false);
        // Connect, read and write timeouts are each 10 * 60 * 1000 = 600000 ms, which is ten
        // minutes.
        postFormBuilder.build().connTimeOut(10 * 60 * 1000).readTimeOut(10 * 60 * 1000).writeTimeOut(10 * 60 * 1000).execute(new DialogCallBack(_mActivity) {
            @Override
            public void onResponse(String response) {
                Logger.e("response:" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    // optString returns an empty string when a key is missing, so a body without
                    // code counts as failure and the fragment stays open; the message is shown
                    // either way, and on "200" pop closes the screen.
                    if ("200".equals(code)) {
                        pop();
                    }
                    toast(message);
                } catch (JSONException e) {
                    // Reached when the body is not valid JSON; a generic network toast replaces
                    // the server message.
                    e.printStackTrace();
                    toast("网络异常，请重试");
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                // Lets DialogCallBack handle the failure first, then prints the stack trace.
                super.onError(call, e);
                e.printStackTrace();
            }

            @Override
            public void onAfter() {
                super.onAfter();
                closePrograssBar();
            }
        });
    }


    /**
     * 显示图片上传方式选择dialog
     */
    private void showPicImageDialog() {
        // Built once on first use and reused afterwards; each option dismisses the dialog before
        // it acts.
        if (picImageDialog == null) {
            picImageDialog = new CommonDialog(_mActivity,
                    LayoutInflater.from(_mActivity).inflate(R.layout.pic_pick_dialog, null),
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
     * 拍照
     */
    public void camera() {
        // An empty MediaStore row is inserted to get a uri that the camera writes the full-size
        // photo into; its result comes back as REQ_FROM_CAM.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        photoUri = _mActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        _mActivity.startActivityForResult(intent, ConstantValue.REQ_FROM_CAM);
    }

    /**
     * 打开相册
     */
    public void album() {
        // Picks from the external image store; the chosen uri arrives as REQ_FROM_GALLERY.
        Intent albumIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        _mActivity.startActivityForResult(albumIntent, ConstantValue.REQ_FROM_GALLERY);

    }

    public void fileChooser() {
        // Asks for any openable video so that a stream can be read from the result; the picked uri
        // arrives as REQ_FILE.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        _mActivity.startActivityForResult(
                Intent.createChooser(intent, "Select a File to Upload"),
                ConstantValue.REQ_FILE);

    }

    /**
     * 将拍照或相册里的进行裁剪
     *
     * @param path
     */
    private void crop(String path) {
        //对路径path的图片进行裁剪
        File fileIn = new File(path);
        // 收集数据
        Uri inputUri = Uri.fromFile(fileIn);
        // Cropping always writes into fileAvatar, so the REQ_CROP branch and uploadData find the
        // result there; 512 by 512 is the requested square output size.
        Uri outputUri = Uri.fromFile(fileAvatar);
        ChallengeUploadVideoFragment.cropImageByUri(_mActivity, inputUri, outputUri, 512, 512, ConstantValue.REQ_CROP);
    }


    /**
     * 将图片进行裁剪
     *
     * @param activity
     * @param uriInput  输入的Uri
     * @param uriOutput 输出的Uri
     * @param outputX   x轴 大小
     * @param outputY   y轴 大小
     * @param code      标识符 便于区分
     */
    public static void cropImageByUri(Activity activity, Uri uriInput, Uri uriOutput, int outputX, int outputY, int code) {
        // Starts the crop activity through the string action, so the result depends on which
        // installed app handles that action.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uriInput, "image/*");
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);// 输出图片大小
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        // With return-data false the image is written to EXTRA_OUTPUT instead of being returned
        // inside the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriOutput);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        activity.startActivityForResult(intent, code);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes other than cancel and OK are ignored without any message.
        if (resultCode == Activity.RESULT_CANCELED) { // 返回
            return;
        } else if (resultCode == Activity.RESULT_OK) { // 成功
            // the camera returns no data when EXTRA_OUTPUT is set
            Uri uri = data != null ? data.getData() : null;
            switch (requestCode) {
                // Reads the DATA column of the row inserted by camera to get the photo's file
                // path, then crops it; nothing happens if the query returns no cursor.
                case ConstantValue.REQ_FROM_CAM:// 相机拍照返回
                    ContentResolver contentResolver = _mActivity.getContentResolver();
                    Cursor cursor = contentResolver.query(photoUri, null, null, null, null);
                    if (cursor != null) {
                        cursor.moveToFirst();
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        cursor.close();
                        crop(path);
                    }
                    break;
                case ConstantValue.REQ_FROM_GALLERY:// 相册选择返回
                    // Looks up the _data column of the picked image; if the cursor or column
                    // lookup throws, the uri's own path is used instead.
                    Cursor c = _mActivity.getContentResolver().query(uri, null, null, null, null);
                    String imgToSend;
                    try {
                        c.moveToFirst();
                        imgToSend = c.getString(c.getColumnIndex("_data"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        imgToSend = uri.getPath();
                    }
                    // The cursor is closed after the try so it is released on both the column path
                    // and the fallback path.
                    if (c != null) {
                        c.close();
                    }
                    crop(imgToSend);
                    break;
                case ConstantValue.REQ_FILE:
                    // FileUtils.getPath turns the picked content uri into a file path; the file
                    // name is shown in etVideo only when that file exists.
                    String path = FileUtils.getPath(_mActivity, uri);
                    videoFile = new File(path);
                    if (videoFile.exists()) {
                        etVideo.setText(videoFile.getName());
                    }
                    break;
                case ConstantValue.REQ_CROP:
                    // path is the variable declared in the REQ_FILE case, still in scope because
                    // all cases share the switch block and only assigned here.
                    if (fileAvatar != null && fileAvatar.exists()) {
                        path = fileAvatar.getPath();
                        Logger.e("path:" + path);

                        // Decodes the cropped file for the preview and writes its name into etPic,
                        // which commit checks as proof that a cover was chosen.
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        ivShow.setImageBitmap(bitmap);
                        etPic.setText(fileAvatar.getName());
                    }
                    break;
            }
        }
    }
}
