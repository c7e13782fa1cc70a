/*
 * Runs on the main looper. start() removes any pending check and schedules a new one, and each
 * check that finds room schedules the next, so only one chain runs at a time. When space runs out,
 * the chain ends after one report; start() must be called again to resume.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * While started, checks the recording storage every CHECK_INTERVAL ms and reports once when it
 * no longer has room for a recording.
 */
public class StorageMonitor {
    public static final long CHECK_INTERVAL = 10000;
    public final Listener listener;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so removeCallbacks finds the one that was posted.
     */
    public final Runnable check = this::check;

    public StorageMonitor(Listener listener) {
        this.listener = listener;
    }

    public void start() {
        handler.removeCallbacks(check);
        handler.postDelayed(check, CHECK_INTERVAL);
    }

    public void stop() {
        handler.removeCallbacks(check);
    }

    private void check() {
        StorageInfo storageInfo = new StorageInfo(StorageHelper.getStorageRoot());
        if (storageInfo.hasEnoughSpace()) {
            handler.postDelayed(check, CHECK_INTERVAL);
        } else {
            listener.onOutOfSpace(storageInfo);
        }
    }

    public interface Listener {
        void onOutOfSpace(StorageInfo storageInfo);
    }
}
