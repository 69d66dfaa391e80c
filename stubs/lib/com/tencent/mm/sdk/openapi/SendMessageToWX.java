/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk), which no served repository holds: only the
 * members the app calls (SceneWXVote, ScheduleAdd). A "send a message" request.
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

    public static class Req {
        public String transaction;
        public WXMediaMessage message;
    }
}
