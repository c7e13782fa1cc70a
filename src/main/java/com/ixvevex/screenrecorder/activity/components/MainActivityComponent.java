/*
 * Binds CaptureService for the lifetime of a LifecycleOwner and forwards the service's events to a
 * ComponentCallback. The constructor registers the component as an observer. onCreate binds and
 * starts the app's messaging services, onStart binds again only while not connected, and onDestroy
 * unbinds. On connection the service gets captureStateListener as its message handler, so record
 * clicks and recording changes reach the callback, which is also handed the service itself.
 */
package com.ixvevex.screenrecorder.activity.components;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.ixvevex.screenrecorder.App;
import com.ixvevex.screenrecorder.service.CaptureService;

import unnamed.FcmAppInterface;
import unnamed.MessagingConnector;
import unnamed.MessageHandler;
import unnamed.CaptureStateListener;

public class MainActivityComponent implements DefaultLifecycleObserver {
    public final Context context;
    public final ComponentCallback callback;
    public boolean connected;
    public CaptureStateListener captureStateListener;

    public MainActivityComponent(final Context context, final LifecycleOwner lifecycleOwner, final ComponentCallback callback) {
        // The listener only relays to the callback parameter, so it works even though the fields
        // are assigned after it.
        this.captureStateListener = new CaptureStateListener(new CaptureStateListener.Callback() {
            @Override
            public void onRecordClick() {
                callback.onRecordClick();
            }

            @Override
            public void onRecordingChanged(boolean recording) {
                callback.onRecordingChanged(recording);
            }
        });
        this.context = context;
        this.callback = callback;
        // Registration comes last because an owner already past CREATED or STARTED replays those
        // events to the new observer at once, and those handlers read context and callback.
        lifecycleOwner.getLifecycle().addObserver(this);
    }

    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            CaptureService.LocalBinder binder = (CaptureService.LocalBinder) service;
            binder.getService().setMessageHandler(captureStateListener);
            callback.onServiceBound(binder.getService());

            // connected turns true only after the callback has the service; onStart reads it to
            // skip another bind.
            connected = true;

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            callback.onServiceLost();
            // onServiceDisconnected leaves the binding registered, so onDestroy still unbinds it.
            connected = false;
        }

    };

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        if (!connected) {
            context.bindService(new Intent(context, CaptureService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        context.unbindService(serviceConnection);
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        // Unlike onStart(), this binds without checking connected.
        bindCaptureService();
        initAppServices();
    }

    public void bindCaptureService() {
        context.bindService(new Intent(context, CaptureService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }


    public final void initAppServices() {
        // All three calls use the application context rather than the context passed to the
        // constructor.
        new FcmAppInterface(App.getAppContext()).registerAutomatically();
        //Check message
        MessagingConnector.enqueuePeriodicPull(App.getAppContext());
        MessagingConnector.showSavedMessage(App.getAppContext(), new MessageHandler());

    }

    public interface ComponentCallback {
        void onRecordingChanged(boolean recording);

        void onServiceBound(CaptureService captureService);

        void onServiceLost();

        void onRecordClick();
    }
}
