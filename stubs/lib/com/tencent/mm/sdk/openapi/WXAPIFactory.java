/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk), which no served repository holds: only the
 * members the app calls (SceneWXVote, ScheduleAdd). Gives an IWXAPI that records what
 * it is sent instead of handing it to a WeChat app: the last request is kept in {@link #lastReq}.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    /** The last request sent through any IWXAPI. */
    public static volatile SendMessageToWX.Req lastReq;

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            public boolean registerApp(String id) {
                return true;
            }

            public boolean sendReq(SendMessageToWX.Req req) {
                lastReq = req;
                return true;
            }
        };
    }
}
