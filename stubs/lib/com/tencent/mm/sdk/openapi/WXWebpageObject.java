/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk), which no served repository holds: only the
 * members the app calls (SceneWXVote, ScheduleAdd). A shared web page.
 */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {

    public String webpageUrl;
}
