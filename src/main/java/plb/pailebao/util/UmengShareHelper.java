/*
 * Lazily created singleton that opens the Umeng share panel for a title, text and link. The panel
 * offers five targets and attaches the app launcher icon as the share image. Results go to the
 * caller's UMShareListener.
 */
package plb.pailebao.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import plb.pailebao.R;
import plb.pailebao.model.UserModle;

public class UmengShareHelper {

  private static volatile UmengShareHelper instance;
  private UmengShareHelper(){

  }
  public static UmengShareHelper getInstance() {
    // Double-checked locking: the volatile field lets the unlocked first check see a fully built
    // instance. The second check inside the lock stops two threads from each creating one.
    if (instance == null) {
      synchronized (UserModle.class) {
        if (instance == null) {
          instance = new UmengShareHelper();
        }
      }
    }
    return instance;
  }
  public void share(final Activity mActivity, String title, String text, String url, UMShareListener umShareListener) {
    SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN,
        SHARE_MEDIA.WEIXIN_CIRCLE,
        SHARE_MEDIA.SINA,
        SHARE_MEDIA.QQ,
        SHARE_MEDIA.QZONE,
    };
    Bitmap bitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.mipmap.ic_launcher);
    UMImage image = new UMImage(mActivity,bitmap);
    new ShareAction(mActivity)
        .setDisplayList(displaylist)
        .withTitle(title)
        .withText(text)
        .withTargetUrl(url)
        .withMedia(image)
        .setListenerList(umShareListener)
        .open();
  }
}
