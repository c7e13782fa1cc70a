/*
 * Hands each received GCM broadcast to GCMintentService in this app's package and starts it under
 * a wake lock, so the device stays awake until that service releases it.
 */
package com.ixvevex.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import unnamed.ye;

public class GCMbroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ye.a("GCMbroadcastReceiver", "Received GCM broadcast, starting GCMintentService");
        // setComponent changes and returns the incoming intent itself, so the broadcast's extras
        // reach the service unchanged.
        Intent intentGCMIntentService = intent.setComponent(new ComponentName(context.getPackageName(), GCMintentService.class.getName()));
        startWakefulService(context, intentGCMIntentService);
    }
}
