// Stand-in for the Umeng social SDK (com.umeng.socialize): ShareAction. No share service is here: open() keeps the action as
// lastOpened and reports nothing; a test reads what it holds and delivers a result to its listeners itself.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

    /** The last ShareAction opened, or null. */
    public static ShareAction lastOpened;

    private final Activity activity;
    private SHARE_MEDIA[] displayList;
    private String title;
    private String text;
    private String targetUrl;
    private UMImage media;
    private UMShareListener[] listeners;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        targetUrl = url;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction setListenerList(UMShareListener... listeners) {
        this.listeners = listeners;
        return this;
    }

    public void open() {
        lastOpened = this;
    }

    public Activity getActivity() {
        return activity;
    }

    public SHARE_MEDIA[] getDisplayList() {
        return displayList;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public UMImage getMedia() {
        return media;
    }

    /** The listeners as handed over; an entry may be null (the app passes null for some shares). */
    public UMShareListener[] getListeners() {
        return listeners;
    }
}
