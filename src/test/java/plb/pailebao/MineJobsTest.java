/*
 * Drives the Mine tab of MainActivity against the stub backend as the demo user. It checks that
 * each screen reached from the tab shows what the backend holds, and that the tab's payments,
 * package purchases, card exchanges, contact dialogs and settings change the backend as they
 * should. Every test begins with mine(), which logs in, opens the tab and waits for the server's
 * coin count, so later reads of the screen do not race the first load. open() then clicks through
 * to a child activity. Expected values are read fresh from the server through user() and money(),
 * and tests that change the user with setUser put the changed field back at the end.
 */
package plb.pailebao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.ScrollView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.beecloud.BCPay;
import plb.pailebao.activity.AccountGuanYQActivity;
import plb.pailebao.activity.AccountManagerActivity;
import plb.pailebao.activity.AccountPayActivity;
import plb.pailebao.activity.AccountRechargeActivity;
import plb.pailebao.activity.MainActivity;
import plb.pailebao.activity.SettingsActivity;
import plb.pailebao.activity.h5.AccountCoinActivity;
import plb.pailebao.activity.h5.AccountJuanActivity;
import plb.pailebao.activity.h5.AccountPicActivity;
import plb.pailebao.activity.h5.MyCardActivity;
import stubserver.StubServer;

/** The Mine tab's jobs, from the app's start as the demo user. */
public class MineJobsTest extends AppTestBase {

    /**
     * Set by mine(); the tests and contactByQqOrWechat use it, so mine() must run before anything
     * that reads it.
     */
    private MainActivity main;

    /** The app's start, then the Mine tab once user/qview has filled it; returns the tab's view. */
    private View mine() {
        main = startLoggedIn();
        // btn_index5 is the Mine tab's button in MainActivity's bottom bar.
        click(root(main), R.id.btn_index5);
        // findViewById only finds tv_settings once the tab's view is inflated; its root view
        // covers the whole window, so texts() can search everything the tab shows.
        View root = main.findViewById(R.id.tv_settings).getRootView();
        // The coin count appears with a "个" suffix, e.g. 120 golds → "120个". That text only
        // appears after the server's answer is bound, so it marks the end of the first load.
        String coins = user("user_golds") + "个";
        waitFor("my page", () -> texts(root).contains(coins));
        settle();   // the tab's own refreshes of the user
        return root;
    }

    /** Clicks a view of the screen and follows the activity it starts. */
    private static <T extends Activity> T open(Activity from, int id, Class<T> type) {
        // follow() takes the activity that the click started, so the click must start exactly one
        // activity of the given type.
        click(root(from), id);
        return follow(from, type);
    }

    private static List<String> screen(Activity activity) {
        return texts(root(activity));
    }

    /**
     * Waits for the text and, on timeout, rethrows with the screen's texts added so the failure
     * shows what was actually shown.
     */
    private static void awaitText(Activity activity, String text) {
        try {
            waitFor(text, () -> screen(activity).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " on " + screen(activity));
        }
    }

    private static void awaitToast(String text) {
        waitFor("toast " + text, () -> text.equals(lastToast()));
    }

    /**
     * Asks the server on every call rather than caching, so reads made after a payment or purchase
     * see the new values.
     */
    private static String user(String field) {
        return serverUser("phone=" + DEMO_PHONE).get(field).getAsString();
    }

    private static double money() {
        return Double.parseDouble(user("user_money"));
    }

    /**
     * Formats an amount the way the screen shows it: whole amounts lose their decimals, so 25.0 →
     * "25元" while 25.5 → "25.5元". Math.rint equals the value only when it is whole.
     */
    private static String yuan(double value) {
        return (value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value)) + "元";
    }

    @Test
    public void myPageShowsTheUserAndRefreshesOnResume() {
        View root = mine();
        JsonObject u = serverUser("phone=" + DEMO_PHONE);
        List<String> shown = texts(root);
        assertTrue(shown.contains(u.get("user_name").getAsString()));
        // The phone is expected masked in its middle digits, not shown in full.
        assertTrue(shown.contains("138****8000"));
        assertTrue(shown.contains(yuan(u.get("user_money").getAsDouble())));
        assertTrue(shown.contains(u.get("allcount").getAsString() + "张"));
        assertTrue(shown.contains(u.get("suipian").getAsString() + "枚"));
        ImageView photo = root.findViewById(R.id.civ_photo);
        waitFor("photo", () -> photo.getDrawable() != null);

        // Raises the server's coins by 7, then pauses and resumes MainActivity so its onResume
        // reload shows the new count; e.g. 120 becomes "127个". The last line restores the seed
        // value.
        int coins = u.get("user_golds").getAsInt();
        setUser("phone=" + DEMO_PHONE + "&user_golds=" + (coins + 7));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        waitFor("refreshed coins", () -> texts(root).contains((coins + 7) + "个"));
        setUser("phone=" + DEMO_PHONE + "&user_golds=" + coins);
    }

    /**
     * A small 320dp screen, so that scrolling to the bottom of the ScrollView below has somewhere
     * to go.
     */
    @Test
    @Config(qualifiers = "w320dp-h320dp")
    public void accountPayShowsBalanceRecordsAndPagesAtTheBottom() {
        mine();
        AccountPayActivity pay = open(main, R.id.ll_account_pay, AccountPayActivity.class);
        assertTrue(screen(pay).contains(yuan(money())));
        awaitText(pay, "充值20元");
        ScrollView ss = pay.findViewById(R.id.ss);
        // Scrolling to the full child height reaches the bottom, which asks for the next page; the
        // backend has none, so the end-of-data toast appears.
        ss.scrollTo(0, ss.getChildAt(0).getHeight());
        awaitToast("没有更多数据了...");
    }

    @Test
    public void rechargeNeedsAmountAndWayThenPaysThroughThePaymentService() {
        mine();
        AccountPayActivity pay = open(main, R.id.ll_account_pay, AccountPayActivity.class);
        AccountRechargeActivity recharge = open(pay, R.id.btn_recharge, AccountRechargeActivity.class);
        double before = money();
        // The checks run in order: an empty amount is refused before a missing payment way is
        // checked.
        click(root(recharge), R.id.btn_next);
        awaitToast("金额不能为空");
        type(root(recharge), R.id.et_monmey, "8");
        click(root(recharge), R.id.btn_next);
        awaitToast("请选择支付方式");

        // Without setNextResult the BCPay stub reports failure. The channel must be "UN", and the
        // fee is sent in hundredths, so 8 → 800. The screen stays open and the balance is
        // unchanged.
        click(root(recharge), R.id.ll_unionpay);
        click(root(recharge), R.id.btn_next);
        awaitToast("支付失败");
        assertEquals("UN", BCPay.lastChannel);
        assertEquals(800, BCPay.lastBillTotalFee);
        assertFalse(recharge.isFinishing());
        assertEquals(before, money(), 0);

        // Only the next BCPay payment succeeds, here through ll_wechat with channel "WX".
        BCPay.setNextResult("SUCCESS");
        click(root(recharge), R.id.ll_wechat);
        click(root(recharge), R.id.btn_next);
        awaitToast("支付成功");
        assertEquals("WX", BCPay.lastChannel);
        StubServer.control("paid?bill=" + BCPay.lastBillNum);   // the payment service tells the backend
        // The balance grows by 8 only after the stub server is told the bill was paid. The app's
        // own success toast does not credit the backend.
        assertEquals(before + 8, money(), 0);
        assertTrue(recharge.isFinishing());
        // Hands the recharge screen's result back to AccountPayActivity, which reloads its balance
        // and records in response.
        returnResult(pay, recharge);
        awaitText(pay, yuan(before + 8));
        awaitText(pay, "充值8元");
    }

    @Test
    public void ticketPackageNeedsAWayAndPaysCashFromTheBalance() {
        mine();
        AccountPayActivity pay = open(main, R.id.ll_account_pay, AccountPayActivity.class);
        AccountGuanYQActivity buy = open(pay, R.id.tv_pay5, AccountGuanYQActivity.class);
        View screen = root(buy);
        // tv_pay5 opens the purchase screen with the five-yuan package, rb_taocan_5, already
        // chosen.
        assertTrue(((RadioButton) buy.findViewById(R.id.rb_taocan_5)).isChecked());
        click(screen, R.id.btn_next);
        awaitToast("请选择支付方式");

        String balance = user("user_money");
        int tickets = Integer.parseInt(user("allcount"));
        click(screen, R.id.ll_alipay);
        click(screen, R.id.btn_next);
        // The alipay attempt fails through the BCPay stub, and the ticket count stays as it was.
        awaitToast("支付失败");
        assertEquals("ALI", BCPay.lastChannel);
        assertFalse(buy.isFinishing());
        assertEquals(tickets, Integer.parseInt(user("allcount")));

        // A balance of 2 is below the package price of 5, so the cash payment is refused and no
        // tickets are added.
        setUser("phone=" + DEMO_PHONE + "&user_money=2");
        click(screen, R.id.ll_cash);
        click(screen, R.id.btn_next);
        awaitToast("余额不足，请先充值");
        assertEquals(tickets, Integer.parseInt(user("allcount")));

        // Restores the balance. ll_cash is still the chosen way, so clicking btn_next alone now
        // pays from the balance.
        setUser("phone=" + DEMO_PHONE + "&user_money=" + balance);
        click(screen, R.id.btn_next);
        awaitToast("成功购买五元套餐");
        // The five-yuan package adds 6 tickets and takes 5 from the balance, e.g. 12 tickets and
        // 20元 become 18 and "15元".
        assertEquals(tickets + 6, Integer.parseInt(user("allcount")));
        assertEquals(Double.parseDouble(balance) - 5, money(), 0);
        assertTrue(buy.isFinishing());
        returnResult(pay, buy);
        awaitText(pay, yuan(Double.parseDouble(balance) - 5));
        awaitText(pay, "余额购买五元套餐 -5元");
        // The ticket account is opened from MainActivity's tab, not from the payment screen.
        AccountJuanActivity juan = open(main, R.id.ll_account_juan, AccountJuanActivity.class);
        assertTrue(screen(juan).contains((tickets + 6) + "张"));
        awaitText(juan, "购买五元套餐 +6张观影券");
    }

    @Test
    public void ticketCoinAndPieceAccountsShowBalanceAndRecords() {
        mine();
        JsonObject u = serverUser("phone=" + DEMO_PHONE);
        AccountJuanActivity juan = open(main, R.id.ll_account_juan, AccountJuanActivity.class);
        assertTrue(screen(juan).contains(u.get("allcount").getAsString() + "张"));
        awaitText(juan, "购买一元套餐 +1张观影券");

        AccountCoinActivity coin = open(main, R.id.ll_account_coin, AccountCoinActivity.class);
        assertTrue(screen(coin).contains(u.get("user_golds").getAsString() + "个"));
        awaitText(coin, "邀请好友注册 +10金币");

        AccountPicActivity pic = open(main, R.id.ll_account_pic, AccountPicActivity.class);
        assertTrue(screen(pic).contains(u.get("suipian").getAsString() + "枚"));
        awaitText(pic, "一分钟不笑挑战");
        List<String> shown = screen(pic);
        // Row texts come in layout order, so the title's count sits two texts after it and another
        // value four after it. Both offsets depend on the row layout.
        int i = shown.indexOf("一分钟不笑挑战");
        assertEquals(u.getAsJsonObject("pieces").get("1").getAsString(), shown.get(i + 2));
        assertEquals("3", shown.get(i + 4));
    }

    @Test
    public void eCardsShowBalanceLimitAndExchange() {
        // Sets the phone card balance to 35 and the flow card balance to 0 before the start, so
        // the first kind shows "35.0元" and ll_e_card_2, which is last in the loop, shows "0.0元".
        setUser("phone=" + DEMO_PHONE + "&cards.phonemoney=35&cards.flowcount=0");
        mine();
        MyCardActivity card = open(main, R.id.tv_card, MyCardActivity.class);
        View screen = root(card);
        awaitText(card, "35.0元");
        awaitText(card, "电话充值卡累计金额满30.0即可提现");
        awaitText(card, "宝箱奖励电话充值卡 +35元");
        // ids and limits pair up by index. Each click switches the card kind and must show that
        // kind's cash-out threshold.
        int[] ids = {R.id.ll_e_card_3, R.id.ll_e_card_4, R.id.ll_e_card_5, R.id.ll_e_card_6, R.id.ll_e_card_2};
        String[] limits = {"国美电子卡累计金额满50.0", "苏宁电子卡累计金额满50.0", "京东电子卡累计金额满100.0",
                "天猫电子卡累计金额满100.0", "流量充值卡累计金额满20.0"};
        for (int i = 0; i < ids.length; i++) {
            click(screen, ids[i]);
            awaitText(card, limits[i] + "即可提现");
            settle();   // this kind's records too, before the next kind is chosen
        }
        assertTrue(screen(card).contains("0.0元"));
        // The last kind chosen has a balance of 0, so tv_change is refused with a toast instead of
        // a dialog.
        click(screen, R.id.tv_change);
        awaitToast("您的余额不足");

        // the seed's record, any a chest brought, and 21 exchanges: the second page loads at the bottom
        int total = backend("sixcards/qindex", session() + "&sixcards=phonemoney").get("totalRow").getAsInt() + 21;
        // 665 leaves exactly 35 after 21 exchanges of 30 each, since 665 - 630 = 35. That is why
        // the screen still shows "35.0元" below.
        setUser("phone=" + DEMO_PHONE + "&cards.phonemoney=665");
        for (int i = 0; i < 21; i++) {
            backend("usersixcards/duihuan", session() + "&sixcard=phonemoney&user_phone=13800138000&user_name=李四");
        }
        RecyclerView records = card.findViewById(R.id.recy_record);
        // Choosing ll_e_card_1 again reloads the phone card's balance and records from the
        // backend.
        click(screen, R.id.ll_e_card_1);
        awaitText(card, "电话充值卡累计金额满30.0即可提现");
        assertTrue(screen(card).contains("35.0元"));
        waitFor("first page", () -> records.getAdapter().getItemCount() == 20);
        ScrollView ss = card.findViewById(R.id.ss);
        // Scrolling to the bottom loads the second page, so the adapter grows from 20 to the full
        // total.
        ss.scrollTo(0, ss.getChildAt(0).getHeight());
        waitFor("second page", () -> records.getAdapter().getItemCount() == total);
        click(screen, R.id.tv_change);
        Dialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        // Committing with empty fields is refused with a toast, and the dialog stays open for the
        // fields to be typed.
        click(root(dialog), R.id.tv_commit);
        awaitToast("用户名和手机号码位必填项");
        type(root(dialog), R.id.et_phone, "13800138000");
        type(root(dialog), R.id.et_name, "张三");
        click(root(dialog), R.id.tv_commit);
        awaitToast("兑换申请已提交");
        assertFalse(dialog.isShowing());
        // The exchange takes 30 from 35 on the backend, leaving 5.
        assertEquals(5, serverUser("phone=" + DEMO_PHONE).getAsJsonObject("cards").get("phonemoney").getAsDouble(), 0);
        awaitText(card, "5.0元");
        awaitText(card, "兑换30元电话充值卡 -30元（张三 13800138000）");
        // the list reloads from its first page, the new record on top
        waitFor("reloaded", () -> records.getAdapter().getItemCount() == 20 && noRequests());
        assertTrue(texts(itemAt(records, 0)).contains("兑换30元电话充值卡 -30元（张三 13800138000）"));
        // Puts the seed balance of 35 back for later tests.
        setUser("phone=" + DEMO_PHONE + "&cards.phonemoney=35");
    }

    @Test
    public void contactByQqOrWechat() {
        View root = mine();
        // tv_contact opens the contact dialog, and tv_btn_qq swaps it for a confirm dialog. Its
        // negative button must start nothing.
        click(root, R.id.tv_contact);
        Dialog kefu = latestDialog();
        click(root(kefu), R.id.tv_btn_qq);
        assertFalse(kefu.isShowing());
        Dialog ask = latestDialog();
        assertTrue(texts(root(ask)).contains("是否转跳QQ？"));
        tap(ask, "negative");
        assertNull(shadowOf(main).getNextStartedActivity());

        // no app can open the QQ chat
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(root, R.id.tv_contact);
        click(root(latestDialog()), R.id.tv_btn_qq);
        tap(latestDialog(), "positive");
        awaitToast("未安装手Q或安装的版本不支持");

        // QQ installed: its chat opens
        ComponentName qq = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
        // Registers a component with a VIEW filter for the mqqwpa scheme, so the chat intent now
        // resolves and is recorded as started.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(qq);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mqqwpa");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(qq, filter);
        click(root, R.id.tv_contact);
        click(root(latestDialog()), R.id.tv_btn_qq);
        tap(latestDialog(), "positive");
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=123456789", chat.getDataString());
        // Turns intent checking off again, so the dialogs that follow open normally.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        click(root, R.id.tv_contact);
        click(root(latestDialog()), R.id.tv_btn_wechat);
        Dialog wechat = latestDialog();
        assertTrue(texts(root(wechat)).contains("扫描二维码，添加公众号"));
        ImageView qr = find(root(wechat), ImageView.class);
        // The QR image must be a real bitmap with a width, not an empty placeholder.
        assertTrue(((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth() > 0);
        tap(wechat, "positive");
        assertFalse(wechat.isShowing());
    }

    @Test
    public void settingsOpenAccountManagerShowVersionAndClearCache() throws IOException {
        mine();
        SettingsActivity settings = open(main, R.id.tv_settings, SettingsActivity.class);
        View screen = root(settings);
        open(settings, R.id.tv_account_manage, AccountManagerActivity.class);

        click(screen, R.id.tv_update);
        Dialog version = latestDialog();
        assertTrue(texts(root(version)).contains("当前版本为V1.0"));
        tap(version, "positive");
        assertFalse(version.isShowing());

        // Writes 3 MiB (3 × 1024 × 1024 bytes) into Glide's photo cache, so the size the dialog
        // reports starts with "3.". The regex lets the two decimals cover whatever else is cached.
        File cache = Glide.getPhotoCacheDir(settings);
        File planted = new File(cache, "planted.0");
        try (FileOutputStream out = new FileOutputStream(planted)) {
            out.write(new byte[3 * 1024 * 1024]);
        }
        click(screen, R.id.tv_clean_cache);
        Dialog ask = latestDialog();
        // The question is taken as the dialog's second text.
        String question = texts(root(ask)).get(1);
        assertTrue(question, question.matches("缓存数据3\\.\\d\\dM，是否删除缓存"));
        // The negative button must close the dialog and leave the planted file in place.
        tap(ask, "negative");
        assertFalse(ask.isShowing());
        assertTrue(planted.exists());

        click(screen, R.id.tv_clean_cache);
        tap(latestDialog(), "positive");
        // The cleanup runs away from the click, and its result appears in a new dialog. The wait
        // covers both.
        waitFor("cleared", () -> texts(root(latestDialog())).contains("清理成功"));
        assertFalse(planted.exists());
    }
}
