/*
 * Reads the screen width in pixels and converts dp to pixels. Adding 0.5 before the cast rounds,
 * so 3dp at density 1.5 gives 5 rather than 4.
 */
package plb.pailebao.util;

import android.content.Context;

public class ScreenUtils {

    public static int getSreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
