/*
 * Floating overlay that hosts a TextureViewFaceCam child. inflateForSize picks a small, medium or
 * large layout. Once inflation finishes, the camera is started on a new thread, which finds the
 * child and applies the stored callback under the object's lock. setTextureViewCamCallBack may run
 * before or after that thread, and destroy stops the camera before the base view is torn down.
 */
package com.ixvevex.screenrecorder.onscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;

import com.ixvevex.screenrecorder.R;

import unnamed.DeviceHelper;
import unnamed.FloatingView;

public class FloatingCameraLayout extends FloatingView {

    final static String logTag = "FloatingCameraLayout";
    /**
     * volatile because the start thread writes it while other threads read it.
     */
    public volatile TextureViewFaceCam faceCam;

    public volatile TextureViewFaceCam.TextureViewCamCallback cameraCallback;

    public FloatingCameraLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    /**
     * Size codes 1, 2 and 3 map to small, medium and large, and any other value falls back to
     * small. Each layout's root must be this class for the cast to hold, and no parent is given.
     */
    public static FloatingCameraLayout inflateForSize(Context context, int size) {
        switch (size) {
            case 1:
                return (FloatingCameraLayout) LayoutInflater.from(context).inflate(R.layout.floating_camera_layout_small, null);

            case 2:
                return (FloatingCameraLayout) LayoutInflater.from(context).inflate(R.layout.floating_camera_layout_medium, null);

            case 3:
                return (FloatingCameraLayout) LayoutInflater.from(context).inflate(R.layout.floating_camera_layout_large, null);

            default:
                return (FloatingCameraLayout) LayoutInflater.from(context).inflate(R.layout.floating_camera_layout_small, null);

        }
    }

    private void startFaceCam() {
        DeviceHelper.log(logTag , "Starting face cam");

        // Reapplies the stored callback, since setTextureViewCamCallBack may have run before
        // faceCam was found. Both hold the lock, so neither applies an older callback over a newer.
        synchronized (this) {
            faceCam = findViewById(R.id.face_cam_texture);
            faceCam.setCameraCallBack(cameraCallback);
        }
        // startCamera runs outside the lock, on the thread created by startFaceCamAsync.
        faceCam.startCamera();

    }

    @Override
    public void destroy() {
        // The camera is stopped before the base view is destroyed.
        stopFaceCam();
        super.destroy();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        startFaceCamAsync();
    }

    @Override
    public void show() {
        super.show();
    }

    //initialize properties and layout

    public final void initView() {
        setClickable(true);
        setViewParams(createLayoutParams(0, 0, Gravity.START | Gravity.TOP));
    }


    public synchronized void setTextureViewCamCallBack(TextureViewFaceCam.TextureViewCamCallback callback) {
        cameraCallback = callback;
        if (faceCam != null) faceCam.setCameraCallBack(callback);
    }


    public final void startFaceCamAsync() {
        // The thread is started and not kept, so nothing waits for it to end.
        Thread faceCamThread = new Thread(() -> {
            startFaceCam();
        });
        faceCamThread.start();
    }

    public final void stopFaceCam() {
        DeviceHelper.log(logTag, "Stopping face cam");
        // The child is looked up, as startFaceCam may not have set faceCam yet; once stopped, a start
        // still on its way opens no camera.
        ((TextureViewFaceCam) findViewById(R.id.face_cam_texture)).stopCamera();

    }

}
