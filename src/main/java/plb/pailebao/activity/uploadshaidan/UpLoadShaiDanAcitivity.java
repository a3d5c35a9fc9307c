/*
 * Lets the user post an entry made of one text and one picture. Tapping the image opens a bottom
 * sheet to take a photo or pick from the gallery; onActivityResult resolves the chosen Uri to a
 * path through FileUtils, keeps it as picFile and shows it. Tapping send checks the text and
 * picFile, then posts both as a multipart form with the user's id and token, and finishes with
 * RESULT_OK when the server answers code 200.
 */
package plb.pailebao.activity.uploadshaidan;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import plb.pailebao.ConstantValue;
import plb.pailebao.R;
import plb.pailebao.activity.BaseActivity;
import plb.pailebao.global.DialogCallBack;
import plb.pailebao.model.UserModle;
import plb.pailebao.util.Logger;
import plb.pailebao.util.ScreenUtils;
import plb.pailebao.view.CommonDialog;

/**
 * 说明：晒单：一段文字和一张相册或相机的图片
 */
public class UpLoadShaiDanAcitivity extends BaseActivity {

    private EditText etText;
    private ImageView ivPic;
    private TextView tvSend;
    private CommonDialog picImageDialog;
    /**
     * Where the camera is told to write its photo; kept here because the camera result is read
     * from this Uri, not from the returned intent.
     */
    private Uri photoUri;
    /**
     * Stays null until a picture path has been resolved; send() refuses to post without it, and a
     * later failed pick keeps the previous file.
     */
    private File picFile;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_shaidan);
        initActionBackBarAndTitle("晒单");

        etText = (EditText) findViewById(R.id.et_text);
        ivPic = (ImageView) findViewById(R.id.iv_pic);
        tvSend = (TextView) findViewById(R.id.tv_send);
        ivPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPicImageDialog();
            }
        });
        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void send() {
        // Text is trimmed first, so input of only spaces counts as empty; the text is checked
        // before the picture, so only one toast shows.
        String text = etText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            toast("请输入晒单内容");
            return;
        }
        if (picFile == null) {
            toast("请选择图片");
            return;
        }
        PostFormBuilder postFormBuilder = OkHttpUtils
                .post()
                .url("http://203.0.113.1/plp/yk/plp/displays/qsave")
                .addParams("user", UserModle.getInstance().getUserInfo().getIds())
                .addParams("token", UserModle.getInstance().getUserInfo().getUser_token())
                .addParams("displays_text", text);
        // The picture goes as the multipart part pic1 under its own file name, matching the pic1
        // field name of ShaiDanListResp.
        postFormBuilder.addFile("pic1", picFile.getName(), picFile);
        // Shown before the request starts; onAfter closes it whether the request succeeded or
        // failed.
        startProgressBar("正在上传...");
        postFormBuilder.build().execute(new DialogCallBack(this) {
            @Override
            public void onResponse(String response) {
                try {
                    Logger.e("response:" + response);
                    JSONObject jsonObject = new JSONObject(response);
                    String message = jsonObject.optString("message");
                    String code = jsonObject.optString("code");
                    toast(message);
                    // code is compared as a string, and optString turns a numeric 200 in the JSON
                    // into "200", so both forms match; any other code only toasts the message and
                    // stays on the screen.
                    if ("200".equals(code)) {
                        // RESULT_OK tells the caller a new entry was saved.
                        setResult(RESULT_OK);
                        finish();
                    }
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

    private void showPicImageDialog() {
        // Built once and reused; the three click listeners are set only at creation, and each
        // dismisses the sheet before acting.
        if (picImageDialog == null) {
            // Width leaves 40 dp of margin in total, converted by ScreenUtils.dip2px, and the
            // sheet sits at the bottom centre.
            picImageDialog = new CommonDialog(UpLoadShaiDanAcitivity.this, LayoutInflater.from(UpLoadShaiDanAcitivity.this).inflate(R.layout.pic_pick_dialog, null),
                    ScreenUtils.getSreenWidth(UpLoadShaiDanAcitivity.this) - ScreenUtils.dip2px(UpLoadShaiDanAcitivity.this, 40), WindowManager.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            ButterKnife.findById(picImageDialog, R.id.tv_camera).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != picImageDialog && picImageDialog.isShowing()) {
                        picImageDialog.dismiss();
                    }
                    camera();
                }
            });
            ButterKnife.findById(picImageDialog, R.id.tv_album).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != picImageDialog && picImageDialog.isShowing()) {
                        picImageDialog.dismiss();
                    }
                    album();
                }
            });
            ButterKnife.findById(picImageDialog, R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != picImageDialog && picImageDialog.isShowing()) {
                        picImageDialog.dismiss();
                    }
                }
            });
        }
        picImageDialog.show();
    }

    /**
     * 启动手机相机拍摄照片
     */
    public void camera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Inserting an empty row into the external image store yields a content Uri for the camera
        // app to write into; that Uri is kept in photoUri for the result.
        photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, ConstantValue.REQ_FROM_CAM);
    }

    /**
     * 选择手机相册图片
     */
    public void album() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, ConstantValue.REQ_FROM_GALLERY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or gallery leaves picFile and the preview as they were.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        Uri uri;
        switch (requestCode) {
            case ConstantValue.REQ_FROM_GALLERY:
                // The gallery returns the picked image's Uri in the result intent.
                uri = data.getData();
                break;
            case ConstantValue.REQ_FROM_CAM:
                // For the camera, the Uri prepared in camera() is used, since the photo was
                // written there.
                uri = photoUri;
                break;
            default:
                return;
        }
        if (uri == null) {
            return;
        }
        String path = FileUtils.getPath(this, uri);
        Logger.e("path:" + path);
        // A null path means FileUtils could not read or copy the image, so nothing changes.
        if (path != null) {
            picFile = new File(path);
            // The preview decodes the whole file at full size.
            ivPic.setImageBitmap(BitmapFactory.decodeFile(path));
        }
    }
}
