package unnamed;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.ixvevex.screenrecorder.R;
import com.ixvevex.screenrecorder.activity.RouterActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The runtime permissions a recording needs: storage always, the camera for the face cam and the
 * microphone for audio, as the settings ask for them.
 */
public class CameraPermissionHelper {
    public final Context context;

    public CameraPermissionHelper(Context context) {
        this.context = context;
    }

    public boolean hasCameraPermission() {
        return isGranted(Manifest.permission.CAMERA);
    }

    public boolean canRecordFace() {
        return hasCameraPermission() && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }

    public boolean canRecordAudio() {
        return isGranted(Manifest.permission.RECORD_AUDIO);
    }

    public boolean hasPermissions() {
        return getMissingPermissions().length == 0;
    }

    /**
     * The permissions the current settings need that are not granted yet.
     */
    public String[] getMissingPermissions() {
        List<String> missing = new ArrayList<>();
        if (!isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            missing.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (AppPreferences.getInstance().getBoolean(AppPreferences.PrefKey.RECORD_FACE, false) && !hasCameraPermission()) {
            missing.add(Manifest.permission.CAMERA);
        }
        if (AppPreferences.getInstance().getBoolean(AppPreferences.PrefKey.RECORD_AUDIO, false) && !canRecordAudio()) {
            missing.add(Manifest.permission.RECORD_AUDIO);
        }
        return missing.toArray(new String[0]);
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Tells the user a permission is missing; tapping opens the app, which asks for it.
     */
    public static void showPermissionNotification(Context context, String message, int notificationId, int requestCode) {
        Intent intent = new Intent(context, RouterActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_scr_icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(new NotificationChannelHelper(notificationManager).getDefaultChannel().getId());
        }
        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * Told by the settings when the user turns on a setting that needs a permission.
     */
    public interface CaptureListener {
        void onRecordFaceEnabled();

        void onRecordAudioEnabled();
    }
}
