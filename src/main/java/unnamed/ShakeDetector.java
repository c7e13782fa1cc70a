/*
 * Each accelerometer reading is divided by Earth's gravity on each axis, and the length of that
 * vector is compared with SHAKE_THRESHOLD_GRAVITY. A reading above it reports a shake, unless
 * another shake was reported less than SHAKE_SLOP_TIME_MS earlier. The time of the last report
 * lives on the instance, and stop() unregisters this listener from every sensor.
 */
package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Listens to the accelerometer between start() and stop() and tells the listener when the device
 * is shaken. A device without an accelerometer never reports a shake.
 */
public class ShakeDetector implements SensorEventListener {
    // A device at rest reads 1 g; a shake must reach this many g.
    public static final float SHAKE_THRESHOLD_GRAVITY = 2.7f;
    // Readings within this time of the last reported shake belong to the same shake.
    public static final long SHAKE_SLOP_TIME_MS = 500;
    public final SensorManager sensorManager;
    public ShakeListener listener;
    /**
     * -1 means no shake has been reported yet, so the first reading above the threshold is always
     * reported.
     */
    public long lastShakeTime = -1;

    public ShakeDetector(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setListener(ShakeListener listener) {
        this.listener = listener;
    }

    public void start() {
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        // Example: (0, 0, 9.8) gives 1 g at rest, while (19.6, 19.6, 9.8) gives sqrt(4 + 4 + 1) =
        // 3 g and counts.
        double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
        if (gForce < SHAKE_THRESHOLD_GRAVITY) return;
        long now = SystemClock.elapsedRealtime();
        // A dropped reading does not move lastShakeTime, so a long shake reports about once every
        // half second.
        if (lastShakeTime >= 0 && now - lastShakeTime < SHAKE_SLOP_TIME_MS) return;
        lastShakeTime = now;
        if (listener != null) listener.onShake();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
