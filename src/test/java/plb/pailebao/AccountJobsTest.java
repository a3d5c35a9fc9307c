/*
 * Drives the account screens end to end under Robolectric, with the app talking to StubServer.
 * Each test seeds what UserModle keeps for the next start, launches LoginActivity and follows the
 * activities it starts. It then checks toasts, screen texts, the in-memory user and the server's
 * own record read through serverUser. UserModle is a process-wide singleton backed by preferences,
 * so store() resets it before a start. Tests that change a shared server user write the old values
 * back in finally.
 */
package plb.pailebao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import plb.pailebao.activity.AccountManagerActivity;
import plb.pailebao.activity.FragmentHolderActivity;
import plb.pailebao.activity.GetPswBackActivity;
import plb.pailebao.activity.LoginActivity;
import plb.pailebao.activity.LoginInActivity;
import plb.pailebao.activity.MainActivity;
import plb.pailebao.activity.RegistActivity;
import plb.pailebao.model.UserModle;
import stubserver.StubServer;

/** Start and auto-login, phone login, register, reset password, third-party login, agreement pages, account. */
public class AccountJobsTest extends AppTestBase {

    /**
     * LoginActivity decides at start from what is stored. Nothing stored keeps the login page, and
     * a refused pair stays on it. A right pair or a third-party name goes on.
     */
    @Test
    public void startShowsLoginPageOrLogsInByItself() {
        LoginActivity login = startEmpty();
        assertTrue(texts(root(login)).contains("登录"));
        assertNull(shadowOf(login).getNextStartedActivity());

        UserModle.getInstance().setUserName(DEMO_PHONE);
        UserModle.getInstance().setPwd("wrong-password");
        // A fresh LoginActivity reads the wrong stored pair. The refusal comes back
        // asynchronously, hence waitFor rather than an immediate assert.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor("refusal", () -> "手机号或密码错误".equals(lastToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        // After the refusal the stored name is expected to be empty, so the next start shows the
        // page again.
        assertTrue(UserModle.getInstance().getUserName().isEmpty());

        startLoggedIn();
        assertEquals(DEMO_PHONE, UserModle.getInstance().getUserInfo().getUser_phone());

        // nanoTime gives an openid the server has not seen, so a new user is created. Its name is
        // a fixed prefix plus the openid's last four characters: "wx123456789" ends in "6789".
        String openid = "wx" + System.nanoTime();
        startThirdParty(openid);
        JsonObject user = serverUser("user=" + UserModle.getInstance().getUserInfo().getIds());
        assertEquals("微信用户" + openid.substring(openid.length() - 4), user.get("user_name").getAsString());
    }

    @Test
    public void phoneLoginRefusesBadInputThenLogsInWithDailyReward() {
        // Moves the demo user's last login day into the past, so this login is the day's first and
        // earns the reward.
        setUser("phone=" + DEMO_PHONE + "&login_day=2000-01-01");
        // Read before logging in, so the reward can be checked as an increase of exactly 10.
        int tickets = serverUser("phone=" + DEMO_PHONE).get("allcount").getAsInt();
        LoginActivity login = startEmpty();
        click(root(login), R.id.iv_login);
        LoginInActivity in = follow(login, LoginInActivity.class);

        click(root(in), R.id.btn_login);
        assertEquals("您有未填项，请检查", lastToast());
        // Ten digits is one short of a mobile number and is refused at once as a format error.
        type(root(in), R.id.et_phone, "1380013800");
        type(root(in), R.id.et_psw, DEMO_PASSWORD);
        click(root(in), R.id.btn_login);
        assertEquals("您输入的手机号码格式不正确，请检查", lastToast());
        type(root(in), R.id.et_phone, DEMO_PHONE);
        // A well-formed but wrong password reaches the server, and its refusal arrives later.
        type(root(in), R.id.et_psw, "654321");
        click(root(in), R.id.btn_login);
        waitFor("wrong password", () -> "手机号或密码错误".equals(lastToast()));

        type(root(in), R.id.et_psw, DEMO_PASSWORD);
        click(root(in), R.id.btn_login);
        // The dialog text confirms the reward, and the server count checks that it was really
        // credited.
        waitFor("reward dialog", () -> latestDialog() != null && latestDialog().isShowing()
                && texts(root(latestDialog())).contains("每日首次登陆获得10张观影券"));
        assertEquals(tickets + 10, serverUser("phone=" + DEMO_PHONE).get("allcount").getAsInt());
        // Hands LoginInActivity's result back to the login screen, which then starts MainActivity
        // and finishes itself.
        returnResult(login, in);
        follow(login, MainActivity.class);
        assertTrue(login.isFinishing());
        // kept for auto-login: what user/login takes, not the typed password
        assertFalse(in.getSharedPreferences("config", Context.MODE_PRIVATE).getAll().containsValue(DEMO_PASSWORD));
        assertEquals(hash(DEMO_PASSWORD), UserModle.getInstance().getPwd());
    }

    @Test
    public void registerSendsCodeNeedsAgreementCreditsInviterAndLogsIn() {
        // 137 followed by eight zero-padded digits of nanoTime, so a remainder of 4521 pads to
        // 00004521. The result is always 11 digits and new on each run.
        String phone = "137" + String.format("%08d", System.nanoTime() % 100000000L);
        // The inviter's golds are read first, so the credit from invite code PLB0002 can be
        // checked as exactly +10.
        int inviterGolds = serverUser("phone=13900139000").get("user_golds").getAsInt();
        LoginActivity login = startEmpty();
        click(root(login), R.id.iv_regist);
        RegistActivity regist = follow(login, RegistActivity.class);

        // The second digit is 2, so sending a code is refused as a bad format.
        type(root(regist), R.id.et_phone, "12345678901");
        click(root(regist), R.id.btn_send_sms);
        assertEquals("您填写的手机号码格式不正确，请检查", lastToast());
        type(root(regist), R.id.et_phone, phone);
        click(root(regist), R.id.btn_send_sms);
        TextView send = regist.findViewById(R.id.btn_send_sms);
        // The button counts down in seconds and stays unclickable meanwhile, so no second code can
        // be asked for.
        waitFor("countdown", () -> send.getText().toString().endsWith("秒"));
        assertFalse(send.isClickable());
        // StubServer.control returns the code the server issued for this phone, as the user would
        // read it from the SMS.
        String code = StubServer.control("sms?phone=" + phone);

        type(root(regist), R.id.et_sms_code, code);
        type(root(regist), R.id.et_psw, "abc123");
        type(root(regist), R.id.et_invite_code, "PLB0002");
        CheckBox agreement = regist.findViewById(R.id.cb_agreement);
        // The agreement box starts checked. One click clears it, and registering is then refused
        // until a second click checks it again.
        agreement.performClick();
        assertFalse(agreement.isChecked());
        click(root(regist), R.id.btn_regist);
        assertEquals("请先同意开心TV用户协议!", lastToast());
        agreement.performClick();
        click(root(regist), R.id.btn_regist);
        // Registration returns to the login screen, which goes on to MainActivity with the new
        // user logged in.
        returnResult(login, regist);
        follow(login, MainActivity.class);

        assertEquals(phone, UserModle.getInstance().getUserInfo().getUser_phone());
        assertEquals(phone, serverUser("phone=" + phone).get("user_phone").getAsString());
        assertEquals(inviterGolds + 10, serverUser("phone=13900139000").get("user_golds").getAsInt());
    }

    @Test
    public void resetPasswordRefusesDifferentPasswordsThenNewPasswordLogsIn() {
        String phone = "13900139000";
        // Gives the account a known old password; finally writes the demo password's hash back so
        // later runs find the account as before.
        setUser("phone=" + phone + "&user_password=" + hash("old-one"));
        try {
            resetPassword(phone);
        } finally {
            setUser("phone=" + phone + "&user_password=" + hash(DEMO_PASSWORD));
        }
    }

    /**
     * Walks from the login page through phone login to the forgot-password screen, passes each
     * result back down the chain, and then checks the new password at a fresh start.
     */
    private static void resetPassword(String phone) {
        LoginActivity login = startEmpty();
        click(root(login), R.id.iv_login);
        LoginInActivity in = follow(login, LoginInActivity.class);
        click(root(in), R.id.tv_forget_psw);
        GetPswBackActivity reset = follow(in, GetPswBackActivity.class);
        type(root(reset), R.id.et_phone, phone);
        click(root(reset), R.id.btn_send_sms);
        waitFor("code sent", () -> ((TextView) reset.findViewById(R.id.btn_send_sms)).getText().toString().endsWith("秒"));
        String code = StubServer.control("sms?phone=" + phone);
        click(root(reset), R.id.iv_back);

        // the code asked for on the earlier visit is entered on a new visit of the screen
        click(root(in), R.id.tv_forget_psw);
        GetPswBackActivity again = follow(in, GetPswBackActivity.class);
        type(root(again), R.id.et_phone, phone);
        type(root(again), R.id.et_sms_code, code);
        type(root(again), R.id.et_psw, DEMO_PASSWORD);
        // A different repeat is refused at once, without waiting for the server.
        type(root(again), R.id.et_psw_re, "1234567");
        click(root(again), R.id.btn_get_psw_back);
        assertEquals("两次密码不一致", lastToast());
        type(root(again), R.id.et_psw_re, DEMO_PASSWORD);
        click(root(again), R.id.btn_get_psw_back);
        // Results travel back one screen at a time: reset to phone login, then phone login to the
        // login page.
        returnResult(in, again);
        returnResult(login, in);
        follow(login, MainActivity.class);

        // the new password logs in at the next start
        UserModle.getInstance().setUserName(phone);
        // Auto-login sends the stored hash, not typed text, so logging in with the new password's
        // hash shows the server accepted the change.
        UserModle.getInstance().setPwd(hash(DEMO_PASSWORD));
        awaitStart(Robolectric.buildActivity(LoginActivity.class).setup().get(), MainActivity.class);
        assertEquals(phone, UserModle.getInstance().getUserInfo().getUser_phone());
    }

    @Test
    public void qqWithoutClientIsRefusedWechatResultLogsIn() {
        LoginActivity login = startEmpty();
        // No QQ package is installed in the test environment, so the QQ button is refused with a
        // toast.
        click(root(login), R.id.iv_login_qq);
        assertEquals("请安装QQ客户端!", lastToast());

        click(root(login), R.id.iv_login_wechat);
        UMShareAPI api = UMShareAPI.get(login);
        // The second button started an authorization for SHARE_MEDIA.WEIXIN.
        assertEquals(SHARE_MEDIA.WEIXIN, api.getAuthPlatform());
        String openid = "wx" + System.nanoTime();
        // Calls the screen's registered listener as a completed authorization would, passing only
        // an openid.
        api.getAuthListener().onComplete(SHARE_MEDIA.WEIXIN, 0, Collections.singletonMap("openid", openid));
        awaitStart(login, MainActivity.class);
        // The source is stored as "wx" and the openid as the login name; startThirdParty relies on
        // the same pair for auto-login.
        assertEquals("wx", UserModle.getInstance().getFrom());
        assertEquals(openid, UserModle.getInstance().getUserName());
        assertTrue(serverUser("user=" + UserModle.getInstance().getUserInfo().getIds()).get("user_name").getAsString()
                .startsWith("微信用户"));
    }

    /**
     * Each agreement or help link opens FragmentHolderActivity with its title and the matching
     * page from the app's assets.
     */
    @Test
    public void agreementAndHelpLinksShowTheirAssetPage() throws Exception {
        LoginActivity login = startEmpty();
        click(root(login), R.id.iv_regist);
        RegistActivity regist = follow(login, RegistActivity.class);
        click(root(regist), R.id.tv_agreement);
        assertPage(follow(regist, FragmentHolderActivity.class), "开心TV用户协议", "yonghu.html");

        // Back from registration to the login page, then on to the reset screen, which shows the
        // same asset under a different title.
        click(root(regist), R.id.iv_back);
        click(root(login), R.id.iv_login);
        LoginInActivity in = follow(login, LoginInActivity.class);
        click(root(in), R.id.tv_forget_psw);
        GetPswBackActivity reset = follow(in, GetPswBackActivity.class);
        click(root(reset), R.id.tv_agreement);
        assertPage(follow(reset, FragmentHolderActivity.class), "用户协议", "yonghu.html");

        MainActivity main = startLoggedIn();
        click(root(main), R.id.btn_index5);
        click(root(main), R.id.tv_help);
        assertPage(follow(main, FragmentHolderActivity.class), "开心TV帮助", "help.html");
    }

    /**
     * In finally the earlier name and signature are written back. They are URL-encoded because
     * they go into a query string and hold non-ASCII text.
     */
    @Test
    public void accountManagerChangesNicknameAndSignatureRefusingEmpty() throws Exception {
        AccountManagerActivity account = accountManager(startLoggedIn());
        JsonObject before = serverUser("phone=" + DEMO_PHONE);
        try {
            click(root(account), R.id.ll_nickname);
            Dialog dialog = latestDialog();
            edit(dialog).setText("");
            // An empty entry is refused with a toast, and the dialog stays open for another try.
            tap(dialog, "positive");
            assertEquals("请不要输入空...", lastToast());
            assertTrue(dialog.isShowing());
            edit(dialog).setText("新昵称");
            tap(dialog, "positive");
            // Waits on the server's record first, then on the success toast, and then checks that
            // the screen shows the new name.
            waitFor("name saved", () -> "新昵称".equals(serverUser("phone=" + DEMO_PHONE).get("user_name").getAsString()));
            waitFor("name shown", () -> "修改成功".equals(lastToast()));
            assertEquals("新昵称", text(root(account), R.id.tv_nickname));

            click(root(account), R.id.ll_sign);
            dialog = latestDialog();
            edit(dialog).setText("");
            tap(dialog, "positive");
            assertEquals("请不要输入空...", lastToast());
            edit(dialog).setText("新的签名");
            tap(dialog, "positive");
            waitFor("sign saved", () -> "新的签名".equals(serverUser("phone=" + DEMO_PHONE).get("user_sign").getAsString()));
            waitFor("sign shown", () -> "新的签名".equals(text(root(account), R.id.tv_sign)));
            assertEquals("新昵称", serverUser("phone=" + DEMO_PHONE).get("user_name").getAsString());
        } finally {
            setUser("phone=" + DEMO_PHONE
                    + "&user_name=" + URLEncoder.encode(before.get("user_name").getAsString(), "UTF-8")
                    + "&user_sign=" + URLEncoder.encode(before.get("user_sign").getAsString(), "UTF-8"));
        }
    }

    /**
     * Native graphics mode makes Bitmap.compress write real JPEG bytes for the app to read and
     * upload.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarFromAlbumIsCroppedAndUploaded() throws Exception {
        AccountManagerActivity account = accountManager(startLoggedIn());
        String picBefore = serverUser("phone=" + DEMO_PHONE).get("user_pic").getAsString();
        click(root(account), R.id.ll_header);
        click(root(latestDialog()), R.id.tv_album);

        // the album picker answers with a picture file
        ShadowActivity.IntentForResult pick = shadowOf(account).getNextStartedActivityForResult();
        // Choosing the album starts an ACTION_PICK for a result, which the test answers with a
        // freshly written JPEG.
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picked = jpeg(new File(account.getCacheDir(), "picked.jpg"));
        shadowOf(account).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // the crop app crops it into the file the app asked for
        ShadowActivity.IntentForResult crop = shadowOf(account).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(Uri.fromFile(picked), crop.intent.getData());
        // The JPEG is written to the file named in EXTRA_OUTPUT, and the result carries no data,
        // so the upload can only come from that file.
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        jpeg(new File(output.getPath()));
        shadowOf(account).receiveResult(crop.intent, Activity.RESULT_OK, null);

        waitFor("upload", () -> "头像上传成功".equals(lastToast()));
        String pic = serverUser("phone=" + DEMO_PHONE).get("user_pic").getAsString();
        assertNotEquals(picBefore, pic);
        // The new picture lies under the server's upload path, and the in-memory user already
        // holds the same value.
        assertTrue(pic.contains("/plp/upload/"));
        assertEquals(pic, UserModle.getInstance().getUserInfo().getUser_pic());
    }

    @Test
    public void logOutAfterConfirmShowsLoginPage() {
        MainActivity main = startLoggedIn();
        AccountManagerActivity account = accountManager(main);
        click(root(account), R.id.tv_exit);
        // Declining keeps the account screen open. Confirming finishes it and the main screen and
        // returns to the login page.
        tap(latestDialog(), "negative");
        assertFalse(account.isFinishing());

        click(root(account), R.id.tv_exit);
        tap(latestDialog(), "positive");
        assertTrue(account.isFinishing());
        assertTrue(main.isFinishing());
        LoginActivity login = follow(account, LoginActivity.class);
        // Logging out cleared the stored name, so the new login page starts nothing by itself.
        assertNull(UserModle.getInstance().getUserName());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void bindingPhoneWithoutOneLeadsToRegistration() {
        // A weibo-source user has no phone, so the account screen offers binding instead of
        // showing a number.
        MainActivity main = startThirdParty("wb" + System.nanoTime());
        AccountManagerActivity account = accountManager(main);
        assertEquals("绑定手机号", text(root(account), R.id.tv_number));
        // Binding logs the user out and finishes the main screen; the login page then opens
        // registration.
        click(root(account), R.id.ll_phone);
        assertTrue(main.isFinishing());
        LoginActivity login = follow(account, LoginActivity.class);
        assertNull(UserModle.getInstance().getUserName());
        follow(login, RegistActivity.class);
    }

    // ---- helpers ----

    private static LoginActivity startEmpty() {
        // No name, source or password is stored, so LoginActivity shows its page instead of
        // logging in.
        store(null, null);
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static MainActivity startThirdParty(String id) {
        // The source follows the id's prefix: "wx..." is stored as wx, and anything else, such as
        // "wb...", as weibo.
        store(id, id.startsWith("wx") ? "wx" : "weibo");
        return awaitStart(Robolectric.buildActivity(LoginActivity.class).setup().get(), MainActivity.class);
    }

    /** What the app keeps for its next start: the login name and its third-party source, no password. */
    private static void store(String name, String from) {
        UserModle.getInstance().setUserName(name);
        UserModle.getInstance().setFrom(from);
        UserModle.getInstance().setPwd(null);
    }

    private static AccountManagerActivity accountManager(MainActivity main) {
        // Lets pending work settle before the tab and the avatar are tapped.
        settle();
        click(root(main), R.id.btn_index5);
        click(root(main), R.id.civ_photo);
        AccountManagerActivity account = follow(main, AccountManagerActivity.class);
        // The nickname on screen matching the in-memory user shows that the account screen has its
        // data.
        waitFor("user refreshed",
                () -> UserModle.getInstance().getUserInfo().getUser_name().equals(text(root(account), R.id.tv_nickname)));
        settle();   // the screen's own refresh of the user
        return account;
    }

    private static void assertPage(FragmentHolderActivity holder, String title, String asset) throws Exception {
        // Checks the title text and the exact asset URL the web view last loaded. It also checks
        // that the asset file exists and holds at least one byte.
        assertEquals(title, text(root(holder), R.id.tv_text));
        WebView web = holder.findViewById(R.id.webview);
        assertEquals("file:///android_asset/" + asset, shadowOf(web).getLastLoadedUrl());
        try (InputStream in = holder.getAssets().open(asset)) {
            assertTrue(in.read() >= 0);
        }
    }

    private static EditText edit(Dialog dialog) {
        return find(root(dialog), EditText.class);
    }

    private static File jpeg(File file) throws Exception {
        // Creates missing parent folders, since the crop output may point into a folder that does
        // not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 64 x 64 bitmap at quality 90 is enough for a readable JPEG.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
