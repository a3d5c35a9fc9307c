/*
 * Exercises the show-off list (ShaiDanFragment) and the invite pages reached from MainActivity's
 * tabs, against the stub backend. Posts are created either by direct backend calls or through
 * UpLoadShaiDanAcitivity, then read back through firstText and the adapter's item count. Sharing
 * is checked through ShareAction.lastOpened, which each test clears before the click so that a
 * panel opened earlier cannot pass the check. showOffTab and openInvite navigate and wait for the
 * first load, and inviteShowsCodeQrCodeHistoryAndShares decodes the shown QR bitmap with ZXing.
 */
package plb.pailebao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.umeng.socialize.ShareAction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLEncoder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import plb.pailebao.activity.FragmentHolderActivity;
import plb.pailebao.activity.LoginActivity;
import plb.pailebao.activity.MainActivity;
import plb.pailebao.activity.RegistActivity;
import plb.pailebao.activity.uploadshaidan.UpLoadShaiDanAcitivity;
import plb.pailebao.fragment.InviteBeforeFragment;
import plb.pailebao.fragment.InviteEveryDayFragment;
import plb.pailebao.fragment.InviteFirstFragment;
import plb.pailebao.fragment.InviteFragment;
import plb.pailebao.fragment.ShaiDanFragment;
import plb.pailebao.model.UserInfoBean;
import plb.pailebao.model.UserModle;

/** Show-off posts and invite friends, from MainActivity's tabs. */
public class ShowOffInviteJobsTest extends AppTestBase {
    /**
     * Start of every expected invite link; the tests append the user's invite code.
     */
    private static final String INVITE_URL = "http://203.0.113.10/plp/invite.jsp?invite_code=";

    @Test
    public void showOffListPagesToTheEndAndSharesTheInviteUrl() throws Exception {
        MainActivity main = startLoggedIn();
        UserInfoBean me = UserModle.getInstance().getUserInfo();
        for (int i = 0; i < 12; i++) {   // more than one page (12 a page) of posts
            backend("displays/qsave", session() + "&displays_text=" + URLEncoder.encode("第" + i + "条晒单", "UTF-8"));
        }
        // Read after the 12 posts are made, so the total counts them along with the seed posts.
        int total = backend("displays/qindex", session()).get("totalRow").getAsInt();
        View view = showOffTab(main).getView();
        RecyclerView list = (RecyclerView) view.findViewById(R.id.recy_shaidan);
        // The tab's first load holds exactly one page of 12.
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals("第11条晒单", firstText(list, R.id.tv_content));   // newest first

        // Scrolls page by page until the end-of-data toast. The guard caps the loop, e.g. a total
        // of 30 allows at most 30 / 12 + 1 = 3 pages, so a list that never ends fails instead of
        // looping.
        for (int pages = 1; !"没有更多数据了...".equals(lastToast()); pages++) {
            assertTrue("no end after " + pages + " pages", pages <= total / 12 + 1);
            int before = list.getAdapter().getItemCount();
            list.scrollBy(0, 100000);
            // A page may grow the list or bring only the end toast; either one ends the wait.
            waitFor("next page", () -> list.getAdapter().getItemCount() > before || "没有更多数据了...".equals(lastToast()));
        }
        assertEquals(total, list.getAdapter().getItemCount());

        ShareAction.lastOpened = null;
        click(view, R.id.tv_share);
        assertNotNull(ShareAction.lastOpened);
        assertEquals(INVITE_URL + me.getInvite_code(), ShareAction.lastOpened.getTargetUrl());
        assertEquals("开心TV环球笑点引擎引爆你的笑点", ShareAction.lastOpened.getTitle());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showOffPostNeedsTextAndPictureThenTopsTheList() throws Exception {
        MainActivity main = startLoggedIn();
        ShaiDanFragment showOff = showOffTab(main);
        click(showOff.getView(), R.id.shaidan);
        UpLoadShaiDanAcitivity upload = follow(main, UpLoadShaiDanAcitivity.class);
        View root = root(upload);

        // Sending checks the text first and then the picture, so each refusal is tested with the
        // other field still missing.
        click(root, R.id.tv_send);
        assertEquals("请输入晒单内容", lastToast());
        String text = "晒单" + System.nanoTime();
        type(root, R.id.et_text, text);
        click(root, R.id.tv_send);
        assertEquals("请选择图片", lastToast());

        click(root, R.id.iv_pic);   // the picker dialog: 从相册选择
        click(root(latestDialog()), R.id.tv_album);
        // The picker intent is captured instead of opened. receiveResult then hands back a file
        // uri as a gallery pick would.
        ShadowActivity.IntentForResult pick = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        File picture = new File(upload.getCacheDir(), "picked.png");
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(upload).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        click(root, R.id.tv_send);
        // The upload screen finishes only after the backend accepts the post.
        waitFor("the post", upload::isFinishing);
        assertEquals("晒单成功", lastToast());

        click(root(main), R.id.btn_index0);   // back to the tab: the list loads again
        click(root(main), R.id.btn_index3);
        RecyclerView list = (RecyclerView) showOff.getView().findViewById(R.id.recy_shaidan);
        // Polled because firstText is null until the reloaded first row is laid out.
        waitFor("the new post", () -> text.equals(firstText(list, R.id.tv_content)));
        UserInfoBean me = UserModle.getInstance().getUserInfo();
        assertEquals(me.getUser_name(), firstText(list, R.id.tv_name));
        // pageSize=1 fetches only the newest stored post.
        JsonObject stored = backend("displays/qindex", session() + "&pageSize=1")
                .getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals(text, stored.get("displays_text").getAsString());
        // The stored picture name must end with the picked file's name after an underscore.
        assertTrue(stored.get("pic1").getAsString().endsWith("_picked.png"));
    }

    @Test
    public void inviteShowsCodeQrCodeHistoryAndShares() throws Exception {
        MainActivity main = startLoggedIn();
        String code = serverUser("phone=" + DEMO_PHONE).get("invite_code").getAsString();
        JsonArray history = backend("invitehistory/qindex", session()).getAsJsonArray("list");
        // The history must not be empty, or the row comparisons below would prove nothing.
        assertTrue(history.size() > 0);

        InviteFragment invite = openInvite(main, R.id.bt_first, InviteFirstFragment.class);
        View view = invite.getView();
        assertEquals(code, text(view, R.id.tv_code));
        assertEquals("好友邀请", text(view, R.id.tv_text));
        // The QR must decode to a link that carries the same invite code and has no doubled slash
        // in its path.
        String scanned = scan((ImageView) view.findViewById(R.id.iv_qrcode));
        assertEquals(code, Uri.parse(scanned).getQueryParameter("invite_code"));
        assertFalse(scanned, Uri.parse(scanned).getPath().contains("//"));

        RecyclerView list = (RecyclerView) view.findViewById(R.id.recy_invite);
        // Waits until the list holds as many rows as the backend's history.
        waitFor("the invite history", () -> list.getAdapter().getItemCount() == history.size());
        JsonObject first = history.get(0).getAsJsonObject();
        assertEquals(first.get("invite_comment").getAsString(), firstText(list, R.id.tv_content));
        assertEquals(first.get("invite_time").getAsString(), firstText(list, R.id.tv_time));

        ShareAction.lastOpened = null;
        click(view, R.id.tv_share);
        assertNotNull(ShareAction.lastOpened);
        assertEquals(INVITE_URL + code, ShareAction.lastOpened.getTargetUrl());
    }

    @Test
    public void inviteWithoutPhoneHasNoHistoryAndOffersToRegister() {
        UserModle.getInstance().setUserName("qq" + System.nanoTime());   // a stored QQ login: a user with no phone
        UserModle.getInstance().setFrom("qq");
        UserModle.getInstance().setPwd("");
        // LoginActivity logs in with the stored QQ user and moves on to MainActivity.
        MainActivity main = awaitStart(Robolectric.buildActivity(LoginActivity.class).setup().get(), MainActivity.class);
        assertTrue(TextUtils.isEmpty(UserModle.getInstance().getUserInfo().getUser_phone()));

        InviteFragment invite = openInvite(main, R.id.bt_everyday, InviteEveryDayFragment.class);
        // A user with no phone has no history, which the page reports with a toast.
        waitFor("the empty history", () -> "您还没有邀请过任何好友".equals(lastToast()));

        ShareAction.lastOpened = null;
        click(invite.getView(), R.id.tv_share);
        // Sharing is refused without opening a panel; a dialog asks for the phone instead.
        assertNull(ShareAction.lastOpened);
        Dialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(texts(root(dialog)).contains("请先补充手机号!"));
        assertEquals("现在就去", ((TextView) root(dialog).findViewWithTag("positive")).getText().toString());
        // Its positive button logs the user out, clearing the stored name and user info, and opens
        // LoginActivity, which starts RegistActivity.
        tap(dialog, "positive");

        assertTrue(TextUtils.isEmpty(UserModle.getInstance().getUserName()));
        assertNull(UserModle.getInstance().getUserInfo());
        LoginActivity login = follow(invite.getActivity(), LoginActivity.class);
        Intent regist = shadowOf(login).getNextStartedActivity();
        assertEquals(RegistActivity.class.getName(), regist.getComponent().getClassName());
    }

    private static ShaiDanFragment showOffTab(MainActivity main) {
        click(root(main), R.id.btn_index3);
        ShaiDanFragment showOff = fragment(main, ShaiDanFragment.class);
        RecyclerView list = (RecyclerView) showOff.getView().findViewById(R.id.recy_shaidan);
        // Waits for a laid-out child, so callers can read rows at once.
        waitFor("the show-off list", () -> list.getChildCount() > 0);
        return showOff;
    }

    /** Invite tab → one of its task pages → its bt_everyday → InviteFragment. */
    private static InviteFragment openInvite(MainActivity main, int taskButton, Class<? extends Fragment> taskPage) {
        click(root(main), R.id.btn_index1);
        click(fragment(main, InviteBeforeFragment.class).getView(), taskButton);
        FragmentHolderActivity holder = follow(main, FragmentHolderActivity.class);
        // The task button must open its own page before bt_everyday replaces it with
        // InviteFragment as the top fragment.
        assertEquals(taskPage, holder.getTopFragment().getClass());
        click(holder.getTopFragment().getView(), R.id.bt_everyday);
        return (InviteFragment) holder.getTopFragment();
    }

    private static String firstText(RecyclerView list, int id) {
        // Null while position 0 is not laid out, so waitFor callers keep polling instead of
        // failing.
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        return first == null ? null : text(first.itemView, id);
    }

    /** Reads the QR code shown in the view, as a scanner would. */
    private static String scan(ImageView view) throws Exception {
        // Copies the ARGB pixels into a luminance source for ZXing. decode throws when it finds no
        // QR code, which fails the test.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }
}
