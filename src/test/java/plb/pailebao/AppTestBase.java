/*
 * Provides one harness for the app tests: the StubServer starts once per test class, and every
 * test resets Glide's singletons before it runs and waits out the app's network calls after it.
 * waitFor is the centre: it advances the main looper in fake-time steps while real OkHttp threads
 * deliver answers, and settle, awaitStart, returnResult and itemAt are built on it. follow and
 * awaitStart turn an intent an activity started into a real activity, so a test walks the app's
 * own navigation.
 */
package plb.pailebao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import plb.pailebao.activity.LoginActivity;
import plb.pailebao.activity.MainActivity;
import plb.pailebao.model.UserModle;
import plb.pailebao.util.CommonUtils;
import stubserver.StubServer;

/** What the job tests share: the backend stand-in, waiting for its answers, and following the app's own navigation. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * These are the phone and plain password that startLoggedIn stores; the password is hashed
     * first.
     */
    protected static final String DEMO_PHONE = "13800138000";
    protected static final String DEMO_PASSWORD = "123456";
    /** Where the backend stand-in serves its files, as the app's URLs name it. */
    protected static final String FILES = "http://203.0.113.1/plp/files/";

    @BeforeClass
    public static void startServer() {
        // Runs once per test class, before any of its tests; backend reaches the server on the
        // http.proxyPort port.
        StubServer.start();
    }

    /** Glide and its disk cache are singletons that would outlive an earlier test's app and its cache folder: start them afresh. */
    @Before
    public void freshGlide() {
        // tearDown is called by reflection, and clearing DiskLruCacheWrapper's static wrapper
        // means the next disk cache is built for this test's cache folder rather than reused.
        ReflectionHelpers.callStaticMethod(Glide.class, "tearDown");
        ReflectionHelpers.setStaticField(DiskLruCacheWrapper.class, "wrapper", null);
    }

    /** Answers still on their way belong to this test: they arrive before the next test starts. */
    @After
    public void answersArrive() {
        settle();
    }

    /** Whether no request of the app is on its way. */
    protected static boolean noRequests() {
        // Counts only the calls that the OkHttpUtils client's dispatcher is running; calls still
        // waiting in its queue are not counted.
        return OkHttpUtils.CLIENT.dispatcher().runningCallsCount() == 0;
    }

    /** Waits until no request is on its way, also none that the answers started. */
    protected static void settle() {
        // The loop repeats because waitFor's closing idle can run answer callbacks that start new
        // requests; it ends only when no call is running even after that idle.
        do {
            waitFor("answers on their way", AppTestBase::noRequests);
        } while (!noRequests());
    }

    /** A form post straight to the backend stand-in (it routes on the path, whatever the host); its answer. */
    protected static JsonObject backend(String path, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + System.getProperty("http.proxyPort")
                    + "/plp/yk/plp/" + path).openConnection(Proxy.NO_PROXY);
            c.setDoOutput(true);
            // The form is sent as given, in UTF-8; the caller does any URL encoding.
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            try (InputStream in = c.getInputStream()) {
                // The whole answer must be one JSON object; anything else throws from
                // getAsJsonObject.
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The logged-in user's user and token fields, as the app sends them with a call. */
    protected static String session() {
        // Reads the ids and user_token that the UserModle singleton holds, so call it after a
        // login such as startLoggedIn.
        return "user=" + UserModle.getInstance().getUserInfo().getIds()
                + "&token=" + UserModle.getInstance().getUserInfo().getUser_token();
    }

    /** The stand-in's record of the user the query names (phone=... or user=...). */
    protected static JsonObject serverUser(String query) {
        return JsonParser.parseString(StubServer.control("user?" + query)).getAsJsonObject();
    }

    /** Sets fields of the user the query names on the stand-in, e.g. "phone=" + DEMO_PHONE + "&user_golds=100". */
    protected static void setUser(String query) {
        StubServer.control("set?" + query);
    }

    /** Runs the main looper, a little fake time at a step, until the condition holds (answers arrive on other threads). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The 15-second limit (15_000_000_000 ns) is real time measured by System.nanoTime, not
        // the looper's fake time.
        long end = System.nanoTime() + 15_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Each step advances fake time by 100 ms, so main-thread work posted with a delay
            // comes due step by step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs whatever the last step made due, so the callbacks that follow the condition have
        // run before the caller continues.
        idle();
    }

    /** Runs what the main looper has due now. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Applies three rounds of CommonUtils.md5; startLoggedIn stores hash(DEMO_PASSWORD) as the
     * saved password.
     */
    protected static String hash(String password) {
        return CommonUtils.md5(CommonUtils.md5(CommonUtils.md5(password)));
    }

    /** The next activity the given one started, as the system would create it. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the shadow's list, so each start can be
        // followed once; a second follow of the same start fails the null check.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The activity is built from the started intent, so extras the app put on it reach the new
        // activity; setup takes it through create, start and resume.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits until the activity starts another one, and follows it. */
    protected static <T extends Activity> T awaitStart(Activity from, Class<T> type) {
        Intent[] next = new Intent[1];
        // peek leaves the intent in place for follow to take; the array only lets the lambda
        // assign.
        waitFor(type.getSimpleName(), () -> (next[0] = shadowOf(from).peekNextStartedActivity()) != null);
        return follow(from, type);
    }

    /** The child finishes with its result, which the parent receives as the system would hand it back. */
    protected static void returnResult(Activity parent, Activity child) {
        // Waits until the child has called finish, then hands the code and data it set to the
        // parent's onActivityResult through the shadow.
        waitFor(child.getClass().getSimpleName() + " finished", child::isFinishing);
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** The app's start with the demo user's phone and password stored: auto-login reaches MainActivity. */
    protected static MainActivity startLoggedIn() {
        return startLoggedIn(DEMO_PHONE);
    }

    /** The app's start with the phone and the demo password (as the app keeps it) stored: auto-login reaches MainActivity. */
    protected static MainActivity startLoggedIn(String phone) {
        // Stores the name, from and hashed password in the UserModle singleton before
        // LoginActivity is built, so they are there when it starts.
        UserModle.getInstance().setUserName(phone);
        UserModle.getInstance().setFrom("");
        UserModle.getInstance().setPwd(hash(DEMO_PASSWORD));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        return awaitStart(login, MainActivity.class);
    }

    /** The home list, once its first loads have come. */
    protected static RecyclerView home(MainActivity main) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.swipe_target);
        // Any item is enough to pass; settle then waits for the loads still running.
        waitFor("the videos", () -> list.getAdapter().getItemCount() > 0);
        settle(main);
        return list;
    }

    /** Waits until no request is out and the home list is neither refreshing nor loading more, and stays so a moment. */
    protected static void settle(MainActivity main) {
        TextView refresh = (TextView) main.findViewById(R.id.tvRefresh);
        TextView more = (TextView) main.findViewById(R.id.tvLoadMore);
        // Two rounds with a 100 ms fake-time pause between them: a load that starts just after the
        // first quiet check is waited out by the second.
        for (int i = 0; i < 2; i++) {
            waitFor("the list", () -> noRequests()
                    && !"正在刷新....".contentEquals(refresh.getText()) && !"正在加载...".contentEquals(more.getText()));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The fragment of the type among the activity's fragments. */
    protected static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Returns the first fragment of the type that the support manager holds; later matches are
        // ignored.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    protected static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    protected static View root(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    protected static void click(View root, int id) {
        View view = root.findViewById(id);
        // Fails with the id number when the view is missing, instead of throwing a
        // NullPointerException.
        assertNotNull("no view " + id, view);
        // performClick returns false when the view has no click listener, and that fails the test.
        assertTrue(view.performClick());
        idle();
    }

    /** Taps the dialog's button with the tag ("positive", "negative"). */
    protected static void tap(Dialog dialog, String tag) {
        assertTrue(root(dialog).findViewWithTag(tag).performClick());
        idle();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Every text shown under the view, in order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    /** The first view of the type under the view, depth first; null if none. */
    protected static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View view, List<String> out) {
        // Skips any view that is not VISIBLE together with everything under it, so INVISIBLE and
        // GONE branches add nothing; buttons and edit fields count because they are TextViews.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The view of the list's item at the position, scrolled into view as a user would. */
    protected static View itemAt(RecyclerView list, int position) {
        RecyclerView.ViewHolder[] holder = new RecyclerView.ViewHolder[1];
        waitFor("item " + position, () -> {
            // Scrolls on every attempt because the list may lay out again while pages load; the
            // holder stays null until the position is laid out.
            list.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            holder[0] = list.findViewHolderForAdapterPosition(position);
            return holder[0] != null;
        });
        return holder[0].itemView;
    }

    /** The colour in the middle of the picture the view shows (the new one when cross-fading). */
    protected static int shownColor(ImageView view) {
        Drawable d = view.getDrawable();
        // A cross-fade keeps the new picture as the last layer, so the loop descends through last
        // layers until it reaches a plain drawable.
        while (d instanceof LayerDrawable) {
            d = ((LayerDrawable) d).getDrawable(((LayerDrawable) d).getNumberOfLayers() - 1);
        }
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        // The bounds are saved and restored, so drawing into the 16 by 16 bitmap leaves the view's
        // own drawing as it was.
        Rect bounds = d.copyBounds();
        d.setBounds(0, 0, 16, 16);
        d.draw(new Canvas(bitmap));
        d.setBounds(bounds);
        // Samples the centre pixel (8, 8) and masks off alpha, giving 0xRRGGBB in the form used by
        // COLORS in the chest tests.
        return bitmap.getPixel(8, 8) & 0xffffff;
    }
}
