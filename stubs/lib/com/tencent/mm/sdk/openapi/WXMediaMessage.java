/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk), which no served repository holds: only the
 * members the app calls (SceneWXVote, ScheduleAdd). A shared message: its object, title, description and thumbnail.
 */
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

public class WXMediaMessage {

    public Object mediaObject;
    public String title;
    public String description;
    public Bitmap thumb;

    public WXMediaMessage(Object mediaObject) {
        this.mediaObject = mediaObject;
    }

    public void setThumbImage(Bitmap thumb) {
        this.thumb = thumb;
    }
}
