package com.ixvevex.screenrecorder.onscreen;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;

import unnamed.DeviceHelper;

/**
 * Shows the front camera's preview. startCamera opens the camera (it may run off the main thread)
 * and the preview starts once the texture is available; stopCamera releases the camera. The
 * callback hears of a missing front camera or a camera error on the main thread.
 */
public class TextureViewFaceCam extends TextureView implements TextureView.SurfaceTextureListener {
    final static String logTag = "TextureViewFaceCam";
    public volatile TextureViewCamCallback cameraCallback;
    public Camera camera;
    public int cameraId = -1;
    // Set by stopCamera, so a start still on its way from another thread opens nothing after it.
    public boolean stopped;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface TextureViewCamCallback {
        void onCameraError(Exception e);

        void onFrontCameraMissing();
    }

    public TextureViewFaceCam(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setCameraCallBack(TextureViewCamCallback callback) {
        cameraCallback = callback;
    }

    public synchronized void startCamera() {
        if (camera != null || stopped) return;
        cameraId = findFrontCamera();
        if (cameraId < 0) {
            DeviceHelper.log(logTag, "No front camera");
            report(null);
            return;
        }
        try {
            camera = Camera.open(cameraId);
            camera.setDisplayOrientation(getDisplayOrientation());
            if (isAvailable()) startPreview(getSurfaceTexture());
        } catch (Exception e) {
            DeviceHelper.log(logTag, "Cannot open front camera: " + e);
            stopCamera();
            report(e);
        }
    }

    public synchronized void stopCamera() {
        stopped = true;
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
            DeviceHelper.log(logTag, "Camera released");
        }
    }

    public final int findFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) return id;
        }
        return -1;
    }

    /**
     * The front camera's preview is mirrored, so its rotation is turned back against the display's.
     */
    public final int getDisplayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        int degrees = rotation == Surface.ROTATION_90 ? 90 : rotation == Surface.ROTATION_180 ? 180 : rotation == Surface.ROTATION_270 ? 270 : 0;
        return (360 - (info.orientation + degrees) % 360) % 360;
    }

    public final void startPreview(SurfaceTexture texture) throws Exception {
        camera.setPreviewTexture(texture);
        camera.startPreview();
    }

    /**
     * A null exception reports the missing front camera. The callback is read on the main thread,
     * so one set there just after startCamera began still hears it.
     */
    public final void report(final Exception e) {
        mainHandler.post(() -> {
            if (cameraCallback == null) return;
            if (e == null) cameraCallback.onFrontCameraMissing();
            else cameraCallback.onCameraError(e);
        });
    }

    @Override
    public synchronized void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        if (camera == null) return;
        try {
            startPreview(texture);
        } catch (Exception e) {
            stopCamera();
            report(e);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        stopCamera();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
