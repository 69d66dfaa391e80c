/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk), which no served repository holds: only the
 * members the app calls (SceneWXVote, ScheduleAdd). The app's handle on WeChat.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean sendReq(SendMessageToWX.Req req);
}
