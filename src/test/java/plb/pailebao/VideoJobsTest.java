/*
 * Covers the home video list against the stub backend: paid videos behind a ticket dialog, web
 * videos, pictures, ad rows, likes and shares. Most tests register a fresh user with
 * startAsNewUser, so no video has been read and tickets and coins start from the seed. The phone
 * field then points number() and setUser at that user. Items are found by their bean text in the
 * adapter data through data() and item(), and the backend is read after each action to check
 * tickets (allcount) and coins (user_golds). ShareAction.lastOpened captures the share panel, so
 * its listener can be fired as if a platform had answered.
 */
package plb.pailebao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import plb.pailebao.activity.MainActivity;
import plb.pailebao.activity.MyCollectionActivity;
import plb.pailebao.activity.PicPlayActivity;
import plb.pailebao.activity.VideoPlayActivity;
import plb.pailebao.activity.WebVideoActivity;
import plb.pailebao.model.VideoListResp;
import stubserver.StubServer;

/** Watching videos and pictures, ads and outside links, likes, shares, from the home list. */
public class VideoJobsTest extends AppTestBase {
    /**
     * A counter seeded from the clock, modulo 100000, and raised before each registration. Each
     * new user gets its own phone, e.g. 42 becomes the 8-digit suffix 00000043.
     */
    private static int phones = (int) (System.currentTimeMillis() % 100000);

    /**
     * DEMO_PHONE until startAsNewUser replaces it, so number() and setUser must be called after
     * the user is chosen.
     */
    private String phone = DEMO_PHONE;

    // A paid unread video asks first; "no" leaves it, "yes" takes a ticket and plays the .mp4 with its reward.
    @Test
    public void paidVideoAsksThenPlaysWithReward() {
        MainActivity main = startAsNewUser();
        RecyclerView list = homeList(main);
        int tickets = number("allcount");
        int golds = number("user_golds");

        View item = item(list, "街头整蛊（付费，有广告）");
        assertTrue(texts(item).contains("未阅"));
        // idle() runs the click's work so the buy dialog is showing before latestDialog() is read.
        item.performClick();
        idle();
        Dialog ask = latestDialog();
        assertTrue(ask.isShowing());
        assertTrue(texts(root(ask)).contains("观看此视频需要1张观影券"));
        // "no" closes the dialog, starts no activity and keeps every ticket.
        click(root(ask), R.id.no);
        assertFalse(askShowing());
        assertNull(shadowOf(main).peekNextStartedActivity());
        assertEquals(tickets, number("allcount"));

        item(list, "街头整蛊（付费，有广告）").performClick();
        idle();
        // "yes" spends one ticket and plays the item's .mp4 in VideoPlayActivity.
        click(root(latestDialog()), R.id.yes);
        VideoPlayActivity play = awaitStart(main, VideoPlayActivity.class);
        assertEquals(FILES + "video.mp4", play.getIntent().getStringExtra("VideoText"));
        assertEquals(tickets - 1, number("allcount"));
        // Watching pays 10 coins, shown by a dialog whose image was created from rewardglod10.
        waitFor("the reward", () -> number("user_golds") == golds + 10);
        waitFor("the reward dialog", () -> latestDialog() != null && latestDialog().isShowing());
        ImageView prize = (ImageView) latestDialog().findViewById(R.id.iv_result);
        assertEquals(R.drawable.rewardglod10, shadowOf(prize.getDrawable()).getCreatedFromResId());
        assertTrue(texts(item(list, "街头整蛊（付费，有广告）")).contains("已阅"));

        // read now: it plays without asking and without a ticket
        item(list, "街头整蛊（付费，有广告）").performClick();
        awaitStart(main, VideoPlayActivity.class);
        assertEquals(tickets - 1, number("allcount"));
    }

    // "Never ask again" is remembered; with no ticket left the server's message shows; another url plays in WebVideoActivity.
    @Test
    public void neverAskNoTicketAndWebVideo() {
        MainActivity main = startAsNewUser();
        RecyclerView list = homeList(main);
        int tickets = number("allcount");

        item(list, "办公室笑料（付费，无广告）").performClick();
        idle();
        // notip plays at once and remembers the choice, so the next paid item does not ask.
        click(root(latestDialog()), R.id.notip);
        awaitStart(main, VideoPlayActivity.class);
        settle();   // its reward comes before the coins are counted
        assertEquals(tickets - 1, number("allcount"));

        // Empties the tickets on the server, so the next paid video is refused by the server
        // itself.
        setUser("phone=" + phone + "&allcount=0");
        int golds = number("user_golds");
        // Channel index 2, out of the three channels homeList waits for.
        tap(channels(main).getChildAt(2));
        waitFor("the 动物 channel", () -> has(list, "猫咪的一天"));
        item(list, "猫咪的一天").performClick();
        // No dialog appears, because notip was chosen; only the server's toast does, and no
        // activity starts.
        waitFor("the server's message", () -> "观影券不足，请先购买观影券".equals(lastToast()));
        assertFalse(askShowing());
        assertNull(shadowOf(main).peekNextStartedActivity());
        assertEquals(0, number("allcount"));

        tap(channels(main).getChildAt(0));
        waitFor("the 搞笑 channel", () -> has(list, "外站热门视频"));
        View link = item(list, "外站热门视频");
        assertTrue(texts(link).contains("点击跳转即送1枚金币"));
        link.performClick();
        // An item whose url is not an .mp4 opens WebVideoActivity, which loads the page in its
        // WebView and pays 1 coin.
        WebVideoActivity web = awaitStart(main, WebVideoActivity.class);
        WebView page = (WebView) web.findViewById(R.id.webview);
        assertEquals(FILES + "page.html", shadowOf(page).getLastLoadedUrl());
        waitFor("the reward", () -> number("user_golds") == golds + 1);
    }

    // A picture item opens PicPlayActivity with its picture, an ad banner below it that opens its ad, and the reward.
    @Test
    public void pictureOpensPicPlay() {
        MainActivity main = startLoggedIn();
        RecyclerView list = homeList(main);
        int golds = number("user_golds");

        item(list, "今日趣图").performClick();
        PicPlayActivity pic = awaitStart(main, PicPlayActivity.class);
        assertEquals(FILES + "blue.png", pic.getIntent().getStringExtra("VideoText"));
        waitFor("the reward", () -> number("user_golds") == golds + 1);
        waitFor("the reward dialog", () -> latestDialog() != null && latestDialog().isShowing());
        ImageView prize = (ImageView) latestDialog().findViewById(R.id.iv_result);
        assertEquals(R.drawable.rewardglod1, shadowOf(prize.getDrawable()).getCreatedFromResId());

        // The banner's first child is its ViewPager; the wait needs its adapter to hold 5 pages.
        ViewPager pager = (ViewPager) ((ViewGroup) pic.findViewById(R.id.banner)).getChildAt(0);
        waitFor("the ad banner", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 5);
        View banner = pager.getChildAt(0);
        // A click on the banner's first page opens the ad's link as a VIEW intent.
        assertTrue(banner.performClick());
        Intent open = shadowOf(pic).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(FILES + "page.html", open.getDataString());

        // the banner takes a strip below the picture, which shows; a tap on the picture's middle closes the screen
        View shown = pic.findViewById(R.id.pic);
        waitFor("the picture", () -> ((ImageView) shown).getDrawable() != null);
        Rect picture = new Rect();
        Rect ads = new Rect();
        shown.getGlobalVisibleRect(picture);
        pic.findViewById(R.id.banner).getGlobalVisibleRect(ads);
        // The picture must be taller than the banner and must not overlap it.
        assertTrue(picture.height() > ads.height() && !Rect.intersects(picture, ads));
        View window = pic.getWindow().getDecorView();
        // A down and then an up at the picture's centre make a tap through the window. The screen
        // finishes without starting the ad, which shows the tap missed the banner.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            window.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, picture.centerX(), picture.centerY(), 0));
        }
        idle();
        assertTrue(pic.isFinishing());
        assertNull(shadowOf(pic).getNextStartedActivity());
    }

    // The ad after every fifth item opens its link in a browser intent.
    @Test
    public void adItemOpensBrowser() {
        MainActivity main = startLoggedIn();
        RecyclerView list = homeList(main);
        SwipeToLoadLayout pull = (SwipeToLoadLayout) main.findViewById(R.id.swipeToLoadLayout);
        // Each poll either finds an ad (type 4) at row 5 or pulls to refresh again, so the wait
        // lasts until a load places one there.
        waitFor("an ad after the fifth item", () -> {
            if (data(list).size() > 5 && data(list).get(5).getItemType() == 4) {
                return true;
            }
            pull.setRefreshing(true);
            return false;
        });
        View ad = itemAt(list, 5);
        assertNotNull(ad.findViewById(R.id.iv_ad));
        // The ad's link arrives after the row is shown, so the click waits for it.
        waitFor("the ad's link", () -> data(list).get(5).getVideo_url() != null);
        ad.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(FILES + "page.html", open.getDataString());

        // with no picture ad left on the backend, a new ad row stays empty
        settle(main);
        try {
            // Marks ads 1 to 6 as having no picture. The finally block restores them even when an
            // assertion fails, so later tests still get picture ads.
            for (int i = 1; i <= 6; i++) {
                StubServer.control("ad?ids=" + i + "&advertise_type=none");
            }
            pull.setRefreshing(true);
            settle(main);
            assertEquals(4, data(list).get(5).getItemType());
            // Binding row 5 starts its ad load; with no picture ad left, its url stays null.
            itemAt(list, 5);
            settle(main);
            assertNull(data(list).get(5).getVideo_url());
        } finally {
            for (int i = 1; i <= 6; i++) {
                StubServer.control("ad?ids=" + i + "&advertise_type=pic");
            }
        }
    }

    // cb_collect likes and unlikes; MyCollectionActivity lists the likes, plays one, un-collects one.
    @Test
    public void collectAndCollection() {
        MainActivity main = startAsNewUser();
        RecyclerView list = homeList(main);

        // Three likes, then the third is undone, so the collection holds exactly two.
        collect(list, "街头整蛊（付费，有广告）", "收藏成功");
        collect(list, "办公室笑料（付费，无广告）", "收藏成功");
        collect(list, "看广告送金币（免费）", "收藏成功");
        collect(list, "看广告送金币（免费）", "已取消收藏");

        MyCollectionActivity likes = openCollection(main);
        RecyclerView rows = (RecyclerView) likes.findViewById(R.id.recycler);
        waitFor("the likes", () -> data(rows).size() == 2);
        assertTrue(has(rows, "街头整蛊（付费，有广告）"));
        assertTrue(has(rows, "办公室笑料（付费，无广告）"));

        int tickets = number("allcount");
        // iv_play in the collection asks with its own buy dialog, and "yes" spends one ticket.
        item(rows, "街头整蛊（付费，有广告）").findViewById(R.id.iv_play).performClick();
        idle();
        Dialog ask = latestDialog();
        assertTrue(texts(root(ask)).contains("确认购买视频吗"));
        click(root(ask), R.id.yes);
        awaitStart(likes, VideoPlayActivity.class);
        assertEquals(tickets - 1, number("allcount"));

        // Unliking there removes the row at once, and reopening the collection confirms the
        // backend kept one like.
        item(rows, "办公室笑料（付费，无广告）").findViewById(R.id.cb_collect).performClick();
        waitFor("the un-collect", () -> "已取消收藏".equals(lastToast()) && data(rows).size() == 1);
        idle();
        assertFalse(has(rows, "办公室笑料（付费，无广告）"));
        MyCollectionActivity again = openCollection(main);
        RecyclerView rows2 = (RecyclerView) again.findViewById(R.id.recycler);
        waitFor("the likes", () -> data(rows2).size() == 1);
        assertTrue(has(rows2, "街头整蛊（付费，有广告）"));
    }

    // Sharing from the collection (not for an original video), a share result brings the reward once.
    @Test
    public void shareFromCollectionAndHome() {
        MainActivity main = startAsNewUser();
        RecyclerView list = homeList(main);
        collect(list, "街头整蛊（付费，有广告）", "收藏成功");
        collect(list, "办公室笑料（付费，无广告）", "收藏成功");

        MyCollectionActivity likes = openCollection(main);
        RecyclerView rows = (RecyclerView) likes.findViewById(R.id.recycler);
        waitFor("the likes", () -> data(rows).size() == 2);
        ShareAction.lastOpened = null;
        // This item counts as an original video, so sharing is refused with a toast and no panel
        // opens.
        item(rows, "办公室笑料（付费，无广告）").findViewById(R.id.tv_share).performClick();
        idle();
        assertEquals("原创视频不能分享哦", lastToast());
        assertNull(ShareAction.lastOpened);

        int golds = number("user_golds");
        item(rows, "街头整蛊（付费，有广告）").findViewById(R.id.tv_share).performClick();
        ShareAction panel = ShareAction.lastOpened;
        assertEquals("开心TV，你的笑点你来选择。小伙伴们快来加入吧!", panel.getTitle());
        assertEquals(FILES + "video.mp4", panel.getTargetUrl());
        // Fires the panel's first listener as a finished share, which pays 2 coins.
        panel.getListeners()[0].onResult(SHARE_MEDIA.WEIXIN);
        waitFor("the share reward", () -> "分享成功，获得2枚金币".equals(lastToast()));
        assertEquals(golds + 2, number("user_golds"));

        // From the home list: share and invite panels; a second share of the same video brings nothing
        likes.finish();
        tap(main.findViewById(R.id.btn_index0));
        View item = item(list, "街头整蛊（付费，有广告）");
        item.findViewById(R.id.btn_invite1).performClick();
        assertEquals("开心TV，你的笑点你来选择。你的好友邀请你赶快加入！", ShareAction.lastOpened.getTitle());
        assertEquals("http://203.0.113.10/plp/inviteFirend.jsp", ShareAction.lastOpened.getTargetUrl());
        item.findViewById(R.id.btn_share1).performClick();
        panel = ShareAction.lastOpened;
        assertEquals("开心TV，你的笑点你来选择。小伙伴们快来加入吧!", panel.getTitle());
        assertEquals("美女撩骚、街头整蛊、动物搞笑、笑傲舞林、鲜肉放电等等栏目，总有一款适合您！", panel.getText());
        assertEquals("http://203.0.113.10/plp/share.jsp", panel.getTargetUrl());
        panel.getListeners()[0].onResult(SHARE_MEDIA.QQ);
        // The same video shared again from the home list brings a message instead of coins.
        waitFor("the answer", () -> "该视频已领取过分享奖励".equals(lastToast()));
        // A different video pays again, so the coins total the start plus 2 plus 2.
        item(list, "外站热门视频").findViewById(R.id.btn_share1).performClick();
        ShareAction.lastOpened.getListeners()[0].onResult(SHARE_MEDIA.SINA);
        waitFor("the share reward", () -> "分享成功，获得2枚金币".equals(lastToast()));
        assertEquals(golds + 4, number("user_golds"));
    }

    // ---- helpers ----

    /** Registers a new user through the backend (so no video is read yet), then the app's start logs in with it. */
    private MainActivity startAsNewUser() {
        // Pads the counter to 8 digits after the 137 prefix.
        phone = "137" + String.format("%08d", ++phones);
        assertEquals("200", backend("user/sendSms", "phone=" + phone).get("code").getAsString());
        // The stub server returns the SMS code it stored for this phone.
        String code = StubServer.control("sms?phone=" + phone);
        String form = "phone=" + phone + "&code=" + code + "&user_password=" + hash(DEMO_PASSWORD);
        assertEquals("200", backend("user/reg", form).get("code").getAsString());
        return startLoggedIn(phone);
    }

    private int number(String field) {
        // Parsed as a double and then truncated, so a value such as "12.0" reads as 12.
        return (int) Double.parseDouble(serverUser("phone=" + phone).get(field).getAsString());
    }

    private MyCollectionActivity openCollection(MainActivity main) {
        tap(main.findViewById(R.id.btn_index5));
        View mine = main.findViewById(R.id.tv_collect);
        mine.performClick();
        return follow(main, MyCollectionActivity.class);
    }

    private static ViewGroup channels(MainActivity main) {
        return (ViewGroup) main.findViewById(R.id.mRadioGroup_content);
    }

    private static RecyclerView homeList(MainActivity main) {
        // the first page comes twice (the load and the refresh it starts): wait until the list has settled
        RecyclerView list = home(main);
        // The channel bar fills in with the list's load; waiting for all 3 channels covers both
        // answers.
        waitFor("the channels", () -> channels(main).getChildCount() == 3);
        return list;
    }

    @SuppressWarnings("unchecked")
    private static List<VideoListResp.ListBean> data(RecyclerView list) {
        return ((com.chad.library.adapter.base.BaseQuickAdapter<VideoListResp.ListBean>) list.getAdapter()).getData();
    }

    private static boolean has(RecyclerView list, String text) {
        for (VideoListResp.ListBean bean : data(list)) {
            if (text.equals(bean.getVideo_text())) {
                return true;
            }
        }
        return false;
    }

    /** The item view showing the text, scrolled into view as a user would. */
    private static View item(RecyclerView list, String text) {
        // Finds the bean by its text, binds its row with itemAt, and checks the row shows that
        // text. A missing item fails with its name.
        List<VideoListResp.ListBean> data = data(list);
        for (int i = 0; i < data.size(); i++) {
            if (text.equals(data.get(i).getVideo_text())) {
                View view = itemAt(list, i);
                assertTrue(texts(view).contains(text));
                return view;
            }
        }
        throw new AssertionError("no item " + text);
    }

    /** Taps the item's collect box and waits for the answer's toast. */
    private static void collect(RecyclerView list, String text, String toast) {
        // Clears earlier toasts, so a repeated answer such as a second like cannot match the
        // previous one's toast.
        ShadowToast.reset();
        item(list, text).findViewById(R.id.cb_collect).performClick();
        waitFor(toast, () -> toast.equals(lastToast()));
    }

    private static void tap(View view) {
        // The click must be handled, and idle() runs what it queued.
        assertTrue(view.performClick());
        idle();
    }

    /** Whether the buy dialog is up. */
    private static boolean askShowing() {
        // Only a dialog that is still showing and carries the ticket question counts.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && texts(root(dialog)).contains("观看此视频需要1张观影券")) {
                return true;
            }
        }
        return false;
    }
}
