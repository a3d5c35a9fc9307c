/*
 * Counts down on a verification-code button. Each tick disables the TextView and shows the
 * remaining whole seconds, and on finish it becomes clickable again with the fetch-code label.
 */
package plb.pailebao.util;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 功能描述：获取验证码按钮倒计时
 */

public class BtnTimerCount extends CountDownTimer {
    private TextView button;

    public BtnTimerCount(long millisInFuture, long countDownInterval, TextView v) {
        super(millisInFuture, countDownInterval);
        this.button = v;
    }

    public BtnTimerCount(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onFinish() {
        button.setClickable(true);
        button.setText("获取验证码");
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setClickable(false);
        // Integer division truncates, so 59500 ms left shows "59秒".
        button.setText(millisUntilFinished / 1000 + "秒");
    }
}
