/*
 * Shows and edits the signed-in user's profile: avatar, nickname, signature and phone number, plus
 * a logout action. onCreate binds the rows, shows the cached profile from UserModle, then fetches
 * a fresh copy from the server and redraws it. Each edit goes through a dialog and then one of the
 * three updateUser overloads, which post to the server and update the UserModle cache and the
 * views only when the reply code is "200". Changing the avatar chains three results through
 * onActivityResult: pick from camera or gallery, resolve a file path, crop it into fileAvatar,
 * then upload that file.
 */
package plb.pailebao.activity;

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
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import plb.pailebao.ConstantValue;
import plb.pailebao.R;
import plb.pailebao.global.ActivityManagerStack;
import plb.pailebao.global.DialogCallBack;
import plb.pailebao.model.UserDataResp;
import plb.pailebao.model.UserModle;
import plb.pailebao.util.FileUtil;
import plb.pailebao.util.Logger;
import plb.pailebao.util.RegularUtils;
import plb.pailebao.util.ScreenUtils;
import plb.pailebao.view.CircleImageView;
import plb.pailebao.view.CommonDialog;

/**
 * Implements the click listener itself so one onClick switch routes the header, nickname, sign,
 * phone and exit rows by view id.
 */
public class AccountManagerActivity extends BaseActivity implements View.OnClickListener
{
    private LinearLayout llHeader; // 头像
    private CircleImageView ivHeader;
    private LinearLayout llNickname; // 昵称
    private TextView tvNickname;
    private LinearLayout llSign; // 签名
    private TextView tvSign;
    private LinearLayout llPhone; // 电话
    private TextView tvNumber; // 号码
    private TextView tvExit;

    /**
     * Set by camera() to the empty MediaStore row the camera app writes into, and read back in
     * onActivityResult under REQ_FROM_CAM.
     */
    private Uri photoUri;
    /**
     * Fixed crop output shared by crop() and the REQ_CROP branch; every crop overwrites the same
     * file, which is then decoded and uploaded.
     */
    private File fileAvatar = new File(FileUtil.getTmpDir(), "image_temp.jpg");

    /**
     * Built on first use in showPicImageDialog and reused afterwards, so its button listeners are
     * attached only once.
     */
    private CommonDialog picImageDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_manager);
        initActionBackBarAndTitle("账号管理");
        llHeader = (LinearLayout) findViewById(R.id.ll_header);
        ivHeader = (CircleImageView) findViewById(R.id.iv_header);
        llNickname = (LinearLayout) findViewById(R.id.ll_nickname);
        tvNickname = (TextView) findViewById(R.id.tv_nickname);
        llSign = (LinearLayout) findViewById(R.id.ll_sign);
        tvSign = (TextView) findViewById(R.id.tv_sign);
        llPhone = (LinearLayout) findViewById(R.id.ll_phone);
        tvNumber = (TextView) findViewById(R.id.tv_number);
        tvExit = (TextView) findViewById(R.id.tv_exit);
        setListener();
        // Draws the cached profile at once so the screen is not blank while refreshUserInfo waits
        // for the server; fillData runs again when that reply arrives.
        fillData();
        refreshUserInfo();
    }

    private void setListener()
    {
        llHeader.setOnClickListener(this);
        llNickname.setOnClickListener(this);
        llSign.setOnClickListener(this);
        llPhone.setOnClickListener(this);
        tvExit.setOnClickListener(this);
    }

    /**
     * Posts the stored user id and token, replaces the whole cached user bean with the server's
     * data on code "200", and redraws; any other code only toasts the server message.
     */
    private void refreshUserInfo()
    {
        OkHttpUtils
                .post()
                .url("http://203.0.113.1/plp/yk/plp/user/qview")
                .addParams("user", getUserInfoBean().getIds())
                .addParams("token", getUserInfoBean().getUser_token())
                .build()
                .execute(new DialogCallBack(mContext)
                {
                    @Override
                    public void onResponse(String response)
                    {
                        UserDataResp userDataResp = new Gson().fromJson(response, UserDataResp.class);
                        if (userDataResp.getCode().equals("200"))
                        {
                            UserModle.getInstance().setUserBean(userDataResp.getData());
                            fillData();
                        } else
                        {
                            Toast.makeText(AccountManagerActivity.this.mContext, userDataResp.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                    }
                });
    }

    private void fillData()
    {
        // Guards against touching views after the activity is destroyed, since this also runs from
        // the asynchronous refreshUserInfo callback.
        if (!isDestroy)
        {
            Glide.with(this).load(getUserInfoBean().getUser_pic()).crossFade().into(ivHeader);
            tvNickname.setText(getUserInfoBean().getUser_name());
            // An empty signature leaves whatever tvSign already shows instead of blanking it.
            if (!TextUtils.isEmpty(getUserInfoBean().getUser_sign()))
            {
                tvSign.setText(getUserInfoBean().getUser_sign());
            }
            String user_phone = getUserInfoBean().getUser_phone();
            if (!TextUtils.isEmpty(user_phone))
            {
                // Masks the middle four digits of an 11-digit number, e.g. 12345678901 becomes
                // 123****8901; strings that don't match the pattern are shown unchanged.
                tvNumber.setText(user_phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
                // The phone row's listener depends on the data: with a number it goes to onClick,
                // without one it gets the handler below that sends the user to registration.
                llPhone.setOnClickListener(this);
            } else
            {
                tvNumber.setText("绑定手机号");
                tvNumber.setTextColor(getResources().getColor(R.color.red));
                llPhone.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Clears the activity stack and the cached session before opening
                        // LoginActivity, with the "toregist" extra telling it to show
                        // registration.
                        ActivityManagerStack.getInstance().finishAllActivity();
                        UserModle.getInstance().setUserBean(null);
                        UserModle.getInstance().logOut();
                        Intent intent = new Intent(AccountManagerActivity.this, LoginActivity.class);
                        intent.putExtra("ACTION", "toregist");
                        startActivity(intent);
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ll_header:
                showPicImageDialog();
                break;
            case R.id.ll_nickname:
                showNickNameDialog();
                break;
            case R.id.ll_sign:
                showSignDialog();
                break;
            case R.id.ll_phone:
                // The phone dialog opens only when no phone is stored; once a number exists this
                // row's click does nothing.
                if (TextUtils.isEmpty(getUserInfoBean().getUser_phone()))
                    showPhoneDialog();
                break;
            case R.id.tv_exit:
                showExitLoginDialog();
                break;
        }
    }

    /**
     * Finishes every activity on the stack and clears the user bean and login state before
     * starting LoginActivity, so back navigation can't return to a signed-in screen.
     */
    private void exitLogin()
    {
        ActivityManagerStack.getInstance().finishAllActivity();
        UserModle.getInstance().setUserBean(null);
        UserModle.getInstance().logOut();
        startActivity(new Intent(this, LoginActivity.class));
    }

    /**
     * Logout runs only on the positive button; the negative button just closes the dialog.
     */
    private void showExitLoginDialog()
    {
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title("提示")
                .content("是否确定退出登录？")
                .positiveText("是")
                .negativeText("否")
                .callback(new MaterialDialog.Callback()
                {
                    @Override
                    public void onPositive(MaterialDialog dialog)
                    {
                        dialog.dismiss();
                        exitLogin();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog)
                    {
                        dialog.dismiss();
                    }
                }).build();
        dialog.show();
    }

    private void showNickNameDialog()
    {
        final EditText editText = new EditText(this);
        editText.setText(tvNickname.getText().toString());
        // Puts the cursor after the existing nickname so the user can keep typing from the end.
        editText.setSelection(tvNickname.getText().toString().length());
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title("请输入用户名")
                .positiveText("确定")
                .negativeText("取消")
                .customView(editText)
                .callback(new MaterialDialog.Callback()
                {
                    @Override
                    public void onPositive(MaterialDialog dialog)
                    {
                        String nickName = editText.getText().toString();

                        if (TextUtils.isEmpty(nickName))
                        {
                            toast("请不要输入空...");
                        } else
                        {
                            dialog.dismiss();
                            // Sends the current signature along with the new name; updateUser
                            // drops any empty value, so an unset signature is not sent.
                            updateUser(nickName, tvSign.getText().toString());
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog)
                    {
                        dialog.dismiss();
                    }
                }).build();
        dialog.show();
    }

    /**
     * Same flow as the nickname dialog, but the new signature is paired with the nickname
     * currently shown.
     */
    private void showSignDialog()
    {
        final EditText editText = new EditText(this);
        editText.setText(tvSign.getText().toString());
        editText.setSelection(tvSign.getText().toString().length());
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title("请输入个性签名")
                .content("请输入个性签名")
                .positiveText("确定")
                .negativeText("取消")
                .customView(editText)
                .callback(new MaterialDialog.Callback()
                {
                    @Override
                    public void onPositive(MaterialDialog dialog)
                    {
                        String sign = editText.getText().toString();
                        if (TextUtils.isEmpty(sign))
                        {
                            toast("请不要输入空...");
                        } else
                        {
                            dialog.dismiss();
                            updateUser(tvNickname.getText().toString(), sign);
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog)
                    {
                        dialog.dismiss();
                    }
                }).build();
        dialog.show();
    }

    /**
     * Starts with an empty field; the number is checked for emptiness, then for format with
     * RegularUtils.isMobile, and the dialog stays open on either failure.
     */
    private void showPhoneDialog()
    {
        final EditText editText = new EditText(this);
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title("请输入手机号码")
                .content("请输入手机号码")
                .positiveText("确定")
                .negativeText("取消")
                .customView(editText)
                .callback(new MaterialDialog.Callback()
                {
                    @Override
                    public void onPositive(MaterialDialog dialog)
                    {
                        String phone = editText.getText().toString();
                        if (TextUtils.isEmpty(phone))
                        {
                            toast("请不要输入空...");
                        } else
                        {
                            if (!RegularUtils.isMobile(phone))
                            {
                                toast("手机号码格式不正确...");
                            } else
                            {
                                dialog.dismiss();
                                updateUser(phone);
                            }

                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog)
                    {
                        dialog.dismiss();
                    }
                }).build();
        dialog.show();
    }

    /**
     * Single-field overload for the phone: a non-empty phone is added as user.user_phone; the
     * progress bar shown before the request is closed in onAfter.
     */
    private void updateUser(final String phone)
    {
        PostFormBuilder postFormBuilder = OkHttpUtils
                .post()
                .url("http://203.0.113.1/plp/yk/plp/user/qupdate")
                .addParams("user", UserModle.getInstance().getUserInfo().getIds())
                .addParams("token", UserModle.getInstance().getUserInfo().getUser_token());
        if (!TextUtils.isEmpty(phone))
        {
            postFormBuilder.addParams("user.user_phone", phone);
        }
        // The progress bar is started only after the form is complete and closed in onAfter.
        startProgressBar("正在修改信息...");
        postFormBuilder.build().execute(new DialogCallBack(this)
        {
            @Override
            public void onResponse(String response)
            {
                try
                {
                    Logger.e("response:" + response);
                    JSONObject jsonObject = new JSONObject(response);
                    String message = jsonObject.optString("message");
                    String code = jsonObject.optString("code");
                    // The server message is toasted whether or not the update succeeded.
                    toast(message);
                    if (code.equals("200"))
                    {
                        // On success the view and the cached user bean both take the new phone,
                        // masked the same way as in fillData.
                        if (!TextUtils.isEmpty(phone))
                        {
                            tvNumber.setText(phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
                            UserModle.getInstance().getUserInfo().setUser_phone(phone);
                        }
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAfter()
            {
                super.onAfter();
                closePrograssBar();
            }
        });
    }

    /**
     * Sends only the non-empty fields among name and sign, so a caller can change one while
     * passing the other unchanged; on code "200" each sent value is copied into its TextView and
     * into the cached user.
     */
    private void updateUser(final String name, final String sign)
    {
        PostFormBuilder postFormBuilder = OkHttpUtils
                .post()
                .url("http://203.0.113.1/plp/yk/plp/user/qupdate")
                .addParams("user", UserModle.getInstance().getUserInfo().getIds())
                .addParams("token", UserModle.getInstance().getUserInfo().getUser_token());
        if (!TextUtils.isEmpty(name))
        {
            postFormBuilder.addParams("user.user_name", name);
        }

        if (!TextUtils.isEmpty(sign))
        {
            postFormBuilder.addParams("user.user_sign", sign);
        }
        startProgressBar("正在修改信息...");
        postFormBuilder.build().execute(new DialogCallBack(this)
        {
            @Override
            public void onResponse(String response)
            {
                try
                {
                    Logger.e("response:" + response);
                    JSONObject jsonObject = new JSONObject(response);
                    String message = jsonObject.optString("message");
                    String code = jsonObject.optString("code");
                    toast(message);
                    // A code other than "200", or a reply that isn't JSON, leaves the views and
                    // cache unchanged; a JSON error is only printed.
                    if (code.equals("200"))
                    {
                        if (!TextUtils.isEmpty(name))
                        {
                            tvNickname.setText(name);
                            UserModle.getInstance().getUserInfo().setUser_name(name);
                        }
                        if (!TextUtils.isEmpty(sign))
                        {
                            tvSign.setText(sign);
                            UserModle.getInstance().getUserInfo().setUser_sign(sign);
                        }
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAfter()
            {
                super.onAfter();
                closePrograssBar();
            }
        });
    }

    /**
     * Uploads the cropped avatar to a separate endpoint as the multipart field user.user_pic,
     * using the file's own name.
     */
    private void updateUser(File file)
    {
        PostFormBuilder postFormBuilder = OkHttpUtils
                .post()
                .url("http://203.0.113.1/plp/yk/plp/user/quploadupdate")
                .addParams("user", UserModle.getInstance().getUserInfo().getIds())
                .addParams("token", UserModle.getInstance().getUserInfo().getUser_token());
        postFormBuilder.addFile("user.user_pic", file.getName(), file);
        startProgressBar("正在上传图片...");
        postFormBuilder.build().execute(new DialogCallBack(this)
        {
            @Override
            public void onResponse(String response)
            {
                try
                {
                    // The progress bar is closed here and again in onAfter, so it goes away as
                    // soon as a reply arrives.
                    closePrograssBar();
                    Logger.e("response:" + response);
                    JSONObject jsonObject = new JSONObject(response);
                    String message = jsonObject.optString("message");
                    String code = jsonObject.optString("code");
                    toast(message);
                    if ("200".equals(code))
                    {
                        // The new picture address comes from the reply's data object and goes both
                        // into the cached user and into the header view.
                        String user_pic = jsonObject.optJSONObject("data").optString("user_pic");
                        UserModle.getInstance().getUserInfo().setUser_pic(user_pic);
                        ivHeader.loadImageDefault(user_pic);
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAfter()
            {
                super.onAfter();
                closePrograssBar();
            }
        });
    }

    /**
     * A bottom-anchored sheet with camera, album and cancel options, 40dp narrower than the
     * screen; each option dismisses the sheet before acting.
     */
    private void showPicImageDialog()
    {
        // Building it only once keeps the inflated layout and listeners across repeated taps.
        if (picImageDialog == null)
        {
            picImageDialog = new CommonDialog(AccountManagerActivity.this, LayoutInflater.from(AccountManagerActivity.this).inflate(R.layout.pic_pick_dialog, null),
                    ScreenUtils.getSreenWidth(AccountManagerActivity.this) - ScreenUtils.dip2px(AccountManagerActivity.this, 40), WindowManager.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            ButterKnife.findById(picImageDialog, R.id.tv_camera).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (null != picImageDialog && picImageDialog.isShowing())
                    {
                        picImageDialog.dismiss();
                    }
                    camera();
                }
            });
            ButterKnife.findById(picImageDialog, R.id.tv_album).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (null != picImageDialog && picImageDialog.isShowing())
                    {
                        picImageDialog.dismiss();
                    }
                    album();
                }
            });
            ButterKnife.findById(picImageDialog, R.id.tv_cancel).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (null != picImageDialog && picImageDialog.isShowing())
                    {
                        picImageDialog.dismiss();
                    }
                }
            });
        }
        picImageDialog.show();
    }


    /**
     * 启动手机相机拍摄照片作为头像
     */
    public void camera()
    {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Inserting an empty image row gives the camera a content URI to write into, later
        // resolved to a file path in onActivityResult.
        photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, ConstantValue.REQ_FROM_CAM);
    }

    /**
     * 选择手机相册图片作为头像
     */
    public void album()
    {
        // The picked image comes back in onActivityResult as a content URI under REQ_FROM_GALLERY.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, ConstantValue.REQ_FROM_GALLERY);
    }


    /**
     * 设置头像返回后，进行裁剪
     */
    private void crop(String path)
    {
        // Crops the image at path into a 512x512 JPEG written to fileAvatar; the result arrives
        // under REQ_CROP.
        final File fileIn = new File(path);
        cropImageByUri(this, Uri.fromFile(fileIn), Uri.fromFile(fileAvatar), 512, 512, ConstantValue.REQ_CROP);

    }

    /**
     * 裁剪图片
     *
     * @param uriInput  输入uri
     * @param uriOutput 输出uri
     * @param outputX   宽度
     * @param outputY   高度
     * @param request   返回request
     */
    public static void cropImageByUri(Activity activity, Uri uriInput, Uri uriOutput, int outputX, int outputY, int request)
    {
        // Uses the crop intent action with a square 1:1 aspect, scaling to outputX by outputY.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uriInput, "image/*");
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        // With return-data false the cropped image comes back only as the file at uriOutput, never
        // as a bitmap in the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriOutput);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        activity.startActivityForResult(intent, request);
    }


    /**
     * Handles two stages: a picked or taken image is resolved to a file path and sent to crop, and
     * a finished crop is decoded and uploaded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode)
        {
            // A cancelled result at any stage returns early, so a cancelled crop never reaches the
            // REQ_CROP branch below.
            case Activity.RESULT_CANCELED:
                return;
            case Activity.RESULT_OK:
                String imgPath;
                switch (requestCode)
                {
                    case ConstantValue.REQ_FROM_GALLERY:
                        Uri uri = data.getData();
                        // Reads the file path from the "_data" column; if the query fails or the
                        // cursor is null, the catch falls back to the URI's own path.
                        Cursor c = getContentResolver().query(uri, null, null, null, null);
                        try
                        {
                            c.moveToFirst();
                            imgPath = c.getString(c.getColumnIndex("_data"));
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                            imgPath = uri.getPath();
                        } finally
                        {
                            if (c != null)
                            {
                                c.close();
                            }
                        }
                        // The crop is started from the resolved path even when it is the fallback
                        // path.
                        crop(imgPath);
                        break;
                    case ConstantValue.REQ_FROM_CAM:
                        ContentResolver contentResolver = getContentResolver();
                        // Resolves photoUri, the row camera() inserted, to its file path; if the
                        // query returns null, no crop is started.
                        Cursor cursor = contentResolver.query(photoUri, null, null, null, null);
                        if (cursor != null)
                        {
                            cursor.moveToFirst();
                            imgPath = cursor.getString(cursor.getColumnIndex("_data"));
                            cursor.close();
                            crop(imgPath);
                        }
                        break;
                }
                break;
        }
        // Switches on requestCode alone, since RESULT_CANCELED has already returned above.
        switch (requestCode)
        {
            case ConstantValue.REQ_CROP:
                // The upload happens only when the crop file exists and decodes to a bitmap, so an
                // unreadable file leaves the avatar unchanged.
                if (fileAvatar.exists())
                {
                    String path = fileAvatar.getPath();
                    Bitmap bt = BitmapFactory.decodeFile(path);
                    Logger.e("path:" + path);
                    if (bt != null)
                    {
                        ivHeader.setImageBitmap(bt);
                        updateUser(fileAvatar);
                    }
                }
                break;

        }

    }
}
