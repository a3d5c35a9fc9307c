/*
 * Gathers static helpers used across the app: the installed version name, whether a QQ client is
 * present, MD5 hex digests, display formatting of balances, HTML and times, the screen width and
 * short toasts. None of them keeps state between calls.
 */
package plb.pailebao.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class CommonUtils {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Whether a QQ client (QQ or QQ lite) is installed.
     */
    public static boolean isQQClientAvailable(Context context) {
        return isInstalled(context, "com.tencent.mobileqq") || isInstalled(context, "com.tencent.qqlite");
    }

    /**
     * Asks the package manager for the package's info: a successful lookup means installed,
     * NameNotFoundException means not.
     */
    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The MD5 of the string's UTF-8 bytes, as lowercase hex.
     */
    public static String md5(String text) {
        try {
            // MD5 is one of the algorithms every Java platform must provide, so the wrapped
            // exception below is not expected.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns the signed byte into 0 to 255, and %02x pads it to two
                // digits. Byte -1 gives "ff" and byte 15 gives "0f", so the 16-byte digest always
                // yields 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A balance for display: empty → "0", a whole number loses its ".0".
     */
    public static String getGold(String value) {
        if (value == null || value.trim().length() == 0) {
            return "0";
        }
        // Only a trailing ".0" is cut: "12.0" becomes "12", while "12.50" and "12.00" stay as
        // given.
        if (value.endsWith(".0")) {
            return value.substring(0, value.length() - 2);
        }
        return value;
    }

    public static int getWindowsWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static void showToast(String msg, Context context) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The text of an HTML fragment: tags removed, &amp;nbsp; made a space.
     */
    public static String stripHtml(String html) {
        if (html == null) {
            return "";
        }
        // Tags go first, then the entity, then surrounding spaces: "<p>a&nbsp;b</p>" gives "a b".
        return html.replaceAll("<[^>]*>", "").replace("&nbsp;", " ").trim();
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" shortened to "MM-dd HH:mm"; anything else is returned as given.
     */
    public static String getShortTime(String time) {
        if (time == null) {
            return null;
        }
        try {
            // New formatters on each call, because a SimpleDateFormat is not safe to share between
            // threads.
            SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(in.parse(time));
        } catch (ParseException e) {
            return time;
        }
    }
}
