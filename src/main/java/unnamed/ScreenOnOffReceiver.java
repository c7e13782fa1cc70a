/*
 * Listens for the screen on and off broadcasts. register subscribes to both actions on the stored
 * context, onReceive forwards each one to the callback, and unregister undoes register only while
 * the flag says it is registered. These broadcasts reach only receivers registered at run time,
 * not ones declared in the manifest.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Reports the screen turning on and off while registered.
 */
public class ScreenOnOffReceiver extends BroadcastReceiver {
    public final Context context;
    public final ScreenStateCallback callback;
    public boolean registered;

    public ScreenOnOffReceiver(Context context, ScreenStateCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void register() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        context.registerReceiver(this, filter);
        // Set after registering, so unregister knows there is a registration to remove.
        registered = true;
    }

    /**
     * Several stop paths may end a recording; only the first unregisters.
     */
    public void unregister() {
        if (registered) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered. The flag keeps that call from happening twice.
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            callback.onScreenOff();
        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            callback.onScreenOn();
        }
    }

    public interface ScreenStateCallback {
        void onScreenOn();

        void onScreenOff();
    }
}
