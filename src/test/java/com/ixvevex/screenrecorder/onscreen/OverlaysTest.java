/*
 * Exercises the on-screen helpers under Robolectric. The face cam must report a missing front
 * camera, and must hold no camera when destroyed right after inflation. The shake detector must
 * fire only on a strong reading and unregister on stop. The drawing overlay must add and remove
 * itself as a window and paint strokes in the primary color. The resolution calculator must scale
 * the display by a percentage to even sizes. All tests share the application context and its
 * window manager.
 */
package com.ixvevex.screenrecorder.onscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.ixvevex.screenrecorder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import unnamed.DrawingOverlay;
import unnamed.ResolutionCalculator;
import unnamed.ShakeDetector;

@RunWith(RobolectricTestRunner.class)
public class OverlaysTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);

    /**
     * Drains the main looper first so that window additions or removals posted there have taken
     * effect before the shadow's list of views is read.
     */
    private List<View> windows() {
        shadowOf(Looper.getMainLooper()).idle();
        return ((ShadowWindowManagerImpl) shadowOf(wm)).getViews();
    }

    @Test
    public void faceCamWithoutFrontCameraReportsIt() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Only a back-facing camera is registered, so the face cam's search for a front one has to
        // fail.
        ShadowCamera.addCameraInfo(0, back);
        // A one-element array lets the anonymous callback record the call, since a captured local
        // must stay effectively final.
        boolean[] missing = {false};
        FloatingCameraLayout faceCam = FloatingCameraLayout.inflateForSize(ctx, 1);
        faceCam.setTextureViewCamCallBack(new TextureViewFaceCam.TextureViewCamCallback() {
            public void onCameraError(Exception e) {
            }

            public void onFrontCameraMissing() {
                missing[0] = true;
            }
        });
        // Polls for up to 500 × 10 ms = 5 s, idling the main looper each time so anything the face
        // cam posts there runs; it stops as soon as the callback has fired.
        for (int i = 0; i < 500 && !missing[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(missing[0]);
        // Besides reporting the missing camera, the face cam must not keep any camera object.
        assertNull(faceCam.faceCam.camera);
    }

    @Test
    public void faceCamDestroyedRightAfterInflationOpensNoCamera() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        FloatingCameraLayout faceCam = FloatingCameraLayout.inflateForSize(ctx, 1);
        // Destroyed before its inner face cam view has even been assigned.
        faceCam.destroy();
        // Waits up to 5 s for the inner view to be assigned, then 100 ms more, so a camera opened
        // after the destroy would have had time to show up.
        for (int i = 0; i < 500 && faceCam.faceCam == null; i++) {
            Thread.sleep(10);
        }
        Thread.sleep(100);
        assertNull(faceCam.faceCam.camera);
    }

    @Test
    public void strongShakeFiresAndLightOneDoesNot() {
        SensorManager sensors = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowSensors.addSensor(accelerometer);
        int[] shakes = {0};
        ShakeDetector detector = new ShakeDetector(ctx);
        // Each detected shake bumps the counter in the one-element array.
        detector.setListener(() -> shakes[0]++);
        detector.start();

        // This reading has length √(3² + 4² + 9.81²) ≈ 11.0, close to gravity alone, and must not
        // fire. The next has length √(25² + 12² + 9.81²) ≈ 29.4 and must fire once, so the
        // detector's limit lies between the two.
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{3f, 4f, 9.81f}).build());
        assertEquals(0, shakes[0]);
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{25f, 12f, 9.81f}).build());
        assertEquals(1, shakes[0]);

        detector.stop();
        // Stopping must unregister the detector itself as the sensor listener.
        assertFalse(shadowSensors.hasListener(detector));
    }

    /**
     * Native graphics make drawing on the canvas really set bitmap pixels, which the pixel checks
     * below rely on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void drawingOverlayDrawsUnderTheFinger() {
        DrawingOverlay overlay = new DrawingOverlay(ctx);
        overlay.show();
        assertTrue(windows().contains(overlay));

        long t = SystemClock.uptimeMillis();
        // One horizontal stroke at y = 50, from x = 20 through 100 to 180, sent straight to the
        // overlay's touch handling.
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 50, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 50, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 180, 50, 0));
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        overlay.draw(new Canvas(bitmap));
        // The point (60, 50) lies on the first segment, so it must have the primary color; (60,
        // 90) lies 40 px below the stroke and must stay fully transparent (0).
        assertEquals(ContextCompat.getColor(ctx, R.color.appColorPrimary), bitmap.getPixel(60, 50));
        assertEquals(0, bitmap.getPixel(60, 90));

        overlay.hide();
        assertFalse(windows().contains(overlay));
    }

    @Test
    public void videoSizeIsAnEvenShareOfTheDisplayInTheChosenOrientation() {
        // Robolectric's display is 320x470 (portrait).
        ResolutionCalculator calculator = new ResolutionCalculator(ctx);
        // Half of 320 is 160, and half of 470 is 235, which comes out as the even 234. Orientation
        // values 0 and 1 keep the portrait shape, while 2 swaps width and height.
        assertEquals(new Size(160, 234), calculator.calculateSize(50, 0));
        assertEquals(new Size(160, 234), calculator.calculateSize(50, 1));
        assertEquals(new Size(234, 160), calculator.calculateSize(50, 2));
    }
}
