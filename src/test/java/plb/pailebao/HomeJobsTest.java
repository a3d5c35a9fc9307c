/*
 * Robolectric tests that drive MainActivity through its bottom tabs, the home channel bar, the
 * MoreChannelActivity picker with its hot entries, and the paged home video list, and compare what
 * is shown with fixed expected lists. Each test starts a logged-in main screen, then dispatches
 * clicks, key and touch events and advances the main looper before it asserts. The private helpers
 * keep no state. visible finds the single shown fragment, back, pause, drag and reachEnd produce
 * input and the passing of time, items reads the list, and near compares colours.
 * videoListPagesWithAds changes the stub server's ad links and restores them in a finally block,
 * so later tests see the plain links again.
 */
package plb.pailebao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import plb.pailebao.activity.FragmentHolderActivity;
import plb.pailebao.activity.MainActivity;
import plb.pailebao.activity.MoreChannelActivity;
import plb.pailebao.fragment.BaseFragment;
import plb.pailebao.fragment.ChallengeFragment;
import plb.pailebao.fragment.HomeFragment;
import plb.pailebao.fragment.InviteBeforeFragment;
import plb.pailebao.fragment.MineFragment;
import plb.pailebao.fragment.OpenChestFragment;
import plb.pailebao.fragment.ShaiDanFragment;
import stubserver.StubServer;

/** The main tabs, the channels and hot apps, the home video list with its ads. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeJobsTest extends AppTestBase {
    /** The seed's pic ads 1-6 by the colour of their picture (red, green, blue, yellow, gray, red). */
    private static final int[] AD_COLORS = {0, 0xdc2828, 0x28b446, 0x285adc, 0xf0c828, 0x808080, 0xdc2828};
    /**
     * Expected descriptions of the first page in adapter order. The sixth entry is "AD" because
     * items reports any row without tv_desc that way, which matches an ad after every fifth item.
     */
    private static final List<String> PAGE1 = Arrays.asList("街头整蛊（付费，有广告）", "办公室笑料（付费，无广告）",
            "看广告送金币（免费）", "外站热门视频", "今日趣图", "AD");
    /**
     * The second page follows the same pattern: five videos, then one ad row.
     */
    private static final List<String> PAGE2 = Arrays.asList("动图一张", "舞林高手", "美妆广告", "街拍", "外站美女视频", "AD");
    /** The last page of all videos, which is also the whole 动物 channel. */
    private static final List<String> PAGE3 = Arrays.asList("猫咪的一天", "狗狗动图", "宠物粮广告");

    // The six tab buttons show their fragments; btn_invite2 in a video item opens Invite; back twice within 2 s exits.
    @Test
    public void tabsInviteFromItemAndBackTwice() {
        MainActivity main = startLoggedIn();
        View root = root(main);
        // tabs[i] pairs with shown[i]. The loop ends on btn_index0, so HomeFragment is visible
        // again for the list steps that follow.
        int[] tabs = {R.id.btn_index1, R.id.btn_index2, R.id.btn_index3, R.id.btn_index4, R.id.btn_index5, R.id.btn_index0};
        Class<?>[] shown = {InviteBeforeFragment.class, OpenChestFragment.class, ShaiDanFragment.class,
                ChallengeFragment.class, MineFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            click(root, tabs[i]);
            assertEquals(shown[i], visible(main).getClass());
        }

        RecyclerView list = home(main);
        View item = itemAt(list, 0);
        // btn_invite2 sits in the panel that btn_open reveals (ll_bottom, as videoListPagesWithAds
        // checks), so the item is opened before the invite button is clicked.
        click(item, R.id.btn_open);
        click(item, R.id.btn_invite2);
        assertEquals(InviteBeforeFragment.class, visible(main).getClass());

        // The first back press only shows the exit toast.
        back(main);
        assertEquals("再按一次退出程序", lastToast());
        // The pause sleeps the real thread for 2100 ms and then advances the looper. The gap
        // passes 2 s on either clock, so the next back press counts as a first press again and
        // must not finish the activity.
        pause(2100);
        back(main);
        assertFalse(main.isFinishing());
        // This press comes right after the previous one, inside the 2 s window, so the activity
        // finishes.
        back(main);
        assertTrue(main.isFinishing());

        // the system recreates the screen from its saved state (a rotation): one tab shows
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup();
        click(root(again.get()), R.id.btn_index5);
        settle();
        // After recreate, visible also asserts that only one BaseFragment is shown. The expected
        // one is HomeFragment, even though the Mine tab was selected before recreation.
        again.recreate();
        assertEquals(HomeFragment.class, visible(again.get()).getClass());
    }

    // Channel tabs from videotype/qindex (cached for the next start), a tab lists its channel; tv_more chooses a channel.
    @Test
    public void channelsListAndMoreChannel() {
        MainActivity main = startLoggedIn();
        RecyclerView list = home(main);
        ViewGroup channels = (ViewGroup) main.findViewById(R.id.mRadioGroup_content);
        // The tabs are filled in from the server's answer, so the test polls instead of asserting
        // straight away.
        waitFor("the channel tabs", () -> texts(channels).equals(Arrays.asList("搞笑", "美女", "动物")));

        // Tab index 1 is the second channel. Its list is PAGE2 without the trailing ad row.
        channels.getChildAt(1).performClick();
        settle(main);
        assertEquals(Arrays.asList("舞林高手", "美妆广告", "街拍", "外站美女视频"), items(list));

        click(root(main), R.id.tv_more);
        // tv_more starts an activity for a result. The test builds MoreChannelActivity itself from
        // the captured intent and later hands its result back through receiveResult.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MoreChannelActivity.class.getName(), request.intent.getComponent().getClassName());
        MoreChannelActivity more = Robolectric.buildActivity(MoreChannelActivity.class, request.intent).setup().get();
        RecyclerView grid = (RecyclerView) more.findViewById(R.id.recy_more);
        assertEquals(Arrays.asList("搞笑", "美女", "动物"), texts(grid));
        // The grid marks the channel that is current in the main screen, index 1 here, as pressed.
        assertTrue(grid.getChildAt(1).findViewById(R.id.btn_channel).isPressed());
        grid.getChildAt(2).findViewById(R.id.btn_channel).performClick();
        assertTrue(more.isFinishing());
        // This delivers the picker's result code and intent to the main activity, as the system
        // would when the picker finishes.
        shadowOf(main).receiveResult(request.intent, shadowOf(more).getResultCode(), shadowOf(more).getResultIntent());
        idle();
        settle(main);
        // The third channel's list equals PAGE3, with no ad row because it has fewer than five
        // items.
        assertEquals(PAGE3, items(list));
        assertEquals(main.getResources().getColor(R.color.timepicker_toolbar_bg),
                ((TextView) channels.getChildAt(2)).getCurrentTextColor());

        // the next start shows the stored tabs before the server answers
        List<String> atStart = new ArrayList<>();
        // Only create runs here, so the lifecycle callback is registered before any fragment view
        // exists. onFragmentViewCreated then records the tabs present the moment the view is
        // built, before any looper idling lets a server answer in.
        ActivityController<MainActivity> next = Robolectric.buildActivity(MainActivity.class).create();
        next.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                atStart.addAll(texts(v.findViewById(R.id.mRadioGroup_content)));
            }
        }, false);
        // The remaining lifecycle steps run without idling the looper, so atStart can only hold
        // tabs that were available at view creation.
        next.start().postCreate(null).resume().visible();
        assertEquals(Arrays.asList("搞笑", "美女", "动物"), atStart);
    }

    // The four hot entries and `more` open ThirdAppFragment with their category's apps; download opens the app's url.
    @Test
    public void hotEntriesListThirdApps() {
        MainActivity main = startLoggedIn();
        ViewGroup channels = (ViewGroup) main.findViewById(R.id.mRadioGroup_content);
        // The test waits for all three tabs before opening the picker, so the picker has the
        // channel list to show.
        waitFor("the channel tabs", () -> channels.getChildCount() == 3);
        click(root(main), R.id.tv_more);
        MoreChannelActivity more = Robolectric.buildActivity(MoreChannelActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        View page = root(more);

        // The fifth entry, `more`, is expected to show the same title and apps as the first hot
        // entry.
        int[] entries = {R.id.tv_hot_1, R.id.tv_hot_2, R.id.tv_hot_3, R.id.tv_hot_4, R.id.more};
        List<List<String>> apps = Arrays.asList(Arrays.asList("开心相册", "开心天气"), Arrays.asList("开心消消乐", "极速飞车"),
                Arrays.asList("开心直播", "K歌直播"), Arrays.asList("开心理财", "记账本"), Arrays.asList("开心相册", "开心天气"));
        List<String> titles = Arrays.asList("热门应用", "热门游戏", "热门直播", "热门投资", "热门应用");
        for (int i = 0; i < entries.length; i++) {
            click(page, entries[i]);
            // Only the four hot entries are checked for their label, since titles.get(4) is the
            // page title for `more`, not its button text.
            if (i < 4) {
                assertEquals(titles.get(i), text(page, entries[i]));
            }
            FragmentHolderActivity holder = follow(more, FragmentHolderActivity.class);
            View apppage = root(holder);
            RecyclerView recycler = (RecyclerView) apppage.findViewById(R.id.recycler);
            waitFor("the apps", () -> recycler.getAdapter().getItemCount() > 0);
            // Once the adapter has items, another 100 ms of looper time lets the rows be laid out,
            // because getChildCount below counts only laid-out children.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals(titles.get(i), text(apppage, R.id.tv_text));
            List<String> names = new ArrayList<>();
            for (int k = 0; k < recycler.getChildCount(); k++) {
                names.add(text(recycler.getChildAt(k), R.id.name));
            }
            assertEquals(apps.get(i), names);
            if (i == 4) {
                // The second app of the `more` page is checked. Its download button must start an
                // ACTION_VIEW intent for FILES + "page.html".
                click(recycler.getChildAt(1), R.id.download);
                Intent open = shadowOf(holder).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, open.getAction());
                assertEquals(FILES + "page.html", open.getDataString());
            }
        }
    }

    // The list pages by pull-to-refresh, pull-up and reaching the end, with an ad after every fifth item; the header
    // and footer show the ad they are handed and open that ad's link; an item's panel opens and closes.
    @Test
    public void videoListPagesWithAds() {
        // Each ad N gets a click URL of page.html?ad=N (%3F and %3D are the URL-encoded ? and =).
        // An opened link therefore names the ad it came from.
        for (int ad = 1; ad <= 6; ad++) {
            StubServer.control("ad?ids=" + ad + "&advertise_clickurl=page.html%3Fad%3D" + ad);
        }
        try {
            MainActivity main = startLoggedIn();
            RecyclerView list = home(main);
            View swipe = main.findViewById(R.id.swipeToLoadLayout);
            View header = main.findViewById(R.id.swipe_refresh_header);
            assertEquals(PAGE1, items(list));

            // Each of the three refreshes reloads the same first page. The header may be handed a
            // different ad each time, and every time its picture must match the ad its tap opens.
            for (int pull = 0; pull < 3; pull++) {
                list.scrollToPosition(0);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                // The drag starts at y 50 and moves down by three header heights, far enough to
                // pass the refresh threshold.
                drag(swipe, 50, 50 + 3 * header.getHeight());
                settle(main);
                assertShowsWhatItOpens(main, header, (ImageView) header.findViewById(R.id.iv_ad));
            }
            assertEquals(PAGE1, items(list));

            View footer = main.findViewById(R.id.swipe_load_more_footer);
            // The next video/qindex request is made to fail. The toast and the unchanged list
            // confirm it. The repeated pull-up afterwards succeeds and appends PAGE2, so the
            // failure affects only that one request.
            StubServer.control("down?op=video/qindex");
            drag(swipe, 300, 300 - 3 * footer.getHeight());
            settle(main);
            assertEquals("网络异常，请重试", lastToast());
            assertEquals(PAGE1, items(list));
            drag(swipe, 300, 300 - 3 * footer.getHeight());
            settle(main);
            List<String> twoPages = new ArrayList<>(PAGE1);
            twoPages.addAll(PAGE2);
            assertEquals(twoPages, items(list));
            assertShowsWhatItOpens(main, footer, (ImageView) footer.findViewById(R.id.iv_ad_footer));

            List<String> all = new ArrayList<>(twoPages);
            all.addAll(PAGE3);
            // The first scroll to the end appends PAGE3. The second finds no more data, shows the
            // end toast and leaves the item count unchanged, so nothing is appended twice.
            reachEnd(main, list);
            assertEquals(all, items(list));
            reachEnd(main, list);
            assertEquals("没有更多了...", lastToast());
            assertEquals(all.size(), list.getAdapter().getItemCount());

            View item = itemAt(list, 0);
            click(item, R.id.btn_open);
            // btn_open swaps the item's panels: ll_top hides and ll_bottom shows. btn_close
            // reverses this.
            assertEquals(View.GONE, item.findViewById(R.id.ll_top).getVisibility());
            assertEquals(View.VISIBLE, item.findViewById(R.id.ll_bottom).getVisibility());
            assertTrue(texts(item).containsAll(Arrays.asList("分享得金币", "邀请好友", "收起")));
            click(item, R.id.btn_close);
            assertEquals(View.VISIBLE, item.findViewById(R.id.ll_top).getVisibility());
            assertEquals(View.GONE, item.findViewById(R.id.ll_bottom).getVisibility());
        } finally {
            // Every ad's link is reset to plain page.html, even when an assertion above failed.
            for (int ad = 1; ad <= 6; ad++) {
                StubServer.control("ad?ids=" + ad + "&advertise_clickurl=page.html");
            }
        }
    }

    /** A tap on the header or footer opens ad N's link, and its picture is ad N's. */
    private static void assertShowsWhatItOpens(MainActivity main, View view, ImageView picture) {
        assertTrue(view.performClick());
        // The started intent's data is the ad's link. The digits after the first '=' give the ad
        // number N.
        String link = shadowOf(main).getNextStartedActivity().getDataString();
        assertTrue(link, link.startsWith(FILES + "page.html?ad="));
        // The number indexes AD_COLORS directly, which is why slot 0 is unused. For example, a
        // link ending in ?ad=3 expects 0x285adc.
        int expected = AD_COLORS[Integer.parseInt(link.substring(link.indexOf('=') + 1))];
        // The picture loads asynchronously, so the test polls until a drawable is present and its
        // colour is near the expected one.
        waitFor("the picture of the ad it opens, " + link, () -> picture.getDrawable() != null && near(shownColor(picture), expected));
    }

    private static BaseFragment visible(MainActivity main) {
        // Idling first applies pending fragment transactions. The loop then fails if two
        // BaseFragments are added and not hidden, and returns null if none is.
        idle();
        BaseFragment shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof BaseFragment && f.isAdded() && !f.isHidden()) {
                assertEquals(null, shown);
                shown = (BaseFragment) f;
            }
        }
        return shown;
    }

    private static void back(MainActivity main) {
        // Only an ACTION_DOWN back event is dispatched. The idle afterwards runs any work the key
        // posted, such as the toast that lastToast reads.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt is turned into a test failure instead of cutting the pause short
            // without notice.
            throw new AssertionError(e);
        }
        // After the real sleep, 100 ms of looper time runs any delayed tasks that are now due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Scrolls from the top to the last item as a fling would, so the list comes to rest at its end. */
    private static void reachEnd(MainActivity main, RecyclerView list) {
        // Starting from the top makes every call scroll the same distance. A smooth scroll to the
        // last position then crosses the whole list, and 3 s of looper time lets it come to rest
        // and start any load-more.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        settle(main);
    }

    private static void drag(View view, float fromY, float toY) {
        // All events share downTime t and are spaced 10 ms apart, with x fixed at 100. Move s is
        // at fromY + (toY - fromY) * s / 10; for a drag from 50 to 350, move 4 is at 170. UP comes
        // at t + 110, 10 ms after the last move.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int s = 1; s <= 10; s++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + s * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * s / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 100, toY, 0));
        idle();
    }

    /** Each item's description as shown, "AD" for an ad. */
    private static List<String> items(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each adapter position is read through itemAt, not only the currently attached
            // children. A row without tv_desc counts as an ad.
            TextView desc = (TextView) itemAt(list, i).findViewById(R.id.tv_desc);
            out.add(desc == null ? "AD" : desc.getText().toString());
        }
        return out;
    }

    private static boolean near(int a, int b) {
        // Shifts 0, 8 and 16 compare the blue, green and red bytes, and alpha is ignored. Each
        // channel may differ by at most 24. For example, 0xdc2828 and 0xd02a20 differ by 8, 2 and
        // 12, so they count as near.
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs(((a >> shift) & 0xff) - ((b >> shift) & 0xff)) > 24) {
                return false;
            }
        }
        return true;
    }
}
