package com.ixvevex.messaging.fcm

import android.content.Context
import android.content.IntentFilter
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import unnamed.RequestCompletedReceiver

/**
 * Registers [receiver] for local "request-completed" broadcasts on create and
 * unregisters it when the owner is destroyed.
 */

class FCMResponseListenerComponent : DefaultLifecycleObserver {
    /**
     * Both context and receiver must be assigned before the owner reaches onCreate.
     */
    lateinit var context: Context
    lateinit var receiver: RequestCompletedReceiver

    override fun onCreate(owner: LifecycleOwner) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, IntentFilter("request-completed"))
    }

    /**
     * Unregistering happens on destroy, not stop. Broadcasts therefore keep arriving while the
     * owner is stopped.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
    }
}
