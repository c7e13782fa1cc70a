/*
 * Keeps a floating bar of buttons on screen for as long as the service lives. onCreate builds the
 * bar from the overlay layout once, wires each button to a listener that shares one
 * OverlayController, adds the bar to the window manager and registers a receiver for
 * recording-update broadcasts. Each start command binds to CaptureService, and a "FINISH" action
 * stops the service. onDestroy removes the bar, unregisters the receiver and unbinds only when
 * bound is true.
 */
package com.ixvevex.screenrecorder.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.ixvevex.screenrecorder.R;

import unnamed.CaptureServiceConnection;
import unnamed.DrawClickListener;
import unnamed.ExitClickListener;
import unnamed.OverlayController;
import unnamed.OverlayServiceHelper;
import unnamed.RecordingUpdateReceiver;
import unnamed.RecordingsClickListener;
import unnamed.SettingsClickListener;
import unnamed.StartRecClickListener;

public class OverlayLayoutService extends Service {


    public String className = getClass().getName();
    private Context context;
    private OverlayController controller;
    private OverlayServiceHelper helper;
    /**
     * Read only in onDestroy, which skips unbinding while it is false; nothing in this class sets
     * it.
     */
    public boolean bound = false;
    private CaptureService captureService;

    public OverlayLayoutService() {
    }

    @Override
    public void onCreate() {
        context = this;
        helper = new OverlayServiceHelper(this);
        // The controller holds the state shared by the overlay and its click listeners: window
        // manager, layout, buttons and the isShowing flag.
        controller = new OverlayController(context);
        // Inflate the overlay once and attach it to the window manager if not already shown
        if (!controller.isShowing) {
            WindowManager windowManager = controller.windowManager;
            LinearLayout layout;
            // An existing layout is reused as is; only a fresh inflation wires the touch listener
            // and the five button listeners.
            if (controller.layout != null) {
                layout = controller.layout;
            } else {
                controller.layout = (LinearLayout) LinearLayout.inflate(controller.context, R.layout.overlay_layout, null);
                controller.layout.setOnTouchListener(controller.touchListener);
                controller.startRecButton = (ImageButton) controller.layout.findViewById(R.id.overlay_startRec);
                controller.startRecButton.setOnClickListener(new StartRecClickListener(controller));
                controller.drawButton = (ImageButton) controller.layout.findViewById(R.id.overlay_draw);
                // GONE hides the draw button without leaving space for it, but its click listener
                // is still attached below.
                if (!controller.drawEnabled) {
                    controller.drawButton.setVisibility(View.GONE);
                }
                controller.drawButton.setOnClickListener(new DrawClickListener(controller));
                controller.recordingsButton = (ImageButton) controller.layout.findViewById(R.id.overlay_recordings);
                controller.recordingsButton.setOnClickListener(new RecordingsClickListener(controller));
                controller.settingsButton = (ImageButton) controller.layout.findViewById(R.id.overlay_settings);
                controller.settingsButton.setOnClickListener(new SettingsClickListener(controller));
                controller.exitButton = (ImageButton) controller.layout.findViewById(R.id.overlay_exit);
                controller.exitButton.setOnClickListener(new ExitClickListener(controller));
                layout = controller.layout;
            }
            // isShowing is set only after addView succeeds, so onDestroy calls removeView only for
            // a view that was actually added.
            windowManager.addView(layout, controller.getLayoutParams());
            controller.isShowing = true;
        }
        // The receiver field is initialised at construction, before onCreate runs, so it is
        // already non-null here.
        registerReceiver(updateReceiver, new IntentFilter("com.ixvevex.screenrecorder.widget.RecordWidget.UPDATE_RECORDING"));
        super.onCreate();
    }

    private BroadcastReceiver updateReceiver = new RecordingUpdateReceiver(this);


    @Override
    public void onDestroy() {
        if (controller.isShowing) {
            controller.windowManager.removeView(controller.layout);
            controller.isShowing = false;
        }
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(updateReceiver);

        if (bound)
            unbindService(serviceConnection);


        super.onDestroy();
    }

    private ServiceConnection serviceConnection = new CaptureServiceConnection(this);

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service; it runs only as a started
        // service.
        return null;
    }


    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Binding happens on every start command, including one carrying "FINISH", before the
        // action is checked.
        bindService(new Intent(this, CaptureService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null) {
                String message = "Intent action is: " + action;
                if (action.equals("FINISH")) {
                    this.stopSelf();
                }
            }
        }
        // With START_STICKY the system may restart the service after killing it and pass a null
        // intent, which the null check above handles.
        return START_STICKY;
    }


    /**
     * These static accessors take the service instance and expose its private controller, helper
     * and CaptureService reference.
     */
    public static OverlayController getController(OverlayLayoutService olservice) {
        return olservice.controller;
    }

    public static CaptureService getCaptureService(OverlayLayoutService olservice) {
        return olservice.captureService;
    }

    public static void setCaptureService(OverlayLayoutService olservice, CaptureService captureService) {
        olservice.captureService = captureService;
    }

    public static OverlayServiceHelper getHelper(OverlayLayoutService olservice) {
        return olservice.helper;
    }

}
