/*
 * Runnable that looks up advertising-id info for the stored context and completes the listener
 * future with either that info or the failure.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;

public final class AdIdFetcher implements Runnable {
    public final ResultFuture listener;
    public final Context context;

    public AdIdFetcher(AdIdRequester owner, Context context, ResultFuture listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public final void run() {
        try {
            AdIdClient.Info info = AdIdClient.getInfo(this.context);
            this.listener.set(info);
        } catch (IOException | IllegalStateException | ServicesUnavailableException | ServicesRepairableException e) {
            this.listener.setException(e);
            Log2.error("Exception while getting advertising Id info", e);
        }
    }
}
