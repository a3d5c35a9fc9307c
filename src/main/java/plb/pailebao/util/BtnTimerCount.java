package plb.pailebao.util;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 功能描述：获取验证码按钮倒计时
 */

public class BtnTimerCount extends CountDownTimer {
    private TextView bnt;

    public BtnTimerCount(long millisInFuture, long countDownInterval, TextView v) {
        super(millisInFuture, countDownInterval);
        this.bnt = v;
    }

    public BtnTimerCount(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onFinish() {
        bnt.setClickable(true);
        bnt.setText("获取验证码");
    }

    /**
     * The button stays unclickable on every tick, and only onFinish makes it clickable again.
     */
    @Override
    public void onTick(long l) {
        bnt.setClickable(false);
        // Whole seconds left, truncated, so 59999 ms shows as 59秒.
        bnt.setText(l / 1000 + "秒");
    }
}
