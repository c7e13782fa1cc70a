/*
 * Runnable that computes a result from the context and stores it on the owning RecorderService
 * while holding that service's lock object.
 */
package unnamed;

import android.content.Context;

public final class BackgroundInitTask implements Runnable {
    public final Context context;
    public final RecorderService owner;

    public BackgroundInitTask(RecorderService owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public final void run() {
        synchronized (RecorderService.getLock(owner)) {
            RecorderService.setResult(owner, RecorderService.computeResult(this.context));
            // Wakes every thread waiting on that lock, and only after the result has been stored.
            RecorderService.getLock(owner).notifyAll();
        }
    }
}
