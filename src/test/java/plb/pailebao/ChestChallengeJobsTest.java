/*
 * Drives the chest and video-challenge screens end to end against the StubServer. Each test sets
 * the user's fields on the server, logs in through startLoggedIn, taps through tabs and
 * FragmentHolderActivity pages, and checks texts, toasts, dialogs, started intents and the
 * server's record afterwards. Pictures are told apart by colour: color samples what an ImageView
 * shows and names the nearest entry of COLORS, and awaitPrize records the chest animation's frames
 * until the prize dialog's result shows. Picture and video picks are played by answering the app's
 * for-result intents with files copied from the server's resources.
 */
package plb.pailebao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import plb.pailebao.activity.AccountPayActivity;
import plb.pailebao.activity.FragmentHolderActivity;
import plb.pailebao.activity.MainActivity;
import plb.pailebao.fragment.BaoxiangFragment;
import plb.pailebao.fragment.ChallengeDetailFragment;
import plb.pailebao.fragment.ChallengeFragment;
import plb.pailebao.fragment.OpenChestFragment;
import plb.pailebao.fragment.challenge.ChallengeUploadFragment;
import plb.pailebao.fragment.challenge.ChallengeUploadVideoFragment;
import stubserver.StubServer;

/** Open a chest, video challenge. */
public class ChestChallengeJobsTest extends AppTestBase {
    /**
     * These are the nine chest views in order; index 4 is image5, the box the copper test taps.
     */
    private static final int[] BOXES = {R.id.image1, R.id.image2, R.id.image3, R.id.image4, R.id.image5, R.id.image6,
            R.id.image7, R.id.image8, R.id.image9};
    /** The seed's pictures: yellow coins, blue tickets, red pieces, green money, gray e-cards. */
    private static final String[] NAMES = {"yellow", "blue", "red", "green", "gray"};
    /**
     * Paired index by index with NAMES; color classifies a sampled pixel by its nearest entry.
     */
    private static final int[] COLORS = {0xf0c828, 0x285adc, 0xdc2828, 0x28b446, 0x808080};

    // ---- chests ----

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void copperChestPaysTenCoinsAndRevealsAllNinePrizes() {
        // Sets 100 coins on the server first, so the balance texts can be checked exactly.
        setUser("phone=" + DEMO_PHONE + "&user_golds=100");
        MainActivity main = startLoggedIn();
        // The server record before opening, kept to compare each prize counter afterwards.
        JsonObject before = serverUser("phone=" + DEMO_PHONE);
        tab(main, R.id.btn_index2);
        View tab = fragment(main, OpenChestFragment.class).getView();
        // The tab shows the balance only once its own request has answered, so the test waits for
        // it.
        waitFor("balance", () -> text(tab, R.id.tv_coin).equals("金币余额:100枚"));
        click(tab, R.id.tong);
        FragmentHolderActivity holder = follow(main, FragmentHolderActivity.class);
        assertTrue(holder.getTopFragment() instanceof BaoxiangFragment);
        View box = holder.getTopFragment().getView();
        assertEquals("开启铜宝箱", text(box, R.id.tv_text));
        assertEquals("金币余额:100", text(box, R.id.tv_coin));

        // The fifth box is tapped; the prize later shows in that same box.
        click(box, R.id.image5);
        View ask = root(latestDialog());
        assertEquals("开启宝箱需要消耗金币", text(ask, R.id.tip_text));
        click(ask, R.id.yes);
        // Frames are sampled at waitFor's 100 ms steps, and a frame shown between samples is not
        // recorded, so the expected list is the sampled sequence.
        List<Integer> frames = awaitPrize();
        assertEquals(Arrays.asList(R.drawable.tong1, R.drawable.tong6, R.drawable.tong11, R.drawable.tong16,
                R.drawable.tong21, R.drawable.tong26, R.drawable.tong29), frames);
        Dialog prize = latestDialog();
        // The result picture loads after the dialog appears, so color is polled until it names a
        // seed colour.
        waitFor("prize picture", () -> color((ImageView) prize.findViewById(R.id.iv_result)) != null);
        String won = color((ImageView) prize.findViewById(R.id.iv_result));

        // Read once, after the prize showed; the box's balance text is then waited on until it
        // matches this server value.
        JsonObject after = serverUser("phone=" + DEMO_PHONE);
        waitFor("new balance", () -> text(box, R.id.tv_coin).equals("金币余额:" + after.get("user_golds").getAsString()));
        // Each line ties one counter to one prize. E.g. from 100 coins, opening costs 10, so the
        // balance ends above 90 exactly when the prize was coins (yellow); the other counters grow
        // exactly for their own colour, and gray has no counter checked.
        assertEquals(d(before, "user_golds") - 10 < d(after, "user_golds"), won.equals("yellow"));
        assertEquals(d(before, "allcount") < d(after, "allcount"), won.equals("blue"));
        assertEquals(d(before, "suipian") < d(after, "suipian"), won.equals("red"));
        assertEquals(d(before, "user_money") < d(after, "user_money"), won.equals("green"));

        click(root(prize), R.id.close);
        assertTrue(!prize.isShowing());
        List<String> shown = new ArrayList<>();
        // After closing, all nine boxes reveal their prizes; the list is rebuilt on each poll
        // until no box still shows the chest picture or nothing.
        waitFor("nine prizes", () -> {
            shown.clear();
            for (int id : BOXES) {
                shown.add(color((ImageView) box.findViewById(id)));
            }
            return !shown.contains(null);
        });
        // The tapped fifth box holds the prize that was won.
        assertEquals(won, shown.get(4));
        Collections.sort(shown);
        // Sorted so the check is about the mix of the nine prizes, not their places: three yellow,
        // two blue, one red, one green, two gray.
        assertEquals(Arrays.asList("blue", "blue", "gray", "gray", "green", "red", "yellow", "yellow", "yellow"), shown);
    }

    @Test
    public void chestPageNeverAskRetrySwitchAndBuy() {
        // 200 coins, enough that the silver picks below are not refused.
        setUser("phone=" + DEMO_PHONE + "&user_golds=200");
        MainActivity main = startLoggedIn();
        tab(main, R.id.btn_index2);
        View tab = fragment(main, OpenChestFragment.class).getView();
        click(tab, R.id.tong);
        FragmentHolderActivity holder = follow(main, FragmentHolderActivity.class);
        View box = holder.getTopFragment().getView();
        // tv_left and tv_right offer the two chests not shown; the asserts follow copper, then
        // silver, gold and silver again.
        assertEquals("立即去开银宝箱", text(box, R.id.tv_left));
        assertEquals("立即去开金宝箱", text(box, R.id.tv_right));
        click(box, R.id.tv_left);
        assertEquals("开启银宝箱", text(box, R.id.tv_text));
        assertEquals("立即去开铜宝箱", text(box, R.id.tv_left));
        assertEquals("立即去开金宝箱", text(box, R.id.tv_right));
        click(box, R.id.tv_right);
        assertEquals("开启金宝箱", text(box, R.id.tv_text));
        assertEquals("立即去开银宝箱", text(box, R.id.tv_right));
        click(box, R.id.tv_right);
        assertEquals("开启银宝箱", text(box, R.id.tv_text));
        // After switching, image1 shows the closed silver chest picture, checked by resource id.
        assertEquals(R.drawable.yinbaoxiang, resId((ImageView) box.findViewById(R.id.image1)));

        // never ask again: the silver chest opens (and animates in silver), the next pick asks nothing
        click(box, R.id.image1);
        click(root(latestDialog()), R.id.notip);
        assertEquals(Arrays.asList(R.drawable.yin1, R.drawable.yin6, R.drawable.yin11, R.drawable.yin16,
                R.drawable.yin21, R.drawable.yin26, R.drawable.yin29), awaitPrize());
        Dialog prize = latestDialog();
        click(root(prize), R.id.close);
        ImageView first = (ImageView) box.findViewById(R.id.image1);
        // Waits until image1 no longer shows the closed chest, meaning the prizes are revealed,
        // before retrying.
        waitFor("prizes shown", () -> first.getDrawable() != null && resId(first) != R.drawable.yinbaoxiang);
        // tv_retry shows the closed silver chest again, checked on image1.
        click(box, R.id.tv_retry);
        assertEquals(R.drawable.yinbaoxiang, resId((ImageView) box.findViewById(R.id.image1)));
        click(box, R.id.image2);
        // The latest dialog has no tip_text, so no ask dialog was shown for this pick.
        assertEquals(null, latestDialog().findViewById(R.id.tip_text));
        awaitPrize();

        click(box, R.id.tv_buy);
        // tv_buy leads to AccountPayActivity; follow fails if anything else started.
        follow(holder, AccountPayActivity.class);
    }

    @Test
    public void coinThresholdsRefuseSilverAndGold() {
        // 49 coins is enough for copper but too few for silver and gold.
        setUser("phone=" + DEMO_PHONE + "&user_golds=49");
        MainActivity main = startLoggedIn();
        tab(main, R.id.btn_index2);
        View tab = fragment(main, OpenChestFragment.class).getView();
        waitFor("balance", () -> text(tab, R.id.tv_coin).equals("金币余额:49枚"));
        for (int chest : new int[]{R.id.yin, R.id.jin}) {
            // Reset before each tap, so lastToast belongs to this tap and not to the previous
            // chest's.
            ShadowToast.reset();
            click(tab, chest);
            assertEquals("金币不足", lastToast());
        }
        // Neither refused tap started an activity.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        click(tab, R.id.tv_buy);
        follow(main, AccountPayActivity.class);
        click(tab, R.id.tong);
        assertTrue(follow(main, FragmentHolderActivity.class).getTopFragment() instanceof BaoxiangFragment);
    }

    // ---- video challenge ----

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void challengeListPagesAndDetailShowsTheFacts() {
        // pieces.1=2 gives the first challenge two of its pieces, which shows as 2/3 below.
        setUser("phone=" + DEMO_PHONE + "&pieces.1=2");
        MainActivity main = startLoggedIn();
        tab(main, R.id.btn_index4);
        View tab = fragment(main, ChallengeFragment.class).getView();
        RecyclerView list = (RecyclerView) tab.findViewById(R.id.recy_challenge);
        // The first page holds all three challenges; at least one child must be laid out before
        // getChildAt(0) is read.
        waitFor("challenges", () -> list.getAdapter().getItemCount() == 3 && list.getChildCount() > 0);
        assertEquals("视频挑战", text(tab, R.id.tv_text));
        View first = list.getChildAt(0);
        // texts of the first row in view order: the title, the reward, and pieces held over pieces
        // needed.
        assertEquals(Arrays.asList("一分钟不笑挑战", "视频挑战报酬：500元", "所需拼图数量：2/3"), texts(first));
        // the piece picture where the challenge has one (red), else the challenge's picture (blue)
        ImageView second = (ImageView) itemAt(list, 1).findViewById(R.id.iv_img);
        waitFor("list pictures", () -> "red".equals(color((ImageView) first.findViewById(R.id.iv_img)))
                && "blue".equals(color(second)));
        // Scrolling far past the end asks for another page; the toast marks that there is none,
        // and the count stays at three.
        list.scrollBy(0, 5000);
        waitFor("last page", () -> "没有更多数据了...".equals(lastToast()));
        assertEquals(3, list.getAdapter().getItemCount());

        // The https form of FILES's page.html, so the ad click below can be told apart from the
        // default click URL page.html.
        String secure = FILES.replace("http://", "https://") + "page.html";
        for (int ad = 1; ad <= 6; ad++) {
            // Ads 1 to 6 get the https URL; the finally block puts page.html back so later tests
            // see the usual ads.
            StubServer.control("ad?ids=" + ad + "&advertise_clickurl=" + secure);
        }
        FragmentHolderActivity holder;
        try {
            holder = openChallenge(main, 0);
            // Waiting for the ad inside the try keeps the changed URLs in place until the detail
            // page has loaded its ad.
            waitFor("ad", () -> ((ImageView) holder.getTopFragment().getView().findViewById(R.id.iv_ad)).getDrawable() != null);
        } finally {
            for (int ad = 1; ad <= 6; ad++) {
                StubServer.control("ad?ids=" + ad + "&advertise_clickurl=page.html");
            }
        }
        View page = holder.getTopFragment().getView();
        assertTrue(holder.getTopFragment() instanceof ChallengeDetailFragment);
        assertEquals("一分钟不笑挑战", text(page, R.id.tv_text));
        assertEquals("任务名称:  一分钟不笑挑战", text(page, R.id.tv_name));
        assertEquals("挑战任务报酬:  500元", text(page, R.id.tv_reward));
        assertEquals("任务拼图数量:  2/3", text(page, R.id.tv_need));
        assertEquals("挑战兑换条件:  集齐3枚碎片，上传一分钟不笑的视频，赢取500元奖金。", text(page, R.id.tv_des));
        waitFor("ad and picture", () -> ((ImageView) page.findViewById(R.id.iv_ad)).getDrawable() != null
                && ((ImageView) page.findViewById(R.id.iv_pic)).getDrawable() != null);
        // Tapping the ad opens an ACTION_VIEW intent carrying the click URL exactly.
        assertTrue(page.findViewById(R.id.iv_ad).performClick());
        Intent ad = shadowOf(holder).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, ad.getAction());
        assertEquals(secure, ad.getDataString());

        // back on the tab after another, the list loads afresh from its first page
        setUser("phone=" + DEMO_PHONE + "&pieces.1=3");
        // The server now reports 3 pieces; leaving for another tab and coming back must show 3/3,
        // which only a fresh load brings.
        tab(main, R.id.btn_index5);
        tab(main, R.id.btn_index4);
        // itemAt is called on every poll because the reload replaces the rows.
        waitFor("list reloaded", () -> "所需拼图数量：3/3".equals(text(itemAt(list, 0), R.id.tv_count)));
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void enoughPiecesUploadPapersWithChecksInOrder() {
        // pieces.1=3 fills the first challenge, so the upload button leads to the papers form
        // instead of a refusal.
        setUser("phone=" + DEMO_PHONE + "&pieces.1=3");
        MainActivity main = startLoggedIn();
        FragmentHolderActivity holder = openChallenge(main, 0);
        click(holder.getTopFragment().getView(), R.id.bt_upload);
        waitFor("papers page", () -> holder.getTopFragment() instanceof ChallengeUploadFragment);
        View form = holder.getTopFragment().getView();
        // Each commit shows the first check that still fails, so filling one field at a time walks
        // the checks in their fixed order: name, ID number, phone, both ID pictures, payment way,
        // then that way's own fields.
        commitExpecting(form, "用户名不能为空");
        type(form, R.id.et_name, "张三");
        commitExpecting(form, "身份证号码不能为空");
        type(form, R.id.et_id_number, "110101199001011234");
        commitExpecting(form, "手机号不能为空");
        type(form, R.id.et_phone, DEMO_PHONE);
        commitExpecting(form, "身份证正面照片还未上传");
        click(form, R.id.btn_send_pic_card);
        // Answers the album pick and the crop with files; this form then shows the picked file's
        // name.
        pickAndCrop(holder, "front.png");
        assertEquals("front.png", text(form, R.id.et_pic));
        commitExpecting(form, "身份证反面照片还未上传");
        click(form, R.id.btn_send_pic_card_iso);
        pickAndCrop(holder, "back.png");
        assertEquals("back.png", text(form, R.id.et_pic_iso));
        commitExpecting(form, "还未选择支付方式");
        // Choosing union pay makes its account, type and card picture the next checks; alipay and
        // wechat below each swap in their own account check.
        click(form, R.id.ll_unionpay);
        commitExpecting(form, "银行卡号不能为空");
        type(form, R.id.et_unionpay_account, "6222000011112222");
        commitExpecting(form, "银行卡类型不能为空");
        type(form, R.id.et_unionpay_type, "工商银行");
        commitExpecting(form, "请上传银行卡正面照片");
        click(form, R.id.ll_alipay);
        commitExpecting(form, "支付宝账号不能为空");
        click(form, R.id.ll_wechat);
        commitExpecting(form, "微信号不能为空");
        type(form, R.id.et_wechat_account, "zhangsan_wx");
        // cb_wechat is tapped and the typed account stays; after this the commit passes every
        // check.
        click(form, R.id.cb_wechat);
        assertEquals("zhangsan_wx", text(form, R.id.et_wechat_account));
        click(form, R.id.btn_commit);
        // On success the holder goes back to the detail page, and a toast confirms the upload.
        waitFor("papers sent", () -> holder.getTopFragment() instanceof ChallengeDetailFragment);
        waitFor("toast", () -> "资料上传成功".equals(lastToast()));
        // the server now holds the papers: the same button leads on to the video upload
        click(holder.getTopFragment().getView(), R.id.bt_upload);
        waitFor("video page", () -> holder.getTopFragment() instanceof ChallengeUploadVideoFragment);
    }

    @Test
    public void tooFewPiecesRefused() {
        // Only one piece of the third challenge, which needs eight.
        setUser("phone=" + DEMO_PHONE + "&pieces.3=1");
        MainActivity main = startLoggedIn();
        FragmentHolderActivity holder = openChallenge(main, 2);
        assertEquals("任务拼图数量:  1/8", text(holder.getTopFragment().getView(), R.id.tv_need));
        click(holder.getTopFragment().getView(), R.id.bt_upload);
        // The detail page stays, and a toast refuses the upload.
        waitFor("toast", () -> "碎片不齐".equals(lastToast()));
        assertTrue(holder.getTopFragment() instanceof ChallengeDetailFragment);

        // left before the detail's answers arrive: they find the screen gone
        click(((RecyclerView) main.findViewById(R.id.recy_challenge)).findViewHolderForAdapterPosition(2).itemView, R.id.iv_img);
        // Built with create and start only, so the page never resumes; the back tap and destroy
        // happen while its requests may still be out.
        ActivityController<FragmentHolderActivity> left = Robolectric.buildActivity(FragmentHolderActivity.class,
                shadowOf(main).getNextStartedActivity()).create().start();
        assertTrue(left.get().getTopFragment().getView().findViewById(R.id.iv_back).performClick());
        left.pause().stop().destroy();
        // Lets the answers land on the destroyed screen inside this test; the test fails if
        // handling them throws.
        settle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void papersInUploadTheVideoOnce() {
        // pieces.2=5 gives the second challenge five pieces, enough for its upload.
        setUser("phone=" + DEMO_PHONE + "&pieces.2=5");
        MainActivity main = startLoggedIn();
        // Posts the papers straight to the server with the session fields, so this test starts at
        // the video form.
        JsonObject papers = backend("userchallenge/qsave", session() + "&c.challenges=2&c.isagree=1");
        assertEquals("200", papers.get("code").getAsString());
        FragmentHolderActivity holder = openChallenge(main, 1);
        click(holder.getTopFragment().getView(), R.id.bt_upload);
        waitFor("video page", () -> holder.getTopFragment() instanceof ChallengeUploadVideoFragment);
        View form = holder.getTopFragment().getView();
        // The checks run in order: slogan, cover, video, agreement.
        commitExpecting(form, "请输入挑战宣言...");
        type(form, R.id.et_title, "我一定不笑");
        commitExpecting(form, "请上传封面图");
        click(form, R.id.btn_send_pic);
        pickAndCrop(holder, "cover.png");
        // This form shows image_temp.jpg, not the picked file's name as the papers form did.
        assertEquals("image_temp.jpg", text(form, R.id.et_pic));
        assertNotNull(((ImageView) form.findViewById(R.id.iv_show)).getDrawable());
        commitExpecting(form, "请上传挑战视频");
        click(form, R.id.btn_send_video);
        // The video pick goes through a chooser intent; its result carries a file Uri of the
        // copied video.
        ShadowActivity.IntentForResult chooser = shadowOf(holder).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        File video = write(new File(holder.getCacheDir(), "smile.mp4"), "video.mp4");
        shadowOf(holder).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        assertEquals("smile.mp4", text(form, R.id.et_video));
        View agree = form.findViewById(R.id.cb_agreement);
        // The agreement box starts checked: one tap unchecks it and the commit is refused, and a
        // second tap checks it again.
        agree.performClick();
        commitExpecting(form, "请先同意挑战协议");
        agree.performClick();
        click(form, R.id.btn_commit);
        waitFor("video sent", () -> holder.getTopFragment() instanceof ChallengeDetailFragment);
        waitFor("toast", () -> "视频上传成功，请等待审核".equals(lastToast()));
        click(holder.getTopFragment().getView(), R.id.bt_upload);
        // Once a video is in, the same button only answers with a toast saying it was already
        // uploaded.
        waitFor("toast", () -> "您已上传过挑战视频，请等待审核".equals(lastToast()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void turnedVideoFormAsksForTheVideoAgain() {
        // another user, whose papers for the same challenge are in
        String phone = "13900139000";
        // A second phone, with its own five pieces of the second challenge.
        setUser("phone=" + phone + "&pieces.2=5");
        MainActivity main = startLoggedIn(phone);
        // Its papers are posted directly, as in papersInUploadTheVideoOnce, which leads straight
        // to the video form.
        assertEquals("200", backend("userchallenge/qsave", session() + "&c.challenges=2&c.isagree=1").get("code").getAsString());
        FragmentHolderActivity holder = openChallenge(main, 1);
        click(holder.getTopFragment().getView(), R.id.bt_upload);
        waitFor("video page", () -> holder.getTopFragment() instanceof ChallengeUploadVideoFragment);
        View form = holder.getTopFragment().getView();
        type(form, R.id.et_title, "我一定不笑");
        click(form, R.id.btn_send_pic);
        pickAndCrop(holder, "cover.png");
        click(form, R.id.btn_send_video);
        File video = write(new File(holder.getCacheDir(), "smile.mp4"), "video.mp4");
        // The chooser intent is taken and answered in one step with the copied video.
        shadowOf(holder).receiveResult(shadowOf(holder).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(video)));
        // the screen turns: the video's name shows again, but the video itself is to be picked anew
        ActivityController<FragmentHolderActivity> turn = ReflectionHelpers.getField(shadowOf(holder), "controller");
        View again = turn.recreate().get().getTopFragment().getView();
        assertEquals("smile.mp4", text(again, R.id.et_video));
        commitExpecting(again, "请上传挑战视频");
    }

    // ---- helpers ----

    private static void tab(MainActivity main, int id) {
        // Taps a bottom tab by id on the main window.
        click(root(main), id);
    }

    private static double d(JsonObject o, String k) {
        // Parsing through a string accepts counters the server sends as numbers or as strings,
        // e.g. 100 or "100.0".
        return Double.parseDouble(o.get(k).getAsString());
    }

    private static void commitExpecting(View form, String toast) {
        click(form, R.id.btn_commit);
        assertEquals(toast, lastToast());
    }

    private static FragmentHolderActivity openChallenge(MainActivity main, int position) {
        tab(main, R.id.btn_index4);
        RecyclerView list = (RecyclerView) fragment(main, ChallengeFragment.class).getView().findViewById(R.id.recy_challenge);
        // Waits for all three challenges and a laid-out row before scrolling.
        waitFor("challenges", () -> list.getAdapter().getItemCount() == 3 && list.getChildCount() > 0);
        list.scrollToPosition(position);
        // Idles after scrolling so the target position has a view holder to click.
        idle();
        click(list.findViewHolderForAdapterPosition(position).itemView, R.id.iv_img);
        FragmentHolderActivity holder = follow(main, FragmentHolderActivity.class);
        assertTrue(holder.getTopFragment() instanceof ChallengeDetailFragment);
        return holder;
    }

    /** Waits for the chest's answer and its animation, returning the frames shown, until the prize shows. */
    private static List<Integer> awaitPrize() {
        List<Integer> frames = new ArrayList<>();
        waitFor("prize", () -> {
            Dialog d = latestDialog();
            ImageView anim = d == null ? null : (ImageView) d.findViewById(R.id.iv_animate);
            // Nothing is recorded until the newest dialog has its animation view and is showing.
            if (anim == null || !d.isShowing()) {
                return false;
            }
            int id = resId(anim);
            // A frame counts only while the animation layout is visible and a drawable is set, and
            // only when it differs from the last one recorded; e.g. tong1 seen on two checks in a
            // row is recorded once.
            if (d.findViewById(R.id.layout_animate).getVisibility() == View.VISIBLE && id != 0
                    && (frames.isEmpty() || frames.get(frames.size() - 1) != id)) {
                frames.add(id);
            }
            // Done when the result layout shows; the frames seen up to then are returned.
            return d.findViewById(R.id.layout_result).getVisibility() == View.VISIBLE;
        });
        return frames;
    }

    private static int resId(ImageView view) {
        Drawable d = view.getDrawable();
        // Returns 0 when the view shows nothing, otherwise the resource id the drawable was
        // created from; color treats only positive ids as resource pictures.
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    /** The seed picture the view shows, named by its colour; null while it shows none (yet). */
    private static String color(ImageView view) {
        Drawable d = view.getDrawable();
        // A resource picture, such as the closed chest, is not a seed picture, so it also yields
        // null.
        if (d == null || resId(view) > 0) {
            return null;
        }
        int c = shownColor(view);
        int best = 0;
        // Finds the nearest of the five colours, keeping the earlier one on a tie.
        for (int i = 1; i < COLORS.length; i++) {
            best = distance(c, COLORS[i]) < distance(c, COLORS[best]) ? i : best;
        }
        // A colour is accepted only within a distance of 48; e.g. a pixel 10 off in each channel
        // from 0x808080 scores 30 and is gray, while one 20 off in each scores 60 and gives null.
        return distance(c, COLORS[best]) < 48 ? NAMES[best] : null;
    }

    private static int distance(int a, int b) {
        int sum = 0;
        for (int shift = 0; shift < 24; shift += 8) {
            // Adds the absolute differences of the blue, green and red bytes (shifts 0, 8 and 16).
            sum += Math.abs((a >> shift & 0xff) - (b >> shift & 0xff));
        }
        return sum;
    }

    /** Chooses the album in the picture dialog, plays the album (a picture file) and the crop app (writes its output, returns no intent). */
    private static void pickAndCrop(Activity activity, String name) {
        assertTrue(latestDialog().findViewById(R.id.tv_album).performClick());
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The pick must ask for the media store's images; the answer is a file Uri of a copied
        // red.png.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        File picked = write(new File(activity.getCacheDir(), name), "red.png");
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        // The app then starts a crop on the picked file; its EXTRA_OUTPUT Uri says where the crop
        // app would write.
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(Uri.fromFile(picked), crop.intent.getData());
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes yellow.png there, so what the form later shows comes from the crop output, not
        // from the picked red file.
        write(new File(out.getPath()), "yellow.png");
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
    }

    private static File write(File file, String resource) {
        // Creates the parent folders, e.g. the crop output's folder.
        file.getParentFile().mkdirs();
        // Copies from StubServer's files resource folder; a missing resource gives a null stream
        // and a NullPointerException.
        try (InputStream in = StubServer.class.getResourceAsStream("files/" + resource);
             OutputStream out = new FileOutputStream(file)) {
            out.write(in.readAllBytes());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }
}
