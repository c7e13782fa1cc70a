/*
 * A service that opens a camera chosen through cameraId and CameraHelper, then shows its preview
 * in a ScaledTextureView added as a top-left overlay window. The window size comes from a
 * PreviewSettings factor for the current orientation, and its position from PreviewSettings
 * coordinates for that orientation. When the static draggable flag is set, touches on the preview
 * run pinch detection first, then a gesture detector whose positive result restarts the camera,
 * and otherwise drag handling that writes new coordinates into PreviewSettings and lays the window
 * out again. It registers a receiver for configuration-changed broadcasts. onDestroy removes
 * whichever overlay views exist, releases the camera and unregisters that receiver.
 */
package com.ixvevex.screenrecorder.onscreen.test1;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.IBinder;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import unnamed.SizeHelper;
import unnamed.CameraPreview;
import unnamed.CameraHelper;
import unnamed.CameraScaleListener;
import unnamed.PreviewSettings;
import unnamed.CameraGestureListener;
import unnamed.DebugLog;

public class CameraOverlayService extends Service implements View.OnClickListener, View.OnTouchListener {
    public WindowManager windowManager;
    public ScaledTextureView preview;
    public Button overlayButton;
    public ImageView overlayImage;
    public TextView overlayText;
    public GestureDetector gestureDetector;
    public CameraPreview previewController; // camera and preview controller
    public ScaleGestureDetector scaleDetector;
    public boolean dragging;
    public float touchDownRawX; // Used to detect drag start position
    public float touchDownRawY;
    public int startX; // Position of preview at the beginning of dragging
    public int startY;
    /**
     * Passed to CameraHelper.getCameraIndex to choose which camera is opened, both here and in
     * restartCamera.
     */
    public int cameraId = 1;
    /**
     * Read once when the window flags are built in onCreate and again on each touch, so a later
     * change does not alter the touchability of an existing window.
     */
    public static boolean draggable; // Is preview draggable
    public Camera camera;

    // When the configuration changes (e.g. landscape to portrait)
    public BroadcastReceiver configChangeReceiver = new BroadCastReceiverExtended(this);

    @Override
    public void onCreate() {
        super.onCreate();

        DebugLog.log("NEW", "service onCreate");

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        gestureDetector = new GestureDetector(this, new CameraGestureListener(this));

        // Listen to pinch-zoom
        scaleDetector = new ScaleGestureDetector(this, new CameraScaleListener(this));

        int index = CameraHelper.getCameraIndex(cameraId);
        camera = CameraHelper.openCamera(index);
        // A null camera means no preview window is created, and a toast is shown instead.
        if (camera != null) {
            camera.setDisplayOrientation(CameraHelper.getDisplayOrientation(index));
        }

        // Preview
        if (camera != null) {
            preview = new ScaledTextureView(this);
            preview.setOnTouchListener(this);

            // If not draggable, FLAG_NOT_TOUCHABLE lets touches pass through to what is below. If
            // draggable, FLAG_NOT_TOUCH_MODAL lets touches outside the preview still reach other
            // windows.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,

                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | (draggable ? WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL : WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE),
                    PixelFormat.OPAQUE);
            params.gravity = Gravity.TOP | Gravity.START;
            params.alpha = 100.0f;
            // The view must be added before updatePreviewSize, which reads
            // preview.getLayoutParams() as WindowManager params.
            windowManager.addView(preview, params);
            updatePreviewSize();
            previewController = new CameraPreview(preview);
            previewController.startPreview(camera);
        } else {
            Toast.makeText(this, "Unable to open camera", Toast.LENGTH_LONG).show();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        // Registered even when the camera failed to open, which matches the unconditional
        // unregister in onDestroy.
        registerReceiver(configChangeReceiver, filter);


    }


    // Updates the size and position of the preview based on orientation
    public void updatePreviewSize() {
        if (preview != null) {
            // The camera's picture size supplies the aspect ratio.
            Camera.Size previewSize = camera.getParameters().getPictureSize();

            // Side of the square box the preview must fit in: the orientation's factor times the
            // longer display edge. For example, 0.3 on a 1920x1080 display gives 576.
            int size = (int) ((isLandscape() ? PreviewSettings.landscapeSizeFactor : PreviewSettings.portraitSizeFactor) *
                    Math.max(windowManager.getDefaultDisplay().getWidth(), windowManager.getDefaultDisplay().getHeight()));
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) preview.getLayoutParams();
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                preview.setAspectRatio(previewSize.width, previewSize.height);
                Rect rect = SizeHelper.fitSize(size, size, previewSize.width, previewSize.height);
                params.width = rect.width();
                params.height = rect.height();
            } else {
                // In portrait, width and height are swapped, so both the view ratio and the fitted
                // window get the transposed shape.
                preview.setAspectRatio(previewSize.height, previewSize.width);
                Rect rect = SizeHelper.fitSize(size, size, previewSize.height, previewSize.width);
                params.width = rect.width();
                params.height = rect.height();
            }
            // Stored coordinates are floats and are truncated to window pixels.
            params.x = (int) (isLandscape() ? PreviewSettings.landscapeX : PreviewSettings.portraitX);
            params.y = (int) (isLandscape() ? PreviewSettings.landscapeY : PreviewSettings.portraitY);
            windowManager.updateViewLayout(preview, params);
            // Display orientation is set again on every relayout, because this also runs after
            // rotation.
            camera.setDisplayOrientation(CameraHelper.getDisplayOrientation(CameraHelper.getCameraIndex(cameraId)));
        }
    }


    // Check if current mode is landscape
    public boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }


    // Restart the camera with current params
    public void restartCamera() {
        // Called only from onTouch, which is set only on a preview that exists because a camera
        // opened, so previewController is present. The preview is stopped before the camera is
        // reopened.
        previewController.stopPreview();

        int index = CameraHelper.getCameraIndex(cameraId);
        camera = CameraHelper.openCamera(index);
        camera.setDisplayOrientation(CameraHelper.getDisplayOrientation(index));

        previewController.startPreview(camera);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.log("NEW", "onDestroy");
        // Each overlay that exists is removed and its field nulled; the camera is released last,
        // before the receiver is unregistered.
        if (overlayButton != null) {
            windowManager.removeView(overlayButton);
            overlayButton = null;
        }
        if (overlayText != null) {
            windowManager.removeView(overlayText);
            overlayText = null;
        }
        if (preview != null) {
            windowManager.removeView(preview);
            preview = null;
        }
        if (overlayImage != null) {
            windowManager.removeView(overlayImage);
            overlayImage = null;
        }
        if (camera != null) {
            camera.release();
            camera = null;
        }
        unregisterReceiver(configChangeReceiver);
    }


    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        // Non-draggable previews take no part in touch handling and report the event as not
        // consumed.
        if (draggable) {
            scaleDetector.onTouchEvent(event); // Perform pinch-and-zoom detection
            if (!scaleDetector.isInProgress()) { // Perform drag detection only if the user is not performing pinch gesture
                // When the gesture detector reports a handled gesture, the camera restarts and the
                // drag logic is skipped for that event.
                if (gestureDetector.onTouchEvent(event)) {
                    restartCamera();
                } else { // Perform drag
                    // Records the raw finger position and the window's on-screen position, and
                    // resets dragging so a plain tap is not taken as a drag.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        touchDownRawX = event.getRawX();
                        touchDownRawY = event.getRawY();
                        dragging = false;
                        int[] viewLocation = new int[2];
                        preview.getLocationOnScreen(viewLocation);
                        startX = viewLocation[0];
                        startY = viewLocation[1];
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        // Update preview position
                        float x = event.getRawX() - touchDownRawX + startX;
                        float y = event.getRawY() - touchDownRawY + startY;
                        // Coordinates go into the current orientation's PreviewSettings fields,
                        // which updatePreviewSize reads. For example, startX 50, a touch down at
                        // raw x 200 and a finger now at raw x 260 give x 110.
                        if (isLandscape()) {
                            PreviewSettings.landscapeX = x;
                            PreviewSettings.landscapeY = y;
                        } else {
                            PreviewSettings.portraitX = x;
                            PreviewSettings.portraitY = y;
                        }
                        updatePreviewSize();
                        dragging = true;
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        // A release that ends a drag reports the event as consumed.
                        if (dragging) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }


    @Override
    public void onClick(View v) {
        Toast.makeText(this, "Overlay button click event", Toast.LENGTH_LONG).show();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started, not bound.
        return null;
    }


}
