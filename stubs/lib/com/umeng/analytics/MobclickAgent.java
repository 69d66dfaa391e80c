/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics), which no served repository holds:
 * only the members the app calls (BaseActivityNew). No analytics service is rebuilt: they do nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
