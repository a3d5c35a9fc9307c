// Stand-in for the BeeCloud payment SDK (cn.beecloud): BCPay. No payment service is here: every request is answered unpaid
// ("FAIL") on the main looper, unless a test's own call set the next result with setNextResult (used once). Each request's
// channel, title, amount and bill number are kept in the public static last* fields.
package cn.beecloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

import cn.beecloud.async.BCCallback;
import cn.beecloud.entity.BCPayResult;

public class BCPay {

    private static BCPay instance;
    private static String nextResult;

    /** "WX", "ALI" or "UN": the channel of the last request. */
    public static String lastChannel;
    public static String lastBillTitle;
    public static int lastBillTotalFee;
    public static String lastBillNum;

    public static synchronized BCPay getInstance(Context context) {
        if (instance == null) {
            instance = new BCPay();
        }
        return instance;
    }

    /** Sets the result ("SUCCESS", "CANCEL" or "FAIL") the next request answers; used once. */
    public static synchronized void setNextResult(String result) {
        nextResult = result;
    }

    /**
     * The optional map is ignored by all three request methods in this stub, while the BeeCloud
     * SDK sends it along with the bill.
     */
    public void reqWXPaymentAsync(String billTitle, int billTotalFee, String billNum, Map<String, String> optional,
                                  BCCallback callback) {
        request("WX", billTitle, billTotalFee, billNum, callback);
    }

    public void reqAliPaymentAsync(String billTitle, int billTotalFee, String billNum, Map<String, String> optional,
                                   BCCallback callback) {
        request("ALI", billTitle, billTotalFee, billNum, callback);
    }

    public void reqUnionPaymentAsync(String billTitle, int billTotalFee, String billNum, Map<String, String> optional,
                                     BCCallback callback) {
        request("UN", billTitle, billTotalFee, billNum, callback);
    }

    /**
     * No argument is checked here: a null title or bill number, or a zero or negative fee, is
     * recorded and answered like any other request, whereas the SDK rejects invalid bill
     * parameters with a failed result.
     */
    private static void request(String channel, String billTitle, int billTotalFee, String billNum,
                                final BCCallback callback) {
        final BCPayResult result;
        synchronized (BCPay.class) {
            lastChannel = channel;
            lastBillTitle = billTitle;
            lastBillTotalFee = billTotalFee;
            lastBillNum = billNum;
            if (nextResult != null) {
                result = new BCPayResult(nextResult, "SUCCESS".equals(nextResult) ? 0 : -1, nextResult, "");
                nextResult = null;
            } else {
                result = new BCPayResult("FAIL", -1, "no payment service is here", "payment stand-in: the bill stays unpaid");
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.done(result);
            }
        });
    }
}
