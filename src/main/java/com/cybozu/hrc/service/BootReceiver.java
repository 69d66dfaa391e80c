/*
 * Receiver that asks ServiceUtils to start the app's service on any broadcast it gets. It does not
 * look at the intent's action, so every broadcast that reaches it gets the same treatment.
 */
package com.cybozu.hrc.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cybozu.hrc.utils.ServiceUtils;

public class BootReceiver extends BroadcastReceiver {

    public BootReceiver() {
        super();
    }

    /*
     * (非 Javadoc)
     * 
     * @see
     * android.content.BroadcastReceiver#onReceive(android.content.Context,
     * android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        ServiceUtils.startService(context);
    }

}
