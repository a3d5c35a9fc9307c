// Stand-in for the Umeng social SDK (com.umeng.socialize): SHARE_MEDIA, the share / sign-in platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    SINA,
    QQ,
    QZONE
}
