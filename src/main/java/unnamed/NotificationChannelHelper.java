/*
 * Hands out the app's notification channels by fixed id. Each getter goes through channel, which
 * returns the channel the NotificationManager already has, or builds, configures and registers a
 * new one. Channel names come from string resources through the application context.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.ixvevex.screenrecorder.App;
import com.ixvevex.screenrecorder.R;

/**
 * The app's notification channels (API 26+), created on first use: the default one, a silent one
 * for the ongoing recording, and the messages one.
 */
@TargetApi(Build.VERSION_CODES.O)
public class NotificationChannelHelper {
    private final NotificationManager notificationManager;

    public NotificationChannelHelper(NotificationManager notificationManager) {
        this.notificationManager = notificationManager;
    }

    private NotificationChannel channel(String id, int name, int importance) {
        // The id is looked up first, so an existing channel keeps its current settings. The name
        // and importance passed here apply only when the channel is created.
        NotificationChannel channel = notificationManager.getNotificationChannel(id);
        if (channel == null) {
            channel = new NotificationChannel(id, App.getAppContext().getString(name), importance);
            // Only the channel created at low importance, the silent one, has its sound removed.
            if (importance == NotificationManager.IMPORTANCE_LOW) channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);
        }
        return channel;
    }

    public NotificationChannel getDefaultChannel() {
        return channel("default", R.string.notification_channel_default, NotificationManager.IMPORTANCE_DEFAULT);
    }

    public NotificationChannel getSilentChannel() {
        return channel("silent", R.string.notification_channel_silent, NotificationManager.IMPORTANCE_LOW);
    }

    /**
     * Returns the messages channel, creating it only if it is missing, like the other getters.
     */
    public NotificationChannel createChannel() {
        return channel("messages", R.string.notification_channel_messages, NotificationManager.IMPORTANCE_DEFAULT);
    }
}
